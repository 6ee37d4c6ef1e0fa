/*
 * Binds weekly report items into list rows titled with the report's date range, and opens
 * WeeklyActivity for the tapped report. bindData stores the item that onClick later reads, so a
 * row must be bound before it can be clicked.
 */
package app.shop.view.adapter

import android.content.Intent
import android.view.View
import com.tallaria.student.view.binding.bindings
import com.tallaria.student.model.resp.WeeklyItem
import com.tallaria.student.view.base.BaseItemViewBinder
import com.tallaria.student.view.base.BaseViewHolder
import com.zendabex.student.R
import com.zendabex.student.databinding.ItemWeeklyBinding
import com.zendabex.student.homepage.WeeklyActivity

class WeeklyItemVB : BaseItemViewBinder<WeeklyItem>() {
    override fun layout() = R.layout.item_weekly

    override fun viewHolder(view: View): BaseViewHolder<WeeklyItem> = ViewHolder(view)

    inner class ViewHolder(itemView: View) : BaseViewHolder<WeeklyItem>(itemView) {

        private val binding: ItemWeeklyBinding by bindings(itemView)

        // Set in bindData; a click before any bind would throw.
        private lateinit var data: WeeklyItem

        override fun bindData(data: WeeklyItem) {
            this.data = data
            // replace keeps the length, so data.endTime.length stays a valid end index; YYYY-MM-DD
            // becomes YYYY.MM.DD, then MM.DD. endTime needs at least five characters.
            val startTime = data.startTime.replace('-', '.')
            // the end date is shown without its leading year
            val endTime = data.endTime.replace('-', '.').substring(5, data.endTime.length)
            binding.setText("学习周报$startTime-$endTime")
            binding.executePendingBindings()
        }

        override fun onClick(view: View?) {
            val intent = Intent(context, WeeklyActivity::class.java)
            // Passes the raw, dash-separated endTime, not the dotted display text.
            intent.putExtra("reportTime", data.endTime)
            intent.putExtra("clickSource", "weekly_list")
            context.startActivity(intent)
        }

        override fun onLongClick(view: View?) = false


    }
}
