/*
 * Shows a list of note files in a RecyclerView by reading each file's JSON through
 * NoteManager.readNote whenever a row is bound, then filling five text fields from it. All reading
 * and parsing happens in parseNoteInfo, which never throws: missing keys get fallback strings, and
 * null content or a parse failure gives a row of error labels. A click or a long click on a row
 * passes that row's NoteFile to the callbacks given at construction.
 */
package com.torrarel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import org.json.JSONObject

// Адаптер для отображения списка заметок
class NotesAdapter(
    private val notes: List<NoteFile>,
    private val onNoteClick: (NoteFile) -> Unit,
    private val onNoteLongClick: (NoteFile) -> Unit,
    private val noteManager: NoteManager
) : RecyclerView.Adapter<NotesAdapter.NoteViewHolder>() {

    /**
     * Looks up the five TextViews once per inflated row, so rebinding a recycled row only sets
     * their text.
     */
    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val noteIdTextView: TextView = itemView.findViewById(R.id.noteIdTextView)
        val noteDateTextView: TextView = itemView.findViewById(R.id.noteDateTextView)
        val noteTextPreview: TextView = itemView.findViewById(R.id.noteTextPreview)
        val noteCategoryTextView: TextView = itemView.findViewById(R.id.noteCategoryTextView)
        val noteDomainTextView: TextView = itemView.findViewById(R.id.noteDomainTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_note, parent, false)
        return NoteViewHolder(view)
    }

    /**
     * Calls noteManager.readNote and parses the JSON again on every bind, so scrolling back to a
     * row repeats that work.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]

        // Destructuring follows NoteInfo's constructor order (id, date, preview, category,
        // domain), so reordering those fields would swap the labels.
        val (id, date, preview, category, domain) = parseNoteInfo(note)

        holder.noteIdTextView.text = id
        holder.noteDateTextView.text = date
        holder.noteTextPreview.text = preview
        holder.noteCategoryTextView.text = "Категория: $category"
        holder.noteDomainTextView.text = domain

        holder.itemView.setOnClickListener {
            onNoteClick(note)
        }

        // Returning true marks the long press as handled, so the plain click listener does not
        // also fire.
        holder.itemView.setOnLongClickListener {
            onNoteLongClick(note)
            true
        }
    }

    override fun getItemCount() = notes.size

    /**
     * Maps one note file to display strings.
     */
    private fun parseNoteInfo(note: NoteFile): NoteInfo {
        return try {
            val content = noteManager.readNote(note.name)
            if (content != null) {
                val jsonObject = JSONObject(content)
                val id = jsonObject.optString("id", "Неизвестный ID")
                val createdAt = jsonObject.optString("createdAt", "Неизвестная дата")
                val noteText = jsonObject.optString("noteText", "Нет текста")
                val category = jsonObject.optString("category", "Общие")
                val metadata = jsonObject.optJSONObject("metadata")
                // Covers both a missing metadata object and a metadata object without a domain
                // key.
                val domain = metadata?.optString("domain", "Неизвестный домен") ?: "Неизвестный домен"

                // Turns the stored "yyyy-MM-dd HH:mm:ss" form into "dd.MM HH:mm", dropping the
                // year and seconds; if parsing throws, the raw createdAt text is shown instead.
                val formattedDate = try {
                    val inputFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                    val outputFormat = java.text.SimpleDateFormat("dd.MM HH:mm", java.util.Locale.getDefault())
                    val date = inputFormat.parse(createdAt)
                    outputFormat.format(date ?: Date())
                } catch (e: Exception) {
                    createdAt
                }

                // A 150-character text becomes its first 100 characters plus "...", 103 characters
                // in all; a text of exactly 100 characters is kept whole.
                val shortenedPreview = if (noteText.length > 100) {
                    noteText.substring(0, 100) + "..."
                } else {
                    noteText
                }

                NoteInfo(id, formattedDate, shortenedPreview, category, domain)
            } else {
                // Reached when readNote returns null.
                NoteInfo("Ошибка", "Ошибка", "Не удалось прочитать заметку", "Ошибка", "Ошибка")
            }
        } catch (e: Exception) {
            // Catches anything thrown above, for example content that is not valid JSON, and shows
            // the exception message in the preview slot.
            e.printStackTrace()
            NoteInfo("Ошибка", "Ошибка", "Ошибка парсинга: ${e.message}", "Ошибка", "Ошибка")
        }
    }

    private data class NoteInfo(
        val id: String,
        val date: String,
        val preview: String,
        val category: String,
        val domain: String
    )
}
