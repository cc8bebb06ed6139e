/*
 * Shows a paged list of users from the fans endpoint inside a pull-to-refresh layout, and lets
 * each row open that user's homepage or follow or unfollow them. Pull-to-refresh and load-more
 * both call getFunsList. It replaces the adapter data only while the layout is Refreshing and
 * appends otherwise. Each request's outcome is posted to the refreshed LiveData, whose observer
 * stops both the refresh and load-more animations. The response handler finds the layout through
 * requireView, so it relies on the fragment's view still existing.
 */
package com.bratanor.yingxue.ui.friend

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.FunsAdapter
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import rxhttp.wrapper.param.RxHttp

class FunsFragment : BaseFragment() {

    val mAdapter = FunsAdapter(R.layout.item_funs)

    /**
     * Only signals that a request ended: the observer ignores the value, so both true and false
     * stop the spinners.
     */
    private val refreshed = MutableLiveData<Boolean>()

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshSRL).let {
            it.setOnRefreshListener { getFunsList() }
            // Uses the last item's gzid as the paging cursor. If the list is empty, it sends 0 and
            // fetches the first page again.
            it.setOnLoadMoreListener { getFunsList(mAdapter.getItem(mAdapter.itemCount - 1)?.gzid ?: 0) }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerRV).let {
            it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
            mAdapter.setEmptyView(R.layout.layout_empty, requireView().findViewById(R.id.recyclerRV))
            mAdapter.setOnItemClickListener { _, _, position ->
                val intent = Intent(it.context, UserHomepageActivity::class.java)
                intent.putExtra(Constant.USER_ID, mAdapter.getItem(position)?.code)
                goto(intent)
            }
            mAdapter.setOnItemChildClickListener { _, view, position ->
                if(view.id == R.id.followTV) {
                    followOrUnfollow(position)
                }
            }
            it.adapter = mAdapter
        }

    }

    override fun initVM() {
        refreshed.observe(this) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshSRL).finishRefresh().finishLoadMore()
        }
    }

    override fun initData() {
        getFunsList()
    }

    /**
     * A lastid of 0 asks for the first page, and usercode is the logged-in user's code.
     */
    private fun getFunsList(lastid: Int = 0) {
        RxHttp.get(Url.funsList)
            .add("usercode", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(User::class.java)
            .lifeOnMain(this)
            .subscribe({
                // Chooses between replacing and appending. For example, the first call from
                // initData happens outside a pull, so the state is not Refreshing and the first
                // page is appended to the empty adapter.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshSRL).state == RefreshState.Refreshing)
                    mAdapter.setNewData(it)
                else
                    mAdapter.addData(it)
                refreshed.value = true
            }, {
                ErrorInfo(it).show()
                refreshed.value = false
            })
    }

    fun followOrUnfollow(position: Int) {
        //我关注别人 usercode为用户id，folluser为自己的id
        val user = mAdapter.getItem(position)!!
        // The endpoint depends on the row's current isFollow value.
        RxHttp.postForm(if (user.isFollow) Url.unfollow else Url.follow)
            .add("folluser", App.user.value!!.code)
            .add("usercode", user.code)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                // The flag flips only after the server accepts the call, and setData re-binds just
                // this row with the same User object.
                mAdapter.setData(position, user.also{
                    it.isFollow = !it.isFollow
                })
            }, { ErrorInfo(it).show() })
    }

    override fun initLayout(): Int = R.layout.fragment_funs
}
