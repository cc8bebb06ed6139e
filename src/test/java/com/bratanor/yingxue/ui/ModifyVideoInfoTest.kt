/*
 * Opens ModifyVideoInfoActivity the way the uploads list does. It then checks that the fields
 * prefill, that the two-level category popup works, that save validation runs in order, and what
 * is saved. openModify captures the intent from ContributeListActivity and builds the activity
 * from it. It then waits either for the category list, read by reflection, or for the failure
 * toast when the server is down. Saving must update the server's video record and return the
 * edited VideoDetail as the result.
 */
package com.bratanor.yingxue.ui

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.VideoDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ModifyVideoInfoTest : AppTestBase() {

    /** Opens the modify screen for my newest video the way My uploads does, once its categories are in (or failed). */
    private fun openModify(categoriesArrive: Boolean = true): ModifyVideoInfoActivity {
        signIn("u1")
        val list = launch<ContributeListActivity>()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerRV)
        // u1's list shows four uploads; row 0 is the video edited in these tests, id 10 on the
        // server.
        waitFor("my videos") { rv.rows() == 4 }
        rv.tapRow(0, R.id.operateIB)
        tapInSheet(list.getString(R.string.modify_video_info))
        val next = nextStarted(list)
        // serverDown comes after the list has loaded and the intent was captured, so only the
        // modify screen's own requests fail.
        if (!categoriesArrive) serverDown()
        // The toast count is taken before the activity is built, so the wait reacts to the new
        // failure toast and not to an older one.
        val toasts = ShadowToast.shownToastCount()
        val a = Robolectric.buildActivity(ModifyVideoInfoActivity::class.java, next).setup().get()
        if (!categoriesArrive) {
            waitFor("the failed request") { ShadowToast.shownToastCount() > toasts }
            return a
        }
        // mCategoryList is private, so it is read by reflection; it becoming non-null marks the
        // category reply as handled before any category tap.
        val categories = ModifyVideoInfoActivity::class.java.getDeclaredField("mCategoryList").apply { isAccessible = true }
        waitFor("categories") { categories.get(a) != null }
        return a
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun savesTitleDescAndCategory() {
        val a = openModify()
        // The fields start filled from the passed video: its title, a description built from that
        // title, and its category name.
        assertEquals("Office prank gone right", a.text(R.id.titleET))
        assertEquals("About: Office prank gone right", a.text(R.id.descET))
        assertEquals("Comedy", a.text(R.id.categoryTV))

        a.findViewById<TextView>(R.id.categoryTV).performClick()
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // Row 2 of the first level, then row 0 of the second, picks Phones, saved as classcode
        // c31. Picking a category also closes the popup.
        pop.contentView.findViewById<RecyclerView>(R.id.recycler1).tapRow(2)
        idle()
        pop.contentView.findViewById<RecyclerView>(R.id.recycler2).tapRow(0)
        assertEquals("Phones", a.text(R.id.categoryTV))
        assertFalse(pop.isShowing)

        a.findViewById<EditText>(R.id.titleET).setText("Office prank, the sequel")
        a.findViewById<EditText>(R.id.descET).setText("Part two")
        a.findViewById<TextView>(R.id.publishTV).performClick()
        waitFor("save") { a.isFinishing }
        val v = server.videos.first { it.Id == 10 }
        // The server record, the RESULT_OK result and the VIDEO_DETAIL extra must all carry the
        // edited title, description and category.
        assertEquals(listOf("Office prank, the sequel", "Part two", "c31"), listOf(v.title, v.remake, v.classcode))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val back = shadowOf(a).resultIntent.getSerializableExtra("VIDEO_DETAIL") as VideoDetail
        assertEquals(listOf(10, "Office prank, the sequel", "Part two", "Phones"), listOf(back.id, back.title, back.remake, back.classname))
        assertEquals(a.getString(R.string.edit_success), lastToast())
    }

    @Test
    fun categoryOpensNothingWithoutItsList() {
        // With the category request failed, tapping the category opens no popup.
        openModify(categoriesArrive = false).findViewById<TextView>(R.id.categoryTV).performClick()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun checksDescThenTitleThenLength() {
        val a = openModify()
        val title = a.findViewById<EditText>(R.id.titleET)
        val desc = a.findViewById<EditText>(R.id.descET)
        fun save(t: String, d: String): String? {
            title.setText(t)
            desc.setText(d)
            a.findViewById<TextView>(R.id.publishTV).performClick()
            idle()
            return lastToast()
        }
        // Checks run description first, then title, then length. Prank, 5 characters, is too
        // short, while Pranks, 6, saves. The category stays c22, the original Comedy, since it was
        // never changed.
        assertEquals(a.getString(R.string.fill_video_desc_plz), save(" ", " "))
        assertEquals(a.getString(R.string.fill_video_title_plz), save(" ", "desc"))
        assertEquals(a.getString(R.string.title_too_short), save("Prank", "desc"))
        assertFalse(a.isFinishing)

        save("Pranks", "desc")
        waitFor("save") { a.isFinishing }
        val v = server.videos.first { it.Id == 10 }
        assertEquals(listOf("Pranks", "desc", "c22"), listOf(v.title, v.remake, v.classcode))
    }
}
