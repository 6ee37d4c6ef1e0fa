package com.tallaria.student.utils

import app.ui.format2String
import java.util.Date

/**
 * 按 pattern（如 "yyyy.MM.dd"）格式化日期
 */
fun Date.formatDate(pattern: String): String = format2String(pattern)
