/*
 * Shares a file with other apps through the system chooser, using a content URI from the app's
 * FileProvider.
 */
package com.torrarel

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

// Отправка файла через системное меню (FileProvider приложения)
fun Context.shareFile(file: File, mimeType: String, title: String) {
    // The authority must match a provider declared as the package name plus ".fileprovider".
    // FileProvider throws IllegalArgumentException for a file outside its configured paths.
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, file.name)
        // Without this flag, the receiving app could not open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, title))
}
