/*
 * Adapts a mediation layer to the ads SDK by turning each mediation request into an SDK ad
 * request. It loads that request into one of four holders: an AdView for banners, a g_2 in
 * interstitialAd, an ad loader for native ads, or a g_2 in pendingInterstitial. SDK callbacks come
 * back through small adapter classes that forward them, with this adapter as the source, to the
 * listener passed with each request. The pendingInterstitial path needs the method that stores
 * appContext, publisherId and mediationListener to run before its load method, and a() drops every
 * held ad.
 */
package com.google.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c.a.z;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d.k;
import com.google.android.gms.ads.d.l;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.g_2;
import com.google.android.gms.d.fy;
import com.google.android.gms.d.hc;
import com.google.android.gms.d.ir;

import java.util.Date;
import java.util.Set;

@fy
public abstract class AdMobAdapter implements com.google.android.gms.ads.d.c, com.google.android.gms.ads.d.g,
        com.google.android.gms.ads.f.a.a, ir {

    /**
     * Set by the banner request method, read by d(), b() and c(), and cleared by a().
     */
    protected AdView bannerView;
    protected g_2 interstitialAd;

    private com.google.android.gms.ads.f.a.b mediationListener;
    private com.google.android.gms.ads.b_2 adLoader;
    /**
     * Created by the load method that follows initialization, acted on by g(), and cleared by a()
     * or when interstitialListener receives d().
     */
    private g_2 pendingInterstitial;
    private Context appContext;
    private String publisherId;

    /**
     * Forwards every callback from pendingInterstitial to mediationListener with this adapter as
     * the source. Each plain method shifts one letter (a to b, b to c, c to d, d to e, e to f),
     * while the reason and error-code versions keep their argument. It relies on mediationListener
     * having been stored by initialization, which the load method checks before attaching this
     * listener.
     */
    final com.google.android.gms.ads.f.b interstitialListener =
            new com.google.android.gms.ads.f.b() {
                @Override
                public void a() {
                    mediationListener.b(AdMobAdapter.this);
                }

                @Override
                public void b() {
                    mediationListener.c(AdMobAdapter.this);
                }

                @Override
                public void c() {
                    mediationListener.d(AdMobAdapter.this);
                }

                @Override
                public void a(com.google.android.gms.ads.f.a_2 reason) {
                    mediationListener.a(AdMobAdapter.this, reason);
                }

                @Override
                public void d() {
                    mediationListener.e(AdMobAdapter.this);
                    // Drops the held object after this callback, so g() has nothing to act on
                    // until a new load.
                    pendingInterstitial = null;
                }

                @Override
                public void e() {
                    mediationListener.f(AdMobAdapter.this);
                }

                @Override
                public void a(int errorCode) {
                    mediationListener.a(AdMobAdapter.this, errorCode);
                }
            };

    /**
     * Supplies the network extras bundle that buildAdRequest attaches under the com.google.a.b.a.a
     * class key.
     */
    protected abstract Bundle buildExtras(Bundle serverParameters, Bundle customEventExtras);

    /**
     * Native loading gets its builder only through this package-private method, so a subclass in
     * the same package can replace it.
     */
    com.google.android.gms.ads.b_2.a newAdLoaderBuilder(Context context, String adUnitId) {
        return new com.google.android.gms.ads.b_2.a(context, adUnitId);
    }

    c_2 buildAdRequest(
            Context context, com.google.android.gms.ads.d.a_2 mediationAdRequest, Bundle serverParameters,
            Bundle customEventExtras) {
        // Copies only values that are set: a null birthday, gender 0, a null keyword set or a null
        // location adds nothing. Each keyword is added separately.
        c_2.a b = new c_2.a();
        Date birthday = mediationAdRequest.a();
        if (birthday != null) b.a(birthday);
        int gender = mediationAdRequest.b();
        if (gender != 0) b.a(gender);
        Set<String> keywords = mediationAdRequest.c();
        if (keywords != null)
            for (String keyword : keywords) b.a(keyword);
        Location location = mediationAdRequest.d();
        if (location != null) b.a(location);
        if (mediationAdRequest.f()) b.b(z.a().a(context));
        // A value of -1 leaves this flag unset. Otherwise 1 passes true and any other value, such
        // as 0, passes false.
        if (mediationAdRequest.e() != -1) {
            b.a(mediationAdRequest.e() == 1);
        }
        b.b(mediationAdRequest.g());
        // Extras are always attached, whatever buildExtras returns.
        Bundle networkExtras = buildExtras(serverParameters, customEventExtras);
        b.a(com.google.a.b.a.a.class, networkExtras);
        return b.a();
    }

    public String getPublisherId(Bundle serverParameters) {
        // Returns null when serverParameters has no "pubid" entry, and that null is then passed on
        // as the unit id.
        return serverParameters.getString("pubid");
    }

    /**
     * Releases everything held: it calls c() on the banner before dropping it, then nulls the
     * other three references, and the null checks make repeated calls harmless. mediationListener,
     * appContext and publisherId are kept, so h() stays true afterwards.
     */
    @Override
    public void a() {
        if (this.bannerView != null) {
            this.bannerView.c();
            this.bannerView = null;
        }
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
        if (this.adLoader != null) {
            this.adLoader = null;
        }
        if (this.pendingInterstitial != null) {
            this.pendingInterstitial = null;
        }
    }

    @Override
    public void a(
            Context context,
            com.google.android.gms.ads.d.a_2 mediationAdRequest,
            String userId,
            com.google.android.gms.ads.f.a.b mediationListener,
            Bundle serverParameters,
            Bundle customEventExtras
    ) {
        // Keeps the application context rather than the given one, so the pendingInterstitial
        // created later does not hold the caller's context.
        this.appContext = context.getApplicationContext();
        this.publisherId = userId;
        this.mediationListener = mediationListener;
        // Reports back to the listener at once, before any ad is loaded.
        this.mediationListener.a(this);
    }

    @Override
    public void a(
            Context context,
            com.google.android.gms.ads.d.d bannerListener,
            Bundle serverParameters,
            d_2 adSize,
            com.google.android.gms.ads.d.a_2 mediationAdRequest,
            Bundle customEventExtras) {
        this.bannerView = new AdView(context);
        // Builds the new size from the given size's b() and a() values, in that order.
        this.bannerView.setAdSize(new d_2(adSize.b(), adSize.a()));
        // The unit id and listener are set before the request is passed, so every callback for
        // that request reaches BannerListenerAdapter.
        this.bannerView.setAdUnitId(getPublisherId(serverParameters));
        this.bannerView.setAdListener(new BannerListenerAdapter(this, bannerListener));
        this.bannerView.a(buildAdRequest(context, mediationAdRequest, customEventExtras, serverParameters));
    }

    @Override
    public void a(
            Context context,
            com.google.android.gms.ads.d.f interstitialListener,
            Bundle serverParameters,
            com.google.android.gms.ads.d.a_2 mediationAdRequest,
            Bundle customEventExtras) {
        // Replaces any earlier interstitialAd; e() later acts on this object.
        this.interstitialAd = new g_2(context);
        this.interstitialAd.a(getPublisherId(serverParameters));
        this.interstitialAd.a(new InterstitialListenerAdapter(this, interstitialListener));
        this.interstitialAd.a(
                buildAdRequest(context, mediationAdRequest, customEventExtras, serverParameters));
    }

    @Override
    public void a(
            Context context,
            com.google.android.gms.ads.d.h nativeListener,
            Bundle serverParameters,
            l nativeMediationAdRequest,
            Bundle customEventExtras) {
        // One MediationListenerAdapter serves as the general listener and, when requested, as the
        // content-ad and app-install callbacks.
        MediationListenerAdapter adapter = new MediationListenerAdapter(this, nativeListener);
        com.google.android.gms.ads.b_2.a nativeAdLoaderBuilder =
                newAdLoaderBuilder(context, serverParameters.getString("pubid"))
                        .a((com.google.android.gms.ads.a_2) adapter);
        // Options are applied only when the request carries them.
        com.google.android.gms.ads.b.b nativeAdOptions = nativeMediationAdRequest.h();
        if (nativeAdOptions != null) {
            nativeAdLoaderBuilder.a(nativeAdOptions);
        }
        // Each native format is registered only if the request asks for it. With neither flag set,
        // the loader gets only the general listener.
        if (nativeMediationAdRequest.i()) {
            nativeAdLoaderBuilder.a((com.google.android.gms.ads.b.d.a) adapter);
        }
        if (nativeMediationAdRequest.j()) {
            nativeAdLoaderBuilder.a((com.google.android.gms.ads.b.e.a) adapter);
        }
        this.adLoader = nativeAdLoaderBuilder.a();
        this.adLoader.a(buildAdRequest(context, nativeMediationAdRequest, customEventExtras, serverParameters));
    }

    /**
     * Loads through pendingInterstitial and needs initialization first. If appContext or
     * mediationListener is missing, it logs a message and returns without creating anything.
     */
    @Override
    public void a(com.google.android.gms.ads.d.a_2 mediationInterstitialAdRequest, Bundle serverParameters,
            Bundle customEventExtras) {
        if (this.appContext == null || this.mediationListener == null) {
            hc.b("AdMobAdapter.loadAd called before initialize.");
            return;
        }

        this.pendingInterstitial = new g_2(this.appContext);
        this.pendingInterstitial.a(true);
        this.pendingInterstitial.a(getPublisherId(serverParameters));
        // Uses the shared listener field, so results go to mediationListener rather than to a
        // per-request listener. The stored userId is then passed through b().
        this.pendingInterstitial.a(this.interstitialListener);
        this.pendingInterstitial.b(this.publisherId);
        this.pendingInterstitial.a(
                buildAdRequest(this.appContext, mediationInterstitialAdRequest, customEventExtras, serverParameters));
    }

    @Override
    public void b() {
        if (this.bannerView != null) this.bannerView.b();
    }

    @Override
    public void c() {
        if (this.bannerView != null) this.bannerView.a();
    }

    @Override
    public View d() {
        return this.bannerView;
    }

    @Override
    public void e() {
        // Assumes the interstitial request method ran since the last a(); otherwise interstitialAd
        // is null and this throws NullPointerException.
        this.interstitialAd.b();
    }

    @Override
    public Bundle f() {
        return new com.google.android.gms.ads.d.b.a().a(1).a();
    }

    @Override
    public void g() {
        // Has the same precondition for pendingInterstitial, which both a() and the d() callback
        // of interstitialListener clear.
        this.pendingInterstitial.b();
    }

    /**
     * True once initialization has stored a listener; nothing in this class clears it.
     */
    @Override
    public boolean h() {
        return this.mediationListener != null;
    }

    /**
     * Passes each banner callback to the listener under the same method name, adding the owning
     * adapter as the first argument.
     */
    static final class BannerListenerAdapter extends com.google.android.gms.ads.a_2
            implements com.google.android.gms.ads.c.a.e {

        final AdMobAdapter adapter;
        final com.google.android.gms.ads.d.d listener;

        public BannerListenerAdapter(AdMobAdapter adapter, com.google.android.gms.ads.d.d listener) {
            this.adapter = adapter;
            this.listener = listener;
        }

        @Override
        public void a() {
            this.listener.a(this.adapter);
        }

        @Override
        public void a(int errCode) {
            this.listener.a(this.adapter, errCode);
        }

        @Override
        public void b() {
            this.listener.b(this.adapter);
        }

        @Override
        public void c() {
            this.listener.c(this.adapter);
        }

        @Override
        public void d() {
            this.listener.d(this.adapter);
        }

        @Override
        public void e() {
            this.listener.e(this.adapter);
        }

    }

    /**
     * Forwards one-to-one like BannerListenerAdapter, but to the listener given with the
     * interstitial request.
     */
    static final class InterstitialListenerAdapter extends com.google.android.gms.ads.a_2
            implements com.google.android.gms.ads.c.a.e {
        final AdMobAdapter adapter;
        final com.google.android.gms.ads.d.f listener;

        public InterstitialListenerAdapter(
                AdMobAdapter adapter, com.google.android.gms.ads.d.f listener) {
            this.adapter = adapter;
            this.listener = listener;
        }

        @Override
        public void a() {
            this.listener.a(this.adapter);
        }

        @Override
        public void a(int errCode) {
            this.listener.a(this.adapter, errCode);
        }

        @Override
        public void b() {
            this.listener.b(this.adapter);
        }

        @Override
        public void c() {
            this.listener.c(this.adapter);
        }

        @Override
        public void d() {
            this.listener.d(this.adapter);
        }

        @Override
        public void e() {
            this.listener.e(this.adapter);
        }
    }

    /**
     * Wraps each loaded native ad in a mapper before handing it on. General callbacks shift one
     * letter (b to a, c to b, d to c, e to d), a() is dropped, and the error code passes through
     * unchanged.
     */
    static final class MediationListenerAdapter extends com.google.android.gms.ads.a_2
            implements com.google.android.gms.ads.b.d.a, com.google.android.gms.ads.b.e.a,
            com.google.android.gms.ads.c.a.e {

        final com.google.android.gms.ads.d.h listener;
        final AdMobAdapter adapter;

        public MediationListenerAdapter(AdMobAdapter adapter, com.google.android.gms.ads.d.h listener) {
            this.adapter = adapter;
            this.listener = listener;
        }

        @Override
        public void a(com.google.android.gms.ads.b.d mappedContentAd) {
            com.google.android.gms.ads.d.j contentListener = new ContentAdMapper(mappedContentAd);
            this.listener.a(this.adapter, contentListener);
        }

        @Override
        public void a(com.google.android.gms.ads.b.e mappedAppInstallAd) {
            k appInstallListener = new AppInstallAdMapper(mappedAppInstallAd);
            this.listener.a(this.adapter, appInstallListener);
        }

        @Override
        public void a() {
        }

        @Override
        public void a(int errCode) {
            this.listener.a(this.adapter, errCode);
        }

        @Override
        public void b() {
            this.listener.a(this.adapter);
        }

        @Override
        public void c() {
            this.listener.b(this.adapter);
        }

        @Override
        public void d() {
            this.listener.c(this.adapter);
        }

        @Override
        public void e() {
            this.listener.d(this.adapter);
        }
    }

    /**
     * Copies every value from the content ad into the mapper inside the constructor, converting
     * text-like values with toString and the g() value with doubleValue. A null in any of those
     * values throws NullPointerException during construction.
     */
    static class ContentAdMapper extends com.google.android.gms.ads.d.j {

        private final com.google.android.gms.ads.b.d contentAd;

        public ContentAdMapper(com.google.android.gms.ads.b.d contentAd) {
            this.contentAd = contentAd;

            a(contentAd.b().toString());
            a(contentAd.c());
            b(contentAd.d().toString());
            a(contentAd.e());
            c(contentAd.f().toString());
            a(contentAd.g().doubleValue());
            d(contentAd.h().toString());
            e(contentAd.i().toString());
            a(true);
            b(true);
        }

        /**
         * Attaches the ad only to views of type com.google.android.gms.ads.b.c; any other view is
         * left untouched.
         */
        @Override
        public void a(View mappedView) {
            if (mappedView instanceof com.google.android.gms.ads.b.c)
                ((com.google.android.gms.ads.b.c) mappedView).setNativeAd(this.contentAd);
        }
    }

    /**
     * Uses the same copying pattern as ContentAdMapper for the app-install ad, with six values and
     * no numeric one.
     */
    static class AppInstallAdMapper extends k {

        private final com.google.android.gms.ads.b.e appInstallAd;

        public AppInstallAdMapper(com.google.android.gms.ads.b.e appInstallAd) {
            this.appInstallAd = appInstallAd;

            a(appInstallAd.b().toString());
            a(appInstallAd.c());
            b(appInstallAd.d().toString());
            a(appInstallAd.e());
            c(appInstallAd.f().toString());
            d(appInstallAd.g().toString());
            a(true);
            b(true);
        }

        /**
         * Follows the same rule: only a com.google.android.gms.ads.b.c view receives the ad.
         */
        @Override
        public void a(View mappedView) {
            if (mappedView instanceof com.google.android.gms.ads.b.c)
                ((com.google.android.gms.ads.b.c) mappedView).setNativeAd(this.appInstallAd);
        }
    }
}
