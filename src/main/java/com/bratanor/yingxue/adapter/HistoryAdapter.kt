/*
 * Shows watch-history rows with a selection checkbox that appears only in edit mode. The isEdit
 * flag is shared by every row and read each time a row is bound. setIsEdit switches the mode and
 * rebinds all rows, and hasSelect reads the items' isSelect flags, which this adapter never
 * changes; taps on selectCB go to the item-child listener.
 */
package com.bratanor.yingxue.adapter

import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.loadRound

/**
 * 历史Adapter
 */
class HistoryAdapter(layoutResId: Int) :
    BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {

    /**
     * Assigning this directly does not refresh rows already on screen; setIsEdit does both.
     */
    var isEdit = false

    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.setGone(R.id.selectCB, isEdit)
        helper.setChecked(R.id.selectCB, item.isSelect)
        helper.setText(R.id.titleTV, item.title)
        // The time comes from wattime, while the other video lists use scsj.
        helper.setText(R.id.timeTV, item.wattime.formatTime())
        helper.setText(R.id.subnameTV, item.subname)
        val pic = helper.getView<ImageView>(R.id.coverIV)
        pic.loadRound(item.cover, R.drawable.img_default)
        val checkBox = helper.getView<CheckBox>(R.id.selectCB)
        checkBox.isChecked = item.isSelect
        helper.addOnClickListener(R.id.selectCB)
    }

    // 设置是否编辑状态
    fun setIsEdit(edit: Boolean) {
        isEdit = edit
        // 刷新
        notifyDataSetChanged()
    }

    // 是否有选中Item
    fun hasSelect(): Boolean {
        // Returns at the first selected item, and an empty list or a list with nothing selected
        // gives false.
        mData.forEach {
            if (it.isSelect) {
                return true
            }
        }
        return false
    }
}
