/*
 * Loads one page of home videos for the current user, with lastid as the paging cursor (0 for the
 * first page). On success it posts the page to homeList and then sets refreshed true; on error it
 * shows the error and sets refreshed false. lifeOnMain delivers both results on the main thread.
 */
package com.bratanor.yingxue.ui.home

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.base.BaseViewModel
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.rxjava.rxlife.lifeOnMain
import rxhttp.wrapper.param.RxHttp

class HomeViewModel(app: Application) : BaseViewModel(app) {
    var homeList = MutableLiveData<MutableList<VideoDetail>>()
    var refreshed = MutableLiveData<Boolean>()
    fun getHomeVideoList(lastid: Int = 0) {
        RxHttp.get(Url.homeList)
            .add("usercode", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({
                // homeList is set before refreshed, so the fragment checks the refresh state
                // before the indicator is closed.
                homeList.value = it
                refreshed.value = true
            }, {
                ErrorInfo(it).show()
                refreshed.value = false
            })
    }
}
