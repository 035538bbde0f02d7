package com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu;

import com.alrorex.tpq.plugin.folder.webservice.api.FolderDto;
import com.alrorex.tpq.sync.backend.api.IUploaderBackendApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * Wrapperklasse für die Uploader TreeMenu BUttons
 */
public class UploaderTreeMenuButtonWrapper extends VBox {

    /**
     * Konstruktor
     *
     * @param path          aktueller Pfad des zupackenden Folders
     * @param subFolderDtos Collection der SubFolder
     * @param parentButton  <code>UploaderTreeMenuFolderButton</code> -  der Button als parent
     * @param backend       <code>IUploaderBackendApi</code> - Backend Instanz Backend Root
     * @param menuListener  @code{FolderTreeMenuButtonListener}   - Listener für die Menubuttons
     * @param paddingLeft   - Links von der UploaderTreeMenuButtonWrapper
     */
    public UploaderTreeMenuButtonWrapper(String path, Collection<FolderDto> subFolderDtos, UploaderTreeMenuFolderButton parentButton, IUploaderBackendApi backend, FolderTreeMenuButtonListener menuListener, int paddingLeft) {

        getStyleClass().add("uploaderTreeMenuButtonWrapper");

        //Iteriere über alle SubfolderDto
        for (FolderDto subFolderDto : subFolderDtos) {
            //String für aktuellen Pfad
            String folderPath = (path != null ? path + "/" : "") + subFolderDto.getName();

            // Unterschiedliche Status Typen bei folder (Hinweis auf keine Berechtigung)
            UploaderTreeMenuFolderButton.EUploaderTreeMenuFolderState state = UploaderTreeMenuFolderButton.EUploaderTreeMenuFolderState.ONLINEFOLDER;
            // Folders loaded from the backend are only ONLINEFOLDER or READONLYFOLDER. NEWFOLDER
            // buttons are added later through addNewSubFolderButton.
            if (!subFolderDto.isWritable()) {
                state = UploaderTreeMenuFolderButton.EUploaderTreeMenuFolderState.READONLYFOLDER;
            }
            getChildren().add(new UploaderTreeMenuFolderButton(subFolderDto, folderPath, parentButton, backend, menuListener, paddingLeft, state));
        }
    }

    /**
     * Liefert eine Liste aller SubFolderNamen
     *
     * @return Liste der Folder als Namenstrings
     */
    public List<String> getSubFolderNames() {
        List<String> suFolderNames = new ArrayList<String>();
        // Only folder buttons count. Names keep the order of the children and may repeat.
        for (Node subButton : getChildren()) {
            if (subButton instanceof UploaderTreeMenuFolderButton) {
                suFolderNames.add(((UploaderTreeMenuFolderButton) subButton).getFolderName());
            }
        }
        return suFolderNames;
    }
}
