// Stand-in for the RxHttp library: the errors a request ends with.
package rxhttp.wrapper.exception

import okhttp3.Response
import java.io.IOException

/** A server-side failure: localizedMessage is the code, message the server's text. */
class ParseException(private val code: String, msg: String, response: Response) : IOException(msg) {
    override fun getLocalizedMessage() = code
}

/** A non-2xx response: message and localizedMessage are the status, e.g. "404". */
class HttpStatusCodeException(response: Response) : IOException(response.code().toString())
