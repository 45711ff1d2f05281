/*
 * Builds the list of available visual effects for a settings grid by scanning the app's asset
 * names, and renders each one as an icon above a title. The constructor decrypts every asset name
 * with Decryptor and adds at most one entry per effect type, matched by prefix or substring, each
 * with a preference key, a drawable and a string. Entry 0 is always "none". getView grays the row
 * whose key equals the "effect" preference, and highlightItem recolors the recorded rows by their
 * position tags when the user taps. The keys, icons and titles lists are parallel and indexed by
 * position.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EffectsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * keys, icons and titles always grow together in the constructor, so one index addresses the
	 * same effect in each.
	 */
	private List<String> keys;
	private List<Integer> icons;
	/**
	 * Rows newly built by getView, kept so highlightItem can recolor them.
	 */
	private List<View> itemViews;
	private List<String> titles;
	private SharedPreferences sp;

	public EffectsAdapter(Context context) {
		super();
		this.context = context;
		
		keys = new ArrayList<String>();
		titles = new ArrayList<String>();
		icons = new ArrayList<Integer>();
		itemViews = new ArrayList<View>();
		
		String[] assetsList = null;

		try {
			assetsList = this.context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// "none" is entry 0 whatever the assets hold, so the list is never empty and this entry
		// matches the "effect" default used in getView.
		keys.add("none");
		icons.add(R.drawable.effects_none);
		titles.add(this.context.getResources().getString(R.string.none));
		
		// One flag per effect, so each effect appears once even though many asset files can match
		// it.
		boolean webAdded = false;
		boolean scatterAdded = false;
		boolean fogAdded = false;
		boolean stampAdded = false;

		boolean fireworkAdded = false;
		boolean sparkAdded = false;
		boolean snowfallAdded = false;
		boolean rainAdded = false;
		boolean overlayAdded = false;
		
		boolean dropsAdded = false;
		boolean mistedAdded = false;
		boolean frozenAdded = false;
		boolean crashAdded = false;
		boolean bulletAdded = false;
		
		// Branches are tried in order and the first match wins for a given name; e.g. a name
		// starting with "overlay_" that also contains "_rain" adds only the overlay entry, and the
		// rain entry then needs some other asset.
		for (String key : assetsList) {
			key = Decryptor.decryptString(key);
			// The glass effects and the web effect count only names containing "_hor", while the
			// other effects accept any matching name; the glass effects use their asset prefix as
			// key, the rest use an "_enabled" key.
			if (key.startsWith("drops_on_glass") && key.contains("_hor") && !dropsAdded) {
				dropsAdded = true;
				keys.add("drops_on_glass");
				icons.add(R.drawable.effects_drops_on_glass);
				titles.add(this.context.getResources().getString(R.string.dropsonGlass));
			} else if (key.startsWith("misted_glass") && key.contains("_hor") && !mistedAdded) {
				mistedAdded = true;
				keys.add("misted_glass");
				icons.add(R.drawable.effects_misted_glass);
				titles.add(this.context.getResources().getString(R.string.mistedGlass));
			} else if (key.startsWith("frozen_glass") && key.contains("_hor") && !frozenAdded) {
				frozenAdded = true;
				keys.add("frozen_glass");
				icons.add(R.drawable.effects_frozen_glass);
				titles.add(this.context.getResources().getString(R.string.frozenGlass));
			} else if (key.startsWith("crash_glass") && key.contains("_hor") && !crashAdded) {
				crashAdded = true;
				keys.add("crash_glass");
				icons.add(R.drawable.effects_crash_glass);
				titles.add(this.context.getResources().getString(R.string.crashGlass));
			} else if (key.startsWith("bullet_holes") && key.contains("_hor") && !bulletAdded) {
				bulletAdded = true;
				keys.add("bullet_holes");
				icons.add(R.drawable.effects_bullet_holes);
				titles.add(this.context.getResources().getString(R.string.bulletHoles));
			} else if (key.startsWith("overlay_") && !overlayAdded) {
				overlayAdded = true;
				keys.add("overlay_enabled");
				icons.add(R.drawable.effects_web);
				titles.add(this.context.getResources().getString(R.string.overlay_enabled));
			} else if (key.contains("_rain") && !rainAdded) {
				rainAdded = true;
				keys.add("rain_enabled");
				icons.add(R.drawable.effects_rain);
				titles.add(this.context.getResources().getString(R.string.rain_enabled));
			} else if (key.contains("_snowfall") && !snowfallAdded) {
				snowfallAdded = true;
				keys.add("snowfall_enabled");
				icons.add(R.drawable.effects_snowfall);
				titles.add(this.context.getResources().getString(R.string.snowfall_enabled));
			} else if (key.startsWith("spark_") && !sparkAdded) {
				sparkAdded = true;
				keys.add("sparks_enabled");
				icons.add(R.drawable.effects_sparks);
				titles.add(this.context.getResources().getString(R.string.sparks_enabled));
			} else if (key.startsWith("firework_") && !fireworkAdded) {
				fireworkAdded = true;
				keys.add("fireworks_enabled");
				icons.add(R.drawable.effects_firework);
				titles.add(this.context.getResources().getString(R.string.fireworks_enabled));
			} else if (key.startsWith("stamp_") && !stampAdded) {
				stampAdded = true;
				keys.add("stamps_enabled");
				icons.add(R.drawable.effects_bullet_holes);
				titles.add(this.context.getResources().getString(R.string.stamps_enabled));
			} else if (key.startsWith("fog_") && !fogAdded) {
				fogAdded = true;
				keys.add("fog_enabled");
				icons.add(R.drawable.effects_fog);
				titles.add(this.context.getResources().getString(R.string.fog_enabled));
			} else if (key.startsWith("web_") && key.contains("_hor") && !webAdded) {
				webAdded = true;
				keys.add("web_enabled");
				icons.add(R.drawable.effects_web);
				titles.add(this.context.getResources().getString(R.string.web_enabled));
			} else if ((key.contains("_scatter") || key.contains("_random")) && !scatterAdded) {
				scatterAdded = true;
				keys.add("random_enabled");
				icons.add(R.drawable.effects_scatter);
				titles.add(this.context.getResources().getString(R.string.Scatter));
			}
		}
		
		sp = PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	
	@Override
	public int getCount() {
		return keys.size();
	}

	public String getEffectKey(int pos) {
		return keys.get(pos);
	}
	
	@Override
	public Object getItem(int pos) {
		return keys.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		LinearLayout box = null;
		if (convertView == null) {
			box = new LinearLayout(this.context);
			box.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			ImageView i = new ImageView(this.context);
			// Converts 86 dp to pixels, rounded; at density 1.5 that is (int) 129.5 = 129.
			int px = (int) (86 * this.context.getResources().getDisplayMetrics().density + 0.5f);
			i.setLayoutParams(new AbsListView.LayoutParams(px, px));
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setImageResource(icons.get(pos));
			
			TextView tv = new TextView(this.context);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextColor(Color.WHITE);
			tv.setText(titles.get(pos));
			
			box.addView(i);
			box.addView(tv);
			
			// Only newly built rows are recorded; each row's tag holds its current position.
			itemViews.add(box);
		} else {
			// A recycled row gets its icon and title reset, since it may have shown a different
			// position before.
			box = (LinearLayout) convertView;
			((ImageView) box.getChildAt(0)).setImageResource(icons.get(pos));
			((TextView) box.getChildAt(1)).setText(titles.get(pos));
		}
		// The tag is set on both branches, so highlightItem matches the position the row shows
		// now.
		box.setTag(pos);
		
		// Defaults to "none", so entry 0 is grayed when no effect has been stored yet.
		if (keys.get(pos).equals(sp.getString("effect", "none"))) {
			box.setBackgroundColor(Color.GRAY);
		} else {
			box.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return box;
	}

	@Override
	public CharSequence[] getAutofillOptions() {
		return null;
	}
	
	/**
	 * Grays the row that now shows the given position and clears the rest.
	 */
	public void highlightItem(int selectedView)
	{
		// Unlike the background adapter, this recolors even when the position is already the
		// stored choice; getTag holds a boxed Integer, so equals compares it by value with the
		// autoboxed argument.
		for (int i=0; i<itemViews.size(); ++i) {
			if (itemViews.get(i).getTag().equals(selectedView)) {
				itemViews.get(i).setBackgroundColor(Color.GRAY);
				itemViews.get(i).refreshDrawableState();
			} else {
				itemViews.get(i).setBackgroundColor(Color.TRANSPARENT);
				itemViews.get(i).refreshDrawableState();
			}
		}
	}
}
