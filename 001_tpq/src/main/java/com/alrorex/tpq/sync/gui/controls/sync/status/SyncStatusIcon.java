/*
 * Shows the backend status as an icon, with the status text as its tooltip, and rotates the icon
 * while SYNCHRONISATION_GESTARTET is current. Updates from other threads are posted again on the
 * FX thread. isIconRotate records whether rotation is on, so each change of state starts or stops
 * it only once.
 */
package com.alrorex.tpq.sync.gui.controls.sync.status;

import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.controls.IconWrapper;

import javafx.application.Platform;
import javafx.geometry.Pos;

/**
 * Gui Bereich mit Icon links unten in der Main Gui.
 * 
 * 
 *
 */
public class SyncStatusIcon extends IconWrapper {

	private boolean isIconRotate;

	public SyncStatusIcon() {
		super(null, 30, 25, Pos.CENTER, null);

		getStyleClass().add("statusIcon");
	}

	public void update(final SyncConstants.EBackendStatus status) {
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					// Calls itself again on the FX thread, where it then takes the direct branch.
					update(status);
				}
			});
		} else {
			setTooltip(status.getText());
			updateRotation(status);
		}
	}

	private synchronized void updateRotation(SyncConstants.EBackendStatus status) {

		if (status == null)
			return;

		// While the started status repeats, the icon is set only on the first call, so a rotation
		// already running is not restarted.
		if (status == SyncConstants.EBackendStatus.SYNCHRONISATION_GESTARTET) {

			if (isIconRotate == false) {
				this.setAlignment(Pos.TOP_CENTER);
				this.setIcon(status.getImagePath());
				iconRotate(true);
				isIconRotate = true;
			}
		} else {
			// Any other status stops the rotation first, then always sets its own icon.
			if (isIconRotate == true) {
				iconRotate(false);
				isIconRotate = false;
			}
			this.setAlignment(Pos.TOP_CENTER);
			this.setIcon(status.getImagePath());

		}

	}

}
