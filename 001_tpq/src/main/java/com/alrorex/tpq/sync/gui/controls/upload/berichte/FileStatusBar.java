/*
 * A horizontal status row, whose inner icon class shows an image path at 15 by 15 pixels, centred
 * and styled as statusIcon.
 */
package com.alrorex.tpq.sync.gui.controls.upload.berichte;

import com.alrorex.tpq.sync.gui.controls.IconWrapper;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

public class FileStatusBar extends HBox {

    public class FileFolderIcon extends IconWrapper {

        public FileFolderIcon(String path) {
            super(path, 15, 15, Pos.CENTER, "kskfsfdsa");
            getStyleClass().add("statusIcon");
        }
    }
}
