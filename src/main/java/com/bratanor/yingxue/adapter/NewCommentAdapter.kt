/*
 * Binds each NewComment into a row inflated from the constructor's layout: the commenter's name
 * plus the localized reply_me text, jdrq formatted as a time, the remake and title texts, and a
 * circular portrait from headpir. BaseQuickAdapter calls convert for every row it binds.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.NewComment
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.loadCircle

/**
 * 某人评论您的 Adapter
 */
class NewCommentAdapter(layoutResId: Int) :
    BaseQuickAdapter<NewComment, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: NewComment) {
        helper.run {
            // mContext is the context BaseQuickAdapter holds; the resource text is joined to the
            // name with a single space.
            setText(R.id.tvName, "${item.name} ${mContext.getString(R.string.reply_me)}")
            setText(R.id.tvTime, item.jdrq.formatTime())
            setText(R.id.tvText, item.remake)
            setText(R.id.tvDes, item.title)

            val imvPortrait = getView<ImageView>(R.id.portraitIV)
            imvPortrait.loadCircle(item.headpir, R.drawable.ic_portrait)

            // Only the portrait, name and title views report child clicks; the listener must check
            // these ids, and tvText and tvTime stay unclickable.
            addOnClickListener(R.id.portraitIV, R.id.tvName, R.id.tvDes)
        }
    }
}
