/*
 * Builds a bottom sheet that previews one pack item. It shows the avatar stored in the config file
 * next to the item's image, the item's name, its expiry date, and an action button whose label
 * follows the item's state. The action button runs onPerform and then dismisses the sheet; the
 * close button only dismisses it. Callers may chain setOnDismissListener and then call show.
 */
package app.shop.preview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tallaria.student.model.PackItem
import com.tallaria.student.utils.formatDate
import com.zendabex.student.R
import com.zendabex.student.utils.ConfigFileUtils
import com.zendabex.student.utils.Constants
import com.zendabex.student.utils.MyBitmapUtils
import java.util.Date

@SuppressLint("SetTextI18n")
class PackItemPreviewDialog(
    context: Context,
    packItem: PackItem,
    onPerform: () -> Unit
) {

    /**
     * Each instance owns one sheet, and every listener, show and dismiss call goes through it.
     */
    private val bottomSheetDialog = BottomSheetDialog(context)

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pack_item_preview, null)
        // Settings are read from the file named config under the app's config path.
        val configFileUtils = ConfigFileUtils.getInstance(
            context,
            Constants.getConfigPath(context) + "/config"
        )
        val avatarView = contentView.findViewById<ImageView>(R.id.avatarView)
        val avatarDecorView = contentView.findViewById<ImageView>(R.id.avatarDecorView)
        MyBitmapUtils.display(avatarView, configFileUtils.getString("avatar", ""))
        MyBitmapUtils.display(avatarDecorView, packItem.image ?: "")
        contentView.findViewById<TextView>(R.id.nameView).text = packItem.name
        // expire is read as seconds and multiplied by 1000, so 86400 becomes 86,400,000 ms (one
        // day after the epoch) before it is formatted as yyyy.MM.dd.
        contentView.findViewById<TextView>(R.id.expireView).text =
            "有效期至${packItem.expire.timeMillisToFormatDate()}"
        val btnAction = contentView.findViewById<TextView>(R.id.btnAction)
        // Only states 0, 1 and 2 set a label; any other value keeps the text from the layout.
        when (packItem.state) {
            0 -> btnAction.text = "立即装扮"
            1 -> btnAction.text = "取消装扮"
            2 -> btnAction.text = "已过期，再次兑换"
        }
        // onPerform runs before dismiss, so any dismiss listener fires after the action.
        btnAction.setOnClickListener {
            onPerform()
            bottomSheetDialog.dismiss()
        }
        contentView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        // setContentView must come first because it attaches contentView to the sheet's container;
        // before that the parent is null and the cast would fail.
        with(bottomSheetDialog) {
            setContentView(contentView)
            (contentView.parent as ViewGroup).background = ColorDrawable(Color.TRANSPARENT)
        }
    }

    fun setOnDismissListener(onDismiss: () -> Unit): PackItemPreviewDialog {
        bottomSheetDialog.setOnDismissListener { onDismiss() }
        return this
    }

    fun show() {
        bottomSheetDialog.show()
    }

    /**
     * A null expire gives null rather than a formatted date.
     */
    private fun Long?.timeMillisToFormatDate(): String? {
        return if (this == null)
            null
        else
            Date(this * 1000).formatDate("yyyy.MM.dd")
    }
}
