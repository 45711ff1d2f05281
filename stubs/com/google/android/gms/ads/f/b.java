// Ads stand-in (stubs/): no ad is ever served. A rewarded video listener.
package com.google.android.gms.ads.f;

public interface b {

	void a();

	void b();

	void c();

	void a(a_2 reward);

	void d();

	void e();

	void a(int errorCode);
}
