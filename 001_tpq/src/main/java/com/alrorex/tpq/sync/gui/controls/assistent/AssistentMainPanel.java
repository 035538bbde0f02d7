/*
 * Hosts the assistant as a StackPane whose single child is either the welcome view or a step
 * panel, swapped in with getChildren().setAll. It acts as the action handler for the welcome view,
 * which receives it on construction. The close button closes the assistant or shuts the
 * application down, and any other button is resolved through its EAssistentView id. A chosen step
 * panel gets this object as its welcome handler and also gets the shared close listener, so it can
 * come back here or close the assistant.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.TpqSyncGui;
import com.alrorex.tpq.sync.gui.controls.assistent.wiederkehrend.SyncAssistentMainPanel;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;

public class AssistentMainPanel extends StackPane implements EventHandler<ActionEvent>, ISyncAssistentShowWelcomeViewHandler {

	
	/**
	 * Each assistant mode pairs a short id, used as the button's node id, with an icon path and a
	 * translation key for the button text.
	 */
	public static enum EAssistentView {
		WIEDERKEHREND("w", "icon-wiederkehrende_sync.png", "tpq.sync.assistent.button.wiederkehrend"),
		EINMALIG("e", "icon-einmaliger_upload.png", "tpq.sync.assistent.button.einmalig"),
		ARCHIVIEREN("a", "icon-datenraum_archivieren.png", "tpq.sync.assistent.button.archivieren");

		private String textProperty;
		private String imagePath;


		private String id;

		EAssistentView(String id, String imagePath, String textProperty) {
			this.id = id;
			this.imagePath = imagePath;
			this.textProperty = textProperty;
		}

		public String getButtonTextProperty() {
			return textProperty;
		}

		public String getId() {
			return id;
		}

		public String getImagePath() {
			return imagePath;
		}
		/**
		 * Linear lookup by id; returns null when no constant matches.
		 */
		public static EAssistentView valueById(String id){
			for (EAssistentView value : EAssistentView.values()) {
				if(value.getId().equals(id)){
					return value;
				}
			}
			return null;
		}
	}
	
	private ISyncAssistentCloseHandler closeAssistentListener;

	public AssistentMainPanel(ISyncAssistentCloseHandler closeAssistentListener) {
		this.closeAssistentListener = closeAssistentListener;
		showWizardWelcomeView();
	}

	public void reset() {
		showWizardWelcomeView();
	}

	private void showWizardWelcomeView() {
		this.getChildren().setAll(new ViewAssistentWelcome(this));
	}


	@Override
	public void handle(ActionEvent event) {
		if (event.getSource() instanceof Node) {
			if ("assistent_close_button".equals(((Button) event.getSource()).getId())) {
				// Same rule as the step panels' cancel, except that here the assistant closes with
				// hideWindow set to true.
				if (SyncBackendInstanceManager.getInstance().hasSyncConfigurations()) {
					if (closeAssistentListener != null) {
						closeAssistentListener.assistentClose(true);
					}
				}else{
					TpqSyncGui.shutdown();
				}
			} else {
				setContent(event);
			}
		}
	}
	
	private void setContent(ActionEvent event) {
		try{
		// The source node's id, for example "w", selects the mode; exceptions thrown while
		// building the panel are only printed.
		EAssistentView valueById = EAssistentView.valueById(((Node) event.getSource()).getId());
			switch (valueById) {
			case WIEDERKEHREND:
				AbstractAssistentPanel panel = new SyncAssistentMainPanel();
				// Registering this object lets the step panel return to the welcome view through
				// onShowAssistentWelcomeView.
				panel.setOnShowWelcomeAssistentHandler(this);
				panel.setOnCloseAssistentHandler(closeAssistentListener);
				this.getChildren().setAll(panel);
				break;
			case EINMALIG:
				break;
			case ARCHIVIEREN:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	
	/**
	 * Hier wird gesetzt, was passiert, wenn der Assistent schließt.
	 */
	public void setOnWizardCloseListener(ISyncAssistentCloseHandler closeListener){
		if (closeListener != null) {
			this.closeAssistentListener = closeListener;
		}
	}
	
	@Override
	public void onShowAssistentWelcomeView() {
		showWizardWelcomeView();
	}

}
