/*
 * Exercises three data structures through their public behavior: a blocking queue shared between
 * threads, a bounded circular queue, and a B+ tree whose nodes split. Each test builds its own
 * structure, so the tests share no state.
 */
package com.lanlarex.common.datastructures;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class DataStructuresTest
{
    @Test
    void aBlockingQueueHandsObjectsBetweenThreadsInOrder() throws Exception
    {
        final BlockingQueue<Integer> queue = new BlockingQueue<>();
        final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
        final Thread consumer = new Thread(() -> {
            try
            {
                for(int i = 0; i < 5; i++)
                {
                    received.add(queue.get());
                }
            }
            catch(IOException ex)
            {
                throw new RuntimeException(ex);
            }
        });
        consumer.start();
        // The 300 ms pause shows that get blocks on an empty queue: the consumer is still alive
        // and has taken nothing.
        Thread.sleep(300);
        assertTrue(consumer.isAlive());
        assertTrue(received.isEmpty());
        for(int i = 0; i < 5; i++)
        {
            queue.put(i);
        }
        // join waits at most 5 s, so a stuck consumer fails the equality check instead of hanging
        // the test.
        consumer.join(5000);
        assertEquals(List.of(0, 1, 2, 3, 4), received);
    }

    @Test
    void aFullCircularQueueDropsTheOldest() throws Exception
    {
        // A capacity of 4 holds only three items. After enqueuing 1 to 5, the queue is full with
        // 3, 4 and 5, and the two oldest are gone.
        final CircularQueue<Integer> queue = new CircularQueue<>(4);
        for(int i = 1; i <= 5; i++)
        {
            queue.enqueue(i);
        }
        assertTrue(queue.isFull());
        assertEquals(3, queue.size());
        assertEquals(3, queue.peek());
        assertEquals(3, queue.dequeue());
        assertEquals(4, queue.dequeue());
        assertEquals(5, queue.dequeue());
        assertTrue(queue.isEmpty());
        // Dequeuing from an empty queue throws IOException rather than returning null.
        assertThrows(IOException.class, queue::dequeue);
    }

    @Test
    void aBPlusTreeFindsEveryKeyAfterItsNodesSplit()
    {
        // With order 4, the 100 shuffled even keys force both leaf and interior splits. The fixed
        // seed 7 keeps the insertion order repeatable.
        final BPlusTree<Integer, String> tree = new BPlusTree<>(4);
        final List<Integer> keys = new ArrayList<>();
        for(int i = 0; i < 200; i += 2)
        {
            keys.add(i);
        }
        Collections.shuffle(keys, new Random(7));
        for(int key : keys)
        {
            tree.insert(key, "v" + key);
        }
        assertTrue(tree.length() >= 2, "interior nodes split too");
        for(int key = 0; key < 200; key += 2)
        {
            assertEquals("v" + key, tree.find(key));
            // Odd keys were never inserted, so every lookup between stored keys must miss.
            assertNull(tree.find(key + 1));
        }
        for(int key = 0; key < 198; key += 2)
        {
            // findNext gives the value of the next larger key, so after 40 comes v42. After the
            // largest key, 198, it gives null.
            assertEquals("v" + (key + 2), tree.findNext(key), "after " + key);
        }
        assertNull(tree.findNext(198));
        // Inserting an existing key replaces its value.
        tree.insert(42, "new");
        assertEquals("new", tree.find(42));
    }
}
