/*
 * Downloads files by id through getFilesForDownloadByIds and splits the returned stream into
 * records, each handed to a handler as a FileTransferDto. Each record is a "FileDto" marker, then
 * id, path, filename and checksum as UTF strings, then length and last-modified as longs, then
 * length raw bytes. RawInputStream limits the handler to its own file's bytes, and the helper
 * drains any rest so the next record starts in place. Ids are removed once handled, so a retry
 * after a read timeout asks only for files still missing.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

import com.alrorex.tpq.plugin.folder.webservice.api.FileTransferDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadHelper {

    protected static Logger LOG = LoggerFactory.getLogger(FileDownloadHelper.class);

    /**
     * Limits reading from the shared stream to length bytes, tracking pos so nothing past this
     * file's data is consumed.
     */
    protected static class RawInputStream extends InputStream {

        protected InputStream in;

        protected long length;

        protected long pos;

        public RawInputStream(InputStream in, long length) {
            this.in = in;
            this.length = length;
        }

        @Override
        public int read() throws IOException {
            if (pos++ < length) {
                return in.read();
            }
            return -1;
        }

        /**
         * Bytes left in this file, capped at 65535 so they fit an int and the drain buffer; 0 once
         * past the end.
         */
        @Override
        public int available() throws IOException {
            long available = length - pos;
            if (available < 0) {
                return 0;
            }
            if (available > 65535) {
                return 65535;
            }
            return (int) available;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // A read never crosses the record boundary: with 10 bytes left, a request for 4096
            // reads at most 10, and with none left it returns -1 even though the underlying stream
            // continues.
            int available = available();
            if (available <= 0) {
                return -1;
            }
            if (len > available) {
                len = available;
            }
            int read = in.read(b, off, len);
            if (read > 0) {
                pos += read;
            }
            return read;
        }

        /**
         * Skips whatever the handler left unread, so the outer stream stands at the next record's
         * marker.
         */
        protected void finish() throws IOException {
            byte[] buffer = new byte[65535];
            while (read(buffer) >= 0) {
            }
        }

    }

    public static interface IFileDownloadHandler {

        void handleDownload(FileTransferDto fileTransferDto);
    }

    /**
     * Cancel is checked before any request and again before each record.
     */
    public static void download(ITpqFolderWebservice serviceProxy, IFileDownloadHandler handler, List<Long> ids, ICancelManager cancelManager) throws Throwable {
        if (cancelManager != null) {
            cancelManager.checkCanceled();
        }
        if ((ids == null) || ids.isEmpty()) {
            return;
        }

        // The copy keeps the caller's list unchanged and allows removal even when the given list
        // is unmodifiable.
        ids = new ArrayList<>(ids);

        boolean repeat = true;
        // repeatCount runs from 0 to 10, so at most 11 requests are made before the timeout is
        // logged and rethrown.
        for (int repeatCount = 0; repeat; repeatCount++) {
            repeat = false;
            try {
                // bereits verarbeitete Dokumente sind aus ids entfernt und werden nicht erneut angefordert
                try (InputStream in = serviceProxy.getFilesForDownloadByIds(ids)) {
                    DataInputStream dataIn = new DataInputStream(in);
                    do {
                        if (cancelManager != null) {
                            cancelManager.checkCanceled();
                        }
                        // Wenn das Ende erreicht ist, kommt einfach ein End Of File Fehler
                        try {
                            // The end of the stream shows up as EOFException on the marker read;
                            // both that and an unexpected marker end the loop normally.
                            String marker = dataIn.readUTF();
                            if (!"FileDto".equals(marker)) {
                                // unerwarteter Inhalt
                                break;
                            }
                        } catch (EOFException ex) {
                            break;
                        }
                        FileTransferDto result = new FileTransferDto();
                        result.setId(Long.valueOf(dataIn.readUTF()));
                        result.setPath(dataIn.readUTF());
                        result.setFilename(dataIn.readUTF());
                        result.setChecksum(dataIn.readUTF());
                        result.setLength(dataIn.readLong());
                        result.setLastModified(dataIn.readLong());
                        RawInputStream data = null;
                        // A negative length means no data follows, and the handler gets null file
                        // data.
                        if (result.getLength() >= 0) {
                            data = new RawInputStream(dataIn, result.getLength());
                        }
                        result.setFileData(data);
                        handler.handleDownload(result);
                        if (data != null) {
                            data.finish();
                            // RawInputStream does not override close, so this leaves dataIn open
                            // for the next record.
                            data.close();
                        }
                        // Boxing with Long.valueOf makes this remove the element equal to the id,
                        // not the element at that index.
                        ids.remove(Long.valueOf(result.getId()));
                    } while (true);
                }
            } catch (CancelException ex) {
                // CancelException is rethrown here so the general handler below does not print it.
                throw ex;
            } catch (InterruptedIOException ex) {
                // This catch must stay ahead of catch Exception, which would otherwise take the
                // timeout. When all ids are already handled, the loop ends without error.
                if (!ids.isEmpty()) {
                    if (repeatCount < 10) {
                        repeat = true;
                    } else {
                        LOG.error(ex.getMessage(), ex);
                        throw ex;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
