/*
 * A Swing list model backed by a LinkedList with an optional capacity. Each mutator changes the
 * list on the calling thread, then hands the matching list event to GUI.runOnEDTAndWait, or to
 * GUI.runOnEDT for the variants with now set to false. When a capacity is set, removeHead drops
 * the oldest elements after each insertion and fires their removal before the insertion event is
 * scheduled. Listeners therefore receive indices that refer to the trimmed list.
 */
package model;

import client.MVC.GUI;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.AbstractListModel;

public class MyListModel<T> extends AbstractListModel {
 
	private static final long serialVersionUID = 651635838196970626L;

	/**
	 * Sentinel capacity that turns trimming off; removeHead enforces any other value, including
	 * zero.
	 */
	public static final int CAPACITY_NONE = -1;
	
	private LinkedList<T> list;
	private final int CAPACITY;
	
	public MyListModel(int capacity) {
		this.list = new LinkedList<T>();
		this.CAPACITY = capacity;
	}

	public MyListModel() {
		this(CAPACITY_NONE);
	}
	
	public void addElement(final T element, boolean now) {
		list.add(element);
		removeHead();
		// With capacity 3, adding d to [a,b,c] gives [a,b,c,d]; removeHead drops a and fires
		// removal of 0..0, and index is 2, where d now sits.
		final int index = getSize()-1;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				fireIntervalAdded(MyListModel.this, index, index);
			}
		};
		if(now) {
			GUI.runOnEDTAndWait(runnable);
		} else {
			GUI.runOnEDT(runnable);
		}
	}

	public void addElement(T element) {
		addElement(element, true);
	}
	
	public void addElementLater(T element) {
		addElement(element, false);
	}
	
	public void addElements(Collection<T> elements) {
		list.addAll(elements);
		removeHead();
		// When more were added than the capacity holds, only those kept at the head are announced.
		final int index0 = Math.max(0, getSize()-elements.size());
		// Without a capacity, adding [c,d] to [a,b] gives index0 2 and index1 3.
		final int index1 = getSize()-1;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				fireIntervalAdded(MyListModel.this, index0, index1);
			}
		};
		GUI.runOnEDTAndWait(runnable);
	}
	
	private void add(int index, T element, boolean now) {
		if(index < 0 | index> list.size()) {
			// A negative or too-large index falls back to appending instead of throwing.
			index = list.size();
		}
		list.add(index, element);
		// Trimming runs after the insert and shifts the inserted element by the removed count.
		int size = getSize();
		removeHead();
		// With capacity 3, inserting x at 1 in [a,b,c] gives [a,x,b,c]; one head element is
		// trimmed, so x is announced at 1 - 1 = 0.
		final int index0 = Math.max(0, index - (size - getSize()));
		Runnable run = new Runnable() {
			@Override
			public void run() {
				fireIntervalAdded(MyListModel.this, index0, index0);
			}
		};
		if(now) {
			GUI.runOnEDTAndWait(run);
		} else {
			GUI.runOnEDT(run);
		}
	}
	
	public void add(int index, T element) {
		add(index, element, true);
	}
	
	public void addLater(int index, T element) {
		add(index, element, false);
	}
	
	public void update(final int index) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				fireContentsChanged(MyListModel.this, index, index);
			}
		};
		GUI.runOnEDTAndWait(runnable);
	}
	
	public void update(T element) {
		update(indexOf(element));
	}
	
	public int indexOf(T object) {
		for(int i=0;i<list.size();i++) {
			// Equality is tested with the stored element's equals, and the first match wins.
			if(list.get(i).equals(object)) {
				return i;
			}
		}
		return -1;
	}
	
	public void removeElement(final T element, boolean now) {
		// When duplicates exist, the last occurrence is removed, whereas indexOf finds the first;
		// an absent element changes nothing and fires no event.
		int index = list.lastIndexOf(element);
		if(index != -1) {
			list.remove(index);
			final int index0 = index;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					fireIntervalRemoved(MyListModel.this, index0, index0);
				}
			};
			if(now) {
				GUI.runOnEDTAndWait(runnable);
			} else {
				GUI.runOnEDT(runnable);
			}
		}
	}
	
	public void removeElement(T element) {
		removeElement(element, true);
	}
	
	public void removeElementLater(T element) {
		removeElement(element, false);
	}
	
	/** Retire les premiers éléments tant que la capacité est dépassée. */
	private void removeHead() {
		
		if(CAPACITY != CAPACITY_NONE) {
			int i = 0;
			// Trimming always takes from the front, so the oldest entries go first; i counts them
			// so that one event covers 0..i-1.
			while(getSize() > CAPACITY) {
				i++;
				list.removeFirst();
			}
			
			if(i > 0) {
				final int index = i - 1;
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						fireIntervalRemoved(MyListModel.this, 0, index);
					}
				};
				GUI.runOnEDTAndWait(runnable);
			}
		}
	}

	@Override
	public T getElementAt(int index) {
		// An out-of-range index returns null rather than throwing.
		if(index < 0 | index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	@Override
	public int getSize() {
		return list.size();
	}
	
	public void clear() {
		int size = getSize();
		list.clear();
		// An already empty list fires nothing, since the interval would be 0..-1.
		if(size > 0) {
			final int index = size-1;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					fireIntervalRemoved(MyListModel.this, 0, index);
				}
			};
			GUI.runOnEDTAndWait(runnable);
		}
	}
}
