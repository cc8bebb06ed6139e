/*
 * Lists followers in the same row layout as the follow list, but when isFollow is true the button
 * reads followed_each_other instead of followed.
 */
package com.bratanor.yingxue.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.ext.loadCircle

/**
 * 我的粉丝Adapter
 */
class FunsAdapter(layoutResId: Int) : BaseQuickAdapter<User, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: User) {
        helper.setText(R.id.nameTV, item.name)
        helper.setText(R.id.contentTV, item.remake)
        val headPicIV = helper.getView<ImageView>(R.id.portraitIV)
        headPicIV.loadCircle(item.headpir, R.drawable.ic_portrait)
        helper.setBackgroundRes(
            R.id.followTV,
            if (item.isFollow) R.drawable.shape_round_blackc else R.drawable.shape_round_button
        )
        // A follower with isFollow false shows follow on shape_round_button, and one with isFollow
        // true shows followed_each_other on shape_round_blackc.
        helper.setText(
            R.id.followTV,
            mContext.getString(if (item.isFollow) R.string.followed_each_other else R.string.follow)
        )
        // The label and background come only from isFollow, so after a tap on followTV the button
        // changes only once the item is updated and bound again.
        helper.addOnClickListener(R.id.followTV)
    }
}
