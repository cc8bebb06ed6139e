/*
 * Splash screen that prefetches the first page of the home video list before moving to the main
 * screen. It goes fullscreen while shown. On success it waits half a second on a worker thread,
 * then leaves fullscreen, opens MainActivity and closes itself. The fetched list is handed over
 * through HomeListLiveData. On failure it shows the error and goes to the main screen straight
 * away.
 */
package com.bratanor.yingxue.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.net.ErrorInfo
import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.ui.home.HomeListLiveData
import com.bratanor.yingxue.util.CommonUtil
import com.rxjava.rxlife.lifeOnMain
import rxhttp.wrapper.param.RxHttp
import kotlin.concurrent.thread

/**
 * 启动页
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.run { addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) }
        setContentView(R.layout.activity_splash)
        getHomeVideoList()
    }

    private fun getHomeVideoList(lastid: Int = 0) {
        log("当前语言===" + CommonUtil.currentLanguage)
        RxHttp.get(Url.homeList)
            .add("usercode", App.user.value?.code)
            .add("lastid", lastid)
            .asResponseList(VideoDetail::class.java)
            .lifeOnMain(this)
            .subscribe({ list ->
                thread {
                    // The sleep runs on a worker thread so the splash stays visible briefly
                    // without blocking the UI thread.
                    Thread.sleep(500)
                    runOnUiThread {
                        window.run {
                            // Fullscreen is undone before leaving so the next screen is not shown
                            // fullscreen.
                            addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                        }
                        goto(MainActivity::class.java)
                        finish()
                    }

                    // postValue is called from the worker thread; the fetched first page is handed
                    // to HomeListLiveData instead of being fetched again.
                    HomeListLiveData.postValue(list)
                }
            }, {
                // No delay and no list is posted on failure.
                ErrorInfo(it).show()
                goto(MainActivity::class.java)
                finish()
            })
    }
}
