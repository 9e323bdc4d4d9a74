package com.jj.arcade.game

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.jj.arcade.R
import razerdp.basepopup.BasePopupWindow

class ExitGameDialog(context: Context) : BasePopupWindow(context){
    lateinit var tvExit: TextView
    private var timer: CountDownTimer? = null

    init {
        setContentView(R.layout.dialog_load_game)
        setBlurBackgroundEnable(false)
        setBackgroundColor(Color.TRANSPARENT)
        // Tapping outside does not dismiss the popup.
        setOutSideDismiss(false)
        isOutSideTouchable = true
        isTouchable = false
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        tvExit = contentView.findViewById(R.id.tv_exit)
    }

    fun setDownTimer(time: Long){
        // The timer runs time * 100 + 2000 ms and ticks every 1000 ms. For example, time = 30
        // gives 5000 ms. The label shows whole seconds left modulo 60, so 75 s shows as 15. A new
        // timer replaces the one before, and dismissing the popup stops it.
        timer?.cancel()
        timer = object :
            CountDownTimer(
               time * 100 + 2000,
                1000
            ) {
            override fun onTick(millisUntilFinished: Long) {
                val second = (millisUntilFinished / 1000) % 60
                tvExit.text = "退分中，正在检测分数${second}秒"
            }

            override fun onFinish() {

            }

        }.start()
    }

    override fun onDismiss() {
        super.onDismiss()
        timer?.cancel()
    }
}
