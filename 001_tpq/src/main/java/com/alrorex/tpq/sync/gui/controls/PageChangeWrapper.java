/*
 * Builds a right-aligned pager row that shows the current page and page count as "index / count",
 * followed by back and forward arrow buttons. Both labels are bound to the supplied observable
 * strings and update on their own. Both buttons share one click handler that calls onPrev or
 * onNext on the given listener, depending on which button was clicked.
 */
package com.alrorex.tpq.sync.gui.controls;

import com.alrorex.tpq.sync.gui.resources.GuiResources;

import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

/**
 * Komponente zum Blättern zwischen Seiten mit Seitenanzeige
 */
public class PageChangeWrapper extends HBox {
    private Button next, prev;

    private HBox buttonWrapper, pageIndexWrapper;

    private Label currentPageIndexLabel, pageCountLabel;

    /**
     * Shared by both buttons, it tells them apart by event source, so prev and next are assigned
     * before any click can arrive.
     */
    private EventHandler<? super MouseEvent> listener;

    /**
     * Interface zum Hören auf Seitenwechsel
     */
    public interface PageChangeListener {
        /**
         * wird gefeuert, wenn die Zurück-Taste betätigt wurde
         */
        void onPrev();

        /**
         * wird gefeuert, wenn die Weiter-Taste betätigt wurde
         */
        void onNext();
    }

    /**
     * konstruiert diese Komponente
     *
     * @param pageIndex       Index der zu zeigenden Seite
     * @param pageCount       Anzahl der Seiten
     * @param pageChangeListener callback für Page Changes
     */
    public PageChangeWrapper(ObservableValue<? extends String> pageIndex,
                             ObservableValue<? extends String> pageCount,
                             final PageChangeListener pageChangeListener) {
        //<editor-fold desc="PageNavigation" defaultstate="collapsed">
        setAlignment(Pos.CENTER_RIGHT);
        setPadding(new Insets(2));

        pageIndexWrapper = new HBox();
        pageIndexWrapper.setAlignment(Pos.CENTER);
        pageIndexWrapper.getStyleClass().add("pageIndexWrapper");
        // The 10-pixel right margin separates the page display from the button group.
        HBox.setMargin(pageIndexWrapper, new Insets(0, 10, 0, 0));

        currentPageIndexLabel = new Label();
        pageCountLabel = new Label();

        // Bound text cannot be set directly afterwards; the labels mirror pageIndex and pageCount,
        // so values 3 and 7 show as 3 / 7.
        currentPageIndexLabel.textProperty().bind(pageIndex);
        pageCountLabel.textProperty().bind(pageCount);

        pageIndexWrapper.getChildren().addAll(currentPageIndexLabel, new Label(" / "), pageCountLabel);
        getChildren().add(pageIndexWrapper);

        buttonWrapper = new HBox();
        buttonWrapper.getStyleClass().add("buttonWrapper");

        listener = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getSource().equals(next)) {
                    pageChangeListener.onNext();
                } else if (event.getSource().equals(prev)) {
                    pageChangeListener.onPrev();
                }
            }
        };

        prev = new Button("", new ImageView(GuiResources.getLocation("images/arrow_left.png")));
        prev.getStyleClass().add("pageChangeButton");
        // The handler listens for mouse clicks, not action events, so pressing the button from the
        // keyboard does not reach the listener.
        prev.setOnMouseClicked(listener);

        next = new Button("", new ImageView(GuiResources.getLocation("images/arrow_right.png")));
        next.getStyleClass().add("pageChangeButton");
        // leftBorder is added to next only, next to the shared pageChangeButton class.
        next.getStyleClass().add("leftBorder");
        next.setOnMouseClicked(listener);

        buttonWrapper.getChildren().addAll(prev, next);
        getChildren().add(buttonWrapper);
        //</editor-fold>
    }
}
