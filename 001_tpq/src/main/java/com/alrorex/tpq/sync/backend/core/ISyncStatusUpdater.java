/*
 * Package-private hooks for sync statistics. They compute statistics from a whole node collection
 * or update them per node, and fire statistics or status events, optionally delayed.
 */
package com.alrorex.tpq.sync.backend.core;

import java.util.Collection;

interface ISyncStatusUpdater {

	SyncCore.SyncStatistics updateSyncStatistics(SyncCore.SyncStatistics lastStats, Collection<SyncTreeNode> treeNodes);

	void updateSyncStatistics(SyncCore.SyncStatistics lastStats, SyncTreeNode treeNode, boolean isDone);

	void fireSyncStatisticsChanged(SyncCore.SyncStatistics stats, boolean delayedUpdate);

	void fireSyncStatusChanged(SyncConstants.EBackendStatus newStatus, boolean delayedUpdate);

}
