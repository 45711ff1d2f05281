// Ads stand-in (stubs/): no ad is ever served. A view that shows a native ad.
package com.google.android.gms.ads.b;

public interface c {

	void setNativeAd(Object ad);
}
