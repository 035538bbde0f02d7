/*
 * Box holding one image view, with an optional fixed size, a translatable or plain tooltip, and an
 * optional endless spin animation. Changes to the image and tooltip are posted to the FX thread
 * with Platform.runLater. They therefore take effect after the caller returns, and the image and
 * tooltip fields can still be null right after construction. Subclasses start and stop the spin
 * through iconRotate.
 */
package com.alrorex.tpq.sync.gui.controls;

import com.alrorex.tpq.sync.gui.controls.tooltip.TpqSyncTooltip;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

public abstract class IconWrapper extends HBox {

    private ImageView image;
    private TpqSyncTooltip tooltip;


    private RotateTransition iconRotateTransition;
    private boolean isIconRotate;

    /**
     * Erzeugt ein Icon mit festen Größen und Tooltip
     * @param imagePath
     * @param width 0 definiert MaxWidth als variable Größe
     * @param height 0 definiert MaxHeight als variable Größe
     * @param alignment Wie das Icon ausgerichtet sein soll
     * @param messageKey null definiert keinen Tooltip
     * @param messageArgs
     */
    public IconWrapper(String imagePath, int width, int height, Pos alignment, String messageKey, String... messageArgs) {
        
        // Zero means unconstrained: the minimum is 0 and the maximum is unbounded. Any other value
        // pins minimum and maximum to that size, so height 16 gives exactly 16 pixels.
        if(height == 0) {
            setMinHeight(0);
            setMaxHeight(Double.MAX_VALUE);
        } else {
            setMinHeight(height);
            setMaxHeight(height);
        }

        if(width == 0) {
            setMinWidth(0);
            setMaxWidth(Double.MAX_VALUE);
        } else {
            setMinWidth(width);
            setMaxWidth(width);
        }
        
        setAlignment(alignment);
        
        setIcon(imagePath);

        if (messageKey != null) {
            initTooltipTranslate(messageKey, messageArgs);
        }
    }



    /**
     * The tooltip is installed later on the FX thread, so the tooltip field stays null until that
     * runnable has run.
     */
    private void initTooltipTranslate(final String messageKey, final String... messageArgs) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                tooltip = TpqSyncTooltip.installTranslate(IconWrapper.this, messageKey, messageArgs);
            }
        });
    }

    /**
     * Installs a new translated tooltip if none has been placed yet; otherwise it updates the text
     * of the existing one.
     */
    public void setTooltipTranslate(String messageKey, final String... messageArgs) {
        if (tooltip == null) {
            initTooltipTranslate(messageKey, messageArgs);
        } else {
            tooltip.setTextTranslate(messageKey, messageArgs);
        }
    }

    private void initTooltip(final String text) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                tooltip = TpqSyncTooltip.install(IconWrapper.this, text);
            }
        });
    }

    /**
     * Checks for an existing tooltip on the FX thread. When none exists, initTooltip posts another
     * runnable, so a new tooltip appears only after a second FX turn.
     */
    public void setTooltip(final String text) {
        
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (tooltip == null) {
                    initTooltip(text);
                } else {
                    tooltip.setText(text);
                }
            }
        });
    }


    /**
     * A null path produces a null view, which clears the current icon.
     */
    public void setIcon(String imagePath) {

        ImageView image = null;
        if (imagePath != null) {
            image = new ImageView(imagePath);
        }

        setIcon(image);
    }

    /**
     * Swaps the image view on the FX thread and keeps the field in step with the children. Passing
     * null only removes the old view.
     */
    public void setIcon(final ImageView image) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (IconWrapper.this.image != null) {
                    getChildren().remove(IconWrapper.this.image);
                }
                IconWrapper.this.image = image;

                if (image != null) {
                    getChildren().add(image);
                }
            }
        });
    }


    /**
     * Does nothing when already in the requested state, or when no image has been placed yet.
     * Starting creates a linear 360-degree turn every 1000 ms, repeated indefinitely. Stopping
     * discards the transition and leaves the image at the angle it reached, so the next start
     * builds a new transition for the current image.
     */
    protected void iconRotate(boolean rotate) {
        if (isIconRotate == rotate || image == null) {
            return;
        }

        if (rotate == false && iconRotateTransition != null) {
            iconRotateTransition.stop();
            iconRotateTransition = null;
            isIconRotate = false;
        } else if (rotate == true && iconRotateTransition == null) {

            iconRotateTransition = new RotateTransition(Duration.millis(1000), image);
            iconRotateTransition.setByAngle(360);
            iconRotateTransition.setCycleCount(Animation.INDEFINITE);
            iconRotateTransition.setInterpolator(Interpolator.LINEAR);
            iconRotateTransition.setAutoReverse(false);
            iconRotateTransition.play();
            isIconRotate = true;
        }
    }

}
