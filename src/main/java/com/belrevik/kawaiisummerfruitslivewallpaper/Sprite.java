/*
 * Animates one wallpaper sprite cut from a horizontal strip of equally wide frames. A sprite is
 * built either from a config, at a random spot or at an anchor given in percent, or from a touch,
 * whose drag sets its speed. draw() is the per-frame entry point and calls update() first.
 * update() bounces, wraps, respawns or hides the sprite at the area edges by type, steps the frame
 * on a time delay, applies any push and then the speed. draw() then stacks canvas transforms
 * between save and restore and blits the current frame. Setters let a caller push or hide it, and
 * resize() re-anchors it to a new area.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class Sprite {

    /**
     * Top-left of the destination rectangle; draw() adds the horizontal area offset when painting.
     */
    private Point position;
    private SpriteConfig config;
    private int width;
    private int height;
    private Bitmap bitmap;
    /**
     * Rotation in degrees for ROTATE; draw() steps it by flipDirection, and update() reverses or
     * wraps it.
     */
    private float angle;
    /**
     * Slice of the strip for the current frame: left is frame * width.
     */
    private Rect sourceRect;
    private int frame;
    private int frameCount;
    /**
     * A frame advances once the current time passes lastFrameTime + frameDelay; starting at 0
     * makes the first update advance at once.
     */
    private long lastFrameTime = 0;
    private long frameDelay = 0;
    private int speedX;
    private int speedY;
    /**
     * Outside shove: each update moves by push * pushFrames and then decrements pushFrames, so
     * pushX 2 with 3 frames moves x by 6, 4, then 2.
     */
    private int pushX;
    private int pushY;
    private int pushFrames;
    private boolean scaled;
    /**
     * Draw scale, 0.5 to 1.0 for scaled randomly placed sprites and 1 otherwise.
     */
    private float scale;
    /**
     * Per-draw change of scaleFactor for SCALE, set to -0.01 * speedY, so a sprite with speedY 0
     * never turns.
     */
    private float scaleStep;
    /**
     * Horizontal scale for SCALE, swinging between 1 and -1 so the sprite turns edge-on and
     * mirrors.
     */
    private float scaleFactor;
    /**
     * Compared with random draws in randomFlipX and randomFlipY; an index of 50 or more never
     * matches the first, 15 or more never the second.
     */
    private int index;
    /**
     * Pendulum angle in radians, starting at a right angle; draw() rotates by pendulumAngle *
     * pendulumScale degrees.
     */
    float pendulumAngle = (float) (Math.PI / 2);
    float pendulumAccel;
    float pendulumVelocity = 0f;
    /**
     * The config constructor replaces this with 0.3 to 0.6; it also is a rotating pumpkin's step
     * per draw.
     */
    float pendulumDamping = 0.5f;
    float pendulumScale = 10f;
    /**
     * Sign, -1 or 1, of the rotation step; update() reverses it at the swing limits when PENDULUM
     * is set.
     */
    private float flipDirection;
    /**
     * PRESS squash state: pressOffset climbs by pressStep until above 0.1, then falls until below
     * 0.01.
     */
    private float pressOffset;
    private float pressStep;
    private boolean pressingIn;
    /**
     * Set once the FIREWORK branch has drawn the bitmap, so the plain draw at the end of draw() is
     * skipped.
     */
    private boolean fireworkFired;
    /**
     * Paint alpha for fading, from 255 down by 5 per draw for fireworks and spark_ sprites.
     */
    private int alpha;
    private boolean swaying;
    /**
     * Inactive sprites are neither moved nor drawn; spiders use this to hide for a while.
     */
    private boolean active;
    /**
     * Radians per pixel for the sine drifts: one wave across the width for x, across the height or
     * half of it for y.
     */
    private double fullTurn;
    private double waveFreqX;
    private double waveFreqY;
    private Random random;
    private int areaWidth;
    private int areaHeight;
    private int[] signs;
    private Paint paint;
    /**
     * Black 2 px thread drawn above a spider.
     */
    private Paint linePaint;
    /**
     * Anchor from the config start point, in percent of the area from its centre; null for
     * randomly placed sprites, and then draw() ignores the area offset.
     */
    private Point origin;
    /**
     * When a spider last stopped at the bottom of its thread; its return waits 3 s from this.
     */
    private long lastMoveTime;
    private boolean pendulums;
    private boolean rotates;
    /**
     * Sign of the starting speedX; a bird is mirrored while pushed against it.
     */
    private int horizontalDirection;
    /**
     * Set only by the touch constructor.
     */
    private long creationTime;
    private boolean randomStart;

    /**
     * Builds a sprite from its config; an anchored sprite keeps origin and gets its position only
     * after the frame size is known, since centring subtracts half the width and height.
     */
    public Sprite(Context context, int index, Bitmap bitmap, SpriteConfig config, int screenWidth, int screenHeight, int areaWidth, int areaHeight) {
        this.config = config;
        scaleFactor = 1f;
        random = new Random();
        swaying = false;
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
        paint = new Paint();
        this.areaWidth = areaWidth;
        this.areaHeight = screenHeight;
        active = true;
        signs = new int[]{-1, 1};
        this.index = index;
        scale = 1;
        // Gives 0.3, 0.4, 0.5 or 0.6.
        pendulumDamping = (float) (random.nextInt(4) + 3) / 10;
        if (this.config.isSwaying()) {
            swaying = true;
        }
        if (this.config.getType().equals(SpriteType.SPIDER)) {
            // Spiders write 5 to 8 back into the config object itself, so every sprite sharing it
            // sees the new value.
            this.config.setSpeedY(random.nextInt(4) + 5);
        }
        if (this.config.getStartPoint() == null) {
            if (this.config.getType().equals(SpriteType.CLOUD) || this.config.getType().equals(SpriteType.BIRD)) {
                // Clouds and birds start in the top quarter of the screen.
                position = new Point(random.nextInt(screenWidth), random.nextInt(screenHeight / 4));
            } else  {
                position = new Point(random.nextInt(screenWidth), random.nextInt(screenHeight));
            }
            if (this.config.isScaled()) {
                scaled = true;
                // nextInt(6) + 5 is 5 to 10, so scale is 0.5 to 1.0.
                scale = (float) (random.nextInt(6) + 5) / 10;
                if (this.config.getType().equals(SpriteType.RAIN)) {
                    speedY = this.config.getSpeedY();
                    speedX = this.config.getSpeedX();
                } else {
                    // Multiplies by a factor in [1, 2) and truncates: config speed 3 gives 3, 4 or
                    // 5.
                    speedY = (int) (this.config.getSpeedY() * (1 + random.nextDouble()));
                    speedX = (int) (this.config.getSpeedX() * (1 + random.nextDouble()));
                }
                if (randomStart) {
                    frameDelay = this.config.getFrameDelay() + (random.nextInt(50) * signs[random.nextInt(signs.length)]);
                } else {
                    // Faster sprites animate faster: speeds 2 and 3 cut a 1000 ms delay to 950 ms.
                    frameDelay = this.config.getFrameDelay() - ((speedY + speedX) * 10);
                }
            } else {
                scaled = false;
                // Fish and birds add 0 to 2 away from zero, keeping the sign; a zero speed stays
                // zero.
                if (this.config.getType().equals(SpriteType.FISH) || this.config.getType().equals(SpriteType.BIRD)) {
                    speedY = this.config.getSpeedY();
                    if (speedY > 0) {
                        speedY += random.nextInt(3);
                    } else if (speedY < 0) {
                        speedY -= random.nextInt(3);
                    }
                    speedX = this.config.getSpeedX();
                    if (speedX > 0) {
                        speedX += random.nextInt(3);
                    } else if (speedX < 0) {
                        speedX -= random.nextInt(3);
                    }
                } else {
                    speedY = this.config.getSpeedY();
                    speedX = this.config.getSpeedX();
                }
                // Fish keep frameDelay 0 here, so unless the _random rule below applies they step
                // a frame on every update.
                if (!this.config.getType().equals(SpriteType.FISH)) {
                    frameDelay = this.config.getFrameDelay() - ((speedY + speedX) * 10);
                }
            }
        } else {
            scaled = false;
            origin = new Point(this.config.getStartPoint().x, this.config.getStartPoint().y);
            speedY = this.config.getSpeedY();
            speedX = this.config.getSpeedX();
            frameDelay = this.config.getFrameDelay();
        }
        // Vertical speed sets the SCALE rate: speedY 5 gives 0.05 per draw.
        scaleStep = -0.01f * speedY;
        if (speedX > 0) {
            horizontalDirection = 1;
        } else if (speedX < 0) {
            horizontalDirection = -1;
        } else {
            horizontalDirection = 0;
        }
        alpha = 255;
        flipDirection = signs[random.nextInt(signs.length)];
        pressOffset = 0;
        pressingIn = true;
        pressStep = (float) (0.01 + (random.nextInt(3) / 10));
        // _random names get the config delay jittered by up to 49 ms either way, replacing any
        // delay set above.
        if (this.config.getName().contains("_random")) {
            randomStart = true;
            frameDelay = this.config.getFrameDelay() + (signs[random.nextInt(signs.length)] * random.nextInt(50));
        } else {
            randomStart = false;
        }
        frame = 0;
        // Only ROTATE and PENDULUM are latched; SCALE, PRESS and FIREWORK are read from the list
        // on every draw.
        for (Animation animation : this.config.getAnimations()) {
            if (animation != null) {
                if (animation.equals(Animation.ROTATE)) {
                    rotates = true;
                } else if (animation.equals(Animation.PENDULUM)) {
                    pendulums = true;
                }
            }
        }
        frameCount = this.config.getFrameCount();
        sourceRect = new Rect(0, 0, 0, 0);
        this.bitmap = bitmap;
        height = this.bitmap.getHeight();
        // Strip width over frame count, rounded half up: 500 px over 3 frames gives 167.
        width = round((double) this.bitmap.getWidth() / frameCount);
        sourceRect = new Rect(0, 0, width, height);
        if (this.config.getStartPoint() != null) {
            // With an area, the anchor is taken in area terms and moved by the half-margin
            // boundaryX: area 1200, screen 800, origin.x 10 gives 120 + 600 - 200 - width/2.
            if (areaWidth > 0) {
                int boundaryX = (areaWidth - screenWidth) / 2;
                int boundaryY = (areaHeight - screenHeight) / 2;
                position = new Point(((areaWidth * origin.x / 100) + (areaWidth / 2) - boundaryX) - (width / 2), ((areaHeight * origin.y / 100) + (areaHeight / 2) - (height / 2)) - boundaryY);
            } else {
                int xOffset = 0;
                int yOffset = 0;
                // Edge names shift by half the sprite so its matching edge meets the anchor: _left
                // with origin.x -50 gives x 0.
                if (this.config.getName().contains("_left")) {
                    xOffset = width / 2;
                } else if (this.config.getName().contains("_right")) {
                    xOffset = -width / 2;
                } else if (this.config.getName().contains("_top")) {
                    yOffset = height / 2;
                } else if (this.config.getName().contains("_bottom")) {
                    yOffset = -height / 2;
                }
                position = new Point((xOffset + (screenWidth * origin.x / 100) + (screenWidth / 2)) - (width / 2), (yOffset + (screenHeight * origin.y / 100) + (screenHeight / 2)) - (height / 2));
            }
        }
        fullTurn = Math.PI * 2;
        waveFreqX = fullTurn / screenWidth;
        // Bubbles and snow get two y waves per screen height, other types one.
        if (this.config.getType().equals(SpriteType.BUBBLE)) {
            waveFreqY = fullTurn / (screenHeight / 2);
        } else if (this.config.getType().equals(SpriteType.SNOW)) {
            waveFreqY = fullTurn / (screenHeight / 2);
        } else {
            waveFreqY = fullTurn / screenHeight;
        }
    }

    /**
     * Builds a sprite at the touch point, moving by start minus touch; a zero component gets a
     * random speed and sign scaled by area height: height 1500 with brush 4 gives speedX 5 to 9
     * and speedY 0 to 14.
     */
    public Sprite(Context context, Bitmap bitmap, SpriteConfig config, int areaWidth, int areaHeight, float brushSize, int startX, int startY, int touchX, int touchY) {
        this.config = config;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        random = new Random();
        signs = new int[]{-1, 1};
        scaled = false;
        width = 0;
        height = 0;
        lastFrameTime = 0;
        paint = new Paint();
        frame = 0;
        frameCount = this.config.getFrameCount();
        sourceRect = new Rect(0, 0, 0, 0);
        this.bitmap = bitmap;
        height = this.bitmap.getHeight();
        width = round((double) this.bitmap.getWidth() / frameCount);
        sourceRect = new Rect(0, 0, width, height);
        speedX = startX - touchX;
        speedY = startY - touchY;
        if (speedX == 0) {
            if (brushSize < 6) {
                // Random.nextInt throws for a bound of 0, so this path needs areaHeight of at
                // least 300.
                speedX = (areaHeight / 300) + random.nextInt(areaHeight / 300);
            } else {
                speedX = random.nextInt(areaHeight / 100);
            }
            speedX = speedX * signs[random.nextInt(signs.length)];
        }
        if (speedY == 0) {
            if (brushSize < 6) {
                speedY = random.nextInt(areaHeight / 100);
            } else {
                speedY = (areaHeight / 300) + random.nextInt(areaHeight / 300);
            }
            speedY = speedY * signs[random.nextInt(signs.length)];
        }
        alpha = 255;
        flipDirection = signs[random.nextInt(signs.length)];
        for (Animation animation : this.config.getAnimations()) {
            if (animation != null) {
                if (animation.equals(Animation.ROTATE)) {
                    rotates = true;
                } else if (animation.equals(Animation.PENDULUM)) {
                    pendulums = true;
                }
            }
        }
        active = true;
        if (this.config.getName().contains("_random")) {
            randomStart = true;
        } else {
            randomStart = false;
        }
        position = new Point(touchX, touchY);
        creationTime = System.currentTimeMillis();
        swaying = false;
        if (this.config.isSwaying()) {
            swaying = true;
        }
        fullTurn = Math.PI * 2;
        // Unlike the other constructor, wave frequencies come from the area size.
        waveFreqX = fullTurn / areaWidth;
        if (this.config.getType().equals(SpriteType.BUBBLE)) {
            waveFreqY = fullTurn / (areaHeight / 2);
        } else if (this.config.getType().equals(SpriteType.SNOW)) {
            waveFreqY = fullTurn / (areaHeight / 2);
        } else {
            waveFreqY = fullTurn / areaHeight;
        }
    }

    /**
     * Rounds half up for non-negative input: 2.5 gives 3, 2.4 gives 2.
     */
    private int round(double r) {
        int v = (int) r;
        if (r - v < 0.5) {
            return v;
        } else  {
            return v + 1;
        }
    }

    /**
     * Travel direction in degrees, 0 pointing up and growing clockwise on the y-down canvas; while
     * pushed, the push vector counts instead. Speed (0, 5) gives 180, (-1, 0) gives 270, (0, -5)
     * gives 0.
     */
    private int heading() {
        int ang;
        if (pushFrames > 0) {
            ang = 90 + (int) Math.toDegrees(Math.atan2(pushY * pushFrames, pushX * pushFrames));
        } else {
            ang = 90 + (int) Math.toDegrees(Math.atan2(speedY, speedX));
        }
        if (ang < 0) {
            ang += 360;
        }
        return ang;
    }

    /**
     * Angle of (p1x, p1y) plus 180 degrees, so it lies above 0 and at most 360; drawFlutter passes
     * speedY as x and the drift as y.
     */
    private int angleOf(int p1x, int p1y) {
        int ang = 180 + (int) Math.toDegrees(Math.atan2(p1y, p1x));
        if (ang < 0) {
            ang += 360;
        }
        return ang;
    }

    /**
     * One step of motion; area is the horizontal area offset, and wrapping to x = areaWidth - area
     * puts the sprite at the area's right edge once draw() adds area back.
     */
    public void update(int area) {
        if (active) {
            // Bats turn upward below half the area height, keeping them in the upper half.
            if (this.config.getType().equals(SpriteType.BAT) && position.y > areaHeight / 2 && speedY > 0) {
                speedY *= -1;
            }
            // Move when at the edge
            if (position.y > areaHeight && speedY > 0) {
                if (this.config.getType().equals(SpriteType.BUTTERFLY)) {
                    speedY *= -1;
                } else if (this.config.getType().equals(SpriteType.BAT)) {
                    speedY *= -1;
                } else if (this.config.getType().equals(SpriteType.SNOW) || this.config.getType().equals(SpriteType.SNOWFALL) || this.config.getType().equals(SpriteType.RAIN)) {
                    // Rain and snow restart two sprite heights above the top at a random x.
                    setY(-height * 2);
                    setX(random.nextInt(areaWidth));
                } else {
                    // Other types restart between half and one and a half area heights above the
                    // top.
                    setY(-random.nextInt(areaHeight) - (areaHeight / 2));
                    setX(random.nextInt(areaWidth));
                }
            } else if (position.y < -height && speedY < 0) {
                if (this.config.getType().equals(SpriteType.BUTTERFLY)) {
                    speedY *= -1;
                } else if (this.config.getType().equals(SpriteType.BAT)) {
                    speedY *= -1;
                } else if (this.config.getType().equals(SpriteType.SPIDER)) {
                    // The spider is given fresh downward speed and hidden until draw() brings it
                    // back.
                    speedY = random.nextInt(4) + 5;
                    setActive(false);
                } else if (this.config.getType().equals(SpriteType.SNOW) || this.config.getType().equals(SpriteType.SNOWFALL) || this.config.getType().equals(SpriteType.RAIN)) {
                    // Rain and snow moving up re-enter from below.
                    setY(areaHeight + (height * 2));
                    setX(random.nextInt(areaWidth));
                } else {
                    setY(areaHeight);
                    setX(random.nextInt(areaWidth));
                }
            }
            // Move when at the edge
            if (position.x > areaWidth && speedX > 0) {
                if (this.config.getType().equals(SpriteType.BUTTERFLY)) {
                    speedX *= -1;
                } else if (this.config.getType().equals(SpriteType.BIRD)) {
                    setX(-random.nextInt(areaWidth));
                } else if (this.config.getType().equals(SpriteType.SNOWFALL) || this.config.getType().equals(SpriteType.SNOW) || this.config.getType().equals(SpriteType.RAIN)) {
                    setY(-height * 2);
                    setX(random.nextInt(areaWidth));
                } else if (this.config.getType().equals(SpriteType.BAT)) {
                    setX(-width);
                    setY(random.nextInt(areaHeight / 2));
                } else if (this.config.getType().equals(SpriteType.FISH) && this.config.getName().contains("_group")) {
                    active = false;
                    setX(-(width + random.nextInt(width * 3)));
                    setY((areaHeight / 3) + random.nextInt(areaHeight / 3));
                } else {
                    setX(-width);
                    if (isScaled()) {
                        setY(random.nextInt(areaHeight));
                    }
                }
            } else if (position.x < -width && speedX < 0) {
                if (this.config.getType().equals(SpriteType.BUTTERFLY)) {
                    speedX *= -1;
                } else if (this.config.getType().equals(SpriteType.BIRD)) {
                    setX(areaWidth - area);
                } else if (this.config.getType().equals(SpriteType.BAT)) {
                    setX(areaWidth - area);
                    setY(random.nextInt(areaHeight / 2));
                } else if (this.config.getType().equals(SpriteType.SNOWFALL) || this.config.getType().equals(SpriteType.SNOW) || this.config.getType().equals(SpriteType.RAIN)) {
                    setY(-height * 2);
                    setX(random.nextInt(areaWidth));
                } else if (this.config.getType().equals(SpriteType.FISH) && this.config.getName().contains("_group")) {
                    active = false;
                    setX((areaWidth - area) + random.nextInt(width * 3));
                    setY((areaHeight / 3) + random.nextInt(areaHeight / 3));
                } else {
                    setX(areaWidth - area);
                    if (isScaled()) {
                        setY(random.nextInt(areaHeight));
                    }
                }
            }

            long currentTime = System.currentTimeMillis();
            // A spider's frame steps only while active, which matters when it hid itself earlier
            // in this call.
            if (this.config.getType().equals(SpriteType.SPIDER)) {
                if (active) {
                    if (currentTime > lastFrameTime + frameDelay) {
                        lastFrameTime = currentTime;
                        frame++;
                        if (frame >= frameCount) {
                            frame = 0;
                        }
                    }
                }
            } else {
                if (currentTime > lastFrameTime + frameDelay) {
                    lastFrameTime = currentTime;
                    frame++;
                    if (frame >= frameCount) {
                        frame = 0;
                    }
                }
            }
            sourceRect.left = frame * width;
            sourceRect.right = sourceRect.left + width;

            // Once pushFrames reaches 0 the push is cleared, so heading() and the bird and fish
            // flips stop seeing it.
            if (pushFrames > 0) {
                position.x += (pushX * pushFrames);
                position.y += (pushY * pushFrames);
                pushFrames -= 1;
            } else if (pushFrames == 0) {
                pushX = 0;
                pushY = 0;
            }
            // wobble, snowDrift, bubbleDrift and drawFlutter add a further speedY step and
            // swimWave a further speedX step, so those sprites move at twice their speed on that
            // axis.
            position.x += speedX;
            position.y += speedY;
            if (swaying) {
                wobble();
            }
            // Swing limits: about 10 degrees each way for pumpkins and 30 for others; the sign
            // flip makes draw() walk the angle back.
            if (pendulums) {
                if (this.config.getType().equals(SpriteType.PUMPKIN)) {
                    if (angle >= 10) {
                        flipDirection = -1;
                    } else if (angle <= -10) {
                        flipDirection = 1;
                    }
                } else {
                    if (angle >= 30) {
                        flipDirection = -1;
                    } else if (angle <= -30) {
                        flipDirection = 1;
                    }
                }
            }
            if (rotates) {
                // Wraps after a full turn either way.
                if (angle >= 360 || angle <= -360) {
                    angle = 0;
                }
            }
            if (this.config.getType().equals(SpriteType.FISH)) {
                swimWave();
            } else if (this.config.getType().equals(SpriteType.BUBBLE)) {
                bubbleDrift();
            } else if (this.config.getType().equals(SpriteType.SNOW)) {
                snowDrift();
            } else if (this.config.getType().equals(SpriteType.FIREFLY) || this.config.getType().equals(SpriteType.FLOWER) || this.config.getType().equals(SpriteType.HEART) || this.config.getType().equals(SpriteType.STAR)) {
                randomFlipX();
            }
        }
    }

    /**
     * Per-frame entry point; area is forced to 0 for sprites without an anchor, so they stay in
     * screen terms.
     */
    public void draw(Canvas canvas, int area) {
        // A hidden spider comes back 3 s after it last turned.
        if (!active && this.config.getType().equals(SpriteType.SPIDER) && lastMoveTime < System.currentTimeMillis() - 3000) {
            setActive(true);
        }
        if (active) {
            if (origin == null) {
                area = 0;
            }
            update(area);
            // The destination is the plain frame; every size, turn and flip effect comes from the
            // canvas transforms below.
            Rect destRect = new Rect(position.x + area, position.y, position.x + area + width, position.y + height);
            canvas.save();
            if (this.config.getType().equals(SpriteType.BUTTERFLY)) {
                drawFlutter(canvas, area);
            }
            if (scaled) {
                canvas.scale(scale, scale, position.x + area + (width / 2), position.y + (height / 2));
            }
            if (pendulums) {
                // Pendulum step: acceleration -0.0981 sin(angle), with damping scaling both
                // updates; from π/2 the first step gives velocity -0.0981 * damping.
                pendulumAccel = (float) (-0.0981f * Math.sin(pendulumAngle));
                pendulumVelocity += (pendulumAccel * pendulumDamping);
                pendulumAngle += (pendulumVelocity * pendulumDamping);
                if (this.config.getType().equals(SpriteType.PUMPKIN)) {
                    // Pumpkins swing about their bottom centre, other sprites about their centre.
                    canvas.rotate((pendulumAngle * pendulumScale), position.x + area + (width / 2), position.y + height);
                } else {
                    canvas.rotate((pendulumAngle * pendulumScale), position.x + area + (width / 2), position.y + (height / 2));
                }
            }
            if (rotates) {
                if (this.config.getType().equals(SpriteType.PUMPKIN)) {
                    // Pumpkins turn 0.3 to 0.6 degrees per draw, other sprites 0.4.
                    angle += flipDirection * pendulumDamping;
                    canvas.rotate(angle, position.x + area + (width / 2), position.y + height);
                } else {
                    angle += flipDirection * 0.4f;
                    canvas.rotate(angle, position.x + area + (width / 2), position.y + (height / 2));
                }
            }
            if (this.config.getType().equals(SpriteType.BIRD)) {
                if (pushFrames > 0) {
                    // A bird pushed against its starting direction is mirrored for as long as the
                    // push lasts.
                    if (Integer.signum(pushX) != horizontalDirection) {
                        canvas.scale(-1, 1, position.x + area + (width / 2), position.y + (height / 2));
                    }
                }
            } else if (this.config.getType().equals(SpriteType.RAIN)) {
                // Rain turns to its heading minus 180 and meteors to the heading; leaves are never
                // turned.
                canvas.rotate(heading() - 180, position.x + area + (width / 2), position.y + (height / 2));
            } else if (this.config.getType().equals(SpriteType.METEOR)) {
                canvas.rotate(heading(), position.x + area + (width / 2), position.y + (height / 2));
            } else if (!this.config.getType().equals(SpriteType.LEAF)) {
                if (this.config.getType().equals(SpriteType.BAT)) {
                    randomFlipY();
                    canvas.rotate(heading(), position.x + area + (width / 2), position.y + (height / 2));
                } else if (this.config.getType().equals(SpriteType.FISH)) {
                    // Fish face their travel: going right they turn by heading - 90, or when
                    // pushed left are mirrored and turned by the push heading; going left they are
                    // mirrored unless pushed right; speedX 0 leaves them as drawn.
                    if (speedX > 0) {
                        if (pushX < 0) {
                            canvas.scale(-1, 1, position.x + area + (width / 2), position.y + (height / 2));
                            if (pushY > 0) {
                                canvas.rotate(heading() - 180, position.x + area + (width / 2), position.y + (height / 2));
                            } else {
                                canvas.rotate(heading(), position.x + area + (width / 2), position.y + (height / 2));
                            }
                        } else {
                            canvas.rotate(heading() - 90, position.x + area + (width / 2), position.y + (height / 2));
                        }
                    } else if (speedX < 0) {
                        if (pushX > 0) {
                            canvas.rotate(heading() - 90, position.x + area + (width / 2), position.y + (height / 2));
                        } else {
                            canvas.scale(-1, 1, position.x + area + (width / 2), position.y + (height / 2));
                        }
                    }
                }
            }
            // Transforms apply in list order, and each effect steps its own state once per draw.
            for (Animation animation : this.config.getAnimations()) {
                if (animation.equals(Animation.SCALE)) {
                    // At scaleStep 0.05 the swing from 1 to -1 and back takes about 80 draws.
                    canvas.scale(scaleFactor, 1, position.x + area + (width / 2), position.y + (height / 2));
                    if (scaleFactor >= 1) {
                        scaleStep = -Math.abs(scaleStep);
                    } else if (scaleFactor <= -1) {
                        scaleStep = Math.abs(scaleStep);
                    }
                    scaleFactor += scaleStep;
                } else if (animation.equals(Animation.PRESS)) {
                    // Width 1 - offset and height 0.89 + offset, with the offset moving between
                    // about 0.01 and 0.11.
                    canvas.scale(1 - pressOffset, 0.89f + pressOffset, position.x + area + (width / 2), position.y + (height / 2));
                    if (pressingIn) {
                        pressOffset += pressStep;
                        if (pressOffset > 0.1f) {
                            pressingIn = false;
                        }
                    } else {
                        pressOffset -= pressStep;
                        if (pressOffset < 0.01f) {
                            pressingIn = true;
                        }
                    }
                } else if (animation.equals(Animation.FIREWORK)) {
                    // The alpha set after drawing takes effect on the next draw; fireworks also
                    // speed up their fall by 1 on about a third of draws.
                    canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
                    paint.setAlpha(alpha);
                    if (alpha > 5) {
                        alpha -= 5;
                    } else {
                        alpha = 0;
                    }
                    if (random.nextInt(3) == 1) {
                        speedY++;
                    }
                    fireworkFired = true;
                }
            }
            if (this.config.getType().equals(SpriteType.SPIDER)) {
                // Thread from the canvas top to the spider's middle, at 60% of its width.
                canvas.drawLine(getX() + area + (width * 0.6f), 0, getX() + area + (width * 0.6f), getY() + (height / 2), linePaint);
                // Past 35% of the area height the spider records when it stopped and heads back up
                // at 5 to 8 px per update; once above the top, update() hides it and draw()
                // revives it 3 s after that stop.
                if (position.y > areaHeight * 0.35f) {
                    if (speedY != 0) {
                        lastMoveTime = System.currentTimeMillis();
                    }
                    speedY = 0;
                    if (active) {
                        speedY = -(random.nextInt(4) + 5);
                    } else if (lastMoveTime < System.currentTimeMillis() - 3000) {
                        setActive(true);
                        speedY = -(random.nextInt(4) + 5);
                    }
                }
            }
            if (!fireworkFired) {
                // spark_ sprites fade by 5 per draw down to 5; others draw with no paint at full
                // opacity.
                if (this.config.getName().startsWith("spark_")) {
                    canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
                    paint.setAlpha(alpha);
                    if (alpha > 5) {
                        alpha -= 5;
                    }
                } else {
                    canvas.drawBitmap(bitmap, sourceRect, destRect, null);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Only scaled sprites: when a 0 to 49 draw equals index, speedX keeps or flips its sign at
     * even odds.
     */
    private void randomFlipX() {
        if (scaled) {
            if (random.nextInt(50) == index) {
                speedX *= signs[random.nextInt(signs.length)];
            }
        }
    }

    /**
     * Adds another speedY step, then shifts y by a sine of x and x by a sine of the new y, each a
     * twentieth of a tenth of an area side; area height 2000 at a wave peak lifts y by 10 px.
     */
    private void wobble() {
        double dx = Math.sin(position.x * waveFreqX);
        dx = (int) ((areaHeight / 10) * dx);
        position.y += speedY;
        position.y -= (int) dx / 20;
        double dy = Math.sin(position.y * waveFreqY);
        dy = (int) ((areaWidth / 10) * dy);
        position.x -= (int) dy / 20;
    }

    /**
     * Sideways drift up to a tenth of the width over 100: width 1000 gives at most 1 px per
     * update.
     */
    private void snowDrift() {
        position.y += speedY;
        double dy = Math.sin((position.y * waveFreqY));
        dy = (int) ((areaWidth / 10) * dy);
        position.x -= (int) dy / 100;
    }

    /**
     * Sideways drift up to a hundredth of the height: height 2000 gives at most 20 px per update.
     */
    private void bubbleDrift() {
        position.y += speedY;
        double dy = Math.sin(position.y * waveFreqY);
        dy = (int) ((areaHeight / 10) * dy);
        position.x -= (int) dy / 10;
    }

    /**
     * When a 0 to 14 draw equals index, speedY keeps or flips its sign.
     */
    private void randomFlipY() {
        if (random.nextInt(15) == index) {
            speedY *= signs[random.nextInt(signs.length)];
        }
    }

    /**
     * Adds another speedY step and a sideways drift of up to a hundredth of the width, then tilts
     * to the angle of (speedY, drift).
     */
    private void drawFlutter(Canvas canvas, int area) {
        position.y += speedY;
        double dx = Math.sin(position.y * waveFreqY);
        dx = (int) ((areaWidth / 10) * dx);
        position.x -= (int) dx / 10;
        canvas.rotate(angleOf(speedY, (int) dx / 10), position.x + area + (width / 2), position.y + (height / 2));
    }

    /**
     * Adds another speedX step and a bob of up to a tenth of the mean side over 100: 1000 by 2000
     * gives at most 1 px.
     */
    private void swimWave() {
        position.x += speedX;
        double dx = Math.sin(position.x * waveFreqX);
        dx = (int) (((areaHeight + areaWidth) / 2 / 10) * dx);
        position.y -= (int) dx / 100;
    }

    public int getY() {
        return position.y;
    }

    public int getX() {
        return position.x;
    }


    public void setY(int y) {
        position.y = y;
    }

    public void setX(int x) {
        position.x = x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPushY(int pushY) {
        this.pushY = pushY;
    }

    public void setPushX(int pushX) {
        this.pushX = pushX;
    }

    /**
     * pushX and pushY take effect only while pushFrames is above 0, so all three are set together.
     */
    public void setPushFrames(int pushFrames) {
        this.pushFrames = pushFrames;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public int getSpeedX() { return speedX; }

    public int getSpeedY() { return speedY; }

    public boolean isScaled() {
        return scaled;
    }

    public SpriteType getType() {
        return this.config.getType();
    }

    public int getIndex() {
        return index;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean isRandomStart() {
        return randomStart;
    }

    public SpriteConfig getConfig() {
        return config;
    }

    /**
     * Only the edge bounds change; position and wave frequencies stay as built, and resize()
     * re-anchors.
     */
    public void setAreaWidth(int areaWidth) {
        this.areaWidth = areaWidth;
    }

    public void setAreaHeight(int areaHeight) {
        this.areaHeight = areaHeight;
    }

    /**
     * Recomputes the anchored position for a new area. Unlike the constructor, this centres on the
     * screen size, and the boundary sign is reversed. Edge sprites are placed on the screen, here
     * newWidth x newHeight, as in the constructor.
     */
    public void resize(int newWidth, int newHeight, int screenWidth, int screenHeight) {
        areaWidth = newWidth;
        areaHeight = newHeight;
        // Randomly placed sprites keep their position.
        if (origin != null) {
            String name = this.config.getName();
            if (name.contains("_left") || name.contains("_right") || name.contains("_top") || name.contains("_bottom")) {
                // newWidth 1000, origin.x -50 and width 100 give -50, and _left then adds 50 for x
                // 0.
                position = new Point((newWidth * origin.x / 100) + (newWidth / 2) - (width / 2), (newHeight * origin.y / 100) + (newHeight / 2) - (height / 2));
                if (name.contains("_left")) {
                    position.x += width / 2;
                } else if (name.contains("_right")) {
                    position.x -= width / 2;
                } else if (name.contains("_top")) {
                    position.y += height / 2;
                } else {
                    position.y -= height / 2;
                }
            } else {
                // Screen 800, new width 1200 and origin.x 10 give boundaryX -200, so x is 80 + 400
                // + 200 - width/2.
                int boundaryX = (screenWidth - newWidth) / 2;
                int boundaryY = (screenHeight - newHeight) / 2;
                position = new Point((((screenWidth * origin.x / 100) + (screenWidth / 2) - boundaryX) - (width / 2)), (((screenHeight * origin.y / 100) + (screenHeight / 2) - boundaryY) - (height / 2)));
            }
        }
    }
}
