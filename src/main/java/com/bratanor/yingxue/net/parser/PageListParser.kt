/*
 * Does the same envelope parsing as the list parser, but for a paged result. The body is read as
 * Entity<PageList<T>>. A nonzero code becomes a toast plus a ParseException carrying that code and
 * message; code 0 returns the envelope's data.
 */
package com.bratanor.yingxue.net.parser

import com.blankj.utilcode.util.ToastUtils
import com.bratanor.yingxue.entity.Entity
import com.bratanor.yingxue.entity.PageList
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.GsonUtil
import java.io.IOException
import java.lang.reflect.Type

class PageListParser<T>(type: Type) : AbstractParser<PageList<T>>(type) {
    @Throws(IOException::class)
    override fun onParse(response: Response): PageList<T> {
        val data: String = getResult(response)
        // The argument order sets the nesting: Entity wraps PageList, which wraps mType.
        val type = ParameterizedTypeImpl[Entity::class.java, PageList::class.java, mType] // 获取泛型类型
        val entity = GsonUtil.fromJson<Entity<PageList<T>>>(data, type)
        if (entity.code != 0) {
            ToastUtils.showShort(entity.msg)
            throw ParseException(entity.code.toString() + "", entity.msg, response)
        }
        return entity.data
    }
}
