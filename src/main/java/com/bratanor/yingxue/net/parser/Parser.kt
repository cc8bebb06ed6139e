/*
 * Unwraps a single object from the server's Entity envelope. The body text is parsed with the
 * runtime type Entity<mType>. A nonzero code is shown as a toast and thrown as ParseException;
 * otherwise the data is returned.
 */
package com.bratanor.yingxue.net.parser

import com.blankj.utilcode.util.ToastUtils
import com.bratanor.yingxue.entity.Entity
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.GsonUtil
import java.io.IOException
import java.lang.reflect.Type

/**
 * 描述:用户自定义的解析器，解析类型为Entity<T>
 */
class Parser<T : Any?>(type: Type) : AbstractParser<T>(type) {
    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        val data: String = getResult(response)
        val type = ParameterizedTypeImpl[Entity::class.java, mType] // 获取泛型类型
        //需要传入真正的泛型Type对象，否则Gson无法解析
        val entity = GsonUtil.fromJson<Entity<T>>(data, type)
        if (entity.code != 0) {
            ToastUtils.showShort(entity.msg)
            throw ParseException(entity.code.toString() + "", entity.msg, response)
        }
        // Code 0 with a null data field is also rejected, with the same ParseException but no
        // toast, so this method never returns null.
        return entity.data?:throw ParseException(entity.code.toString() + "", entity.msg, response)
    }
}
