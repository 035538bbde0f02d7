/*
 * Builds uploader controls directly on the FX thread, without starting the client, after starting
 * the toolkit once. The backend is a dynamic proxy that answers three methods. The tests check
 * four things: an empty hour field reads as 0; a user-aborted upload with one file leaves every
 * button enabled and shows one item bar; choosing the second radio enables the time chooser; and
 * clicking a NEWFOLDER button neither selects it nor calls the listener.
 */
package com.alrorex.tpq.sync.gui;

import static com.alrorex.tpq.sync.gui.GuiTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alrorex.tpq.base.observable.ObservableListUploadFileDto;
import com.alrorex.tpq.base.observable.ObservableUploadFileDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FolderDto;
import com.alrorex.tpq.sync.backend.api.IUploaderBackendApi;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EBackendStatus;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.UploadTimeChooser;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.ViewUploadZeitpunkt;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu.FolderTreeMenuButtonListener;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu.UploaderTreeMenuFolderButton;
import com.alrorex.tpq.sync.gui.controls.upload.UploaderTitledPanelContent;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The one-time uploader's controls (not wired into the client), built headless on the FX thread. */
class UploaderGuiTest {

	@BeforeAll
	static void starteFx() {
		// fx posts through Platform.runLater, which needs a running toolkit. The empty runnable
		// only starts it.
		Platform.startup(() -> {
		});
	}

	@Test
	void leeresStundenfeldLaesstDieZeitLesbar() throws Exception {
		assertEquals(0, (int)fx(() -> {
			UploadTimeChooser chooser = new UploadTimeChooser();
			((TextField)chooser.lookup(".text-field")).setText("");
			return chooser.getHoure();
		}));
	}

	@Test
	void pausierterUploadLaesstFortsetzenUndLoeschen() throws Exception {
		File datei = Files.createTempFile(Files.createDirectories(Paths.get("target")), "upload", ".txt").toFile();
		ObservableListUploadFileDto liste = new ObservableListUploadFileDto();
		liste.addFile(new ObservableUploadFileDto(datei, "/Ordner"));
		// Every method other than the three below returns null. Called through the proxy, a method
		// with a primitive return type would then throw NullPointerException.
		IUploaderBackendApi backend = (IUploaderBackendApi)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class< ? >[] { IUploaderBackendApi.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getTs" -> TranslationService.getInstance();
				// SYNCHRONISATION_ABGEBROCHEN_BENUTZER is the status for a run the user stopped.
				// In that state the test expects no button to be disabled.
				case "getBackendStatus" -> EBackendStatus.SYNCHRONISATION_ABGEBROCHEN_BENUTZER;
				case "getUploadFileDtoObservableList" -> liste;
				default -> null;
			});
		UploaderTitledPanelContent content = fx(() -> new UploaderTitledPanelContent(backend));
		fx(() -> {
			// The button's user data goes into the failure message, to show which button was
			// disabled.
			content.lookupAll(".button").forEach(button -> assertFalse(button.isDisabled(), "" + button.getUserData()));
			assertEquals(1, content.lookupAll(".fileFolderUploadItemBar").size());
			return null;
		});
	}

	@Test
	void spaeterGibtUhrzeitUndDatumFrei() throws Exception {
		fx(() -> {
			ViewUploadZeitpunkt view = new ViewUploadZeitpunkt();
			view.getUploadTimeTime(); // "Sofort" ist gewählt
			// lookupAll returns a Set, so it is copied into a list. The second entry is then taken
			// as the "later" choice.
			RadioButton spaeter = (RadioButton)new ArrayList<>(view.lookupAll(".radio-button")).get(1);
			spaeter.setSelected(true);
			// The radio is both selected and clicked, so its click handler runs with the selection
			// already set.
			klick(spaeter);
			assertFalse(view.lookup(".uploadTimeChooser").isDisabled());
			return null;
		});
	}

	@Test
	void loeschenEinesNeuenOrdnersWaehltIhnNichtAus() throws Exception {
		ArrayList<UploaderTreeMenuFolderButton> ausgewaehlt = new ArrayList<>();
		fx(() -> {
			FolderDto ordner = new FolderDto();
			ordner.setName("Neu");
			// Built with null for the two middle references, a level of 0 and state NEWFOLDER. The
			// listener records each selection, so zero entries afterwards mean no selection was
			// reported.
			UploaderTreeMenuFolderButton button = new UploaderTreeMenuFolderButton(ordner, "/Neu", null, null,
				new FolderTreeMenuButtonListener() {
					public void onMenuButtonSelection(UploaderTreeMenuFolderButton selected) {
						ausgewaehlt.add(selected);
					}

					public void onDeleteFolder(UploaderTreeMenuFolderButton deleted, UploaderTreeMenuFolderButton parent) {
					}
				}, 0, UploaderTreeMenuFolderButton.EUploaderTreeMenuFolderState.NEWFOLDER);
			// The click goes to the inner ".button", not to the folder button itself.
			klick(button.lookup(".button"));
			assertFalse(button.isSelected());
			assertEquals(0, ausgewaehlt.size());
			return null;
		});
	}

	/**
	 * Fires a synthetic single primary click at (0,0) with no modifiers, marked synthesized and
	 * still-since-press.
	 */
	private static void klick(Node node) {
		node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
			false, false, false, false, true, false, false, true, false, true, null));
	}
}
