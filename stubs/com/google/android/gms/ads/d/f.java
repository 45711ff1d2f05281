// Ads stand-in (stubs/): no ad is ever served. A mediation interstitial listener.
package com.google.android.gms.ads.d;

public interface f {

	void a(g adapter);

	void a(g adapter, int errorCode);

	void b(g adapter);

	void c(g adapter);

	void d(g adapter);

	void e(g adapter);
}
