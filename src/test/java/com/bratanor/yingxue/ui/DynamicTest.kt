package com.bratanor.yingxue.ui

import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ui.dynamic.DynamicFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class DynamicTest : AppTestBase() {

    @Test
    fun followedVideosPageRefreshOpenAndUnfollow() {
        signIn("u1")
        server.addVideos(10, "c11", "u2")
        val main = launch<MainActivity>()
        showTab(main, R.id.item3)
        val tab = main.page<DynamicFragment>()
        val list = tab.findViewById<RecyclerView>(R.id.recyclerRV)
        val srl = tab.findViewById<SmartRefreshLayout>(R.id.refreshSRL)
        fun videos() = (list.adapter as BaseQuickAdapter<*, *>).data.map { it as VideoDetail }
        waitFor("first page") { list.rows() == 10 }
        srl.autoLoadMore()
        settle("second page") { list.rows() == 14 && srl.state == RefreshState.None }
        assertEquals(listOf(11, 8, 5, 2), videos().takeLast(4).map { it.id })
        assertEquals(setOf("u2"), videos().map { it.subuser }.toSet())
        server.videos.removeIf { it.Id == 109 }
        srl.autoRefresh()
        settle("refreshed list") { list.rows() == 10 }
        assertEquals(108, videos()[0].id)
        list.tapRow(0)
        assertEquals(108, nextStarted(main).getIntExtra("VIDEO_ID", 0))

        list.tapRow(0, R.id.operateIB)
        idle()
        ShadowDialog.getLatestDialog().window!!.decorView.tapText(main.getString(R.string.unfollow))
        waitFor("unfollowed") { lastToast() == main.getString(R.string.unfollowed) }
        assertEquals(0, server.follows.count { it.folluser == "u1" && it.usercode == "u2" })
    }
}
