/*
 * Tests UserInfoActivity's edits for the signed-in user u1: name and description, portrait,
 * logout, phone binding and WeChat binding. Saved changes are checked in three places: the
 * server's user record, App.user and the user stored by SPUtil. The portrait test answers the
 * picker and the crop screen with results by hand, then checks the stored upload and the saved
 * URL. Dialog steps are driven through the dialog's own text and views.
 */
package com.bratanor.yingxue.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.util.SPUtil
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class UserInfoTest : AppTestBase() {

    /**
     * A getter, so each use reads the server's current u1 record and sees changes saved during the
     * test.
     */
    private val alice get() = server.users.first { it.code == "u1" }

    private fun UserInfoActivity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Fails if the dialog shows no view with this text.
     */
    private fun Dialog.tap(text: String) = window!!.decorView.withText(text)!!.performClick()

    @Test
    fun editNameAndDescription() {
        signIn("u1")
        val info = launch<UserInfoActivity>()
        val name = info.findViewById<EditText>(R.id.usernameET)
        assertEquals("Alice", name.text.toString())
        name.setText("Alicia")
        info.findViewById<EditText>(R.id.descET).setText("Cooking and travel")
        // The save must reach the server record, App.user and the user saved by SPUtil, then close
        // the screen with a success toast.
        info.tap(R.id.saveTV)
        waitFor("saved") { info.isFinishing }
        assertEquals("Alicia", alice.name)
        assertEquals("Cooking and travel", alice.remake)
        assertEquals("Alicia", App.user.value!!.name)
        assertEquals("Alicia", SPUtil.getUser()!!.name)
        assertEquals(info.getString(R.string.edit_success), lastToast())
    }

    @Test
    fun portraitIsCroppedUploadedAndSaved() {
        signIn("u1")
        // Storage permissions are granted before launch, because the next step expects the
        // portrait tap to start a picker intent directly.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = launch<UserInfoActivity>()
        info.tap(R.id.portraitLL)
        val pick = nextStarted(info)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = File(info.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Returning a file Uri as the pick result makes the activity start UCrop, and the crop
        // output Uri is read from that intent.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = nextStarted(info)
        val out = UCrop.getOutput(crop)!!
        val cropped = byteArrayOf(4, 5, 6, 7)
        // The cropped bytes are written to the crop output path, so the upload must carry exactly
        // these four bytes.
        File(out.path!!).writeBytes(cropped)
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
        waitFor("upload") { lastToast() == info.getString(R.string.portrait_upload_success) }
        // Only one key outside yingxue/seed may exist: the uploaded portrait, stored under
        // yingxue/ as a .jpg.
        val key = server.uploads.keys.single { !it.startsWith("yingxue/seed") }
        assertTrue(key.startsWith("yingxue/") && key.endsWith(".jpg"))
        assertArrayEquals(cropped, server.uploads[key])
        // The upload alone does not change headpir. Only saveTV does, after which it holds the
        // bucket URL for that key in both the server record and App.user.
        info.tap(R.id.saveTV)
        waitFor("saved") { info.isFinishing }
        assertEquals("https://media-bucket.example/$key", alice.headpir)
        assertEquals(alice.headpir, App.user.value!!.headpir)
    }

    @Test
    fun logoutAfterConfirming() {
        signIn("u1")
        val info = launch<UserInfoActivity>()
        info.tap(R.id.logoutIB)
        // Logout runs only after the dialog's confirm. It clears App.user and the saved user, then
        // closes the screen.
        ShadowDialog.getLatestDialog().tap(info.getString(R.string.confirm))
        idle()
        assertNull(App.user.value)
        assertNull(SPUtil.getUser())
        assertTrue(info.isFinishing)
    }

    @Test
    fun bindPhoneWithCode() {
        // The phone is cleared before signIn, so the signed-in account starts with no phone bound.
        alice.phone = ""
        signIn("u1")
        val info = launch<UserInfoActivity>()
        info.tap(R.id.bindPhoneLL)
        val dialog = ShadowDialog.getLatestDialog()
        val confirm = info.getString(R.string.confirm)
        // Confirm is pressed first with both fields empty, then with only a phone. Each time a
        // toast names the missing field and the dialog stays open.
        dialog.tap(confirm)
        assertEquals(info.getString(R.string.fill_phone_plz), lastToast())
        dialog.findViewById<EditText>(R.id.phoneET).setText("13900000042")
        dialog.tap(confirm)
        assertEquals(info.getString(R.string.fill_verify_plz), lastToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.sendTV).performClick()
        idle()
        // Sending the code disables the send button. With a code entered, confirm closes the
        // dialog, and the bind then finishes in the background.
        assertFalse(dialog.findViewById<View>(R.id.sendTV).isEnabled)
        dialog.findViewById<EditText>(R.id.codeET).setText("1234")
        dialog.tap(confirm)
        assertFalse(dialog.isShowing)
        waitFor("bound") { App.user.value!!.phone == "13900000042" }
        assertEquals("13900000042", alice.phone)
        assertEquals("13900000042", info.findViewById<TextView>(R.id.bindingPhoneTV).text.toString())
        assertEquals(info.getString(R.string.bind_success), lastToast())
    }

    @Test
    fun bindWechat() {
        signIn("u1")
        val info = launch<UserInfoActivity>()
        info.tap(R.id.bindWechatLL)
        // One confirm binds a WeChat id, which is copied to both the server record and the saved
        // user.
        ShadowDialog.getLatestDialog().tap(info.getString(R.string.confirm))
        waitFor("bound") { App.user.value!!.wxid.isNotEmpty() }
        assertEquals("wx-stand-in-1", alice.wxid)
        assertEquals("wx-stand-in-1", SPUtil.getUser()!!.wxid)
    }
}
