// Ads stand-in (stubs/): no ad is ever served. A reward item.
package com.google.android.gms.ads.f;

public class a_2 {
}
