/*
 * Builds a served folder and an install folder under a temp directory, serves the served folder
 * over a local HTTP server, and runs the updater twice in a child JVM whose working directory is
 * the install folder. The first run expects new files to be added, changed files to be replaced,
 * files missing from the served folder to be deleted, and no updater.jar.new, since updater.jar is
 * identical on both sides. The second run changes only the served updater.jar and expects the new
 * content to be staged as updater.jar.new while updater.jar stays. checksum.txt must be
 * republished after every change to the served folder.
 */
package com.dorbevel.tools.javadeploy.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorbevel.tools.javadeploy.deliver.StaticChecksumFileGenerator;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs DefaultUpdater in a child JVM inside the install folder (it works on new File(".")); the child
 * answers the confirm dialog with OK, so a display is needed (DISPLAY, e.g. Xvfb).
 */
class DefaultUpdaterTest {

	@TempDir
	Path tmp;

	@Test
	void updatesInstallFolderFromServedFolder() throws Exception {
		// Skips the test rather than failing it, because the child JVM shows a Swing confirm
		// dialog.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs a display (DISPLAY)");
		File served = tmp.resolve("served").toFile();
		File install = tmp.resolve("install").toFile();
		write(served, "updater.jar", "updater 1");
		write(served, "app/lib/new.jar", "new");
		write(served, "app/lib/changed.jar", "changed v2");
		write(install, "updater.jar", "updater 1");
		write(install, "app/lib/changed.jar", "changed v1");
		write(install, "app/lib/removed.jar", "removed");
		write(install, "proxy.properties", "mode=none");

		// Port 0 lets the OS pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/update/", exchange -> {
			File f = new File(served, exchange.getRequestURI().getPath().substring("/update/".length()));
			// A length of -1 sends no body for a 404; a 200 announces the exact file size before
			// the copy.
			exchange.sendResponseHeaders(f.isFile() ? 200 : 404, f.isFile() ? f.length() : -1);
			if (f.isFile())
				Files.copy(f.toPath(), exchange.getResponseBody());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/update";
			// checksum.txt is a snapshot of the served folder, so it is regenerated here and again
			// after updater.jar changes.
			publish(served);
			runUpdater(install, url);
			assertEquals("new", read(install, "app/lib/new.jar"));
			assertEquals("changed v2", read(install, "app/lib/changed.jar"));
			assertFalse(new File(install, "app/lib/removed.jar").exists());
			// No staged updater jar is expected while the served and installed updater.jar are
			// identical ("updater 1").
			assertFalse(new File(install, "updater.jar.new").exists());

			write(served, "updater.jar", "updater 2");
			publish(served);
			runUpdater(install, url);
			// The updater's own jar is not overwritten in place; the new version is expected
			// beside it as updater.jar.new.
			assertEquals("updater 2", read(install, "updater.jar.new"));
			assertEquals("updater 1", read(install, "updater.jar"));
		} finally {
			server.stop(0);
		}
	}

	private static void publish(File served) throws Exception {
		// The checksum file is generated outside the served folder and the old one is deleted
		// first, so the listing of the served folder does not contain a checksum.txt.
		File checksum = new File(served.getParentFile(), "checksum.txt");
		new File(served, "checksum.txt").delete();
		StaticChecksumFileGenerator.createChecksumFile(served, checksum);
		Files.move(checksum.toPath(), new File(served, "checksum.txt").toPath());
	}

	private static void runUpdater(File install, String url) throws Exception {
		// Uses the same java binary and classpath as the test, forces headless off so the dialog
		// can appear, and runs in the install folder because the updater works on the current
		// directory.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=false", "-cp", System.getProperty("java.class.path"), Child.class.getName(), url)
				.directory(install).inheritIO().start();
		boolean finished = process.waitFor(60, TimeUnit.SECONDS);
		if (!finished)
			process.destroyForcibly();
		// This must come before exitValue, which throws on a process that is still running.
		assertTrue(finished, "updater did not finish");
		assertEquals(0, process.exitValue());
	}

	private static void write(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		// Creates nested parents such as app/lib before writing.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	private static String read(File dir, String path) throws Exception {
		return Files.readString(new File(dir, path).toPath());
	}

	/** In the install folder: answers the confirm dialog with OK and runs the updater. */
	public static class Child {

		public static void main(String[] args) throws Exception {
			// Polls every 200 ms for any showing JDialog and clicks OK on the event thread; a
			// dialog that stays open gets clicked again on the next pass.
			Thread clicker = new Thread(() -> {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							SwingUtilities.invokeLater(() -> clickOk(w));
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			});
			// A daemon thread does not keep the child JVM alive.
			clicker.setDaemon(true);
			clicker.start();
			Properties updaterProperties = new Properties();
			updaterProperties.setProperty("updateUrl", args[0]);
			new DefaultUpdater().executeUpdate(new Properties(), updaterProperties);
			// The explicit exit ends the JVM despite the AWT threads started by the dialog. If
			// executeUpdate throws, this line is skipped, and the parent sees either a non-zero
			// exit code or a timeout.
			System.exit(0);
		}

		private static void clickOk(Component c) {
			// Compares against the look-and-feel's OK label, so the match works in any locale;
			// other components are searched depth-first.
			if (c instanceof AbstractButton && UIManager.getString("OptionPane.okButtonText").equals(((AbstractButton) c).getText()))
				((AbstractButton) c).doClick();
			else if (c instanceof Container)
				for (Component child : ((Container) c).getComponents())
					clickOk(child);
		}
	}
}
