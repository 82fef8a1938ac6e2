package com.torrarel

/**
 * Данные браузера, которые видит страница
 */
data class BrowserData(
    val userAgent: String?,
    val screen: ScreenInfo?,
    val connection: ConnectionInfo?,
    val cookies: List<CookieInfo>
)
