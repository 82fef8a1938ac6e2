/*
 * Holds screen dimensions and color and pixel depths as plain unvalidated integers.
 */
package com.torrarel

data class ScreenInfo(
    val width: Int,
    val height: Int,
    val colorDepth: Int,
    val pixelDepth: Int,
    val availWidth: Int,
    val availHeight: Int
)
