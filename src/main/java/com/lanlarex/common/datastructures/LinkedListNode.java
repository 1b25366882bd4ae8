package com.lanlarex.common.datastructures;

/**
 * A base class for linked list data structures.  Provides basic capability - construction, storage of object, storage of next node in list.
 * Sub-classes are required to provide a means of organizing the list and inserting new nodes.
 * <p/>
 */
public class LinkedListNode
{
/**
 * @param object Object. The object to be stored in this node of the list.
 */
public LinkedListNode(final Object object)
	{
	// The object is set once here; the next node starts as null until setNextNode links it.
	_object = object;
	}


/**
 * @return Object. The object stored in this node.
 */
public Object getObject()
	{
	return _object;
	}


/**
 * @param newNode THe LinkedListNode to be inserted in the list.
 * @return boolean true if the new node should be inserted ahead of this node.
 * This is provided to support requirements imposed on implementations of this class.
 * Sub-classes that handle maintaining a sort of the data will find this especially useful.
 */
protected boolean shouldInsertNode(final LinkedListNode newNode)
	{
	// This functionality will be implemented in sub-classes...
	// the implementation below just returns 'false'.  this 'treats' the object
	// as if it is never less than this node's contained object, and so, since this comparison
	// will never return true, the object stored will be constrained to the end of the list.
	// FIFO behavior.
	return false;
	}


/**
 * @return LinkedListNode. The next node in the list, or null (zero) if this is the last node.
 */
public LinkedListNode getNextNode()
	{
	return _nextNode;
	}


/**
 * @param node The next LinkedListNode in the sequence of LinkedListNodes.
 *             Sets the next LinkedListNode to the one containing the parameter.
 */
public void setNextNode(final LinkedListNode node)
	{
	_nextNode = node;
	}


/**
 * @return A String containing details of this object.
 * Override of parent method.
 */
@Override
public String toString()
	{
	// Appending _nextNode calls its toString in turn, so the text covers this node and every node
	// after it. A list linked back onto itself recurses until the stack overflows, and a very long
	// list nests deeply.
	return "LinkedListNode: "
			+ super.toString()
			+ ", Object: "
			+ _object
			+ "\r\n  "
			+ _nextNode;
	} // toString


/**
 * The object contained by this node.
 */
private final Object _object;

/**
 * The next LinkedListNode in the linked list.
 */
private LinkedListNode _nextNode;
} // LinkedListNode
