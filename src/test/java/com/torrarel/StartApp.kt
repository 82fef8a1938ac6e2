/*
 * Starts MainActivity under Robolectric and, if the url system property is set and not blank,
 * types it into the address bar and presses go. It then prints the address bar text and the URL
 * the WebView last loaded.
 */
package com.torrarel

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Запуск приложения в Robolectric (не входит в обычный прогон тестов):
// mvn -q test -Dtest=StartApp -Durl=https://example.org
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        val urlInput = activity.findViewById<android.widget.EditText>(R.id.urlInput)
        System.getProperty("url")?.takeIf { it.isNotBlank() }?.let {
            urlInput.setText(it)
            activity.findViewById<android.widget.Button>(R.id.goButton).performClick()
        }
        println("Адресная строка: ${urlInput.text}")
        println("WebView: ${shadowOf(activity.webView).lastLoadedUrl}")
    }
}
