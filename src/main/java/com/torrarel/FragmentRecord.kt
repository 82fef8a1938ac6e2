/*
 * Holds one saved text fragment with its context, page metadata, category and creation time.
 */
package com.torrarel

data class FragmentRecord(
    val id: String,
    val selectedText: String,
    val contextText: String,
    val metadata: PageMetadata,
    val category: String,
    val createdAt: Long
)
