/*
 * Connects to a remote folder web service over Hessian, logs in, reads the remote folder and file
 * list into sync tree nodes, and creates folders, uploads files and queues downloads for a sync
 * run. prepareSync builds the web service proxy and logs in, asking a credentials callback when
 * the configured email or password is missing or rejected; finishSync logs out and drops the
 * proxy. Folder upload, file upload and file download each have a prepare/finish pair that sets
 * and clears a status callback, and createFolder, uploadFile and downloadFile throw when called
 * outside their phase. Downloads go to a queue executor built with this instance, and the
 * protected handle methods pass download results to the download callback.
 */
package com.alrorex.tpq.sync.backend.core;

import com.caucho.hessian.client.HessianConnectionException;
import com.caucho.hessian.client.HessianRuntimeException;
import com.dorbevel.tools.collections.TriePrefixMap;
import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.base.api.TpqException;
import com.alrorex.tpq.base.ws.IWebserviceLogin;
import com.alrorex.tpq.plugin.folder.webservice.api.FileInfoDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FolderRechteUndDateienFurSyncDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;
import com.alrorex.tpq.plugin.folder.webservice.api.IUploadProgressListener;
import com.alrorex.tpq.plugin.folder.webservice.api.UploadFileDto;
import com.alrorex.tpq.plugin.folder.webservice.backend.CancelException;
import com.alrorex.tpq.plugin.folder.webservice.backend.CancelManager;
import com.alrorex.tpq.plugin.folder.webservice.backend.FileUploadHelper;
import com.alrorex.tpq.plugin.folder.webservice.backend.ICancelManager;
import com.alrorex.tpq.plugin.folder.webservice.backend.ResumeableUploadFailure;
import com.alrorex.tpq.sync.backend.core.ILoginCredentialsCallback.Credentials;
import com.alrorex.tpq.sync.backend.core.ISyncTreeNodeStatusCallback.SyncTreeNodeStatus;
import com.alrorex.tpq.sync.backend.exceptions.IncorrectLoginException;
import com.alrorex.tpq.sync.backend.exceptions.WebServiceAccesFailedException;
import com.alrorex.tpq.sync.backend.hessian.TpqHessianProxyFactory;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stellt den entfernten Ordner bereit und kümmert sich um alle Downloads und
 * Uploads in diese bzw. aus diesem Ordner.
 */
public class RemoteStorageImpl implements IRemoteStorage, IFolderBrowser {

	/**
	 * Added to the server URL by getUrl unless the URL contains "localhost".
	 */
	private static final String TOMCAT2 = "/tomcat2";
	private static final String H_FOLDER = "/h/folder";
	/**
	 * Passed as the read timeout to every proxy this class creates.
	 */
	private static final int READTIMEOUT = 1000000;
	protected static Logger LOG = LoggerFactory.getLogger(RemoteStorageImpl.class);

	/**
	 * Limit on upload attempts per file: with 5, attempts 1 to 5 run and the sixth pass of the
	 * loop in uploadFile fails.
	 */
	protected int maxUploadTries = 5;
	protected final ISyncConfiguration config;
	protected final ILocalStorage local;
	protected final ILoginCredentialsCallback loginCallback;
	/**
	 * Null until prepareSync runs and again after finishSync; listSubfolders connects on its own
	 * when it finds it null.
	 */
	protected ITpqFolderWebservice webservice;

	/**
	 * When null, checkCanceled does nothing, so code running outside a sync is never cancelled.
	 */
	protected ICancelManager cancelManager;
	protected ISyncTreeNodeStatusCallback uploadFoldersStatusCallback;
	protected ISyncTreeNodeStatusCallback uploadFilesStatusCallback;

	public RemoteStorageImpl(ISyncConfiguration config, final ILocalStorage local,
			final ILoginCredentialsCallback loginCallback) {
		this.config = config;
		this.local = local;
		this.loginCallback = loginCallback;
	}

	/**
	 * Builds an instance without local storage, for browsing remote folders; listSubfolders
	 * connects lazily with the given login callback.
	 */
	public static IFolderBrowser createRemoteFolderBrowser(final ISyncConfiguration config,
			ILoginCredentialsCallback loginCallback) {
		return new RemoteStorageImpl(config, null, loginCallback);
	}

	@Override
	public Map<Long, String> listSubfolders(String folderPath) {
		if (webservice == null) {
			// Connects with a fresh cancel manager and the callback passed to the constructor.
			prepareSync(new CancelManager(), loginCallback);
		}
		try {
			return webservice.listUnterordner(folderPath);
		} catch (Exception e) {
			List<String> subFolder = webservice.listSubFolders(folderPath);
			Map<Long, String> result = new HashMap<>();
			long count = 0;
			if (subFolder != null) {
				for (String folder : subFolder) {
					result.put(count++, folder);
				}
			}
			return result;
		}

	}

	/**
	 * An empty URL fails at once with a login message key; any error while creating the proxy is
	 * wrapped as a connect error.
	 */
	protected static ITpqFolderWebservice createWebservice(final String tpqServerUrl, final long readTimeOut) {
		if (StringHelper.isEmpty(tpqServerUrl)) {
			throw new SyncCoreException("error.assistent.login.forgotDatenraum");
		}
		final TpqHessianProxyFactory factory = new TpqHessianProxyFactory(RemoteStorageImpl.class.getClassLoader());

		try {
			factory.setReadTimeout(readTimeOut);
			factory.setChunkedPost(true);
			return (ITpqFolderWebservice) factory.create(ITpqFolderWebservice.class, tpqServerUrl);
		} catch (final Exception e) {
			throw new SyncCoreException("tpq.sync.error.sync.connect", e);
		}
	}

	protected static void login(final ITpqFolderWebservice webservice, final ISyncConfiguration config) {
		login(webservice, config, null);
	}

	protected static void login(final ITpqFolderWebservice webservice, final ISyncConfiguration config,
			final ILoginCredentialsCallback optionalLoginPasswordCallback) {
		login(webservice, config, optionalLoginPasswordCallback, false);
	}

	/**
	 * Missing email or password is not sent to the server: the callback is asked instead, and a
	 * new login happens only inside requestCredentials. Otherwise the server must report a
	 * customizing id before the login with the TpqSync feature is made. credentialsAcceptOnFinish
	 * decides whether a successful login is reported through credentialsAccepted.
	 */
	protected static void login(final ITpqFolderWebservice webservice, final ISyncConfiguration config,
			final ILoginCredentialsCallback optionalLoginPasswordCallback, boolean credentialsAcceptOnFinish) {

		if (webservice == null) {
			throw new SyncCoreException("tpq.sync.error.login.noWebservice");
		}
		if (config == null) {
			throw new SyncCoreException("error.login.noConfig");
		}
		Credentials credentials = new Credentials();
		credentials.setDatenraumUrl(config.getDatenraumUrl());
		credentials.setEmail(config.getEmail());
		credentials.setPasswort(config.getPasswort());
		credentials.setPasswortMerken(config.isPasswortMerken());
		// A missing email always forces the acceptance flag, so credentials entered in the dialog
		// are reported once they work.
		if (StringHelper.isEmpty(config.getEmail())) {
			//
			// keiner gegeben --> Dialog zur Abfrage zeigen
			//
			credentialsAcceptOnFinish = true;
			credentials = requestCredentials(webservice, config, optionalLoginPasswordCallback, credentials,
					"tpq.sync.error.login.forgotEMail", credentialsAcceptOnFinish);
			// Returns without logging in here; any retry has already run as a nested login.
			return;

		} else if (StringHelper.isEmpty(config.getPasswort())) {
			requestCredentials(webservice, config, optionalLoginPasswordCallback, credentials,
					"tpq.sync.error.login.forgotPassword", credentialsAcceptOnFinish);
			return;
		}

		try {
			if (webservice.getCurrentCustomizingId() == null) {
				throw new SyncCoreException("tpq.sync.error.login.unknownDatenraum");
			}
			webservice.login(config.getEmail(), config.getPasswort(),
					new String[] { IWebserviceLogin.TpqFeatures.TpqSync.name() });

			// config must be a SyncConfigurationImpl whenever a callback is given and the flag is
			// set, or the cast fails.
			if (credentialsAcceptOnFinish && optionalLoginPasswordCallback != null) {
				optionalLoginPasswordCallback.credentialsAccepted(((SyncConfigurationImpl) config));
			}

			// credentials is the object built above from config, not one returned by the callback.
			if (!credentials.isLoginAfterRequest()) {
				if (optionalLoginPasswordCallback != null) {
					optionalLoginPasswordCallback.loggedIn();
				}
			}
		}

		catch (final HessianRuntimeException ex) {
			throw new WebServiceAccesFailedException(ex);
		}

		catch (final HessianConnectionException ex) {
			throw new WebServiceAccesFailedException(ex);
		}

		catch (final TpqException ex) {
			String message = null;
			if (StringHelper.equals(ex.getMessageKey(), "error.accessDenied")) {
				message = "tpq.sync.error.accessDenied";
			} else {
				message = ex.getMessage();
			}
			credentialsAcceptOnFinish = true;
			requestCredentials(webservice, config, optionalLoginPasswordCallback, credentials, message,
					credentialsAcceptOnFinish);
		}

	}

	/**
	 * Shows the translated message to the callback and, when the callback asks for a login,
	 * updates config from the answer and calls login again. Each rejected attempt thus nests
	 * another login and request round until the callback returns null or stops asking for a login.
	 * A null answer or no callback at all ends in IncorrectLoginException.
	 */
	private static Credentials requestCredentials(final ITpqFolderWebservice webservice, final ISyncConfiguration config,
			final ILoginCredentialsCallback optionalLoginPasswordCallback, Credentials credentials, String messageKey,
			boolean credentialsAccepted) {
		if (optionalLoginPasswordCallback != null) {
			credentials = optionalLoginPasswordCallback.requestCredentials(credentials,
					TranslationService.getInstance().translate(messageKey, webservice.getCurrentCustomizingId()));

			if (credentials == null) {
				throw new IncorrectLoginException(messageKey, webservice.getCurrentCustomizingId());
			} else {
				if (credentials.isLoginAfterRequest()) {
					login(webservice,
							SyncConfigurationImpl.updateConfigFromCredentials(((SyncConfigurationImpl) config),
									credentials),
							optionalLoginPasswordCallback, credentialsAccepted);
				}
			}
			return credentials;
		} else {
			throw new IncorrectLoginException(messageKey, webservice.getCurrentCustomizingId());
		}
	}

	/**
	 * Test fuer eine erfolgreiche initiale Anmeldung.
	 */
	protected static void testLogin(final String tpqServerUrl, final SyncConfigurationImpl config) {
		final ITpqFolderWebservice webservice = createWebservice(getUrl(tpqServerUrl),
				READTIMEOUT);
		login(webservice, config);
		if (config != null) {
			config.setDatenraumUrl(tpqServerUrl);
			config.setDatenraumName(webservice.getCurrentCustomizingId());
		}
	}

	@Override
	public void prepareSync(final ICancelManager cancelManager, final ILoginCredentialsCallback passwordCallback) {
		this.cancelManager = cancelManager;

		LOG.info("Setting up webservice for {} at {}", config.getEmail(), config.getDatenraumUrl());

		String datenraumUrl = null;
		if (config.getDatenraumUrl().endsWith("/")) {
			datenraumUrl = config.getDatenraumUrl().substring(0, config.getDatenraumUrl().length() - 1);
		} else {
			datenraumUrl = config.getDatenraumUrl();
		}

		webservice = createWebservice(getUrl(datenraumUrl),
				READTIMEOUT);
		login(webservice, config, passwordCallback);
	}

	/**
	 * E.g. "localhost:8080" gives "localhost:8080/h/folder", while "srv" gives
	 * "srv/tomcat2/h/folder".
	 */
	private static String getUrl(String tpqServerUrl) {
		boolean localhost = tpqServerUrl.contains("localhost");
		return tpqServerUrl + (localhost ? "" : TOMCAT2) + H_FOLDER;
	}

	@Override
	public void finishSync() {
		cancelManager = null;
		if (webservice != null) {
			try {
				webservice.logout();
			} catch (final Exception e) {
			}
		}
		webservice = null;
	}

	protected void checkCanceled() {
		if (cancelManager != null) {
			cancelManager.checkCanceled();
		}
	}

	@Override
	public Map<String, SyncTreeNode> getRemoteSyncTree(Map<Long, String> remoteSyncFolder) {
		checkCanceled();
		final long start = System.currentTimeMillis();
		LOG.info("Genereating remote sync tree");

		final Map<String, SyncTreeNode> result = new HashMap<>();

		SyncTreeNode node = new SyncTreeNode();
		node.setIsFolder(true);
		node.setPath("");
		node.setName("");
		node.setRemoteChecksum("1");
		node.setRemoteFileLength(0L);
		node.setRemoteLastModified(0L);
		node.setRemoteExisting(true);
		node.setRemoteReadable(true);
		node.setRemoteFolder(true);
		// Needs prepareSync to have run, since webservice is used without a null check.
		node.setRemoteWritable(webservice.isCanCreateRootFolders());
		result.put("", node);

		final List<FolderRechteUndDateienFurSyncDto> remoteList = webservice.listFolderRechteUndDateien(true);
		if (remoteList != null) {
			for (final FolderRechteUndDateienFurSyncDto folder : remoteList) {
				// Name after the last slash, e.g. "a/b/c" gives "c"; a path without a slash gives
				// the whole path, since lastIndexOf returns -1.
				final String name = folder.getPfad().substring(folder.getPfad().lastIndexOf('/') + 1);
				node = new SyncTreeNode();
				node.setIsFolder(true);
				node.setIsSyncRootFolder(folder.isRoot());
				node.setPath(folder.getPfad());
				node.setName(name);
				node.setRemoteChecksum("1");
				node.setRemoteFileLength(0L);
				node.setRemoteLastModified(0L);
				node.setRemoteExisting(folder.isExisting());
				node.setRemoteReadable(folder.isReadable());
				node.setRemoteWritable(folder.isWritable());
				node.setRemoteFolder(true);
				node.setRemoteNodeId(folder.getId());
				// Paths that differ only in case share one key, and the node put later replaces
				// the earlier one.
				result.put(node.path.toLowerCase(), node);

				if (folder.getDateien() != null) {
					for (final FileInfoDto fileInfo : folder.getDateien()) {
						node = new SyncTreeNode();
						node.setPath(folder.getPfad() + "/" + fileInfo.getFilename());
						node.setName(fileInfo.getFilename());
						node.setRemoteChecksum(fileInfo.getChecksum());
						node.setRemoteFileLength(fileInfo.getLength());
						node.setRemoteLastModified(fileInfo.getLastModified());
						node.setRemoteExisting(true);
						node.setRemoteReadable(folder.isReadable());
						node.setRemoteWritable(folder.isWritable());
						node.setRemoteNodeId(fileInfo.getId());
						result.put(node.path.toLowerCase(), node);
					}
				}

			}
		}

		// Unless the sync is global, only nodes at or below the configured sync root folders are
		// kept.
		if (!config.isGlobaleSynchronisation()) {
			LOG.info("Filtering remote sync tree");
			final TriePrefixMap<Boolean> prefixMap = new TriePrefixMap<>();

			// keys are lower cased, so matching against the root folders is
			// case independent
			config.getSyncRemoteRootFolders().forEach((id, folder) -> {
				folder = folder.toLowerCase();
				// A configured root that matches a file node removes that file; a matching folder
				// is marked as sync root.
				SyncTreeNode rootNode = result.get(folder);
				if (rootNode != null) {
					if (rootNode.isFolder()) {
						rootNode.setIsSyncRootFolder(true);
					} else {
						result.remove(folder);
					}
				}
				// The trailing slash keeps "docs" from matching "docs2": "docs/" is not a prefix
				// of "docs2/".
				if (!folder.endsWith("/")) {
					folder += "/";
				}
				prefixMap.put(folder, Boolean.TRUE);
			});

			// drop every node that is not below one of the sync root folders
			final Iterator<String> keyIterator = result.keySet().iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				// Keys get the same trailing slash, so a root folder "docs" becomes "docs/" and
				// matches its own prefix; the root node's key "" becomes "/".
				if (!key.endsWith("/")) {
					key += "/";
				}
				if (!prefixMap.hasPrefix(key)) {
					keyIterator.remove();
				}
			}

		}

		LOG.info("Generated remote sync tree with {} elements in {} ms", result.size(),
				System.currentTimeMillis() - start);

		return result;

	}

	@Override
	public void prepareUploadFolders(ISyncTreeNodeStatusCallback statusCallback) {
		this.uploadFoldersStatusCallback = statusCallback;

	}

	@Override
	public void finishUploadFolders() {
		this.uploadFoldersStatusCallback = null;

	}

	/**
	 * The root path "" is never created and is reported OK at once. A null result or any exception
	 * is reported as ERROR and leaves the node unchanged; otherwise the node takes id and rights
	 * from the server.
	 */
	@Override
	public void createFolder(SyncTreeNode node) {

		if (uploadFoldersStatusCallback == null) {
			throw new RuntimeException("BUG: not in folder upload phase!");
		}

		if (node.getPath().length() != 0) {

			try {
				FolderRechteUndDateienFurSyncDto result = webservice.createFolderByPath(node.getPath(), false);
				if (result == null) {
					uploadFoldersStatusCallback.treeNodeSyncFinished(node, SyncTreeNodeStatus.ERROR, null);
					return;
				}
				node.setRemoteNodeId(result.getId());
				node.setRemoteExisting(result.isExisting());
				node.setRemoteReadable(result.isReadable());
				node.setRemoteWritable(result.isWritable());
			} catch (Exception ex) {
				uploadFoldersStatusCallback.treeNodeSyncFinished(node, SyncTreeNodeStatus.ERROR, ex);
				return;
			}
		}

		uploadFoldersStatusCallback.treeNodeSyncFinished(node, SyncTreeNodeStatus.OK, null);

	}

	protected ICancelManager getCancelManager() {
		return cancelManager;
	}

	@Override
	public void prepareUploadFiles(ISyncTreeNodeStatusCallback statusCallback) {
		this.uploadFilesStatusCallback = statusCallback;

	}

	@Override
	public void finishUploadFiles() {
		this.uploadFilesStatusCallback = null;

	}

	/**
	 * Phase and proxy checks throw, but every failure after them is reported as ERROR through the
	 * callback, not thrown. Files with length 0 are rejected, which File.length also returns for a
	 * missing file. When local storage says no upload is needed, the node is reported OK without
	 * contacting the server.
	 */
	@Override
	public void uploadFile(SyncTreeNode node) {
		if (uploadFilesStatusCallback == null) {
			throw new RuntimeException("BUG: not in file upload phase!");
		}
		if (webservice == null) {
			throw new SyncCoreException("tpq.sync.error.noWebservice");
		}
		try {
			final File datei = local.getLocalFile(node);
			if (datei.length() <= 0) {
				throw new SyncCoreException("tpq.sync.error.upload.nullfile");
			}

			final String ordnerpfad = node.getParentPath();

			if (local.updateFileAndCheckUploadRequired(node)) {
				String resultChecksumme = null;
				final UploadFileDto uploadFile = new UploadFileDto(datei, ordnerpfad);
				// ResumeableUploadFailure starts another attempt; success leaves the loop through
				// the break below.
				while (uploadFile.getState() == UploadFileDto.FileState.newFile) {
					// upload until file-upload is ok
					checkCanceled(); // check for cancellation before each try
					int tryNum = uploadFile.getUploadTries() + 1;
					uploadFile.setUploadTries(tryNum);
					if (tryNum > maxUploadTries) {
						LOG.error("{} in '{}' --> maxUploadTries \u00fcberschritten", datei.getName(), ordnerpfad);
						throw new SyncCoreException("tpq.sync.error.upload.maxtries", "" + maxUploadTries);
					}

					try {
						// chunked is always false here; each attempt gets a new listener, so its
						// throttle restarts.
						resultChecksumme = FileUploadHelper.uploadFile(true, chunked, webservice, uploadFile,
								new UploadProgressListener(node, uploadFilesStatusCallback), getCancelManager());
					} catch (final ResumeableUploadFailure ex) {
						continue;
					} catch (final CancelException e) {
						throw new SyncCoreException("tpq.sync.canceled");
					} catch (Throwable e) {
						LOG.error(e.getMessage(), e);
						// Proxies wrap checked exceptions this way, so the cause's message is used
						// as the message key.
						if (e instanceof UndeclaredThrowableException) {
							e = ((UndeclaredThrowableException) e).getUndeclaredThrowable();
						}
						throw new SyncCoreException(e.getMessage(), e);
					}
					break;
				}
				// A successful upload without a checksum is still reported as an error.
				if (resultChecksumme == null) {
					LOG.error("{} in '{}' --> keine Checksumme erhalten", datei.getName(), ordnerpfad);
					throw new SyncCoreException("error.upload.fehlendeChecksumme");
				}
				node.setLocalChecksum(resultChecksumme);
			} else {
				LOG.info("{} in '{}' --> kein Upload n\u00f6tig", datei.getName(), ordnerpfad);
			}
		} catch (Exception ex) {
			uploadFilesStatusCallback.treeNodeSyncFinished(node, SyncTreeNodeStatus.ERROR, ex);
			return;
		}

		uploadFilesStatusCallback.treeNodeSyncFinished(node, SyncTreeNodeStatus.OK, null);

	}

	/**
	 * Reports at most once per second, except that a call with bytesDone equal to bytesTotal
	 * always passes. nextUpdateTs starts at 0, so the first call always reports.
	 */
	protected static class UploadProgressListener implements IUploadProgressListener {
		protected final ISyncTreeNodeStatusCallback callback;
		protected long nextUpdateTs;
		private final SyncTreeNode node;

		public UploadProgressListener(SyncTreeNode node, final ISyncTreeNodeStatusCallback callback) {
			this.callback = callback;
			this.node = node;
		}

		@Override
		public void uploadStateChange(final long bytesTotal, final long bytesDone) {
			if ((bytesDone != bytesTotal) && (nextUpdateTs > System.currentTimeMillis())) {
				// Fortschritt hoechstens einmal pro Sekunde melden
				return;
			}
			nextUpdateTs = System.currentTimeMillis() + 1000;
			if (callback != null) {
				callback.treeNodeSyncProgress(node, bytesTotal, bytesDone);
			}
			// A total of 0 or less gives 0 and avoids a division by zero; e.g. 512 of 2048 bytes
			// gives 0.25, logged in German percent format.
			double progress = bytesTotal <= 0 ? 0 : (double) bytesDone / bytesTotal;
			LOG.info("Upload " + NumberFormat.getPercentInstance(Locale.GERMANY).format(progress) + " " + bytesDone
					+ "/" + bytesTotal);
		}

	}

	private final boolean chunked = false;

	@Override
	public void prepareDownloadFiles(ISyncTreeNodeStatusCallback statusCallback) {
		this.downloadFilesStatusCallback = statusCallback;

		downloadExecutor = new RemoteStorageImplDownloadQueueDownloadExecutor(local, this, webservice);
	}

	@Override
	public void finishDownloadFiles() {
		downloadExecutor.finish();
		downloadExecutor = null;
		this.downloadFilesStatusCallback = null;
	}

	protected ISyncTreeNodeStatusCallback downloadFilesStatusCallback;
	protected RemoteStorageImplDownloadQueueDownloadExecutor downloadExecutor;

	@Override
	public void downloadFile(SyncTreeNode node) {
		if (downloadFilesStatusCallback == null) {
			throw new RuntimeException("BUG: not in file download phase!");
		}

		downloadExecutor.addFile(node);
	}

	/**
	 * The file counts as OK only if local storage accepts the temporary file with the server
	 * checksum; otherwise ERROR is reported without a cause.
	 */
	protected void handleDownloadSuccess(SyncTreeNode node, FileInfoDto fileInfo, File tempFile) throws IOException {
		if (local.updateUnmodifiedFile(node, tempFile, fileInfo.getChecksum())) {
			downloadFilesStatusCallback.treeNodeSyncFinished(node, SyncTreeNodeStatus.OK, null);
		} else {
			downloadFilesStatusCallback.treeNodeSyncFinished(node, SyncTreeNodeStatus.ERROR, null);
		}

	}

	protected void handleDownloadError(SyncTreeNode node, Throwable cause) {
		downloadFilesStatusCallback.treeNodeSyncFinished(node, SyncTreeNodeStatus.ERROR, cause);
	}

	/**
	 * The total comes from the node's remote length, and progress is dropped once the download
	 * callback has been cleared.
	 */
	protected void setDownloadProgress(SyncTreeNode node, final long progressInBytes) {
		if (downloadFilesStatusCallback != null) {
			downloadFilesStatusCallback.treeNodeSyncProgress(node, node.getRemoteFileLength(), progressInBytes);
		}
	}

}
