/*
 * Mutable data class holding eleven fields; equals, hashCode and copy come from every constructor
 * property, none of them nullable.
 */
package com.bratanor.yingxue.entity

data class NewComment(
    var cover: String,
    var headpir: String,
    var homeid: Int,
    var jdrq: String,
    var name: String,
    var plid: Int,
    var pid: Int,
    var cid: Int,
    var remake: String,
    var title: String,
    var usercode: String
)
