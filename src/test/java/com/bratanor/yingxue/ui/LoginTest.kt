/*
 * Drives LoginActivity through phone-code login, blank-field validation and WeChat login. It
 * checks the toasts shown, the account the stub server holds, App.user and the user saved by
 * SPUtil. Each successful path ends by starting MainActivity, and a successful phone login also
 * finishes the login screen.
 */
package com.bratanor.yingxue.ui

import android.widget.EditText
import android.widget.TextView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTestBase() {

    /**
     * Shorthand lookups on the launched activity; performClick runs the click listener at once on
     * the test thread.
     */
    private fun LoginActivity.field(id: Int) = findViewById<EditText>(id)
    private fun LoginActivity.tap(id: Int) = findViewById<TextView>(id).performClick()

    @Test
    fun phoneLoginStoresUserAndOpensMain() {
        val login = launch<LoginActivity>()
        login.field(R.id.phoneET).setText("13900000009")
        // After idle the send reply has been handled, so the button must be disabled and show the
        // 60s countdown, with the success toast.
        login.tap(R.id.sendTV)
        idle()
        val send = login.findViewById<TextView>(R.id.sendTV)
        assertFalse(send.isEnabled)
        assertEquals("60s", send.text.toString())
        assertEquals(login.getString(R.string.verify_send_success), utilToast())
        login.field(R.id.codeET).setText("1234")
        login.tap(R.id.loginTV)
        // Login finishes asynchronously, so the test polls App.user. The server must then hold
        // exactly one account for this phone, and its token and code must match both the in-memory
        // user and the user saved by SPUtil.
        waitFor("login") { App.user.value != null }
        val stored = server.users.single { it.phone == "13900000009" }
        assertEquals(stored.token, App.user.value!!.token)
        assertEquals(stored.code, SPUtil.getUser()!!.code)
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun blankFieldsStopLoginAndSending() {
        val login = launch<LoginActivity>()
        // Validation runs in a fixed order. With no phone, both buttons ask for one. With a phone
        // but no code, login asks for the code. A country made only of a space stops sending.
        login.tap(R.id.loginTV)
        assertEquals(login.getString(R.string.fill_phone_plz), lastToast())
        login.tap(R.id.sendTV)
        assertEquals(login.getString(R.string.fill_phone_plz), lastToast())
        login.field(R.id.phoneET).setText("13900000009")
        login.tap(R.id.loginTV)
        assertEquals(login.getString(R.string.fill_verify_plz), lastToast())
        login.field(R.id.countryET).setText(" ")
        login.tap(R.id.sendTV)
        idle()
        assertEquals(login.getString(R.string.fill_country_plz), lastToast())
        // Because sendTV is still enabled, no countdown began. Three users and a null App.user
        // mean none of the blocked taps created an account or signed anyone in.
        assertTrue(login.findViewById<TextView>(R.id.sendTV).isEnabled)
        assertEquals(3, server.users.size)
        assertNull(App.user.value)
    }

    @Test
    fun wechatLoginSignsInTheWechatUser() {
        val login = launch<LoginActivity>()
        // The WeChat tap needs no typed input; the account is found by its wxid and must be named
        // WeChat User.
        login.findViewById<android.view.View>(R.id.wechatIV).performClick()
        waitFor("login") { App.user.value != null }
        val stored = server.users.single { it.wxid == "wx-stand-in-1" }
        assertEquals("WeChat User", stored.name)
        assertEquals(stored.code, SPUtil.getUser()!!.code)
        assertEquals(stored.token, App.user.value!!.token)
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
    }
}
