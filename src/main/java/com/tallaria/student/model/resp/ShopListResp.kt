/*
 * Shop list response. item defaults to null, so callers must handle a missing list.
 */
package com.tallaria.student.model.resp

import com.tallaria.student.model.ShopItem

/**
 * 商城商品列表
 */
class ShopListResp {

    val item: List<ShopItem>? = null
}
