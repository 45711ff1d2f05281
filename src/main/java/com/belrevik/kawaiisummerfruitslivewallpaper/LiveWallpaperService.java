/*
 * Drives the wallpaper through an engine that repaints the shared WallpaperScene on the main
 * looper: drawFrame locks the surface, calls draw, and reposts itself 40 ms later while visible,
 * so hiding the wallpaper or losing the surface ends the loop by removing the queued runnable. The
 * scene is fetched in onSurfaceChanged, and before that draw, scrolling and touch do nothing.
 * Scrolling only sets area, and touch pushes nearby sprites and queues new ones in pendingSprites.
 * draw merges those, applies queued preference keys, then paints background, fog, sprites and
 * overlay in that order.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

/**
 * The live wallpaper. Its engine builds the WallpaperScene for the surface size and draws it about
 * every 40 ms while visible, applying queued preference changes, scroll and touch.
 */
public class LiveWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		private final Random random = new Random();
		private final GestureDetector gestureDetector;
		private WallpaperScene scene;
		private boolean visible;
		private int width;
		private int height;
		// Horizontal scroll; 0 on the centred home screen and before any offsets arrive.
		private int area;
		private int touchStartX;
		private int touchStartY;

		WallpaperEngine() {
			gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent event) {
					// The preference is read on each double tap, so a change applies at once, and
					// it counts as on until it is stored; true is returned whether or not a sound
					// plays.
					if (scene != null && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("double_tap", true)) {
						scene.playSound(getApplicationContext());
					}
					return true;
				}
			});
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(drawRunner);
				if (scene != null) {
					scene.stopSound();
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			// getInstance hands back one shared scene (the tests clear its static instance field
			// between runs), so onSizeChanged is still called to refit a scene built earlier for
			// another size.
			scene = WallpaperScene.getInstance(getApplicationContext(), width, height);
			scene.onSizeChanged(width, height);
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			if (scene != null) {
				// At xOffset 0, area becomes backgroundOffsetX, which makes draw's left 0, so the
				// background's left edge sits at the screen's left. At xOffset 1, area drops by
				// backgroundWidth minus width, so left is width minus backgroundWidth and the
				// right edges line up. Offsets that arrive before the scene exists are dropped.
				area = scene.backgroundOffsetX - (int) (xOffset * (scene.backgroundWidth - width));
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			if (scene == null) {
				return;
			}
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartX = x;
				touchStartY = y;
				// Sprites within a quarter of the screen width are pushed away from the touch.
				for (Sprite sprite : scene.sprites) {
					int dx = sprite.getX() + sprite.getWidth() / 2 - x;
					int dy = sprite.getY() + sprite.getHeight() / 2 - y;
					// On a 320 px wide surface the bound is 320*320/16 = 6400, a radius of 80 px;
					// signum makes each push component 2, -2 or 0 whatever the distance.
					if (dx * dx + dy * dy < width * width / 16) {
						sprite.setPushX(Integer.signum(dx) * 2);
						sprite.setPushY(Integer.signum(dy) * 2);
						sprite.setPushFrames(10);
					}
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				if (scene.sparksEnabled) {
					addTouchSprite(scene.sparkBitmaps, scene.sparkConfigs, event, x, y);
				} else if (scene.fireworksEnabled) {
					addTouchSprite(scene.fireworkBitmaps, scene.fireworkConfigs, event, x, y);
				} else if (scene.stampsEnabled) {
					addTouchSprite(scene.stampBitmaps, scene.stampConfigs, event, x, y);
				}
			}
		}

		private void addTouchSprite(ArrayList<Bitmap> bitmaps, ArrayList<SpriteConfig> configs, MotionEvent event, int x, int y) {
			if (bitmaps.size() > 0) {
				// One index picks both the bitmap and its config, so configs must be at least as
				// long as bitmaps; an empty bitmap list adds nothing.
				int i = random.nextInt(bitmaps.size());
				scene.pendingSprites.add(new Sprite(getApplicationContext(), bitmaps.get(i), configs.get(i), width, height, event.getTouchMajor(), touchStartX, touchStartY, x, y));
			}
		}

		private void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					draw(canvas);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Clearing first keeps at most one frame queued: drawFrame is also called from
			// visibility and surface changes, and each call would otherwise start another loop. A
			// null canvas skips drawing but still reschedules.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 40);
			}
		}

		void draw(Canvas canvas) {
			if (scene == null) {
				return;
			}
			// Keys queued in changedKeys are applied and cleared at the start of every frame, so a
			// changed setting shows on the next frame drawn.
			scene.onPreferencesChanged(scene.changedKeys);
			scene.changedKeys.clear();
			long now = System.currentTimeMillis();
			if (scene.useGallery && scene.backgroundBitmaps.size() == 0) {
				// The first gallery frame only starts the clock while lastTime is 0. After that
				// the background advances once periodMs has passed, and only while no layered
				// backgrounds are loaded.
				if (scene.lastTime == 0) {
					scene.lastTime = now;
				} else if (now - scene.lastTime >= scene.periodMs) {
					scene.nextBackground();
					scene.lastTime = now;
				}
			}
			int left = area - scene.backgroundOffsetX;
			if (scene.backgroundBitmaps.size() == 0) {
				if (scene.background != null) {
					canvas.drawBitmap(scene.background, left, 0, null);
				}
			} else {
				for (Bitmap layer : scene.backgroundBitmaps) {
					canvas.drawBitmap(layer, left, 0, null);
				}
			}
			if (scene.fogEnabled && scene.fogBitmap != null) {
				canvas.drawBitmap(scene.fogBitmap, left, 0, null);
			}
			// Touch sprites wait in pendingSprites and join the list only here, so onTouchEvent
			// never adds to the list being drawn.
			scene.sprites.addAll(scene.pendingSprites);
			scene.pendingSprites.clear();
			// Touch-made sprites are the only ones with a creation time; they leave after two
			// seconds.
			for (int i = scene.sprites.size() - 1; i >= 0; i--) {
				long created = scene.sprites.get(i).getCreationTime();
				if (created > 0 && now - created > 2000) {
					scene.sprites.remove(i);
				}
			}
			for (Sprite sprite : scene.sprites) {
				sprite.draw(canvas, area);
			}
			if ((scene.overlayActive || scene.glassEnabled) && scene.overlayBitmap != null) {
				canvas.drawBitmap(scene.overlayBitmap, 0, 0, null);
			}
		}
	}
}
