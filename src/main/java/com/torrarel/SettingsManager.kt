/*
 * Wraps one private SharedPreferences file as typed properties: each getter reads its key and
 * falls back to a built-in default, and each setter saves through a one-key edit finished with
 * apply(). The four note-id flags are handled together as one NoteIdSettings value, read and
 * written in a single edit. getAllSettings exposes seven of the stored values as a plain map.
 * resetToDefaults empties the file, so every getter then returns its default.
 */
package com.torrarel

import android.content.Context
import android.content.SharedPreferences

class SettingsManager(private val context: Context) {
    
    /**
     * Android returns one shared instance per file name within a process, so every SettingsManager
     * sees the values written by the others.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("fragment_settings", Context.MODE_PRIVATE)
    
    /**
     * These strings are the stored key names; renaming one leaves values saved under the old name
     * unreadable.
     */
    companion object {
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_NOTES = "user_notes"
        private const val KEY_AUTO_FOLDER = "auto_folder"
        private const val KEY_CONTEXT_SIZE = "context_size"
        private const val KEY_DEFAULT_CATEGORY = "default_category"
        private const val KEY_FRAGMENT_MODE = "fragment_mode"
        
        // Настройки идентификатора заметки
        private const val KEY_NOTE_ID_INCLUDE_DATE = "note_id_include_date"
        private const val KEY_NOTE_ID_INCLUDE_TIME = "note_id_include_time"
        private const val KEY_NOTE_ID_INCLUDE_DOMAIN = "note_id_include_domain"
        private const val KEY_NOTE_ID_INCLUDE_CATEGORY = "note_id_include_category"
        
        // Настройки профиля пользователя
        private const val KEY_SHOW_USER_NAME = "show_user_name"
        private const val KEY_SHOW_USER_EMAIL = "show_user_email"
        private const val KEY_SHOW_USER_OUTLINE = "show_user_outline"
        private const val KEY_DEFAULT_USER_NAME = "default_user_name"
        private const val KEY_DEFAULT_USER_EMAIL = "default_user_email"
        private const val KEY_HOMEPAGE_URL = "homepage_url"
    }
    
    /**
     * The elvis fallback turns the platform String? into a non-null String, so callers get an
     * empty string, not null, when nothing is stored.
     */
    var userName: String
        get() = prefs.getString(KEY_USER_NAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_USER_NAME, value).apply()
    
    var userEmail: String
        get() = prefs.getString(KEY_USER_EMAIL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_USER_EMAIL, value).apply()
    
    var userNotes: String
        get() = prefs.getString(KEY_USER_NOTES, "") ?: ""
        set(value) = prefs.edit().putString(KEY_USER_NOTES, value).apply()
    
    /**
     * autoFolder and defaultCategory share the same default text but use separate keys, so
     * changing one leaves the other alone.
     */
    var autoFolder: String
        get() = prefs.getString(KEY_AUTO_FOLDER, "Общие") ?: "Общие"
        set(value) = prefs.edit().putString(KEY_AUTO_FOLDER, value).apply()
    
    /**
     * Any Int is stored and returned without a range check, including zero or negative values; an
     * unset key reads as 150.
     */
    var contextSize: Int
        get() = prefs.getInt(KEY_CONTEXT_SIZE, 150)
        set(value) = prefs.edit().putInt(KEY_CONTEXT_SIZE, value).apply()
    
    var defaultCategory: String
        get() = prefs.getString(KEY_DEFAULT_CATEGORY, "Общие") ?: "Общие"
        set(value) = prefs.edit().putString(KEY_DEFAULT_CATEGORY, value).apply()
    
    var fragmentMode: Boolean
        get() = prefs.getBoolean(KEY_FRAGMENT_MODE, false)
        set(value) = prefs.edit().putBoolean(KEY_FRAGMENT_MODE, value).apply()
    
    // Настройки идентификатора заметки
    var noteIdSettings: NoteIdSettings
        get() = NoteIdSettings(
            includeDate = prefs.getBoolean(KEY_NOTE_ID_INCLUDE_DATE, true),
            includeTime = prefs.getBoolean(KEY_NOTE_ID_INCLUDE_TIME, true),
            includeDomain = prefs.getBoolean(KEY_NOTE_ID_INCLUDE_DOMAIN, true),
            includeCategory = prefs.getBoolean(KEY_NOTE_ID_INCLUDE_CATEGORY, false)
        )
        set(value) {
            // The inner apply is Kotlin's scope function on the editor, and the trailing apply()
            // saves the edit, so all four flags are saved together. Unset flags read as date, time
            // and domain true and category false.
            prefs.edit().apply {
                putBoolean(KEY_NOTE_ID_INCLUDE_DATE, value.includeDate)
                putBoolean(KEY_NOTE_ID_INCLUDE_TIME, value.includeTime)
                putBoolean(KEY_NOTE_ID_INCLUDE_DOMAIN, value.includeDomain)
                putBoolean(KEY_NOTE_ID_INCLUDE_CATEGORY, value.includeCategory)
            }.apply()
        }
    
    // Настройки профиля пользователя
    var showUserName: Boolean
        get() = prefs.getBoolean(KEY_SHOW_USER_NAME, true)
        set(value) = prefs.edit().putBoolean(KEY_SHOW_USER_NAME, value).apply()
    
    var showUserEmail: Boolean
        get() = prefs.getBoolean(KEY_SHOW_USER_EMAIL, true)
        set(value) = prefs.edit().putBoolean(KEY_SHOW_USER_EMAIL, value).apply()
    
    var showUserOutline: Boolean
        get() = prefs.getBoolean(KEY_SHOW_USER_OUTLINE, true)
        set(value) = prefs.edit().putBoolean(KEY_SHOW_USER_OUTLINE, value).apply()
    
    /**
     * Getters only return these fallback values and never store them, so they appear until a
     * setter saves a real value.
     */
    var defaultUserName: String
        get() = prefs.getString(KEY_DEFAULT_USER_NAME, "Sample Browser") ?: "Sample Browser"
        set(value) = prefs.edit().putString(KEY_DEFAULT_USER_NAME, value).apply()
    
    var defaultUserEmail: String
        get() = prefs.getString(KEY_DEFAULT_USER_EMAIL, "info@homepage.example") ?: "info@homepage.example"
        set(value) = prefs.edit().putString(KEY_DEFAULT_USER_EMAIL, value).apply()
    
    var homepageUrl: String
        get() = prefs.getString(KEY_HOMEPAGE_URL, "https://homepage.example") ?: "https://homepage.example"
        set(value) = prefs.edit().putString(KEY_HOMEPAGE_URL, value).apply()
    
    /**
     * Each value is read fresh, so unset keys show their defaults. Note-id flags, profile flags,
     * default user fields and the homepage URL are left out.
     */
    fun getAllSettings(): Map<String, Any> {
        return mapOf(
            "userName" to userName,
            "userEmail" to userEmail,
            "userNotes" to userNotes,
            "autoFolder" to autoFolder,
            "contextSize" to contextSize,
            "defaultCategory" to defaultCategory,
            "fragmentMode" to fragmentMode
        )
    }
    
    fun resetToDefaults() {
        // clear() drops every key in this file, including those missing from getAllSettings;
        // nothing is written back, so defaults such as contextSize 150 come only from the getters.
        prefs.edit().clear().apply()
    }
}
