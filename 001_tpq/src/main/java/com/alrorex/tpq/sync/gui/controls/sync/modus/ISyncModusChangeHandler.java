/*
 * Receives mode and interval changes from the sync mode chooser; a mode change passes a null
 * interval unless the new mode is periodic.
 */
package com.alrorex.tpq.sync.gui.controls.sync.modus;

import com.alrorex.tpq.sync.backend.core.SyncConstants;

public interface ISyncModusChangeHandler {
	public void onModusChanged(SyncConstants.ESyncModus newModus, SyncConstants.ESyncModusIntervalTime newSyncIntervalTime);
	public void onSyncIntervalTimeChanged(SyncConstants.ESyncModus newModus, SyncConstants.ESyncModusIntervalTime newSyncIntervalTime);
}
