/*
 * Builds one row of an upload folder tree: a fixed-height header with an expand toggle, a folder
 * icon and the name label, plus a lazily built UploaderTreeMenuButtonWrapper of child buttons
 * placed in the center. Subfolders are fetched from the backend in the constructor, except for
 * NEWFOLDER buttons, which do not exist on the server yet. Child buttons are only created on first
 * expand, or when a unique-name or state check needs them. Clicks toggle selection and are
 * reported to the FolderTreeMenuButtonListener, and NEWFOLDER rows also get a delete button that
 * reports itself and its parent. The state field picks the icon and is passed upwards through
 * parentButton, so ancestors show that a new folder exists somewhere beneath them.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu;

import com.alrorex.tpq.base.api.TpqException;
import com.alrorex.tpq.base.observable.ObservableBoolean;
import com.alrorex.tpq.plugin.folder.webservice.api.FolderDto;
import com.alrorex.tpq.sync.backend.api.IUploaderBackendApi;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import java.util.Collection;
import java.util.Collections;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * Button eines Folders im Uploader TreeMenu mit aufklappbaren SubFolder Buttons
 */
public class UploaderTreeMenuFolderButton extends BorderPane {

    /**
     * Row height in pixels; it is also the reserved width of the expand toggle area.
     */
    private static final int HEIGHT = 30;
    /**
     * Extra left indent per tree level: a child gets its parent's padding plus 10, so a row two
     * levels below a root at 0 is indented 20.
     */
    protected static final int ITEMPADDING = 10;
    private Label label;
    private ObservableBoolean isExpanded;
    private boolean isSelected;
    private UploaderTreeMenuButtonWrapper subButtonWrapper;
    private String folderPath;
    /**
     * Direct subfolder count: the backend result from the constructor plus one for each
     * addNewSubFolderButton call; removeSubFolderButton does not lower it, so once above zero the
     * toggle is not created again.
     */
    private int subFolderCount;
    /**
     * Subfolder list from the backend; it is empty for NEWFOLDER buttons or when the backend
     * throws TpqException, and it is handed to the wrapper when the children are built.
     */
    private Collection<FolderDto> onlineSubFolder;
    private FolderTreeMenuButtonListener menuButtonListener;
    private IUploaderBackendApi backend;
    private StackPane expandCollapseButtonWrapper;
    private ImageView folderImageView;
    private UploaderTreeMenuFolderButton parentButton;
    private EUploaderTreeMenuFolderState state;
    private HBox topContent;
    private int padding;
    private BorderPane topContentWrapper;

    /**
     * Becomes true once initContent has built subButtonWrapper; existSubFolderNameMakeUnique and
     * newSubFolderExists use it to build the children on demand.
     */
    private boolean contentIsInit;

    /**
     * Each state maps to an icon path used by setStatus; READONLYFOLDERINCLUDEFOLDERWITHFILE is
     * what a READONLYFOLDER becomes when INCLUDEFILE arrives, i.e. a new folder was added below
     * it.
     */
    public enum EUploaderTreeMenuFolderState {
        ONLINEFOLDER(SyncConstants.FOLDERICON),
        READONLYFOLDER(SyncConstants.FOLDERREADONLYICON),
        READONLYFOLDERINCLUDEFOLDERWITHFILE(SyncConstants.FOLDERREADONLYICHANGEICON),
        NEWFOLDER(SyncConstants.NEWFOLDERICON),
        INCLUDEFILE(SyncConstants.FOLDERCHANGEICON);

        private String imagepath;

        EUploaderTreeMenuFolderState(String imagepath) {
            this.imagepath = imagepath;
        }

        public String getImagepath() {
            return imagepath;
        }
    }

    /**
     * The state argument is the initial state: this.state starts null, so the later updateState
     * call applies ONLINEFOLDER, READONLYFOLDER or NEWFOLDER directly, and INCLUDEFILE is also
     * passed on to the parent.
     */
    public UploaderTreeMenuFolderButton(FolderDto subFolderDto,
                                        String folderPath,
                                        UploaderTreeMenuFolderButton parentButton,
                                        IUploaderBackendApi backend,
                                        FolderTreeMenuButtonListener menuButtonListener,
                                        int padding,
                                        EUploaderTreeMenuFolderState state) {
        getStyleClass().add("uploaderTreeMenuButton");
        this.menuButtonListener = menuButtonListener;
        this.backend = backend;
        this.parentButton = parentButton;
        this.padding = padding;

        topContent = new HBox();
        topContent.getStyleClass().add("imageLabelWrapper");
        topContent.setAlignment(Pos.CENTER_LEFT);
        // Left inset is the tree indentation for this level.
        topContent.setPadding(new Insets(0, 0, 0, padding));

        //Soll die Höhe den TreeMenus mit 30 Pixel erhalten bleiben
        topContent.setMinHeight(HEIGHT);
        topContent.setMaxHeight(HEIGHT);
        topContent.setPrefHeight(HEIGHT);

        this.folderPath = folderPath;

        //Set on Button Mouse Click Listener
        setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                //Toggle Status
                setSelected(!isSelected);
                // setSelected has already flipped isSelected, so a click on a selected row reports
                // null, which clears the menu's selection, and a click on an unselected row
                // reports this button.
                if (!isSelected)
                    menuButtonListener.onMenuButtonSelection(null);
                else
                    menuButtonListener.onMenuButtonSelection(UploaderTreeMenuFolderButton.this);

                // Child rows sit inside their parent's BorderPane, so without consuming, the click
                // would bubble up and toggle every ancestor row as well.
                event.consume();
            }
        });

        try {
            //Abrufen der Subfolder
            topContentWrapper = new BorderPane();
            // New folders get a delete button and skip the backend query, since querying a folder
            // not yet created on the server throws.
            if (state == EUploaderTreeMenuFolderState.NEWFOLDER) {
                Button delButton = new Button("", new ImageView(GuiResources.getLocation("images/icon-remove.png")));
                BorderPane.setMargin(delButton, new Insets(0, 10, 0, 0));
                delButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // The listener receives both this row and its parent so it can detach the
                        // row from the parent's child list.
                        if (UploaderTreeMenuFolderButton.this.menuButtonListener != null)
                            UploaderTreeMenuFolderButton.this.menuButtonListener.onDeleteFolder(UploaderTreeMenuFolderButton.this, UploaderTreeMenuFolderButton.this.parentButton);

                        // Consuming stops the click from also reaching this row's own handler and
                        // toggling its selection.
                        event.consume();
                    }
                });

                topContentWrapper.setRight(delButton);
                //Wenn diese OnDemandPfad noch nicht am Server erzeugt wurden darf diese nicht abgefragt werden
                // da hier eine Exception geworfen wird
                onlineSubFolder = Collections.emptyList();
                state = EUploaderTreeMenuFolderState.NEWFOLDER;
            } else {
                onlineSubFolder = backend.listFoldersMitRechten(subFolderDto.getId());
            }
        } catch (TpqException e) {
            // A failed backend lookup is treated as having no subfolders, so the row shows no
            // expand toggle.
            onlineSubFolder = Collections.emptyList();
        }

        subFolderCount = onlineSubFolder.size();

        //Init ISExpanded to collapse
        isExpanded = new ObservableBoolean();

        //ExpandCollapseButton Wrapper erzeugen
        // enthält ein ImageView das den entsprechenden Button Grafik enthält
        // Bei Click vergrößern sich das Wrapper Panel
        expandCollapseButtonWrapper = new StackPane();
        // The toggle area keeps its 30 px width even when empty, so names line up between rows
        // with and without children.
        expandCollapseButtonWrapper.setPrefWidth(HEIGHT);

        //Nur hinzufügen wenn subfolder existieren
        if (onlineSubFolder != null && !onlineSubFolder.isEmpty()) {
            // Rows without subfolders get no toggle here; addNewSubFolderButton adds one later
            // when the count is still zero.
            initExpandCollapseButton(expandCollapseButtonWrapper);
        }

        topContent.getChildren().add(expandCollapseButtonWrapper);

        //Bild Folder Symbol als ImageView erzeugen
        folderImageView = new ImageView();

        //Adding Folder Image and Folder Name to topContent
        topContent.getChildren().add(folderImageView);

        label = new Label(subFolderDto.getName());
        HBox.setMargin(label, new Insets(0, 0, 0, 10));
        HBox.setHgrow(label, Priority.ALWAYS);
        topContent.getChildren().add(label);

        //Status updaten
        updateState(state, false);

        //BorderPane komplettieren mit topContent
        topContentWrapper.setCenter(topContent);
        setTop(topContentWrapper);
    }

    /**
     * Setzen der Increase Decrease Elements für den Expand Collapse Button
     *
     * @param expandCollapseButtonWrapper StackPane
     */
    private void initExpandCollapseButton(StackPane expandCollapseButtonWrapper) {
        String barButtonCollapseIcon = GuiResources.getLocation("images/icon-collapse-bar_button.png");
        String barButtonExpandIcon = GuiResources.getLocation("images/icon-expand-bar_button.png");

        // The icon starts as the collapsed image because isExpanded starts false.
        final ImageView expandCollapseButton = new ImageView(barButtonCollapseIcon);
        // Swaps the icon whenever isExpanded changes, so expand and collapse only need to set the
        // flag.
        isExpanded.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    expandCollapseButton.setImage(new Image(barButtonExpandIcon));
                } else {
                    expandCollapseButton.setImage(new Image(barButtonCollapseIcon));
                }
            }
        });
        expandCollapseButtonWrapper.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Expands or collapses depending on the current flag, building the children on the
                // first expand.
                if (!isExpanded.getValue())
                    expand();
                else
                    collapse();

                event.consume();
            }
        });

        //Domain Icon
        HBox.setMargin(expandCollapseButton, new Insets(0, 10, 0, 0));
        expandCollapseButtonWrapper.getChildren().add(expandCollapseButton);
    }

    /**
     * Hides the children by zeroing the height and visibility instead of removing them, so child
     * buttons and their states survive a collapse; it is only reached after expand, so
     * subButtonWrapper is set.
     */
    private void collapse() {
        subButtonWrapper.setMinHeight(0);
        subButtonWrapper.setMaxHeight(0);
        isExpanded.setValue(false);
        subButtonWrapper.setVisible(false);
    }

    private void expand() {
        // Children are built on the first expand only.
        if (subButtonWrapper == null)
            initContent(backend, menuButtonListener);

        subButtonWrapper.setMinHeight(0);
        subButtonWrapper.setMaxHeight(Double.MAX_VALUE);
        isExpanded.setValue(true);
        subButtonWrapper.setVisible(true);
    }

    /**
     * Erzeugen der SubFolderButton und hinzufügen dieser in den Expand-Content
     *
     * @param backend            <code>IUploaderBackendApi</code> - Backend Instanz Backend Root
     * @param menuButtonListener <code>FolderTreeMenuButtonListener</code> - Listener für die Menubuttons
     */
    protected void initContent(IUploaderBackendApi backend, FolderTreeMenuButtonListener menuButtonListener) {
        // Makes repeated calls harmless, since expand, existSubFolderNameMakeUnique and
        // newSubFolderExists may all call it.
        if (subButtonWrapper != null)
            return;
        // Children are indented one level deeper and get this button as parent, which is what
        // updateState propagation climbs through.
        subButtonWrapper = new UploaderTreeMenuButtonWrapper(folderPath, onlineSubFolder, this, backend, menuButtonListener, this.padding + ITEMPADDING);
        setCenter(subButtonWrapper);
        contentIsInit = true;
    }

    //Animation Hide Menu
    private final Animation hideSubButtonWrapper = new Transition() {
        {
            setCycleDuration(Duration.millis(1000));
        }

        protected void interpolate(double frac) {
            final double curHeight = HEIGHT * subFolderCount * (1 - frac);
            subButtonWrapper.setMinHeight(curHeight);
        }
    };

    //Animation Show Menu
    private final Animation showSubButtonWrapper = new Transition() {
        {
            setCycleDuration(Duration.millis(1000));
        }

        protected void interpolate(double frac) {
            final double curHeight = HEIGHT * subFolderCount * frac;
            subButtonWrapper.setMinHeight(curHeight);
        }
    };

    /**
     * Setzt den angewählten Menubutton und fügt ein CSS states hinzu
     *
     * @param selected true wenn der Button selektiert werden soll
     */
    public void setSelected(boolean selected) {
        // Only the CSS class and flag change here; informing the menu of the selection is left to
        // callers.
        if (selected)
            getStyleClass().add("selected");
        else
            getStyleClass().remove("selected");

        this.isSelected = selected;
    }

    /**
     * Ist der Button selektiert.
     *
     * @return true wenn Button selektiert ist sonst false
     */
    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * Liefert den relative Pfad zum Buttons
     * <pre>
     *  "subfolder1/subfolder2"
     * </pre>
     *
     * @return String als relative Pfad
     */
    public String getFolderPath() {
        return folderPath;
    }

    /**
     * Liefert den Folder Name vom Button, ansonsten "Foldername == null"
     *
     * @return Foldername als String
     */
    public String getFolderName() {
        // Fallback text for a row without a label.
        if (label == null)
            return "Foldername == null";

        return label.getText();
    }

    /**
     * Liefert den Parent Button
     *
     * @return <code>UploaderTreeMenuFolderButton</code> als Parentbutton
     */
    public UploaderTreeMenuFolderButton getParentButton() {
        return parentButton;
    }

    /**
     * Fügt einen neuen <code>UploaderTreeMenuFolderButton</code> als SubButton hinzu.
     *
     * @param folderDto  <code>FolderDto</code>
     * @param folderPath Relative Pfad des Folders zum root als String
     */
    public UploaderTreeMenuFolderButton addNewSubFolderButton(FolderDto folderDto, String folderPath) {
        // A count of zero means the constructor created no toggle, so one is added before the
        // first child appears.
        if (subFolderCount <= 0)
            initExpandCollapseButton(expandCollapseButtonWrapper);

        // UZalte ausfahren
        if (!isExpanded.getValue())
            expand();

        // Neu Folder Button erzeugen und einfügen
        UploaderTreeMenuFolderButton newFolderMenuItem = new UploaderTreeMenuFolderButton(folderDto, folderPath, this, backend, menuButtonListener, padding + ITEMPADDING, EUploaderTreeMenuFolderState.NEWFOLDER);
        subButtonWrapper.getChildren().add(newFolderMenuItem);
        subFolderCount++;

        //Parentfolder Icons updaten
        updateState(EUploaderTreeMenuFolderState.INCLUDEFILE, false);

        return newFolderMenuItem;
    }

    /**
     * Methode name einen Sub-Button-Menuntrag mit dem selben Namen enthält
     * Wenn ja wird der name für die Hierarchiestufe um (n) erweitert
     *
     * @param name  - Name des zu prüfenden Folders
     * @param count - Int für die Inkrementale Anhängung von name (nummer)
     * @return Folder Name als String
     */
    private String existSubFolderName(String name, int count) {
        // Example with children "A" and "A(1)": "A" matches and becomes "A(1)" at count 1, which
        // matches, is cut back to "A" and becomes "A(2)" at count 2, which matches nothing, so
        // "A(2)" is returned.
        for (String subFolderName : subButtonWrapper.getSubFolderNames()) {
            if (subFolderName.equals(name)) {
                // For count above zero the name ends with a "(n)" suffix added one level up, so
                // that suffix is cut off before the next number is appended.
                if (count > 0)
                    name = name.substring(0, name.lastIndexOf("("));
                name = name + "(" + (count + 1) + ")";
                name = existSubFolderName(name, count + 1);
            }
        }

        return name;
    }

    // Liefert einen unter den SubFoldern eindeutigen Namen
    public String existSubFolderNameMakeUnique(String name) {
        // Builds children first, so names of a folder that was never expanded are compared too.
        if (!contentIsInit)
            initContent(backend, menuButtonListener);

        if (subButtonWrapper == null)
            return name;

        return existSubFolderName(name, 0);
    }

    // Setzt den Status des Buttons und gibt Änderungen an die Parent Buttons weiter
    public void updateState(EUploaderTreeMenuFolderState state, boolean controlNewSubFolderExsists) {
        if (state == this.state)
            return;

        // These two states replace any current state and are not passed upwards.
        if (state == EUploaderTreeMenuFolderState.NEWFOLDER || state == EUploaderTreeMenuFolderState.READONLYFOLDER) {
            setStatus(state);
        } else if (state == EUploaderTreeMenuFolderState.ONLINEFOLDER && this.state == null) {
            setStatus(state);
        } else if (state == EUploaderTreeMenuFolderState.ONLINEFOLDER && this.state == EUploaderTreeMenuFolderState.INCLUDEFILE) {
            // With the check on, the row stays INCLUDEFILE while any NEWFOLDER child remains; e.g.
            // removing one of two new children leaves the parent unchanged.
            if (controlNewSubFolderExsists) {
                if (!newSubFolderExists()) {
                    setStatus(state);
                    if (parentButton != null)
                        parentButton.updateState(EUploaderTreeMenuFolderState.ONLINEFOLDER, true);
                }
            } else {
                setStatus(state);
                if (parentButton != null)
                    parentButton.updateState(EUploaderTreeMenuFolderState.ONLINEFOLDER, true);
            }
        } else if (state == EUploaderTreeMenuFolderState.ONLINEFOLDER && this.state == EUploaderTreeMenuFolderState.READONLYFOLDERINCLUDEFOLDERWITHFILE) {
            if (controlNewSubFolderExsists) {
                if (!newSubFolderExists()) {
                    // A read-only folder falls back to READONLYFOLDER, not ONLINEFOLDER, once its
                    // new subfolders are gone.
                    setStatus(EUploaderTreeMenuFolderState.READONLYFOLDER);
                    if (parentButton != null)
                        parentButton.updateState(EUploaderTreeMenuFolderState.ONLINEFOLDER, false);
                }
            } else {
                setStatus(EUploaderTreeMenuFolderState.READONLYFOLDER);
                if (parentButton != null)
                    parentButton.updateState(EUploaderTreeMenuFolderState.ONLINEFOLDER, false);
            }
        } else if (state == EUploaderTreeMenuFolderState.INCLUDEFILE && (this.state == EUploaderTreeMenuFolderState.ONLINEFOLDER || this.state == null)) {
            // Moves up the tree until an ancestor already in INCLUDEFILE stops it via the equality
            // check at the top.
            setStatus(state);
            if (parentButton != null)
                parentButton.updateState(EUploaderTreeMenuFolderState.INCLUDEFILE, false);
        } else if (state == EUploaderTreeMenuFolderState.INCLUDEFILE && this.state == EUploaderTreeMenuFolderState.READONLYFOLDER) {
            setStatus(EUploaderTreeMenuFolderState.READONLYFOLDERINCLUDEFOLDERWITHFILE);
            if (parentButton != null)
                parentButton.updateState(EUploaderTreeMenuFolderState.INCLUDEFILE, false);
        }
    }

    /**
     * The only place that writes state, and it always reloads the icon from the state's image
     * path.
     */
    private void setStatus(EUploaderTreeMenuFolderState state) {
        folderImageView.setImage(new Image(state.getImagepath()));
        this.state = state;
    }

    public EUploaderTreeMenuFolderState getState() {
        return state;
    }

    // Prüft ob ein SubButton im Status NEWFOLDER existiert
    private boolean newSubFolderExists() {
        // Builds children first so the check works on folders never expanded; backend-built
        // children are never NEWFOLDER, so only added buttons can match.
        if (!contentIsInit)
            initContent(backend, menuButtonListener);

        for (Node subFolderButton : subButtonWrapper.getChildren()) {
            if (subFolderButton instanceof UploaderTreeMenuFolderButton &&
                    ((UploaderTreeMenuFolderButton) subFolderButton).getState() == EUploaderTreeMenuFolderState.NEWFOLDER) {
                return true;
            }
        }

        return false;
    }

    // Löschen eines SubMenuButtons
    public void removeSubFolderButton(UploaderTreeMenuFolderButton uploaderTreeMenuFolderButton) {
        // Leaves subFolderCount and the state unchanged; callers update the state afterwards.
        subButtonWrapper.getChildren().remove(uploaderTreeMenuFolderButton);
    }

    // Liefert true wenn SubButtons existieren oder noch nicht geladen wurden
    public boolean subButtonExists() {
        // A null wrapper means the children were never built, so true is returned and an unloaded
        // folder is never treated as empty.
        if (subButtonWrapper == null)
            return true;
        else
            return !subButtonWrapper.getChildren().isEmpty();
    }

    /**
     * Returns null before the children are built, otherwise the wrapper's live child list, so
     * changes to it alter the tree.
     */
    public ObservableList<Node> getSubButton() {
        if (subButtonWrapper == null)
            return null;
        else
            return subButtonWrapper.getChildren();
    }
}
