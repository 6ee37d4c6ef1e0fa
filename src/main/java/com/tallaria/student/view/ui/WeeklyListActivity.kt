package com.tallaria.student.view.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.list.ListModel
import app.shop.view.adapter.WeeklyItemVB
import com.tallaria.student.model.resp.WeeklyItem
import com.tallaria.student.view.base.BaseActivity
import com.zendabex.student.R
import com.zendabex.student.databinding.WeeklyListBinding
import com.zendabex.student.network.ErrorResult
import com.zendabex.student.network.MyHttpUtils
import com.zendabex.student.network.OnRequestListener
import com.zendabex.student.utils.Constants
import com.zendabex.student.utils.GsonUtils
import org.json.JSONObject

/**
 * 学习周报列表
 * */
class WeeklyListActivity : BaseActivity() {

    private val binding: WeeklyListBinding by binding(R.layout.activity_weekly_list)
    private val listModel = ListModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listModel.register(WeeklyItem::class.java, WeeklyItemVB())
        binding.listView.layoutManager = LinearLayoutManager(this)
        binding.list = listModel
        MyHttpUtils.requestGet(this, true, Constants.BaseUrl + "/v1/weekly/list", "", object : OnRequestListener<String> {
            override fun onSuccess(result: String) {
                listModel.items = GsonUtils.fromJsonArray(JSONObject(result).optString("result"), WeeklyItem::class.java)
                listModel.notifyDataSetChanged()
            }

            override fun onFail(error: ErrorResult?) {
                MyHttpUtils.onError(this@WeeklyListActivity, error, getString(R.string.network_fail))
            }
        })
    }
}
