// Start driver: plays the Android host's part for a start of the app under Robolectric. It starts the
// stub server, points the app at it (system property yingxue.server), launches SplashActivity the way
// the launcher would (App.onCreate runs first), starts the activity the splash asks for, then, once
// the first cover has loaded, saves a picture of the screen to target/start.png and prints which
// activity is showing.
// Run it with the README's start command; it is not one of the tests.
package com.bratanor.yingxue.stub

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = StubServer.start(0)
        System.setProperty("yingxue.server", server.origin())
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val deadline = System.currentTimeMillis() + 20_000
            fun waitUntil(done: () -> Boolean) {
                while (!done() && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                    Thread.sleep(50)
                }
            }
            var next: Intent? = null
            waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
            val started = checkNotNull(next) { "SplashActivity started no activity" }
            val activity = Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerRV)
            waitUntil { (list?.adapter?.itemCount ?: 0) > 1 }
            // Then until the first row's cover has come from the bucket in place of its placeholder.
            val cover = { list?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.coverIV)?.drawable }
            waitUntil { cover()?.let { shadowOf(it).createdFromResId != R.drawable.img_default } == true }
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            decor.draw(android.graphics.Canvas(bitmap))
            val png = File("target/start.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Showing ${activity.javaClass.simpleName}, home list rows: ${list?.adapter?.itemCount}, picture: ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
