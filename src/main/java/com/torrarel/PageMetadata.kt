/*
 * Immutable record of a page's URL, title, domain, timestamp and date string.
 */
package com.torrarel

data class PageMetadata(
    val url: String,
    val title: String,
    val domain: String,
    val timestamp: Long,
    val dateTime: String
)
