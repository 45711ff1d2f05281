/*
 * Forwards each callback to the wrapped listener under a different name: a() goes to c(), b() to
 * d(), c() to a() and d() to b(). a(int) passes its error code through unchanged.
 */
package com.google.android.gms.ads.c.a;

import com.google.android.gms.d.fy;

@fy
public final class AdListenerWrapper
        extends ac.a {
    private final com.google.android.gms.ads.a_2 listener;

    public AdListenerWrapper(com.google.android.gms.ads.a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a() {
        this.listener.c();
    }

    @Override
    public void a(int errorCode) {
        this.listener.a(errorCode);
    }

    @Override
    public void b() {
        this.listener.d();
    }

    @Override
    public void c() {
        this.listener.a();
    }

    @Override
    public void d() {
        this.listener.b();
    }
}
