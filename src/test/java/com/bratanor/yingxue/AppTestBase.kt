package com.bratanor.yingxue

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.stub.StubServer
import com.bratanor.yingxue.util.SPUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Each test gets a fresh stub server with its seed data, and the app pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("yingxue.server", server.origin())
    }

    @After
    fun stopServer() = server.stop()

    /** Signs in as a seeded user the way the login screen stores one. */
    fun signIn(code: String = "u1"): User {
        val json = Gson().toJson(server.users.first { it.code == code })
        App.user.value = SPUtil.setUser(Gson().fromJson(json, User::class.java))
        return App.user.value!!
    }

    /** Points the app at a port where nothing listens, so its requests fail. */
    fun serverDown() = System.setProperty("yingxue.server", "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort })

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, while requests run on their own threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    inline fun <reified A : Activity> launch(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /** The view of this activity's one fragment of type [F]. */
    inline fun <reified F : Fragment> FragmentActivity.page(): View =
        supportFragmentManager.fragments.filterIsInstance<F>().single().requireView()

    /** The next activity [from] starts, waiting for it. */
    fun nextStarted(from: Activity): Intent {
        var intent: Intent? = null
        waitFor("an activity to start") { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The text of the latest utilcodex ToastUtils toast, which shows a view rather than a text. */
    fun utilToast() = ShadowToast.getLatestToast().view.findViewById<android.widget.TextView>(android.R.id.message).text.toString()

    fun RecyclerView.rows(): Int = (adapter as BaseQuickAdapter<*, *>).data.size

    fun RecyclerView.ids() = (adapter as BaseQuickAdapter<*, *>).data.map { (it as VideoDetail).id }

    /** Lays the list out so its rows exist, then taps the view [id] in row [pos] (or the row itself). */
    fun RecyclerView.tapRow(pos: Int, id: Int = View.NO_ID) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        val row = findViewHolderForAdapterPosition(pos)!!.itemView
        (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
    }
}
