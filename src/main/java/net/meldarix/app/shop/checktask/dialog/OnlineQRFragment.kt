/*
 * Shows a payment QR code for the unpaid rest of an order in a dialog, and lets the user refresh
 * the code or check whether it has been paid. newInstance packs the arguments into a Bundle.
 * onCreate unpacks them and builds payString and payMoneyed from the payments already chosen.
 * onActivityCreated gets OnlineQrViewModel, registers observers on its LiveData, and then either
 * shows the given code or asks the view model for one. The qrCode and payStatus results come back
 * through those observers, and a fetched code starts the countdown whose Job onDestroy cancels.
 */
package net.meldarix.app.shop.checktask.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.io.Serializable

import kotlinx.coroutines.Job

import net.meldarix.app.shop.R
import net.meldarix.app.shop.entity.Order
import net.meldarix.app.shop.entity.Pay
import net.meldarix.app.shop.utils.CommonUtil

import org.json.JSONArray
import org.json.JSONObject

class OnlineQRFragment : DialogFragment() {

    private var codeUrl: String? = null //二维码地址
    /**
     * Amounts keyed by payment type; each entry becomes one item in payString and is added to
     * payMoneyed.
     */
    private var selectPay: HashMap<Int, Double>? = null
    /**
     * Payments already applied to the order; each adds its id and paymoney to payString and its
     * paymoney to payMoneyed.
     */
    private var otherPays: List<Pay>? = null
    private var order: Order? = null

    /**
     * Countdown Job returned by viewModel.startTime(); kept only so onDestroy can cancel it.
     */
    private var timeJob: Job? = null

    /**
     * Callback set by the caller and invoked from onDestroy, so it fires however the dialog goes
     * away.
     */
    var mQrCall: QRCall? = null

    private var payMoneyed: Double = 0.0  //订单已支付金额

    /**
     * Payment type code from the arguments; it picks the title in setTitle and is sent with every
     * getQrUrl and queryPayStatus call.
     */
    private var type: Int? = 0

    /**
     * JSON array of {type, price} objects, one per payment in otherPays and selectPay, sent as
     * text to getQrUrl.
     */
    private var payString = JSONArray()

    /**
     * Assigned in onActivityCreated; the handle* methods and click listeners read it, so they only
     * work after that point.
     */
    private lateinit var viewModel: OnlineQrViewModel

    interface QRCall {
        fun dismiss()
    }

    companion object {

        @JvmStatic
        fun newInstance(
                type: Int,
                codeUrl: String,
                order: Order,
                selectPay: HashMap<Int, Double>,
                otherPays: List<Pay>
        ): OnlineQRFragment {
            val dialogFragment = OnlineQRFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("codeUrl", codeUrl)
            bundle.putSerializable("order", order)
            // The list passed in must be Serializable at runtime, or this cast throws before the
            // Bundle is built.
            bundle.putSerializable("otherPays", otherPays as Serializable)
            bundle.putSerializable("selectPay", selectPay)
            dialogFragment.arguments = bundle
            return dialogFragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "type" argument falls back to 0, which matches no branch in setTitle.
        type = arguments?.getInt("type", 0)
        codeUrl = arguments?.getString("codeUrl")
        order = arguments?.getSerializable("order") as Order?
        otherPays = arguments?.getSerializable("otherPays") as List<Pay>
        selectPay = arguments?.getSerializable("selectPay") as HashMap<Int, Double>



        // Example: one other pay with id 1 and paymoney 10, plus selectPay {3: 25.5}, gives
        // payString [{"type":1,"price":10},{"type":3,"price":25.5}] and payMoneyed 35.5.
        if(null != otherPays){
            for (pay in otherPays!!) {
                val jsonObject = JSONObject()
                jsonObject.put("type", pay.id)
                jsonObject.put("price", pay.paymoney)
                payString.put(jsonObject)

                payMoneyed += pay.paymoney.toDouble()
            }
        }

        if(null != selectPay){
            for (key in selectPay!!.keys) {
                val jsonObject = JSONObject()
                jsonObject.put("type", key)
                jsonObject.put("price", selectPay!![key])
                payString.put(jsonObject)

                selectPay?.let {
                    // A key mapped to null adds nothing to payMoneyed.
                    if(null != it[key]){
                        payMoneyed += it[key]!!
                    }
                }
            }
        }
    }

    /**
     * Runs each time the dialog starts. It sets the width to 90% of the display width and keeps
     * the current window height, so a 1080 px wide display gives a 972 px dialog.
     */
    override fun onStart() {
        super.onStart()
        // 宽度设为屏宽的 90%
        val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = wm.defaultDisplay
        val window = dialog!!.window
        window?.setLayout(
            (size.width * 0.9).toInt(),
            dialog!!.window!!.attributes.height
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature has to be requested before the content is set, which is why it is done
        // here, before the layout is inflated.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A tap outside the dialog does not close it, so the confirm button is how the user leaves
        // it.
        dialog!!.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.online_qr_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is scoped to this fragment, so the observers registered below watch the
        // same instance the click listeners call.
        viewModel = ViewModelProviders.of(this).get(OnlineQrViewModel::class.java)

        setTitle()

        //设置支付金额
        order?.let {
            it.price?.let { price ->
                val price_f = price.toDouble()
                val view = requireView().findViewById<TextView>(R.id.pay_money)
                // Shows the order price minus payMoneyed. With price 100 and the example above, it
                // shows the formatted value of 64.5.
                view.text = CommonUtil.DecimalFormat(price_f - payMoneyed)
            }
        }

        //监听查询结果
        handleQueryResult()

        //监听获取二维码结果
        handleGetQrCodeResult()

        //隐藏提示信息
        val tipView = requireView().findViewById<TextView>(R.id.tv_tip)
        // The tip stays hidden until a status query reports the order as unpaid.
        tipView.visibility = View.GONE

        // An empty codeUrl shows the query button and fetches a new code. A non-empty one is shown
        // directly with the query button hidden and no countdown. A null codeUrl runs neither
        // branch, so no code is shown.
        codeUrl?.let {
            if(it.isEmpty()){
                val queryView = requireView().findViewById<TextView>(R.id.iv_query)
                CommonUtil.setShowModel(queryView,View.VISIBLE)
                //获取二维码地址
                viewModel.getQrUrl(order?.oid!!, type!!, payString.toString())
            }else{
                val queryView = requireView().findViewById<TextView>(R.id.iv_query)
                CommonUtil.setShowModel(queryView,View.GONE)
                //显示二维码
                showQrCode(it)
            }
        }

        //手动查询支付状态
        requireView().findViewById<TextView>(R.id.iv_query).setOnClickListener {
            // An empty serialId means no code has been fetched yet, so a toast is shown and no
            // query is made. Otherwise the id and type go to queryPayStatus, and the result comes
            // back through payStatus.
            viewModel.serialId.value?.let{
                if(it.isEmpty()){
                    CommonUtil.showToast("请先获取支付二维码")
                    return@setOnClickListener
                }
            }
            viewModel.queryPayStatus(viewModel.serialId.value!!, type!!)
        }

        //刷新二维码
        requireView().findViewById<RelativeLayout>(R.id.refresh_code_rl).setOnClickListener {
            //获取二维码地址
            viewModel.getQrUrl(order?.oid!!, type!!, payString.toString())
        }

        //点击确认,发送刷新广播并关闭
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Sends the local "update_check" broadcast before closing; it is skipped if the
            // fragment has no context.
            context?.let {
                LocalBroadcastManager.getInstance(it)
                        .sendBroadcast(Intent("update_check"))
            }

            // Closing the dialog leads to onDestroy, which stops the timer and calls mQrCall.
            dismiss()
        }
    }

    /**
     * Glide loads the code image into pay_wv at a 200 dp square, centre-cropped. The default goods
     * image is shown while loading and if loading fails.
     */
    fun showQrCode(codeUrl : String){
        // 二维码
        val options = RequestOptions()
        options.placeholder(R.mipmap.ic_default_good)
                .override(CommonUtil.dp2px(context, 200), CommonUtil.dp2px(context, 200))
                .error(R.mipmap.ic_default_good)
                .centerCrop()
        Glide.with(requireContext()).load(codeUrl)
                .apply(options)
                .into(requireView().findViewById<ImageView>(R.id.pay_wv))
    }

    /**
     * 查询结果
     */
    fun handleQueryResult(){
        // The observer is tied to the fragment's lifecycle. True swaps the normal layout for the
        // success layout; false shows the tip and leaves the code visible.
        viewModel.payStatus.observe(this, Observer { isPayed->
            if (isPayed) {
                requireView().findViewById<LinearLayout>(R.id.ll_normal).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_success).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
            }
        })
    }

    /**
     * 获取二维码结果
     */
    fun handleGetQrCodeResult(){
        // Each non-empty URL, including ones from a refresh, shows the code and calls startTimer
        // again. An empty URL closes the dialog.
        viewModel.qrCode.observe(this, Observer { url->
            if(url.isNotEmpty()){
                showQrCode(url)
                //开启获取二维码倒计时
                startTimer()
            }else{
                dismiss()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a still-running countdown is cancelled, so its updates stop once the fragment is
        // gone.
        timeJob?.let {
            if(it.isActive){
                it.cancel()
            }
        }
        mQrCall?.dismiss()
    }

    /**
     * 二维码倒计时,过期后显示刷新按钮
     */
    private fun startTimer() {
        // While time is not 0, the text shows the seconds left and the refresh button is hidden.
        // At 0, the text says the code has expired and the refresh button appears, which fetches a
        // new code.
        viewModel.timeCurrent.observe(this, Observer {time->
            if (time != 0) {
                requireView().findViewById<TextView>(R.id.time_tv).text = "请在 " + time + "s 内进行扫码支付！"
                requireView().findViewById<RelativeLayout>(R.id.refresh_code_rl).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.time_tv).text = "该二维码已失效，请重新刷新！"
                requireView().findViewById<RelativeLayout>(R.id.refresh_code_rl).visibility = View.VISIBLE
            }
        })

        // The observer is registered before the countdown starts, so it receives the first tick.
        timeJob = viewModel.startTime()
    }

    /**
     * 根据支付方式设置显示内容
     */
    private fun setTitle() {
        // Each known type code sets the label and the icon. Type 20 sets only the label and keeps
        // the layout's default image. Any other code leaves both unchanged.
        when (type) {
            4 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_zhifubao)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.zhifubaopay)
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_weicat)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.weixinpay)
            }
            23 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_zx_sh)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.weixinpay)
            }
            24 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_zx_sh)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.zhifubaopay)
            }
            7 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_zhifubaoz)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.zhifubaopay)
            }
            6 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_weicatz)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.weixinpay)
            }
            15 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_zhifubao_wangyi)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.zhifubaopay)
            }
            14 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_weicat_wangyi)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.weixinpay)
            }
            26 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_zhifubao_wang)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.zhifubaopay)
            }
            25 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_wx_wang)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.weixinpay)
            }
            20 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_qr_abc)
            }
            27 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_wx_shouqianba)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.weixinpay)
            }
            28 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_ali_shouqianba)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.zhifubaopay)
            }
            39 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_wx_fuyou)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.weixinpay)
            }
            40 -> {
                requireView().findViewById<TextView>(R.id.pay_zhifubao).text = getString(R.string.check_ali_fuyou)
                requireView().findViewById<ImageView>(R.id.pay_im).setImageResource(R.mipmap.zhifubaopay)
            }
        }
    }

}
