/*
 * Loads classes and resources from one jar file by scanning its entries in order with a
 * JarInputStream on each lookup. URL-based resource lookup is refused, so callers must use
 * getResourceAsStream. Returned streams are positioned at the matching entry and tracked until
 * close.
 */
package com.dorbevel.tools.javadeploy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class UpdaterClassloader extends ClassLoader {

	protected final File jarFile;

	public UpdaterClassloader(File jarFile) {
		super();
		this.jarFile = jarFile;
	}

	@Override
	public URL getResource(String name) {
		throw new RuntimeException("Please use getResourceAsStream!");
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		throw new RuntimeException("Please use getResourceAsStream!");
	}

	/**
	 * Holds each jar stream opened by a lookup that is not yet closed; close() closes any that
	 * remain.
	 */
	protected List<InputStream> openStreams = new ArrayList<InputStream>();

	/**
	 * The jar is reopened for every lookup. On a match, the stream is returned positioned at that
	 * entry, so reads yield that entry's bytes only. When no entry matches, the stream is closed
	 * and null is returned.
	 */
	protected InputStream lookupStream(String name) {
		try {
			JarInputStream jarIn = new JarInputStream(new FileInputStream(jarFile));
			openStreams.add(jarIn);
			JarEntry entry;
			while ((entry = jarIn.getNextJarEntry()) != null) {
				if (entry.getName().equals(name)) {
					return jarIn;
				}
			}
			close(jarIn);
			return null;
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	protected void close(InputStream in) {
		try { in.close(); } catch (Exception ex) {/* ignore */}
		openStreams.remove(in);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		try {
			// The default ClassLoader.findClass throws ClassNotFoundException, so classes are in
			// practice read from the jar below.
			return super.findClass(name);
		} catch (ClassNotFoundException ex) {
			// nochmal versuchen
			InputStream in = lookupStream(name.replace('.', '/') +".class");
			try {
				if (in == null) {
					throw new ClassNotFoundException(name);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[65535];
				int read;
				// A read returns -1 at the end of the current jar entry, not at the end of the
				// file.
				while ((read = in.read(buffer)) > -1) {
					out.write(buffer, 0, read);
				}
				out.close();
				return defineClass(name, out.toByteArray(), 0, out.size());
			} catch (IOException ex1) {
				throw new ClassNotFoundException(name, ex1);
			} finally {
				close(in);
			}
		}
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		// The loader's own jar is searched before the parent, which reverses the usual delegation
		// order.
		InputStream in = lookupStream(name);
		if (in != null) {
			return in;
		}
		if (getParent() != null) {
			return getParent().getResourceAsStream(name);
		}
		return null;
	}

	public void close() {
		for (InputStream in : openStreams) {
			try {
				in.close();
			} catch (Exception ex) {
				// ignore
			}
		}
		openStreams.clear();
	}


}
