/*
 * Centres one waiting icon in a stack pane that stretches in both directions and is at least 30
 * pixels high. setIsLoading shows the container and starts the rotation, or hides it and stops the
 * rotation.
 */
package com.alrorex.tpq.sync.gui.controls;

import javafx.geometry.Pos;
import javafx.scene.layout.StackPane;

/**
 * Wrapper für das 'Warte' Icon, welches erscheinen/verschwinden kann
 */
public class WaitingIconContainer extends StackPane {
    private WaitingIcon waitingIcon;

    public WaitingIconContainer() {
        //<editor-fold desc="cons" defaultstate="collapsed">
        getStyleClass().add("waitingIconContainer");
        setMinWidth(0);
        setMaxWidth(Double.MAX_VALUE);
        setMinHeight(30);
        setMaxHeight(Double.MAX_VALUE);
        setAlignment(Pos.CENTER);

        waitingIcon = new WaitingIcon();
        //</editor-fold>
        getChildren().add(waitingIcon);
    }

    /* Getter und Setter */
    public void setIsLoading(boolean isLoading) {
        // Unlike in TitledPanelDatenraumLabel, the whole container is hidden; it still keeps its
        // layout space, because invisible nodes are still laid out.
        setVisible(isLoading);
        waitingIcon.iconRotate(isLoading);
    }
}
