package com.torrarel

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsAdvancedTest {

    /**
     * A getter, so it always returns the current application rather than one captured at
     * construction.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = clearFileProviderCache()

    /**
     * The activity is started inside each test, so files written beforehand (categories,
     * fragments) already exist when it is created.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun menu(a: MainActivity, title: String) {
        val menu = RoboMenu(a)
        a.onCreateOptionsMenu(menu)
        a.onOptionsItemSelected((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title })
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.press(id: Int) = findViewById<View>(id).performClick()
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun alert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
    private fun message() = shadowOf(alert()).message.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    // Кнопки AlertDialog срабатывают через очередь главного потока
    private fun positive() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Ввод в AlertDialog с EditText и «ОК»
    private fun answer(text: String) {
        (shadowOf(alert()).view as EditText).setText(text)
        positive()
    }

    /**
     * Fragments are written directly as plain JSON named fragment_<id>.json, with an empty
     * category.
     */
    private fun writeFragment(id: String, text: String) = File(app.filesDir, "fragments/fragment_$id.json").apply {
        parentFile!!.mkdirs()
        writeText(JSONObject().put("id", id).put("category", "").put("selectedText", text).toString())
    }

    // Выделение на странице и сохранение фрагмента (одинарный режим)
    private fun saveFragment(a: MainActivity, selected: String) {
        // In single mode the first callback delivers the selected text and the second delivers its
        // context, both JSON-quoted.
        a.handleFragmentButtonClick(a.webView)
        shadowOf(a.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"$selected\"")
        shadowOf(a.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"контекст: $selected\"")
    }

    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, position: Int): View {
        // Rows are created and bound straight through the adapter, with no layout. Every call
        // makes a new holder for view type 0, so the returned view acts only for that position.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun settingsAreSavedUsedByFragmentAndNoteAndReset() {
        File(app.filesDir, "fragment_categories").mkdirs()
        // The categories file must exist before the activity starts so the settings spinner lists
        // these categories. Position 1 turns out to be "Личное".
        File(app.filesDir, "fragment_categories/categories.txt").writeText("Работа\nЛичное")
        val a = start()
        menu(a, "Настройки")
        val settings = dialog()
        settings.findViewById<EditText>(R.id.userNameInput).setText("Иван")
        settings.findViewById<SeekBar>(R.id.contextSizeSeekBar).progress = 42
        // Moving the seek bar updates the label at once, before saving.
        assertEquals("42 символов", settings.text(R.id.contextSizeValue))
        settings.findViewById<Spinner>(R.id.defaultCategorySpinner).setSelection(1)
        settings.press(R.id.saveSettingsButton)
        assertEquals("Настройки сохранены", toast())

        saveFragment(a, "цитата")
        // The saved context size reaches the page script as the offset subtracted from the
        // selection index.
        assertTrue(shadowOf(a.webView).lastEvaluatedJavascript.contains("selectedIndex - 42"))
        val fragment = JSONObject(File(app.filesDir, "fragments").listFiles()!!.single().readText())
        assertEquals(42, fragment.getInt("contextSize"))
        assertEquals("Иван", fragment.getJSONObject("userData").getString("userName"))
        assertEquals("Личное", fragment.getString("category"))
        // After a fragment is saved, a note dialog opens for it; saving the note uses the user
        // name from settings.
        dialog().press(R.id.saveNoteButton) // заметка к фрагменту
        val note = JSONObject(File(app.filesDir, "notes").listFiles()!!.single().readText())
        assertEquals("Иван", note.getString("userName"))

        menu(a, "Настройки")
        val again = dialog()
        assertEquals("Иван", again.text(R.id.userNameInput))
        assertEquals(1, again.findViewById<Spinner>(R.id.defaultCategorySpinner).selectedItemPosition)
        again.press(R.id.resetSettingsButton)
        // Reset clears the fields and also stores the defaults without pressing save: 150
        // characters and an empty name.
        assertEquals("", again.text(R.id.userNameInput))
        assertEquals(150, again.findViewById<SeekBar>(R.id.contextSizeSeekBar).progress)
        assertEquals("150 символов", again.text(R.id.contextSizeValue))
        assertEquals(150, SettingsManager(app).contextSize)
        assertEquals("", SettingsManager(app).userName)
    }

    @Test
    fun advancedToolsFromFragmentsDialog() {
        val a = start()
        val dir = File(app.filesDir, "fragments")
        writeFragment("a1", "Первый фрагмент")
        writeFragment("b2", "Второй фрагмент")
        menu(a, "Фрагменты")
        dialog().press(R.id.browserIconButton)
        val advanced = dialog()

        // The backup skips the unparseable file and keeps the two valid fragments.
        File(dir, "broken.json").writeText("{не json") // копия сохраняет остальные фрагменты
        advanced.press(R.id.backupButton)
        assertTrue(toast().startsWith("Резервная копия создана: fragments_backup_"))
        dir.listFiles()!!.forEach { it.delete() }
        advanced.press(R.id.restoreButton)
        // Item 0 is the backup made just above.
        shadowOf(alert()).clickOnItem(0)
        assertEquals(setOf("fragment_a1.json", "fragment_b2.json"), dir.list()!!.toSet())

        advanced.press(R.id.searchButton)
        answer("второй")
        // The search ignores letter case: "второй" finds "Второй фрагмент".
        assertEquals("fragment_b2.json", message())

        // 40 days in milliseconds is 40·24·3600·1000 = 3,456,000,000. That is above Int.MAX_VALUE
        // (2,147,483,647), hence the 40L.
        File(dir, "fragment_b2.json").setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000)
        advanced.press(R.id.cleanupButton)
        // A 30-day limit removes only the fragment back-dated to 40 days.
        answer("30")
        assertEquals("Удалено фрагментов: 1", toast())
        assertEquals(listOf("fragment_a1.json"), dir.list()!!.toList())

        File(dir, "broken.json").writeText("{не json")
        advanced.press(R.id.repairButton)
        assertTrue(message().contains("Удалено повреждённых: 1"))
        assertFalse(File(dir, "broken.json").exists())

        advanced.press(R.id.statsButton)
        // The backup made earlier is still counted.
        assertTrue(message().contains("Фрагментов: 1") && message().contains("Резервных копий: 1"))
        advanced.press(R.id.analyticsButton)
        assertTrue(message().contains("Сессий: 0") && message().contains("Мониторинг: активен"))

        val external = a.getExternalFilesDir(null)!!
        advanced.press(R.id.exportAllButton)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        assertEquals(1, external.list()!!.count { it.startsWith("GRCK_Full_Export_") })
        // The unparseable file is written again so we can check the download leaves it out: only 1
        // fragment is exported.
        File(dir, "broken.json").writeText("{не json") // файл для скачивания — без него
        advanced.press(R.id.downloadButton)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        val download = external.listFiles()!!.single { it.name.startsWith("GRCK_Fragments_Export_") }
        assertEquals(1, JSONObject(download.readText()).getJSONArray("fragments").length())

        advanced.press(R.id.logsButton)
        assertTrue(dialog().text(R.id.networkLogTextView).startsWith("Запросов: 0"))
    }

    @Test
    fun securityPasswordAndEncryptionReadBackInClear() {
        val a = start()
        menu(a, "Расширенные")
        dialog().press(R.id.securityButton)
        val security = dialog()
        val manager = SecurityManager(app)

        fun ask(button: Int, vararg input: String) { security.press(button); input.forEach { answer(it) } }
        // An empty password is refused, and no password is stored.
        ask(R.id.setPasswordButton, "")
        assertEquals("Пароль не может быть пустым", toast())
        assertFalse(manager.isPasswordSet())
        ask(R.id.setPasswordButton, "старый")
        // With a password already set, the set button only shows a toast and asks for no input.
        ask(R.id.setPasswordButton) // поверх пароля — только смена
        assertEquals("Пароль уже установлен: смените его", toast())
        // A wrong current password stops the change before a new one is asked for.
        ask(R.id.changePasswordButton, "неверный")
        assertEquals("Неверный пароль", toast())
        ask(R.id.changePasswordButton, "старый", "новый")
        assertTrue(manager.checkPassword("новый"))
        // Removal needs the current password; the replaced one is refused.
        ask(R.id.removePasswordButton, "старый")
        assertTrue(manager.isPasswordSet())
        ask(R.id.removePasswordButton, "новый")
        assertFalse(manager.isPasswordSet())

        // The switch changes the stored setting at once, without a save button.
        security.press(R.id.encryptionSwitch)
        assertTrue(manager.isEncryptionEnabled())
        saveFragment(a, "секретный текст")
        val noteDialog = dialog()
        noteDialog.findViewById<EditText>(R.id.noteInput).setText("тайная заметка")
        noteDialog.press(R.id.saveNoteButton)
        assertFalse(File(app.filesDir, "fragments").listFiles()!!.single().readText().contains("секретный"))
        // The fragment got "Общие" by default, so deleting that category rewrites it, and the
        // rewritten file is still encrypted.
        assertTrue(FragmentManager(app).deleteCategory("Общие")) // фрагмент переписан, но зашифрован
        assertFalse(File(app.filesDir, "fragments").listFiles()!!.single().readText().contains("секретный"))
        assertFalse(File(app.filesDir, "notes").listFiles()!!.single().readText().contains("тайная"))

        menu(a, "Заметки")
        val note = row(dialog().findViewById(R.id.notesRecyclerView), 0)
        // Lists and detail views show decrypted text even though the files hold ciphertext.
        assertEquals("тайная заметка", rowText(note, R.id.noteTextPreview))
        note.performClick()
        assertTrue(dialog().text(R.id.networkLogTextView).contains("тайная заметка"))

        menu(a, "Фрагменты")
        val fragments = dialog()
        val fragmentRow = row(fragments.findViewById(R.id.fragmentsRecyclerView), 0)
        assertEquals("секретный текст", rowText(fragmentRow, R.id.fragmentPreview))
        fragmentRow.performClick()
        assertTrue(message().contains("секретный текст"))
        fragments.press(R.id.browserIconButton)
        // A newly opened dialog reads the switch state back from storage.
        assertTrue(dialog().findViewById<Switch>(R.id.encryptionSwitch).isChecked)
    }

    @Test
    fun fragmentFilesCreatedListedMergedViewedRenamedSentDeleted() {
        val a = start()
        writeFragment("a1", "Первый")
        menu(a, "Расширенные")
        dialog().press(R.id.fileManagementButton)
        val files = dialog()
        val list = files.findViewById<RecyclerView>(R.id.filesRecyclerView)
        val external = a.getExternalFilesDir(null)!!

        files.press(R.id.createFileButton)
        val older = external.listFiles()!!.single { it.name.startsWith("GRCK_Fragments_Export_") }
        // Moving the first export one minute into the past makes newest-first ordering certain
        // even if both files are made within the same second.
        older.setLastModified(older.lastModified() - 60_000)
        writeFragment("b2", "Второй")
        files.press(R.id.createFileButton)
        assertEquals(2, list.adapter!!.itemCount)
        // Row 0 is the newer export, which has both fragments.
        assertTrue(rowText(row(list, 0), R.id.fileInfoText).startsWith("Фрагментов: 2"))
        assertEquals(older.name, rowText(row(list, 1), R.id.fileNameText)) // новые первыми
        assertTrue(rowText(row(list, 1), R.id.fileInfoText).startsWith("Фрагментов: 1"))

        files.press(R.id.mergeFilesButton)
        shadowOf(alert()).clickOnItem(0)
        shadowOf(alert()).clickOnItem(1)
        positive()
        assertEquals(3, list.adapter!!.itemCount)
        val merged = external.listFiles()!!.single { it.name.startsWith("GRCK_Fragments_Merged_") }
        // The merged file holds 1 + 2 = 3 fragments, and the two sources remain.
        assertEquals(3, JSONObject(merged.readText()).getJSONArray("fragments").length())

        // Row 2 is the oldest file, the first export, which holds only "Первый".
        row(list, 2).performClick()
        assertTrue(dialog().text(R.id.fileContentText).contains("Первый"))

        row(list, 2).performLongClick()
        shadowOf(alert()).clickOnItem(1)
        // Renaming onto an existing file name is refused, and that file keeps its contents.
        answer(merged.name) // на имя другого файла — отказ
        assertEquals("Ошибка переименования", toast())
        assertEquals(3, JSONObject(merged.readText()).getJSONArray("fragments").length())
        row(list, 2).performLongClick()
        shadowOf(alert()).clickOnItem(1)
        answer("мои_фрагменты.json")
        // The rename moves the file, so the old name no longer exists.
        assertFalse(older.exists())
        assertTrue((0 until 3).any { rowText(row(list, it), R.id.fileNameText) == "мои_фрагменты.json" })

        row(list, 0).performLongClick()
        shadowOf(alert()).clickOnItem(0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)

        // The name is read before deleting, because rows are rebound by position afterwards.
        val last = rowText(row(list, 2), R.id.fileNameText)
        row(list, 2).performLongClick()
        shadowOf(alert()).clickOnItem(2)
        positive()
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(File(external, last).exists())
    }

    @Test
    fun settingsWithoutCategoriesKeepCategoryAndDoubleModeAsksCategory() {
        val a = start()
        menu(a, "Настройки")
        val settings = dialog()
        settings.press(R.id.doubleClickMode)
        settings.press(R.id.saveSettingsButton)
        val saved = SettingsManager(app)
        // With no categories file, saving keeps "Общие" as both the default category and the auto
        // folder.
        assertEquals("Общие", saved.defaultCategory)
        assertEquals("Общие", saved.autoFolder)
        assertTrue(saved.fragmentMode)
        a.handleFragmentButtonClick(a.webView)
        // In double mode, a fragment button click first asks for the category.
        assertEquals("Категория фрагмента", shadowOf(alert()).title.toString())
    }

    @Test
    fun fileManagerFailedRestoreDeletesNothing() {
        writeFragment("a1", "Alpha")
        writeFragment("c3", "после копии")
        // A backup file that does not exist fails without touching existing fragments.
        assertFalse(FileManager(app).restoreFromBackup(File(app.filesDir, "нет такого файла")))
        assertEquals(2, File(app.filesDir, "fragments").list()!!.size)
        // One entry has no id, so the whole restore is refused. Nothing is deleted, and b2 is not
        // written either.
        val noId = File(app.filesDir, "backup.json").apply { writeText("{\"fragments\":[{\"id\":\"b2\"},{\"category\":\"\"}]}") }
        assertFalse(FileManager(app).restoreFromBackup(noId))
        assertEquals(setOf("fragment_a1.json", "fragment_c3.json"), File(app.filesDir, "fragments").list()!!.toSet())
    }

    @Test
    fun fileManagerReadsEncryptedFragments() {
        val security = SecurityManager(app)
        security.setEncryptionEnabled(true)
        val dir = File(app.filesDir, "fragments")
        // The plain JSON is written first and then replaced with its ciphertext; encryptText
        // returns a nullable value.
        writeFragment("e1", "Секрет").let { it.writeText(security.encryptText(it.readText())!!) }
        val manager = FileManager(app)
        // Repair decrypts before parsing, so an encrypted fragment counts as valid and is not
        // deleted.
        assertEquals(mapOf("repaired" to 0, "deleted" to 0), manager.repairData())
        assertEquals(listOf("fragment_e1.json"), manager.searchFragments("секрет").map { it.name })
        val backup = manager.createBackup()!!
        // The backup keeps fragments in their encrypted form, and restoring writes them back
        // encrypted.
        assertFalse(backup.readText().contains("Секрет"))
        dir.listFiles()!!.forEach { it.delete() }
        assertTrue(manager.restoreFromBackup(backup))
        assertFalse(File(dir, "fragment_e1.json").readText().contains("Секрет"))
        assertTrue(FragmentManager(app).readFragment("fragment_e1.json")!!.contains("Секрет"))
    }

    @Test
    fun securityManagerRulesBeyondTheDialog() {
        val manager = SecurityManager(app)
        assertFalse(manager.checkPassword("x")) // пароль не задан
        // With encryption off, the text comes back unchanged.
        assertEquals("текст", manager.encryptText("текст")) // шифрование выключено

        writeFragment("plain", "открытый")
        manager.setEncryptionEnabled(true)
        val encrypted = manager.encryptText("текст")!!
        // Text that is not ciphertext decrypts to null.
        assertNull(manager.decryptText("{\"plain\":1}"))
        // фрагмент, записанный до включения шифрования, читается как есть
        assertTrue(FragmentManager(app).readFragment("fragment_plain.json")!!.contains("открытый"))

        // Switching encryption off and on keeps the key, so earlier ciphertext still decrypts.
        manager.setEncryptionEnabled(false)
        manager.setEncryptionEnabled(true)
        assertEquals("текст", manager.decryptText(encrypted)) // ключ сохраняется
    }
}
