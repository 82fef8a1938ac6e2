/*
 * Stores network-monitoring sessions and security alerts as JSON files in two directories under
 * the app's private files directory, and reads them back for listing, totals, export and age-based
 * deletion. Each session goes to its own file named from its start time, while alerts that fall in
 * the same second are appended to one shared JSON array file. Reading a session back restores only
 * its header counts and summary totals. Requests come back empty and metadata is filled with fixed
 * values. getOverallStats combines getAvailableSessions, loadSessionFromFile and getAlerts into
 * one result, and every public method turns failures into a log entry plus false, null, an empty
 * list or a count.
 */
package com.torrarel

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Класс для сохранения и загрузки данных мониторинга сети
 */
class NetworkLogger(private val context: Context) {
    
    /**
     * Holds one JSON file per saved session; getAvailableSessions, loadSessionFromFile and
     * cleanupOldFiles all resolve names against this directory.
     */
    private val monitoringDir = File(context.filesDir, "network_monitoring")
    /**
     * Holds alert files, each a JSON array of alerts whose timestamps format to the same second.
     */
    private val alertsDir = File(context.filesDir, "network_alerts")
    /**
     * The pattern has second resolution, so two sessions starting in the same second map to the
     * same file name, and writeText replaces the earlier file. The same pattern groups alerts into
     * shared files.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
    
    /**
     * Runs once per instance so the later File writes find their parent directories; the result of
     * mkdirs is not checked.
     */
    init {
        // Создаем директории если их нет
        if (!monitoringDir.exists()) {
            monitoringDir.mkdirs()
        }
        if (!alertsDir.exists()) {
            alertsDir.mkdirs()
        }
    }
    
    /**
     * Сохраняет данные сессии в файл
     */
    fun saveSessionToFile(sessionData: SessionData): Boolean {
        // Any failure while building JSON or writing is logged and reported as false rather than
        // thrown to the caller.
        return try {
            // For example, a session starting at 14:05:09 local time on some day yields a name
            // like session_<yyyy-MM-dd>_14-05-09.json in the default time zone.
            val fileName = "session_${dateFormat.format(Date(sessionData.startTime))}.json"
            val file = File(monitoringDir, fileName)
            
            val jsonData = convertSessionToJson(sessionData)
            file.writeText(jsonData)
            
            Log.d("NetworkLogger", "Session saved to: ${file.absolutePath}")
            true
        } catch (e: Exception) {
            Log.e("NetworkLogger", "Error saving session", e)
            false
        }
    }
    
    /**
     * Загружает данные сессии из файла
     */
    fun loadSessionFromFile(fileName: String): SessionData? {
        return try {
            // Resolves the name against monitoringDir, so callers pass bare names as returned by
            // getAvailableSessions.
            val file = File(monitoringDir, fileName)
            if (!file.exists()) {
                Log.w("NetworkLogger", "Session file not found: $fileName")
                // A missing file returns null directly with a warning; only read or parse errors
                // reach the catch.
                return null
            }
            
            val jsonContent = file.readText()
            // convertJsonToSession itself returns null on malformed content, so null here means
            // either a missing file or an unreadable one.
            convertJsonToSession(jsonContent)
        } catch (e: Exception) {
            Log.e("NetworkLogger", "Error loading session", e)
            null
        }
    }
    
    /**
     * Получает список доступных сессий
     */
    fun getAvailableSessions(): List<String> {
        return try {
            // listFiles returns null when the directory cannot be listed, which the elvis turns
            // into an empty list. Sorting names descending puts the newest session first, because
            // the zero-padded year-to-second pattern makes string order follow time order.
            monitoringDir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(".json") }
                ?.map { it.name }
                ?.sortedDescending()
                ?: emptyList()
        } catch (e: Exception) {
            Log.e("NetworkLogger", "Error getting sessions", e)
            emptyList()
        }
    }
    
    /**
     * Сохраняет предупреждение безопасности
     */
    fun saveAlert(alert: SecurityAlert): Boolean {
        return try {
            // All alerts whose timestamps format to the same second share one file, so this is a
            // read-modify-write of that file.
            val fileName = "alerts_${dateFormat.format(Date(alert.timestamp))}.json"
            val file = File(alertsDir, fileName)
            
            val jsonData = convertAlertToJson(alert)
            // An existing file is parsed as an array; if its content is not a JSON array, the
            // exception aborts the save and returns false, leaving the file unchanged.
            val existingData = if (file.exists()) {
                JSONArray(file.readText())
            } else {
                JSONArray()
            }
            
            // Re-parses the string from convertAlertToJson into an object so it nests as an object
            // inside the array rather than as a quoted string.
            existingData.put(JSONObject(jsonData))
            // Rewrites the whole file with two-space indentation; with one earlier alert in that
            // second, the file goes from one entry to two.
            file.writeText(existingData.toString(2))
            
            Log.d("NetworkLogger", "Alert saved to: ${file.absolutePath}")
            true
        } catch (e: Exception) {
            Log.e("NetworkLogger", "Error saving alert", e)
            false
        }
    }
    
    /**
     * Получает предупреждения за период
     */
    fun getAlerts(startTime: Long, endTime: Long): List<SecurityAlert> {
        return try {
            // Reads every alert file regardless of its name's time, then filters by each alert's
            // own timestamp. A period query therefore costs a full scan of the directory.
            alertsDir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(".json") }
                ?.flatMap { file ->
                    try {
                        val jsonArray = JSONArray(file.readText())
                        (0 until jsonArray.length()).mapNotNull { i ->
                            try {
                                val jsonObj = jsonArray.getJSONObject(i)
                                convertJsonToAlert(jsonObj.toString())
                            } catch (e: Exception) {
                                Log.w("NetworkLogger", "Error parsing alert", e)
                                null
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("NetworkLogger", "Error reading alerts file", e)
                        emptyList()
                    }
                }
                ?.filter { it.timestamp >= startTime && it.timestamp <= endTime }
                ?: emptyList()
        } catch (e: Exception) {
            Log.e("NetworkLogger", "Error getting alerts", e)
            emptyList()
        }
    }
    
    /**
     * Экспортирует данные в различные форматы
     */
    fun exportSession(sessionData: SessionData, format: String = "json"): String? {
        return try {
            // Matching is case-insensitive, so "CSV" and "csv" both produce the CSV form. An
            // unknown format and an exception both come back as null.
            when (format.lowercase()) {
                "json" -> convertSessionToJson(sessionData)
                "csv" -> convertSessionToCsv(sessionData)
                "txt" -> convertSessionToText(sessionData)
                else -> {
                    Log.w("NetworkLogger", "Unsupported format: $format")
                    null
                }
            }
        } catch (e: Exception) {
            Log.e("NetworkLogger", "Error exporting session", e)
            null
        }
    }
    
    /**
     * Получает статистику по всем сессиям
     */
    fun getOverallStats(): MonitoringStats {
        // Names come newest first; the monitoringStartTime branch below depends on that order.
        val sessions = getAvailableSessions()
        var totalRequests = 0
        var totalSuspicious = 0
        var totalDuration = 0L
        val topDomains = mutableMapOf<String, Int>()
        val riskDistribution = mutableMapOf<RiskLevel, Int>()
        
        // Each session file is loaded a second time here; loadSessionFromFile already returns null
        // on errors, so the outer catch guards the merging steps.
        sessions.forEach { sessionFile ->
            try {
                val loadedSession = loadSessionFromFile(sessionFile)
                if (loadedSession != null) {
                    totalRequests += loadedSession.totalRequests
                    totalSuspicious += loadedSession.suspiciousRequests
                    // A session without an end time counts as running until now, so its share of
                    // the total grows on each call.
                    totalDuration += (loadedSession.endTime ?: System.currentTimeMillis()) - loadedSession.startTime
                    
                    // Объединяем статистику по доменам
                    loadedSession.summary.topDomains.forEach { (domain, count) ->
                        topDomains[domain] = (topDomains[domain] ?: 0) + count
                    }
                    
                    // Объединяем распределение рисков
                    loadedSession.summary.riskDistribution.forEach { (risk, count) ->
                        riskDistribution[risk] = (riskDistribution[risk] ?: 0) + count
                    }
                }
            } catch (e: Exception) {
                Log.w("NetworkLogger", "Error processing session $sessionFile", e)
            }
        }
        
        // Takes every alert from time zero up to now; only the count is used.
        val allAlerts = getAlerts(0, System.currentTimeMillis())
        // Merged counts are summed per domain across sessions, e.g. a domain seen 3 times in one
        // session and 5 in another totals 8. The ten highest are kept, in descending order of
        // count.
        val topDomainsList = topDomains.toList().sortedByDescending { it.second }.take(10)
        
        // averageSessionDuration divides by the number of listed files, including any that failed
        // to load. For example, durations of 60,000 and 120,000 ms over two files give 90,000 ms.
        return MonitoringStats(
            totalSessions = sessions.size,
            totalRequests = totalRequests,
            totalSuspiciousRequests = totalSuspicious,
            totalAlerts = allAlerts.size,
            averageSessionDuration = if (sessions.isNotEmpty()) totalDuration / sessions.size else 0L,
            topDomains = topDomainsList,
            riskDistribution = riskDistribution,
            monitoringStartTime = if (sessions.isNotEmpty()) {
                // A load failure here yields 0 rather than failing the whole statistics call.
                try {
                    // Список идёт от новых к старым: начало мониторинга — у последней сессии
                    val firstSession = loadSessionFromFile(sessions.last())
                    firstSession?.startTime ?: 0L
                } catch (e: Exception) {
                    0L
                }
            } else 0L,
            isMonitoringActive = false
        )
    }
    
    /**
     * Очищает старые файлы
     */
    fun cleanupOldFiles(daysToKeep: Int = 30): Int {
        // The Int product days*24*60*60 is multiplied by 1000L, so the result is Long. 30 days
        // gives 2,592,000,000 ms before now.
        val cutoffTime = System.currentTimeMillis() - (daysToKeep * 24 * 60 * 60 * 1000L)
        var deletedCount = 0
        
        // Очищаем файлы мониторинга
        monitoringDir.listFiles()?.forEach { file ->
            if (file.lastModified() < cutoffTime) {
                // Age is judged by the file's last-modified time, not by the date in its name.
                // Appending an alert refreshes that time for the whole shared file.
                if (file.delete()) {
                    deletedCount++
                }
            }
        }
        
        // Очищаем файлы предупреждений
        alertsDir.listFiles()?.forEach { file ->
            if (file.lastModified() < cutoffTime) {
                if (file.delete()) {
                    deletedCount++
                }
            }
        }
        
        // The count covers both directories together; files whose delete call failed are not
        // counted.
        Log.d("NetworkLogger", "Cleaned up $deletedCount old files")
        return deletedCount
    }
    
    /**
     * Writes the full request list, but convertJsonToSession reads only the top-level counts and
     * part of the summary.
     */
    private fun convertSessionToJson(session: SessionData): String {
        val json = JSONObject().apply {
            put("sessionId", session.sessionId)
            put("startTime", session.startTime)
            // With org.json, putting a null value removes the key, so an unfinished session is
            // written without endTime; the loader checks has() before reading it.
            put("endTime", session.endTime)
            put("totalRequests", session.totalRequests)
            put("suspiciousRequests", session.suspiciousRequests)
            
            val requestsArray = JSONArray()
            session.requests.forEach { request ->
                requestsArray.put(convertRequestToJson(request))
            }
            put("requests", requestsArray)
            
            put("summary", convertSummaryToJson(session.summary))
            put("metadata", convertMetadataToJson(session.sessionMetadata))
        }
        
        // Indented by two spaces for readable files; exportSession returns the same string for the
        // json format.
        return json.toString(2)
    }
    
    private fun convertRequestToJson(request: NetworkRequest): JSONObject {
        return JSONObject().apply {
            put("id", request.id)
            put("timestamp", request.timestamp)
            put("url", request.url)
            put("method", request.method)
            // Converts the header map into a nested JSON object keyed by header name.
            put("headers", JSONObject(request.headers))
            put("body", request.body)
            put("responseCode", request.responseCode)
            // A null header map leaves the responseHeaders key absent, following the same
            // null-removal rule as endTime.
            put("responseHeaders", request.responseHeaders?.let { JSONObject(it) })
            put("responseSize", request.responseSize)
            put("responseTime", request.responseTime)
            put("referrer", request.referrer)
            put("origin", request.origin)
            put("isAjax", request.isAjax)
            put("isFetch", request.isFetch)
            put("isXHR", request.isXHR)
            put("isWebSocket", request.isWebSocket)
            put("isImage", request.isImage)
            put("isScript", request.isScript)
            put("isStylesheet", request.isStylesheet)
            put("suspicious", convertSuspiciousToJson(request.suspicious))
        }
    }
    
    private fun convertSuspiciousToJson(suspicious: SuspiciousInfo): JSONObject {
        return JSONObject().apply {
            put("isTracking", suspicious.isTracking)
            put("isFingerprinting", suspicious.isFingerprinting)
            put("isDataCollection", suspicious.isDataCollection)
            // The enum is stored by name so RiskLevel.valueOf can restore it when reading.
            put("riskLevel", suspicious.riskLevel.name)
            put("trackingType", suspicious.trackingType)
            put("fingerprintingMethods", JSONArray(suspicious.fingerprintingMethods))
            put("privacyViolations", JSONArray(suspicious.privacyViolations))
            put("suspiciousHeaders", JSONArray(suspicious.suspiciousHeaders))
            put("suspiciousDomains", JSONArray(suspicious.suspiciousDomains))
        }
    }
    
    private fun convertSummaryToJson(summary: SessionSummary): JSONObject {
        return JSONObject().apply {
            put("totalRequests", summary.totalRequests)
            put("suspiciousRequests", summary.suspiciousRequests)
            put("trackingRequests", summary.trackingRequests)
            put("fingerprintingRequests", summary.fingerprintingRequests)
            put("dataCollectionRequests", summary.dataCollectionRequests)
            put("trackingDomains", JSONArray(summary.trackingDomains))
            put("fingerprintingMethods", JSONArray(summary.fingerprintingMethods))
            put("privacyViolations", JSONArray(summary.privacyViolations))
            put("suspiciousDomains", JSONArray(summary.suspiciousDomains))
            put("averageResponseTime", summary.averageResponseTime)
            put("totalDataTransferred", summary.totalDataTransferred)
            
            // Stored as an object keyed by risk name; the loader rebuilds the map with
            // RiskLevel.valueOf on each key, so an unknown name makes the whole session load fail.
            val riskDistJson = JSONObject()
            summary.riskDistribution.forEach { (risk, count) ->
                riskDistJson.put(risk.name, count)
            }
            put("riskDistribution", riskDistJson)
            
            // Stored as an array of {domain, count} objects so the list order is kept; the loader
            // reads it back in the same order.
            val topDomainsArray = JSONArray()
            summary.topDomains.forEach { (domain, count) ->
                topDomainsArray.put(JSONObject().apply {
                    put("domain", domain)
                    put("count", count)
                })
            }
            put("topDomains", topDomainsArray)
        }
    }
    
    private fun convertMetadataToJson(metadata: SessionMetadata): JSONObject {
        return JSONObject().apply {
            put("appVersion", metadata.appVersion)
            put("androidVersion", metadata.androidVersion)
            put("deviceModel", metadata.deviceModel)
            put("monitoringVersion", metadata.monitoringVersion)
            put("notes", metadata.notes)
            
            // Nests the monitoring settings as their own object inside metadata; the loader does
            // not read them back and uses default MonitoringSettings instead.
            val settingsJson = JSONObject().apply {
                put("autoMonitoring", metadata.settings.autoMonitoring)
                put("fileLogging", metadata.settings.fileLogging)
                put("suspiciousAlerts", metadata.settings.suspiciousAlerts)
                put("trackingDetection", metadata.settings.trackingDetection)
                put("fingerprintingDetection", metadata.settings.fingerprintingDetection)
                put("privacyViolationDetection", metadata.settings.privacyViolationDetection)
                put("bufferSize", metadata.settings.bufferSize)
                put("logInterval", metadata.settings.logInterval)
                put("exportFormat", metadata.settings.exportFormat)
                put("excludedDomains", JSONArray(metadata.settings.excludedDomains))
                put("riskThreshold", metadata.settings.riskThreshold.name)
            }
            put("settings", settingsJson)
        }
    }
    
    private fun convertAlertToJson(alert: SecurityAlert): String {
        val json = JSONObject().apply {
            put("id", alert.id)
            put("timestamp", alert.timestamp)
            put("type", alert.type.name)
            put("severity", alert.severity.name)
            put("title", alert.title)
            put("description", alert.description)
            put("requestId", alert.requestId)
            put("domain", alert.domain)
            put("recommendation", alert.recommendation)
            put("isResolved", alert.isResolved)
        }
        // Compact string; saveAlert re-parses it into a JSONObject before appending it.
        return json.toString()
    }
    
    /**
     * Produces only a partial SessionData. Requests are empty, so a CSV export of a loaded session
     * has just its header line. Detail counts are zero, and metadata is fixed placeholder values.
     * Only ids, times, counts, riskDistribution and topDomains come from the file. Any missing
     * required key or unknown risk name returns null.
     */
    private fun convertJsonToSession(jsonContent: String): SessionData? {
        return try {
            val json = JSONObject(jsonContent)
            
            // Простое восстановление сессии
            SessionData(
                sessionId = json.getString("sessionId"),
                startTime = json.getLong("startTime"),
                endTime = if (json.has("endTime") && !json.isNull("endTime")) json.getLong("endTime") else null,
                totalRequests = json.getInt("totalRequests"),
                suspiciousRequests = json.getInt("suspiciousRequests"),
                requests = emptyList(), // Пока не восстанавливаем полные запросы
                summary = SessionSummary(
                    totalRequests = json.getInt("totalRequests"),
                    suspiciousRequests = json.getInt("suspiciousRequests"),
                    trackingRequests = 0,
                    fingerprintingRequests = 0,
                    dataCollectionRequests = 0,
                    trackingDomains = emptyList(),
                    fingerprintingMethods = emptyList(),
                    privacyViolations = emptyList(),
                    suspiciousDomains = emptyList(),
                    riskDistribution = json.getJSONObject("summary").getJSONObject("riskDistribution").let { risks ->
                        risks.keys().asSequence().associate { RiskLevel.valueOf(it) to risks.getInt(it) }
                    },
                    topDomains = json.getJSONObject("summary").getJSONArray("topDomains").let { domains ->
                        (0 until domains.length()).map { domains.getJSONObject(it).let { d -> d.getString("domain") to d.getInt("count") } }
                    },
                    averageResponseTime = 0.0,
                    totalDataTransferred = 0L,
                    uniqueIPs = null
                ),
                browserInfo = null,
                sessionMetadata = SessionMetadata(
                    appVersion = "1.0",
                    androidVersion = "Unknown",
                    deviceModel = "Unknown",
                    monitoringVersion = "1.0",
                    settings = MonitoringSettings(),
                    notes = null
                )
            )
        } catch (e: Exception) {
            Log.e("NetworkLogger", "Error converting JSON to SessionData", e)
            null
        }
    }
    
    /**
     * The nullable fields check has() together with isNull() because null values are omitted on
     * save. Missing required keys or unknown enum names throw and lead to null, which getAlerts
     * drops.
     */
    private fun convertJsonToAlert(jsonContent: String): SecurityAlert? {
        return try {
            val json = JSONObject(jsonContent)
            
            SecurityAlert(
                id = json.getString("id"),
                timestamp = json.getLong("timestamp"),
                type = AlertType.valueOf(json.getString("type")),
                severity = RiskLevel.valueOf(json.getString("severity")),
                title = json.getString("title"),
                description = json.getString("description"),
                requestId = if (json.has("requestId") && !json.isNull("requestId")) json.getString("requestId") else null,
                domain = if (json.has("domain") && !json.isNull("domain")) json.getString("domain") else null,
                recommendation = if (json.has("recommendation") && !json.isNull("recommendation")) json.getString("recommendation") else null,
                isResolved = json.getBoolean("isResolved")
            )
        } catch (e: Exception) {
            Log.e("NetworkLogger", "Error converting JSON to SecurityAlert", e)
            null
        }
    }
    
    /**
     * Only the URL column is quoted, with inner quotes doubled per CSV convention: a URL a"b
     * becomes "a""b". Other fields are written as they are.
     */
    private fun convertSessionToCsv(session: SessionData): String {
        val csv = StringBuilder()
        csv.appendLine("Timestamp,URL,Method,Risk Level,Tracking Type,Domain")
        
        session.requests.forEach { request ->
            val domain = Uri.parse(request.url).host ?: "unknown"
            csv.appendLine("${request.timestamp},\"${request.url.replace("\"", "\"\"")}\",${request.method},${request.suspicious.riskLevel},${request.suspicious.trackingType ?: "none"},$domain")
        }
        
        return csv.toString()
    }
    
    private fun convertSessionToText(session: SessionData): String {
        val text = StringBuilder()
        text.appendLine("=== СЕССИЯ МОНИТОРИНГА СЕТИ ===")
        text.appendLine("ID сессии: ${session.sessionId}")
        // Date's toString uses the default time zone and a fixed English-style layout, unlike the
        // file-name pattern.
        text.appendLine("Начало: ${Date(session.startTime)}")
        // An unfinished session prints a not-finished label instead of an end date.
        text.appendLine("Конец: ${session.endTime?.let { Date(it) } ?: "Не завершена"}")
        text.appendLine("Всего запросов: ${session.totalRequests}")
        text.appendLine("Подозрительных запросов: ${session.suspiciousRequests}")
        text.appendLine()
        
        text.appendLine("=== СВОДКА ===")
        text.appendLine("Отслеживающих доменов: ${session.summary.trackingDomains.size}")
        text.appendLine("Методов снятия отпечатка: ${session.summary.fingerprintingMethods.size}")
        text.appendLine("Нарушений приватности: ${session.summary.privacyViolations.size}")
        text.appendLine()
        
        // Each list section is written only when it has entries; the summary counts above are
        // printed even when zero.
        if (session.summary.trackingDomains.isNotEmpty()) {
            text.appendLine("=== ОТСЛЕЖИВАЮЩИЕ ДОМЕНЫ ===")
            session.summary.trackingDomains.forEach { domain ->
                text.appendLine("- $domain")
            }
            text.appendLine()
        }
        
        if (session.summary.fingerprintingMethods.isNotEmpty()) {
            text.appendLine("=== МЕТОДЫ СНЯТИЯ ОТПЕЧАТКА ===")
            session.summary.fingerprintingMethods.forEach { method ->
                text.appendLine("- $method")
            }
            text.appendLine()
        }
        
        return text.toString()
    }
}
