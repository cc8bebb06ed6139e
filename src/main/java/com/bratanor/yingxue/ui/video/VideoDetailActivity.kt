/*
 * Shows a video's detail screen, playing the video in a SuperPlayerView above a pager with
 * description and comment tabs. initView reads the video id and an optional cached VideoDetail
 * from the intent and starts the player at once when the cached one is present. Otherwise the
 * observer in initVM starts it when vm.videoDetail delivers the detail requested by initData. Each
 * delivery also records a history entry and puts the comment count in the comment tab title.
 * Lifecycle callbacks pause, resume and reset the player except when its playMode is 3, and back
 * navigation returns the current detail as the result.
 */
package com.bratanor.yingxue.ui.video

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.NetworkUtils
import com.bratanor.yingxue.R
import com.bratanor.yingxue.adapter.MyFragmentPagerAdapter
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.app.Constant
import com.bratanor.yingxue.base.BaseActivity
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ext.goto
import com.bratanor.yingxue.ext.log
import com.bratanor.yingxue.ext.logd
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig
import com.tencent.liteav.demo.play.SuperPlayerModel
import com.tencent.liteav.demo.play.SuperPlayerView
import kotlinx.android.synthetic.main.activity_video_detail.*

class VideoDetailActivity : BaseActivity() {
    private val vm: VideoDetailViewModel by lazy { ViewModelProviders.of(this).get(VideoDetailViewModel::class.java) }
    // Stays -1 when the intent has no id extra, and is passed unchanged to vm.videoDetail.
    private var videoId = -1

    override fun initView() {
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        videoId = intent.getIntExtra(Constant.VIDEO_ID, -1)
        // The nullable cast turns a missing extra into null instead of throwing.
        vm.videoDetailTemp = intent.getSerializableExtra(Constant.VIDEO_DETAIL_TEMP) as VideoDetail?
        //加载tab fragments
        containerVP.adapter = MyFragmentPagerAdapter(supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
            listOf(DescFragment(), CommentFragment()),
            listOf(getString(R.string.desc), getString(R.string.comment))
        )
        tabTL.setupWithViewPager(containerVP)
        // With null the run call is skipped, and the observer in initVM starts the player instead.
        vm.videoDetailTemp?.run(::initPlayer)
    }

    override fun initVM() {
        vm.videoDetail.observe(this, Observer {
            //没有临时数据时初始化播放器
            if (vm.videoDetailTemp == null) initPlayer(it)

            // The user code falls back to an empty string when there is no user or code.
            vm.addHistory(App.user.value?.code ?: "", it.id)
            // Rebuilds the titles with the comment count appended, so plsl 12 gives the comment
            // title followed by "(12)".
            containerVP.adapter.run {
                (this as MyFragmentPagerAdapter).setTitleList(listOf(getString(R.string.desc), getString(R.string.comment) + "(${it.plsl})"))
            }

        })

    }

    override fun initData() {
        // Unlike addHistory, this passes the user code through even when it is null.
        vm.videoDetail(App.user.value?.code, videoId)
    }

    private fun initPlayer(video: VideoDetail) {
        // Written to the global config before playWithModel, so the settings are in place when
        // playback starts.
        SuperPlayerGlobalConfig.getInstance().run {
            enableFloatWindow = false//禁用播放器小窗
            portrait = video.portrait
        }
        //播放器配置
        val mSuperPlayerModel = SuperPlayerModel().apply {
            url = video.address
            title = video.title
        }
        playerSPV.setPlayerViewCallback(playerViewCallback)
        //4g网络下先弹窗确认再播放
        log("当前网络===4g=${NetworkUtils.is4G()}, wifi=${NetworkUtils.isWifiConnected()}")
        if (NetworkUtils.is4G()) {
            // The message shows the size with the first dot and the three characters after it
            // removed, so "12.345MB" becomes "12MB".
            QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.remind))
                .setMessage(String.format(getString(R.string.detected_not_wifi), video.size.removeRange(video.size.indexOf("."), video.size.indexOf(".") + 4)))
                .addAction(getString(R.string.cancel)) { dialog, index -> dialog.dismiss() }
                .addAction(getString(R.string.play)) { dialog, index ->
                    playerSPV.playWithModel(mSuperPlayerModel)
                    dialog.dismiss()
                }
                .show()
        } else {
            // Any network that is not 4G, Wi-Fi included, plays without asking.
            playerSPV.playWithModel(mSuperPlayerModel)
        }
    }

    // The full-screen callbacks add and clear FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN in
    // opposite pairs, so each undoes the other.
    private val playerViewCallback = object : SuperPlayerView.OnSuperPlayerViewCallback {
        override fun onStartFullScreenPlay() {
            window.run {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        }

        override fun onStopFullScreenPlay() {
            window.run {
                clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        }

        override fun onClickFloatCloseBtn() {
            playerSPV.resetPlayer()
            finish()
        }

        override fun onClickSmallReturnBtn() {
            // Returns the same result as onBackPressed, which is null if the detail has not loaded
            // yet.
            setResult(Activity.RESULT_OK, Intent().putExtra(Constant.VIDEO_DETAIL, vm.videoDetail.value))
            finish()
        }

        override fun onStartFloatWindowPlay() {
            // Sends the user to the home screen in a new task without finishing this activity.
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            home.addCategory(Intent.CATEGORY_HOME)
            goto(home)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only resumes when playState is 1, and it also switches mode 3 back to mode 1.
        if (playerSPV.playState == 1) {
            logd("onResume state :${playerSPV.playState}")
            playerSPV.onResume()
            //播放模式为3时切换为模式1
            if (playerSPV.playMode == 3) {
                playerSPV.requestPlayMode(1)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        logd("onPause state :${playerSPV.playState}")
        //播放模式为3时不暂停
        if (playerSPV.playMode != 3) {
            // In mode 3 the pause is skipped, so playback continues while the activity is paused.
            playerSPV.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //清除屏幕常亮
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Release always runs, while the reset below is skipped in mode 3.
        playerSPV.release()
        //播放模式为3时不重置播放器
        if (playerSPV.playMode != 3) {
            playerSPV.resetPlayer()
        }
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        setResult(Activity.RESULT_OK, Intent().putExtra(Constant.VIDEO_DETAIL, vm.videoDetail.value))
        super.onBackPressed()
    }

    override fun initLayout(): Int {
        return R.layout.activity_video_detail
    }
}
