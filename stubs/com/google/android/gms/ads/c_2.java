// Ads stand-in (stubs/): no ad is ever served. An ad request under its shrunk name; its builder (a) takes the targeting and drops it.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;

public final class c_2 {

	public static final class a {

		public void a(Date birthday) {
		}

		public void a(int gender) {
		}

		public void a(String keyword) {
		}

		public void a(Location location) {
		}

		public void a(boolean childDirected) {
		}

		public void a(Class<?> adapter, Bundle extras) {
		}

		public void b(String testDevice) {
		}

		public void b(boolean designedForFamilies) {
		}

		public c_2 a() {
			return new c_2();
		}
	}
}
