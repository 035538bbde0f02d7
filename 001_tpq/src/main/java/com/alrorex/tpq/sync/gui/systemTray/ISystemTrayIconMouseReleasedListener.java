/*
 * Callback for when a mouse button is released on the tray icon.
 */
package com.alrorex.tpq.sync.gui.systemTray;

import java.util.EventListener;

public interface ISystemTrayIconMouseReleasedListener extends EventListener  {
    public void handleMouseReleased();
}
