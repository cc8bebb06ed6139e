/*
 * Serializable category record with only classname, code and url fields.
 */
package com.bratanor.yingxue.entity

import java.io.Serializable

data class CategoryEx(
    var classname: String,
    var code: String,
    var url: String
) : Serializable
