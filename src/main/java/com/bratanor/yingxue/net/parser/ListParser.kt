/*
 * Parses a response body into a list. The JSON is read as an Entity<List<T>> envelope. A nonzero
 * code is shown as a toast and thrown as ParseException; otherwise the envelope's data is
 * returned.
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

class ListParser<T>(type: Type) : AbstractParser<List<T>>(type) {
    @Throws(IOException::class)
    override fun onParse(response: Response): List<T> {
        val data: String = getResult(response)
        // Builds the nested runtime type Entity<List<mType>>, because T is erased and Gson needs
        // the full type to create list elements of the requested class.
        val type = ParameterizedTypeImpl[Entity::class.java, List::class.java, mType] // 获取泛型类型
        val entity = GsonUtil.fromJson<Entity<List<T>>>(data, type)
        if (entity.code != 0) {
            ToastUtils.showShort(entity.msg)
            throw ParseException(entity.code.toString() + "", entity.msg, response)
        }
        return entity.data
    }
}
