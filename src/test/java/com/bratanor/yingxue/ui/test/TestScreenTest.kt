/*
 * Runs the test screen against a throwaway local HTTP server that records each request's path and
 * query and answers "answer <path>". It then waits until both of the screen's results appear in
 * the LogExt log. The server setting must be set before the launch so the app's requests reach the
 * recorder, and the finally block stops it even when a wait fails.
 */
package com.bratanor.yingxue.ui.test

import com.bratanor.yingxue.AppTestBase
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class TestScreenTest : AppTestBase() {

    @Test
    fun sendsBothRequestsAndLogsResults() {
        val seen = CopyOnWriteArrayList<String>()
        // Port 0 lets the system pick a free port, which is read back when the server address is
        // built.
        val recorder = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        recorder.createContext("/") { ex ->
            seen += ex.requestURI.path + (ex.requestURI.query?.let { "?$it" } ?: "")
            val body = "answer ${ex.requestURI.path}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        recorder.start()
        System.setProperty("yingxue.server", "http://127.0.0.1:${recorder.address.port}")
        try {
            launch<TestActivity>()
            fun logs() = ShadowLog.getLogsForTag("LogExt").map { it.msg }
            waitFor("both results logged") { "success" in logs() && "answer /PersonInfoQuery" in logs() }
            // Image reads that earlier tests left running may land here too.
            assertEquals(setOf("/api/", "/PersonInfoQuery?name=张三"), seen.filterNot { it.startsWith("/yingxue/") }.toSet())
            // Neither request may have logged a failure.
            assertTrue("fail" !in logs())
        } finally {
            recorder.stop(0)
        }
    }
}
