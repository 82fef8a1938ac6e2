/*
 * Shows saved fragment files as rows in a RecyclerView and builds each row's text when the row is
 * bound. On each bind, parseFragmentInfo reads the file at the fragment's path and passes the text
 * through SecurityManager.decryptText, keeping the raw text if that returns null. It then parses
 * the result as JSON into a FragmentInfo. Any failure while reading or parsing gives a placeholder
 * row dated by the file's last-modified time. Taps and long presses hand the FragmentFile to the
 * constructor callbacks, and updateFragments swaps the list.
 */
package com.torrarel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class FragmentsAdapter(
    private var fragments: List<FragmentFile>,
    private val onFragmentClick: (FragmentFile) -> Unit,
    private val onFragmentLongClick: (FragmentFile) -> Unit
) : RecyclerView.Adapter<FragmentsAdapter.ViewHolder>() {

    /**
     * Holds the display strings for one row, with fallbacks already filled in so binding needs no
     * null checks.
     */
    data class FragmentInfo(
        val title: String,
        val domain: String,
        val date: String,
        val preview: String,
        val category: String
    )

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.fragmentTitle)
        val domain: TextView = view.findViewById(R.id.fragmentDomain)
        val date: TextView = view.findViewById(R.id.fragmentDate)
        val preview: TextView = view.findViewById(R.id.fragmentPreview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fragment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fragment = fragments[position]
        // The file is read and parsed on every bind, with a new SecurityManager built from the
        // row's context each time.
        val fragmentInfo = parseFragmentInfo(fragment, SecurityManager(holder.itemView.context))

        holder.title.text = fragmentInfo.title
        holder.domain.text = "${fragmentInfo.domain} • ${fragmentInfo.category}"
        holder.date.text = fragmentInfo.date
        holder.preview.text = fragmentInfo.preview

        holder.itemView.setOnClickListener {
            onFragmentClick(fragment)
        }

        holder.itemView.setOnLongClickListener {
            onFragmentLongClick(fragment)
            // Returning true consumes the long press, so the regular click listener does not fire
            // as well.
            true
        }
    }

    override fun getItemCount() = fragments.size

    fun updateFragments(newFragments: List<FragmentFile>) {
        fragments = newFragments
        // Redraws every row, because no per-item difference is computed.
        notifyDataSetChanged()
    }

    private fun parseFragmentInfo(fragment: FragmentFile, securityManager: SecurityManager): FragmentInfo {
        return try {
            // When decryptText returns null, the raw file text is parsed instead.
            val fileContent = File(fragment.path).readText().let { securityManager.decryptText(it) ?: it }
            val json = JSONObject(fileContent)

            val metadata = json.optJSONObject("metadata")
            // If "metadata" is absent, optJSONObject gives null and the elvis fallback supplies
            // the default. The optString default only covers a missing key inside metadata.
            val title = metadata?.optString("title", "Без названия") ?: "Без названия"
            val domain = metadata?.optString("domain", "Неизвестный сайт") ?: "Неизвестный сайт"
            val date = json.optString("dateTime", "Неизвестная дата")
            val category = json.optString("category", "Общие")
            val selectedText = json.optString("selectedText", "")

            // A 150-character selection shows its first 100 characters plus "...". One of exactly
            // 100 characters shows whole, and an empty one shows the no-preview text.
            val preview = if (selectedText.length > 100) {
                selectedText.substring(0, 100) + "..."
            } else {
                selectedText.ifEmpty { "Нет превью" }
            }

            FragmentInfo(title, domain, date, preview, category)
        } catch (e: Exception) {
            // Если не удалось прочитать JSON, используем дату изменения файла
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // Date reads lastModified as epoch milliseconds, and the result is formatted in the
            // device's default locale.
            val fileDate = dateFormat.format(Date(fragment.lastModified))

            FragmentInfo(
                title = "Ошибка чтения",
                domain = "Неизвестно",
                date = fileDate,
                preview = "Не удалось прочитать фрагмент",
                category = "Общие"
            )
        }
    }
}
