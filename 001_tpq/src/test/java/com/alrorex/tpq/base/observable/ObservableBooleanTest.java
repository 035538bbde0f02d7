/*
 * Checks that ObservableBoolean notifies both an invalidation listener and a change listener on
 * setValue, passing the old and new value to the change listener.
 */
package com.alrorex.tpq.base.observable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Ausklappen im Ordnerbaum des Uploaders: Zuhörer am ObservableBoolean. */
class ObservableBooleanTest {

	@Test
	void zuhoererErhaltenDenAltenWert() {
		ObservableBoolean wert = new ObservableBoolean();
		List<String> meldungen = new ArrayList<>();
		wert.addListener((beobachtet, alt, neu) -> meldungen.add(alt + "->" + neu));
		wert.addListener(beobachtet -> meldungen.add("ungültig"));
		wert.setValue(false);
		wert.setValue(true);
		wert.setValue(null);
		// Four expected messages for three calls fix their order and show that null is reported as
		// a new value after true.
		assertEquals(List.of("ungültig", "false->true", "ungültig", "true->null"), meldungen);
	}
}
