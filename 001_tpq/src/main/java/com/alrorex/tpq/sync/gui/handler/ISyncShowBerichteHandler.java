/*
 * Callback that receives the sync backend instance whose reports should be shown.
 */
package com.alrorex.tpq.sync.gui.handler;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;

public interface ISyncShowBerichteHandler {
    public void onShowBerichte(ISyncBackendInstance instance);
}
