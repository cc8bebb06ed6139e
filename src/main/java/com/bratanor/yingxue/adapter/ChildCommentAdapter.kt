/*
 * Renders one reply under a comment: the author, the formatted jdrq time, one text line built from
 * the reply string, the replied-to name and the remake, and a circular portrait.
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
 * 子评论Adapter
 */
class ChildCommentAdapter(layoutResId: Int) :
    BaseQuickAdapter<Comment, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Comment) {
        helper.setText(R.id.nameTV, item.name)
        helper.setText(R.id.timeTV, item.jdrq.formatTime())
        helper.setText(
            R.id.commentTV,
            "${mContext.getString(R.string.reply)} @${item.replyname} :${item.remake}"
        )
        // A reply never shows a reply count, so totalReplyTV is set GONE and takes no space.
        helper.setGone(R.id.totalReplyTV, false)
        val headPicIV = helper.getView<ImageView>(R.id.portraitIV)
        headPicIV.loadCircle(item.headpir, R.drawable.ic_portrait)
        // Taps on the portrait, the name and the delete view reach the adapter's item-child click
        // listener.
        helper.addOnClickListener(R.id.portraitIV, R.id.nameTV, R.id.deleteTV)
        // The operate area is VISIBLE only when the logged-in user's code equals the comment's
        // usercode, otherwise INVISIBLE, which keeps its space; with no user value the visibility
        // is left as it was.
        App.user.value?.let {
            helper.setVisible(R.id.operateRootLL, it.code == item.usercode)
        }
    }
}
