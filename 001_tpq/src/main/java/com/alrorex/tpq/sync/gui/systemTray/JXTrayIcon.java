/*
 * An AWT tray icon that shows a Swing JPopupMenu on the platform's popup trigger, and notifies
 * registered listeners when the left button is released without opening a popup. A 1-by-1
 * undecorated, always-on-top dialog serves as the menu's invoker; it is made visible when the menu
 * opens and hidden by the menu listener when it closes.
 */
package com.alrorex.tpq.sync.gui.systemTray;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * TrayIcon, das ein Swing-Popupmenü zeigt und das Loslassen der linken Maustaste meldet.
 */
public class JXTrayIcon extends TrayIcon {

	/**
	 * Stays null until setJPopupMenu is called; until then no popup is shown.
	 */
	private JPopupMenu menu;

	/* Unsichtbarer Besitzer des Popups, damit es sich beim Klick daneben schließt */
	private final JDialog popupOwner = new JDialog();

	private final List<ISystemTrayIconMouseReleasedListener> selectedListeners = new ArrayList<ISystemTrayIconMouseReleasedListener>();

	public JXTrayIcon(Image image) {
		super(image);
		popupOwner.setUndecorated(true);
		popupOwner.setAlwaysOnTop(true);
		popupOwner.setSize(1, 1);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The trigger is checked on both press and release because platforms differ in
				// which of the two events counts as the popup trigger.
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// A release that opened the popup does not count as a left-click selection.
				if (showPopup(e)) {
					return;
				}
				if (SwingUtilities.isLeftMouseButton(e)) {
					for (ISystemTrayIconMouseReleasedListener listener : selectedListeners) {
						listener.handleMouseReleased();
					}
				}
			}
		});
	}

	private boolean showPopup(final MouseEvent e) {
		if (!e.isPopupTrigger() || menu == null) {
			return false;
		}
		// Queued on the Swing event thread, where Swing components are to be changed.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// an der Mausposition, ganz auf dem Bildschirm
				Rectangle screen = popupOwner.getGraphicsConfiguration().getBounds();
				Dimension size = menu.getPreferredSize();
				popupOwner.setVisible(true);
				menu.setInvoker(popupOwner);
				// Clamps the menu to the screen's right and bottom edges: on a 1920-wide screen
				// starting at x 0, a 200-wide menu clicked at x 1900 is placed at x 1720.
				menu.setLocation(Math.min(e.getXOnScreen(), screen.x + screen.width - size.width),
						Math.min(e.getYOnScreen(), screen.y + screen.height - size.height));
				menu.setVisible(true);
			}
		});
		return true;
	}

	public void setJPopupMenu(JPopupMenu menu) {
		this.menu = menu;
		// Each call adds another listener to the given menu; whether the menu closes or is
		// cancelled, the owner dialog is hidden.
		menu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				popupOwner.setVisible(false);
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				popupOwner.setVisible(false);
			}
		});
	}

	public void addSystemTrayIconSelectedListener(ISystemTrayIconMouseReleasedListener listener) {
		// Listeners are called in the order they were added, and one added twice is called twice.
		selectedListeners.add(listener);
	}
}
