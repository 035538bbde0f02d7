/*
 * Holds the settings of one data room as plain fields with getters and setters: login data, local
 * root folder path, sync mode and interval, and the selected remote folders. The immutable flag is
 * a marker that makeImmutable sets and isImmutable reads; clone returns an unmarked copy with its
 * own folder map. The static helpers copy entered credentials into a config and turn a password
 * into a Base64 AES text and back, using the class's constant key.
 */
package com.alrorex.tpq.sync.backend.core;

import com.dorbevel.tools.crypto.CryptoHelper;
import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.backend.core.ILoginCredentialsCallback.Credentials;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModusIntervalTime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Konfiguration eines Datenraums. makeImmutable() markiert die Konfiguration einer laufenden Instanz; clone() liefert eine
 * unmarkierte Kopie zum Bearbeiten.
 */
public class SyncConfigurationImpl implements ISyncConfiguration, Cloneable {

	/* Schlüssel, mit dem gemerkte Passwörter in der Konfigurationsdatei abgelegt werden */
	private static final SecretKeySpec PASSWORD_KEY = new SecretKeySpec("TpqSync#Passwort".getBytes(StandardCharsets.UTF_8), "AES");

	protected String datenraumUrl;
	protected String datenraumName;
	protected String email;
	protected String passwort;
	protected boolean passwortMerken;
	protected String rootFolderPfad;
	protected ESyncModus syncModus;
	protected ESyncModusIntervalTime intervalTime;
	protected boolean globaleSynchronisation;
	/**
	 * Insertion-ordered map from remote folder ID to path; getSyncRemoteRootFolders hides it while
	 * global sync is on.
	 */
	protected Map<Long, String> syncRemoteRootFolders = new LinkedHashMap<Long, String>();
	protected boolean immutable;

	@Override
	public void makeImmutable() {
		// Nothing in this class clears the flag again on the same object; only clone hands out a
		// copy with it set to false.
		immutable = true;
	}

	@Override
	public boolean isImmutable() {
		return immutable;
	}

	@Override
	public SyncConfigurationImpl clone() {
		try {
			// super.clone copies the fields shallowly, so the map is replaced with its own copy;
			// otherwise folder edits on the copy would also change this object.
			SyncConfigurationImpl copy = (SyncConfigurationImpl) super.clone();
			copy.syncRemoteRootFolders = new LinkedHashMap<Long, String>(syncRemoteRootFolders);
			// The copy can be edited even when this instance is marked.
			copy.immutable = false;
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public String getDatenraumUrl() {
		return datenraumUrl;
	}

	public void setDatenraumUrl(String datenraumUrl) {
		this.datenraumUrl = datenraumUrl;
	}

	@Override
	public String getDatenraumName() {
		return datenraumName;
	}

	public void setDatenraumName(String datenraumName) {
		this.datenraumName = datenraumName;
	}

	@Override
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getPasswort() {
		return passwort;
	}

	public void setPasswort(String passwort) {
		this.passwort = passwort;
	}

	@Override
	public boolean isPasswortMerken() {
		return passwortMerken;
	}

	public void setPasswortMerken(boolean passwortMerken) {
		this.passwortMerken = passwortMerken;
	}

	@Override
	public File getRootFolder() {
		// Only the path string is stored; each call builds a new File, or returns null when no
		// folder is set.
		return (rootFolderPfad == null) ? null : new File(rootFolderPfad);
	}

	public void setRootFolder(File rootFolder) {
		// The absolute path is stored, so a relative File is resolved against the working
		// directory at the moment of this call.
		setRootFolderPfad((rootFolder == null) ? null : rootFolder.getAbsolutePath());
	}

	public String getRootFolderPfad() {
		return rootFolderPfad;
	}

	public void setRootFolderPfad(String rootFolderPfad) {
		this.rootFolderPfad = rootFolderPfad;
	}

	public ESyncModus getSyncModus() {
		return syncModus;
	}

	public void setSyncModus(ESyncModus syncModus) {
		this.syncModus = syncModus;
	}

	public ESyncModusIntervalTime getSyncModusIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(ESyncModusIntervalTime intervalTime) {
		this.intervalTime = intervalTime;
	}

	@Override
	public boolean isGlobaleSynchronisation() {
		return globaleSynchronisation;
	}

	public void setGlobaleSynchronisation(boolean globaleSynchronisation) {
		this.globaleSynchronisation = globaleSynchronisation;
	}

	/**
	 * Bei globaler Synchronisation ist der einzige Ordner die Wurzel des Datenraums ("").
	 */
	@Override
	public Map<Long, String> getSyncRemoteRootFolders() {
		// Global sync replaces the stored selection with a single entry, ID 0 mapped to the root
		// path; the stored map is kept and applies again once global sync is switched off.
		if (globaleSynchronisation) {
			return Collections.singletonMap(0L, "");
		}
		// Callers get a read-only view; changes go through setSyncRemoteRootFolders.
		return Collections.unmodifiableMap(syncRemoteRootFolders);
	}

	public void setSyncRemoteRootFolders(Map<Long, String> syncRemoteRootFolders) {
		// The given map is copied, so later changes by the caller don't reach the config; null
		// becomes an empty map.
		this.syncRemoteRootFolders = (syncRemoteRootFolders == null) ? new LinkedHashMap<Long, String>()
				: new LinkedHashMap<Long, String>(syncRemoteRootFolders);
	}

	public boolean isSelectedSyncRemoteFolder(String path) {
		// Matches against the paths, not the IDs; with global sync, only the root path of the data
		// room matches.
		return path != null && getSyncRemoteRootFolders().containsValue(path);
	}

	/**
	 * Übernimmt die Anmeldedaten in die Konfiguration, auch in die einer laufenden Synchronisation, damit diese
	 * und alle weiteren mit den neuen Daten angemeldet werden.
	 * 
	 * @return die übergebene Konfiguration
	 */
	public static SyncConfigurationImpl updateConfigFromCredentials(SyncConfigurationImpl config, Credentials credentials) {
		config.setEmail(credentials.getEmail());
		config.setPasswort(credentials.getPasswort());
		// Here the remember flag is a Boolean; null leaves the stored choice unchanged, while
		// e-mail and password are always overwritten.
		if (credentials.isPasswortMerken() != null) {
			config.setPasswortMerken(credentials.isPasswortMerken());
		}
		return config;
	}

	public static String encryptPassword(String passwort) {
		// Null and empty input are returned as they are, without touching the cipher.
		if (StringHelper.isEmpty(passwort)) {
			return passwort;
		}
		try {
			// Both directions ask for plain "AES", so they get the same provider default mode and
			// padding and can read each other's output.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, PASSWORD_KEY);
			// The cipher bytes are Base64-encoded to keep them as text; decryptPassword reverses
			// this with the JDK decoder.
			return CryptoHelper.encodeBase64(cipher.doFinal(passwort.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			throw new RuntimeException("Passwort konnte nicht verschlüsselt werden", ex);
		}
	}

	public static String decryptPassword(String verschlusselt) {
		if (StringHelper.isEmpty(verschlusselt)) {
			return verschlusselt;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, PASSWORD_KEY);
			// A bad Base64 string, a wrong key or damaged cipher text all return null here instead
			// of throwing.
			return new String(cipher.doFinal(Base64.getDecoder().decode(verschlusselt)), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			// nicht lesbares Passwort: der Benutzer wird erneut gefragt
			return null;
		}
	}
}
