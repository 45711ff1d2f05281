// Ads stand-in (stubs/): no ad is ever served. Builds an adapter's info bundle.
package com.google.android.gms.ads.d.b;

import android.os.Bundle;

public final class a {

	private final Bundle info = new Bundle();

	public a a(int flags) {
		info.putInt("flags", flags);
		return this;
	}

	public Bundle a() {
		return info;
	}
}
