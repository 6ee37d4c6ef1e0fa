package app.shop.repository

import android.content.Context
import com.zendabex.student.utils.Constants
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.io.File

/**
 * Reads the cached shop map from "shop.json".
 * Returns null if the file is missing or cannot be parsed.
 */
class ShopMapLoader(private val context: Context) : suspend (CoroutineScope) -> JSONObject? {
    /**
     * Any read or parse failure is only printed, so callers get null exactly as for a missing
     * file.
     */
    override suspend fun invoke(scope: CoroutineScope): JSONObject? {
        var json: JSONObject? = null

        try {
            val file = File(Constants.getJsonCacheDirPath(context), "shop.json")
            if(file.exists()){
                val str = file.readText()
                json = JSONObject(str)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }
}
