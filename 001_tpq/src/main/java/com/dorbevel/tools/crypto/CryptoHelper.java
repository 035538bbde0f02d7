/*
 * Encodes bytes as standard Base64 text with padding and no line breaks.
 */
package com.dorbevel.tools.crypto;

import java.util.Base64;

public class CryptoHelper {

	public static String encodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
