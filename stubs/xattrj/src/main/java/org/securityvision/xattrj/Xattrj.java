package org.securityvision.xattrj;

import java.io.File;

/**
 * Stand-in for Xattrj, the OS X native library for extended file attributes, which no registry serves.
 * Like the real library away from OS X, its native part can't be loaded: the constructor fails, so
 * OSXNativeFileAttributes reports itself unsupported and the client uses Nio2FileAttributes.
 */
public class Xattrj {

	public Xattrj() {
		throw new UnsatisfiedLinkError("Xattrj: native library for extended attributes on OS X is not available");
	}

	public String readAttribute(File file, String attributeName) {
		throw new UnsupportedOperationException();
	}

	public void writeAttribute(File file, String attributeName, String attributeValue) {
		throw new UnsupportedOperationException();
	}

	public void removeAttribute(File file, String attributeName) {
		throw new UnsupportedOperationException();
	}

	public String[] listAttributes(File file) {
		throw new UnsupportedOperationException();
	}
}
