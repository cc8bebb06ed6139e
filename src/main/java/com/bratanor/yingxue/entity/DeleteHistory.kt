/*
 * Usercode and homeid pair; unlike the other entities here, it is not Serializable.
 */
package com.bratanor.yingxue.entity

data class DeleteHistory(
    var usercode: String,
    var homeid: Int
)
