package com.lanlarex.common.datastructures;

import java.io.IOException;

/**
 * An object that blocks threads pending the existence of data, a thread-safe implementation of a queue of objects.
 * <p/>
 */
public class BlockingQueue <E>
{
/**
 * Takes no arguments. noop.
 */
public BlockingQueue()
	{

	}


/**
 * Sets the name of the queue.
 */
public void setName(String name)
	{
	_name = name;
	}


/**
 * Adds an object to the queue.
 */
public void put(E object) throws Exception
	{
	synchronized (_queue)
		{
		// The queue's own monitor is also the wait/notify object, so put and get exclude each
		// other.
		_queue.enqueue(object);
		_queue.notifyAll();
		}
	Thread.sleep(1);
	} // put


/**
 * Removes the oldest object from the queue (the object at the head) and returns it.
 */
public E get() throws IOException
	{
	E object = null;
	synchronized (_queue)
		{
		// The size is rechecked after every wake-up, and an interrupt is ignored, so get only
		// returns once an object is present.
		while (0 == _queue.size())
			{
			try
				{
				_queue.wait();
				}
			catch (InterruptedException e)
				{
				}
			}
		object = _queue.dequeue();
		}
	return object;
	} // get


/**
 * Returns the number of objects in the queue.
 *
 * @return An integer containing the number of objects in the queue.
 */
public int size()
	{
	return _queue.size();
	}


/**
 * An object containing the queue.
 */
private final CircularQueue <E> _queue = new CircularQueue<>(128);

/**
 * A String containing the name of the queue.
 */
private String _name = "BLOCKING QUEUE";
} // BlockingQueue
