package com.alrorex.tpq.sync.gui;

import static com.alrorex.tpq.sync.backend.impl.SyncConfigurationSymbols.*;
import static com.alrorex.tpq.sync.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorbevel.tools.config.PropertyFile;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;

import java.util.ArrayList;

import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/** The server refuses the remembered password; ChangeLoginDialog asks, and the accepted data is saved. */
class ReLoginGuiTest {

	@Test
	void acceptedLoginDataIsSavedEncrypted() throws Exception {
		writeIni(true, "veraltet");
		MainPanel window = launch();
		// manual mode: the dry run at start logs in with the stored password and is refused
		waitFor("the login dialog", () -> loginDialog(window) != null);
		fx(() -> {
			Window dialog = loginDialog(window);
			((TextInputControl)dialog.getScene().lookup("#textFieldPasswort")).setText(PASSWORT);
			find(dialog, Button.class).stream()
				.filter(button -> TranslationService.getInstance().translate("tpq.sync.button.label.speichern").equals(button.getText()))
				.findFirst().orElseThrow().fire();
			return null;
		});

		// The save does not land at once, so the test polls the ini until the decrypted value
		// equals PASSWORT.
		waitFor("the new password in the ini", () -> PASSWORT.equals(SyncConfigurationImpl.decryptPassword(
			PropertyFile.getForUser(TPQ_SYNC_CLIENT_CONFIGURATION_INI).get("sync.1." + propertyLoginPasswort, null))));
		ISyncBackendInstance instance = SyncBackendInstanceManager.getInstance().getInstances().iterator().next();
		assertEquals(PASSWORT, instance.getConfig().getPasswort());
	}

	/**
	 * Walks a copy of the window list. It returns the first showing window, other than the main
	 * one, that holds a "#textFieldPasswort" field, or null while there is none.
	 */
	private static Window loginDialog(MainPanel window) {
		for (Window other : new ArrayList<>(Window.getWindows())) {
			if (other != window && other.isShowing() && other.getScene().lookup("#textFieldPasswort") != null) {
				return other;
			}
		}
		return null;
	}
}
