/*
 * Supplies a grid of background thumbnails for a settings screen, built from the app's asset
 * files. The constructor lists the assets and decrypts each name with Decryptor. It picks one
 * orientation marker from the first matching background and keeps the still-encrypted names of
 * backgrounds carrying that marker, after a leading "gallery" entry. getView decodes each asset
 * into a downsampled thumbnail and grays the entry matching the "listBackground" preference, while
 * highlightItem recolors the tracked views after a tap. getGridHeight sizes the grid for three
 * columns.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds asset names in their listed (encrypted) form, not decrypted text; index 0 is always
	 * "gallery", and these strings are what get stored under "listBackground".
	 */
	private List<String> backgroundNames;
	/**
	 * Every ImageView this adapter has created, kept so highlightItem can recolor them by their
	 * position tag.
	 */
	private List<View> itemViews;
	private int thumbnailSize;
	private SharedPreferences sp;
	
	public BackgroundAdapter(Context context) {
		super();
		this.context = context;
		
		this.backgroundNames = new ArrayList<String>();
		this.itemViews = new ArrayList<View>();
		String[] assetsList = null;

		try {
			assetsList = this.context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// This marker is used if no asset name carries an orientation suffix; then the second loop
		// keeps names containing both "background" and "ground_".
		String search = "background";
		
		// Find the orientation suffix used by the bundled backgrounds
		int len = assetsList.length;
		// The first decrypted name that has "ground_" and an orientation suffix decides the
		// marker, and the loop stops there; within one name the horizontal suffixes are checked
		// before the vertical ones.
		for (int i=0; i<len; ++i) {
			String item = Decryptor.decryptString(assetsList[i]);
			if ((item.contains("_hor") || item.contains("_landscape")) && item.contains("ground_")) {
				if (item.contains("_hor")) {
					search = "_hor";
				} else if (item.contains("_landscape")) {
					search = "_landscape";
				}
				break;
			} else if ((item.contains("_vert") || item.contains("_portrait")) && item.contains("ground_")) {
				if (item.contains("_vert")) {
					search = "_vert";
				} else if (item.contains("_portrait")) {
					search = "_portrait";
				}
				break;
			}
		}
		
		backgroundNames.add("gallery");

		for (String key : assetsList) {
			String item = Decryptor.decryptString(key);
			// Top and bottom parts and "blankstub" entries are left out; the encrypted key is
			// added so getView can open the asset by its real file name.
			if (item.contains(search) && item.contains("ground_") && !item.contains("_top") && !item.contains("_bottom") && !item.contains("blankstub")) {
				backgroundNames.add(key);
			}
		}
		
		// Converts 120 dp to pixels, rounded; e.g. at density 2.0 this gives (int) 240.5 = 240.
		thumbnailSize = (int) (120 * this.context.getResources().getDisplayMetrics().density + 0.5f);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	
	@Override
	public int getCount() {
		return this.backgroundNames.size();
	}

	public String getBackgroundName(int pos) {
		return this.backgroundNames.get(pos);
	}
	
	@Override
	public Object getItem(int pos) {
		return this.backgroundNames.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ImageView i = null;
		
		if (convertView == null) {
			i = new ImageView(this.context);
			i.setLayoutParams(new AbsListView.LayoutParams(this.thumbnailSize, this.thumbnailSize));
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			i.setPadding(8, 8, 8, 8);
			// Only new views are recorded; each view's tag holds its current position.
			this.itemViews.add(i);
		} else {
			i = (ImageView) convertView;
		}
		// The tag is set on reused views too, so it always reflects the position the view
		// currently shows.
		i.setTag(pos);
		
		if (backgroundNames.get(pos).equals(sp.getString("listBackground", "gallery"))) {
			i.setBackgroundColor(Color.GRAY);
		} else {
			i.setBackgroundColor(Color.TRANSPARENT);
		}
		
		Bitmap image = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height to keep thumbnails small in memory.
		opt.inSampleSize = 4;
		byte[] byteArray = null;
		try {
			byteArray = Decryptor.decryptStream(this.context.getAssets().open(backgroundNames.get(pos)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When no bytes come back, for instance because opening the asset threw, a smaller 86 dp
		// stock icon is shown instead of a thumbnail.
		if (byteArray == null) {
			int px = (int) (86 * this.context.getResources().getDisplayMetrics().density + 0.5f);
			i.setLayoutParams(new AbsListView.LayoutParams(px, px));
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			i.setPadding(8, 8, 8, 8);
			i.setImageResource(R.drawable.settings_grounds);
		} else {
			// Restores full thumbnail size, since a recycled view may still carry the smaller icon
			// layout.
			i.setLayoutParams(new AbsListView.LayoutParams(this.thumbnailSize, this.thumbnailSize));
			image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opt);
			i.setImageBitmap(image);
		}
		return i;
	}

	@Override
	public CharSequence[] getAutofillOptions() {
		return null;
	}
	
	/**
	 * Recolors only when the tapped entry differs from the stored "listBackground"; the caller
	 * invokes this before writing the preference, so the comparison is against the previous
	 * choice.
	 */
	public void highlightItem(int selectedView) {
		if (!getBackgroundName(selectedView).equals(sp.getString("listBackground", "gallery"))) {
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
	
	public int getGridHeight() {
		int len = this.backgroundNames.size();
		// Assumes three columns; e.g. 7 entries give ceil(7 / 3.0) = 3 rows, so at 240 px each the
		// height is 3 * 240 + 240 = 960, including one extra row.
		int rows = (int) Math.ceil(len / 3.0f);
		return rows * thumbnailSize + thumbnailSize;
	}
}
