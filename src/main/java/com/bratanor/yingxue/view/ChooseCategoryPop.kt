/*
 * Full-screen popup, anchored at the bottom, that shows a category list in a LevelView and passes
 * the chosen child category to a caller-supplied callback. show dims the host window from 1 to
 * 0.5, and dismissal brightens it back, so context must be an Activity. Clicks on the view with id
 * cancelTV, which is handed to initListener, dismiss the popup through onClick.
 */
package com.bratanor.yingxue.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.util.CommonUtil

class ChooseCategoryPop(val context: Context?, list: List<Category>) : PopupWindow(), View.OnClickListener {

    private var levelView: LevelView

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        animationStyle = R.style.pop_anim_up_down
        setBackgroundDrawable(ColorDrawable(0))
        // Undoes the dim applied in show, whichever way the popup closes: cancel, an outside tap
        // or back.
        setOnDismissListener { CommonUtil.backgroundDim(context as Activity, 0.5f, 1f) }

        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_category, null)
        initListener(contentView.findViewById(R.id.cancelTV))
        levelView = contentView.findViewById(R.id.levelView)
        levelView.setNewData(list)
        this.contentView = contentView
    }

    /**
     * Forwards to the LevelView. The popup keeps no listener of its own and does not dismiss
     * itself on a pick.
     */
    fun setOnClickListener(listener: (Category.Child) -> Unit) {
        levelView.setOnClickListener(listener)
    }

    fun show(v: View): ChooseCategoryPop {
        // Dimming happens before showAtLocation, so the backdrop is already dark when the popup
        // slides up.
        CommonUtil.backgroundDim(context as Activity, 1f, 0.5f)
        showAtLocation(v, Gravity.BOTTOM, 0, 0)
        return this
    }

    override fun onClick(v: View) {
        if (v.id == R.id.cancelTV) {
            dismiss()
        }
    }
}
