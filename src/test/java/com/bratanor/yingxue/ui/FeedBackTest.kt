package com.bratanor.yingxue.ui

import android.view.View
import android.widget.EditText
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedBackTest : AppTestBase() {

    @Test
    fun checksFieldsThenSendsAndCloses() {
        signIn("u2")
        val screen = launch<FeedBackActivity>()
        val submit = screen.findViewById<View>(R.id.submitTV)
        submit.performClick()
        assertEquals(screen.getString(R.string.fill_feedback_title_plz), lastToast())
        screen.findViewById<EditText>(R.id.titleET).setText("Crash on upload")
        submit.performClick()
        assertEquals(screen.getString(R.string.fill_feedback_content_plz), lastToast())
        screen.findViewById<EditText>(R.id.contentET).setText("The app closes at 50%")
        submit.performClick()
        waitFor("sent") { screen.isFinishing }
        val sent = server.feedback.single()
        assertEquals(listOf("u2", "Crash on upload", "The app closes at 50%"), listOf(sent.usercode, sent.title, sent.remake))
        assertEquals(screen.getString(R.string.thx_feedback), lastToast())
    }
}
