/*
 * Shows a list of toggleable entries received through intent extras and returns the edited list to
 * the caller. onCreate inflates the layout, then initPrams reads the list, the VIP flag and the
 * expiry text, and initView binds the views. Only when isVip is true can rows be toggled, and only
 * then is the list sent back with result code 1000, on the exit view or on back. Otherwise,
 * tapping a row or the VIP icon fetches purchase options and shows a buy dialog. The adapter
 * callback keeps list.goldFinger pointing at the adapter's current data, so the returned list
 * carries the toggles.
 */
package com.jj.arcade.game.goldFinger

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jj.arcade.R
import com.jj.arcade.databinding.DialogGoldFingerBinding
import com.jj.arcade.enity.GoldFingerListEntity
import com.jj.arcade.enity.MallListEntity
import com.jj.arcade.flutter.ContainerActivity
import com.jj.arcade.game.buyVip.BuyVipDialog
import com.jj.arcade.http.BaseApiServer
import com.jj.arcade.http.HttpRequest
import com.jj.arcade.http.HttpUtil
import com.blankj.utilcode.util.SPUtils
import me.jessyan.autosize.internal.CancelAdapt

class GoldFingerActivity : FragmentActivity(), CancelAdapt {
    lateinit var binding: DialogGoldFingerBinding
    private val baseApiServer = HttpRequest.getService(
        BaseApiServer::class.java
    )
    /**
     * The callback swaps in the adapter's data list as list.goldFinger, so whatever is put in the
     * result intent includes every toggle made so far.
     */
    private val goldFingerAdapter =
        GoldFingerAdapter(object : GoldFingerAdapter.OnCheckChange {
            override fun onItemCheckChange(fingerList: MutableList<GoldFingerListEntity.GoldFinger>) {
                this@GoldFingerActivity.list.goldFinger = fingerList
            }
        })
    /**
     * Assigned in initPrams before initView runs, so the click handlers and the adapter callback
     * can rely on it being initialized.
     */
    lateinit var list: GoldFingerListEntity
    lateinit var bundle: Bundle
    var isVip = false
    var validTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogGoldFingerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initPrams()
        initView()
    }

    private fun initPrams() {
        // A missing extras bundle or a missing "validTime" string throws here. A missing "isVip"
        // reads as false, which puts the screen in its non-VIP mode.
        val extras = intent.extras!!
        list = extras.getSerializable("goldFingerList") as GoldFingerListEntity
        isVip = extras.getBoolean("isVip")
        validTime = extras.getString("validTime")!!
    }

    private fun initView() {
        // Non-VIP users leave without a result being set, so the caller gets the default cancelled
        // result and no list.
        binding.viewExit.setOnClickListener {
            if (isVip) {
                val intent = Intent()
                intent.putExtra("goldFingerList", list)
                setResult(1000, intent)
            }
            finish()
        }
        if (isVip){
            binding.ivVip.setImageResource(R.drawable.ic_renew)
            binding.tvVip.text = "您已是特权VIP，尊享定制金手指服务"
            binding.tvVipDesc.text = "特权VIP:$validTime"+"到期"

        }else{
            binding.ivVip.setImageResource(R.drawable.ic_finger_vip)
            binding.tvVip.text = "开通特权VIP，尊享定制金手指服务"
            binding.tvVipDesc.text = "3000+配备金手指，畅玩千款经典游戏"


        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = goldFingerAdapter
        // A zero change duration stops notifyItemChanged from cross-fading the row, so a toggled
        // switch redraws at once.
        binding.recyclerView.itemAnimator?.changeDuration =
            0
        goldFingerAdapter.setOnItemClickListener { adapter, view, position ->
            if (isVip) {
                // Example: a row with isCheck false becomes true, the whole data list is passed to
                // the callback, and only that one row is rebound.
                goldFingerAdapter.data[position].isCheck =
                    !goldFingerAdapter.data[position].isCheck
                goldFingerAdapter.onCheckChange.onItemCheckChange(
                    goldFingerAdapter.data)
                goldFingerAdapter.notifyItemChanged(position)
            } else {
                toBuyDialog()
            }
        }
        goldFingerAdapter.setNewInstance(list.goldFinger)

        binding.ivVip.setOnClickListener {
            toBuyDialog()
        }

    }

    /**
     * The dialog appears only in the onSuccess path, once the mall list request returns. Choosing
     * an option opens the "vipPayPage" route with the chosen index and the stored token.
     */
    private fun toBuyDialog() {
        HttpUtil.Pagelaunch(this, {
            baseApiServer.selectMallList()
        },
            onSuccess = { it: List<MallListEntity> ->
                    var mBuyVipDialog = BuyVipDialog(this@GoldFingerActivity, it.toMutableList())
                    mBuyVipDialog.setOnClick(object:BuyVipDialog.OnBuyClick{
                        override fun onClick(index: Int) {
                            var bundle = Bundle()
                            bundle.putInt("index",index)
                            // Flutter's shared_preferences plugin stores values in this
                            // preferences file with keys prefixed "flutter.".
                            bundle.putString("token", SPUtils.getInstance("FlutterSharedPreferences").getString("flutter.token"))
                            ContainerActivity.start(this@GoldFingerActivity, "vipPayPage","GameGoldenWidget",bundle)
                        }

                    })
                    mBuyVipDialog.showPopupWindow()

            } )

    }

    /**
     * Mirrors the exit view: the result must be set before super.onBackPressed finishes the
     * activity.
     */
    override fun onBackPressed() {
        if (isVip) {
            val intent = Intent()
            intent.putExtra("goldFingerList", list)
            setResult(1000, intent)
        }
        super.onBackPressed()
    }

}
