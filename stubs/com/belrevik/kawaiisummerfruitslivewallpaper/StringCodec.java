// Stand-in for the app's string codec, which these sources name but do not hold. It decodes none
// of the hidden strings: decode and decryptString give the text back as its own bytes, unchanged.
// nameDecoder is the URL-safe Base64 decoder, the encoding that carries an asset name's DES
// ciphertext.
package com.belrevik.kawaiisummerfruitslivewallpaper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StringCodec {

	private static final StringCodec INSTANCE = new StringCodec();

	public static StringCodec getInstance() {
		return INSTANCE;
	}

	public static StringCodec getDecryptor() {
		return INSTANCE;
	}

	public static StringCodec keyDecoder() {
		return INSTANCE;
	}

	public static Base64.Decoder nameDecoder() {
		return Base64.getUrlDecoder();
	}

	public byte[] decode(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public String decryptString(String text) {
		return text;
	}
}
