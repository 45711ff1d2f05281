/*
 * Decrypts the app's asset file names and asset contents with DES, using a key held in encoded
 * form. decryptString decodes a name with StringCodec's name decoder, decrypts it and reads the
 * result as UTF-8. It returns an empty string on any decoding or cipher failure, so callers
 * testing the result with contains or startsWith treat such a name as matching nothing.
 * decryptStream reads a whole stream through readAllBytes and pushes it through a
 * CipherOutputStream to get the plain bytes. Each call builds its own cipher.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Decryptor {

	public static String decryptString(String str) {
		Cipher cipher = null;
		
		try {
			// The key bytes come from StringCodec's key decoder; decryptStream repeats the same
			// construction, so both must change together.
			DESKeySpec desKey = new DESKeySpec(new String(StringCodec.keyDecoder().decode("eXRxZTdvYnllNw==")).getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(desKey);
			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		
		String result = "";
		
		byte[] enc = null;
		try {
			// Input the name decoder rejects yields an empty string without reaching the cipher.
			enc = StringCodec.nameDecoder().decode(str);
		} catch (IllegalArgumentException e) {
			return result;
		}
		
		byte[] utf8 = null;
		try {
			// Input of the wrong length or with bad padding returns "" rather than throwing.
			utf8 = cipher.doFinal(enc);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return "";
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return "";
		}

		try {
			result = new String(utf8, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "";
		}
		
		return result;
	}
	
	public static byte[] decryptStream(InputStream stream) {
		byte[] buffer = null;
		
		Cipher cipher = null;
		
		try {
			DESKeySpec desKey = new DESKeySpec(new String(StringCodec.keyDecoder().decode("eXRxZTdvYnllNw==")).getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(desKey);
			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			byte[] input = Decryptor.readAllBytes(stream);
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Closing the CipherOutputStream processes the final block and strips padding, so all
			// plaintext is in os before toByteArray is called.
			CipherOutputStream cos = new CipherOutputStream(os, cipher);

			cos.write(input);
			cos.flush();
			cos.close();
			
			buffer = new byte[1024];
			int len;
			while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, len);
			}
			stream.close();
			
			return os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the result is null if the failure came before buffer
		// was allocated.
		return buffer;
	}
	
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
	    // For an in-memory stream, available() gives the whole remaining length, so one read fills
	    // the array.
	    if (inputStream instanceof ByteArrayInputStream) {
	        final int size = inputStream.available();
	        final byte[] bytes = new byte[size];
	        inputStream.read(bytes, 0, size);
	        return bytes;
	    }
	    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    final byte[] tmpBytes = new byte[1024];
	    // Other streams are copied in 1024-byte chunks until read returns -1.
	    for (int count; (count = inputStream.read(tmpBytes, 0, tmpBytes.length)) != -1; ) {
	        baos.write(tmpBytes, 0, count);
	    }
	    return baos.toByteArray();
	}

}
