/*
 * Label with a fixed 50-pixel height that stretches to full available width and carries the
 * captionLabel style class.
 */
package com.alrorex.tpq.sync.gui.controls;

import javafx.scene.control.Label;

public class Caption extends Label {

    public Caption(String text, boolean addDatenraumButton) {
        super(text);
        setMinHeight(50);
        setMaxHeight(50);
        setMaxWidth(Double.MAX_VALUE);
        getStyleClass().add("captionLabel");
    }


}
