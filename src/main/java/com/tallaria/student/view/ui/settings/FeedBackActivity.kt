/*
 * Feedback form. The user picks a problem type from a radio group and types a description, and a
 * counter tracks the 200-character limit live. submit checks the type, then emptiness, then
 * length, and stops at the first failure with a toast. It then sends type and text as one content
 * string. The page closes only once the submitter reports success.
 */
package com.tallaria.student.view.ui.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import app.shop.repository.FeedbackSubmitter
import com.tallaria.student.ext.toast
import com.tallaria.student.model.req.FeedbackReq
import com.tallaria.student.view.base.BaseActivity
import com.zendabex.student.R
import com.zendabex.student.databinding.FeedbackBinding

/**
 * 意见反馈：选择问题类型，填写描述后提交
 * */
class FeedBackActivity : BaseActivity() {

    private val binding: FeedbackBinding by binding(R.layout.activity_feedback)

    private val maxLength = 200

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.lifecycleOwner = this
        // The image label and list are hidden, so only the type and the text are sent.
        binding.imagesLabel.visibility = View.GONE
        binding.imagesListView.visibility = View.GONE
        binding.descLimitTextView.text = "0/$maxLength"
        binding.descInputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.descLimitTextView.text = "${s?.length ?: 0}/$maxLength"
            }
        })
        binding.btnSubmit.setOnClickListener { submit() }
    }

    private fun submit() {
        // With nothing chosen, checkedRadioButtonId is -1, findViewById returns null, and the next
        // check catches that.
        val typeView = findViewById<RadioButton>(binding.typeGroupView.checkedRadioButtonId)
        if (typeView == null) {
            toast("请选择问题类型")
            return
        }
        val desc = binding.descInputView.text.toString().trim()
        if (desc.isEmpty()) {
            toast("请填写问题描述")
            return
        }
        // Length is measured after trimming, so surrounding spaces don't count toward the limit of
        // 200.
        if (desc.length > maxLength) {
            toast("问题描述最多${maxLength}字")
            return
        }
        // The chosen type's label is wrapped in 【】 before the text; type A and description B are
        // sent as 【A】B.
        FeedbackSubmitter().submitFeedback(this, FeedbackReq(content = "【${typeView.text}】$desc")) {
            toast("提交成功，感谢您的反馈")
            finish()
        }
    }
}
