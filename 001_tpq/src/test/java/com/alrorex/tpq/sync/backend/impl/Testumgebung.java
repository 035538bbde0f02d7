package com.alrorex.tpq.sync.backend.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alrorex.tpq.stubs.server.TpqServer;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EBackendStatus;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Ordner, Stand-in-Server und Warten auf den Status für die Backend-Tests. */
final class Testumgebung {

	static {
		// Derby schreibt sein Log sonst in das Modulverzeichnis
		System.setProperty("derby.stream.error.file", "target/derby.log");
	}

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Testumgebung() {
	}

	/** Ordner unter target/ statt @TempDir: Derby und Hintergrund-Threads des Backends schreiben dort noch nach dem Test. */
	static File ordner(String name) throws IOException {
		// createTempDirectory appends a unique suffix to the name, so repeated runs and tests
		// never share a folder.
		return Files.createTempDirectory(Files.createDirectories(Path.of("target", "backend-tests")), name).toFile();
	}

	static int freierPort() throws IOException {
		// Port 0 lets the system pick a free port. The socket is closed again before the number is
		// returned.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Startet den Stand-in-Datenraum (E-Mail a@b.de, Passwort pw) und liefert seine Datenraum-URL. */
	static String starteServer(File daten) throws Exception {
		int port = freierPort();
		TpqServer.main(new String[] { "--port", "" + port, "--data", daten.getPath(), "--name", "Testraum", "--email", "a@b.de",
				"--password", "pw" });
		return "http://localhost:" + port;
	}

	static void schreibe(File datei, String text) throws IOException {
		datei.getParentFile().mkdirs();
		// Missing parent folders are created first. UTF-8 matches lies.
		Files.writeString(datei.toPath(), text, StandardCharsets.UTF_8);
	}

	static String lies(File datei) throws IOException {
		return Files.readString(datei.toPath(), StandardCharsets.UTF_8);
	}

	/** Wartet, bis die Instanz den erwarteten Status meldet (höchstens zwei Minuten). */
	static void warteAufStatus(SyncBackendInstance instanz, EBackendStatus erwartet) throws InterruptedException {
		long ende = System.currentTimeMillis() + 120_000;
		// Polls every 100 ms. On timeout, the final assertEquals reports the last status seen.
		while (instanz.getBackendStatus() != erwartet && System.currentTimeMillis() < ende) {
			Thread.sleep(100);
		}
		assertEquals(erwartet, instanz.getBackendStatus());
	}
}
