// Ads stand-in (stubs/): no ad is ever served. A mediation banner listener.
package com.google.android.gms.ads.d;

public interface d {

	void a(c adapter);

	void a(c adapter, int errorCode);

	void b(c adapter);

	void c(c adapter);

	void d(c adapter);

	void e(c adapter);
}
