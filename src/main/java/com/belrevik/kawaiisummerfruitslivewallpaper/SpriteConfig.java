/*
 * Holds the settings a Sprite is built from: frame count, frame delay, start point, speeds, type,
 * name, animation list and scaled and swaying flags. Sprite reads it in its constructors and on
 * each draw, and a spider's constructor writes a new vertical speed back into it, so every sprite
 * sharing one config sees that change.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.graphics.Point;

import java.util.ArrayList;

public class SpriteConfig {

    private int frameCount;
    private int frameRows;
    private int frameDelay;
    private Point startPoint;
    private boolean scaled;
    private SpriteType type;
    private ArrayList<Animation> animations;
    private int speedY;
    private int speedX;
    private String name;
    private boolean swaying;

    /**
     * Defaults give a single-frame strip stepping once per second, standing still, with DEFAULT
     * already first in the animation list.
     */
    public SpriteConfig() {
        frameCount = 1;
        frameRows = 1;
        scaled = false;
        swaying = false;
        frameDelay = 1000;
        speedY = 0;
        speedX = 0;
        animations = new ArrayList<>();
        animations.add(Animation.DEFAULT);
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getFrameRows() {
        return frameRows;
    }

    public void setFrameRows(int frameRows) {
        this.frameRows = frameRows;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public boolean isScaled() {
        return scaled;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    public SpriteType getType() {
        return type;
    }

    public void setType(SpriteType type) {
        this.type = type;
    }

    /**
     * Returns the list itself, so changes to it reach Sprite, which iterates it on every draw.
     */
    public ArrayList<Animation> getAnimations() {
        return animations;
    }

    public void addAnimation(Animation animation) {
        animations.add(animation);
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public int getSpeedY() {
        return speedY;
    }

    public void setSpeedY(int speedY) {
        this.speedY = speedY;
    }

    public int getSpeedX() {
        return speedX;
    }

    public void setSpeedX(int speedX) {
        this.speedX = speedX;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSwaying() {
        return swaying;
    }

    public void setSwaying(boolean swaying) {
        this.swaying = swaying;
    }
}
