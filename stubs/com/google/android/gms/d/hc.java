// Ads stand-in (stubs/): no ad is ever served. The SDK's log.
package com.google.android.gms.d;

import android.util.Log;

public final class hc {

	public static void b(String message) {
		Log.w("Ads", message);
	}
}
