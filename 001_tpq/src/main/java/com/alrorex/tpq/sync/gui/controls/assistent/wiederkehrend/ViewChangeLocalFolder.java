/*
 * Wraps a local root folder chooser, fixed at 265 pixels wide, as the wizard step for picking the
 * local sync folder. The main panel reads the chosen folder from it and checks it before storing
 * it in config.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.wiederkehrend;

import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.gui.controls.assistent.AbstractAssistentView;
import com.alrorex.tpq.sync.gui.controls.sync.localRootFolder.LocalRootFolderChooser;

import java.io.File;

public class ViewChangeLocalFolder extends AbstractAssistentView {

	private LocalRootFolderChooser localFolderChooser;

	public ViewChangeLocalFolder(SyncConfigurationImpl config) {
		super(ESyncAssistentWiederkehrendView.CHANGELOKALFOLDER.getCaption(), null, false, null);

		// The field is always null at this point, so a new chooser bound to the given config is
		// always created.
		if (localFolderChooser == null)
			localFolderChooser = new LocalRootFolderChooser(null, config);

		localFolderChooser.setMinWidth(265);
		localFolderChooser.setMaxWidth(265);
		super.getChildren().add(localFolderChooser);
	}


	public File getChoosedFolder() {
		// Returns null when no chooser exists; otherwise it returns the chooser's current choice.
		if (localFolderChooser == null)
			return null;
		return localFolderChooser.getChoosedFolder();
	}

}
