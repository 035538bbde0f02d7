package com.alrorex.tpq.base.observable;

/**
 *
 * Die ObservableListAddEvent Methode meldet dass ein neues Element der ObservableListe
 * hinzugefügt wurde( die ursprüngliche Auflistung hat zuerst n Dateien, dann n+1 Dateien)
 *
 * z.b. zuerst steht drin Beispiel1.txt, Beispiel2.txt --> dann wurde Beispiel3.txt hinzugefügt
 * die Aufagbe der ObservableListAddEvent ist dies zu melden und das Element eventuell zurückzugeben
 *
 *
 */
public abstract class ObservableListAddEvent implements IObservableListChangeEvent<Object> {

	/**
	 * The constructor is private, so only classes nested in this type can extend or create it.
	 */
	private ObservableListAddEvent(Object element) {
		this.element = element;
	}

	@Override
	public Object getElement() {
		return this.element;
	}

	private Object element;

}
