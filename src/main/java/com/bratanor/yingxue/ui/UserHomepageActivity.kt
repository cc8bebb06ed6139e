/*
 * Shows another user's profile header and a paged list of that user's videos, and lets a logged-in
 * viewer follow or unfollow them. initData starts two independent requests: the profile result is
 * written to the user LiveData, whose observer in initVM redraws the header, and each video page
 * either replaces or extends the adapter's data. The paging cursor is the id of the last item
 * already shown. Following changes the flag on the loaded User and writes it back into the
 * LiveData, so the same observer redraws the button.
 */
package com.bratanor.yingxue.ui

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.ContributeListOtherAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.loadCircle
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

import rxhttp.wrapper.param.RxHttp

class UserHomepageActivity : BaseActivity() {
    /**
     * Set only when the intent carries Constant.USER_ID; without it, the first read in user() or
     * contributeListOther() throws UninitializedPropertyAccessException.
     */
    private lateinit var userId: String
    val mAdapter = ContributeListOtherAdapter(R.layout.item_contribute_list_other)
    /**
     * Every assignment runs the observer in initVM, so writing here is the only step needed to
     * refresh the header and follow button.
     */
    val user = MutableLiveData<User>()

    override fun initLayout(): Int {
        return R.layout.activity_user_homepage
    }

    override fun initView() {
        initListener(findViewById<ImageButton>(R.id.backIB), findViewById<TextView>(R.id.followTV), findViewById<ImageView>(R.id.portraitIV))

        intent.getStringExtra(Constant.USER_ID)?.let { userId = it }

        val refreshSRL = findViewById<SmartRefreshLayout>(R.id.refreshSRL)
        refreshSRL.setRefreshHeader(MaterialHeader(refreshSRL.context))
        // Pull-to-refresh reloads the profile and the first page, since contributeListOther
        // defaults lastid to 0.
        refreshSRL.setOnRefreshListener { user(); contributeListOther() }
        // The id of the last loaded item is the paging cursor
        refreshSRL.setOnLoadMoreListener { contributeListOther(mAdapter.getItem(mAdapter.itemCount - 1)?.id ?: 0) }

        val recyclerRV = findViewById<RecyclerView>(R.id.recyclerRV)
        recyclerRV.addItemDecoration(DividerItemDecoration(recyclerRV.context, DividerItemDecoration.VERTICAL))
        recyclerRV.isNestedScrollingEnabled = false
        mAdapter.apply {
            setEmptyView(R.layout.layout_empty, findViewById<RecyclerView>(R.id.recyclerRV))
            setOnItemClickListener { _, _, position ->
                Intent(recyclerRV.context, VideoDetailActivity::class.java).apply {
                    putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.id)
                    putExtra(Constant.VIDEO_DETAIL_TEMP, mAdapter.getItem(position))
                    this@UserHomepageActivity.goto(this)
                }
            }
        }
        recyclerRV.adapter = mAdapter
    }

    override fun initVM() {
        user.observe(this) {
            findViewById<TextView>(R.id.titleTV).text = it.name
            findViewById<TextView>(R.id.userTV).text = it.name
            findViewById<TextView>(R.id.descTV).text = it.remake
            findViewById<ImageView>(R.id.portraitIV).loadCircle(it.headpir, R.drawable.ic_portrait)
            findViewById<TextView>(R.id.followNumTV).text = String.format(getString(R.string.follow_format), it.gzsl.toString())
            findViewById<TextView>(R.id.funsNumTV).text = String.format(getString(R.string.funs_format), it.fssl.toString())
            findViewById<TextView>(R.id.followTV).apply {
                // The follow button's background and label both come from isFollow, so a toggle
                // needs only a new value in user.
                setBackgroundResource(if (it.isFollow) R.drawable.shape_round_blackc else R.drawable.shape_round_button)
                text = getString(if (it.isFollow) R.string.followed else R.string.add_follow)
            }
        }
    }

    override fun initData() {
        user()
        contributeListOther()
    }

    /**
     * Sends the viewer's code as userid, which is null when nobody is logged in, and the profile's
     * code as code.
     */
    private fun user() {
        RxHttp.get(Url.userInfo)
            .add("userid", App.user.value?.code)
            .add("code", userId)
            .asResponse(User::class.java)
            .lifeOnMain(this)
            .subscribe({
                user.value = it
            }, {
                ErrorInfo(it).show()
            })
    }

    /**
     * A lastid of 0 asks for the first page; load-more passes the id of the last adapter item so
     * the server continues after it.
     */
    private fun contributeListOther(lastid: Int = 0) {
        RxHttp.get(Url.contributeList)
            .add("subuser", userId)
            .add("lastid", lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({
                findViewById<SmartRefreshLayout>(R.id.refreshSRL).run {
                    // The refresh state picks replace or append. During pull-to-refresh the page
                    // replaces the list. Load-more and the first call from initData happen outside
                    // the Refreshing state, so they append; for the first call the adapter is
                    // still empty.
                    if (state == RefreshState.Refreshing) mAdapter.setNewData(it) else mAdapter.addData(it)
                    // Both indicators are finished because this callback does not track which
                    // gesture started the request.
                    finishRefresh().finishLoadMore()
                }
            }, {
                ErrorInfo(it).show()
                // Without this, a failed request would leave the refresh or load-more spinner
                // running.
                findViewById<SmartRefreshLayout>(R.id.refreshSRL).finishRefresh().finishLoadMore()
            })
    }

    private fun followOrUnfollow(folluser: String, usercode: String) {
        user.value?.let {
            // The endpoint follows the current flag: with isFollow false the request goes to
            // Url.follow. On success the flag on the same User object flips to true, and the toast
            // says followed.
            RxHttp.postForm(if (it.isFollow) Url.unfollow else Url.follow)
                .add("folluser", folluser)
                .add("usercode", usercode)
                .asResponse(Empty::class.java)
                .lifeOnMain(this)
                .subscribe({ _ ->
                    it.isFollow = !it.isFollow
                    // The same object is assigned again, and LiveData.setValue still notifies
                    // observers even when the reference is unchanged.
                    user.value = it
                    toast(getString(if (it.isFollow) R.string.followed else R.string.unfollowed))
                }, {
                    ErrorInfo(it).show()
                })
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIB -> finish()
            // Does nothing until the profile has loaded, because the image comes from the loaded
            // user.
            R.id.portraitIV -> user.value?.let {
                Intent(this, ImageActivity::class.java).apply {
                    putExtra(Constant.IMG, it.headpir)
                    this@UserHomepageActivity.goto(this)
                }
            }
            R.id.followTV -> {
                val loginUser = App.user.value
                // Following needs a logged-in viewer, because that user's code is sent as
                // folluser.
                if (loginUser == null) {
                    toast(getString(R.string.login_first))
                } else {
                    user.value?.let {
                        followOrUnfollow(loginUser.code, it.code)
                    }
                }
            }
        }
    }
}
