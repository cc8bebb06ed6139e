// Stand-in for BaseRecyclerViewAdapterHelper (version-2 API): the view holder with its setters.
package com.chad.library.adapter.base

import android.util.SparseArray
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val views = SparseArray<View>()
    internal var ownerAdapter: BaseQuickAdapter<*, *>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T {
        val cached = views.get(viewId)
        if (cached != null) return cached as T
        val view = itemView.findViewById<View>(viewId)
        views.put(viewId, view)
        return view as T
    }

    fun setText(viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    /** true shows the view, false removes it from the layout (GONE). */
    fun setGone(viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /** true shows the view, false hides it but keeps its space (INVISIBLE). */
    fun setVisible(viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setChecked(viewId: Int, checked: Boolean): BaseViewHolder {
        (getView<View>(viewId) as Checkable).isChecked = checked
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): BaseViewHolder {
        getView<View>(viewId).setBackgroundResource(backgroundRes)
        return this
    }

    /** Clicks on these child views go to the adapter's item-child-click listener. */
    fun addOnClickListener(vararg viewIds: Int): BaseViewHolder {
        for (id in viewIds) {
            itemView.findViewById<View>(id)?.setOnClickListener { v ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) ownerAdapter?.childClicked(v, position)
            }
        }
        return this
    }
}
