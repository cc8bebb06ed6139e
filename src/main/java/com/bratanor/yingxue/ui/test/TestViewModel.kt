/*
 * Sends test GET and multipart upload requests and only logs whether each one succeeded; no result
 * is exposed to observers. Each chain is bound with life(this), so it is disposed together with
 * the view model.
 */
package com.bratanor.yingxue.ui.test

import android.app.Application
import android.os.Environment
import com.bratanor.yingxue.base.BaseViewModel
import com.bratanor.yingxue.ext.log
import com.rxjava.rxlife.life
import rxhttp.wrapper.param.RxHttp

class TestViewModel(app: Application) : BaseViewModel(app) {

    fun getData() {
        RxHttp.get("http://203.0.113.10:7788/api/")
            .asString()
            .life(this)
            .subscribe({
                // The response body is discarded and only the outcome is logged.
                log("success")
            }, {
                log("fail")
            })
    }

    fun apiTest() {
        // The name value is added as a query parameter of the GET.
        RxHttp.get("http://192.168.0.110:7788/PersonInfoQuery")
            .add("name", "张三")
            .asString()
            .life(this)
            .subscribe({
                log(it)
            }, {
                log("fail")
            })
    }

    fun upLoadTest() {
        val filePath =
            Environment.getExternalStorageDirectory().path + "/DCIM/camera/IMG_20191022_114831R.jpg"

        log("路径===$filePath")

        // The file at filePath is sent as the multipart field "file".
        RxHttp.postForm("http://upload-bucket.example/test/aaa")
            .addFile("file", filePath)
            .asString()
            .life(this)
            .subscribe({
                log("upLoadTest success")
            }, {
                log("upLoadTest fail")
            })
    }

}
