package com.bratanor.yingxue.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bratanor.yingxue.R
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.stub.StubServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The view showing exactly [text] in this tree, or null. */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
    else -> null
}

/** Clicks the view showing [text], or its nearest clickable parent. */
fun View.tapText(text: String) {
    var v: View = withText(text)!!
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

/** Like waitFor, but moves the clock on so refresh animations and delays run. */
fun AppTestBase.settle(what: String, done: () -> Boolean) =
    waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

/** Selects the bottom navigation's [item] and lets the tab show. */
fun AppTestBase.showTab(main: MainActivity, item: Int) {
    main.findViewById<BottomNavigationView>(R.id.navigationBNV).selectedItemId = item
    idle()
}

/** Adds [n] videos with ids from 100 up. */
fun StubServer.addVideos(n: Int, classcode: String, subuser: String) = repeat(n) { i ->
    videos += StubServer.Video().apply {
        Id = 100 + i; title = "Extra clip $i"; address = ""; size = "1MB"; remake = ""; cover = ""
        this.classcode = classcode; this.subuser = subuser; scsj = "2024-01-01T10:00:00"
    }
}

/** Lets the latest dialog or bottom sheet lay out its items, then taps the one showing [text]. */
fun tapInSheet(text: String) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    ShadowDialog.getLatestDialog().window!!.decorView.tapText(text)
}

/** Types [text] into the input popup on screen and submits it; returns the popup's hint. */
fun submitInput(text: String): String {
    val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    val et = pop.contentView.findViewById<EditText>(R.id.commentET)
    et.setText(text)
    pop.contentView.findViewById<View>(R.id.submitTV).performClick()
    return et.hint.toString()
}

/** Lets the last pull settle, then pulls to load more or to refresh. */
fun SmartRefreshLayout.pull(more: Boolean) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    if (more) autoLoadMore() else autoRefresh()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
