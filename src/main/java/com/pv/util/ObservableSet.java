/*
 * Wraps a given set and tells registered observers of each element actually added or removed,
 * while reads go straight to the wrapped set. Observers are added to the live collection that
 * observers() returns, and changes made directly to the wrapped set are not reported.
 */
package com.pv.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set that tells its observers about every element added or removed.
 *
 * @param <T> the element type.
 */
public class ObservableSet<T> extends AbstractSet<T> {

	public interface Listener<T> {
		void onAdded(ObservableSet<? extends T> collection, T item);

		void onRemoved(ObservableSet<? extends T> collection, T item);
	}

	private final Set<T> mSet;
	/**
	 * Copy-on-write, so an observer may add or remove observers during a callback without breaking
	 * the loop in progress.
	 */
	private final Collection<Listener<T>> mObservers = new CopyOnWriteArrayList<Listener<T>>();

	public ObservableSet(Set<T> set) {
		mSet = set;
	}

	public Collection<Listener<T>> observers() {
		return mObservers;
	}

	@Override
	public boolean add(T item) {
		boolean added = mSet.add(item);
		// Only notifies when the set changed, so adding an element already present stays silent.
		if (added) {
			for (Listener<T> l : mObservers) {
				l.onAdded(this, item);
			}
		}
		return added;
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<T> it = mSet.iterator();
		return new Iterator<T>() {
			private T mLast;

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return mLast = it.next();
			}

			@Override
			public void remove() {
				// Inherited remove, removeAll, retainAll and clear all go through this, so every
				// removal path notifies, after the element is gone.
				it.remove();
				for (Listener<T> l : mObservers) {
					l.onRemoved(ObservableSet.this, mLast);
				}
			}
		};
	}

	@Override
	public boolean contains(Object o) {
		return mSet.contains(o);
	}

	@Override
	public int size() {
		return mSet.size();
	}
}
