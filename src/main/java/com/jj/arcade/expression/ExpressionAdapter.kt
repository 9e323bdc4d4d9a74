/*
 * Shows a grid of drawable resource ids as images, and hands the caller's list to the adapter as
 * its data.
 */
package com.jj.arcade.expression

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.arcade.R

class ExpressionAdapter(val list:  MutableList<Int>):BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_expression){


    init {
        setNewInstance(list)
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_expression,item)
    }
}
