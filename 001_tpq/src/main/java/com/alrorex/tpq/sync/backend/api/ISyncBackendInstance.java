package com.alrorex.tpq.sync.backend.api;

import com.alrorex.tpq.sync.backend.core.IFolderBrowser;
import com.alrorex.tpq.sync.backend.core.ISyncConfiguration;
import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants;

import java.util.Date;
import java.util.List;

/**
 * Interface for a sync backend instance.
 * 
 * 
 */
public interface ISyncBackendInstance {

	/**
	 * Start synchronization.
	 */
	public void startSynchronisation();

	/**
	 * Stop one synchronization run.
	 * 
	 * @param isUserAction
	 *            <code>true</code> if the user stops the run
	 */
	public void stopSynchronisation(boolean isUserAction);

	/**
	 * helper method to create all change events relevant to sync.
	 */
	public void fireChangeEvents();

	/**
	 * add event listener and directly notify on current status
	 * 
	 * @param listener
	 * @param notifyChange
	 */
	public void addEventListener(ISyncBackendEventListener listener, boolean notifyChange);

	public List<ISyncItemStatus> getLastSyncResult();

	public SyncConstants.EBackendStatus getBackendStatus();

	public Date getNextSyncDate();

	/**
	 * Remote folders are listed with Long keys, as defined by IFolderBrowser.
	 */
	public IFolderBrowser getRemoteFolderBrowser();

	/**
	 * The getter returns the concrete SyncConfigurationImpl, while updateConfig accepts any
	 * ISyncConfiguration implementation, so the two are not symmetric.
	 */
	public SyncConfigurationImpl getConfig();

	public boolean isSynchronisationRunning();

	/**
	 * Name kept as declared in the interface.
	 */
	public void updateScheduler(boolean executeImmediatlyIfNotYet);

	public long getLastSyncTime();

	/**
	 * destroy this backend instance, i.e. remove it from backend instance map and
	 * maybe remove local database file
	 */
	public void destroy();

	/**
	 * set new config in backend instance
	 */
	public void updateConfig(ISyncConfiguration config);

	/**
	 * update current sync status of backend instance and notify listeners
	 * 
	 * @param newStatus
	 */
	public void setCurrentStatus(SyncConstants.EBackendStatus newStatus);

}
