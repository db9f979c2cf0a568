/*
 * Base RecyclerView adapter over a mutable list of ListItem objects. Each row's view type comes
 * from its item, onCreateViewHolder builds the view for that type from a throwaway item, and
 * onBindViewHolder asks the item at that position to fill it. One click listener is attached to
 * every row's root view.
 */
package com.quabetra.letterpress.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.Debugging

/**
 * Simple adapter class for recyclerview.
 */
abstract class SimpleRecyclerAdapter(onClickListener: View.OnClickListener) : RecyclerView.Adapter<SimpleRecyclerAdapter.ViewHolder>() {

    val clickListener: View.OnClickListener = onClickListener

    val items: MutableList<ListItem?>

    /** The same list under the name PreviousPlayersFragment uses. */
    val mItems: MutableList<ListItem?>
        get() = items

    init {
        this.items = ArrayList()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item = items[position]
            // A null item or a bind failure is only logged, leaving the row as it was last bound.
            item!!.bind(holder.itemView)
        } catch (e: Exception) {
            Debugging.e(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        // Codes 201 to 205 map to item classes; any other code gets a blank View.
        when (viewType) {
            201 -> view = TextItem().createView(parent)

            202 -> view = FavoriteItem().createView(parent)

            203 -> view = RecentPlayer().createView(parent)

            204 -> view = LeftAlignedTextItem().createView(parent)

            205 -> view = FormattedActionItem().createView(parent)

            else -> view = View(parent.context)
        }

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry throws here, unlike in onBindViewHolder where it is only logged.
        return items[position]!!.viewType
    }

    /**
     * ViewHolder for each item.
     */
    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(clickListener)
        }
    }
}
