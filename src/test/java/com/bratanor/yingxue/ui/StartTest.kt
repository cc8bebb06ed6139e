/*
 * Launches SplashActivity with nobody signed in, follows its intent into MainActivity and waits
 * for ten home rows. The first entry of HomeListLiveData must be the server's highest video id, so
 * the list is ordered from the highest id down.
 */
package com.bratanor.yingxue.ui

import androidx.recyclerview.widget.RecyclerView
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.app.App
import com.bratanor.yingxue.ui.home.HomeListLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTestBase() {

    @Test
    fun splashLoadsHomeListAndOpensMain() {
        assertNull(App.user.value)
        val splash = launch<SplashActivity>()
        val next = nextStarted(splash)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerRV)
        waitFor("home rows") { list.rows() == 10 }
        assertEquals(server.videos.maxOf { it.Id }, (HomeListLiveData.value!![0]).id)
    }
}
