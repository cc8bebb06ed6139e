/*
 * Lists new comments for the current user's code, loaded page by page using the plid of the last
 * loaded comment as a cursor. The first load and pull-to-refresh send lastid 0, while load-more
 * sends the last item's plid. A single success handler serves both gestures: it replaces the list
 * while refreshing, appends otherwise, then stops both indicators. Tapping a row opens the comment
 * thread, and tapping the avatar, name or description opens the commenter's homepage or the video.
 */
package com.bratanor.yingxue.ui.message

import android.content.Intent
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.NewCommentAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.entity.NewComment
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.bratanor.yingxue.ui.video.ChildCommentActivity
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_follow.*
import rxhttp.wrapper.param.RxHttp

class NewCommentFragment: BaseFragment() {

    override fun initLayout(): Int = R.layout.fragment_follow

    private val mAdapter = NewCommentAdapter(R.layout.item_new_comment)

    override fun initView() {
        refreshSRL.apply {
            setOnRefreshListener { newCommentList() }
            // The cursor is the plid of the last item in the adapter; if no item is found there, 0
            // is sent, the same request as a fresh load.
            setOnLoadMoreListener { newCommentList(mAdapter.getItem(mAdapter.itemCount-1)?.plid ?: 0) }
        }


        recyclerRV.apply {
            addItemDecoration(DividerItemDecoration(context,DividerItemDecoration.VERTICAL))
            mAdapter.setEmptyView(R.layout.layout_empty, recyclerRV)
            mAdapter.setOnItemClickListener { _, _, position ->
                goto(Intent(context,ChildCommentActivity::class.java).apply {
                    mAdapter.getItem(position)?.let {
                        // A cid of 0 makes plid serve as both parent and target, e.g. cid 0 with
                        // plid 42 sends parent 42 and target 42, while cid 7 with plid 42 sends
                        // parent 7 and target 42.
                        val parentCID = if (it.cid == 0) it.plid else it.cid
                        //父评论
                        putExtra(Constant.PARENT_COMMENT_ID, parentCID)
                        //目标评论
                        putExtra(Constant.COMMENT_ID, it.plid)
                    }
                })
            }
            mAdapter.setOnItemChildClickListener { adapter, view, position ->
                when(view.id) {
                    R.id.portraitIV, R.id.tvName -> {
                        goto(Intent(context,UserHomepageActivity::class.java).apply {
                            putExtra(Constant.USER_ID, mAdapter.getItem(position)?.usercode)
                        })
                    }
                    R.id.tvDes -> {
                        goto(Intent(context,VideoDetailActivity::class.java).apply {
                            putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.homeid)
                        })
                    }
                }
            }
            adapter = mAdapter
        }
    }

    override fun initData() {
        newCommentList()
    }

    /**
     * lastid defaults to 0 for the first page; any other value is the plid of the last comment
     * already shown.
     */
    private fun newCommentList(lastid: Int = 0) {
        RxHttp.get(Url.newCommentList)
            .add("usercode",App.user.value?.code)
            .add("lastid",lastid)
            .asResponseList(NewComment::class.java)
            .lifeOnMain(this)
            .subscribe({
                // The refresh state, not lastid, decides whether to replace or append, so the
                // initial load from initData appends into the still-empty adapter.
                refreshSRL.apply {
                    //下拉刷新时替换数据，否则追加
                    if (state == RefreshState.Refreshing)
                        mAdapter.setNewData(it)
                    else
                        mAdapter.addData(it)
                    // Both indicators are stopped because the same handler answers refresh and
                    // load-more.
                    finishRefresh().finishLoadMore()
                }

            },{
                // On failure the list is left as it was; only the error is shown and the
                // indicators stopped.
                ErrorInfo(it).show()
                refreshSRL.apply {
                    finishRefresh().finishLoadMore()
                }
            })
    }
}
