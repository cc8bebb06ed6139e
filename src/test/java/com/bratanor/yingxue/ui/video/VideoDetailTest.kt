/*
 * Tests the video detail screen. Opened from the home list, it plays the video, shows the comment
 * count, stores a history entry and hands the like and play counts back to the home row. Its
 * description tab shows the video, favourites it, follows the uploader, shares it, opens the
 * uploader's page and recommends other videos of the same category. Like and dislike exclude each
 * other, and when signed out every action only asks for sign-in. The intent overload of open waits
 * for a title, and the id overload also waits for the uploader's name. icon reads the resource a
 * drawable was built from through Robolectric's shadow, and playing reads the text of the player
 * view's first child.
 */
package com.bratanor.yingxue.ui.video

import com.bratanor.yingxue.ui.*
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ui.MainActivity
import com.bratanor.yingxue.ui.UserHomepageActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.tencent.liteav.demo.play.SuperPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class VideoDetailTest : AppTestBase() {

    private fun open(intent: Intent): VideoDetailActivity {
        val a = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
        // The view may not exist yet and its text may be empty; the safe calls and == true turn
        // both cases into false instead of throwing.
        waitFor("detail") { a.findViewById<TextView>(R.id.titleTV)?.text?.isNotEmpty() == true }
        return a
    }

    private fun open(id: Int) = open(Intent().putExtra("VIDEO_ID", id)).also { a ->
        waitFor("loaded") { a.desc().findViewById<TextView>(R.id.userTV).text.isNotEmpty() }
    }

    private fun VideoDetailActivity.desc() = page<DescFragment>()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    private fun player(a: Activity) = a.findViewById<SuperPlayerView>(R.id.playerSPV)
    private fun playing(a: Activity) = (player(a).getChildAt(0) as TextView).text.toString()

    @Test
    fun detailFromHomePlaysAddsHistoryAndHandsBack() {
        signIn("u1")
        val main = launch<MainActivity>()
        val home = main.findViewById<RecyclerView>(R.id.recyclerRV)
        val srl = main.findViewById<SmartRefreshLayout>(R.id.refreshSRL).apply { autoRefresh() }
        // Waits for the whole first page of ten and for the refresh to end, so the tap below lands
        // on a settled list.
        settle("home list") { home.rows() == 10 && srl.state == RefreshState.None }
        // Row 9 is video 3, as the row check at the end shows, and the intent it starts is used to
        // build the detail screen.
        home.tapRow(9)
        val started = nextStarted(main)
        val a = open(started)
        assertEquals(1, player(a).playState)
        // The player gets the video's own address, seed3 for video 3.
        assertTrue(playing(a).endsWith("seed3.mp4"))
        // The second tab's title carries the comment count, which is zero for video 3.
        assertEquals("${a.getString(R.string.comment)}(0)", a.findViewById<ViewPager>(R.id.containerVP).adapter!!.getPageTitle(1))
        waitFor("history entry") { server.history.any { it.usercode == "u1" && it.homeid == 3 } }
        a.desc().tap(R.id.likeLL)
        waitFor("like") { a.desc().findViewById<TextView>(R.id.likeNumTV).text == "1" }
        // Going back sets RESULT_OK. The result is passed to the home screen by hand because the
        // two activities were built separately, and idle lets it take effect.
        a.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        shadowOf(main).receiveResult(started, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        idle()
        val row = (home.adapter as BaseQuickAdapter<*, *>).getItem(9) as VideoDetail
        // The home row now shows video 3 with one like and a play count of 31.
        assertEquals(listOf(3, 1, 31), listOf(row.id, row.dzsl, row.play))
    }

    @Test
    fun descTabShowsInfoAndActs() {
        signIn("u1")
        val a = open(3)
        val d = a.desc()
        assertEquals("My cat meets the vacuum", d.findViewById<TextView>(R.id.titleTV).text)
        assertEquals("Carol", d.findViewById<TextView>(R.id.userTV).text)
        assertEquals(a.getString(R.string.play_num, 31), d.findViewById<TextView>(R.id.playNumTV).text)

        d.tap(R.id.collectLL)
        // Favouriting switches the star icon once the server has answered, and the record is
        // stored.
        waitFor("favourite") { d.icon(R.id.collectIV) == R.drawable.ic_stared }
        assertTrue(server.favourites.any { it.usercode == "u1" && it.homeid == 3 })
        // The latest toast is checked through its view for the collected text.
        assertTrue(ShadowToast.getLatestToast().view!!.withText(a.getString(R.string.collected)) != null)

        d.tap(R.id.followTV)
        waitFor("follow") { d.findViewById<TextView>(R.id.followTV).text == a.getString(R.string.followed) }
        // u1 now follows Carol, the uploader.
        assertTrue(server.follows.any { it.folluser == "u1" && it.usercode == "u3" })

        d.tap(R.id.shareLL)
        val share = nextStarted(a)
        // Sharing starts a chooser that wraps an ACTION_SEND intent whose text contains the
        // video's address. videos[2] is the third seeded video, id 3.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(server.videos[2].address))

        d.tap(R.id.portraitIV)
        // The avatar opens the uploader's homepage.
        val user = nextStarted(a)
        assertEquals(UserHomepageActivity::class.java.name, user.component!!.className)
        assertEquals("u3", user.getStringExtra("USER_ID"))

        // Same category (c21), not this video: only video 9.
        val recs = d.findViewById<RecyclerView>(R.id.recyclerRV)
        waitFor("recommended") { recs.rows() == 1 }
        recs.tapRow(0)
        val next = nextStarted(a)
        // The recommended row's intent carries video 9.
        assertEquals(9, next.getIntExtra("VIDEO_ID", -1))
        // The passed summary plays at once, even when the full detail never loads.
        server.videos.removeIf { it.Id == 9 }
        // The intent overload waits only for a title, which must then come from the passed
        // summary.
        val b = open(next)
        assertTrue(playing(b).endsWith("seed9.mp4"))
    }

    @Test
    fun likeAndDislikeExcludeEachOther() {
        signIn("u1")
        // u1 liked video 2 in the seed.
        val d = open(2).desc()
        fun state() = listOf(d.icon(R.id.likeIV), d.icon(R.id.dislikeIV), d.findViewById<TextView>(R.id.likeNumTV).text.toString())
        fun liked() = server.likes.any { it.usercode == "u1" && it.homeid == 2 }
        fun disliked() = server.dislikes.any { it.usercode == "u1" && it.homeid == 2 }
        // Starting state: liked, not disliked, with one like counted.
        assertEquals(listOf(R.drawable.ic_liked, R.drawable.ic_dislike, "1"), state())

        // A dislike clears u1's like both on screen and on the server, dropping the count to 0.
        d.tap(R.id.dislikeLL)
        waitFor("dislike") { state() == listOf(R.drawable.ic_like, R.drawable.ic_disliked, "0") }
        waitFor("dislike stored") { disliked() && !liked() }

        // A like in turn clears the dislike.
        d.tap(R.id.likeLL)
        waitFor("like") { state() == listOf(R.drawable.ic_liked, R.drawable.ic_dislike, "1") }
        waitFor("like stored") { liked() && !disliked() }

        // Tapping like or dislike a second time takes that mark away.
        d.tap(R.id.likeLL)
        waitFor("unlike") { state() == listOf(R.drawable.ic_like, R.drawable.ic_dislike, "0") }
        assertFalse(liked())
        d.tap(R.id.dislikeLL)
        waitFor("dislike again") { d.icon(R.id.dislikeIV) == R.drawable.ic_disliked }
        d.tap(R.id.dislikeLL)
        waitFor("undislike") { d.icon(R.id.dislikeIV) == R.drawable.ic_dislike }
        assertFalse(disliked())
        assertEquals("0", d.findViewById<TextView>(R.id.likeNumTV).text.toString())
    }

    @Test
    fun loggedOutActionsAskForLogin() {
        // Signed out, on video 1.
        val a = open(1)
        val d = a.desc()
        // Sizes of every server record list that the actions could touch.
        val before = listOf(server.likes.size, server.dislikes.size, server.favourites.size, server.follows.size, server.history.size)
        // Share is also refused without sign-in, and each tap shows the login_first toast.
        for (id in listOf(R.id.likeLL, R.id.dislikeLL, R.id.collectLL, R.id.followTV, R.id.shareLL)) {
            d.tap(id)
            assertEquals(a.getString(R.string.login_first), lastToast())
        }
        // Lets pending work run so that a late request or a started activity would be seen.
        idle()
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(before, listOf(server.likes.size, server.dislikes.size, server.favourites.size, server.follows.size, server.history.size))
        // The like icon stays unset.
        assertEquals(R.drawable.ic_like, d.icon(R.id.likeIV))
    }
}
