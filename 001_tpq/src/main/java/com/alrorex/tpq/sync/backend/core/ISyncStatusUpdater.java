package com.alrorex.tpq.sync.backend.core;

import java.util.Collection;

interface ISyncStatusUpdater {

	SyncCore.SyncStatistics updateSyncStatistics(SyncCore.SyncStatistics lastStats, Collection<SyncTreeNode> treeNodes);

	void updateSyncStatistics(SyncCore.SyncStatistics lastStats, SyncTreeNode treeNode, boolean remove);

	void fireSyncStatisticsChanged(SyncCore.SyncStatistics stats, boolean force);

	void fireSyncStatusChanged(SyncConstants.EBackendStatus newStatus, boolean force);

}
