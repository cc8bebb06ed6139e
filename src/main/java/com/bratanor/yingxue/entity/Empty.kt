package com.bratanor.yingxue.entity

//不做处理解析数据用的 Bean
class Empty
