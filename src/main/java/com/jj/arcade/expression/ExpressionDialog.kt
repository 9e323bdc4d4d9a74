/*
 * Shows one chosen face or text image over the game and closes itself two seconds later. The name
 * passed in is turned into a drawable id at runtime. Names containing "ic_face_" go to the face
 * image view, and all other names go to the text image view. userNumType 1 uses the first pair of
 * views and any other value uses the second pair. The popup ignores touches and is not dismissed
 * by outside taps.
 */
package com.jj.arcade.expression

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.widget.ImageView

import com.jj.arcade.R

import razerdp.basepopup.BasePopupWindow

class ExpressionDialog(context: Context, resName:String,userNumType:Int): BasePopupWindow(context)
{
    init {
        setContentView(R.layout.dialog_show_expression)
        setBlurBackgroundEnable(false)
        setBackgroundColor(Color.TRANSPARENT)
        setOutSideDismiss(false)
        setOutSideTouchable(true)
        setTouchable(false)
        val iv_expression=findViewById<ImageView>(R.id.imageView1)
        val tv_text=findViewById<ImageView>(R.id.text_imageView1)
        val iv_expression2=findViewById<ImageView>(R.id.imageView2)
        val tv_text2=findViewById<ImageView>(R.id.text_imageView2)
        // Example: userNumType 2 with "ic_talk_3" sets text_imageView2, and imageView2 stays
        // untouched.
        if (userNumType==1){
            if (resName.contains("ic_face_")){
                // getIdentifier returns 0 when no drawable has this name.
                iv_expression.setImageResource(context.resources.getIdentifier(resName,"drawable",context.packageName))
                // Handler() binds to the calling thread's looper, so the popup must be built on a
                // thread that has one.
                Handler().postDelayed({
                    dismiss()
                }, 2000)
            }else{
                tv_text.setImageResource(context.resources.getIdentifier(resName,"drawable",context.packageName))
                Handler().postDelayed({
                    dismiss()
                }, 2000)
            }
        }else{
            if (resName.contains("ic_face_")){
                iv_expression2.setImageResource(context.resources.getIdentifier(resName,"drawable",context.packageName))
                Handler().postDelayed({
                    dismiss()
                }, 2000)
            }else{
                tv_text2.setImageResource(context.resources.getIdentifier(resName,"drawable",context.packageName))
                Handler().postDelayed({
                    dismiss()
                }, 2000)
            }
        }


    }
}
