/*
 * Builds a bottom sheet offering camera, album and cancel choices. A camera or album click runs
 * its callback and then dismisses the sheet, while cancel only dismisses it. All clicks are wired
 * in init, so callers only add an optional dismiss listener and call show.
 */
package app.shop.preview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zendabex.student.R

class PhotoPickerDialog(
    context: Context,
    onCameraButtonClick: () -> Unit,
    onAlbumButtonClick: () -> Unit
) {
    /**
     * The single sheet that every click handler, listener and show call acts on.
     */
    private val bottomSheetDialog = BottomSheetDialog(context)

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_photo, null)
        val tvCamera = contentView.findViewById<TextView>(R.id.tv_photo)
        val tvAlbum = contentView.findViewById<TextView>(R.id.tv_album)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_photo_cancel)
        tvCamera.setOnClickListener {
            onCameraButtonClick()
            bottomSheetDialog.dismiss()
        }
        tvAlbum.setOnClickListener {
            onAlbumButtonClick()
            bottomSheetDialog.dismiss()
        }
        tvCancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        // The container exists only after setContentView, and its background is then made
        // transparent.
        with(bottomSheetDialog) {
            setContentView(contentView)
            (contentView.parent as ViewGroup).background = ColorDrawable(Color.TRANSPARENT)
        }
    }

    /**
     * Returns this so the call can be chained before show.
     */
    fun setOnDismissListener(onDismiss: () -> Unit): PhotoPickerDialog{
        bottomSheetDialog.setOnDismissListener { onDismiss() }
        return this
    }

    fun show() {
        bottomSheetDialog.show()
    }
}
