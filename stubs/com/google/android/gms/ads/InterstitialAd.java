// Ads stand-in (stubs/): no ad is ever served. An interstitial that never loads, so isLoaded() is false and the screens go straight on.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false in this stub, unlike the SDK, which returns true once an ad has loaded.
		return false;
	}

	public void show() {
	}
}
