// Ads stand-in (stubs/): no ad is ever served. A native app-install ad and its loaded-listener (a).
package com.google.android.gms.ads.b;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class e {

	public abstract CharSequence b();

	public abstract List<?> c();

	public abstract CharSequence d();

	public abstract Drawable e();

	public abstract CharSequence f();

	public abstract CharSequence g();

	public interface a {

		void a(e ad);
	}
}
