/*
 * Carries the CancelTyp a sync was cancelled with, so code catching the CancelException can tell a
 * user cancel from a system one.
 */
package com.alrorex.tpq.sync.backend.core;

import com.alrorex.tpq.plugin.folder.webservice.backend.CancelException;
import com.alrorex.tpq.sync.backend.core.SyncCancelManager.CancelTyp;

/**
 * Abbruch einer Synchronisation, mit dem Auslöser des Abbruchs.
 */
public class SyncCancelException extends CancelException {

	private static final long serialVersionUID = 1L;

	protected final CancelTyp typ;

	public SyncCancelException(CancelTyp typ) {
		this.typ = typ;
	}

	public CancelTyp getTyp() {
		return typ;
	}
}
