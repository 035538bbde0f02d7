package com.alrorex.tpq.sync.backend.core;

/**
 * Information about a single sync item and the result of its sync action.
 * 
 * 
 */
public interface ISyncItemStatus {

	boolean isInfoItem();

	String getName();

	String getPath();

	boolean isFolder();

	SyncTreeNode.SyncAction getSyncAction();

	ISyncTreeNodeStatusCallback.SyncTreeNodeStatus getSyncActionResult();

	/**
	 * The exception is exposed as a String, not a Throwable.
	 */
	String getException();
}
