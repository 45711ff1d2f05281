// Ads stand-in (stubs/): no ad is ever served. An interstitial under its shrunk name; it loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class g_2 {

	public g_2(Context context) {
	}

	public void a(String adUnitId) {
	}

	public void a(a_2 listener) {
	}

	public void a(com.google.android.gms.ads.f.b listener) {
	}

	public void a(c_2 request) {
	}

	public void a(boolean immersive) {
	}

	public void b(String userId) {
	}

	public void b() {
	}
}
