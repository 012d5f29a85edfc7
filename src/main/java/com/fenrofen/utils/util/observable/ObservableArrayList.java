/*
 * Extends ArrayList so that each mutating override here calls one registered DataObserver after
 * the change. Operations that return a boolean notify only when the list reports a change. Indexed
 * add, set, remove(int), removeRange and clear always notify, even when set stores an equal
 * element or clear runs on an empty list. The callback runs on the calling thread after the
 * superclass call returns.
 */
package com.fenrofen.utils.util.observable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Extension of ArrayList&lt;E&gt; implementing observer pattern.
 * Its helpful when user wants to receive notification when list's data is changed.
 *
 * @param <E>	list item type
 *
 * @see DataObserver
 */
public class ObservableArrayList<E> extends ArrayList<E> {
	/**
	 * Transient, so serializing the list leaves the observer out.
	 */
	private transient DataObserver mObserver;

	public ObservableArrayList() {
		super();
	}

	public ObservableArrayList(int capacity) {
		super(capacity);
	}

	public ObservableArrayList(ArrayList<E> list) {
		super(list);
	}
	
	/**
	 * Sets data change observer
	 * 
	 * @param observer	data change observer, NULL for removing
	 */
	public void setDataObserver(DataObserver observer) {
		mObserver = observer;
	}
	
	/**
	 * With no observer set, every change happens without any callback.
	 */
	private void notifyDataChanged() {
		if(mObserver != null) {
			mObserver.onDataChanged();
		}
	}
	
	@Override
	public boolean add(E object) {
		boolean ret = super.add(object);
		if(ret) { notifyDataChanged(); }
		return ret;
	}
	
	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean ret = super.addAll(collection);
		// An empty collection returns false, so the observer is not called.
		if(ret) { notifyDataChanged(); }
		return ret;
	}
	
	@Override
	public void add(int index, E object) {
		super.add(index, object);
		// A bad index makes super throw first, so the observer is not called.
		notifyDataChanged();
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		boolean ret = super.addAll(index, collection);
		if(ret) { notifyDataChanged(); }
		return ret;
	}
	
	@Override
	public E set(int index, E object) {
		E ret = super.set(index, object);
		notifyDataChanged();
		return ret;
	}
	
	@Override
	public boolean remove(Object object) {
		boolean ret = super.remove(object);
		if(ret) { notifyDataChanged(); }
		return ret;
	}
	
	@Override
	public E remove(int index) {
		// The removed element is returned after the observer has run.
		E ret = super.remove(index);
		notifyDataChanged();
		return ret;
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		notifyDataChanged();
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean ret = super.removeAll(collection);
		if(ret) { notifyDataChanged(); }
		return ret;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		boolean ret = super.retainAll(collection);
		if(ret) { notifyDataChanged(); }
		return ret;
	}

	@Override
	public void clear() {
		super.clear();
		notifyDataChanged();
	}
}
