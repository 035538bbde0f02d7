/*
 * A one-way cancel flag: after cancel, every checkCanceled throws CancelException. volatile makes
 * a cancel from another thread visible to the worker that polls it.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

public class CancelManager implements ICancelManager {

    protected volatile boolean isCanceled;

    @Override
    public void cancel() {
        this.isCanceled = true;
    }

    @Override
    public void checkCanceled() {
        if (isCanceled) {
            throw new CancelException();
        }
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }

}
