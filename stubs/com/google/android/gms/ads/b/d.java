// Ads stand-in (stubs/): no ad is ever served. A native content ad and its loaded-listener (a).
package com.google.android.gms.ads.b;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class d {

	public abstract CharSequence b();

	public abstract List<?> c();

	public abstract CharSequence d();

	public abstract Drawable e();

	public abstract CharSequence f();

	public abstract Double g();

	public abstract CharSequence h();

	public abstract CharSequence i();

	public interface a {

		void a(d ad);
	}
}
