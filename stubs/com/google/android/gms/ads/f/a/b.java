// Ads stand-in (stubs/): no ad is ever served. A mediation rewarded video listener.
package com.google.android.gms.ads.f.a;

public interface b {

	void a(a adapter);

	void b(a adapter);

	void c(a adapter);

	void d(a adapter);

	void a(a adapter, com.google.android.gms.ads.f.a_2 reward);

	void e(a adapter);

	void f(a adapter);

	void a(a adapter, int errorCode);
}
