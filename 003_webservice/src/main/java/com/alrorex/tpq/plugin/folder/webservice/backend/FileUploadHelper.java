/*
 * Uploads a local file to the folder web service, resuming a previous upload when the server's
 * checksum of the already-sent prefix matches the local file. It first reuses or obtains an upload
 * token. It then sends the file under an exclusive file lock, either as one progress-reporting
 * stream or as a loop of parts whose size grows while parts finish quickly. Finally it finishes
 * the upload and polls until the server returns a checksum string. Transfer failures become
 * ResumeableUploadFailure carrying the token, while cancellation exceptions pass through
 * unchanged.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

import com.alrorex.tpq.plugin.folder.webservice.api.ChecksumDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;
import com.alrorex.tpq.plugin.folder.webservice.api.IUploadProgressListener;
import com.alrorex.tpq.plugin.folder.webservice.api.UploadFileDto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileUploadHelper {
	// Wraps a stream to report upload progress and honour cancellation on each byte read
	private static class InputStream extends java.io.InputStream {
		private final java.io.InputStream in;
		private final IUploadProgressListener listener;
		/**
		 * Set back to 0 by reset(), so reported progress restarts when the wrapped stream rewinds.
		 */
		private long         bytesDone = 0;
		private final long   bytesTotal;
		private final ICancelManager cancelManager;
		
		public InputStream(java.io.InputStream in, long bytesTotal, IUploadProgressListener listener, ICancelManager cancelManager) {
			this.in = in;
			this.listener = listener;
			this.bytesTotal = bytesTotal;
			this.cancelManager = cancelManager;
		}
		
		@Override
		public int read() throws IOException {
			if (cancelManager != null) cancelManager.checkCanceled();
			++bytesDone;
			if (listener != null) listener.uploadStateChange(bytesTotal, bytesDone);
			return in.read();
		}
		
		@Override
		public void close() throws IOException {
			in.close();
		}
		
		@Override
		public boolean markSupported() {
			return in.markSupported();
		}
		
		@Override
		public synchronized void reset() throws IOException {
			in.reset();
			bytesDone = 0;
		}
		
		@Override
		public long skip(long n) throws IOException {
			return in.skip(n);
		}
		
		@Override
		public boolean equals(Object obj) {
			return in.equals(obj);
		}
	}
	
	protected static int initialUploadBlockSize = 65535;
	protected static int maxUploadBlockSize     = 50 * 1024 * 1024 / 10;
	
	public static String uploadFile(boolean pfadbasierend, boolean chunked, ITpqFolderWebservice ws, UploadFileDto uploadFile, IUploadProgressListener listener, ICancelManager cancelManager) throws Exception {
		final long   startDate = System.currentTimeMillis();
		String       uploadToken = uploadFile.getLastUploadToken();
		File         file = uploadFile.getFile();
		ChecksumDto  checksum = null;
		long         startOffset = 0L;
		try {
			// Only a stored token triggers a server lookup, and startOffset is still 0 here; any
			// failure of that call is swallowed and treated like no checksum, so a fresh upload is
			// prepared.
			checksum = uploadToken == null ? null : ws.getUploadChecksum(uploadToken, startOffset, file.length());
		}
		catch (Exception e) {
		}
		if (checksum == null) {
			uploadToken = null;
		}
		else {
			// Checksums local bytes from 0 up to the server's end offset; on a match sending
			// resumes there, otherwise the stale server upload is cancelled and a new token is
			// requested.
			ChecksumDto localChecksum = ChecksumDto.calculate(file, 0L, checksum.getEndOffset());
			if (checksum.equals(localChecksum)) {
				startOffset = checksum.getEndOffset();
			}
			else {
				ws.cancelUpload(uploadToken);
				uploadToken = null;
			}
		}
		if (uploadToken == null) {
			if (pfadbasierend) {
				uploadToken = ws.prepareFileUploadToPath(uploadFile.getOrdnerPfad(), file.length());
			}
			else {
				uploadToken = ws.prepareFileUploadTo(uploadFile.getFolderId(), file.length());
			}
		}
		// Both the "rw" RandomAccessFile and the exclusive tryLock need write access, so a
		// read-only file is made writable first or rejected.
		if (!file.canWrite() && !file.setWritable(true)) {
			throw new RuntimeException("Datei ist schreibgeschützt. Versuchen Sie das Synctool als Administrator auszuführen.");
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			try (FileChannel channel = raf.getChannel()) {
				if (!chunked) {
					raf.seek(0);
					// InputStream here is the nested progress wrapper; the whole file is streamed
					// from offset 0 even when a resume offset was found.
					try (InputStream in = new InputStream(Channels.newInputStream(channel), file.length(), listener, cancelManager)) {
						try (FileLock lock = channel.tryLock()) {
							// tryLock returns null when another program holds an overlapping lock,
							// so the upload refuses to run on a file in use.
							if (lock == null) throw new RuntimeException("FileLock konnte nicht erstellt werden.");
							ws.uploadFile(uploadToken, in);
							lock.release();
						}
					}
					catch (Exception e) {
						handleException(uploadToken, e);
					}
				}
				else {
					try (FileLock lock = channel.tryLock()) {
						if (lock == null) throw new RuntimeException("FileLock konnte nicht erstellt werden.");
						final long      bytesTotal = file.length();
						       long      toRead = bytesTotal - startOffset;
						       // Starts at 65535 bytes; each part uploaded in under 10 seconds
						       // adds another 65535, e.g. 65535 then 131070, capped at
						       // maxUploadBlockSize (5242880).
						       int       uploadBlockSize = initialUploadBlockSize;
						       int       read;
						       byte[]    buffer = new byte[uploadBlockSize];
						       raf.seek(startOffset);
						while (toRead > 0L) {
							// The last part shrinks to the remaining byte count, so nothing past
							// the file end is requested.
							int blockSize = toRead < uploadBlockSize ? (int)toRead : uploadBlockSize;
							read = raf.read(buffer, 0, blockSize);
							try {
								long start = System.currentTimeMillis();
								byte[] data;
								// A full buffer is sent as is; a short read is copied into an
								// exact-length array so the part carries only read bytes.
								if (buffer.length == read) {
									data = buffer;
								}
								else {
									data = new byte[read];
									System.arraycopy(buffer, 0, data, 0, read);
								}
								ws.uploadFilePart(uploadToken, startOffset, data);
								long duration = System.currentTimeMillis() - start;
								// Grow the block size while parts upload quickly enough
								if (duration < 10000) {
									if (uploadBlockSize < maxUploadBlockSize) {
										uploadBlockSize += initialUploadBlockSize;
										if (uploadBlockSize > maxUploadBlockSize) {
											uploadBlockSize = maxUploadBlockSize;
										}
										// Reallocated after the send, so the next read fills the
										// larger size.
										buffer = new byte[uploadBlockSize];
									}
								}
								if (cancelManager != null) cancelManager.checkCanceled();
							}
							catch (Exception e) {
								// Saves the token on the DTO so a later call can try to resume
								// from the server's checksum.
								uploadFile.setLastUploadToken(uploadToken);
								handleException(uploadToken, e);
							}
							// startOffset is the server-side offset of the next part and also the
							// progress value reported to the listener.
							startOffset += read;
							toRead -= read;
							if (listener != null) listener.uploadStateChange(bytesTotal, startOffset);
						}
					}
				}
			}
		}
		String       checksumStr = null;
		if (cancelManager != null) cancelManager.checkCanceled();
		try {
			if (pfadbasierend) {
				checksumStr  = ws.finishUploadToPath(uploadToken, uploadFile.getOrdnerPfad(), uploadFile.getFilename());
			}
			else {
				checksumStr = ws.finishUpload(uploadToken, uploadFile.getFolderId(), uploadFile.getTitle(), uploadFile.getFilename(), uploadFile.getComment());			
			}
			// Poll until the server has finished processing the upload
			long waitTime = 50L;
			while (checksumStr == null) {
				// The pause grows by 25 ms per poll, 75 ms first, and stops growing at 3000 ms.
				if (waitTime < 3000L) waitTime += 25;
				try {
					Thread.sleep(waitTime);
				}
				catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					// The interrupt flag is restored before rethrowing; the catch below then wraps
					// the interruption like any other finishing failure.
					throw ex;
				}
				checksumStr = ws.checkUploadFinished(uploadToken);
			}
		}
		catch (Exception ex) {
			// Failures while finishing or polling carry a null token.
			throw new ResumeableUploadFailure(null, new UploadException("Upload fehlgeschlagen '" + uploadFile.getOrdnerPfad() + File.separator + uploadFile.getFilename() + "'", ex));
		}
		finally {
			// Elapsed milliseconds since the start are printed whether finishing succeeds or
			// fails.
			System.err.println("Duration: " + (System.currentTimeMillis() - startDate));
		}
		return checksumStr;
	}
	
	/**
	 * Lets CancelException through unchanged so cancellation is not reported as a resumable
	 * failure; anything else is wrapped together with the token.
	 */
	private static void handleException(String uploadToken, Exception ex) throws Exception, ResumeableUploadFailure {
		if (ex instanceof CancelException) {
			throw ex;
		}
		else {
			throw new ResumeableUploadFailure(uploadToken, ex);
		}
	}

}
