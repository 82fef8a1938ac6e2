/*
 * Builds the floating menu shown while text is selected in the activity's web view, and routes
 * each choice to a search page or an activity dialog. Opening the mode posts a 7-second auto-close
 * on the activity's handler, and a click or teardown removes it. A click reads the selection
 * through JavaScript, acts only if it is non-empty, and then finishes the mode.
 */
package com.torrarel

import android.net.Uri
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

internal class SelectionActionModeCallback(private val activity: MainActivity) : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Stored on the activity so its code can reach the live mode; cleared again in
        // onDestroyActionMode.
        activity.actionMode = mode
        // Add custom menu items
        menu?.add(Menu.NONE, R.id.action_create_note, Menu.NONE, "Заметка")
        // Order values 1 to 7 place these after the note item, whose order is Menu.NONE (zero).
        menu?.add(Menu.NONE, R.id.action_fragment, 1, "Фрагмент")
        menu?.add(Menu.NONE, R.id.action_Google_Search, 2, "Что это Google?")
        menu?.add(Menu.NONE, R.id.action_what_is_this, 3, "Что это? (Perplexity)")
        menu?.add(Menu.NONE, R.id.action_Show_Network_Log, 4, "Журнал сети")
        menu?.add(Menu.NONE, R.id.action_what_is_this_varvara, 5, "Что это? (Варвара)")
        menu?.add(Menu.NONE, R.id.action_view_fragments, 6, "Просмотр фрагментов")
        menu?.add(Menu.NONE, R.id.action_view_notes, 7, "Просмотр заметок")
        
        // Запускаем автоматическое закрытие через 7 секунд
        activity.handler.postDelayed(activity.closeActionModeRunnable, 7000L)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // False means the menu was not changed here.
        return false // Return false if nothing is done
    }

    /**
     * The timer is cancelled before the asynchronous selection read, so the auto-close cannot end
     * the mode while that read is pending.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        // Отменяем автоматическое закрытие
        activity.handler.removeCallbacks(activity.closeActionModeRunnable)
        
        // Captured now because the choice is only acted on later, inside the JavaScript callback.
        val id = item?.itemId
        
        // Get the selected text first before doing anything else
        activity.webView.evaluateJavascript("(function(){return window.getSelection().toString()})()") { result ->
            // The result comes as a JSON string, so we need to clean it
            val selectedText = (org.json.JSONTokener(result).nextValue() as? String) ?: ""
            
            // The script result arrives as a JSON value; a non-string such as null becomes empty,
            // so every item needs a selection to run, even items that ignore the text.
            if (selectedText.isNotEmpty()) {
                when (id) {
                    R.id.action_Google_Search -> {
                        // Percent-encoding stops spaces, ampersands and hashes in the selection
                        // from breaking the query; for example, "a b" becomes a%20b.
                        val encodedText = Uri.encode(selectedText)
                        val googleUrl = "https://www.google.com/search?q=$encodedText"
                        activity.loadUrl(googleUrl)
                    }
                    R.id.action_what_is_this -> {
                        val encodedText = Uri.encode(selectedText)
                        val perplexityUrl = "https://www.perplexity.ai/search?q=$encodedText"
                        activity.loadUrl(perplexityUrl)
                    }
                    R.id.action_what_is_this_varvara -> {
                        val encodedText = Uri.encode(selectedText)
                        val copilotUrl = "https://copilot.microsoft.com/search?q=$encodedText"
                        activity.loadUrl(copilotUrl)
                    }
                    R.id.action_Show_Network_Log -> {
                        activity.showNetworkLogDialog()
                    }
                    R.id.action_fragment -> {
                        activity.handleFragmentButtonClick(activity.webView)
                    }
                    R.id.action_create_note -> {
                        activity.notesNavigationManager.showCreateNoteDialog()
                    }
                    R.id.action_view_fragments -> {
                        activity.showFragmentsDialog()
                    }
                    R.id.action_view_notes -> {
                        activity.notesNavigationManager.showNotesDialog()
                    }
                }
            } else {
                // Показываем сообщение на 7 секунд
                activity.showTimedToast("Текст не был выделен", 7000L)
            }
            // Finished only after the selection is handled, which in turn triggers
            // onDestroyActionMode.
            mode?.finish()
        }
        // Returns at once; the chosen action runs later, when the script result arrives.
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        // Отменяем автоматическое закрытие при закрытии вручную
        activity.handler.removeCallbacks(activity.closeActionModeRunnable)
        activity.actionMode = null
    }
}
