package com.alrorex.tpq.sync.backend.core;

import java.util.List;

/**
 * A listener to be informed about sync status, statistics and results.
 * 
 *
 */
public interface ISyncCoreListener {

	void onSyncStatusChanged(SyncConstants.EBackendStatus newStatus);

	void onSyncStatisticsChanged(SyncCore.SyncStatistics stats);

	/**
	 * Unlike ISyncBackendEventListener, results arrive without a start time.
	 */
	void onSyncResultAvailable(List<ISyncItemStatus> items);

}
