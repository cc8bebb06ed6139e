/*
 * Base screen that locks portrait orientation, sets the layout from initLayout, then runs
 * initView, initVM and initData in that order on every onCreate.
 */
package com.bratanor.yingxue.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    abstract fun initLayout(): Int
    abstract fun initView()
    open fun initVM() {}
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(initLayout())
        // Views exist only after setContentView, so initView must come after it.
        initView()
        initVM()
        initData()
    }

    override fun onClick(v: View) {}
}
