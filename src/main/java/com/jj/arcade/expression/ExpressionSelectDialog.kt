/*
 * Lets the user pick a face or a set phrase, reports the pick as a resource name and then closes.
 * One RecyclerView switches between two adapters that are built once. Faces are looked up as
 * ic_face_1 to ic_face_17 and shown in a three-column grid. Phrases come from a fixed list and are
 * shown one per row. A click at position p reports "ic_face_"+(p+1) or "ic_talk_"+(p+1), which is
 * the name form that ExpressionDialog resolves.
 */
package com.jj.arcade.expression

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jj.arcade.R

import razerdp.basepopup.BasePopupWindow

class ExpressionSelectDialog(context: Context, val onItemClick:OnItemClick): BasePopupWindow(context)
{
    init {
        // The index fixes each phrase's reported name: index 0 is reported as ic_talk_1, so
        // reordering the list changes every later name.
        val textData= mutableListOf("Hello～","厉害啊！","再来一局","你们对力量一无所知","今天对战不狠，明天地位不稳","差一步，满盘皆输","承让！","哼哼 o(￣ヘ￣o＃)","棒(\u0e51\u2022\u0300\u3142\u2022\u0301)\u0648\u2727","可恶（￣皿￣╬）"," o(*￣︶￣*)o","ヾ(￣▽￣)Bye~Bye~","得瑟～(￣▽￣～)(～￣▽￣)～","逃ヽ(ﾟ∀ﾟ*)ﾉ━━━ｩ♪")

        val arr = ArrayList<Int>()
        // The range is inclusive and gives 17 ids in order, because the click handler rebuilds the
        // name from the position alone.
        for (i in 1..17){
            val resId = context.resources.getIdentifier("ic_face_"+i,"drawable",context.applicationInfo.packageName)
            System.out.println("resId = "+resId)
            arr.add(resId)
        }
        // The content view must be set before the findViewById calls below.
        setContentView(R.layout.dialog_expression_select)
        val tv_text=findViewById<TextView>(R.id.tv_text)
        val tv_expression=findViewById<TextView>(R.id.tv_expression)
        val rv_data=findViewById<RecyclerView>(R.id.rv_expression)
        val expressionAdapter=ExpressionAdapter(arr)
        expressionAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            onItemClick.onClick("ic_face_"+(position+1))
            dismiss()
        })
        val textAdapter=ExpressionSelectTextAdapter(textData)
        textAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            onItemClick.onClick("ic_talk_"+(position+1))
            dismiss()
        })
        // The face grid is the tab shown when the dialog opens.
        rv_data.layoutManager= GridLayoutManager(context,3)
        rv_data.adapter=expressionAdapter

        // Only the tab backgrounds mark which adapter is shown, so each click must reset both
        // backgrounds.
        tv_text.setOnClickListener {
            tv_text.setBackgroundResource(R.drawable.bg_select)
            tv_expression.background=null
            rv_data.layoutManager= LinearLayoutManager(context)
            rv_data.adapter=textAdapter
        }
        tv_expression.setOnClickListener {
            tv_expression.setBackgroundResource(R.drawable.bg_select)
            tv_text.background=null
            rv_data.layoutManager= GridLayoutManager(context,3)
            rv_data.adapter=expressionAdapter
        }
    }

    /**
     * The callback gets the picked name before the dialog dismisses itself.
     */
    interface OnItemClick{
        fun onClick(resName:String)
    }

}
