/*
 * Fills each search result row from a VideoDetail: the title, scsj run through formatTime, subname
 * in the category view, and the cover image. Unlike the other adapters, it uses plain load rather
 * than the round or circle variants, and it registers no child clicks.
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
 * 搜索列表适配器
 */
class SearchListAdapter(layoutResId: Int) :
    BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.run {
            setText(R.id.tvTitle, item.title)
            setText(R.id.tvTime, item.scsj.formatTime())
            setText(R.id.tvCategory, item.subname)

            val imvCover = getView<ImageView>(R.id.coverIV)
            imvCover.load(item.cover, R.drawable.img_default)
        }
    }
}
