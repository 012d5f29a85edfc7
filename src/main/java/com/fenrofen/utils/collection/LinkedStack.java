package com.fenrofen.utils.collection;

import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class extends {@link AbstractStack} using some linked list like
 * concept, it means the internal stack has a reference to its top item, which has a 
 * reference to the item it overlaps. All this is to make insertions and deletions
 * inside the stack much more efficient than if we would have used an array to contain
 * the items.
 * 
 * @param <T> Any type like <code>Object</code>
 */
public final class LinkedStack<T> extends AbstractStack<T> {

	/**
	 * Top of the stack, null when empty. Each item's upper links to the item pushed before it, and
	 * the bottom item's upper is null.
	 */
	LinkedStack<T>.StackItem sp = null;
	
	/**
	 * Adds the item at the top of the stack
	 * 
	 * @param obj the element to push
	 */
	@Override
	public void push(T obj) {
		LinkedStack<T>.StackItem e = new StackItem(obj);
		if(sp == null) {
			sp = e;
		} else {
			// Push and pop only move the top reference, so both take constant time.
			e.upper = sp;
			sp = e;
		}
		size++;
	}

	/**
	 * Gets the item at the top of the stack without removing it
	 * 
	 * @return the element at the top of the stack
	 * @throws EmptyStackException if the stack is empty
	 */
	@Override
	public T peek() {
		if(size == 0) throw new EmptyStackException();
		return sp.value;
	}

	/**
	 * Gets the item at the top of the stack and removes it
	 * 
	 * @return the element at the top of the stack
	 * @throws EmptyStackException if the stack is empty
	 */
	@Override
	public T pop() {
		T val = peek();
		// Popping the bottom item leaves sp null, matching size 0.
		if(sp.upper != null)
			sp = sp.upper;
		else sp = null;
		size--;
		return val;
	}

	/**
	 * Removes all elements in the stack, leaving it empty
	 */
	@Override
	public void clear() {
		sp = null;
		size = 0;
	}
	
	/**
	 * Retrieves an element from the stack at the position given. Remember, the stack uses
	 * 1-based positions, the top of the stack being position 1. See example:
	 * 
	 * <p><pre>
	 * LinkedStack&lt;String&gt; stack = new LinkedStack&lt;String&gt;();<br>
	 * stack.push("Hello");<br>
	 * System.out.println(stack.get(1));<br>
	 * </pre> Output: <code>Hello</code></p> 
	 * 
	 * @param pos the position wanted, must be greater than zero
	 * @return the element at {@code pos}
	 */
	@Override
	public T get(int pos) {
		if(size == 0) throw new EmptyStackException();
		// Position 1 is the top. Example: after pushing A, B, C, get(3) follows two upper links
		// and returns A, while get(4) throws IndexOutOfBoundsException.
		if(pos <= 0) throw new IllegalArgumentException("Invalid index: " + pos + ". Stack indices must be greater than zero");
		int i = 1;
		LinkedStack<T>.StackItem e = sp;
		for(; i < pos; i++) {
			e = e.upper;
			if(e == null) throw new IndexOutOfBoundsException("Tried to get position " + pos + " but stack has " + i + " elements");
		}
		return e.value;
	}
	
	/**
	 * Creates an {@link Iterator} used to iterate the stack. <code>Iterator</code> can also be used
	 * to remove a consumed item while iterating. The order is respected as if you were
	 * calling {@link #pop() pop} multiple times.
	 * 
	 * @return an iterator
	 */
	@Override
	public Iterator<T> iterator() {
		return new IteratorImpl();
	}
	
	/**
	 * Searches for an item in the stack.
	 * 
	 * @param obj the item to search for
	 * @return the position (1-based) of the item, or -1 if it wasn't found
	 * @throws EmptyStackException if the stack is empty
	 */	
	@Override
	public int search(T obj) {
		// An empty stack throws EmptyStackException instead of returning -1.
		if(size == 0) throw new EmptyStackException();
		int i = 1;
		LinkedStack<T>.StackItem e = sp;
		while(e != null) {
			// Null items match too. The first match from the top wins, so with duplicates the
			// nearest position is returned.
			if(e.isValueEqualsTo(obj)) return i;
			e = e.upper;
			i++;
		}
		return -1;
	}
	
	/**
	 * Used by {@link LinkedStack} to make insertions and deletions much more efficient, in the stack, 
	 * each item has a reference to the next, omitting some back-tracking issues and increasing efficiency
	 *
	 * @hide
	 */
	private final class StackItem {
		
		final T value;
		
		LinkedStack<T>.StackItem upper;
		
		StackItem(T obj) {
			value = obj;
			upper = null;
		}
		
		boolean isValueEqualsTo(T obj) {
			// Handles a null stored value without calling equals on it.
			return value == obj || (value != null && value.equals(obj));
		}
		
	}
	
	
	/**
	 * {@link LinkedStack#iterator()}'s implementation. Elements can be accessed
	 * without consuming the stack, from the top to the bottom.
	 *
	 * @hide
	 */
	private final class IteratorImpl implements Iterator<T> {

		/*
		 * Starts at a dummy item placed above the top of the stack,
		 * so the first call to next() returns the top item
		 */
		private LinkedStack<T>.StackItem curr;
		private LinkedStack<T>.StackItem previous;
		private boolean canRemove;

		IteratorImpl() {
			// The dummy item is never linked into the stack. It lets remove() unlink the top item
			// through previous like any other item.
			curr = new StackItem(null);
			curr.upper = sp;
			previous = null;
			canRemove = false;
		}

		/*
		 * (non-Javadoc)
		 * Checks if there are more items in the stack or not
		 */
		@Override
		public boolean hasNext() {
			return curr.upper != null;
		}

		/*
		 * (non-Javadoc)
		 * Gets the current element and then moves the iterator
		 */
		@Override
		public T next() {
			if(!hasNext()) throw new NoSuchElementException("No more elements in the stack");
			canRemove = true;
			T val = curr.upper.value;
			previous = curr;
			curr = curr.upper;
			return val;
		}

		/*
		 * (non-Javadoc)
		 * Disconnects the currently returned element from the stack
		 */
		@Override
		public void remove() {
			if(!canRemove) throw new IllegalStateException("No element to remove");
			// Removing the top item must also move sp, or the stack would still reach the removed
			// item.
			if(curr == sp) {
				sp = sp.upper;
				previous.upper = sp;
				curr = previous;
			} else {
				previous.upper = curr.upper;
				// Stepping back to previous makes the next call to next() return the item after
				// the removed one.
				curr = previous;
			}
			size--;
			// Allows only one remove per call to next().
			canRemove = false;
		}
	}
}
