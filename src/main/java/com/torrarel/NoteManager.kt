/*
 * Keeps notes taken while browsing in a WebView as one JSON file per note under the app's private
 * "notes" folder, optionally run through SecurityManager encryption, and keeps categories as empty
 * ".txt" files whose names are the category names. A note records its category only inside its own
 * JSON. Counting, filtering, moving and renaming by category therefore read and parse every note
 * file through readNote. Saving goes saveNote → createNoteRecord → generateNoteId →
 * saveNoteToFile. The init block must run first so that both folders exist before any read or
 * write.
 */
package com.torrarel

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

class NoteManager(private val context: Context) {

    private val notesDir = File(context.filesDir, "notes")
    private val categoriesDir = File(context.filesDir, "note_categories")
    private val settingsManager = SettingsManager(context)
    private val securityManager = SecurityManager(context)

    /**
     * Runs on every construction, so a default category file that was deleted comes back the next
     * time a NoteManager is created.
     */
    init {
        if (!notesDir.exists()) {
            notesDir.mkdirs()
        }
        if (!categoriesDir.exists()) {
            categoriesDir.mkdirs()
        }
        initializeDefaultCategories()
    }

    /**
     * Only missing files are created, so an existing category file is never overwritten.
     */
    private fun initializeDefaultCategories() {
        val defaultCategories = listOf("Общие", "Работа", "Личное", "Идеи")
        defaultCategories.forEach { category ->
            val file = File(categoriesDir, "$category.txt")
            if (!file.exists()) {
                file.writeText("")
            }
        }
    }

        private fun createNoteRecord(
        noteText: String,
        webView: WebView,
        category: String
    ): NoteRecord {

        // This label is used both when the URL has no host and when parsing the URL throws.
        val unknownSite = "Неизвестный сайт"
        val timestamp = System.currentTimeMillis()
        val dateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timestamp))

        // The id is built from the same timestamp as createdAt, so the date and time parts of the
        // id match the stored dateTime.
        val id = generateNoteId(webView, timestamp, category)

        return NoteRecord(
            id = id,
            createdAt = dateTime,
            noteText = noteText,
            metadata = NoteMetadata(
                url = webView.url ?: "",
                title = webView.title ?: "Без названия",
                domain = try { Uri.parse(webView.url).host ?: unknownSite } catch (e: Exception) { unknownSite },
                timestamp = timestamp,
                dateTime = dateTime
            ),
            category = category
        )
    }

    /**
     * Joins the enabled parts with "_" in a fixed order: the constant prefix, then date, time,
     * domain, category and finally 8 random characters. For example, with only includeCategory on
     * and category "Работа", the id is "GRCK_Рабо_" followed by the first 8 characters of a random
     * UUID. The id is also used as the note's file name.
     */
    private fun generateNoteId(webView: WebView, timestamp: Long, category: String): String {
        val noteSettings = settingsManager.noteIdSettings
        val idParts = mutableListOf("GRCK")

        if (noteSettings.includeDate) {
            val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(timestamp))
            idParts.add(date)
        }

        if (noteSettings.includeTime) {
            val time = SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date(timestamp))
            idParts.add(time)
        }

        if (noteSettings.includeDomain) {
            val domain = try {
                // Dots are removed before the 8-character cut. A null URL or a missing host gives
                // "unknown".
                Uri.parse(webView.url).host?.replace(".", "")?.take(8) ?: "unknown"
            } catch (e: Exception) {
                "unknown"
            }
            idParts.add(domain)
        }

        if (noteSettings.includeCategory) {
            idParts.add(category.take(4))
        }

        // The first 8 characters of a random UUID are hex digits, so even when every other part
        // matches, two ids differ in this last part.
        val uniquePart = UUID.randomUUID().toString().substring(0, 8)
        idParts.add(uniquePart)

        return idParts.joinToString("_")
    }

    /**
     * Returns false instead of throwing, so saveNote can report the failure through its callback.
     */
    private fun saveNoteToFile(note: NoteRecord): Boolean {
        return try {
            val fileName = "${note.id}.json"
            val file = File(notesDir, fileName)

            val jsonObject = JSONObject()
            jsonObject.put("id", note.id)
            jsonObject.put("createdAt", note.createdAt)
            jsonObject.put("noteText", note.noteText)
            jsonObject.put("category", note.category)

            val metadataObject = JSONObject()
            metadataObject.put("url", note.metadata.url)
            metadataObject.put("title", note.metadata.title)
            metadataObject.put("domain", note.metadata.domain)
            metadataObject.put("timestamp", note.metadata.timestamp)
            metadataObject.put("dateTime", note.metadata.dateTime)
            jsonObject.put("metadata", metadataObject)

            // The user fields are added only when their show flag is set. An empty name or email
            // is replaced by the settings' default value.
            if (settingsManager.showUserName) {
                jsonObject.put("userName", settingsManager.userName.ifEmpty { settingsManager.defaultUserName })
            }

            if (settingsManager.showUserEmail) {
                jsonObject.put("userEmail", settingsManager.userEmail.ifEmpty { settingsManager.defaultUserEmail })
            }

            if (settingsManager.showUserOutline) {
                jsonObject.put("userOutline", settingsManager.userNotes)
            }

            // Шифруем содержимое, если включено
            val content = if (securityManager.isEncryptionEnabled()) {
                val plainJson = jsonObject.toString(2)
                // If encryptText returns null, the readable JSON is written instead, so the note
                // is still saved.
                securityManager.encryptText(plainJson) ?: jsonObject.toString(2)
            } else {
                jsonObject.toString(2)
            }

            file.writeText(content)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun saveNote(
        noteText: String,
        webView: WebView,
        category: String = "Общие",
        callback: (Boolean, String) -> Unit
    ) {
        try {
            // A text made only of whitespace is rejected before any record or file is created.
            if (noteText.trim().isEmpty()) {
                callback(false, "Текст заметки не может быть пустым")
                return
            }

            val note = createNoteRecord(noteText, webView, category.ifEmpty { settingsManager.defaultCategory }) // "" — пункт «По умолчанию»
            val success = saveNoteToFile(note)
            if (success) {
                callback(true, "Заметка сохранена: ${note.id}")
            } else {
                callback(false, "Ошибка сохранения заметки")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback(false, "Ошибка: ${e.message}")
        }
    }

    /**
     * Lists only ".json" files, newest first by file modification time. If the folder cannot be
     * listed, the result is an empty list.
     */
    fun getNotesList(): List<NoteFile> {
        return try {
            val notes = mutableListOf<NoteFile>()
            val files = notesDir.listFiles()?.filter { it.isFile && it.name.endsWith(".json") } ?: emptyList()
            for (file in files) {
                notes.add(NoteFile(file.name, file.absolutePath, file.length(), file.lastModified()))
            }
            notes.sortedByDescending { it.lastModified }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun readNote(fileName: String): String? {
        return try {
            val file = File(notesDir, fileName)
            if (!file.exists()) return null

            val content = file.readText()
            // When decryption returns null, the raw file content is returned. This lets notes
            // saved without encryption still be read after encryption is turned on.
            if (securityManager.isEncryptionEnabled()) {
                securityManager.decryptText(content) ?: content
            } else {
                content
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the result of File.delete, so a file that does not exist also gives false.
     */
    fun deleteNote(fileName: String): Boolean {
        return try {
            val file = File(notesDir, fileName)
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getCategoryNames(): List<String> {
        return try {
            categoriesDir.listFiles()?.toList()
                ?.filter { it.isFile && it.name.endsWith(".txt") }
                ?.map { it.name.removeSuffix(".txt") }
                ?.sorted() ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * The name is used directly as a file name. Returns false if the category already exists.
     */
    fun addCategory(categoryName: String): Boolean {
        return try {
            val categoryFile = File(categoriesDir, "$categoryName.txt")
            if (!categoryFile.exists()) {
                categoryFile.writeText("")
                true
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Notes are moved to the default category before the category file is removed. Their category
     * field is rewritten whether or not the delete then succeeds.
     */
    fun deleteCategory(categoryName: String): Boolean {
        return try {
            val categoryFile = File(categoriesDir, "$categoryName.txt")
            moveNotes(categoryName, settingsManager.defaultCategory)
            categoryFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Each matching note is read and parsed twice: once to filter and once to build the record. A
     * note without a "category" field counts as "Общие". Notes that cannot be read or parsed are
     * skipped.
     */
    fun getNotesByCategory(categoryName: String): List<NoteRecord> {
        return try {
            getNotesList().filter {
                try {
                    val content = readNote(it.name)
                    content != null && JSONObject(content).optString("category", "Общие") == categoryName
                } catch (e: Exception) {
                    false
                }
            }.mapNotNull { file ->
                try {
                    val content = readNote(file.name)
                    if (content != null) {
                        val jsonObject = JSONObject(content)
                        NoteRecord(
                            id = jsonObject.optString("id", ""),
                            createdAt = jsonObject.optString("createdAt", ""),
                            noteText = jsonObject.optString("noteText", ""),
                            metadata = NoteMetadata(
                                url = jsonObject.optJSONObject("metadata")?.optString("url", "") ?: "",
                                title = jsonObject.optJSONObject("metadata")?.optString("title", "") ?: "",
                                domain = jsonObject.optJSONObject("metadata")?.optString("domain", "") ?: "",
                                timestamp = jsonObject.optJSONObject("metadata")?.optLong("timestamp", 0L) ?: 0L,
                                dateTime = jsonObject.optString("createdAt", "")
                            ),
                            category = jsonObject.optString("category", "Общие")
                        )
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }


/**
 * Counts notes per category, then adds every category file that has no notes with a count of 0. A
 * category that appears only inside notes is listed too, even without a file. For example, two
 * notes in "Работа", one in "Архив" and files for "Общие" and "Работа" give Архив 1, Общие 0,
 * Работа 2, sorted by name.
 */
fun getCategories(): List<Category> {
    return try {
        val categoryFiles = categoriesDir.listFiles()
            ?.filter { it.isFile && it.name.endsWith(".txt") }
            ?: emptyList()
        
        val notes = getNotesList()
        val categoryMap = mutableMapOf<String, Int>()
        
        // Подсчитываем заметки по категориям
        notes.forEach { file ->
            try {
                val content = readNote(file.name)
                if (content != null) {
                    val jsonObject = JSONObject(content)
                    val category = jsonObject.optString("category", "Общие")
                    categoryMap[category] = (categoryMap[category] ?: 0) + 1
                }
            } catch (e: Exception) {
                // Пропускаем поврежденные заметки
                e.printStackTrace()
            }
        }
        
        // Добавляем категории из файлов, которых нет в заметках
        categoryFiles.forEach { file ->
            val categoryName = file.nameWithoutExtension
            if (!categoryMap.containsKey(categoryName)) {
                categoryMap[categoryName] = 0
            }
        }
        
        categoryMap.map { (name, count) ->
            Category(name, count)
        }.sortedBy { it.name }
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }
}

fun renameCategory(oldName: String, newName: String): Boolean {
    return try {
        val oldFile = File(categoriesDir, "$oldName.txt")
        val newFile = File(categoriesDir, "$newName.txt")
        
        // Fails when the old file is missing or the new name is already taken. Notes are only
        // moved after the file rename succeeds.
        if (oldFile.exists() && !newFile.exists()) {
            val renamed = oldFile.renameTo(newFile)
            
            // Обновляем категории в заметках
            if (renamed) {
                moveNotes(oldName, newName)
            }
            
            renamed
        } else {
            false
        }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

// Переносит заметки категории oldName в newName (зашифрованными, если шифрование включено)
private fun moveNotes(oldName: String, newName: String) {
    // Reads every note and rewrites only those whose category equals oldName. Each rewritten note
    // is saved as compact JSON without indentation. If encryptText returns null, the readable JSON
    // is written. A note that fails is skipped and the rest are still processed.
    getNotesList().forEach { file ->
        try {
            val content = readNote(file.name)
            if (content != null) {
                val jsonObject = JSONObject(content)
                if (jsonObject.optString("category", "Общие") == oldName) {
                    jsonObject.put("category", newName)
                    val updatedContent = jsonObject.toString()
                    val noteFile = File(notesDir, file.name)
                    noteFile.writeText(securityManager.encryptText(updatedContent) ?: updatedContent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Sizes are the on-disk lengths in bytes, so they include any encryption overhead. The category
 * count comes from getCategories, which also counts categories that exist only inside notes.
 */
fun getNotesStats(): Map<String, Any> {
    return try {
        val notes = notesDir.listFiles()?.filter { it.isFile && it.name.endsWith(".json") } ?: emptyList()
        val categories = getCategories()
        val totalSize = notes.sumOf { it.length() }
        
        mapOf(
            "totalNotes" to notes.size,
            "totalCategories" to categories.size,
            "totalSize" to totalSize,
            "averageSize" to if (notes.isNotEmpty()) totalSize / notes.size else 0L
        )
    } catch (e: Exception) {
        e.printStackTrace()
        emptyMap()
    }
}
}
