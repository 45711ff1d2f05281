// Ads stand-in (stubs/): no ad is ever served. A marker annotation.
package com.google.android.gms.d;

public @interface fy {
}
