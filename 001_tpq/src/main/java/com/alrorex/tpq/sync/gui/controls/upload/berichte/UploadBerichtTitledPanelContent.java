/*
 * Report body that shows a waiting icon while it loads and holds paging state for the list of
 * uploaded files. The constructor schedules init and showFileBars on a one-shot timer. The list
 * listener clears the loading state when the first element arrives. Page navigation parses the
 * page index, moves it within the range 1 to pageCount, recomputes startOffset and redraws the
 * file bars.
 */
package com.alrorex.tpq.sync.gui.controls.upload.berichte;

import com.alrorex.tpq.base.observable.JavaFXTimerTask;
import com.alrorex.tpq.base.observable.ListChangeHandler;
import com.alrorex.tpq.base.observable.ObservableList;
import com.alrorex.tpq.plugin.folder.webservice.backend.CancelManager;
import com.alrorex.tpq.plugin.folder.webservice.backend.ICancelManager;
import com.alrorex.tpq.sync.backend.old1.UploadDAO;
import com.alrorex.tpq.sync.backend.old1.UploadedFileDao;
import com.alrorex.tpq.sync.gui.controls.PageChangeWrapper;
import com.alrorex.tpq.sync.gui.controls.WaitingIconContainer;

import java.util.Date;
import java.util.Timer;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

public class UploadBerichtTitledPanelContent extends VBox {

    private ObservableList<UploadedFileDao> listeUploadedFiles;

    /**
     * Number of files per page, used for both startOffset and pageCount.
     */
    private static final int PAGESIZECOUNT = 100;

    private VBox fileInfoBarWrapper;

    /**
     * Kept in step with the waiting icon by setIsLoading.
     */
    private boolean isLoading;

    private int startOffset;

    /**
     * Page numbers are held as decimal strings starting at 1 and are parsed again on each
     * navigation.
     */
    private SimpleStringProperty currentPageIndex;

    private SimpleStringProperty pageCount;

    @SuppressWarnings("unused")
    private PageChangeWrapper.PageChangeListener pageChangeListener;

    @SuppressWarnings("unused")
    private PageChangeWrapper pageChangeWrapperTop;

    @SuppressWarnings("unused")
    private PageChangeWrapper pageChangeWrapperBottom;

    @SuppressWarnings("unused")
    private ICancelManager cancelManager;

    private ListChangeHandler<UploadedFileDao> listener = new ListChangeHandler<UploadedFileDao>() {

        public void onListRemoveElement(UploadedFileDao element, ObservableList<UploadedFileDao> list) {

        }

        public void onListAddElement(UploadedFileDao element, ObservableList<UploadedFileDao> list) {
            // The first added element while loading ends the loading state and removes the waiting
            // icon.
            if (isLoading)
                setIsLoading(false);
        }

        @Override
        public void onListSizeChange(int size) {

        }

    };

    private WaitingIconContainer waitIconContainer;

    @SuppressWarnings("unused")
    private String datenraumName;

    @SuppressWarnings("unused")
    private Button deleteButton;

    public UploadBerichtTitledPanelContent(final UploadDAO dao) {
        setIsLoading(true);
        this.datenraumName = dao.getDatenraumName();
        setSpacing(5);
        getStyleClass().add("titledPanelContent");
        this.cancelManager = new CancelManager();
        startOffset = 0;

        // The task is scheduled for the current time, so it runs once right away. Cancelling the
        // Timer inside it lets the timer's background thread end after this single run.
        Timer timer = new Timer();
        timer.schedule(new JavaFXTimerTask() {

            public void runLater() {
                timer.cancel();
                init(dao);
                showFileBars();
            }
        }, new Date(System.currentTimeMillis()));
    }

    private void init(UploadDAO uploadDao) {
    }

    public void showFileBars() {
    }

    private void setPageCount(int size) {
        if (pageCount == null)
            pageCount = new SimpleStringProperty();

        // Integer division truncates. For example, 250 files gives "2" and 99 files gives "0".
        pageCount.setValue(Integer.valueOf(size / PAGESIZECOUNT).toString());
    }

    private void addChildren(Node node) {
        getChildren().add(node);
    }

    private void addFileStatusBar(FileStatusBar fileFolderStatusBar) {
        fileInfoBarWrapper.getChildren().add(fileFolderStatusBar);
    }

    private void removeChildren(Node node) {
        getChildren().remove(node);
    }

    private void setIsLoading(boolean isLoading) {
        // The container is created lazily, because the constructor calls this before any field
        // setup.
        if (waitIconContainer == null)
            waitIconContainer = new WaitingIconContainer();

        this.isLoading = isLoading;
        waitIconContainer.setIsLoading(isLoading);
        // true attaches the icon as a child of this box, and false detaches it.
        if (isLoading)
            addChildren(waitIconContainer);
        else
            removeChildren(waitIconContainer);
    }

    private String getFileName(String pfad) {
        // Only forward slashes count as separators. "a/b/c.txt" gives "c.txt", a name without a
        // slash is returned unchanged, and a trailing slash gives "".
        final int lastIndex = pfad.lastIndexOf("/");

        if (lastIndex >= 0)
            return pfad.substring(lastIndex + 1);

        return pfad;
    }

    protected void showPrevPage() {
        final Integer valueOfCurrentPageindex = Integer.valueOf(currentPageIndex.getValue());

        // Page 1 is the lower bound, so nothing changes there.
        if (valueOfCurrentPageindex <= 1)
            return;

        currentPageIndex.setValue(String.valueOf(valueOfCurrentPageindex - 1));

        showPage();
    }

    private void showPage() {
        fileInfoBarWrapper.getChildren().clear();
        // page indices start at 1
        startOffset = (Integer.valueOf(currentPageIndex.getValue()) - 1) * PAGESIZECOUNT;
        // For page 3, startOffset is (3 - 1) * 100 = 200.
        showFileBars();
    }

    protected void showNextPage() {
        Integer valueOfCurrentPageindex = Integer.valueOf(currentPageIndex.getValue());

        // The upper bound is compared after parsing both strings as integers.
        if (valueOfCurrentPageindex >= Integer.valueOf(pageCount.getValue()))
            return;

        currentPageIndex.setValue(String.valueOf(valueOfCurrentPageindex + 1));

        showPage();
    }

}
