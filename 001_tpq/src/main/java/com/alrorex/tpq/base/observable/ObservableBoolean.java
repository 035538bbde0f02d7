/*
 * A boolean that JavaFX listeners can observe. setValue stores the new value and notifies
 * listeners only when the value actually changes, on the calling thread. Invalidation listeners
 * are notified before change listeners. Both listener lists are created on the first add.
 */
package com.alrorex.tpq.base.observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class ObservableBoolean implements ObservableValue<Boolean> {

	/**
	 * The value starts as false, so getValue returns false until setValue is first called.
	 */
	private Boolean value = new Boolean(false);
	private List<ChangeListener<? super Boolean>> changeListenerList;
	private List<InvalidationListener> invalidListenerList;

	@Override
	public void addListener(ChangeListener<? super Boolean> changeListener) {
		if (changeListenerList == null)
			changeListenerList = new ArrayList<ChangeListener<? super Boolean>>();
		changeListenerList.add(changeListener);

	}

	@Override
	public void removeListener(ChangeListener<? super Boolean> changeListener) {
		changeListenerList.remove(changeListener);
	}

	/**
	 * Each change listener receives this object, the old value and the new value. Invalidation
	 * listeners receive only this object.
	 */
	private void fireChangedEvent(Boolean oldValue, Boolean value) {
		if (invalidListenerList != null)
			for (InvalidationListener listener : invalidListenerList)
				listener.invalidated(this);
		if (changeListenerList == null)
			return;
		for (ChangeListener<? super Boolean> listener : changeListenerList) {
			listener.changed(this, oldValue, value);
		}
	}

	@Override
	public Boolean getValue() {
		return this.value;
	}

	/** Setzt den neuen Wert. Dieser wird dem Listener weitergemeldet */
	public void setValue(Boolean value) {
		Boolean oldValue = this.value;
		this.value = value;

		// Objects.equals treats null as an ordinary value, so a change from false to null fires
		// events. Setting true twice in a row fires only once, on the first call.
		if (!Objects.equals(oldValue, value))
			fireChangedEvent(oldValue, value);
	}

	@Override
	public void addListener(InvalidationListener listener) {
		if (this.invalidListenerList == null)
			this.invalidListenerList = new ArrayList<InvalidationListener>();
		this.invalidListenerList.add(listener);

	}

	@Override
	public void removeListener(InvalidationListener listener) {
		this.invalidListenerList.remove(listener);

	}

}
