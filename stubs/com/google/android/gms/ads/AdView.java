// Ads stand-in (stubs/): no ad is ever served. The banner view; it loads nothing and stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSize(d_2 size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(a_2 listener) {
	}

	/**
	 * Does nothing in this stub, so the view stays blank; the SDK's loadAd fetches and shows an
	 * ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void a(c_2 request) {
	}

	public void a() {
	}

	public void b() {
	}

	public void c() {
	}
}
