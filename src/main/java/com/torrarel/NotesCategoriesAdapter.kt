/*
 * Shows note categories in a RecyclerView, with each row giving a category's name and notesCount.
 * The adapter only reads the list it is given and passes the tapped Category back through one of
 * two callbacks. A tap anywhere on the row goes to onCategoryClick, while a tap on the row's menu
 * button goes to onCategoryLongClick.
 */
package com.torrarel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// Адаптер для отображения списка категорий заметок
class NotesCategoriesAdapter(
    private val categories: List<Category>,
    private val onCategoryClick: (Category) -> Unit,
    private val onCategoryLongClick: (Category) -> Unit
) : RecyclerView.Adapter<NotesCategoriesAdapter.CategoryViewHolder>() {

    /**
     * Caches the name, count and menu-button views found once when the row is inflated.
     */
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryNameText: TextView = itemView.findViewById(R.id.categoryNameText)
        val categoryNotesCountText: TextView = itemView.findViewById(R.id.categoryNotesCountText)
        val categoryMenuButton: ImageView = itemView.findViewById(R.id.categoryMenuButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notes_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]

        holder.categoryNameText.text = category.name
        // The number is placed straight before the fixed word for notes.
        holder.categoryNotesCountText.text = "${category.notesCount} заметок"

        holder.itemView.setOnClickListener {
            onCategoryClick(category)
        }

        // The button has its own listener, so a tap on it is handled here rather than by the row's
        // click listener.
        holder.categoryMenuButton.setOnClickListener {
            onCategoryLongClick(category)
        }
    }

    override fun getItemCount() = categories.size
}
