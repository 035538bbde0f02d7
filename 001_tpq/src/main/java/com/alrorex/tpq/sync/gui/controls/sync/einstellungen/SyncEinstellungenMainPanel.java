/*
 * Builds the settings view with one collapsible panel per sync backend instance, or an info text
 * when there are none. Each panel's form edits go to an EinstellungenChangesHandler made for that
 * backend, which gets this panel as its reset handler; form edits are not written to the
 * configuration directly. init rebuilds everything from the instance manager, and both update and
 * reset just call it, so any input not yet handed on is discarded.
 */
package com.alrorex.tpq.sync.gui.controls.sync.einstellungen;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.ILoginCredentialsCallback.Credentials;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModusIntervalTime;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.AbstractContentWrapper;
import com.alrorex.tpq.sync.gui.controls.AbstractTitledPanel;
import com.alrorex.tpq.sync.gui.controls.LoginForm;
import com.alrorex.tpq.sync.gui.controls.TitledPanelDatenraumLabel;
import com.alrorex.tpq.sync.gui.controls.dialog.DialogHelper;
import com.alrorex.tpq.sync.gui.controls.sync.localRootFolder.LocalRootFolderChooser;
import com.alrorex.tpq.sync.gui.controls.sync.modus.ISyncModusChangeHandler;
import com.alrorex.tpq.sync.gui.controls.sync.modus.SyncModusChooser;
import com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree.OnlineFolderTreeView;
import com.alrorex.tpq.sync.gui.handler.EinstellungenChangesHandler;
import com.alrorex.tpq.sync.gui.handler.IEinstellungenResetHandler;

import java.util.Collection;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Einstellungen je Datenraum: Anmeldedaten, lokaler Ordner, Online-Ordner, Synchronisationsmodus und Löschen.
 */
public class SyncEinstellungenMainPanel extends AbstractContentWrapper implements IEinstellungenResetHandler {

	/**
	 * Lives as long as the panel; init clears and refills its panes rather than creating a new
	 * accordion.
	 */
	final Accordion accordion;

	public SyncEinstellungenMainPanel() {

		super(TranslationService
				.getInstance()
				.translate(
						"tpq.sync.mainpanel.caption.einstellungen"));

		accordion = new Accordion();

		init();

	}

	public void init() {

		// A minimum width of 0 and an unbounded maximum width let the accordion shrink and grow
		// with its container.
		accordion.setMinWidth(0.0);
		accordion.setMaxWidth(Double.MAX_VALUE);
		// Clearing first keeps repeated init calls from adding duplicate panels.
		accordion.getPanes().clear();

		Collection<ISyncBackendInstance> instances = SyncBackendInstanceManager
				.getInstance().getInstances();

		// A size is never negative, so this is the empty case; the early return leaves the
		// accordion cleared and not shown.
		if (instances.size() <= 0) {

			// Wenn nichts vorhanden ist, Info anzeigen
			StackPane wrapper = new StackPane();
			wrapper.setAlignment(Pos.CENTER);

			Text text = new Text(TranslationService.getInstance().translate(
					"tpq.sync.info.datenraum.notFound"));
			StackPane.setMargin(text, new Insets(10, 0, 0, 0));

			wrapper.getChildren().add(text);

			setContent(wrapper);
			return;

		}

		// Nur bei genau einer Instanz direkt aufklappen
		final boolean initContentAndExpand = instances.size() == 1;

		for (ISyncBackendInstance backend : instances) {
			accordion.getPanes().add(new SyncEinstellungenTitledPanel(backend, initContentAndExpand));
		}

		setContent(accordion);

		if (initContentAndExpand) {
			// With a single instance, its only panel is opened; with two or more, none is expanded
			// here.
			accordion.setExpandedPane(accordion.getPanes().get(0));
		}

	}

	public void update() {
		init();
	}

	/**
	 * Abbrechen im Speichern-Dialog: die Formulare zeigen wieder die gespeicherten Werte.
	 */
	@Override
	public void reset() {
		init();
	}

	private class SyncEinstellungenTitledPanel extends AbstractTitledPanel {

		public SyncEinstellungenTitledPanel(ISyncBackendInstance backend, boolean initContentAndStart) {
			super(backend, initContentAndStart);
			// GRAPHIC_ONLY hides the title text, so the header shows only the data room label set
			// below.
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			setGraphic(new TitledPanelDatenraumLabel(backend.getConfig().getDatenraumName()));
		}

		@Override
		protected void initContent(final ISyncBackendInstance backend) {
			// Captured by the lambdas below, all of which write into the same changesHandler.
			final SyncConfigurationImpl config = backend.getConfig();
			final EinstellungenChangesHandler changesHandler = new EinstellungenChangesHandler(backend, SyncEinstellungenMainPanel.this);

			// Mit den aktuellen Werten vorbelegen, damit nur geänderte Werte abweichen
			changesHandler.setEMail(config.getEmail());
			changesHandler.setPasswort(config.getPasswort());
			changesHandler.setPasswortMerken(config.isPasswortMerken());
			// The seeds pass false as the second argument; the chooser callbacks below pass true
			// only for the value that actually changed.
			changesHandler.setSyncModus(config.getSyncModus(), false);
			changesHandler.setIntervalTime(config.getSyncModusIntervalTime(), false);

			VBox content = new VBox();
			content.setSpacing(10);
			content.getStyleClass().add("titledPanelContent");

			// Anmeldedaten, die Datenraum-URL ist fest
			Credentials credentials = new Credentials();
			// A separate Credentials object holds the form's bound values; its property listeners
			// forward each edit to the changes handler.
			credentials.setEmail(config.getEmail());
			credentials.setPasswort(config.getPasswort());
			credentials.setPasswortMerken(config.isPasswortMerken());
			LoginForm loginForm = new LoginForm(null, false);
			loginForm.setDatenraumUrl(config.getDatenraumUrl());
			loginForm.DatenraumUrlDisabled(true);
			loginForm.bindEMAil(credentials.emailProperty());
			loginForm.bindPassword(credentials.passwordProperty());
			loginForm.bindPasswordMerken(credentials.passwortMerkenProperty());
			// Property listeners fire only on a change, so the values seeded above are not
			// reported again.
			credentials.emailProperty().addListener((observable, oldValue, newValue) -> changesHandler.setEMail(newValue));
			credentials.passwordProperty().addListener((observable, oldValue, newValue) -> changesHandler.setPasswort(newValue));
			credentials.passwortMerkenProperty().addListener((observable, oldValue, newValue) -> changesHandler.setPasswortMerken(newValue));

			// The chooser starts at the stored path and passes a newly chosen folder to the
			// changes handler.
			LocalRootFolderChooser localRootFolderChooser = new LocalRootFolderChooser(config.getRootFolderPfad(),
					folder -> changesHandler.setLocalRootFolder(folder), config);

			OnlineFolderTreeView onlineFolderTree = new OnlineFolderTreeView();
			// Equal minimum and maximum heights of 200 fix the tree's height inside the VBox.
			onlineFolderTree.setMinHeight(200);
			onlineFolderTree.setMaxHeight(200);
			onlineFolderTree.init(backend.getRemoteFolderBrowser(), config, true);
			// Global sync and a single remote folder are reported through different handler
			// methods.
			onlineFolderTree.setOnlineFolderTreeChangedHandler((selectedFolder, isGlobalSync) -> {
				if (isGlobalSync) {
					changesHandler.setGlobalSync(true);
				} else {
					changesHandler.setRemoteFolder(selectedFolder);
				}
			});

			SyncModusChooser syncModusChooser = new SyncModusChooser(config.getSyncModus(), config.getSyncModusIntervalTime(),
					SyncModusChooser.ESyncModusChooserDisplayState.normal);
			syncModusChooser.setModusChangedEventHandler(new ISyncModusChangeHandler() {
				@Override
				public void onModusChanged(ESyncModus newModus, ESyncModusIntervalTime newSyncIntervalTime) {
					// The unchanged value is set first with false, and the changed one last with
					// true, mirrored in the interval callback below; a mode switch, for example,
					// ends with the mode passed as true.
					changesHandler.setIntervalTime(newSyncIntervalTime, false);
					changesHandler.setSyncModus(newModus, true);
				}

				@Override
				public void onSyncIntervalTimeChanged(ESyncModus newModus, ESyncModusIntervalTime newSyncIntervalTime) {
					changesHandler.setSyncModus(newModus, false);
					changesHandler.setIntervalTime(newSyncIntervalTime, true);
				}
			});

			Button deleteButton = new Button(TranslationService.getInstance().translate("tpq.sync.einstellungen.button.delete"));
			// Deletion happens only through the confirm dialog, which also receives the data room
			// name as its last argument.
			deleteButton.setOnAction(event -> TranslationService.getInstance().showConfirmDialog(null,
					"tpq.sync.dialog.title.datenraumLoeschen", "tpq.sync.einstellungen.delete.confirm", new DialogHelper.IConfirmHandler() {
						@Override
						public void onOk() {
							// Removes the data room for this panel's config through the instance
							// manager.
							SyncBackendInstanceManager.getInstance().deleteDatenraum(config);
						}

						@Override
						public void onCancel() {
							// nichts löschen
						}
					}, config.getDatenraumName()));

			// Each section is a bold caption followed by its control, with the delete button last.
			content.getChildren().addAll(
					createSectionLabel("tpq.sync.einstellungen.label.login"), loginForm,
					createSectionLabel("tpq.sync.einstellungen.label.localRootFolder"), localRootFolderChooser,
					createSectionLabel("tpq.sync.einstellungen.label.onlineFolder"), onlineFolderTree,
					createSectionLabel("tpq.sync.einstellungen.label.syncModus"), syncModusChooser,
					deleteButton);
			setContent(content);
		}

		private Label createSectionLabel(String messageKey) {
			Label label = new Label(TranslationService.getInstance().translate(messageKey));
			// The style class supplies the bold caption look from the style sheet.
			label.getStyleClass().add("modusLabelBold");
			return label;
		}
	}
}
