/*
 * Looks up an avatar decoration image by id in a JSON map read lazily from pack.json in the JSON
 * cache directory. After the first successful read, the parsed map stays in this object's field,
 * so later calls skip the file.
 */
package app.avatar

import android.content.Context
import android.text.TextUtils

import com.zendabex.student.utils.Constants

import java.io.File

import org.json.JSONObject

object AvatarDecorHelper {

    private var avatarDecorMapJson: JSONObject? = null
    @JvmStatic
    fun getAvatarDecorById(context: Context, id: String?): String? {
        // If the file is missing or fails to parse, the field stays null and the next call tries
        // again.
        if (avatarDecorMapJson == null) {
            try {
                val pack = File(Constants.getJsonCacheDirPath(context), "pack.json")
                if (pack.exists()) {
                    avatarDecorMapJson = JSONObject(pack.readText())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (avatarDecorMapJson != null && !TextUtils.isEmpty(id)) {
            // Returns null when the id has no object entry, and an empty string when the entry
            // lacks "img".
            return avatarDecorMapJson!!.optJSONObject(id)?.optString("img")
        }
        return null
    }
}
