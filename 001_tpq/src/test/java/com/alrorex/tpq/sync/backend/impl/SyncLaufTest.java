package com.alrorex.tpq.sync.backend.impl;

import static com.alrorex.tpq.sync.backend.impl.Testumgebung.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.RemoteStorageImpl;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EBackendStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModusIntervalTime;
import com.alrorex.tpq.sync.backend.core.SyncCore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javafx.application.Platform;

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
		// Each test gets a fresh base folder, so neither server data nor local files carry over
		// between tests.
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
		// testRemoteLogin fills in the URL and the data room name from the server, as the check on
		// "Testraum" shows.
		SyncCore.testRemoteLogin(starteServer(online), config);
		assertEquals("Testraum", config.getDatenraumName());
		config.setRootFolder(lokal);
		config.setSyncModus(modus);
		return config;
	}

	/** Play-Knopf der Statusansicht: startSynchronisation und warten, bis der Lauf zu Ende ist. */
	private static void synchronisiere(SyncBackendInstance instanz) throws InterruptedException {
		instanz.startSynchronisation();
		// syncThread is read right after the start. If it is null, only the status check below
		// applies.
		Thread lauf = instanz.syncThread;
		if (lauf != null) {
			// Waits at most two minutes. A thread still alive after that fails the test instead of
			// hanging it.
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
		// Downloaded in the first run, so its later deletion online can be checked in the local
		// folder.
		assertTrue(new File(lokal, "Projekt/weg.txt").isFile());
		// Berichtsansicht: die Einträge des Laufs mit Aktion und Ergebnis, vom Kern in einem eigenen Thread geliefert
		for (long ende = System.currentTimeMillis() + 10_000; instanz.getLastSyncResult() == null
				&& System.currentTimeMillis() < ende;) {
			Thread.sleep(50);
		}
		Map<String, String> bericht = instanz.getLastSyncResult().stream().collect(Collectors.toMap(
				ISyncItemStatus::getPath, e -> e.getSyncAction() + " " + e.getSyncActionResult(), (a, b) -> a));
		assertEquals("UPLOAD OK", bericht.get("Lokal/neu.txt"));
		assertEquals("DOWNLOAD OK", bericht.get("Projekt/online.txt"));

		// Längen ändern sich, damit die Änderung nicht an der Sekunde der Änderungszeit hängt
		schreibe(new File(lokal, "Lokal/neu.txt"), "lokal geändert");
		// Dateiereignisse, wie JNotify sie meldet (Kennung 1: nicht die Wache über dem Wurzelordner); der manuelle Modus
		// markiert "Synchronisation erforderlich", Ereignisse aus der eigenen Datenbank nicht
		instanz.fileCreated(1, lokal.getPath(), ".SyncMetaDb" + File.separator + "log" + File.separator + "log1.dat");
		assertEquals(EBackendStatus.SYNCHRONISATION_BEENDET, instanz.getBackendStatus());
		instanz.fileModified(1, lokal.getPath(), "Lokal" + File.separator + "neu.txt");
		assertEquals(EBackendStatus.SYNCHRONISATION_ERFORDERLICH, instanz.getBackendStatus());
		schreibe(new File(online, "Projekt/online.txt"), "online geändert");
		schreibe(new File(lokal, "Projekt/konflikt.txt"), "lokal geändert");
		// Both files existed on each side before this; konflikt.txt was also just changed locally.
		Files.delete(new File(online, "Projekt/weg.txt").toPath());
		Files.delete(new File(online, "Projekt/konflikt.txt").toPath());
		synchronisiere(instanz);
		assertEquals("lokal geändert", lies(new File(online, "Lokal/neu.txt")));
		assertEquals("online geändert", lies(new File(lokal, "Projekt/online.txt")));
		assertFalse(new File(lokal, "Projekt/weg.txt").exists());
		// online gelöscht, lokal geändert: weder hochgeladen noch verloren, sondern bei den Konflikten
		assertFalse(new File(online, "Projekt/konflikt.txt").exists());
		assertFalse(new File(lokal, "Projekt/konflikt.txt").exists());
		// The local edit is moved under ~Synchronisationskonflikte and keeps its relative path.
		assertEquals("lokal geändert", lies(new File(lokal, "~Synchronisationskonflikte/Projekt/konflikt.txt")));
		schreibe(new File(lokal, "Lokal/weiter.txt"), "lokal neu");
		instanz.fileCreated(1, lokal.getPath(), "Lokal" + File.separator + "weiter.txt");
		assertEquals(EBackendStatus.SYNCHRONISATION_ERFORDERLICH, instanz.getBackendStatus());
	}

	/** Online und lokal seit dem letzten Lauf geändert: die lokale Fassung kommt zu den Konflikten, die online bleibt. */
	@Test
	void beidseitigGeaenderteDateiKommtZuDenKonflikten() throws Exception {
		schreibe(new File(online, "Projekt/beide.txt"), "vom Server");
		SyncConfigurationImpl config = anmelden(ESyncModus.MANUELL);
		SyncBackendInstance.updateRemoteRootFolder(null, true, config);
		SyncBackendInstance instanz = new SyncBackendInstance(config, true);
		warteAufStatus(instanz, EBackendStatus.SYNCHRONISATION_ERFORDERLICH);
		synchronisiere(instanz);

		schreibe(new File(online, "Projekt/beide.txt"), "online geändert");
		schreibe(new File(lokal, "Projekt/beide.txt"), "lokal auch geändert");
		synchronisiere(instanz);
		assertEquals("online geändert", lies(new File(online, "Projekt/beide.txt")));
		assertEquals("lokal auch geändert", lies(new File(lokal, "~Synchronisationskonflikte/Projekt/beide.txt")));
		// The run after the double edit leaves the local copy aside. Only this further run brings
		// the online version into the local folder.
		synchronisiere(instanz);
		assertEquals("online geändert", lies(new File(lokal, "Projekt/beide.txt")));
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
		// In AUTO mode the status reaches SYNCHRONISATION_BEENDET without startSynchronisation
		// being called.
		warteAufStatus(instanz, EBackendStatus.SYNCHRONISATION_BEENDET);
		assertEquals("gewählt", lies(new File(lokal, "Auswahl/a.txt")));
		// Unselected online folders are not downloaded, and local-only folders are not uploaded.
		assertFalse(new File(lokal, "Fremd").exists());
		assertFalse(new File(online, "Privat").exists());
	}

	/** Stopp-Knopf der Statusansicht während eine große Datei herunterlädt: der Lauf endet mitten in der Datei. */
	@Test
	void stopBrichtDenLaufMittenImDownloadAb() throws Exception {
		File gross = new File(online, "Projekt/gross.bin");
		gross.getParentFile().mkdirs();
		try (RandomAccessFile datei = new RandomAccessFile(gross, "rw")) {
			// 300L << 20 is 300 MB. setLength sizes the file in one call, and that size keeps the
			// download running long enough to stop it.
			datei.setLength(300L << 20);
		}
		SyncConfigurationImpl config = anmelden(ESyncModus.MANUELL);
		SyncBackendInstance.updateRemoteRootFolder(null, true, config);
		SyncBackendInstance instanz = new SyncBackendInstance(config, true);
		warteAufStatus(instanz, EBackendStatus.SYNCHRONISATION_ERFORDERLICH);

		instanz.startSynchronisation();
		Thread lauf = instanz.syncThread;
		// The download writes under this temporary name first, so its appearance shows the
		// transfer has begun.
		File temp = new File(lokal, "Projekt/.~sync.gross.bin.tmp");
		// The short poll interval lets the stop land while the file is still being fetched.
		for (long ende = System.currentTimeMillis() + 60_000; !temp.exists() && System.currentTimeMillis() < ende;) {
			Thread.sleep(5);
		}
		assertTrue(temp.exists(), "Download hat nicht begonnen");
		instanz.stopSynchronisation(true);
		lauf.join(120_000);
		assertEquals(EBackendStatus.SYNCHRONISATION_ABGEBROCHEN_BENUTZER, instanz.getBackendStatus());
		// After a stop, neither the complete file nor the partial temp file may remain.
		assertFalse(new File(lokal, "Projekt/gross.bin").exists(), "Datei trotz Abbruch vollständig geladen");
		assertFalse(temp.exists(), "Temp-Datei bleibt liegen");
	}

	/** Regelmäßiger Modus: der Zeitplan startet den ersten Lauf und plant nach jedem Lauf den nächsten. */
	@Test
	void regelmaessigerModusPlantNachJedemLaufDenNaechsten() throws Exception {
		// der Zeitplan startet Läufe über Platform.runLater wie im Programm (JavaFX headless über Monocle, siehe pom)
		try {
			// Platform.runLater needs the toolkit started. Calling startup a second time in the
			// same JVM throws IllegalStateException.
			Platform.startup(() -> {
			});
		} catch (IllegalStateException schonGestartet) {
			// in dieser JVM schon gestartet
		}
		schreibe(new File(online, "Projekt/online.txt"), "vom Server");
		SyncConfigurationImpl config = anmelden(ESyncModus.REGELMASSIG);
		config.setIntervalTime(ESyncModusIntervalTime.Stunde);
		SyncBackendInstance.updateRemoteRootFolder(null, true, config);

		// noch nie synchronisiert: der erste Plan startet sofort
		SyncBackendInstance instanz = new SyncBackendInstance(config, true);
		// The first plan is kept so the loop can tell when a run has replaced it.
		Object ersterPlan = instanz.schedulerTask;
		// Waits until a new plan exists and the status is INITIALISED again, for up to two
		// minutes.
		for (long ende = System.currentTimeMillis() + 120_000; (instanz.schedulerTask == ersterPlan
				|| instanz.getBackendStatus() != EBackendStatus.INITIALISED) && System.currentTimeMillis() < ende;) {
			Thread.sleep(100);
		}
		assertEquals("vom Server", lies(new File(lokal, "Projekt/online.txt")));
		TimerTask plan = instanz.schedulerTask;
		assertTrue(plan != ersterPlan, "nach dem Lauf ist kein neuer geplant");
		// The next run should fall one hour's period after lastSyncTime, within five seconds.
		assertEquals(instanz.getLastSyncTime() + ESyncModusIntervalTime.Stunde.getPeriod(), plan.scheduledExecutionTime(),
				5_000);

		// Einstellungen: Wechsel auf manuell (wie updateBackendInstance), der geplante Lauf entfällt
		SyncConfigurationImpl manuell = config.clone();
		manuell.setSyncModus(ESyncModus.MANUELL);
		instanz.updateConfig(manuell);
		instanz.updateScheduler(true);
		// cancel() returns false for a task that is already cancelled. Because the plan lies an
		// hour ahead, false means updateScheduler cancelled it.
		assertFalse(plan.cancel(), "der alte Plan startet im manuellen Modus noch einen Lauf");
	}
}
