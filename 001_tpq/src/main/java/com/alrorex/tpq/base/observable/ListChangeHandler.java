package com.alrorex.tpq.base.observable;

/**
 * Diese Schnittstelle wird für die Erstellung eines Beobachters für die
 * Weiterleitung von "change event" verwendet.
 *
 * 
 */
public interface ListChangeHandler<T> {

	void onListAddElement(T element, ObservableList<T> model);

	/**
	 * Receives only the new size, not the element that changed.
	 */
	void onListSizeChange(int listSize);

	void onListRemoveElement(T element, ObservableList<T> model);

}
