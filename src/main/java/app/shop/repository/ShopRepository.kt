/*
 * Wraps the server's shop and backpack endpoints for callers that pass a Context and callbacks.
 * Each network method sends a GET or POST through MyHttpUtils. On success it parses the reply's
 * "result" field with GsonUtils. On failure it hands the error to MyHttpUtils.onError before
 * calling the caller's onError. Parse failures never reach onError; they arrive at onSuccess as
 * null. The two suspend methods return a JSON object, preferring the in-memory field and otherwise
 * loading on the IO dispatcher.
 */
package app.shop.repository

import android.content.Context
import com.tallaria.student.model.PackItem
import com.tallaria.student.model.req.BuyShopItemReq
import com.tallaria.student.model.req.EquipPackItemReq
import com.tallaria.student.model.resp.PackListResp
import com.tallaria.student.model.resp.ShopListResp
import com.zendabex.student.R
import com.zendabex.student.network.ErrorResult
import com.zendabex.student.network.MyHttpUtils
import com.zendabex.student.network.OnRequestListener
import com.zendabex.student.utils.Constants
import com.zendabex.student.utils.GsonUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ShopRepository : RequestRepository {
    /**
     * Checked first by getPackMapObj; while null, every call goes back to the file on disk.
     */
    private var packMapObj: JSONObject? = null
    /**
     * Checked first by getShopMapObj; while null, every call runs ShopMapLoader again.
     */
    private var shopMapObj: JSONObject? = null

    /**
     * Fetches the backpack. Callers must handle a null PackListResp in onSuccess as well as the
     * separate onError path.
     */
    fun getPackList(
        context: Context, onSuccess: (PackListResp?) -> Unit,
        onError: () -> Unit = {}
    ) {
        MyHttpUtils.requestGet(
            context,
            true,
            Constants.BaseUrl + "/school/item/backpack",
            "",
            object : OnRequestListener<String> {
                override fun onSuccess(result: String) {
                    // runCatching turns any exception from JSONObject or Gson into a failure. The
                    // two checks below are mutually exclusive, so onSuccess fires exactly once per
                    // successful reply.
                    runCatching {
                        // optString yields an empty string when the reply has no result key, and
                        // that empty string is what Gson receives.
                        GsonUtils.fromJson(JSONObject(result).optString("result"), PackListResp::class.java)
                    }.also {
                        if (it.isSuccess) {
                            onSuccess.invoke(it.getOrNull())
                        }
                        if (it.isFailure) {
                            onSuccess.invoke(null)
                        }
                    }
                }

                // For a network or server failure, the error is first passed to
                // MyHttpUtils.onError with the network_fail text, then the caller's onError runs.
                override fun onFail(error: ErrorResult?) {
                    MyHttpUtils.onError(context, error, context.getString(R.string.network_fail))
                    onError()
                }
            })
    }

    // Reads the cached pack.json from the JSON cache directory, null when missing or unreadable.
    suspend fun getPackMapObj(context: Context): JSONObject? {
        // A non-null field short-circuits the disk read entirely.
        if (packMapObj != null) {
            return packMapObj
        }
        // File access and parsing run on the IO dispatcher, so a caller on the main thread is not
        // blocked.
        return withContext(Dispatchers.IO) {
            var result: JSONObject? = null
            try {
                val file =
                    File(Constants.getJsonCacheDirPath(context), "pack.json")
                if (file.exists()) {
                    result = JSONObject(file.readText())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            result
        }
    }

    /**
     * Same flow as getPackList against the shop list endpoint, parsing the result field into
     * ShopListResp or passing null.
     */
    fun getShopList(
        context: Context, onSuccess: (ShopListResp?) -> Unit,
        onError: () -> Unit = {}
    ) {
        MyHttpUtils.requestGet(
            context,
            true,
            Constants.BaseUrl + "/school/shop/list",
            "",
            object : OnRequestListener<String> {
                override fun onSuccess(result: String) {
                    runCatching {
                        GsonUtils.fromJson(JSONObject(result).optString("result"), ShopListResp::class.java)
                    }.also {
                        if (it.isSuccess) {
                            onSuccess.invoke(it.getOrNull())
                        }
                        if (it.isFailure) {
                            onSuccess.invoke(null)
                        }
                    }
                }

                override fun onFail(error: ErrorResult?) {
                    MyHttpUtils.onError(context, error, context.getString(R.string.network_fail))
                    onError()
                }
            })
    }

    /**
     * Returns shopMapObj when set. Otherwise the ShopMapLoader built for this context runs as the
     * withContext block on the IO dispatcher, and its value is returned.
     */
    suspend fun getShopMapObj(context: Context): JSONObject? {
        if (shopMapObj != null) {
            return shopMapObj
        }
        return withContext(Dispatchers.IO, ShopMapLoader(context))
    }

    /**
     * Posts the purchase body. The reply's result is parsed as the bought PackItem, and onSuccess
     * gets null if parsing throws.
     */
    fun buyItem(
        context: Context, buyShopItemReq: BuyShopItemReq, onSuccess: (PackItem?) -> Unit,
        onError: () -> Unit = {}
    ) {
        MyHttpUtils.requestPost(
            context,
            true,
            Constants.BaseUrl + "/school/shop/buy",
            buyShopItemReq.toRequestBody(),
            object : OnRequestListener<String> {
                override fun onSuccess(result: String) {
                    runCatching {
                        GsonUtils.fromJson(JSONObject(result).optString("result"), PackItem::class.java)
                    }.also {
                        if (it.isSuccess) {
                            onSuccess.invoke(it.getOrNull())
                        }
                        if (it.isFailure) {
                            onSuccess.invoke(null)
                        }
                    }
                }

                override fun onFail(error: ErrorResult?) {
                    MyHttpUtils.onError(context, error, context.getString(R.string.network_fail))
                    onError()
                }
            })
    }

    /**
     * The reply body is never read; any response reaching onSuccess counts as equipped, with no
     * parsing step that could fail.
     */
    fun equipPackItem(
        context: Context, equipPackItemReq: EquipPackItemReq, onSuccess: () -> Unit,
        onError: () -> Unit = {}
    ) {
        MyHttpUtils.requestPost(
            context,
            true,
            Constants.BaseUrl + "/school/item/equip",
            equipPackItemReq.toRequestBody(),
            object : OnRequestListener<String> {
                override fun onSuccess(result: String) {
                    onSuccess.invoke()
                }

                override fun onFail(error: ErrorResult?) {
                    MyHttpUtils.onError(context, error, context.getString(R.string.network_fail))
                    onError()
                }
            })
    }

}
