package com.alrorex.tpq.base.observable;

/**
 *
 * Hier werden Meldungen über Änderungen an ObservableListUploadFileDTO gemacht.
 *
 */
public interface IObservableListChangeEvent<T> {

	/**
	 *
	 * @return the element
	 */
	public T getElement();

}
