/*
 * Checks that Encoder decodes a prefixed Base64 value and recognizes unprefixed or null text, and
 * asserts the exact message of each of its three IllegalArgumentException cases.
 */
package com.quanelia.eclipse.compatibility.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class EncoderTest {

	@Test
	public void decodesEncodedText() {
		assertEquals("joe", Encoder.decode("{encoded}am9l"));
		assertFalse(Encoder.isEncoded(null));
		assertFalse(Encoder.isEncoded("am9l"));
	}

	@Test
	public void rejectsBadTextWithMessages() {
		assertEquals("The text is not encoded.", error("am9l"));
		// Three characters after the prefix fail the multiple-of-four length check before any
		// decoding happens.
		assertEquals("The encoded text has a wrong length.", error("{encoded}am9"));
		// The length is right, but '!' lies outside the Base64 alphabet, so the decoder's
		// exception is rewrapped with this message.
		assertEquals("The encoded text holds an illegal value.", error("{encoded}am9!"));
	}

	private static String error(String text) {
		return assertThrows(IllegalArgumentException.class, () -> Encoder.decode(text)).getMessage();
	}
}
