package com.torrarel

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class TabsAdapter(
    private val tabs: List<Tab>,
    private val onClose: (Int) -> Unit,
    private val onComment: (Int) -> Unit,
    private val onTabClick: (Int) -> Unit
) : RecyclerView.Adapter<TabsAdapter.ViewHolder>() {
    /**
     * Index of the selected row, the only one that gets a real favicon and isSelected set to true.
     */
    var currentTabIndex: Int = 0
    /**
     * Kept only while attached, so that loadFaviconForTab can look up on-screen holders; it is
     * null after detach.
     */
    private var recyclerView: RecyclerView? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tab, parent, false)
        return ViewHolder(v)
    }
    /**
     * The reset is needed because recycled holders may still show another tab's icon.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Всегда сбрасываем на заглушку
        Glide.with(holder.favicon)
            .load(R.drawable.zvezda)
            .into(holder.favicon)
        // Если это активная вкладка, загружаем фавикон
        if (position == currentTabIndex) {
            val favicon = try {
                val uri = Uri.parse(tabs[position].url)
                uri.scheme + "://" + uri.host + "/favicon.ico"
            } catch (_: Exception) { null }
            if (favicon != null) {
                Glide.with(holder.favicon)
                    .load(favicon)
                    .placeholder(R.drawable.zvezda)
                    .error(R.drawable.zvezda)
                    .into(holder.favicon)
            } else {
                holder.favicon.setImageResource(R.drawable.zvezda)
            }
        }
        // The lambdas capture the position at bind time, which stays correct only while rows are
        // rebound after list changes.
        holder.closeBtn.setOnClickListener { onClose(position) }
        holder.commentBtn.setOnClickListener { onComment(position) }
        holder.rootView.isSelected = (position == currentTabIndex)
    }
    override fun getItemCount(): Int = tabs.size
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this@TabsAdapter.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this@TabsAdapter.recyclerView = null
    }

    /**
     * Does nothing if the position is out of range, the row is off screen or the adapter is
     * detached.
     */
    private fun loadFaviconForTab(position: Int) {
        if (position !in tabs.indices) return
        
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? ViewHolder
        if (holder != null) {
            val favicon = try {
                val uri = Uri.parse(tabs[position].url)
                uri.scheme + "://" + uri.host + "/favicon.ico"
            } catch (_: Exception) { null }
            
            if (favicon != null) {
                Glide.with(holder.favicon)
                    .load(favicon)
                    .placeholder(R.drawable.zvezda)
                    .error(R.drawable.zvezda)
                    .into(holder.favicon)
            } else {
                holder.favicon.setImageResource(R.drawable.zvezda)
            }
        }
    }
    
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val favicon: ImageView = view.findViewById(R.id.tabFavicon)
        val closeBtn: ImageView = view.findViewById(R.id.tabClose)
        val commentBtn: ImageView = view.findViewById(R.id.tabComment)
        val rootView: View = view.findViewById(R.id.tabRoot)
        init {
            rootView.setOnClickListener {
                // NO_POSITION means the row is being removed or the data was just invalidated, so
                // the handler returns to avoid indexing with -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                currentTabIndex = adapterPosition
                loadFaviconForTab(adapterPosition)
                onTabClick(adapterPosition)
                // The full rebind clears the old row's highlight and favicon and marks the new row
                // as selected.
                notifyDataSetChanged()
            }
        }
    }
}
