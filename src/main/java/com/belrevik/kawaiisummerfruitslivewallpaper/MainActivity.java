/*
 * Shows the app's main screen: four buttons that open preview, settings or share or close the
 * screen, a privacy-policy link, an optional banner ad, and two WebViews filled with HTML from a
 * remote endpoint. onCreate builds apiUrl, wires the buttons and both WebView clients, and then
 * starts CarouselLoadTask only when there is a Wi-Fi connection. The task downloads JSON on a
 * background thread and decodes two HTML strings into carouselHtml and appsListHtml. Its
 * onPostExecute then hands them to loadWebContent on the UI thread. In both WebViews, any link
 * other than apiUrl is sent to an outside app instead of loading in place.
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
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {

    /**
     * Built in onCreate. The WebView clients compare each navigation with it to decide whether the
     * page may load inside the view, and CarouselLoadTask fetches from it.
     */
    private String apiUrl;
    /**
     * Minimal blank document that replaces a WebView's page after a main-frame load error.
     */
    private String emptyPageHtml = "<!DOCTYPE html><html><head></head><body></body></html>";
    private WebView carouselWebView = null;
    private WebView appsListWebView = null;
    /**
     * Written by CarouselLoadTask on a worker thread and read by loadWebContent on the UI thread
     * after the task finishes. The empty default is what gets shown if the download or parsing
     * fails before either field is assigned.
     */
    private String carouselHtml = "";
    private String appsListHtml = "";

    /**
     * Scrolls the main ScrollView back to the top on every return to the screen. The view exists
     * here because onCreate, which calls setContentView, always runs before the first onResume.
     */
    @Override
    protected void onResume() {
        ((ScrollView) findViewById(R.id.scrollView_main)).fullScroll(ScrollView.FOCUS_UP);

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The StringCodec result serves as a prefix, and the package name is appended to form
        // apiUrl. apiUrl must be set before any WebView client or the task reads it.
        String apiBase = new String(StringCodec.getDecryptor().decryptString("aHR0cDovL2FwaS5taXN0ZXJkcm9pZC5uZXQvP3NvdXJjZT1tYWluJmNhcm91c2VsJmFwcHNfbGlzdCZwYWNrYWdlPQ=="));
        apiUrl = apiBase + getPackageName();
        // Every findViewById call below depends on this layout being inflated first.
        setContentView(R.layout.main_layout);

        LinearLayout previewButton = findViewById(R.id.preview_button);
        LinearLayout settingsButton = findViewById(R.id.settings_button);
        LinearLayout shareButton = findViewById(R.id.share_button);
        LinearLayout exitButton = findViewById(R.id.exit_button);

        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent previewActivity = new Intent(MainActivity.this, PreviewActivity.class);
                previewActivity.putExtra("showAd", true);
                // Uses request code 0. onActivityResult closes this screen too when the preview
                // returns result code 1.
                MainActivity.this.startActivityForResult(previewActivity, 0);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent settingsActivity = new Intent(MainActivity.this, SettingsActivity.class);
                // Tells SettingsActivity which screen opened it.
                settingsActivity.putExtra("parent", "MainActivity");
                MainActivity.this.startActivity(settingsActivity);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sharedActivity = new Intent(MainActivity.this, ShareActivity.class);
                sharedActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(sharedActivity);
            }
        });

        LinearLayout privacyPolicy = findViewById(R.id.privacyPolicy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens only when WallpaperScene reports a Wi-Fi connection. Otherwise a
                // toast with the no-connection message is shown and nothing is launched.
                if (WallpaperScene.isWifiConnected(MainActivity.this)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy"));
                    MainActivity.this.startActivity(browserIntent);
                } else {
                    Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });

        // The return value is ignored here; it only reports whether an ad request was made.
        setupBannerAd();

        carouselWebView = findViewById(R.id.carouselWebView);
        appsListWebView = findViewById(R.id.appsListWebView);

        carouselWebView.getSettings().setJavaScriptEnabled(true);
        // Overview mode, wide viewport and an initial scale of 1 percent make the page open zoomed
        // out so that its full width fits the view.
        carouselWebView.getSettings().setLoadWithOverviewMode(true);
        carouselWebView.getSettings().setUseWideViewPort(true);
        carouselWebView.setBackgroundColor(Color.BLACK);
        carouselWebView.setInitialScale(1);
        carouselWebView.setWebViewClient(new WebViewClient() {
            // Older overload, used by platforms before API 24. Any URL that differs from apiUrl is
            // handed to an outside app as a browsable ACTION_VIEW intent, and true is returned so
            // the WebView itself does not navigate; only apiUrl loads in place. If no app can
            // handle the link, the exception is logged and the view stays on its current page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                boolean result = false;
                if (!url.equals(apiUrl)) {
                    result = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            // Applies the same rule as the String overload on API 24 and later, where the platform
            // calls this version with the request object instead.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);

                boolean result = false;
                if (!request.getUrl().toString().equals(apiUrl)) {
                    result = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(request.getUrl());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Asks for a new layout pass so the view's height can follow the content that just
                // loaded inside the scroll view.
                carouselWebView.requestLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Replaces whatever failed with the blank page, so no error page is left showing in
            // the view.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                carouselWebView.loadData(emptyPageHtml, "text/html", "utf-8");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are forwarded. A failing image or script inside an
                // otherwise loaded page leaves that page as it is.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });

        // Uses the same settings and link rule as the carousel view; only the view that is blanked
        // or laid out again differs.
        appsListWebView.getSettings().setJavaScriptEnabled(true);
        appsListWebView.getSettings().setLoadWithOverviewMode(true);
        appsListWebView.getSettings().setUseWideViewPort(true);
        appsListWebView.setBackgroundColor(Color.BLACK);
        appsListWebView.setInitialScale(1);
        appsListWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                boolean result = false;
                if (!url.equals(apiUrl)) {
                    result = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);

                boolean result = false;
                if (!request.getUrl().toString().equals(apiUrl)) {
                    result = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(request.getUrl());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                appsListWebView.requestLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                appsListWebView.loadData(emptyPageHtml, "text/html", "utf-8");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });

        // Without Wi-Fi the task never runs, so loadWebContent is never called and this code gives
        // neither view any content.
        if (WallpaperScene.isWifiConnected(MainActivity.this)) {
            new CarouselLoadTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 1 from the preview screen finishes this screen as well; any other code
        // leaves it open.
        if (resultCode == 1) {
            finish();
        }
    }

    private void loadWebContent() {
        // With a null base URL the HTML is loaded directly, and links inside it still pass through
        // the clients' shouldOverrideUrlLoading above.
        carouselWebView.loadDataWithBaseURL(null, carouselHtml, "text/html", "utf-8", null);
        appsListWebView.loadDataWithBaseURL(null, appsListHtml, "text/html", "utf-8", null);
    }

    /**
     * Loads a banner only when the bannerAd string resource is anything other than "0", which
     * switches the ad off. Returns whether a request was sent.
     */
    protected boolean setupBannerAd() {
        boolean result = false;

        String bannerId = getResources().getString(R.string.bannerAd);
        if (!bannerId.equals("0")) {
            AdView adViewBottom = findViewById(R.id.adViewBanner_main);
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewBottom.loadAd(adRequest);
            result = true;
        }

        return result;
    }

    /**
     * Fetches the JSON at apiUrl off the UI thread and stores the two decoded HTML bodies.
     * doInBackground always returns null, because the results travel through the outer fields.
     */
    private class CarouselLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            InputStream in = null;
            try {
                URL url = new URL(apiUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                in = new BufferedInputStream(urlConnection.getInputStream());
                // The reader uses the platform default charset. Each line is rejoined with '\n',
                // so the body keeps its line breaks.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    result.append(line).append('\n');
                }
                String apiResult = result.toString();
                if (apiResult != null) {
                    // Expects an object like
                    // {"carousel":{"data":"..."},"apps_list":{"data":"..."}}, and each data string
                    // goes through the StringCodec decryptor to become HTML. A missing key throws
                    // JSONException, which is logged; any field not yet assigned keeps its
                    // previous value.
                    JSONObject apiJsonObject = new JSONObject(apiResult);

                    carouselHtml = new String(StringCodec.getDecryptor().decryptString(apiJsonObject.getJSONObject("carousel").getString("data")));
                    appsListHtml = new String(StringCodec.getDecryptor().decryptString(apiJsonObject.getJSONObject("apps_list").getString("data")));
                } else {
                    carouselHtml = emptyPageHtml;
                    appsListHtml = emptyPageHtml;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            } finally {
                // The stream is closed only if the connection got far enough to open it.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so touching the WebViews here is allowed.
            loadWebContent();
            super.onPostExecute(result);
        }
    }
}
