package com.tallaria.student.model.req

/**
 * 装扮/取消装扮背包物品，state：1 装扮，0 取消
 */
class EquipPackItemReq(val itemId: String?, val state: Int) : BaseRequest()
