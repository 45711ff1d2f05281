// Ads stand-in (stubs/): no ad is ever served. Native ad options.
package com.google.android.gms.ads.b;

public final class b {
}
