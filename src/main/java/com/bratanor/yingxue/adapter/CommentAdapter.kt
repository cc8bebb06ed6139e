/*
 * Shows top-level comments with author, time, text, a circular portrait and an optional reply
 * count, and shows the operate area only on the logged-in user's own comments. The nested
 * ChildAdapter renders each reply as one line of text that starts with the author and, when there
 * is a reply target, names that target too.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.entity.Comment
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.loadCircle

/**
 * 评论Adapter
 */
class CommentAdapter(layoutResId: Int) : BaseQuickAdapter<Comment, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Comment) {
        helper.setText(R.id.nameTV, item.name)
        helper.setText(R.id.timeTV, item.jdrq.formatTime())
        helper.setText(R.id.commentTV, item.remake)
        // With plsl of 3, total_reply_num is formatted with 3 and the view is shown; a plsl of 0
        // or less hides it with GONE.
        if (item.plsl > 0) {
            helper.setGone(R.id.totalReplyTV, true)
            helper.setText(
                R.id.totalReplyTV,
                String.format(mContext.getString(R.string.total_reply_num), item.plsl)
            )
        } else {
            helper.setGone(R.id.totalReplyTV, false)
        }
        val headPicIV = helper.getView<ImageView>(R.id.portraitIV)
        headPicIV.loadCircle(item.headpir, R.drawable.ic_portrait)
        // totalReplyTV is registered as well, so taps on the reply count reach the item-child
        // listener together with the portrait, name and delete taps.
        helper.addOnClickListener(
            R.id.portraitIV,
            R.id.nameTV,
            R.id.totalReplyTV,
            R.id.deleteTV
        )
        App.user.value?.let {
            helper.setVisible(R.id.operateRootLL, it.code == item.usercode)
        }
    }

    /**
     * 评论 评论Adapter
     */
    class ChildAdapter(layoutResId: Int) : BaseQuickAdapter<Comment, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: Comment) {
            // A non-blank replycode gives "name reply @replyname :remake"; a blank one gives only
            // "name :remake".
            helper.setText(
                R.id.commentTV,
                if (item.replycode.isNotBlank()) {
                    "${item.name} ${mContext.getString(R.string.reply)} @${item.replyname} :${item.remake}"
                } else {
                    "${item.name} :${item.remake}"
                }
            )
        }
    }
}
