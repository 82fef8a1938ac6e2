/*
 * Builds the notes screens as plain Android dialogs over a WebView page: writing a note, browsing
 * notes as a full list or by category, editing note-id and display settings, managing categories,
 * and handling combined notes files. Individual notes and categories are stored and looked up
 * through NoteManager, and combined files through a NotesFileManager. SettingsManager supplies the
 * defaults that dialogs read when they open and write when saved. Dialogs open one another from
 * button and list callbacks. After each change, the affected RecyclerView gets a freshly built
 * adapter, found through the dialog passed along as parentDialog. User feedback goes through the
 * injected toast callback, and sharing a file goes through the injected share callback.
 */
package com.torrarel

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.json.JSONObject

/**
 * Keeps no UI state between calls: each show method inflates a new Dialog, so several can be
 * stacked on screen at once. The context must be an Activity for note saving to report its result
 * back to the user.
 */
class NotesNavigationManager(
    private val context: Context,
    private val noteManager: NoteManager,
    private val webView: WebView,
    private val settingsManager: SettingsManager,
    private val onShowTimedToast: (String, Long) -> Unit,
    private val onShareFile: (File, String) -> Unit
) {
    /**
     * One files manager per navigation manager, built from the same context; every file list,
     * read, create, rename, merge and delete in this class goes through it.
     */
    private val notesFileManager = NotesFileManager(context)
    
    // Создание диалога для создания заметки (из любого контекста)
    fun showCreateNoteDialog() {
        // Opens a blank note editor. The chosen category lives in a local var captured by both
        // click listeners. It starts as the settings default, read once here, is replaced by the
        // selection dialog, and is read only when Save is pressed. Changing the default in
        // settings later therefore does not affect an editor that is already open.
        val noteDialog = Dialog(context)
        noteDialog.setContentView(R.layout.dialog_note)
        noteDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        val noteInput = noteDialog.findViewById<EditText>(R.id.noteInput)
        val saveNoteButton = noteDialog.findViewById<Button>(R.id.saveNoteButton)
        val cancelNoteButton = noteDialog.findViewById<Button>(R.id.cancelNoteButton)
        val selectCategoryButton = noteDialog.findViewById<Button>(R.id.selectCategoryButton)
        
        // Сохраняем выбранную категорию
        var selectedCategory = settingsManager.defaultCategory
        
        // Обновляем текст кнопки категории
        updateCategoryButtonText(selectCategoryButton, selectedCategory)
        
        noteInput.requestFocus()
        
        // Обработчик выбора категории
        selectCategoryButton.setOnClickListener {
            // The picker passes the empty string for its first entry. The button shows that as По
            // умолчанию again, and the empty string itself is what reaches saveNote.
            showCategorySelectionDialog(noteDialog) { category ->
                selectedCategory = category
                updateCategoryButtonText(selectCategoryButton, category)
            }
        }
        
        saveNoteButton.setOnClickListener {
            // Trimming first means input made only of spaces or newlines counts as empty and is
            // rejected below without calling saveNote.
            val noteText = noteInput.text.toString().trim()
            if (noteText.isNotEmpty()) {
                // The editor stays open until the result arrives and is dismissed only when
                // success is true, so a failed save keeps the typed text for another attempt.
                noteManager.saveNote(noteText, webView, selectedCategory) { success, message ->
                    if (context is Activity) {
                        // runOnUiThread runs the block at once when already on the main thread and
                        // posts it otherwise, so the toast and dismiss always touch views on the
                        // UI thread. When the context is not an Activity, the result is dropped
                        // and nothing is shown.
                        context.runOnUiThread {
                            onShowTimedToast(message, 7000)
                            if (success) {
                                noteDialog.dismiss()
                            }
                        }
                    }
                }
            } else {
                onShowTimedToast("Введите текст заметки", 3000)
            }
        }
        
        cancelNoteButton.setOnClickListener {
            noteDialog.dismiss()
        }
        
        noteDialog.show()
    }
    
    // Создание диалога для создания заметки к фрагменту
    fun showCreateNoteDialog(fragmentId: String) {
        // Same editor as above, but for a fragment: the text starts with a line naming the
        // fragment id plus a blank line, and the caret is moved to its end. The prefix counts as
        // note text, so pressing Save without typing anything still saves a note containing only
        // that prefix.
        val noteDialog = Dialog(context)
        noteDialog.setContentView(R.layout.dialog_note)
        
        // Устанавливаем белый фон для диалога
        noteDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        val noteInput = noteDialog.findViewById<EditText>(R.id.noteInput)
        val saveNoteButton = noteDialog.findViewById<Button>(R.id.saveNoteButton)
        val cancelNoteButton = noteDialog.findViewById<Button>(R.id.cancelNoteButton)
        val selectCategoryButton = noteDialog.findViewById<Button>(R.id.selectCategoryButton)
        
        // Сохраняем выбранную категорию
        var selectedCategory = settingsManager.defaultCategory
        
        // Обновляем текст кнопки категории
        updateCategoryButtonText(selectCategoryButton, selectedCategory)
        
        // Предзаполняем поле ввода информацией о фрагменте
        noteInput.setText("Комментарий к фрагменту: $fragmentId\n\n")
        noteInput.setSelection(noteInput.text.length) // Устанавливаем курсор в конец
        noteInput.requestFocus()
        
        // Обработчик выбора категории
        selectCategoryButton.setOnClickListener {
            showCategorySelectionDialog(noteDialog) { category ->
                selectedCategory = category
                updateCategoryButtonText(selectCategoryButton, category)
            }
        }
        
        saveNoteButton.setOnClickListener {
            val noteText = noteInput.text.toString().trim()
            if (noteText.isNotEmpty()) {
                // Saving follows the same path as the blank editor: the result toast runs on the
                // UI thread, and the dialog is dismissed only on success.
                noteManager.saveNote(noteText, webView, selectedCategory) { success, message ->
                    if (context is Activity) {
                        context.runOnUiThread {
                            onShowTimedToast(message, 7000)
                            if (success) {
                                noteDialog.dismiss()
                            }
                        }
                    }
                }
            } else {
                onShowTimedToast("Введите текст заметки", 3000)
            }
        }
        
        cancelNoteButton.setOnClickListener {
            noteDialog.dismiss()
        }
        
        noteDialog.show()
    }
    
    
    // Показать диалог заметок
    fun showNotesDialog() {
        // Main notes screen. The list is filled once, when the screen opens, and is later
        // refreshed only by a delete from the long-press menu. Categories, filter, settings and
        // file management open on top of this dialog and leave it in place.
        val notesDialog = Dialog(context)
        notesDialog.setContentView(R.layout.dialog_notes)
        notesDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        val notesRecyclerView = notesDialog.findViewById<RecyclerView>(R.id.notesRecyclerView)
        val createNoteButton = notesDialog.findViewById<Button>(R.id.createNoteButton)
        val notesCategoryButton = notesDialog.findViewById<Button>(R.id.notesCategoryButton)
        val notesCategoryFilterButton = notesDialog.findViewById<Button>(R.id.notesCategoryFilterButton)
        val notesSettingsButton = notesDialog.findViewById<Button>(R.id.notesSettingsButton)
        val notesAdvancedButton = notesDialog.findViewById<Button>(R.id.notesAdvancedButton)
        val closeNotesButton = notesDialog.findViewById<Button>(R.id.closeNotesButton)
        
        // Настраиваем RecyclerView
        notesRecyclerView.layoutManager = LinearLayoutManager(context)
        
        // Загружаем данные
        loadNotes(notesRecyclerView, notesDialog)
        
        // Кнопка "Создать заметку"
        createNoteButton.setOnClickListener {
            // The list is closed before the editor opens, so after saving, the new note appears
            // only when the list is opened again.
            notesDialog.dismiss()
            showCreateNoteDialog()
        }
        
        // Кнопка "Категории"
        notesCategoryButton.setOnClickListener {
            showNotesCategoriesDialog()
        }
        
        // Кнопка "Фильтр по категориям"
        notesCategoryFilterButton.setOnClickListener {
            showNotesCategoryFilterDialog()
        }
        
        // Кнопка "Настройки"
        notesSettingsButton.setOnClickListener {
            // The settings dialog only reads and writes SettingsManager; this list is not reloaded
            // after settings are saved.
            showNoteSettingsDialog(notesDialog)
        }
        
        // Кнопка "Расширенное"
        notesAdvancedButton.setOnClickListener {
            showNotesFileManagementDialog()
        }
        
        // Кнопка "Закрыть"
        closeNotesButton.setOnClickListener {
            notesDialog.dismiss()
        }
        
        notesDialog.show()
    }


    
    /**
     * Installs a new NotesAdapter over a fresh getNotesList() result instead of updating the old
     * one, so calling this again after a change is how the list is refreshed. parentDialog is
     * captured by the long-press handler so a delete from the context menu can find this same
     * RecyclerView and call back here.
     */
    private fun loadNotes(recyclerView: RecyclerView, parentDialog: Dialog) {
        val notes = noteManager.getNotesList()
        
        val adapter = NotesAdapter(
            notes = notes,
            onNoteClick = { note -> 
                // Показать содержимое заметки
                showNoteContentDialog(note)
            },
            onNoteLongClick = { note -> 
                // Показать контекстное меню
                showNoteContextMenu(note, parentDialog)
            },
            noteManager = noteManager
        )
        
        recyclerView.adapter = adapter
    }
    
    /**
     * Shows one stored note looked up by file name. The raw content is parsed as JSON, and each
     * field falls back to a placeholder when missing. A null read gives only a toast and no
     * dialog. Content that cannot be parsed still opens the dialog, showing the parser's message
     * instead of the fields. The network-log layout is reused here just for its text view.
     */
    private fun showNoteContentDialog(note: NoteFile) {
        val content = noteManager.readNote(note.name)
        if (content != null) {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.dialog_network_log)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            
            val contentTextView = dialog.findViewById<TextView>(R.id.networkLogTextView)
            
            try {
                val jsonObject = JSONObject(content)
                val noteId = jsonObject.optString("id", "Неизвестный ID")
                val noteText = jsonObject.optString("noteText", "Нет текста")
                val category = jsonObject.optString("category", "Общие")
                val createdAt = jsonObject.optString("createdAt", "Неизвестная дата")
                // optJSONObject returns null when metadata is missing or not an object, and the
                // elvis turns that into an empty string. For example, content {"id":"a"} shows
                // empty Сайт, URL and Домен lines.
                val domain = jsonObject.optJSONObject("metadata")?.optString("domain", "") ?: ""
                val url = jsonObject.optJSONObject("metadata")?.optString("url", "") ?: ""
                val title = jsonObject.optJSONObject("metadata")?.optString("title", "") ?: ""
                
                contentTextView.text = """
                    ЗАМЕТКА: $noteId
                    
                    ID: $noteId
                    Категория: $category
                    Дата создания: $createdAt
                    
                    Сайт: $title
                    URL: $url
                    Домен: $domain
                    
                    Текст заметки:
                    $noteText
                    
                    (Нажмите вне диалога для закрытия)
                """.trimIndent()
            } catch (e: Exception) {
                // e.message can be null, in which case the string template prints the word null
                // after the colon.
                contentTextView.text = "Ошибка чтения заметки: ${e.message}"
            }
            
            // Cancel fires on back press or an outside touch, which is the closing gesture the
            // hint at the end of the text refers to.
            dialog.setOnCancelListener {
                dialog.dismiss()
            }
            
            dialog.show()
        } else {
            onShowTimedToast("Не удалось прочитать заметку", 3000)
        }
    }
    
    /**
     * Overload for records already loaded by a category lookup. There is no file read or JSON
     * parsing here; fields come straight from the NoteRecord, so this overload has no error
     * branch.
     */
    private fun showNoteContentDialog(note: NoteRecord) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_network_log)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        val contentTextView = dialog.findViewById<TextView>(R.id.networkLogTextView)
        
        contentTextView.text = """
            ЗАМЕТКА: ${note.id}
            
            ID: ${note.id}
            Категория: ${note.category}
            Дата создания: ${note.createdAt}
            
            Сайт: ${note.metadata.title}
            URL: ${note.metadata.url}
            Домен: ${note.metadata.domain}
            
            Текст заметки:
            ${note.noteText}
            
            (Нажмите вне диалога для закрытия)
        """.trimIndent()
        
        dialog.setOnCancelListener {
            dialog.dismiss()
        }
        
        dialog.show()
    }
    
    /**
     * Long-press menu for notes listed from files. Indexes follow the options array: 0 views the
     * note, 1 asks for confirmation and deletes by file name, and 2 has no branch. Choosing 2 only
     * closes the menu, as list dialogs close on any item click.
     */
    private fun showNoteContextMenu(note: NoteFile, parentDialog: Dialog) {
        val options = arrayOf("Просмотреть", "Удалить", "Отмена")
        
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Действия с заметкой")
        builder.setItems(options) { _, which ->
            when (which) {
                0 -> showNoteContentDialog(note)
                1 -> {
                    // Подтверждение удаления
                    val confirmDialog = AlertDialog.Builder(context)
                    confirmDialog.setTitle("Удаление заметки")
                    confirmDialog.setMessage("Вы уверены, что хотите удалить эту заметку?")
                    confirmDialog.setPositiveButton("Да") { _, _ ->
                        val success = noteManager.deleteNote(note.name)
                        if (success) {
                            onShowTimedToast("Заметка удалена", 3000)
                            // Обновляем список в родительском диалоге
                            val recyclerView = parentDialog.findViewById<RecyclerView>(R.id.notesRecyclerView)
                            // Refreshing in place keeps the list dialog open: the RecyclerView is
                            // looked up in the dialog that opened this menu and rebuilt through
                            // loadNotes.
                            loadNotes(recyclerView, parentDialog)
                        } else {
                            onShowTimedToast("Ошибка удаления заметки", 3000)
                        }
                    }
                    confirmDialog.setNegativeButton("Нет", null)
                    confirmDialog.show()
                }
            }
        }
        builder.show()
    }
    
    /**
     * Same menu for NoteRecord items shown by category, with view and delete routed to the record
     * overloads.
     */
    private fun showNoteContextMenu(note: NoteRecord, parentDialog: Dialog) {
        val options = arrayOf("Просмотреть", "Удалить", "Отмена")
        
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Действия с заметкой")
        builder.setItems(options) { _, which ->
            when (which) {
                0 -> showNoteContentDialog(note)
                1 -> {
                    // Подтверждение удаления
                    val confirmDialog = AlertDialog.Builder(context)
                    confirmDialog.setTitle("Удаление заметки")
                    confirmDialog.setMessage("Вы уверены, что хотите удалить эту заметку?")
                    confirmDialog.setPositiveButton("Да") { _, _ ->
                        val success = noteManager.deleteNote("${note.id}.json")
                        if (success) {
                            onShowTimedToast("Заметка удалена", 3000)
                            // Обновляем диалог заметок
                            parentDialog.dismiss()
                            showNotesDialog()
                        } else {
                            onShowTimedToast("Ошибка удаления заметки", 3000)
                        }
                    }
                    confirmDialog.setNegativeButton("Нет", null)
                    confirmDialog.show()
                }
            }
        }
        builder.show()
    }
    
    private fun showCategoriesDialog(parentDialog: Dialog) {
        onShowTimedToast("Управление категориями - в разработке", 3000)
    }
    
    /**
     * Edits four note-id switches, three user display switches and the default category. Controls
     * are filled from SettingsManager on open, and nothing is written until Save, so Cancel or an
     * outside touch leaves every setting untouched.
     */
    private fun showNoteSettingsDialog(parentDialog: Dialog) {
        val settingsDialog = Dialog(context)
        settingsDialog.setContentView(R.layout.dialog_note_settings)
        settingsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        val includeDateCheckBox = settingsDialog.findViewById<CheckBox>(R.id.includeDateCheckBox)
        val includeTimeCheckBox = settingsDialog.findViewById<CheckBox>(R.id.includeTimeCheckBox)
        val includeDomainCheckBox = settingsDialog.findViewById<CheckBox>(R.id.includeDomainCheckBox)
        val includeCategoryCheckBox = settingsDialog.findViewById<CheckBox>(R.id.includeCategoryCheckBox)
        val showUserNameCheckBox = settingsDialog.findViewById<CheckBox>(R.id.showUserNameCheckBox)
        val showUserEmailCheckBox = settingsDialog.findViewById<CheckBox>(R.id.showUserEmailCheckBox)
        val showUserOutlineCheckBox = settingsDialog.findViewById<CheckBox>(R.id.showUserOutlineCheckBox)
        val defaultCategorySpinner = settingsDialog.findViewById<Spinner>(R.id.defaultCategorySpinner)
        val saveSettingsButton = settingsDialog.findViewById<Button>(R.id.saveSettingsButton)
        val cancelSettingsButton = settingsDialog.findViewById<Button>(R.id.cancelSettingsButton)
        
        // Загружаем текущие настройки
        val currentSettings = settingsManager.noteIdSettings
        includeDateCheckBox.isChecked = currentSettings.includeDate
        includeTimeCheckBox.isChecked = currentSettings.includeTime
        includeDomainCheckBox.isChecked = currentSettings.includeDomain
        includeCategoryCheckBox.isChecked = currentSettings.includeCategory
        
        // Загружаем настройки имени пользователя
        showUserNameCheckBox.isChecked = settingsManager.showUserName
        showUserEmailCheckBox.isChecked = settingsManager.showUserEmail
        showUserOutlineCheckBox.isChecked = settingsManager.showUserOutline
        
        // Заполняем Spinner категориями
        val categories = noteManager.getCategories().map { it.name }
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, categories)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        defaultCategorySpinner.adapter = adapter
        
        // Устанавливаем текущую категорию по умолчанию
        val currentDefaultCategory = settingsManager.defaultCategory
        // indexOf returns -1 when the stored default is not among the names, for example the empty
        // string the category picker uses for its first entry. The spinner then stays on position
        // 0, and pressing Save stores that first name as the new default.
        val defaultCategoryIndex = categories.indexOf(currentDefaultCategory)
        if (defaultCategoryIndex >= 0) {
            defaultCategorySpinner.setSelection(defaultCategoryIndex)
        }
        
        // Save writes every control back, including ones left unchanged, so the whole group of
        // settings is replaced rather than merged.
        saveSettingsButton.setOnClickListener {
            // A new NoteIdSettings value is built and assigned in one step, so SettingsManager
            // receives all four id flags together.
            val newSettings = NoteIdSettings(
                includeDate = includeDateCheckBox.isChecked,
                includeTime = includeTimeCheckBox.isChecked,
                includeDomain = includeDomainCheckBox.isChecked,
                includeCategory = includeCategoryCheckBox.isChecked
            )
            settingsManager.noteIdSettings = newSettings
            
            // Сохраняем настройки имени пользователя
            settingsManager.showUserName = showUserNameCheckBox.isChecked
            settingsManager.showUserEmail = showUserEmailCheckBox.isChecked
            settingsManager.showUserOutline = showUserOutlineCheckBox.isChecked
            
            // Сохраняем выбранную категорию по умолчанию
            val selectedCategory = defaultCategorySpinner.selectedItem as String
            settingsManager.defaultCategory = selectedCategory
            
            onShowTimedToast("Настройки сохранены", 3000)
            settingsDialog.dismiss()
        }
        
        cancelSettingsButton.setOnClickListener {
            settingsDialog.dismiss()
        }
        
        settingsDialog.show()
    }
    
    // Диалог управления файлами заметок
    fun showNotesFileManagementDialog() {
        // Screen for combined notes files. The file list is loaded on open and reloaded after
        // create, refresh, rename, delete and a successful merge. Download only reads a file and
        // leaves the list as it is.
        val fileManagementDialog = Dialog(context)
        fileManagementDialog.setContentView(R.layout.dialog_notes_file_management)
        fileManagementDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        val filesRecyclerView = fileManagementDialog.findViewById<RecyclerView>(R.id.notesFilesRecyclerView)
        val createFileButton = fileManagementDialog.findViewById<Button>(R.id.createNotesFileButton)
        val downloadFileButton = fileManagementDialog.findViewById<Button>(R.id.downloadNotesFileButton)
        val mergeFilesButton = fileManagementDialog.findViewById<Button>(R.id.mergeNotesFilesButton)
        val refreshButton = fileManagementDialog.findViewById<Button>(R.id.refreshNotesFilesButton)
        val closeButton = fileManagementDialog.findViewById<Button>(R.id.closeNotesFileManagementButton)
        
        // Настраиваем RecyclerView
        filesRecyclerView.layoutManager = LinearLayoutManager(context)
        
        // Загружаем данные
        loadFiles(filesRecyclerView, fileManagementDialog)
        
        // Кнопка "Создать новый файл"
        createFileButton.setOnClickListener {
            // The no-argument createNewNotesFile is used here, and the list is reloaded only when
            // it reports success.
            val success = notesFileManager.createNewNotesFile()
            if (success) {
                onShowTimedToast("Файл заметок создан", 3000)
                loadFiles(filesRecyclerView, fileManagementDialog)
            } else {
                onShowTimedToast("Ошибка создания файла", 3000)
            }
        }
        
        // Кнопка "Скачать файл"
        downloadFileButton.setOnClickListener {
            showDownloadFileSelectionDialog(fileManagementDialog)
        }
        
        // Кнопка "Объединить файлы"
        mergeFilesButton.setOnClickListener {
            showMergeFilesSelectionDialog(fileManagementDialog)
        }
        
        // Кнопка "Обновить"
        refreshButton.setOnClickListener {
            // Refresh rebuilds the adapter from a new getNotesFiles() result; the toast appears
            // whether or not anything changed.
            loadFiles(filesRecyclerView, fileManagementDialog)
            onShowTimedToast("Список обновлен", 2000)
        }
        
        // Кнопка "Закрыть"
        closeButton.setOnClickListener {
            fileManagementDialog.dismiss()
        }
        
        fileManagementDialog.show()
    }
    
    /**
     * The files counterpart of loadNotes: a new NotesFilesAdapter is installed on every call. The
     * dialog argument is handed to the long-press menu so rename and delete can locate
     * notesFilesRecyclerView inside it.
     */
    private fun loadFiles(filesRecyclerView: RecyclerView, dialog: Dialog) {
        val files = notesFileManager.getNotesFiles()
        
        val adapter = NotesFilesAdapter(
            files = files,
            onFileClick = { file ->
                showNotesFileContent(file)
            },
            onFileLongClick = { file ->
                showNotesFileContextMenu(file, dialog)
            }
        )
        
        filesRecyclerView.adapter = adapter
    }
    
    /**
     * Shows file details and the raw content string returned by getNotesFileContent, with the size
     * formatted by formatFileSize. A null content gives only a toast.
     */
    private fun showNotesFileContent(file: NotesFileInfo) {
        val content = notesFileManager.getNotesFileContent(file.fileName)
        if (content != null) {
            val contentDialog = Dialog(context)
            contentDialog.setContentView(R.layout.dialog_network_log)
            contentDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            
            val contentTextView = contentDialog.findViewById<TextView>(R.id.networkLogTextView)
            contentTextView.text = """
                ФАЙЛ ЗАМЕТОК: ${file.fileName}
                
                Размер: ${formatFileSize(file.fileSize)}
                Заметок: ${file.notesCount}
                Дата: ${file.createdDate}
                
                Содержимое:
                $content
                
                (Нажмите вне диалога для закрытия)
            """.trimIndent()
            
            contentDialog.setOnCancelListener {
                contentDialog.dismiss()
            }
            
            contentDialog.show()
        } else {
            onShowTimedToast("Не удалось прочитать файл", 3000)
        }
    }
    
    /**
     * Long-press menu for a notes file, with indexes following the options array. Share first
     * checks that the path stored in NotesFileInfo still exists before handing the File to the
     * injected share callback. Rename and delete rebuild the list inline through parentDialog, the
     * same way loadFiles does. Index 4, Отмена, has no branch.
     */
    private fun showNotesFileContextMenu(file: NotesFileInfo, parentDialog: Dialog) {
        val options = arrayOf("Просмотреть", "Отправить", "Переименовать", "Удалить", "Отмена")
        
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Действия с файлом")
        builder.setItems(options) { _, which ->
            when (which) {
                0 -> showNotesFileContent(file)
                1 -> {
                    // Отправить файл через системное меню отправки
                    val fileToShare = File(file.filePath)
                    // The existence check covers a file removed after the list was built; a
                    // missing file gives a toast instead of a share.
                    if (fileToShare.exists()) {
                        onShareFile(fileToShare, "Файл заметок")
                    } else {
                        onShowTimedToast("Файл не найден", 3000)
                    }
                }
                2 -> {
                    // Переименовать файл
                    val input = EditText(context)
                    input.setText(file.fileName)
                    
                    val renameDialog = AlertDialog.Builder(context)
                    renameDialog.setTitle("Переименовать файл")
                    renameDialog.setView(input)
                    renameDialog.setPositiveButton("Сохранить") { _, _ ->
                        val newName = input.text.toString().trim()
                        // An empty name, or one equal to the current name, is ignored without a
                        // message, so saving the prefilled text unchanged does nothing.
                        if (newName.isNotEmpty() && newName != file.fileName) {
                            val success = notesFileManager.renameNotesFile(file.fileName, newName)
                            if (success) {
                                onShowTimedToast("Файл переименован", 3000)
                                // Обновляем список
                                val recyclerView = parentDialog.findViewById<RecyclerView>(R.id.notesFilesRecyclerView)
                                val files = notesFileManager.getNotesFiles()
                                // The new adapter repeats the wiring in loadFiles, with long press
                                // bound to the same parentDialog so later actions keep refreshing
                                // this list.
                                val adapter = NotesFilesAdapter(files, { file -> showNotesFileContent(file) }, { file -> showNotesFileContextMenu(file, parentDialog) })
                                recyclerView.adapter = adapter
                            } else {
                                onShowTimedToast("Ошибка переименования", 3000)
                            }
                        }
                    }
                    renameDialog.setNegativeButton("Отмена", null)
                    renameDialog.show()
                }
                3 -> {
                    // Удалить файл
                    val confirmDialog = AlertDialog.Builder(context)
                    confirmDialog.setTitle("Удаление файла")
                    confirmDialog.setMessage("Вы уверены, что хотите удалить файл '${file.fileName}'?")
                    confirmDialog.setPositiveButton("Да") { _, _ ->
                        val success = notesFileManager.deleteNotesFile(file.fileName)
                        if (success) {
                            onShowTimedToast("Файл удален", 3000)
                            // Обновляем список
                            val recyclerView = parentDialog.findViewById<RecyclerView>(R.id.notesFilesRecyclerView)
                            val files = notesFileManager.getNotesFiles()
                            val adapter = NotesFilesAdapter(files, { file -> showNotesFileContent(file) }, { file -> showNotesFileContextMenu(file, parentDialog) })
                            recyclerView.adapter = adapter
                        } else {
                            onShowTimedToast("Ошибка удаления файла", 3000)
                        }
                    }
                    confirmDialog.setNegativeButton("Нет", null)
                    confirmDialog.show()
                }
            }
        }
        builder.show()
    }
    
    /**
     * Integer division truncates, so 1536 bytes shows as 1 КБ and 5000000 bytes as 4 МБ (5000000 /
     * 1048576). Values below 1024 stay in bytes, and no unit above МБ is used.
     */
    private fun formatFileSize(bytes: Long): String {
        return when {
            bytes < 1024 -> "$bytes Б"
            bytes < 1024 * 1024 -> "${bytes / 1024} КБ"
            else -> "${bytes / (1024 * 1024)} МБ"
        }
    }
    
    // Диалог категорий заметок
    fun showNotesCategoriesDialog() {
        // Category management screen. Tapping a category opens its notes and closes this screen,
        // and a long press opens rename and delete. The two buttons either build a notes file from
        // a category or add a new category.
        val categoriesDialog = Dialog(context)
        categoriesDialog.setContentView(R.layout.dialog_notes_categories)
        categoriesDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        val categoriesRecyclerView = categoriesDialog.findViewById<RecyclerView>(R.id.notesCategoriesRecyclerView)
        val createFileFromCategoryButton = categoriesDialog.findViewById<Button>(R.id.createNotesFileFromCategoryButton)
        val createCategoryButton = categoriesDialog.findViewById<Button>(R.id.createNotesCategoryButton)
        val closeButton = categoriesDialog.findViewById<Button>(R.id.closeNotesCategoriesButton)
        
        // Настраиваем RecyclerView
        categoriesRecyclerView.layoutManager = LinearLayoutManager(context)
        
        // Загружаем данные
        loadCategories(categoriesRecyclerView, categoriesDialog)
        
        // Кнопка "Объединить в файл"
        createFileFromCategoryButton.setOnClickListener {
            showCreateFileFromCategoryDialog(categoriesDialog)
        }
        
        // Кнопка "Добавить"
        createCategoryButton.setOnClickListener {
            showCreateCategoryDialog(categoriesDialog)
        }
        
        // Кнопка "Закрыть"
        closeButton.setOnClickListener {
            categoriesDialog.dismiss()
        }
        
        categoriesDialog.show()
    }
    
    /**
     * Installs a NotesCategoriesAdapter over getCategories(). The same dialog goes both to
     * showNotesByCategory, which dismisses it, and to the context menu, which refreshes its list
     * after a rename or delete.
     */
    private fun loadCategories(recyclerView: RecyclerView, parentDialog: Dialog) {
        val categories = noteManager.getCategories()
        val adapter = NotesCategoriesAdapter(
            categories = categories,
            onCategoryClick = { category ->
                showNotesByCategory(category.name, parentDialog)
            },
            onCategoryLongClick = { category ->
                showCategoryContextMenu(category, parentDialog)
            }
        )
        recyclerView.adapter = adapter
    }
    
    // Диалог выбора категории для просмотра заметок
    fun showNotesCategoryFilterDialog() {
        // Same category list as the management screen, but read-only: a long press does nothing,
        // and a tap opens that category's notes while closing this dialog.
        val filterDialog = Dialog(context)
        filterDialog.setContentView(R.layout.dialog_notes_category_filter)
        filterDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        val filterRecyclerView = filterDialog.findViewById<RecyclerView>(R.id.notesCategoryFilterRecyclerView)
        val showAllNotesButton = filterDialog.findViewById<Button>(R.id.showAllNotesButton)
        val closeButton = filterDialog.findViewById<Button>(R.id.closeNotesCategoryFilterButton)
        
        // Настраиваем RecyclerView
        filterRecyclerView.layoutManager = LinearLayoutManager(context)
        
        // Загружаем данные
        loadFilterCategories(filterRecyclerView, filterDialog)
        
        // Кнопка "Показать все"
        showAllNotesButton.setOnClickListener {
            // A new full notes dialog is opened before this one is dismissed. A notes dialog
            // already open underneath, from which the filter was reached, stays open as well.
            showNotesDialog()
            filterDialog.dismiss()
        }
        
        // Кнопка "Закрыть"
        closeButton.setOnClickListener {
            filterDialog.dismiss()
        }
        
        filterDialog.show()
    }
    
    private fun loadFilterCategories(recyclerView: RecyclerView, parentDialog: Dialog) {
        val categories = noteManager.getCategories()
        val adapter = NotesCategoriesAdapter(
            categories = categories,
            onCategoryClick = { category ->
                showNotesByCategory(category.name, parentDialog)
            },
            onCategoryLongClick = { /* Нет контекстного меню для фильтра */ }
        )
        recyclerView.adapter = adapter
    }
    
    // Показать заметки по определенной категории
    private fun showNotesByCategory(categoryName: String, parentDialog: Dialog) {
        // Builds a category-specific copy of the notes screen: same layout and buttons, but the
        // items are NoteRecord values from getNotesByCategory, using the record overloads for
        // viewing and deleting. The title view is looked up with a safe call, so a layout without
        // notesTitle keeps its default title.
        val notes = noteManager.getNotesByCategory(categoryName)
        
        // Создаем отдельный диалог для отображения заметок этой категории
        val notesDialog = Dialog(context)
        notesDialog.setContentView(R.layout.dialog_notes)
        notesDialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        
        // Получаем элементы управления диалога заметок
        val notesRecyclerView = notesDialog.findViewById<RecyclerView>(R.id.notesRecyclerView)
        val createNoteButton = notesDialog.findViewById<Button>(R.id.createNoteButton)
        val notesCategoryButton = notesDialog.findViewById<Button>(R.id.notesCategoryButton)
        val notesCategoryFilterButton = notesDialog.findViewById<Button>(R.id.notesCategoryFilterButton)
        val notesSettingsButton = notesDialog.findViewById<Button>(R.id.notesSettingsButton)
        val notesAdvancedButton = notesDialog.findViewById<Button>(R.id.notesAdvancedButton)
        val closeNotesButton = notesDialog.findViewById<Button>(R.id.closeNotesButton)
        
        // Обновляем заголовок диалога
        val notesTitle = notesDialog.findViewById<TextView>(R.id.notesTitle)
        notesTitle?.text = "Заметки: $categoryName"
        
        // Настраиваем RecyclerView
        notesRecyclerView.layoutManager = LinearLayoutManager(context)
        
        // Загружаем данные
        val adapter = NotesRecordAdapter(
            notes = notes,
            onNoteClick = { note ->
                showNoteContentDialog(note)
            },
            onNoteLongClick = { note ->
                showNoteContextMenu(note, notesDialog)
            }
        )
        notesRecyclerView.adapter = adapter
        
        // Кнопка "Создать заметку"
        createNoteButton.setOnClickListener {
            // Unlike the full list, Create here leaves this dialog open, and the list is not
            // reloaded after the note is saved.
            showCreateNoteDialog()
        }
        
        // Кнопка "Категории"
        notesCategoryButton.setOnClickListener {
            showNotesCategoriesDialog()
        }
        
        // Кнопка "Фильтр по категориям"
        notesCategoryFilterButton.setOnClickListener {
            showNotesCategoryFilterDialog()
        }
        
        // Кнопка "Настройки"
        notesSettingsButton.setOnClickListener {
            showNoteSettingsDialog(notesDialog)
        }
        
        // Кнопка "Расширенное"
        notesAdvancedButton.setOnClickListener {
            showNotesFileManagementDialog()
        }
        
        // Кнопка "Закрыть"
        closeNotesButton.setOnClickListener {
            notesDialog.dismiss()
        }
        
        // Закрываем родительский диалог
        parentDialog.dismiss()
        
        // The caller's dialog, either the categories screen or the filter screen, is dismissed
        // before this one is shown, so going back means reopening it from a button.
        notesDialog.show()
    }
    
    /**
     * Offers every category plus a first entry meaning all notes. Index 0 maps to null; other
     * indexes read from categoryNames, which is shifted by one. For categories Общие and Работа,
     * which = 2 gives Работа.
     */
    private fun showCreateFileFromCategoryDialog(parentDialog: Dialog) {
        val categories = noteManager.getCategories()
        val categoryNames = categories.map { it.name }.toMutableList()
        categoryNames.add(0, "Все категории")
        
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Создать файл из категории")
        builder.setItems(categoryNames.toTypedArray()) { _, which ->
            val selectedCategory = if (which == 0) null else categoryNames[which]
            createFileFromCategory(selectedCategory)
        }
        builder.setNegativeButton("Отмена", null)
        builder.show()
    }
    
    /**
     * Gathers NoteRecord values and writes them into a new file. For a named category,
     * getNotesByCategory supplies the records. For null, every note file is read and parsed here,
     * and mapNotNull silently skips any file that cannot be read or parsed, so the result can hold
     * fewer notes than the list shows.
     */
    private fun createFileFromCategory(categoryName: String?) {
        val notes = if (categoryName == null) {
            // Берем все заметки - нужно загрузить данные из файлов
            val noteFiles = noteManager.getNotesList()
            noteFiles.mapNotNull { noteFile ->
                try {
                    val content = noteManager.readNote(noteFile.name)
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
                                timestamp = jsonObject.optJSONObject("metadata")?.optLong("timestamp", 0) ?: 0,
                                dateTime = jsonObject.optString("createdAt", "")
                            ),
                            category = jsonObject.optString("category", "Общие")
                        )
                    } else null
                } catch (e: Exception) {
                    null
                }
            }
        } else {
            // Берем заметки по категории
            noteManager.getNotesByCategory(categoryName)
        }
        
        // An empty result stops here, whether the category has no notes or every file failed to
        // parse, so no empty file is created.
        if (notes.isEmpty()) {
            onShowTimedToast("Нет заметок для создания файла", 3000)
            return
        }
        
        // Генерируем имя файла с датой
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm", java.util.Locale.getDefault())
        // The name carries the current time only to the minute, so two files built within the same
        // minute get identical names; what happens then is up to createNewNotesFile.
        val fileName = "analytic_zametki_${dateFormat.format(java.util.Date())}.json"
        
        val success = notesFileManager.createNewNotesFile(fileName, notes)
        if (success) {
            onShowTimedToast("Файл '$fileName' создан", 3000)
        } else {
            onShowTimedToast("Ошибка создания файла", 3000)
        }
    }
    
    /**
     * Adds a category named by the trimmed input. A false result from addCategory is reported as
     * the name already existing. On success, the categories list in parentDialog is rebuilt with
     * the same tap and long-press handlers as loadCategories.
     */
    private fun showCreateCategoryDialog(parentDialog: Dialog) {
        val input = EditText(context)
        input.hint = "Введите название категории"
        
        AlertDialog.Builder(context)
            .setTitle("Создать категорию")
            .setView(input)
            .setPositiveButton("Создать") { _, _ ->
                val categoryName = input.text.toString().trim()
                if (categoryName.isNotEmpty()) {
                    val success = noteManager.addCategory(categoryName)
                    if (success) {
                        onShowTimedToast("Категория '$categoryName' создана", 3000)
                        // Обновляем список категорий
                        val recyclerView = parentDialog.findViewById<RecyclerView>(R.id.notesCategoriesRecyclerView)
                        val categories = noteManager.getCategories()
                        val adapter = NotesCategoriesAdapter(categories, { category -> showNotesByCategory(category.name, parentDialog) }, { category -> showCategoryContextMenu(category, parentDialog) })
                        recyclerView.adapter = adapter
                    } else {
                        onShowTimedToast("Категория '$categoryName' уже существует", 3000)
                    }
                } else {
                    onShowTimedToast("Название категории не может быть пустым", 3000)
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
    
    /**
     * Rename and delete for one category, both refreshing the categories list in parentDialog by
     * rebuilding its adapter. Delete runs only after confirmation, and index 2, Отмена, has no
     * branch.
     */
    private fun showCategoryContextMenu(category: Category, parentDialog: Dialog) {
        val options = arrayOf("Переименовать", "Удалить", "Отмена")
        
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Действия с категорией")
        builder.setItems(options) { _, which ->
            when (which) {
                0 -> {
                    // Переименовать категорию
                    val input = EditText(context)
                    input.setText(category.name)
                    
                    val renameDialog = AlertDialog.Builder(context)
                    renameDialog.setTitle("Переименовать категорию")
                    renameDialog.setView(input)
                    renameDialog.setPositiveButton("Сохранить") { _, _ ->
                        val newName = input.text.toString().trim()
                        // An empty or unchanged name is ignored without a message, so the rename
                        // dialog just closes.
                        if (newName.isNotEmpty() && newName != category.name) {
                            val success = noteManager.renameCategory(category.name, newName)
                            if (success) {
                                onShowTimedToast("Категория переименована", 3000)
                                // Обновляем список
                                val recyclerView = parentDialog.findViewById<RecyclerView>(R.id.notesCategoriesRecyclerView)
                                val categories = noteManager.getCategories()
                                val adapter = NotesCategoriesAdapter(categories, { cat -> showNotesByCategory(cat.name, parentDialog) }, { cat -> showCategoryContextMenu(cat, parentDialog) })
                                recyclerView.adapter = adapter
                            } else {
                                onShowTimedToast("Ошибка переименования", 3000)
                            }
                        }
                    }
                    renameDialog.setNegativeButton("Отмена", null)
                    renameDialog.show()
                }
                1 -> {
                    // Удалить категорию
                    val confirmDialog = AlertDialog.Builder(context)
                    confirmDialog.setTitle("Удаление категории")
                    confirmDialog.setMessage("Вы уверены, что хотите удалить категорию '${category.name}'? Заметки из этой категории будут перемещены в категорию по умолчанию.")
                    confirmDialog.setPositiveButton("Да") { _, _ ->
                        val success = noteManager.deleteCategory(category.name)
                        if (success) {
                            onShowTimedToast("Категория удалена", 3000)
                            // Обновляем список
                            val recyclerView = parentDialog.findViewById<RecyclerView>(R.id.notesCategoriesRecyclerView)
                            val categories = noteManager.getCategories()
                            val adapter = NotesCategoriesAdapter(categories, { cat -> showNotesByCategory(cat.name, parentDialog) }, { cat -> showCategoryContextMenu(cat, parentDialog) })
                            recyclerView.adapter = adapter
                        } else {
                            onShowTimedToast("Ошибка удаления категории", 3000)
                        }
                    }
                    confirmDialog.setNegativeButton("Нет", null)
                    confirmDialog.show()
                }
            }
        }
        builder.show()
    }
    
    /**
     * Lists current files by name. The picked index maps straight back into files, because
     * fileNames is built from it in the same order. An empty list ends with a toast and no dialog.
     */
    private fun showDownloadFileSelectionDialog(parentDialog: Dialog) {
        val files = notesFileManager.getNotesFiles()
        if (files.isEmpty()) {
            onShowTimedToast("Нет файлов для скачивания", 3000)
            return
        }
        
        val fileNames = files.map { it.fileName }.toTypedArray()
        
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Выберите файл для скачивания")
        builder.setItems(fileNames) { _, which ->
            val selectedFile = files[which]
            downloadNotesFile(selectedFile)
        }
        builder.setNegativeButton("Отмена", null)
        builder.show()
    }
    
    /**
     * Copies the content into the app cache directory under the same name, replacing any earlier
     * copy there, and offers it through a share chooser as application/json.
     * FileProvider.getUriForFile throws unless a provider with authority packageName.fileprovider
     * covers the cache directory; that and any write error end in the catch with a toast. The read
     * grant flag lets the chosen app open the URI.
     */
    private fun downloadNotesFile(file: NotesFileInfo) {
        val content = notesFileManager.getNotesFileContent(file.fileName)
        if (content != null) {
            try {
                // Создаем временный файл для скачивания
                val tempFile = File(context.cacheDir, file.fileName)
                tempFile.writeText(content)
                
                // Используем системное меню отправки для скачивания
                val uri = androidx.core.content.FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    tempFile
                )
                
                val intent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                    type = "application/json"
                    putExtra(android.content.Intent.EXTRA_STREAM, uri)
                    putExtra(android.content.Intent.EXTRA_SUBJECT, file.fileName)
                    addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                
                val chooser = android.content.Intent.createChooser(intent, "Скачать файл заметок")
                context.startActivity(chooser)
                
                // The toast follows the chooser launch, not the user's choice, so it also appears
                // when the chooser is cancelled.
                onShowTimedToast("Файл '${file.fileName}' отправлен для скачивания", 3000)
            } catch (e: Exception) {
                e.printStackTrace()
                onShowTimedToast("Ошибка скачивания файла: ${e.message}", 3000)
            }
        } else {
            onShowTimedToast("Ошибка чтения файла", 3000)
        }
    }
    
    /**
     * Fewer than two files ends early with a toast. Checked files collect in selectedFiles in the
     * order they were checked, and unchecking removes the same NotesFileInfo taken from files.
     * Объединить continues only with two or more selected; with fewer it shows a toast and the
     * selection is discarded.
     */
    private fun showMergeFilesSelectionDialog(parentDialog: Dialog) {
        val files = notesFileManager.getNotesFiles()
        if (files.size < 2) {
            onShowTimedToast("Для объединения нужно минимум 2 файла", 3000)
            return
        }
        
        val fileNames = files.map { it.fileName }.toTypedArray()
        val selectedFiles = mutableListOf<NotesFileInfo>()
        
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Выберите файлы для объединения")
        // Passing null as the checked array starts every item unchecked, which matches the empty
        // selectedFiles list.
        builder.setMultiChoiceItems(fileNames, null) { _, which, isChecked ->
            if (isChecked) {
                selectedFiles.add(files[which])
            } else {
                selectedFiles.remove(files[which])
            }
        }
        builder.setPositiveButton("Объединить") { _, _ ->
            if (selectedFiles.size >= 2) {
                showMergeConfirmationDialog(selectedFiles, parentDialog)
            } else {
                onShowTimedToast("Выберите минимум 2 файла", 3000)
            }
        }
        builder.setNegativeButton("Отмена", null)
        builder.show()
    }
    
    /**
     * Asks for the target name, prefilled as merged_notes_ plus the current time to the minute and
     * .json. The selected file names go to mergeNotesFiles in selection order. An empty name is
     * refused with a toast, and on success the file list in parentDialog is rebuilt.
     */
    private fun showMergeConfirmationDialog(selectedFiles: List<NotesFileInfo>, parentDialog: Dialog) {
        val input = EditText(context)
        input.hint = "Введите название нового файла"
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm", java.util.Locale.getDefault())
        input.setText("merged_notes_${dateFormat.format(java.util.Date())}.json")
        
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Объединить файлы")
        builder.setMessage("Объединить ${selectedFiles.size} файлов в один?")
        builder.setView(input)
        builder.setPositiveButton("Объединить") { _, _ ->
            val newFileName = input.text.toString().trim()
            if (newFileName.isNotEmpty()) {
                val fileNames = selectedFiles.map { it.fileName }
                val success = notesFileManager.mergeNotesFiles(fileNames, newFileName)
                if (success) {
                    onShowTimedToast("Файлы объединены в '$newFileName'", 3000)
                    // Обновляем список файлов
                    val recyclerView = parentDialog.findViewById<RecyclerView>(R.id.notesFilesRecyclerView)
                    val files = notesFileManager.getNotesFiles()
                    val adapter = NotesFilesAdapter(files, { file -> showNotesFileContent(file) }, { file -> showNotesFileContextMenu(file, parentDialog) })
                    recyclerView.adapter = adapter
                } else {
                    onShowTimedToast("Ошибка объединения файлов", 3000)
                }
            } else {
                onShowTimedToast("Введите название файла", 3000)
            }
        }
        builder.setNegativeButton("Отмена", null)
        builder.show()
    }
    
    // Обновить текст кнопки выбора категории
    private fun updateCategoryButtonText(button: Button, category: String) {
        // The empty string is the stored form of the default choice, so it is shown as По
        // умолчанию; any other value, for example Работа, is shown as it is.
        val displayText = if (category.isEmpty()) {
            "По умолчанию"
        } else {
            category
        }
        button.text = displayText
    }
    
    // Показать диалог выбора категории
    private fun showCategorySelectionDialog(parentDialog: Dialog, onCategorySelected: (String) -> Unit) {
        // Prepends a По умолчанию entry to getCategoryNames(), so list indexes are shifted by one:
        // which = 0 returns the empty string, and which = 2 returns the second category name. The
        // first entry is pre-checked on every opening, not the current choice, and a tap both
        // reports the choice and closes the picker.
        val categories = noteManager.getCategoryNames()
        val categoryNames = mutableListOf<String>()
        categoryNames.add("По умолчанию")
        categoryNames.addAll(categories)
        
        val names = categoryNames.toTypedArray()
        
        AlertDialog.Builder(context)
            .setTitle("Выберите категорию")
            .setSingleChoiceItems(names, 0) { dialog, which ->
                val selectedCategory = if (which == 0) "" else categoryNames[which] // "" для "По умолчанию"
                onCategorySelected(selectedCategory)
                dialog.dismiss()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
}
