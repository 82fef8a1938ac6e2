/*
 * Holds flags for the date, time, domain and category parts. Only category defaults to off.
 */
package com.torrarel

data class NoteIdSettings(
    val includeDate: Boolean = true,
    val includeTime: Boolean = true, 
    val includeDomain: Boolean = true,
    val includeCategory: Boolean = false
)
