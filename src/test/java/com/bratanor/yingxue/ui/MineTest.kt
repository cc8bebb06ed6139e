/*
 * Exercises the profile tab of MainActivity, logged out and logged in, along with cache cleaning
 * and the About screen. The mine helper launches MainActivity and switches to item4, and opens
 * clicks an entry and returns the class of the activity it started. Logged out, the gated entries
 * must only toast; signed in as u1, the header shows that account and the entries open their
 * screens.
 */
package com.bratanor.yingxue.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MineTest : AppTestBase() {

    /**
     * Every tab test starts from item4 of the bottom navigation, where these profile entries live.
     */
    private fun mine() = launch<MainActivity>().also { showTab(it, R.id.item4) }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Fails if the click started no activity, because component is then missing.
     */
    private fun MainActivity.opens(id: Int): String {
        findViewById<View>(id).performClick()
        return nextStarted(this).component!!.className
    }

    @Test
    fun loggedOutShowsNotLoggedInAndAsksForLogin() {
        val main = mine()
        assertEquals(main.getString(R.string.not_login), main.text(R.id.usernameTV))
        // All six gated entries show login_first and start nothing. The user row opens
        // LoginActivity instead, and About opens without a login.
        for (id in listOf(R.id.collectLL, R.id.historyLL, R.id.followLL, R.id.feedbackLL, R.id.messageLL, R.id.contributeLL)) {
            main.findViewById<View>(id).performClick()
            assertEquals(main.getString(R.string.login_first), lastToast())
            assertNull(shadowOf(main).nextStartedActivity)
        }
        assertEquals(LoginActivity::class.java.name, main.opens(R.id.userLL))
        assertEquals(AboutUsActivity::class.java.name, main.opens(R.id.aboutLL))
    }

    @Test
    fun loggedInShowsUserAndOpensEntries() {
        signIn("u1")
        val main = mine()
        // With u1 signed in, the header shows that account's name and description, and the user
        // row opens UserInfoActivity rather than LoginActivity.
        assertEquals("Alice", main.text(R.id.usernameTV))
        assertEquals("Hi, I'm Alice", main.text(R.id.descTV))
        assertEquals(UserInfoActivity::class.java.name, main.opens(R.id.userLL))
        assertEquals(HistoryActivity::class.java.name, main.opens(R.id.historyLL))
        assertEquals(FeedBackActivity::class.java.name, main.opens(R.id.feedbackLL))
    }

    @Test
    fun clearCacheAfterConfirming() {
        val junk = File(RuntimeEnvironment.getApplication().cacheDir, "junk/big.bin")
        junk.parentFile!!.mkdirs()
        // 3 shl 20 is 3 × 1,048,576 = 3,145,728 bytes, enough for the cache label to read in MB
        // once it has been measured.
        junk.writeBytes(ByteArray(3 shl 20))
        val main = mine()
        waitFor("cache size") { main.text(R.id.cacheTV).endsWith("MB") }
        main.findViewById<View>(R.id.cleanLL).performClick()
        // Cleaning starts only from the dialog's confirm button. Afterwards the whole junk
        // directory is gone and the label no longer ends in MB.
        ShadowDialog.getLatestDialog().tap(main.getString(R.string.confirm))
        waitFor("cleaned") { lastToast() == main.getString(R.string.cleaned) }
        assertFalse(junk.parentFile!!.exists())
        waitFor("new size") { !main.text(R.id.cacheTV).endsWith("MB") }
    }

    @Test
    fun aboutShowsAndBackFinishes() {
        val about = launch<AboutUsActivity>()
        assertTrue(about.findViewById<View>(R.id.backIB).isShown)
        about.findViewById<View>(R.id.backIB).performClick()
        // The back button finishes the About screen.
        assertTrue(about.isFinishing)
    }

    private fun Dialog.tap(text: String) = window!!.decorView.withText(text)!!.performClick()
}
