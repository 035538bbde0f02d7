/*
 * Tests the login check against a local test server, and tests that SyncBackendInstanceManager
 * writes two sync configurations to its ini file and restores them on a fresh start. The second
 * test changes process-wide state, the user.home property and the manager's static INSTANCE field.
 * It restores both in finally so later tests see the original values. Instances are destroyed
 * before each reset so their background work stops.
 */
package com.alrorex.tpq.sync.backend.impl;

import static com.alrorex.tpq.sync.backend.impl.Testumgebung.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.ILoginCredentialsCallback.Credentials;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModusIntervalTime;
import com.alrorex.tpq.sync.backend.core.SyncCore;
import com.alrorex.tpq.sync.backend.exceptions.IncorrectLoginException;
import com.alrorex.tpq.sync.backend.exceptions.WebServiceAccesFailedException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Anmeldung im Assistenten und die Datenräume in tpqSync-clientConfiguration.ini über einen Neustart. */
class AnmeldungUndKonfigurationTest {

	/**
	 * Each config built here uses the e-mail the server started by starteServer accepts, so only
	 * the password varies.
	 */
	private static SyncConfigurationImpl zugang(String passwort) {
		SyncConfigurationImpl config = new SyncConfigurationImpl();
		config.setEmail("a@b.de");
		config.setPasswort(passwort);
		return config;
	}

	@Test
	void assistentenAnmeldungScheitertMitPassendemFehler() throws Exception {
		String url = starteServer(ordner("anmeldung"));
		// A wrong password and an empty password fail with different message keys, which these
		// assertions pin down.
		assertEquals("tpq.sync.error.accessDenied",
				assertThrows(IncorrectLoginException.class, () -> SyncCore.testRemoteLogin(url, zugang("falsch"))).getMessageKey());
		assertEquals("tpq.sync.error.login.forgotPassword",
				assertThrows(IncorrectLoginException.class, () -> SyncCore.testRemoteLogin(url, zugang(""))).getMessageKey());
		// freierPort releases the port again, so nothing listens there and the login fails with a
		// connection error rather than a login error.
		String ohneServer = "http://localhost:" + freierPort();
		assertThrows(WebServiceAccesFailedException.class, () -> SyncCore.testRemoteLogin(ohneServer, zugang("pw")));
	}

	/**
	 * Zwei Datenräume wie aus dem Assistenten (ein dritter mit derselben URL wird abgewiesen), vom Manager geschrieben
	 * und nach einem Neustart wieder gelesen. Die URLs zeigen auf freie Ports: die Probeläufe und Zeitpläne der
	 * Instanzen erreichen keinen Server und fragen nichts ab.
	 */
	@Test
	void iniGibtNachNeustartDieselbenDatenraeumeZurueck() throws Exception {
		File home = ordner("ini");
		String altesHome = System.getProperty("user.home");
		// Reflection reaches the private static singleton so the test can discard it and force
		// init to build a new manager; the old one is kept for restoring.
		Field manager = SyncBackendInstanceManager.class.getDeclaredField("INSTANCE");
		manager.setAccessible(true);
		Object alterManager = manager.get(null);

		SyncConfigurationImpl global = datenraum("http://localhost:" + freierPort(), new File(home, "eins"), true);
		SyncBackendInstance.updateRemoteRootFolder(null, true, global);
		global.setSyncModus(ESyncModus.REGELMASSIG);
		global.setIntervalTime(ESyncModusIntervalTime.Stunde);
		SyncConfigurationImpl auswahl = datenraum("http://localhost:" + freierPort(), new File(home, "zwei"), false);
		// Keys are remote folder ids and values their paths; this config syncs only these two
		// folders, while the first one syncs everything.
		SyncBackendInstance.updateRemoteRootFolder(Map.of(11L, "Projekt", 12L, "Ablage/Verträge"), false, auswahl);
		auswahl.setSyncModus(ESyncModus.MANUELL);

		// The ini file is read back from this redirected home, so the manager must write it
		// relative to user.home.
		System.setProperty("user.home", home.getPath());
		try {
			manager.set(null, null);
			SyncBackendInstanceManager.init();
			// wie addNewInstance, ohne das Neuzeichnen des Hauptfensters
			SyncBackendInstanceManager.getInstance().internalAddSyncInstance(global);
			SyncBackendInstanceManager.getInstance().internalAddSyncInstance(auswahl);
			// derselbe Datenraum noch einmal (URL anders geschrieben): der Assistent fragt isInstanceExists, der Manager weist ab
			SyncConfigurationImpl nochmal = datenraum(global.getDatenraumUrl().toUpperCase(), new File(home, "drei"), true);
			assertTrue(SyncBackendInstanceManager.getInstance().isInstanceExists(nochmal));
			assertTrue(assertThrows(RuntimeException.class, () -> SyncBackendInstanceManager.getInstance().internalAddSyncInstance(nochmal))
					.getMessage().contains("ist bereits eingerichtet"));
			SyncBackendInstanceManager.getInstance().writeSyncConfigFile();
			String ini = Files.readString(new File(home, SyncConfigurationSymbols.TPQ_SYNC_CLIENT_CONFIGURATION_INI).toPath());
			// The global config remembers its password, yet that text must not occur in the file.
			assertFalse(ini.contains("Geheim-123"), "gemerktes Passwort steht im Klartext in der ini");

			// Destroying the instances before the second init stops what they started before the
			// manager is rebuilt from the file.
			beende();
			manager.set(null, null);
			SyncBackendInstanceManager.init();
			Map<String, SyncConfigurationImpl> gelesen = new HashMap<>();
			// Keyed by URL, because both configs share the name Testraum.
			SyncBackendInstanceManager.getInstance().getInstances().forEach(i -> gelesen.put(i.getConfig().getDatenraumUrl(), i.getConfig()));
			assertEquals(Set.of(global.getDatenraumUrl(), auswahl.getDatenraumUrl()), gelesen.keySet());
			vergleiche(global, gelesen.get(global.getDatenraumUrl()));
			vergleiche(auswahl, gelesen.get(auswahl.getDatenraumUrl()));
			// After reading, the remembered password must be back in clear even though the file
			// doesn't contain it as text.
			assertEquals("Geheim-123", gelesen.get(global.getDatenraumUrl()).getPasswort());
			String nichtGemerkt = gelesen.get(auswahl.getDatenraumUrl()).getPasswort();
			assertTrue(nichtGemerkt == null || nichtGemerkt.isEmpty(), "nicht gemerktes Passwort wurde gespeichert");
		} finally {
			beende();
			manager.set(null, alterManager);
			System.setProperty("user.home", altesHome);
		}
	}

	private static SyncConfigurationImpl datenraum(String url, File wurzel, boolean passwortMerken) {
		SyncConfigurationImpl config = zugang("Geheim-123");
		config.setDatenraumUrl(url);
		config.setPasswortMerken(passwortMerken);
		config.setDatenraumName("Testraum");
		config.setRootFolder(wurzel);
		return config;
	}

	/**
	 * Compares every stored field except the URL, which serves as the lookup key, and the
	 * password, which is checked separately.
	 */
	private static void vergleiche(SyncConfigurationImpl erwartet, SyncConfigurationImpl gelesen) {
		assertEquals(erwartet.getDatenraumName(), gelesen.getDatenraumName());
		assertEquals(erwartet.getEmail(), gelesen.getEmail());
		assertEquals(erwartet.isPasswortMerken(), gelesen.isPasswortMerken());
		assertEquals(erwartet.getRootFolder(), gelesen.getRootFolder());
		assertEquals(erwartet.getSyncModus(), gelesen.getSyncModus());
		assertEquals(erwartet.getSyncModusIntervalTime(), gelesen.getSyncModusIntervalTime());
		assertEquals(erwartet.isGlobaleSynchronisation(), gelesen.isGlobaleSynchronisation());
		assertEquals(erwartet.getSyncRemoteRootFolders(), gelesen.getSyncRemoteRootFolders());
	}

	private static void beende() {
		// This check lets the finally block run even when init never set a manager.
		if (SyncBackendInstanceManager.getInstance() != null) {
			SyncBackendInstanceManager.getInstance().getInstances().forEach(ISyncBackendInstance::destroy);
		}
	}

	@Test
	void anmeldedatenAlsTextOhnePasswort() {
		// The text form of Credentials must not contain the password.
		Credentials anmeldedaten = new Credentials();
		anmeldedaten.setPasswort("Geheim-123");
		assertFalse(anmeldedaten.toString().contains("Geheim-123"), "Passwort steht im Klartext im Text der Anmeldedaten");
	}
}
