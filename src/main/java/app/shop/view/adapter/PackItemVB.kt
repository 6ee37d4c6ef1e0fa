/*
 * Binds a PackItem into an item_pack row. The inner ViewHolder's bindData passes the item and the
 * stored avatar URL to the data binding, shows a badge for the item's state, and wires a row
 * click. That click marks the background view selected, then passes the item and that view to the
 * constructor's onClick lambda.
 */
package app.shop.view.adapter

import android.view.View
import androidx.databinding.DataBindingUtil
import com.tallaria.student.model.PackItem
import com.tallaria.student.view.base.BaseItemViewBinder
import com.tallaria.student.view.base.BaseViewHolder
import com.zendabex.student.R
import com.zendabex.student.databinding.ItemPackBinding
import com.zendabex.student.utils.ConfigFileUtils
import com.zendabex.student.utils.Constants

class PackItemVB(val onClick: (PackItem, View) -> Unit) : BaseItemViewBinder<PackItem>() {
    override fun viewHolder(view: View): BaseViewHolder<PackItem> {
        return ViewHolder(view)
    }

    override fun layout(): Int {
        return R.layout.item_pack
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<PackItem>(itemView) {
        /**
         * Created on first access and reused for the holder's lifetime; bind fails with
         * IllegalArgumentException when the view has no matching data-binding layout.
         */
        private val binding: ItemPackBinding by lazy(LazyThreadSafetyMode.NONE) {
            DataBindingUtil.bind<ItemPackBinding>(itemView)
                    ?: throw IllegalArgumentException("cannot find the matched view to layout.")
        }

        private lateinit var data: PackItem

        override fun onClick(v: View?) {
        }

        override fun onLongClick(v: View?): Boolean {
            return false
        }

        override fun bindData(data: PackItem) {
            val config = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config")

            this.data = data

            binding.item = data
            binding.imageUrl = config.getString("avatar", "")

            // State 0 hides the badge, 1 shows the in-use label and 2 the expired label. Any other
            // value leaves the badge as the previously bound item left it on this recycled holder.
            when(data.state) {
                0 -> {
                    binding.stateView.visibility = View.GONE
                }
                1 -> {
                    binding.stateView.visibility = View.VISIBLE
                    binding.stateView.setImageResource(R.mipmap.ic_pack_label_use)
                }
                2 -> {
                    binding.stateView.visibility = View.VISIBLE
                    binding.stateView.setImageResource(R.mipmap.ic_pack_label_expired)
                }
            }

            // Re-registered on every bind so the click reports the item now shown; isSelected is
            // set here and never cleared in this class.
            itemView.setOnClickListener {
                binding.backgroundView.isSelected = true
                onClick(data, binding.backgroundView)
            }

            // Applies the new binding variables at once so a recycled row does not briefly show
            // the old item.
            binding.executePendingBindings()
        }
    }
}
