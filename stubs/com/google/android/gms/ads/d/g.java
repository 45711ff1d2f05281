// Ads stand-in (stubs/): no ad is ever served. A mediation interstitial adapter.
package com.google.android.gms.ads.d;

import android.content.Context;
import android.os.Bundle;

public interface g {

	void a(Context context, f listener, Bundle serverParameters, a_2 request, Bundle extras);

	void e();
}
