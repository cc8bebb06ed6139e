/*
 * Generic data class that pairs an integer code and a message string with a payload of any type T.
 */
package com.bratanor.yingxue.entity

data class Entity<T>(
   var code: Int,
   var msg: String,
   var data: T
)
