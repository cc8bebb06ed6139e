/*
 * Checks UserHomepageActivity: the profile counts, paging of a user's uploads, following, the
 * logged-out guard and the portrait image screen. open launches the page for a USER_ID and waits
 * for the name to fill, which marks the profile reply as handled. Follow taps must keep the label
 * and the server's follows list in step. The portrait test stores a real PNG on the stub server so
 * that both the homepage and ImageActivity load it.
 */
package com.bratanor.yingxue.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.stub.StubServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class UserHomepageTest : AppTestBase() {

    private fun open(user: String): UserHomepageActivity {
        val a = launch<UserHomepageActivity>(Intent().putExtra("USER_ID", user))
        // A non-empty userTV is the sign that the profile reply has arrived.
        waitFor("profile") { a.findViewById<TextView>(R.id.userTV).text.isNotEmpty() }
        return a
    }

    private fun UserHomepageActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileAndUploadsWithRefreshAndLoadMore() {
        // Eight more uploads for u2, ids 13 to 20, bring u2 to twelve, more than one page of ten.
        for (i in 13..20) server.videos.add(StubServer.Video().apply {
            Id = i; title = "Clip $i"; address = "a$i.mp4"; size = "1.0MB"; remake = ""; classcode = "c11"
            subuser = "u2"; cover = ""; scsj = "2024-01-01T10:00:00"
        })
        signIn("u1")
        val a = open("u2")
        assertEquals("Bob", a.text(R.id.titleTV))
        // Bob's profile shows one followed account and one fan.
        assertEquals(a.getString(R.string.follow_format, "1"), a.text(R.id.followNumTV))
        assertEquals(a.getString(R.string.funs_format, "1"), a.text(R.id.funsNumTV))
        val list = a.findViewById<RecyclerView>(R.id.recyclerRV)
        waitFor("uploads") { list.rows() == 10 }
        val srl = a.findViewById<SmartRefreshLayout>(R.id.refreshSRL)
        // Loading more adds the remaining two rows; refreshing then drops back to the first page
        // of ten.
        srl.pull(more = true)
        waitFor("all 12 uploads") { list.rows() == 12 }
        srl.pull(more = false)
        waitFor("first page again") { list.rows() == 10 }
    }

    @Test
    fun followAndUnfollow() {
        signIn("u1")
        val a = open("u3")
        val follow = a.findViewById<TextView>(R.id.followTV)
        assertEquals(a.getString(R.string.add_follow), follow.text)
        // Each tap goes to the server, and after each one the label and the follows list must
        // agree for follower u1 and user u3.
        follow.performClick()
        waitFor("followed") { follow.text == a.getString(R.string.followed) }
        assertTrue(server.follows.any { it.folluser == "u1" && it.usercode == "u3" })
        follow.performClick()
        waitFor("unfollowed") { follow.text == a.getString(R.string.add_follow) }
        assertFalse(server.follows.any { it.folluser == "u1" && it.usercode == "u3" })
    }

    @Test
    fun loggedOutFollowAsksForLogin() {
        val a = open("u3")
        // The follow count is taken before the tap and compared after idle, showing that the
        // logged-out tap sent no request.
        val count = server.follows.size
        a.findViewById<TextView>(R.id.followTV).performClick()
        assertEquals(a.getString(R.string.login_first), lastToast())
        idle()
        assertEquals(count, server.follows.size)
    }

    @Test
    fun portraitOpensImageScreenWhichShowsAndCloses() {
        // A real 4x4 PNG, so the image loader can decode what the stub server returns.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        server.uploads["p/bob.png"] = png.toByteArray()
        // Pointing u2's headpir at the stub origin makes both the portrait and ImageActivity load
        // these bytes.
        server.users.first { it.code == "u2" }.headpir = server.origin() + "/p/bob.png"
        val a = open("u2")
        a.findViewById<ImageView>(R.id.portraitIV).performClick()
        val next = nextStarted(a)
        assertEquals(ImageActivity::class.java.name, next.component!!.className)
        // The full image URL is passed to ImageActivity as the IMG extra.
        assertEquals(server.origin() + "/p/bob.png", next.getStringExtra("IMG"))

        val img = launch<ImageActivity>(next)
        val pv = img.findViewById<ImageView>(R.id.imgPV)
        // Waits until the drawable is no longer the img_default resource, meaning the loaded image
        // has replaced it.
        waitFor("image") { pv.drawable != null && shadowOf(pv.drawable).createdFromResId != R.drawable.img_default }
        pv.performClick()
        assertTrue(img.isFinishing)
        // A second launch tests the back button on its own, because the first screen has already
        // finished.
        val again = launch<ImageActivity>(next)
        again.findViewById<View>(R.id.backIB).performClick()
        assertTrue(again.isFinishing)
    }
}
