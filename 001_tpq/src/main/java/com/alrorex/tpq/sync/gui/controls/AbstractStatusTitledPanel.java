/*
 * Titled panel that mirrors one backend's status. It registers itself as a listener for backend
 * events and shows the data room name label as its header graphic. On each status change it swaps
 * a status-specific CSS class and then lets subclasses react through onStatusChanged. Status
 * events arriving on other threads are moved to the FX application thread first.
 */
package com.alrorex.tpq.sync.gui.controls;

import com.alrorex.tpq.sync.backend.api.ISyncBackendEventListener;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.SyncConstants;

import javafx.application.Platform;
import javafx.scene.control.ContentDisplay;

public abstract class AbstractStatusTitledPanel extends AbstractTitledPanel implements ISyncBackendEventListener {

    private String statusCssCls;
    private TitledPanelDatenraumLabel titledPanelLabel;


    /**
     * Erzeugt ein TitledPanel mit Statusanzeigefunktion
     * @param backend
     * @param initContentAndStart: false wenn das Panel erst beim ersten Anzeigen Initialisiert werden soll
     */
    public AbstractStatusTitledPanel(ISyncBackendInstance backend, boolean initContentAndStart) {
        super(backend, initContentAndStart);
        getStyleClass().add("statusTitledPanel");
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        backend.addEventListener(this, false);
        titledPanelLabel = new TitledPanelDatenraumLabel(backend.getConfig().getDatenraumName());
        setGraphic(titledPanelLabel);

        // Applies the backend's current status right away, so the style is correct before any
        // event arrives.
        setStatus(backend.getBackendStatus());
    }


    @Override
    public void onBackendStatusChanged(String datenraumname, SyncConstants.EBackendStatus status) {
        // Scene graph changes must happen on the FX application thread, so callbacks from other
        // threads are re-posted with runLater.
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    setStatus(status);
                }
            });
        } else {
            setStatus(status);
        }

    }


    /**
     * Removes the previous status class before adding the new one, so at most one status class
     * sits on the node. A null status removes the old class but leaves statusCssCls unchanged and
     * does not call onStatusChanged.
     */
    private synchronized void setStatus(SyncConstants.EBackendStatus status) {

        if (statusCssCls != null) {
            getStyleClass().remove(statusCssCls);
        }
        if (status != null) {
            getStyleClass().add(status.getCssCls());
            statusCssCls = status.getCssCls();
            onStatusChanged(status);
        }

    }


    /**
     * Wird beim Setzen eines Statuswertes aufgerufen
     * @param status
     */
    public abstract void onStatusChanged(SyncConstants.EBackendStatus status);

}
