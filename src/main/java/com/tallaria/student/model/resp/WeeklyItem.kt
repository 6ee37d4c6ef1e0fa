package com.tallaria.student.model.resp

/**
 * 学习周报列表的一项，时间格式 yyyy-MM-dd
 */
class WeeklyItem(
    val startTime: String = "",
    val endTime: String = ""
)
