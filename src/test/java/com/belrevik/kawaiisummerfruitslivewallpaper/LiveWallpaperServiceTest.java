/*
 * Drives the real wallpaper engine on a 320 by 480 surface under Robolectric's native graphics,
 * reading pixels and sprite lists from frames drawn into bitmaps. Each test starts from a fresh
 * WallpaperScene singleton with the randomly placed flyer disabled. The tests cover scrolling,
 * touch sprites and their expiry, effect changes, gallery timing and wraparound, sprite parsing
 * and placement, the spider's return and the double-tap sound.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;


import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {
	private static final String FLYER = "sprite_butterfly_tr_2fr_15pr_2gr_n1wd.png";
	private SharedPreferences prefs;
	private LiveWallpaperService.WallpaperEngine engine;

	@Before
	public void resetScene() throws Exception {
		// Clearing the static instance makes the next getInstance build a new scene, so no state
		// carries over from an earlier test.
		Field instance = WallpaperScene.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The flyers start at random places; without them only the anchored sprite is drawn.
		prefs.edit().putBoolean(FLYER + "Enabled", false).commit();
	}

	private WallpaperScene start() {
		engine = (LiveWallpaperService.WallpaperEngine) Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 320, 480);
		// getInstance is called again only to reach the scene the engine just built.
		return WallpaperScene.getInstance(null, 0, 0);
	}

	private Bitmap frame() {
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void frameShowsBackgroundAndAnchoredSprite() {
		start();
		Bitmap bitmap = frame();
		assertEquals(0xFF1565C0, bitmap.getPixel(5, 5));
		assertEquals(0xFFFDD835, bitmap.getPixel(160, 240));
	}

	@Test
	public void scrollMovesAnchoredSpritesWithTheBackground() {
		start();
		// xOffset 0 sets area to backgroundOffsetX, so the background and the anchored sprite
		// shift right together: the sprite colour moves from x 160 to x 300, and the background
		// colour shows at the centre.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		Bitmap bitmap = frame();
		assertEquals(0xFF1565C0, bitmap.getPixel(160, 240));
		assertEquals(0xFFFDD835, bitmap.getPixel(300, 240));
	}

	@Test
	public void touchAddsSparksThatLeaveLater() throws Exception {
		prefs.edit().putString("effect", "sparks_enabled").commit();
		WallpaperScene scene = start();
		int before = scene.sprites.size();
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		frame();
		assertEquals(before + 1, scene.sprites.size());
		// 2100 ms is past the 2000 ms lifetime that draw gives touch sprites, so the second frame
		// removes the spark.
		Thread.sleep(2100);
		frame();
		assertEquals(before, scene.sprites.size());
	}

	@Test
	public void choosingAnEffectChangesTheNextFrame() {
		WallpaperScene scene = start();
		prefs.edit().putString("effect", "rain_enabled").commit();
		frame();
		// The effect changes after start, so the 100 rain sprites appear only once the next frame
		// applies the queued key; misted_glass then removes them, and its overlay colours the
		// centre.
		assertEquals(100, countSprites(scene, "_rain"));
		prefs.edit().putString("effect", "misted_glass").commit();
		Bitmap bitmap = frame();
		assertEquals(0, countSprites(scene, "_rain"));
		assertEquals(0xFFB0BEC5, bitmap.getPixel(160, 240));
	}

	private static int countSprites(WallpaperScene scene, String tag) {
		int count = 0;
		for (Sprite sprite : scene.sprites) {
			if (sprite.getConfig().getName().contains(tag)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void galleryShowsTheNextBackgroundAfterAPeriod() throws Exception {
		WallpaperScene scene = start();
		frame();
		// nextBitmap can still be null right after a frame, so the test polls up to 5 s (500 x 10
		// ms); backdating lastTime by periodMs makes the next frame switch.
		for (int i = 0; i < 500 && scene.nextBitmap == null; i++) {
			Thread.sleep(10);
		}
		scene.lastTime -= scene.periodMs;
		assertEquals(0xFF2E7D32, frame().getPixel(5, 5));
	}

	@Test
	public void galleryOfTwoBackgroundsWrapsToTheFirst() throws Exception {
		WallpaperScene scene = start();
		// Removing the third entry leaves two backgrounds; the loop waits up to 5 s for nextBitmap
		// to carry the first background's colour, which shows the index wrapped.
		scene.backgroundList.remove(2);
		scene.nextBackground();
		for (int i = 0; i < 500 && (scene.nextBitmap == null || scene.nextBitmap.getPixel(0, 0) != 0xFF1565C0); i++) {
			Thread.sleep(10);
		}
		assertEquals(0xFF1565C0, scene.nextBitmap.getPixel(0, 0));
	}

	@Test
	public void negativeSpeedTokenMovesTheFlyerLeft() {
		WallpaperScene scene = start();
		assertTrue(scene.spriteConfigs.get(scene.spriteNames.indexOf(FLYER)).getSpeedX() < 0);
	}

	private static Sprite sprite(SpriteType type, String name, Point startPoint, int area) {
		SpriteConfig config = new SpriteConfig();
		config.setType(type);
		config.setName(name);
		config.setStartPoint(startPoint);
		config.setFrameCount(1);
		return new Sprite(null, 0, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), config, 320, 480, area, area);
	}

	@Test
	public void edgeSpriteKeepsItsPlaceWhenTheSceneIsResized() {
		Sprite left = sprite(SpriteType.STATIC, "sprite_static_left", new Point(-50, 0), 0);
		assertEquals(0, left.getX());
		left.resize(320, 480, 640, 480);
		assertEquals(0, left.getX());
		assertEquals(235, left.getY());
	}

	@Test
	public void spiderComesBackAfterClimbingOut() throws Exception {
		Sprite spider = sprite(SpriteType.SPIDER, "sprite_spider", null, 320);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// At y 400 the spider is on screen for the first draw. Drawn at y -20, it has climbed out
		// and turns inactive, and after 3.1 s the next draw brings it back.
		spider.setY(400);
		spider.draw(canvas, 0);
		spider.setY(-20);
		spider.draw(canvas, 0);
		assertFalse(spider.isActive());
		Thread.sleep(3100);
		spider.draw(canvas, 0);
		assertTrue(spider.isActive());
	}

	@Test
	public void doubleTapPlaysTheSoundOnlyWhenEnabled() throws Exception {
		AtomicBoolean played = new AtomicBoolean();
		// Any media the player prepares sets played, so the flag shows whether a sound started;
		// the reported duration is 200 ms, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.set(true);
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
		start();
		prefs.edit().putBoolean("double_tap", false).commit();
		doubleTap();
		// With the preference off, the test waits 200 ms and expects no sound; with it on, it
		// polls up to 2 s (100 x 20 ms).
		Thread.sleep(200);
		assertFalse(played.get());
		prefs.edit().putBoolean("double_tap", true).commit();
		doubleTap();
		for (int i = 0; i < 100 && !played.get(); i++) {
			Thread.sleep(20);
		}
		assertTrue(played.get());
	}

	private void doubleTap() {
		long t = SystemClock.uptimeMillis();
		// The first up and the second down are 100 ms apart, inside the platform's double-tap
		// timeout, so GestureDetector reports a double tap.
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
		engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));
	}
}
