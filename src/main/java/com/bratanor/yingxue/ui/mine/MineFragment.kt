/*
 * Runs the profile tab: it fills the name, description and portrait from App.user, shows the total
 * cache size and sends taps on the menu rows to other screens. initView registers the rows as
 * click targets, initVM keeps the header in step with the user, and initData starts the cache-size
 * read. onClick first stops login-only rows when no user is set, then acts by view id. Cleaning
 * the cache asks for confirmation, clears off the UI thread and then reads the size again.
 */
package com.bratanor.yingxue.ui.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ThreadUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.loadCircleNoCache
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.ui.AboutUsActivity
import com.bratanor.yingxue.ui.CollectListActivity
import com.bratanor.yingxue.ui.ContributeListActivity
import com.bratanor.yingxue.ui.FeedBackActivity
import com.bratanor.yingxue.ui.HistoryActivity
import com.bratanor.yingxue.ui.LoginActivity
import com.bratanor.yingxue.ui.UserInfoActivity
import com.bratanor.yingxue.ui.friend.FriendActivity
import com.bratanor.yingxue.ui.message.MessageActivity
import com.bratanor.yingxue.util.CacheUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlin.concurrent.thread

class MineFragment : BaseFragment() {

    override fun initLayout(): Int = R.layout.fragment_mine

    override fun initView() {
        initListener(
            requireView().findViewById(R.id.settingsIB),
            requireView().findViewById(R.id.userLL),
            requireView().findViewById(R.id.cleanLL),
            requireView().findViewById(R.id.historyLL),
            requireView().findViewById(R.id.contributeLL),
            requireView().findViewById(R.id.collectLL),
            requireView().findViewById(R.id.followLL),
            requireView().findViewById(R.id.aboutLL),
            requireView().findViewById(R.id.feedbackLL),
            requireView().findViewById(R.id.messageLL)
        )
    }

    override fun initVM() {
        // The observer is tied to this fragment's lifecycle; a null user makes each field fall
        // back to its placeholder string or the default portrait.
        App.user.observe(this) { user ->
            requireView().findViewById<TextView>(R.id.usernameTV).text = user?.name
                ?: getString(R.string.not_login)
            requireView().findViewById<TextView>(R.id.descTV).text = user?.remake
                ?: getString(R.string.click_login)
            // The default portrait is passed twice: once as the value to load when headpir is
            // null, and once as the second argument.
            requireView().findViewById<ImageView>(R.id.portraitIV).loadCircleNoCache(
                user?.headpir ?: R.drawable.ic_portrait, R.drawable.ic_portrait
            )
        }
    }

    override fun initData() {
        showCache()
    }

    private fun showCache() {
        // The size is read on a worker thread, and only the finished string is handed back to the
        // UI thread to set the label.
        thread {
            // If the fragment has no context by now, the thread ends without reading the size or
            // touching the view.
            val context =
                context ?: return@thread
            val string = getString(R.string.cache, CacheUtil.getTotalCacheSize(context))
            ThreadUtils.runOnUiThread {
                requireView().findViewById<TextView>(R.id.cacheTV).text = string
            }
        }
    }

    override fun onClick(v: View) {
        // These entries are only available to a logged-in user
        when (v.id) {
            R.id.collectLL, R.id.historyLL, R.id.followLL,
            R.id.feedbackLL, R.id.messageLL, R.id.contributeLL
            -> if (App.user.value == null) {
                toast(getString(R.string.login_first))
                return
            }
        }
        when (v.id) {
            // userLL is not guarded; it opens the login screen or the user info screen depending
            // on login state.
            R.id.userLL -> goto(if (App.user.value == null) LoginActivity::class.java else UserInfoActivity::class.java)
            R.id.contributeLL -> goto(ContributeListActivity::class.java)
            R.id.collectLL-> goto(CollectListActivity::class.java)
            R.id.followLL -> goto(FriendActivity::class.java)
            R.id.feedbackLL -> goto(FeedBackActivity::class.java)
            R.id.historyLL -> goto(HistoryActivity::class.java)
            R.id.messageLL -> goto(MessageActivity::class.java)
            R.id.aboutLL -> goto(AboutUsActivity::class.java)
            R.id.cleanLL -> QMUIDialog.MessageDialogBuilder(context)
                .setTitle(getString(R.string.remind))
                .setMessage(getString(R.string.r_u_sure_clean_cahce))
                .addAction(getString(R.string.cancel)) { dialog, index ->
                    dialog.dismiss()
                }
                .addAction(getString(R.string.confirm)) { dialog, index ->
                    thread {
                        CacheUtil.clearAllCache(context!!)
                        ThreadUtils.runOnUiThread {
                            toast(getString(R.string.cleaned))
                            // Calling showCache again reads the size after clearing, so the label
                            // shows the new total.
                            showCache()
                        }
                    }
                    dialog.dismiss()
                }
                .show()
        }
    }
}
