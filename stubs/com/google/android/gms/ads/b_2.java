// Ads stand-in (stubs/): no ad is ever served. A native ad loader under its shrunk name, with its builder (a); it loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class b_2 {

	public void a(c_2 request) {
	}

	public static final class a {

		public a(Context context, String adUnitId) {
		}

		public a a(a_2 listener) {
			return this;
		}

		public void a(com.google.android.gms.ads.b.b options) {
		}

		public void a(com.google.android.gms.ads.b.d.a listener) {
		}

		public void a(com.google.android.gms.ads.b.e.a listener) {
		}

		public b_2 a() {
			return new b_2();
		}
	}
}
