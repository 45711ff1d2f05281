/*
 * Checks the app's screens and how they hand off to one another under Robolectric, reading started
 * intents, results, toasts and dialogs from shadows instead of launching anything. The main
 * screen's buttons open preview, settings and share, exit finishes it, and a preview result of 1
 * also finishes it. The privacy link and the preview's rating dialog depend on wifi, which wifi()
 * fakes on the active network; the rating prompt stops once no_thanks is stored.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Marks the active network as carrying wifi; tests that skip this run with no wifi.
	 */
	private static void wifi() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
	}

	private static String startedClass(Activity activity) {
		// Pops the next started intent, so each call must follow its click in order.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainScreenButtonsStartTheirScreensAndExitFinishes() {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
		// The package's launch intent must resolve to MainActivity.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		main.findViewById(R.id.preview_button).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview started from the main screen asks for an ad through the showAd extra.
		assertTrue(preview.getBooleanExtra("showAd", false));
		main.findViewById(R.id.settings_button).performClick();
		assertEquals(SettingsActivity.class.getName(), startedClass(main));
		main.findViewById(R.id.share_button).performClick();
		assertEquals(ShareActivity.class.getName(), startedClass(main));
		main.findViewById(R.id.exit_button).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainScreenFinishesWhenPreviewEndsWithResultOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.preview_button).performClick();
		// Feeding result code 1 back for the main screen's pending request makes it finish.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void privacyPolicyNeedsWifi() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.privacyPolicy).performClick();
		// Without wifi, the click only shows a toast and starts nothing; after wifi(), the same
		// click opens a view intent.
		assertEquals(main.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		wifi();
		main.findViewById(R.id.privacyPolicy).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void previewAsksForTheWallpaperAndEndsWithResultOneOffWifi() {
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		Intent request = shadowOf(preview).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, request.getAction());
		ComponentName wallpaper = request.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(LiveWallpaperService.class.getName(), wallpaper.getClassName());
		// Without wifi or the showAd extra, a RESULT_OK from the wallpaper chooser ends the
		// preview at once with result code 1.
		shadowOf(preview).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(preview.isFinishing());
		assertEquals(1, shadowOf(preview).getResultCode());
	}

	@Test
	public void previewOnWifiAsksForARatingUntilNoThanks() {
		wifi();
		Intent showAd = new Intent().putExtra("showAd", true);
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, showAd).setup().get();
		// A cancelled chooser result, on wifi with showAd, opens the rating dialog; its positive
		// button opens the store page for this package.
		shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + preview.getPackageName(), shadowOf(preview).getNextStartedActivity().getDataString());
		// On a device with no app for market links, Rate does not crash the screen.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// The neutral button stores no_thanks and ends the preview with result code 1.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(preview).getBoolean("no_thanks", false));
		assertEquals(1, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());

		// With the flag stored, no dialog holds the screen: it ends at once.
		PreviewActivity again = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void settingsWiresEachPageFromTheAssets() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.grounds_button).getVisibility());
		// buttons and pages are parallel arrays: each button must start SettingsFragmentActivity
		// with the matching FRAGMENT extra.
		int[] buttons = {R.id.doubletap_button, R.id.sounds_button, R.id.grounds_button, R.id.animations_button, R.id.effects_button};
		SettingsFragmentActivity.FragmentType[] pages = {SettingsFragmentActivity.FragmentType.DOUBLETAP, SettingsFragmentActivity.FragmentType.SOUND,
				SettingsFragmentActivity.FragmentType.BACKGROUNDS, SettingsFragmentActivity.FragmentType.ANIMATIONS, SettingsFragmentActivity.FragmentType.EFFECTS};
		for (int i = 0; i < buttons.length; i++) {
			settings.findViewById(buttons[i]).performClick();
			Intent page = shadowOf(settings).getNextStartedActivity();
			assertEquals(SettingsFragmentActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getSerializableExtra("FRAGMENT"));
		}
		settings.findViewById(R.id.share_button).performClick();
		assertEquals(ShareActivity.class.getName(), startedClass(settings));
	}

	@Test
	public void shareStartsAChooserWithTheStoreLink() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent as EXTRA_INTENT; its text must hold the market link
		// for this package, and the share screen finishes itself.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + share.getPackageName()));
		assertTrue(share.isFinishing());
	}
}
