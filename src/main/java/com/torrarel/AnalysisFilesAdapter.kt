/*
 * Shows a fixed list of saved analysis files as RecyclerView rows. Each row gives the name,
 * format, size, creation time and counts. Tap and long press both hand the row's AnalysisFileInfo
 * to the callbacks given by the caller.
 */
package com.torrarel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrarel.databinding.ItemAnalysisFileBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Адаптер списка файлов анализа
class AnalysisFilesAdapter(
    private val files: List<AnalysisFileInfo>,
    private val onFileClick: (AnalysisFileInfo) -> Unit,
    private val onFileLongClick: (AnalysisFileInfo) -> Unit
) : RecyclerView.Adapter<AnalysisFilesAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemAnalysisFileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemAnalysisFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = files[position]
        with(holder.binding) {
            fileNameText.text = file.fileName
            // The size is divided by 1024 for display. createdAt goes to Date(long) as epoch
            // milliseconds, and a new formatter in the default locale is built on each bind.
            fileInfoText.text = "${file.format.name} | ${file.fileSize / 1024}KB | " +
                    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(file.createdAt))
            fileStatsText.text = "Сессий: ${file.sessionsCount} | Запросов: ${file.totalRequests} | Угроз: ${file.threatsDetected}"
        }
        holder.itemView.setOnClickListener { onFileClick(file) }
        /**
         * Returning true marks the long press as consumed, so a tap is not also delivered.
         */
        holder.itemView.setOnLongClickListener {
            onFileLongClick(file)
            true
        }
    }

    override fun getItemCount() = files.size
}
