package com.bratanor.yingxue.ui

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.stub.StubServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HistoryTest : AppTestBase() {

    private lateinit var a: HistoryActivity
    private lateinit var list: RecyclerView
    private val deleteTV get() = a.findViewById<TextView>(R.id.deleteTV)
    private val selectAllCB get() = a.findViewById<CheckBox>(R.id.selectAllCB)

    private fun open(rows: Int) {
        signIn("u1")
        a = launch()
        list = a.findViewById(R.id.recyclerRV)
        waitFor("history") { list.rows() == rows }
    }

    private fun ids() = list.ids()
    private fun checked() = (0 until list.rows()).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.selectCB).isChecked }
    private fun tapCB(pos: Int) { list.tapRow(pos, R.id.selectCB); idle() }
    private fun deleteEnabled(on: Boolean) {
        assertEquals(on, deleteTV.isEnabled)
        assertEquals(ContextCompat.getColor(a, if (on) R.color.red else R.color.black_9), deleteTV.currentTextColor)
    }

    /** u1 has watched videos 2 and 3; these come on top. */
    private fun watched(videos: IntRange) = videos.forEach { v ->
        server.history.add(StubServer.Mark().apply { id = 100 + v; usercode = "u1"; homeid = v; time = "2024-05-01T10:00:00" })
    }

    @Test
    fun editModeDeletesSelectedThenAll() {
        watched(4..4)
        open(3)
        assertEquals(listOf(4, 3, 2), ids())
        val editTV = a.findViewById<TextView>(R.id.editTV)
        assertEquals(View.GONE, a.findViewById<View>(R.id.selectRL).visibility)
        list.tapRow(0)
        assertEquals(4, nextStarted(a).getIntExtra("VIDEO_ID", 0))

        editTV.performClick()
        idle()
        assertEquals(a.getString(R.string.cancel), editTV.text)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.selectRL).visibility)
        list.tapRow(0)
        assertNull("a row tap in edit mode opens nothing", shadowOf(a).nextStartedActivity)
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.selectCB).visibility)
        deleteEnabled(false)

        tapCB(1)
        deleteEnabled(true)
        deleteTV.performClick()
        waitFor("delete selected") { list.rows() == 2 }
        assertEquals(listOf(4, 2), ids())
        assertEquals(setOf(4, 2), server.history.filter { it.usercode == "u1" }.map { it.homeid }.toSet())
        assertEquals(a.getString(R.string.deleted), lastToast())

        a.findViewById<TextView>(R.id.selectAllTV).performClick()
        idle()
        deleteTV.performClick()
        waitFor("delete all") { list.rows() == 0 }
        assertTrue(server.history.none { it.usercode == "u1" })
        editTV.performClick()
        idle()
        assertEquals(a.getString(R.string.edit), editTV.text)
    }

    @Test
    fun selectAllThenMoreRowsDeletesOnlyTheSelected() {
        watched(4..12)
        open(10)
        a.findViewById<TextView>(R.id.editTV).performClick()
        selectAllCB.performClick()
        idle()
        a.findViewById<SmartRefreshLayout>(R.id.refreshSRL).pull(more = true)
        waitFor("next page") { list.rows() == 11 }
        assertFalse(selectAllCB.isChecked)
        deleteTV.performClick()
        waitFor("delete selected") { list.rows() == 1 }
        assertEquals(ids(), server.history.filter { it.usercode == "u1" }.map { it.homeid })
    }

    @Test
    fun selectAllFollowsTheRows() {
        watched(4..4)
        open(3)
        a.findViewById<TextView>(R.id.editTV).performClick()
        selectAllCB.performClick()
        idle()
        list.tapRow(0)
        assertEquals(listOf(true, true, true), checked())
        deleteEnabled(true)

        tapCB(1)
        assertFalse(selectAllCB.isChecked)
        assertEquals(listOf(true, false, true), checked())
        deleteEnabled(true)

        tapCB(1)
        assertTrue(selectAllCB.isChecked)
        a.findViewById<TextView>(R.id.selectAllTV).performClick()
        idle()
        assertEquals(listOf(false, false, false), checked())
        deleteEnabled(false)

        tapCB(0)
        a.findViewById<TextView>(R.id.editTV).performClick()
        idle()
        a.findViewById<TextView>(R.id.editTV).performClick()
        idle()
        assertEquals(listOf(false, false, false), checked())
        deleteEnabled(false)
    }
}
