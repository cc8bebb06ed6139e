/*
 * Serializable comment entry with mutable fields; as a data class, its equality compares every
 * field, plsl included.
 */
package com.bratanor.yingxue.entity

import java.io.Serializable

data class Comment(
    var cid: Int,
    var headpir: String,
    var homeid: Int,
    var id: Int,
    var jdrq: String,
    var name: String,
    var pid: Int,
    var remake: String,
    //回复人code
    var replycode: String,
    //回复人name
    var replyname: String,
    var usercode: String,
    var plsl: Int
) : Serializable
