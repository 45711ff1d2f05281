// Ads stand-in (stubs/): no ad is ever served. A mediation native adapter, with its info bundle.
package com.google.android.gms.d;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.d.h;
import com.google.android.gms.ads.d.l;

public interface ir {

	void a(Context context, h listener, Bundle serverParameters, l request, Bundle extras);

	Bundle f();
}
