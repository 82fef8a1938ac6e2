/*
 * Holds one note file's name, path, size and last-modified time.
 */
package com.torrarel

data class NoteFile(
    val name: String, 
    val path: String, 
    val size: Long, 
    val lastModified: Long
)
