/*
 * Sprite kinds that pick movement, edge handling and drawing rules in Sprite.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

enum SpriteType {

	STAR, CLOUD, LEAF, FIREFLY, BIRD, BUTTERFLY, DRAGONFLY, BUBBLE, DIAMOND, FLOWER, HEART, SNOW, FISH, COFFEE, NUT, RAIN, PUMPKIN, SPIDER, BAT, METEOR, SNOWFALL, PETALS, STATIC

}
