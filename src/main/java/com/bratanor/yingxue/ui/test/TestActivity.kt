/*
 * Screen whose data setup fires TestViewModel's two network test calls; its view and view-model
 * hooks do nothing.
 */
package com.bratanor.yingxue.ui.test

import androidx.lifecycle.ViewModelProviders
import com.bratanor.yingxue.R
import com.bratanor.yingxue.base.BaseActivity

class TestActivity : BaseActivity() {

    /*viewModel实例*/
    private val vm by lazy { ViewModelProviders.of(this).get(TestViewModel::class.java) }

    override fun initView() {

    }

    override fun initVM() {

    }

    override fun initData() {
        // Both requests start together and neither waits for the other.
        vm.getData()
        vm.apiTest()
    }

    override fun initLayout(): Int {
        return R.layout.activity_test
    }

}
