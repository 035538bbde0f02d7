package com.alrorex.tpq.sync.backend.core;

import com.alrorex.tpq.plugin.folder.webservice.backend.CancelManager;

/**
 * CancelManager einer Synchronisation: merkt sich, ob der Benutzer oder das System abgebrochen hat.
 */
public class SyncCancelManager extends CancelManager {

	public static enum CancelTyp {
		USER, SYSTEM
	}

	/**
	 * A plain cancel() without a type is reported as SYSTEM.
	 */
	protected CancelTyp typ = CancelTyp.SYSTEM;

	public void cancel(CancelTyp typ) {
		// The type is set before the flag so that a check that sees the cancel also sees its
		// cause.
		this.typ = typ;
		cancel();
	}

	@Override
	public void checkCanceled() {
		// Once canceled, every check throws, carrying the stored type.
		if (isCanceled) {
			throw new SyncCancelException(typ);
		}
	}
}
