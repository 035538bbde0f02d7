/*
 * Runs an updater loaded from its own archive, then starts the application from the jars in
 * app/lib. The updater archive is refreshed first: while the updater leaves an updater.jar.new
 * behind, that file replaces updater.jar, with updater.jar.bak for rollback, and the updater runs
 * again. The updater's properties name the updater class and the application main class
 * (appClass). If another instance holds the working-directory lock, the updater is skipped, but
 * its properties are still read so the application can start. Any failure goes to
 * handleErrorBeforeExit and then System.exit(0).
 */
package com.dorbevel.tools.javadeploy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class Launcher {

	public static void main(String argv[]) {
		new Launcher().run(argv);
	}

	public void run(String argv[]) {
		try {
			// The method body is empty; calling it loads MutexHelper, whose static initializer
			// takes the lock files, and this has to happen before the lock state is read on the
			// next line.
			MutexHelper.init();
			boolean workdirLockedByOtherInstance = MutexHelper.isWorkdirLockedByOtherInstance();
			Properties launcherProperties = new Properties();
			Properties updaterProperties = new Properties();
			File updaterUpdate = new File("updater.jar.new");
			// When this development archive exists, it is used instead of updater.jar.
			File updaterDevel = new File("updater-devel.jar");
			if (!updaterDevel.exists()) {
				// Dummy für Maven
				updaterDevel = new File("../dorbevel-tools-javadeploy-updater/target/dorbevel-tools-javadeploy-updater-1.0.2-SNAPSHOT-jar-with-dependencies.jar");
			}
			File updater = new File("updater.jar");
			int rerunCount = 0;
			// Run again as long as the updater left a new updater archive behind
			for (boolean reRun = true; reRun; reRun = updaterUpdate.exists()) {
				// The check runs before the increment, so passes one to eleven run and the twelfth
				// pass throws.
				if (rerunCount++ > 10) {
					throw new IOException("Restarted updater too often.");
				}
				// The old backup is deleted and the current archive moved to the backup name. If
				// moving the new archive into place fails, the backup is restored so a working
				// updater.jar remains.
				if (updaterUpdate.exists()) {
					File updaterBak = new File("updater.jar.bak");
					updaterBak.delete();
					if (updater.exists()) {
						updater.renameTo(updaterBak);
					} 
					if (!updaterUpdate.renameTo(updater)) {
						if (updaterBak.exists()) {
							updaterBak.renameTo(updater);
						}
						JOptionPane.showMessageDialog(null, "Der Updater konnte nicht aktualisiert werden. Bitte starten Sie das Programm erneut!");
						throw new IOException("Unable to update the updater.");
					} else {
						updaterBak.delete();
					}
				}
				// At least one of the two archives is needed; the development archive takes
				// precedence when both exist.
				if (!updater.exists() && !updaterDevel.exists()) {
					throw new IOException("Updater not found. Please reinstall.");
				}
				UpdaterClassloader updaterCl;
				if (updaterDevel.exists()) {
					System.err.println("Running from "+ updaterDevel.getName());
					updaterCl = new UpdaterClassloader(updaterDevel);
				} else {
					updaterCl = new UpdaterClassloader(updater);
				}
				try {
					// Lokale Datei hat Vorrang
					File localProperties = new File("updater.properties");
					if (localProperties.exists()) {
						updaterProperties = loadProperties(localProperties.toURI().toURL());
					} else {
						updaterProperties = loadProperties(updaterCl.getResourceAsStream("updater.properties"));
					}
					// The properties above are loaded even when the updater is skipped, so
					// appClass below is still available.
					if (workdirLockedByOtherInstance) {
						System.err.println("Skipping updater because the workdir is locked by another instance");
					} else {
						String updaterClass = updaterProperties.getProperty("updaterClass");
						System.err.println("Using updater: "+ updaterClass);
						if (updaterClass == null) {
							throw new IOException("UpdaterClass not defined. The updater archive may be corrupted.");
						}
						// The interface is loaded through the updater's own loader, so the method
						// lookup matches the interface type the updater class implements.
						Class<?> updaterInterface = updaterCl.loadClass("com.dorbevel.tools.javadeploy.IUpdater");
						Object updaterInstance = updaterCl.loadClass(updaterClass).newInstance();
						Method executeUpdate = updaterInterface.getMethod("executeUpdate", new Class[]{Properties.class, Properties.class});
						executeUpdate.invoke(updaterInstance, new Object[]{launcherProperties, updaterProperties});
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Der Updater konnte nicht gestartet werden. Bitte installieren Sie das Programm erneut!");
					throw new IOException("Unable to execute updater", ex);
				}
			}
			
			// This holds the properties from the last loop pass.
			String appClass = updaterProperties.getProperty("appClass");
			String appFolder= "app/lib/";
			// Without an appClass, the method returns normally and no application is started.
			if (appClass == null || appFolder == null) {
				return;
			}
			List<URL> urls = new ArrayList<URL>();
			File appFolderFile = new File(appFolder);
			if (!appFolderFile.exists() || !appFolderFile.isDirectory()) {
				throw new FileNotFoundException(appFolder);
			}
			// Only .jar files directly inside app/lib are added, without recursion into
			// subfolders; a null listing leaves the classpath empty.
			File[] classPathJars = appFolderFile.listFiles();
			if (classPathJars != null) {
				for (File f : classPathJars) {
					if (f.getName().endsWith(".jar")) {
						urls.add(f.toURI().toURL());
						System.err.println("Adding to classpath: "+ f);
					}
				}
			}
			System.err.println("Creating app classloader");
			// The parent is the system class loader and not the updater loader, so updater classes
			// are not visible to the application.
			URLClassLoader appStarterCL = new URLClassLoader(urls.toArray(new URL[urls.size()]), ClassLoader.getSystemClassLoader());
			try {
				System.err.println("Loading main class: "+ appClass);
				Class<?> clazz = appStarterCL.loadClass(appClass);
				System.err.println("Loaded main class: "+ appClass);
				ClassLoader cl = clazz.getClassLoader();
				System.err.println("Initializing Swing to avoid memory leaks");
				UIDefaults defaults = UIManager.getDefaults();
				// Swing's UIDefaults uses the "ClassLoader" entry to load look-and-feel UI
				// classes, so it points to the application loader.
				defaults.put("ClassLoader", cl);
				System.err.println("Setting context classloader");
				Thread.currentThread().setContextClassLoader(cl);
				System.err.println("Running application");
				Method mainMethod = clazz.getMethod("main", new Class[]{String[].class});
				// Main is static, so the receiver is null, and the launcher's arguments are passed
				// on unchanged.
				mainMethod.invoke(null, new Object[]{argv});
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "Die Anwendung konnte nicht gestartet werden. Bitte installieren Sie das Programm erneut!");
				throw new IOException("Unable to execute application", ex);
			}

		} catch (Exception ex) {
			System.err.println("Exiting with error");
			handleErrorBeforeExit(ex);
			System.exit(0);
		}
	}

	/**
	 * Kann überschrieben werden, um den Fehler z.B. selbst zu behandeln.
	 */
	protected void handleErrorBeforeExit(Throwable t) {
		t.printStackTrace();
	}

	/**
	 * A null URL yields an empty Properties instead of an error.
	 */
	protected static Properties loadProperties(URL u) throws Exception {
		if (u == null) {
			return new Properties();
		}
		return loadProperties(u.openStream());
	}

	protected static Properties loadProperties(InputStream in) throws Exception {
		Properties p = new Properties();
		// The stream is read as UTF-8 rather than the ISO-8859-1 that Properties.load(InputStream)
		// assumes, and it is always closed afterwards, including when load fails.
		Reader reader = new InputStreamReader(in, "utf-8");
		try {
			p.load(reader);
		} finally {
			reader.close();
		}
		return p;
	}

}
