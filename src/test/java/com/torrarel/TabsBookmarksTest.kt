/*
 * Drives tabs and bookmarks through MainActivity's menu dialogs under Robolectric, checking which
 * URL the WebView last loaded, which rows each dialog lists and what remains after the activity is
 * recreated or a new one starts. The helpers select a menu item by title, type into the address
 * bar and press go, and read RecyclerView rows after draining the main looper. The tall screen
 * config lets every row get a view holder. Folder creation fills the first EditText and Spinner
 * found in the alert, confirms it and returns the spinner's entries, which show the parent choices
 * on offer.
 */
package com.torrarel

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

// Высокий экран, чтобы все строки списков помещались в диалог
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class TabsBookmarksTest {

    /**
     * A new tab loads this page, and it is the URL a note about a fresh tab records.
     */
    private val home = "https://homepage.example"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks v itself first, then searches its children depth-first; returns null when there is no
     * view of class c.
     */
    private fun <T : View> find(v: View, c: Class<T>): T? =
        if (c.isInstance(v)) c.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }

    // Пункт меню экрана по названию, как его выбирает пользователь
    private fun openMenu(activity: MainActivity, title: String): Dialog {
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onOptionsItemSelected((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title })
        idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun go(activity: MainActivity, url: String) {
        activity.findViewById<EditText>(R.id.urlInput).setText(url)
        activity.findViewById<Button>(R.id.goButton).performClick()
    }

    private fun loaded(activity: MainActivity) = shadowOf(activity.webView).lastLoadedUrl

    /**
     * Drains the looper first so that adapter changes are laid out. It assumes each position has a
     * view holder, and the !! throws where one does not.
     */
    private fun rows(dialog: Dialog, recyclerId: Int): List<View> {
        idle()
        val recycler = dialog.findViewById<RecyclerView>(recyclerId)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun titles(dialog: Dialog) =
        rows(dialog, R.id.bookmarksRecycler).map { it.findViewById<TextView>(R.id.bookmarkTitle).text.toString() }

    /**
     * Throws if no row has exactly this title.
     */
    private fun clickRow(dialog: Dialog, title: String) =
        rows(dialog, R.id.bookmarksRecycler).first { it.findViewById<TextView>(R.id.bookmarkTitle).text == title }.performClick()

    // Диалог папки: название, родитель по позиции в выпадающем списке, «Создать»
    private fun createFolder(bookmarks: Dialog, buttonId: Int, name: String, parentPosition: Int): List<String> {
        bookmarks.findViewById<View>(buttonId).performClick()
        idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        find(alert.window!!.decorView, EditText::class.java)!!.setText(name)
        val spinner = find(alert.window!!.decorView, Spinner::class.java)!!
        // The entries are read before a selection is made, so they list the parents as offered
        // when the dialog opened, for example "/" and then "/A".
        val entries = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        spinner.setSelection(parentPosition)
        idle()
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return entries
    }

    @Test
    fun tabsOpenSwitchCommentClose() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        go(activity, "https://a.example")
        // The new-tab button sits in the bookmarks dialog, and the new tab opens the home page.
        openMenu(activity, "Закладки").findViewById<View>(R.id.createTabButton).performClick()
        assertEquals(home, loaded(activity))

        val tabsMenu = openMenu(activity, "Вкладки")
        // The first tab holds a.example and the new one the home page.
        assertEquals(2, rows(tabsMenu, R.id.tabsRecycler).size)
        rows(tabsMenu, R.id.tabsRecycler)[0].performClick()
        assertEquals("https://a.example", loaded(activity))
        // The current tab's row is marked selected.
        assertTrue(rows(tabsMenu, R.id.tabsRecycler)[0].isSelected)

        // Комментарий ко второй вкладке: заметка о её странице
        rows(tabsMenu, R.id.tabsRecycler)[1].findViewById<View>(R.id.tabComment).performClick()
        val noteDialog = ShadowDialog.getLatestDialog()
        noteDialog.findViewById<EditText>(R.id.noteInput).setText("О домашней странице")
        noteDialog.findViewById<Button>(R.id.saveNoteButton).performClick()
        idle()
        val note = JSONObject(File(activity.filesDir, "notes").listFiles()!!.single().readText())
        assertEquals("О домашней странице", note.getString("noteText"))
        assertEquals(home, note.getJSONObject("metadata").getString("url"))

        // Closing a tab that is not current keeps the current page loaded.
        rows(tabsMenu, R.id.tabsRecycler)[1].findViewById<View>(R.id.tabClose).performClick()
        assertEquals(1, rows(tabsMenu, R.id.tabsRecycler).size)
        assertEquals("https://a.example", loaded(activity))
    }

    @Test
    fun closingTabsMovesToNeighbour() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        go(activity, "https://a.example")
        listOf("https://b.example", "https://c.example").forEach {
            openMenu(activity, "Закладки").findViewById<View>(R.id.createTabButton).performClick()
            go(activity, it)
        }
        var tabsMenu = openMenu(activity, "Вкладки")
        val close = { i: Int -> rows(tabsMenu, R.id.tabsRecycler)[i].findViewById<View>(R.id.tabClose).performClick() }

        // Tabs hold a, b and c; clicking index 1 makes b current.
        rows(tabsMenu, R.id.tabsRecycler)[1].performClick()
        close(1) // текущая в середине -> следующая
        assertEquals("https://c.example", loaded(activity))
        close(1) // текущая последняя -> предыдущая
        assertEquals("https://a.example", loaded(activity))
        assertTrue(rows(tabsMenu, R.id.tabsRecycler)[0].isSelected)

        // Only tab a is left. The new tab adds the home page at index 1 and makes it current;
        // closing index 0 moves it to index 0.
        openMenu(activity, "Закладки").findViewById<View>(R.id.createTabButton).performClick()
        tabsMenu = openMenu(activity, "Вкладки")
        close(0) // не текущая, перед текущей: текущая остаётся, её номер сдвигается
        assertEquals(home, loaded(activity))
        // go replaces the page of the current tab and does not add a tab.
        go(activity, "https://d.example")
        tabsMenu = openMenu(activity, "Вкладки")
        assertEquals(1, rows(tabsMenu, R.id.tabsRecycler).size)
        assertTrue(rows(tabsMenu, R.id.tabsRecycler)[0].isSelected)

        close(0) // единственная: список пуст, следующая страница снова становится вкладкой
        assertEquals(0, rows(tabsMenu, R.id.tabsRecycler).size)
        // Once the list is empty, the next page loaded becomes a tab again.
        go(activity, "https://e.example")
        assertEquals(1, rows(openMenu(activity, "Вкладки"), R.id.tabsRecycler).size)
    }

    @Test
    fun bookmarksSavedFoundAfterRecreateAndOpened() {
        // The controller is kept so that recreate() can rebuild the activity and the test can
        // check that bookmarks persist.
        val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
        go(controller.get(), "https://a.example")
        controller.get().findViewById<View>(R.id.quickBookmarkButton).performClick()
        assertEquals("Закладка добавлена: https://a.example", ShadowToast.getTextOfLatestToast())

        var menu = openMenu(controller.get(), "Закладки")
        // Position 0 is the top level; in the next call position 1 is /Работа, so Статьи goes
        // inside it.
        createFolder(menu, R.id.createFolderButton, "Работа", 0)
        createFolder(menu, R.id.createFolderButton, "Статьи", 1)
        go(controller.get(), "https://b.example")
        // createBookmarkButton makes folder Чтение under /Работа/Статьи, and b.example, the
        // current page, goes inside it.
        createFolder(menu, R.id.createBookmarkButton, "Чтение", 2)

        controller.recreate()
        val activity = controller.get()
        menu = openMenu(activity, "Закладки")
        // The top level holds the quick bookmark and Работа.
        assertEquals(listOf("https://a.example", "Работа"), titles(menu))
        clickRow(menu, "Работа")
        clickRow(menu, "Статьи")
        clickRow(menu, "Чтение")
        assertEquals("/Работа/Статьи/Чтение", menu.findViewById<TextView>(R.id.bookmarksPathLabel).text.toString())
        clickRow(menu, "https://b.example")
        assertEquals("https://b.example", loaded(activity))
        // Opening a bookmark loads its URL and closes the dialog.
        assertFalse(menu.isShowing)
    }

    @Test
    fun folderParentsTreeAndEmptyName() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var menu = openMenu(activity, "Закладки")
        // Each new folder adds its full path to the parent choices.
        assertEquals(listOf("/"), createFolder(menu, R.id.createFolderButton, "A", 0))
        assertEquals(listOf("/", "/A"), createFolder(menu, R.id.createFolderButton, "B", 1))
        // Позиция 0 — верхний уровень и у папки с текущей страницей
        assertEquals(listOf("/", "/A", "/A/B"), createFolder(menu, R.id.createBookmarkButton, "C", 0))
        // A name of only spaces is rejected with a toast, and no folder is made.
        createFolder(menu, R.id.createFolderButton, "  ", 2)
        assertEquals("Введите название папки", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("A", "C"), titles(menu))

        // Дерево хранится на диске: новое окно показывает его целиком с отступами
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        menu = openMenu(restarted, "Закладки")
        menu.findViewById<View>(R.id.showTreeButton).performClick()
        // The tree lists folders depth-first, with the home bookmark inside C.
        assertEquals(listOf("A", "B", "C", home), titles(menu))
        val indents = rows(menu, R.id.bookmarksRecycler).map { it.paddingLeft }
        // Indents grow with depth: A and C at the top level, B under A, the bookmark under C.
        assertTrue(indents[0] < indents[1] && indents[0] == indents[2] && indents[2] < indents[3])
        clickRow(menu, "A")
        // The root button goes back to the top level.
        menu.findViewById<View>(R.id.navRootButton).performClick()
        assertEquals("/", menu.findViewById<TextView>(R.id.bookmarksPathLabel).text.toString())
        assertEquals(listOf("A", "C"), titles(menu))
    }
}
