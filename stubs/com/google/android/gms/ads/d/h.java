// Ads stand-in (stubs/): no ad is ever served. A mediation native listener.
package com.google.android.gms.ads.d;

import com.google.android.gms.d.ir;

public interface h {

	void a(ir adapter, j mapper);

	void a(ir adapter, k mapper);

	void a(ir adapter, int errorCode);

	void a(ir adapter);

	void b(ir adapter);

	void c(ir adapter);

	void d(ir adapter);
}
