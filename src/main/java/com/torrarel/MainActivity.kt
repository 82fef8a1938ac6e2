package com.torrarel

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrarel.databinding.ActivityMainBinding
import com.torrarel.databinding.DialogFragmentsBinding
import com.torrarel.databinding.DialogNetworkLogBinding
import com.torrarel.databinding.MenuBookmarksBinding
import com.torrarel.databinding.MenuTabsBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicReference

class MainActivity : Activity() {

    private lateinit var binding: ActivityMainBinding
    lateinit var webView: WebView
    var actionMode: ActionMode? = null
    val handler = Handler(Looper.getMainLooper())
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

        networkMonitor = NetworkMonitor(this)
        networkMonitor.setWebView(webView)
        if (networkMonitor.getCurrentSettings().autoMonitoring) {
            networkMonitor.startMonitoring()
        }

        loadUrl(settingsManager.homepageUrl)
    }

    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Долгое нажатие выделяет текст и открывает меню действий с выделением
        webView.setOnLongClickListener {
            webView.startActionMode(MainActivityInitWebViewClosure2x2(this), ActionMode.TYPE_FLOATING)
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
        setCurrentTabUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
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
        if (durationMs > 3500) handler.postDelayed({ toast.show() }, 3500)
        handler.postDelayed({ toast.cancel() }, durationMs)
    }

    // Одинарный режим сохраняет сразу в категорию по умолчанию и предлагает заметку, двойной спрашивает категорию
    fun handleFragmentButtonClick(webView: WebView) {
        if (!settingsManager.fragmentMode) {
            fragmentManager.saveFragmentQuickWithId(webView) { success, message, fragmentId ->
                showTimedToast(message, 3000)
                if (success && fragmentId != null) {
                    notesNavigationManager.showCreateNoteDialog(fragmentId)
                }
            }
        } else {
            val categories = fragmentManager.getCategories()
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
        val input = EditText(this)
        AlertDialog.Builder(this)
            .setTitle("Новая категория")
            .setView(input)
            .setPositiveButton("Сохранить") { _, _ ->
                val name = input.text.toString().trim()
                if (name.isEmpty()) {
                    showTimedToast("Введите название категории", 3000)
                } else {
                    fragmentManager.addCategory(name)
                    saveFragmentTo(webView, name)
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun saveFragmentTo(webView: WebView, category: String) {
        fragmentManager.saveFragment(webView, category) { _, message -> showTimedToast(message, 3000) }
    }

    fun showFragmentsDialog() {
        val dialog = Dialog(this)
        val dialogBinding = DialogFragmentsBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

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
        dialog.show()
    }

    private fun showFragmentContent(fragment: FragmentFile) {
        val content = fragmentManager.readFragment(fragment.name) ?: return
        val json = JSONObject(content)
        val metadata = json.optJSONObject("metadata")
        AlertDialog.Builder(this)
            .setTitle(metadata?.optString("title").orEmpty().ifEmpty { "Фрагмент" })
            .setMessage(
                "Категория: ${json.optString("category")}\n" +
                        "URL: ${metadata?.optString("url").orEmpty()}\n" +
                        "Дата: ${json.optString("dateTime")}\n\n" +
                        "${json.optString("selectedText")}\n\n" +
                        "Контекст:\n${json.optString("contextText")}"
            )
            .setPositiveButton("Закрыть", null)
            .show()
    }

    fun showNetworkLogDialog() {
        val dialog = Dialog(this)
        val dialogBinding = DialogNetworkLogBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val session = networkMonitor.getCurrentSession()
        dialogBinding.networkLogTextView.text = if (session == null) {
            "Мониторинг не активен"
        } else buildString {
            appendLine("Запросов: ${session.totalRequests}")
            appendLine("Подозрительных: ${session.suspiciousRequests}")
            appendLine("Предупреждений: ${networkMonitor.getCurrentAlertCount()}")
            appendLine()
            session.requests.forEach { appendLine("${it.method} ${it.url} [${it.suspicious.riskLevel}]") }
        }
        dialog.show()
    }

    // --- Вкладки и закладки ---

    // Открытые вкладки; первая — страница, с которой открылось приложение
    private val tabs = mutableListOf<Tab>()
    private var currentTabIndex = 0

    // Закладки и папки одним списком (дерево по parentId), хранятся в files/bookmarks.json
    private val bookmarks: MutableList<BookmarkItem> by lazy { loadBookmarks() }
    private val bookmarksFile get() = File(filesDir, "bookmarks.json")

    // Загруженная страница становится адресом текущей вкладки
    private fun setCurrentTabUrl(url: String) {
        if (tabs.isEmpty()) tabs.add(Tab(url)) else tabs[currentTabIndex] = tabs[currentTabIndex].copy(url = url)
    }

    private fun switchTab(position: Int) {
        currentTabIndex = position
        loadUrl(tabs[position].url)
    }

    private fun openNewTab() {
        tabs.add(Tab(settingsManager.homepageUrl))
        switchTab(tabs.size - 1)
    }

    // Вместо закрытой текущей вкладки открывается соседняя: следующая, а у последней — предыдущая
    private fun closeTab(position: Int) {
        tabs.removeAt(position)
        if (position < currentTabIndex) currentTabIndex--
        else if (position == currentTabIndex && tabs.isNotEmpty()) switchTab(minOf(position, tabs.size - 1))
    }

    fun showTabsMenu() {
        val dialog = Dialog(this)
        val menuBinding = MenuTabsBinding.inflate(layoutInflater)
        dialog.setContentView(menuBinding.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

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
        val folder = bookmarks.find { it.id == folderId } ?: return "/"
        return bookmarkPath(folder.parentId).trimEnd('/') + "/" + folder.title
    }

    // Всё дерево под папкой parentId с глубиной каждой строки
    private fun bookmarkTree(parentId: String?, depth: Int): List<Pair<BookmarkItem, Int>> =
        bookmarks.filter { it.parentId == parentId }.flatMap {
            listOf(it to depth) + if (it.isFolder) bookmarkTree(it.id, depth + 1) else emptyList()
        }

    fun showBookmarksMenu() {
        val dialog = Dialog(this)
        val menuBinding = MenuBookmarksBinding.inflate(layoutInflater)
        dialog.setContentView(menuBinding.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        menuBinding.bookmarksRecycler.layoutManager = LinearLayoutManager(this)

        var currentFolderId: String? = null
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
        askBookmarkFolder("Новая папка", ::MainActivityShowCreateBookmarkFolderDialogClosure2) { onDone() }

    private fun showCreateFolderAndAddBookmarkDialog(onDone: () -> Unit) =
        askBookmarkFolder("Новая папка с текущей страницей", ::MainActivityShowCreateFolderAndAddBookmarkDialogClosure2) { folder ->
            addBookmark(currentPageBookmark(folder.id))
            onDone()
        }

    // Название и родительская папка; в списке папок позиция 0 — верхний уровень, как в выпадающем списке
    private fun askBookmarkFolder(
        title: String,
        listener: (AtomicReference<String?>, List<BookmarkItem>) -> AdapterView.OnItemSelectedListener,
        onCreated: (BookmarkItem) -> Unit
    ) {
        val folders = listOf(BookmarkItem(id = "", title = "/", url = null, parentId = null, isFolder = true)) +
                bookmarks.filter { it.isFolder }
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
                    onCreated(addBookmark(BookmarkItem(title = name, url = null, parentId = selectedParentId.get(), isFolder = true)))
                }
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
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_FRAGMENTS -> showFragmentsDialog()
            MENU_NOTES -> notesNavigationManager.showNotesDialog()
            MENU_NETWORK_LOG -> showNetworkLogDialog()
            MENU_TABS -> showTabsMenu()
            MENU_BOOKMARKS -> showBookmarksMenu()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        networkMonitor.stopMonitoring()
        super.onDestroy()
    }

    companion object {
        private const val MENU_FRAGMENTS = 1
        private const val MENU_NOTES = 2
        private const val MENU_NETWORK_LOG = 3
        private const val MENU_TABS = 31
        private const val MENU_BOOKMARKS = 32
    }
}
