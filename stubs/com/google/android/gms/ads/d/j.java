// Ads stand-in (stubs/): no ad is ever served. A native ad mapper; it keeps nothing.
package com.google.android.gms.ads.d;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

public class j {

	public void a(String headline) {
	}

	public void a(List<?> images) {
	}

	public void b(String body) {
	}

	public void a(Drawable image) {
	}

	public void c(String callToAction) {
	}

	public void a(double rating) {
	}

	public void d(String text) {
	}

	public void e(String text) {
	}

	public void a(boolean overrideImpressions) {
	}

	public void b(boolean overrideClicks) {
	}

	public void a(View view) {
	}
}
