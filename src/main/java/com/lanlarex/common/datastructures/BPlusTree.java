package com.lanlarex.common.datastructures;

import java.util.Stack;

/**
 * A B+ tree implementation for key/value pairs.
 * All data is stored in the leaf level of the tree structure. Internal nodes store the keys used to direct
 * traversal to a specific leaf.
 * <p/>
 * This implementation uses monitors to handle sharing of data between threads.
 * <p/>
 */
public class BPlusTree<Key extends Comparable, Value>
{
/**
 * Creates a new tree with max entries per leaf node of m and max keys per interior node n.
 *
 * @param m Maximum number of key/value pairs within any leaf node.
 * @param n Maximum number of keys within any interior node.
 */
public BPlusTree(final int m, final int n)
	{
	// M sizes every leaf's key and value arrays, and N sizes every interior node's key array, with
	// N + 1 child slots.
	M = m;
	N = n;
	root = new LNode();
	}


public BPlusTree(int maxKeys)
	{
	this(maxKeys, maxKeys);
	}


/**
 * Number of times the root has been split (the height of the tree above the leaf level).
 */
public int length()
	{
	return _length;
	}


/**
 * Inserts the given key/value in the tree. Any existing value for the key is replaced.
 */
public void insert(final Key key, final Value value)
	{
	synchronized (_lock)
		{
		Split result = root.insert(key, value);
		if (result != null)
			{
			// The root split, so a new root holds the single separator and both halves; this is
			// the only place the tree grows taller.
			INode _root = new INode();
			_root.num = 1;
			_root.keys[0] = result.key;
			_root.children[0] = result.left;
			_root.children[1] = result.right;
			root = _root;
			_length++;
			}
		}
	}


/**
 * Finds the value associated with the given key in the tree.
 *
 * @param key to match
 * @return value associated with the key or null
 */
public Value find(final Key key)
	{
	// The root is read under the lock, so a split of the root cannot leave the search in its left half.
	synchronized (_lock)
		{
		return find(root, key);
		}
	}


/**
 * Finds the value associated with the given key below the given node.
 *
 * @param key to match
 * @return value associated with the key, or null if the key is not present.
 */
private Value find(Node node, final Key key)
	{
	synchronized (_lock)
		{
		// Interior getLoc uses a strict greater-than, so a key equal to a separator goes to the
		// right child, where that key sits as the first leaf entry.
		if (node instanceof INode)
			{
			INode inner = (INode) node;
			int idx = inner.getLoc(key);
			node = inner.children[idx];
			return find(node, key);
			}
		else if (node instanceof LNode)
			{
			LNode leaf = (LNode) node;
			int idx = leaf.getLoc(key);
			if (idx < leaf.num && leaf.keys[idx].equals(key))
				return leaf.values[idx];
			else
				return null;
			}
		else
			{
			return null;
			}
		}
	}


/**
 * Returns the data for the key following the given key, or null if there is no following key in the tree
 *
 * @param key the key to find
 * @return the data for the key following the given key, or null if there is no following key in the tree
 */
public Value findNext(final Key key)
	{
	synchronized (_lock)
		{
		// Records the interior nodes from the root down to the leaf so the search can climb back
		// when the next key is not in this leaf.
		Stack<INode> iNodeStack = new Stack<INode>();

		Node node = root;
		INode inner;

		// This while loop populates a stack of INodes along the well defined path between the root and the leaf that
		// would contain the key, if it was found.

		while (node instanceof INode)
			{
			iNodeStack.addElement((INode) node);
			inner = (INode) node;

			int idx = inner.getLoc(key);
			node = inner.children[idx];
			}

		LNode leaf = (LNode) node;
		int idx = leaf.getLoc(key);

		// On an exact match the index steps past it, so the value returned belongs to the
		// following key, not the given one.
		boolean keysMatch = idx < leaf.num && null != leaf.values[idx] && null != leaf.keys[idx] && key.equals(leaf.keys[idx]);
		if (keysMatch)
			idx++;
		if (idx < leaf.num)
			{
			return leaf.values[idx];
			}
		else if (idx > 0 && idx == leaf.num && key.compareTo(leaf.keys[idx - 1]) < 0)
			{
			return leaf.values[idx - 1];
			}

		while (iNodeStack.size() > 0)
			{
			inner = iNodeStack.pop();
			idx = inner.getLoc(key) + 1;
			// past the last child, the following key lies under a higher node
			if (idx > inner.num)
				continue;
			node = inner.children[idx];

			// the following key is the first one of the next subtree
			while (node instanceof INode)
				node = ((INode) node).children[0];

			leaf = (LNode) node;
			if (null != leaf)
				return leaf.values[0];
			}
		return null;
		}
	}


/**
 * Returns string dump of tree structure.
 *
 * @return The content of the tree as a String
 */
public String dump()
	{
	synchronized (_lock)
		{
		// The builder is a shared field written by every node's dump, so building it stays under
		// the lock.
		_dumpBuilder = new StringBuilder();
		root.dump();
		return _dumpBuilder.toString();
		}
	}


/**
 * The parent class of INode and LNode. Its sub-classes are the real tree nodes.
 * Every node can contain num keys, stored in the array keys. These arrays are
 * fixed size and never reallocated or resized, so there are fields for
 * the number of elements in them.
 */
abstract class Node
	{
	/**
	 * Only the first num slots are valid; entries beyond num may hold stale references.
	 */
	protected Key[] keys;
	protected int num;


	/**
	 * Finds the index in this node where the key is or should be.
	 */
	public abstract int getLoc(final Key key);


	/**
	 * Inserts the given key and value under this node, modifying the tree as necessary.
	 *
	 * @return null if successful, or a Split if this node had to be split to make room.
	 */
	public abstract Split insert(Key key, Value value);


	public abstract void dump();
	} // Node


/**
 * represents a node without children, but with a list of key-value pairs
 */
class LNode extends Node
	{
	final Value[] values;


	@SuppressWarnings("unchecked")
	LNode()
		{
		keys = (Key[]) new Comparable[M];
		values = (Value[]) new Object[M];
		}


	@Override
	public int getLoc(Key key)
		{
		// Leaf lookup returns the first index whose key is greater than or equal to the key, so an
		// existing key is found at that index.
		for (int i = 0; i < num; i++)
			{
			if (keys[i].compareTo(key) >= 0)
				return i;
			}
		return num;
		}


	@Override
	public Split insert(Key key, Value value)
		{
		int i = getLoc(key);
		// A full leaf is split even when the key already exists and only its value is replaced.
		if (num == M)
			{
			// need to split before adding
			int mid = (M + 1) / 2;
			final int sNum = num - mid;
			LNode sibling = new LNode();
			sibling.num = sNum;
			System.arraycopy(keys, mid, sibling.keys, 0, sNum);
			System.arraycopy(values, mid, sibling.values, 0, sNum);
			num = mid;
			if (i < mid)
				{
				insertNonfull(key, value, i);
				}
			else
				{
				sibling.insertNonfull(key, value, i - mid);
				}
			// The separator is read after the insert and is copied, not moved, so the leaf keeps
			// every key; a new key placed at the sibling's front becomes the separator.
			return new Split(sibling.keys[0], this, sibling);
			}
		else
			{
			insertNonfull(key, value, i);
			return null;
			}
		}


	/**
	 * inserts in a non-full node.
	 */
	private void insertNonfull(Key key, Value value, int idx)
		{
		// An equal key replaces the value in place and leaves num unchanged; otherwise entries
		// from idx onward shift right by one.
		if ((idx < num) && (keys[idx].equals(key)))
			{
			values[idx] = value;
			}
		else
			{
			System.arraycopy(keys, idx, keys, idx + 1, num - idx);
			System.arraycopy(values, idx, values, idx + 1, num - idx);
			keys[idx] = key;
			values[idx] = value;
			num++;
			}
		}


	@Override
	public void dump()
		{
		_dumpBuilder.append(this);
		_dumpBuilder.append("lNode h==0");
		for (int i = 0; i < num; i++)
			{
			_dumpBuilder.append(keys[i] + " = " + values[i]);
			}
		} // dump


	} // LNode


/**
 * represents intermediate nodes in the tree, the ones that have children
 */
class INode extends Node
	{
	// there is one more child than keys.
	final Node[] children;


	@SuppressWarnings("unchecked")
	INode()
		{
		keys = (Key[]) new Comparable[N];
		children = new BPlusTree.Node[N + 1];
		}


	@Override
	public int getLoc(Key key)
		{
		for (int i = 0; i < num; i++)
			{
			if (keys[i].compareTo(key) > 0)
				return i;
			}
		return num;
		}


	@Override
	public Split insert(Key key, Value value)
		{
		if (num == N)
			{
			// node full, split before add
			int mid = (N + 1) / 2;
			final int sNum = num - mid;
			INode sibling = new INode();
			sibling.num = sNum;
			System.arraycopy(keys, mid, sibling.keys, 0, sNum);
			System.arraycopy(children, mid, sibling.children, 0, sNum + 1);
			num = mid - 1;
			Split result = new Split(keys[mid - 1], this, sibling);
			// The key goes to whichever half its separator routes it to, which now has room.
			if (key.compareTo(result.key) < 0)
				insertNonfull(key, value);
			else
				sibling.insertNonfull(key, value);
			return result;
			}
		else
			{
			insertNonfull(key, value);
			return null;
			}
		}


	/**
	 * inserts in a non-full node.
	 */
	private void insertNonfull(Key key, Value value)
		{
		int idx = getLoc(key);

		Split result = children[idx].insert(key, value);
		if (result != null)
			{
			// child was split
			if (idx == num)
				{
				// add result at end
				keys[idx] = result.key;
				children[idx] = result.left;
				children[idx + 1] = result.right;
				num++;
				}
			else
				{
				// make space for result
				System.arraycopy(keys, idx, keys, idx + 1, num - idx);
				// Shifts num - idx + 1 children because there is one more child than keys; the
				// left half then overwrites its old slot at idx.
				System.arraycopy(children, idx, children, idx + 1, num - idx + 1);
				children[idx] = result.left;
				children[idx + 1] = result.right;
				keys[idx] = result.key;
				num++;
				}
			}
		}


	@Override
	public void dump()
		{
		_dumpBuilder.append(this);
		_dumpBuilder.append("iNode h==?");
		for (int i = 0; i < num; i++)
			{
			children[i].dump();
			_dumpBuilder.append('>');
			_dumpBuilder.append(keys[i]);
			}
		children[num].dump();

		} // dump
	} // INode


/**
 * the result of an insert if the child node had to be split: the new key and two nodes.
 */
class Split
	{
	public final BPlusTree.Node left;
	public final BPlusTree.Node right;
	public final Key key;


	public Split(Key k, BPlusTree.Node l, BPlusTree.Node r)
		{
		key = k;
		left = l;
		right = r;
		}


	} // Split


private Node root;

private int M;
private int N;

private StringBuilder _dumpBuilder; // used to build dump output.

/**
 * Guards every read and change of the tree; Java monitors are reentrant, so the recursive find can
 * lock again.
 */
private final Object _lock = new Object();

private int _length = 0;
} // BPlusTree
