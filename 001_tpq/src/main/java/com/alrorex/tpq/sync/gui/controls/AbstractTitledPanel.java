/*
 * Base for titled panes tied to one backend. Content is built through initContent either during
 * construction or lazily on the first expansion.
 */
package com.alrorex.tpq.sync.gui.controls;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TitledPane;

public abstract class AbstractTitledPanel extends TitledPane {

    protected ISyncBackendInstance backend;

    /**
     * Erzeugt ein TitledPanel
     * @param backend
     * @param initContentAndStart: false wenn das Panel erst beim ersten Anzeigen Initialisiert werden soll
     */
    public AbstractTitledPanel(ISyncBackendInstance backend, boolean initContentAndStart) {
        this.backend = backend;
        getStyleClass().add("titledPanel");
        setMaxHeight(Double.MAX_VALUE);

        // In eager mode, initContent runs inside this constructor, before field initializers of
        // subclasses have run.
        if (initContentAndStart) {
            initContent(backend);
        } else {
            // One-shot listener: on the first expansion it calls initContent and then removes
            // itself, so content is built only once. Collapsing the pane never triggers it.
            expandedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                        Boolean newValue) {

                    if (newValue == true) {
                        initContent(AbstractTitledPanel.this.backend);
                        expandedProperty().removeListener(this);
                    }

                }
            });
        }
    }

    /**
     * Wird Initial beim ersten oder Direkten anzeigen aufgerufen
     */
    protected abstract void initContent(final ISyncBackendInstance backend);
}
