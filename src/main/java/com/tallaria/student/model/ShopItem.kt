package com.tallaria.student.model

/**
 * 商城中的商品：价格（可币）、使用期限（天）、排序，item 为对应的物品
 * state：1 表示正在使用该物品
 */
class ShopItem(
    val id: String? = null,
    val price: Int? = null,
    val expire: Int? = null,
    val sort: Int? = null,
    val state: Int = 0,
    val tag: String? = null,
    val item: PackItem = PackItem()
)
