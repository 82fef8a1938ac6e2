/*
 * Shows a fixed list of NotesFileInfo rows in a RecyclerView using the item_file layout. Each row
 * shows the file name and a summary line of note count, size and date. Taps and long presses pass
 * that row's NotesFileInfo to the callbacks given by the caller.
 */
package com.torrarel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class NotesFilesAdapter(
    private val files: List<NotesFileInfo>,
    private val onFileClick: (NotesFileInfo) -> Unit,
    private val onFileLongClick: (NotesFileInfo) -> Unit
) : RecyclerView.Adapter<NotesFilesAdapter.FileViewHolder>() {
    
    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fileNameTextView: TextView = itemView.findViewById(R.id.fileNameText)
        val fileInfoTextView: TextView = itemView.findViewById(R.id.fileInfoText)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_file, parent, false)
        return FileViewHolder(view)
    }
    
    /**
     * Listeners are set again on every bind because holders are reused for other positions.
     */
    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = files[position]
        holder.fileNameTextView.text = file.fileName
        holder.fileInfoTextView.text = "Заметок: ${file.notesCount} | Размер: ${formatFileSize(file.fileSize)} | ${file.createdDate}"
        
        holder.itemView.setOnClickListener { 
            onFileClick(file)
        }
        
        holder.itemView.setOnLongClickListener {
            onFileLongClick(file)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
    }
    
    override fun getItemCount(): Int = files.size
    
    /**
     * Uses truncating integer division, so 1536 bytes shows as 1 КБ and 1048575 bytes as 1023 КБ.
     */
    private fun formatFileSize(bytes: Long): String {
        return when {
            bytes < 1024 -> "$bytes Б"
            bytes < 1024 * 1024 -> "${bytes / 1024} КБ"
            else -> "${bytes / (1024 * 1024)} МБ"
        }
    }
}
