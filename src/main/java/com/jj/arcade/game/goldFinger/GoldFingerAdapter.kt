/*
 * Binds each entry to a row by showing its title and reflecting isCheck as the switch image's
 * selected state. The OnCheckChange callback is only held here and is never called by the adapter
 * itself. The activity calls it after it flips an item's isCheck.
 */
package com.jj.arcade.game.goldFinger

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.arcade.R
import com.jj.arcade.enity.GoldFingerListEntity

class GoldFingerAdapter(val onCheckChange: OnCheckChange) :
    BaseQuickAdapter<GoldFingerListEntity.GoldFinger, BaseViewHolder>(
        R.layout.item_gold_finger) {

    public interface OnCheckChange {
        fun onItemCheckChange(list: MutableList<GoldFingerListEntity.GoldFinger>)
    }

    override fun convert(holder: BaseViewHolder, item: GoldFingerListEntity.GoldFinger) {
        holder.setText(R.id.tv_gold_name, item.title)
        holder.getView<ImageView>(R.id.switch_gold_finger).isSelected = item.isCheck
    }
}
