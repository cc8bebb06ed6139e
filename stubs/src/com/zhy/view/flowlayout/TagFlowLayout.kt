// Stand-in for the flowlayout library: a FlowLayout showing one tag view per adapter item and
// reporting taps on them.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View

class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlowLayout(context, attrs) {

    fun interface OnTagClickListener {
        fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean
    }

    private var onTagClickListener: OnTagClickListener? = null

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            if (value == null) return
            for (position in 0 until value.count) {
                val tag = value.viewAt(this, position)
                // A tap only calls the listener; the library's TagFlowLayout also toggles the
                // tag's selected state.
                tag.setOnClickListener { onTagClickListener?.onTagClick(it, position, this) }
                addView(tag)
            }
        }

    fun setOnTagClickListener(listener: OnTagClickListener?) {
        onTagClickListener = listener
    }
}
