/*
 * Popup, anchored at the bottom, that is half the screen tall and lays out CategoryEx entries as
 * tags in a TagFlowLayout. Each tag is a TextView labelled with the item's classname. show dims
 * the host window to 0.5 and dismissal restores 1, so context must be an Activity. The view with
 * id cancelTV, handed to initListener, closes the popup through onClick. Tag clicks go only to the
 * listener the caller registers.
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
import android.widget.TextView
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.CategoryEx
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.util.CommonUtil
import com.bratanor.yingxue.util.ScreenUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class ChooseCategoryPopEx(val context: Context?, list: List<CategoryEx>) : PopupWindow(), View.OnClickListener {

    private var flowTFL: TagFlowLayout

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Half of ScreenUtil's screen height, not MATCH_PARENT, so only the lower half is covered.
        height = ScreenUtil.getScreenHeight() / 2
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        animationStyle = R.style.pop_anim_up_down
        setBackgroundDrawable(ColorDrawable(0))
        setOnDismissListener { CommonUtil.backgroundDim(context as Activity, 0.5f, 1f) }

        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_category, null)
        initListener(contentView.findViewById(R.id.cancelTV))
        flowTFL = contentView.findViewById(R.id.flowTFL)
        // The adapter holds the list passed to the constructor. Changing that list later does not
        // redraw the tags by itself.
        flowTFL.adapter = object : TagAdapter<CategoryEx>(list) {
            override fun getView(parent: FlowLayout, position: Int, item: CategoryEx): View {
                // Inflated with attachToRoot false, so the returned TextView is the tag itself and
                // the flow layout adds it.
                val flowTV = LayoutInflater.from(context).inflate(R.layout.item_flow_tv, flowTFL, false) as TextView
                flowTV.text = item.classname
                return flowTV
            }
        }
        this.contentView = contentView
    }

    /**
     * The popup does not dismiss on a tag click, so the listener must call dismiss if the popup
     * should close.
     */
    fun setOnTagClickListener(listener: TagFlowLayout.OnTagClickListener) {
        flowTFL.setOnTagClickListener(listener)
    }

    fun show(v: View): ChooseCategoryPopEx {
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
