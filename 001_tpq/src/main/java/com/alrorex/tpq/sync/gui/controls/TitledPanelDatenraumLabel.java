/*
 * Builds a title row with a fixed "Datenraum " prefix and the data-room name in upper case. A
 * waiting icon follows the name, and setIsLoading shows it and spins it while loading is in
 * progress.
 */
package com.alrorex.tpq.sync.gui.controls;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Zeigt den aktuellen Datenraum an, abgetrennte Basis Komponente für
 * einfache Paneltitel
 */
public class TitledPanelDatenraumLabel extends HBox {
    private Label labelTopThin, labelTopBold;
    private WaitingIcon imagewrapper;

    public TitledPanelDatenraumLabel(String datenraum) {
        //<editor-fold desc="cons" defaultstate="collapsed">
        getStyleClass().add("titledPanelDatenraumLabel");
        setAlignment(Pos.CENTER_RIGHT);
        setMinWidth(0);
        setMaxWidth(Double.MAX_VALUE);
        prefHeightProperty().set(48);
        // Grows to fill the remaining width of an HBox parent, while min width 0 lets it shrink
        // when space runs out.
        HBox.setHgrow(this, Priority.ALWAYS);

        labelTopThin = new Label("Datenraum ");
        labelTopThin.getStyleClass().add("labelTopThin");

        // A null name throws NullPointerException here.
        labelTopBold = new Label(datenraum.toUpperCase());
        labelTopBold.getStyleClass().add("labelTopBold");
        imagewrapper = new WaitingIcon();
        // Hidden but still laid out, so the icon's space is reserved and the labels do not shift
        // when loading starts.
        imagewrapper.setVisible(false);
        //</editor-fold>
        getChildren().addAll(labelTopThin, labelTopBold, imagewrapper);
    }

    /* Getter und Setter */
    public void setIsLoading(boolean isLoading) {
        // Visibility and rotation are always switched together.
        imagewrapper.setVisible(isLoading);
        imagewrapper.iconRotate(isLoading);
    }
}
