/*
 * Hosts FollowFragment and FunsFragment as two tabbed pages under a back button. The title list
 * must stay in the same order as the fragment list, because both go to MyFragmentPagerAdapter side
 * by side and tabTL is set up from containerVP. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
 * the visible page is resumed.
 */
package com.bratanor.yingxue.ui.friend

import android.view.View
import androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.MyFragmentPagerAdapter
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.ext.initListener
import kotlinx.android.synthetic.main.activity_friend.*

class FriendActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_friend
    }

    override fun initView() {
        initListener(backIB)
        val adapter = MyFragmentPagerAdapter(
            supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
            listOf(
                FollowFragment(),
                FunsFragment()
            ),
            listOf(
                getString(R.string.my_follow),
                getString(R.string.my_funs)
            )
        )
        containerVP.adapter = adapter
        tabTL.setupWithViewPager(containerVP)
    }

    // Only backIB is handled; clicks with any other id fall through the when with no effect.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIB -> finish()
        }
    }

    override fun initVM() {

    }

    override fun initData() {

    }
}
