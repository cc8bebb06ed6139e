/*
 * Loads every category from Url.allCategory and shows it in levelView, once at data init and again
 * on each pull-to-refresh. The result goes into the categoryList LiveData, and initVM's observer
 * pushes each new value into levelView, so the request code never touches the view's data
 * directly. Tapping an entry in levelView opens CategoryListActivity for that entry.
 */
package com.bratanor.yingxue.ui.category

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.rxjava.rxlife.lifeOnMain
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.fragment_category.*
import rxhttp.wrapper.param.RxHttp

/**
 * @Description 分类
 */

class CategoryFragment : BaseFragment(){

    /**
     * This is the only path from the network result to levelView, and it is observed with the
     * fragment as owner.
     */
    private val categoryList = MutableLiveData<List<Category>>()

    override fun initView() {

        refreshSRL.setRefreshHeader(MaterialHeader(refreshSRL.context))

        refreshSRL.setOnRefreshListener {
            getAllCategory()
        }

        // The whole list arrives in one response, so only pull-down refresh is enabled.
        refreshSRL.setEnableLoadMore(false)

        levelView.setOnClickListener {

            val intent = Intent(context, CategoryListActivity::class.java)
            // The clicked object goes in as the extra, and CategoryListActivity reads it back as a
            // Category.Child.
            intent.putExtra(Constant.CATEGORY, it)
            goto(intent)

        }

    }

    override fun initVM() {
        categoryList.observe(this, Observer {
            levelView.setNewData(it)
        })
    }

    override fun initData() {
        getAllCategory()
    }

    override fun initLayout(): Int = R.layout.fragment_category

    /**
     * 获取所有分类
     */
    private fun getAllCategory(){
        RxHttp.get(Url.allCategory)
            .asResponseList(Category::class.java)
            .lifeOnMain(this)
            .subscribe({

                categoryList.value = it
                refreshSRL.finishRefresh()

            }, {
                ErrorInfo(it).show()
                // The refresh indicator is closed on failure too; otherwise it would keep spinning
                // after the error is shown.
                refreshSRL.finishRefresh()
            })
    }

}
