/*
 * Mutable data class of eight fields; none is nullable, so every value must be supplied.
 */
package com.bratanor.yingxue.entity

data class NewLike(
    var cover: String,
    var dzid: Int,
    var dzsj: String,
    var headpir: String,
    var homeid: Int,
    var name: String,
    var title: String,
    var userid: String
)
