/*
 * Keeps a key-value settings file in memory. The constructor loads the file as UTF-8 if it exists,
 * get and set work only on the in-memory Properties, and flush writes the whole set back,
 * replacing the file. Changes are lost unless flush is called. Read and write failures are logged,
 * not thrown, so an unreadable file yields empty settings.
 */
package com.dorbevel.tools.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Eine Properties-Datei im Benutzerverzeichnis (user.home), die Einstellungen zwischen zwei Programmstarts hält.
 */
public class PropertyFile {

	protected static Log LOG = LogFactory.getLog(PropertyFile.class);

	protected final File file;

	protected final Properties properties = new Properties();

	protected PropertyFile(File file) {
		this.file = file;
		if (file.exists()) {
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				properties.load(in);
			} catch (IOException ex) {
				LOG.error("Konfigurationsdatei " + file + " konnte nicht gelesen werden", ex);
			}
		}
	}

	/**
	 * The file name is resolved against the user.home system property as it is at call time.
	 */
	public static PropertyFile getForUser(String name) {
		return new PropertyFile(new File(System.getProperty("user.home"), name));
	}

	public Collection<String> getPropertyNames() {
		// A new TreeSet returns the names sorted, and later set calls don't change the returned
		// collection.
		return new TreeSet<String>(properties.stringPropertyNames());
	}

	public String get(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * Setzt den Wert; null entfernt den Eintrag.
	 */
	public void set(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	public void removeAll() {
		properties.clear();
	}

	public void flush() {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			properties.store(out, null);
		} catch (IOException ex) {
			LOG.error("Konfigurationsdatei " + file + " konnte nicht geschrieben werden", ex);
		}
	}
}
