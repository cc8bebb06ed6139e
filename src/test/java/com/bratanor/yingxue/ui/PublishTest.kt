/*
 * Walks PublishActivity from a local video file to a posted video. The retriever shadow supplies a
 * frame and a duration for the file path, from which the screen shows a cover and a length. Each
 * publish tap is checked against the next missing field, and a valid publish uploads both the
 * video and the cover before the video record is posted. The second test shows that a failed
 * category request leaves the category popup unavailable.
 */
package com.bratanor.yingxue.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.ui.publish.PublishActivity
import com.bratanor.yingxue.ui.publish.PublishViewModel
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_publish.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

class PublishTest : AppTestBase() {

    @Test
    fun checksThenUploadsVideoAndCoverAndPosts() {
        signIn("u1")
        val app = RuntimeEnvironment.getApplication()
        // A 4096-byte file with known contents lets the last check compare the uploaded bytes
        // exactly.
        val video = File.createTempFile("clip", ".mp4", app.cacheDir).apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)
        // For this path the shadow retriever returns a 90x160 frame and a duration of 65000 ms.
        // That is 65 s, shown as 01:05, and the cover keeps the frame's 160 px height.
        ShadowMediaMetadataRetriever.addFrame(video.path, 1, frame)
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
        val pub = launch<PublishActivity>(Intent(app, PublishActivity::class.java).putExtra("PATH", video.path))
        assertEquals("01:05", pub.durationTV.text.toString())
        assertEquals(160, (pub.coverIV.drawable as BitmapDrawable).bitmap.height)

        fun publishSays(message: Int) {
            pub.publishTV.performClick()
            assertEquals(pub.getString(message), lastToast())
        }
        // The order is description, then title, then category, then title length.
        publishSays(R.string.fill_video_desc_plz)
        pub.descET.setText("A dog on a board")
        publishSays(R.string.fill_video_title_plz)
        pub.titleET.setText("Skate")
        publishSays(R.string.choose_video_category_plz)
        // The category popup needs the ViewModel's list, so the test waits for it before tapping.
        val vm = ViewModelProvider(pub).get(PublishViewModel::class.java)
        waitFor("categories") { vm.categoryList.value != null }
        pub.categoryTV.performClick()
        val level = shadowOf(app).latestPopupWindow.contentView
        // Row 1 of the first level, then row 0 of the second, picks Pets, saved as classcode c21.
        level.findViewById<RecyclerView>(R.id.recycler1).tapRow(1)
        level.findViewById<RecyclerView>(R.id.recycler2).tapRow(0)
        assertEquals("Pets", pub.categoryTV.text.toString())
        // Skate has 5 characters and is rejected; Skater, with 6, goes through.
        publishSays(R.string.title_too_short)

        pub.titleET.setText("Skater")
        pub.publishTV.performClick()
        // The QMUI tip dialog must already be showing right after the tap, before the publish
        // finishes.
        assertTrue(ShadowDialog.getLatestDialog() is QMUITipDialog && ShadowDialog.getLatestDialog().isShowing)
        waitFor("publish") { pub.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(pub).resultCode)
        val v = server.videos.last()
        assertEquals(listOf("Skater", "A dog on a board", "c21", "u1", 1), listOf(v.title, v.remake, v.classcode, v.subuser, v.portrait))
        // Keys under yingxue/seed existed before the test. The remaining keys, each prefixed with
        // the bucket URL, must be exactly the new video's address and cover.
        val keys = server.uploads.keys.filterNot { it.startsWith("yingxue/seed") }
        assertEquals(setOf(v.address, v.cover), keys.map { "https://media-bucket.example/$it" }.toSet())
        assertTrue(v.address.endsWith(".mp4") && v.cover.endsWith(".jpg"))
        // Taking the key back out of the address lets the test compare the stored video bytes with
        // the source file.
        assertArrayEquals(video.readBytes(), server.uploads[v.address.substringAfter(".example/")])
    }

    @Test
    fun categoryOpensNothingWithoutItsList() {
        // The server is down before launch, so the category request fails; the first toast marks
        // that, and the category tap then opens no popup.
        serverDown()
        val app = RuntimeEnvironment.getApplication()
        val video = File.createTempFile("clip", ".mp4", app.cacheDir)
        val pub = launch<PublishActivity>(Intent(app, PublishActivity::class.java).putExtra("PATH", video.path))
        waitFor("the failed request") { ShadowToast.shownToastCount() > 0 }
        pub.categoryTV.performClick()
        assertNull(shadowOf(app).latestPopupWindow)
    }
}
