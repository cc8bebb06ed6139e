/*
 * Tests the comment tab of the video detail screen. It covers paging and refresh of top-level
 * comments, posting a comment and a reply, which rows offer delete, deleting, and taps that open
 * the replies screen and user pages. open launches the screen for a video and waits for the first
 * page. The View extensions read the list, the Comment at a position and the visibility of a row's
 * operate area. One test signs out by clearing App.user before opening another video.
 */
package com.bratanor.yingxue.ui.video

import com.bratanor.yingxue.ui.*
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.entity.Comment
import com.bratanor.yingxue.stub.StubServer
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentTest : AppTestBase() {
    private lateinit var activity: VideoDetailActivity

    /** The comment tab of video [id], its first page loaded. */
    private fun open(id: Int, rows: Int): View {
        activity = launch(Intent().putExtra("VIDEO_ID", id))
        val v = activity.page<CommentFragment>()
        waitFor("comments") { v.list().rows() == rows }
        return v
    }

    private fun View.list() = findViewById<RecyclerView>(R.id.recyclerRV)
    private fun View.item(pos: Int) = (list().adapter as BaseQuickAdapter<*, *>).getItem(pos) as Comment
    private fun View.operate(pos: Int) = list().run {
        // The list is measured and laid out at a fixed, tall size so that every row is bound. A
        // row that is not laid out has no view holder, and the !! would throw.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.operateRootLL).visibility
    }

    @Test
    fun listsRefreshesAndLoadsMore() {
        // Adds eleven more top-level comments on video 1, with ids 101 to 111. With the seeded
        // comment 1 that makes twelve, and the first page shows the ten newest by id, 111 down to
        // 102.
        for (i in 1..11) server.comments.add(StubServer.Comment().apply {
            // pid and cid stay 0, so each is a top-level comment.
            id = 100 + i; homeid = 1; usercode = "u3"; remake = "c$i"; jdrq = "2024-01-01T10:00:00"
        })
        val v = open(1, 10)
        assertEquals(111, v.item(0).id)
        val srl = v.findViewById<SmartRefreshLayout>(R.id.refreshSRL)
        // Loading more appends the last two, 101 and then 1.
        srl.pull(more = true)
        waitFor("next page") { v.list().rows() == 12 }
        assertEquals(1, v.item(11).id)
        // A refresh reloads only the first page, dropping back to ten rows.
        srl.pull(more = false)
        waitFor("first page again") { v.list().rows() == 10 }
    }

    @Test
    fun newCommentAndReply() {
        signIn("u1")
        // Video 1 starts with Bob's one top-level comment.
        val v = open(1, 1)
        v.findViewById<View>(R.id.containerFakeLL).performClick()
        // The fake input bar opens the editor with the new-comment prompt, which is compared with
        // submitInput's result.
        assertEquals(activity.getString(R.string.send_comment), submitInput("Nice one"))
        waitFor("new row") { v.list().rows() == 2 }
        val added = server.comments.single { it.remake == "Nice one" }
        // pid 0 marks the comment as top-level.
        assertEquals(listOf("u1", 1, 0), listOf(added.usercode, added.homeid, added.pid))
        // The new comment goes to the top, pushing Bob's comment to row 1.
        assertEquals(added.id, v.item(0).id)
        assertEquals(activity.getString(R.string.publish_success), lastToast())

        // Bob's reply count before replying, to check that it grows by exactly one.
        val replies = v.item(1).plsl
        v.list().tapRow(1)
        assertEquals(activity.getString(R.string.reply_at, "Bob"), submitInput("Thanks Bob"))
        waitFor("reply stored") { server.comments.any { it.remake == "Thanks Bob" } }
        val reply = server.comments.single { it.remake == "Thanks Bob" }
        // A reply to a top comment has that comment as both pid and cid, and its author u2 as the
        // user replied to.
        assertEquals(listOf(1, 1, "u2"), listOf(reply.pid, reply.cid, reply.replycode))
        // A reply adds no row on this tab; only the count on its comment grows.
        waitFor("reply counted on its comment") { v.item(1).plsl == replies + 1 }
        assertEquals(listOf(2, 1), listOf(v.list().rows(), v.item(1).id))
    }

    @Test
    fun authorDeletesOwnComment() {
        // u2 wrote comment 1.
        signIn("u2")
        val v = open(1, 1)
        assertEquals(View.VISIBLE, v.operate(0))
        v.list().tapRow(0, R.id.deleteTV)
        tapInSheet(activity.getString(R.string.delete))
        waitFor("row removed") { v.list().rows() == 0 }
        // Deleting a top comment also deletes the replies in its thread.
        assertTrue(server.comments.none { it.id == 1 || it.cid == 1 })
    }

    @Test
    fun rowOpensRepliesAndUserPages() {
        val v = open(1, 1)
        // The reply count opens the replies screen with the comment as parent.
        v.list().tapRow(0, R.id.totalReplyTV)
        val replies = nextStarted(activity)
        assertEquals(ChildCommentActivity::class.java.name, replies.component!!.className)
        assertEquals(1, replies.getIntExtra("PARENT_COMMENT_ID", -1))
        for (id in listOf(R.id.portraitIV, R.id.nameTV)) {
            v.list().tapRow(0, id)
            val user = nextStarted(activity)
            assertEquals(UserHomepageActivity::class.java.name, user.component!!.className)
            assertEquals("u2", user.getStringExtra("USER_ID"))
        }
    }

    @Test
    fun onlyAuthorSeesDeleteAndLoggedOutCannotComment() {
        signIn("u1")
        var v = open(1, 1)
        // u1 did not write Bob's comment, so its operate area is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, v.operate(0))
        v.findViewById<View>(R.id.containerFakeLL).performClick()
        submitInput("Mine")
        waitFor("own row") { v.list().rows() == 2 }
        // u1's new comment at the top offers delete, while Bob's comment below it still does not.
        assertEquals(View.VISIBLE, v.operate(0))
        assertEquals(View.INVISIBLE, v.operate(1))

        // Clearing the user signs out, and the count taken next shows that no comment gets stored.
        App.user.value = null
        val count = server.comments.size
        // Video 2 has one seeded comment.
        v = open(2, 1)
        v.findViewById<View>(R.id.containerFakeLL).performClick()
        submitInput("Anonymous")
        assertEquals(activity.getString(R.string.login_first), lastToast())
        // Lets any pending request finish before counting, so a late post would show up.
        idle()
        assertEquals(count, server.comments.size)
    }
}
