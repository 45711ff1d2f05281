// Ads stand-in (stubs/): no ad is ever served. A banner size.
package com.google.android.gms.ads;

public final class AdSize extends d_2 {

	public static final AdSize BANNER = new AdSize(320, 50);

	private AdSize(int width, int height) {
		super(width, height);
	}
}
