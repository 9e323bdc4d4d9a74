/*
 * Binds each MallListEntity's name, Glide-loaded image and checked flag to a grid cell. Tapping a
 * cell makes it the only checked entry.
 */
package com.jj.arcade.game.buyVip

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.arcade.R
import com.jj.arcade.enity.MallListEntity

class MallListAdapter :
    BaseQuickAdapter<MallListEntity, BaseViewHolder>(R.layout.item_mall) {

    override fun convert(holder: BaseViewHolder, item: MallListEntity) {
        val iv = holder.getView<ImageView>(R.id.iv_image)
        holder.setText(R.id.tv_name, item.name)
        Glide.with(context).load(item.images).into(iv)

        holder.itemView.isSelected = item.isCheck
        // Marks this item, clears every other position and redraws all cells; tapping position 2
        // of 4 leaves only index 2 checked.
        holder.itemView.setOnClickListener {
            item.isCheck = true
            data.forEachIndexed { index, mallListEntity ->
                if (holder.layoutPosition != index) {
                    mallListEntity.isCheck = false
                }
            }
            notifyDataSetChanged()
        }

    }

}
