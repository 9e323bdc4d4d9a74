/*
 * Shows a popup with the dialog_gold_finger layout and closes it when the view_exit view is
 * tapped. That listener is set in onViewCreated, once the content view exists.
 */
package com.jj.arcade.game.goldFinger

import android.content.Context
import android.view.View
import com.jj.arcade.R
import razerdp.basepopup.BasePopupWindow

class GoldFingerDialog(context: Context) : BasePopupWindow(context){
    lateinit var viewExit: View

    init {
        setContentView(R.layout.dialog_gold_finger)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        viewExit = contentView.findViewById(R.id.view_exit)
        viewExit.setOnClickListener {
            dismiss()
        }
    }
}
