/*
 * Mutable, Serializable data class holding one user's fields; isFollow gives a Boolean view over
 * the integer gz field.
 */
package com.bratanor.yingxue.entity

import java.io.Serializable

data class User(
        var Id: Int,
        var age: Int,
        var code: String,
        var jdrq: String,
        var name: String,
        var pass: String,
        var phone: String,
        var sex: String,
        var headpir:String,
        var remake:String,
        var token:String,
        var fssl:Int,
        var gzsl:Int,
        var gz:Int,
        var gzid:Int,
        var wxid:String = "",
        var verify:String):Serializable{
        /**
         * True only when gz equals 1, so any other gz value reads as false; setting it stores 1 or
         * 0.
         */
        var isFollow:Boolean
                get() = (gz == 1)
                set(value) {gz = if (value) 1 else 0}

}
