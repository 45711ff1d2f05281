// Ads stand-in (stubs/): no ad is ever served. Gives this device's id, the one a test-device request names.
package com.google.android.gms.ads.c.a;

import android.content.Context;
import android.provider.Settings;

public final class z {

	private static final z INSTANCE = new z();

	public static z a() {
		return INSTANCE;
	}

	public String a(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
