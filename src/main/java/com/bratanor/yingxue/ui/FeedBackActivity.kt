/*
 * Collects a feedback title and body and posts them, together with the code of the user held in
 * App.user, to the feedback endpoint. onClick sends the back button to finish and the submit text
 * to feedback. feedback stops at the first blank field; on success it thanks the user and closes
 * the screen, and on failure it shows the error and leaves the inputs as they are.
 */
package com.bratanor.yingxue.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.ext.checkBlank
import com.bratanor.yingxue.ext.initListener
import com.bratanor.yingxue.ext.toast
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.rxjava.rxlife.lifeOnMain
import rxhttp.wrapper.param.RxHttp

class FeedBackActivity : BaseActivity(){

    override fun initView() {
        initListener(findViewById<ImageButton>(R.id.backIB), findViewById<TextView>(R.id.submitTV))
    }

    override fun initData() {

    }

    override fun initLayout(): Int {
        return R.layout.feed_back_activity
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.backIB -> finish()
            R.id.submitTV -> feedback()
        }
    }

    private fun feedback(){
        // When checkBlank yields null, the method returns before any request is made; the title is
        // checked before the content, so only the first blank field is reported.
        findViewById<EditText>(R.id.titleET).checkBlank(getString(R.string.fill_feedback_title_plz)) ?: return
        findViewById<EditText>(R.id.contentET).checkBlank(getString(R.string.fill_feedback_content_plz)) ?: return
        RxHttp.postForm(Url.feedback)
            .add("usercode", App.user.value?.code)
            .add("title", findViewById<EditText>(R.id.titleET).text.toString())
            .add("remake", findViewById<EditText>(R.id.contentET).text.toString())
            .asResponse(Empty::class.java)
            .lifeOnMain(this)
            .subscribe({
                toast(getString(R.string.thx_feedback))
                // The screen closes only after the server has accepted the feedback.
                finish()
            },{ ErrorInfo(it).show() })
    }
}
