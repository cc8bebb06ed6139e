/*
 * Fills a home-list card with the title, the classname, the dzsl count as text and an unrounded
 * cover; it registers no child click views.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.load

/**
 * 首页列表Adapter
 */
class HomeAdapter(layoutResId: Int) : BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.setText(R.id.titleTV, item.title)
        helper.setText(R.id.contentTV, item.classname)
        // dzsl is converted to a String because setText with an Int would be read as a string
        // resource id.
        helper.setText(R.id.dzslTV, item.dzsl.toString())
        val pic = helper.getView<ImageView>(R.id.coverIV)
        pic.load(item.cover, R.drawable.img_default)
    }
}
