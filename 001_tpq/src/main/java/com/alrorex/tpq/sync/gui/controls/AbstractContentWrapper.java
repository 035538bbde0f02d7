/*
 * Vertical container that shows a caption on top and, below it, a scroll pane that is created on
 * the first setContent call and grows to fill the remaining height.
 */
package com.alrorex.tpq.sync.gui.controls;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public abstract class AbstractContentWrapper extends VBox {

    private ScrollPane scrollPanel;

    public AbstractContentWrapper(String caption) {
        getStyleClass().add("syncContentWrapper");
        getChildren().add(new Caption(caption, true));

    }

    public void setContent(Node content) {
        // The scroll pane is built once and reused, so later calls only swap its content. Content
        // fits the viewport width but not its height, so tall content scrolls vertically.
        if (scrollPanel == null) {
            scrollPanel = new ScrollPane();
            VBox.setVgrow(scrollPanel, Priority.ALWAYS);
            scrollPanel.setFitToHeight(false);
            scrollPanel.setFitToWidth(true);
            getChildren().add(scrollPanel);
        }
        scrollPanel.setContent(content);
    }
}
