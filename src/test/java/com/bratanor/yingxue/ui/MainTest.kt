/*
 * Checks MainActivity's bottom navigation, its version check against the stub server and its
 * back-press guard. The version test launches twice. At the server's starting version no dialog
 * may appear; after server.vercode is raised to 2, the update dialog opens a view intent for the
 * APK on the stub server's origin.
 */
package com.bratanor.yingxue.ui

import android.content.Intent
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ui.category.CategoryFragment
import com.bratanor.yingxue.ui.dynamic.DynamicFragment
import com.bratanor.yingxue.ui.home.HomeFragment
import com.bratanor.yingxue.ui.mine.MineFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class MainTest : AppTestBase() {

    @Test
    fun bottomNavigationShowsEachTab() {
        val main = launch<MainActivity>()
        val nav = main.findViewById<BottomNavigationView>(R.id.navigationBNV)
        // The order starts on item2 and ends on item1, so every selection is a change and the home
        // tab returns last. Each step expects exactly one visible fragment, of the listed class.
        val tabs = listOf(R.id.item2 to CategoryFragment::class, R.id.item3 to DynamicFragment::class,
            R.id.item4 to MineFragment::class, R.id.item1 to HomeFragment::class)
        for ((item, kind) in tabs) {
            nav.selectedItemId = item
            idle()
            val shown = main.supportFragmentManager.fragments.filter { it.isVisible }
            assertEquals(listOf(kind), shown.map { it::class })
        }
    }

    @Test
    fun updateDialogOnlyWhenServerVersionIsHigher() {
        launch<MainActivity>()
        // Waiting for the logged reply means the version check has run, so the null dialog below
        // really shows that no dialog was raised.
        waitFor("version reply") { ShadowLog.getLogs().any { "最新: 1" in it.msg } }
        assertNull(ShadowDialog.getLatestDialog())
        server.vercode = 2
        val main = launch<MainActivity>()
        waitFor("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        dialog.withText(main.getString(R.string.found_new_version))!!
        // tapText climbs from the label to its nearest clickable parent, since the click listener
        // may sit on a wrapper view.
        dialog.tapText(main.getString(R.string.update))
        val open = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(server.origin() + "/yingxue/app.apk", open.dataString)
    }

    @Test
    fun firstBackPressOnlyAsksAgain() {
        val main = launch<MainActivity>()
        main.onBackPressed()
        // A single back press only shows the toast, and the activity must keep running.
        assertEquals(main.getString(R.string.press_again_exit), lastToast())
        assertFalse(main.isFinishing)
    }
}
