package com.alrorex.tpq.sync.backend.core;

import com.alrorex.tpq.plugin.folder.webservice.backend.ICancelManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * API to specific local storage, including already written information about
 * last sync and new local changes since last sync.
 * 
 * 
 */
public interface ILocalStorage {

	/**
	 * Perform initial analysis of local storage in preparation of synchronization.
	 * 
	 * @param cancelManager
	 */
	void prepareSync(ICancelManager cancelManager);

	/**
	 * Clean and close local storage after sync. In particular remove all nodes
	 * marked as temporary.
	 * 
	 * @throws SQLException
	 */
	void finishSync() throws SQLException;

	/**
	 * Get map of all local sync tree nodes after call of prepareSync().
	 * 
	 * @return
	 */
	Map<String, SyncTreeNode> getLocalSyncTree();

	/**
	 * Update relevant information of given node after sync analysis.
	 * 
	 * @param entry
	 */
	void updateNodeFromDatabase(SyncTreeNode entry);

	/**
	 * Update status of normal entry from database, check for changes since last
	 * check, set entry id, upload this information back to database.
	 * 
	 * @param entry
	 * @param status
	 * @param exception
	 */
	void updateSyncTreeNodeStatus(SyncTreeNode entry, ISyncTreeNodeStatusCallback.SyncTreeNodeStatus status,
			Throwable exception);

	/**
	 * Create local folder according to tree node.
	 * 
	 * @param node
	 * @return
	 */
	boolean createFolder(SyncTreeNode node);

	/**
	 * Move local folder according to tree node.
	 * 
	 * @param node
	 * @return
	 */
	boolean moveFolder(SyncTreeNode node);

	/**
	 * Delete empty local folder according to tree node.
	 * 
	 * @param node
	 * @return
	 */
	boolean deleteEmptyFolder(SyncTreeNode node);

	/**
	 * Delete local file according to tree node unless user modified. Used to
	 * propagate deletion to local storage.
	 * 
	 * @param node
	 * @return
	 */
	boolean deleteUnmodifiedFile(SyncTreeNode node);

	/**
	 * Update local file according to tree node unless user modified. Used to
	 * download updated remote file to local storage. Old local file may be deleted,
	 * may be pushed back to remote folder, or may be moved to a conflicted
	 * (backup) folder.
	 * 
	 * @param node
	 * @param newFile
	 * @param newChecksum
	 * @return
	 * @throws IOException
	 */
	boolean updateUnmodifiedFile(SyncTreeNode node, File newFile, String newChecksum) throws IOException;

	/**
	 * Get local file for given node.
	 * 
	 * @param node
	 * @return
	 */
	File getLocalFile(SyncTreeNode node);

	/**
	 * Get temp file for given node.
	 * 
	 * @param node
	 * @return
	 */
	File getTempFile(SyncTreeNode node);

	/**
	 * Determine whether upload of file (i.e. upload of local file to remote
	 * download folder) is required. May also upload the file to a second location,
	 * e.g. TPQs WebArchiv.
	 * 
	 * @param node
	 * @return
	 */
	boolean updateFileAndCheckUploadRequired(SyncTreeNode node);

	/**
	 * Move local file to conflict folder to finish conflict resolution.
	 * 
	 * @param node
	 * @return
	 */
	boolean resolveConflict(SyncTreeNode node);
	
	/**
	 * @return date & time of last sync as unix time
	 */
	long getLastSyncDate();

	/**
	 * Cleanup local storage after sync
	 * 
	 * @param nodes
	 */
	public void cleanupAfterSync(List<SyncTreeNode> nodes);

}
