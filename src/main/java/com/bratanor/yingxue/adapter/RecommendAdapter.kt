/*
 * Fills each recommendation row from a VideoDetail: title, remake shown in the label view, and the
 * cover loaded through loadRound with img_default. It registers no child views for clicks.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.loadRound

/**
 * 视频推荐 Adapter
 */
class RecommendAdapter(layoutResId: Int) :
    BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.run {
            setText(R.id.tvTitle, item.title)
            setText(R.id.tvLabel, item.remake)

            val imvCover = getView<ImageView>(R.id.coverIV)
            imvCover.loadRound(item.cover, R.drawable.img_default)
        }

    }
}
