package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the app's name and store link through the system chooser, then finishes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		// The text carries a store link built from this package's name.
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " market://details?id=" + getPackageName());
		startActivity(Intent.createChooser(share, getString(R.string.app_name)));
		// The activity finishes right after starting the chooser, so it never stays open behind
		// it.
		finish();
	}
}
