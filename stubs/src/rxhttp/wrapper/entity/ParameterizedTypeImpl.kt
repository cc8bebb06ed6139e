// Stand-in for the RxHttp library: ParameterizedTypeImpl[A, B, C] is the nested type A<B<C>>.
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(private val raw: Type, private val arg: Type) : ParameterizedType {
    override fun getRawType() = raw
    override fun getActualTypeArguments() = arrayOf(arg)
    override fun getOwnerType(): Type? = null

    companion object {
        @JvmStatic
        operator fun get(rawType: Type, vararg types: Type): Type = ParameterizedTypeImpl(
            rawType, if (types.size == 1) types[0] else get(types[0], *types.copyOfRange(1, types.size))
        )
    }
}
