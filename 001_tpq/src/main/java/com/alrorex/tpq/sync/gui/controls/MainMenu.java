/*
 * Builds the fixed-width side menu: a VBox of toggle buttons in one group, where the sync and
 * upload main buttons each have a collapsible wrapper of sub buttons below them. Each button
 * stores its EMainMenuButton as user data. The caller's handler receives the button actions. A
 * mouse-release filter installed by the toggle group blocks clicks on the already selected button,
 * marks the parent of a chosen sub button with the selectedParent style class and starts the
 * wrapper animation. setActiveButton selects a button by index from code and runs the same wrapper
 * update. WrapperTransition instances animate the wrapper heights, sized for one or two 50-pixel
 * buttons.
 */
package com.alrorex.tpq.sync.gui.controls;

import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.tooltip.TpqSyncTooltip;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Separator;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Hauptmenü Komponente
 *  - Subbuttons befinden sich in einem Wrapper, dessen Höhe
 *    durch WrapperTransition animiert wird
 */
public class MainMenu extends VBox {
    private static final int MENUWIDTH = 200;
    private static final int MENUBUTTONHEIGHT = 50;

    /**
     * Static, so it is shared by every MainMenu instance and holds the button of the instance
     * constructed last; the release filter reads it through the class rather than through the
     * instance.
     */
    private static ButtonBase syncstatusButton;

    /**
     * Starts collapsed at height 0, holds the two sync sub buttons and is opened or closed only
     * through transitionSync.
     */
    private VBox subButtonWrapperSync;

    private ButtonBase statusEinmaligerUploadButton;
    /**
     * Starts collapsed at height 0, holds the single upload sub button and is opened or closed
     * only through transitionUpload.
     */
    private VBox subButtonWrapperUpload;

    /**
     * Die verschiedenen Typen von Buttons mit deren CSS Klassen
     */
    private enum EMainMenuButtonTyp {
        /**
         * SYNCSUBBUTTON and UPLOADSUBBUTTON share one CSS class; they differ only so the menu
         * knows which wrapper and which parent button a sub button belongs to.
         */
        MAINBUTTON("mainMenuButton"),
        SYNCSUBBUTTON("mainMenuSubButton"),
        UPLOADSUBBUTTON("mainMenuSubButton");

        private String cssCls;

        EMainMenuButtonTyp(String cssCls) {
            this.cssCls = cssCls;
        }

        public String getCssCls() {
            return cssCls;
        }
    }

    /**
     * Hier werden die einzelnen Buttons definiert; die Zuordnung der Subbuttons
     * geschieht über deren Typ
     */
    public enum EMainMenuButton {
        /**
         * The id doubles as the node id and as the suffix of the per-button style class; the type
         * decides the base style class and which wrapper the button belongs to.
         */
        SYNCSTATUS("synchronisation", EMainMenuButtonTyp.MAINBUTTON),
        SYNCBERICHTE("berichteSync", EMainMenuButtonTyp.SYNCSUBBUTTON),
        SYNCEINSTELLUNGEN("einstellungen", EMainMenuButtonTyp.SYNCSUBBUTTON),
        UPSTATUS("upload", EMainMenuButtonTyp.MAINBUTTON),
        UPLOADBERICHTE("berichteUpload", EMainMenuButtonTyp.UPLOADSUBBUTTON),
        ASSISTENT("assistent", EMainMenuButtonTyp.MAINBUTTON),
        HILFE("hilfe", EMainMenuButtonTyp.MAINBUTTON),
        APPINFO("info", EMainMenuButtonTyp.MAINBUTTON);

        private String id;
        private EMainMenuButtonTyp typ;

        EMainMenuButton(String id, EMainMenuButtonTyp typ) {
            this.id = id;
            this.typ = typ;
        }

        /**
         * Linear search over all constants; returns null when nothing matches, including for a
         * null argument, because equals on a constant's id is false for null.
         */
        public static EMainMenuButton valueById(String id) {
            for (EMainMenuButton value : values()) {
                if (value.id.equals(id)) {
                    return value;
                }
            }

            return null;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return TranslationService.translateEnum(this);
        }

        public EMainMenuButtonTyp getTyp() {
            return typ;
        }

        /**
         * The key is built from the translated, lower-cased label rather than from the id, so it
         * changes with the translation; a label of Info would yield
         * tpq.sync.tooltip.mainMenueButton.info.
         */
        public String getTooltip() {
            return "tpq.sync.tooltip.mainMenueButton." + getLabel().toLowerCase();
        }
    }
    /**
     * erstellt diese Komponente
     *
     * @param eventHandler wird über einen Klick auf die Buttons informiert
     */
    public MainMenu(EventHandler<ActionEvent> eventHandler) {
        // Fixes the width at 200 before any children are added.
        setId("mainMenu");
        show();

        getChildren().add(new Separator());
        // The creation order below is also the toggle order that setActiveButton indexes:
        // SYNCSTATUS 0, SYNCBERICHTE 1, SYNCEINSTELLUNGEN 2, UPSTATUS 3, UPLOADBERICHTE 4, APPINFO
        // 5.
        syncstatusButton = createMenuButton(EMainMenuButton.SYNCSTATUS, eventHandler);
        getChildren().add(syncstatusButton);

        subButtonWrapperSync = new VBox();
        // Min and max height are both 0, so the wrapper starts collapsed; updateSubButtonWrapper
        // recognises this state through getHeight() <= 0.
        subButtonWrapperSync.setMinHeight(0);
        subButtonWrapperSync.setMaxHeight(0);
        subButtonWrapperSync.getStyleClass().add("subButtonWrapper");
        subButtonWrapperSync.getChildren().add(createMenuButton(EMainMenuButton.SYNCBERICHTE, eventHandler));
        subButtonWrapperSync.getChildren().add(createMenuButton(EMainMenuButton.SYNCEINSTELLUNGEN, eventHandler));
        getChildren().add(subButtonWrapperSync);

        statusEinmaligerUploadButton = createMenuButton(EMainMenuButton.UPSTATUS, eventHandler);
        getChildren().add(statusEinmaligerUploadButton);

        subButtonWrapperUpload = new VBox();
        subButtonWrapperUpload.setMinHeight(0);
        subButtonWrapperUpload.setMaxHeight(0);
        subButtonWrapperUpload.getStyleClass().add("subButtonWrapper");
        subButtonWrapperUpload.getChildren().add(createMenuButton(EMainMenuButton.UPLOADBERICHTE, eventHandler));
        getChildren().add(subButtonWrapperUpload);

        getChildren().add(createMenuButton(EMainMenuButton.APPINFO, eventHandler));
    }

    /**
     * Tells interpolate whether the wrapper grows from 0 to maxHeight or shrinks back.
     */
    enum TransitionState {
        hide, show
    }

    /**
     * Transition für die Wrapper der Subbuttons
     * <p>
     * maxHeight ist die Zielhöhe des Wrappers im ausgeklappten Zustand
     */
    private class WrapperTransition extends Transition {
        private VBox wrapper;
        private TransitionState state;
        private double maxHeight;

        private WrapperTransition(double maxHeight) {
            // One second per expand or collapse; while it runs, updateSubButtonWrapper ignores
            // further requests for the same wrapper.
            setCycleDuration(Duration.millis(1000));
            this.maxHeight = maxHeight;
        }

        /**
         * frac runs from 0 to 1 over the cycle. Min, max and pref height are set together, so the
         * VBox layout cannot give the wrapper any other height. For maxHeight 100 and frac 0.25,
         * show gives 25 and hide gives 75. Calling play() before both setWrapper and setState
         * makes the first frame throw.
         */
        protected void interpolate(double frac) {
            if (state == null || wrapper == null) {
                throw new RuntimeException("Bug: state == " + state + " wrapper==" + wrapper);
            }

            if (state == TransitionState.show) {
                double curHeight = maxHeight * frac;
                wrapper.setMinHeight(curHeight);
                wrapper.setMaxHeight(curHeight);
                wrapper.setPrefHeight(curHeight);
            } else if (state == TransitionState.hide) {
                double curHeight = maxHeight * (1 - frac);
                wrapper.setMinHeight(curHeight);
                wrapper.setMaxHeight(curHeight);
                wrapper.setPrefHeight(curHeight);
            }
        }

        public void setWrapper(VBox wrapper) {
            this.wrapper = wrapper;
        }

        public VBox getWrapper() {
            return wrapper;
        }

        public void setState(TransitionState state) {
            this.state = state;
        }
    }

    //<editor-fold desc="Transitions" defaultstate="collapsed">
    WrapperTransition transitionSync = new WrapperTransition(100); // Höhe der zwei Sync-Subbuttons
    /**
     * Both transitions are field initializers, so they exist before the constructor body runs.
     * Their target heights equal two and one times MENUBUTTONHEIGHT and must match the thresholds
     * 100 and 50 in updateSubButtonWrapper.
     */
    WrapperTransition transitionUpload = new WrapperTransition(50); // Höhe des Upload-Subbuttons
    //</editor-fold>
    /**
     * Prüft, ob zum gewählten Button gehörige Subbuttons ein- oder ausgeblendet werden müssen;
     * eine Transition wird nur gestartet, wenn sie nicht bereits läuft
     *
     * @param selectedToggle
     */
    private void updateSubButtonWrapper(Toggle selectedToggle) {
        // Null and toggles without EMainMenuButton user data are ignored. The two wrappers are
        // handled independently: selecting UPLOADBERICHTE while the sync wrapper stands open at
        // 100 collapses it and expands the upload wrapper at the same time.
        if (selectedToggle != null && selectedToggle.getUserData() instanceof EMainMenuButton) {
            // 1. SyncSubbuttons in/raus scrollen
            if (selectedToggle.getUserData().equals(EMainMenuButton.SYNCSTATUS) ||
                    ((EMainMenuButton) selectedToggle.getUserData()).getTyp().equals(EMainMenuButtonTyp.SYNCSUBBUTTON)) {
                // Expands only from the fully collapsed state and only when the transition is
                // stopped, so a request during an animation is dropped, not queued; the wrapper is
                // attached on first use.
                if (subButtonWrapperSync.getHeight() <= 0 && transitionSync.getStatus().equals(Animation.Status.STOPPED)) {
                    if (transitionSync.getWrapper() == null) {
                        transitionSync.setWrapper(subButtonWrapperSync);
                    }

                    transitionSync.setState(TransitionState.show);
                    transitionSync.play();
                }
            } else {
                // Collapses only from the full height of 100, so a wrapper stopped partway open is
                // left as it is.
                if (subButtonWrapperSync.getHeight() >= 100 && transitionSync.getStatus().equals(Animation.Status.STOPPED)) {
                    if (transitionSync.getWrapper() == null) {
                        transitionSync.setWrapper(subButtonWrapperSync);
                    }

                    transitionSync.setState(TransitionState.hide);
                    transitionSync.play();
                }
            }

            // 2. UploadSubbuttons in/raus scrollen
            if (selectedToggle.getUserData().equals(EMainMenuButton.UPSTATUS) ||
                    ((EMainMenuButton) selectedToggle.getUserData()).getTyp().equals(EMainMenuButtonTyp.UPLOADSUBBUTTON)) {
                // Same rule for the upload wrapper: expand only from height 0 and only while
                // transitionUpload is stopped.
                if (subButtonWrapperUpload.getHeight() <= 0 && transitionUpload.getStatus().equals(Animation.Status.STOPPED)) {
                    if (transitionUpload.getWrapper() == null) {
                        transitionUpload.setWrapper(subButtonWrapperUpload);
                    }

                    transitionUpload.setState(TransitionState.show);
                    transitionUpload.play();
                }
            } else {
                // Collapses only from the full height of 50, which is one sub button.
                if (subButtonWrapperUpload.getHeight() >= 50 && transitionUpload.getStatus().equals(Animation.Status.STOPPED)) {
                    if (transitionUpload.getWrapper() == null) {
                        transitionUpload.setWrapper(subButtonWrapperUpload);
                    }

                    transitionUpload.setState(TransitionState.hide);
                    transitionUpload.play();
                }
            }
        }
    }

    // Gruppiert die Menübuttons, so dass immer nur einer ausgewählt ist
    protected ToggleGroup toggleGroup = new PersistentButtonToggleGroup();

    /**
     * Each button gets two style classes: for SYNCBERICHTE these are mainMenuSubButton and
     * mainMenuSubButton-berichteSync, and its node id is berichteSync. The height is fixed at 50,
     * and the unbounded max width lets the button fill the menu width. toggleGroup is already set
     * here because field initializers run before the constructor body. The filter and
     * updateSubButtonWrapper read the stored enum. A null handler leaves the button without an
     * action handler.
     */
    protected ButtonBase createMenuButton(EMainMenuButton button, EventHandler<ActionEvent> eventHandler) {
        ToggleButton toggleButton = new ToggleButton(button.getLabel());
        toggleButton.getStyleClass().add(button.getTyp().getCssCls());
        toggleButton.getStyleClass().add(button.getTyp().getCssCls() + "-" + button.getId());
        toggleButton.setId(button.getId());
        toggleButton.setMinHeight(MENUBUTTONHEIGHT);
        toggleButton.setMaxHeight(MENUBUTTONHEIGHT);
        toggleButton.setMaxWidth(Double.MAX_VALUE);
        toggleButton.setToggleGroup(toggleGroup);
        toggleButton.setUserData(button);

        if (eventHandler != null) {
            toggleButton.setOnAction(eventHandler);
        }

        TpqSyncTooltip.installTranslate(toggleButton, button.getTooltip());

        return toggleButton;
    }


    /**
     * Persistent Button Toggle Group - Deselection leads to mouse event consumption
     */
    protected class PersistentButtonToggleGroup extends ToggleGroup {
        //<editor-fold desc="Cons" defaultstate="collapsed">
        PersistentButtonToggleGroup() {
            // Every toggle added to this group gets a MOUSE_RELEASED filter; filters run before
            // the button's own handling, so the selection still reflects the state before the
            // click.
            getToggles().addListener(new ListChangeListener<Toggle>() {
                public void onChanged(Change<? extends Toggle> c) {
                    while (c.next()) {
                        for (final Toggle addedToggle : c.getAddedSubList()) {
                            ((ToggleButton) addedToggle).addEventFilter(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent mouseEvent) {
                                    // Klick auf bereits ausgewählten Button ignorieren
                                    if (addedToggle.equals(getSelectedToggle())) {
                                        // Consuming the release keeps the button from firing, so
                                        // the selected button cannot be deselected and the
                                        // caller's handler is not called again.
                                        mouseEvent.consume();
                                    } else if (addedToggle.getUserData() instanceof EMainMenuButton) {
                                        // Both main buttons lose selectedParent first, so clicking
                                        // a main button clears the marker. Only a sub-button click
                                        // adds it back to its parent and triggers the wrapper
                                        // update; main-button clicks do not update wrappers here.
                                        EMainMenuButton button = ((EMainMenuButton) addedToggle.getUserData());

                                        // Klasse "selectedParent" an den Hauptbutton vergeben
                                        MainMenu.this.statusEinmaligerUploadButton.getStyleClass().remove("selectedParent");
                                        MainMenu.syncstatusButton.getStyleClass().remove("selectedParent");

                                        if (button.typ.equals(EMainMenuButtonTyp.SYNCSUBBUTTON)) {
                                            MainMenu.syncstatusButton.getStyleClass().add("selectedParent");
                                            updateSubButtonWrapper(addedToggle);
                                        } else if (button.typ.equals(EMainMenuButtonTyp.UPLOADSUBBUTTON)) {
                                            MainMenu.this.statusEinmaligerUploadButton.getStyleClass().add("selectedParent");
                                            updateSubButtonWrapper(addedToggle);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        //</editor-fold>
    }

    /**
     * versteckt die Komponente
     */
    public void hidden() {
        // Only min and pref width drop to 0, while max width keeps 200 from show(); the isVisible
        // check makes repeated calls do nothing.
        if (isVisible()) {
            setVisible(false);
            setMinWidth(0);
            setPrefWidth(0);
        }
    }

    /**
     * zeigt die Komponente
     */
    public void show() {
        // Min, max and pref width are all set to 200, which also restores the widths cleared by
        // hidden().
        setVisible(true);
        setMinWidth(MENUWIDTH);
        setMaxWidth(MENUWIDTH);
        setPrefWidth(MENUWIDTH);
    }

    /**
     * index follows the creation order, 0 for SYNCSTATUS to 5 for APPINFO; a value outside 0 to 5
     * throws IndexOutOfBoundsException. This path bypasses the mouse filter, so it updates the
     * wrappers directly, for main buttons too.
     */
    public void setActiveButton(int index) {
        if (toggleGroup.getSelectedToggle() != null) {
            toggleGroup.getSelectedToggle().setSelected(false);
        }

        toggleGroup.getToggles().get(index).setSelected(true);
        updateSubButtonWrapper(toggleGroup.getSelectedToggle());
    }

    public void setStatusUploadButtonVisible(boolean visible) {
        // An invisible node still takes part in layout, so min and pref height are set to 0 to
        // free the button's space; its max height stays 50 from createMenuButton.
        statusEinmaligerUploadButton.setVisible(visible);

        if (visible) {
            statusEinmaligerUploadButton.setMinHeight(MENUBUTTONHEIGHT);
            statusEinmaligerUploadButton.setMinHeight(MENUBUTTONHEIGHT);
            statusEinmaligerUploadButton.setPrefHeight(MENUBUTTONHEIGHT);
        } else {
            statusEinmaligerUploadButton.setMinHeight(0);
            statusEinmaligerUploadButton.setMinHeight(0);
            statusEinmaligerUploadButton.setPrefHeight(0);
        }
    }

    public boolean statusEinmaligerUploadButtonVisible() {
        return statusEinmaligerUploadButton.isVisible();
    }
}
