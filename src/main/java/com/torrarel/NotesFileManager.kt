/*
 * Manages collections of notes stored as JSON files in the app's private notes_files directory. A
 * collection is built either from the single-note files in the notes directory or from an
 * in-memory list of NoteRecord. Each collection is one JSON array of note objects. The listing,
 * stats and merge methods count or concatenate those arrays, and a file that does not parse as an
 * array counts as zero notes or adds nothing. Every public method catches exceptions, prints them,
 * and returns false, null or an empty result instead of throwing.
 */
package com.torrarel

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotesFileManager(private val context: Context) {
    
    /**
     * Source folder of single-note JSON files. It is not created here, so if it is missing,
     * listFiles returns null and the daily bundle is written as an empty array.
     */
    private val notesDir = File(context.filesDir, "notes")
    private val notesFilesDir = File(context.filesDir, "notes_files")
    private val settingsManager = SettingsManager(context)
    private val securityManager = SecurityManager(context)
    
    /**
     * Creates the target folder so that later writes into notesFilesDir have a parent; the result
     * of mkdirs is not checked.
     */
    init {
        if (!notesFilesDir.exists()) {
            notesFilesDir.mkdirs()
        }
    }
    
    fun getNotesFiles(): List<NotesFileInfo> {
        return try {
            // Only regular .json files are kept, and a null from listFiles (missing or unreadable
            // folder) becomes an empty list.
            val files = notesFilesDir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(".json") }
                ?: emptyList()
            
            files.map { file ->
                val content = file.readText()
                // Content that is not a top-level JSON array reports 0 notes instead of failing
                // the listing.
                val notesCount = try {
                    val jsonArray = JSONArray(content)
                    jsonArray.length()
                } catch (e: Exception) {
                    0
                }
                
                NotesFileInfo(
                    fileName = file.name,
                    filePath = file.absolutePath,
                    fileSize = file.length(),
                    notesCount = notesCount,
                    lastModified = file.lastModified(),
                    createdDate = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        .format(Date(file.lastModified()))
                )
            }.sortedByDescending { it.lastModified }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
    
    fun createNewNotesFile(): Boolean {
        return try {
            val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            // The name depends only on the day, so this overload makes at most one bundle per
            // calendar day, and a second call on the same day returns false.
            val fileName = "GRCK_Notes_$currentDate.json"
            val file = File(notesFilesDir, fileName)
            
            if (file.exists()) {
                return false // Файл уже существует
            }
            
            // Собираем все заметки
            val notes = notesDir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(".json") }
                ?: emptyList()
            
            val notesArray = JSONArray()
            val usedNotes = mutableListOf<File>()
            notes.forEach { noteFile ->
                try {
                    // Each note goes through decryptText, and when that returns null the raw text
                    // is parsed as-is, so both encrypted and plain notes load.
                    val noteContent = noteFile.readText().let { securityManager.decryptText(it) ?: it }
                    val noteJson = JSONObject(noteContent)
                    notesArray.put(noteJson)
                    usedNotes.add(noteFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            
            // The bundle is written before any deletion, so if this write throws, the outer catch
            // returns false and no source note has been removed.
            file.writeText(notesArray.toString(2))
            
            // Удаляем использованные заметки
            usedNotes.forEach { it.delete() }
            
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Unlike the no-argument overload, the name comes from the caller and the notes from memory,
     * so no note file on disk is read or deleted.
     */
    fun createNewNotesFile(fileName: String, notes: List<NoteRecord>): Boolean {
        return try {
            val file = File(notesFilesDir, fileName)
            
            if (file.exists()) {
                return false
            }
            
            val notesArray = JSONArray()
            notes.forEach { note ->
                try {
                    val noteJson = JSONObject().apply {
                        put("id", note.id)
                        put("text", note.noteText)
                        put("category", note.category)
                        put("createdAt", note.createdAt)
                        // metadata.title is stored under the key pageTitle, so readers of these
                        // files must use that key.
                        put("metadata", JSONObject().apply {
                            put("domain", note.metadata.domain)
                            put("pageTitle", note.metadata.title)
                            put("url", note.metadata.url)
                            put("timestamp", note.metadata.timestamp)
                            put("dateTime", note.metadata.dateTime)
                        })
                    }
                    notesArray.put(noteJson)
                } catch (e: Exception) {
                    // A note whose fields cannot be put is dropped, while the remaining notes are
                    // still written.
                    e.printStackTrace()
                }
            }
            
            file.writeText(notesArray.toString(2))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Returns the raw file text without parsing it, or null when no file has that name.
     */
    fun getNotesFileContent(fileName: String): String? {
        return try {
            val file = File(notesFilesDir, fileName)
            if (file.exists()) {
                file.readText()
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    fun renameNotesFile(oldName: String, newName: String): Boolean {
        return try {
            val oldFile = File(notesFilesDir, oldName)
            val newFile = File(notesFilesDir, newName)
            // renameTo reports failure as false rather than throwing, for example when oldName
            // does not exist.
            oldFile.renameTo(newFile)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    fun deleteNotesFile(fileName: String): Boolean {
        return try {
            val file = File(notesFilesDir, fileName)
            // File.delete returns false when the file does not exist, so a missing name reads as a
            // failure.
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Source files are left in place, and the merged array is written fresh, replacing any
     * existing file named mergedFileName.
     */
    fun mergeNotesFiles(fileNames: List<String>, mergedFileName: String): Boolean {
        return try {
            val mergedArray = JSONArray()
            
            fileNames.forEach { fileName ->
                val content = getNotesFileContent(fileName)
                if (content != null) {
                    try {
                        val jsonArray = JSONArray(content)
                        for (i in 0 until jsonArray.length()) {
                            // getJSONObject throws on a non-object entry. Entries of that file
                            // added before it stay in the merge, and the rest of that file is
                            // dropped.
                            mergedArray.put(jsonArray.getJSONObject(i))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            
            val mergedFile = File(notesFilesDir, mergedFileName)
            mergedFile.writeText(mergedArray.toString(2))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    fun getNotesFileStats(): Map<String, Any> {
        return try {
            val files = notesFilesDir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(".json") }
                ?: emptyList()
            
            val totalSize = files.sumOf { it.length() }
            // Files that fail to read or parse add 0 to the note total.
            val totalNotes = files.sumOf { file ->
                try {
                    val content = file.readText()
                    val jsonArray = JSONArray(content)
                    jsonArray.length()
                } catch (e: Exception) {
                    0
                }
            }
            
            mapOf<String, Any>(
                "totalFiles" to files.size,
                "totalSize" to totalSize,
                "totalNotes" to totalNotes,
                "averageFileSize" to if (files.isNotEmpty()) totalSize / files.size else 0L
            )
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }
}
