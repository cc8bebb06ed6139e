/*
 * Binds a collected video to a row with its title, the formatted scsj time, the subname and a
 * rounded cover that falls back to img_default.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.loadRound

/**
 * 收藏列表Adapter
 */
class CollectListAdapter(layoutResId: Int) :
    BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.setText(R.id.titleTV, item.title)
        helper.setText(R.id.timeTV, item.scsj.formatTime())
        helper.setText(R.id.classNameTV, item.subname)
        val pic = helper.getView<ImageView>(R.id.coverIV)
        pic.loadRound(item.cover, R.drawable.img_default)
        // Only operateIB is registered, so taps on it reach the adapter's item-child click
        // listener, while taps elsewhere on the row use the normal item click.
        helper.addOnClickListener(R.id.operateIB)
    }

}
