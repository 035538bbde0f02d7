package com.alrorex.tpq.sync.backend.core;

import com.alrorex.tpq.plugin.folder.webservice.backend.ICancelManager;

import java.util.Map;

/**
 * API for specific remote storage, supporting both the list of the current
 * status on remote site as well as upload of local files and download of remote
 * files.
 * 
 * 
 */
public interface IRemoteStorage {

	/**
	 * Perform initial analysis of remote storage in preparation of synchronization.
	 * 
	 * @param cancelManager
	 *            Helper for canceling an operation after a timeout.
	 * @param credentialsCallback
	 *            Helper for requesting credentials if not availble.
	 */
	void prepareSync(ICancelManager cancelManager, ILoginCredentialsCallback credentialsCallback);

	/**
	 * Clean and close remote storage after sync.
	 */
	void finishSync();

	/**
	 * Get map of all remote sync tree nodes after call of prepareSync().
	 * 
	 * @param rootFolders
	 * 
	 * @return
	 */
	Map<String, SyncTreeNode> getRemoteSyncTree(Map<Long, String> rootFolders);

	/**
	 * Prepare upload of required folders.
	 * 
	 * @param statusCallback
	 *            Helper for updating the status of each new folder after upload
	 *            attempt.
	 */
	void prepareUploadFolders(ISyncTreeNodeStatusCallback statusCallback);

	/**
	 * Finish upload of required folders. Cleanup after upload.
	 */
	void finishUploadFolders();

	/**
	 * Create remote folder according to tree node.
	 * 
	 * @param node
	 */
	void createFolder(SyncTreeNode node);

	/**
	 * Prepare upload of required files.
	 * 
	 * @param statusCallback
	 *            Helper for updating the status of each new file after upload
	 *            attempt.
	 */
	void prepareUploadFiles(ISyncTreeNodeStatusCallback statusCallback);

	/**
	 * Finish upload of required files. Cleanup after upload.
	 */
	void finishUploadFiles();

	/**
	 * Upload local file of the tree node to the remote folder according to the
	 * tree node.
	 * 
	 * @param node
	 */
	void uploadFile(SyncTreeNode node);

	/**
	 * Prepare download of required files.
	 * 
	 * @param statusCallback
	 *            Helper for updating the status of each new file after download
	 *            attempt.
	 */
	void prepareDownloadFiles(ISyncTreeNodeStatusCallback statusCallback);

	/**
	 * Finish download of required files. Cleanup after download.
	 */
	void finishDownloadFiles();

	/**
	 * Download remote file according to tree node and store it as the local file
	 * of the tree node.
	 * 
	 * @param node
	 */
	void downloadFile(SyncTreeNode node);

}
