/*
 * Shows the image for a sync mode in normal or small size, styled with a size-specific CSS class.
 * The backend constructor reads the mode from the backend configuration at a fixed 25 by 25 size
 * and stores the backend, which update needs. The other constructor shows a fixed mode and sets no
 * backend.
 */
package com.alrorex.tpq.sync.gui.controls.sync.modus;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.gui.controls.IconWrapper;

import javafx.application.Platform;
import javafx.geometry.Pos;

public class SyncModusIcon extends IconWrapper {
	public static enum EIconSize {small, normal};

	private ISyncBackendInstance backend;
	private EIconSize size;
	private ESyncModus currentSyncModus;

	public SyncModusIcon(ISyncBackendInstance backend, EIconSize size) {
		super(getImagePath(backend.getConfig().getSyncModus(), size), 25, 25, Pos.TOP_CENTER, null);
		this.backend = backend;
		this.size = size;
		currentSyncModus = backend.getConfig().getSyncModus();
		setIconCls(size);
	}
	public SyncModusIcon(ESyncModus modus, EIconSize size, int width, int height) {
		super(getImagePath(modus, size), width, height, Pos.TOP_CENTER, null);
		setIconCls(size);
	}

	private void setIconCls(EIconSize size) {
		getStyleClass().add(size == EIconSize.normal ? "modusIcon" : "modusIconSmall");
	}

	/**
	 * A null mode yields a null path; otherwise the size picks the normal or small image path.
	 */
	private static String getImagePath(ESyncModus modus, EIconSize size) {
		if(modus == null) {
			return null;
		}
		return size == EIconSize.normal ? modus.getImagePath() : modus.getSmallImagePath();
	}

	/**
	 * Compares on the calling thread, but swaps the image and stored mode inside
	 * Platform.runLater, on the JavaFX thread.
	 */
	public void update() {
		if(currentSyncModus != backend.getConfig().getSyncModus()){
			Platform.runLater(new Runnable() {
				public void run() {
					setIcon(getImagePath(backend.getConfig().getSyncModus(), size));
					currentSyncModus = backend.getConfig().getSyncModus();
				}
			});
		}
	}
}
