/*
 * Tree view of remote folders that turns checkbox changes into sync settings. init() builds the
 * root node with this view as the handler for every node's select and unselect events. Each event
 * may switch global sync on or off, and then restarts a 500 ms timer. When the timer expires, the
 * listener gets the current selection map and flag, so a quick series of clicks produces one
 * notification.
 */
package com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree;

import com.alrorex.tpq.base.observable.JavaFXTimerTask;
import com.alrorex.tpq.sync.backend.core.IFolderBrowser;
import com.alrorex.tpq.sync.backend.core.ISyncConfiguration;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class OnlineFolderTreeView extends TreeView<String> implements ISyncOnlineFolderTreeItemSelectionHandler {
	private boolean isGlobalSync;
	private Timer changedEventTimer;
	private JavaFXTimerTask task;

	private ISyncOnlineFolderTreeChangedHandler onlineFolderTreeChangedListener;

	public OnlineFolderTreeView() {
		this.setCellFactory(new Callback<TreeView<String>, TreeCell<String>>() {
			@Override
			public TreeCell<String> call(TreeView<String> param) {
				return new OnlineTreeFolderCellImpl();
			}
		});
	}

	public synchronized void init(IFolderBrowser folderBrowser, SyncConfigurationImpl config, boolean checkSelection) {
		TreeItem<String> root = OnlineFolderTreeItem.createRoot(folderBrowser, config, this, checkSelection);
		this.setRoot(root);
	}
	
	public synchronized void update(IFolderBrowser folderBrowser, ISyncConfiguration config) {
		((OnlineFolderTreeItem) this.getRoot()).update(folderBrowser, config);
	}

	/**
	 * Returns null in global sync mode, where everything is synced.
	 */
	public Map<Long, String> getSelectedFolder() {
		if (isGlobalSync)
			return null;

		return listSelectedFolder(getRoot().getChildren());
	}

	/**
	 * A selected node is added with its id and path, and its subtree is not walked. A parent
	 * marker is walked recursively, and other nodes are skipped. For example, with A marked and
	 * A/B selected, the result is {id of A/B = "A/B"}.
	 */
	private Map<Long, String> listSelectedFolder(ObservableList<TreeItem<String>> children) {
		Map<Long, String> selectedFolder = new HashMap<Long, String>();
		for (TreeItem<String> item : children) {
			if (item instanceof OnlineFolderTreeItem) {
				OnlineFolderTreeItem treeItem = (OnlineFolderTreeItem) item;
				String folderPath = (treeItem.getAbsolutePath() == null) ? treeItem.getValue()
						: treeItem.getAbsolutePath();
				if (treeItem.isSelected()) {
					selectedFolder.put(treeItem.getId(), folderPath);
				} else if (treeItem.isItemSelectedParent()) {
					selectedFolder.putAll(listSelectedFolder(treeItem.getChildren()));
				}
			}
		}
		return selectedFolder;
	}

	@Override
	public void onItemSelect(String folderPath) {
		if (folderPath == null || folderPath.isEmpty()) {
			return;
		}
		
		// Checking the root, whose label matches its reported path, or selecting every top-level
		// folder switches to global sync.
		boolean isRootFolder = folderPath.equals(getRoot().getValue());
		if (((getRoot() != null) && (getRoot().valueProperty() != null) && isRootFolder)
				|| ((OnlineFolderTreeItem) getRoot()).hasAllChildSelected()) {
			if (!isGlobalSync) {
				setIsGlobalSync(true);
			}
		}

		fireOnlineFolderTreeChanged();
	}

	@Override
	public void onItemUnSelect(String folderPath) {
		if (folderPath == null || folderPath.isEmpty()) {
			return;
		}
		// Unchecking any folder ends global sync.
		if (isGlobalSync) {
			setIsGlobalSync(false);
		}
		fireOnlineFolderTreeChanged();
	}

	private void fireOnlineFolderTreeChanged() {
		if (onlineFolderTreeChangedListener == null) {
			return;
		}

		// Any earlier timer and task are cancelled, so only the latest change within 500 ms
		// reaches the listener.
		if (task != null) {
			task.cancel();
		}
		if(changedEventTimer != null)
			changedEventTimer.cancel();

		// The daemon timer thread does not keep the JVM alive.
		changedEventTimer = new Timer(true);
		task = new JavaFXTimerTask() {
			@Override
			public void runLater() {
				// The selection and flag are read when the task runs, not when the click happened.
				onlineFolderTreeChangedListener.onRemoteFolderTreeChange(getSelectedFolder(), isGlobalSync());
			}
		};
		changedEventTimer.schedule(task, 500);
	}

	private void setIsGlobalSync(boolean globalSync) {
		OnlineFolderTreeItem root = (OnlineFolderTreeItem) getRoot();
		if (root != null) {
			// Entering global sync turns a marked root into a fully selected one.
			if (globalSync && root.isItemSelectedParent()) {
				root.setItemIsSelectedParent(false);
				root.setSelected(true);
			} else if (!globalSync && root.isSelected()) {
				// Leaving global sync unchecks the root and marks it again if any top-level folder
				// is still selected or marked.
				root.setSelected(false);
				root.setItemIsSelectedParent(root.hasSelectedChild());
			}
		}
		isGlobalSync = globalSync;
	}

	public void setOnlineFolderTreeChangedHandler(
			ISyncOnlineFolderTreeChangedHandler onlineFolderTreeChangedHandler) {
		this.onlineFolderTreeChangedListener = onlineFolderTreeChangedHandler;
	}

	public boolean isGlobalSync() {
		return isGlobalSync;
	}
}
