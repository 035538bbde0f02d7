package com.alrorex.tpq.sync.backend.old1;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Einmaliger Upload: Zustand des Backends vor dem Start eines Uploads. */
class UploaderBackendTest {

	@Test
	void ohneLaufendenUploadGiltDieserAlsUnterbrochen() {
		// Built with null arguments and no upload started, the backend must still report
		// isInterrupted as true.
		assertTrue(new UploaderBackendImpl(null, new UploaderConfiguration(null)).isInterrupted());
	}
}
