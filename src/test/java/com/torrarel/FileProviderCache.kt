package com.torrarel

import androidx.core.content.FileProvider

// FileProvider keeps the roots of an earlier test's folders in a static cache: tests that send files clear it first
fun clearFileProviderCache() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}
