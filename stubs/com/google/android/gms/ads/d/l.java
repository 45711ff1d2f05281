// Ads stand-in (stubs/): no ad is ever served. A mediation native ad request.
package com.google.android.gms.ads.d;

public interface l extends a_2 {

	com.google.android.gms.ads.b.b h();

	boolean i();

	boolean j();
}
