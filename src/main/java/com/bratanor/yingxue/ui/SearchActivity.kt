/*
 * Shows a search screen where submitting a query from the keyboard loads matching videos into a
 * list, and tapping a result opens its detail screen. Pull-to-refresh is turned off, so the list
 * only grows through load-more paging. Both the first page and later pages go through searchList,
 * which either replaces or appends the adapter's data and then ends the refresh layout's loading
 * state. The content field ties paging to the last submitted query. A clear icon appears only
 * while the input holds non-blank text.
 */
package com.bratanor.yingxue.ui

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.SearchListAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.rxjava.rxlife.lifeOnMain
import kotlinx.android.synthetic.main.activity_search.*
import rxhttp.wrapper.param.RxHttp

class SearchActivity : BaseActivity() {
    private val mAdapter = SearchListAdapter(R.layout.item_search_list)

    /**
     * Last submitted query, not the live input text, so paging keeps following the search the list
     * currently shows even after the user edits the field.
     */
    var content = ""
    override fun initView() {
        initListener(cancelTV, clearIV)
        refreshSRL.setEnableRefresh(false)
        refreshSRL.setOnLoadMoreListener {
            if (mAdapter.data.isNotEmpty())
                // Pages by passing the id of the last shown item as lastid: if the bottom item's
                // id is 42, the request sends lastid=42 and the results are appended. With an
                // empty list there is nothing to page from, so loading is ended at once.
                searchList(content, mAdapter.getItem(mAdapter.itemCount - 1)?.id ?: 0, false)
            else it.finishLoadMore()
        }
        recyclerRV.run {
            addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
            mAdapter.setOnItemClickListener { _, _, position -> goto(Intent(context, VideoDetailActivity::class.java).apply {
                // Passes both the id and the whole item so the detail screen receives the list's
                // copy of the video along with its id.
                putExtra(Constant.VIDEO_ID,mAdapter.getItem(position)?.id)
                putExtra(Constant.VIDEO_DETAIL_TEMP,mAdapter.getItem(position))
            }) }
            adapter = mAdapter
        }


        contentET.run {
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This local shadows the content field; the field is only overwritten when the
                    // text is non-blank, so a blank submit keeps the previous query for paging.
                    val content = contentET.text.toString()
                    if (!content.isBlank()) {
                        this@SearchActivity.content = content
                        searchList(content, isNew = true)
                    }

                    // The keyboard is hidden even when a blank query starts no search.
                    KeyboardUtils.hideSoftInput(this)

                    // Returning true consumes the search action; other IME actions fall through to
                    // default handling.
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false

            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    clearIV.visibility =
                        if (s.toString().isNotBlank()) View.VISIBLE else View.GONE
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }
            })
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.clearIV -> {
                // Clearing the text fires afterTextChanged above, which hides the clear icon
                // again.
                contentET.setText("")
            }
            R.id.cancelTV -> {
                finish()
            }
        }
    }


    override fun initData() {
    }

    override fun initLayout() = R.layout.activity_search
    /**
     * lastid defaults to 0 for a first page; isNew chooses between replacing the list and
     * appending to it.
     */
    fun searchList(content: String, lastid: Int = 0, isNew: Boolean) {
        RxHttp.get(Url.searchList)
            .add("title", content)
            .add("usercode", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({
                // The no-results toast only shows for a fresh search; an empty follow-up page just
                // stops loading.
                if (isNew && it.isEmpty()) {
                    toast(getString(R.string.found_no_relative_video))
                }
                if (isNew) mAdapter.setNewData(it)
                else mAdapter.addData(it)
                // Both finish calls run on success and on error so no loading indicator is left
                // spinning.
                refreshSRL.finishRefresh().finishLoadMore()
            }, {
                ErrorInfo(it).show()
                refreshSRL.finishRefresh().finishLoadMore()
            })
    }
}
