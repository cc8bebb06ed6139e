/*
 * Shows the image named by the Constant.IMG string extra, with a default placeholder while it
 * loads. Tapping either the image or the back button closes the screen.
 */
package com.bratanor.yingxue.ui

import android.view.View

import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.load
import kotlinx.android.synthetic.main.activity_image.*

class ImageActivity : BaseActivity(){
    override fun initView() {
        initListener(backIB, imgPV)
        // Without the extra nothing is loaded, and the view stays empty.
        intent.getStringExtra(Constant.IMG)?.let { imgPV.load(it,placeholder = R.drawable.img_default) }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.backIB,R.id.imgPV -> finish()
        }
    }

    override fun initData() {

    }

    override fun initLayout(): Int {
        return R.layout.activity_image
    }
}
