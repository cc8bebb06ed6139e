/*
 * Binds the user's own uploaded videos with the title, the formatted scsj time, a shortened size
 * string in classNameTV and a rounded cover; taps on operateIB reach the item-child listener.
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
 * 投稿列表Adapter
 */
class ContributeListAdapter(layoutResId: Int) :
    BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.setText(R.id.titleTV, item.title)
        helper.setText(R.id.timeTV, item.scsj.formatTime())
        val size = item.size
        // The dot and the three characters after it are removed, so a size of "12.345MB" is shown
        // as "12MB".
        helper.setText(
            R.id.classNameTV,
            size.removeRange(size.indexOf("."), size.indexOf(".") + 4).toString()
        )
        val pic = helper.getView<ImageView>(R.id.coverIV)
        pic.loadRound(item.cover, R.drawable.img_default)
        helper.addOnClickListener(R.id.operateIB)
    }

}
