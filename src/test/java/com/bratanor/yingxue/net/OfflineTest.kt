package com.bratanor.yingxue.net

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.bratanor.yingxue.AppTestBase
import com.bratanor.yingxue.R
import com.bratanor.yingxue.entity.Category
import com.bratanor.yingxue.entity.VideoDetail
import com.bratanor.yingxue.ui.category.CategoryListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Config(shadows = [OfflineTest.ShadowNetworkUtils::class])
class OfflineTest : AppTestBase() {

    @Implements(NetworkUtils::class)
    class ShadowNetworkUtils {
        companion object {
            @Volatile var online = true

            @JvmStatic @Implementation
            fun isAvailable() = online
        }
    }

    private fun titles(): List<String> {
        val intent = Intent().putExtra("CATEGORY", Category.Child("Food", "c11", "c1", ""))
        val list = launch<CategoryListActivity>(intent).findViewById<RecyclerView>(R.id.recyclerRV)
        waitFor("rows") { list.rows() > 0 }
        return (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as VideoDetail).title }
    }

    @Test
    fun offlineListComesFromCache() {
        ShadowNetworkUtils.online = true
        val online = titles()
        assertEquals(server.videos.filter { it.classcode == "c11" }.map { it.title }.reversed(), online)
        server.stop()
        ShadowNetworkUtils.online = false
        assertEquals(online, titles())
    }
}
