/*
 * Binds a fixed list of FragmentFileInfo into RecyclerView rows inflated from item_file. Each row
 * shows the name and a summary line with fragment count, size and modification time. Taps and long
 * presses pass the row's item to the callbacks the caller supplies.
 */
package com.torrarel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FilesAdapter(
    private val files: List<FragmentFileInfo>,
    private val onFileClick: (FragmentFileInfo) -> Unit,
    private val onFileLongClick: (FragmentFileInfo) -> Unit
) : androidx.recyclerview.widget.RecyclerView.Adapter<FilesAdapter.FileViewHolder>() {

    class FileViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val fileNameText: TextView = view.findViewById(R.id.fileNameText)
        val fileInfoText: TextView = view.findViewById(R.id.fileInfoText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_file, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = files[position]

        holder.fileNameText.text = file.fileName

        val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
        // Integer division truncates: 1,500 bytes shows as 1KB, and anything under 1024 bytes
        // shows as 0KB.
        val sizeKB = file.fileSize / 1024

        holder.fileInfoText.text = "Фрагментов: ${file.fragmentCount} | " +
                "Размер: ${sizeKB}KB | " +
                dateFormat.format(Date(file.lastModified))

        // Listeners are set again on every bind, so a recycled row always reports its current
        // item.
        holder.itemView.setOnClickListener {
            onFileClick(file)
        }

        holder.itemView.setOnLongClickListener {
            onFileLongClick(file)
            // Returning true consumes the long press.
            true
        }
    }

    override fun getItemCount(): Int = files.size
}
