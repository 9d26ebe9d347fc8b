package com.quanelia.eclipse.compatibility.preferences;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the credentials of the old proxy settings: an encoded text is <code>{encoded}</code>
 * followed by the Base64 of the text's UTF-8 bytes.
 */
public final class Encoder {

	private static final String PREFIX = "{encoded}"; //$NON-NLS-1$

	private Encoder() {
		// Prevent instantiation of this class
	}

	/**
	 * @param text the text to check, may be <code>null</code>
	 * @return <code>true</code> if <code>text</code> starts with <code>{encoded}</code>
	 */
	public static boolean isEncoded(String text) {
		return text != null && text.startsWith(PREFIX);
	}

	/**
	 * @param text an encoded text
	 * @return the decoded text
	 * @throws IllegalArgumentException if <code>text</code> is not encoded, or its Base64 part has
	 * 	a wrong length or an illegal character
	 */
	public static String decode(String text) {
		if (!isEncoded(text))
			throw new IllegalArgumentException(Messages.Encoder_exception_message_text_not_encoded);
		String data = text.substring(PREFIX.length());
		if (data.length() % 4 != 0)
			throw new IllegalArgumentException(Messages.Encoder_exception_message_text_wrong_length);
		try {
			return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(Messages.Encoder_exception_message_text_illegal_value, e);
		}
	}
}
