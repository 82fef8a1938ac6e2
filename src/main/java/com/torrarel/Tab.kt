/*
 * Holds one browser tab's URL and whether its favicon was loaded.
 */
package com.torrarel

data class Tab(
    val url: String,
    var faviconLoaded: Boolean = false
)
