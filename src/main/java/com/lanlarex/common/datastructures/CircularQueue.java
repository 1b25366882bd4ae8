/*
 * Holds items in a fixed ring array, where _head is the next write slot and _tail the next read
 * slot. When the queue is full, enqueue drops the oldest item. One slot always stays empty, so
 * capacity n holds at most n-1 items.
 */
package com.lanlarex.common.datastructures;

import java.io.IOException;

/**
 * A rolling Queue.
 */
public class CircularQueue<E>
{
public CircularQueue(final int capacity)
	{
	_capacity = capacity;
	_items = new Object[capacity];
	}


public boolean isFull()
	{
	synchronized (_items)
		{
		if (_head > _tail)
			return (_head - _tail) == (_capacity - 1);

		// This covers the wrapped case: with capacity 4, _tail 2 and _head 1, the queue is full
		// and size gives 4-2+1 = 3.
		return _tail == (_head + 1);
		}
	}


public boolean isEmpty()
	{
	synchronized (_items)
		{
		return _head == _tail;
		}
	}


public int size()
	{
	synchronized (_items)
		{
		if (_head >= _tail)
			return _head - _tail;

		return _capacity - _tail + _head;
		}
	}


public int capacity()
	{
	return _capacity;
	}


public void enqueue(final E object) throws IOException
	{
	synchronized (_items)
		{
		// Evicting the oldest item keeps one slot free, so the write below never lands on _tail.
		if (isFull())
			dequeue();

		_items[_head++] = object;

		if (_head >= _capacity)
			_head = 0;
		}
	}


@SuppressWarnings("unchecked")
public E dequeue() throws IOException
	{
	if (isEmpty())
		throw new IOException("Queue is empty");

	Object o;
	synchronized (_items)
		{
		o = _items[_tail++];

		if (_tail >= _capacity)
			_tail = 0;
		}

	return (E) o;
	}


@SuppressWarnings("unchecked")
public E peek() throws IOException
	{
	if (isEmpty())
		throw new IOException("Queue is empty");

	Object o;
	synchronized (_items)
		{
		o = _items[_tail];
		}

	return (E) o;
	}


private final Object[] _items;
private final int _capacity;
private int _head = 0;
private int _tail = 0;
} // CircularQueue
