/*
 * Shows the user's owned pack items in a grid and lets the user equip or unequip one as the avatar
 * frame. onCreate creates the repository and config store, registers binders for the empty view
 * and for pack items, observes items and then calls loadData. loadData merges the pack list with
 * display fields from the pack map and posts the result to items, whose observer calls showItems.
 * Tapping an item opens a preview dialog whose action runs AvatarFrameAction, which toggles the
 * equip state, writes the frame to config, broadcasts refreshMine and refreshHomepage, and
 * reloads. shopRepository and sp are set in onCreate, so anything using them must run after it.
 */
package com.tallaria.student.view.ui.shop

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.tallaria.student.ext.getDimenPixelSize
import com.tallaria.student.ext.toast
import com.tallaria.student.model.EmptyModel
import com.tallaria.student.model.PackItem
import com.tallaria.student.model.ShopItem
import com.tallaria.student.model.req.EquipPackItemReq
import app.model.list.ListModel
import app.shop.repository.ShopRepository
import com.tallaria.student.view.adapter.EmptyViewBinder
import app.shop.view.adapter.PackItemVB
import com.tallaria.student.view.base.BaseActivity
import app.shop.preview.PackItemPreviewDialog
import app.shop.preview.ShopItemPreviewDialog
import com.zendabex.student.R
import com.zendabex.student.databinding.PackBinding
import com.zendabex.student.utils.ConfigFileUtils
import com.zendabex.student.utils.Constants
import kotlinx.coroutines.launch

/**
 * 背包
 * */
class PackActivity : BaseActivity() {

    // 列表管理器
    private var mAdapter: MultiTypeAdapter? = null
    /**
     * Kept so showItems can switch between three columns for items and one column for the empty
     * view.
     */
    private var mLayoutManager: GridLayoutManager? = null

    internal var shopItemPreviewDialog: ShopItemPreviewDialog? = null

    /**
     * Both are lateinit and assigned in onCreate; getShopItem, loadData and the action classes
     * read them, and would throw if run earlier.
     */
    internal lateinit var shopRepository: ShopRepository
    internal lateinit var sp: ConfigFileUtils

    private val binding: PackBinding by binding(R.layout.activity_pack)

    /**
     * Filled with postValue from loadData; the observer set in onCreate renders each new list
     * through showItems.
     */
    internal val items = MutableLiveData<List<PackItem>>()

    /**
     * Scans every key of the shop map for an entry whose "item" field equals packItem.itemId,
     * builds a ShopItem from it with the map key as first argument, and reports null when the map
     * is missing or nothing matches.
     */
    internal fun getShopItem(packItem: PackItem, onResult: (ShopItem?) -> Unit) {
        lifecycleScope.launch {
            val jobj = shopRepository.getShopMapObj(this@PackActivity)
            if (jobj == null) {
                onResult(null)
                return@launch
            }
            var shopItem: ShopItem? = null
            val keys = jobj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Entries that are not JSON objects are skipped.
                val itemObj = jobj.optJSONObject(key) ?: continue
                val itemId = itemObj.optString("item")
                if (packItem.itemId == itemId) {
                    shopItem = ShopItem(
                        key,
                        itemObj.optInt("price"),
                        itemObj.optInt("expire"),
                        itemObj.optInt("sort"),
                        tag = itemObj.optString("tag"),
                        item = packItem
                    )
                    // Stops at the first match in key iteration order, so later entries with the
                    // same item id are ignored.
                    break
                }
            }
            onResult.invoke(shopItem)
        }
    }

    internal fun loadData() {
        lifecycleScope.launch {
            // The pack map is keyed by item id and supplies name, img and type for each owned
            // item.
            val dataObj = shopRepository.getPackMapObj(this@PackActivity)
            if (dataObj == null) {
                // With no map the list is empty, so showItems shows the empty view.
                items.postValue(listOf())
                return@launch
            }
            shopRepository.getPackList(this@PackActivity, {
                // A null response or a null or empty item list also ends in the empty view.
                if (it?.item?.isNotEmpty() == true) {
                    val list = it.item!!.toMutableList()
                    list.forEach { packItem ->
                        val itemObj = dataObj.optJSONObject(packItem.itemId) ?: return@forEach
                        packItem.name = itemObj.optString("name")
                        packItem.image = itemObj.optString("img")
                        packItem.type = itemObj.optString("type")
                    }
                    // postValue can be called from any thread and delivers on the main thread.
                    items.postValue(list)
                } else {
                    items.postValue(listOf())
                }
            })
        }
    }

    private fun showItems(list: List<PackItem>) {
        if (list.isNotEmpty()) {
            mLayoutManager?.spanCount = 3
            mAdapter?.items = list
        } else {
            mLayoutManager?.spanCount = 1
            mAdapter?.items = listOf(EmptyModel())
        }
        // The whole list is replaced, so the adapter is told to redraw everything.
        mAdapter?.notifyDataSetChanged()
    }

    override fun onInitData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sp = ConfigFileUtils.getInstance(this, Constants.getConfigPath(this) + "/config")
        shopRepository = ShopRepository()

        binding.lifecycleOwner = this

        // 适配器
        val listModel = ListModel()
        listModel.register(
            EmptyModel::class.java,
            EmptyViewBinder(R.layout.empty_view_pack){
                // If the screen was opened with isFromUserInfo set, the empty view opens the shop;
                // otherwise it closes this screen.
                if(this.intent.getBooleanExtra("isFromUserInfo",false)){
                    startActivity(Intent(this,ShopActivity::class.java))
                }else{
                    finish()
                }
            }
        )
        listModel.register(PackItem::class.java, PackItemVB(onClick = { packItem, bgView ->
            PackItemPreviewDialog(this@PackActivity, packItem) {
                AvatarFrameAction(packItem, this@PackActivity).invoke()
            }.setOnDismissListener(PackItemPreviewDismiss(bgView))
                .show()
        }))
        mAdapter = listModel
        binding.list = listModel

        val layoutManager = GridLayoutManager(this, 1)
        mLayoutManager = layoutManager
        binding.listView.layoutManager = layoutManager
        binding.listView.addItemDecoration(
            PackSpaceDecoration(getDimenPixelSize(R.dimen.dp_13))
        )

        // Registered before loadData, so the first list that is posted gets rendered.
        items.observe(this) {
            showItems(it)
        }

        loadData()
    }

    /**
     * Equips or unequips the given pack item, then updates local config, notifies other screens
     * and reloads the pack.
     */
    class AvatarFrameAction(
        private val packItem: PackItem,
        private val activity: PackActivity
    ) : () -> Unit {

        /**
         * Sends 1 when the item's state is 0 and 0 otherwise; for example, a state-0 item sends 1,
         * and on success its image becomes user_avatar_frame.
         */
        override fun invoke() = activity.shopRepository.equipPackItem(activity, EquipPackItemReq(packItem.itemId, if (packItem.state == 0) 1 else 0), {
            if (packItem.state == 0) {//未使用
                // A missing image is stored as an empty string, the same value written when
                // unequipping.
                activity.sp.edit().putString("user_avatar_frame", packItem.image ?: "").commit()
                LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(Intent("refreshMine"))
                LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(Intent("refreshHomepage"))
                activity.toast("装扮成功")
            } else {
                activity.sp.edit().putString("user_avatar_frame", "").commit()
                LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(Intent("refreshMine"))
                LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(Intent("refreshHomepage"))
                activity.toast("取消装扮")
            }
            // Reloads so the list shows the item's new state.
            activity.loadData()
        })
    }

    /**
     * After an exchange, deducts the item price from the locally stored cur_coin and asks the mine
     * and home screens to refresh.
     */
    class ExchangeSuccessAction(
        private val dialog: ShopItemPreviewDialog,
        private val activity: PackActivity,
        private val shopItem: ShopItem
    ) : (PackItem?) -> Unit {

        override fun invoke(packItem: PackItem?) {
            dialog.type = 1
            activity.toast("兑换成功")
            val coin = activity.sp.getInt("cur_coin", 0)
            // A null price deducts nothing; for example, 500 coins and a price of 120 leave 380,
            // with no check against going below zero.
            val newCoin = coin - (shopItem.price ?: 0)
            activity.sp.edit().putInt("cur_coin", newCoin).commit()
            LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(Intent("refreshMine"))
            LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(Intent("refreshHomepage"))
        }
    }

    /**
     * Dismisses whatever ShopItemPreviewDialog it is given.
     */
    object DismissDialogAction : (ShopItemPreviewDialog) -> Unit {

        override fun invoke(dialog: ShopItemPreviewDialog) {
            dialog.dismiss()
        }
    }
}
