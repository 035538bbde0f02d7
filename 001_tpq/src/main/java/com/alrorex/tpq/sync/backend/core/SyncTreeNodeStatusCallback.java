package com.alrorex.tpq.sync.backend.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SyncTreeNodeStatusCallback implements ISyncTreeNodeStatusCallback {

    protected Logger LOG = LoggerFactory.getLogger(getClass());
    protected final SyncCore.SyncStatistics stats;
    protected ISyncStatusUpdater updater;
    protected ILocalStorage local;

    public SyncTreeNodeStatusCallback(SyncCore.SyncStatistics stats, ISyncStatusUpdater updater, ILocalStorage local) {
        this.stats = stats;
        this.local = local;
        this.updater = updater;
    }

    @Override
    public void treeNodeSyncFinished(SyncTreeNode n, SyncTreeNodeStatus status, Throwable t) {
        if (status.equals(SyncTreeNodeStatus.ERROR)) {
            LOG.error("ACTION: {} - NODE: {} - CAUSE: {}", n.getSyncAction(), n, t);
        } else {
            LOG.info("ACTION: {} - NODE: {}", n.getSyncAction(), n);
        }

        // update local storage
        local.updateSyncTreeNodeStatus(n, status, t);

        n.setSyncActionResult(status);
        if (t != null) {
            n.setException(t.getMessage());
        }

        updater.updateSyncStatistics(stats, n, true);
        updater.fireSyncStatisticsChanged(stats, true);
    }

    @Override
    public void treeNodeSyncProgress(SyncTreeNode n, long size, long doneBytes) {
        stats.currentFileSizeDone = doneBytes;
        stats.currentFileSizeTotal = size;
        stats.currentNode = n;
        updater.fireSyncStatisticsChanged(stats, true);
    }
}
