// Ads stand-in (stubs/): no ad is ever served. An ad size under its shrunk name: a() is the height, b() the width.
package com.google.android.gms.ads;

public class d_2 {

	private final int width;
	private final int height;

	public d_2(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int a() {
		return height;
	}

	public int b() {
		return width;
	}
}
