/*
 * One shared instance holds a splash window that is built lazily on the first show. On hide the
 * window is disposed and set to null, so a later show builds a new one. The label and progress bar
 * are created once and reused across rebuilt windows. Every Swing change goes through onEdt, which
 * queues it with invokeLater, or drops it when headless. updateProgress works out its numbers on
 * the caller's thread and only hands the setting of them to the event thread.
 */
package com.dorbevel.tools.javadeploy.updater.splash;

import com.dorbevel.tools.javadeploy.updater.ui.Progress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Kleines Swing-Fenster mit Titel und Fortschrittsbalken. Alle Methoden dürfen aus jedem Thread
 * und mehrfach aufgerufen werden; ohne Bildschirm (headless) tun sie nichts.
 */
public class SplashFactory {

	private static final SplashFactory instance = new SplashFactory();

	private JWindow window;

	private final JLabel titleLabel = new JLabel(" ");

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public static SplashFactory getInstance() {
		return instance;
	}

	public void showSplashScreen() {
		onEdt(() -> {
			if (window == null) {
				JPanel panel = new JPanel(new BorderLayout(0, 10));
				panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
				progressBar.setStringPainted(true);
				panel.add(titleLabel, BorderLayout.NORTH);
				panel.add(progressBar, BorderLayout.CENTER);
				window = new JWindow();
				window.getContentPane().add(panel);
				window.setSize(400, 90);
				window.setLocationRelativeTo(null);
			}
			// Runs on every call, so showing again makes an existing window visible again.
			window.setVisible(true);
		});
	}

	public void hideSplashScreen() {
		onEdt(() -> {
			if (window != null) {
				window.dispose();
				window = null;
			}
		});
	}

	public void setTitle(String title) {
		onEdt(() -> titleLabel.setText(title));
	}

	public boolean isCustomSplash() {
		// Always true.
		return true;
	}

	public void setLabelColor(String color) {
		// Color.decode accepts forms such as "#RRGGBB". A bad string throws inside the queued task
		// on the event thread, not in the caller.
		onEdt(() -> titleLabel.setForeground(Color.decode(color)));
	}

	public void updateProgress(Progress progress) {
		// Percent equals bytesSum times 100 divided by the total bytes, with at least 1 as
		// divisor. For example, 250 of 1000 gives 25, and a total of 0 divides by 1 instead of
		// failing.
		int percent = (int) (progress.getBytesSum() * 100 / Math.max(1, progress.getTotalBytes()));
		String text = "Datei " + progress.getCurrentFileNum() + " von " + progress.getTotalCount()
				+ (progress.getCurrentFileName() == null ? "" : ": " + progress.getCurrentFileName());
		onEdt(() -> {
			progressBar.setValue(percent);
			progressBar.setString(text);
		});
	}

	private void onEdt(Runnable runnable) {
		if (!GraphicsEnvironment.isHeadless())
			SwingUtilities.invokeLater(runnable);
	}
}
