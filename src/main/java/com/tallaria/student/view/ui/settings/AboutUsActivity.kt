/*
 * Settings page that shows the app version. Its agreement, privacy and upload-notice rows each
 * open WebActivity with the matching address in the url extra.
 */
package com.tallaria.student.view.ui.settings

import android.content.Intent
import android.os.Bundle
import com.tallaria.student.view.base.BaseActivity
import com.zendabex.student.R
import com.zendabex.student.databinding.AboutBinding
import com.zendabex.student.homepage.WebActivity
import com.zendabex.student.utils.Constants

/**
 * 关于我们：版本号，用户协议、隐私政策、上传须知
 * */
class AboutUsActivity : BaseActivity() {

    private val binding: AboutBinding by binding(R.layout.activity_about)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.lifecycleOwner = this
        // Reads this app's own package info with flag 0, since only versionName is needed, and
        // prefixes it with V.
        binding.version.text = "V" + packageManager.getPackageInfo(packageName, 0).versionName
        binding.agreement.setOnClickListener { openWeb(Constants.Agreement) }
        binding.privacy.setOnClickListener { openWeb(Constants.Privacy) }
        binding.uploadPrivacy.setOnClickListener { openWeb(Constants.UploadPrivacy) }
    }

    private fun openWeb(url: String) {
        startActivity(Intent(this, WebActivity::class.java).putExtra("url", url))
    }
}
