/*
 * Serializable category with classname, code, pcode and url, holding Child entries that have the
 * same fields except the list.
 */
package com.bratanor.yingxue.entity

import java.io.Serializable

data class Category(
    var classname: String,
    var code: String,
    var list: List<Child>,
    var pcode: Any,
    var url: String
) : Serializable {
    data class Child(
        var classname: String,
        var code: String,
        var pcode: Any,
        var url: String
    ) : Serializable
}
