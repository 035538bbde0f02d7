package com.alrorex.tpq.base.observable;

/**
 * Beobachtbare Liste, deren Änderungen ein {@link ListChangeHandler} erhält.
 */
public class ObservableList<T> {
}
