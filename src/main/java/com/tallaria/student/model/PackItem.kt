package com.tallaria.student.model

/**
 * 背包中的物品（头像框等）
 * state：0 未使用，1 使用中，2 已过期；expire：有效期截止时间（秒）
 */
class PackItem(
    var itemId: String? = null,
    var name: String? = null,
    var image: String? = null,
    var type: String? = null,
    var state: Int = 0,
    var expire: Long? = null
)
