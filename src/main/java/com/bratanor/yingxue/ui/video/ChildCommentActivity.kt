/*
 * Shows one parent comment as a header above a paged list of its replies, and lets the signed-in
 * user post or delete replies. The parent id from the intent is fetched by singleComment into the
 * comment LiveData, whose observer fills the header, loads the first reply page and wires the
 * input popup's submit to addComment. replyComment, the shared target of the next post, starts as
 * the parent and changes when a row or the header is tapped. newAddList tracks replies appended
 * locally so that paging and page merges can skip them. Every request is bound to this activity's
 * lifecycle on the main thread, and failures go to ErrorInfo.
 */
package com.bratanor.yingxue.ui.video

import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.ChildCommentAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.Comment
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.ext.formatTime
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.loadCircle
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.bratanor.yingxue.view.InputPop
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_child_comment.*
import rxhttp.wrapper.param.RxHttp

class ChildCommentActivity : BaseActivity() {
    private lateinit var inputPop: InputPop
    /**
     * Target of the next submitted reply; addComment reads its id, cid and usercode.
     */
    private var replyComment: Comment? = null
    private val mAdapter = ChildCommentAdapter(R.layout.item_comment_list)
    /**
     * Stays -1 when the extra is missing, and singleComment then sends -1 as the commentid.
     */
    private var parentId = -1 //一级id
    private var commentId = -1
    /**
     * Holds the parent comment; the observer in initVM reacts each time it is set.
     */
    private val comment = MutableLiveData<Comment>()
    /**
     * Replies posted on this screen that sit at the end of the adapter but were not returned by
     * the server.
     */
    private var newAddList = arrayListOf<Comment>()

    override fun initView() {
        initListener(containerOriginLL, backIB, portraitIV, nameTV)

        parentId = intent.getIntExtra(Constant.PARENT_COMMENT_ID, -1)
        commentId = intent.getIntExtra(Constant.COMMENT_ID, -1)
        refreshSRL.setOnRefreshListener { childCommentList() }
        refreshSRL.setOnLoadMoreListener {
            // The paging cursor is the last server-loaded row, not a locally posted one. With 12
            // items and 2 local posts, this reads getItem(9); an empty result sends lastid 0.
            childCommentList(mAdapter.getItem(mAdapter.itemCount - 1 - newAddList.size)?.id ?: 0)
        }

        recyclerRV.isNestedScrollingEnabled = false
        recyclerRV.addItemDecoration(
            DividerItemDecoration(
                recyclerRV.context,
                DividerItemDecoration.VERTICAL
            )
        )
        // If getItem returns null, replyComment keeps its previous target.
        mAdapter.setOnItemClickListener { _, _, i ->  //回复二级评论
            //这里的comment是数组列表里的一项,点击一条评论,获取信息
            mAdapter.getItem(i)?.run {
                replyComment = this
            }
            inputPop.setHint(String.format(getString(R.string.reply_at), replyComment?.name))
            inputPop.show(recyclerRV)
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.deleteTV -> {  //删除二级评论
                    QMUIDialog.MessageDialogBuilder(recyclerRV.context)
                        .setMessage(getString(R.string.r_u_sure_delete_comment))
                        .addAction(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                        .addAction(getString(R.string.delete)) { dialog, _ ->
                            deleteComment(position)
                            dialog.dismiss()
                        }.show()
                }
                R.id.portraitIV, R.id.nameTV -> //跳到二级评论的userHome
                    goto(
                        Intent(recyclerRV.context, UserHomepageActivity::class.java).apply {
                            putExtra(Constant.USER_ID, mAdapter.getItem(position)?.usercode)
                        }
                    )
                else -> {
                }
            }
        }
        recyclerRV.adapter = mAdapter

        // Must exist before the parent comment arrives, because the observer calls setHint and
        // setOnSubmitListener on this lateinit field.
        inputPop = InputPop(this)
    }

    override fun initVM() {
        // The reply list is loaded here because its request sends comment.value?.id, which is only
        // known once singleComment has delivered.
        comment.observe(this, { //二级评论列表的header, 显示一级评论虽然是在header里
            replyComment = it
            portraitIV.loadCircle(it.headpir, R.drawable.ic_portrait)
            nameTV.text = it.name
            timeTV.text = it.jdrq.formatTime()
            contentTV.text = it.remake
            // A commentId of 50 sends lastid 49; a missing commentId (-1) sends 0.
            if (commentId != -1) childCommentList(commentId - 1) else childCommentList()
            inputPop.setHint(String.format(getString(R.string.reply_at), replyComment?.name))
            // Replaces any earlier listener, so each later value of comment leaves a single submit
            // handler.
            inputPop.setOnSubmitListener {
                inputPop.log("评论内容===$it")
                addComment(it)
            }
        })
    }

    override fun initData() {
        singleComment(parentId)
    }


    //获取单个评论,就是前一个评论,是这个二级评论界面的头一条
    private fun singleComment(commendId: Int) {
        RxHttp.get(Url.singleComment)
            .add("commentid", commendId)
            .asResponse(Comment::class.java)
            .lifeOnMain(this)
            .subscribe({
                comment.value = it //赋值
            }, {
                ErrorInfo(it).show()
            })
    }

    private fun addComment(content: String) {
        // Not signed in: show a toast and send nothing.
        if (App.user.value == null) {
            toast(getString(R.string.login_first))
            return
        }
        App.user.value?.run {
            // Inside run, this is the user, so the lifecycle owner below has to be named as the
            // activity.
            RxHttp.postForm(Url.addComment)
                .add("usercode", this.code)
                .add("homeid", comment.value?.homeid) //影视id
                .add("remake", content) //评论内容
                .add("pid", replyComment?.id) //要评论的评论id
                .add("cid", if (replyComment?.cid == 0) replyComment?.id else replyComment?.cid)
                .add("replycode", replyComment?.usercode) //用户编号
                .asResponse(Comment::class.java)
                .lifeOnMain(this@ChildCommentActivity)
                .subscribe({
                    toast(getString(R.string.publish_success))
                    inputPop.setContent("")
                    inputPop.dismiss()
                    mAdapter.addData(it)

                    // Recorded so that load-more skips it and the next fetched page drops it
                    // before adding server rows.
                    newAddList.add(it)
                    // Scrolls to the reply just appended at the end.
                    recyclerRV.smoothScrollToPosition(mAdapter.itemCount - 1)
                }, {
                    ErrorInfo(it).show()
                })
        }
    }

    private fun deleteComment(position: Int) {
        RxHttp.postForm(Url.deleteComment)
            .add("id", mAdapter.getItem(position)?.id)
            .add("usercode", App.user.value?.code)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                toast(getString(R.string.deleted))
                // Runs before remove, since afterwards getItem(position) would return the next
                // row.
                mAdapter.getItem(position)?.let { newAddList.remove(it) }
                mAdapter.remove(position)
            }, {
                ErrorInfo(it).show()
            })
    }

    private fun childCommentList(lastId: Int = 0) {
        RxHttp.get(Url.childCommentList)
            .add("commentid", comment.value?.id)
            .add("lastid", lastId)
            .asResponseList(Comment::class.java)
            .lifeOnMain(this)
            .subscribe({
                // Comments posted on this screen were appended locally; drop them before each
                // fetched page is added and clear the list, so the load-more offset above stops
                // skipping them.
                mAdapter.data.removeAll(newAddList)
                // A pull-to-refresh replaces the whole list; any other load, including load-more,
                // appends the page.
                if (refreshSRL.state == RefreshState.Refreshing) mAdapter.setNewData(it)
                else mAdapter.addData(it)
                mAdapter.notifyDataSetChanged()
                newAddList.clear()

                // Both indicators are stopped whichever one started the request, since both
                // listeners call this method.
                refreshSRL.finishRefresh().finishLoadMore()
            }, {
                ErrorInfo(it).show()
                refreshSRL.finishRefresh().finishLoadMore()
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIB -> {
                finish()
            }
            R.id.containerOriginLL -> { //回复一级评论

                // Replying from the header targets the parent; if it has not loaded yet, the
                // previous target stays.
                comment.value?.let {
                    replyComment = it
                }
                inputPop.setHint(String.format(getString(R.string.reply_at), replyComment?.name))
                inputPop.show(recyclerRV)
            }
            // These header views open the parent author's page only once the parent has loaded.
            R.id.portraitIV, R.id.nameTV -> {  //跳到一级评论的userHome
                comment.value?.let {
                    goto(
                        Intent(this, UserHomepageActivity::class.java).apply {
                            putExtra(Constant.USER_ID, it.usercode)
                        }
                    )
                }
            }
        }
    }

    override fun initLayout() = R.layout.activity_child_comment
}
