/*
 * Adds spacing around the items of a grid with span columns. Every item gets space on the left and
 * bottom, and the last column also gets space on the right. Only the first row gets space on top.
 * An optional type then removes either the horizontal or the vertical spacing.
 */
package com.bratanor.yingxue.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration : RecyclerView.ItemDecoration {

    private val span: Int
    private val space: Int
    /**
     * -1 matches neither constant, so no sides are cleared.
     */
    private var type = -1

    constructor(span: Int, space: Int) {
        this.span = span
        this.space = space
    }

    constructor(span: Int, space: Int, type: Int) {
        this.span = span
        this.space = space
        this.type = type
    }

    companion object {
        const val TYPE_TOP_BOTTOM = 1
        const val TYPE_LEFT_RIGHT = 2
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.bottom = space
        // With span 3, positions 2, 5 and 8 close the row and get right spacing.
        if (parent.getChildLayoutPosition(view) % span == span - 1) {
            outRect.right = space
        }
        // Positions 0 to span-1 form the first row. Only those get top spacing, so the gap between
        // rows comes from the bottom spacing alone.
        if (parent.getChildLayoutPosition(view) < span) {
            outRect.top = space
        }
        if (type == TYPE_TOP_BOTTOM) {
            outRect.left = 0
            outRect.right = 0
        }
        if (type == TYPE_LEFT_RIGHT) {
            outRect.top = 0
            outRect.bottom = 0
        }
    }
}
