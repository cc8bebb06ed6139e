/*
 * Small popup that drops below an anchor view and offers two items, postLL and recordLL. Whichever
 * item is tapped is passed to one caller-supplied callback, and then the popup closes. show lowers
 * the host Activity's brightness to 0.5 and dismissal restores 1.
 */
package com.bratanor.yingxue.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ext.dp2px
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.util.CommonUtil

class DropDownPop(val context: Context?, width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) : PopupWindow(), View.OnClickListener {

    /**
     * setOnClickListener must run before either item is tapped, or onClick throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: (View) -> Unit

    init {
        this.width = width
        this.height = height
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
        setOnDismissListener { CommonUtil.backgroundDim(context as Activity, 0.5f, 1f) }

        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_drop_down, null)
        initListener(contentView.findViewById(R.id.postLL), contentView.findViewById(R.id.recordLL))
        this.contentView = contentView
    }

    fun show(v: View): DropDownPop {
        CommonUtil.backgroundDim(context as Activity, 1f, 0.5f)
        // Places the popup 6dp below the anchor's bottom edge, aligned to its left edge.
        showAsDropDown(v, 0, dp2px(6))
        return this
    }

    /**
     * Passes the clicked view so the caller can branch on its id, then closes the popup.
     */
    override fun onClick(v: View) {
        listener.invoke(v)
        dismiss()
    }

    fun setOnClickListener(listener: (View) -> Unit): DropDownPop {
        this.listener = listener
        return this
    }
}
