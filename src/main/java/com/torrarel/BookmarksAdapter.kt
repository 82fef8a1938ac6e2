/*
 * Shows a flattened bookmark tree. Each pair holds a bookmark or folder and its depth, and the
 * depth becomes left indentation. A tap passes the BookmarkItem to onItemClick.
 */
package com.torrarel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrarel.databinding.ItemBookmarkBinding

// Строки меню закладок: закладка или папка и её глубина (отступ в дереве)
class BookmarksAdapter(
    private val items: List<Pair<BookmarkItem, Int>>,
    private val onItemClick: (BookmarkItem) -> Unit
) : RecyclerView.Adapter<BookmarksAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemBookmarkBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemBookmarkBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (item, depth) = items[position]
        holder.binding.bookmarkIcon.setImageResource(
            if (item.isFolder) android.R.drawable.ic_menu_agenda else R.drawable.zvezda
        )
        holder.binding.bookmarkTitle.text = item.title
        val padding = holder.binding.bookmarkRoot.paddingTop
        /**
         * The base unit is the top padding, which is never changed, so recycled rows do not add up
         * indentation. For example, top padding 8 and depth 2 give a left padding of 8 + 2·4·8 =
         * 72.
         */
        holder.binding.bookmarkRoot.setPadding(padding + depth * 4 * padding, padding, padding, padding)
        holder.binding.bookmarkRoot.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
