/*
 * Shows a backend status as a label of fixed 100-pixel width, taking its text from the status and
 * its colour from the status priority. The constructor sets the text at once, then calls update,
 * which applies text and colour later on the JavaFX application thread.
 */
package com.alrorex.tpq.sync.gui.controls;

import com.alrorex.tpq.sync.backend.core.SyncConstants;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

/**
 * Zeigt den aktuellen EBackendStatus an
 */
public class TpqStatusText extends Label {
    public TpqStatusText(SyncConstants.EBackendStatus status) {
        //<editor-fold desc="cons" defaultstate="collapsed">
        super(status == null ? null : status.getText());

        // Min, pref and max width are all 100, so a long status text is cut off instead of
        // widening the label.
        setPrefWidth(100);
        setMinWidth(100);
        setMaxWidth(100);

        update(status);
        //</editor-fold>
    }

    /**
     * aktualisiert die Komponente
     *
     * @param status aktueller Status
     */
    public void update(SyncConstants.EBackendStatus status) {
        // Posting through Platform.runLater lets callers update from background threads, and
        // queued updates run in call order; a null status leaves the old text and colour in place.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (status == null) {
                    return;
                }

                setText(status.getText());

                // ERROR turns the text red, NORMAL gray, INFO blue and REQUIRED orange; a priority
                // not listed keeps the current fill.
                switch (status.getPriority()) {
                    case ERROR:
                        setTextFill(Color.RED);
                        break;

                    case NORMAL:
                        setTextFill(Color.GRAY);
                        break;

                    case INFO:
                        setTextFill(Color.BLUE);
                        break;

                    case REQUIRED:
                        setTextFill(Color.ORANGE);
                        break;
                }
            }
        });
    }
}
