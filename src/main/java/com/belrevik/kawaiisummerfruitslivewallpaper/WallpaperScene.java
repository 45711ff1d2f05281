/*
 * Builds and holds one shared scene for a live wallpaper: background bitmaps, sprite, spark,
 * firework and stamp bitmaps with their parsed configs, effect flags, overlay or fog bitmaps, and
 * sound bytes. All of these come from asset files whose names go through Decryptor.decryptString
 * and whose bytes go through Decryptor.decryptStream. getInstance creates the object once; the
 * constructor lists and sorts the assets, splits gallery backgrounds by orientation, loads bitmaps
 * via loadAssets, picks the first background and effect, builds sprites and finally sets ready.
 * The preference listener only queues keys in changedKeys; those keys take effect when passed to
 * onPreferencesChanged. onSizeChanged reloads backgrounds for the new size, and nextBackground
 * swaps in a bitmap that BackgroundLoader preloads on an AsyncTask.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class WallpaperScene implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * The single object handed out by getInstance; once it exists, the context and size given to
	 * later calls are ignored.
	 */
	private static WallpaperScene instance = null;
	private Context context;
	/**
	 * Shared bounds-only options: every decodeStream call that passes them sets inJustDecodeBounds
	 * and only fills outWidth and outHeight, while full decodes go through decodeByteArray without
	 * options.
	 */
	private BitmapFactory.Options decodeOptions;
	public Bitmap background;
	public Bitmap previewBitmap;
	/**
	 * Size of the first scaled background bitmap, or the screen size when none is loaded; sprites
	 * receive these as their movement area.
	 */
	public int backgroundWidth;
	public int backgroundHeight;
	/**
	 * Half of the background's horizontal overflow past the screen, set only in onSizeChanged.
	 */
	public int backgroundOffsetX;
	/**
	 * Indexed together with spriteNames and spriteConfigs: createSprites and onPreferencesChanged
	 * use one index i into all three lists.
	 */
	public ArrayList<Bitmap> spriteBitmaps;
	public ArrayList<Bitmap> sparkBitmaps;
	public ArrayList<Bitmap> fireworkBitmaps;
	public ArrayList<Bitmap> stampBitmaps;
	/**
	 * Filled in step with backgroundNames, so entry i of each refers to the same asset.
	 */
	public ArrayList<Bitmap> backgroundBitmaps;
	public ArrayList<String> backgroundNames;
	public ArrayList<String> spriteNames;
	/**
	 * Sound bytes in sorted asset order; a stored "sounds" preference other than "-1" is an index
	 * into this list. An entry is null when its asset failed to open.
	 */
	private ArrayList<byte[]> soundData;
	private int screenWidth;
	private int screenHeight;
	public ArrayList<Sprite> sprites;
	public ArrayList<SpriteConfig> spriteConfigs;
	public ArrayList<SpriteConfig> sparkConfigs;
	public ArrayList<SpriteConfig> fireworkConfigs;
	public ArrayList<SpriteConfig> stampConfigs;
	/**
	 * Raw asset names; after the constructor's sort, entry i belongs to decryptedNames[i].
	 */
	public String[] assetNames = null;
	public Bitmap overlayBitmap;
	public boolean glassEnabled;
	public boolean sparksEnabled;
	public boolean fireworksEnabled;
	public boolean stampsEnabled;
	public ArrayList<Sprite> pendingSprites;
	public String[] decryptedNames;
	private SharedPreferences prefs;
	private MediaPlayer player;
	private boolean soundPlaying;
	private Random random = new Random(); 
	public boolean useGallery;
	public boolean overlayActive;
	public boolean fogEnabled;
	public Bitmap fogBitmap;
	public boolean backgroundEnabled = true;
	/**
	 * Points at portraitList or landscapeList itself rather than a copy, and is re-pointed
	 * whenever the screen size changes.
	 */
	public ArrayList<String> backgroundList;
	public ArrayList<String> landscapeList;
	public ArrayList<String> portraitList;
	public Bitmap nextBitmap;
	private String effect;
	public Bitmap cachedBitmap;
	/**
	 * Starts at 2 because the constructor shows entry 0 and preloads entry 1 in gallery mode.
	 */
	public int nextIndex = 2;
	public ArrayList<Point> positions;
	public ArrayList<Integer> counts;
	public ArrayList<Sprite> spareSprites;
	public ArrayList<ArrayList<Point>> pointLists;
	/**
	 * Slideshow period in milliseconds: the "period" preference holds seconds, so the default "15"
	 * gives 15000.
	 */
	public int periodMs;
	public long lastTime = 0;
	public boolean effectReset;
	private InputStream currentStream;
	/**
	 * Keys queued by onSharedPreferenceChanged; the same key can appear more than once.
	 */
	public ArrayList<String> changedKeys = null;
	/**
	 * Set true only as the constructor's last step, after sprites exist.
	 */
	public boolean ready = false;
	
	/**
	 * Setup order matters: flags are read from preferences first, bitmaps that need background
	 * sizes load after loadAssets, and createSprites runs last because it reads background and
	 * backgroundWidth.
	 */
	private WallpaperScene(Context context, int width, int height) {
		this.context = context;
		screenWidth = width;
		screenHeight = height;
		spriteBitmaps = new ArrayList<Bitmap>();
		sparkBitmaps = new ArrayList<Bitmap>();
		fireworkBitmaps = new ArrayList<Bitmap>();
		stampBitmaps = new ArrayList<Bitmap>();
		backgroundBitmaps = new ArrayList<Bitmap>();
		backgroundNames = new ArrayList<String>();
		spriteNames = new ArrayList<String>();
		decodeOptions = new BitmapFactory.Options();
		player = new MediaPlayer();
		soundData = new ArrayList<byte[]>();
		spriteConfigs = new ArrayList<SpriteConfig>();
		sparkConfigs = new ArrayList<SpriteConfig>();
		fireworkConfigs = new ArrayList<SpriteConfig>();
		stampConfigs = new ArrayList<SpriteConfig>();
		backgroundList = new ArrayList<String>();
		landscapeList = new ArrayList<String>();
		portraitList = new ArrayList<String>();
		positions = new ArrayList<Point>();
		counts = new ArrayList<Integer>();
		spareSprites = new ArrayList<Sprite>();
		pointLists = new ArrayList<ArrayList<Point>>();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Gallery mode holds when "listBackground" is unset or equals "gallery"; any other value
		// is taken as a chosen background's asset name.
		useGallery = prefs.getString("listBackground", "gallery").equals("gallery");
		changedKeys = new ArrayList<String>();
		effect = prefs.getString("effect", "none");
		// A non-numeric "period" string throws NumberFormatException here.
		periodMs = Integer.valueOf(prefs.getString("period", "15"))*1000;
		// This first pass only sets flags; the matching bitmaps load further down, after
		// loadAssets has set backgroundWidth and backgroundHeight. Effects not named here, such as
		// "none", "rain_enabled", "snowfall_enabled" or "random_enabled", set no flag and act only
		// through createSprites.
		if(effect.equals("fog_enabled")) {
			fogEnabled = true;
		}else if(effect.equals("web_enabled")) {
			overlayActive = true;
		} else if(effect.equals("overlay_enabled")) {
			overlayActive = true;
		} else if(effect.equals("sparks_enabled")) {
			sparksEnabled = true;
		} else if(effect.equals("fireworks_enabled")) {
			fireworksEnabled = true;
		} else if(effect.equals("stamps_enabled")) {
			stampsEnabled = true;
		} else if (effect.equals("misted_glass") || effect.equals("drops_on_glass") || effect.equals("frozen_glass") || effect.equals("crash_glass") || effect.equals("bullet_holes")) {
			glassEnabled = true;
		}
		try {
			// An empty path lists the asset root.
			assetNames = context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each name is decoded once here so later loops can test substrings without decoding
		// again.
		decryptedNames = new String[assetNames.length];
		int ind = 0;
		for(String assetName : assetNames) {
			decryptedNames[ind] = Decryptor.decryptString(assetName);
			ind++;
		}
		// Sorts by trimmed decoded name and swaps assetNames in step. Later loops look up
		// assetNames[ind] by the position of the matching decryptedNames entry, so the two arrays must
		// stay aligned.
		for(int i=0;i<decryptedNames.length;i++) {
			for(int j=i+1;j<decryptedNames.length;j++) {
				if(decryptedNames[j].trim().compareTo(decryptedNames[i].trim())<0) {
					String temp = decryptedNames[i];
					decryptedNames[i] = decryptedNames[j];
					decryptedNames[j] = temp;
					String temp2 = assetNames[i];
					assetNames[i] = assetNames[j];
					assetNames[j] = temp2;
				}
			}
		}
		ind=0;		
		// Gallery candidates are decoded names containing "ground_" but neither "blankstub" nor
		// "background"; "_vert"/"_portrait" go to portraitList and "_hor"/"_landscape" to
		// landscapeList, and names with neither tag are skipped. The lists keep raw asset names
		// because loadCroppedBackground decodes its argument itself.
		for(String decryptedName : decryptedNames) {
			if(decryptedName.contains("ground_") && !decryptedName.contains("blankstub") && !decryptedName.contains("background")) {
				if(decryptedName.contains("_vert") || decryptedName.contains("_portrait")) {
					portraitList.add(assetNames[ind]);
				} else if(decryptedName.contains("_hor") || decryptedName.contains("_landscape")) {
					landscapeList.add(assetNames[ind]);
				}
			}
			ind++;
		}
		// When no candidate carries an orientation tag, the stored choice is replaced with
		// "gallery" and every asset whose decoded name contains "ground_" goes into landscapeList,
		// without the earlier exclusions.
		if(portraitList.size() == 0 && landscapeList.size() == 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("listBackground");
			editor.commit();
			editor.putString("listBackground", "gallery");
			editor.commit();
			for(String assetName : assetNames) {
				String decryptedName = Decryptor.decryptString(assetName);
				try {
					if(decryptedName.contains("ground_")) {
						landscapeList.add(assetName);
					}
				} catch (Exception e) {
				}
			}
		}
		// Loads sounds, named backgrounds and all sprite-like bitmaps, and sets backgroundWidth
		// and backgroundHeight from the first background.
		loadAssets(context, screenWidth, screenHeight);
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 64 dp to pixels with rounding: at density 2.0, 64*2+0.5 = 128.5 truncates to
		// 128.
		int size = (int) (64 * scale + 0.5f);
		BitmapFactory.decodeResource(context.getResources(), R.drawable.share);
		previewBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_preview), size, size, true);
		pendingSprites = new ArrayList<Sprite>();
		// If only one orientation has entries that list is used; otherwise the screen decides, so
		// 1080x1920 picks portraitList.
		if(portraitList.size() == 0) {
			backgroundList = landscapeList;
		} else if(landscapeList.size() == 0) {
			backgroundList = portraitList;
		} else if(screenWidth < screenHeight) {
			backgroundList = portraitList;
		} else {
			backgroundList = landscapeList;
		}
		// The gallery path runs only when no asset named "background" was loaded. With a chosen
		// background the preference value itself is the asset name; in gallery mode entry 0 is
		// shown and entry 1 is decoded on a worker thread into nextBitmap.
		if(backgroundBitmaps.size() == 0) {
			if(!useGallery) {
				background = loadCroppedBackground(context, prefs.getString("listBackground", backgroundList.get(0)), width, height);
			} else {
				background = loadCroppedBackground(context, backgroundList.get(0), width, height);
				new BackgroundLoader().execute(backgroundList.get(1));
			}
		}
		// Fog is scaled to the background width; "web_" and "overlay_" are asset name fragments,
		// and the glass effects use the effect string itself as the fragment.
		if(effect.equals("fog_enabled")) {
			fogEnabled = true;
			fogBitmap = loadFogBitmap(context, backgroundWidth, backgroundHeight);
		}else if(effect.equals("web_enabled")) {
			overlayActive = true;
			overlayBitmap = loadOverlayBitmap(context, "web_", screenWidth, screenHeight);
		} else if(effect.equals("overlay_enabled")) {
			overlayActive = true;
			overlayBitmap = loadOverlayBitmap(context, "overlay_", screenWidth, screenHeight);
		} else if(effect.equals("sparks_enabled")) {
			sparksEnabled = true;
		} else if(effect.equals("fireworks_enabled")) {
			fireworksEnabled = true;
		} else if(effect.equals("stamps_enabled")) {
			stampsEnabled = true;
		} else if (effect.equals("misted_glass") || effect.equals("drops_on_glass") || effect.equals("frozen_glass") || effect.equals("crash_glass") || effect.equals("bullet_holes")) {
			glassEnabled = true;
			overlayBitmap = loadOverlayBitmap(context, effect, screenWidth, screenHeight);
		}
		// Must follow the background load, since sprites built without background assets read
		// background.getWidth().
		createSprites();
		ready = true;
	}
	
	/**
	 * Unregisters the listener when this object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		prefs.unregisterOnSharedPreferenceChangeListener(this); 
	}

	/**
	 * Not synchronized; the first caller's context, width and height build the scene.
	 */
	public static WallpaperScene getInstance(Context context, int width, int height) {
		if(instance == null) {
			instance = new WallpaperScene(context, width, height);
		}
		return instance;
	}
	
	/**
	 * Rebuilds sprites from scratch. A name tagged "_random", "_rain", "_snowfall" or "_drops"
	 * qualifies only under "random_enabled", "rain_enabled", "snowfall_enabled" or
	 * "drops_on_glass" respectively; with effect "none", a name containing "_rain" is skipped.
	 */
	private void createSprites() {
		sprites = new ArrayList<Sprite>();
		for(int i=0;i<spriteBitmaps.size();i++) {
			if(!spriteNames.get(i).contains("_random") || effect.equals("random_enabled")) {
				if(!spriteNames.get(i).contains("_rain") || effect.equals("rain_enabled")) {
					if(!spriteNames.get(i).contains("_snowfall") || effect.equals("snowfall_enabled")) {							
						if(!spriteNames.get(i).contains("_drops") || effect.equals("drops_on_glass")) {						
							// Configs without the "tr" token get exactly one sprite; names tagged
							// "_left", "_right", "_top" or "_bottom" get a 0x0 area, the rest the
							// background's size.
							if(!spriteConfigs.get(i).isScaled()) {
								// With no background assets loaded, the area comes from the
								// cropped background bitmap; otherwise from backgroundWidth and
								// backgroundHeight.
								if(backgroundBitmaps.size() == 0) {
									if(spriteNames.get(i).contains("_left") || spriteNames.get(i).contains("_right") || spriteNames.get(i).contains("_top") || spriteNames.get(i).contains("_bottom")) {
										sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, 0, 0));
									} else {
										sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, background.getWidth(), background.getHeight()));
									}
								} else {
									if(spriteNames.get(i).contains("_left") || spriteNames.get(i).contains("_right") || spriteNames.get(i).contains("_top") || spriteNames.get(i).contains("_bottom")) {
										sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, 0, 0));
									} else {
										sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, backgroundWidth, backgroundHeight));
									}
								}
							} else if(prefs.getBoolean(spriteNames.get(i)+"Enabled", true)) {
								// Default counts: 100 for RAIN or SNOWFALL types, 80 for "_random"
								// names, otherwise 7; a stored int under the sprite's name
								// overrides them.
								int defCount = 7;
								if(spriteConfigs.get(i).getType().equals(SpriteType.RAIN) || spriteConfigs.get(i).getType().equals(SpriteType.SNOWFALL)) {
									defCount = 100; 
								} else if(spriteNames.get(i).contains("_random")) {
									defCount = 80;
								}
								int count = prefs.getInt(spriteNames.get(i), defCount);
								// Snowfall spreads over the whole screen; other scaled sprites get
								// the background width and a height of 0.
								if(spriteConfigs.get(i).getType().equals(SpriteType.SNOWFALL)) {
									for(int j=0;j<count;j++) {
										sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, screenWidth, screenHeight));
									}
								} else if(backgroundBitmaps.size() == 0) {
									for(int j=0;j<count;j++) {
										sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, background.getWidth(), 0));
									}
								} else {
									for(int j=0;j<count;j++) {
										sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, backgroundWidth, 0));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Three passes over the sorted decoded names: sounds, then orientation-matched "background"
	 * assets, then sprites and spark, firework and stamp assets. An IOException ends the pass it
	 * happens in. Always returns true.
	 */
	private boolean loadAssets(Context context, int width, int height) {
		decodeOptions.inJustDecodeBounds = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Screen size is the fallback until the first background sets real values.
		backgroundWidth = width;
		backgroundHeight = height;
		int ind=0;
		for(String decryptedName : decryptedNames) {
			// Any name containing "sound_" or "_sound" is read whole into memory.
			if(decryptedName.contains("_sound_") || decryptedName.contains("sound_") || decryptedName.contains("_sound")) {
				byte[] data = null;
				try {
					data = Decryptor.decryptStream(context.getAssets().open(assetNames[ind]));
				} catch (IOException e) {
					e.printStackTrace();
				}
				soundData.add(data);
			}
			ind++;
		}
		try {
			float screenRatio = (float)width/height;
			ind = 0;			
			for(String decryptedName : decryptedNames) {
				// Portrait screens take backgrounds not tagged "_hor" or "_landscape", landscape
				// screens those not tagged "_vert" or "_portrait". A square screen satisfies
				// neither side, so no backgrounds load for it.
				if(decryptedName.contains("background") && ((width < height && !decryptedName.contains("_hor") && !decryptedName.contains("_landscape")) || (width > height && !decryptedName.contains("_vert") && !decryptedName.contains("_portrait")))) {
					byte[] data = Decryptor.decryptStream(context.getAssets().open(assetNames[ind]));
					currentStream = new ByteArrayInputStream(data);
					// Placeholder backgrounds are decoded at their own size with no scaling.
					if(decryptedName.contains("blankstub")) {
						backgroundBitmaps.add(BitmapFactory.decodeStream(currentStream, null, null));
						backgroundNames.add(decryptedName);
					} else {
						// Bounds-only decode gives the aspect ratio before the full decode.
						BitmapFactory.decodeStream(currentStream, null, decodeOptions);
						float imageRatio = (float)decodeOptions.outWidth / decodeOptions.outHeight;
						try {						
							// A screen wider than the image scales to screen width, leaving extra
							// height; otherwise it scales to screen height, leaving extra width.
							// On 1080x1920 (ratio 0.5625), a 2000x1000 image (ratio 2) becomes
							// 3840x1920.
							if(screenRatio > imageRatio) {
								backgroundNames.add(decryptedName);
								backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), true));
								// Only the first background added defines backgroundWidth and
								// backgroundHeight.
								if(backgroundBitmaps.size() == 1) {
									backgroundWidth = width;
									backgroundHeight = (int)(width / imageRatio);
								}
							} else {
								backgroundNames.add(decryptedName);
								// Images tagged "_top" or "_bottom" are always fitted to screen
								// width, whatever their ratio.
								if(decryptedName.contains("_top") || decryptedName.contains("_bottom")) {
									backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), true));
								} else {
									backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)(height * imageRatio), height, true));
								}
								if(backgroundBitmaps.size() == 1) {
									backgroundWidth = (int)(height * imageRatio);
									backgroundHeight = height;
								}
							}
						} catch(OutOfMemoryError e) {
		    				try {
								if(screenRatio > imageRatio) {
									backgroundNames.add(decryptedName);
									backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), false));
									if(backgroundBitmaps.size() == 1) {
										backgroundWidth = width;
										backgroundHeight = (int)(width / imageRatio);
									}
								} else {
									backgroundNames.add(decryptedName);
									if(decryptedName.contains("_top") || decryptedName.contains("_bottom")) {
										backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), false));
									} else {
										backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)(height * imageRatio), height, false));
									}
									if(backgroundBitmaps.size() == 1) {
										backgroundWidth = (int)(height * imageRatio);
										backgroundHeight = height;
									}
								}
							} catch (IllegalArgumentException e1) {
								e1.printStackTrace();
							}
						} catch(IllegalArgumentException e) {
							e.printStackTrace();
						}
						currentStream.close();			
					}
				}
				ind++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			ind = 0;
			for(String decryptedName : decryptedNames) {
				// The name is added to spriteNames before its bitmap is decoded.
				if(decryptedName.contains("sprite")) {
					spriteNames.add(decryptedName);
					byte[] data = Decryptor.decryptStream(context.getAssets().open(assetNames[ind]));
					currentStream = new ByteArrayInputStream(data);
					if(decryptedName.contains("blankstub")) {
						// Placeholder sprites get a default config and their bitmap at its own
						// size.
						spriteConfigs.add(new SpriteConfig());
						try {
							spriteBitmaps.add(BitmapFactory.decodeByteArray(data, 0, data.length));
						} catch(IllegalArgumentException e) {
							e.printStackTrace();
						}
					} else {
						// Settings come from the name's tokens, and the stored name is what
						// onPreferencesChanged later matches sprites against.
						SpriteConfig config = parseSpriteConfig(decryptedName, width, height);
						config.setName(decryptedName);
						spriteConfigs.add(config);
						BitmapFactory.decodeStream(currentStream, null, decodeOptions);
						float factor = (float)decodeOptions.outWidth / decodeOptions.outHeight;
						int rows = config.getFrameRows();
						int frames = config.getFrameCount();
						// Edge sprites stretch to background width ("_top"/"_bottom") or screen
						// height ("_left"/"_right"); others take a height equal to the "pr" value
						// as a percent of backgroundHeight.
						if(config.getName().contains("_top") || config.getName().contains("_bottom")) {
							spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), backgroundWidth, (int)(backgroundWidth / factor), true));
						} else if(config.getName().contains("_left") || config.getName().contains("_right")){
							spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)(height * factor), height, true));						
						} else {
							// Shrink the width until it divides evenly into the frame count
							for(int offset=0;offset<101;offset++) {
								// Integer maths, left to right: backgroundHeight 1920 and "pr" 10
								// give height 192; a 1000x100 source gives width 1920; with 7
								// frames, 1920/7 and 1919/7 fail and 1918/7 = 274, so the width is
								// 1918. If no offset from 0 to 100 fits, no bitmap is added.
								if(isWholeNumber((double)((((backgroundHeight*rows)/100)*decodeOptions.outWidth/decodeOptions.outHeight)-offset)/frames)) {
									try {
										spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (((backgroundHeight*rows)/100)*decodeOptions.outWidth/decodeOptions.outHeight)-offset,  (rows*backgroundHeight)/100, true));
									} catch(IllegalArgumentException e) {
										e.printStackTrace();
									}
									break;
								}
							}							
						}
						currentStream.close();
					}
				} else if(decryptedName.contains("spark_")||decryptedName.contains("firework_")||decryptedName.contains("stamp_")) {
					byte[] data = Decryptor.decryptStream(context.getAssets().open(assetNames[ind]));
					currentStream = new ByteArrayInputStream(data);
					SpriteConfig config = parseSpriteConfig(decryptedName, width, height);
					if(decryptedName.contains("firework_")) {
						config.setType(SpriteType.STAR);
						config.setName(decryptedName);
						fireworkConfigs.add(config);
					} else if(decryptedName.contains("stamp_")) {
						config.setName(decryptedName);
						stampConfigs.add(config);
					} else {
						config.setType(SpriteType.STAR);
						config.setName(decryptedName);
						sparkConfigs.add(config);
					}
					BitmapFactory.decodeStream(currentStream, null, decodeOptions);
					int rows = config.getFrameRows();
					int frames = config.getFrameCount();
					// Same frame-width search as for plain sprites, with the height taken as the
					// "pr" percent of backgroundHeight.
					for(int offset=0;offset<101;offset++) {
						if(isWholeNumber((double)((((backgroundHeight*rows)/100)*decodeOptions.outWidth/decodeOptions.outHeight)-offset)/frames)) {
							try {
								if(decryptedName.contains("firework_")) {
									fireworkBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (((backgroundHeight*rows)/100)*decodeOptions.outWidth/decodeOptions.outHeight)-offset,  (rows*backgroundHeight)/100, true));
								} else if(decryptedName.contains("stamp_")) {
									stampBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (((backgroundHeight*rows)/100)*decodeOptions.outWidth/decodeOptions.outHeight)-offset,  (rows*backgroundHeight)/100, true));
								} else {
									sparkBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (((backgroundHeight*rows)/100)*decodeOptions.outWidth/decodeOptions.outHeight)-offset,  (rows*backgroundHeight)/100, true));
								}
							} catch(IllegalArgumentException e) {
								e.printStackTrace();
							}
							break;
						}
					}
					currentStream.close();
				}
				ind++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Decodes the given asset name, then uses the first asset whose decoded name contains it, so
	 * the match is by substring. Returns null for a decoded name shorter than 2 characters, when
	 * nothing matches, or when both scaling attempts fail.
	 */
	private Bitmap loadCroppedBackground(Context context, String background, int width, int height) {
		String decryptedBackground = Decryptor.decryptString(background);
		if(decryptedBackground.length() < 2) {
			return null;
		}
		// Own options and stream: BackgroundLoader runs this off the main thread.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
		String assetList[] = null;
		try {
			assetList = context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(String asset : assetList) {
			String decryptedName = Decryptor.decryptString(asset);
			if(decryptedName.contains(decryptedBackground)) {
				byte[] data = null;
				try {
					data = Decryptor.decryptStream(context.getAssets().open(asset));
				} catch (IOException e) {
					e.printStackTrace();
				}
				InputStream currentStream = new ByteArrayInputStream(data);
				BitmapFactory.decodeStream(currentStream, null, decodeOptions);
				float screenRatio = (float)width/height;
				float imageRatio = (float)decodeOptions.outWidth / decodeOptions.outHeight;
				try {
					// Wider screen: scale to screen width and crop the middle rows. A 900x2000
					// image (ratio 0.45) on 1080x1920 (0.5625) scales to 1080x2400 and is cut from
					// y = (2400-1920)/2 = 240.
					if(screenRatio > imageRatio) {
						return Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), true), 0, (int)((width / imageRatio - height))/2, width, height);
					} else {
						// Otherwise the image scales to screen height and keeps its full width;
						// onSizeChanged stores half the overflow in backgroundOffsetX.
						return Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)(height * imageRatio), height, true), 0, 0, (int)(height * imageRatio), height);
					}
				} catch(OutOfMemoryError e) {
    				try {
						if(screenRatio > imageRatio) {
							return Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), false), 0, (int)((width / imageRatio - height))/2, width, height);
						} else {
							return Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)(height * imageRatio), height, false), 0, 0, (int)(height * imageRatio), height);					
						}
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					}
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Finds the first asset whose decoded name contains the fragment and matches the orientation,
	 * then returns it sized to the screen. Uses the shared decodeOptions and currentStream fields.
	 * Returns null for a fragment shorter than 2 characters or when nothing matches.
	 */
	private Bitmap loadOverlayBitmap(Context context, String overlay, int width, int height) {
		if(overlay.length() < 2) {
			return null;
		}
		// On portrait screens, a fragment naming "_hor" is rewritten to its "_vert" form.
		if(width < height) {
			overlay = overlay.replace("_hor", "_vert");
		}
		String assetList[] = null;
		try {
			assetList = context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		decodeOptions.inJustDecodeBounds = true;
		for(String asset : assetList) {
			String decryptedName = Decryptor.decryptString(asset);
			// Landscape or square screens skip "_vert" assets; portrait screens skip "_hor"
			// assets.
			if(decryptedName.contains(overlay) && ((width >= height && !decryptedName.contains("_vert")) || (width < height && !decryptedName.contains("_hor")))) {
				byte[] data = null;
				try {
					data = Decryptor.decryptStream(context.getAssets().open(asset));
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentStream = new ByteArrayInputStream(data);
				BitmapFactory.decodeStream(currentStream, null, decodeOptions);
				float imageRatio = (float)decodeOptions.outWidth / decodeOptions.outHeight;
				// Strip overlays keep screen width and their own height, with no crop.
				if(decryptedName.contains("_bottom") || decryptedName.contains("_top")) {
					return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), true);
				} else if((float)width/height > imageRatio) {
					return Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), true), 0, (int)((width / imageRatio - height))/2, width, height);
				} else {
					return Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)(height * imageRatio), height, true), (int)((height * imageRatio - width))/2, 0, width, height);					
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first asset whose decoded name contains "fog_", scaled to the given width at its
	 * own aspect ratio, or null when none exists or scaling throws.
	 */
	private Bitmap loadFogBitmap(Context context, int width, int height) {
		decodeOptions.inJustDecodeBounds = true;
		for(String asset : assetNames) {
			if(Decryptor.decryptString(asset).contains("fog_")) {
				byte[] data = null;
				try {
					data = Decryptor.decryptStream(context.getAssets().open(asset));
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentStream = new ByteArrayInputStream(data);
				BitmapFactory.decodeStream(currentStream, null, decodeOptions);
				float imageRatio = (float)decodeOptions.outWidth / decodeOptions.outHeight;
				try {
					return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, (int)(width / imageRatio), true);
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Plays only when "volumeLevelEnabled" is true (the default), nothing is marked playing, and
	 * sounds exist. Returns true when a playback request was started.
	 */
	public boolean playSound(Context context) {
		if(prefs.getBoolean("volumeLevelEnabled", true) && !soundPlaying && soundData != null && soundData.size() != 0) {
			// Releases the previous player; playSoundData creates a new one.
			stopSound();
			// "-1", the default, picks a random sound; any other value is parsed as an index into
			// soundData.
			if(prefs.getString("sounds", "-1").equals("-1")) {
				int ind = random.nextInt(soundData.size());
				playSoundData(context, soundData.get(ind));
			} else {
				int ind = Integer.parseInt(prefs.getString("sounds", "-1"));
				playSoundData(context, soundData.get(ind));
			}
			// Marked playing before the worker prepares the player, so another call cannot start a
			// second sound; the completion listener or stopSound clears it.
			soundPlaying = true;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Volume comes from the "volumeLevel" preference on a 0 to 100 scale, so the default 50 gives
	 * 0.5. AsyncTask.execute runs the work on the default serial executor, off the caller's
	 * thread.
	 */
	private void playSoundData(Context context, byte[] data) {
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 float volume = (float)prefs.getInt("volumeLevel", 50)/100;
		 AsyncTask.execute(new Runnable() {
		        @Override
		        public void run() {
		            try {
						// The bytes are written to a cache file because the player is given a file
						// path.
						final File tempFile = File.createTempFile("TCL", "mp3", context.getCacheDir());
						tempFile.deleteOnExit();
						try (FileOutputStream fos = new FileOutputStream(tempFile)) {
							fos.write(data);
						}
						// The player field is replaced from the worker thread, and a later
						// stopSound releases this instance.
						player = new MediaPlayer();
						player.setDataSource(tempFile.getPath());
						player.setVolume(volume, volume);
						player.prepare();
						// The prepared player holds the file open, so its name can go now.
						tempFile.delete();
						player.start();
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								soundPlaying = false;
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		 });
		 
	}
	
	/**
	 * Pauses and stops only a playing player, but always releases it. Returns true whenever a
	 * player object exists, and clears soundPlaying.
	 */
	public boolean stopSound() {
		if(player != null) {
			try {
				if(player.isPlaying()) {
					player.pause();
					player.stop();
				}
				player.release();
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
			soundPlaying = false;
			return true;
		}
		return false;
	}
	
	// Sprite settings are encoded as underscore-separated tokens in the asset name
	private SpriteConfig parseSpriteConfig(String params, int width, int height) {
		// Tokens are split on "_" and a file extension is cut off, so "12ms.png" reads as "12ms".
		// Unknown tokens are ignored, and a later token of the same kind overwrites an earlier
		// one.
		SpriteConfig config = new SpriteConfig();
		for(String value : params.split("_")) {
			if(value.contains(".")) {
				value = value.split("\\.")[0];
			}
			// The number before the letters is parsed, so "8fr" sets 8 frames and "10pr" sets 10.
			if(value.endsWith("fr")) {
				config.setFrameCount(Integer.valueOf(value.split("[a-z]")[0]));
			} else if(value.endsWith("pr")) {
				config.setFrameRows(Integer.valueOf(value.split("[a-z]")[0]));
			} else if(value.endsWith("pos")) {
				String x = value.split("pos")[0];
				String y = value.split("pos")[1];
				if(x.startsWith("n")) {
					x = x.replaceFirst("n", "-");
				}
				if(y.startsWith("n")) {
					y = y.replaceFirst("n", "-");
				}
				config.setStartPoint(new Point(Integer.valueOf(x), Integer.valueOf(y)));
			} else if(value.equals("tr")) {
				config.setScaled(true);
			} else if(value.equals("sin")) {
				config.setSwaying(true);
			} else if(value.endsWith("ms")) {
				config.setFrameDelay(Integer.valueOf(value.split("[a-z]")[0]));
			} else if(value.endsWith("left")) {
				config.setStartPoint(new Point(-50, 0));
			} else if(value.endsWith("right")) {
				config.setStartPoint(new Point(50, 0));
			} else if(value.endsWith("top")) {
				config.setStartPoint(new Point(0, -50));
			} else if(value.endsWith("bottom")) {
				config.setStartPoint(new Point(0, 50));
			} else if(value.endsWith("gr")) {
				if(value.contains("n")) {
					int sy = Integer.valueOf(value.substring(1).split("[a-z]")[0]);
					if(sy == 0) {
						config.setSpeedY(0);
					} else {
						float speed = (float)(width > height ? width : height) * sy / 1000.0f;
						if(speed < 1) {
							config.setSpeedY(-1);
						} else {
							config.setSpeedY(-(int)(speed));
						}
					}
				} else {
					int sy = Integer.valueOf(value.split("[a-z]")[0]);
					if(sy == 0) {
						config.setSpeedY(0);
					} else {
						float speed = (float)(width > height ? width : height) * sy / 1000.0f;
						if(speed < 1) {
							config.setSpeedY(1);
						} else {
							config.setSpeedY((int)(speed));
						}
					}
				}
			} else if(value.endsWith("wd")) {
				if(value.contains("n")) {
					int sx = Integer.valueOf(value.substring(1).split("[a-z]")[0]);
					if(sx == 0) {
						config.setSpeedX(0);
					} else {
						float speed = (float)(width > height ? width : height) * sx / 1000.0f;
						if(speed < 1) {
							config.setSpeedX(-1);
						} else {
							config.setSpeedX(-(int)(speed));
						}
					}
				} else {
					int sx = Integer.valueOf(value.split("[a-z]")[0]);
					if(sx == 0) {
						config.setSpeedX(0);
					} else {
						float speed = (float)(width > height ? width : height) * sx / 1000.0f;
						if(speed < 1) {
							config.setSpeedX(1);
						} else {
							config.setSpeedX((int)(speed));
						}
					}
				}
			} else if(value.equals("firefly")) {
				config.setType(SpriteType.FIREFLY);
			} else if(value.equals("star")) {
				config.setType(SpriteType.STAR);
			} else if(value.equals("butterfly")) {
				config.setType(SpriteType.BUTTERFLY);
			} else if(value.equals("bubble")) {
				config.setType(SpriteType.BUBBLE);
			} else if(value.equals("leaf")) {
				config.setType(SpriteType.LEAF);
			} else if(value.equals("cloud")) {
				config.setType(SpriteType.CLOUD);
			} else if(value.equals("fish")) {
				config.setType(SpriteType.FISH);
			} else if(value.equals("bird")) {
				config.setType(SpriteType.BIRD);
			} else if(value.equals("diamond")) {
				config.setType(SpriteType.DIAMOND);
			} else if(value.equals("flower")) {
				config.setType(SpriteType.FLOWER);
			} else if(value.equals("heart")) {
				config.setType(SpriteType.HEART);
			} else if(value.equals("snow")) {
				config.setType(SpriteType.SNOW);
			} else if(value.equals("coffee")) {
				config.setType(SpriteType.COFFEE);
			} else if(value.equals("nut")) {
				config.setType(SpriteType.NUT);
			} else if(value.equals("rain")) {
				config.setType(SpriteType.RAIN);
			} else if(value.equals("snowfall")) {
				config.setType(SpriteType.SNOWFALL);
			} else if(value.equals("pumpkin")) {
				config.setType(SpriteType.PUMPKIN);
			} else if(value.equals("spider")) {
				config.setType(SpriteType.SPIDER);
			} else if(value.equals("bat")) {
				config.setType(SpriteType.BAT);
			} else if(value.equals("meteor")) {
				config.setType(SpriteType.METEOR);
			} else if(value.equals("static")) {
				config.setType(SpriteType.STATIC);
			} else if(value.equals("rotate")) {
				config.addAnimation(Animation.ROTATE);
			} else if(value.equals("pendulum")) {
				config.addAnimation(Animation.PENDULUM);
			} else if(value.equals("scale")) {
				config.addAnimation(Animation.SCALE);
			} else if(value.equals("press")) {
				config.addAnimation(Animation.PRESS);
			} else if(value.equals("firework")) {
				config.addAnimation(Animation.FIREWORK);
			} else if(value.equals("stamp")) {
				config.addAnimation(Animation.STAMP);
			}
		}
		return config;
	}
	
	/**
	 * Compares a value with its truncation toward zero: 274.0 is whole, 274.14 is not.
	 */
	private boolean isWholeNumber(double x) {
	    return x-(int)x == 0;
	}	
	
	/**
	 * Shows the preloaded bitmap and starts decoding the next one. With three entries and
	 * nextIndex 2, calls load entries 2, 0, 1, 2 in turn. The modulo keeps the index in range
	 * after a rotation swaps in a shorter list.
	 */
	public void nextBackground() {
		background = nextBitmap;
		nextIndex %= backgroundList.size();
		new BackgroundLoader().execute(backgroundList.get(nextIndex));
		if(nextIndex+1 >= backgroundList.size()) {
			nextIndex = 0;
		}else {
			nextIndex++;
		}
	}
	
	/**
	 * On a size change, reselects the gallery list, recycles and reloads the named backgrounds
	 * with the same orientation filter as loadAssets, falls back to the gallery path when none
	 * match, then resizes every sprite to the new areas.
	 */
	public void onSizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		if(portraitList.size() == 0) {
			backgroundList = landscapeList;
		} else if(landscapeList.size() == 0) {
			backgroundList = portraitList;
		} else if(screenWidth < screenHeight) {
			backgroundList = portraitList;
		} else {
			backgroundList = landscapeList;
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		useGallery = prefs.getString("listBackground", "gallery").equals("gallery");
		if(backgroundBitmaps != null) {
			for(Bitmap bmp : backgroundBitmaps) {
				bmp.recycle();
			}
			backgroundBitmaps.clear();
		}
		if(backgroundNames != null) {
			backgroundNames.clear();
		}
		// Float copies shadow the fields so the screen ratio uses float division; later lines
		// reach the int fields through this.
		float screenWidth = this.screenWidth;
		float screenHeight = this.screenHeight;
		try {
			float screenRatio = screenWidth/screenHeight;
			int ind = 0;			
			for(String decryptedName : decryptedNames) {
				if(decryptedName.contains("background") && ((this.screenWidth < this.screenHeight && !decryptedName.contains("_hor") && !decryptedName.contains("_landscape")) || (this.screenWidth > this.screenHeight && !decryptedName.contains("_vert") && !decryptedName.contains("_portrait")))) {
					byte[] data = Decryptor.decryptStream(context.getAssets().open(assetNames[ind]));
					currentStream = new ByteArrayInputStream(data);
					if(decryptedName.contains("blankstub")) {
						backgroundBitmaps.add(BitmapFactory.decodeStream(currentStream, null, null));
						backgroundNames.add(decryptedName);
					} else {
						BitmapFactory.decodeStream(currentStream, null, decodeOptions);
						float imageRatio = (float)decodeOptions.outWidth / decodeOptions.outHeight;
						try {						
							if(screenRatio > imageRatio) {
								backgroundNames.add(decryptedName);
								backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)screenWidth, (int)(screenWidth / imageRatio), true));
								if(backgroundBitmaps.size() == 1) {
									backgroundWidth = (int)screenWidth;
									backgroundHeight = (int)(screenWidth / imageRatio);
								}
							} else {
								backgroundNames.add(decryptedName);
								if(decryptedName.contains("_top") || decryptedName.contains("_bottom")) {
									backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)screenWidth, (int)(screenWidth / imageRatio), true));
								} else {
									backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)(screenHeight * imageRatio), (int)screenHeight, true));
								}
								if(backgroundBitmaps.size() == 1) {
									backgroundWidth = (int)(screenHeight * imageRatio);
									backgroundHeight = (int)screenHeight;
								}
							}
						} catch(OutOfMemoryError e) {
		    				try {
								if(screenRatio > imageRatio) {
									backgroundNames.add(decryptedName);
									backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)screenWidth, (int)(screenWidth / imageRatio), false));
									if(backgroundBitmaps.size() == 1) {
										backgroundWidth = (int)screenWidth;
										backgroundHeight = (int)(screenWidth / imageRatio);
									}
								} else {
									backgroundNames.add(decryptedName);
									if(decryptedName.contains("_top") || decryptedName.contains("_bottom")) {
										backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)screenWidth, (int)(screenWidth / imageRatio), false));
									} else {
										backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), (int)(screenHeight * imageRatio), (int)screenHeight, false));
									}
									if(backgroundBitmaps.size() == 1) {
										backgroundWidth = (int)(screenHeight * imageRatio);
										backgroundHeight = (int)screenHeight;
									}
								}
							} catch (IllegalArgumentException e1) {
								e1.printStackTrace();
							}
						} catch(IllegalArgumentException e) {
							e.printStackTrace();
						}
						currentStream.close();			
					}
				}
				ind++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(backgroundBitmaps.size() == 0) {
			if(!useGallery) {
				background = loadCroppedBackground(context, prefs.getString("listBackground", backgroundList.get(0)), this.screenWidth, this.screenHeight);
			} else {
				background = loadCroppedBackground(context, backgroundList.get(0), this.screenWidth, this.screenHeight);
				new BackgroundLoader().execute(backgroundList.get(1));
			}
			// In gallery mode the width comes from the cropped bitmap while the height is the
			// screen height.
			backgroundWidth = background.getWidth();
			backgroundHeight = this.screenHeight;
			// A 3840-wide background on a 1080-wide screen gives an offset of (3840-1080)/2 =
			// 1380.
			backgroundOffsetX = (background.getWidth()-this.screenWidth)/2;
		} else {
			backgroundOffsetX = (backgroundWidth-this.screenWidth)/2;
		}
		for(Sprite sprite : sprites) {
			sprite.resize(this.screenWidth, this.screenHeight, backgroundWidth, backgroundHeight);
		}
	}

	/**
	 * Reads screenWidth and screenHeight when it runs and writes nextBitmap from its worker
	 * thread.
	 */
	private class BackgroundLoader extends AsyncTask<String, Void, Void> {
		protected Void loadBackground(String... fileName) {
        	nextBitmap = loadCroppedBackground(context, fileName[0], screenWidth, screenHeight);
			return null;
        }

		@Override
		protected Void doInBackground(String... background) {
			return loadBackground(background);
		}
    }

	/**
	 * Applies each changed key in list order, so a key queued twice is applied twice.
	 */
	public void onPreferencesChanged(ArrayList<String> keys) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		for(String s : keys) {
			if(s.equals("listBackground")) {
				useGallery = prefs.getString("listBackground", "gallery").equals("gallery");
				// A new background choice is loaded only when no named background assets exist.
				if(backgroundBitmaps.size() == 0) {
					if(!useGallery) {
						background = loadCroppedBackground(context, prefs.getString("listBackground", backgroundList.get(0)), screenWidth, screenHeight);
					} else {
						background = loadCroppedBackground(context, backgroundList.get(0), screenWidth, screenHeight);
						new BackgroundLoader().execute(backgroundList.get(1));
					}
				}
			} else if(s.equals("effect")) {
				// Clears every effect flag and recycles old overlay and fog bitmaps before the new
				// effect sets its own.
				effect = prefs.getString("effect", "none");
				if(fogBitmap != null) {
					fogBitmap.recycle();
				}
				fogEnabled = false;
				if(overlayBitmap != null) {
					overlayBitmap.recycle();
				}
				overlayActive = false;
				sparksEnabled = false;
				fireworksEnabled = false;
				stampsEnabled = false;
				glassEnabled = false;
				effectReset = false;
				// Walks backwards so that removing index i does not shift entries not yet checked.
				for(int i=sprites.size()-1;i>=0;i--) {
					if(sprites.get(i).getConfig().getName().contains("_random") || sprites.get(i).getConfig().getName().contains("_drops") || sprites.get(i).getConfig().getName().contains("_rain") || sprites.get(i).getConfig().getName().contains("_snowfall")) {
						sprites.remove(i);
					}
				}
				if(effect.equals("fog_enabled")) {
					fogEnabled = true;
					fogBitmap = loadFogBitmap(context, backgroundWidth, backgroundHeight);
				}else if(effect.equals("web_enabled")) {
					overlayActive = true;
					overlayBitmap = loadOverlayBitmap(context, "web_", screenWidth, screenHeight);
				} else if(effect.equals("overlay_enabled")) {
					overlayActive = true;
					overlayBitmap = loadOverlayBitmap(context, "overlay_", screenWidth, screenHeight);
				} else if(effect.equals("sparks_enabled")) {
					sparksEnabled = true;
				} else if(effect.equals("fireworks_enabled")) {
					fireworksEnabled = true;
				} else if(effect.equals("stamps_enabled")) {
					stampsEnabled = true;
				} else if (effect.equals("misted_glass") || effect.equals("drops_on_glass") || effect.equals("frozen_glass") || effect.equals("crash_glass") || effect.equals("bullet_holes")) {
					glassEnabled = true;
					overlayBitmap = loadOverlayBitmap(context, effect, screenWidth, screenHeight);
					// Effect sprites here use fixed counts (10 drops, 80 random, 100 rain or
					// snowfall) over the full screen, not the counts stored in preferences.
					if(effect.equals("drops_on_glass")) {
						for(int i=0;i<spriteNames.size();i++) {
							if(spriteNames.get(i).contains("_drops")) {
								for(int j=0;j<10;j++) {
									sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, screenWidth, screenHeight));
								}
							}
						}
					}
				} else if (effect.equals("random_enabled")) {
					for(int i=0;i<spriteNames.size();i++) {
						if(spriteNames.get(i).contains("_random")) {
							for(int j=0;j<80;j++) {
								sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, screenWidth, screenHeight));
							}
						}
					}					
				} else if (effect.equals("rain_enabled")) {
					for(int i=0;i<spriteNames.size();i++) {
						if(spriteNames.get(i).contains("_rain")) {
							for(int j=0;j<100;j++) {
								sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, screenWidth, screenHeight));
							}
						}
					}					
				} else if (effect.equals("snowfall_enabled")) {
					for(int i=0;i<spriteNames.size();i++) {
						if(spriteNames.get(i).contains("_snowfall")) {
							for(int j=0;j<100;j++) {
								sprites.add(new Sprite(context, i, spriteBitmaps.get(i), spriteConfigs.get(i), screenWidth, screenHeight, screenWidth, screenHeight));
							}
						}
					}					
				}
			} else if (s.contains("sprite_")) {
				// Strips an "Enabled" suffix to find the sprite's index, so "sprite_x" and
				// "sprite_xEnabled" both point at one entry.
				int n = spriteNames.indexOf(s.split("Enabled")[0]);
				if(s.contains("Enabled")) {
					// Turning a sprite on adds its stored count (default 7); turning it off
					// removes every sprite whose config name matches.
					if(prefs.getBoolean(s, true)) {
						int count = prefs.getInt(spriteNames.get(n), 7);
						
						if(backgroundBitmaps.size() == 0) {
							for(int j=0;j<count;j++) {
								sprites.add(new Sprite(context, n, spriteBitmaps.get(n), spriteConfigs.get(n), screenWidth, screenHeight, background.getWidth(), 0));
							}
						} else {
							for(int j=0;j<count;j++) {
								sprites.add(new Sprite(context, n, spriteBitmaps.get(n), spriteConfigs.get(n), screenWidth, screenHeight, backgroundWidth, 0));
							}
						}
					} else {
						for(int i=sprites.size()-1;i>=0;i--) {
							if(sprites.get(i).getConfig().getName().equals(spriteNames.get(n))) {
								sprites.remove(sprites.get(i));
							}
						}
					}
				} else {
					// A count change removes all sprites of that kind and recreates them with the
					// new count.
					for(int i=sprites.size()-1;i>=0;i--) {
						if(sprites.get(i).getConfig().getName().equals(spriteNames.get(n))) {
							sprites.remove(sprites.get(i));
						}
					}
					int count = prefs.getInt(spriteNames.get(n), 7);
					if(backgroundBitmaps.size() == 0) {
						for(int j=0;j<count;j++) {
							sprites.add(new Sprite(context, n, spriteBitmaps.get(n), spriteConfigs.get(n), screenWidth, screenHeight, background.getWidth(), 0));
						}
					} else {
						for(int j=0;j<count;j++) {
							sprites.add(new Sprite(context, n, spriteBitmaps.get(n), spriteConfigs.get(n), screenWidth, screenHeight, backgroundWidth, 0));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Static and unrelated to scene state: returns false without a ConnectivityManager or an
	 * active network. From API 23 it checks the active network's WIFI transport; older versions
	 * compare the network type. The lint suppression covers the version-guarded getActiveNetwork
	 * call.
	 */
	@SuppressLint("NewApi") public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null) {
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					NetworkCapabilities cap = cm.getNetworkCapabilities(cm.getActiveNetwork());
					return cap != null && cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	        	} else {
	        		return netInfo.getType() == ConnectivityManager.TYPE_WIFI; 
	        	}
	        }
	    }
	    return false;
	}

	/**
	 * Only records the key; nothing changes until the queued keys are passed to
	 * onPreferencesChanged.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		changedKeys.add(key);
	}
}
