package com.alrorex.tpq.sync.backend.impl;

import static com.alrorex.tpq.sync.backend.impl.Testumgebung.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrorex.tpq.sync.backend.core.RemoteStorageImpl;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EBackendStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncCore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Synchronisation eines Datenraums gegen den Stand-in-Server, eingerichtet wie im Assistenten und gestartet wie aus
 * der Statusansicht (SyncBackendInstance mit SyncCore, RemoteStorageImpl über Hessian, LocalStorageImpl mit Derby).
 */
class SyncLaufTest {

	/* Ordner des Stand-in-Datenraums und lokaler Sync-Ordner */
	private File online;
	private File lokal;

	@BeforeEach
	void ordnerAnlegen() throws IOException {
		File basis = ordner("sync");
		online = new File(basis, "datenraum");
		lokal = new File(basis, "lokal");
	}

	/** Wie der Assistent: Anmeldung am gestarteten Server prüfen (setzt URL und Namen), lokaler Ordner, Modus. */
	private SyncConfigurationImpl anmelden(ESyncModus modus) throws Exception {
		SyncConfigurationImpl config = new SyncConfigurationImpl();
		config.setEmail("a@b.de");
		config.setPasswort("pw");
		config.setPasswortMerken(true);
		SyncCore.testRemoteLogin(starteServer(online), config);
		assertEquals("Testraum", config.getDatenraumName());
		config.setRootFolder(lokal);
		config.setSyncModus(modus);
		return config;
	}

	/** Play-Knopf der Statusansicht: startSynchronisation und warten, bis der Lauf zu Ende ist. */
	private static void synchronisiere(SyncBackendInstance instanz) throws InterruptedException {
		instanz.startSynchronisation();
		Thread lauf = instanz.syncThread;
		if (lauf != null) {
			lauf.join(120_000);
			assertFalse(lauf.isAlive(), "Synchronisation läuft noch");
		}
		assertEquals(EBackendStatus.SYNCHRONISATION_BEENDET, instanz.getBackendStatus());
	}

	@Test
	void globaleSynchronisationTraegtNeuesGeaendertesUndGeloeschtesHinUndHer() throws Exception {
		schreibe(new File(online, "Projekt/online.txt"), "vom Server");
		schreibe(new File(online, "Projekt/weg.txt"), "wird online gelöscht");
		schreibe(new File(online, "Projekt/konflikt.txt"), "wird online gelöscht und lokal geändert");
		SyncConfigurationImpl config = anmelden(ESyncModus.MANUELL);
		SyncBackendInstance.updateRemoteRootFolder(null, true, config);

		SyncBackendInstance instanz = new SyncBackendInstance(config, true);
		// manueller Modus: der Probelauf beim Start meldet, dass synchronisiert werden muss
		warteAufStatus(instanz, EBackendStatus.SYNCHRONISATION_ERFORDERLICH);

		schreibe(new File(lokal, "Lokal/neu.txt"), "lokal neu");
		synchronisiere(instanz);
		assertEquals("lokal neu", lies(new File(online, "Lokal/neu.txt")));
		assertEquals("vom Server", lies(new File(lokal, "Projekt/online.txt")));
		assertTrue(new File(lokal, "Projekt/weg.txt").isFile());

		// Längen ändern sich, damit die Änderung nicht an der Sekunde der Änderungszeit hängt
		schreibe(new File(lokal, "Lokal/neu.txt"), "lokal geändert");
		schreibe(new File(online, "Projekt/online.txt"), "online geändert");
		schreibe(new File(lokal, "Projekt/konflikt.txt"), "lokal geändert");
		Files.delete(new File(online, "Projekt/weg.txt").toPath());
		Files.delete(new File(online, "Projekt/konflikt.txt").toPath());
		synchronisiere(instanz);
		assertEquals("lokal geändert", lies(new File(online, "Lokal/neu.txt")));
		assertEquals("online geändert", lies(new File(lokal, "Projekt/online.txt")));
		assertFalse(new File(lokal, "Projekt/weg.txt").exists());
		// online gelöscht, lokal geändert: weder hochgeladen noch verloren, sondern bei den Konflikten
		assertFalse(new File(online, "Projekt/konflikt.txt").exists());
		assertFalse(new File(lokal, "Projekt/konflikt.txt").exists());
		assertEquals("lokal geändert", lies(new File(lokal, "~Synchronisationskonflikte/Projekt/konflikt.txt")));
	}

	@Test
	void gewaehlterOrdnerWirdBeimStartImAutomatischenModusAlleinSynchronisiert() throws Exception {
		schreibe(new File(online, "Auswahl/a.txt"), "gewählt");
		schreibe(new File(online, "Fremd/b.txt"), "nicht gewählt");
		SyncConfigurationImpl config = anmelden(ESyncModus.AUTO);
		// Ordnerbaum des Assistenten: Unterordner der Wurzel, davon nur "Auswahl" angehakt
		Map<Long, String> gewaehlt = RemoteStorageImpl.createRemoteFolderBrowser(config, null).listSubfolders("").entrySet()
				.stream().filter(e -> e.getValue().equals("Auswahl")).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
		assertEquals(1, gewaehlt.size());
		SyncBackendInstance.updateRemoteRootFolder(gewaehlt, false, config);
		schreibe(new File(lokal, "Privat/c.txt"), "nur lokal");

		// automatischer Modus: beim Start wird synchronisiert, weil es etwas zu tun gibt
		SyncBackendInstance instanz = new SyncBackendInstance(config, true);
		warteAufStatus(instanz, EBackendStatus.SYNCHRONISATION_BEENDET);
		assertEquals("gewählt", lies(new File(lokal, "Auswahl/a.txt")));
		assertFalse(new File(lokal, "Fremd").exists());
		assertFalse(new File(online, "Privat").exists());
	}
}
