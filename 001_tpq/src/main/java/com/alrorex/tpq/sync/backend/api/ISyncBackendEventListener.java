/*
 * Callbacks through which a sync backend reports its status by name, whether a run is active, new
 * statistics, and the item results of a run with its start time.
 */
package com.alrorex.tpq.sync.backend.api;

import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.core.SyncCore;

import java.util.List;

public interface ISyncBackendEventListener {

	void onBackendStatusChanged(String name, SyncConstants.EBackendStatus status);

	void onSyncRunningChanged(boolean syncRunning);

	void onSyncStatisticsChanged(SyncCore.SyncStatistics stats);

	void onSyncResultAvailable(List<ISyncItemStatus> items, long startTime);

}
