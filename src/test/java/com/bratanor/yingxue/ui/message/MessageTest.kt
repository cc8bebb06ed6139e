/*
 * Signed in as u1, checks the message screen's two pages: new comments on u1's videos or replies
 * to u1, and new likes of u1's videos. It checks that each tap target in a row starts the right
 * screen with the right extra. The local open helper taps a row or one view in it, takes the next
 * started intent, asserts its target class and returns it for the extra checks.
 */
package com.bratanor.yingxue.ui.message

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.bratanor.yingxue.ui.video.ChildCommentActivity
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageTest : AppTestBase() {

    @Test
    fun newCommentsAndLikesOpenRepliesVideosAndUsers() {
        signIn("u1")
        val a = launch<MessageActivity>()
        val comments = a.page<NewCommentFragment>().findViewById<RecyclerView>(R.id.recyclerRV)
        val likes = a.page<NewLikeFragment>().findViewById<RecyclerView>(R.id.recyclerRV)
        // Each page holds two rows for u1, newest first.
        waitFor("both lists") { comments.rows() == 2 && likes.rows() == 2 }
        fun open(rv: RecyclerView, pos: Int, id: Int = android.view.View.NO_ID, screen: Class<*>): Intent {
            rv.tapRow(pos, id)
            return nextStarted(a).also { assertEquals(screen.name, it.component!!.className) }
        }

        // Row 0 is Carol's reply (comment 3) in the thread of top comment 1, so the replies screen
        // gets 1 as parent and 3 as the comment to show. Row 1 is comment 1 itself, so both extras
        // are 1.
        val reply = open(comments, 0, screen = ChildCommentActivity::class.java)
        assertEquals(listOf(1, 3), listOf(reply.getIntExtra("PARENT_COMMENT_ID", 0), reply.getIntExtra("COMMENT_ID", 0)))
        val top = open(comments, 1, screen = ChildCommentActivity::class.java)
        assertEquals(listOf(1, 1), listOf(top.getIntExtra("PARENT_COMMENT_ID", 0), top.getIntExtra("COMMENT_ID", 0)))
        // The avatar and the name open the row's author: Carol (u3) in row 0 and Bob (u2) in row
        // 1.
        assertEquals("u3", open(comments, 0, R.id.portraitIV, UserHomepageActivity::class.java).getStringExtra("USER_ID"))
        assertEquals("u2", open(comments, 1, R.id.tvName, UserHomepageActivity::class.java).getStringExtra("USER_ID"))
        assertEquals(1, open(comments, 0, R.id.tvDes, VideoDetailActivity::class.java).getIntExtra("VIDEO_ID", 0))

        // Both likes are on video 1. Row 0 is Carol's, the newer one, and row 1 is Bob's.
        assertEquals(1, open(likes, 0, screen = VideoDetailActivity::class.java).getIntExtra("VIDEO_ID", 0))
        assertEquals("u3", open(likes, 0, R.id.portraitIV, UserHomepageActivity::class.java).getStringExtra("USER_ID"))
        assertEquals("u2", open(likes, 1, R.id.tvName, UserHomepageActivity::class.java).getStringExtra("USER_ID"))
    }
}
