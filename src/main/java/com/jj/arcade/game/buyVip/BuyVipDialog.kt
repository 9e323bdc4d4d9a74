/*
 * Shows a popup with a four-column grid of mall items, where the first item is preselected and the
 * adapter keeps a single selection. Tapping buy reports the index of each checked item to the
 * OnBuyClick callback and then closes the popup. `setOnClick` must be called before buy is tapped,
 * because `onBuyClick` is lateinit.
 */
package com.jj.arcade.game.buyVip

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jj.arcade.R
import com.jj.arcade.enity.MallListEntity

import razerdp.basepopup.BasePopupWindow

class BuyVipDialog(context: Context, private val data: MutableList<MallListEntity>) : BasePopupWindow(context) {

    lateinit var recyclerView: RecyclerView

    lateinit var onBuyClick: OnBuyClick

    init {
        setContentView(R.layout.dialog_mall_list)
    }

    fun setOnClick(onClick: OnBuyClick) {
        this.onBuyClick = onClick
    }


    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_mall_list)
        val ivBuy = contentView.findViewById<ImageView>(R.id.iv_buy)

        val mAdapter = MallListAdapter()

        ivClose.setOnClickListener {
            dismiss()
        }
        ivBuy.setOnClickListener {
            // The adapter clears every other item on each tap, so normally exactly one index is
            // reported.
            mAdapter.data.forEachIndexed { index, mallListEntity ->
                if (mallListEntity.isCheck) {
                    onBuyClick.onClick(index)
                }
            }
            dismiss()
        }
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = mAdapter
        // Preselects the first item, so `data` must be non-empty.
        data[0].isCheck = true
        mAdapter.setNewInstance(data)
    }

    interface OnBuyClick {
        fun onClick(index: Int)
    }
}
