package com.tallaria.student.view.ui.settings

import android.os.Bundle
import app.shop.repository.FeedbackSubmitter
import com.tallaria.student.ext.toast
import com.tallaria.student.model.req.FeedbackReq
import com.tallaria.student.view.base.BaseActivity
import com.zendabex.student.R
import com.zendabex.student.databinding.FeedbackBinding

/**
 * 意见反馈：选择类型、填写描述后提交
 * */
class FeedBackActivity : BaseActivity() {

    private val binding: FeedbackBinding by binding(R.layout.activity_feedback)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnSubmit.setOnClickListener {
            val content = binding.descInputView.text.toString()
            if (content.isBlank()) {
                toast(binding.descInputView.hint?.toString() ?: binding.descLabel.text.toString())
                return@setOnClickListener
            }
            FeedbackSubmitter().submitFeedback(this, FeedbackReq(content)) {
                toast("提交成功")
                finish()
            }
        }
    }
}
