/*
 * Signed in as u1, checks the friend screen's two pages, the users u1 follows and u1's fans,
 * against the server's follow records. It checks the names shown and each row's follow label, that
 * tapping a label adds or removes a follow on the server, and that tapping a row opens that user's
 * homepage. The local helpers read a list's User names and a row's label. Each wait on a label
 * comes before the matching server check, since the label changes only once the request has
 * answered.
 */
package com.bratanor.yingxue.ui.friend

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

class FriendTest : AppTestBase() {

    /**
     * Codes of the users that who follows. folluser is the follower and usercode the user
     * followed, so follows("u1") is u1's follow list as stored.
     */
    private fun follows(who: String) = server.follows.filter { it.folluser == who }.map { it.usercode }.toSet()

    @Test
    fun followsAndFansToggleAndOpenUsers() {
        signIn("u1")
        val a = launch<FriendActivity>()
        val follow = a.page<FollowFragment>().findViewById<RecyclerView>(R.id.recyclerRV)
        val funs = a.page<FunsFragment>().findViewById<RecyclerView>(R.id.recyclerRV)
        // Both pages load in the background. u1 follows only Bob and has two fans, listed newest
        // follow first, so Carol comes before Bob.
        waitFor("both lists") { follow.rows() == 1 && funs.rows() == 2 }
        fun names(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as User).name }
        fun label(rv: RecyclerView, pos: Int): String {
            rv.tapRow(pos, R.id.nameTV)
            return rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.followTV).text.toString()
        }
        assertEquals(listOf("Bob"), names(follow))
        assertEquals(listOf("Carol", "Bob"), names(funs))
        assertEquals(a.getString(R.string.followed), label(follow, 0))
        // Carol follows u1 without being followed back, so her row offers follow, while Bob and u1
        // follow each other.
        assertEquals(listOf(a.getString(R.string.follow), a.getString(R.string.followed_each_other)), listOf(label(funs, 0), label(funs, 1)))

        follow.tapRow(0, R.id.followTV)
        waitFor("unfollow Bob") { label(follow, 0) == a.getString(R.string.follow) }
        // Unfollowing Bob leaves u1 following nobody, and the second tap restores the record.
        assertEquals(emptySet<String>(), follows("u1"))
        follow.tapRow(0, R.id.followTV)
        waitFor("follow Bob again") { label(follow, 0) == a.getString(R.string.followed) }
        assertEquals(setOf("u2"), follows("u1"))

        funs.tapRow(0, R.id.followTV)
        // Following Carol back turns her fan row into a mutual follow and adds u3 to u1's follows.
        waitFor("follow Carol back") { label(funs, 0) == a.getString(R.string.followed_each_other) }
        assertEquals(setOf("u2", "u3"), follows("u1"))

        // A row tap opens the homepage of that row's user, with the user's code in USER_ID: Bob
        // (u2) here and Carol (u3) in the fans list.
        follow.tapRow(0)
        val bob = nextStarted(a)
        assertEquals(UserHomepageActivity::class.java.name, bob.component!!.className)
        assertEquals("u2", bob.getStringExtra("USER_ID"))
        funs.tapRow(0)
        assertEquals("u3", nextStarted(a).getStringExtra("USER_ID"))
    }
}
