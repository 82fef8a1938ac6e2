/*
 * Drives MainActivity under Robolectric, where the WebView does no real work, so the tests push
 * history, answer JavaScript calls and fire long presses by hand through its shadow. Selection and
 * fragment flows are chains of evaluateJavascript calls, and each step waits for an answerJs
 * before the next script is sent. The number and order of answerJs calls in a test must therefore
 * match the scripts the activity sends. Results are checked through loaded URLs, toasts, dialogs
 * and the JSON files written to the fragments folder.
 */
package com.torrarel

import android.app.AlertDialog
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // setup() runs the activity through create, start and resume, so every test begins with
        // the home page already requested.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs queued main-looper work such as posted callbacks and dialog changes; tests call it
     * after any step that hands work to the looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Ответ WebView на последний evaluateJavascript (в Robolectric его даёт тест)
    private fun answerJs(value: String) {
        // The shadow keeps only the most recent callback, so each answer goes to the last script
        // evaluated.
        shadowOf(activity.webView).lastEvaluatedJavascriptCallback.onReceiveValue(value)
        idle()
    }

    /**
     * The folder is expected to exist even when nothing was saved; the !! fails the test if it
     * doesn't.
     */
    private fun fragmentFiles() = File(activity.filesDir, "fragments").listFiles()!!.toList()

    // Долгое нажатие на странице (в Robolectric WebView не передаёт его слушателю сам)
    private fun longPress() = shadowOf(activity.webView).onLongClickListener.onLongClick(activity.webView)

    // Пункт меню выделения: текст выделения приходит ответом на JavaScript
    private fun selectionAction(id: Int, selection: String) {
        // The long press opens the action mode that is then handed to the menu callback.
        longPress()
        // A fresh callback is built here instead of reaching the one the activity registered; it
        // needs only the activity.
        val menu = SelectionActionModeCallback(activity)
        menu.onActionItemClicked(activity.actionMode, RoboMenuItem(id))
        // This first answer is the selected text as a JSON string literal, quotes included.
        answerJs(selection)
    }

    /**
     * A GET subframe request without headers, which is enough for the WebViewClient's interception
     * path.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    @Test
    fun browseOpensHomepageLoadsTypedUrlAndGoesBackAndForward() {
        val webView = shadowOf(activity.webView)
        assertEquals("https://homepage.example", webView.lastLoadedUrl)
        // The shadow knows only the history the test pushes, so each loaded page is pushed before
        // the test navigates.
        webView.pushEntryToHistory("https://homepage.example")

        activity.findViewById<android.widget.EditText>(R.id.urlInput).setText("example.org/a")
        activity.findViewById<android.view.View>(R.id.goButton).performClick()
        assertEquals("https://example.org/a", webView.lastLoadedUrl)
        webView.pushEntryToHistory("https://example.org/a")

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("https://homepage.example", activity.webView.url)
        activity.findViewById<android.view.View>(R.id.forwardButton).performClick()
        assertEquals("https://example.org/a", activity.webView.url)
    }

    @Test
    fun selectionMenuSearchesSelectedTextAndClosesItselfAfterSevenSeconds() {
        // The quotes around the JSON answer are stripped, and the space becomes %20 in the query.
        selectionAction(R.id.action_Google_Search, "\"privacy law\"")
        assertEquals("https://www.google.com/search?q=privacy%20law", shadowOf(activity.webView).lastLoadedUrl)

        longPress()
        assertNotNull(activity.actionMode)
        // Moving the looper clock on by seven seconds runs the delayed close, after which
        // actionMode is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertNull(activity.actionMode)
    }

    @Test
    fun selectionMenuWithEmptySelectionShowsTimedToastAndDoesNothing() {
        // An empty JSON string counts as no selection: a toast appears, no fragment file is
        // written and no page is loaded.
        selectionAction(R.id.action_fragment, "\"\"")
        assertEquals("Текст не был выделен", ShadowToast.getTextOfLatestToast())
        assertTrue(fragmentFiles().isEmpty())
        assertEquals("https://homepage.example", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun quickFragmentSavesSelectionContextAndMetadataThenOffersNote() {
        // Context size 20 is checked later both in the injected script and in the saved JSON.
        SettingsManager(activity).contextSize = 20
        activity.loadUrl("https://example.org/article")
        // Ответы JavaScript — строки JSON: перевод строки и кавычки приходят экранированными
        selectionAction(R.id.action_fragment, "\"важная\\nмысль\"")
        // This answers the second script, and only then does the activity send the context script
        // that the next line inspects.
        answerJs("\"важная\\nмысль\"")
        assertTrue(shadowOf(activity.webView).lastEvaluatedJavascript.contains("selectedIndex - 20"))
        // The context answer decodes to text with a real newline and inner quotes, as the
        // assertions below expect.
        answerJs("\"до важная\\nмысль: \\\"рост\\\"\"")

        // single() also checks that exactly one fragment file was written.
        val json = JSONObject(fragmentFiles().single().readText())
        assertEquals("важная\nмысль", json.getString("selectedText"))
        assertEquals("до важная\nмысль: \"рост\"", json.getString("contextText"))
        assertEquals("Общие", json.getString("category"))
        assertEquals("example.org", json.getJSONObject("metadata").getString("domain"))
        assertEquals(20, json.getInt("contextSize"))
        // The file name is built from the fragment's id.
        assertEquals(fragmentFiles().single().name, "fragment_${json.getString("id")}.json")

        // Быстрый режим предлагает заметку к сохранённому фрагменту
        val noteInput = ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.noteInput)
        // The note dialog opens with text that contains the fragment id.
        assertTrue(noteInput.text.contains(json.getString("id")))
    }

    @Test
    fun doubleClickModeAsksCategoryAndCanCreateOne() {
        // With fragmentMode on, the button asks for a category before any script runs.
        SettingsManager(activity).fragmentMode = true
        activity.handleFragmentButtonClick(activity.webView)
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(chooser).clickOnItem(1) // после «Общие»: «Новая категория…»
        val nameDialog = ShadowAlertDialog.getLatestAlertDialog()
        // The name dialog's custom view is the EditText itself.
        shadowOf(nameDialog).view.let { (it as android.widget.EditText).setText("Наука") }
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After the category is created, the selection answer and then an empty context answer
        // finish the save.
        answerJs("\"текст\"")
        answerJs("\"\"")

        // The new category is stored after the default one and is used for the saved fragment.
        assertEquals(listOf("Общие", "Наука"), FragmentManager(activity).getCategories())
        assertEquals("Наука", JSONObject(fragmentFiles().single().readText()).getString("category"))
    }

    @Test
    fun fragmentsDialogListsFiltersByCategoryViewsAndDeletes() {
        val fragments = FragmentManager(activity)
        fragments.addCategory("Наука")
        // Each save needs two answers, the selection and then the context, before the next save
        // may start; an empty context still saves.
        fragments.saveFragment(activity.webView, "Наука") { _, _ -> }
        answerJs("\"первый\"")
        answerJs("\"\"")
        fragments.saveFragment(activity.webView, "Общие") { _, _ -> }
        answerJs("\"второй\"")
        answerJs("\"\"")

        // Menu item id 1 opens the fragments dialog, which first lists both saves.
        shadowOf(activity).clickMenuItem(1)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.fragmentsRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        val filters = dialog.findViewById<android.widget.LinearLayout>(R.id.buttonContainer)
        filters.getChildAt(1).performClick() // «Общие», категория по умолчанию
        assertEquals(1, list.adapter!!.itemCount)

        // RecyclerView creates no rows until it is measured and laid out, so the test does both by
        // hand before clicking a row.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        val view = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(view).message.contains("второй"))

        // A long press and a confirmation delete the one fragment still shown, which empties the
        // filtered list while the other category's file stays.
        list.getChildAt(0).performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(1, fragmentFiles().size)
    }

    @Test
    fun networkLogShowsTheSessionRequests() {
        // Requests go straight to the client's interception hook, just as the WebView would call
        // it.
        val client = shadowOf(activity.webView).webViewClient
        client.shouldInterceptRequest(activity.webView, request("https://www.google-analytics.com/collect"))
        client.shouldInterceptRequest(activity.webView, request("https://example.org/page"))

        shadowOf(activity).clickMenuItem(3)
        val text = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.networkLogTextView).text
        // The log dialog opened by menu item id 3 counts both requests, but only the plain page's
        // risk tag is checked, as [LOW].
        assertTrue(text.contains("Запросов: 2"))
        assertTrue(text.contains("GET https://www.google-analytics.com/collect"))
        assertTrue(text.contains("GET https://example.org/page [LOW]"))
    }
}
