/*
 * A lazily loaded tree node for a remote folder, showing a checkbox next to a folder icon. Each
 * node has three checkbox states: unchecked, selected, or "selected parent". A selected parent is
 * checked and styled "disabled" to show that something below it is selected, and isSelected()
 * treats it as not selected. Children are fetched from the folder browser on the first
 * getChildren() call, and each child inherits its parent's selection. Clicks push the new state
 * down to expanded descendants, report the node's path to the selection handler, and then walk up
 * through setParentSelected to refresh the parent markers of the ancestors.
 */
package com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree;

import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.backend.core.IFolderBrowser;
import com.alrorex.tpq.sync.backend.core.ISyncConfiguration;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.exceptions.IncorrectLoginException;

import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

public class OnlineFolderTreeItem extends TreeItem<String> {

	/**
	 * Key under which a selected folder is reported in the view's selected-folder map; the root
	 * uses 0.
	 */
	private long id;

	private IFolderBrowser folderBrowser;

	private SyncConfigurationImpl config;

	/**
	 * Refreshed on every getChildren() call; until then it is false, so an unloaded node still
	 * shows an expand arrow.
	 */
	private boolean isLeaf;

	/**
	 * Guards the one-time lazy load in getChildren(); update() rebuilds the children without this
	 * flag.
	 */
	private boolean isFirstTimeChildren = true;

	/**
	 * True while the checkbox is checked only to mark that a descendant is selected, not the
	 * folder itself.
	 */
	private boolean isItemParentAndChecked = false;

	private CheckBox checkBox;

	/**
	 * Absolute path of the parent folder; null for the root and for its direct children.
	 */
	private String folderPath;
	
	/**
	 * For example, folderPath "A" with name "B" gives "A/B". A node with no folderPath uses its
	 * bare name, so the root's path is null.
	 */
	private String absolutePath;

	private ISyncOnlineFolderTreeItemSelectionHandler selectionHandler;

	/**
	 * When false, the checkbox starts unchecked and the scan for configured folders below this
	 * node is skipped.
	 */
	private boolean checkSelection;

	public OnlineFolderTreeItem(long id, String name, String folderPath, IFolderBrowser folderBrowser,
			SyncConfigurationImpl config, ISyncOnlineFolderTreeItemSelectionHandler selectionHandler,
			boolean checkSelection, boolean isParentSelected) {
		super(name);
		this.id = id;
		this.folderBrowser = folderBrowser;
		this.config = config;
		this.folderPath = folderPath;
		this.absolutePath = (folderPath != null) ? (folderPath + "/" + name) : name;
		this.selectionHandler = selectionHandler;
		this.checkSelection = checkSelection;
		boolean isSelected = false;
		if (checkSelection) {
			// Global sync, an exact match in the configuration, or a selected parent each make
			// this node start as selected.
			isSelected = config.isGlobaleSynchronisation() || config.isSelectedSyncRemoteFolder(absolutePath)
					|| isParentSelected;
			setGraphic(createCheckBox(name, isSelected));

			// Mark this item as parent of a selected folder if one of the configured root folders lies below it
			if (!isSelected && StringHelper.isNotEmpty(name)) {
				for (Map.Entry<Long, String> entry : config.getSyncRemoteRootFolders().entrySet()) {
					String path = entry.getValue();
					String[] folderArray = path.split("/");
					// Nested node: every segment of this node's path must match the start of the
					// configured path. For example, "A/B" against "A/B/C" compares A=A and B=B, so
					// the node is marked; "A/X" stops at X.
					if (!StringHelper.isEmpty(folderPath)) {
						int i = 0;
						boolean select = true;
						for (String folder : absolutePath.split("/")) {
							if (i >= folderArray.length || !folder.equals(folderArray[i])) {
								select = false;
								break;
							}
							i++;
						}
						if (select) {
							setItemIsSelectedParent(true);
							break;
						}
					} else {
						// Top-level node: only the first segment of the configured path is
						// compared with the name.
						boolean isSelectedParent = folderArray[0].equals(name);
						if (isSelectedParent) {
							setItemIsSelectedParent(isSelectedParent);
							break;
						}
					}
				}
			}
		} else {
			setGraphic(createCheckBox(name, isSelected));
		}

		// The root has neither a name nor a parent path, so it opens at once and loads its top
		// level.
		if (StringHelper.isEmpty(name) && StringHelper.isEmpty(folderPath)) {
			setExpanded(true);
		}

		expandedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Expanding or collapsing re-applies this node's own selection (not its parent
				// marker) to the children; getChildren() may trigger the lazy load here.
				updateChildSelection(isSelected(), getChildren(), selectionHandler);
			}
		});
	}

	public long getId() {
		return id;
	}

	private Node createCheckBox(String id, boolean isSelected) {
		HBox checkBoxFolderWrapper = new HBox();
		checkBox = new CheckBox();
		checkBox.setId(id);
		checkBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				updateSelection(checkBox.isSelected());
			}
		});

		if (isSelected) {
			checkBox.setSelected(isSelected);
		}
		checkBoxFolderWrapper.getChildren().addAll(checkBox, new ImageView(SyncConstants.FOLDERICON));
		return checkBoxFolderWrapper;
	}

	/**
	 * Runs after a mouse click has already toggled the checkbox. A parent marker is treated as a
	 * request to select the folder fully, so its box is checked again rather than left unchecked.
	 */
	private void updateSelection(boolean selected) {
		if (isItemSelectedParent()) {
			setItemIsSelectedParent(false);
			checkBox.setSelected(true);
		}
		if(isExpanded() && getChildren() != null && !getChildren().isEmpty()) {
		updateChildSelection(isSelected(), getChildren(), selectionHandler);
		}
		
		// The root has no absolute path, so its label is reported instead; after loading, that
		// label is the data room name.
		String folderPath = (getAbsolutePath() == null) ? getValue() : getAbsolutePath();
		if (checkBox.isSelected()) {
			selectionHandler.onItemSelect(folderPath);
		} else {
			selectionHandler.onItemUnSelect(folderPath);
		}
		
		// Must run after the handler call so the ancestors see this node's final state.
		setParentSelected(this);
		
	}

	public String getFolderPath() {
		return folderPath;
	}

	/**
	 * A selected node checks all of its children. An unselected node clears them only if it is not
	 * itself a parent marker, so marked descendants are kept. The walk recurses only into expanded
	 * children, because collapsed ones are refreshed by their own expand listener.
	 */
	private void updateChildSelection(boolean isSelected, ObservableList<TreeItem<String>> itemChilds,
			ISyncOnlineFolderTreeItemSelectionHandler selectionHandler) {
		if (itemChilds == null || getChildren().isEmpty()) {
			return;
		}
		for (TreeItem<String> child : itemChilds) {
			if (isSelected) {
				((OnlineFolderTreeItem) child).setCheckBoxSelected(isSelected);
			}
			if (!isSelected && !isItemSelectedParent()) {
				((OnlineFolderTreeItem) child).setCheckBoxSelected(isSelected);
			}
			if (child.isExpanded()) {
				updateChildSelection(((OnlineFolderTreeItem) child).isSelected(), child.getChildren(), selectionHandler);
			}
		}
	}
	
	/**
	 * Walks from the item up to the root. A selected child marks a parent that is neither selected
	 * nor marked. An unselected child clears or sets the parent's marker from hasSelectedChild(),
	 * but only for an expanded parent, so a collapsed parent keeps its marker.
	 */
	public static void setParentSelected(OnlineFolderTreeItem item) {
		if(item == null) {
			return;
		}
		
		OnlineFolderTreeItem parent = (OnlineFolderTreeItem) item.getParent();
		
		if(parent != null) {
			if(item.isSelected() && !parent.isSelected() && !parent.isItemSelectedParent()) {
				parent.setItemIsSelectedParent(true);
			} else if(!item.isSelected()) {
				if(parent.isItemSelectedParent() && !parent.hasSelectedChild() && parent.isExpanded()) {
					parent.setItemIsSelectedParent(false);
				} else if(!parent.isItemSelectedParent() && parent.hasSelectedChild() && parent.isExpanded()) {
					parent.setItemIsSelectedParent(true);
				}
			}
			setParentSelected(parent);
		}
	}

	@Override
	public ObservableList<TreeItem<String>> getChildren() {
		// The first call asks the folder browser for subfolders; later calls return the cached
		// list.
		if (isFirstTimeChildren) {
			isFirstTimeChildren = false;
			super.getChildren().setAll(buildChildren());
		}

		isLeaf = super.getChildren().isEmpty();
		return super.getChildren();
	}

	@Override
	public boolean isLeaf() {
		return isLeaf;
	}

	private ObservableList<OnlineFolderTreeItem> buildChildren() {
		String folderName = getValue();
		if (folderName == null) {
			// The root gets its label only now, from the configured data room name.
			setValue(config.getDatenraumName());
		}
		
		Map<Long, String> subFolders = null;
		try {
			if (folderBrowser != null) {
				subFolders = folderBrowser.listSubfolders(getAbsolutePath());
			}
		} catch (IncorrectLoginException ex) {
			// Load errors are shown by appending the exception message to the node's label; the
			// node then ends up with no children.
			setValue(getValue() + " " + ex.getMessage());
		} catch(Exception ex) {
			ex.printStackTrace();
			setValue(getValue() + " " + ex.getMessage());
		}

		if (subFolders != null) {
			ObservableList<OnlineFolderTreeItem> children = FXCollections.observableArrayList();
			subFolders.forEach((id, childFolderPfad) -> {
				// Each child starts selected when this node is fully selected, so a checked
				// folder's subfolders appear checked as they load.
				children.add(createNode(id, childFolderPfad, getAbsolutePath(), folderBrowser, config, selectionHandler,
						checkSelection, this.isSelected()));
			});

			return children;
		}
		return FXCollections.emptyObservableList();
	}

	private static OnlineFolderTreeItem createNode(long id, String nodeStr, String nodePath, IFolderBrowser folderBrowser,
			SyncConfigurationImpl config, ISyncOnlineFolderTreeItemSelectionHandler selectionHandler,
			boolean checkSelection, boolean isParentSelected) {
		return new OnlineFolderTreeItem(id, nodeStr, nodePath, folderBrowser, config, selectionHandler, checkSelection, isParentSelected);
	}

	/**
	 * The root has a null name and path, id 0 and no selected parent; its label and children
	 * appear when it first expands.
	 */
	public static TreeItem<String> createRoot(IFolderBrowser folderBrowser, SyncConfigurationImpl config,
			ISyncOnlineFolderTreeItemSelectionHandler selectionHandler, boolean checkSelection) {
		return createNode(0L, null, null, folderBrowser, config, selectionHandler, checkSelection, false);
	}

	private void setCheckBoxSelected(boolean selected) {
		// Clears the marker look but leaves isItemParentAndChecked unchanged.
		checkBox.getStyleClass().remove("disabled");
		checkBox.setSelected(selected);
	}

	public boolean isSelected() {
		return checkBox.isSelected() && !isItemParentAndChecked;
	}

	public void setSelected(boolean selected) {
		setCheckBoxSelected(selected);
	}

	public boolean isItemSelectedParent() {
		return isItemParentAndChecked;
	}

	public void setItemIsSelectedParent(boolean isItemSelectedParent) {
		// A fully selected folder that turns into a marker is reported as unselected first,
		// because from now on only its descendants count as selected.
		if (selectionHandler != null && isSelected() && isItemSelectedParent) {
			selectionHandler.onItemUnSelect(absolutePath);
		}
		this.isItemParentAndChecked = isItemSelectedParent;
		// A marker is shown as a checked box, and clearing the marker also unchecks it.
		checkBox.setSelected(isItemSelectedParent);
		if (isItemSelectedParent) {
			checkBox.getStyleClass().add("disabled");
		} else {
			checkBox.getStyleClass().remove("disabled");
		}
		setParentSelected(this);
	}

	/**
	 * Counts markers as well as selections, so a selection deep below still keeps the ancestors
	 * marked. Calling it may trigger the lazy load.
	 */
	public boolean hasSelectedChild() {
		for (TreeItem<String> child : getChildren()) {
			if (((OnlineFolderTreeItem) child).isSelected()
					|| ((OnlineFolderTreeItem) child).isItemSelectedParent()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False for a node with no children. Otherwise true only if every child is truly selected, and
	 * a single marker or unchecked child gives false.
	 */
	public boolean hasAllChildSelected() {
		if (getChildren() == null || getChildren().isEmpty()) {
			return false;
		}

		int count = 0;
		for (TreeItem<String> child : getChildren()) {
			if (((OnlineFolderTreeItem) child).isSelected() && !((OnlineFolderTreeItem) child).isItemSelectedParent()) {
				count++;
			} else {
				return false;
			}
		}
		return count == getChildren().size();
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}
	
	/**
	 * The configuration must be a SyncConfigurationImpl or the cast throws. The children are
	 * rebuilt immediately, so any earlier child state is discarded.
	 */
	public synchronized void update(IFolderBrowser folderBrowser, ISyncConfiguration config) {
		System.out.println("OnlineFolderTreeItem.update()");
		this.config = (SyncConfigurationImpl) config;
		this.folderBrowser = folderBrowser;
		super.getChildren().setAll(buildChildren());
	}
}
