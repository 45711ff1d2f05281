/*
 * Builds the wallpaper's settings screen, which opens per-category settings pages, the share
 * screen, a banner ad and two web panels filled from a server response. onCreate reads the root
 * asset names, decrypts each one and wires a click handler to a category button only when a
 * matching asset exists. Each category handler may first show an interstitial ad and then starts
 * SettingsFragmentActivity with a fragment type and its own request code. When the device reports
 * a Wi-Fi connection, FetchAppsTask downloads JSON on a background thread, decodes two HTML
 * strings into fields, and onPostExecute hands them to the two WebViews.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen activity; JavaScript is enabled on both WebViews, and the lint warning about it
 * is silenced here.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SettingsActivity extends Activity {
    /**
     * Substrings that mark an asset as an effect; an asset whose decrypted name contains any one
     * of them makes the effects button active, so "snowfall_01" matches "snowfall".
     */
    public static String[] effectKeywords = new String[]{
        "drops_on_glass",
            "misted_glass",
            "frozen_glass",
            "crash_glass",
            "bullet_holes",
            "overlay",
            "rain",
            "snowfall",
            "spark",
            "firework",
            "stamp",
            "fog",
            "web",
            "random"
    };
    /**
     * Forwarded unchanged as the "adProcessed" extra to every SettingsFragmentActivity launch.
     */
    public boolean adProcessed;
    /**
     * Stays null when the interstitial unit id resource is "0"; every handler checks that same id
     * before touching it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Full request URL, built in onCreate; also the one address the WebViews may load themselves
     * rather than hand to another app.
     */
    private String appsListUrl;
    /**
     * Minimal empty page that replaces a WebView's content after a main-frame load error.
     */
    private String blankHtml = "<!DOCTYPE html><html><head></head><body></body></html>";
    /**
     * Assigned in onCreate; the WebViewClient callbacks and loadWebViews use it through this
     * field.
     */
    private WebView carouselWebView = null;
    private WebView appsListWebView = null;
    /**
     * Start empty, so loadWebViews shows blank panels if the fetch fails before assigning them;
     * FetchAppsTask writes them on its worker thread and onPostExecute reads them on the UI
     * thread.
     */
    private String carouselHtml = "";
    private String appsListHtml = "";

    /**
     * Jumps the scroll view back to its top each time the screen returns to the foreground, such
     * as after a settings page closes.
     */
    @Override
    protected void onResume() {
        ScrollView sv = findViewById(R.id.scrollView);
        sv.fullScroll(ScrollView.FOCUS_UP);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        // A value of "0" turns interstitials off for the whole screen; the click handlers re-check
        // this captured value, not the field.
        final String interstitialAdId = getResources().getString(R.string.interstitialAd);
        if (!interstitialAdId.equals("0")) {
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(interstitialAdId);
            final AdRequest adRequest = new AdRequest.Builder().build();
            // Starts loading early so an ad is ready by the time a button is tapped.
            interstitialAd.loadAd(adRequest);
        }

        // Encoded base address decoded by StringCodec, with this app's package name appended as
        // the final query value.
        appsListUrl = new String(StringCodec.getInstance().decode("aHR0cDovL2FwaS5taXN0ZXJkcm9pZC5uZXQvP3NvdXJjZT1zZXR0aW5ncyZjYXJvdXNlbCZhcHBzX2xpc3QmcGFja2FnZT0=")) + getPackageName();

        final LinearLayout doubletapButton = findViewById(R.id.doubletap_button);
        final LinearLayout soundsButton = findViewById(R.id.sounds_button);
        final LinearLayout groundsButton = findViewById(R.id.grounds_button);
        final LinearLayout animationsButton = findViewById(R.id.animations_button);
        final LinearLayout effectsButton = findViewById(R.id.effects_button);
        final LinearLayout shareButton = findViewById(R.id.share_button);

        // Hidden by default; it becomes visible only if the asset scan below finds a decrypted
        // name starting with "ground_".
        groundsButton.setVisibility(View.INVISIBLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Names of the files at the root of the assets folder; on IOException the trace is printed
        // and the variable stays null.
        String[] assetFiles = null;
        try {
            assetFiles = getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Double-tap settings are always reachable, unlike the other categories, which depend on
        // the asset scan; request code 2.
        doubletapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With ads on and an ad loaded, the page opens only once the ad is closed or
                // reports a failure; otherwise it opens at once.
                if (!interstitialAdId.equals("0")) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // The listener is attached after show(), and its close callback is the
                        // only place that requests a fresh interstitial for the next tap.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                final AdRequest adRequest = new AdRequest.Builder().build();
                                interstitialAd.loadAd(adRequest);
                                Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.DOUBLETAP);
                                myIntent.putExtra("adProcessed", adProcessed);
                                startActivityForResult(myIntent, 2);
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.DOUBLETAP);
                                myIntent.putExtra("adProcessed", adProcessed);
                                startActivityForResult(myIntent, 2);
                            }
                        });
                    } else {
                        Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                        myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.DOUBLETAP);
                        myIntent.putExtra("adProcessed", adProcessed);
                        startActivityForResult(myIntent, 2);
                    }
                } else {
                    Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                    myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.DOUBLETAP);
                    myIntent.putExtra("adProcessed", adProcessed);
                    startActivityForResult(myIntent, 2);
                }
            }
        });

        // One flag per category so each button receives a single click listener, from the first
        // asset that matches it.
        boolean soundExist = false;
        boolean groundExist = false;
        boolean animationExist = false;
        boolean effectExist = false;

        // Branches are tried in order sound, ground, animation, effect, and an asset lands in at
        // most one: the first asset "rain_sound.ogg" enables sounds and is never tested against
        // the effect keywords. A button whose category never matches keeps no listener, so taps on
        // it do nothing.
        for (String asset : assetFiles) {
            // Asset file names are stored encrypted, so matching runs on the decrypted name.
            String assetName = Decryptor.decryptString(asset);

            // Matches "_sound" or "sound_" anywhere in the name, so both "rain_sound" and
            // "sound_rain" count.
            if (!soundExist && (assetName.contains("_sound") || assetName.contains("sound_"))) {
                soundExist = true;
                // Opens the sound settings page with request code 1.
                soundsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same ad gate as the double-tap handler: show a loaded ad first, else
                        // open the page directly.
                        if (!interstitialAdId.equals("0")) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        final AdRequest adRequest = new AdRequest.Builder().build();
                                        // Requests the next interstitial before starting the page,
                                        // so a later tap can show one.
                                        interstitialAd.loadAd(adRequest);
                                        Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                        myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.SOUND);
                                        myIntent.putExtra("adProcessed", adProcessed);
                                        startActivityForResult(myIntent, 1);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);
                                        Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                        myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.SOUND);
                                        myIntent.putExtra("adProcessed", adProcessed);
                                        startActivityForResult(myIntent, 1);
                                    }
                                });
                            } else {
                                Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.SOUND);
                                myIntent.putExtra("adProcessed", adProcessed);
                                startActivityForResult(myIntent, 1);
                            }
                        } else {
                            Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                            myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.SOUND);
                            myIntent.putExtra("adProcessed", adProcessed);
                            startActivityForResult(myIntent, 1);
                        }
                    }
                });
            } else if (!groundExist && assetName.startsWith("ground_")) {
                groundExist = true;
                // Reveals the button that was hidden above, so a ground category appears only when
                // its assets exist.
                groundsButton.setVisibility(View.VISIBLE);

                // Opens the backgrounds page with request code 3.
                groundsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same ad gate as the other category buttons.
                        if (!interstitialAdId.equals("0")) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        final AdRequest adRequest = new AdRequest.Builder().build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                        myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
                                        myIntent.putExtra("adProcessed", adProcessed);
                                        startActivityForResult(myIntent, 3);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);
                                        Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                        myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
                                        myIntent.putExtra("adProcessed", adProcessed);
                                        startActivityForResult(myIntent, 3);
                                    }
                                });
                            } else {
                                Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
                                myIntent.putExtra("adProcessed", adProcessed);
                                startActivityForResult(myIntent, 3);
                            }
                        } else {
                            Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                            myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
                            myIntent.putExtra("adProcessed", adProcessed);
                            startActivityForResult(myIntent, 3);
                        }
                    }
                });
            } else if (!animationExist && assetName.contains("sprite_") && assetName.contains("_tr_")) {
                animationExist = true;
                // Opens the animations page with request code 5.
                animationsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same ad gate as the other category buttons.
                        if (!interstitialAdId.equals("0")) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        final AdRequest adRequest = new AdRequest.Builder().build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                        myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
                                        myIntent.putExtra("adProcessed", adProcessed);
                                        startActivityForResult(myIntent, 5);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);
                                        Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                        myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
                                        myIntent.putExtra("adProcessed", adProcessed);
                                        startActivityForResult(myIntent, 5);
                                    }
                                });
                            } else {
                                Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
                                myIntent.putExtra("adProcessed", adProcessed);
                                startActivityForResult(myIntent, 5);
                            }
                        } else {
                            Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                            myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
                            myIntent.putExtra("adProcessed", adProcessed);
                            startActivityForResult(myIntent, 5);
                        }
                    }
                });
            } else if (!effectExist) {
                // Keywords are tested in array order and the loop stops at the first hit, which
                // sets the single effects listener.
                for (String effect : effectKeywords) {
                    if (assetName.contains(effect)) {
                        effectExist = true;
                        // Opens the effects page with request code 6.
                        effectsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Same ad gate as the other category buttons.
                                if (!interstitialAdId.equals("0")) {
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        interstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                final AdRequest adRequest = new AdRequest.Builder().build();
                                                interstitialAd.loadAd(adRequest);
                                                Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                                myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
                                                myIntent.putExtra("adProcessed", adProcessed);
                                                startActivityForResult(myIntent, 6);
                                            }

                                            @Override
                                            public void onAdFailedToLoad(int i) {
                                                super.onAdFailedToLoad(i);
                                                Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                                myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
                                                myIntent.putExtra("adProcessed", adProcessed);
                                                startActivityForResult(myIntent, 6);
                                            }
                                        });
                                    } else {
                                        Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                        myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
                                        myIntent.putExtra("adProcessed", adProcessed);
                                        startActivityForResult(myIntent, 6);
                                    }
                                } else {
                                    Intent myIntent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
                                    myIntent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
                                    myIntent.putExtra("adProcessed", adProcessed);
                                    startActivityForResult(myIntent, 6);
                                }
                            }
                        });

                        // Leaves the keyword loop only; the outer scan goes on to the remaining
                        // assets.
                        break;
                    }
                }
            }
        }

        // The share screen opens without any ad gate, in a new task because of the flag below.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent myIntent = new Intent(SettingsActivity.this, ShareActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
            }
        });

        // Its boolean result is not used here; the banner is requested only when its id resource
        // is not "0".
        loadBannerAd();

        carouselWebView = findViewById(R.id.carouselWebView);
        appsListWebView = findViewById(R.id.appsListWebView);

        // Both WebViews share this setup: JavaScript for the served pages, wide viewport with
        // overview mode and an initial scale of 1 percent so the page starts zoomed out to its
        // full width, on a black background.
        carouselWebView.getSettings().setJavaScriptEnabled(true);
        carouselWebView.getSettings().setLoadWithOverviewMode(true);
        carouselWebView.getSettings().setUseWideViewPort(true);
        carouselWebView.setBackgroundColor(Color.BLACK);
        carouselWebView.setInitialScale(1);
        // The client keeps only the app-list URL inside the view and sends every other link out to
        // an external viewer.
        carouselWebView.setWebViewClient(new WebViewClient() {

            //For Android Version < 24
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The base result is discarded; the return value is decided below.
                super.shouldOverrideUrlLoading(view, url);
                boolean override = false;

                // Exact string match with the built request URL; returning false lets the WebView
                // load it itself.
                if (url.equals(appsListUrl)) {
                    override = false;
                } else {
                    // Any other link goes to an app that handles browsable ACTION_VIEW intents; if
                    // none exists the exception is printed and the tap does nothing.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // True stops the WebView from navigating away from the carousel content even
                    // when no external app was found.
                    override = true;
                }
                return override;
            }

            // Newer overload with the same rule, comparing the request URL's string form.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                boolean override = false;

                if (request.getUrl().toString().equals(appsListUrl)) {
                    override = false;
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(request.getUrl());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    override = true;
                }
                return override;
            }

            // Asks for a new layout pass so the view is measured against the content that just
            // finished loading.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                carouselWebView.requestLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Any error reported here swaps the panel for the empty page instead of the WebView's
            // own error page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                carouselWebView.loadData(blankHtml, "text/html", "utf-8");
            }

            //For Android Version >= 23
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Forward main-frame errors to the older overload
                if (req.isForMainFrame()) {
                    // Errors for sub-resources such as images are ignored; only a failed main page
                    // blanks the panel.
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });

        // Same setup and link rules as the carousel view, applied to the second panel.
        appsListWebView.getSettings().setJavaScriptEnabled(true);
        appsListWebView.getSettings().setLoadWithOverviewMode(true);
        appsListWebView.getSettings().setUseWideViewPort(true);
        appsListWebView.setBackgroundColor(Color.BLACK);
        appsListWebView.setInitialScale(1);
        // Mirrors the carousel client, but acts on appsListWebView.
        appsListWebView.setWebViewClient(new WebViewClient() {

            //For Android Version < 24
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                boolean override = false;

                // Only the exact request URL stays inside this view; other links go to an external
                // app.
                if (url.equals(appsListUrl)) {
                    override = false;
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returning true keeps the panel on its current page.
                    override = true;
                }
                return override;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                boolean override = false;

                // Newer overload with the same rule on the request URL.
                if (request.getUrl().toString().equals(appsListUrl)) {
                    override = false;
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(request.getUrl());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    override = true;
                }
                return override;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-measures this panel after its content loads.
                appsListWebView.requestLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Blanks this panel on a main-frame error.
                appsListWebView.loadData(blankHtml, "text/html", "utf-8");
            }

            //For Android Version >= 23
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Forward main-frame errors to the older overload
                if (req.isForMainFrame()) {
                    // Only main-frame failures are forwarded, so a missing image leaves the page
                    // in place.
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }
        });

        // Without Wi-Fi no request is made and loadWebViews is never called, so both WebViews keep
        // whatever content they start with.
        if (WallpaperScene.isWifiConnected(this))
            new FetchAppsTask().execute();
    }

    /**
     * Shows whatever HTML the fields hold at call time, with no base URL, so relative links in
     * that HTML have nothing to resolve against.
     */
    private void loadWebViews() {
        carouselWebView.loadDataWithBaseURL(null, carouselHtml, "text/html", "utf-8", null);
        appsListWebView.loadDataWithBaseURL(null, appsListHtml, "text/html", "utf-8", null);
    }

    /**
     * Returns true when a banner request was issued and false when the banner id resource is "0".
     */
    protected boolean loadBannerAd() {
        final String id = getResources().getString(R.string.bannerAd);
        if (!id.equals("0")) {
            // The id string only decides whether to request an ad; the ad view itself comes from
            // the layout.
            AdView adView = findViewById(R.id.adViewBanner);
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            return true;
        } else
            return false;
    }

    /**
     * One-shot background fetch of the two HTML panels; its result travels through the
     * carouselHtml and appsListHtml fields, not the return value.
     */
    private class FetchAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            InputStream in = null;
            try {
                // Plain GET to the built URL on the worker thread, since network access is not
                // allowed on the main thread.
                URL url = new URL(appsListUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                in = new BufferedInputStream(urlConnection.getInputStream());

                // Reads the whole body line by line; readLine strips line endings, so one newline
                // is appended after each line.
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }

                String raw = total.toString();
                if (raw != null) {
                    // Expects an object with "carousel" and "apps_list" members, each holding an
                    // encoded "data" string that StringCodec turns into HTML.
                    JSONObject jsonObj = new JSONObject(raw);

                    // The fields are assigned one after another, so if "carousel" decodes but
                    // "apps_list" is missing, the JSONException leaves appsListHtml at its
                    // previous value while carouselHtml is already updated.
                    carouselHtml = new String(StringCodec.getInstance().decode(jsonObj.getJSONObject("carousel").getString("data")));
                    appsListHtml = new String(StringCodec.getInstance().decode(jsonObj.getJSONObject("apps_list").getString("data")));
                } else {
                    carouselHtml = blankHtml;
                    appsListHtml = blankHtml;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Stays null if opening the connection or its stream failed, so closing is skipped
                // then.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Void task, so the result is always null.
            return null;
        }

        /**
         * Runs on the UI thread, where WebViews may be touched; it loads the panels after a failed
         * fetch too, with whatever the fields hold.
         */
        @Override
        protected void onPostExecute(Void result) {
            loadWebViews();
            super.onPostExecute(result);
        }
    }
}
