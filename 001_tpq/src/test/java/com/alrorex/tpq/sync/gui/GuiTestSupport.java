package com.alrorex.tpq.sync.gui;

import static com.alrorex.tpq.sync.backend.impl.SyncConfigurationSymbols.*;
import static org.junit.jupiter.api.Assertions.fail;

import com.alrorex.tpq.stubs.server.TpqServer;
import com.dorbevel.tools.config.PropertyFile;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Window;

/**
 * Starts the client as a user does (TpqSyncGui.main, headless through Monocle, see surefire in the pom) and reads
 * its window on the FX thread. Surefire runs each test class in its own JVM: JavaFX starts once per JVM.
 */
final class GuiTestSupport {

	/**
	 * The server is started with this room and password. The stored password passed to writeIni
	 * decides whether the login succeeds.
	 */
	static final String DATENRAUM = "Testraum";
	static final String PASSWORT = "geheim";

	private GuiTestSupport() {
	}

	/** Writes the user's ini with no data room, or with one in MANUELL mode served by a stand-in server. */
	static void writeIni(boolean withDatenraum) throws Exception {
		writeIni(withDatenraum, PASSWORT);
	}

	/** As above, with the remembered password stored for the data room (the server accepts only {@link #PASSWORT}). */
	static void writeIni(boolean withDatenraum, String storedPassword) throws Exception {
		// Creates user.home if it is missing before the user's ini is opened.
		Files.createDirectories(Paths.get(System.getProperty("user.home")));
		PropertyFile ini = PropertyFile.getForUser(TPQ_SYNC_CLIENT_CONFIGURATION_INI);
		// Entries from earlier runs are cleared, so at most data room 1 is configured.
		ini.removeAll();
		if (withDatenraum) {
			// Each run gets a fresh work folder under target, with server data and the sync root
			// side by side.
			File work = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "gui-test").toFile();
			int port;
			// Port 0 lets the system pick a free port. The socket is closed again so the server
			// can bind that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			TpqServer.main(new String[] { "--port", "" + port, "--data", new File(work, "server").getPath(),
				"--name", DATENRAUM, "--email", "user@example.org", "--password", PASSWORT });
			File root = new File(work, "root");
			root.mkdirs();
			String prefix = "sync.1.";
			ini.set(prefix + propertyLoginDatenraum, DATENRAUM);
			ini.set(prefix + propertyLoginDatenraumUrl, "http://localhost:" + port);
			ini.set(prefix + propertyLoginEMail, "user@example.org");
			// The password is stored encrypted. Any value other than PASSWORT makes the server
			// refuse the login.
			ini.set(prefix + propertyLoginPasswort, SyncConfigurationImpl.encryptPassword(storedPassword));
			ini.set(prefix + propertyLoginPasswortMerken, "true");
			ini.set(prefix + propertyConfigRootFolderPath, root.getAbsolutePath());
			ini.set(prefix + propertyConfigGlobalSync, "true");
			ini.set(prefix + propertyConfigSyncModus, ESyncModus.MANUELL.getLabel());
		}
		// Flushed before launch so the client reads these entries.
		ini.flush();
	}

	/** Starts the client like its launcher does and waits until its main window shows. */
	static MainPanel launch() throws Exception {
		// Set before the client starts so the Derby log goes to target.
		System.setProperty("derby.stream.error.file", "target/derby.log"); // not in the module folder
		Thread app = new Thread(() -> {
			try {
				TpqSyncGui.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "TpqSyncGui.main");
		// A daemon thread, so the JVM can exit after the tests while main still runs.
		app.setDaemon(true);
		app.start();
		new File(".lock.tmp").deleteOnExit(); // MutexHelper's lock in the working folder (the install folder for users)
		// Polls every 100 ms for up to 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			try {
				for (Window window : fx(() -> new ArrayList<>(Window.getWindows()))) {
					if (window instanceof MainPanel && window.isShowing()) {
						return (MainPanel)window;
					}
				}
			} catch (IllegalStateException toolkitNotYetStarted) {
				// Platform.runLater before launch has started the toolkit
			}
		}
		throw new AssertionError("the main window did not show");
	}

	/** Runs the call on the FX thread and returns its result. */
	static <T> T fx(Callable<T> call) throws Exception {
		// An exception thrown by the call comes back wrapped in ExecutionException. A call that
		// takes longer than 10 s gives TimeoutException. Called on the FX thread itself, this
		// waits on itself until the timeout.
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/** Waits until the condition, checked on the FX thread, holds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Checks every 50 ms for up to 20 s, and always checks at least once.
		long end = System.currentTimeMillis() + 20000;
		while (!fx(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			Thread.sleep(50);
		}
	}

	/** All nodes of the type in the window's scene graph (call on the FX thread). */
	static <T> List<T> find(Window window, Class<T> type) {
		// Depth-first and in scene graph order, starting with the root. Callers rely on this order
		// when they take get(0).
		List<T> found = new ArrayList<>();
		collect(window.getScene().getRoot(), type, found);
		return found;
	}

	private static <T> void collect(Node node, Class<T> type, List<T> found) {
		// A matching node is still searched, so matches nested inside it are found too.
		if (type.isInstance(node)) {
			found.add(type.cast(node));
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent)node).getChildrenUnmodifiable()) {
				collect(child, type, found);
			}
		}
	}
}
