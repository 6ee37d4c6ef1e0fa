/*
 * Shop screen listing items in a three-column grid; each item's buy action opens
 * ShopItemPreviewDialog. The dialog's type decides what its buttons do. For type 1, confirm equips
 * and cancel opens the pack before closing. Otherwise, confirm buys and cancel only closes. A
 * successful buy switches the same open dialog to type 1 and lowers the locally stored coin
 * balance. It then broadcasts refreshes and reloads the list.
 */
package com.tallaria.student.view.ui.shop

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import app.model.list.ListModel
import app.shop.preview.ShopItemPreviewDialog
import app.shop.repository.ShopRepository
import app.shop.view.adapter.ShopItemVB
import com.tallaria.student.ext.toast
import com.tallaria.student.model.ShopItem
import com.tallaria.student.model.req.BuyShopItemReq
import com.tallaria.student.model.req.EquipPackItemReq
import com.tallaria.student.view.base.BaseActivity
import com.zendabex.student.R
import com.zendabex.student.databinding.ShopBinding
import com.zendabex.student.homepage.WebActivity
import com.zendabex.student.utils.ConfigFileUtils
import com.zendabex.student.utils.Constants

/**
 * 商城：用可币兑换头像框等物品，兑换后可立即装扮或查看背包
 * */
class ShopActivity : BaseActivity() {

    private val binding: ShopBinding by binding(R.layout.activity_shop)

    internal lateinit var shopRepository: ShopRepository
    internal lateinit var sp: ConfigFileUtils
    private val listModel = ListModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // sp and shopRepository are lateinit. They are set here, before loadData runs or any click
        // can reach buy or equip.
        sp = ConfigFileUtils.getInstance(this, Constants.getConfigPath(this) + "/config")
        shopRepository = ShopRepository()

        binding.lifecycleOwner = this
        binding.title = "商城"
        binding.toolbarBack.setOnClickListener { finish() }
        binding.btnMyPack.setOnClickListener {
            startActivity(Intent(this, PackActivity::class.java))
        }
        binding.btnHelp.setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java).putExtra("url", Constants.FAQUrl))
        }

        listModel.register(ShopItem::class.java, ShopItemVB(onBuy = { showPreview(it) }))
        binding.listView.layoutManager = GridLayoutManager(this, 3)
        binding.list = listModel

        loadData()
    }

    private fun loadData() {
        shopRepository.getShopList(this, {
            // A null response or a missing item list shows an empty grid.
            listModel.items = it?.item ?: listOf()
            listModel.notifyDataSetChanged()
        })
    }

    private fun showPreview(shopItem: ShopItem) {
        ShopItemPreviewDialog(shopItem, onCancel = { dialog ->
            if (dialog.type == 1) {
                startActivity(Intent(this, PackActivity::class.java))
            }
            dialog.dismiss()
        }, onConfirm = { dialog ->
            if (dialog.type == 1) {
                equip(shopItem)
                dialog.dismiss()
            } else {
                buy(dialog, shopItem)
            }
        }).show(supportFragmentManager)
    }

    private fun buy(dialog: ShopItemPreviewDialog, shopItem: ShopItem) {
        shopRepository.buyItem(this, BuyShopItemReq(shopItem.id), {
            // After this, the dialog stays open and the branches in showPreview treat it as
            // bought: confirm equips and cancel opens the pack.
            dialog.type = 1
            toast("兑换成功")
            // The balance is reduced locally by the price, with a null price counted as 0. For
            // example, 120 coins and a 30-coin item store 90.
            val coin = sp.getInt("cur_coin", 0)
            sp.edit().putInt("cur_coin", coin - (shopItem.price ?: 0)).commit()
            refresh()
            loadData()
        })
    }

    private fun equip(shopItem: ShopItem) {
        shopRepository.equipPackItem(this, EquipPackItemReq(shopItem.item.itemId, 1), {
            // A null frame image is saved as an empty string.
            sp.edit().putString("user_avatar_frame", shopItem.item.image ?: "").commit()
            toast("装扮成功")
            refresh()
            loadData()
        })
    }

    private fun refresh() {
        // Sent through LocalBroadcastManager, so only in-process receivers registered for these
        // actions get them.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("refreshMine"))
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("refreshHomepage"))
    }
}
