/*
 * Computes and carries an MD5 digest over a byte range of a file, together with the range bounds
 * it was actually taken over. calculate clamps the requested offsets to the file, reads the range
 * in chunks and returns a new instance. equals compares both bounds and the digest bytes, while
 * hashCode uses only the digest, which stays consistent with equals.
 */
package com.alrorex.tpq.plugin.folder.webservice.api;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

public class ChecksumDto implements Serializable {

    protected long startOffset;

    protected long endOffset;

    protected byte[] md5;

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public byte[] getMd5() {
        return md5;
    }

    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }

    /**
     * Both offsets are capped at the file length, and end is raised to start, so a reversed range
     * yields the digest of zero bytes. Example: a 100-byte file with start 10 and end 200 gives
     * end 100 and hashes bytes 10 to 99; the result holds the clamped 10 and 100, not the
     * requested values.
     */
    public static ChecksumDto calculate(File f, long startOffset, long endOffset) throws IOException, GeneralSecurityException {
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            if (startOffset > f.length()) {
                startOffset = f.length();
            }
            if (endOffset > f.length()) {
                endOffset = f.length();
            }
            if (endOffset < startOffset) {
                endOffset = startOffset;
            }
            if (startOffset > 0) {
                raf.seek(startOffset);
            }
            MessageDigest md5 = MessageDigest.getInstance("md5");
            int read;
            byte[] buffer = new byte[65535];
            long totalRead = 0;
            int maxRead = buffer.length;
            // The first read is limited to the range size, so a range shorter than one buffer
            // never reads past endOffset.
            if (endOffset - startOffset < maxRead) {
                maxRead = (int) (endOffset - startOffset);
            }
            while ((read = raf.read(buffer, 0, maxRead)) > 0) {
                totalRead += read;
                maxRead = buffer.length;
                // Recomputing the limit from what is left lets it reach 0 at the end of the range;
                // a read of length 0 returns 0 and ends the loop, as does -1 at end of file.
                if (endOffset - startOffset - totalRead < maxRead) {
                    maxRead = (int) (endOffset - startOffset - totalRead);
                }
                md5.update(buffer, 0, read);
            }

            ChecksumDto checksum = new ChecksumDto();
            checksum.setStartOffset(startOffset);
            checksum.setEndOffset(endOffset);
            checksum.setMd5(md5.digest());
            return checksum;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChecksumDto) {
            ChecksumDto cd = (ChecksumDto) obj;
            if (startOffset != cd.startOffset) {
                return false;
            }
            if (endOffset != cd.endOffset) {
                return false;
            }
            return Arrays.equals(md5, cd.md5);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(md5);
    }
}
