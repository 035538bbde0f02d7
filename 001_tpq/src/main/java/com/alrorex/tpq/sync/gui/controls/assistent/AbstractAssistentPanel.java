/*
 * Base for a multi-step assistant panel: a progress bar on top, the current step's view in the
 * center, and a bar with back, forward and cancel buttons at the bottom. All three buttons share
 * one action handler, which maps the clicked node's id to an EAssistentContinueDialogButton. It
 * then calls the subclass's showLastView, showNextView or finishAssistent, or closes the
 * assistant. Subclasses build each step by passing items from createFortschrittsItems to
 * setFortschrittsanzeige and then calling setContent; showViewAbschluss also turns the forward
 * button into a finish button, and changeContinueDialogToNormalState undoes that. testLogin writes
 * the entered credentials into a configuration, checks them remotely and reports any failure in a
 * dialog.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import com.alrorex.tpq.base.api.TpqException;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncCore;
import com.alrorex.tpq.sync.backend.core.SyncCoreException;
import com.alrorex.tpq.sync.backend.exceptions.IncorrectLoginException;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.TpqSyncGui;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.assistent.wiederkehrend.ESyncAssistentWiederkehrendView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public abstract class AbstractAssistentPanel extends BorderPane {

	/**
	 * Both handlers are supplied by the panel's owner; while either is unset, closing or returning
	 * to the welcome view only prints a message to stderr.
	 */
	private ISyncAssistentCloseHandler	assistentCloseHandler;
	private ISyncAssistentShowWelcomeViewHandler	assistentShowWelcomeHandler;

	/**
	 * Created in a field initializer, so it already exists when the constructor builds the buttons
	 * that register it; it dispatches on the source node's id rather than on the button object.
	 */
	private EventHandler<ActionEvent>	actionHandler	= new EventHandler<ActionEvent>() {
															@Override
															public void handle(ActionEvent event) {
																onContinueButtonAction(event);
															}
														};
	private HBox							continueDialogWrapper;
	/**
	 * Kept as a field because it is the only button whose text and id switch between the forward
	 * and finish states.
	 */
	private Button							forwardBtn;

	public AbstractAssistentPanel() {
		// The button bar is visible from the start; hideContinueDialog removes it and
		// showContinueDialog puts the same instance back.
		showContinueDialog();
	}

	protected void onContinueButtonAction(ActionEvent event) {
		// The id is read rather than the button itself, so the forward button reports finish once
		// changeContinueDialogToFinishState has rewritten its id.
		if (event.getSource() instanceof Node) {
			EAssistentContinueDialogButton btn = EAssistentContinueDialogButton.getById(((Node) event.getSource()).getId());
			switch (btn) {
			case backward:
				this.showLastView();
				break;
			case forward:
				this.showNextView();
				break;
			case cancel:
				// With at least one stored sync configuration, cancel only closes the assistant
				// without hiding the window (false); with none, the whole application shuts down.
				if (SyncBackendInstanceManager.getInstance().hasSyncConfigurations()) {
					assistentClose(false);
				} else {
					TpqSyncGui.shutdown();
				}
				break;
			case finish:
				this.finishAssistent();
				break;
			}
		}
	}

	/**
	 * Schliesst den Assistent ab.
	 */
	protected abstract boolean finishAssistent();

	/**
	 * Zeigt die vorige Ansicht an.
	 */
	protected abstract void showLastView();

	/**
	 * Zeigt die nächste Ansicht an.
	 */
	protected abstract void showNextView();

	public void setFortschrittsanzeige(FortschrittsItem... items) {
		this.setTop(new Fortschrittsanzeige(items));
	}

	/**
	 * Ids come from EAssistentContinueDialogButton.getId so that onContinueButtonAction can map
	 * clicks back; the buttons are fixed at 150 by 30, right-aligned, and appear in the order
	 * backward, forward, cancel.
	 */
	private void initContinueDialog() {
		continueDialogWrapper = new HBox();
		continueDialogWrapper.getStyleClass().add("dockDialog");
		continueDialogWrapper.setSpacing(10);
		continueDialogWrapper.setPrefHeight(50);
		continueDialogWrapper.setAlignment(Pos.CENTER_RIGHT);

		Button cancelBtn = new Button(EAssistentContinueDialogButton.cancel.getText());
		cancelBtn.setId(EAssistentContinueDialogButton.cancel.getId());
		cancelBtn.setMinWidth(150);
		cancelBtn.setMaxWidth(150);
		cancelBtn.setMinHeight(30);
		cancelBtn.setMaxHeight(30);
		cancelBtn.getStyleClass().add("dockDialogButton");
		cancelBtn.setOnAction(actionHandler);

		Button backwardBtn = new Button(EAssistentContinueDialogButton.backward.getText());
		backwardBtn.setId(EAssistentContinueDialogButton.backward.getId());
		backwardBtn.setMinWidth(150);
		backwardBtn.setMaxWidth(150);
		backwardBtn.setMinHeight(30);
		backwardBtn.setMaxHeight(30);
		backwardBtn.getStyleClass().add("dockDialogButton");
		backwardBtn.setOnAction(actionHandler);

		this.forwardBtn = new Button(EAssistentContinueDialogButton.forward.getText());
		forwardBtn.setId(EAssistentContinueDialogButton.forward.getId());
		forwardBtn.setMinWidth(150);
		forwardBtn.setMaxWidth(150);
		forwardBtn.setMinHeight(30);
		forwardBtn.setMaxHeight(30);
		forwardBtn.getStyleClass().addAll("dockDialogButton", "orange");
		forwardBtn.setOnAction(actionHandler);

		continueDialogWrapper.getChildren().addAll(backwardBtn, forwardBtn, cancelBtn);
	}

	public void showContinueDialog() {
		// Lazy creation means repeated hide and show calls reuse the same buttons and keep the
		// forward button's current state.
		if (this.continueDialogWrapper == null) {
			this.initContinueDialog();
		}
		this.setBottom(continueDialogWrapper);
	}

	public void hideContinueDialog() {
		this.setBottom(null);
	}

	protected void changeContinueDialogToFinishState() {
		// Guard for calls made before the bar has been built.
		if (forwardBtn == null) {
			return;
		}
		forwardBtn.setText(EAssistentContinueDialogButton.finish.getText());
		// Swapping the id is what makes the next click run finishAssistent instead of
		// showNextView.
		forwardBtn.setId(EAssistentContinueDialogButton.finish.getId());
	}

	protected void changeContinueDialogToNormalState() {
		if (forwardBtn == null) {
			return;
		}
		forwardBtn.setText(EAssistentContinueDialogButton.forward.getText());
		forwardBtn.setId(EAssistentContinueDialogButton.forward.getId());
	}

	protected void setContent(Node content) {
		this.setCenter(content);
	}

	protected void setOnCloseAssistentHandler(ISyncAssistentCloseHandler closeHandler) {
		// A null handler is ignored, so once set the close handler cannot be cleared; the welcome
		// handler setter below accepts null.
		if (closeHandler != null) {
			this.assistentCloseHandler = closeHandler;
		}
	}

	protected void setOnShowWelcomeAssistentHandler(ISyncAssistentShowWelcomeViewHandler assistentShowWelcomeHandler) {
		this.assistentShowWelcomeHandler = assistentShowWelcomeHandler;
	}

	protected void showAssistentWelcomeView() {
		if (assistentShowWelcomeHandler != null) {
			this.assistentShowWelcomeHandler.onShowAssistentWelcomeView();
		} else {
			System.err.println("SyncAssistentAbstractPanel.showWelcomeView() wizardShowWelcomeHandler=null");
		}
	}

	protected void assistentClose(boolean hideWindow) {
		if (assistentCloseHandler != null) {
			this.assistentCloseHandler.assistentClose(hideWindow);
		} else {
			System.err.println("SyncAssistentAbstractPanel.asistentClose() wizardCloseHandler=null");
		}
	}

	/**
	 * A null config throws at once. Otherwise this returns true only if no backend instance exists
	 * yet for the configuration and SyncCore.testRemoteLogin completes; in every other case it
	 * shows a connection-failed dialog and returns false. URL, e-mail, password and remember flag
	 * are written into config first and stay there even when false is returned.
	 */
	public boolean testLogin(String datenraumUrl, String email, String passwort, boolean passwortMerken, SyncConfigurationImpl config) {
		if (config == null) {
			throw new RuntimeException("BUG: Die übergebene config darf nicht null sein.");
		}
		try {
			config.setDatenraumUrl(datenraumUrl);
			config.setEmail(email);
			config.setPasswort(passwort);
			config.setPasswortMerken(passwortMerken);
			// Checked after the setters because the lookup uses the values just written into
			// config.
			if (SyncBackendInstanceManager.getInstance().isInstanceExists(config)) {
				throw new TpqException(TranslationService.getInstance().translate("tpq.sync.error.login.datenraum.exists", config.getDatenraumUrl()));
			}
			SyncCore.testRemoteLogin(datenraumUrl, config);
			return true;
		} catch (IncorrectLoginException ie) {
			ie.printStackTrace();
			TranslationService.getInstance()
					.showMessageDialog(null, null, "tpq.sync.dialog.title.connection.failed", ie.getMessageKey(), (Serializable[]) ie.getMessageArgs());
		} catch (SyncCoreException ex) {
			ex.printStackTrace();
			TranslationService.getInstance()
					.showMessageDialog(null, null, "tpq.sync.dialog.title.connection.failed", ex.getMessageKey(), (Serializable[]) ex.getMessageArgs());
		} catch (TpqException ex) {
			ex.printStackTrace();
			TranslationService.getInstance()
					.showMessageDialog(null, null, "tpq.sync.dialog.title.connection.failed", ex.getMessage(), ex.getMessageArgs());
		} catch (Exception ex) {
			ex.printStackTrace();
			TranslationService.getInstance()
					.showMessageDialog(null, null, "tpq.sync.dialog.title.connection.failed",
							TranslationService.getInstance().translate("tpq.sync.error.login.unknownException"));
		}
		return false;
	}

	/**
	 * Returns one item per view name in the collection's iteration order, marking every entry
	 * equal to currentViewName as selected. Example: current "Login" over ["Ordner", "Login",
	 * "Ende"] gives unselected, selected, unselected; no match leaves all unselected, and an empty
	 * collection gives an empty array.
	 */
	protected FortschrittsItem[] createFortschrittsItems(String currentViewName, Collection<String> listViewNames) {
		FortschrittsItem fortschrittsItem;
		Collection<FortschrittsItem> fortschrittsItems = new ArrayList<FortschrittsItem>();
		String cls;
		for (String view : listViewNames) {
			cls = FortschrittsItem.unselected;
			if (view.equals(currentViewName)) {
				cls = FortschrittsItem.selected;
			}
			fortschrittsItem = new FortschrittsItem(view, cls);
			fortschrittsItems.add(fortschrittsItem);
		}
		return fortschrittsItems.toArray(new FortschrittsItem[0]);
	}

	protected void showViewLogin(Collection<String> listViewNames, EventHandler<? super KeyEvent> keyReleasedListener, boolean showExistLoginDates) {
		// The login view is created on the first call and reused afterwards, so entered values
		// survive moving back and forth, and the listener and flag of later calls are ignored.
		if (viewLogin == null) {
			viewLogin = new ViewAssistentLogin(keyReleasedListener, showExistLoginDates);
		}
		this.setFortschrittsanzeige(createFortschrittsItems(ESyncAssistentWiederkehrendView.LOGIN.getLabel(), listViewNames));
		this.setContent(viewLogin);
	}
	
	protected ViewAssistentLogin viewLogin;

	protected void showViewAbschluss(String caption, String text, String extraInfo, Collection<String> listViewNames) {
		// Unlike the login view, the closing view is rebuilt on every call, with its info text
		// shown bold.
		viewAbschluss = new ViewAssistentAbschluss(caption, text, extraInfo, true);
		this.setFortschrittsanzeige(createFortschrittsItems(ESyncAssistentWiederkehrendView.END.getLabel(), listViewNames));
		// On the final step the forward button becomes the finish button.
		this.changeContinueDialogToFinishState();
		this.setContent(viewAbschluss);
	}
	
	protected ViewAssistentAbschluss viewAbschluss;

}
