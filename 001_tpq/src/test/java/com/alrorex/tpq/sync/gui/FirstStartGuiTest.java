package com.alrorex.tpq.sync.gui;

import static com.alrorex.tpq.sync.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrorex.tpq.sync.gui.controls.assistent.AssistentMainPanel;
import com.alrorex.tpq.sync.gui.controls.sync.status.SyncStatusMainPanel;

import org.junit.jupiter.api.Test;

/**
 * Started with no data room in the user's ini, the window opens on the assistant.
 * The configured case is in {@link ConfiguredStartGuiTest}: JavaFX starts once per JVM.
 */
class FirstStartGuiTest {

	@Test
	void opensOnTheAssistantWithoutDataRoom() throws Exception {
		// An empty ini, so the client finds no data room. The class launches only once because
		// JavaFX starts once per JVM.
		writeIni(false);
		MainPanel window = launch();
		waitFor("the assistant", () -> find(window, AssistentMainPanel.class).size() == 1);
		assertTrue(fx(() -> find(window, SyncStatusMainPanel.class).isEmpty()), "no status view");
	}
}
