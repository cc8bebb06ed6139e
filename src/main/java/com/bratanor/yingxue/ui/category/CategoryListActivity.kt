/*
 * Shows the videos of one category child, passed in through the intent, and pages through them by
 * the id of the last loaded row. Every load sends the class code, the user code and a lastid to
 * Url.categoryList. The refresh layout's state then decides whether the reply replaces the
 * adapter's rows or is appended. Tapping a row opens VideoDetailActivity with the row's id and the
 * row itself.
 */
package com.bratanor.yingxue.ui.category

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.CategoryListAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_category_list.*
import rxhttp.wrapper.param.RxHttp

/**
 * @Description 分类+视频列表
 */

class CategoryListActivity : BaseActivity() {

    private lateinit var child: Category.Child

    val mAdapter = CategoryListAdapter(R.layout.item_category_list)

    override fun initView() {

        initListener(backIB)

        // This must run before any categoryList call, because the request reads child.code. The
        // cast throws if the extra is absent or of another type.
        child = intent.getSerializableExtra(Constant.CATEGORY) as Category.Child

        titleTV.text = child.classname

        refreshSRL.setOnRefreshListener { categoryList() }

        refreshSRL.setOnLoadMoreListener {
            // The last row's id is the paging cursor: if the last row has id 57, the next request
            // sends lastid=57. When no item or id comes back, 0 is sent, the same as a fresh load.
            categoryList(mAdapter.getItem(mAdapter.itemCount-1)?.id?:0)
        }

        recyclerRV.addItemDecoration(DividerItemDecoration(recyclerRV.context,
            DividerItemDecoration.VERTICAL))

        mAdapter.setEmptyView(R.layout.layout_empty, recyclerRV)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(recyclerRV.context, VideoDetailActivity::class.java)
            intent.putExtra(Constant.VIDEO_ID, mAdapter.getItem(position)?.id)
            intent.putExtra(Constant.VIDEO_DETAIL_TEMP, mAdapter.getItem(position))
            goto(intent)
        }

        recyclerRV.adapter = mAdapter

    }

    override fun initVM() {
    }

    override fun initData() {
        categoryList()
    }

    /**
     * 视频列表
     */
    private fun categoryList(lastid:Int = 0){

        RxHttp.get(Url.categoryList)
            .add("classcode", child.code)
            .add("usercode", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({

                // The first load from initData runs outside a refresh, so it is appended to the
                // still-empty adapter. A pull-down replaces everything.
                if (refreshSRL.state == RefreshState.Refreshing){
                    mAdapter.setNewData(it)
                }
                else{
                    mAdapter.addData(it)
                }

                // Both indicators are finished whichever one started the load, so neither is left
                // spinning.
                refreshSRL.finishRefresh().finishLoadMore()

            }, {
                ErrorInfo(it).show()
                refreshSRL.finishRefresh().finishLoadMore()
            })

    }


    override fun onClick(v: View) {
        if (v.id == R.id.backIB){
            finish()
        }
    }


    override fun initLayout(): Int = R.layout.activity_category_list

}
