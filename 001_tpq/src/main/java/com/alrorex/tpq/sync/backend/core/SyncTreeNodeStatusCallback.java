/*
 * Receives per-node results and progress during a sync. It passes them to local storage, to the
 * node itself and to a shared SyncStatistics object, then has the updater publish the statistics.
 * Finished nodes are logged at error or info level by status. Progress calls only overwrite the
 * current-file fields of that statistics object.
 */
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
    public void treeNodeSyncFinished(SyncTreeNode node, SyncTreeNodeStatus status, Throwable exception) {
        if (status.equals(SyncTreeNodeStatus.ERROR)) {
            LOG.error("ACTION: {} - NODE: {} - CAUSE: {}", node.getSyncAction(), node, exception);
        } else {
            LOG.info("ACTION: {} - NODE: {}", node.getSyncAction(), node);
        }

        // update local storage
        local.updateSyncTreeNodeStatus(node, status, exception);

        node.setSyncActionResult(status);
        // Only a non-null exception sets the text, so otherwise a message from an earlier call
        // stays on the node. A null status throws at the equals call above.
        if (exception != null) {
            node.setException(exception.getMessage());
        }

        updater.updateSyncStatistics(stats, node, true);
        updater.fireSyncStatisticsChanged(stats, true);
    }

    @Override
    public void treeNodeSyncProgress(SyncTreeNode node, long size, long doneBytes) {
        stats.currentFileSizeDone = doneBytes;
        stats.currentFileSizeTotal = size;
        stats.currentNode = node;
        updater.fireSyncStatisticsChanged(stats, true);
    }
}
