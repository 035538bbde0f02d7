/*
 * Collects files to fetch, keyed by server ID, and passes them in batches of up to BLOCK_SIZE to
 * one background thread, which calls FileDownloadHelper.download. The helper calls handleDownload
 * back for each delivered file. Each callback removes its node from the pending map, streams the
 * data into that node's temp file, and reports progress, success or error to the remote storage.
 * The pending map and the current batch are shared between the adding thread and the worker, and
 * both are guarded by this object's monitor. finish comes last: it submits the partial batch,
 * waits for the worker and reports every undelivered file as an error.
 */
package com.alrorex.tpq.sync.backend.core;

import com.alrorex.tpq.plugin.folder.webservice.api.FileTransferDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;
import com.alrorex.tpq.plugin.folder.webservice.backend.CancelException;
import com.alrorex.tpq.plugin.folder.webservice.backend.FileDownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sammelt die herunterzuladenden Dateien und lädt sie blockweise im Hintergrund über den
 * {@link FileDownloadHelper} in die Temp-Dateien des lokalen Speichers.
 */
public class RemoteStorageImplDownloadQueueDownloadExecutor implements FileDownloadHelper.IFileDownloadHandler {

	protected static Logger LOG = LoggerFactory.getLogger(RemoteStorageImplDownloadQueueDownloadExecutor.class);

	protected static final int BLOCK_SIZE = 50;

	protected final ILocalStorage local;
	protected final RemoteStorageImpl remote;
	protected final ITpqFolderWebservice webservice;
	/**
	 * A single thread runs the batches one after another, in the order they were submitted.
	 */
	protected final ExecutorService executor = Executors.newSingleThreadExecutor();

	/* Noch nicht gelieferte Dateien, Schlüssel ist die Server-ID */
	protected final Map<Long, SyncTreeNode> pending = new LinkedHashMap<Long, SyncTreeNode>();
	/**
	 * Holds IDs not yet submitted; each submit swaps in a fresh list, so the worker alone holds
	 * the old one.
	 */
	protected ArrayList<Long> block = new ArrayList<Long>();

	public RemoteStorageImplDownloadQueueDownloadExecutor(ILocalStorage local, RemoteStorageImpl remote, ITpqFolderWebservice webservice) {
		this.local = local;
		this.remote = remote;
		this.webservice = webservice;
	}

	public synchronized void addFile(SyncTreeNode node) {
		pending.put(node.getRemoteNodeId(), node);
		block.add(node.getRemoteNodeId());
		// With a BLOCK_SIZE of 50, the 50th added file triggers a submit, and the 51st starts a
		// new batch.
		if (block.size() >= BLOCK_SIZE) {
			submitBlock();
		}
	}

	protected void submitBlock() {
		// Reached only while the monitor is held (from addFile or finish), so swapping the list
		// cannot race with a concurrent add.
		final ArrayList<Long> ids = block;
		block = new ArrayList<Long>();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloadHelper.download(webservice, RemoteStorageImplDownloadQueueDownloadExecutor.this, ids, remote.getCancelManager());
				} catch (Throwable ex) {
					LOG.error("Download abgebrochen: " + ex.getMessage(), ex);
				}
			}
		});
	}

	@Override
	public void handleDownload(FileTransferDto fileTransferDto) {
		SyncTreeNode node;
		synchronized (this) {
			// Only the map access takes the lock; writing the file happens outside it, so addFile
			// is not blocked during a long transfer.
			node = pending.remove(fileTransferDto.getId());
		}
		if (node == null) {
			LOG.warn("Nicht angeforderte Datei erhalten: " + fileTransferDto.getPath() + "/" + fileTransferDto.getFilename());
			return;
		}
		File tempFile = local.getTempFile(node);
		try {
			long done = 0;
			try (OutputStream out = new FileOutputStream(tempFile)) {
				InputStream in = fileTransferDto.getFileData();
				if (in != null) {
					byte[] buffer = new byte[65536];
					// done is the running byte count passed as progress; after three full
					// 65536-byte buffers it is 196608.
					for (int read; (read = in.read(buffer)) > -1;) {
						remote.checkCanceled();
						out.write(buffer, 0, read);
						done += read;
						remote.setDownloadProgress(node, done);
					}
				}
			}
			remote.handleDownloadSuccess(node, fileTransferDto, tempFile);
		} catch (CancelException ex) {
			// Abbruch auch mitten in einer großen Datei; der Helper beendet dann den Download
			remote.handleDownloadError(node, ex);
			throw ex;
		} catch (Exception ex) {
			// Other failures are reported for this node only and are not rethrown to the helper.
			remote.handleDownloadError(node, ex);
		} finally {
			// Runs after success, error and cancel alike.
			tempFile.delete();
		}
	}

	/**
	 * Lädt die restlichen Dateien, wartet auf das Ende aller Downloads und meldet die nicht gelieferten Dateien als Fehler.
	 */
	public void finish() {
		synchronized (this) {
			if (!block.isEmpty()) {
				submitBlock();
			}
		}
		executor.shutdown();
		try {
			// Polls in one-second steps, with a debug message each time, until the last batch has
			// finished.
			while (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
				LOG.debug("Warte auf Downloads...");
			}
		} catch (InterruptedException ex) {
			// On interruption the remaining downloads are cut off, and the method still goes on to
			// report what is left pending.
			executor.shutdownNow();
		}
		synchronized (this) {
			// Whatever is still in the map was requested but never reached handleDownload, for
			// example after a cancel or a failed batch.
			for (SyncTreeNode node : pending.values()) {
				remote.handleDownloadError(node, new Exception("Datei wurde nicht geliefert: " + node.getPath()));
			}
			pending.clear();
		}
	}
}
