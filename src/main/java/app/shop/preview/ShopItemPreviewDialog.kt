/*
 * Shows a shop item's image, name, price and expiry days in a dialog, and passes the dialog itself
 * to the caller's cancel and confirm lambdas. The caller decides what happens after those clicks.
 * Buttons are looked up in init, and the type setter restyles them only once they exist.
 */
package app.shop.preview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tallaria.student.model.ShopItem
import com.tallaria.student.view.base.BaseDialogFragment
import com.zendabex.student.R
import com.zendabex.student.utils.MyBitmapUtils

class ShopItemPreviewDialog(
    val shopItem: ShopItem,
    val onCancel: (ShopItemPreviewDialog) -> Unit,
    val onConfirm: (ShopItemPreviewDialog) -> Unit,
) : BaseDialogFragment() {

    private var btnCancel: TextView? = null
    private var btnConfirm: TextView? = null
    private var btnClose: ImageView? = null

    // Type 1 shows the close button and relabels the two action buttons
    var type = 0
        set(value) {
            // Values other than 1 change no view, and setting 0 afterwards does not undo type 1.
            when (value) {
                1 -> {
                    btnClose?.visibility = View.VISIBLE
                    btnCancel?.text = "查看背包"
                    btnConfirm?.text = "立即装扮"
                }
            }
            field = value
        }

    @SuppressLint("SetTextI18n")
    override fun init(view: View, savedInstanceState: Bundle?) {
        val avatarDecorView = view.findViewById<ImageView>(R.id.avatarDecorView)
        MyBitmapUtils.display(avatarDecorView, shopItem.item.image ?: "")
        view.findViewById<TextView>(R.id.itemNameView).text = shopItem.item.name
        view.findViewById<TextView>(R.id.priceView).text = getString(R.string.format_number, shopItem.price)
        view.findViewById<TextView>(R.id.itemLimitView).text = "使用期限：${shopItem.expire}天"
        btnCancel = view.findViewById(R.id.btnCancel)
        btnConfirm = view.findViewById(R.id.btnConfirm)
        btnClose = view.findViewById(R.id.btnClose)
        // These ids must exist in the layout, or the non-null assertions throw.
        btnCancel!!.setOnClickListener { onCancelClick(it) }
        btnConfirm!!.setOnClickListener { onConfirmClick(it) }
        btnClose!!.setOnClickListener { onCloseClick(it) }
        // Reassigning runs the setter with the buttons now bound, so a type set before the view
        // existed is applied.
        type = type
    }

    override fun layoutResId() = R.layout.dialog_shop_item_preview

    /**
     * The dialog is not dismissed here; the callback must do it if needed.
     */
    private fun onCancelClick(view: View) {
        onCancel.invoke(this)
    }

    private fun onConfirmClick(view: View) {
        onConfirm.invoke(this)
    }
    private fun onCloseClick(view: View) {
        dismiss()
    }

}
