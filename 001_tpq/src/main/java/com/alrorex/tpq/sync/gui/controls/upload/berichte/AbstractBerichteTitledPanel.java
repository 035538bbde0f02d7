/*
 * Builds a collapsible report pane for one upload, and subclasses fill its body through
 * initContent, either at once or on the first expansion. The header graphic puts the data room
 * name next to a status text taken from the completion date. The constructor always builds that
 * header, whichever way the body is loaded.
 */
package com.alrorex.tpq.sync.gui.controls.upload.berichte;

import com.alrorex.tpq.sync.backend.old1.UploadDAO;
import com.alrorex.tpq.sync.gui.controls.TitledPanelDatenraumLabel;

import java.text.SimpleDateFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;

public abstract class AbstractBerichteTitledPanel extends TitledPane {

    public AbstractBerichteTitledPanel(final UploadDAO dao, boolean initContentAndStart) {
        getStyleClass().add("titledPanel");
        setMaxHeight(Double.MAX_VALUE);

        if (initContentAndStart) {
            initContent(dao);
        } else {
            // build the content lazily on first expansion
            this.expandedProperty().addListener(new ChangeListener<Boolean>() {

                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Only a change to expanded triggers the build. The listener then removes
                    // itself, so this path calls initContent only once.
                    if (newValue) {
                        initContent(dao);
                        AbstractBerichteTitledPanel.this.expandedProperty().removeListener(this);
                    }
                }
            });
        }

        getStyleClass().add("statusTitledPanel");
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        String fertigstellungText = "";
        // A null date leaves the text empty. A date at epoch zero (getTime() == 0) means the
        // upload is not finished. Any other date is shown formatted.
        if (dao.getFertigstellung() != null && dao.getFertigstellung().getTime() != 0) {

            // SimpleDateFormat with no arguments uses the default pattern and locale, so the
            // header format depends on the machine.
            fertigstellungText = " ( " + new SimpleDateFormat().format(dao.getFertigstellung()) + " )";

        } else if (dao.getFertigstellung() != null && dao.getFertigstellung().getTime() == 0) {

            fertigstellungText = " ( Upload nicht abgeschlossen )";

        }

        HBox labelWrapper = new HBox();
        labelWrapper.setAlignment(Pos.CENTER_LEFT);

        labelWrapper.getChildren().addAll(new TitledPanelDatenraumLabel(dao.getDatenraumName()), new Label(fertigstellungText));

        setGraphic(labelWrapper);
    }

    public abstract void initContent(UploadDAO dao);

}
