/*
 * Hosts one of six settings pages, chosen by the FragmentType passed in the "FRAGMENT" intent
 * extra, together with a strip reserved for a banner ad. onCreate builds the content view first
 * and keeps the ad strip in the static adLayout, then commits the chosen fragment. Each fragment's
 * onCreate builds its preference screen in code and, unless the bannerAd string resource is "0",
 * adds a banner AdView to that shared strip. Every fragment also appends a Back entry whose button
 * finishes the activity. Each one sets its own static preferencesChanged flag whenever the shared
 * preferences change while it is resumed.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsFragmentActivity extends PreferenceActivity
{
	/**
	 * Static so the static nested fragment classes can reach it when they add their banner; each
	 * onCreate replaces it, so it refers to the strip of the most recently created instance of
	 * this activity.
	 */
	static LinearLayout adLayout;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The page's fragment is made anew below, so none is restored here: a restored one would
    	// be created before the ad strip exists.
    	super.onCreate(null);
    	
    	LinearLayout contentLayout = new LinearLayout(getBaseContext());
    	contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	contentLayout.setBackgroundColor(Color.BLACK);
    	contentLayout.setOrientation(LinearLayout.VERTICAL);
    	
		adLayout = new LinearLayout(getBaseContext());
    	// The height is 90 dp in pixels, rounded to the nearest pixel: at density 2.0, 90 * 2.0 +
    	// 0.5 = 180.5, which the int cast truncates to 180.
    	adLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (90 * getResources().getDisplayMetrics().density + 0.5f)));
    	adLayout.setOrientation(LinearLayout.VERTICAL);
    	adLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    	// The minimum height matches the fixed height, so the strip keeps its 90 dp even before
    	// any banner is added to it.
    	adLayout.setMinimumHeight((int) (90 * getResources().getDisplayMetrics().density + 0.5f));
    	
    	contentLayout.addView(adLayout);
    	
    	// In this vertical layout the list fills whatever height is left below the 90 dp ad strip.
    	ListView lv= new ListView(getBaseContext());
    	// PreferenceActivity, as a ListActivity, expects its content view to hold a ListView with
    	// the id android.R.id.list.
    	lv.setId(android.R.id.list);
		lv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	contentLayout.addView(lv);
    	
		// The content view, and with it adLayout, must exist before a fragment is committed,
		// because each fragment's onCreate adds its banner to adLayout.
		setContentView(contentLayout);
        
		// The intent must carry a FragmentType under "FRAGMENT". Each of the six values maps to
		// one fragment class below, which replaces any fragment already in android.R.id.content.
		FragmentType fragmentType = (FragmentType) getIntent().getExtras().get("FRAGMENT");
    	
		if(fragmentType.equals(FragmentType.SOUND))
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SoundsSettingsFragment()).commit();
		else if(fragmentType.equals(FragmentType.DOUBLETAP))
			getFragmentManager().beginTransaction().replace(android.R.id.content, new DoubleTapSettingsFragment()).commit();
		else if(fragmentType.equals(FragmentType.BACKGROUNDS))
			getFragmentManager().beginTransaction().replace(android.R.id.content, new BackgroundsSettingsFragment()).commit();
		else if(fragmentType.equals(FragmentType.WIDGET))
			getFragmentManager().beginTransaction().replace(android.R.id.content, new WidgetSettingsFragment()).commit();
		else if(fragmentType.equals(FragmentType.ANIMATIONS))			
			getFragmentManager().beginTransaction().replace(android.R.id.content, new AnimationsSettingsFragment()).commit();
		else if(fragmentType.equals(FragmentType.EFFECTS))			
			getFragmentManager().beginTransaction().replace(android.R.id.content, new EffectsSettingsFragment()).commit();
    }
    
    /**
     * Page with no setting of its own: it shows only the two empty banner categories, the Back
     * button and, when enabled, the banner.
     */
    public static class WidgetSettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener 
    {
    	/**
    	 * This file only ever sets the flag to true. Because it is static, once set it stays true
    	 * across instances of the page.
    	 */
    	public static boolean preferencesChanged;
    	
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) 
        {
        	preferencesChanged = true;
        }
        
    	@Override
    	public void onResume()
    	{
    	  // Registered in onResume and unregistered in onPause, so changes count only while the
    	  // page is in the foreground; the two calls must stay paired.
    	  getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	  super.onResume();
    	}
    	
    	@Override
    	public void onPause()
    	{
    	  getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	  super.onPause();
    	}
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    	    // The screen is built in code. The empty categories keyed bannerCat and bannerCat2 are
    	    // added first, so they sit above every other entry on the page.
    	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
    	    root.setKey("widget_settings_screen");
    	    
    		PreferenceCategory cat = new PreferenceCategory(root.getContext());
    		cat.setKey("bannerCat"); 
    		root.addPreference(cat);
		    
    		PreferenceCategory cat2 = new PreferenceCategory(root.getContext());
    		cat2.setKey("bannerCat2");
    		root.addPreference(cat2);
    		
        	setPreferenceScreen(root);
        	
        	// An anonymous Preference whose row is a full-width Button labelled with
        	// R.string.back; the view made by super.onCreateView is dropped.
        	Preference backButton = new Preference(getActivity())
        	{
        		@Override
        		protected View onCreateView(ViewGroup parent)
        		{
        			super.onCreateView(parent);
        			
        			Button backButton = new Button(getActivity());
        			backButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        			backButton.setText(R.string.back);
        			backButton.setTextColor(Color.BLACK);
        			backButton.setOnClickListener(new OnClickListener()
        			{					
        				@Override
        				public void onClick(View v) 
        				{
        					// Finishing the activity closes the page, since the activity hosts
        					// just this one fragment.
        					getActivity().finish();
        				}
        			});
        			
        			return backButton;
        		}
        	};
        	
        	root.addPreference(backButton);
 			
 			   	
        	String AD_UNIT_ID = getResources().getString(R.string.bannerAd);
    		
    		// A bannerAd string resource equal to "0" turns the banner off; any other value is
    		// used as the ad unit id.
    		if(!AD_UNIT_ID.equals("0"))
    		{		
    			// Create an ad.
    			AdView adView = new AdView(getActivity());
    			adView.setAdSize(AdSize.BANNER);
    			adView.setAdUnitId(AD_UNIT_ID);
    				        
    			AdRequest adRequest = new AdRequest.Builder().build();
    			// Start loading the ad.
    			adView.loadAd(adRequest);
    			// The AdView goes into the activity's static adLayout rather than into this
    			// fragment's view. That is why the activity sets its content view before
    			// committing the fragment.
    			adLayout.addView(adView);
    		}      	
        	
    	}
    }
    
    /**
     * Page that offers a volume slider only when the asset names include a sound file.
     */
    public static class SoundsSettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener 
    {
    	/**
    	 * Each page class keeps its own static flag, so a change seen here does not set the other
    	 * pages' flags.
    	 */
    	public static boolean preferencesChanged;
    	
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) 
        {
        	preferencesChanged = true;
        }
        
    	@Override
    	public void onResume()
    	{
    	  getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	  super.onResume();
    	}
    	
    	@Override
    	public void onPause()
    	{
    	  getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	  super.onPause();
    	}
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
    	    root.setKey("settings_sounds_screen");
    	    root.setTitle(getResources().getString(R.string.settings_sounds_button_text));
    	    
    		PreferenceCategory cat = new PreferenceCategory(root.getContext());
    		cat.setKey("bannerCat"); 
    		root.addPreference(cat);
		    
    		PreferenceCategory cat2 = new PreferenceCategory(root.getContext());
    		cat2.setKey("bannerCat2");
    		root.addPreference(cat2);
    		
    		int i;
            AssetManager assetManager = getActivity().getAssets();       
		    String[] files = null;
		    
		    try
		    {
		    	// Lists the asset names; each one is passed through Decryptor.decryptString before
		    	// it is tested.
		    	files = assetManager.list("");

		    } 
			catch (IOException e) 
		    {
			   	e.printStackTrace();
		   	}
    		
		    for (i = 0;i < files.length; i++)
		    {
		    	String decryptedName = Decryptor.decryptString(files[i]);
		    	    		
		    	try
		    	{
			    	// A name qualifies if it contains "sound_" or "_sound". The break after the
			    	// slider is added means several sound assets still give one slider, and no
			    	// match gives none.
			    	if(decryptedName.contains("_sound_") || decryptedName.contains("sound_") || decryptedName.contains("_sound"))
			    	{
						// Create a new Preference and set its key
						SeekBarPreference seekPref = new SeekBarPreference(root.getContext());
				    	// The slider stores its value under "volumeLevel", with a maximum of 100
				    	// and 50 used until the user moves it.
				    	seekPref.setKey("volumeLevel");
				    	seekPref.setTitle(R.string.volumeLevel);
				    	seekPref.setSummary(R.string.adjustVolumeLevel);	
				    	seekPref.setDefaultValue(50);
				    	seekPref.setMaxValue(100);
				    	
						// Add the Preference to the PreferenceScreen
						root.addPreference(seekPref);		
			    		break;
			    	}
		    	}
				catch(Exception exc)
				{
					// An exception while testing a name or building the slider is printed, and the
					// scan moves on to the next asset.
					exc.printStackTrace();
				} 	
		    }	
		    
        	setPreferenceScreen(root);
        	
        	Preference backButton = new Preference(getActivity())
        	{
        		@Override
        		protected View onCreateView(ViewGroup parent)
        		{
        			super.onCreateView(parent);
        			
        			Button backButton = new Button(getActivity());
        			backButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        			backButton.setText(R.string.back);
        			backButton.setTextColor(Color.BLACK);
        			backButton.setOnClickListener(new OnClickListener()
        			{					
        				@Override
        				public void onClick(View v) 
        				{
        					getActivity().finish();
        				}
        			});
        			
        			return backButton;
        		}
        	};
        	
        	root.addPreference(backButton);
 			
 			   	
        	String AD_UNIT_ID = getResources().getString(R.string.bannerAd);
    		
    		if(!AD_UNIT_ID.equals("0"))
    		{		
    			// Create an ad.
    			AdView adView = new AdView(getActivity());
    			adView.setAdSize(AdSize.BANNER);
    			adView.setAdUnitId(AD_UNIT_ID);
    				        
    			AdRequest adRequest = new AdRequest.Builder().build();
    			// Start loading the ad.
    			adView.loadAd(adRequest);
    			adLayout.addView(adView);
    		}      	
        	
    	}
    }
   
    
    
    /**
     * Page whose one setting is the EffectsPreference grid, placed below the banner categories and
     * above the Back button.
     */
    public static class EffectsSettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener 
    {
    	public static boolean preferencesChanged;
    	
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) 
        {
        	preferencesChanged = true;
        }
        
    	@Override
    	public void onResume()
    	{
    	  getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	  super.onResume();
    	}
    	
    	@Override
    	public void onPause()
    	{
    	  getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	  super.onPause();
    	}
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
    	    root.setKey("effects_settings_screen");
    	    root.setTitle(getResources().getString(R.string.effectsCategory));
    	    
    		PreferenceCategory cat = new PreferenceCategory(root.getContext());
    		cat.setKey("bannerCat"); 
    		root.addPreference(cat);
		    
    		PreferenceCategory cat2 = new PreferenceCategory(root.getContext());
    		cat2.setKey("bannerCat2");
    		root.addPreference(cat2);
    		
        	setPreferenceScreen(root);
        	// The grid is added after setPreferenceScreen, so it follows the two banner categories
        	// already on root.
        	root.addPreference(new EffectsPreference(this.getActivity()));
        	
        	
        	Preference backButton = new Preference(getActivity())
        	{
        		@Override
        		protected View onCreateView(ViewGroup parent)
        		{
        			super.onCreateView(parent);
        			
        			Button backButton = new Button(getActivity());
        			backButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        			backButton.setText(R.string.back);
        			backButton.setTextColor(Color.BLACK);
        			backButton.setOnClickListener(new OnClickListener()
        			{					
        				@Override
        				public void onClick(View v) 
        				{
        					getActivity().finish();
        				}
        			});
        			
        			return backButton;
        		}
        	};
        	
        	root.addPreference(backButton);
    	
 			   	
        	String AD_UNIT_ID = getResources().getString(R.string.bannerAd);
    		
    		if(!AD_UNIT_ID.equals("0"))
    		{		
    			// Create an ad.
    			AdView adView = new AdView(getActivity());
    			adView.setAdSize(AdSize.BANNER);
    			adView.setAdUnitId(AD_UNIT_ID);
    				        
    			AdRequest adRequest = new AdRequest.Builder().build();
    			// Start loading the ad.
    			adView.loadAd(adRequest);
    			adLayout.addView(adView);
    		}      	
    	}
    }
    
    
 
   
  
    		
    /**
     * Page with a single checkbox stored under "double_tap".
     */
    public static class DoubleTapSettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener 
    {
    	public static boolean preferencesChanged;
    	
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) 
        {
        	preferencesChanged = true;
        }
        
    	@Override
    	public void onResume()
    	{
    	  getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	  super.onResume();
    	}
    	
    	@Override
    	public void onPause()
    	{
    	  getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	  super.onPause();
    	}
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
    	    root.setKey("doubletap_settings_screen");
    	    root.setTitle(getResources().getString(R.string.settings_doubletap_button_text));
    	    
    		PreferenceCategory cat = new PreferenceCategory(root.getContext());
    		cat.setKey("bannerCat"); 
    		root.addPreference(cat);
		    
    		PreferenceCategory cat2 = new PreferenceCategory(root.getContext());
    		cat2.setKey("bannerCat2");
    		root.addPreference(cat2);
    		
		    CheckBoxPreference checkBoxPref = new CheckBoxPreference(root.getContext());	

		    checkBoxPref.setEnabled(true);
		    checkBoxPref.setKey("double_tap");
		    checkBoxPref.setTitle(getResources().getString(R.string.double_tap));
		    checkBoxPref.setSelectable(true);
		    // The default makes the box show as checked while nothing is stored under "double_tap"
		    // yet.
		    checkBoxPref.setDefaultValue(true);
			
		    root.addPreference(checkBoxPref);
		    
        	setPreferenceScreen(root);
        	
        	Preference backButton = new Preference(getActivity())
        	{
        		@Override
        		protected View onCreateView(ViewGroup parent)
        		{
        			super.onCreateView(parent);
        			
        			Button backButton = new Button(getActivity());
        			backButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        			backButton.setText(R.string.back);
        			backButton.setTextColor(Color.BLACK);
        			backButton.setOnClickListener(new OnClickListener()
        			{					
        				@Override
        				public void onClick(View v) 
        				{
        					getActivity().finish();
        				}
        			});
        			
        			return backButton;
        		}
        	};
        	
        	root.addPreference(backButton);
    	
 			   	
        	String AD_UNIT_ID = getResources().getString(R.string.bannerAd);
    		
    		if(!AD_UNIT_ID.equals("0"))
    		{		
    			// Create an ad.
    			AdView adView = new AdView(getActivity());
    			adView.setAdSize(AdSize.BANNER);
    			adView.setAdUnitId(AD_UNIT_ID);
    				        
    			AdRequest adRequest = new AdRequest.Builder().build();
    			// Start loading the ad.
    			adView.loadAd(adRequest);
    			adLayout.addView(adView);
    		}      	
    	}
    }
    
    
    /**
     * Page with one slider per qualifying sprite asset, each showing that sprite's first frame as
     * its image.
     */
    public static class AnimationsSettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener 
    {
    	public static boolean preferencesChanged;
    	
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) 
        {
        	preferencesChanged = true;
        }
        
    	@Override
    	public void onResume()
    	{
    	  getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	  super.onResume();
    	}
    	
    	@Override
    	public void onPause()
    	{
    	  getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	  super.onPause();
    	}
    	
    	@SuppressWarnings("deprecation")
		@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
    	    // Unlike the other pages, the screen key here is the text of the animationsCategory
    	    // string resource rather than a fixed string.
    	    root.setKey(getResources().getString(R.string.animationsCategory));
    	    
    		PreferenceCategory cat = new PreferenceCategory(root.getContext());
    		cat.setKey("bannerCat"); 
    		root.addPreference(cat);
		    
    		PreferenceCategory cat2 = new PreferenceCategory(root.getContext());
    		cat2.setKey("bannerCat2");
    		root.addPreference(cat2);
    		
    		// cat3 is the category the sprite sliders are added to in the loop below; the other
    		// two stay empty.
    		PreferenceCategory cat3 = new PreferenceCategory(root.getContext());
    		cat3.setKey("animationsCategory");
    		cat3.setTitle(getResources().getString(R.string.animationsCategory));
    		root.addPreference(cat3);
    		
        	setPreferenceScreen(root);
    		
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, a decode only fills outWidth and outHeight and builds
		    // no bitmap. The one options object is reused, so each sprite's decode overwrites the
		    // sizes of the one before.
		    options.inJustDecodeBounds = true;
			AssetManager assetManager = getActivity().getAssets();       
		   	
			String[] files = null;
		    
		    try
		    {
		        files = assetManager.list("");
		    } 
			catch (IOException e) 
		    {
			   	e.printStackTrace();
		   	}
		    
		
			// Decrypt asset file names
			String decryptedNames[] = new String[files.length];

			// decryptedNames[k] always belongs to files[k]. The sort below keeps this pairing by
			// swapping both arrays together.
			for (int i = 0; i < files.length; i++) 
			{
				decryptedNames[i] = Decryptor.decryptString(files[i]);
			}
        	
			// Sort by decrypted name, keeping the asset names in the same order
			for (int i = 0; i < decryptedNames.length; i++) 
			{
				for (int j = i + 1; j < decryptedNames.length; j++)
				{
					// This is an exchange sort on trimmed names, costing about n²/2 comparisons
					// for n assets, and it sets the order the sliders appear in. For example, " b"
					// and "a" compare as "b" and "a", so "a" moves to the lower index, but the
					// untrimmed strings are what get stored.
					if (decryptedNames[j].trim().compareTo(decryptedNames[i].trim()) < 0) 
					{
						String temp = decryptedNames[i];
						decryptedNames[i] = decryptedNames[j];
						decryptedNames[j] = temp;

						String temp2 = files[i];
						files[i] = files[j];
						files[j] = temp2;
					}
				}
			}
			
			for (int i = 0; i < files.length; i++) 
			{
				// A name qualifies only if it contains both "sprite" and "_tr_" and none of the
				// seven excluded parts. Each qualifying asset adds one slider to cat3, in sorted
				// order.
				if(decryptedNames[i].contains("sprite") && !decryptedNames[i].contains("_rain") && !decryptedNames[i].contains("_snowfall") &&
				   !decryptedNames[i].contains("_random") && !decryptedNames[i].contains("_drops") && !decryptedNames[i].contains("_spark") && 
				   !decryptedNames[i].contains("_firework") && !decryptedNames[i].contains("_stamp") && decryptedNames[i].contains("_tr_"))
				{
					int columnsSprites = 1;
					
					
					// The frame count is the leading digits of the first "_"-separated part ending
					// in "fr": a part "6fr" splits on letters to "6", giving 6 columns. With no
					// such part, the sheet counts as a single frame.
					for(String str : decryptedNames[i].split("_"))
					{
						if(str.endsWith("fr"))
						{
							columnsSprites = Integer.valueOf(str.split("[a-z]")[0]);
							break;
						}
					}
			
					byte[] assetFileBuffer = null;	
					try 
				    {		
						InputStream assetFileStream = getActivity().getAssets().open(files[i]);
							
						// The whole asset is read into a byte array through
						// Decryptor.decryptStream, and both decodes below work on that buffer.
						assetFileBuffer = Decryptor.decryptStream(assetFileStream);						
				    } 
					catch (IOException e) 
				    {
					   	e.printStackTrace();
				   	}
					
					// The first decode, through a stream over the buffer, only measures the sheet;
					// the second builds the full bitmap from the same bytes.
					InputStream istr = new ByteArrayInputStream(assetFileBuffer);
					BitmapFactory.decodeStream(istr, null, options);
					Bitmap current = BitmapFactory.decodeByteArray(assetFileBuffer, 0, assetFileBuffer.length);
					// Crops the first frame: the left outWidth / columnsSprites pixels at full
					// height. A 600 by 100 sheet with 6 frames gives a 100 by 100 crop, and
					// integer division drops any remainder.
					Bitmap currentBitmap = Bitmap.createBitmap(current, 0, 0, options.outWidth / columnsSprites, options.outHeight);
					// Every frame is stretched to 100 by 100 pixels whatever its aspect ratio,
					// with filtering off.
					Bitmap scaled_image = Bitmap.createScaledBitmap(currentBitmap, 100, 100, false);		

				    // Unlike the sound slider, which takes only a context, this slider is built
				    // with the cropped frame image.
				    SeekBarPreference seekPref = new SeekBarPreference(getActivity(), scaled_image);
					
				    if(decryptedNames[i].contains("_rain") || decryptedNames[i].contains("_snowfall"))
				    {
				    	seekPref.setMaxValue(200);
				    	seekPref.setDefaultValue(150);
				    }
				    
					// The key is the processed asset name, so each sprite keeps its own stored
					// value.
					seekPref.setKey(decryptedNames[i]);
		    		
					cat3.addPreference(seekPref);	
				}
			}	
        	
        	Preference backButton = new Preference(getActivity())
        	{
        		@Override
        		protected View onCreateView(ViewGroup parent)
        		{
        			super.onCreateView(parent);
        			
        			Button backButton = new Button(getActivity());
        			backButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        			backButton.setText(R.string.back);
        			backButton.setTextColor(Color.BLACK);
        			backButton.setOnClickListener(new OnClickListener()
        			{					
        				@Override
        				public void onClick(View v) 
        				{
        					getActivity().finish();
        				}
        			});
        			
        			return backButton;
        		}
        	};
        	
        	// The Back entry is added to root after cat3, so it comes after all the sprite
        	// sliders.
        	root.addPreference(backButton);
 			
 			   	
        	String AD_UNIT_ID = getResources().getString(R.string.bannerAd);
    		
    		if(!AD_UNIT_ID.equals("0"))
    		{		
    			// Create an ad.
    			AdView adView = new AdView(getActivity());
    			adView.setAdSize(AdSize.BANNER);
    			adView.setAdUnitId(AD_UNIT_ID);
    				        
    			AdRequest adRequest = new AdRequest.Builder().build();
    			// Start loading the ad.
    			adView.loadAd(adRequest);
    			adLayout.addView(adView);
    		}      	
        	
    	}
    }
    
    /**
     * Page with a period list and a BackgroundPreference; the list is dropped when the asset names
     * include a background file.
     */
    public static class BackgroundsSettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener 
    {
    	public static boolean preferencesChanged;
    	
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) 
        {
        	preferencesChanged = true;
        }
        
    	@SuppressWarnings("deprecation")
		@Override
    	public void onResume()
    	{
    	  getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	  super.onResume();
    	}
    	
    	@SuppressWarnings("deprecation")
		@Override
    	public void onPause()
    	{
    	  getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	  super.onPause();
    	}
    	
    	@SuppressWarnings("deprecation")
		@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{
    		super.onCreate(savedInstanceState);
    	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
    	    root.setKey("backgrounds_settings_screen");
    	    
    		PreferenceCategory cat = new PreferenceCategory(root.getContext());
    		cat.setKey("bannerCat"); 
    		root.addPreference(cat);
		    
    		PreferenceCategory cat2 = new PreferenceCategory(root.getContext());
    		cat2.setKey("bannerCat2");
    		root.addPreference(cat2);
    		
        	setPreferenceScreen(root);

		    final ListPreference listPref = new ListPreference(root.getContext());
		    
		    // The list stores one of the R.array.periodsValues strings under "period", with "15"
		    // used until the user picks one. R.array.periodsKeys supplies the labels, matched by
		    // position.
		    listPref.setKey("period");
			listPref.setDefaultValue("15");
		    listPref.setTitle(getResources().getString(R.string.periodicity));
		    listPref.setEntries(R.array.periodsKeys);
		    listPref.setEntryValues(R.array.periodsValues);
		    
		    root.addPreference(listPref);
		    
	        // BackgroundPreference follows the period list, so removing the list leaves it right
	        // after the banner categories.
	        root.addPreference(new BackgroundPreference(this.getActivity()));
	        
			   String[] files = null;
		    try
		    {
		        files = getActivity().getAssets().list("");
		    } 
			catch (IOException e) 
		    {
			   	e.printStackTrace();
		   	}
		    
			for(String file : files)
		    {
				file = Decryptor.decryptString(file);
				
				try
				{
					file = Decryptor.decryptString(file);
			    	// Once any processed asset name contains "background", the period list is
			    	// removed and the scan stops; the list stays only when no name matches.
			    	if(file.contains("background"))
			    	{
			    		root.removePreference(listPref);
			    		break;
			    	}
				}
				catch(Exception exc)
				{
					// An exception while processing one name is printed, and the scan goes on to
					// the next.
					exc.printStackTrace();
				}
				
		   	}
        	
        	Preference backButton = new Preference(getActivity())
        	{
        		@Override
        		protected View onCreateView(ViewGroup parent)
        		{
        			super.onCreateView(parent);
        			
        			Button backButton = new Button(getActivity());
        			backButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        			backButton.setText(R.string.back);
        			backButton.setTextColor(Color.BLACK);
        			backButton.setOnClickListener(new OnClickListener()
        			{					
        				@Override
        				public void onClick(View v) 
        				{
        					getActivity().finish();
        				}
        			});
        			
        			return backButton;
        		}
        	};
        	
        	root.addPreference(backButton);
 			   	
        	String AD_UNIT_ID = getResources().getString(R.string.bannerAd);
    		
    		if(!AD_UNIT_ID.equals("0"))
    		{		
    			// Create an ad.
    			AdView adView = new AdView(getActivity());
    			adView.setAdSize(AdSize.BANNER);
    			adView.setAdUnitId(AD_UNIT_ID);
    				        
    			AdRequest adRequest = new AdRequest.Builder().build();
    			// Start loading the ad.
    			adView.loadAd(adRequest);
    			// Adds this page's banner to the shared strip, as on the other pages.
    			adLayout.addView(adView);
    		}      	
        	
    	}  	
    }
    
    /**
     * Values placed under the "FRAGMENT" extra; the activity's onCreate tests for each one in turn
     * to choose the page.
     */
    enum FragmentType
    {
    	SOUND,
    	DOUBLETAP,
    	BACKGROUNDS,
    	WIDGET,
    	ANIMATIONS, 
    	EFFECTS
    }

}
