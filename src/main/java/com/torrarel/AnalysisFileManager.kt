/*
 * Keeps network-analysis files in an analysis_files folder under the app's files directory, with
 * their options in a separate preferences store. createAnalysisFile renders each session through
 * NetworkLogger in the preferred format and writes them all into one file. getAnalysisFiles and
 * createAnalysisFile both pass every file through fileInfo, which rereads the whole text to count
 * sessions, requests and threats. Reading, renaming, deleting, sharing and merging address files
 * by bare name inside the same folder. getFileContent is the one call that works off the calling
 * thread, and it reports back through a callback.
 */
package com.torrarel

import android.content.Context
import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Файлы анализа сети: создание из сессий, список, чтение, переименование, удаление, отправка, объединение
 */
class AnalysisFileManager(private val context: Context) {

    /**
     * Every file name below is resolved against this folder, and init creates it on construction.
     */
    private val analysisDir = File(context.filesDir, "analysis_files")
    private val prefs = context.getSharedPreferences("analysis_file_settings", Context.MODE_PRIVATE)
    /**
     * Used only by createAnalysisFile to render one session at a time in the chosen extension.
     */
    private val networkLogger = NetworkLogger(context)

    init {
        if (!analysisDir.exists()) {
            analysisDir.mkdirs()
        }
    }

    /**
     * A missing key falls back to the value of a fresh AnalysisFileSettings; the two enum fields
     * are stored by constant name and read back with valueOf.
     */
    fun getSettings(): AnalysisFileSettings {
        val defaults = AnalysisFileSettings()
        return AnalysisFileSettings(
            autoFileCreation = prefs.getBoolean("auto_file_creation", defaults.autoFileCreation),
            filePeriod = AnalysisFilePeriod.valueOf(prefs.getString("file_period", null) ?: defaults.filePeriod.name),
            preferredFormat = AnalysisFileFormat.valueOf(prefs.getString("preferred_format", null) ?: defaults.preferredFormat.name),
            autoDeleteEnabled = prefs.getBoolean("auto_delete_enabled", defaults.autoDeleteEnabled),
            autoDeleteDays = prefs.getInt("auto_delete_days", defaults.autoDeleteDays),
            maxFilesWarning = prefs.getInt("max_files_warning", defaults.maxFilesWarning),
            showNotifications = prefs.getBoolean("show_notifications", defaults.showNotifications)
        )
    }

    /**
     * Writes the same keys getSettings reads; apply() writes to disk in the background, but later
     * reads in the same process already see the new values.
     */
    fun saveSettings(settings: AnalysisFileSettings) {
        prefs.edit()
            .putBoolean("auto_file_creation", settings.autoFileCreation)
            .putString("file_period", settings.filePeriod.name)
            .putString("preferred_format", settings.preferredFormat.name)
            .putBoolean("auto_delete_enabled", settings.autoDeleteEnabled)
            .putInt("auto_delete_days", settings.autoDeleteDays)
            .putInt("max_files_warning", settings.maxFilesWarning)
            .putBoolean("show_notifications", settings.showNotifications)
            .apply()
    }

    /**
     * Only regular files are listed, and a folder that can't be listed gives an empty list; each
     * entry costs a full read in fileInfo, and the order is newest lastModified first.
     */
    fun getAnalysisFiles(): List<AnalysisFileInfo> {
        return (analysisDir.listFiles()?.filter { it.isFile } ?: emptyList())
            .map { fileInfo(it) }
            .sortedWith(AnalysisFilesNewestFirstComparator())
    }

    // Файл в предпочтительном формате; null, если формат не поддерживается экспортом сессий
    fun createAnalysisFile(sessions: List<SessionData>): AnalysisFileInfo? {
        return try {
            val format = getSettings().preferredFormat
            // The return inside map leaves createAnalysisFile with null as soon as any session
            // can't be exported in this extension, so no file is written.
            val parts = sessions.map { networkLogger.exportSession(it, format.extension) ?: return null }
            // JSON parts are parsed back and wrapped as an object with a sessions array, the shape
            // that fileInfo and mergeFiles look for; other formats are joined with newlines, so a
            // CSV file keeps one Timestamp header line per session.
            val content = if (format == AnalysisFileFormat.JSON) {
                JSONObject().put("sessions", JSONArray(parts.map { JSONObject(it) })).toString(2)
            } else {
                parts.joinToString("\n")
            }
            // The name carries the current time in milliseconds plus the extension, and formatOf
            // later reads that extension to choose the parser.
            val file = File(analysisDir, "analysis_${System.currentTimeMillis()}.${format.extension}")
            file.writeText(content)
            fileInfo(file)
        } catch (e: Exception) {
            Log.e("AnalysisFileManager", "Error creating analysis file", e)
            null
        }
    }

    // Чтение в фоновом потоке, результат передаётся в callback
    fun getFileContent(fileName: String, callback: (String?) -> Unit) {
        // The read and the callback both run on this new thread, so UI work inside the callback
        // has to be posted to the main thread; any read error passes null.
        Thread {
            val content = try {
                File(analysisDir, fileName).readText()
            } catch (e: Exception) {
                null
            }
            callback(content)
        }.start()
    }

    fun renameFile(oldName: String, newName: String): Boolean {
        val newFile = File(analysisDir, newName)
        // An existing target makes the result false without touching the source; otherwise the
        // result is whatever renameTo returns.
        return !newFile.exists() && File(analysisDir, oldName).renameTo(newFile)
    }

    fun deleteFile(fileName: String): Boolean = File(analysisDir, fileName).delete()

    fun shareFile(fileName: String) {
        val file = File(analysisDir, fileName)
        // The MIME type follows the extension, and unknown extensions are sent as TXT.
        context.shareFile(file, formatOf(file).mimeType, "Отправить файл анализа")
    }

    // Сессии JSON-файлов объединяются в один массив, текст остальных файлов сохраняется как есть
    fun mergeFiles(fileNames: List<String>, newFileName: String): File? {
        // Each input is tried as an object with a sessions array, and its entries are appended in
        // input order; a file without one is kept whole as a string under texts. For example, two
        // JSON files with one session each give two sessions and no texts key. A missing input
        // throws, so the whole merge returns null; an existing file named newFileName is
        // overwritten.
        return try {
            val sessions = JSONArray()
            val texts = JSONArray()
            fileNames.forEach { name ->
                val text = File(analysisDir, name).readText()
                // A parse failure here only means the file is not in the JSON shape, so it is not
                // treated as an error.
                val fileSessions = try { JSONObject(text).getJSONArray("sessions") } catch (e: Exception) { null }
                if (fileSessions != null) {
                    for (i in 0 until fileSessions.length()) sessions.put(fileSessions.get(i))
                } else {
                    texts.put(text)
                }
            }
            val merged = JSONObject().put("mergedFrom", JSONArray(fileNames)).put("sessions", sessions)
            if (texts.length() > 0) merged.put("texts", texts)
            File(analysisDir, newFileName).apply { writeText(merged.toString(2)) }
        } catch (e: Exception) {
            Log.e("AnalysisFileManager", "Error merging files", e)
            null
        }
    }

    /**
     * The extension must match a format's extension exactly, case included; anything else is
     * treated as TXT.
     */
    private fun formatOf(file: File): AnalysisFileFormat =
        AnalysisFileFormat.values().firstOrNull { it.extension == file.extension } ?: AnalysisFileFormat.TXT

    // Число сессий, запросов и угроз читается из содержимого файла в его формате
    private fun fileInfo(file: File): AnalysisFileInfo {
        val format = formatOf(file)
        val text = file.readText()
        var sessions = 0
        var requests = 0
        var threats = 0
        when (format) {
            // If the JSON can't be parsed, all three counts stay at zero and the problem is only
            // logged.
            AnalysisFileFormat.JSON -> try {
                val array = JSONObject(text).getJSONArray("sessions")
                sessions = array.length()
                for (i in 0 until array.length()) {
                    // optInt gives 0 when a session lacks the key.
                    requests += array.getJSONObject(i).optInt("totalRequests")
                    threats += array.getJSONObject(i).optInt("suspiciousRequests")
                }
            } catch (e: Exception) {
                Log.w("AnalysisFileManager", "Unreadable analysis file ${file.name}", e)
            }
            // A line starting with Timestamp, is a header and counts as one session. Every other
            // non-blank line is one request, and it is a threat when its third field from the end
            // is not LOW: a line ending ,GET,HIGH,google_analytics,host has HIGH there, so it
            // counts.
            AnalysisFileFormat.CSV -> text.lines().filter { it.isNotBlank() }.forEach { line ->
                if (line.startsWith("Timestamp,")) {
                    sessions++
                } else {
                    requests++
                    val fields = line.split(",")
                    if (fields.size >= 3 && fields[fields.size - 3] != RiskLevel.LOW.name) threats++
                }
            }
            else -> {
                // TXT and any other format count each session heading, then sum the numbers that
                // follow the request and suspicious labels.
                sessions = Regex("=== СЕССИЯ МОНИТОРИНГА СЕТИ ===").findAll(text).count()
                requests = Regex("Всего запросов: (\\d+)").findAll(text).sumOf { it.groupValues[1].toInt() }
                threats = Regex("Подозрительных запросов: (\\d+)").findAll(text).sumOf { it.groupValues[1].toInt() }
            }
        }
        // The period is the current setting, not something read from the file.
        return AnalysisFileInfo(
            file.name, file.absolutePath, file.length(), file.lastModified(),
            sessions, requests, threats, format, getSettings().filePeriod
        )
    }
}
