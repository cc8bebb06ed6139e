/*
 * Generic data class pairing a total count with a list of T; total is stored apart from the list's
 * size.
 */
package com.bratanor.yingxue.entity

data class PageList<T>(
    var total: Int,
    var list: List<T>
)
