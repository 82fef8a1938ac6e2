/*
 * Value for one listed file, which FilesAdapter shows with its fragment count.
 */
package com.torrarel

data class FragmentFileInfo(
    val fileName: String,
    val filePath: String,
    val fileSize: Long,
    val lastModified: Long,
    val fragmentCount: Int
)
