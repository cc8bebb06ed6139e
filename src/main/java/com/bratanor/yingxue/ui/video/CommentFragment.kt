/*
 * Shows the comment list of the video held by the activity-scoped VideoDetailViewModel and lets
 * the user post, reply to and delete comments. Loading starts when the view model publishes a
 * video detail, and pull-to-refresh and load-more call the same list request, which either
 * replaces or appends rows. Tapping the fake input row or a comment sets replyMode, whose observer
 * fills the InputPop hint and shows the popup; submitting posts through addComment, which reads
 * the reply target stored on item click. replyComment and replyPos must be set before replyMode
 * becomes MODE_REPLY, because both the observer and the success handler read them.
 */
package com.bratanor.yingxue.ui.video

import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.CommentAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.entity.Comment
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.bratanor.yingxue.view.InputPop
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_comment.*
import rxhttp.wrapper.param.RxHttp

class CommentFragment : BaseFragment() {

    companion object {
        /**
         * Values pushed into replyMode: MODE_NEW posts a top-level comment, MODE_REPLY answers
         * replyComment.
         */
        const val MODE_NEW = 1
        const val MODE_REPLY = 2
    }

    private lateinit var inputPop: InputPop

    /**
     * Obtained from the host activity, so this fragment reads the same instance the activity
     * holds, including its videoDetail.
     */
    private val vm by lazy {
        ViewModelProviders.of(requireActivity()).get(VideoDetailViewModel::class.java)
    }

    val mAdapter = CommentAdapter(R.layout.item_comment_list)

    /**
     * Drives the input popup through the observer in initVM, and keeps its last value after
     * posting, which addComment reads to choose how to update the list.
     */
    val replyMode = MutableLiveData<Int>()
    var replyPos: Int? = null
    var replyComment: Comment? = null

    override fun initView() {
        initListener(containerFakeLL)
        refreshSRL.setOnRefreshListener { commentList() }
        // Loads more by the id of the last row: if that row has id 57, the request sends lastid
        // 57; with an empty list getItem yields null and 0 is sent, the same as a first load.
        refreshSRL.setOnLoadMoreListener { commentList(mAdapter.getItem(mAdapter.itemCount - 1)?.id ?: 0) }
        recyclerRV.addItemDecoration(DividerItemDecoration(recyclerRV.context, DividerItemDecoration.VERTICAL))
        // The target comment and its position are stored before replyMode changes, because setting
        // the value runs the observer at once, and it builds the hint from replyComment.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            replyComment = mAdapter.getItem(position)
            replyPos = position
            replyMode.value = MODE_REPLY
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.nameTV, R.id.portraitIV -> {
                    val intent = Intent(recyclerRV.context, UserHomepageActivity::class.java)
                    intent.putExtra(Constant.USER_ID, mAdapter.getItem(position)?.usercode)
                    goto(intent)
                }
                R.id.totalReplyTV -> {
                    val intent = Intent(recyclerRV.context, ChildCommentActivity::class.java)
                    intent.putExtra(Constant.PARENT_COMMENT_ID, mAdapter.getItem(position)?.id)
                    goto(intent)
                }
                // The row position is captured here and reused when the user confirms deletion.
                R.id.deleteTV -> {
                    QMUIDialog.MessageDialogBuilder(recyclerRV.context)
                        .setMessage(getString(R.string.r_u_sure_delete_comment))
                        .addAction(getString(R.string.cancel)) { dialog, index ->
                            dialog.dismiss()
                        }
                        .addAction(getString(R.string.delete)) { dialog, index ->
                            deleteComment(position)
                            dialog.dismiss()
                        }.show()
                }
            }
        }
        recyclerRV.adapter = mAdapter
        inputPop = InputPop(requireContext())
        inputPop.setOnSubmitListener { content ->
            log("评论内容===$content")
            addComment(content)
        }
    }

    override fun initData() {

    }

    override fun initVM() {
        // Only a detail arriving while the list is empty triggers a load, so later emissions do
        // not reload rows already shown.
        vm.videoDetail.observe(this) {
            if (mAdapter.data.isEmpty()) {
                commentList()
            }
        }
        replyMode.observe(this) {
            // Clearing the target makes addComment send empty pid and cid and address the video's
            // subuser.
            if (it == MODE_NEW) {
                replyComment = null
                replyPos = null
                inputPop.setHint(getString(R.string.send_comment))
                inputPop.show(requireView())
            }
            if (it == MODE_REPLY) {
                inputPop.setHint(String.format(getString(R.string.reply_at), replyComment?.name))
                inputPop.show(requireView())
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.containerFakeLL -> {
                replyMode.value = MODE_NEW
            }
        }
    }

    override fun initLayout() = R.layout.fragment_comment

    private fun addComment(content: String) {
        // Without a logged-in user nothing is sent, and the typed text stays in the popup.
        if (App.user.value == null) {
            toast(getString(R.string.login_first))
            return
        }
        App.user.value?.run {
            // When replying, replycode is the answered comment's author; for a new comment it
            // falls back to the subuser of the video.
            RxHttp.postForm(Url.addComment)
                .add("usercode", code)
                .add("homeid", vm.videoDetail.value?.id)
                .add("remake", content)
                .add("id", -1)
                .add("pid", replyComment?.id ?: "")
                .add("cid", replyComment?.id ?: "")
                .add("replycode", replyComment?.usercode ?: vm.videoDetail.value?.subuser)
                .asResponse(Comment::class.java)
                .lifeOnMain(this@CommentFragment)
                .subscribe({
                    toast(getString(R.string.publish_success))
                    inputPop.setContent("")
                    inputPop.dismiss()
                    // replyMode still holds the mode that opened the popup, so a new comment is
                    // inserted at the top while a reply only updates its parent row.
                    when (replyMode.value) {
                        MODE_NEW -> {
                            mAdapter.addData(0, it)
                            recyclerRV.smoothScrollToPosition(0)
                        }
                        MODE_REPLY -> {
                            // The reply counts under the comment at the position stored on item
                            // click; that row stays and shows the new total.
                            replyPos?.let { pos -> mAdapter.getItem(pos)?.let { c -> mAdapter.setData(pos, c.copy(plsl = c.plsl + 1)) } }
                        }
                    }
                }, {
                    ErrorInfo(it).show()
                })
        }
    }

    fun deleteComment(position: Int) {
        RxHttp.postForm(Url.deleteComment)
            .add("id", mAdapter.getItem(position)?.id)
            .add("usercode", App.user.value?.code)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                toast(getString(R.string.deleted))
                // Removes the row at the position captured when the dialog opened.
                mAdapter.remove(position)
            }, {
                ErrorInfo(it).show()
            })
    }

    /**
     * lastId defaults to 0, which the refresh and first-load paths send.
     */
    private fun commentList(lastId: Int = 0) {
        RxHttp.get(Url.commentList)
            .add("homeid", vm.videoDetail.value?.id)
            .add("lastid", lastId)
            .asResponseList(Comment::class.java)
            .lifeOnMain(this)
            .subscribe({
                // A pull-to-refresh replaces the rows; any other call, including the first load
                // and load-more, appends.
                if (refreshSRL.state == RefreshState.Refreshing)
                    mAdapter.setNewData(it)
                else
                    mAdapter.addData(it)
                // Both finish calls run on success and on failure, so neither indicator stays
                // active whichever one started the request.
                refreshSRL.finishRefresh().finishLoadMore()
            }, {
                ErrorInfo(it).show()
                refreshSRL.finishRefresh().finishLoadMore()
            })
    }

}
