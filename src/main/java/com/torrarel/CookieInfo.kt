/*
 * Holds one cookie's fields, where only expires and sameSite may be null.
 */
package com.torrarel

data class CookieInfo(
    val name: String,
    val value: String,
    val domain: String,
    val path: String,
    val expires: Long?,
    val secure: Boolean,
    val httpOnly: Boolean,
    val sameSite: String?
)
