/*
 * Binds another user's uploaded videos like the own-contribution list, but it shows the play count
 * instead of the size and loads the cover without rounding.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.load

/**
 * 别人投稿列表
 */
class ContributeListOtherAdapter(layoutResId: Int) :
    BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.setText(R.id.titleTV, item.title)
        helper.setText(R.id.timeTV, item.scsj.formatTime())
        // play fills the placeholder of the play_num format string, so a play of 120 is put into
        // that text as 120.
        helper.setText(
            R.id.classNameTV,
            String.format(mContext.getString(R.string.play_num), item.play)
        )
        val pic = helper.getView<ImageView>(R.id.coverIV)
        pic.load(item.cover, R.drawable.img_default)
        helper.addOnClickListener(R.id.operateIB)
    }

}
