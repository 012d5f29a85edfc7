/*
 * Leaves the storage to subclasses and keeps only the shared item count, from which isEmpty and
 * contains answer; a subclass must raise and lower size in push, pop and clear, since both methods
 * trust it.
 */
package com.fenrofen.utils.collection;

/**
 * Base of the library's stacks (see {@link LinkedStack}): a last-in first-out collection that
 * can be iterated from the top to the bottom. Positions are 1-based, the top being position 1.
 *
 * @param <T> the type of the items
 */
public abstract class AbstractStack<T> implements Iterable<T> {

	/**
	 * Number of items in the stack, kept by the subclass as it pushes and pops.
	 */
	protected int size = 0;

	/**
	 * Adds the item at the top of the stack
	 */
	public abstract void push(T obj);

	/**
	 * Gets the item at the top of the stack without removing it
	 */
	public abstract T peek();

	/**
	 * Gets the item at the top of the stack and removes it
	 */
	public abstract T pop();

	/**
	 * Removes all the items of the stack
	 */
	public abstract void clear();

	/**
	 * Gets the item at the 1-based position {@code pos}, the top being position 1
	 */
	public abstract T get(int pos);

	/**
	 * Gets the 1-based position of the item nearest to the top that equals {@code obj}, or -1
	 */
	public abstract int search(T obj);

	/**
	 * @return true when the stack holds no item
	 */
	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Tells whether the stack holds the item. An empty stack holds nothing, so it answers false
	 * without calling {@link #search(Object)}.
	 */
	public boolean contains(T obj) {
		// The short circuit means an empty stack answers false for any argument, null included,
		// and search is never called.
		return !isEmpty() && search(obj) != -1;
	}
}
