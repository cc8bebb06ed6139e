/*
 * Hosts four tab fragments in containerFL and switches between them from the bottom navigation.
 * showFragment hides the current fragment and then shows or adds the target, with fromFragment
 * tracking which one is visible. On start it asks the server for the latest version code. A dialog
 * that opens the download URL appears only when that code is higher than the installed one.
 */
package com.bratanor.yingxue.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.bratanor.yingxue.R
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.base.BaseFragment
import com.bratanor.yingxue.entity.Version
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.category.CategoryFragment
import com.bratanor.yingxue.ui.dynamic.DynamicFragment
import com.bratanor.yingxue.ui.home.HomeFragment
import com.bratanor.yingxue.ui.mine.MineFragment
import com.bratanor.yingxue.util.CommonUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.lifeOnMain

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.system.exitProcess

import rxhttp.wrapper.param.RxHttp

/**
 * 主页
 */
class MainActivity : BaseActivity() {

    /**
     * The fragment currently shown; null until the first showFragment call.
     */
    private var fromFragment: BaseFragment? = null
    /**
     * Tab order here must match the item1 to item4 mapping in the navigation listener.
     */
    private val fragmentList = ArrayList<BaseFragment>()

    /**
     * Time of the last back press. Starting at 1000 makes the first difference far larger than
     * 2000, so the first press never exits.
     */
    private var firstTime: Long = 1000

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clears the saved fragment state so that a recreated activity does not restore old
        // fragments beside the new ones initView adds.
        outState.putParcelable("android:support:fragments", null)
    }

    override fun initView() {

        initListener()

        fragmentList.apply {
            add(HomeFragment())
            add(CategoryFragment())
            add(DynamicFragment())
            add(MineFragment())
        }

        //底部导航
        navigationBNV.run {
            setOnNavigationItemSelectedListener {
                when (it.itemId) {
                    R.id.item1 -> showFragment(0)
                    R.id.item2 -> showFragment(1)
                    R.id.item3 -> showFragment(2)
                    R.id.item4 -> showFragment(3)
                }
                // Returning true lets the tapped item appear selected.
                true
            }

        }
        showFragment(0)
    }

    override fun initData() {
        getVersion()
    }

    private fun showFragment(pos: Int) {
        supportFragmentManager.beginTransaction().apply {
            fragmentList[pos].apply {
                // Selecting the tab that is already visible commits nothing.
                if (fromFragment != this) {
                    fromFragment?.let { hide(it) }
                    // Fragments are added once and only hidden afterwards, so each keeps its view
                    // and state between tab switches.
                    if (isAdded) show(this) else add(R.id.containerFL, this)
                    fromFragment = this
                    commit()
                }
            }
        }
    }

    /** 监听返回键，两秒内连按两次退出应用 */
    override fun onBackPressed() {
        System.currentTimeMillis().apply {
            // Presses at t and t+1500 give 1500, which exits the process; t+2500 only shows the
            // toast. Each press resets the reference time.
            if (this - firstTime <= 2000) exitProcess(0)
            else toast(getString(R.string.press_again_exit))
            firstTime = this
        }
    }

    override fun onClick(v: View) {

    }

    override fun initVM() {

    }

    override fun initLayout(): Int = R.layout.activity_main

    /** 版本 */
    private fun getVersion() {
        RxHttp.get(Url.version)
                .asResponse(Version::class.java)
                .lifeOnMain(this)
                .subscribe(
                    Consumer {
                        log("版本===当前: ${CommonUtil.getVersionCode(this)}\n" +
                                "最新: ${it.vercode}")
                        // The update dialog appears only when the server's vercode is strictly
                        // greater than the local version code.
                        if (it.vercode > CommonUtil.getVersionCode(this)) {
                            showUpdateDialog(it)
                        }
                    },
                    Consumer { ErrorInfo(it).show() }
                )
    }

    /**
     * 显示版本更新框
     * @param version 版本
     */
    private fun showUpdateDialog(version: Version) {
        QMUIDialog.MessageDialogBuilder(this)
                .setMessage(getString(R.string.found_new_version))
                .addAction(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(getString(R.string.update)) { dialog, _ ->
                    startActivity(Intent().apply {
                        // Hands version.url to whatever app handles ACTION_VIEW for that URI.
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(version.url)
                    })
                    dialog.dismiss()
                }
                .show()
    }
}
