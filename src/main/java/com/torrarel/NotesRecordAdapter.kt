/*
 * Displays a list of note records as rows of a RecyclerView list, and passes taps and long presses
 * on a row back to the caller's two callbacks. onCreateViewHolder inflates a row and wraps it in a
 * holder that caches its text views. onBindViewHolder fills that holder from the record at the
 * given position. The list is kept by reference, and getItemCount reports its current size.
 */
package com.torrarel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotesRecordAdapter(
    private val notes: List<NoteRecord>,
    private val onNoteClick: (NoteRecord) -> Unit,
    private val onNoteLongClick: (NoteRecord) -> Unit
) : RecyclerView.Adapter<NotesRecordAdapter.NoteViewHolder>() {

    /**
     * Looks up the five views once per inflated row, so rebinding a recycled row skips the
     * findViewById calls.
     */
    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val noteIdTextView: TextView = itemView.findViewById(R.id.noteIdTextView)
        val noteTextPreview: TextView = itemView.findViewById(R.id.noteTextPreview)
        val noteDateTextView: TextView = itemView.findViewById(R.id.noteDateTextView)
        val noteCategoryTextView: TextView = itemView.findViewById(R.id.noteCategoryTextView)
        val noteDomainTextView: TextView = itemView.findViewById(R.id.noteDomainTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, which adds rows
        // itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_note, parent, false)
        return NoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]
        holder.noteIdTextView.text = "ID: ${note.id}"

        // Preview of note text (first 50 characters)
        val preview = if (note.noteText.length > 50) {
            // For example, a 60-character text shows characters 0–49 followed by "...", while a
            // text of exactly 50 characters is shown unchanged.
            note.noteText.substring(0, 50) + "..."
        } else {
            note.noteText
        }
        holder.noteTextPreview.text = preview

        holder.noteCategoryTextView.text = "Категория: ${note.category}"
        holder.noteDomainTextView.text = note.metadata.domain

        // Format date
        try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            // Text that doesn't start with this pattern makes parse throw, and the catch block
            // then shows the raw createdAt string.
            val date = inputFormat.parse(note.createdAt)
            val outputFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            holder.noteDateTextView.text = outputFormat.format(date ?: Date())
        } catch (e: Exception) {
            holder.noteDateTextView.text = note.createdAt
        }

        // Listeners are set again on every bind so that a recycled row reports the record it
        // currently shows, not an earlier one.
        holder.itemView.setOnClickListener {
            onNoteClick(note)
        }

        holder.itemView.setOnLongClickListener {
            onNoteLongClick(note)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    override fun getItemCount() = notes.size
}
