// Stand-in for the RxHttp library: builds GET, form POST and JSON POST requests on OkHttp,
// runs them through RxJava and parses them with the app's parsers.
package rxhttp.wrapper.param

import com.bratanor.yingxue.net.Url
import com.bratanor.yingxue.net.parser.ListParser
import com.bratanor.yingxue.net.parser.Parser
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import rxhttp.HttpSender
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.utils.GsonUtil
import java.io.File
import java.net.URLConnection

class RxHttp private constructor(private val kind: Int, private val url: String) : Param<Param<*>>() {
    private val values = LinkedHashMap<String, Any>()
    private val files = ArrayList<Pair<String, File>>()
    private var onCurrent = false

    /** A null value is sent as an empty string. */
    fun add(key: String, value: Any?) = apply { values[key] = value ?: "" }

    fun add(map: Map<String, String>) = apply { values.putAll(map) }

    fun addFile(key: String, file: File) = apply { files.add(key to file) }

    fun addFile(key: String, path: String) = addFile(key, File(path))

    /** Runs the request on the subscribing thread instead of Schedulers.io(). */
    fun subscribeOnCurrent() = apply { onCurrent = true }

    fun asString(): Observable<String> = execute(null) { it.body()!!.string() }

    fun <T : Any> asResponse(type: Class<T>): Observable<T> = execute(null, Parser<T>(type)::onParse)

    fun <T : Any> asResponseList(type: Class<T>): Observable<MutableList<T>> =
        execute(null) { ListParser<T>(type).onParse(it) as MutableList<T> }

    inline fun <reified T : Any> asResponse() = asResponse(T::class.java)

    inline fun <reified T : Any> asResponseList() = asResponseList(T::class.java)

    /** Reports the upload's progress while the body is written, then emits the response text. */
    fun asUpload(onProgress: (Progress) -> Unit): Observable<String> =
        execute({ onProgress(Progress(it)) }) { it.body()!!.string() }

    private fun <T : Any> execute(onProgress: ((Int) -> Unit)?, parse: (Response) -> T): Observable<T> {
        val o = Observable.create<T> { e ->
            try {
                val call = HttpSender.client.newCall(request(onProgress))
                e.setCancellable(call::cancel)
                call.execute().use {
                    if (!it.isSuccessful) throw HttpStatusCodeException(it)
                    e.onNext(parse(it))
                }
                e.onComplete()
            } catch (t: Throwable) {
                e.tryOnError(t)
            }
        }
        return if (onCurrent) o else o.subscribeOn(Schedulers.io())
    }

    private fun request(onProgress: ((Int) -> Unit)?): Request {
        assembly?.apply(this)
        val url = (HttpUrl.parse(url) ?: HttpUrl.get(Url.BASE_URL + url)).newBuilder()
        // When the system property yingxue.server holds a URL, its scheme, host and port replace
        // those of every request; the library has no such switch.
        System.getProperty("yingxue.server")?.let { HttpUrl.get(it).run { url.scheme(scheme()).host(host()).port(port()) } }
        val body = when {
            kind == GET -> {
                for ((k, v) in values) url.addQueryParameter(k, v.toString())
                null
            }
            kind == JSON -> RequestBody.create(MediaType.get("application/json; charset=utf-8"), GsonUtil.gson.toJson(values))
            files.isEmpty() -> FormBody.Builder().apply { for ((k, v) in values) add(k, v.toString()) }.build()
            else -> MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                for ((k, v) in values) addFormDataPart(k, v.toString())
                for ((k, f) in files) {
                    val type = URLConnection.guessContentTypeFromName(f.name) ?: "application/octet-stream"
                    addFormDataPart(k, f.name, RequestBody.create(MediaType.get(type), f))
                }
            }.build()
        }
        return Request.Builder().url(url.build()).headers(headers.build())
            .method(if (body == null) "GET" else "POST", if (body == null || onProgress == null) body else ProgressBody(body, onProgress))
            .build()
    }

    /** Counts the bytes written and reports each new whole percent. */
    private class ProgressBody(private val body: RequestBody, private val onProgress: (Int) -> Unit) : RequestBody() {
        override fun contentType() = body.contentType()
        override fun contentLength() = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var written = 0L
            var last = -1
            val counting = Okio.buffer(object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    val percent = (written * 100 / total).toInt()
                    if (percent != last) {
                        last = percent
                        onProgress(percent)
                    }
                }
            })
            body.writeTo(counting)
            counting.flush()
        }
    }

    companion object {
        private const val GET = 0
        private const val FORM = 1
        private const val JSON = 2
        private var assembly: Function<in Param<Param<*>>, out Param<*>>? = null

        @JvmStatic
        fun get(url: String) = RxHttp(GET, url)

        @JvmStatic
        fun postForm(url: String) = RxHttp(FORM, url)

        @JvmStatic
        fun postJson(url: String) = RxHttp(JSON, url)

        /** [f] runs on every request as it is assembled, e.g. to add headers. */
        @JvmStatic
        fun setOnParamAssembly(f: Function<in Param<Param<*>>, out Param<*>>?) {
            assembly = f
        }
    }
}
