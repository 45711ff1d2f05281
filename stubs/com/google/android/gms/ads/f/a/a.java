// Ads stand-in (stubs/): no ad is ever served. A mediation rewarded video adapter.
package com.google.android.gms.ads.f.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.d.a_2;

public interface a {

	void a(Context context, a_2 request, String userId, b listener, Bundle serverParameters, Bundle extras);

	void a(a_2 request, Bundle serverParameters, Bundle extras);

	void g();

	boolean h();
}
