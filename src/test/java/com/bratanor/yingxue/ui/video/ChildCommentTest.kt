/*
 * Tests the replies screen of top comment 1. It checks that the header shows the parent, that
 * replies list oldest first and that tapping a reply answers that reply. It also checks that an
 * author can delete their own reply, that loading more keeps replies posted here and skips deleted
 * ones, and that taps open user pages. open launches the screen with PARENT_COMMENT_ID 1 and waits
 * for the given row count, and item reads the adapter's Comment at a position. Tests that post or
 * delete sign in as u1 first.
 */
package com.bratanor.yingxue.ui.video

import com.bratanor.yingxue.ui.*
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.Comment
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL

class ChildCommentTest : AppTestBase() {
    private lateinit var a: ChildCommentActivity
    private lateinit var list: RecyclerView

    /**
     * Comment 1 starts with two replies: u1's comment 2 and Carol's comment 3.
     */
    private fun open(rows: Int = 2) {
        a = launch(Intent().putExtra("PARENT_COMMENT_ID", 1))
        list = a.findViewById(R.id.recyclerRV)
        waitFor("replies") { list.rows() == rows }
    }

    private fun item(pos: Int) = (list.adapter as BaseQuickAdapter<*, *>).getItem(pos) as Comment

    @Test
    fun showsParentAndRepliesAndPostsReply() {
        signIn("u1")
        open()
        assertEquals("Bob", a.findViewById<TextView>(R.id.nameTV).text)
        assertEquals("Looks delicious!", a.findViewById<TextView>(R.id.contentTV).text)
        assertEquals(listOf(2, 3), listOf(item(0).id, item(1).id))

        list.tapRow(1)
        // Tapping Carol's row makes the input prompt the reply_at text for her, and the text
        // submitInput returns is compared with that prompt.
        assertEquals(a.getString(R.string.reply_at, "Carol"), submitInput("Here it is"))
        waitFor("reply row") { list.rows() == 3 }
        val reply = server.comments.single { it.remake == "Here it is" }
        // The reply has the tapped comment 3 as pid and the thread's top comment 1 as cid. Carol
        // (u3) is the user replied to and u1 is the author.
        assertEquals(listOf(3, 1, "u3", "u1"), listOf(reply.pid, reply.cid, reply.replycode, reply.usercode))
        // The new reply is appended as the last row.
        assertEquals(reply.id, item(2).id)
    }

    @Test
    fun authorDeletesOwnReply() {
        signIn("u1")
        open()
        list.tapRow(0, R.id.deleteTV)
        val row = { pos: Int -> list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.operateRootLL).visibility }
        // Only row 0, u1's own reply, shows the operate area, while Carol's row keeps it
        // invisible.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(row(0), row(1)))
        // The row's delete opens a sheet, and the deletion runs only once its delete entry is
        // tapped.
        tapInSheet(a.getString(R.string.delete))
        waitFor("row removed") { list.rows() == 1 }
        assertTrue(server.comments.none { it.id == 2 })
        assertEquals(3, item(0).id)
    }

    @Test
    fun loadMoreKeepsRepliesPostedHereAndSkipsDeletedOnes() {
        signIn("u1")
        // Nine more replies to comment 1 go straight to the server as Carol, with ids 5 to 13,
        // making eleven. The first page shows ten of them: ids 2, 3 and 5 to 12.
        repeat(9) { URL("${server.origin()}/api/Comment/PostAddComment?usercode=u3&homeid=1&pid=1&remake=More+$it").readBytes() }
        open(10)
        for ((rows, text) in listOf(11 to "Kept", 12 to "Dropped")) {
            // Each pass answers the parent comment. "Kept" gets id 14 and "Dropped" gets id 15,
            // and both are appended.
            a.findViewById<View>(R.id.containerOriginLL).performClick()
            submitInput(text)
            waitFor("posted row") { list.rows() == rows }
        }
        // Row 11 is "Dropped", u1's own reply, so its delete is offered.
        list.tapRow(11, R.id.deleteTV)
        tapInSheet(a.getString(R.string.delete))
        waitFor("row removed") { list.rows() == 11 }
        a.findViewById<SmartRefreshLayout>(R.id.refreshSRL).pull(more = true)
        waitFor("next page") { list.rows() == 12 }
        // The next page brings 13 and 14. Since 14 is already shown and 15 is gone, the list ends
        // in id order with no duplicate and no deleted row.
        assertEquals(listOf(2, 3) + (5..14), (0 until 12).map { item(it).id })
    }

    @Test
    fun rowsAndHeaderOpenUserPages() {
        // No sign-in is needed to open user pages.
        open()
        // Row 0 is u1's reply and row 1 is Carol's. The header's avatar and name belong to the
        // parent's author, Bob (u2).
        val taps = listOf<Pair<() -> Any, String>>(
            { list.tapRow(0, R.id.portraitIV) } to "u1", { list.tapRow(1, R.id.nameTV) } to "u3",
            { a.findViewById<View>(R.id.portraitIV).performClick() } to "u2",
            { a.findViewById<View>(R.id.nameTV).performClick() } to "u2")
        for ((tap, user) in taps) {
            tap()
            val next = nextStarted(a)
            assertEquals(UserHomepageActivity::class.java.name, next.component!!.className)
            assertEquals(user, next.getStringExtra("USER_ID"))
        }
    }
}
