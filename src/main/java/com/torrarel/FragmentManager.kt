/*
 * Stores text selected in a WebView as JSON fragment files under the app's files directory, and
 * keeps a newline-separated category list in a separate text file. A save runs two JavaScript
 * calls in sequence: the first reads the selection and the second reads the surrounding page text.
 * Metadata is then taken from the WebView, a record with a generated id is built, and it is
 * written as indented JSON, encrypted when the security setting is on. Listing by category,
 * statistics and export all reread every fragment through readFragment, which decrypts when
 * encryption is enabled. Category changes rewrite the whole list file.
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

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The context supplies the internal and external files directories and is passed to each of the
 * three managers.
 */
class FragmentManager(private val context: Context) {
    /**
     * Every file in this directory is treated as a fragment by getFragmentsList, whatever its name
     * or extension.
     */
    private val fragmentsDir = File(context.filesDir, "fragments")
    /**
     * Holds only categories.txt.
     */
    private val categoriesDir = File(context.filesDir, "fragment_categories")
    
    /**
     * Provides defaultCategory, contextSize and the user fields copied into each saved record.
     * Values are read at call time, not cached here.
     */
    val settingsManager = SettingsManager(context)
    /**
     * Decides whether fragments are encrypted on write and decrypted on read.
     */
    val securityManager = SecurityManager(context)
    val fileManager = FileManager(context)

    /**
     * The directories must exist before initializeDefaultCategories writes into categoriesDir.
     */
    init {
        if (!fragmentsDir.exists()) {
            fragmentsDir.mkdirs()
        }
        if (!categoriesDir.exists()) {
            categoriesDir.mkdirs()
        }
        
        // Инициализируем базовые категории при первом запуске
        initializeDefaultCategories()
    }
    
    /**
     * Seeds the list only when categories.txt is missing. After every category is deleted, the
     * file still exists but is empty, so it is not reseeded and getCategories returns an empty
     * list.
     */
    private fun initializeDefaultCategories() {
        val categoriesFile = File(categoriesDir, "categories.txt")
        if (!categoriesFile.exists()) {
            val defaultCategories = listOf(
                "Общие",
                "",
                "",
                "",
                "",
                ""
            )
            categoriesFile.writeText(defaultCategories.joinToString("\n"))
        }
    }
    
    /**
     * Получение списка всех категорий
     */
    fun getCategories(): List<String> {
        return try {
            val categoriesFile = File(categoriesDir, "categories.txt")
            if (categoriesFile.exists()) {
                // Blank lines are dropped, so an empty file yields an empty list. A read error is
                // logged and also yields an empty list.
                categoriesFile.readText().lines().filter { it.isNotBlank() }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
    
    /**
     * Добавление новой категории
     */
    fun addCategory(categoryName: String): Boolean {
        return try {
            val categories = getCategories().toMutableList()
            // The name is trimmed before the duplicate check and before storing, so " Work "
            // matches an existing "Work". The comparison is case-sensitive.
            if (!categories.contains(categoryName.trim())) {
                categories.add(categoryName.trim())
                val categoriesFile = File(categoriesDir, "categories.txt")
                // The whole file is rewritten from the list, so categories keep the order in which
                // they were added.
                categoriesFile.writeText(categories.joinToString("\n"))
                true
            } else {
                false // Категория уже существует
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Удаление категории
     */
    fun deleteCategory(categoryName: String): Boolean {
        return try {
            val categories = getCategories().toMutableList()
            // Unlike addCategory, the name is matched exactly without trimming, and only its first
            // occurrence is removed.
            if (categories.remove(categoryName)) {
                val categoriesFile = File(categoriesDir, "categories.txt")
                categoriesFile.writeText(categories.joinToString("\n"))
                
                // Обновляем все фрагменты, которые использовали эту категорию
                val fragments = getFragmentsList()
                // Scans every fragment and moves those in the deleted category to the empty
                // category. Fragments without a "category" key make getString throw, which is
                // caught below for that fragment alone.
                for (fragment in fragments) {
                    val content = readFragment(fragment.name)
                    if (content != null) {
                        try {
                            val json = JSONObject(content)
                            if (json.getString("category") == categoryName) {
                                json.put("category", "") // Устанавливаем пустую категорию
                                val fragmentFile = File(fragmentsDir, fragment.name)
                                val jsonString = json.toString(2)
                                // The rewritten fragment goes through encryptText, with the plain
                                // JSON as fallback when that returns null.
                                fragmentFile.writeText(securityManager.encryptText(jsonString) ?: jsonString)
                            }
                        } catch (e: Exception) {
                            // A failure on one fragment is logged and the loop continues with the
                            // rest.
                            e.printStackTrace()
                        }
                    }
                }
                // Returns true once the category is removed, even if some fragment rewrites
                // failed.
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Сохранение фрагмента в файл
     */
    fun saveFragment(webView: WebView, category: String = "", onComplete: (Boolean, String) -> Unit) {
        saveFragmentInternal(webView, category, onComplete)
    }
    
    /**
     * Быстрое сохранение фрагмента в категорию по умолчанию
     */
    fun saveFragmentQuick(webView: WebView, onComplete: (Boolean, String) -> Unit) {
        // The category is read from settings at the moment of the call.
        val defaultCategory = settingsManager.defaultCategory
        saveFragmentInternal(webView, defaultCategory, onComplete)
    }
    
    /**
     * Быстрое сохранение фрагмента с возвратом ID
     */
    fun saveFragmentQuickWithId(webView: WebView, onComplete: (Boolean, String, String?) -> Unit) {
        val defaultCategory = settingsManager.defaultCategory
        saveFragmentInternalWithId(webView, defaultCategory, onComplete)
    }
    
    /**
     * Внутренний метод для сохранения фрагмента с ID
     */
    private fun saveFragmentInternalWithId(webView: WebView, category: String, onComplete: (Boolean, String, String?) -> Unit) {
        // The selection is read as plain text. Formatting and markup are not captured.
        val js = "(function(){return window.getSelection().toString()})()"
        
        // evaluateJavascript delivers its result asynchronously as a JSON-encoded value, which
        // decodeJsString unwraps.
        webView.evaluateJavascript(js) { selectedText ->
            val cleanSelectedText = decodeJsString(selectedText)
            
            // A selection that is empty after trimming ends the save here, and the context script
            // is never run.
            if (cleanSelectedText.isEmpty()) {
                onComplete(false, "Текст не был выделен", null)
                return@evaluateJavascript
            }
            
            // The context script runs only after the selection is known, because it searches the
            // page for that exact text.
            val contextJs = getContextScript(cleanSelectedText)
            webView.evaluateJavascript(contextJs) { contextText ->
                val cleanContextText = decodeJsString(contextText)
                // Metadata is read inside the second callback, so url and title reflect the page
                // when the context result arrives.
                val metadata = getPageMetadata(webView)
                val fragmentRecord = createFragmentRecord(cleanSelectedText, cleanContextText, metadata, category)
                val success = saveFragmentToFile(fragmentRecord)
                
                if (success) {
                    // The id is the part of the file name after "fragment_" and before ".json".
                    onComplete(true, "Фрагмент сохранен", fragmentRecord.id)
                } else {
                    onComplete(false, "Ошибка сохранения фрагмента", null)
                }
            }
        }
    }
    
    /**
     * Внутренний метод для сохранения фрагмента
     */
    private fun saveFragmentInternal(webView: WebView, category: String, onComplete: (Boolean, String) -> Unit) {
        // Same two-step flow as saveFragmentInternalWithId, but without returning the id.
        val js = "(function(){return window.getSelection().toString()})()"
        
        webView.evaluateJavascript(js) { selectedText ->
            val cleanSelectedText = decodeJsString(selectedText)
            
            // An empty trimmed selection reports failure without running the context script.
            if (cleanSelectedText.isEmpty()) {
                onComplete(false, "Текст не был выделен")
                return@evaluateJavascript
            }
            
            val contextJs = getContextScript(cleanSelectedText)
            webView.evaluateJavascript(contextJs) { contextText ->
                val cleanContextText = decodeJsString(contextText)
                // Metadata is read after the context script returns.
                val metadata = getPageMetadata(webView)
                val fragmentRecord = createFragmentRecord(cleanSelectedText, cleanContextText, metadata, category)
                val success = saveFragmentToFile(fragmentRecord)
                
                if (success) {
                    onComplete(true, "Фрагмент сохранен")
                } else {
                    onComplete(false, "Ошибка сохранения фрагмента")
                }
            }
        }
    }
    
    // evaluateJavascript отдаёт строку JSON; null — пустой текст
    private fun decodeJsString(result: String): String =
        (JSONTokener(result).nextValue() as? String)?.trim() ?: ""

    /**
     * Builds the script that returns up to contextSize characters on each side of the selection,
     * taken from the page's visible text.
     */
    private fun getContextScript(selectedText: String): String {
        // Получаем настраиваемый размер контекста
        val contextSize = settingsManager.contextSize
        // Текст подставляется в скрипт как экранированный строковый литерал
        val selectedTextLiteral = JSONObject.quote(selectedText)
        
        // The script counts how many copies of the selected text appear between the body start and
        // the selection start, then steps to the matching copy in innerText. For page text "a b a
        // b a" with the third "a" selected, the preceding text "a b a b " splits into 3 parts,
        // giving 2 occurrences, so the index moves 0, 4, 8. With contextSize 100, index 30 and
        // length 10, the window is 0 to min(length, 140). The script returns "" when there is no
        // selection or no match.
        return """
            (function() {
                const selection = window.getSelection();
                if (selection.rangeCount === 0) return "";
                
                const range = selection.getRangeAt(0);
                const container = range.commonAncestorContainer;
                
                // Получаем весь текст страницы
                const fullText = document.body.innerText || document.body.textContent || "";
                const selectedText = $selectedTextLiteral;
                
                // Находим позицию выделенного текста: то его вхождение, перед которым
                // столько же вхождений, сколько стоит на странице до выделения
                const before = document.createRange();
                before.setStart(document.body, 0);
                before.setEnd(range.startContainer, range.startOffset);
                let occurrences = before.toString().split(selectedText).length - 1;
                let selectedIndex = fullText.indexOf(selectedText);
                while (occurrences-- > 0) {
                    const next = fullText.indexOf(selectedText, selectedIndex + selectedText.length);
                    if (next === -1) break;
                    selectedIndex = next;
                }
                if (selectedIndex === -1) return "";
                
                // Извлекаем символы до и после (настраиваемый размер)
                const startIndex = Math.max(0, selectedIndex - $contextSize);
                const endIndex = Math.min(fullText.length, selectedIndex + selectedText.length + $contextSize);
                
                return fullText.substring(startIndex, endIndex);
            })()
        """.trimIndent()
    }
    
    /**
     * A null url or title becomes "". A URL without a host, or one that fails to parse, gives an
     * empty domain.
     */
    private fun getPageMetadata(webView: WebView): PageMetadata {
        val url = webView.url ?: ""
        val title = webView.title ?: ""
        val domain = try {
            Uri.parse(url).host ?: ""
        } catch (e: Exception) {
            ""
        }
        
        val timestamp = System.currentTimeMillis()
        // The pattern is fixed, but it is formatted with the device's default locale and time
        // zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dateTime = dateFormat.format(Date(timestamp))
        
        return PageMetadata(url, title, domain, timestamp, dateTime)
    }
    
    /**
     * The id has the form "_<millis>_<first 8 characters of a random UUID>", which are the hex
     * digits before its first hyphen. createdAt comes from a second clock read, so it can differ
     * slightly from metadata.timestamp.
     */
    private fun createFragmentRecord(
        selectedText: String, 
        contextText: String, 
        metadata: PageMetadata,
        category: String
    ): FragmentRecord {
        val timestamp = System.currentTimeMillis()
        val uniqueId = "_${timestamp}_${UUID.randomUUID().toString().substring(0, 8)}"
        
        return FragmentRecord(
            id = uniqueId,
            selectedText = selectedText,
            contextText = contextText,
            metadata = metadata,
            category = category,
            createdAt = timestamp
        )
    }
    
    /**
     * With the id's leading underscore, the file name becomes "fragment__<millis>_<8 chars>.json".
     */
    private fun saveFragmentToFile(fragment: FragmentRecord): Boolean {
        return try {
            val fileName = "fragment_${fragment.id}.json"
            val file = File(fragmentsDir, fileName)
            
            // dateTime is written both at the top level and inside metadata.
            val json = JSONObject().apply {
                put("id", fragment.id)
                put("createdAt", fragment.createdAt)
                put("dateTime", fragment.metadata.dateTime)
                put("category", fragment.category)
                
                put("metadata", JSONObject().apply {
                    put("url", fragment.metadata.url)
                    put("title", fragment.metadata.title)
                    put("domain", fragment.metadata.domain)
                    put("timestamp", fragment.metadata.timestamp)
                    put("dateTime", fragment.metadata.dateTime)
                })
                
                put("selectedText", fragment.selectedText)
                put("contextText", fragment.contextText)
                put("browser", "TorraRel Browser")
                put("version", "1.0")
                
                // Сохраняем информацию о пользователе
                put("userData", JSONObject().apply {
                    put("userName", settingsManager.userName)
                    put("userEmail", settingsManager.userEmail)
                    put("userNotes", settingsManager.userNotes)
                })
                
                // Сохраняем настройки для контекста
                put("contextSize", settingsManager.contextSize)
            }
            
            // Получаем JSON строку
            val jsonString = json.toString(2)
            
            // Если включено шифрование, шифруем данные
            val contentToSave = if (securityManager.isEncryptionEnabled()) {
                securityManager.encryptText(jsonString) ?: jsonString
            } else {
                jsonString
            }
            
            // Overwrites any existing file with the same name. The id's random part makes a clash
            // unlikely.
            file.writeText(contentToSave)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Получение списка всех фрагментов
     */
    fun getFragmentsList(): List<FragmentFile> {
        // listFiles returns null when the directory is missing or unreadable, which gives an empty
        // list. File order is whatever the file system returns.
        val files = fragmentsDir.listFiles() ?: return emptyList()
        
        return files.map { file ->
            FragmentFile(
                name = file.name,
                path = file.absolutePath,
                size = file.length(),
                lastModified = file.lastModified()
            )
        }
    }
    
    /**
     * Получение фрагментов по категории
     */
    fun getFragmentsByCategory(category: String): List<FragmentFile> {
        // Reads, decrypts and parses every fragment on each call. Unreadable or unparsable files,
        // and those without a category, are excluded.
        val allFragments = getFragmentsList()
        return allFragments.filter { fragment ->
            try {
                val content = readFragment(fragment.name)
                if (content != null) {
                    val json = JSONObject(content)
                    json.getString("category") == category
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
        }
    }
    
    /**
     * Получение всех фрагментов
     */
    fun getAllFragments(): List<FragmentFile> {
        // Returns the same list as getFragmentsList, including any non-fragment file in the
        // directory.
        return getFragmentsList()
    }
    
    /**
     * Получение статистики по категориям
     */
    fun getCategoryStats(): Map<String, Int> {
        // Runs one full fragment scan per category. Fragments whose category is empty or missing
        // from the list are not counted.
        val stats = mutableMapOf<String, Int>()
        val categories = getCategories()
        
        for (category in categories) {
            stats[category] = getFragmentsByCategory(category).size
        }
        
        return stats
    }
    
    /**
     * Чтение фрагмента (с дешифрованием)
     */
    fun readFragment(fileName: String): String? {
        // Decryption is applied only when encryption is enabled at read time. If decryptText
        // returns null, the stored content is returned unchanged.
        return try {
            val file = File(fragmentsDir, fileName)
            if (file.exists()) {
                val content = file.readText()
                
                // Если включено шифрование, дешифруем данные
                if (securityManager.isEncryptionEnabled()) {
                    securityManager.decryptText(content) ?: content
                } else {
                    content
                }
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * Удаление фрагмента
     */
    fun deleteFragment(fileName: String): Boolean {
        // File.delete returns false when the file does not exist.
        return try {
            val file = File(fragmentsDir, fileName)
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Очистка всех фрагментов
     */
    fun clearAllFragments(): Boolean {
        return try {
            // Only files in the fragments directory are removed, and the category list is
            // untouched. Returns true even if some deletes fail.
            fragmentsDir.listFiles()?.forEach { it.delete() }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Создание файла для скачивания всех фрагментов (с дешифрованием)
     */
    fun createDownloadFile(): File? {
        // Builds one JSON document that contains every readable fragment in decrypted form.
        return try {
            val fragments = getFragmentsList()
            val fragmentsArray = JSONArray()
            
            for (fragment in fragments) {
                try {
                    val content = readFragment(fragment.name)
                    if (content != null) {
                        val json = JSONObject(content)
                        fragmentsArray.put(json)
                    }
                } catch (e: Exception) {
                    // A fragment that cannot be read or parsed is skipped. Because totalFragments
                    // counts all listed files, it can exceed the length of the fragments array.
                    e.printStackTrace()
                }
            }
            
            val exportData = JSONObject().apply {
                put("browser", "TorraRel Browser")
                put("version", "1.0")
                put("exportDate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
                put("totalFragments", fragments.size)
                put("categories", JSONObject().apply {
                    // Uses the same per-category counts as getCategoryStats, with one full scan
                    // per category.
                    val stats = getCategoryStats()
                    stats.forEach { (category, count) ->
                        put(category, count)
                    }
                })
                put("fragments", fragmentsArray)
            }
            
            val fileName = "GRCK_Fragments_Export_${System.currentTimeMillis()}.json"
            // Written to the app-specific external files directory. Returns null if any step
            // throws.
            val file = File(context.getExternalFilesDir(null), fileName)
            file.writeText(exportData.toString(2))
            
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
