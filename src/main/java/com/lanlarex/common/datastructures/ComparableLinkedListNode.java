package com.lanlarex.common.datastructures;

/**
 * A sub-class of LinkedListNode that requires the objects collected in the list to implement the java.lang.Comparable
 * interface, and therefore, maintains the objects in order as they are added.
 * Extends LinkedListNode and overrides the shouldInsertNode method, which is required to maintain the sort of the data.
 * <p/>
 */
public class ComparableLinkedListNode extends LinkedListNode
{
@SuppressWarnings("unchecked")
public ComparableLinkedListNode(final Comparable object)
	{
	super(object);
	}


/**
 * @param newNode THe LinkedListNode to be inserted in the list.
 * @return boolean true if the new node's contained object is less than or equal to this node's contained object.
 * Overrides the parent method in order to make it properly compare the objects when adding them to the list.
 */
@Override @SuppressWarnings("unchecked")
protected boolean shouldInsertNode(final LinkedListNode newNode)
	{
	// A ClassCastException follows if the new node holds an object that is not Comparable.
	final Comparable comparableNewObject = (Comparable) newNode.getObject();
	final int compareResult = comparableNewObject.compareTo(this.getObject());
	// Equal objects also return true, so a new object goes ahead of existing equal ones; among
	// equals the most recently added comes first.
	return compareResult <= 0;
	}


/**
 * @return A String containing the parent toString, and type information.
 * Override of the parent method.
 */
@Override
public String toString()
	{
	return "ComparableLinkedListNode: "
			+ super.toString();
	} // toString
} // ComparableLinkedListNode
