// Ads stand-in (stubs/): no ad is ever served. The screens' ad listener; nothing calls it, since no ad loads.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
