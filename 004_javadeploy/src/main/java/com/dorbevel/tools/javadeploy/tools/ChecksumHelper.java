/*
 * Computes file checksums as Base64-encoded SHA-1 digests and builds "relativePath|size|checksum"
 * descriptors. createFileDescriptor relies on createChecksum and rejects paths that are not
 * regular files under the base directory.
 */
package com.dorbevel.tools.javadeploy.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import java.util.Base64;

public class ChecksumHelper {
    
    /**
     * The relative path comes from cutting the absolute basedir path off the absolute file path,
     * then removing one leading "/" or "\". For example, basedir "/opt/x" and file
     * "/opt/x/app/a.jar" give "app/a.jar".
     */
    public static String createFileDescriptor(File file, File basedir) throws IOException {
        if (!file.isFile()) {
            throw new IOException("Not a file: " + file);
        }

        String checksum = ChecksumHelper.createChecksum(file);

        String basePath = basedir.getAbsolutePath();
        String path = file.getAbsolutePath();

        // The containment test is a plain string-prefix comparison on absolute paths.
        if (!path.startsWith(basePath)) {
            throw new IOException("The file " + file + " is not within the basedir " + basedir);
        }

        path = path.substring(basePath.length());

        if (path.startsWith("/") || path.startsWith("\\")) {
            path = path.substring(1);
        }

        return path + "|" + file.length() + "|" + checksum;
    }

    
    
    /**
     * The file is streamed through the digest in 64 KiB chunks, so its size does not limit memory.
     * The 20-byte SHA-1 result encodes to 28 Base64 characters. A missing algorithm is rethrown as
     * IOException.
     */
    public static String createChecksum(File f) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("sha1");

			InputStream src = new FileInputStream(f);
			try {
				byte[] buffer = new byte[65535];

				for (int read; (read = src.read(buffer)) > -1;) {
					md.update(buffer, 0, read);
				}
			} finally {
				// Closes the stream even when reading fails, before the digest is taken.
				src.close();
			}
			Base64.Encoder encoder = Base64.getEncoder();

			return encoder.encodeToString(md.digest());
		} catch (GeneralSecurityException ex) {
			throw new IOException(ex);
		}
	}
}
