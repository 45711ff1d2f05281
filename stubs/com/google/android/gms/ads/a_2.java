// Ads stand-in (stubs/): no ad is ever served. An ad listener under its shrunk name.
package com.google.android.gms.ads;

public class a_2 {

	public void a() {
	}

	public void a(int errorCode) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
