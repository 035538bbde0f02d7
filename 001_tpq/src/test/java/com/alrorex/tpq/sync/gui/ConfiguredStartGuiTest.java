/*
 * Runs five tests in @Order sequence against one client window, launched once with an ini that
 * holds one data room in MANUELL mode. Each test builds on the state the earlier ones leave
 * behind. Every look at the scene graph runs on the FX thread through fx and find. Test 2 saves
 * REGELMASSIG with interval Tag and checks it in two places: the first backend instance's config
 * and the ini keys under "sync.1.". Test 4 relies on that save. Switching back to MANUELL is then
 * a real change, so the save bar must stay.
 */
package com.alrorex.tpq.sync.gui;

import static com.alrorex.tpq.sync.gui.GuiTestSupport.*;
import static com.alrorex.tpq.sync.backend.impl.SyncConfigurationSymbols.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorbevel.tools.config.PropertyFile;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModusIntervalTime;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstance;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.controls.MainMenu.EMainMenuButton;
import com.alrorex.tpq.sync.gui.controls.assistent.AssistentMainPanel;
import com.alrorex.tpq.sync.gui.controls.sync.einstellungen.SyncEinstellungenMainPanel;
import com.alrorex.tpq.sync.gui.controls.sync.info.SyncInfoMainPanel;
import com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree.OnlineFolderTreeItem;
import com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree.OnlineFolderTreeView;
import com.alrorex.tpq.sync.gui.controls.sync.status.SyncStatusMainPanel;

import java.io.File;
import java.util.Collections;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One data room (manual mode, stand-in server) in the user's ini: the window starts on the status view, one save in
 * the settings view changes the stored configuration, and the info view shows the info text.
 */
@TestMethodOrder( MethodOrderer.OrderAnnotation.class )
class ConfiguredStartGuiTest {

	/**
	 * The one window shared by every test in the class. It is set in start and never replaced.
	 */
	static MainPanel window;

	@BeforeAll
	static void start() throws Exception {
		// The ini must exist before launch, because what the window opens on depends on whether it
		// names a data room.
		writeIni(true);
		window = launch();
	}

	@Test
	@Order( 1 )
	void opensOnTheStatusViewWithTheDataRoom() throws Exception {
		// The view is built after the window shows, so the test polls instead of asserting at
		// once.
		waitFor("the status view", () -> find(window, SyncStatusMainPanel.class).size() == 1);
		assertTrue(fx(() -> find(window, AssistentMainPanel.class).isEmpty()), "no assistant");
		// The status view counts as naming the room when some Label's text equals DATENRAUM
		// ("Testraum") exactly.
		assertTrue(fx(() -> find(window, Label.class).stream().anyMatch(label -> DATENRAUM.equals(label.getText()))),
			"the status view names the data room");
	}

	@Test
	@Order( 2 )
	void savingTheSettingsViewStoresTheNewSyncMode() throws Exception {
		open(EMainMenuButton.SYNCEINSTELLUNGEN);
		// The next step looks up the radio buttons, so the wait covers them as well as the panel.
		waitFor("the sync mode choice in the settings view", () -> find(window, SyncEinstellungenMainPanel.class).size() == 1
			&& !find(window, RadioButton.class).isEmpty());
		fx(() -> {
			for (RadioButton radio : find(window, RadioButton.class)) {
				// The mode radios are told apart by the identity of their user data, not by their
				// text.
				if (radio.getUserData() == ESyncModus.REGELMASSIG) {
					radio.fire();
				}
			}
			for (ComboBox< ? > interval : find(window, ComboBox.class)) {
				// Any ComboBox whose items contain Tag is taken as the interval choice, and Tag is
				// selected by its index.
				if (interval.getItems().contains(ESyncModusIntervalTime.Tag)) {
					interval.getSelectionModel().select(interval.getItems().indexOf(ESyncModusIntervalTime.Tag));
				}
			}
			// fx takes a Callable, so a block with no result returns null.
			return null;
		});
		// The save bar is looked up by id and waited for, because it is only found once the
		// changes above have been registered.
		waitFor("the save bar", () -> window.getScene().lookup("#Speichern") != null);
		fx(() -> {
			Node save = window.getScene().lookup("#Speichern");
			// The save node is clicked through a synthetic event, not fire. The event is a single
			// primary click at (0,0) with no modifier keys, marked synthesized and
			// still-since-press, with no pick result.
			save.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, true, null));
			return null;
		});

		// No wait is needed here. fx blocks until the click task has finished on the FX thread, so
		// handlers that ran during the click have already run.
		SyncConfigurationImpl config = SyncBackendInstanceManager.getInstance().getInstances().iterator().next().getConfig();
		assertEquals(ESyncModus.REGELMASSIG, config.getSyncModus());
		assertEquals(ESyncModusIntervalTime.Tag, config.getSyncModusIntervalTime());
		PropertyFile ini = PropertyFile.getForUser(TPQ_SYNC_CLIENT_CONFIGURATION_INI);
		// The ini stores the mode by its label and the interval by toString, both under the prefix
		// "sync.1.".
		assertEquals(ESyncModus.REGELMASSIG.getLabel(), ini.get("sync.1." + propertyConfigSyncModus, null));
		assertEquals(ESyncModusIntervalTime.Tag.toString(), ini.get("sync.1." + propertyConfigIntervallTime, null));
	}

	@Test
	@Order( 3 )
	void theInfoViewShowsTheInfoText() throws Exception {
		open(EMainMenuButton.APPINFO);
		// A non-null document means the WebView has loaded its content, so its text can be read.
		waitFor("the info text in the web view", () -> find(window, SyncInfoMainPanel.class).size() == 1
			&& find(window, WebView.class).size() == 1 && find(window, WebView.class).get(0).getEngine().getDocument() != null);
		String text = fx(() -> find(window, WebView.class).get(0).getEngine().getDocument().getDocumentElement().getTextContent());
		assertTrue(text.contains("TPQ Sync gleicht Ordner eines Datenraums"), text);
	}

	@Test
	@Order( 4 )
	void dieSpeicherleisteBleibtSolangeEineAenderungOffenIst() throws Exception {
		open(EMainMenuButton.SYNCEINSTELLUNGEN);
		waitFor("the sync mode choice in the settings view", () -> !find(window, RadioButton.class).isEmpty());
		fx(() -> {
			// orElseThrow makes the test fail if no radio carries MANUELL.
			find(window, RadioButton.class).stream().filter(radio -> radio.getUserData() == ESyncModus.MANUELL).findFirst().orElseThrow().fire();
			TextInputControl mail = (TextInputControl)window.getScene().lookup("#textFieldMail");
			mail.setText("andere@example.org");
			mail.setText("user@example.org");
			return null;
		});
		// This is checked straight after the changes, with no wait.
		assertTrue(fx(() -> window.getScene().lookup("#Speichern") != null), "the changed sync mode is still unsaved");
	}

	@Test
	@Order( 5 )
	void einAbgewaehlterOrdnerZeigtBeimAufklappenSeineUnterordner() throws Exception {
		SyncConfigurationImpl config = SyncBackendInstanceManager.getInstance().getInstances().iterator().next().getConfig();
		new File(new File(config.getRootFolderPfad()).getParentFile(), "server/A/B").mkdirs();
		// The folders and this update come before the settings view is opened.
		SyncBackendInstance.updateRemoteRootFolder(Collections.singletonMap(1L, "A"), false, config);
		open(EMainMenuButton.SYNCEINSTELLUNGEN);
		waitFor("the online folder tree", () -> !find(window, OnlineFolderTreeView.class).isEmpty());
		assertEquals(1, (int)fx(() -> {
			// Folder A is taken as the first child of the tree's root. Its checkbox is fired
			// before it is expanded.
			TreeItem<String> ordnerA = find(window, OnlineFolderTreeView.class).get(0).getRoot().getChildren().get(0);
			((OnlineFolderTreeItem)ordnerA).getCheckBox().fire();
			ordnerA.setExpanded(true);
			// The expected count is 1: just subfolder B.
			return ordnerA.getChildren().size();
		}), "folder A shows its subfolder B");
	}

	/** A click on the main menu button. */
	private static void open(EMainMenuButton button) throws Exception {
		// The menu button is found by "#" plus the enum's id and cast to ButtonBase, so fire acts
		// as a click.
		fx(() -> {
			((ButtonBase)window.getScene().lookup("#" + button.getId())).fire();
			return null;
		});
	}
}
