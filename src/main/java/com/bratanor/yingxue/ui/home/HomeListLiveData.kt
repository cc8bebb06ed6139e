package com.bratanor.yingxue.ui.home

import androidx.lifecycle.MutableLiveData
import com.bratanor.yingxue.entity.VideoDetail

/**
 * 缓存首页视频列表
 */
object HomeListLiveData: MutableLiveData<List<VideoDetail>>()
