/*
 * Immutable value holding a file's name, path, size and modification time.
 */
package com.torrarel

data class FragmentFile(
    val name: String,
    val path: String,
    val size: Long,
    val lastModified: Long
)
