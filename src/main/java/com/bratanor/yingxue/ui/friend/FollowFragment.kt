/*
 * Lists the users the signed-in user follows, with pull-to-refresh, id-keyed paging and a follow
 * toggle on each row. getFollowList fetches a page from Url.followList and writes it straight into
 * the adapter, replacing on refresh and appending otherwise. It then posts to refreshed, whose
 * observer in initVM stops both indicators whatever the outcome. Tapping a row opens
 * UserHomepageActivity for that user's code, and the followTV button calls followOrUnfollow, which
 * flips the row's isFollow once the request succeeds.
 */
package com.bratanor.yingxue.ui.friend

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.FollowAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_follow.*
import rxhttp.wrapper.param.RxHttp

class FollowFragment : BaseFragment() {

    override fun initLayout(): Int {
        return R.layout.fragment_follow
    }

    val mAdapter = FollowAdapter(R.layout.item_follow)

    private val refreshed = MutableLiveData<Boolean>()

    override fun initView() {
        refreshSRL.setOnRefreshListener {
            getFollowList()
        }
        // Continue after the follow id of the last item shown
        refreshSRL.setOnLoadMoreListener {
            // An empty adapter gives a null item and lastid 0, which repeats the first-page
            // request.
            getFollowList(mAdapter.getItem(mAdapter.itemCount - 1)?.gzid ?: 0)
        }
        recyclerRV.apply {
            addItemDecoration(
                DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL)
            )
            mAdapter.setEmptyView(R.layout.layout_empty, recyclerRV)
            mAdapter.setOnItemClickListener { _, _, pos ->
                goto(Intent(this.context, UserHomepageActivity::class.java).apply {
                    putExtra(Constant.USER_ID, mAdapter.getItem(pos)?.code)
                })
            }
            mAdapter.setOnItemChildClickListener { _, view, pos ->
                if (view.id == R.id.followTV) {
                    followOrUnfollow(pos)
                }
            }
            adapter = mAdapter
        }
    }

    override fun initVM() {
        // The posted true or false is ignored; any value stops both the refresh and the load-more
        // indicators.
        refreshed.observe(this, Observer {
            refreshSRL.finishRefresh().finishLoadMore()
        })
    }

    override fun initData() {
        getFollowList()
    }

    private fun getFollowList(lastid: Int = 0) {
        RxHttp.get(Url.followList)
            .add("follusers", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(User::class.java)
            .lifeOnMain(this)
            .subscribe({ list ->
                if (refreshSRL.state == RefreshState.Refreshing) {
                    mAdapter.setNewData(list)
                } else {
                    mAdapter.addData(list)
                }
                refreshed.value = true
            }, {
                ErrorInfo(it).show()
                refreshed.value = false
            })
    }

    fun followOrUnfollow(position: Int) {
        val user = mAdapter.getItem(position)
        RxHttp.postForm(
            if (user!!.isFollow) {
                Url.unfollow
            } else {
                Url.follow
            }
        )
            .add("folluser", App.user.value!!.code)
            .add("usercode", user.code)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                // The item is changed in place and set back at the same position, so the row
                // redraws with the new follow state.
                mAdapter.setData(position, user.apply { isFollow = !isFollow })
            }, {
                ErrorInfo(it).show()
            })
    }
}
