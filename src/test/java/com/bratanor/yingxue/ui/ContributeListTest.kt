package com.bratanor.yingxue.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ContributeListTest : AppTestBase() {

    @Test
    fun listsDeletesAndModifiesMyVideos() {
        signIn("u1")
        val a = launch<ContributeListActivity>()
        val list = a.findViewById<RecyclerView>(R.id.recyclerRV)
        waitFor("my videos") { list.rows() == 4 }
        assertEquals(listOf(10, 7, 4, 1), list.ids())

        list.tapRow(0, R.id.operateIB)
        tapInSheet(a.getString(R.string.delete))
        tapInSheet(a.getString(R.string.cancel))
        list.tapRow(0, R.id.operateIB)
        tapInSheet(a.getString(R.string.delete))
        tapInSheet(a.getString(R.string.delete))
        waitFor("delete") { list.rows() == 3 }
        assertEquals(listOf(7, 4, 1), list.ids())
        assertTrue(server.videos.none { it.Id == 10 })
        assertEquals(a.getString(R.string.deleted), lastToast())

        list.tapRow(1, R.id.operateIB)
        tapInSheet(a.getString(R.string.modify_video_info))
        val modify = nextStarted(a)
        assertEquals(ModifyVideoInfoActivity::class.java.name, modify.component!!.className)
        val sent = modify.getSerializableExtra("VIDEO_DETAIL") as VideoDetail
        assertEquals(4, sent.id)
        shadowOf(a).receiveResult(modify, Activity.RESULT_OK, Intent().putExtra("VIDEO_DETAIL", sent.copy(title = "Unboxing, edited")))
        list.tapRow(1)
        assertEquals("Unboxing, edited", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.titleTV).text)
        assertEquals(listOf(7, 4, 1), list.ids())
    }
}
