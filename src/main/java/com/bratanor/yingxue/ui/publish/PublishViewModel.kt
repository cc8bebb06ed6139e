/*
 * Uploads a video and its cover image to a storage endpoint, then submits a publish form that
 * points at both, and reports each stage to the UI through LiveData. The three requests run in
 * sequence through flatMap: the video upload with progress callbacks, then the cover upload, then
 * the form submit. A failure at any step skips the remaining steps and goes to the error handler.
 * isUploading is set true before the chain starts and set back to false on either outcome.
 * getAllCategory is a separate request that fills categoryList.
 */
package com.bratanor.yingxue.ui.publish

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bratanor.yingxue.base.BaseViewModel
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.entity.Empty
import com.bratanor.yingxue.entity.VideoInfo
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.util.CommonUtil
import com.rxjava.rxlife.lifeOnMain
import java.io.File
import java.util.UUID
import rxhttp.wrapper.param.RxHttp

class PublishViewModel(app: Application) : BaseViewModel(app) {

    //是否正在上传
    val isUploading = MutableLiveData<Boolean>(false)
    //上传进度
    val progress = MutableLiveData<Int>(0)
    //发布结果
    val publishResult = MutableLiveData<Empty>()
    //分类集合
    val categoryList = MutableLiveData<List<Category>>()

    fun publish(videoFile: File, map: HashMap<String, String>, videoInfo: VideoInfo?) {
        // With no video info nothing is sent and isUploading stays false.
        videoInfo ?: return
        //封面文件
        val coverFile = CommonUtil.convertBitmapToFile(videoInfo.corver)
        //视频与封面共用的文件名
        val fileName = UUID.randomUUID().toString().replace("-", "")
        //视频文件名称和上传地址
        val videoName = "${fileName}.${videoFile.extension}"
        // The path ends with the same key sent in the upload's key field, so the published address
        // matches the uploaded object's key.
        val videoSourcePath =
            "https://media-bucket.example/yingxue/${videoName}"
        //封面文件名称和上传地址
        val coverName = "${fileName}.${coverFile.extension}"
        val coverSourcePath =
            "https://media-bucket.example/yingxue/${coverName}"

        //更改上传状态为正在上传
        isUploading.value = true

        //发送请求，上传视频
        RxHttp.postForm("https://media-bucket.example/")
            .add("key", "yingxue/${videoName}")
            .addFile("file", videoFile)
            .asUpload { progress ->
                //此处拿到当前的上传进度，更新至ViewModel中，进而显示在UI上
                val progress = progress.progress.also { it.log("上传进度===$it") }
                // postValue can be called from any thread, so progress updates work whichever
                // thread delivers the callback.
                this.progress.postValue(progress)
            }
            .flatMap {//上传封面
                // This runs only after the video upload emits, and its response is ignored.
                RxHttp.postForm("https://media-bucket.example/")
                    .add("key", "yingxue/${coverName}")
                    .addFile("file", coverFile)
                    .subscribeOnCurrent()
                    .asString()
            }
            .flatMap {//开始提交
                RxHttp.postForm(Url.publish)
                    .apply {
                        // These entries are written into the caller's map, so the caller sees the
                        // added keys after the call.
                        map["address"] = videoSourcePath
                        map["cover"] = coverSourcePath
                        // The portrait value is sent as its string form.
                        map["portrait"] = "${videoInfo.portrait}"
                    }
                    .add(map)
                    .subscribeOnCurrent()
                    .asResponse(Empty::class.java)
            }
            .lifeOnMain(this)
            .subscribe({
                // lifeOnMain delivers results on the main thread, so setting value directly is
                // allowed here.
                publishResult.value = it
                isUploading.postValue(false)
            }, {
                // Errors from any of the three chained requests end up here.
                ErrorInfo(it).show()
                isUploading.postValue(false)
            })
    }

    //获取全部分类
    fun getAllCategory() {
        // No loading flag is set; on failure the error is shown and categoryList keeps its
        // previous value.
        RxHttp.get(Url.allCategory)
            .asResponseList(Category::class.java)
            .lifeOnMain(this)
            .subscribe({
                categoryList.value = it
            }, {
                ErrorInfo(it).show()
            })
    }

}
