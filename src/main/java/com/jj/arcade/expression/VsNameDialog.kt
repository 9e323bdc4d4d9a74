/*
 * Shows the two players' nicknames for a match in a popup that ignores touches and is not
 * dismissed by outside taps.
 */
package com.jj.arcade.expression

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.jj.arcade.R
import com.jj.arcade.enity.GameRoomEnity

import razerdp.basepopup.BasePopupWindow

class VsNameDialog(context: Context,gameInfo:GameRoomEnity): BasePopupWindow(context)
{
    init {
        setContentView(R.layout.dialog_vs_name)
        setBlurBackgroundEnable(false)
        setBackgroundColor(Color.TRANSPARENT)
        setOutSideDismiss(false)
        setOutSideTouchable(true)
        setTouchable(false)
        val tv_p1_name=findViewById<TextView>(R.id.tv_p1_name)
        val tv_p2_name=findViewById<TextView>(R.id.tv_p2_name)
        // Only indices 0 and 1 fill a name, and any further gamers are skipped. A gamer with
        // userId 0 leaves that slot's text as the layout set it.
        for ((i,gamer) in gameInfo.gamers.withIndex()){
            if (gamer.userId!=0){
                when(i){
                    0->{
                        tv_p1_name.text=gamer.nickName
                    }
                    1->{
                        tv_p2_name.text=gamer.nickName
                    }
                }
            }
        }


    }
}
