/*
 * Stores file attributes through the native Xattrj library, held in one static instance shared by
 * all objects. The library is created once when the class initialises; any failure there,
 * including a missing native library, is swallowed and leaves the instance null, which isSupported
 * reports and the constructor turns into a RuntimeException.
 */
package com.alrorex.tpq.sync.backend.core.attr;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.securityvision.xattrj.Xattrj;

/**
 * XattrJ interface
 */
public class OSXNativeFileAttributes implements IFileAttributes {

	static Xattrj XATTRJ;
	static {
	    try {
	        XATTRJ = new Xattrj();
	    } catch (Throwable ex) {
	    }
	}

	/**
	 * Xattrj is platform specific, check if it can be used
	 * @return true if Xattrj could be loaded
	 */
	public static boolean isSupported() {
		return XATTRJ != null;
	}

	/**
	 * @throws RuntimeException when Xattrj is not available on this platform
	 */
	public OSXNativeFileAttributes() {
		if (!isSupported()) {
			throw new RuntimeException(getClass().getName()
					+ " is not supported on this platform");
		}
	}

	@Override
	public String getAttribute(File aFile, String aAttributeName) {
	    return XATTRJ.readAttribute(aFile, aAttributeName);
	}

	@Override
	public void setAttribute(File aFolder, String aAttributeName,
			String aAttributeValue) throws IOException {
        // A null value means delete, matching how Nio2FileAttributes treats it.
        if (aAttributeValue == null)
            removeAttribute(aFolder, aAttributeName);
        else
            XATTRJ.writeAttribute(aFolder, aAttributeName, aAttributeValue);
	}

	@Override
	public void removeAttribute(File aFolder, String aAttributeName)
			throws IOException {
	    XATTRJ.removeAttribute(aFolder, aAttributeName);
	}

	@Override
	public Collection<String> listAttributeNames(File aFile)
			throws IOException {
		String[] attNames = XATTRJ.listAttributes(aFile);
		// A null native listing becomes an empty list, so callers can iterate without a null
		// check.
		return attNames == null ? Collections.emptyList() : Arrays.asList(attNames);
	}

}
