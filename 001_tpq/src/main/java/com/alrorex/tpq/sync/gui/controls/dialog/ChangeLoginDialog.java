/*
 * Shows a modal dialog for re-entering login credentials and blocks the calling thread until the
 * user saves or cancels. showLoginDialog queues loginDialog on the FX application thread, then
 * polls a shared DialogResult under its monitor until onResult marks it available. The form is
 * bound to the properties of the passed Credentials, and saving returns that same object, while
 * cancelling or closing the window returns null. Call it from a thread other than the FX
 * application thread: the queued dialog only runs there, so waiting on that thread would never see
 * a result.
 */
package com.alrorex.tpq.sync.gui.controls.dialog;

import com.alrorex.tpq.sync.backend.core.ILoginCredentialsCallback.Credentials;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.LoginForm;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ChangeLoginDialog {

	/**
	 * Records the last button pressed in any ChangeLoginDialog: true after save, false after
	 * cancel; closing the window leaves it unchanged.
	 */
	private static boolean value = false;

	/**
	 * Hand-off object between the FX thread and the waiting caller: available turns true once, and
	 * credentials stays null when the user cancelled.
	 */
	protected static class DialogResult {

		protected boolean available;
		protected Credentials credentials;

		public void setCredentials(Credentials credentials) {

			this.credentials = credentials;

			// Nach einem Request zum Login soll sich die Instanz anmelden
			if (this.credentials != null) {
				this.credentials.setLoginAfterRequest(true);
			}

		}

	}

	public static Credentials showLoginDialog(final Stage primaryStage,
			final Credentials credentials, final String message) {
		final DialogResult result = new DialogResult();

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				loginDialog(primaryStage, result, credentials, message);
			}
		});

		// Each pass waits up to 300 ms on the monitor, then sleeps another 300 ms, so a result is
		// noticed roughly within 600 ms; notifyAll only shortens the wait part.
		while (!result.available) {
			try {
				synchronized (result) {
					result.wait(300);
					Thread.sleep(300);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting; the credentials are then returned
				// as they stand, null if no result arrived yet.
				Thread.currentThread().interrupt();
				break;
			}
		}

		return result.credentials;
	}

	private static void loginDialog(final Stage primaryStage,
			final DialogResult result, final Credentials credentials,
			final String message) {

		final Stage stage = DialogHelper
				.createStage(TranslationService
						.getInstance()
						.translate("tpq.sync.dialog.title.LogindatenAndern"));

		// Closing with the window's close button counts as cancel: null is published, and value is
		// left as it was.
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent event) {
				onResult(result, null);
			}
		});

		VBox contentWrapper = new VBox();
		Label label = new Label(message);
		label.setAlignment(Pos.TOP_CENTER);
		label.setWrapText(true);
		label.autosize();
		VBox.setMargin(label, new Insets(0, 0, 10, 0));
		contentWrapper.getChildren().add(label);

		final LoginForm loginform = new LoginForm(null, false);

		// Datenraum URL befüllen
		loginform.setDatenraumUrl(credentials.getDatenraumUrl());
		// The URL is taken from the credentials and locked, so only email, password and the
		// remember flag can be edited.
		loginform.DatenraumUrlDisabled(true);

		// Databinding
		loginform.bindEMAil(credentials.emailProperty());
		// These bindings target the passed Credentials, the same instance the save handler later
		// returns.
		loginform.bindPassword(credentials.passwordProperty());
		loginform.bindPasswordMerken(credentials.passwortMerkenProperty());

		contentWrapper.getChildren().add(loginform);

		Button yesbtn = new Button(TranslationService.getInstance().translate(
				"tpq.sync.button.label.speichern"));
		yesbtn.setAlignment(Pos.BASELINE_RIGHT);
		yesbtn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {

				// Stage.close() does not fire the close-request handler, so closing here first
				// does not publish a null result before the credentials.
				value = true;
				stage.close();

				if (result != null) {

					synchronized (result) {
						onResult(result, credentials);
					}

				}

			}
		});

		Button noBtn = new Button(TranslationService.getInstance().translate(
				"tpq.sync.button.label.abbrechen"));
		noBtn.setFocusTraversable(true);
		noBtn.setAlignment(Pos.BASELINE_RIGHT);
		noBtn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {

				value = false;

				if (result != null) {

					synchronized (result) {
						onResult(result, null);
					}

				}

				// Cancel publishes null first, then closes; close() again skips the close-request
				// handler.
				stage.close();
			}
		});

		HBox buttonBar = DialogHelper.createButtonBar(yesbtn, noBtn);

		// Zusammenbauen des Contents
		BorderPane borderpane = new BorderPane();
		borderpane.setPadding(new Insets(10));
		borderpane.getStyleClass().add("main_panel");
		borderpane.setCenter(contentWrapper);
		borderpane.setBottom(buttonBar);

		// initStage only shows the stage and returns at once; the waiting happens in
		// showLoginDialog on the caller's thread.
		DialogHelper.initStage(primaryStage, stage,
				DialogHelper.createScene(borderpane));

	}

	/**
	 * Sets the credentials (which marks a non-null set for login after the request), flips
	 * available and wakes waiters, all under result's monitor so the waiting loop sees both
	 * together.
	 */
	private static void onResult(DialogResult result, Credentials credentials) {
		synchronized (result) {
			result.setCredentials(credentials);
			result.available = true;
			result.notifyAll();
		}
	}

	/**
	 * @return boolean for yes or no (submit or cancel)
	 */
	public static boolean getValue() {
		// False until a save is pressed in this class's dialog.
		return value;
	}

	public class ILoginHandler {

	}

}
