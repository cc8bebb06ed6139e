/*
 * Binds each NewLike into a row inflated from the constructor's layout: the liker's name plus the
 * localized like_me text, dzsj formatted as a time, the title, and a circular portrait from
 * headpir. BaseQuickAdapter calls convert for every bound row.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.NewLike
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.loadCircle

/**
 * 某人喜欢您的 Adapter
 */
class NewLikeAdapter(layoutResId: Int) :
    BaseQuickAdapter<NewLike, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: NewLike) {
        helper.run {
            setText(R.id.tvName, "${item.name} ${mContext.getString(R.string.like_me)}")
            setText(R.id.tvTime, item.dzsj.formatTime())
            setText(R.id.tvDes, item.title)

            val imvPortrait = getView<ImageView>(R.id.portraitIV)
            imvPortrait.loadCircle(item.headpir, R.drawable.ic_portrait)

            // Unlike the comment adapter, tvDes is not registered here, so only the portrait and
            // name raise child clicks.
            addOnClickListener(R.id.portraitIV, R.id.tvName)
        }
    }
}
