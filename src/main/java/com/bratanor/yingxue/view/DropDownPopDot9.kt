package com.bratanor.yingxue.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ext.dp2px

class DropDownPopDot9(val context: Context, width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) : PopupWindow() {

    private val view: View

    init {
        this.width = width
        this.height = height
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))

        view = LayoutInflater.from(context).inflate(R.layout.pop_drop_down_dot9, null)
        contentView = view
    }

    fun show(v: View) {
        contentView.measure(0, 0)
        // Shifts left by the popup's width (the measured content width when it wraps), then right
        // by 10dp plus 45px. With width 300px at density 2, x is -235 and y is 20.
        showAsDropDown(v, -(if (width > 0) width else contentView.measuredWidth) + dp2px(10) + 45, dp2px(10))
    }
}
