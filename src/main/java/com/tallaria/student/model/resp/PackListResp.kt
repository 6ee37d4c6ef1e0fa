/*
 * Shop pack response. item defaults to null, so callers must handle a missing list.
 */
package com.tallaria.student.model.resp

import com.tallaria.student.model.PackItem

/**
 * 背包列表
 */
class PackListResp {

    val item: List<PackItem>? = null
}
