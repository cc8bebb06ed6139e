/*
 * Shows a static about screen from initLayout's layout. initView registers the back button, and
 * onClick closes the activity when it is tapped.
 */
package com.bratanor.yingxue.ui

import android.view.View
import com.bratanor.yingxue.R
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.ext.initListener
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * 关于我们
 */
class AboutUsActivity : BaseActivity() {
    override fun initView() {
        initListener(backIB)
    }

    override fun initData() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIB ->
                finish()
            else -> {
            }
        }
    }

    override fun initLayout(): Int=R.layout.activity_about_us
}
