/*
 * Fills a video row from a VideoDetail with its title, the formatted scsj time, the subname in
 * classNameTV, and the cover image, with img_default as placeholder.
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
 * 分类列表Adapter
 */
class CategoryListAdapter(layoutResId: Int) :
    BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.setText(R.id.titleTV, item.title)
        helper.setText(R.id.timeTV, item.scsj.formatTime())
        helper.setText(R.id.classNameTV, item.subname)
        val pic = helper.getView<ImageView>(R.id.coverIV)
        // Uses the plain load, unlike the collect and own-contribution lists, which load the cover
        // with rounded corners.
        pic.load(item.cover, R.drawable.img_default)
    }
}
