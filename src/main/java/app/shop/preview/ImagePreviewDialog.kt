/*
 * Shows the image at the given URL in a lightly dimmed dialog that closes when its root view is
 * tapped.
 */
package app.shop.preview

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.tallaria.student.view.base.BaseDialogFragment
import com.joker.api.R
import com.zendabex.student.utils.MyBitmapUtils

class ImagePreviewDialog(val url: String) : BaseDialogFragment() {
    override fun dimAmount() = 0.4f

    override fun layoutResId() = com.zendabex.student.R.layout.dialog_image_preview

    override fun init(view: View, savedInstanceState: Bundle?) {
        // The image view id comes from the library's R, while the layout comes from the app's R.
        MyBitmapUtils.display(view.findViewById<ImageView>(R.id.image), url)
        view.setOnClickListener {
            dismiss()
        }
    }
}
