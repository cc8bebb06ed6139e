/*
 * Immutable pair of an integer version code and a URL string.
 */
package com.bratanor.yingxue.entity

data class Version(val vercode:Int, val url:String)
