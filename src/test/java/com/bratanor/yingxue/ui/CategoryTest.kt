package com.bratanor.yingxue.ui

import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ui.category.CategoryFragment
import com.bratanor.yingxue.ui.category.CategoryListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class CategoryTest : AppTestBase() {

    private fun RecyclerView.items() = (adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun twoLevelsRefreshThenChildListPagesAndOpens() {
        val main = launch<MainActivity>()
        showTab(main, R.id.item2)
        val tab = main.page<CategoryFragment>()
        val parents = tab.findViewById<RecyclerView>(R.id.recycler1)
        val kids = tab.findViewById<RecyclerView>(R.id.recycler2)
        waitFor("categories") { parents.rows() == 3 }
        assertEquals(listOf("Food", "Travel"), kids.items().map { (it as Category.Child).classname })
        server.categories.removeAt(0)
        tab.findViewById<SmartRefreshLayout>(R.id.refreshSRL).autoRefresh()
        settle("refreshed categories") { parents.rows() == 2 }
        parents.tapRow(1)
        assertEquals(listOf("Phones", "Games"), kids.items().map { (it as Category.Child).classname })
        kids.tapRow(0)
        val next = nextStarted(main)
        assertEquals("c31", (next.getSerializableExtra("CATEGORY") as Category.Child).code)

        server.addVideos(10, "c31", "u2")
        val cat = Robolectric.buildActivity(CategoryListActivity::class.java, next).setup().get()
        val list = cat.findViewById<RecyclerView>(R.id.recyclerRV)
        val srl = cat.findViewById<SmartRefreshLayout>(R.id.refreshSRL)
        fun ids() = list.items().map { (it as VideoDetail).id }
        waitFor("first page") { list.rows() == 10 }
        assertEquals((109 downTo 100).toList(), ids())
        srl.autoLoadMore()
        settle("second page") { list.rows() == 12 && srl.state == RefreshState.None }
        assertEquals(listOf(11, 5), ids().takeLast(2))
        server.videos.removeIf { it.Id == 109 }
        srl.autoRefresh()
        settle("refreshed list") { list.rows() == 10 }
        assertEquals(108, ids()[0])
        list.tapRow(0)
        assertEquals(108, nextStarted(cat).getIntExtra("VIDEO_ID", 0))
    }
}
