/*
 * Displays the user's favourite videos in a pull-to-refresh list, fetched page by page. Refresh
 * reloads with lastid 0, load-more passes the last shown item's id, and collectList uses the
 * refresh layout's state to decide whether to replace or append rows. Tapping a row opens the
 * video detail screen. The row's operate button offers a sheet to cancel the favourite, which
 * removes that row on success.
 */
package com.bratanor.yingxue.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.CollectListAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_collect_list.*
import rxhttp.wrapper.param.RxHttp

/**
 * 我的收藏
 */
class CollectListActivity : BaseActivity() {

    private val mAdapter = CollectListAdapter(R.layout.item_collect_list)

    override fun initVM() {

    }

    override fun initView() {
        initListener(backIB)
        refreshSRL.setOnRefreshListener {
            collectList()
        }
        refreshSRL.setOnLoadMoreListener {
            // The last item's id is the paging cursor. With an empty list or a null id it falls
            // back to 0, the same value the first load and a refresh send.
            collectList(mAdapter.getItem(mAdapter.itemCount-1)?.id?:0)
        }
        recyclerRV.run {
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            mAdapter.setEmptyView(R.layout.layout_empty, recyclerRV)
            adapter=mAdapter
            mAdapter.setOnItemClickListener { adapter, view, position ->
                goto(Intent(context, VideoDetailActivity::class.java).apply {
                    putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.id)//视频的id
                    putExtra(Constant.VIDEO_DETAIL_TEMP,mAdapter.getItem(position))//临时存放视频信息
                })
            }
            mAdapter.setOnItemChildClickListener { adapter, view, position ->
                when(view.id){
                    R.id.operateIB->{
                        QMUIBottomSheet.BottomListSheetBuilder(context)
                            .addItem(getString(R.string.cancel_collect))
                            .addItem(getString(R.string.cancel))
                            .setOnSheetItemClickListener { dialog, itemView, index, tag ->
                                if (index==0){
                                    // Index 0 is the first added entry (cancel favourite); index 1
                                    // only dismisses. The item is looked up by the position
                                    // captured when the button was clicked.
                                    mAdapter.getItem(position)?.let { cancelCollect(it) }
                                }
                                dialog.dismiss()
                            }
                            .build()
                            .show()
                    }
                }
            }
        }
    }

    override fun initData() {
        collectList()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIB ->
                finish()
            else -> {
            }
        }
    }

    override fun initLayout(): Int = R.layout.activity_collect_list

    /**
     * lastid is sent as the paging cursor; the default 0 is used by initData and by refresh.
     */
    private fun collectList(lastid:Int=0) {
        RxHttp.get(Url.collectList)
            .add("Usercode", App.user.value?.code)
            .add("lastid",lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({
                // Only a pull-to-refresh replaces the rows. The first load and load-more both
                // append, so the first load relies on the adapter starting empty.
                if (refreshSRL.state == RefreshState.Refreshing){
                    mAdapter.setNewData(it)
                } else {
                    mAdapter.addData(it)
                }
                // Both finish calls run on success and on error, so whichever gesture started the
                // request stops its indicator.
                refreshSRL.finishRefresh()
                refreshSRL.finishLoadMore()
            },{
                ErrorInfo(it).show()
                refreshSRL.finishRefresh()
                refreshSRL.finishLoadMore()
            })
    }

    /**
     * 取消收藏
     */
    private fun cancelCollect(video: VideoDetail) {
        // The video object itself is kept, so its row can be located once the response arrives; a
        // failure only shows the error and leaves the list unchanged.
        RxHttp.postForm(Url.uncollect)
            .add("usercode", App.user.value?.code)
            .add("homeid", video.id)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                toast( getString(R.string.canceled))
                // Removes the cancelled item's row where it stands now.
                mAdapter.data.indexOf(video).takeIf { it >= 0 }?.let { mAdapter.remove(it) }
            },{
                ErrorInfo(it).show()
            })
    }
}
