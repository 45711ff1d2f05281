// Ads stand-in (stubs/): no ad is ever served. The ad listener that the SDK calls, and its base class (a).
package com.google.android.gms.ads.c.a;

public interface ac {

	void a();

	void a(int errorCode);

	void b();

	void c();

	void d();

	abstract class a implements ac {
	}
}
