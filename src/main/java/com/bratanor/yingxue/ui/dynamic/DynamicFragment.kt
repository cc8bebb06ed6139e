/*
 * Shows a pull-to-refresh, paged feed of VideoDetail items for the signed-in user and lets the
 * user unfollow the subuser of a feed item. getDynamicList fetches a page from Url.dynamic and
 * posts it into dynamicList. The observer set in initVM then replaces or appends adapter data,
 * depending on whether the refresh layout is refreshing. Pages are keyed by item id: refresh asks
 * for lastid 0, and load-more passes the id of the last item shown.
 */
package com.bratanor.yingxue.ui.dynamic

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.DynamicAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.header.PhoenixHeader
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_dynamic.*
import rxhttp.wrapper.param.RxHttp

class DynamicFragment : BaseFragment() {

    override fun initLayout(): Int {
        return R.layout.fragment_dynamic
    }

    val mAdapter = DynamicAdapter(R.layout.item_dynamic)

    private val dynamicList = MutableLiveData<List<VideoDetail>>()

    override fun initView() {
        refreshSRL.setRefreshHeader(PhoenixHeader(refreshSRL.context))
        refreshSRL.setOnRefreshListener {
            getDynamicList()
        }
        // Continue after the id of the last item shown
        refreshSRL.setOnLoadMoreListener {
            // If the adapter has no item there, getItem gives null and lastid falls back to 0,
            // which is the same request a refresh makes.
            getDynamicList(mAdapter.getItem(mAdapter.itemCount - 1)?.id ?: 0)
        }

        recyclerRV.apply {
            mAdapter.setEmptyView(R.layout.layout_empty, recyclerRV)
            mAdapter.setOnItemClickListener { _, _, pos ->
                goto(Intent(this.context, VideoDetailActivity::class.java).apply {
                    // Both the id and the whole item go into the intent; if getItem(pos) returns
                    // null, both extras are null.
                    putExtra(Constant.VIDEO_ID, mAdapter.getItem(pos)?.id)
                    putExtra(Constant.VIDEO_DETAIL_TEMP, mAdapter.getItem(pos))
                })
            }
            mAdapter.setOnItemChildClickListener { _, view, pos ->
                if (view.id == R.id.operateIB) {
                    QMUIBottomSheet.BottomListSheetBuilder(activity)
                        .addItem(getString(R.string.unfollow))
                        .addItem(getString(R.string.cancel))
                        .setOnSheetItemClickListener { dialog, _, index, _ ->
                            if (index == 0) {
                                mAdapter.getItem(pos)?.let { video ->
                                    unfollow(video)
                                }
                            }
                            dialog.dismiss()
                        }.build().show()
                }
            }
            adapter = mAdapter
        }
    }

    override fun initVM() {
        dynamicList.observe(this, Observer { list ->
            if (refreshSRL.state == RefreshState.Refreshing) {
                mAdapter.setNewData(list)
            } else {
                mAdapter.addData(list)
            }
        })
    }

    override fun initData() {
        getDynamicList()
    }

    private fun getDynamicList(lastid: Int = 0) {
        RxHttp.get(Url.dynamic)
            .add("usercode", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({ list ->
                dynamicList.value = list
                // Both finish calls run on success and on failure, so neither the refresh nor the
                // load-more indicator is left spinning.
                refreshSRL.finishRefresh().finishLoadMore()
            }, {
                ErrorInfo(it).show()
                refreshSRL.finishRefresh().finishLoadMore()
            })
    }

    /**
     * Sends the signed-in user's code as folluser and the item's subuser as usercode; on success
     * only a toast is shown and the adapter keeps its items.
     */
    fun unfollow(video: VideoDetail) {
        RxHttp.postForm(Url.unfollow)
            .add("folluser", App.user.value?.code)
            .add("usercode", video.subuser)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                toast(getString(R.string.unfollowed))
            }, { ErrorInfo(it).show() })
    }
}
