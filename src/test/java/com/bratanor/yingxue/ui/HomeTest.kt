package com.bratanor.yingxue.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ui.home.HomeListLiveData
import com.bratanor.yingxue.ui.publish.PublishActivity
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class HomeTest : AppTestBase() {

    /** Signed in with the permissions granted, so the add button's rows go straight on. */
    private fun signedInMain(): MainActivity {
        signIn("u1")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        return launch()
    }

    /** Taps the add button, then the popup's [row]; the Intent that row starts. */
    private fun MainActivity.addRow(row: Int): Intent {
        findViewById<View>(R.id.addIB).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(row).performClick()
        return nextStarted(this)
    }

    /** Picks [path] in the picker; the publish Intent, or null when the format dialog shows instead. */
    private fun MainActivity.pickVideo(path: String): Intent? {
        shadowOf(this).receiveResult(addRow(R.id.postLL), Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(path))))
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog?.isShowing == true) {
            dialog.window!!.decorView.withText(getString(R.string.unsupport_video_format))!!
            dialog.dismiss()
            return null
        }
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun listPagesByLastIdRefreshesAndOpensVideo() {
        val stale = HomeListLiveData.value
        val next = nextStarted(launch<SplashActivity>())
        waitFor("home list from the splash") { HomeListLiveData.value !== stale }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerRV)
        val srl = main.findViewById<SmartRefreshLayout>(R.id.refreshSRL)
        waitFor("first page") { list.rows() == 10 }
        assertEquals((12 downTo 3).toList(), list.ids())
        srl.autoLoadMore()
        settle("second page") { list.rows() == 12 && srl.state == RefreshState.None }
        assertEquals((12 downTo 1).toList(), list.ids())
        server.videos.removeIf { it.Id == 12 }
        srl.autoRefresh()
        settle("refreshed list") { list.rows() == 10 }
        assertEquals((11 downTo 2).toList(), list.ids())
        list.tapRow(2)
        val open = nextStarted(main)
        assertEquals(VideoDetailActivity::class.java.name, open.component!!.className)
        assertEquals(9, open.getIntExtra("VIDEO_ID", 0))
        main.findViewById<View>(R.id.searchIB).performClick()
        assertEquals(SearchActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun addNeedsLoginThenPublishesPickedVideoOrRecords() {
        launch<MainActivity>().findViewById<View>(R.id.addIB).performClick()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.publish_need_login), lastToast())
        val main = signedInMain()
        val publish = main.pickVideo("/sdcard/clip.mp4")!!
        assertEquals(PublishActivity::class.java.name, publish.component!!.className)
        assertEquals("/sdcard/clip.mp4", publish.getStringExtra("PATH"))
        server.addVideos(1, "c11", "u1")
        shadowOf(main).receiveResult(publish, Activity.RESULT_OK, null)
        val list = main.findViewById<RecyclerView>(R.id.recyclerRV)
        settle("list refreshed after publishing") { list.rows() == 10 && list.ids()[0] == 100 }
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, main.addRow(R.id.recordLL).action)
    }

    @Test
    fun onlyMp4FlvAndM3u8SuffixesArePublished() {
        val main = signedInMain()
        for (path in listOf("/sdcard/clip.flv", "/sdcard/live.m3u8"))
            assertEquals(path, main.pickVideo(path)!!.getStringExtra("PATH"))
        for (path in listOf("/sdcard/clip.avi", "/sdcard/clips.mp4/take1", "/sdcard/clip"))
            assertEquals(null, main.pickVideo(path))
    }
}
