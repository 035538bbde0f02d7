package com.alrorex.tpq.sync.backend.core;

/**
 * Callback interface to notify about the result of an action on a sync tree node on
 * remote site.
 * 
 * 
 */
public interface ISyncTreeNodeStatusCallback {

	/**
	 * Two outcomes only. Note that treeNodeSyncProgress below takes total before done.
	 */
	public enum SyncTreeNodeStatus {

		OK, ERROR;
	}

	/**
	 * Notify at finish of an action.
	 * 
	 * @param node
	 * @param status
	 * @param exception
	 */
	void treeNodeSyncFinished(SyncTreeNode node, SyncTreeNodeStatus status, Throwable exception);

	/**
	 * Notify during upload about current progress.
	 * 
	 * @param node
	 * @param total
	 * @param done
	 */
	void treeNodeSyncProgress(SyncTreeNode node, long total, long done);

}
