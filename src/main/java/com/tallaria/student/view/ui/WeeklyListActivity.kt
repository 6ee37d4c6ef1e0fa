/*
 * Shows weekly reports as a vertical list. onCreate registers WeeklyItemVB for WeeklyItem entries
 * in a ListModel, binds that model to the RecyclerView through the list variable, and calls
 * loadData once. loadData requests up to 100 entries. On success the parsed array replaces the
 * items and the whole list is redrawn. On failure the shared network error handler shows the
 * fallback message.
 */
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
 * 学习周报列表，点击进入周报
 * */
class WeeklyListActivity : BaseActivity() {

    private val binding: WeeklyListBinding by binding(R.layout.activity_weekly_list)

    private val listModel = ListModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.lifecycleOwner = this
        // MultiType needs a binder for each item class it shows, so registration comes before any
        // data is set.
        listModel.register(WeeklyItem::class.java, WeeklyItemVB())
        binding.listView.layoutManager = LinearLayoutManager(this)
        binding.list = listModel
        loadData()
    }

    private fun loadData() {
        MyHttpUtils.requestGet(this, true, Constants.BaseUrl + "/v1/weekly/list?size=100", "",
            object : OnRequestListener<String> {
                override fun onSuccess(result: String) {
                    val array = JSONObject(result).optJSONArray("result")
                    // A response without a result array becomes an empty list, not an exception,
                    // and the screen then shows no rows.
                    listModel.items = GsonUtils.fromJsonArray(array?.toString() ?: "[]", WeeklyItem::class.java)
                    listModel.notifyDataSetChanged()
                }

                override fun onFail(error: ErrorResult?) {
                    MyHttpUtils.onError(this@WeeklyListActivity, error, getString(R.string.network_fail))
                }
            })
    }
}
