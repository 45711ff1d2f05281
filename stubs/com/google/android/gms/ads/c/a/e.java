// Ads stand-in (stubs/): no ad is ever served. A click listener.
package com.google.android.gms.ads.c.a;

public interface e {

	void e();
}
