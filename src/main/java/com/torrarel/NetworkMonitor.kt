/*
 * Records the web requests made by one attached WebView during a monitoring session, then turns
 * them into summaries and a set of Android dialogs for viewing, exporting and managing analysis
 * files. The caller attaches a WebView with setWebView and then calls startMonitoring, which
 * installs a WebViewClient and script hooks on it. The interceptor reports back through two
 * callbacks, which fill the request and alert lists only while isMonitoring is true.
 * stopMonitoring freezes those lists into a SessionData, saves it, and clears the flag. The
 * dialogs read the live session through getCurrentSession and read or write settings through
 * sessionSettings and the file manager.
 */
package com.torrarel

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID

/**
 * Holds the state of one monitoring session at a time. startMonitoring resets the state, and
 * stopMonitoring or getCurrentSession take snapshots of it. The context is used for dialogs,
 * toasts, the clipboard and files, so dialogs need a context that can show windows.
 */
class NetworkMonitor(private val context: Context) {
    
    private val networkLogger = NetworkLogger(context)
    private val privacyAnalyzer = PrivacyAnalyzer()
    private val analysisFileManager = AnalysisFileManager(context)
    /**
     * The interceptor receives bound references to the two handlers below, so every intercepted
     * request and alert comes back into this instance. Both handlers drop their input while
     * isMonitoring is false.
     */
    private val interceptor = NetworkInterceptor(context, ::handleRequestIntercepted, ::handleAlertGenerated)
    
    /**
     * Set to true only at the end of a successful startMonitoring, and back to false only at the
     * end of a successful stopMonitoring. If either method throws partway, the flag keeps its
     * previous value.
     */
    var isMonitoring = false
        private set
    /**
     * Epoch milliseconds recorded at each start. It stays 0 until the first startMonitoring call
     * and becomes the startTime of every SessionData built afterwards.
     */
    private var sessionStartTime = 0L
    /**
     * Rolling buffer of requests, oldest first. It is cleared at start, but not at stop, so after
     * a stop it still holds the last session's data until the next start.
     */
    private val currentSessionRequests = mutableListOf<NetworkRequest>()
    /**
     * Alerts are not capped the way requests are. Each one is handed to networkLogger.saveAlert
     * when monitoring stops.
     */
    private val currentSessionAlerts = mutableListOf<SecurityAlert>()
    
    /**
     * Read each time it is needed (bufferSize on each request, suspiciousAlerts on each alert,
     * fileLogging at stop), so a change made through updateSettings takes effect mid-session.
     */
    private var sessionSettings = MonitoringSettings()
    /**
     * Null until setWebView is called. With no WebView, startMonitoring still succeeds but
     * installs nothing, so no requests arrive.
     */
    private var webView: WebView? = null
    
    /**
     * Runs on every construction and overwrites the copy with the asset each time. The whole asset
     * is read into memory first. AssetManager.open throws if the asset is missing, and that makes
     * the constructor fail.
     */
    init {
        // Инструкция из assets кладётся туда, где её читает loadInstructionText
        java.io.File(context.filesDir.parent, "instructorKnopar1").writeBytes(context.assets.open("instructorKnopar1").use { it.readBytes() })
    }
    
    /**
     * Resets the session buffers and start time first, then wires the WebView, and sets
     * isMonitoring last. Requests reported during wiring are therefore ignored by
     * handleRequestIntercepted. A repeated call only logs a warning and keeps the running session.
     */
    fun startMonitoring() {
        if (isMonitoring) {
            Log.w("NetworkMonitor", "Monitoring already started")
            return
        }
        
        // If wiring throws, the buffers are already cleared and the start time is already set, but
        // isMonitoring stays false.
        try {
            sessionStartTime = System.currentTimeMillis()
            currentSessionRequests.clear()
            currentSessionAlerts.clear()
            
            // Настройка WebView для перехвата запросов
            setupWebViewInterceptor()
            
            // Внедрение JavaScript hooks
            webView?.let { interceptor.injectJavaScriptHooks(it) }
            
            isMonitoring = true
            
            Log.d("NetworkMonitor", "Network monitoring started")
            
        } catch (e: Exception) {
            Log.e("NetworkMonitor", "Error starting monitoring", e)
        }
    }
    
    /**
     * Returns the finished session, or null when monitoring was not running or when building or
     * saving the session failed. The snapshot is taken before the flag is cleared, so it includes
     * every request accepted up to this point.
     */
    fun stopMonitoring(): SessionData? {
        if (!isMonitoring) {
            Log.w("NetworkMonitor", "Monitoring not started")
            return null
        }
        
        try {
            val sessionEndTime = System.currentTimeMillis()
            // The end time is taken here, before any file work, so slow saving does not lengthen
            // the recorded session.
            val sessionData = createSessionData(sessionEndTime)
            
            // Сохранение сессии
            if (sessionSettings.fileLogging) {
                networkLogger.saveSessionToFile(sessionData)
            }
            
            // Сохранение алертов
            currentSessionAlerts.forEach { alert ->
                networkLogger.saveAlert(alert)
            }
            
            // This is reached only after every save has succeeded. If a save throws, the catch
            // returns null with isMonitoring still true, so the session keeps collecting.
            isMonitoring = false
            
            Log.d("NetworkMonitor", "Network monitoring stopped. Session saved.")
            
            return sessionData
            
        } catch (e: Exception) {
            Log.e("NetworkMonitor", "Error stopping monitoring", e)
            return null
        }
    }
    
    /**
     * Replaces any WebViewClient already set on the WebView, so that client's callbacks stop
     * running. It is installed at each start and is not removed at stop. After a stop, requests
     * still reach the interceptor but are dropped by the handlers.
     */
    private fun setupWebViewInterceptor() {
        webView?.webViewClient = object : WebViewClient() {
            // Reports every resource request to the interceptor and then returns null. A null
            // return lets WebView load the resource as usual, so monitoring observes traffic
            // without changing it.
            override fun shouldInterceptRequest(view: WebView?, request: android.webkit.WebResourceRequest?): android.webkit.WebResourceResponse? {
                request?.let { interceptor.interceptWebViewRequest(it) }
                return null // Не изменяем ответ
            }
            
            // The hooks are injected again after each page load, because navigating to a new page
            // discards scripts injected into the previous one.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                interceptor.injectJavaScriptHooks(view!!)
            }
        }
    }
    
    /**
     * Appends to the buffer and drops at most one oldest entry per call. Example: with bufferSize
     * 1000 and 1000 stored requests, the 1001st request makes the size 1001, which is greater than
     * 1000, so index 0 is removed and the size returns to 1000.
     */
    private fun handleRequestIntercepted(request: NetworkRequest) {
        if (!isMonitoring) return
        
        try {
            currentSessionRequests.add(request)
            
            // Ограничиваем размер буфера
            if (currentSessionRequests.size > sessionSettings.bufferSize) {
                // removeAt(0) shifts every remaining element, so each trim costs time in
                // proportion to the buffer size.
                currentSessionRequests.removeAt(0)
            }
            
            Log.d("NetworkMonitor", "Request intercepted: ${request.url}")
            
        } catch (e: Exception) {
            Log.e("NetworkMonitor", "Error handling intercepted request", e)
        }
    }
    
    /**
     * The alert is stored whether or not suspiciousAlerts is on. The setting only decides whether
     * showAlertNotification runs.
     */
    private fun handleAlertGenerated(alert: SecurityAlert) {
        if (!isMonitoring) return
        
        try {
            currentSessionAlerts.add(alert)
            
            // Сообщаем об алерте, если включено
            if (sessionSettings.suspiciousAlerts) {
                showAlertNotification(alert)
            }
            
            Log.d("NetworkMonitor", "Alert generated: ${alert.title}")
            
        } catch (e: Exception) {
            Log.e("NetworkMonitor", "Error handling generated alert", e)
        }
    }
    
    /**
     * The notification is only a warning written to the log with the alert's title and
     * description. No user-visible UI is shown.
     */
    private fun showAlertNotification(alert: SecurityAlert) {
        Log.w("NetworkMonitor", "SECURITY ALERT: ${alert.title} - ${alert.description}")
    }
    
    /**
     * Builds a snapshot from the current buffers. It uses a fresh random UUID on every call, so
     * two calls during one session produce two different ids. The suspicious count here includes
     * every request whose riskLevel is not LOW, which covers MEDIUM, HIGH and CRITICAL.
     */
    private fun createSessionData(endTime: Long): SessionData {
        val summary = createSessionSummary()
        
        return SessionData(
            UUID.randomUUID().toString(),
            sessionStartTime,
            endTime,
            currentSessionRequests.size,
            currentSessionRequests.count { it.suspicious.riskLevel != RiskLevel.LOW },
            currentSessionRequests.toList(),
            summary,
            null,
            SessionMetadata(
                "1.0",
                Build.VERSION.RELEASE,
                Build.MODEL,
                "1.0",
                sessionSettings,
                null
            )
        )
    }
    
    /**
     * Makes several passes over the same buffer, one per statistic. Counts are per request, while
     * the domain, method and violation lists are deduplicated with distinct and keep the order of
     * first appearance.
     */
    private fun createSessionSummary(): SessionSummary {
        val trackingRequests = currentSessionRequests.count { it.suspicious.isTracking }
        val fingerprintingRequests = currentSessionRequests.count { it.suspicious.isFingerprinting }
        val dataCollectionRequests = currentSessionRequests.count { it.suspicious.isDataCollection }
        
        // A URL that parses without a host, such as a data: URL, is counted under the literal host
        // "unknown".
        val trackingDomains = currentSessionRequests
            .filter { it.suspicious.isTracking }
            .map { Uri.parse(it.url).host ?: "unknown" }
            .distinct()
        
        val fingerprintingMethods = currentSessionRequests
            .flatMap { it.suspicious.fingerprintingMethods }
            .distinct()
        
        val privacyViolations = currentSessionRequests
            .flatMap { it.suspicious.privacyViolations }
            .distinct()
        
        val suspiciousDomains = currentSessionRequests
            .filter { it.suspicious.riskLevel != RiskLevel.LOW }
            .map { Uri.parse(it.url).host ?: "unknown" }
            .distinct()
        
        // Only risk levels that actually occur become keys. With 3 LOW requests and 1 HIGH
        // request, the map is {LOW=3, HIGH=1}, and MEDIUM and CRITICAL are absent rather than 0.
        val riskDistribution = currentSessionRequests
            .groupBy { it.suspicious.riskLevel }
            .mapValues { it.value.size }
        
        // Pairs of host and request count, highest count first, limited to 10 entries.
        // sortedByDescending is stable, so hosts with equal counts keep the order of their first
        // request.
        val topDomains = currentSessionRequests
            .map { Uri.parse(it.url).host ?: "unknown" }
            .groupingBy { it }
            .eachCount()
            .toList()
            .sortedByDescending { it.second }
            .take(10)
        
        // Requests without a response time are skipped, and an empty result gives 0.0 instead of
        // the NaN that average would return. Example: times 100 and 300 plus one null give 200.0.
        val averageResponseTime = currentSessionRequests.mapNotNull { it.responseTime }
            .takeIf { it.isNotEmpty() }?.average() ?: 0.0
        // Requests with a null size are left out of the total, so an empty buffer gives 0.
        val totalDataTransferred = currentSessionRequests.mapNotNull { it.responseSize }.sum()
        
        return SessionSummary(
            currentSessionRequests.size,
            currentSessionRequests.count { it.suspicious.riskLevel != RiskLevel.LOW },
            trackingRequests,
            fingerprintingRequests,
            dataCollectionRequests,
            trackingDomains,
            fingerprintingMethods,
            privacyViolations,
            suspiciousDomains,
            riskDistribution,
            topDomains,
            averageResponseTime,
            totalDataTransferred,
            null
        )
    }
    
    /**
     * Returns a snapshot only while monitoring. After stopMonitoring it returns null even though
     * the buffers still hold data, which is why the analysis and file-creation dialogs report that
     * there is nothing to show.
     */
    fun getCurrentSession(): SessionData? {
        return if (isMonitoring) {
            createSessionData(System.currentTimeMillis())
        } else null
    }
    
    /**
     * Takes the logger's overall statistics and overrides only the active flag with this
     * instance's live state.
     */
    fun getMonitoringStats(): MonitoringStats {
        return networkLogger.getOverallStats().copy(
            isMonitoringActive = isMonitoring
        )
    }
    
    /**
     * Requires an active session. Otherwise it shows the dialog that offers to start monitoring
     * and does not open the analysis view.
     */
    fun showAnalysisDialog() {
        val currentSession = getCurrentSession()
        if (currentSession == null) {
            showNoDataDialog()
            return
        }
        
        val dialog = Dialog(context).apply {
            setContentView(R.layout.dialog_network_analysis)
            window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        
        setupAnalysisDialog(dialog, currentSession)
        dialog.show()
    }
    
    /**
     * The header and stats cover every request in the snapshot, but the list shows only requests
     * above LOW. A session with only LOW requests therefore shows non-zero totals above an empty
     * list.
     */
    private fun setupAnalysisDialog(dialog: Dialog, sessionData: SessionData) {
        // Заголовок сессии
        val titleText = dialog.findViewById<TextView>(R.id.analysisTitle)
        // java.util.Date.toString formats the start time in the device's default time zone, using
        // a fixed English-style layout.
        titleText?.text = "Анализ сети - ${java.util.Date(sessionData.startTime)}"
        
        // Статистика
        val statsText = dialog.findViewById<TextView>(R.id.analysisStats)
        statsText?.text = buildStatsText(sessionData)
        
        // Список запросов
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.analysisRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        
        val filteredRequests = sessionData.requests.filter { 
            it.suspicious.riskLevel != RiskLevel.LOW 
        }
        
        // Tapping a row opens the per-request detail dialog for that request.
        val adapter = NetworkAnalysisAdapter(filteredRequests) { request ->
            showRequestDetails(request)
        }
        recyclerView?.adapter = adapter
        
        // Кнопки действий
        dialog.findViewById<Button>(R.id.copyAnalysisButton)?.setOnClickListener {
            // Reads the stats view's text when the button is pressed, not when the dialog was
            // built, and copies an empty string if the view is missing.
            val statsText = dialog.findViewById<TextView>(R.id.analysisStats)?.text?.toString() ?: ""
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = android.content.ClipData.newPlainText("Анализ сети", statsText)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Анализ скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
        }
        
        dialog.findViewById<Button>(R.id.instructorButton)?.setOnClickListener {
            showInstructorDialog(dialog)
        }
        
        dialog.findViewById<Button>(R.id.settingsButton)?.setOnClickListener {
            showSettingsDialog(dialog)
        }
    }
    
    /**
     * Shows the text copied into the app data directory by init. This dialog opens on top of the
     * analysis dialog and does not close it.
     */
    private fun showInstructorDialog(parentDialog: Dialog) {
        val dialog = Dialog(context).apply {
            setContentView(R.layout.dialog_network_instructor)
            window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        
        val scrollView = dialog.findViewById<ScrollView>(R.id.instructorScrollView)
        val textView = dialog.findViewById<TextView>(R.id.instructorTextView)
        
        // Загрузка инструкции из файла
        val instructionText = loadInstructionText()
        textView?.text = instructionText
        
        dialog.findViewById<Button>(R.id.closeInstructorButton)?.setOnClickListener {
            dialog.dismiss()
        }
        
        dialog.show()
    }
    
    /**
     * Reads the same path that init writes, with readText decoding UTF-8. Because init runs before
     * any instance exists, the not-found branch is reached only if the file was removed
     * afterwards. Read errors are shown in place of the text rather than thrown.
     */
    private fun loadInstructionText(): String {
        return try {
            val instructionFile = java.io.File(context.filesDir.parent, "instructorKnopar1")
            if (instructionFile.exists()) {
                instructionFile.readText()
            } else {
                "Инструкция не найдена. Файл instructorKnopar1 должен находиться в корне проекта."
            }
        } catch (e: Exception) {
            "Ошибка загрузки инструкции: ${e.message}"
        }
    }
    
    /**
     * Fills the dialog from a copy of the current monitoring settings plus the file manager's
     * stored settings. Nothing changes until the save button is pressed.
     */
    private fun showSettingsDialog(parentDialog: Dialog) {
        val dialog = Dialog(context).apply {
            setContentView(R.layout.dialog_network_settings)
            window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        
        val settings = getCurrentSettings()
        setupSettingsDialog(dialog, settings)
        
        dialog.show()
    }
    
    private fun setupSettingsDialog(dialog: Dialog, settings: MonitoringSettings) {
        // Основные настройки
        dialog.findViewById<Switch>(R.id.autoMonitoringSwitch)?.isChecked = settings.autoMonitoring
        dialog.findViewById<Switch>(R.id.fileLoggingSwitch)?.isChecked = settings.fileLogging
        dialog.findViewById<Switch>(R.id.suspiciousAlertsSwitch)?.isChecked = settings.suspiciousAlerts
        
        // Расширенные настройки
        dialog.findViewById<Switch>(R.id.trackingDetectionSwitch)?.isChecked = settings.trackingDetection
        dialog.findViewById<Switch>(R.id.fingerprintingDetectionSwitch)?.isChecked = settings.fingerprintingDetection
        dialog.findViewById<Switch>(R.id.privacyViolationDetectionSwitch)?.isChecked = settings.privacyViolationDetection
        
        // Уровень риска
        val riskThresholdRadioGroup = dialog.findViewById<RadioGroup>(R.id.riskThresholdRadioGroup)
        // The group has three buttons for four levels, so CRITICAL checks the HIGH button. Because
        // saving reads the button back, a CRITICAL threshold becomes HIGH after a save.
        when (settings.riskThreshold) {
            RiskLevel.LOW -> riskThresholdRadioGroup?.check(R.id.lowRiskRadio)
            RiskLevel.MEDIUM -> riskThresholdRadioGroup?.check(R.id.mediumRiskRadio)
            RiskLevel.HIGH -> riskThresholdRadioGroup?.check(R.id.highRiskRadio)
            RiskLevel.CRITICAL -> riskThresholdRadioGroup?.check(R.id.highRiskRadio)
        }
        
        // Настройки файлов анализа
        val fileSettings = analysisFileManager.getSettings()
        dialog.findViewById<Switch>(R.id.autoFileCreationSwitch)?.isChecked = fileSettings.autoFileCreation
        
        // Entries follow AnalysisFilePeriod.values() order. saveSettingsFromDialog indexes
        // values() by the selected position, so the two only line up while both use the same enum
        // order.
        val filePeriodSpinner = dialog.findViewById<Spinner>(R.id.filePeriodSpinner)
        val periodAdapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            AnalysisFilePeriod.values().map { it.displayName }
        )
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        filePeriodSpinner?.adapter = periodAdapter
        // If the stored period is not found, indexOf returns -1 and the selection call is given
        // that value.
        filePeriodSpinner?.setSelection(AnalysisFilePeriod.values().indexOf(fileSettings.filePeriod))
        
        val fileFormatSpinner = dialog.findViewById<Spinner>(R.id.fileFormatSpinner)
        val formatAdapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            AnalysisFileFormat.values().map { it.name }
        )
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fileFormatSpinner?.adapter = formatAdapter
        fileFormatSpinner?.setSelection(AnalysisFileFormat.values().indexOf(fileSettings.preferredFormat))
        
        dialog.findViewById<Switch>(R.id.autoDeleteSwitch)?.isChecked = fileSettings.autoDeleteEnabled
        dialog.findViewById<Switch>(R.id.showNotificationsSwitch)?.isChecked = fileSettings.showNotifications
        
        // Обновление SeekBar тексты
        val autoDeleteDaysText = dialog.findViewById<TextView>(R.id.autoDeleteDaysText)
        dialog.findViewById<SeekBar>(R.id.autoDeleteDaysSeekBar)?.setOnSeekBarChangeListener(AutoDeleteDaysSeekBarListener(autoDeleteDaysText))
        
        val maxFilesText = dialog.findViewById<TextView>(R.id.maxFilesText)
        dialog.findViewById<SeekBar>(R.id.maxFilesSeekBar)?.setOnSeekBarChangeListener(MaxFilesSeekBarListener(maxFilesText))
        
        val bufferSizeText = dialog.findViewById<TextView>(R.id.bufferSizeText)
        dialog.findViewById<SeekBar>(R.id.bufferSizeSeekBar)?.setOnSeekBarChangeListener(BufferSizeSeekBarListener(bufferSizeText))
        
        val logIntervalText = dialog.findViewById<TextView>(R.id.logIntervalText)
        dialog.findViewById<SeekBar>(R.id.logIntervalSeekBar)?.setOnSeekBarChangeListener(LogIntervalSeekBarListener(logIntervalText))
        
        // Значения ставятся после слушателей, чтобы подписи сразу показали их
        // Настройки производительности
        dialog.findViewById<SeekBar>(R.id.bufferSizeSeekBar)?.progress = settings.bufferSize
        // The bar works in whole seconds while the setting is in milliseconds. Example: 30000 ms
        // becomes progress 30, and a fractional part such as 1500 ms truncates to 1.
        dialog.findViewById<SeekBar>(R.id.logIntervalSeekBar)?.progress = (settings.logInterval / 1000).toInt()
        dialog.findViewById<SeekBar>(R.id.autoDeleteDaysSeekBar)?.progress = fileSettings.autoDeleteDays
        dialog.findViewById<SeekBar>(R.id.maxFilesSeekBar)?.progress = fileSettings.maxFilesWarning
        
        // Кнопки
        dialog.findViewById<Button>(R.id.saveSettingsButton)?.setOnClickListener {
            saveSettingsFromDialog(dialog)
            dialog.dismiss()
        }
        
        dialog.findViewById<Button>(R.id.manageFilesButton)?.setOnClickListener {
            showFileManagementDialog(dialog)
        }
    }
    
    /**
     * Each value falls back to its default when its view is missing. An unchecked or unknown radio
     * selection gives MEDIUM.
     */
    private fun saveSettingsFromDialog(dialog: Dialog) {
        val riskThreshold = when (dialog.findViewById<RadioGroup>(R.id.riskThresholdRadioGroup)?.checkedRadioButtonId) {
            R.id.lowRiskRadio -> RiskLevel.LOW
            R.id.mediumRiskRadio -> RiskLevel.MEDIUM
            R.id.highRiskRadio -> RiskLevel.HIGH
            else -> RiskLevel.MEDIUM
        }
        
        // exportFormat is always reset to "json", and excludedDomains to an empty list, so any
        // earlier values for those two fields are replaced on every save.
        val newSettings = MonitoringSettings(
            autoMonitoring = dialog.findViewById<Switch>(R.id.autoMonitoringSwitch)?.isChecked ?: true,
            fileLogging = dialog.findViewById<Switch>(R.id.fileLoggingSwitch)?.isChecked ?: true,
            suspiciousAlerts = dialog.findViewById<Switch>(R.id.suspiciousAlertsSwitch)?.isChecked ?: true,
            trackingDetection = dialog.findViewById<Switch>(R.id.trackingDetectionSwitch)?.isChecked ?: true,
            fingerprintingDetection = dialog.findViewById<Switch>(R.id.fingerprintingDetectionSwitch)?.isChecked ?: true,
            privacyViolationDetection = dialog.findViewById<Switch>(R.id.privacyViolationDetectionSwitch)?.isChecked ?: true,
            bufferSize = dialog.findViewById<SeekBar>(R.id.bufferSizeSeekBar)?.progress ?: 1000,
            logInterval = (dialog.findViewById<SeekBar>(R.id.logIntervalSeekBar)?.progress ?: 30) * 1000L,
            exportFormat = "json",
            excludedDomains = emptyList(),
            riskThreshold = riskThreshold
        )
        
        // The new settings take effect on the running session at once, for buffer trimming, alert
        // display and the fileLogging check at stop.
        updateSettings(newSettings)
        
        // Сохранение настроек файлов
        val fileSettings = AnalysisFileSettings(
            autoFileCreation = dialog.findViewById<Switch>(R.id.autoFileCreationSwitch)?.isChecked ?: true,
            filePeriod = AnalysisFilePeriod.values()[dialog.findViewById<Spinner>(R.id.filePeriodSpinner)?.selectedItemPosition ?: 0],
            preferredFormat = AnalysisFileFormat.values()[dialog.findViewById<Spinner>(R.id.fileFormatSpinner)?.selectedItemPosition ?: 0],
            autoDeleteEnabled = dialog.findViewById<Switch>(R.id.autoDeleteSwitch)?.isChecked ?: false,
            autoDeleteDays = dialog.findViewById<SeekBar>(R.id.autoDeleteDaysSeekBar)?.progress ?: 30,
            maxFilesWarning = dialog.findViewById<SeekBar>(R.id.maxFilesSeekBar)?.progress ?: 50,
            showNotifications = dialog.findViewById<Switch>(R.id.showNotificationsSwitch)?.isChecked ?: true
        )
        analysisFileManager.saveSettings(fileSettings)
    }
    
    /**
     * Lists the stored analysis files once, when the dialog opens. Actions that change files
     * dismiss this dialog instead of refreshing the list.
     */
    private fun showFileManagementDialog(parentDialog: Dialog) {
        val dialog = Dialog(context).apply {
            setContentView(R.layout.dialog_analysis_files)
            window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.analysisFilesRecyclerView)
        val filesList = analysisFileManager.getAnalysisFiles()
        
        // The first callback opens the content preview, and the second opens the option menu for
        // the same file.
        val adapter = AnalysisFilesAdapter(
            filesList,
            { fileInfo -> showFilePreview(fileInfo, dialog) },
            { fileInfo -> showFileContextMenu(fileInfo, dialog) }
        )
        
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        
        dialog.findViewById<Button>(R.id.createFileButton)?.setOnClickListener {
            createAnalysisFileFromCurrentSession(dialog)
        }
        
        dialog.findViewById<Button>(R.id.mergeFilesButton)?.setOnClickListener {
            showMergeFilesDialog(dialog)
        }
        
        dialog.findViewById<Button>(R.id.closeFilesButton)?.setOnClickListener {
            dialog.dismiss()
        }
        
        dialog.show()
    }
    
    /**
     * Needs an active session and writes a file from a single snapshot of it. Monitoring keeps
     * running afterwards. On success the file list dialog is dismissed.
     */
    private fun createAnalysisFileFromCurrentSession(parentDialog: Dialog) {
        val currentSession = getCurrentSession()
        if (currentSession != null) {
            val fileInfo = analysisFileManager.createAnalysisFile(listOf(currentSession))
            if (fileInfo != null) {
                Toast.makeText(context, "Файл '${fileInfo.fileName}' создан", Toast.LENGTH_SHORT).show()
                parentDialog.dismiss()
            } else {
                Toast.makeText(context, "Ошибка создания файла", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Нет данных для создания файла", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * The file manager hands the content to a callback. Posting to the main looper keeps the toast
     * and dialog creation on the UI thread whichever thread runs the callback. A null content is
     * reported as a load error.
     */
    private fun showFilePreview(fileInfo: AnalysisFileInfo, parentDialog: Dialog) {
        // Простой просмотр файла - показываем содержимое в диалоге
        try {
            // Вызываем асинхронный метод для получения содержимого файла
            analysisFileManager.getFileContent(fileInfo.fileName) { content ->
                // Выполняем в главном потоке
                Handler(Looper.getMainLooper()).post {
                    try {
                        if (content != null) {
                            showFileContentDialog(fileInfo, content, parentDialog)
                        } else {
                            Toast.makeText(context, "Ошибка загрузки файла", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(context, "Ошибка отображения файла: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Ошибка открытия файла: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * The item index passed as which is the position in options, so reordering the labels also
     * requires reordering the branches below.
     */
    private fun showFileContextMenu(fileInfo: AnalysisFileInfo, parentDialog: Dialog) {
        val options = arrayOf("Просмотреть содержимое", "Переименовать", "Отправить файл", "Удалить")
        android.app.AlertDialog.Builder(context)
            .setTitle(fileInfo.fileName)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showFilePreview(fileInfo, parentDialog)
                    1 -> showRenameFileDialog(fileInfo, parentDialog)
                    // Sharing is passed to the file manager, and no result is reported here.
                    2 -> analysisFileManager.shareFile(fileInfo.fileName)
                    3 -> showDeleteFileConfirmation(fileInfo, parentDialog)
                }
            }
            .show()
    }
    
    /**
     * The field starts with the current name. An empty or unchanged name (after trimming) closes
     * the prompt without any call or message.
     */
    private fun showRenameFileDialog(fileInfo: AnalysisFileInfo, parentDialog: Dialog) {
        val input = EditText(context)
        input.setText(fileInfo.fileName)
        
        android.app.AlertDialog.Builder(context)
            .setTitle("Переименовать файл")
            .setView(input)
            .setPositiveButton("Переименовать") { _, _ ->
                val newName = input.text.toString().trim()
                if (newName.isNotEmpty() && newName != fileInfo.fileName) {
                    if (analysisFileManager.renameFile(fileInfo.fileName, newName)) {
                        Toast.makeText(context, "Файл переименован", Toast.LENGTH_SHORT).show()
                        parentDialog.dismiss()
                    } else {
                        Toast.makeText(context, "Ошибка переименования", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
    
    private fun showDeleteFileConfirmation(fileInfo: AnalysisFileInfo, parentDialog: Dialog) {
        android.app.AlertDialog.Builder(context)
            .setTitle("Удалить файл")
            .setMessage("Вы уверены, что хотите удалить файл '${fileInfo.fileName}'?")
            .setPositiveButton("Удалить") { _, _ ->
                if (analysisFileManager.deleteFile(fileInfo.fileName)) {
                    Toast.makeText(context, "Файл удален", Toast.LENGTH_SHORT).show()
                    parentDialog.dismiss()
                } else {
                    Toast.makeText(context, "Ошибка удаления", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
    
    /**
     * Names are indexed by position in the checklist, and nothing starts checked. mutableSetOf
     * keeps insertion order, so the files are passed to the merge in the order they were checked,
     * and unchecking then rechecking a file moves it to the end.
     */
    private fun showMergeFilesDialog(parentDialog: Dialog) {
        val filesList = analysisFileManager.getAnalysisFiles()
        val fileNames = filesList.map { it.fileName }.toTypedArray()
        val selectedFiles = mutableSetOf<String>()
        
        android.app.AlertDialog.Builder(context)
            .setTitle("Выберите файлы для объединения")
            .setMultiChoiceItems(fileNames, null) { _, which, isChecked ->
                if (isChecked) {
                    selectedFiles.add(fileNames[which])
                } else {
                    selectedFiles.remove(fileNames[which])
                }
            }
            .setPositiveButton("Объединить") { _, _ ->
                if (selectedFiles.size >= 2) {
                    showMergeProgressDialog(selectedFiles.toList(), parentDialog)
                } else {
                    Toast.makeText(context, "Выберите минимум 2 файла", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
    
    /**
     * The dialog cannot be dismissed by the user. It closes only from the posts below, after the
     * merge thread finishes or fails.
     */
    private fun showMergeProgressDialog(selectedFiles: List<String>, parentDialog: Dialog) {
        val dialog = Dialog(context).apply {
            setContentView(R.layout.dialog_merge_progress)
            window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setCancelable(false)
        }
        
        val progressBar = dialog.findViewById<ProgressBar>(R.id.mergeProgressBar)
        val statusText = dialog.findViewById<TextView>(R.id.mergeStatusText)
        
        statusText?.text = "Объединение файлов..."
        // The bar's maximum is the file count, but its progress is not changed in this method.
        progressBar?.max = selectedFiles.size
        
        dialog.show()
        
        // Выполнение объединения в отдельном потоке
        Thread {
            try {
                // The output name includes the current epoch milliseconds, so merges made at
                // different milliseconds get different names.
                val newFileName = "merged_${System.currentTimeMillis()}.json"
                val mergedFile = analysisFileManager.mergeFiles(selectedFiles, newFileName)
                
                Handler(Looper.getMainLooper()).post {
                    dialog.dismiss()
                    if (mergedFile != null) {
                        Toast.makeText(context, "Файлы объединены в '$newFileName'", Toast.LENGTH_SHORT).show()
                        parentDialog.dismiss()
                    } else {
                        Toast.makeText(context, "Ошибка объединения файлов", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                Handler(Looper.getMainLooper()).post {
                    dialog.dismiss()
                    Toast.makeText(context, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
    
    /**
     * Shows at most 2000 characters. Example: a 5000-character file shows its first 2000
     * characters followed by a note giving the total of 5000, while the copy button still copies
     * all 5000.
     */
    private fun showFileContentDialog(fileInfo: AnalysisFileInfo, content: String, parentDialog: Dialog) {
        try {
            val dialog = Dialog(context).apply {
                setContentView(R.layout.dialog_file_content)
                window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            }
            
            val titleText = dialog.findViewById<TextView>(R.id.fileContentTitle)
            val contentText = dialog.findViewById<TextView>(R.id.fileContentText)
            val closeButton = dialog.findViewById<Button>(R.id.closeContentButton)
            
            titleText?.text = fileInfo.fileName
            val displayContent = if (content.length > 2000) {
                content.take(2000) + "\n\n... (показаны первые 2000 символов из ${content.length})"
            } else {
                content
            }
            contentText?.text = displayContent
            contentText?.setTextIsSelectable(true)
            
            val copyButton = dialog.findViewById<Button>(R.id.copyContentButton)
            copyButton?.setOnClickListener {
                try {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    val clip = android.content.ClipData.newPlainText("Анализ файла", content)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(context, "Содержимое скопировано в буфер обмена", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(context, "Ошибка копирования: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            
            closeButton?.setOnClickListener {
                dialog.dismiss()
            }
            
            dialog.show()
        } catch (e: Exception) {
            Toast.makeText(context, "Ошибка создания диалога: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Shows raw counts for requests, but for domains, methods and violations it shows how many
     * distinct entries the summary lists hold.
     */
    private fun buildStatsText(sessionData: SessionData): String {
        val builder = StringBuilder()
        
        builder.appendLine("Всего запросов: ${sessionData.totalRequests}")
        builder.appendLine("Подозрительных: ${sessionData.suspiciousRequests}")
        builder.appendLine("Отслеживающих: ${sessionData.summary.trackingRequests}")
        builder.appendLine("Снятие отпечатка: ${sessionData.summary.fingerprintingRequests}")
        builder.appendLine("Сбор данных: ${sessionData.summary.dataCollectionRequests}")
        builder.appendLine()
        builder.appendLine("Отслеживающие домены: ${sessionData.summary.trackingDomains.size}")
        builder.appendLine("Методы снятия отпечатка: ${sessionData.summary.fingerprintingMethods.size}")
        builder.appendLine("Нарушения приватности: ${sessionData.summary.privacyViolations.size}")
        
        return builder.toString()
    }
    
    /**
     * The tracking type, fingerprinting methods and privacy violations lines appear only when they
     * have a value, so a request without them gives a shorter text.
     */
    private fun showRequestDetails(request: NetworkRequest) {
        val details = buildString {
            appendLine("URL: ${request.url}")
            appendLine("Метод: ${request.method}")
            appendLine("Время: ${java.util.Date(request.timestamp)}")
            appendLine("Уровень риска: ${request.suspicious.riskLevel}")
            appendLine("Отслеживание: ${if (request.suspicious.isTracking) "Да" else "Нет"}")
            appendLine("Снятие отпечатка: ${if (request.suspicious.isFingerprinting) "Да" else "Нет"}")
            appendLine("Сбор данных: ${if (request.suspicious.isDataCollection) "Да" else "Нет"}")
            
            request.suspicious.trackingType?.let {
                appendLine("Тип отслеживания: $it")
            }
            
            if (request.suspicious.fingerprintingMethods.isNotEmpty()) {
                appendLine("Методы снятия отпечатка: ${request.suspicious.fingerprintingMethods.joinToString(", ")}")
            }
            
            if (request.suspicious.privacyViolations.isNotEmpty()) {
                appendLine("Нарушения приватности: ${request.suspicious.privacyViolations.joinToString(", ")}")
            }
        }
        
        // Показываем детали в диалоге
        val dialog = Dialog(context).apply {
            setContentView(R.layout.dialog_network_log)
            window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        
        dialog.findViewById<TextView>(R.id.networkLogTextView)?.apply {
            text = details
            setTextIsSelectable(true)
        }
        
        dialog.show()
    }
    
    /**
     * Passes the session and the configured export format to the logger and only logs whether a
     * result came back. Nothing is written or shown here.
     */
    private fun exportSessionData(sessionData: SessionData) {
        val exportData = networkLogger.exportSession(sessionData, sessionSettings.exportFormat)
        if (exportData != null) {
            Log.d("NetworkMonitor", "Session data exported")
        }
    }
    
    /**
     * The positive button starts monitoring but does not reopen the analysis dialog, so the user
     * has to open it again to see data.
     */
    private fun showNoDataDialog() {
        android.app.AlertDialog.Builder(context)
            .setTitle("Анализ сети")
            .setMessage("Мониторинг не активен. Начните мониторинг для анализа сетевой активности.")
            .setPositiveButton("Начать мониторинг") { _, _ ->
                startMonitoring()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
    
    /**
     * Stores a copy so the caller's instance and the stored settings are separate objects.
     */
    fun updateSettings(newSettings: MonitoringSettings) {
        this.sessionSettings = newSettings.copy()
    }
    
    /**
     * Returns a copy, so the only way to change the settings is through updateSettings.
     */
    fun getCurrentSettings(): MonitoringSettings {
        return sessionSettings.copy()
    }
    
    fun isMonitoringActive(): Boolean = isMonitoring
    
    /**
     * Counts the requests currently in the buffer, so the value is capped by bufferSize rather
     * than being the session total.
     */
    fun getCurrentRequestCount(): Int = currentSessionRequests.size
    
    /**
     * Alerts have no cap, so this is every alert accepted since the last start.
     */
    fun getCurrentAlertCount(): Int = currentSessionAlerts.size
    
    /**
     * Only stores the reference. The client and hooks are installed by startMonitoring, so a
     * WebView set during a running session is not intercepted until monitoring is stopped and
     * started again.
     */
    fun setWebView(webView: WebView) {
        this.webView = webView
    }
}
