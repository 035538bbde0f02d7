/*
 * Passes SyncConstants.WAITICON, 25, 25, Pos.CENTER and the tooltip key
 * tpq.sync.tooltip.waitingIcon to IconWrapper. Its iconRotate override only forwards to
 * IconWrapper.
 */
package com.alrorex.tpq.sync.gui.controls;

import com.alrorex.tpq.sync.backend.core.SyncConstants;

import javafx.geometry.Pos;

/**
 * 'Warte' Icon, welches erscheinen/verschwinden und rotieren kann
 */
public class WaitingIcon extends IconWrapper {
    public WaitingIcon() {
        super(SyncConstants.WAITICON, 25, 25, Pos.CENTER, "tpq.sync.tooltip.waitingIcon");
    }

    @Override
    public void iconRotate(boolean rotate) {
        super.iconRotate(rotate);
    }
}
