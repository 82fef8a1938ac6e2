package com.torrarel

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrarel.databinding.ActivityMainBinding
import com.torrarel.databinding.DialogAdvancedBinding
import com.torrarel.databinding.DialogAdvancedSimpleBinding
import com.torrarel.databinding.DialogFileContentBinding
import com.torrarel.databinding.DialogFileManagementBinding
import com.torrarel.databinding.DialogFragmentsBinding
import com.torrarel.databinding.DialogNetworkLogBinding
import com.torrarel.databinding.DialogSecurityBinding
import com.torrarel.databinding.DialogSettingsBinding
import com.torrarel.databinding.MenuBookmarksBinding
import com.torrarel.databinding.MenuTabsBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

class MainActivity : Activity() {

    private lateinit var binding: ActivityMainBinding
    lateinit var webView: WebView
    var actionMode: ActionMode? = null
    /**
     * Main-looper handler for delayed toast actions. All its callbacks are dropped in onDestroy.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Finishes whichever action mode is current when it runs, and does nothing if there is none.
     */
    val closeActionModeRunnable = Runnable { actionMode?.finish() }

    private lateinit var settingsManager: SettingsManager
    private lateinit var noteManager: NoteManager
    private lateinit var fragmentManager: FragmentManager
    lateinit var networkMonitor: NetworkMonitor
    lateinit var notesNavigationManager: NotesNavigationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        webView = binding.webView

        settingsManager = SettingsManager(this)
        noteManager = NoteManager(this)
        fragmentManager = FragmentManager(this)
        notesNavigationManager = NotesNavigationManager(
            this, noteManager, webView, settingsManager,
            ::showTimedToast
        ) { file, title -> shareFile(file, "application/json", title) }

        initWebView()
        initUrlBar()

        // The WebView is attached before monitoring can start. The homepage load below comes after
        // startMonitoring, so that first request happens with monitoring already running.
        networkMonitor = NetworkMonitor(this)
        networkMonitor.setWebView(webView)
        if (networkMonitor.getCurrentSettings().autoMonitoring) {
            networkMonitor.startMonitoring()
        }

        // With no tabs yet, this load creates the first tab through setCurrentTabUrl.
        loadUrl(settingsManager.homepageUrl)
    }

    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Долгое нажатие выделяет текст и открывает меню действий с выделением
        webView.setOnLongClickListener {
            webView.startActionMode(SelectionActionModeCallback(this), ActionMode.TYPE_FLOATING)
            // Returning false lets the WebView's own long-press handling run as well.
            false
        }
    }

    private fun initUrlBar() {
        binding.goButton.setOnClickListener { loadTypedUrl() }
        binding.urlInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loadTypedUrl()
                true
            } else false
        }
        binding.forwardButton.setOnClickListener {
            if (webView.canGoForward()) webView.goForward()
        }
        binding.analysisButton.setOnClickListener { networkMonitor.showAnalysisDialog() }
        binding.quickBookmarkButton.setOnClickListener { addQuickBookmark() }
    }

    private fun loadTypedUrl() {
        val typed = binding.urlInput.text.toString().trim()
        if (typed.isEmpty()) return
        loadUrl(if (typed.contains("://")) typed else "https://$typed")
    }

    fun loadUrl(url: String) {
        binding.urlInput.setText(url)
        webView.loadUrl(url)
        // The tab stores the requested URL, not any address reached later by redirects.
        setCurrentTabUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through WebView history first. Only when there is none does the default
        // behaviour run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Toast держится durationMs: длинный показ повторяется, затем скрывается
    fun showTimedToast(message: String, durationMs: Long) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
        toast.show()
        // LENGTH_LONG lasts about 3.5 s, so a longer duration shows the toast once more at 3500
        // ms. For example, 5000 shows it at 0, again at 3500, and cancels at 5000. Durations above
        // roughly 7000 ms are not extended further.
        if (durationMs > 3500) handler.postDelayed({ toast.show() }, 3500)
        // A duration shorter than LENGTH_LONG cuts the toast off early, e.g. 3000 ends it at 3 s.
        handler.postDelayed({ toast.cancel() }, durationMs)
    }

    // Диалог на белом фоне с разметкой view
    private fun whiteDialog(view: View): Dialog = Dialog(this).apply {
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    // Одинарный режим сохраняет сразу в категорию по умолчанию и предлагает заметку, двойной спрашивает категорию
    fun handleFragmentButtonClick(webView: WebView) {
        // fragmentMode false is single mode. Only a successful save that returns an id offers a
        // note.
        if (!settingsManager.fragmentMode) {
            fragmentManager.saveFragmentQuickWithId(webView) { success, message, fragmentId ->
                showTimedToast(message, 3000)
                if (success && fragmentId != null) {
                    notesNavigationManager.showCreateNoteDialog(fragmentId)
                }
            }
        } else {
            val categories = fragmentManager.getCategories()
            // The extra last item sits at index categories.size, which is how the click handler
            // tells it apart.
            val items = (categories + "Новая категория…").toTypedArray()
            AlertDialog.Builder(this)
                .setTitle("Категория фрагмента")
                .setItems(items) { _, which ->
                    if (which < categories.size) saveFragmentTo(webView, categories[which]) else askNewCategory(webView)
                }
                .setNegativeButton("Отмена", null)
                .show()
        }
    }

    private fun askNewCategory(webView: WebView) {
        askText("Новая категория") { text ->
            val name = text.trim()
            if (name.isEmpty()) {
                showTimedToast("Введите название категории", 3000)
            } else {
                // The category is added before the save so the fragment is filed under an existing
                // category. An empty or whitespace-only name is rejected first.
                fragmentManager.addCategory(name)
                saveFragmentTo(webView, name)
            }
        }
    }

    private fun saveFragmentTo(webView: WebView, category: String) {
        fragmentManager.saveFragment(webView, category) { _, message -> showTimedToast(message, 3000) }
    }

    fun showFragmentsDialog() {
        val dialogBinding = DialogFragmentsBinding.inflate(layoutInflater)
        val dialog = whiteDialog(dialogBinding.root)

        // The adapter is declared lateinit because refresh and the delete handler capture it
        // before it is assigned. They only run from clicks after the assignment below.
        lateinit var adapter: FragmentsAdapter
        var currentCategory: String? = null
        val refresh = {
            val category = currentCategory
            adapter.updateFragments(
                if (category == null) fragmentManager.getAllFragments() else fragmentManager.getFragmentsByCategory(category)
            )
        }
        adapter = FragmentsAdapter(
            fragmentManager.getAllFragments(),
            { fragment -> showFragmentContent(fragment) },
            { fragment ->
                AlertDialog.Builder(this)
                    .setTitle("Удалить фрагмент?")
                    .setPositiveButton("Удалить") { _, _ ->
                        fragmentManager.deleteFragment(fragment.name)
                        // refresh reloads through the current filter, so after a delete the list
                        // stays on the chosen category.
                        refresh()
                    }
                    .setNegativeButton("Отмена", null)
                    .show()
            }
        )
        dialogBinding.fragmentsRecyclerView.layoutManager = LinearLayoutManager(this)
        dialogBinding.fragmentsRecyclerView.adapter = adapter

        // Кнопки фильтра: все фрагменты и по одной на категорию
        (listOf<String?>(null) + fragmentManager.getCategories()).forEach { category ->
            val button = Button(this)
            button.text = category ?: "Все"
            button.setOnClickListener {
                currentCategory = category
                refresh()
            }
            dialogBinding.buttonContainer.addView(button)
        }
        dialogBinding.browserIconButton.setOnClickListener { showAdvancedDialog() }
        dialog.show()
    }

    private fun showFragmentContent(fragment: FragmentFile) {
        // An unreadable fragment closes silently, with no message.
        val content = fragmentManager.readFragment(fragment.name) ?: return
        // Зашифрованный фрагмент при выключенном шифровании не читается
        val json = try { JSONObject(content) } catch (e: Exception) {
            showTimedToast("Не удалось прочитать фрагмент", 3000)
            return
        }
        val metadata = json.optJSONObject("metadata")
        showMessage(
            metadata?.optString("title").orEmpty().ifEmpty { "Фрагмент" },
            "Категория: ${json.optString("category")}\n" +
                    "URL: ${metadata?.optString("url").orEmpty()}\n" +
                    "Дата: ${json.optString("dateTime")}\n\n" +
                    "${json.optString("selectedText")}\n\n" +
                    "Контекст:\n${json.optString("contextText")}"
        )
    }

    fun showNetworkLogDialog() {
        val dialogBinding = DialogNetworkLogBinding.inflate(layoutInflater)
        val dialog = whiteDialog(dialogBinding.root)
        val session = networkMonitor.getCurrentSession()
        dialogBinding.networkLogTextView.text = if (session == null) {
            "Мониторинг не активен"
        } else buildString {
            appendLine("Запросов: ${session.totalRequests}")
            appendLine("Подозрительных: ${session.suspiciousRequests}")
            appendLine("Предупреждений: ${networkMonitor.getCurrentAlertCount()}")
            appendLine()
            // One line per request: method, URL and risk level.
            session.requests.forEach { appendLine("${it.method} ${it.url} [${it.suspicious.riskLevel}]") }
        }
        dialog.show()
    }

    // --- Вкладки и закладки ---

    // Открытые вкладки; первая — страница, с которой открылось приложение
    private val tabs = mutableListOf<Tab>()
    /**
     * Only meaningful while tabs is not empty. closeTab keeps it pointing at the same tab when an
     * earlier tab is removed.
     */
    private var currentTabIndex = 0

    // Закладки и папки одним списком (дерево по parentId), хранятся в files/bookmarks.json
    private val bookmarks: MutableList<BookmarkItem> by lazy { loadBookmarks() }
    private val bookmarksFile get() = File(filesDir, "bookmarks.json")

    // Загруженная страница становится адресом текущей вкладки
    private fun setCurrentTabUrl(url: String) {
        // The first load creates tab 0. Later loads replace the URL of the current tab.
        if (tabs.isEmpty()) tabs.add(Tab(url)) else tabs[currentTabIndex] = tabs[currentTabIndex].copy(url = url)
    }

    private fun switchTab(position: Int) {
        currentTabIndex = position
        // loadUrl writes the same URL back into the tab through setCurrentTabUrl.
        loadUrl(tabs[position].url)
    }

    private fun openNewTab() {
        tabs.add(Tab(settingsManager.homepageUrl))
        switchTab(tabs.size - 1)
    }

    // Вместо закрытой текущей вкладки открывается соседняя: следующая, а у последней — предыдущая
    private fun closeTab(position: Int) {
        // Example with [A,B,C] and current 2: closing 2 switches to min(2,1)=1, which is B.
        // Closing 0 moves the index to 1, still C. Closing the only tab leaves the list empty and
        // the page as it is.
        tabs.removeAt(position)
        if (position < currentTabIndex) currentTabIndex--
        else if (position == currentTabIndex && tabs.isNotEmpty()) switchTab(minOf(position, tabs.size - 1))
    }

    fun showTabsMenu() {
        val menuBinding = MenuTabsBinding.inflate(layoutInflater)
        val dialog = whiteDialog(menuBinding.root)

        lateinit var adapter: TabsAdapter
        val refresh = {
            adapter.currentTabIndex = currentTabIndex
            adapter.notifyDataSetChanged()
        }
        adapter = TabsAdapter(
            tabs,
            { position ->
                closeTab(position)
                refresh()
            },
            { position ->
                // Заметка берёт адрес и заголовок из WebView: сначала открываем страницу вкладки
                if (position != currentTabIndex) switchTab(position)
                refresh()
                notesNavigationManager.showCreateNoteDialog()
            },
            { position -> switchTab(position) }
        )
        adapter.currentTabIndex = currentTabIndex
        menuBinding.tabsRecycler.layoutManager = LinearLayoutManager(this)
        menuBinding.tabsRecycler.adapter = adapter
        dialog.show()
    }

    private fun loadBookmarks(): MutableList<BookmarkItem> {
        if (!bookmarksFile.exists()) return mutableListOf()
        // For keys written from null, addBookmark's put removes the key, so optString(..., null)
        // reads an absent url or parentId back as null.
        val array = JSONArray(bookmarksFile.readText())
        return MutableList(array.length()) { i ->
            val json = array.getJSONObject(i)
            BookmarkItem(
                json.getString("id"), json.getString("title"), json.optString("url", null),
                json.optString("parentId", null), json.getBoolean("isFolder")
            )
        }
    }

    private fun addBookmark(item: BookmarkItem): BookmarkItem {
        // The in-memory list is changed first, and then the whole list is rewritten to the file on
        // every add.
        bookmarks.add(item)
        val array = JSONArray()
        bookmarks.forEach {
            array.put(
                JSONObject().put("id", it.id).put("title", it.title).put("url", it.url)
                    .put("parentId", it.parentId).put("isFolder", it.isFolder)
            )
        }
        bookmarksFile.writeText(array.toString())
        return item
    }

    private fun currentPageBookmark(parentId: String?) =
        BookmarkItem(title = webView.title ?: webView.url.orEmpty(), url = webView.url, parentId = parentId, isFolder = false)

    private fun addQuickBookmark() {
        val item = addBookmark(currentPageBookmark(null))
        showTimedToast("Закладка добавлена: ${item.title}", 3000)
    }

    // Путь папки от корня: /Папка/Подпапка
    private fun bookmarkPath(folderId: String?): String {
        // A null or unknown id is the root "/". For example, B inside top-level A gives "/A" +
        // "/B" = "/A/B". trimEnd stops the root producing "//A".
        val folder = bookmarks.find { it.id == folderId } ?: return "/"
        return bookmarkPath(folder.parentId).trimEnd('/') + "/" + folder.title
    }

    // Всё дерево под папкой parentId с глубиной каждой строки
    private fun bookmarkTree(parentId: String?, depth: Int): List<Pair<BookmarkItem, Int>> =
        bookmarks.filter { it.parentId == parentId }.flatMap {
            // Pre-order traversal: each folder is followed by its subtree at depth+1. For example,
            // A(0), B in A(1), then the next top-level item(0).
            listOf(it to depth) + if (it.isFolder) bookmarkTree(it.id, depth + 1) else emptyList()
        }

    fun showBookmarksMenu() {
        val menuBinding = MenuBookmarksBinding.inflate(layoutInflater)
        val dialog = whiteDialog(menuBinding.root)
        menuBinding.bookmarksRecycler.layoutManager = LinearLayoutManager(this)

        var currentFolderId: String? = null
        // Declared lateinit because onItemClick calls openFolder before it is defined.
        lateinit var openFolder: (String?) -> Unit
        val onItemClick = { item: BookmarkItem ->
            if (item.isFolder) {
                openFolder(item.id)
            } else {
                loadUrl(item.url.orEmpty())
                dialog.dismiss()
            }
        }
        openFolder = { folderId ->
            currentFolderId = folderId
            menuBinding.bookmarksPathLabel.text = bookmarkPath(folderId)
            menuBinding.bookmarksRecycler.adapter =
                BookmarksAdapter(bookmarks.filter { it.parentId == folderId }.map { it to 0 }, onItemClick)
        }
        openFolder(null)

        menuBinding.navRootButton.setOnClickListener { openFolder(null) }
        // The tree view leaves currentFolderId unchanged, so the create buttons later reopen the
        // last opened folder, not the tree.
        menuBinding.showTreeButton.setOnClickListener {
            menuBinding.bookmarksPathLabel.text = "Все закладки"
            menuBinding.bookmarksRecycler.adapter = BookmarksAdapter(bookmarkTree(null, 0), onItemClick)
        }
        menuBinding.createTabButton.setOnClickListener {
            openNewTab()
            dialog.dismiss()
        }
        menuBinding.createFolderButton.setOnClickListener {
            showCreateBookmarkFolderDialog { openFolder(currentFolderId) }
        }
        menuBinding.createBookmarkButton.setOnClickListener {
            showCreateFolderAndAddBookmarkDialog { openFolder(currentFolderId) }
        }
        dialog.show()
    }

    private fun showCreateBookmarkFolderDialog(onDone: () -> Unit) =
        askBookmarkFolder("Новая папка", ::ParentFolderSelectedListener) { onDone() }

    private fun showCreateFolderAndAddBookmarkDialog(onDone: () -> Unit) =
        askBookmarkFolder("Новая папка с текущей страницей", ::ParentFolderSelectedListener) { folder ->
            addBookmark(currentPageBookmark(folder.id))
            onDone()
        }

    // Название и родительская папка; в списке папок позиция 0 — верхний уровень, как в выпадающем списке
    private fun askBookmarkFolder(
        title: String,
        listener: (AtomicReference<String?>, List<BookmarkItem>) -> AdapterView.OnItemSelectedListener,
        onCreated: (BookmarkItem) -> Unit
    ) {
        // Position 0 is the placeholder for the top level, so spinner position i matches
        // folders[i] in the listener.
        val folders = listOf(BookmarkItem(id = "", title = "/", url = null, parentId = null, isFolder = true)) +
                bookmarks.filter { it.isFolder }
        // A mutable holder the listener writes into. It stays null, meaning top level, until the
        // listener sets it.
        val selectedParentId = AtomicReference<String?>(null)
        val nameInput = EditText(this)
        nameInput.hint = "Название папки"
        val parentSpinner = Spinner(this)
        parentSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, folders.map { bookmarkPath(it.id) })
        parentSpinner.onItemSelectedListener = listener(selectedParentId, folders)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(nameInput)
        layout.addView(parentSpinner)
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(layout)
            .setPositiveButton("Создать") { _, _ ->
                val name = nameInput.text.toString().trim()
                if (name.isEmpty()) {
                    showTimedToast("Введите название папки", 3000)
                } else {
                    // The parent is read when the button is pressed, so the last spinner choice
                    // applies.
                    onCreated(addBookmark(BookmarkItem(title = name, url = null, parentId = selectedParentId.get(), isFolder = true)))
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    // ===== Настройки, расширенные функции, безопасность, файлы фрагментов =====

    // Однострочный ввод (дни, запрос, пароль, имя файла)
    private fun askText(title: String, initial: String = "", inputType: Int = InputType.TYPE_CLASS_TEXT, onText: (String) -> Unit) {
        val input = EditText(this)
        input.inputType = inputType
        input.setText(initial)
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("ОК") { _, _ -> onText(input.text.toString()) }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun showMessage(title: String, message: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Закрыть", null).show()
    }

    private fun showSettingsDialog() {
        val dialogBinding = DialogSettingsBinding.inflate(layoutInflater)
        val dialog = whiteDialog(dialogBinding.root)
        val categories = fragmentManager.getCategories()
        dialogBinding.autoFolderSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, categories)
        dialogBinding.defaultCategorySpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, categories)
        dialogBinding.contextSizeSeekBar.setOnSeekBarChangeListener(ContextSizeSeekBarListener(dialogBinding.contextSizeValue))

        // Also used by reset. A stored category that is missing from the list leaves that
        // spinner's selection unchanged.
        val showValues = {
            dialogBinding.userNameInput.setText(settingsManager.userName)
            dialogBinding.userEmailInput.setText(settingsManager.userEmail)
            dialogBinding.userNotesInput.setText(settingsManager.userNotes)
            categories.indexOf(settingsManager.autoFolder).let { if (it >= 0) dialogBinding.autoFolderSpinner.setSelection(it) }
            categories.indexOf(settingsManager.defaultCategory).let { if (it >= 0) dialogBinding.defaultCategorySpinner.setSelection(it) }
            dialogBinding.contextSizeSeekBar.progress = settingsManager.contextSize
            dialogBinding.fragmentModeRadioGroup.check(if (settingsManager.fragmentMode) R.id.doubleClickMode else R.id.singleClickMode)
        }
        showValues()

        dialogBinding.saveSettingsButton.setOnClickListener {
            settingsManager.userName = dialogBinding.userNameInput.text.toString().trim()
            settingsManager.userEmail = dialogBinding.userEmailInput.text.toString().trim()
            settingsManager.userNotes = dialogBinding.userNotesInput.text.toString().trim()
            // Без категорий спиннер пуст: прежнее значение остаётся
            (dialogBinding.autoFolderSpinner.selectedItem as? String)?.let { settingsManager.autoFolder = it }
            (dialogBinding.defaultCategorySpinner.selectedItem as? String)?.let { settingsManager.defaultCategory = it }
            settingsManager.contextSize = dialogBinding.contextSizeSeekBar.progress
            // The double-click choice maps to fragmentMode true, which asks for a category on
            // every save.
            settingsManager.fragmentMode = dialogBinding.doubleClickMode.isChecked
            showTimedToast("Настройки сохранены", 3000)
            dialog.dismiss()
        }
        dialogBinding.resetSettingsButton.setOnClickListener {
            // The fields are refilled from the settings, and the dialog stays open.
            settingsManager.resetToDefaults()
            showValues()
            showTimedToast("Настройки сброшены", 3000)
        }
        dialog.show()
    }

    private fun createBackup() {
        val file = fragmentManager.fileManager.createBackup()
        showTimedToast(if (file != null) "Резервная копия создана: ${file.name}" else "Ошибка создания резервной копии", 3000)
    }

    private fun showAdvancedHelp() {
        showMessage(
            "Справка",
            "Резервная копия: все фрагменты в папку backups; восстановление заменяет фрагменты выбранной копией.\n" +
                    "Очистка: удаляет фрагменты старше заданного числа дней.\n" +
                    "Экспорт всего и Скачать: файл со всеми фрагментами для отправки.\n" +
                    "Поиск: фрагменты, содержащие текст. Восстановить данные: удаляет повреждённые файлы.\n" +
                    "Управление файлами: файлы фрагментов — создать, просмотреть, отправить, переименовать, удалить, объединить.\n" +
                    "Безопасность: пароль и шифрование новых фрагментов и заметок."
        )
    }

    private fun showAdvancedSimpleDialog() {
        val dialogBinding = DialogAdvancedSimpleBinding.inflate(layoutInflater)
        val dialog = whiteDialog(dialogBinding.root)
        dialogBinding.backupButton.setOnClickListener { createBackup() }
        dialogBinding.fileManagementButton.setOnClickListener { showFileManagementDialog() }
        dialogBinding.securityButton.setOnClickListener { showSecurityDialog() }
        dialogBinding.helpButton.setOnClickListener { showAdvancedHelp() }
        dialogBinding.closeAdvancedButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showAdvancedDialog() {
        val dialogBinding = DialogAdvancedBinding.inflate(layoutInflater)
        val dialog = whiteDialog(dialogBinding.root)
        val fileManager = fragmentManager.fileManager
        dialogBinding.backupButton.setOnClickListener { createBackup() }
        dialogBinding.restoreButton.setOnClickListener {
            val backups = fileManager.getBackupFiles()
            if (backups.isEmpty()) {
                showTimedToast("Нет резервных копий", 3000)
            } else {
                AlertDialog.Builder(this)
                    .setTitle("Восстановить из копии")
                    .setItems(backups.map { it.name }.toTypedArray()) { _, which ->
                        val restored = fileManager.restoreFromBackup(backups[which])
                        showTimedToast(if (restored) "Фрагменты восстановлены" else "Ошибка восстановления", 3000)
                    }
                    .setNegativeButton("Отмена", null)
                    .show()
            }
        }
        dialogBinding.cleanupButton.setOnClickListener {
            askText("Удалить фрагменты старше (дней)", inputType = InputType.TYPE_CLASS_NUMBER) { text ->
                val days = text.trim().toIntOrNull()
                showTimedToast(if (days == null) "Введите число дней" else "Удалено фрагментов: ${fileManager.cleanupOldFragments(days)}", 3000)
            }
        }
        dialogBinding.exportAllButton.setOnClickListener {
            // The toast is shown only when no export file is produced.
            fileManager.exportAllData()?.let { shareFile(it, "application/json", "Экспорт всех данных") }
                ?: showTimedToast("Ошибка экспорта", 3000)
        }
        dialogBinding.searchButton.setOnClickListener {
            askText("Поиск по фрагментам") { query ->
                val found = fileManager.searchFragments(query.trim())
                showMessage("Найдено: ${found.size}", found.joinToString("\n") { it.name })
            }
        }
        dialogBinding.repairButton.setOnClickListener {
            val result = fileManager.repairData()
            // Keys missing from the result are shown as 0.
            showMessage("Восстановление данных", "Исправлено: ${result["repaired"] ?: 0}\nУдалено повреждённых: ${result["deleted"] ?: 0}")
        }
        dialogBinding.statsButton.setOnClickListener {
            val stats = fileManager.getFileStats()
            showMessage(
                "Статистика",
                "Фрагментов: ${stats["totalFragments"]}\nРазмер: ${stats["totalSize"]} Б\n" +
                        "Резервных копий: ${stats["totalBackups"]}\nРазмер копий: ${stats["backupSize"]} Б"
            )
        }
        dialogBinding.analyticsButton.setOnClickListener {
            val stats = networkMonitor.getMonitoringStats()
            showMessage(
                "Аналитика",
                "Сессий: ${stats.totalSessions}\nЗапросов: ${stats.totalRequests}\n" +
                        "Подозрительных: ${stats.totalSuspiciousRequests}\nПредупреждений: ${stats.totalAlerts}\n" +
                        "Мониторинг: ${if (stats.isMonitoringActive) "активен" else "остановлен"}"
            )
        }
        dialogBinding.logsButton.setOnClickListener { showNetworkLogDialog() }
        dialogBinding.downloadButton.setOnClickListener {
            fragmentManager.createDownloadFile()?.let { shareFile(it, "application/json", "Скачать фрагменты") }
                ?: showTimedToast("Ошибка создания файла", 3000)
        }
        dialogBinding.helpButton.setOnClickListener { showAdvancedHelp() }
        bindSecurityControls(
            dialogBinding.encryptionSwitch, dialogBinding.setPasswordButton,
            dialogBinding.changePasswordButton, dialogBinding.removePasswordButton
        )
        dialogBinding.closeAdvancedButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showSecurityDialog() {
        val dialogBinding = DialogSecurityBinding.inflate(layoutInflater)
        val dialog = whiteDialog(dialogBinding.root)
        bindSecurityControls(
            dialogBinding.encryptionSwitch, dialogBinding.setPasswordButton,
            dialogBinding.changePasswordButton, dialogBinding.removePasswordButton
        )
        dialogBinding.closeSecurityButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // Пароль и шифрование: одинаково в dialog_security и dialog_advanced
    private fun bindSecurityControls(encryptionSwitch: Switch, setButton: Button, changeButton: Button, removeButton: Button) {
        val securityManager = fragmentManager.securityManager
        encryptionSwitch.isChecked = securityManager.isEncryptionEnabled()
        encryptionSwitch.setOnCheckedChangeListener { _, checked ->
            securityManager.setEncryptionEnabled(checked)
            showTimedToast(if (checked) "Шифрование включено" else "Шифрование выключено", 3000)
        }
        setButton.setOnClickListener {
            // Setting a password works only when none exists. Changing or removing one requires
            // the current password.
            if (securityManager.isPasswordSet()) {
                showTimedToast("Пароль уже установлен: смените его", 3000)
                return@setOnClickListener
            }
            askPassword("Новый пароль") { showTimedToast(if (securityManager.setPassword(it)) "Пароль установлен" else "Ошибка установки пароля", 3000) }
        }
        changeButton.setOnClickListener {
            askPassword("Текущий пароль") { current ->
                if (!securityManager.checkPassword(current)) {
                    showTimedToast("Неверный пароль", 3000)
                } else {
                    askPassword("Новый пароль") { showTimedToast(if (securityManager.setPassword(it)) "Пароль изменён" else "Ошибка смены пароля", 3000) }
                }
            }
        }
        removeButton.setOnClickListener {
            askPassword("Текущий пароль") { current ->
                if (!securityManager.checkPassword(current)) {
                    showTimedToast("Неверный пароль", 3000)
                } else {
                    showTimedToast(if (securityManager.removePassword()) "Пароль удалён" else "Ошибка удаления пароля", 3000)
                }
            }
        }
    }

    // Пустой пароль не принимается
    private fun askPassword(title: String, onPassword: (String) -> Unit) {
        // Only the empty string is rejected. A password of spaces is accepted.
        askText(title, inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) { password ->
            if (password.isEmpty()) showTimedToast("Пароль не может быть пустым", 3000) else onPassword(password)
        }
    }

    // Файлы фрагментов: JSON в папке приложения с массивом fragments (выгрузки, объединённые), новые первыми
    private fun getFragmentFiles(): List<FragmentFileInfo> {
        // getExternalFilesDir can return null when storage is unavailable, which gives an empty
        // list. Files that are not JSON or lack a "fragments" array are skipped. Every file is
        // read in full.
        return (getExternalFilesDir(null)?.listFiles() ?: emptyArray())
            .filter { it.isFile }
            .mapNotNull { file ->
                val fragments = try { JSONObject(file.readText()).optJSONArray("fragments") } catch (e: Exception) { null }
                fragments?.let { FragmentFileInfo(file.name, file.absolutePath, file.length(), file.lastModified(), it.length()) }
            }
            .sortedWith(FragmentFilesNewestFirstComparator())
    }

    private fun showFileManagementDialog() {
        val dialogBinding = DialogFileManagementBinding.inflate(layoutInflater)
        val dialog = whiteDialog(dialogBinding.root)
        dialogBinding.filesRecyclerView.layoutManager = LinearLayoutManager(this)
        // A local fun so it can be passed as ::load to reload the list from disk after menu
        // actions.
        fun load() {
            dialogBinding.filesRecyclerView.adapter =
                FilesAdapter(getFragmentFiles(), { showFragmentFileContent(it) }, { showFragmentFileMenu(it, ::load) })
        }
        load()
        dialogBinding.createFileButton.setOnClickListener {
            val file = fragmentManager.createDownloadFile()
            showTimedToast(if (file != null) "Файл создан: ${file.name}" else "Ошибка создания файла", 3000)
            load()
        }
        dialogBinding.mergeFilesButton.setOnClickListener { mergeFragmentFiles(::load) }
        dialogBinding.refreshButton.setOnClickListener { load() }
        dialogBinding.closeFileManagementButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showFragmentFileContent(info: FragmentFileInfo) {
        val dialogBinding = DialogFileContentBinding.inflate(layoutInflater)
        val dialog = whiteDialog(dialogBinding.root)
        val content = File(info.filePath).readText()
        dialogBinding.fileContentTitle.text = info.fileName
        dialogBinding.fileContentText.text = content
        dialogBinding.copyContentButton.setOnClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(info.fileName, content))
            showTimedToast("Содержимое скопировано", 2000)
        }
        dialogBinding.closeContentButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showFragmentFileMenu(info: FragmentFileInfo, reload: () -> Unit) {
        val file = File(info.filePath)
        AlertDialog.Builder(this)
            .setTitle(info.fileName)
            .setItems(arrayOf("Отправить", "Переименовать", "Удалить")) { _, which ->
                when (which) {
                    0 -> shareFile(file, "application/json", "Отправить файл фрагментов")
                    1 -> askText("Переименовать файл", info.fileName) { name ->
                        val target = File(file.parentFile, name.trim())
                        // isNotBlank checks the raw input while the target uses the trimmed name.
                        // An existing file is never replaced.
                        val renamed = name.isNotBlank() && !target.exists() && file.renameTo(target)
                        showTimedToast(if (renamed) "Файл переименован" else "Ошибка переименования", 3000)
                        // The list reloads whether or not the rename succeeded.
                        reload()
                    }
                    2 -> AlertDialog.Builder(this)
                        .setTitle("Удалить файл ${info.fileName}?")
                        .setPositiveButton("Удалить") { _, _ ->
                            showTimedToast(if (file.delete()) "Файл удалён" else "Ошибка удаления", 3000)
                            reload()
                        }
                        .setNegativeButton("Отмена", null)
                        .show()
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    // Объединение: массивы fragments выбранных файлов в новый файл
    private fun mergeFragmentFiles(reload: () -> Unit) {
        val files = getFragmentFiles()
        if (files.size < 2) {
            showTimedToast("Для объединения нужно минимум 2 файла", 3000)
            return
        }
        // Indices follow the order of files. The array is both the initial checked state and the
        // live selection.
        val chosen = BooleanArray(files.size)
        AlertDialog.Builder(this)
            .setTitle("Выберите файлы для объединения")
            .setMultiChoiceItems(files.map { it.fileName }.toTypedArray(), chosen) { _, which, checked -> chosen[which] = checked }
            .setPositiveButton("Объединить") { _, _ ->
                val selected = files.filterIndexed { i, _ -> chosen[i] }
                if (selected.size < 2) {
                    showTimedToast("Выберите минимум 2 файла", 3000)
                    return@setPositiveButton
                }
                val fragments = JSONArray()
                selected.forEach { info ->
                    val array = JSONObject(File(info.filePath).readText()).getJSONArray("fragments")
                    for (i in 0 until array.length()) fragments.put(array.get(i))
                }
                // Written to the same directory, so the result shows up in the list and the source
                // files are kept.
                val merged = File(getExternalFilesDir(null), "GRCK_Fragments_Merged_${System.currentTimeMillis()}.json")
                merged.writeText(JSONObject().apply {
                    put("browser", "TorraRel Browser")
                    put("version", "1.0")
                    put("exportDate", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
                    // The sum of the fragment counts of the selected files, e.g. 3 + 5 gives 8.
                    put("totalFragments", fragments.length())
                    put("fragments", fragments)
                }.toString(2))
                showTimedToast("Файлы объединены: ${merged.name}", 3000)
                reload()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_FRAGMENTS, Menu.NONE, "Фрагменты")
        menu.add(Menu.NONE, MENU_NOTES, Menu.NONE, "Заметки")
        menu.add(Menu.NONE, MENU_NETWORK_LOG, Menu.NONE, "Журнал сети")
        menu.add(Menu.NONE, MENU_TABS, Menu.NONE, "Вкладки")
        menu.add(Menu.NONE, MENU_BOOKMARKS, Menu.NONE, "Закладки")
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Настройки")
        menu.add(Menu.NONE, MENU_ADVANCED, Menu.NONE, "Расширенные")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_FRAGMENTS -> showFragmentsDialog()
            MENU_NOTES -> notesNavigationManager.showNotesDialog()
            MENU_NETWORK_LOG -> showNetworkLogDialog()
            MENU_TABS -> showTabsMenu()
            MENU_BOOKMARKS -> showBookmarksMenu()
            MENU_SETTINGS -> showSettingsDialog()
            MENU_ADVANCED -> showAdvancedSimpleDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        // Pending toast re-shows, cancels and runnables are dropped before monitoring stops.
        handler.removeCallbacksAndMessages(null)
        networkMonitor.stopMonitoring()
        super.onDestroy()
    }

    companion object {
        /**
         * Distinct ids starting at 1, so none equals Menu.NONE (0).
         */
        private const val MENU_FRAGMENTS = 1
        private const val MENU_NOTES = 2
        private const val MENU_NETWORK_LOG = 3
        private const val MENU_TABS = 4
        private const val MENU_BOOKMARKS = 5
        private const val MENU_SETTINGS = 6
        private const val MENU_ADVANCED = 7
    }
}
