/*
 * Manages the fragment JSON files kept in the app's private fragments folder. It backs them up to
 * a backups folder in external app storage and restores them from there, exports them into one
 * combined JSON file, and searches, counts, prunes and deletes unreadable ones. Every reader goes
 * through readFragmentText, and backups and restored fragments are written through encryptText,
 * falling back to plain text when it returns null. The methods share only the two folders and the
 * SecurityManager. Each catches its own exceptions and reports failure as null, false, zero or an
 * empty collection.
 */
package com.torrarel

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileManager(private val context: Context) {

    private val fragmentsDir = File(context.filesDir, "fragments")
    private val backupDir = File(context.getExternalFilesDir(null), "backups")
    private val securityManager = SecurityManager(context)

    /**
     * Created at construction so createBackup can write straight into the folder without creating
     * it itself.
     */
    init {
        if (!backupDir.exists()) {
            backupDir.mkdirs()
        }
    }

    // Фрагмент на диске может быть зашифрован (FragmentManager) — читаем его расшифрованным
    private fun readFragmentText(file: File): String = file.readText().let { securityManager.decryptText(it) ?: it }

    // Фрагменты файлов одним массивом; испорченный файл пропускается
    private fun readFragmentsArray(files: Array<File>): JSONArray {
        val fragmentsArray = JSONArray()
        files.forEach { file ->
            try {
                val fileContent = readFragmentText(file)
                val fileJson = JSONObject(fileContent)
                fragmentsArray.put(fileJson)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return fragmentsArray
    }

    /**
     * Создает резервную копию всех файлов
     */
    fun createBackup(): File? {
        try {
            // listFiles returns null when fragmentsDir is missing or not a folder, so the backup
            // ends with null instead of an empty copy.
            val files = fragmentsDir.listFiles() ?: return null
            // The fragments_backup_ prefix is what getBackupFiles filters on, so changing it here
            // hides new copies from that list.
            val backupFile = File(backupDir, "fragments_backup_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.json")

            val backupData = JSONObject().apply {
                put("backupDate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
                // Counts every listed file, including any that readFragmentsArray drops as
                // unreadable, so it can exceed the number of entries in fragments.
                put("totalFragments", files.size)
                put("fragments", readFragmentsArray(files))
            }

            // Копия шифруется так же, как фрагменты
            val backupText = backupData.toString(2)
            backupFile.writeText(securityManager.encryptText(backupText) ?: backupText)
            return backupFile

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Восстанавливает фрагменты из резервной копии
     */
    fun restoreFromBackup(backupFile: File): Boolean {
        return try {
            // Same fallback as readFragmentText: if decryptText yields null, the file text is
            // parsed as it stands.
            val backupContent = backupFile.readText().let { securityManager.decryptText(it) ?: it }
            val backupData = JSONObject(backupContent)
            // getJSONArray throws when the key is missing, which lands in the catch and returns
            // false before anything is deleted.
            val fragmentsArray = backupData.getJSONArray("fragments")
            // Все записи проверяются до очистки: испорченная копия не стирает текущие фрагменты
            for (i in 0 until fragmentsArray.length()) fragmentsArray.getJSONObject(i).getString("id")

            // Очищаем текущие фрагменты
            fragmentsDir.listFiles()?.forEach { it.delete() }

            // Восстанавливаем из резервной копии
            for (i in 0 until fragmentsArray.length()) {
                val fragmentJson = fragmentsArray.getJSONObject(i)
                val fragmentId = fragmentJson.getString("id")
                // The file name comes from the id, so id 42 becomes fragment_42.json, and entries
                // with duplicate ids overwrite each other and leave one file.
                val fragmentFile = File(fragmentsDir, "fragment_$fragmentId.json")
                // Canonical paths resolve segments such as ../ in the id. An entry whose file
                // would land outside fragmentsDir is skipped silently, and the restore still
                // returns true.
                if (!fragmentFile.canonicalPath.startsWith(fragmentsDir.canonicalPath + File.separator)) {
                    continue
                }
                val fragmentText = fragmentJson.toString(2)
                fragmentFile.writeText(securityManager.encryptText(fragmentText) ?: fragmentText)
            }

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Получает список всех резервных копий
     */
    fun getBackupFiles(): List<File> {
        return backupDir.listFiles()
            ?.filter { it.name.startsWith("fragments_backup_") }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()
    }

    /**
     * Удаляет старые фрагменты (старше указанного количества дней)
     */
    fun cleanupOldFragments(daysOld: Int): Int {
        return try {
            // Cutoff in milliseconds: daysOld 7 gives 7 × 86,400,000 = 604,800,000 ms before now,
            // and daysOld 0 removes any file modified before this instant.
            val cutoffTime = System.currentTimeMillis() - (daysOld * 24 * 60 * 60 * 1000L)
            var deletedCount = 0

            // Age comes from the file's modification time, not from anything stored in the
            // fragment JSON, and only successful deletes are counted.
            fragmentsDir.listFiles()?.forEach { file ->
                if (file.lastModified() < cutoffTime) {
                    if (file.delete()) {
                        deletedCount++
                    }
                }
            }

            deletedCount
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Экспортирует все данные в полный JSON
     */
    fun exportAllData(): File? {
        return try {
            // As in createBackup, a missing fragments folder gives null, not an empty export.
            val files = fragmentsDir.listFiles() ?: return null
            // Written to the root of the app's external files folder, next to backups, as plain
            // JSON without encryptText.
            val exportFile = File(context.getExternalFilesDir(null),
                "GRCK_Full_Export_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.json")

            val exportData = JSONObject().apply {
                put("exportType", "FULL_EXPORT")
                put("exportDate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
                put("browser", "TorraRel Browser")
                put("version", "1.0")
                put("totalFragments", files.size)

                // Статистика по категориям
                val categoryCount = mutableMapOf<String, Int>()
                // Each file is read and decrypted here for the stats and again by
                // readFragmentsArray below, and unreadable files are skipped in both passes.
                files.forEach { file ->
                    try {
                        val fileContent = readFragmentText(file)
                        val fileJson = JSONObject(fileContent)
                        // Entries without a category are counted under Общие: categories A, A and
                        // none give {A: 2, Общие: 1}.
                        val category = fileJson.optString("category", "Общие")
                        categoryCount[category] = categoryCount.getOrDefault(category, 0) + 1
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                put("categoryStats", JSONObject(categoryCount))

                put("fragments", readFragmentsArray(files))

                // Информация о системе
                put("systemInfo", JSONObject().apply {
                    put("totalFiles", files.size)
                    // Sum of byte lengths on disk, that is the stored (possibly encrypted) sizes
                    // rather than the length of the JSON text.
                    put("totalSize", files.sumOf { it.length() })
                })
            }

            exportFile.writeText(exportData.toString(2))
            exportFile

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Получает статистику по файлам
     */
    fun getFileStats(): Map<String, Any> {
        return try {
            // Unlike the other methods, a missing folder here yields zero counts instead of an
            // empty result.
            val files = fragmentsDir.listFiles() ?: emptyArray()
            // Only files matching the backup name prefix are counted, and both sizes are in bytes.
            val backups = getBackupFiles()

            mapOf(
                "totalFragments" to files.size,
                "totalSize" to files.sumOf { it.length() },
                "totalBackups" to backups.size,
                "backupSize" to backups.sumOf { it.length() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }

    /**
     * Поиск по содержимому файлов
     */
    fun searchFragments(query: String): List<File> {
        return try {
            val files = fragmentsDir.listFiles() ?: return emptyList()
            // Matches case-insensitively against the whole decrypted text, so JSON keys can match
            // as well as values, and results are sorted newest first.
            files.filter { file ->
                try {
                    val content = readFragmentText(file)
                    content.contains(query, ignoreCase = true)
                } catch (e: Exception) {
                    // An unreadable file simply counts as no match.
                    e.printStackTrace()
                    false
                }
            }.sortedByDescending { it.lastModified() }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Проверяет целостность данных
     */
    fun repairData(): Map<String, Int> {
        return try {
            val files = fragmentsDir.listFiles() ?: return emptyMap()
            var repaired = 0
            var deleted = 0

            // A file that can't be read or doesn't parse as a JSON object is deleted, and an empty
            // folder gives zero counts instead of an empty map.
            files.forEach { file ->
                try {
                    val content = readFragmentText(file)
                    JSONObject(content)
                    // Файл корректный, ничего не делаем
                } catch (e: Exception) {
                    // Файл поврежден, удаляем
                    if (file.delete()) {
                        // Only deletions that succeed are counted, so a file that can't be deleted
                        // stays in place and goes unreported.
                        deleted++
                    }
                }
            }

            mapOf(
                "repaired" to repaired,
                "deleted" to deleted
            )
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }
}
