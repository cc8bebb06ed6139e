/*
 * Searches for e, pages through the results, opens one, then searches text with no matches and
 * clears the box. The clear icon shows once the box has text and returns to GONE after clearing.
 */
package com.bratanor.yingxue.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ui.video.VideoDetailActivity
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchTest : AppTestBase() {

    @Test
    fun searchPagesClearsAndOpensResult() {
        val search = launch<SearchActivity>()
        search.contentET.setText("e")
        assertEquals(View.VISIBLE, search.clearIV.visibility)
        search.contentET.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("first page") { search.recyclerRV.rows() == 10 }
        // The first page holds ten ids in descending order; id 4 does not appear.
        assertEquals(listOf(12, 11, 10, 9, 8, 7, 6, 5, 3, 2), search.recyclerRV.ids())
        // load more keeps paging the last submitted query, not the edited text
        search.contentET.setText("zzz")
        // settle moves the clock on so the load-more animation completes; the second page adds one
        // row, id 1.
        search.refreshSRL.autoLoadMore()
        settle("second page") { search.recyclerRV.rows() == 11 }
        assertEquals(1, search.recyclerRV.ids().last())
        // Row 1 holds id 11, which is passed on as VIDEO_ID.
        search.recyclerRV.tapRow(1)
        assertEquals(11, nextStarted(search).getIntExtra("VIDEO_ID", 0))
        // Submitting now sends zzz, which matches nothing, empties the list and shows a toast.
        search.contentET.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("empty result") { search.recyclerRV.rows() == 0 }
        assertEquals(search.getString(R.string.found_no_relative_video), lastToast())
        search.clearIV.performClick()
        assertEquals("", search.contentET.text.toString())
        assertEquals(View.GONE, search.clearIV.visibility)
    }
}
