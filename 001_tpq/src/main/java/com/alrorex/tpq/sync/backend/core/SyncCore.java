/*
 * Plans and runs a two-way synchronisation between a local root folder and a remote store, and
 * reports progress to an optional listener. runSync and calculateSyncStatus both enter
 * internalRunSync. It loads the local tree on a worker thread while fetching the remote tree,
 * merges the two by lower-case path, applies moved folders, and gives each node a sync action. A
 * dry run stops there and returns the counted statistics; a real run passes the path-sorted task
 * list to performSync and then closes both storages through finishSync. The cancel manager is
 * replaced at the start of each run, and one throttle timestamp is shared by the statistics and
 * status notifications. Static helpers check a login address and a candidate root folder before
 * any sync.
 */
package com.alrorex.tpq.sync.backend.core;

import com.dorbevel.tools.text.Format;
import com.alrorex.tpq.plugin.folder.webservice.backend.CancelException;
import com.alrorex.tpq.sync.backend.core.ISyncTreeNodeStatusCallback.SyncTreeNodeStatus;
import com.alrorex.tpq.sync.backend.core.SyncCancelManager.CancelTyp;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EBackendStatus;
import com.alrorex.tpq.sync.backend.core.SyncTreeNode.SyncAction;
import com.alrorex.tpq.sync.backend.core.SyncTreeNode.SyncStatus;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstance;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncCore implements ISyncStatusUpdater {

	protected static Logger LOG = LoggerFactory.getLogger(SyncCore.class);

	protected ISyncConfiguration config;
	protected ILocalStorage local;
	protected IRemoteStorage remote;
	/**
	 * Created anew at the start of each internalRunSync and kept after the run ends; while it is
	 * null, checkCanceled and cancelSync only log.
	 */
	protected SyncCancelManager cancelManager;
	private ISyncCoreListener coreListener;

	public SyncCore(ISyncConfiguration config) {
		this(config, false);
	}

	public SyncCore(ISyncConfiguration config, boolean initialize) {
		updateConfig(config, initialize);
	}

	/**
	 * The local storage is built first because the remote storage takes it as an argument, and the
	 * configuration is frozen only after both exist. The initialize flag is passed on to the local
	 * storage unchanged.
	 */
	public void updateConfig(ISyncConfiguration config, boolean initialize) {
		this.config = config;
		this.local = new LocalStorageImpl(config, initialize);
		this.remote = new RemoteStorageImpl(config, local, null);
		this.config.makeImmutable();
	}

	/**
	 * performSync calls this before every task, so a cancel requested through cancelSync takes
	 * effect between tasks rather than in the middle of one.
	 */
	protected void checkCanceled() {
		if (cancelManager != null) {
			cancelManager.checkCanceled();
		} else {
			LOG.info("Ignored cancel command (no cancel manager or no running sync)");
		}
	}

	public static void testRemoteLogin(String datenraumUrl,
			SyncConfigurationImpl config) {
		if (datenraumUrl.endsWith("/")) {
			datenraumUrl = datenraumUrl.substring(0, datenraumUrl.length() - 1);
		}

		URL url = toUrl(datenraumUrl);
		if (url == null) {
			url = toUrl("https://" + datenraumUrl);
		}

		if (url == null) {
			throw new SyncCoreException("error.login.invalidUrl", datenraumUrl);
		}
		RemoteStorageImpl.testLogin(url.toExternalForm(), config);
	}

	/**
	 * Creates a marker file, opens it read-write and tries an exclusive lock on its channel. A
	 * null lock or an IOException from tryLock gives the cannotLock error; an IOException while
	 * creating, opening or closing gives cannotCreateTestfile. Nested finally blocks release the
	 * channel, the file and the marker on every path.
	 */
	protected static void testFileLock(File syncDir) {

		File testFile = new File(syncDir, ".sync.lock.test");

		try {
			testFile.createNewFile();

			RandomAccessFile raf = new RandomAccessFile(testFile, "rw");

			try {
				FileChannel channel = raf.getChannel();
				try {
					FileLock lock = channel.tryLock();
					if (lock == null) {
						throw new SyncCoreException(
								"tpq.sync.error.localRootFolder.cannotLock");
					}
					lock.release();
				} catch (IOException ex) {
					LOG.error(ex.getMessage(), ex);
					throw new SyncCoreException(
							"tpq.sync.error.localRootFolder.cannotLock", ex);
				} finally {
					channel.close();
				}
			} finally {
				raf.close();
			}

		} catch (IOException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new SyncCoreException(
					"tpq.sync.error.localRootFolder.cannotCreateTestfile", ex);
		} finally {
			testFile.delete();
		}

	}

	/**
	 * The checks run in a fixed order and the first failure throws: null, missing, not a
	 * directory, not writable, hidden, then the lock test. A folder that has entries passes only
	 * if it holds a .SyncMetaDb subfolder that passes the local storage's data-room and user-home
	 * checks. Those last two failures are raised through TranslationService with a dialog title
	 * key.
	 */
	public static void testValidRootFolder(File rootFolder,
			String datenraumUrl, String email) {

		if (rootFolder == null) {
			throw new SyncCoreException(
					"tpq.sync.error.localRootFolder.noFolderChoosed");
		}

		if (!rootFolder.exists()) {
			throw new SyncCoreException(
					"tpq.sync.error.localRootFolder.folderNotExists");
		}

		if (!rootFolder.isDirectory()) {
			throw new SyncCoreException(
					"tpq.sync.error.localRootFolder.isFile");
		}

		if (!rootFolder.canWrite()) {
			throw new SyncCoreException(
					"tpq.sync.error.localRootFolder.folderOnlyReadable");
		}

		if (rootFolder.isHidden()) {
			throw new SyncCoreException(
					"tpq.sync.error.localRootFolder.folderIsHidden");
		}

		testFileLock(rootFolder);

		// File.list returns null when the folder cannot be read; that case is treated like an
		// empty folder, which is accepted as a new sync root.
		if (rootFolder.list() != null && rootFolder.list().length > 0) {

			File syncDbFolder = new File(rootFolder, ".SyncMetaDb");

			if (!syncDbFolder.exists()) {
				throw new SyncCoreException(
						"tpq.sync.error.localRootFolder.folderNotEmpty");
			}

			if (!LocalStorageImpl.checkDbDatenraum(rootFolder, datenraumUrl)) {
				throw TranslationService
						.getInstance()
						.createException(
								"tpq.sync.dialog.title.localRootFolder",
								"tpq.sync.error.localRootFolder.dbDatenraumFalsch");
			}

			if (!LocalStorageImpl.checkDbUserhome(rootFolder)) {
				throw TranslationService
						.getInstance()
						.createException(
								"tpq.sync.dialog.title.localRootFolder",
								"tpq.sync.error.localRootFolder.dbUserhomeFalsch");
			}
		}
	}

	/**
	 * Berechne, ob Synchronisation notwendig ist
	 */
	public boolean isSyncRequired(SyncBackendInstance instance) throws SQLException {
		// Runs a complete dry run, so it costs as much as a status calculation, both tree loads
		// included. Only planned file or folder downloads and uploads and conflicting files give
		// true; planned deletes, folder moves or conflicting folders alone give false.
		LOG.info("calculate is sync required");
		SyncStatistics calculateSyncStatus = calculateSyncStatus(instance);
		LOG.info(calculateSyncStatus.toString());

		return (calculateSyncStatus.getDownloadFileCount() > 0
				|| calculateSyncStatus.getUploadFileCount() > 0
				|| calculateSyncStatus.getDownloadFolderCount() > 0 || calculateSyncStatus
				.getUploadFolderCount() > 0
				|| calculateSyncStatus.getConflictFileCount() > 0);
	}

	/**
	 * MalformedURLException is an IOException, so an address the URL class cannot parse yields
	 * null instead of an exception.
	 */
	protected static URL toUrl(String urlString) {
		try {
			return new URL(urlString);
		} catch (IOException ex) {
			return null;
		}
	}

	public SyncStatistics runSync(SyncBackendInstance instance) throws SQLException {
		return internalRunSync(false, instance);
	}

	public SyncStatistics calculateSyncStatus(SyncBackendInstance instance) throws SQLException {
		return internalRunSync(true, instance);
	}

	/**
	 * Returns false when no run has started yet or the manager is already canceled. Otherwise it
	 * asks for a USER or SYSTEM cancel and returns whether the manager now reports itself
	 * canceled. Because the manager stays in place after a run, a later cancel reaches that
	 * finished run's manager.
	 */
	public boolean cancelSync(boolean isUserAction) {
		if (cancelManager == null || cancelManager.isCanceled()) {
			LOG.info("Ignored cancel command (no cancel manager or no running sync)");
			return false;
		}

		LOG.info("Trying to cancel running sync");
		cancelManager
				.cancel(isUserAction ? CancelTyp.USER : CancelTyp.SYSTEM);
		return cancelManager.isCanceled();
	}

	public void setCoreListener(ISyncCoreListener coreListener) {
		this.coreListener = coreListener;
	}

	/*
	 * Delayed updates are sent at most once per second.
	 */
	protected long nextStatsUpdate = 0;

	/**
	 * Delayed updates go out at most once per 1000 ms; immediate ones always go out. Trace: a
	 * delayed update at t=0 is sent and blocks until t=1000, and one at t=400 is dropped. An
	 * immediate one at t=500 is sent and resets the block, so a delayed one at t=600 is sent. The
	 * timestamp is shared with fireSyncStatusChanged, so delayed status and statistics updates can
	 * suppress each other.
	 */
	@Override
	public void fireSyncStatisticsChanged(SyncStatistics stats,
			boolean delayedUpdate) {
		if (delayedUpdate) {
			if (System.currentTimeMillis() < nextStatsUpdate)
				return;
			nextStatsUpdate = System.currentTimeMillis() + 1000;
		} else {
			nextStatsUpdate = 0;
		}
		if (coreListener != null && stats != null)
			coreListener.onSyncStatisticsChanged(stats);
	}

	/**
	 * A new thread per call keeps the sync thread from waiting on the listener. The list passed is
	 * the task list itself; it is null when a cancel arrives before planning finished.
	 */
	protected void fireSyncResultAvailable(final List<ISyncItemStatus> resultList) {
		if (coreListener != null) {
			// The listener is notified on a separate thread.
			new Thread() {
				@Override
				public void run() {
					coreListener.onSyncResultAvailable(resultList);
				}
			}.start();
		}
	}

	@Override
	public void fireSyncStatusChanged(EBackendStatus status,
			boolean delayedUpdate) {
		if (delayedUpdate) {
			if (System.currentTimeMillis() < nextStatsUpdate)
				return;
			nextStatsUpdate = System.currentTimeMillis() + 1000;
		} else {
			nextStatsUpdate = 0;
		}
		if (coreListener != null && status != null)
			coreListener.onSyncStatusChanged(status);
	}

	/**
	 * The cancel manager is created before planning, so a cancel can stop tree building too. The
	 * finally block runs for dry runs as well: it rescans the local tree only after a real run
	 * that had tasks, clears the synchronising flag, sends an immediate statistics update and
	 * closes both storages.
	 */
	protected SyncStatistics internalRunSync(boolean dryRun, SyncBackendInstance instance)
			throws SQLException {
		boolean statsNeedsUpdate = false;
		SyncStatistics stats = new SyncStatistics();
		List<SyncTreeNode> taskList = null;

		try {
			fireSyncStatusChanged(dryRun ? EBackendStatus.DRYRUN
					: EBackendStatus.GENERATING_SYNCTREE, false);

			cancelManager = new SyncCancelManager();
			taskList = createSyncTaskList(stats, instance);
			stats = updateSyncStatistics(stats, taskList);

			fireSyncStatisticsChanged(stats, false);
			LOG.info("{}", stats);

			if (dryRun) {
				return stats;
			}

			fireSyncStatusChanged(EBackendStatus.SYNCHRONISATION_RUNS, false);

			// Set only past the dry-run return and only for a non-empty plan, so dry runs, empty
			// plans and planning failures skip the rescan.
			statsNeedsUpdate = !taskList.isEmpty();

			stats.isSynchronizing = true;
			performSync(taskList, stats);

			fireSyncResultAvailable((List) taskList);

			return stats;

		} catch (CancelException ex) {
			fireSyncResultAvailable((List) taskList);
			throw ex;
		} finally {
			if (statsNeedsUpdate) {
				// Rescan the local tree so the local statistics reflect the
				// state after the sync actions were performed.
				local.prepareSync(null);
				getLocalSyncTree(stats);
			}
			stats.isSynchronizing = false;
			fireSyncStatisticsChanged(stats, false);
			finishSync();
		}
	}

	/**
	 * Schließt die Synchronisation auf Server- und lokaler Seite ab
	 */
	protected void finishSync() throws SQLException {
		try {
			remote.finishSync();
		} finally {
			local.finishSync();
		}
	}

	/**
	 * Overwrites the -1 not-counted markers. Sync roots are skipped, folders are counted, and
	 * files are counted with their local length. For example, a root, two folders and files of 10,
	 * 20 and 30 bytes give 2 folders, 3 files and 60 bytes. With null statistics nothing is
	 * counted and the listener is not called.
	 */
	protected Map<String, SyncTreeNode> getLocalSyncTree(
			SyncStatistics statsToUpdate) {

		Map<String, SyncTreeNode> result = local.getLocalSyncTree();

		if (statsToUpdate != null) {
			statsToUpdate.localFileCount = 0;
			statsToUpdate.localFileSize = 0L;
			statsToUpdate.localFolderCount = 0;

			for (SyncTreeNode node : result.values()) {
				if (node.isSyncRootFolder())
					continue;
				if (node.isFolder())
					statsToUpdate.localFolderCount++;
				else {
					statsToUpdate.localFileCount++;
					statsToUpdate.localFileSize += node.getLocalFileLength();
				}
			}
		}

		fireSyncStatisticsChanged(statsToUpdate, false);

		return result;
	}

	/**
	 * Counts the same way as getLocalSyncTree, using remote lengths. A null folder map, which is
	 * passed for a global sync, is handed on to the remote storage as it is.
	 */
	protected Map<String, SyncTreeNode> getRemoteSyncTree(
			Map<Long, String> remoteSyncFolder, SyncStatistics statsToUpdate) {

		Map<String, SyncTreeNode> result = remote
				.getRemoteSyncTree(remoteSyncFolder);

		if (statsToUpdate != null) {
			statsToUpdate.remoteFileCount = 0;
			statsToUpdate.remoteFileSize = 0L;
			statsToUpdate.remoteFolderCount = 0;

			for (SyncTreeNode node : result.values()) {
				if (node.isSyncRootFolder())
					continue;
				if (node.isFolder())
					statsToUpdate.remoteFolderCount++;
				else {
					statsToUpdate.remoteFileCount++;
					statsToUpdate.remoteFileSize += node.getRemoteFileLength();
				}
			}
		}

		fireSyncStatisticsChanged(statsToUpdate, false);

		return result;
	}

	public long getLastSyncTime() {
		return this.local.getLastSyncDate();
	}

	/**
	 * Both trees are loaded in parallel, merged into one map keyed by lower-case path, adjusted
	 * for moved folders, and each node gets an action from its local and remote status. The
	 * TreeMaps sort every parent path before its descendants, because a prefix sorts before any
	 * longer string. This lets a parent's action be set before its children read it, and it gives
	 * performSync its parents-first order.
	 */
	protected List<SyncTreeNode> createSyncTaskList(SyncStatistics stats, final SyncBackendInstance instance) {
		if (config.getSyncRemoteRootFolders() == null
				|| config.getSyncRemoteRootFolders().isEmpty()) {
			// No sync folder created yet / configured
			return Collections.emptyList();
		}

		memstat();

		local.prepareSync(cancelManager);

		FutureTask<Map<String, SyncTreeNode>> localTask = new FutureTask<Map<String, SyncTreeNode>>(
				new Callable<Map<String, SyncTreeNode>>() {

					@Override
					public Map<String, SyncTreeNode> call() throws Exception {
						return getLocalSyncTree(stats);
					}
				});

		new Thread(localTask).start();

		Map<String, SyncTreeNode> remoteNodes;
		Map<String, SyncTreeNode> localNodes;

		remote.prepareSync(cancelManager, instance);

		remoteNodes = getRemoteSyncTree(instance.getConfig().isGlobaleSynchronisation() ? null
				: instance.getConfig().getSyncRemoteRootFolders(), stats);

		try {
			// Blocks until the local load ends. Removing the ExecutionException wrapper lets any
			// RuntimeException from the load surface unchanged, which keeps a CancelException
			// catchable in internalRunSync; checked causes are wrapped.
			localNodes = localTask.get();
		} catch (Throwable e) {
			Throwable ex = e;
			if (ex instanceof ExecutionException) {
				ex = ex.getCause();
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			} else {
				throw new RuntimeException(ex);
			}

		}

		if (stats != null) {
			fireSyncStatisticsChanged(stats, false);
			fireSyncStatusChanged(EBackendStatus.GENERATED_SYNCTREE, false);
		}

		memstat();

		LOG.info("Creating combined sync tree");

		/*
		 * Nun kombinieren wir den lokalen und den Server Sync Dateibaum.
		 */
		// Wir legen eine veränderbar Liste von Server Elementen an
		{
			remoteNodes = new TreeMap<String, SyncTreeNode>(remoteNodes);
		}

		/*
		 * Ermittle die lokalen Verzeichnisse per nodeId, um die Move-Operation
		 * zu erkennen.
		 */

		Map<Long, SyncTreeNode> localFoldersById = new HashMap<Long, SyncTreeNode>();
		// Local folders are indexed by local node id, skipping 0, so that a remote folder with no
		// local path can be matched by id.
		for (SyncTreeNode localNode : localNodes.values()) {
			if (localNode.isFolder() && localNode.getLocalNodeId() != 0)
				localFoldersById.put(localNode.getLocalNodeId(), localNode);
		}

		/*
		 * Ermittle anhand der Server ID's, welche Verzeichnisse umbenannt
		 * worden und passe ggf. die entsprechenden lokalen Verzeichnisse an.
		 */

		{
			// Repeats until a full pass finds no move. A remote folder with a non-zero id, no
			// local path and a matching local folder id counts as that folder moved. Its path is
			// changed, it is reloaded from the database, and the map is rebuilt with its
			// descendants re-keyed. The pass restarts because localNodes was replaced. Each move
			// adds the remote path, so the same folder cannot match twice. Example: local id 7 at
			// docs and remote id 7 at archive/docs turn docs/a.txt into archive/docs/a.txt.
			boolean localFolderWasMoved = true;
			while (localFolderWasMoved) {
				localFolderWasMoved = false;
				for (Map.Entry<String, SyncTreeNode> remoteEntry : remoteNodes
						.entrySet()) {
					SyncTreeNode remoteNode = remoteEntry.getValue();
					if (!remoteNode.isFolder() || remoteNode.getRemoteNodeId() == 0)
						continue;
					String key = remoteEntry.getKey();
					SyncTreeNode node = localNodes.get(key);
					if (node == null) {
						// Check whether some other node was moved here
						SyncTreeNode movedNode = localFoldersById.get(remoteNode.getRemoteNodeId());
						if (movedNode != null) {
							String oldPath = movedNode.getPath();
							String newPath = remoteNode.getPath();

							LOG.info("Renaming folder {} to {}", oldPath,
									newPath);
							movedNode.setOldPath(oldPath);
							movedNode.setPath(newPath);
							local.updateNodeFromDatabase(movedNode);

							localNodes = fixNodesForMove(localNodes, oldPath,
									newPath);
							localFolderWasMoved = true;
							break;
						}
					}
				}
			}
		}

		/*
		 * Nun durchlaufen wir alle Dateien / Verzeichnisse an Server und
		 * kombinieren diese mit den Vorhandenen Lokalen.
		 */

		for (Map.Entry<String, SyncTreeNode> remoteEntry : remoteNodes
				.entrySet()) {

			String key = remoteEntry.getKey();

			SyncTreeNode remoteNode = remoteEntry.getValue();
			SyncTreeNode node = localNodes.get(key);

			// A remote-only path enters as the remote node itself. A path on both sides keeps the
			// local node, which takes over the remote state. Local-only paths stay as they are.
			if (node == null) {
				node = remoteNode;
				localNodes.put(key, node);

			} else {
				node.updateFromRemote(remoteNode);
			}
		}

		Map<String, SyncTreeNode> allNodes = new TreeMap<String, SyncTreeNode>(localNodes);

		memstat();

		remoteNodes = null;
		localNodes = null;

		memstat();

		/*
		 * Nun ermitteln wir, was mit diesen Dateien / Verzeichnissen passiert.
		 */

		// In der Liste finden wir nur noch die Manipulations-Aufgaben.
		LOG.info("Determining sync actions");
		fireSyncStatusChanged(EBackendStatus.GENERATING_SYNCACTIONS, false);

		Map<String, SyncTreeNode> taskList = new TreeMap<String, SyncTreeNode>();
		// ermittelte die notwendigen Sync Aktionen aus der Menge aller vorhanden
		// Daneben holen wir uns gleich noch die Parent-Node.

		for (Map.Entry<String, SyncTreeNode> entry : allNodes.entrySet()) {
			String key = entry.getKey();
			SyncTreeNode node = entry.getValue();

			SyncTreeNode.SyncStatus localStatus = node.getLocalSyncStatus();
			SyncTreeNode.SyncStatus remoteStatus = node.getRemoteSyncStatus();

			if (!node.isSyncRootFolder) {

				// Lasse uns das Parent suchen.
				String parentPath = node.getParentPath();

				if (parentPath == null) {
					throw new RuntimeException("BUG: parentPath==null for Node '" + node + "' with key '" +key+"'");
				}

				SyncTreeNode parent = allNodes.get(parentPath.toLowerCase());
				if (parent == null) {
					throw new RuntimeException("BUG: Missing parent node for "
							+ node + " (" + parentPath + ")");
				}

				node.setParent(parent);
			}

			// A node that is a folder on one side and a file on the other, while both sides have
			// it, is a conflict. Children of a conflicting parent become conflicts too, which
			// spreads through the whole subtree because parents are decided first.
			if (node.isFolder != node.remoteFolder
					&& (localStatus == SyncStatus.EXISTING || localStatus == SyncStatus.MODIFIED)
					&& (remoteStatus == SyncStatus.EXISTING || remoteStatus == SyncStatus.MODIFIED)) {
				// Type conflict
				node.setSyncAction(SyncAction.LOCAL_CONFLICT);
			} else if (node.getParent() != null && node.getParent().getSyncAction() == SyncAction.LOCAL_CONFLICT) {
				// Children of a conflicting folder are conflicts as well
				node.setSyncAction(SyncAction.LOCAL_CONFLICT);
			} else if (node.isFolder()) {
				boolean parentFolderWillExist;

				if (node.isSyncRootFolder) {
					// Parent will exist for sure, because it's the usersync remote root folder
					parentFolderWillExist = true;
				} else {
					if (node.getParent() == null) {
						throw new RuntimeException(
								"BUG: file without parent in sync structure");
					}
					// The parent will exist on the server if it already does or if it is planned
					// for upload; its action is already set, because it sorted earlier.
					parentFolderWillExist = node.getParent()
							.isRemoteExisting()
							|| node.getParent().getSyncAction() == SyncAction.UPLOAD;
				}

				// Parent gone from the server: an unchanged local folder is deleted, and a changed
				// or new one is a conflict.
				if (!parentFolderWillExist) {
					/* Eltern Verzeichnis wird nicht da sein. */
					switch (localStatus) {
					case EXISTING:
						node.setSyncAction(SyncAction.LOCAL_DELETE);
						break;
					case MODIFIED:
					case LOCAL_NEW:
						node.setSyncAction(SyncAction.LOCAL_CONFLICT);
						break;
					case MISSING: 
						// Folder does not exist locally, so nothing to do here.
						break;
					case LOCAL_RENAMED:
						break;
					}

				} else if (remoteStatus == SyncStatus.MISSING) {
					/*
					 * auf dem Server existiert kein Verzeichnis
					 */
					switch (localStatus) {
					// No remote folder under an existing parent: unchanged local folders are
					// deleted, and changed or new ones are uploaded.
					case EXISTING:
						/* Es ist nicht geändert, also Löschen */
						node.setSyncAction(SyncAction.LOCAL_DELETE);
						break;
					case MODIFIED:
					case LOCAL_NEW:
						node.setSyncAction(SyncAction.UPLOAD);
						break;
					case MISSING:
						break;
					case LOCAL_RENAMED:
						break;
					}

				} else if (remoteStatus == SyncStatus.EXISTING) {
					/*
					 * auf dem Server existiert ein Verzeichnis
					 */
					switch (localStatus) {
					// Remote folder present: a local folder that is changed, new or missing is
					// created locally as a download, and a renamed one gets LOCAL_RENAME.
					case MODIFIED:
					case LOCAL_NEW:
					case MISSING:
						node.setSyncAction(SyncAction.DOWNLOAD);
						break;
					case EXISTING:
						break;
					case LOCAL_RENAMED:
						node.setSyncAction(SyncAction.LOCAL_RENAME);
						break;
					}

				} else {
					// Folders accept only MISSING or EXISTING as remote status; any other,
					// MODIFIED included, aborts planning.
					throw new RuntimeException(
							"BUG: unhandled remote status: "
									+ remoteStatus);
				}

			} else {
				/*
				 * Node is 'Datei' node
				 */

				if (node.getParent() == null) {
					throw new RuntimeException(
							"BUG: file without parent in sync structure");
				}

				boolean parentFolderWillExist = node.getParent()
						.isRemoteExisting()
						|| node.getParent().getSyncAction() == SyncAction.UPLOAD;

				// Parent will not exist: unchanged files are deleted locally, and changed or new
				// ones become conflicts.
				if (!parentFolderWillExist) {

					/*
					 * es wird kein Parent Verzeichnis geben, wenn der
					 * Vater-Node gelöscht wird oder nie existiert.
					 */
					switch (localStatus) {
					case EXISTING:
						/* soll gelöscht werden */
						node.setSyncAction(SyncAction.LOCAL_DELETE);
						break;
					case MODIFIED:
					case LOCAL_NEW:
						node.setSyncAction(SyncAction.LOCAL_CONFLICT);
						break;
					case MISSING:
						break;
					case LOCAL_RENAMED:
						break;
					}

				} else if (remoteStatus == SyncStatus.MISSING) {
					/*
					 * auf dem Server existiert keine Datei
					 */
					switch (localStatus) {
					// Gone from the server: an unchanged file is deleted, a locally changed one is
					// a conflict, and a new one is uploaded.
					case EXISTING:
						/* Es ist nicht geändert, also Löschen */
						node.setSyncAction(SyncAction.LOCAL_DELETE);
						break;
					case MODIFIED:
						node.setSyncAction(SyncAction.LOCAL_CONFLICT);
						break;
					case LOCAL_NEW:
						node.setSyncAction(SyncAction.UPLOAD);
						break;
					case MISSING:
						break;
					case LOCAL_RENAMED:
						break;
					}

				} else if (remoteStatus == SyncStatus.EXISTING) {
					/*
					 * auf dem Server existiert eine Datei
					 */
					switch (localStatus) {
					case MODIFIED:
					case LOCAL_NEW:
						node.setSyncAction(SyncAction.UPLOAD);
						break;
					case MISSING:
						node.setSyncAction(SyncAction.DOWNLOAD);
						break;
					case EXISTING:
						break;
					case LOCAL_RENAMED:
						break;
					}

				} else if (remoteStatus == SyncStatus.MODIFIED) {
					/*
					 * Auf dem Server wurde die existierende Datei geändert.
					 */

					switch (localStatus) {
					// Server copy changed: unchanged or missing local files are downloaded, and a
					// locally new one is uploaded. A file edited in both places is MODIFIED on
					// both sides and ends as LOCAL_CONFLICT.
					case EXISTING:
					case MISSING:
						node.setSyncAction(SyncAction.DOWNLOAD);
						break;
					case MODIFIED:
						node.setSyncAction(SyncAction.LOCAL_CONFLICT);
						break;
					case LOCAL_NEW:
						node.setSyncAction(SyncAction.UPLOAD);
						break;
					case LOCAL_RENAMED:
						break;
					}
				} else {
					throw new RuntimeException(
							"BUG: unhandled remote status: " + remoteStatus);
				}
			}
			// Nodes without an action, such as files unchanged on both sides, are dropped; the
			// list returned below keeps the parents-first key order.
			if (node.getSyncAction() != null) {
				taskList.put(key, node);
			}
		}

		LOG.info("Found {} sync actions from {} synced items",
				taskList.size(), allNodes.size());

		// clean
		allNodes = null;
		memstat();

		if (LOG.isDebugEnabled()) {
			for (SyncTreeNode node : taskList.values()) {
				LOG.debug("{}: {}", node.getSyncAction(), node);
			}
		}

		return new ArrayList<SyncTreeNode>(taskList.values());
	}

	/**
	 * Both paths get a trailing slash so that only whole segments match: docs then matches docs/x
	 * but not docs2/x. The moved folder itself already holds the new path from the caller, so it
	 * is only re-keyed. If two nodes end under one lower-case key, the later one wins.
	 */
	protected Map<String, SyncTreeNode> fixNodesForMove(
			Map<String, SyncTreeNode> nodes, String oldPath, String newPath) {

		Map<String, SyncTreeNode> newNodes = new TreeMap<String, SyncTreeNode>();

		if (!oldPath.endsWith("/")) {
			oldPath += "/";
		}
		if (!newPath.endsWith("/")) {
			newPath += "/";
		}

		int oldPathLength = oldPath.length();

		for (SyncTreeNode node : nodes.values()) {

			if (node.getPath().startsWith(oldPath)) {
				String nodeNewPath = newPath
						+ node.getPath().substring(oldPathLength);

				LOG.debug("Changed node {} to {}", node.getPath(), nodeNewPath);

				node.setPath(nodeNewPath);

				local.updateNodeFromDatabase(node);
			}

			// Keys are the lower-case paths
			newNodes.put(node.path.toLowerCase(), node);
		}

		return newNodes;
	}

	/**
	 * Notifications are delayed while counting, so the listener sees at most one update per
	 * second; internalRunSync sends the final immediate one.
	 */
	@Override
	public SyncStatistics updateSyncStatistics(SyncStatistics stats,
			Collection<SyncTreeNode> tasks) {
		for (SyncTreeNode task : tasks) {
			updateSyncStatistics(stats, task, false);
			fireSyncStatisticsChanged(stats, true);
		}
		return stats;
	}

	/**
	 * With isDone true the done counters grow instead of the planned ones; performSync hands this
	 * object to its status callback. File downloads add the remote length, file uploads the local
	 * length, and folders only counts. LOCAL_RENAME is counted for folders only.
	 */
	@Override
	public void updateSyncStatistics(SyncStatistics stats, SyncTreeNode task,
			boolean isDone) {
		// Reset on every call, even for a task without an action, so the current file's byte
		// progress starts again from zero.
		stats.currentFileSizeDone = 0;
		if (task.getSyncAction() == null) {
			return;
		}
		if (task.isFolder) {
			switch (task.syncAction) {
			case DOWNLOAD:
				if (isDone)
					stats.downloadFolderCountDone++;
				else
					stats.downloadFolderCount++;
				break;
			case UPLOAD:
				if (isDone)
					stats.uploadFolderCountDone++;
				else
					stats.uploadFolderCount++;
				break;
			case LOCAL_CONFLICT:
				if (isDone)
					stats.conflictFolderCountDone++;
				else
					stats.conflictFolderCount++;
				break;
			case LOCAL_DELETE:
				if (isDone)
					stats.deleteFolderCountDone++;
				else
					stats.deleteFolderCount++;
				break;
			case LOCAL_RENAME:
				if (isDone)
					stats.moveFolderCountDone++;
				else
					stats.moveFolderCount++;
				break;
			default:
				break;
			}
		} else {
			switch (task.syncAction) {
			case DOWNLOAD:
				if (isDone) {
					stats.downloadFileCountDone++;
					stats.downloadFileSizeDone += task.getRemoteFileLength();
				} else {
					stats.downloadFileCount++;
					stats.downloadFileSize += task.getRemoteFileLength();
				}
				break;
			case UPLOAD:
				if (isDone) {
					stats.uploadFileCountDone++;
					stats.uploadFileSizeDone += task.getLocalFileLength();
				} else {
					stats.uploadFileCount++;
					stats.uploadFileSize += task.getLocalFileLength();
				}
				break;
			case LOCAL_CONFLICT:
				if (isDone)
					stats.conflictFileCountDone++;
				else
					stats.conflictFileCount++;
				break;
			case LOCAL_DELETE:
				if (isDone)
					stats.deleteFileCountDone++;
				else
					stats.deleteFileCount++;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requests a garbage collection and waits one second before logging heap usage, so every call
	 * adds about a second to the run; an interrupt only shortens the wait.
	 */
	protected void memstat() {
		Runtime.getRuntime().gc();
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// ignore interruption
		}
		LOG.info("memstate: "
				+ ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
	}

	/**
	 * Renames come first, so later paths match the new hierarchy. Remote folders are created
	 * before files are uploaded into them, and downloads create local folders before the files
	 * they hold. Deletes and conflicts run last, children before their folders. Each remote pass
	 * sits between its prepare and finish calls, with finish in a finally block so it runs after a
	 * cancel or failure.
	 */
	protected void performSync(List<SyncTreeNode> taskList, SyncStatistics stats) {

		// One callback gathers the results of every pass: it is handed to the remote side at each
		// prepare call and is called directly for local operations.
		SyncTreeNodeStatusCallback callback = new SyncTreeNodeStatusCallback(
				stats, this, local);

		// First we move folders, to get the hierarchy into the new shape
		for (SyncTreeNode task : taskList) {

			checkCanceled();

			if (task.isFolder()
					&& task.getSyncAction() == SyncAction.LOCAL_RENAME) {

				// A task below an ancestor whose result is ERROR is reported as an error and
				// skipped, so nothing is placed inside a failed folder.
				if (!checkParentError(task, callback)) {

					boolean moved = local.moveFolder(task);
					callback.treeNodeSyncFinished(task, moved ? SyncTreeNodeStatus.OK : SyncTreeNodeStatus.ERROR, null);
				}
			}
		}

		/*
		 * Now we upload all new folders to the server. 
		 */
		remote.prepareUploadFolders(callback);
		try {
			for (SyncTreeNode task : taskList) {
	
				checkCanceled();
	
				if (task.isFolder()
						&& task.getSyncAction() == SyncAction.UPLOAD) {
	
					if (!checkParentError(task, callback)) {
							
						remote.createFolder(task);
					}
				}
			}
		} finally {
			remote.finishUploadFolders();
		}

		/*
		 * Now we upload all local changed files to the Server.
		 */
		remote.prepareUploadFiles(callback);
		try {
			for (SyncTreeNode task : taskList) {
	
				checkCanceled();			
				
				if (!task.isFolder()
						&& task.getSyncAction() == SyncAction.UPLOAD) {
	
					if (!checkParentError(task, callback)) {
						remote.uploadFile(task);
					}
				}
			}
		} finally {
			remote.finishUploadFiles();
		}

		
		/*
		 * Now we download all changed nodes.
		 */
		remote.prepareDownloadFiles(callback);
		try {
			for (SyncTreeNode task : taskList) {
	
				checkCanceled();
				
				if (task.getSyncAction() == SyncAction.DOWNLOAD) {
	
					if (!checkParentError(task, callback)) {
	
						if (task.isFolder()) {
							boolean created = local.createFolder(task);
							callback.treeNodeSyncFinished(task,
									created ? SyncTreeNodeStatus.OK
											: SyncTreeNodeStatus.ERROR, null);
						} else {
							remote.downloadFile(task);
						}
					}
				}
			}
		} finally {
			remote.finishDownloadFiles();
		}

		/*
		 * Deletes and conflicts are handled last, in reverse order so that
		 * children are processed before their parent folders.
		 */
		taskList = new ArrayList<SyncTreeNode>(taskList);
		// Reversing a copy leaves the list shared with internalRunSync's result notification in
		// parents-first order.
		Collections.reverse(taskList);
		for (SyncTreeNode task : taskList) {

			checkCanceled();

			// Deletes and conflicts skip the parent-error check; each local call's boolean result
			// is reported as OK or ERROR.
			if (task.getSyncAction() == SyncAction.LOCAL_DELETE) {
				boolean deleted;
				if (task.isFolder()) {
					deleted = local.deleteEmptyFolder(task);
				} else {
					deleted = local.deleteUnmodifiedFile(task);
				}
				callback.treeNodeSyncFinished(task,
						deleted ? SyncTreeNodeStatus.OK
								: SyncTreeNodeStatus.ERROR, null);
			} else if (task.getSyncAction() == SyncAction.LOCAL_CONFLICT) {
				boolean resolved = local.resolveConflict(task);
				callback.treeNodeSyncFinished(task,
						resolved ? SyncTreeNodeStatus.OK
								: SyncTreeNodeStatus.ERROR, null);
			}

		}

		/*
		 * Finally, we trigger the local cleanup.
		 */
		local.cleanupAfterSync(taskList);
	}

	/**
	 * Only ancestors are checked, up to the root, not the node itself. Example: if folder a
	 * failed, both a/b and a/b/c.txt are reported as ERROR, with an empty-message exception, and
	 * skipped, because the walk from c.txt reaches a.
	 */
	protected boolean checkParentError(SyncTreeNode node,
			ISyncTreeNodeStatusCallback callback) {

		SyncTreeNode pnode = node;
		while (pnode.getParent() != null) {
			pnode = pnode.getParent();
			if (pnode.getSyncActionResult() == SyncTreeNodeStatus.ERROR) {
				callback.treeNodeSyncFinished(node, SyncTreeNodeStatus.ERROR,
						new Exception(""));
				return true;
			}
		}
		return false;
	}

	/**
	 * Trägt alle statistischen Daten zur Synchronisation zusammen
	 * 
	 */
	public static class SyncStatistics {

		/* Lokale Statistiken */
		protected int localFolderCount = -1;
		/**
		 * The local and remote totals start at -1, meaning not counted yet; getInfoText shows a
		 * line only once its file count is 0 or more.
		 */
		protected int localFileCount = -1;
		protected long localFileSize = -1;

		/* Server Statistiken */
		protected int remoteFolderCount = -1;
		protected int remoteFileCount = -1;
		protected long remoteFileSize = -1;

		protected int moveFolderCount;
		protected int deleteFolderCount;
		protected int deleteFileCount;
		protected int conflictFolderCount;
		protected int conflictFileCount;
		protected int uploadFileCount;
		protected int uploadFolderCount;
		protected long uploadFileSize;
		protected int downloadFileCount;
		protected int downloadFolderCount;
		protected long downloadFileSize;
		protected boolean isSynchronizing;

		/* tracking of currently done operations */
		protected int moveFolderCountDone;
		protected int deleteFolderCountDone;
		protected int deleteFileCountDone;
		protected int conflictFolderCountDone;
		protected int conflictFileCountDone;
		protected int uploadFileCountDone;
		protected int uploadFolderCountDone;
		protected long uploadFileSizeDone;
		protected int downloadFileCountDone;
		protected int downloadFolderCountDone;
		protected long downloadFileSizeDone;
		protected long currentFileSizeDone;
		protected long currentFileSizeTotal;
		protected SyncTreeNode currentNode;

		/**
		 * Progress weighs bytes plus 3 units per downloaded file and 5 per uploaded file or
		 * folder. Example: one 1000-byte download, two uploads of 500 bytes in all and one upload
		 * folder give 1000+3+5+500+10 = 1518. After the download, done is 1003, shown as 66.1%.
		 * Deletes and conflicts add no weight but do count toward the remaining file number.
		 */
		public String getInfoText() {
			StringBuilder sb = new StringBuilder();

			if (isSynchronizing) {

				/*
				 * The overall progress is estimated from the transferred bytes
				 * plus a small fixed weight per downloaded file, uploaded file
				 * and uploaded folder.
				 */
				long total = downloadFileSize + downloadFileCount * 3
						+ uploadFolderCount * 5 + uploadFileSize
						+ uploadFileCount * 5;
				long done = downloadFileSizeDone + downloadFileCountDone * 3
						+ uploadFolderCountDone * 5 + uploadFileSizeDone
						+ uploadFileCountDone * 5 + currentFileSizeDone;

				int fileCountTotal = deleteFileCount + conflictFileCount
						+ uploadFileCount + downloadFileCount;
				int fileCountDone = deleteFileCountDone
						+ conflictFileCountDone + uploadFileCountDone
						+ downloadFileCountDone;

				long fileSizeTotal = uploadFileSize + downloadFileSize;
				long fileSizeDone = uploadFileSizeDone + downloadFileSizeDone
						+ currentFileSizeDone;

				// With nothing to transfer the total is 0, and 100.0% is shown instead of dividing
				// by zero.
				double percent = (total == 0) ? 100.0
						: done * 100.0 / total;
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMinimumFractionDigits(1);
				nf.setMaximumFractionDigits(1);

				sb.append(nf.format(percent)).append("%, noch: ")
						.append(String.format("%s Dateien, %s",
								fileCountTotal - fileCountDone,
								Format.formatXBytes(fileSizeTotal
										- fileSizeDone)));

				double progress = (currentFileSizeTotal <= 0) ? 0
						: ((double) currentFileSizeDone / currentFileSizeTotal);
				if (currentNode != null) {
					sb.append("\n")
							.append(" aktuelle Datei: '"
									+ currentNode.getName()
									+ "' "
									+ NumberFormat.getPercentInstance(
											Locale.GERMANY).format(progress)
									+ " ("
									+ Format.formatXBytes(currentFileSizeDone)
									+ "/"
									+ Format.formatXBytes(currentFileSizeTotal)
									+ ")");
				}

			} else {
				// Before any load both counts are -1 and the text is empty; the newline is added
				// only when both lines are present.
				if (localFileCount >= 0) {
					sb.append(String.format("Lokal: %s Dateien, %s Ordner, %s",
							getLocalFileCount(), getLocalFolderCount(),
							Format.formatXBytes(getLocalFileSize())));
				}

				if (remoteFileCount >= 0) {
					if (localFileCount >= 0) {
						sb.append("\n");
					}
					sb.append(String.format(
							"Online: %s Dateien, %s Ordner, %s",
							remoteFileCount, remoteFolderCount,
							Format.formatXBytes(remoteFileSize)));
				}
			}

			return sb.toString();
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("TOTAL:");
			sb.append(String.format(" MOVE (%s dirs)", moveFolderCount));
			sb.append(String.format(" UP (%s dirs, %s files, %s bytes)",
					uploadFolderCount, uploadFileCount, uploadFileSize));
			sb.append(String.format(" DOWN (%s dirs, %s files, %s bytes)",
					downloadFolderCount, downloadFileCount, downloadFileSize));
			sb.append(String.format(" DEL (%s dirs, %s files) ",
					deleteFolderCount, deleteFileCount));
			sb.append(String.format(" CONFLICT (%s dirs, %s files) ",
					conflictFolderCount, conflictFileCount));
			return sb.toString();
		}

		public int getLocalFolderCount() {
			return localFolderCount;
		}

		public int getLocalFileCount() {
			return localFileCount;
		}

		public long getLocalFileSize() {
			return localFileSize;
		}

		public int getDeleteFolderCount() {
			return deleteFolderCount;
		}

		public int getDeleteFileCount() {
			return deleteFileCount;
		}

		public int getConflictFolderCount() {
			return conflictFolderCount;
		}

		public int getConflictFileCount() {
			return conflictFileCount;
		}

		public int getUploadFileCount() {
			return uploadFileCount;
		}

		public int getUploadFolderCount() {
			return uploadFolderCount;
		}

		public long getUploadFileSize() {
			return uploadFileSize;
		}

		public int getDownloadFileCount() {
			return downloadFileCount;
		}

		public int getDownloadFolderCount() {
			return downloadFolderCount;
		}

		public long getDownloadFileSize() {
			return downloadFileSize;
		}

		public SyncTreeNode getCurrentNode() {
			return currentNode;
		}

	}
}
