package com.tallaria.student.view.ui.settings

import android.content.Intent
import android.os.Bundle
import com.tallaria.student.view.base.BaseActivity
import com.zendabex.student.R
import com.zendabex.student.databinding.AboutBinding
import com.zendabex.student.utils.Constants
import com.zendabex.student.homepage.WebActivity

/**
 * 关于我们：版本号、协议与隐私政策
 * */
class AboutUsActivity : BaseActivity() {

    private val binding: AboutBinding by binding(R.layout.activity_about)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.version.text = packageManager.getPackageInfo(packageName, 0).versionName
        binding.agreement.setOnClickListener { openWeb(binding.agreement.text.toString(), Constants.Agreement) }
        binding.privacy.setOnClickListener { openWeb(binding.privacy.text.toString(), Constants.Privacy) }
        binding.uploadPrivacy.setOnClickListener { openWeb(binding.uploadPrivacy.text.toString(), Constants.UploadPrivacy) }
    }

    private fun openWeb(title: String, url: String) {
        startActivity(Intent(this, WebActivity::class.java).putExtra("title", title).putExtra("url", url))
    }
}
