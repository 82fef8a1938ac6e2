/*
 * Exercises the notes feature of MainActivity under Robolectric by driving its dialogs as a user
 * would, then checking the JSON files written under filesDir/notes and filesDir/notes_files. JUnit
 * builds a new instance for each test, so every test gets its own activity from the field
 * initializer. The helpers open the notes dialog from a real options menu, click views, pick items
 * in the latest AlertDialog and drain the main looper after each action, so any dialog or toast
 * the action opens exists before the next step. Assertions find stored notes by their noteText and
 * exported files by name.
 */
package com.torrarel

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    /**
     * Property initializers run in the constructor, so the activity below already exists when
     * clearFileProviderCache is called here.
     */
    @Before
    fun setUp() = clearFileProviderCache()

    /**
     * setup() takes the activity through create, start, resume and visible, so its menu, WebView
     * and views are ready at once.
     */
    private val a: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val notesDir = File(a.filesDir, "notes")
    private val filesDir = File(a.filesDir, "notes_files")

    /**
     * Robolectric's main looper stays paused, so work posted by click handlers waits in the queue
     * until idle() runs it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns only the most recently shown dialog, so a caller must take it right after the action
     * that opened it and keep the reference if later dialogs open on top.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun alert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Drains the looper after the click, so whatever the click opens is the latest dialog
     * afterwards.
     */
    private fun Dialog.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    /**
     * Picks an entry of the latest alert's item list by position, so the indexes used in the tests
     * follow the order in which the app builds each item array.
     */
    private fun alertItem(i: Int) { shadowOf(alert()).clickOnItem(i); idle() }
    private fun alertButton(which: Int) { alert().getButton(which).performClick(); idle() }
    /**
     * Casts the latest alert's custom view straight to EditText, so this only works where the
     * prompt's view is the field itself.
     */
    private fun alertInput(text: String) = (shadowOf(alert()).view as EditText).setText(text)

    // Строка списка по номеру (RecyclerView в диалоге раскладываем сами)
    private fun Dialog.row(listId: Int, i: Int): View {
        val rv = findViewById<RecyclerView>(listId)
        // The test framework does not lay out a RecyclerView inside a dialog, so it is measured
        // and laid out by hand at 1000 by 3000 pixels. A row outside that area has no view holder,
        // and the !! would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 3000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun Dialog.rowCount(listId: Int) = findViewById<RecyclerView>(listId).adapter!!.itemCount
    /**
     * Lays out and collects every row, then returns the first whose texts contain the substring.
     * It throws when nothing matches, so calling it also works as a check that the row exists.
     */
    private fun Dialog.rowWith(listId: Int, text: String): View =
        (0 until rowCount(listId)).map { row(listId, it) }.first { v -> texts(v).any { it.contains(text) } }
    /**
     * Depth-first walk that collects the text of every TextView under v, Buttons and EditTexts
     * included as subclasses; other leaf views add nothing.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /**
     * Builds the real options menu and selects the item titled "Заметки", the same path the user
     * takes to reach the notes dialog.
     */
    private fun openNotes(): Dialog {
        val menu = RoboMenu(a)
        a.onCreateOptionsMenu(menu)
        a.onOptionsItemSelected((0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Заметки" })
        idle()
        return dialog()
    }

    // Заметка из диалога заметок; category — пункт в выборе категории (null — по умолчанию)
    private fun addNote(text: String, category: String? = null) {
        // The create button opens the note editor on top of the list, and it becomes the latest
        // dialog.
        openNotes().click(R.id.createNoteButton)
        val note = dialog()
        if (category != null) {
            note.click(R.id.selectCategoryButton)
            // Matches the category by exact item text; if it is missing, indexOfFirst returns -1
            // and the click fails.
            alertItem(shadowOf(alert()).items.indexOfFirst { it == category })
        }
        note.findViewById<EditText>(R.id.noteInput).setText(text)
        note.click(R.id.saveNoteButton)
    }

    /**
     * Parses every file in the notes directory, so it throws while a non-JSON file is there.
     */
    private fun notes(): List<JSONObject> = notesDir.listFiles()!!.map { JSONObject(it.readText()) }
    /**
     * Throws if no stored note has exactly this text.
     */
    private fun note(text: String) = notes().first { it.getString("noteText") == text }
    /**
     * Sorted so that single() and list comparisons do not depend on the order the directory is
     * listed in.
     */
    private fun files(): List<String> = filesDir.list()!!.sorted()
    private fun fileArray(name: String) = JSONArray(File(filesDir, name).readText())

    @Test
    fun createListViewAndDeleteNotes() {
        // Из меню выделения; пустой текст отклоняется
        SelectionActionModeCallback(a).onActionItemClicked(null, RoboMenuItem(R.id.action_create_note))
        // The selection callback asks the WebView for the selected text; answering its pending
        // JavaScript callback with a JSON string literal lets the flow go on and open the note
        // editor.
        shadowOf(a.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"выделено\"")
        idle()
        val noteDialog = dialog()
        // Saving with an empty field must show a toast and leave the dialog open.
        noteDialog.click(R.id.saveNoteButton)
        assertEquals("Введите текст заметки", toast())
        assertTrue(noteDialog.isShowing)
        noteDialog.click(R.id.selectCategoryButton)
        alertItem(shadowOf(alert()).items.indexOfFirst { it == "Работа" })
        assertEquals("Работа", noteDialog.findViewById<Button>(R.id.selectCategoryButton).text)
        noteDialog.findViewById<EditText>(R.id.noteInput).setText("Первая заметка")
        noteDialog.click(R.id.saveNoteButton)
        assertFalse(noteDialog.isShowing)
        val first = note("Первая заметка")
        // The toast must quote the generated id of the note that was actually stored.
        assertEquals("Заметка сохранена: ${first.getString("id")}", toast())
        assertEquals("Работа", first.getString("category"))
        // Metadata records the page in the WebView, which after setup is the home page.
        assertEquals("https://homepage.example", first.getJSONObject("metadata").getString("url"))

        // Из диалога заметок, выбран пункт «По умолчанию»
        addNote("Вторая заметка", "По умолчанию")
        // Picking "По умолчанию" in the picker stores the category "Общие".
        assertEquals("Общие", note("Вторая заметка").getString("category"))

        // Список, просмотр, удаление долгим нажатием
        val list = openNotes()
        assertEquals(2, list.rowCount(R.id.notesRecyclerView))
        // A short click opens a detail dialog whose networkLogTextView shows the category and the
        // text.
        list.rowWith(R.id.notesRecyclerView, "Первая заметка").performClick(); idle()
        val shown = dialog().findViewById<TextView>(R.id.networkLogTextView).text.toString()
        assertTrue(shown.contains("Категория: Работа") && shown.contains("Первая заметка"))
        list.rowWith(R.id.notesRecyclerView, "Вторая заметка").performLongClick(); idle()
        // Item 1 of the long-press menu is delete, and a confirmation must be accepted before the
        // file goes.
        alertItem(1)
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Заметка удалена", toast())
        assertEquals(listOf("Первая заметка"), notes().map { it.getString("noteText") })
        // The open list dialog drops the row in place, without being reopened.
        assertEquals(1, list.rowCount(R.id.notesRecyclerView))
    }

    @Test
    fun noteSettingsShapeNextNoteIdAndContent() {
        addNote("С настройками по умолчанию")
        // Under the default settings the id is GRCK_, then eight digits, six digits, the first
        // label of the domain and eight hex characters.
        assertTrue(Regex("GRCK_\\d{8}_\\d{6}_homepage_[0-9a-f]{8}").matches(note("С настройками по умолчанию").getString("id")))
        assertEquals("info@homepage.example", note("С настройками по умолчанию").getString("userEmail"))

        openNotes().click(R.id.notesSettingsButton)
        val settings = dialog()
        // Turning off date, time, domain, email and outline and turning on category changes both
        // the shape of the next id and the user fields that are stored.
        listOf(R.id.includeDateCheckBox, R.id.includeTimeCheckBox, R.id.includeDomainCheckBox, R.id.showUserEmailCheckBox, R.id.showUserOutlineCheckBox)
            .forEach { settings.findViewById<CheckBox>(it).isChecked = false }
        settings.findViewById<CheckBox>(R.id.includeCategoryCheckBox).isChecked = true
        val spinner = settings.findViewById<Spinner>(R.id.defaultCategorySpinner)
        // The default category is chosen by its spinner value, not by a fixed position.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "Идеи" })
        settings.click(R.id.saveSettingsButton)
        assertEquals("Настройки сохранены", toast())

        addNote("С новыми настройками")
        val second = note("С новыми настройками")
        // Only the category and the hex suffix are left in the id.
        assertTrue(Regex("GRCK_Идеи_[0-9a-f]{8}").matches(second.getString("id")))
        assertEquals("Идеи", second.getString("category"))
        assertEquals("Sample Browser", second.getString("userName"))
        // With email and outline turned off, those keys are left out of the note altogether.
        assertFalse(second.has("userEmail") || second.has("userOutline"))
    }

    @Test
    fun categoriesAddRenameDeleteAndFilter() {
        addNote("Рабочая", "Работа")
        addNote("Личная", "Личное")
        openNotes().click(R.id.notesCategoryButton)
        val cats = dialog()
        // Each category row shows how many notes it holds, here one for Работа.
        assertTrue(texts(cats.rowWith(R.id.notesCategoriesRecyclerView, "Работа")).contains("1 заметок"))

        cats.click(R.id.createNotesCategoryButton)
        alertInput("Проекты")
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Категория 'Проекты' создана", toast())
        // rowWith throws if the new category has no row, so this line is the check.
        cats.rowWith(R.id.notesCategoriesRecyclerView, "Проекты")

        // Переименование переносит заметки
        cats.rowWith(R.id.notesCategoriesRecyclerView, "Работа").findViewById<ImageView>(R.id.categoryMenuButton).performClick(); idle()
        // Item 0 of the category menu is rename, which prompts for the new name.
        alertItem(0)
        alertInput("Служба")
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Категория переименована", toast())
        assertEquals("Служба", note("Рабочая").getString("category"))
        assertEquals("Личное", note("Личная").getString("category"))
        // Renaming rewrites the stored category of the notes in it, and the count follows the new
        // name.
        assertTrue(texts(cats.rowWith(R.id.notesCategoriesRecyclerView, "Служба")).contains("1 заметок"))

        // Удаление переносит заметки в категорию по умолчанию
        cats.rowWith(R.id.notesCategoriesRecyclerView, "Личное").findViewById<ImageView>(R.id.categoryMenuButton).performClick(); idle()
        // Item 1 is delete; the notes in the category move to Общие.
        alertItem(1)
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Категория удалена", toast())
        assertEquals("Общие", note("Личная").getString("category"))
        assertFalse((0 until cats.rowCount(R.id.notesCategoriesRecyclerView)).any { texts(cats.row(R.id.notesCategoriesRecyclerView, it)).contains("Личное") })

        // Фильтр: заметки категории, просмотр и удаление одной, «показать все»
        openNotes().click(R.id.notesCategoryFilterButton)
        // Picking a category in the filter opens a new list limited to it, titled with the
        // category name.
        dialog().rowWith(R.id.notesCategoryFilterRecyclerView, "Служба").performClick(); idle()
        val filtered = dialog()
        assertEquals("Заметки: Служба", filtered.findViewById<TextView>(R.id.notesTitle).text)
        assertEquals(1, filtered.rowCount(R.id.notesRecyclerView))
        filtered.row(R.id.notesRecyclerView, 0).performClick(); idle()
        assertTrue(dialog().findViewById<TextView>(R.id.networkLogTextView).text.contains("Рабочая"))
        // Deleting from the filtered list removes the note's file from storage.
        filtered.row(R.id.notesRecyclerView, 0).performLongClick(); idle()
        alertItem(1)
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("Личная"), notes().map { it.getString("noteText") })
        // The filter can be reopened from the filtered list, and "show all" brings back the
        // unfiltered list, which now holds the one note left.
        filtered.click(R.id.notesCategoryFilterButton)
        dialog().click(R.id.showAllNotesButton)
        assertEquals(1, dialog().rowCount(R.id.notesRecyclerView))
    }

    @Test
    fun fileFromOneCategoryAndFromAll() {
        addNote("Рабочая", "Работа")
        addNote("Личная", "Личное")
        openNotes().click(R.id.notesCategoryButton)
        val cats = dialog()
        cats.click(R.id.createNotesFileFromCategoryButton)
        // Picking one category exports only its notes into a new JSON array in notes_files, whose
        // items use the key text, not noteText.
        alertItem(shadowOf(alert()).items.indexOfFirst { it == "Работа" })
        val one = fileArray(files().single())
        assertEquals(1, one.length())
        assertEquals("Рабочая", one.getJSONObject(0).getString("text"))
        assertEquals("Работа", one.getJSONObject(0).getString("category"))
        // The export is renamed so the next one can be told apart, since both names are generated.
        File(filesDir, files().single()).renameTo(File(filesDir, "one.json"))

        cats.click(R.id.createNotesFileFromCategoryButton)
        // Item 0 exports the notes of every category.
        alertItem(0)
        val all = fileArray(files().first { it != "one.json" })
        val byText = (0 until all.length()).map { all.getJSONObject(it) }.associateBy { it.getString("text") }
        assertEquals(setOf("Рабочая", "Личная"), byText.keys)
        assertEquals("Личное", byText.getValue("Личная").getString("category"))
        // The test expects the exported pageTitle of a note to hold the home page URL.
        assertEquals("https://homepage.example", byText.getValue("Личная").getJSONObject("metadata").getString("pageTitle"))
    }

    @Test
    fun notesFilesCreateViewSendDownloadRenameMergeDelete() {
        addNote("Рабочая", "Работа")
        addNote("Личная", "Личное")
        openNotes().click(R.id.notesAdvancedButton)
        val fm = dialog()
        // A file that cannot be parsed is planted first; the export must leave it out and leave it
        // in place.
        File(notesDir, "broken.json").writeText("{не json") // не попадает в файл — и остаётся
        fm.click(R.id.createNotesFileButton)
        assertEquals("Файл заметок создан", toast())
        val created = files().single()
        assertTrue(created.startsWith("GRCK_Notes_"))
        assertEquals(setOf("Рабочая", "Личная"), fileArray(created).let { arr -> (0 until arr.length()).map { arr.getJSONObject(it).getString("noteText") }.toSet() })
        // After the export, only the unparseable file is left in the notes directory.
        assertEquals(listOf("broken.json"), notesDir.list()!!.toList())
        assertEquals(1, fm.rowCount(R.id.notesFilesRecyclerView))

        fm.row(R.id.notesFilesRecyclerView, 0).performClick(); idle()
        // Opening a file row shows a summary with its note count, two here.
        assertTrue(dialog().findViewById<TextView>(R.id.networkLogTextView).text.contains("Заметок: 2"))

        // Отправить
        fm.row(R.id.notesFilesRecyclerView, 0).performLongClick(); idle()
        // Item 1 of the file menu shares the file through a chooser intent.
        alertItem(1)
        val send = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, send.action)
        assertEquals("Файл заметок", send.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val sent = send.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/json", sent.type)
        assertTrue(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith(created))

        // Скачать
        fm.click(R.id.downloadNotesFileButton)
        // Only one file exists, so item 0 of the download picker is it; the test expects a content
        // URI under the cache path of the app's file provider.
        alertItem(0)
        assertEquals("Файл '$created' отправлен для скачивания", toast())
        val down = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://com.torrarel.fileprovider/cache/$created", down.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())

        // Переименовать
        fm.row(R.id.notesFilesRecyclerView, 0).performLongClick(); idle()
        // Item 2 of the file menu is rename.
        alertItem(2)
        alertInput("first.json")
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("first.json"), files())

        // Объединить два файла в названный
        addNote("Третья", "Идеи")
        fm.click(R.id.createNotesFileButton)
        // The list is refreshed before its rows are counted; the toast confirms the refresh.
        fm.click(R.id.refreshNotesFilesButton)
        assertEquals("Список обновлен", toast())
        assertEquals(2, fm.rowCount(R.id.notesFilesRecyclerView))
        fm.click(R.id.mergeNotesFilesButton)
        // The merge picker is multi-choice: both files are checked, confirmed, and then a name is
        // asked for.
        alertItem(0); alertItem(1)
        alertButton(AlertDialog.BUTTON_POSITIVE)
        alertInput("all.json")
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Файлы объединены в 'all.json'", toast())
        // The merged file holds all three notes and the source files stay, so the list grows to
        // three rows.
        assertEquals(3, fileArray("all.json").length())
        assertEquals(3, fm.rowCount(R.id.notesFilesRecyclerView))

        // Удалить
        fm.rowWith(R.id.notesFilesRecyclerView, "first.json").performLongClick(); idle()
        // Item 3 of the file menu is delete, behind a confirmation.
        alertItem(3)
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Файл удален", toast())
        assertFalse(files().contains("first.json"))
        assertEquals(2, fm.rowCount(R.id.notesFilesRecyclerView))
    }

    @Test
    fun encryptedNotesStayEncryptedOnRenameAndAreGatheredInClear() {
        // Encryption is turned on before any note is written.
        SecurityManager(a).setEncryptionEnabled(true)
        addNote("Секретная", "Работа")
        assertTrue(NoteManager(a).renameCategory("Работа", "Служба"))
        // The renamed note's file does not contain the new name in plain text, so it was written
        // back encrypted.
        assertFalse(notesDir.listFiles()!!.single().readText().contains("Служба"))
        // Reading through NoteManager gives the decrypted note with its new category.
        assertEquals("Служба", NoteManager(a).getNotesByCategory("Служба").single().category)
        openNotes().click(R.id.notesAdvancedButton)
        dialog().click(R.id.createNotesFileButton)
        // The exported file holds the note text in the clear.
        assertEquals("Секретная", fileArray(files().single()).getJSONObject(0).getString("noteText"))
    }
}
