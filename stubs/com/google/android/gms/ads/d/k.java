// Ads stand-in (stubs/): no ad is ever served. A native app-install ad mapper.
package com.google.android.gms.ads.d;

public class k extends j {
}
