package com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree;

import javafx.scene.control.TreeCell;

/**
 * Zelle im Baum der Online-Ordner: zeigt den Ordnernamen und die Grafik des Eintrags (Checkbox und Ordnersymbol).
 */
public class OnlineTreeFolderCellImpl extends TreeCell<String> {

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		// Cells are reused, so empty cells must drop the text and graphic of an earlier entry.
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			setText(item);
			// The checkbox and icon belong to the tree item, so the cell only shows the item's own
			// graphic.
			setGraphic(getTreeItem() == null ? null : getTreeItem().getGraphic());
		}
	}
}
