/*
 * Binds a ShopItem into an item_shop row. The inner ViewHolder passes the item's inner item, its
 * price, a selected flag and the stored avatar URL to the data binding. Only taps on the title
 * view call the onBuy lambda; the holder's own onClick and onLongClick do nothing.
 */
package app.shop.view.adapter

import android.view.View
import androidx.databinding.DataBindingUtil
import com.tallaria.student.model.ShopItem
import com.tallaria.student.view.base.BaseItemViewBinder
import com.tallaria.student.view.base.BaseViewHolder
import com.zendabex.student.R
import com.zendabex.student.databinding.ItemShopBinding
import com.zendabex.student.utils.ConfigFileUtils
import com.zendabex.student.utils.Constants

class ShopItemVB(val onBuy: (ShopItem) -> Unit) : BaseItemViewBinder<ShopItem>() {
    override fun viewHolder(view: View): BaseViewHolder<ShopItem> {
        return ViewHolder(view)
    }

    override fun layout(): Int {
        return R.layout.item_shop
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<ShopItem>(itemView) {
        private val binding: ItemShopBinding by lazy(LazyThreadSafetyMode.NONE) {
            DataBindingUtil.bind<ItemShopBinding>(itemView)
                    ?: throw IllegalArgumentException("cannot find the matched view to layout.")
        }

        private lateinit var data: ShopItem

        override fun onClick(v: View?) {

        }

        override fun onLongClick(v: View?): Boolean {
            return false
        }

        override fun bindData(data: ShopItem) {
            val config = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config")
            this.data = data
            binding.item = data.item
            binding.price = data.price
            // Selected only when state is exactly 1; state 0 or any other value renders
            // unselected.
            binding.selected = data.state == 1
            binding.imageUrl = config.getString("avatar", "")

            // Replaced on each bind so the callback always gets the item currently shown, not one
            // bound earlier at this recycled position.
            binding.titleView.setOnClickListener {
                onBuy(data)
            }
            binding.executePendingBindings()

        }
    }
}
