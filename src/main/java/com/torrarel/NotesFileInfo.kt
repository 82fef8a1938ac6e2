/*
 * Immutable summary of one saved notes file, used for listing.
 */
package com.torrarel

data class NotesFileInfo(
    val fileName: String,
    val filePath: String,
    val fileSize: Long,
    val notesCount: Int,
    val lastModified: Long,
    val createdDate: String
)
