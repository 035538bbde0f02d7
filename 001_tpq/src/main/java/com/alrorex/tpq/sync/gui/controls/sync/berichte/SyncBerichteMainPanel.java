/*
 * Builds the reports page: one accordion pane per backend instance known to
 * SyncBackendInstanceManager, or a centered info text when there is none. init rebuilds from
 * scratch on every call and is used by both the constructor and update. With exactly one instance
 * its pane is created with its content and expanded; with several, every pane is created with the
 * flag false and none is expanded. setOpenInstance later expands the pane that belongs to a given
 * backend.
 */
package com.alrorex.tpq.sync.gui.controls.sync.berichte;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.AbstractContentWrapper;

import java.util.Collection;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Accordion;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class SyncBerichteMainPanel extends AbstractContentWrapper {

	/**
	 * Kept across rebuilds; only its panes are replaced.
	 */
	final Accordion accordion;
	
	public SyncBerichteMainPanel() {
		
		super(TranslationService
				.getInstance()
				.translate(
						"tpq.sync.mainpanel.caption.berichte"));
		
		accordion = new Accordion();

		init();

	}

	public void init() {

		accordion.setMinWidth(0.0);
		accordion.setMaxWidth(Double.MAX_VALUE);
		// Clearing first keeps repeated update calls from stacking duplicate panes.
		accordion.getPanes().clear();

		// Alle synchronisierenden Instanzen holen
		Collection<ISyncBackendInstance> instances = SyncBackendInstanceManager
				.getInstance().getInstances();

		// With no instances the accordion stays empty and is not shown, so setOpenInstance then
		// finds nothing to expand.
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
			SyncBerichtTitledPanel syncBerichtBar = new SyncBerichtTitledPanel(
					backend, initContentAndExpand);
			accordion.getPanes().add(syncBerichtBar);
		}

		setContent(accordion);

		// Example: with one instance, get(0) is that instance's pane and it opens at once.
		if (initContentAndExpand) {
			accordion.setExpandedPane(accordion.getPanes().get(0));
		}

	}

	public void update() {
		init();
	}
	
	/**
	 * If no pane matches, including for null, the expanded pane stays as it was; if several
	 * matched, the last one would end up expanded.
	 */
	public void setOpenInstance(ISyncBackendInstance backend) {
		
		for(TitledPane pane : accordion.getPanes()) {
			
			if(pane instanceof SyncBerichtTitledPanel) {
				
				if(((SyncBerichtTitledPanel)pane).isPaneForBackend(backend)) {
					accordion.setExpandedPane(pane);
				}
				
			}
			
		}
	}
	
}
