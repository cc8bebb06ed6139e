/*
 * Builds a feed row from one VideoDetail that holds both the uploader data (the subname and a
 * circular headpir portrait) and the video data (the title, the remake text and a rounded cover),
 * along with the formatted scsj time. Taps on operateIB reach the item-child click listener.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.loadCircle
import com.bratanor.yingxue.ext.loadRound

/**
 * 动态Adapter
 */
class DynamicAdapter(layoutResId: Int) :
    BaseQuickAdapter<VideoDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VideoDetail) {
        helper.setText(R.id.subnameTV, item.subname)
        helper.setText(R.id.timeTV, item.scsj.formatTime())
        helper.setText(R.id.contentTV, item.remake)
        helper.setText(R.id.titleTV, item.title)
        val headPicIV = helper.getView<ImageView>(R.id.portraitIV)
        headPicIV.loadCircle(item.headpir, R.drawable.ic_portrait)
        val videoCoverIV = helper.getView<ImageView>(R.id.coverIV)
        videoCoverIV.loadRound(item.cover, R.drawable.img_default)
        helper.addOnClickListener(R.id.operateIB)
    }
}
