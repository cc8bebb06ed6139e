/*
 * Hosts a two-tab pager showing new comments and new likes, with a back button that closes the
 * screen. initView pairs each fragment with its tab title by list position, hands both lists to
 * the pager adapter and binds the tab strip to the pager.
 */
package com.bratanor.yingxue.ui.message

import android.view.View
import androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.MyFragmentPagerAdapter
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.ext.initListener
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity() {

    override fun initLayout(): Int = R.layout.activity_message

    override fun initVM() {

    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIB -> finish()
            else -> {
            }
        }
    }

    override fun initView() {
        initListener(backIB)

        val fragments = listOf<BaseFragment>(NewCommentFragment(), NewLikeFragment())
        val list = listOf(getString(R.string.comment), getString(R.string.like))

        // With this behavior only the page on screen reaches the resumed state; off-screen pages
        // stop at started.
        containerVP.adapter = MyFragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments, list)
        tabTL.setupWithViewPager(containerVP)
    }
}
