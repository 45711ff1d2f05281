// Ads stand-in (stubs/): no ad is ever served. A mediation ad request.
package com.google.android.gms.ads.d;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public interface a_2 {

	Date a();

	int b();

	Set<String> c();

	Location d();

	int e();

	boolean f();

	boolean g();
}
