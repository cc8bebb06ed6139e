package com.bratanor.yingxue.net

import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.ui.MainActivity
import com.bratanor.yingxue.util.SPUtil
import com.google.gson.JsonSyntaxException
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.param.RxHttp
import java.util.concurrent.TimeUnit

class ErrorInfoTest : AppTestBase() {

    private fun failure(o: Observable<*>): Throwable = o.test().awaitDone(10, TimeUnit.SECONDS).errors().single()

    private fun shown(t: Throwable): String {
        ErrorInfo(t).show()
        idle()
        return utilToast()
    }

    private fun string(id: Int) = App.context.getString(id)

    @Test
    fun failuresBecomeMessages() {
        val notFound = failure(RxHttp.get("Nope/Nothing").asString())
        assertTrue(notFound is HttpStatusCodeException)
        assertEquals(string(R.string.http_not_found), shown(notFound))

        val badShape = failure(RxHttp.get("Products/GetAllProducts").asResponseList(User::class.java))
        assertTrue(badShape is JsonSyntaxException)
        assertEquals(string(R.string.parse_fail), shown(badShape))

        val refused = failure(RxHttp.postForm("Users/PostProduct").add("phone", "13900000009").asResponse(User::class.java))
        assertEquals("1", refused.localizedMessage)
        assertEquals("Please enter the verification code", shown(refused))
    }

    @Test
    fun parsersCheckTheEnvelope() {
        server.uploads["refused.json"] = """{"code":7,"msg":"Not allowed","data":null}""".toByteArray()
        server.uploads["empty.json"] = """{"code":0,"msg":"","data":null}""".toByteArray()
        for (o in listOf(RxHttp.get("${server.origin()}/refused.json").asResponse(User::class.java),
                RxHttp.get("${server.origin()}/refused.json").asResponseList(User::class.java))) {
            val e = failure(o) as ParseException
            assertEquals("7", e.localizedMessage)
            assertEquals("Not allowed", e.message)
        }
        val empty = failure(RxHttp.get("${server.origin()}/empty.json").asResponse(User::class.java))
        assertEquals("0", (empty as ParseException).localizedMessage)
    }

    @Test
    fun unknownTokenClearsStoredUser() {
        signIn("u1")
        server.users.first { it.code == "u1" }.token = "t-renewed"
        launch<MainActivity>()
        waitFor("user cleared") { App.user.value == null }
        assertNull(SPUtil.getUser())
    }
}
