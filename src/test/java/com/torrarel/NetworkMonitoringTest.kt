/*
 * Tests network monitoring under Robolectric, first through the activity's analysis and settings
 * dialogs, then by calling the analyzer, interceptor, bridge, logger and file manager directly.
 * Requests enter through the WebViewClient's interception hook via feed, so start and session give
 * activities and sessions preloaded with the sample URLs. The small Dialog helpers find views,
 * click and read text, and each click drains the main looper so that posted work and new dialogs
 * exist before the next assertion. Work done on background threads, such as reading or merging
 * files, is awaited by polling with waitFor.
 */
package com.torrarel

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetworkMonitoringTest {
    /**
     * FileProvider keeps its roots in a static cache, and each test gets a new files folder, so
     * sharing would otherwise resolve against an earlier test's root.
     */
    @Before
    fun setUp() = clearFileProviderCache()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests expect HIGH risk for this URL and the next one, and LOW for the plain page.
     */
    private val tracker = "https://www.google-analytics.com/collect?tid=1"
    private val fingerprint = "https://cdn.example.org/canvas-fingerprint.js"
    private val plain = "https://example.org/"

    /**
     * Only the URL and the headers vary; it is always a GET subframe request with no gesture.
     */
    private fun req(url: String, headers: Map<String, String> = emptyMap()) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = headers
    }

    private fun feed(webView: WebView, vararg urls: String) =
        urls.forEach { shadowOf(webView).webViewClient.shouldInterceptRequest(webView, req(it)) }
    /**
     * The activity starts monitoring as part of setup, so these URLs are counted in its current
     * session.
     */
    private fun start(vararg urls: String): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { feed(it.webView, *urls) }
    /**
     * setWebView comes first so that feed reaches the client the monitor installed, and
     * startMonitoring comes before feed because requests are not counted outside monitoring.
     */
    private fun session(vararg urls: String): SessionData = WebView(app).let { webView ->
        NetworkMonitor(app).apply { setWebView(webView); startMonitoring(); feed(webView, *urls) }.getCurrentSession()!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun alert() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    private fun <T : View> Dialog.v(id: Int): T = findViewById(id)
    private fun Dialog.click(id: Int) = v<View>(id).performClick().also { idle() }
    private fun Dialog.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Clicks the positive button and drains the looper so the dialog's result is applied.
     */
    private fun AlertDialog.positive() = getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun clip() = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString()
    /**
     * A RecyclerView has no rows until it is measured and laid out, so a fixed 1080 by 1920 pass
     * is forced before the first row is taken.
     */
    private fun Dialog.row(id: Int): View = v<RecyclerView>(id).run {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        getChildAt(0)
    }
    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds in all, draining the looper each
     * time so results posted from worker threads reach the UI.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) { idle(); if (done()) return; Thread.sleep(50) }
        fail("не дождались")
    }
    private fun openAnalysis(a: MainActivity): Dialog = a.findViewById<View>(R.id.analysisButton).performClick().let { dialog() }
    private fun openSettings(a: MainActivity): Dialog = openAnalysis(a).click(R.id.settingsButton).let { dialog() }

    // Запросы WebView и моста, предупреждения, сохранение при закрытии
    @Test
    fun monitoringAnalysesRequestsAndSavesSessionOnClose() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The page script injected at startup reports requests through the AndroidNetworkBridge
        // interface.
        assertTrue(shadowOf(activity.webView).lastEvaluatedJavascript.contains("window.AndroidNetworkBridge.logRequest"))
        feed(activity.webView, tracker, fingerprint, plain)
        val bridge = shadowOf(activity.webView).getJavascriptInterface("AndroidNetworkBridge") as AndroidNetworkBridge
        // A POST fetch, a battery access and a localStorage write arrive through the bridge as the
        // page script would send them.
        bridge.logRequest("""{"url":"https://api.example.org/user/profile","method":"POST","type":"fetch"}""")
        bridge.logPrivacyAccess("""{"api":"battery","type":"privacy_access"}""")
        bridge.logStorageAccess("""{"action":"set","key":"uid","storage":"localStorage","type":"storage_access"}""")
        assertEquals(3, activity.networkMonitor.getCurrentAlertCount())

        // Destroying the activity ends the session and writes both the session and its alerts to
        // files.
        controller.pause().stop().destroy()
        val saved = JSONObject(File(activity.filesDir, "network_monitoring").listFiles()!!.single().readText())
        val requests = saved.getJSONArray("requests")
        // The four requests keep feed order: the three WebView URLs, then the bridge fetch at
        // MEDIUM with isFetch set.
        assertEquals(listOf("HIGH", "HIGH", "LOW", "MEDIUM"),
            (0 until requests.length()).map { requests.getJSONObject(it).getJSONObject("suspicious").getString("riskLevel") })
        assertTrue(requests.getJSONObject(3).getBoolean("isFetch"))
        val alerts = File(activity.filesDir, "network_alerts").listFiles()!!.flatMap { f ->
            JSONArray(f.readText()).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("type") } }
        }
        assertEquals(listOf("SUSPICIOUS_DOMAIN", "PRIVACY_VIOLATION", "DATA_COLLECTION"), alerts)
    }

    // Окно анализа
    @Test
    fun analysisDialogShowsStatsRequestsCopyAndInstructions() {
        val analysis = openAnalysis(start(fingerprint, plain)) // отслеживание без типа
        assertTrue(analysis.text(R.id.analysisTitle).startsWith("Анализ сети - "))
        val stats = analysis.text(R.id.analysisStats)
        // The fingerprint URL is both suspicious and tracking, so each of those counts is 1 out of
        // 2.
        assertTrue(stats, stats.contains("Всего запросов: 2\nПодозрительных: 1\nОтслеживающих: 1"))
        assertEquals("Отслеживание: да", analysis.row(R.id.analysisRecyclerView).findViewById<TextView>(R.id.requestTrackingText).text)
        analysis.row(R.id.analysisRecyclerView).performClick()
        // Clicking a request row opens its details with the URL and the method.
        assertTrue(dialog().text(R.id.networkLogTextView).contains("URL: $fingerprint\nМетод: GET"))

        analysis.click(R.id.copyAnalysisButton)
        // Copying puts exactly the statistics text on the clipboard.
        assertEquals(stats, clip())
        analysis.click(R.id.instructorButton)
        // The instructions dialog shows the asset file's text unchanged.
        assertEquals(app.assets.open("instructorKnopar1").reader().readText(), dialog().text(R.id.instructorTextView))
    }

    // Настройки мониторинга; настройки файлов переживают перезапуск
    @Test
    fun monitoringSettingsAreShownAndSaved() {
        val activity = start()
        var settings = openSettings(activity)
        // The defaults are a buffer of 1000 requests and medium risk.
        assertEquals("Размер буфера: 1000 запросов", settings.text(R.id.bufferSizeText))
        assertEquals(R.id.mediumRiskRadio, settings.v<RadioGroup>(R.id.riskThresholdRadioGroup).checkedRadioButtonId)

        settings.v<Switch>(R.id.fileLoggingSwitch).isChecked = false
        settings.v<SeekBar>(R.id.bufferSizeSeekBar).progress = 200
        // The interval bar is in seconds, so 60 is stored as 60_000 ms.
        settings.v<SeekBar>(R.id.logIntervalSeekBar).progress = 60
        settings.v<SeekBar>(R.id.maxFilesSeekBar).progress = 20
        settings.v<RadioButton>(R.id.highRiskRadio).performClick()
        // Spinner positions follow the ordinal order of AnalysisFileFormat.
        settings.v<Spinner>(R.id.fileFormatSpinner).setSelection(AnalysisFileFormat.CSV.ordinal)
        settings.click(R.id.saveSettingsButton)
        val saved = activity.networkMonitor.getCurrentSettings()
        assertEquals(listOf(false, 200, 60_000L, RiskLevel.HIGH), listOf(saved.fileLogging, saved.bufferSize, saved.logInterval, saved.riskThreshold))

        settings = openSettings(activity)
        assertFalse(settings.v<Switch>(R.id.fileLoggingSwitch).isChecked)
        assertEquals("Интервал записи: 60 секунд", settings.text(R.id.logIntervalText))
        assertEquals(R.id.highRiskRadio, settings.v<RadioGroup>(R.id.riskThresholdRadioGroup).checkedRadioButtonId)

        // A new activity reads the file format and the maximum file count back from preferences.
        settings = openSettings(start())
        assertEquals(AnalysisFileFormat.CSV.ordinal, settings.v<Spinner>(R.id.fileFormatSpinner).selectedItemPosition)
        assertEquals("Максимальное количество файлов: 20", settings.text(R.id.maxFilesText))
    }

    // Файлы анализа
    @Test
    fun analysisFilesAreCreatedViewedSentRenamedMergedAndDeleted() {
        val activity = start(tracker, plain)
        val settings = openSettings(activity)
        // Each call reopens the files dialog from the same settings dialog, so its list shows the
        // folder as it is at that moment.
        val files = { settings.click(R.id.manageFilesButton).let { dialog() } }
        val dir = File(activity.filesDir, "analysis_files")
        repeat(2) {
            files().click(R.id.createFileButton)
            assertTrue(toast(), toast().matches(Regex("Файл 'analysis_\\d+\\.json' создан")))
            // The pause keeps the two creation times apart, so the files get different names and a
            // clear order.
            SystemClock.sleep(1000)
        }
        // Sorting by name sorts by timestamp; the older file is then given an early modification
        // time so the newest-first list shows newest at the top.
        val (older, newest) = dir.listFiles()!!.sorted()
        older.setLastModified(1_000_000L)

        val list = files()
        assertEquals(newest.name, list.row(R.id.analysisFilesRecyclerView).findViewById<TextView>(R.id.fileNameText).text)
        list.row(R.id.analysisFilesRecyclerView).performClick()
        // The content is read on a worker thread, so the viewing dialog only appears after
        // polling.
        waitFor { dialog().findViewById<View>(R.id.fileContentText) != null }
        // Only the first 2000 characters are compared, because the displayed text only has to
        // start with them.
        assertTrue(dialog().text(R.id.fileContentText).startsWith(newest.readText().take(2000)))
        dialog().click(R.id.copyContentButton)
        assertEquals(newest.readText(), clip())

        list.row(R.id.analysisFilesRecyclerView).performLongClick()
        // Long-press item 2 sends the file through a chooser, and item 1 (below) renames it.
        shadowOf(alert()).clickOnItem(2)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        list.row(R.id.analysisFilesRecyclerView).performLongClick()
        shadowOf(alert()).clickOnItem(1)
        (shadowOf(alert()).view as EditText).setText("renamed.json")
        alert().positive()

        files().click(R.id.mergeFilesButton)
        // Both listed files are ticked for merging.
        shadowOf(alert()).clickOnItem(0)
        shadowOf(alert()).clickOnItem(1)
        alert().positive()
        waitFor { toast().startsWith("Файлы объединены") }
        val merged = dir.listFiles()!!.single { it.name.startsWith("merged_") }
        // Each input is a JSON file with one session, so the merged file holds two.
        assertEquals(2, JSONObject(merged.readText()).getJSONArray("sessions").length())

        files().row(R.id.analysisFilesRecyclerView).performLongClick()
        // The first row is now the merged file, the newest one; item 3 deletes it after
        // confirmation.
        shadowOf(alert()).clickOnItem(3)
        alert().positive()
        assertEquals(listOf(older.name, "renamed.json"), dir.list()!!.sorted())
    }

    // Запуск из окна анализа; вне мониторинга запросы не считаются; буфер; запись в файл
    @Test
    fun monitoringStartsFromAnalysisDialogAndFollowsSettings() {
        val activity = start()
        val monitor = activity.networkMonitor
        monitor.stopMonitoring()
        // Stopping when nothing is running returns null.
        assertNull(monitor.stopMonitoring())
        SystemClock.sleep(2000)
        feed(activity.webView, tracker)
        assertEquals(0, monitor.getCurrentRequestCount())
        activity.findViewById<View>(R.id.analysisButton).performClick()
        // With monitoring off, the analysis button asks first, and confirming starts monitoring.
        alert().positive()
        assertTrue(monitor.isMonitoring)

        // A buffer of 2 keeps only the last two requests, so the tracker that was fed first drops
        // out.
        monitor.updateSettings(MonitoringSettings(bufferSize = 2, fileLogging = false))
        feed(activity.webView, tracker, fingerprint, plain)
        assertEquals(listOf(fingerprint, plain), monitor.getCurrentSession()!!.requests.map { it.url })
        monitor.stopMonitoring()
        // After both stops there is still only one session file and one alert file.
        assertEquals(1, File(activity.filesDir, "network_monitoring").list()!!.size)
        assertEquals(1, File(activity.filesDir, "network_alerts").list()!!.size)
    }

    @Test
    fun privacyAnalyzerRisksAndDetections() {
        fun analyze(url: String, headers: Map<String, String> = emptyMap(), body: String? = null, fetch: Boolean = false) =
            PrivacyAnalyzer().analyzeRequest(NetworkRequest(url = url, method = "GET", headers = headers, body = body,
                responseCode = null, responseHeaders = null, responseSize = null, responseTime = null,
                suspicious = SuspiciousInfo(), browserData = null, referrer = null, origin = null, isFetch = fetch)).suspicious
        assertEquals(RiskLevel.LOW, analyze(plain).riskLevel)
        // A login path is enough for MEDIUM, and eleven headers together with a 1001-character
        // body also give MEDIUM.
        assertEquals(RiskLevel.MEDIUM, analyze("https://example.org/login").riskLevel)
        assertEquals(RiskLevel.MEDIUM, analyze(plain, (1..11).associate { "H$it" to "v" }, "x".repeat(1001)).riskLevel)
        assertEquals(RiskLevel.HIGH, analyze(tracker).riskLevel)
        // A canvas path to a user endpoint, sent as a fetch, reaches CRITICAL.
        assertEquals(RiskLevel.CRITICAL, analyze("https://example.org/canvas/user", fetch = true).riskLevel)

        // Battery and geolocation query parameters produce both fingerprinting methods and privacy
        // violations, while the device-id header is listed as suspicious.
        val info = analyze("https://mc.yandex.ru/watch?battery=1&geolocation=1", mapOf("X-Device-Id" to "42"))
        assertTrue(info.isTracking && info.isFingerprinting && !info.isDataCollection)
        assertEquals("yandex_metrica", info.trackingType)
        assertEquals(listOf("battery_fingerprinting", "geolocation_fingerprinting"), info.fingerprintingMethods)
        assertEquals(listOf("battery_access", "geolocation_access"), info.privacyViolations)
        assertEquals(listOf("X-Device-Id") to listOf("mc.yandex.ru"), info.suspiciousHeaders to info.suspiciousDomains)
        assertEquals("tracking_pixel", analyze("https://example.org/pixel.gif").trackingType)
        analyze("https://www.sport.com/").let { assertFalse(it.isTracking || it.suspiciousDomains.isNotEmpty()) } // «t.co» лишь внутри имени
    }

    @Test
    fun interceptorAndBridgeRaiseAlerts() {
        val requests = mutableListOf<NetworkRequest>()
        val alerts = mutableListOf<SecurityAlert>()
        val interceptor = NetworkInterceptor(app, { requests.add(it) }, { alerts.add(it) })
        interceptor.interceptWebViewRequest(req(plain))
        // Only the tracker raises an alert; its requestId points to the logged request, and the
        // X-Requested-With header marks that request as XHR and AJAX.
        interceptor.interceptWebViewRequest(req(tracker, mapOf("X-Requested-With" to "XMLHttpRequest")))
        assertEquals(listOf(AlertType.SUSPICIOUS_DOMAIN to "www.google-analytics.com"), alerts.map { it.type to it.domain })
        assertEquals(requests[1].id, alerts[0].requestId)
        assertTrue(requests[1].isXHR && requests[1].isAjax)
        alerts.clear()
        // Twenty more requests raise one frequency alert at HIGH, and the thirty that follow end
        // with one at MEDIUM.
        repeat(20) { interceptor.interceptWebViewRequest(req(plain)) }
        assertEquals(listOf(AlertType.FREQUENT_REQUESTS to RiskLevel.HIGH), alerts.map { it.type to it.severity })
        repeat(30) { interceptor.interceptWebViewRequest(req("https://example.org/p$it")) }
        assertEquals(AlertType.FREQUENT_REQUESTS to RiskLevel.MEDIUM, alerts.last().let { it.type to it.severity })

        // An xhr bridge request without a body keeps body null and flags the X-User-Id header.
        AndroidNetworkBridge(interceptor).logRequest("""{"url":"https://example.org/api","method":"POST","headers":{"X-User-Id":"7"},"type":"xhr"}""")
        with(requests.last()) { assertTrue(isXHR && !isFetch && body == null && suspicious.suspiciousHeaders == listOf("X-User-Id")) }
    }

    @Test
    fun networkLoggerSavesLoadsAlertsAndExports() {
        val logger = NetworkLogger(app)
        val session = session(tracker, plain)
        assertTrue(logger.saveSessionToFile(session))
        val loaded = logger.loadSessionFromFile(logger.getAvailableSessions().single())!!
        assertEquals(listOf(session.sessionId, 2, 1), listOf(loaded.sessionId, loaded.totalRequests, loaded.suspiciousRequests))
        assertNull(logger.loadSessionFromFile("missing.json"))
        // A copy started a minute earlier holds the same requests, so the overall stats take the
        // earlier start and double every count.
        val older = session.copy(sessionId = "older", startTime = session.startTime - 60_000, endTime = session.startTime - 30_000)
        assertTrue(logger.saveSessionToFile(older))
        val overall = logger.getOverallStats()
        assertEquals(older.startTime, overall.monitoringStartTime)
        assertEquals(session.summary.topDomains.map { it.first to 2 * it.second }.toSet(), overall.topDomains.toSet())
        assertEquals(session.summary.riskDistribution.mapValues { 2 * it.value }, overall.riskDistribution)

        val alert = SecurityAlert(type = AlertType.TRACKING_DETECTED, severity = RiskLevel.HIGH, title = "t",
            description = "d", requestId = null, domain = "example.org", recommendation = null)
        logger.saveAlert(alert)
        logger.saveAlert(alert.copy(id = "2"))
        // Alerts come back in the order they were saved.
        assertEquals(listOf(alert, alert.copy(id = "2")), logger.getAlerts(0, Long.MAX_VALUE))
        // A start bound one millisecond after the alerts' timestamp excludes both of them.
        assertTrue(logger.getAlerts(alert.timestamp + 1, Long.MAX_VALUE).isEmpty())

        // With no format given, the export is JSON.
        assertEquals(2, JSONObject(logger.exportSession(session)!!).getJSONArray("requests").length())
        val csv = logger.exportSession(session, "csv")!!.trim().lines()
        // The second CSV line is the first request, ending with the quoted URL, the method, the
        // risk level, the tracking type and the domain.
        assertTrue(csv[1].endsWith(",\"$tracker\",GET,HIGH,google_analytics,www.google-analytics.com"))
        // The format is matched regardless of case, so both "csv" and "TXT" work, while an unknown
        // one such as "xml" gives null.
        assertTrue(logger.exportSession(session, "TXT")!!.contains("=== ОТСЛЕЖИВАЮЩИЕ ДОМЕНЫ ===\n- www.google-analytics.com"))
        assertNull(logger.exportSession(session, "xml"))
    }

    @Test
    fun analysisFileManagerCreatesInEachFormat() {
        val manager = AnalysisFileManager(app)
        val sessions = listOf(session(tracker, plain), session(fingerprint))
        // Saving settings before each create switches the preferred format, and every file created
        // must report two sessions, three requests and two threats.
        val created = AnalysisFileFormat.values().map { format ->
            manager.saveSettings(AnalysisFileSettings(preferredFormat = format))
            manager.createAnalysisFile(sessions)?.also { assertEquals(listOf(2, 3, 2), listOf(it.sessionsCount, it.totalRequests, it.threatsDetected)) }
        }
        assertNull(created[AnalysisFileFormat.PDF.ordinal])
    }
}
