/*
 * Shows the videos contributed by the user held in App.user as a paged list with pull-to-refresh
 * and load-more, and lets each row be opened, deleted or edited. getContributeList fetches one
 * page keyed by the id of the last row, and its success handler reads the refresh layout's state
 * to choose between replacing and appending. The row menu on operateIB either confirms and calls
 * deleteContribute, or records clickPosition and starts ModifyVideoInfoActivity for a result.
 * onActivityResult then writes the returned VideoDetail back at clickPosition, so clickPosition
 * has to be set before that activity is started.
 */
package com.bratanor.yingxue.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.ContributeListAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import rxhttp.wrapper.param.RxHttp

class ContributeListActivity : BaseActivity(){

    companion object{
        /**
         * Request code that lets onActivityResult recognise the result coming back from the edit
         * screen.
         */
        private const val REQUEST_CODE_VIDEO = 10002
    }

    private val mAdapter = ContributeListAdapter(R.layout.item_contribute_list)

    /**
     * Index of the row sent to the edit screen, -1 until one is chosen; onActivityResult replaces
     * the item at this index.
     */
    private var clickPosition : Int = -1

    override fun initVM() {

    }

    override fun initView() {
        initListener(findViewById<ImageButton>(R.id.backIB))
        // A pull-to-refresh asks for the first page, because lastid keeps its default of 0.
        findViewById<SmartRefreshLayout>(R.id.refreshSRL).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getContributeList()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshSRL).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more sends the id of the current last row as the cursor for the next page,
                // falling back to 0 when getItem yields null.
                getContributeList(mAdapter.getItem(mAdapter.itemCount - 1)?.id ?: 0)
            }
        })
        val recyclerRV = findViewById<RecyclerView>(R.id.recyclerRV)
        recyclerRV.addItemDecoration(DividerItemDecoration(recyclerRV.context, DividerItemDecoration.VERTICAL))
        mAdapter.run {
            // The empty layout is shown in the list while the adapter holds no data.
            setEmptyView(R.layout.layout_empty, findViewById(R.id.recyclerRV))
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    // Tapping a row opens the detail screen, passing both the id and the whole
                    // list item so that screen has data before it loads its own.
                    goto(Intent(recyclerRV.context, VideoDetailActivity::class.java).apply {
                        putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.id)
                        putExtra(Constant.VIDEO_DETAIL_TEMP, mAdapter.getItem(position))
                    })
                }
            })
            setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    when(view.id){
                        R.id.operateIB -> {
                            // Sheet indices are 0 for delete, 1 for modify and 2 for cancel;
                            // whichever is picked, the sheet is dismissed at the end of the
                            // handler.
                            QMUIBottomSheet.BottomListSheetBuilder(recyclerRV.context)
                                .addItem(getString(R.string.delete))
                                .addItem(getString(R.string.modify_video_info))
                                .addItem(getString(R.string.cancel))
                                .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener{
                                    override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, index: Int, tag: String?) {
                                        if (index == 0) {
                                            // Deleting goes through a confirmation dialog, and
                                            // only its delete action calls deleteContribute;
                                            // cancel just closes the dialog.
                                            QMUIDialog.MessageDialogBuilder(recyclerRV.context)
                                                .setMessage(getString(R.string.r_u_sure_delete_video))
                                                .addAction(getString(R.string.cancel), object : QMUIDialogAction.ActionListener{
                                                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                                                        dialog?.dismiss()
                                                    }
                                                })
                                                .addAction(getString(R.string.delete),object : QMUIDialogAction.ActionListener{
                                                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                                                        // The item is looked up by position again when the
                                                        // dialog button is pressed, and nothing happens if
                                                        // getItem yields null.
                                                        mAdapter.getItem(position)?.apply {
                                                            deleteContribute(this)
                                                        }
                                                        dialog?.dismiss()
                                                    }
                                                })
                                                .show()
                                        }else if (index == 1) {
                                            mAdapter.getItem(position)?.apply {
                                                // The position is stored before the edit screen
                                                // starts, so the result can later be written into
                                                // the same row.
                                                clickPosition = position
                                                startActivityForResult(Intent(recyclerRV.context, ModifyVideoInfoActivity::class.java).also {
                                                    it.putExtra(Constant.VIDEO_DETAIL, this)
                                                }, REQUEST_CODE_VIDEO)
                                            }
                                        }
                                        dialog?.dismiss()
                                    }
                                })
                                .build().show()
                        }
                    }
                }
            })
        }
        recyclerRV.adapter = mAdapter
    }

    override fun initData() {
        getContributeList()
    }

    override fun initLayout(): Int {
        return R.layout.activity_contibute_list
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.backIB -> finish()
        }
    }

    /**
     * Used for the initial load, for refresh and for load-more; 0 is what the first two send.
     */
    private fun getContributeList(lastid: Int = 0){
        RxHttp.get(Url.contributeList)
            .add("subuser", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({
                // A pull-to-refresh replaces the list, a load-more appends to it
                if (findViewById<SmartRefreshLayout>(R.id.refreshSRL).state == RefreshState.Refreshing) {
                    // The first load from initData runs while the layout is not Refreshing, so it
                    // takes the append branch and fills the empty adapter.
                    mAdapter.setNewData(it)
                }else{
                    mAdapter.addData(it)
                }
                // Both indicators are finished on every outcome, so whichever one triggered the
                // request stops spinning.
                findViewById<SmartRefreshLayout>(R.id.refreshSRL).finishRefresh().finishLoadMore()
            },{
                ErrorInfo(it).show()
                // On failure the error is shown and the list keeps its current rows.
                findViewById<SmartRefreshLayout>(R.id.refreshSRL).finishRefresh().finishLoadMore()
            })
    }

    /**
     * The row of [video] is removed where it stands when the server answers.
     */
    private fun deleteContribute(video: VideoDetail) {
        // A form post carrying the user code and the video's id; the Empty body type means that
        // only success or failure matters.
        RxHttp.postForm(Url.deleteContribute)
            .add("subuser", App.user.value?.code)
            .add("id", video.id)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                toast(getString(R.string.deleted))
                // The deleted video's row is removed where it stands now, only after the server
                // confirms. On error the list is left unchanged.
                mAdapter.data.indexOf(video).takeIf { it >= 0 }?.let { mAdapter.remove(it) }
            },{ ErrorInfo(it).show() })
    }

    /**
     * Only the edit request is handled here, and only when it returns RESULT_OK; a cancelled edit
     * leaves the row as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
            // The nullable cast turns missing data or a missing extra into null, and the let below
            // then skips the update.
            val detail = data?.getSerializableExtra(Constant.VIDEO_DETAIL) as VideoDetail?
            log("更新视频信息===${detail}")
            // setData replaces the item at clickPosition with the edited copy and redraws that
            // row.
            detail?.let { mAdapter.setData(clickPosition, it) }
        }
    }
}
