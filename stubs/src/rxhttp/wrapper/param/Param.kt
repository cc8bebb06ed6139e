// Stand-in for the RxHttp library: the request headers, as handed to RxHttp.setOnParamAssembly.
package rxhttp.wrapper.param

import okhttp3.Headers

abstract class Param<P> {
    internal val headers = Headers.Builder()

    fun addHeader(key: String, value: String): Param<P> {
        headers.set(key, value)
        return this
    }
}
