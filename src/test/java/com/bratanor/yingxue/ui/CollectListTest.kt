package com.bratanor.yingxue.ui

import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.stub.StubServer
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectListTest : AppTestBase() {

    @Test
    fun listsOpensAndCancelsFavourites() {
        signIn("u1")
        val a = launch<CollectListActivity>()
        val list = a.findViewById<RecyclerView>(R.id.recyclerRV)
        waitFor("favourites") { list.rows() == 2 }
        assertEquals(listOf(11, 2), list.ids())

        list.tapRow(0)
        val open = nextStarted(a)
        assertEquals(VideoDetailActivity::class.java.name, open.component!!.className)
        assertEquals(11, open.getIntExtra("VIDEO_ID", 0))

        list.tapRow(0, R.id.operateIB)
        tapInSheet(a.getString(R.string.cancel_collect))
        waitFor("cancel") { list.rows() == 1 }
        assertEquals(listOf(2), list.ids())
        assertEquals(listOf(2), server.favourites.filter { it.usercode == "u1" }.map { it.homeid })
        assertEquals(a.getString(R.string.canceled), lastToast())
    }

    @Test
    fun loadMoreContinuesAfterLastIdAndRefreshReplaces() {
        (1..12).filter { it != 2 && it != 11 }.forEach { v ->
            server.favourites.add(StubServer.Mark().apply { id = 100 + v; usercode = "u1"; homeid = v; time = "2024-05-01T10:00:00" })
        }
        signIn("u1")
        val a = launch<CollectListActivity>()
        val list = a.findViewById<RecyclerView>(R.id.recyclerRV)
        val srl = a.findViewById<SmartRefreshLayout>(R.id.refreshSRL)
        waitFor("first page") { list.rows() == 10 }

        srl.pull(more = true)
        waitFor("second page") { list.rows() == 12 }
        assertEquals(listOf(12, 10, 9, 8, 7, 6, 5, 4, 3, 1, 11, 2), list.ids())

        srl.pull(more = false)
        waitFor("refresh") { list.rows() == 10 }
        assertEquals(listOf(12, 10, 9, 8, 7, 6, 5, 4, 3, 1), list.ids())
    }
}
