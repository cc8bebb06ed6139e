/*
 * Sets up process-wide state: the instance initializer registers the default SmartRefreshLayout
 * header and footer, and onCreate stores the static context, loads the current user from SPUtil
 * into LiveData, builds the HTTP stack and starts Bugly crash reporting. Other code reads
 * App.context and App.user through the companion, and both fail if read before onCreate assigns
 * them. Every RxHttp request receives token and language headers read when the request is
 * assembled. A new value posted to App.user therefore affects only later requests.
 */
package com.bratanor.yingxue.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.NetworkUtils
import com.bratanor.yingxue.entity.User
import com.bratanor.yingxue.ext.logd
import com.bratanor.yingxue.util.CommonUtil
import com.bratanor.yingxue.util.SPUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import rxhttp.HttpSender
import rxhttp.wrapper.param.Param
import rxhttp.wrapper.param.RxHttp

class App : Application() {

    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate sets it.
         */
        var context: Context by Delegates.notNull()

        /**
         * lateinit, so any read before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var user: MutableLiveData<User>
    }

    /**
     * Runs at construction, before onCreate, so these creators are registered before any refresh
     * layout can be built.
     */
    init {
        /**
         * SmartRefreshLayout 设置全局默认刷新样式
         */
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context)
        }

        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context)
        }
    }

    override fun onCreate() {
        super.onCreate()

        context = this

        // Must be set before any request goes out, because the param assembly hook in initRxHttp
        // reads App.user.value.
        App.user = MutableLiveData(SPUtil.getUser())

        initRxHttp()

        CrashReport.initCrashReport(applicationContext, Constant.BUGLY_APPID, false)
    }

    /**
     * Builds one OkHttpClient with a 500L*1024*1024 = 524,288,000 byte disk cache under
     * externalCacheDir/netcache and 10 second connect, read and write timeouts. It then hands the
     * client to HttpSender and installs the header hook.
     */
    private fun initRxHttp() {
        //缓存目录，最大500M
        val cache = Cache(File(externalCacheDir, "netcache"), 500L * 1024L * 1024L)

        //注意：该拦截器主要用来处理弱网情况下缓存判断, 此处设置30天过期
        val cacheAge = 60 * 60 * 24 * 30
        // Application interceptor: when NetworkUtils reports no connection, FORCE_CACHE makes
        // OkHttp answer from the cache only, and it returns 504 if nothing is cached. The response
        // then gets max-stale=cacheAge, which is 60*60*24*30 = 2,592,000 seconds.
        val offlineCacheInterceptor = Interceptor { chain ->
            var request = chain.request()
            if (!NetworkUtils.isAvailable()) {
                logd("网络不可用, 使用缓存, interceptor")
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                val response = chain.proceed(request)
                return@Interceptor response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=$cacheAge")
                    .build()
            }
            return@Interceptor chain.proceed(request)
        }

        //注意：该拦截器主要用来处理非弱网情况下缓存判断，此处设为0秒过期
        val networkCacheAge = 0
        val cacheInterceptor = Interceptor { chain ->
            val request = chain.request()
            if (NetworkUtils.isAvailable()) {
                logd("网络可用, 请求数据, netWorkInterceptor")
                val response = chain.proceed(request)
                return@Interceptor response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=$networkCacheAge")
                    .build()
            }
            return@Interceptor chain.proceed(request)
        }

        //设置缓存
        val okHttpClient = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(offlineCacheInterceptor)
            .addNetworkInterceptor(cacheInterceptor)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .build()

        HttpSender.init(okHttpClient, false)

        // With no user or token, the header value falls back to an empty string. The language is
        // read afresh on every request.
        RxHttp.setOnParamAssembly(Function<Param<Param<*>>, Param<Param<*>>> { p ->
            p.addHeader("token", App.user.value?.token ?: "").addHeader("language", CommonUtil.currentLanguage)
        })
    }

}
