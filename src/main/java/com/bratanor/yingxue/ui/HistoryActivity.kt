/*
 * Shows the user's viewing history in a pull-to-refresh list with paged loading. Tapping a row
 * opens the video, and in edit mode the user can pick rows to delete them on the server. Four
 * LiveData fields hold the screen state. historyList receives each server page, while isEdit,
 * isSelectAll and canDelete drive the edit label, the select-all checkbox and the delete button.
 * The observers registered in initVM push every change into the views and the adapter. onClick and
 * the row checkbox listener only flip these values. Both delete paths call the server first and
 * trim the adapter only on success.
 */
package com.bratanor.yingxue.ui

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.HistoryAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.DeleteHistory
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

import rxhttp.wrapper.param.RxHttp

class HistoryActivity : BaseActivity() {
    val mAdapter = HistoryAdapter(R.layout.item_history)
    private val historyList = MutableLiveData<List<VideoDetail>>()
    private val isEdit = MutableLiveData(false)
    val isSelectAll = MutableLiveData(false)
    val canDelete = MutableLiveData(false)

    override fun initView() {
        initListener(
            findViewById<TextView>(R.id.editTV),
            findViewById<TextView>(R.id.selectAllTV),
            findViewById<CheckBox>(R.id.selectAllCB),
            findViewById<ImageButton>(R.id.backIB),
            findViewById<TextView>(R.id.deleteTV)
        )
        // On refresh, edit mode and every flag are reset before the first page is fetched again,
        // because setNewData replaces the rows those flags describe.
        findViewById<SmartRefreshLayout>(R.id.refreshSRL)
            .apply {
                setOnRefreshListener {
                    isEdit.value = false
                    isSelectAll.value = false
                    canDelete.value = false
                    history()
                }
                // Load more sends the id of the last shown row as lastid, so the server can
                // continue after it. When getItem yields null, lastid falls back to 0, which asks
                // for the first page.
                setOnLoadMoreListener { history(mAdapter.getItem(mAdapter.itemCount - 1)?.id ?: 0) }
            }
        findViewById<RecyclerView>(R.id.recyclerRV).apply {
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
            mAdapter.apply {
                setEmptyView(R.layout.layout_empty, this@HistoryActivity.findViewById<RecyclerView>(R.id.recyclerRV))
                // Outside edit mode a tap opens the video, passing both its id and the whole
                // VideoDetail. In edit mode a tap does nothing, and rows are picked through their
                // selectCB child instead.
                setOnItemClickListener { _, _, position ->
                    if (!mAdapter.isEdit) {
                        goto(Intent(context, VideoDetailActivity::class.java).apply {
                            putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.id)
                            putExtra(Constant.VIDEO_DETAIL_TEMP, mAdapter.getItem(position))
                        })
                    }
                }
                setOnItemChildClickListener { _, view, position ->
                    when (view.id) {
                        // Flips this row's isSelect and redraws, then rescans all rows.
                        // isSelectAll becomes true only if every row is selected, so 3 rows with 2
                        // selected gives false. canDelete follows hasSelect.
                        R.id.selectCB -> {
                            val list = mAdapter.data
                            val video = mAdapter.getItem(position)
                            video?.let {
                                video.isSelect = !video.isSelect
                                mAdapter.notifyDataSetChanged()
                                var isSelectAll = true
                                for (info in list) {
                                    if (!info.isSelect) {
                                        isSelectAll = false
                                        break
                                    }
                                }
                                // Setting false here leaves the other rows alone, because the
                                // isSelectAll observer only mass-selects on true.
                                this@HistoryActivity.isSelectAll.value = isSelectAll
                                this@HistoryActivity.canDelete.value =
                                    mAdapter.hasSelect()
                            }
                        }
                    }
                }
                adapter = mAdapter
            }
        }
    }

    override fun initVM() {
        // Swaps the label between edit and cancel, shows or hides the selectRL bar, and passes the
        // mode to the adapter, which the row click listener reads back.
        isEdit.observe(this) {
            findViewById<TextView>(R.id.editTV).text = if (it) getString(R.string.cancel)
            else getString(R.string.edit)
            findViewById<RelativeLayout>(R.id.selectRL).visibility =
                if (it) View.VISIBLE else View.GONE
            mAdapter.setIsEdit(it)
        }
        // Only true is spread to every row. On false the row choices are kept, so callers that
        // want rows cleared must clear them themselves, as onClick does. canDelete is then
        // recomputed from the rows.
        isSelectAll.observe(this) {
            findViewById<CheckBox>(R.id.selectAllCB).isChecked = it
            if (it) {
                val list = mAdapter.data
                for (item in list) {
                    item.isSelect = it
                }
                mAdapter.notifyDataSetChanged()
            }
            canDelete.value = mAdapter.hasSelect()
        }
        // The delete button is enabled and red only while something is selected; otherwise it is
        // disabled and uses black_9.
        canDelete.observe(this) {
            findViewById<TextView>(R.id.deleteTV).setTextColor(
                ContextCompat.getColor(
                    this,
                    if (it) R.color.red else R.color.black_9
                )
            )
            findViewById<TextView>(R.id.deleteTV).isEnabled = it
        }
        historyList.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refreshSRL).apply {
                // The refresh state tells a fresh first page from a later one. While refreshing,
                // the page replaces the rows; otherwise it is appended.
                if (state == RefreshState.Refreshing)
                    mAdapter.setNewData(it)
                else {
                    mAdapter.addData(it)
                    // Appended rows come unselected, so select-all no longer holds.
                    if (it.isNotEmpty()) isSelectAll.value = false
                }
            }
        }
    }

    override fun initData() {
        history()
    }

    /**
     * lastid 0 requests the first page. Both the success and the failure callback stop the refresh
     * and load-more animations.
     */
    private fun history(lastid: Int = 0) {
        RxHttp.get(Url.historyList)
            .add("Usercode", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({
                // setValue runs the historyList observer right away on the main thread, so it
                // still sees RefreshState.Refreshing. finishRefresh must come after it, or a
                // refreshed page would be appended instead of replacing the list.
                historyList.value = it
                findViewById<SmartRefreshLayout>(R.id.refreshSRL).finishRefresh().finishLoadMore()
            }, {
                ErrorInfo(it).show()
                findViewById<SmartRefreshLayout>(R.id.refreshSRL).finishRefresh().finishLoadMore()
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIB -> finish()
            R.id.editTV -> {
                // The old value true means edit mode is being left. In that case every row and
                // both flags are cleared, so the next edit session starts with nothing selected.
                isEdit.value?.let {
                    isEdit.value = !it
                    if (it) {
                        isSelectAll.value = false
                        canDelete.value = false
                        val list = mAdapter.data
                        for (item in list) {
                            item.isSelect = false
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
            R.id.selectAllTV, R.id.selectAllCB -> {
                // Switching select-all on is handled by the isSelectAll observer. Switching it off
                // (old value true) clears every row here, because that observer ignores false.
                isSelectAll.value?.let {
                    isSelectAll.value = !it
                    if (it) {
                        val list = mAdapter.data
                        for (item in list) {
                            item.isSelect = !it
                        }
                        mAdapter.notifyDataSetChanged()
                        canDelete.value = false
                    }
                }
            }
            R.id.deleteTV -> {
                // With every shown row selected, deleteAll sends only the user code and no ids, so
                // the server clears by user. Otherwise delete sends just the selected ids.
                if (canDelete.value == true) {
                    if (isSelectAll.value!!) {
                        deleteAll()
                    } else {
                        delete()
                    }
                }
            }
        }
    }

    private fun delete() {
        // Builds one DeleteHistory from the user code and video id for each selected row. The list
        // is sent as a JSON string in a "json" field.
        val list = arrayListOf<DeleteHistory>()
        mAdapter.data.map {
            if (it.isSelect) {
                list.add(DeleteHistory(App.user.value?.code!!, it.id))
            }
        }
        RxHttp.postJson(Url.deleteHistory)
            .add("json", Gson().toJson(list))
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                // After the server confirms, only the unselected rows are kept. This path runs
                // only when not every row was selected, so isSelectAll is left unchanged.
                val temp = arrayListOf<VideoDetail>()
                mAdapter.data.map {
                    if (!it.isSelect) {
                        temp.add(it)
                    }
                }
                mAdapter.replaceData(temp)
                canDelete.value = false
                log("已删除===$list")
                toast(getString(R.string.deleted))
            }, {
                ErrorInfo(it).show()
            })
    }

    private fun deleteAll() {
        RxHttp.postForm(Url.deleteAllHistory)
            .add("usercode", App.user.value?.code)
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                // Empties the list locally once the server has accepted the delete-all request.
                mAdapter.replaceData(arrayListOf())
                canDelete.value = false
                log("已删除===全部")
                toast(getString(R.string.deleted))
            }, {
                ErrorInfo(it).show()
            })
    }

    override fun initLayout(): Int {
        return R.layout.activity_history
    }
}
