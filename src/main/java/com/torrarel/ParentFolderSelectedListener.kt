/*
 * Writes the spinner's chosen parent folder id into a shared AtomicReference.
 */
package com.torrarel

import android.view.View
import android.widget.AdapterView

import java.util.concurrent.atomic.AtomicReference

// Folder dialog parent folder spinner listener
internal class ParentFolderSelectedListener(private val selectedParentId: AtomicReference<String?>, private val folders: List<BookmarkItem>) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 stores null; other positions read folders at the same index, so the list must
        // match the spinner's entries.
        selectedParentId.set(if (position == 0) null else folders[position].id)
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
