// Stand-in for BaseRecyclerViewAdapterHelper (version-2 API): a single-layout adapter with
// data helpers, an empty view and item / child click listeners.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(private val layoutResId: Int) :
    RecyclerView.Adapter<K>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int)
    }

    protected lateinit var mContext: Context
    protected var mData: MutableList<T> = ArrayList()
    private var emptyLayoutResId = 0
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null

    protected abstract fun convert(helper: K, item: T)

    val data: MutableList<T> get() = mData

    fun getItem(position: Int): T? = mData.getOrNull(position)

    private val showsEmptyView get() = emptyLayoutResId != 0 && mData.isEmpty()

    override fun getItemCount() = if (showsEmptyView) 1 else mData.size

    override fun getItemViewType(position: Int) = if (showsEmptyView) EMPTY_VIEW else 0

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        val inflater = LayoutInflater.from(mContext)
        if (viewType == EMPTY_VIEW) {
            return BaseViewHolder(inflater.inflate(emptyLayoutResId, parent, false)) as K
        }
        val holder = BaseViewHolder(inflater.inflate(layoutResId, parent, false))
        holder.ownerAdapter = this
        holder.itemView.setOnClickListener { v ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(self(), v, position)
        }
        return holder as K
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType != EMPTY_VIEW) convert(holder, mData[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mContext = recyclerView.context
    }

    /** The layout is shown as the only row while there are no data rows. */
    fun setEmptyView(layoutResId: Int, parent: ViewGroup?) {
        if (parent != null) mContext = parent.context
        emptyLayoutResId = layoutResId
        notifyDataSetChanged()
    }

    /**
     * Keeps a copy of the given list, so later changes to the caller's list do not reach the
     * adapter; the library's setNewData keeps the list it is given.
     */
    fun setNewData(data: List<T>?) {
        mData = if (data == null) ArrayList() else ArrayList(data)
        notifyDataSetChanged()
    }

    fun replaceData(data: Collection<T>) {
        if (data !== mData) {
            val items = ArrayList(data)
            mData.clear()
            mData.addAll(items)
        }
        notifyDataSetChanged()
    }

    fun addData(newData: Collection<T>) {
        val start = mData.size
        mData.addAll(newData)
        if (start == 0) notifyDataSetChanged() else notifyItemRangeInserted(start, newData.size)
    }

    fun addData(position: Int, item: T) {
        mData.add(position, item)
        if (mData.size == 1) notifyDataSetChanged() else notifyItemInserted(position)
    }

    fun addData(item: T) = addData(mData.size, item)

    fun setData(index: Int, item: T) {
        mData[index] = item
        notifyItemChanged(index)
    }

    fun remove(position: Int) {
        mData.removeAt(position)
        if (mData.isEmpty()) notifyDataSetChanged() else notifyItemRemoved(position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    internal fun childClicked(view: View, position: Int) {
        onItemChildClickListener?.onItemChildClick(self(), view, position)
    }

    @Suppress("UNCHECKED_CAST")
    private fun self() = this as BaseQuickAdapter<Any, BaseViewHolder>

    companion object {
        private const val EMPTY_VIEW = 0x10000555
    }
}
