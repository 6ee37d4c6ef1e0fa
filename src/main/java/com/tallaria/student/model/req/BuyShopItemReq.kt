package com.tallaria.student.model.req

/**
 * 兑换商品，id 为商品 id
 */
class BuyShopItemReq(val id: String?) : BaseRequest()
