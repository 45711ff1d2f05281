// Ads stand-in (stubs/): no ad is ever served. A mediation banner adapter.
package com.google.android.gms.ads.d;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.d_2;

public interface c {

	void a();

	void b();

	void c();

	void a(Context context, d listener, Bundle serverParameters, d_2 size, a_2 request, Bundle extras);

	View d();
}
