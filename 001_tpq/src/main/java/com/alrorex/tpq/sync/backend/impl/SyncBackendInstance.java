/*
 * Runs and schedules synchronisation for one configured sync space and reports its state to
 * registered listeners. A run executes on its own thread, started by startSynchronisation. That
 * thread stops the file watches, calls core.runSync, turns the outcome into a final backend status
 * and then re-plans through updateScheduler. updateScheduler branches on the sync mode: periodic
 * mode schedules a timer task, while auto and manual mode run an initial check thread or install
 * JNotify file watches. File events either mark a sync as required or, in auto mode, trigger a
 * check 30 seconds after the last change. Status, running flag, statistics and results reach
 * listeners that are held only through weak references.
 */
package com.alrorex.tpq.sync.backend.impl;

import com.alrorex.tpq.base.observable.JavaFXTimerTask;
import com.alrorex.tpq.plugin.folder.webservice.backend.CancelException;
import com.alrorex.tpq.sync.backend.api.ISyncBackendEventListener;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.IFolderBrowser;
import com.alrorex.tpq.sync.backend.core.ILoginCredentialsCallback;
import com.alrorex.tpq.sync.backend.core.ISyncConfiguration;
import com.alrorex.tpq.sync.backend.core.ISyncCoreListener;
import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.RemoteStorageImpl;
import com.alrorex.tpq.sync.backend.core.SyncCancelException;
import com.alrorex.tpq.sync.backend.core.SyncCancelManager.CancelTyp;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EBackendStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EStatusPriority;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncCore;
import com.alrorex.tpq.sync.backend.core.SyncCore.SyncStatistics;
import com.alrorex.tpq.sync.backend.core.SyncCoreException;
import com.alrorex.tpq.sync.backend.exceptions.IncorrectLoginException;
import com.alrorex.tpq.sync.backend.exceptions.WebServiceAccesFailedException;
import com.alrorex.tpq.sync.gui.TpqSyncGui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Diese Klasse dient zur Veränderung eines Synchronisationsraumes
 */
public class SyncBackendInstance implements ISyncBackendInstance, ILoginCredentialsCallback, JNotifyListener {

	protected static Log LOG = LogFactory.getLog(SyncBackendInstance.class);

	/**
	 * Scheduled by updateScheduler in periodic mode; when it fires it calls startSynchronisation,
	 * which returns at once if a run is already active.
	 */
	private class StartSyncSchedulerTask extends JavaFXTimerTask {

		@Override
		public void runLater() {
			startSynchronisation();
		}
	}

	/**
	 * Weak references let a listener be collected once nothing else refers to it; fireChangeEvents
	 * drops the cleared entries. Iteration and registration also lock the list itself.
	 */
	protected List<WeakReference<ISyncBackendEventListener>> listeners = Collections
			.synchronizedList(new ArrayList<WeakReference<ISyncBackendEventListener>>());

	protected SyncConfigurationImpl config;
	/**
	 * Performs the actual sync and keeps the last sync time; its callbacks are wired to this
	 * instance in the constructor.
	 */
	protected final SyncCore core;

	/**
	 * Non-null exactly while a run is active, which makes it the running flag behind
	 * isSynchronisationRunning. destroy sets it to null to tell a running task not to re-plan.
	 */
	protected Thread syncThread;
	protected final Runnable syncTask = new Runnable() {
		@Override
		public void run() {
			// Kept when runSync returns normally; each catch below replaces it.
			EBackendStatus finishStatus = EBackendStatus.SYNCHRONISATION_BEENDET;
			try {
				// Watches are removed for the duration of the run, so changes in the folder during
				// the run raise no file events. updateScheduler(false) installs them again
				// afterwards in auto and manual mode.
				stopRootFileWatch();
				stopFileSystemWatch();
				setCurrentStatus(EBackendStatus.SYNCHRONISATION_GESTARTET);
				core.runSync(SyncBackendInstance.this);
			} catch (CancelException ex) {
				// Only a SyncCancelException of type USER counts as a user cancel; every other
				// CancelException is reported as a system abort. The return still runs the finally
				// block, so the status is always published.
				if (ex instanceof SyncCancelException
						&& ((SyncCancelException) ex).getTyp() == CancelTyp.USER) {
					finishStatus = EBackendStatus.SYNCHRONISATION_ABGEBROCHEN_BENUTZER;
				} else {
					finishStatus = EBackendStatus.SYNCHRONISATION_ABGEBROCHEN_SYSTEM;
				}
				return;
			} catch (IncorrectLoginException ex) {
				finishStatus = EBackendStatus.ANMELDEDATEN_FEHLERHAFT;
				return;
			} catch (WebServiceAccesFailedException ex) {
				finishStatus = EBackendStatus.KEINE_VERBINDUNG;
				return;
			} catch (SyncCoreException ex) {
				// Logged with stack trace; the finally block publishes the status the same way as
				// for the branches that return.
				LOG.error(ex.getMessage(), ex);
				finishStatus = EBackendStatus.SYNCHRONISATION_ABGEBROCHEN_SYSTEM;
			} catch (SQLException ex) {
				LOG.error(ex.getMessage(), ex);
				finishStatus = EBackendStatus.DATENBANK_SQLPROBLEM;
				return;
			} finally {
				// destroy setzt syncThread auf null: dann wird nichts mehr geplant oder überwacht
				boolean zerstoert = (syncThread == null);
				// Cleared before the status is set, so the event fired by setCurrentStatus already
				// reports that no run is active. If the status is unchanged, setCurrentStatus
				// fires nothing.
				syncThread = null;
				setCurrentStatus(finishStatus);
				if (!zerstoert) {
					// In periodic mode this computes the next run from the updated last sync time;
					// in auto and manual mode it reinstalls the file watches.
					updateScheduler(false);
				}
			}
		}
	};
	/**
	 * One timer per instance. destroy cancels it, and a cancelled java.util.Timer accepts no
	 * further tasks.
	 */
	protected final Timer scheduletimer;
	protected StartSyncSchedulerTask schedulerTask;

	/* Aktueller Status */
	protected EBackendStatus currentStatus = EBackendStatus.STARTED;
	/**
	 * Replaced wholesale by the core's statistics callback.
	 */
	protected SyncStatistics currentStatistics = new SyncStatistics();

	/**
	 * Stays null until the core delivers its first result list.
	 */
	protected List<ISyncItemStatus> currentResult;

	public SyncBackendInstance(SyncConfigurationImpl config) {
		this(config, false);
	}

	/**
	 * The initialize flag is only forwarded to SyncCore. The core listener is set before
	 * updateScheduler(true), so status changes from the initial check threads reach this instance.
	 */
	public SyncBackendInstance(SyncConfigurationImpl config, boolean initialize) {
		this.config = config;
		this.core = new SyncCore(config, initialize);
		this.scheduletimer = new Timer();
		core.setCoreListener(new ISyncCoreListener() {

			@Override
			public void onSyncStatisticsChanged(SyncStatistics stats) {
				currentStatistics = stats;
				fireChangeEvents();
			}

			@Override
			public void onSyncResultAvailable(List<ISyncItemStatus> resultList) {
				setCurrentResult(resultList);
			}

			@Override
			public void onSyncStatusChanged(EBackendStatus status) {
				SyncBackendInstance.this.setCurrentStatus(status);
			}
		});
		updateScheduler(true);
	}

	@Override
	public void destroy() {
		if (syncThread != null) {
			syncThread.interrupt();
			syncThread = null;
		}

		if (this.scheduletimer != null) {
			scheduletimer.cancel();
		}

		if (this.filesystemModificationTimer != null) {
			filesystemModificationTimer.cancel();
		}

		stopFileSystemWatch();
		stopRootFileWatch();
	}

	@Override
	public void addEventListener(ISyncBackendEventListener listener, boolean fireInitialEvents) {
		// Adding and sending the initial state under the list lock keeps this first event from
		// interleaving with a broadcast. The initial event carries no result list.
		synchronized (listeners) {
			listeners.add(new WeakReference<ISyncBackendEventListener>(listener));
			if (fireInitialEvents) {
				fireChangeEvents(listener, currentStatus, isSynchronisationRunning(),
						currentStatistics, null);
			}
		}
	}

	@Override
	public synchronized void setCurrentStatus(EBackendStatus status) {
		if (currentStatus == status) {
			return;
		}
		currentStatus = status;
		fireChangeEvents();
	}

	@Override
	public EBackendStatus getBackendStatus() {
		return currentStatus;
	}

	@Override
	public IFolderBrowser getRemoteFolderBrowser() {

		// The browser gets its own callback that never asks the user. A credential request only
		// sets the wrong-credentials status and returns the given credentials with
		// login-after-request off. A later successful login restores LOGGEDIN, but only if the
		// status is still wrong-credentials.
		return RemoteStorageImpl.createRemoteFolderBrowser(config, new ILoginCredentialsCallback() {
			@Override
			public Credentials requestCredentials(Credentials credentials, String message) {
				setCurrentStatus(EBackendStatus.ANMELDEDATEN_FEHLERHAFT);
				credentials.setLoginAfterRequest(false);
				return credentials;
			}

			@Override
			public void credentialsAccepted(SyncConfigurationImpl newConfig) {
			}

			@Override
			public void loggedIn() {
				if (EBackendStatus.ANMELDEDATEN_FEHLERHAFT.equals(getBackendStatus())) {
					setCurrentStatus(EBackendStatus.LOGGEDIN);
				}
			}

		});
	}

	@Override
	public boolean isSynchronisationRunning() {
		return (syncThread != null);
	}

	@Override
	public List<ISyncItemStatus> getLastSyncResult() {
		return currentResult;
	}

	public void setCurrentResult(List<ISyncItemStatus> currentResult) {
		this.currentResult = currentResult;
		// Status, running flag and statistics are passed as null, so listeners receive only
		// onSyncResultAvailable.
		fireChangeEvents(null, null, null, currentResult);
	}

	@Override
	public SyncConfigurationImpl getConfig() {
		return config;
	}

	@Override
	public Date getNextSyncDate() {
		// Only periodic mode has a next date; other modes return null. If no sync has happened yet
		// (last time <= 0), the next date is now; otherwise see getNextSyncTime.
		if (config.getSyncModus() == ESyncModus.REGELMASSIG) {
			if (core.getLastSyncTime() <= 0)
				return new Date(System.currentTimeMillis());

			return new Date(this.getNextSyncTime());

		}

		return null;
	}

	// calculates the next sync time in milliseconds
	private Long getNextSyncTime() {

		if (config.getSyncModus() == ESyncModus.REGELMASSIG) {
			// Example: a last sync at 1,000 ms with a 60,000 ms period gives 61,000 ms.
			return core.getLastSyncTime() + config.getSyncModusIntervalTime().getPeriod();
		}
		// Auto mode returns 0 and manual mode returns null; updateScheduler calls this only in
		// periodic mode.
		if (config.getSyncModus() == ESyncModus.AUTO) {
			return 0l;
		}
		return null;

	}

	@Override
	public long getLastSyncTime() {
		return core.getLastSyncTime();
	}

	@Override
	public void fireChangeEvents() {
		// Sends the full current state except the result list.
		fireChangeEvents(currentStatus, isSynchronisationRunning(), currentStatistics, null);
	}

	protected void fireChangeEvents(EBackendStatus status, Boolean syncRunning,
			SyncStatistics statistics, List<ISyncItemStatus> resultList) {
		synchronized (listeners) {
			// Removing through the iterator is allowed here because the list's own lock is held
			// for the whole loop.
			for (Iterator<WeakReference<ISyncBackendEventListener>> listenerIterator = listeners
					.iterator(); listenerIterator.hasNext();) {
				WeakReference<ISyncBackendEventListener> listenerHolder = listenerIterator.next();
				ISyncBackendEventListener listener = listenerHolder.get();
				if (listener == null) {
					listenerIterator.remove();
				} else {
					fireChangeEvents(listener, status, syncRunning, statistics, resultList);
				}
			}
		}
	}

	/**
	 * A null argument means the value did not change, and the matching callback is skipped.
	 * Callbacks run in the order status, running flag, statistics, result.
	 */
	protected void fireChangeEvents(ISyncBackendEventListener listener, EBackendStatus status,
			Boolean syncRunning, SyncStatistics statistics, List<ISyncItemStatus> resultList) {
		if (listener == null) {
			return;
		}

		if (status != null) {
			listener.onBackendStatusChanged(getConfig().getDatenraumName(), status);
		}

		if (syncRunning != null) {
			listener.onSyncRunningChanged(syncRunning);
		}

		if (statistics != null) {
			listener.onSyncStatisticsChanged(statistics);
		}

		if (resultList != null) {
			listener.onSyncResultAvailable(resultList, getLastSyncTime());
		}
	}

	@Override
	public synchronized void startSynchronisation() {
		if (syncThread != null) {
			return;
		}
		syncThread = new Thread(syncTask);
		syncThread.start();
	}

	@Override
	public synchronized void stopSynchronisation(boolean isUserAction) {
		if (syncThread == null) {
			return;
		}

		if (core.cancelSync(isUserAction)) {
			setCurrentStatus(EBackendStatus.SYNCHRONISATION_ABBRUCH_AUSGELOST);
		}
	}

	@Override
	public Credentials requestCredentials(Credentials credentials, String message) {
		// Interactive request through the GUI. Returned credentials are marked to log in
		// afterwards; a null result is passed through unchanged.
		Credentials requestCredentials = TpqSyncGui.requestCredentials(credentials, message);
		if (requestCredentials != null) {
			requestCredentials.setLoginAfterRequest(true);
		}
		return requestCredentials;
	}

	@Override
	public void credentialsAccepted(SyncConfigurationImpl newConfig) {
		// Hands this instance's current configuration to the instance manager.
		SyncBackendInstanceManager.getInstance().updateBackendInstance(getConfig());
	}

	@Override
	public void loggedIn() {
		// Credentials are ok
	}

	// Interne Hilfsmethoden
	/**
	 * Steuert den Scheduler je nach Synchronisationsmodus an. Im regelmäßigen Modus wird
	 * ein Synchronisationsanstoss durch den Scheduler Timer initiiert.
	 */
	@Override
	public void updateScheduler(boolean init) {

		if (schedulerTask != null) {
			// der bisherige Plan gilt nach einem Lauf oder geänderten Einstellungen nicht mehr
			schedulerTask.cancel();
		}

		if (ESyncModus.REGELMASSIG.equals(getConfig().getSyncModus())) {

			// Example: a last sync at 10:00 with a one-hour period and now 10:20 gives a delay of
			// 40 minutes. An overdue run yields a negative delay, which is clamped to 0, so the
			// task fires immediately.
			long delay = getNextSyncTime() - System.currentTimeMillis();

			schedulerTask = new StartSyncSchedulerTask();
			scheduletimer.schedule(schedulerTask, delay < 0 ? 0 : delay);
			// On init the status always becomes INITIALISED. Afterwards it does so only if the
			// current status is neither of error priority nor wrong-credentials, so a failure from
			// the last run stays visible.
			if (init || (currentStatus.getPriority() != EStatusPriority.ERROR
					&& currentStatus != EBackendStatus.ANMELDEDATEN_FEHLERHAFT)) {
				setCurrentStatus(EBackendStatus.INITIALISED);
			}
		} else if (ESyncModus.AUTO.equals(getConfig().getSyncModus())) {

			if (init) {
				// The required-check runs on its own thread, off the caller's thread. If a sync is
				// started, that run's end calls updateScheduler(false), which installs the
				// watches.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (core.isSyncRequired(SyncBackendInstance.this)) {
								SyncBackendInstance.this.startSynchronisation();
							} else {
								setCurrentStatus(EBackendStatus.INITIALISED);
							}
						} catch (IncorrectLoginException ex) {

							setCurrentStatus(EBackendStatus.ANMELDEDATEN_FEHLERHAFT);
						} catch (SQLException e) {
							setCurrentStatus(EBackendStatus.DATENBANK_SQLPROBLEM);
						}
					}
				}).start();
			} else {
				initFileSystemWatch();
			}
		} else if (ESyncModus.MANUELL.equals(getConfig().getSyncModus())) {

			if (init) {
				// In manual mode the check only sets a status and never starts a run. The finally
				// block installs the watches whatever the outcome.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (core.isSyncRequired(SyncBackendInstance.this)) {
								setCurrentStatus(EBackendStatus.SYNCHRONISATION_ERFORDERLICH);
							} else {
								setCurrentStatus(EBackendStatus.INITIALISED);
							}
						} catch (IncorrectLoginException ex) {

							setCurrentStatus(EBackendStatus.ANMELDEDATEN_FEHLERHAFT);
						} catch (WebServiceAccesFailedException ex) {
							setCurrentStatus(EBackendStatus.KEINE_VERBINDUNG);
						} catch (SQLException e) {
							setCurrentStatus(EBackendStatus.DATENBANK_SQLPROBLEM);} finally {
							initFileSystemWatch();
						}
					}
				}).start();

			} else {
				initFileSystemWatch();
			}
		}
	}

	/**
	 * @return Gibt zurück ob es sich um eine Konfigurationsänderung handelte.
	 */
	public static boolean updateRemoteRootFolder(Map<Long, String> selectedFolder, Boolean globalSync,
			SyncConfigurationImpl config) {
		// Example: a null folder map with globalSync false returns false and leaves config
		// untouched. globalSync true takes precedence over any map and stores a single entry keyed
		// 0.
		if ((selectedFolder != null && !selectedFolder.isEmpty()) || Boolean.TRUE.equals(globalSync)) {

			if (globalSync != null && globalSync) {

				config.setGlobaleSynchronisation(true);
				config.setSyncRemoteRootFolders(Collections.singletonMap(0l, ""));
			} else {

				config.setGlobaleSynchronisation(false);
				config.setSyncRemoteRootFolders(selectedFolder);
			}

			return true;
		}

		// Keine Änderung
		return false;
	}

	/**
	 * Bitmaske der Ereignisse, die innerhalb des Root-Verzeichnisses gemeldet werden
	 */
	private static int notifyWatchMask = JNotify.FILE_CREATED + JNotify.FILE_DELETED + JNotify.FILE_MODIFIED
			+ JNotify.FILE_RENAMED;
	/**
	 * Bitmaske der Ereignisse, die im übergeordneten Verzeichnis des Root-Verzeichnisses
	 * gemeldet werden
	 */
	private static int notifyRootWatchMask = JNotify.FILE_DELETED + JNotify.FILE_RENAMED;

	/**
	 * Watch ids returned by JNotify; 0 means no watch is registered, and the stop methods test for
	 * that.
	 */
	private int notifyWatchId;
	private int notifyRootWatchId;
	/**
	 * Name of the root folder within its parent, compared against events from the parent watch.
	 */
	private String notifyRootName;
	/**
	 * A new timer is created for each debounce in fileSystemModification; destroy cancels the
	 * current one.
	 */
	private Timer filesystemModificationTimer;
	private JavaFXTimerTask filesystemModificationTask;

	private void initFileSystemWatch() {
		initFileSystemWatch(true, true);
	}

	/**
	 * Existing watches are removed first, so repeated calls never stack watches. Nothing is
	 * installed during a run. If the root folder cannot be resolved, no watch is installed. The
	 * parent watch is non-recursive and the content watch recursive.
	 */
	private void initFileSystemWatch(final boolean rootuberwachung,
			final boolean anderungsuberwachung) {

		stopRootFileWatch();
		stopFileSystemWatch();

		if (this.isSynchronisationRunning()) {
			return;
		}

		if (this.getConfig().getRootFolderPfad() != null) {
			File root = null;
			try {
				root = this.getConfig().getRootFolder();
			} catch (Exception e) { // FIXME: Avoid generic exceptions
				return;
			}
			try {
				if (rootuberwachung) {
					// überwache Änderungen am Parent (damit die Umbenennung
					// vom Root-Folder mit erkannt wird)
					LOG.info("initFileSystemWatch() - Starte Notifier for " + root.getParent());
					notifyRootWatchId = JNotify.addWatch(root.getParent(), notifyRootWatchMask,
							false, this);
					notifyRootName = root.getName();
				}

				if (anderungsuberwachung) {
					// überwache Änderungen innerhalb vom Root-Verzeichnis
					LOG.info("initFileSystemWatch() - Starte Notifier for " + root.getAbsolutePath());
					notifyWatchId = JNotify.addWatch(root.getAbsolutePath(), notifyWatchMask, true,
							this);
				}
			} catch (JNotifyException ex) {
				LOG.error("initFileSystemWatch() - Start des Notifiers fehlhgeschlagen", ex);
			}

		}
	}

	private void stopRootFileWatch() {
		// The id is reset only after a successful removal; on failure it keeps its value.
		if (notifyRootWatchId != 0) {
			notifyRootName = null;
			try {
				JNotify.removeWatch(notifyRootWatchId);
				notifyRootWatchId = 0;
				LOG.info("stopRootSystemWatch() - Stop Notifier Root changed watch");
			} catch (JNotifyException ex) {
				LOG.error("stopRootFileWatch() - Anhalten des Notifiers fehlhgeschlagen", ex);
			}
		}
	}

	private void stopFileSystemWatch() {
		if (notifyWatchId != 0) {
			try {
				JNotify.removeWatch(notifyWatchId);
				notifyWatchId = 0;
				LOG.info("stopFileSystemWatch() - Stop Notifier change watch");
			} catch (JNotifyException ex) {
				LOG.error("stopFileSystemWatch() - Anhalten des Notifiers fehlhgeschlagen", ex);
			}
		}
	}

	@Override
	public void fileCreated(int wd, String rootPath, String name) {
		// Events from the parent watch are ignored here. Entries whose names start with the
		// metadata database prefix never count as user changes.
		if (wd == notifyRootWatchId) {
			return;
		}

		if (name.startsWith(".SyncMetaDb")) {
			return;
		}

		File file = new File(rootPath + File.separator + name);
		// A name without a separator lies directly in the root. There, only directories count:
		// "a.txt" is skipped, "docs" (a directory) and "docs/a.txt" are reported.
		if (name.indexOf(File.separatorChar) == -1 && !file.isDirectory()) {
			return;
		}

		fileSystemModification(this, name);
	}

	@Override
	public void fileDeleted(int wd, String rootPath, String name) {

		// Deleting the root folder itself stops both watches and marks the folder as missing.
		// Other events from the parent watch are ignored below.
		if (wd == notifyRootWatchId && name.equals(notifyRootName)) {
			stopRootFileWatch();
			stopFileSystemWatch();
			
			setCurrentStatus(EBackendStatus.ROOTFOLDER_FEHLT);
			return;
		}

		if (name.startsWith(".SyncMetaDb")) {
			return;
		}

		if (wd != notifyRootWatchId) {
			fileSystemModification(this, name);
		}
	}

	@Override
	public void fileModified(int wd, String rootPath, String name) {
		if (wd == notifyRootWatchId) {
			return;
		}

		if (name.startsWith(".SyncMetaDb")) {
			return;
		}

		// The same top-level filter as in fileCreated applies, and the entry must then be an
		// existing regular file. A top-level directory passes the first test but fails the second,
		// so it is not reported.
		File file = new File(rootPath + File.separator + name);
		if (name.indexOf(File.separatorChar) == -1 && !file.isDirectory()) {
			return;
		}

		if (!file.exists() || !file.isFile()) {
			return;
		}

		// Datei ist nicht lesbar (z.B. noch in Benutzung): keine Meldung
		RandomAccessFile raf = null;
		// Opening read-only serves as a readability probe. If opening fails, or closing fails, no
		// change is reported.
		try {
			raf = new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
			LOG.error(e.getMessage());
			return;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					LOG.error(e.getMessage());
					return;
				}
			}
		}

		fileSystemModification(this, name);
	}

	@Override
	public void fileRenamed(int wd, String rootPath, String oldName, String newName) {
		// Renaming the root folder in its parent is treated like deleting it. Inside the root,
		// renames from or to a ".~sync" name are ignored.
		if (wd == notifyRootWatchId && oldName.equals(notifyRootName)) {

			stopRootFileWatch();
			stopFileSystemWatch();

			setCurrentStatus(EBackendStatus.ROOTFOLDER_FEHLT);
		} else if (wd == notifyWatchId) {

			if (oldName.startsWith(".~sync")
					|| newName.startsWith(".~sync")) {
				return;
			}
			fileSystemModification(this, oldName);
		}
	}

	private void fileSystemModification(final SyncBackendInstance instance, String name) {
		LOG.info("filesystem was modificated '" + name + "'");

		// In auto mode, each event cancels the pending check and starts a new one. Example: events
		// at 0 s and 20 s lead to a single check at 50 s. Other modes only mark a sync as
		// required.
		if (this.getConfig().getSyncModus() == ESyncModus.AUTO) {
			// vorherigen Timer abbrechen
			if (this.filesystemModificationTimer != null) {
				this.filesystemModificationTimer.cancel();
				this.filesystemModificationTimer = null;
			}
			if (this.filesystemModificationTask != null) {
				this.filesystemModificationTask.cancel();
				this.filesystemModificationTask = null;
			}

			this.filesystemModificationTimer = new Timer();
			this.filesystemModificationTask = new JavaFXTimerTask() {

				@Override
				public void runLater() {
					try {
						if (SyncBackendInstance.this.core.isSyncRequired(instance)) {
							SyncBackendInstance.this.startSynchronisation();
						}
					} catch (SQLException e) {
						LOG.error(e.getMessage(), e);
					}
				}
			};
			// The delay is 30 × 1000 ms, so 30 seconds after the latest change.
			this.filesystemModificationTimer.schedule(this.filesystemModificationTask, 30 * 1000);
			setCurrentStatus(EBackendStatus.ANDERUNG_LOKALESFILESYSTEM);

		} else {
			setCurrentStatus(EBackendStatus.SYNCHRONISATION_ERFORDERLICH);
		}

	}

	@Override
	public void updateConfig(ISyncConfiguration newConfig) {
		// Replaces the configuration here and in the core; the scheduler is not re-planned by this
		// method.
		this.config = (SyncConfigurationImpl) newConfig;
		core.updateConfig(newConfig, true);
	}
}
