// Stand-in for the RxHttp library: base class of the app's response parsers.
package rxhttp.wrapper.parse

import okhttp3.Response
import java.lang.reflect.Type

abstract class AbstractParser<T>(protected val mType: Type) {
    abstract fun onParse(response: Response): T

    fun getResult(response: Response): String = response.body()!!.string()
}
