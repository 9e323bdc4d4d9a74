/*
 * Shows each phrase string as one text row, with the caller's list as the adapter's data.
 */
package com.jj.arcade.expression

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.arcade.R

class ExpressionSelectTextAdapter(val list: MutableList<String>):BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_expression_text){


    init {
        setNewInstance(list)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_expression_text,item)
    }
}
