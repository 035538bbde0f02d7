/*
 * An empty pane that, placed in a VBox, takes all leftover height and can shrink to zero, pushing
 * later children down.
 */
package com.alrorex.tpq.sync.gui.controls;

import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class VSpacer extends StackPane {
    public VSpacer() {
        VBox.setVgrow(this, Priority.ALWAYS);
        setMinHeight(0);
        setMaxHeight(Double.MAX_VALUE);
    }
}
