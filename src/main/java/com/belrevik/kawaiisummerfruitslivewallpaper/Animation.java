/*
 * Animation kinds a config lists; Sprite acts on ROTATE, PENDULUM, SCALE, PRESS and FIREWORK.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

enum Animation {

	DEFAULT, ROTATE, PENDULUM, PRESS, SCALE, FIREWORK, STAMP

}
