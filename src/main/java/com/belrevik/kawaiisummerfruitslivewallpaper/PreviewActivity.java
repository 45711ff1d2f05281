/*
 * Launches the system live wallpaper preview for this app's wallpaper service. When the user comes
 * back, it either asks them to rate the app or goes straight to exit. On exit, an interstitial ad
 * may be shown before the activity finishes. onCreate starts the ad load and the preview at the
 * same time, so the ad can load while the user is in the preview. onActivityResult shows the rate
 * dialog only on Wi-Fi, and only if "no_thanks" has never been saved. The dialog's exit button,
 * its "no thanks" button and the no-dialog branch share the same ad-or-finish steps, and each of
 * them ends with result 1.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PreviewActivity extends Activity {
	private String adUnitId;
	private InterstitialAd interstitial;
	/**
	 * Set from the launching intent's "showAd" extra and false when that extra is absent; ads are
	 * shown only when this is true.
	 */
	private boolean showAd = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showAd = this.getIntent().getBooleanExtra("showAd", false);
		adUnitId = getResources().getString(R.string.interstitialAd);
		// An ad unit id of "0" turns ads off and leaves interstitial null, which is why every
		// later use checks adUnitId before touching it.
		if (!adUnitId.equals("0")) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(adUnitId);
			
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			interstitial.loadAd(adRequestBuilder.build());
		}

	    // Open this wallpaper's preview directly where supported, else the generic chooser
	    Intent intent = new Intent();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
	        // On API 16 and above, naming LiveWallpaperService as the component makes the system
	        // open this wallpaper's preview instead of a list.
	        String packageName = LiveWallpaperService.class.getPackage().getName();
	        String className = LiveWallpaperService.class.getCanonicalName();
	        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
	                new ComponentName(packageName, className));
	    } else {
	    	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	    }
	    // Neither requestCode nor resultCode is checked on return, so the follow-up logic runs
	    // whether or not the user applied the wallpaper.
	    startActivityForResult(intent, 0);
 	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (WallpaperScene.isWifiConnected(this) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("no_thanks", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
			builder.setTitle(getResources().getString(R.string.rate) + " " + getTitle());
			
			// Cancelling the dialog runs neither button; it ends the activity with result 1.
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					setResult(1);
					finish();
				}
			});
			// Rate opens the store page for this package; if no app can handle the market URI, the
			// exception is only logged. This button does not finish the activity.
			builder.setPositiveButton(getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + getPackageName()));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!adUnitId.equals("0") && showAd) {
						// If the ad has already loaded it is shown, and finishing is left to the
						// listener set below, which ends the activity when the ad is closed or
						// fails to load. If it has not loaded, the activity finishes at once
						// instead of waiting.
						if (interstitial.isLoaded()) {
							interstitial.show();
						} else {
							setResult(1);
							finish();
						}
						interstitial.setAdListener(new AdListener() {
				            @Override
				            public void onAdClosed() {
				            	setResult(1);
								finish();

				                super.onAdClosed();
				            }
				            
				            @Override
				            public void onAdFailedToLoad(int errorCode) {
				            	setResult(1);
								finish();
				            	
				                super.onAdFailedToLoad(errorCode);
				            }
				        });
					} else {
						setResult(1);
						finish();
					}
				}
			});
			builder.setNeutralButton(getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PreviewActivity.this);

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("no_thanks", true);
                    // commit writes the flag synchronously, so the check in onActivityResult sees
                    // it on the next return and the dialog is not offered again.
                    prefsEditor.commit();
                    
                    if (!adUnitId.equals("0") && showAd) {
						if (interstitial.isLoaded()) {
							interstitial.show();
						} else {
							setResult(1);
							finish();
						}
						interstitial.setAdListener(new AdListener() {
				            @Override
				            public void onAdClosed() {
				            	setResult(1);
								finish();

				                super.onAdClosed();
				            }
				            
				            @Override
				            public void onAdFailedToLoad(int errorCode) {
				            	setResult(1);
								finish();
				            	
				                super.onAdFailedToLoad(errorCode);
				            }
				        });
					} else {
						setResult(1);
						finish();
					}
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// The same ad-or-finish sequence as the dialog buttons, used when the dialog is
			// skipped because there is no Wi-Fi or the user already chose no thanks.
			if (!adUnitId.equals("0") && showAd) {
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					setResult(1);
					finish();
				}
				interstitial.setAdListener(new AdListener() {
		            @Override
		            public void onAdClosed() {
		            	setResult(1);
						finish();

		                super.onAdClosed();
		            }
		            
		            @Override
		            public void onAdFailedToLoad(int errorCode) {
		            	setResult(1);
						finish();
		            	
		                super.onAdFailedToLoad(errorCode);
		            }
		        });
			} else {
				setResult(1);
				finish();
			}
		}
	}

}
