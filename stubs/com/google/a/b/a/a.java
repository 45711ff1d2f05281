// Ads stand-in (stubs/): no ad is ever served. The extras class an ad request names.
package com.google.a.b.a;

public final class a {
}
