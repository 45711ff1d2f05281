/*
 * Checks Decryptor against the packaged assets: some asset's listed name must decrypt to
 * ground_1_hor.png, with content that decodes to a 400 px wide bitmap, and text that is not Base64
 * must give an empty name.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecryptorTest {

	@Test
	public void readsAnAssetNameAndItsContent() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		// Names are compared after decryption, so every listed asset is tried; the first match
		// ends the test and no match fails it.
		for (String asset : assets.list("")) {
			if (Decryptor.decryptString(asset).equals("ground_1_hor.png")) {
				byte[] png = Decryptor.decryptStream(assets.open(asset));
				Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
				assertEquals(400, bitmap.getWidth());
				return;
			}
		}
		throw new AssertionError("no asset is named ground_1_hor.png");
	}

	@Test
	public void givesAnEmptyNameForTextThatIsNotBase64() {
		assertEquals("", Decryptor.decryptString("not base64!"));
	}
}
