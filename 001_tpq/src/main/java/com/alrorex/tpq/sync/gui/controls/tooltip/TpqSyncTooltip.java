/*
 * A JavaFX Tooltip whose text is either given literally or looked up through TranslationService
 * from a message key and arguments, and which always carries the "tooltip" style class. The static
 * helpers create one, attach it to a node and return it. setTextTranslate re-posts itself to the
 * FX application thread when called from another thread, so the text change happens there.
 */
package com.alrorex.tpq.sync.gui.controls.tooltip;

import com.alrorex.tpq.sync.gui.TranslationService;

import java.io.Serializable;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;

public class TpqSyncTooltip extends Tooltip {
	
	public TpqSyncTooltip(final String text) {
		super(text);
		init();
	}
	public TpqSyncTooltip(final String messageKey, final String ... messageArgs) {
		// The String varargs array is cast to Serializable[] to match translate's parameter type;
		// this works because String arrays are Serializable arrays through array covariance.
		super(TranslationService.getInstance().translate(messageKey, (Serializable [])messageArgs));
		init();
	}
	
	public TpqSyncTooltip() {
		init();
	}
	
	private void init() {
		getStyleClass().add("tooltip"); //default
	}
	
	public static TpqSyncTooltip installTranslate(final Node node, final String messageKey, final String ... messageArgs) {
		final TpqSyncTooltip tpqSyncTooltip = new TpqSyncTooltip(messageKey, messageArgs);
		Tooltip.install(node, tpqSyncTooltip);
		return tpqSyncTooltip;
	}
	public static TpqSyncTooltip install(final Node node, final String text) {
		final TpqSyncTooltip tpqSyncTooltip = new TpqSyncTooltip(text);
		Tooltip.install(node, tpqSyncTooltip);
		return tpqSyncTooltip;
	}
	
	public void setTextTranslate(final String messageKey, final String ... messageArgs) {
		// align to fxThread
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(new Runnable() {
				public void run() {
					setTextTranslate(messageKey, messageArgs);
				}
			});
		} else {
			super.setText(TranslationService.getInstance().translate(messageKey, (Serializable [])messageArgs));
		}
	}
}
