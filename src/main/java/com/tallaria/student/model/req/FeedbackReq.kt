package com.tallaria.student.model.req

/**
 * 意见反馈，pics 为图片（提交前为本地路径，上传后为地址）
 */
class FeedbackReq(
    var content: String? = null,
    var contact: String? = null,
    var pics: List<String>? = null
) : BaseRequest()
