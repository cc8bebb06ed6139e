/*
 * Lists new likes for the current user's code, loaded page by page using the dzid of the last
 * loaded like as a cursor. The first load and pull-to-refresh send lastid 0, while load-more sends
 * the last item's dzid. One success handler replaces the list during a refresh, appends otherwise,
 * and then stops both indicators. Tapping a row opens the liked video, and tapping the avatar or
 * name opens the liker's homepage.
 */
package com.bratanor.yingxue.ui.message

import android.content.Intent
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.NewLikeAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.entity.NewLike
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_funs.*
import rxhttp.wrapper.param.RxHttp

class NewLikeFragment: BaseFragment() {

    override fun initLayout(): Int = R.layout.fragment_funs

    private val mAdapter = NewLikeAdapter(R.layout.item_new_like)

    override fun initView() {
        refreshSRL.apply {
            setOnRefreshListener { newLikeList() }
            // The cursor is the dzid of the last item in the adapter; if no item is found there, 0
            // is sent, the same request as a fresh load.
            setOnLoadMoreListener { newLikeList(mAdapter.getItem(mAdapter.itemCount-1)?.dzid ?: 0) }
        }

        recyclerRV.apply {
            addItemDecoration(DividerItemDecoration(context,DividerItemDecoration.VERTICAL))
            mAdapter.setEmptyView(R.layout.layout_empty, recyclerRV)
            mAdapter.setOnItemClickListener { _, _, position ->
                goto(Intent(context,VideoDetailActivity::class.java).apply {
                    putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.homeid)
                })
            }
            mAdapter.setOnItemChildClickListener { adapter, view, position ->
                when(view.id) {
                    R.id.portraitIV, R.id.tvName -> {
                        goto(Intent(context,UserHomepageActivity::class.java).apply {
                            putExtra(Constant.USER_ID, mAdapter.getItem(position)?.userid)
                        })
                    }
                }
            }
            adapter = mAdapter
        }
    }

    override fun initData() {
        newLikeList()
    }

    /**
     * lastid defaults to 0 for the first page; any other value is the dzid of the last like
     * already shown.
     */
    private fun newLikeList(lastid: Int = 0) {
        RxHttp.get(Url.newLikeList)
            .add("usercode",App.user.value?.code)
            .add("lastid",lastid)
            .asResponseList(NewLike::class.java)
            .lifeOnMain(this)
            .subscribe({
                // The refresh state alone decides between replacing and appending, so the initial
                // load from initData appends into the still-empty adapter.
                refreshSRL.apply {
                    //下拉刷新时替换数据，否则追加
                    if (state == RefreshState.Refreshing)
                        mAdapter.setNewData(it)
                    else
                        mAdapter.addData(it)
                    // The same handler answers both gestures, so both indicators are stopped.
                    finishRefresh().finishLoadMore()
                }

            },{
                // On failure the shown list stays unchanged; only the error is shown and both
                // indicators stopped.
                ErrorInfo(it).show()
                refreshSRL.apply {
                    finishRefresh().finishLoadMore()
                }
            })
    }
}
