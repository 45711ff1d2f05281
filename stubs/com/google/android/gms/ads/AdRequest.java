// Ads stand-in (stubs/): no ad is ever served. An ad request, which carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
