package com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu;

import com.alrorex.tpq.plugin.folder.webservice.api.FolderDto;
import com.alrorex.tpq.sync.backend.api.IUploaderBackendApi;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.FileUploadItemBar;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Kapsel für den Folder TreeMenu.
 * Hier erfolt die Initialisierung des TreeMenu anhand der übergebenen Backend - Instanz
 */
public class UploaderTreeMenu extends VBox implements FolderTreeMenuButtonListener {
    //Ale Funktionen als root Folder Menu Button für den TreeMenu
    // die Subbuttons von allen ROOT Buttons enthält eine Liste der root Folder Button (Single Anwendung)
    private UploaderTreeMenuButtonWrapper titledPanelWrapper;

    //Scrollpanel für ROWOT Wrapper TitledPanelWrapper
    private ScrollPane scrollPanel;

    //Ausgwählter MenuButton
    private UploaderTreeMenuFolderButton selectedMenuButton;

    //Button Wechsel Listener
    private FolderTreeMenuSelectionChangeHandler menuButtonSelectionListener;

    private FileUploadItemBar.UploadItemDeleteListener deleteListener;


    /**
     * Konstruktor
     *
     * @param backend Instanz des Backend auf dessen Dateizustm der Upload erfolgen soll.
     * @param width   Breite des Menu
     */
    public UploaderTreeMenu(IUploaderBackendApi backend, int width) {

        //Css
        getStyleClass().add("uploaderTreeMenu");
        //Breite
        setMinWidth(width);
        setMaxWidth(width);
        setPrefWidth(width);

        scrollPanel = new ScrollPane();
        scrollPanel.setMinHeight(0);
        scrollPanel.setMaxHeight(Double.MAX_VALUE);
        scrollPanel.setMinWidth(0);
        scrollPanel.setMaxWidth(Double.MAX_VALUE);
        VBox.setVgrow(scrollPanel, Priority.ALWAYS);
        scrollPanel.setFitToWidth(true);
        getChildren().add(scrollPanel);

        // The root level lists the folders of id 0, with no path prefix, no parent button and zero
        // indent. This menu listens to every button in the tree.
        titledPanelWrapper = new UploaderTreeMenuButtonWrapper(null, backend.listFoldersMitRechten(0l), null, backend, this, 0);
        scrollPanel.setContent(titledPanelWrapper);

    }

    /**
     * Setzen des FolderTreeMenuSelectionChangeListener.
     * Bei Button Klick in Menu wird der Listener  triggered
     *
     * @param listener Listener
     */
    public void setFolderTreeMenuSelectionChangeListener(FolderTreeMenuSelectionChangeHandler listener) {
        this.menuButtonSelectionListener = listener;
    }

    /**
     * Setzen des Deletes Listener zum löchen der einzelnen Path
     *
     * @param deleteListener Listener
     */
    public void setDeleteListener(FileUploadItemBar.UploadItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Returniert den Pfad des angewählten Buttons im TreeMenu
     *
     * @return Pfad des angewählten Buttons als String
     */
    public String getSelectedPfad() {
        // Requires a selected button; the selection is null at start and after a deselecting
        // click.
        return selectedMenuButton.getFolderPath();
    }

    /**
     * Markieren Button via css und zum Selected Button im Menu machen
     *
     * @param selectedFolderButton Button der gewählt wurde
     */
    public void setSelectedMenuButton(UploaderTreeMenuFolderButton selectedFolderButton) {
        // Only the old button's style is cleared here. Callers mark the new button themselves
        // before calling. A null argument clears the selection and passes null on to the listener.
        if (selectedMenuButton != null)
            selectedMenuButton.setSelected(false);

        this.selectedMenuButton = selectedFolderButton;

        if (menuButtonSelectionListener != null)
            menuButtonSelectionListener.onFolderTreeMenuSelectionChange(selectedFolderButton);
    }

    /**
     * Neuen Folderbutton unterhalb des aktuell gewähtlen erstellen
     *
     * @param newFolderDto     Dto des neuen Folders
     * @param parentFolderPfad Pfad des übergeordneten Folders
     * @param backend          Backend Instanz
     * @return der aktuelle Folder Name als String
     */
    public String addNewSubFolderButtonOnSelectedButton(FolderDto newFolderDto, String parentFolderPfad, IUploaderBackendApi backend) {
        // The name is made unique among the selected button's children first, so the path built
        // below matches the label. For example, "Neu" becomes "Neu(1)" if a "Neu" already exists.
        newFolderDto.setName(selectedMenuButton.existSubFolderNameMakeUnique(newFolderDto.getName()));
        UploaderTreeMenuFolderButton newMenuFolderButton =
                selectedMenuButton.addNewSubFolderButton(newFolderDto, parentFolderPfad + "/" + newFolderDto.getName());
        newMenuFolderButton.setSelected(true);
        setSelectedMenuButton(newMenuFolderButton);

        return newFolderDto.getName();
    }


    @Override
    public void onMenuButtonSelection(UploaderTreeMenuFolderButton selectedTitledPanel) {
        setSelectedMenuButton(selectedTitledPanel);
    }

    @Override
    public void onDeleteFolder(UploaderTreeMenuFolderButton uploaderTreeMenuFolderButton, UploaderTreeMenuFolderButton parentButton) {
        // Order matters: descendants are reported first, then this folder. Only then is the button
        // detached and the parent updated, because updateParentButton checks whether the parent is
        // now empty.
        deleteSubButton(uploaderTreeMenuFolderButton);

        if (deleteListener != null)
            deleteListener.onDeleteFolder(uploaderTreeMenuFolderButton.getFolderPath(), false);

        parentButton.removeSubFolderButton(uploaderTreeMenuFolderButton);
        updateParentButton(parentButton);
    }

    /**
     * Die übergebenen Subelements rekusiv löschen
     *
     * @param parentFolderButton Die Subbuttons des übergebenen Buttons werden rekursiv gelöscht. Nicht der Button selbst
     */
    public void deleteSubButton(UploaderTreeMenuFolderButton parentFolderButton) {
        if (parentFolderButton == null || parentFolderButton.getSubButton() == null)
            return;

        // Depth first: each child's own descendants are reported before the child. Children never
        // loaded return null and are skipped. A failing child is logged, and the loop goes on with
        // its siblings.
        for (Node subButton : parentFolderButton.getSubButton()) {
            try {
                UploaderTreeMenuFolderButton subFolderButton = (UploaderTreeMenuFolderButton) subButton;
                if (subFolderButton != null)
                    deleteSubButton(subFolderButton);

                if (deleteListener != null)
                    deleteListener.onDeleteFolder(subFolderButton.getFolderPath(), false);

            } catch (Exception e) {
                System.err.println("UploaderTreeMenu.deleteSubButton() EXCEPTION " + e.getMessage());
            }
        }
    }


    // Leere neue Parent-Folder werden entfernt, sonst wird der Parent selektiert
    private void updateParentButton(UploaderTreeMenuFolderButton parentFolderButton) {
        // An emptied parent in state NEWFOLDER is removed only if the listener accepts deleting
        // its path (second argument true). The same check then runs one level up. Otherwise, or
        // for any other state, the parent becomes the selection.
        if (parentFolderButton.getState() == UploaderTreeMenuFolderButton.EUploaderTreeMenuFolderState.NEWFOLDER
                && !parentFolderButton.subButtonExists()) {
            if (deleteListener.onDeleteFolder(parentFolderButton.getFolderPath(), true)) {
                UploaderTreeMenuFolderButton parentParentFolderButton = parentFolderButton.getParentButton();
                parentParentFolderButton.removeSubFolderButton(parentFolderButton);
                updateParentButton(parentParentFolderButton);
                return;
            }
        }

        parentFolderButton.setSelected(true);
        // The subfolder check keeps the INCLUDEFILE mark while another NEWFOLDER child remains.
        parentFolderButton.updateState(UploaderTreeMenuFolderButton.EUploaderTreeMenuFolderState.ONLINEFOLDER, true);
        onMenuButtonSelection(parentFolderButton);
    }
}
