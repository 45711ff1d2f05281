/*
 * Opens settings pages of SettingsFragmentActivity by their FRAGMENT extra, then checks the
 * preferences each builds and what its controls write to the default SharedPreferences. Each page
 * tested must also leave one banner in the static adLayout strip and finish when its last entry,
 * the back button, is clicked. This holds even after the activity is recreated with the strip
 * cleared.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	private SettingsFragmentActivity activity;
	private PreferenceGroup screen;

	private void open(SettingsFragmentActivity.FragmentType page) {
		activity = Robolectric.buildActivity(SettingsFragmentActivity.class, new Intent().putExtra("FRAGMENT", page)).setup().get();
		// The page is the PreferenceFragment placed in android.R.id.content, and screen is its
		// root group.
		screen = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
	}

	private View viewOf(Preference preference) {
		// Builds a fresh row for the preference, so the test can click it or reach its widgets.
		return preference.getView(null, new ListView(activity));
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/** The last entry of every page is the back button, and each page puts a banner in the strip. */
	private void assertBackAndBanner() {
		// adLayout is a static field shared by every page, and exactly one child is expected after
		// a page opens.
		assertEquals(1, SettingsFragmentActivity.adLayout.getChildCount());
		viewOf(screen.getPreference(screen.getPreferenceCount() - 1)).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void soundsPageHasTheVolumeSlider() {
		open(SettingsFragmentActivity.FragmentType.SOUND);
		assertTrue(screen.findPreference("volumeLevel") instanceof SeekBarPreference);
		assertBackAndBanner();
	}

	@Test
	public void doubleTapPageHasItsCheckbox() {
		open(SettingsFragmentActivity.FragmentType.DOUBLETAP);
		assertTrue(((CheckBoxPreference) screen.findPreference("double_tap")).isChecked());
		assertBackAndBanner();
	}

	@Test
	public void widgetPageHasOnlyTheBackButton() {
		open(SettingsFragmentActivity.FragmentType.WIDGET);
		// Three entries are expected, the last being the back button that assertBackAndBanner
		// clicks.
		assertEquals(3, screen.getPreferenceCount());
		assertBackAndBanner();
	}

	@Test
	public void pageOpensAgainInANewProcess() {
		ActivityController<SettingsFragmentActivity> controller = Robolectric.buildActivity(SettingsFragmentActivity.class,
				new Intent().putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.WIDGET)).setup();
		// A new process starts with no strip; the saved page is restored from the bundle.
		SettingsFragmentActivity.adLayout = null;
		// recreate restores the WIDGET page from the saved bundle, and it must still end with one
		// banner in the strip.
		activity = controller.recreate().get();
		screen = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
		assertBackAndBanner();
	}

	@Test
	public void backgroundsPageStoresThePickedBackground() {
		open(SettingsFragmentActivity.FragmentType.BACKGROUNDS);
		assertEquals("15", ((ListPreference) screen.findPreference("period")).getValue());
		// The grid sits in the fourth preference row. Clicking item 2 must store that adapter item
		// under listBackground, and the stored value decrypts to a name starting with ground_.
		GridView grid = viewOf(screen.getPreference(3)).findViewById(R.id.gridView1);
		assertEquals(4, grid.getCount());
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
		String picked = prefs().getString("listBackground", "gallery");
		assertEquals(grid.getAdapter().getItem(2), picked);
		assertTrue(Decryptor.decryptString(picked).startsWith("ground_"));
		assertBackAndBanner();
	}

	@Test
	public void animationsPageHasOneSliderPerScaledSprite() {
		open(SettingsFragmentActivity.FragmentType.ANIMATIONS);
		PreferenceGroup sprites = (PreferenceGroup) screen.findPreference("animationsCategory");
		assertEquals(1, sprites.getPreferenceCount());
		Preference slider = sprites.getPreference(0);
		String name = "sprite_butterfly_tr_2fr_15pr_2gr_n1wd.png";
		assertEquals(name, slider.getKey());
		View view = viewOf(slider);
		ImageView preview = view.findViewById(R.id.seekBarPrefIcon);
		// The slider's icon is a 100 px wide preview of the sprite. Moving the bar to 3 stores the
		// int under the sprite's file name, and unchecking stores false under that name plus
		// Enabled.
		assertEquals(100, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		((SeekBar) view.findViewById(R.id.seekBarPrefSeekBar)).setProgress(3);
		assertEquals(3, prefs().getInt(name, 7));
		((CheckBox) view.findViewById(R.id.seekBarPrefEnabled)).setChecked(false);
		assertFalse(prefs().getBoolean(name + "Enabled", true));
		assertBackAndBanner();
	}

	@Test
	public void effectsPageListsTheEffectsAndStoresThePick() {
		open(SettingsFragmentActivity.FragmentType.EFFECTS);
		GridView grid = viewOf(screen.getPreference(2)).findViewById(R.id.effectsGridView);
		assertEquals(15, grid.getCount());
		int sparks = 0;
		// The sparks position is found by scanning the adapter items, so the test does not depend
		// on where sparks sits among the 15 effects.
		while (!"sparks_enabled".equals(grid.getAdapter().getItem(sparks))) {
			sparks++;
		}
		grid.performItemClick(grid.getAdapter().getView(sparks, null, grid), sparks, 0);
		assertEquals("sparks_enabled", prefs().getString("effect", "none"));
		// A row recycled for another effect shows that effect's title.
		View row = grid.getAdapter().getView(0, null, grid);
		// The row built for position 0 is passed back as convertView for the sparks position, so
		// its second child must be rebound to the sparks title.
		grid.getAdapter().getView(sparks, row, grid);
		assertEquals(activity.getString(R.string.sparks_enabled), ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
		assertBackAndBanner();
	}
}
