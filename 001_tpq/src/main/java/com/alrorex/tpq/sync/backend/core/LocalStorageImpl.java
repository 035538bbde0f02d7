/*
 * Maintains the local side of a folder sync. It scans the configured sync folders into a map of
 * tree nodes keyed by lower-case relative path. It fills those nodes with the values last recorded
 * in an embedded Derby database inside the root folder, then carries out the local file operations
 * a sync run asks for: create, move, delete, replace, or move aside into a conflict folder. The
 * constructor checks the root folder and the database branding before opening the database.
 * prepareSync stores the cancel manager that scans consult, and finishSync records the sync time
 * unless the run was cancelled. After each successful node action, updateSyncTreeNodeStatus writes
 * or deletes that path's metadata row, and cleanupAfterSync rescans so that rows of vanished paths
 * are pruned.
 */
package com.alrorex.tpq.sync.backend.core;

import com.dorbevel.tools.crypto.CryptoHelper;
import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.plugin.folder.webservice.api.ChecksumDto;
import com.alrorex.tpq.plugin.folder.webservice.backend.ICancelManager;
import com.alrorex.tpq.sync.backend.core.attr.IFileAttributes;
import com.alrorex.tpq.sync.backend.core.attr.Nio2FileAttributes;
import com.alrorex.tpq.sync.backend.core.attr.OSXNativeFileAttributes;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.derby.jdbc.EmbeddedDataSource40;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class LocalStorageImpl implements ILocalStorage{
	
	protected Logger LOG = LoggerFactory.getLogger(getClass());
	
	protected final ISyncConfiguration config;
	protected final File rootFolder;
	protected final IFileAttributes fileAttributes;
	
	/**
	 * Extended-attribute key under which a folder's remote node id is kept in base 36;
	 * createSyncTree reads it and updateSyncTreeNodeStatus writes or removes it.
	 */
	protected final String KEY_FS_NODE_ID = "user.SyncId";
	
	/**
	 * Set by prepareSync and cleared by finishSync; while it is null, checkCanceled does nothing,
	 * so scans outside a sync run cannot be interrupted.
	 */
	protected ICancelManager cancelManager;
	
	/**
	 * Name des Ordner unter dem alle Dateien landen, welche bei einem Konflikt gelöscht wurden
	 */
	protected static final String CONFLICT_FOLDER_NAME = "~Synchronisationskonflikte";
	
	public LocalStorageImpl(ISyncConfiguration config) {
		// Passes initialize as false, so a missing root folder is not created and the constructor
		// throws instead.
		this(config, false);
	}
	
	public LocalStorageImpl(ISyncConfiguration config, boolean initialize) throws SyncCoreException {
		this.config = config;
		this.rootFolder = config.getRootFolder();
		// With initialize true, a missing root folder is created first, so the existence check
		// below passes unless mkdirs fails.
		if (initialize && (rootFolder != null) && (!rootFolder.exists())) {
			this.rootFolder.mkdirs();
		}
		
		if (rootFolder == null || !rootFolder.exists() || !rootFolder.isDirectory()) {
			throw new SyncCoreException("tpq.sync.error.localRootFolder.notExists", config.getDatenraumName(), (rootFolder != null) ? rootFolder.getAbsolutePath() : null);
		}
		// An existing database folder must hold a branding row for the configured data room URL,
		// otherwise the folder is rejected before any table is touched; a root without the
		// database folder skips this and gets fresh tables in initDatabase.
		if (isDbFolderExists(rootFolder)) {
			if (!checkDbDatenraum(rootFolder, config.getDatenraumUrl())) {
				throw new SyncCoreException("tpq.sync.error.localRootFolder.dbbranding.wrong", config.getDatenraumName(), rootFolder.getAbsolutePath());
			}
		}
		
		// Chosen before the database is opened; if no attribute implementation supports the
		// folder, the RuntimeException from getFileAttributesImpl aborts construction.
		fileAttributes = getFileAttributesImpl(rootFolder);
		initDatabase(rootFolder);
	}
	
	protected static IFileAttributes getFileAttributesImpl(File dummyPath) {
		// NIO.2 support is probed on the actual root folder; the native macOS variant is only
		// tried when that probe fails.
		if (Nio2FileAttributes.isSupportedFor(dummyPath)) {
			return new Nio2FileAttributes();
		}
		if (OSXNativeFileAttributes.isSupported()) {
			return new OSXNativeFileAttributes();
		}
		throw new RuntimeException("Der gewählte Ordner unterstützt keine erweiteren Dateiattribute!");
	}
	
	@Override
	public void prepareSync(ICancelManager cancelManager) {
		this.cancelManager = cancelManager;
	}

	@Override
	public void finishSync() throws SQLException {
		// Without a cancel manager the date is still written; only an actual cancel skips it,
		// leaving the previous date in the branding row.
		if (cancelManager == null || !cancelManager.isCanceled()) {
			LOG.info("update last synchronisationtime " + TranslationService.dateformat(new Date(System.currentTimeMillis())));
			updateLastSyncDate(System.currentTimeMillis());
		} else {
			LOG.info("finish sync, cancelManager is not null or canceled");
		}
		// Cleared so later scans, such as getLocalSyncTree outside a run, no longer react to this
		// run's cancel state.
		cancelManager = null;
	}

	protected void checkCanceled() {
		if (cancelManager != null) {
			cancelManager.checkCanceled();
		}
	}
	
	@Override
	public Map<String, SyncTreeNode> getLocalSyncTree() {
		// A null error set means metadata rows without a matching file on disk are kept, not
		// deleted.
		return refreshLocalSyncTree(null);
	}
	
	public Map<String, SyncTreeNode> refreshLocalSyncTree(Set<String> nodesWithErrors) {
		long start = System.currentTimeMillis();
		LOG.info("Genereating local sync tree");
		
		Map<String, SyncTreeNode> nodes = new HashMap<String, SyncTreeNode>();
		// Only the map values are used, as folder paths relative to the root; each one that exists
		// is scanned as a node with isSyncRootFolder true.
		config.getSyncRemoteRootFolders().forEach((key, folder) -> {
			File f = new File(rootFolder, folder);
			if(f.exists()) {
				createSyncTree(nodes, folder, f, true);
			}
		});
		// Runs after all folders are scanned so every node can be matched against its stored row.
		metaDataUpdateSyncTree(nodes, nodesWithErrors);
		LOG.info("Generated local sync tree with {} elements in {} ms", nodes.size(), System.currentTimeMillis() - start);
		return nodes;
	}
	
	protected void createSyncTree(Map<String, SyncTreeNode> nodes, String path, File file, boolean isSyncRootFolder) {
		// Called once per visited entry, giving the cancel manager a chance to stop a deep
		// recursive scan.
		checkCanceled();
		
		SyncTreeNode node = new SyncTreeNode();
		node.setIsSyncRootFolder(isSyncRootFolder);
		// An empty relative path stands for the root itself and gets an empty name.
		node.setName((path.length() == 0) ? "" : file.getName());
		node.setPath(path);
		// Keys are lower-cased to match the lower-cased pfad column, so two entries differing only
		// in case map to the same key and the later one replaces the earlier; the node keeps its
		// original-case path.
		nodes.put(node.getPath().toLowerCase(), node );
		String subPathPrefix = (path.length() == 0) ?
				"" :
				(path + "/");
		// listFiles returns null for a plain file, which is how files are told apart from folders
		// here; the filter drops hidden, temporary and internal entries.
		File[] children = file.listFiles(SYNC_FILE_FILTER);
		if (children == null) {
			// File
			node.setLocalLastModified(file.lastModified());
			node.setLocalFileLength(file.length());
		} else {
			// Folder
			node.localFileLength = 0;
			node.localLastModified = 0;
			node.setLocalChecksum("1");
			node.setIsFolder(true);
			
			// FileSystem-Id
			{
				String nodeId = fileAttributes.getAttribute(file, KEY_FS_NODE_ID);
				if (nodeId != null) {
					try {
						// The id is stored in base 36, e.g. "rs" parses to 27*36+28 = 1000; an
						// unparsable value is ignored and the local node id stays unset.
						node.setLocalNodeId(Long.parseLong(nodeId, 36));
					} catch (Exception ignore) {}
				}				
			}
			// SubDirectories
			for (File f : children) {
				// Child paths always use "/" as separator, e.g. "docs" plus "a.txt" gives
				// "docs/a.txt", matching the stored pfad values.
				createSyncTree(nodes, subPathPrefix + f.getName(), f, false);
			}
		}
	}
	
	@Override
	public void updateNodeFromDatabase(SyncTreeNode node) {
		metaDataUpdateSyncTreeNode(node);
	}
	
	@Override
	public void updateSyncTreeNodeStatus(SyncTreeNode node, ISyncTreeNodeStatusCallback.SyncTreeNodeStatus status, Throwable cause) {
		// Actions that did not end OK leave the metadata untouched, so the next comparison still
		// sees the state before this run.
		if (status != ISyncTreeNodeStatusCallback.SyncTreeNodeStatus.OK) {
			return;
		}
		if ((node.getSyncAction() == SyncTreeNode.SyncAction.UPLOAD) || (node.getSyncAction() == SyncTreeNode.SyncAction.DOWNLOAD) ) {
			// After an upload or download the local file matches the remote one, so its current
			// checksum, time and length become the new baseline row.
			metaDataUpdateLocalExisting(node);
			if (node.isFolder()) {
				try {
					if (node.getRemoteNodeId() > 0) {
						// The tag lets a later scan link the folder to its remote node; a
						// non-positive remote id removes the tag instead.
						fileAttributes.setAttribute(getLocalFile(node), KEY_FS_NODE_ID, Long.toString(node.getRemoteNodeId(), 36));
					} else {
						// FileSystem-Id loeschen
						fileAttributes.removeAttribute(getLocalFile(node), KEY_FS_NODE_ID);
					}
				} catch (IOException ex) {
					// A tagging failure is only logged; the metadata row above has already been
					// written.
					LOG.warn("Unable to tag folder " + node.getPath() + " " + node.getName(), ex);
				}
			}
		} else if ((node.getSyncAction() == SyncTreeNode.SyncAction.LOCAL_DELETE) || (node.getSyncAction() == SyncTreeNode.SyncAction.LOCAL_CONFLICT))
		{
			// Local deletes and conflicts drop the row so the path no longer has a recorded
			// baseline.
			metaDataUpdateLocalRemove(node);
		}
	}
	
	@Override
	public boolean createFolder(SyncTreeNode node) {
		File folder = getLocalFile(node);
		// The result of mkdirs is not checked; success is judged by isDirectory, so an already
		// existing folder also returns true.
		folder.mkdirs();
		return folder.isDirectory();
	}
	
	@Override
	public boolean moveFolder(SyncTreeNode node) {
		// Needs an old path, refuses to overwrite an existing target and requires the old path to
		// be a directory; renameTo may still fail, for example across file systems, and then false
		// is returned.
		if (StringHelper.isEmpty(node.getOldPath())) {
			return false;
		}
		// Neuer Pfad
		File newFolder = getLocalFile(node);
		if (newFolder.exists()) {
			return false;
		}
		// Alter Pfad
		File oldFolder = getLocalFile(node.getOldPath());
		if (!oldFolder.isDirectory()) {
			return false;
		}
		// Umbenennen
		return oldFolder.renameTo(newFolder);
	}
	
	@Override
	public boolean deleteEmptyFolder(SyncTreeNode node) {
		File folder = getLocalFile(node);
		if (folder.isDirectory()) {
			// File.delete only removes empty directories, so a folder with content stays and false
			// is returned; a path that does not exist returns true.
			folder.delete();
		}
		return !folder.exists();
	}
	
	@Override
	public File getLocalFile(SyncTreeNode node) {
		return getLocalFile(node.getPath());
	}
	
	protected File getLocalFile(String path) {
		File file = new File(rootFolder, path);
		Path base = rootFolder.toPath().toAbsolutePath().normalize();
		// Both sides are normalized, so ".." segments are resolved: a path like "../x" lands
		// outside the root and is rejected with IllegalArgumentException.
		if (!file.toPath().toAbsolutePath().normalize().startsWith(base)) {
			throw new IllegalArgumentException("Pfad liegt außerhalb des Sync-Ordners: " + path);
		}
		return file;
	}
	
	@Override
	public File getTempFile(SyncTreeNode node) {
		// Dateinamen
		File file = getLocalFile(node);
		File folder = file.getParentFile();
		// Temp-Dirs in gleichem Ordner anlegen, damit Umbenennen moeglich !
		folder.mkdirs();
		// The temp file sits next to the target so the final rename stays in one directory, e.g.
		// "a.txt" becomes ".~sync.a.txt.tmp", a name SYNC_FILE_FILTER skips during scans.
		return new File(folder, ".~sync." + file.getName() + ".tmp");
	}
	
	protected String getChecksum(File file) {
		try {
        	// MD5 over the whole file, Base64 encoded; any exception yields null, which callers
        	// treat as a missing checksum.
        	byte[] asByte =  ChecksumDto.calculate(file, 0, file.length()).getMd5();
        	return CryptoHelper.encodeBase64(asByte);
        } catch (Exception ex) {
        	return null;
        }		
	}
	
	@Override
	public boolean updateFileAndCheckUploadRequired(SyncTreeNode node) {
		// Compares against the remote length and checksum: true means the local content differs
		// from the server and an upload is needed.
		return updateAndCheckFileForLocalModification(node, true);
	}
	
	@Override
	public boolean deleteUnmodifiedFile(SyncTreeNode node) {
		// Compares against the recorded metadata instead, so a file changed since the last sync is
		// kept and false returned; a missing file counts as unmodified and then reports true.
		if (updateAndCheckFileForLocalModification(node, false)) {
			// Lokale Datei aber NICHT unveraendert
			return false;
		}
		File file = getLocalFile(node);
		file.delete();
		return !file.exists();
	}
	
	@Override
	public boolean updateUnmodifiedFile(SyncTreeNode node, File newFile, String newChecksum) throws IOException {
		// Steps run in order: the new file must exist, the old one must be unmodified and removed,
		// then the new file is renamed into place; if the rename fails after the delete, nothing
		// is left at the local path.
		if (!newFile.exists()) {
			return false;
		}
		if (!deleteUnmodifiedFile(node)) {
			return false;
		}
		File localfile = getLocalFile(node);
		// The parent may not exist yet when the file is the first one in a new folder.
		localfile.getParentFile().mkdirs();
		if (!newFile.renameTo(localfile)) {
			return false;
		}
		// Checksummen Test
		if (newChecksum == null) {
			newChecksum = getChecksum(localfile);
		} else if ((getChecksum(localfile) != null) && (!getChecksum(localfile).equals(newChecksum))) {
			return false;
		}
		// Updating the node's local fields lets a following metaDataUpdateLocalExisting record the
		// new file as baseline.
		node.setLocalChecksum(newChecksum);
		node.setLocalFileLength(localfile.length());
		node.setLocalLastModified(localfile.lastModified());
		return true;
	}
	
	protected File getConflictFolder() {
		// Lives directly under the root; its "~" prefix and the explicit check in SYNC_FILE_FILTER
		// keep it out of scans.
		File conflictFolder = new File(rootFolder, CONFLICT_FOLDER_NAME);
		conflictFolder.mkdirs();
		return conflictFolder;
	}
	
	@Override
	public boolean resolveConflict(SyncTreeNode node) {
		// Lokales Beast
		File source = getLocalFile(node);
		// Nothing on disk counts as already resolved; a file on disk for a folder node, or the
		// reverse, fails.
		if (!source.exists()) {
			return true;
		}
		if (source.isDirectory() != node.isFolder()) {
			return false;
		}
		// Zielpfad
		File conflictFolder = getConflictFolder();
		// The conflict copy mirrors the node's relative path inside the conflict folder.
		File target = new File(conflictFolder, node.getPath());
		// Verschieben / Loeschen
		if (node.isFolder()) {
			target.mkdirs();
			if (!target.isDirectory()) {
				return false;
			}
			// For folders only the mirrored directory is created; the local folder is then removed
			// only if it is empty, and its contents are not moved.
			return deleteEmptyFolder(node);
		} else {
			// Eindeutiger Name fuer Anhang
			target.getParentFile().mkdirs();
			if (!target.getParentFile().isDirectory()) {
				return false;
			}
			// An existing copy gets a numbered name: "a.txt" tries "a(1).txt", "a(2).txt" and so
			// on until one is free; with no dot, or a dot only at position 0 as in ".profile", the
			// number goes at the end, e.g. ".profile(1)".
			if (target.exists()) {
				int num = 1;
				String prefix;
				String suffix;
				{
					int splitPos = target.getName().lastIndexOf('.');
					if (splitPos > 0) {
						prefix = target.getName().substring(0, splitPos);
						suffix = target.getName().substring(splitPos);
					} else {
						prefix = target.getName();
						suffix = "";
					}
				}
				while (target.exists()) {
					target = new File(target.getParentFile(), prefix + "(" + (num++) + ")" + suffix);
				}
			}
			// Success is judged by the source having disappeared rather than by the result of
			// renameTo.
			source.renameTo(target);
			return !source.exists();
		}
	}
	
	/**
	 * Prueft ob eine Datei lokal modifiziert wurde im Bezug auf die Eintraege in der LokalenSyncDb oder der RemoteDb
	 * @param node			Zu pruefender Node
	 * @param checkAgainstRemote Wenn TRUE, wird gegen die RemoteDb geprueft, anderenfalls gegen LokalDb
	 * @return TRUE, wenn die lokale Datei abweicht
	 */
	protected boolean updateAndCheckFileForLocalModification(SyncTreeNode node, boolean checkAgainstRemote) {
		// Only files are checked; a missing file returns false, and a folder found where a file
		// was expected raises SyncCoreException.
		if (node.isFolder()) {
			throw new RuntimeException("BUG: Upload-Prüfung hier ist nur für Dateien");
		}
		File file = getLocalFile(node);
		if (!file.exists()) {
			return false;
		}
		if (!file.isFile()) {
			throw new SyncCoreException("error.upload.dateiDurchOrdnerErsetzt");
		}
		// The local fields are refreshed before the checks, so they are current even when the
		// length check returns early.
		node.setLocalLastModified(file.lastModified());
		node.setLocalFileLength(file.length());
		// Pruefen
		long compareLength = (checkAgainstRemote) ? node.remoteFileLength : node.metaFileLength;
		String compareChecksum = (checkAgainstRemote) ? node.remoteChecksum : node.metaChecksum;
		if (node.localFileLength != compareLength) {
			// Laenge unterschiedlich
			return true;
		}
		// Checksum
		node.setLocalChecksum(getChecksum(file));
		// An unreadable file raises an error instead of being reported as changed.
		if (node.getLocalChecksum() == null) {
			throw new SyncCoreException("error.upload.fehlendeChecksumme");
		}
		// A null comparison checksum, such as a node without a stored row, counts as modified.
		return !node.getLocalChecksum().equals(compareChecksum);
	}
	
	public void updateLastSyncDate(long lastSyncDate) throws SQLException {
		// Recreates the tables and the branding row if the metadata table is missing.
		initDatabaseWennNotig();
		// The row is matched by data room URL and user.home; zero updated rows means the database
		// was branded for another home directory or URL, so all stored rows are logged and an
		// SQLException is thrown.
		if (jdbc.update("UPDATE db_branding SET letzteSynchronisation=? WHERE datenraum=? AND user_home=?", lastSyncDate, config.getDatenraumUrl(), System.getProperty("user.home")) == 0) {
			List<Map<String, Object>> brandings = jdbc.queryForList("SELECT * from db_branding");
			LOG.error("Fehler beim speichern des Datums der letzten Synchronisation. Gegebene Daten: " + config.getDatenraumUrl() + " " + System.getProperty("user.home"));
			brandings.forEach(branding -> LOG.error("Daten in der Datenbank: " + branding.get("datenraum") + " " + branding.get("user_home")));
			throw new SQLException("Beim speichern des Datums der letzten Synchronisation ist ein Fehler aufgetreten. Es wurden keine Zeilen geändert.");	
		}
	}

	@Override
	public long getLastSyncDate() {
		long lastSyncDate = 0;
		try {
			// Any failure, including no matching branding row, yields 0.
			lastSyncDate = jdbc.queryForLong("SELECT letzteSynchronisation FROM db_branding where datenraum=? and user_home=?",
					config.getDatenraumUrl(), System.getProperty("user.home") );
		}catch(Exception ex) {
			return lastSyncDate;
		}
		
		return lastSyncDate;		
	}
	
	//
	// MetaDaten
	//
	
	protected void metaDataUpdateLocalExisting(SyncTreeNode node) {
		// Eintrag
		String pathLower = node.getPath().toLowerCase();
		// Upsert keyed by lower-case path and type: the UPDATE runs first and an INSERT follows
		// only when no row matched.
		long remoteId = node.getRemoteNodeId();
		String typ;
		String checksumme;
		long lastModified;
		long fileLength;
		if (node.isFolder) {
			typ = SyncConstants.SyncTyp.FOLDER.toString();
			checksumme = "1";
			lastModified = 0;
			fileLength = 0;
		} else {
			typ = SyncConstants.SyncTyp.FILE.toString();
			checksumme = node.getLocalChecksum();
			lastModified = node.getLocalLastModified();
			fileLength = node.getLocalFileLength();			
			// A file must have a checksum and non-negative time and length before it is recorded;
			// otherwise a RuntimeException is thrown.
			if ((checksumme == null) || (lastModified < 0) || (fileLength < 0)) {
				throw new RuntimeException("BUG: ungültige Meta-Daten für existierenden Knoten: '" + checksumme + "' " + lastModified + " " + fileLength + ": " + node);
			}
		}
		if (jdbc.update("UPDATE metadaten SET checksumme=?,fileLastModified=?,fileLength=?,remoteId=? WHERE pfad=? AND typ=?",
				checksumme, lastModified, fileLength, remoteId, pathLower, typ) == 0)
		{
			jdbc.update("INSERT INTO metadaten (checksumme,fileLastModified,fileLength,remoteId,pfad,typ) VALUES(?,?,?,?,?,?)",
					checksumme, lastModified, fileLength, remoteId, pathLower, typ);
		}		
	}
    
    /**
     * All three overloads end in a delete by lower-case path; the MetaDs variant passes the stored
     * pfad, which was written lower-cased.
     */
    protected void metaDataUpdateLocalRemove(SyncTreeNode node) {
		// Eintrag
		String pathLower = node.getPath().toLowerCase();
		metaDataUpdateLocalRemove(pathLower);
	}
    
    protected void metaDataUpdateLocalRemove(MetaDs node) {
		metaDataUpdateLocalRemove(node.pfad);
	}
    
    protected void metaDataUpdateLocalRemove(String pathLower) {
		jdbc.update("DELETE FROM metadaten WHERE pfad=?", pathLower);
    }
	
	protected EmbeddedDataSource dbDs;
	protected SimpleJdbcTemplate jdbc;
	
	protected void initDatabase(File rootFolder) {
		try {
			// Set before the data source is built so Derby picks up the setting for transaction
			// log writes.
			System.setProperty("derby.storage.fileSyncTransactionLog", "true");
			EmbeddedDataSource dbDs = new EmbeddedDataSource40();
			dbDs.setCreateDatabase("create");
			// The database lives in ".SyncMetaDb" inside the root folder and is created on first
			// connect.
			dbDs.setDatabaseName(new File(rootFolder, ".SyncMetaDb").getAbsolutePath());
			this.jdbc = new SimpleJdbcTemplate(dbDs);
			initDatabaseWennNotig();
		} catch (SQLException ex) {
			// Any SQLException during setup is turned into a SyncCoreException with the database
			// message key.
			throw new SyncCoreException("error.database");
		}
	}

	private void initDatabaseWennNotig() throws SQLException {
		boolean reset = false;
		boolean metaTabelleGefunden = false;
		try {
			// Probes for the table with a query; BadSqlGrammarException means the table does not
			// exist yet.
			jdbc.queryForInt("SELECT COUNT(pfad) FROM metadaten");
			metaTabelleGefunden = true;
		} catch (BadSqlGrammarException ignore) {
			//Tabelle existiert nicht
		}
		boolean dbOK = reset ? false : metaTabelleGefunden;
		
		if (metaTabelleGefunden && !dbOK) {
			// Reset
			jdbc.update("DROP TABLE metadaten");
			jdbc.update("DROP TABLE db_branding");
			metaTabelleGefunden = false;
		}
		if (!metaTabelleGefunden) {
			// Neu anlegen
			jdbc.update("CREATE TABLE metadaten (pfad VARCHAR(32672) not null," +
					" typ VARCHAR(255), checksumme VARCHAR(255), status VARCHAR(255)," +
					" statusText VARCHAR(32672), pfadSensitiv VARCHAR(32672), fileLastModified BIGINT, fileLength BIGINT, remoteId BIGINT, PRIMARY KEY (pfad))");
			jdbc.update("CREATE TABLE db_branding (datenraum VARCHAR(255) not null, user_home VARCHAR(32672) not null, letzteSynchronisation BIGINT not null)");
			// Exactly one branding row is inserted, with last sync 0, which getLastSyncDate
			// returns until a sync finishes.
			jdbc.update("INSERT INTO db_branding VALUES(?,?,0)", config.getDatenraumUrl(), System.getProperty("user.home"));
			LOG.info("Datenraum wurde in Syncdatenbank hinterlegt");
			File file = new File(rootFolder, ".SyncMetaDb");
			// Runs the attrib command to hide the folder where it exists; any failure, such as a
			// missing command, is ignored, and scans skip the folder by its dot prefix anyway.
			if (!file.isHidden()) {
				try {
					//vermutlich unter Windows Hidden setzten mittels attrib
					Process p = Runtime.getRuntime().exec(new String[] {"attrib","+h", file.getAbsolutePath()});
					p.waitFor();
				} catch (Exception ignore) {}
			}
		}
	}
	
	protected void metaDataUpdateSyncTree(Map<String, SyncTreeNode> nodes, Set<String> nodesWithErrors) {
		checkCanceled();
		// Each stored row either fills the meta fields of the scanned node with the same
		// lower-case path or, when no node exists and an error set is given, may be deleted.
		List<MetaDs> metaList = jdbc.query("select * from metadaten", META_DS_ROW_MAPPER);
		for (MetaDs meta : metaList) {
			SyncTreeNode node = nodes.get(meta.pfad);
			if (node == null) {
				if (nodesWithErrors != null) {
					boolean doDelete = true;
					String path = meta.pfad;
					// Walks the path and its ancestors, e.g. "a/b/c.txt", then "a/b", then "a"; if
					// any of them is in the error set the row is kept, so failed actions do not
					// lose their baseline.
					do {
						if (nodesWithErrors.contains(path)) {
							doDelete = false;
							break;
						} else {
							int pos = path.lastIndexOf("/");
							if (pos < 0) {
								break;
							} else {
								path = path.substring(0, pos);
							}
						}
					} while (true);
					if (doDelete) {
						metaDataUpdateLocalRemove(meta);
					}
				}
			} else {
				node.setMetaLastModified(meta.fileLastModified);
				node.setMetaFileLength(meta.fileLength);
				node.setMetaChecksum(meta.checksumme);
			}
		}
	}
	
	protected void metaDataUpdateSyncTreeNode(SyncTreeNode node) {
//TODO Optimieren, etwas Unschön fuer anfang
		List<MetaDs> metaList = jdbc.query("select * from metadaten where pfad=?", META_DS_ROW_MAPPER, node.getPath().toLowerCase());
		for (MetaDs meta : metaList) {
			node.setMetaLastModified(meta.fileLastModified);
			node.setMetaFileLength(meta.fileLength);
			node.setMetaChecksum(meta.checksumme);
			break;		// Nur einer sollte in der Liste sein !
		}
	}
	
	/**
	 * One row of the metadaten table as read by META_DS_ROW_MAPPER; remoteId is not mapped.
	 */
	public static class MetaDs {
		public String pfad;
		public String typ;
		public String checksumme;
		public String status;
		public String statusText;
		public String pfadSensitiv;
		public long fileLastModified;
		public long fileLength;
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof MetaDs) {
				MetaDs objMeta = (MetaDs)obj;
				// Two rows are equal when path and type match, whatever their checksum or times.
				return StringHelper.equals(pfad, objMeta.pfad) && StringHelper.equals(typ, objMeta.typ);
			} else {
				return super.equals(obj);
			}
		}
	} 
	
	@Override
	public void cleanupAfterSync(List<SyncTreeNode> taskList) {
		// Fehler-Hierarchie falls notwendig
		Set<String> nodesWithErros = new HashSet<>();
		if (taskList != null) {
			for (SyncTreeNode node : taskList) {
				// Any result other than OK, including null, puts the lower-cased path into the
				// error set.
				if (node.getSyncActionResult() != ISyncTreeNodeStatusCallback.SyncTreeNodeStatus.OK) {
					nodesWithErros.add(node.getPath().toLowerCase());
				}
			}
		}
		
		// Sync-Tree aktualisieren
		refreshLocalSyncTree(nodesWithErros);
	}
	
	//
	//  statics
	//
	
	protected static final RowMapper<MetaDs> META_DS_ROW_MAPPER = new RowMapper<LocalStorageImpl.MetaDs>() {

		@Override
		public MetaDs mapRow(ResultSet resultSet, int row) throws SQLException {
			MetaDs metaDs = new MetaDs();
			// Columns are read by name, so their order in the table does not matter.
			metaDs.pfad = resultSet.getString("pfad");
			metaDs.typ = resultSet.getString("typ");
			metaDs.checksumme = resultSet.getString("checksumme");
			metaDs.status = resultSet.getString("status");
			metaDs.statusText = resultSet.getString("statusText");
			metaDs.pfadSensitiv = resultSet.getString("pfadSensitiv");
			metaDs.fileLastModified = resultSet.getLong("fileLastModified");
			metaDs.fileLength = resultSet.getLong("fileLength");
			return metaDs;
		}
	};
	
	public static boolean isSyncTempFile(File file) {
		return isSyncTempFile(file.getName()) && file.isFile();
	}
	
	public static boolean isSyncTempFile(String filename) {
		// Matches the names built by getTempFile.
		return filename.startsWith(".~sync.") && filename.endsWith(".tmp");
	}
	
	protected static final FileFilter SYNC_FILE_FILTER = new FileFilter() {
		
		@Override
		public boolean accept(File file) {
			// Eintragsname
			String name = file.getName();
			if (name == null) {
				return false;
			}
			// Interne sowie temporaere Vault-Ordner
			if (name.equalsIgnoreCase("desktop.ini")) {	// TODO: Warum beantwortet File.isHidden den Test nicht ? OS-Abhängig ?
				return false;
			}
			// A leading dot also covers the database folder and sync temp files, and a leading
			// tilde covers the conflict folder.
			if (name.startsWith(".")) {
				return false;
			}
			if (name.startsWith("~")) {
				return false;
			}
			if (name.equals(".SyncMetaDb") && file.isDirectory()) {		// MUSS INTERNER ORDNER SEIN !
				return false;
			}
			if (name.equals(CONFLICT_FOLDER_NAME) && file.isDirectory()) {		// MUSS INTERNER ORDNER SEIN !
				return false;
			}
			if (isSyncTempFile(name) && file.isFile()) {
				return false;
			}
			// OK
			return true;
		}
	};
	
	// ueberprueft ob datenbank Ordner existiert und ob datenbankbraniding mit datenraum übereinstimmt
	public static boolean isDbFolderExists(File rootFolder) {
		// Checks existence only; the branding check is done by checkDbDatenraum.
		File db = new File(rootFolder.getAbsolutePath() + "/.SyncMetaDb");
		return db.exists();
	}
	public static boolean checkDbDatenraum(File rootFolder, String datenraum) {
		boolean datenraumPasst = false;
		// Opened without the create flag, so a missing database makes the query fail and the
		// method return false; queryForObject also fails unless exactly one branding row exists.
		EmbeddedDataSource tempDbDs = new EmbeddedDataSource();
		tempDbDs.setDatabaseName(rootFolder.getAbsolutePath() + "/.SyncMetaDb");
		SimpleJdbcTemplate tempJdbc = new SimpleJdbcTemplate(tempDbDs);
		try {
			String datenraumFromDB = tempJdbc.queryForObject("SELECT datenraum FROM db_branding", String.class);
			if (datenraum == null || !datenraum.equals(datenraumFromDB)) {
				datenraumPasst = false;
			}
			else {
				datenraumPasst = true;
			}
		}catch(Exception ex) {
			//db-Branding nicht vorhanden
			datenraumPasst = false;
		} finally {
			// Requesting a connection with shutdown set closes the Derby database, which Derby
			// reports as an SQLException that is ignored; this frees the database before the
			// constructor opens it again.
			tempDbDs.setShutdownDatabase("shutdown");
			try {
				tempDbDs.getConnection();
			} catch (SQLException ignore ) {
				//Workaround shutdown Database, ohne Benutzername/Passwort
			}
			tempJdbc = null;
		}
		return datenraumPasst;		
	}
	/**
	 * Same pattern as checkDbDatenraum, but compares the stored home directory with this process's
	 * user.home.
	 */
	public static boolean checkDbUserhome(File rootFolder) {
		boolean userhomePasst = false;
		EmbeddedDataSource tempDbDs = new EmbeddedDataSource();
		tempDbDs.setDatabaseName(rootFolder.getAbsolutePath() + "/.SyncMetaDb");
		SimpleJdbcTemplate tempJdbc = new SimpleJdbcTemplate(tempDbDs);
		try {
			String user_home = tempJdbc.queryForObject("SELECT user_home FROM db_branding", String.class);
			if (user_home == null || !System.getProperty("user.home").equals(user_home)) {
				userhomePasst = false;
			}
			else {
				userhomePasst = true;
			}
		}catch(Exception ex) {
			//db-Branding nicht vorhanden
			userhomePasst = false;
		}finally {
			tempDbDs.setShutdownDatabase("shutdown");
			try {
				tempDbDs.getConnection();
			} catch (SQLException ignore ) {
				//Workaround shutdown Database, ohne Benutzername/Passwort
			}
			tempJdbc = null;
		}
		return userhomePasst;		
	}
}
