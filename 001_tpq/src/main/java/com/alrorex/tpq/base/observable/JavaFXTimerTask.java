package com.alrorex.tpq.base.observable;

import java.util.TimerTask;

import javafx.application.Platform;

/**
 * <p>
 * Dieses Klasse ist für die Erstellung von zeitgesteuerten Aufgaben die
 * vorwiegend für graphische Oberfläche (UI) benutzt werden sollen. Die Methode
 * runLater ist thread-safe wenn man diese mit einer Timer verwendet und
 * graphische Komponenten ändern möchte.
 * </p>
 * 
 * 
 */
public abstract class JavaFXTimerTask extends TimerTask {

	@Override
	public void run() {
		// Runs directly when already on the JavaFX Application Thread, otherwise queues it there,
		// so runLater never executes on the Timer thread.
		if (Platform.isFxApplicationThread()) {
			runLater();
		} else {

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					runLater();
				}
			});
		}
	}

	/**
	 * So ähnlich wie {@link Platform#runLater(Runnable)}. Wird immer im JavaFX
	 * Application Thread ausgeführt.
	 */
	public abstract void runLater();

}
