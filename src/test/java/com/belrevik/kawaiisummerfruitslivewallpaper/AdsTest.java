/*
 * Exercises two mediation classes under Robolectric. One test wraps a recording listener in
 * AdListenerWrapper and checks what each of its five calls records. The other drives AdMobAdapter
 * through two setup calls with dynamic-proxy recorders for its collaborators, then checks the view
 * it exposes and that a final call clears it.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.ads.mediation.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c.a.AdListenerWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled mediation glue, run on the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void listenerWrapperForwardsEachCallback() {
		final List<String> calls = new ArrayList<>();
		AdListenerWrapper wrapper = new AdListenerWrapper(new a_2() {
			@Override public void a() { calls.add("a"); }
			@Override public void a(int errorCode) { calls.add("a" + errorCode); }
			@Override public void b() { calls.add("b"); }
			@Override public void c() { calls.add("c"); }
			@Override public void d() { calls.add("d"); }
		});
		wrapper.a();
		wrapper.a(3);
		wrapper.b();
		wrapper.c();
		wrapper.d();
		// The expected list pairs each call, in order, with what it records: a() records c, a(3)
		// records a3 with the code passed through, b() records d, c() records a, and d() records
		// b. A duplicate or missing entry fails.
		assertEquals(List.of("c", "a3", "d", "a", "b"), calls);
	}

	@SuppressWarnings("unchecked")
	private static <T> T recorder(Class<T> type, List<String> calls) {
		// Every method on the proxy appends its name to calls and returns 0 for int, false for
		// boolean and null for any other type.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			calls.add(method.getName());
			Class<?> result = method.getReturnType();
			return result == int.class ? 0 : result == boolean.class ? false : null;
		});
	}

	@Test
	public void adapterInitializesAndBuildsItsBanner() {
		AdMobAdapter adapter = new AdMobAdapter() {
			@Override
			protected Bundle buildExtras(Bundle serverParameters, Bundle customEventExtras) {
				return serverParameters;
			}
		};
		List<String> calls = new ArrayList<>();
		com.google.android.gms.ads.d.a_2 request = recorder(com.google.android.gms.ads.d.a_2.class, new ArrayList<>());
		// This call is expected to record exactly one call, named a, on its listener recorder. The
		// request recorder writes to a separate throwaway list, so its calls are not counted.
		adapter.a(RuntimeEnvironment.getApplication(), request, "user", recorder(com.google.android.gms.ads.f.a.b.class, calls), new Bundle(), new Bundle());
		assertEquals(List.of("a"), calls);
		assertTrue(adapter.h());
		adapter.a(RuntimeEnvironment.getApplication(), recorder(com.google.android.gms.ads.d.d.class, calls), new Bundle(),
				new com.google.android.gms.ads.d_2(320, 50), request, new Bundle());
		assertTrue(adapter.d() instanceof AdView);
		adapter.a();
		assertNull(adapter.d());
	}
}
