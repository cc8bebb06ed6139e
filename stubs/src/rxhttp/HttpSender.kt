// Stand-in for the RxHttp library: holds the OkHttpClient that every request runs on.
package rxhttp

import okhttp3.OkHttpClient

object HttpSender {
    internal var client = OkHttpClient()

    @JvmStatic
    fun init(okHttpClient: OkHttpClient, debug: Boolean) {
        client = okHttpClient
    }
}
