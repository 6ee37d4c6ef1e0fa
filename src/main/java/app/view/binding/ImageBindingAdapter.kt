/*
 * Binding adapters for the imageUrl and roundedImageUrl layout attributes. Each loads the given
 * URL with Glide straight into the view. The rounded variant also calls dontAnimate, for the
 * reason its own comment gives.
 */
package app.view.binding

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

/**
 * 布局中图片的加载（Glide）
 */
object ImageBindingAdapter {

    @JvmStatic
    @BindingAdapter("imageUrl")
    fun loadImage(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }

    /**
     * 圆角图片由 RoundedImageView 自己裁剪，不用 Glide 的过渡动画
     */
    @JvmStatic
    @BindingAdapter("roundedImageUrl")
    fun loadRoundedImage(view: RoundedImageView, url: String?) {
        Glide.with(view).load(url).dontAnimate().into(view)
    }
}
