/*
 * Turns a list of payment channels into selectable rows. refreshData expands each recognized
 * channel id into one or two display entries, sorts them and tells the RecyclerView to redraw.
 * Each row's icon is chosen from its id, and tapping a row passes that id to the registered
 * listener. The list starts null, so no rows show until refreshData has run.
 */
package net.meldarix.app.shop.checktask

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.meldarix.app.shop.R
import net.meldarix.app.shop.entity.Pay

class PayWayAdapter : RecyclerView.Adapter<PayWayAdapter.PayWayHolderView>() {
    /**
     * Null until refreshData runs. It holds the expanded entries, not the caller's list.
     */
    private var payList: ArrayList<Pay>? = null
    var payWayItemClickListener: PayWayItemClickListener? = null

    fun refreshData(payList: ArrayList<Pay>) {
        // Replaces the caller's entries with newly built Pay objects, then sorts them by Pay's
        // natural ordering, so display order need not match input order.
        this.payList = getTwoPartPayWay(payList)
        this.payList?.sort()
        notifyDataSetChanged()

    }

    /**
     * 微信 支付宝分为两个
     */
    private fun getTwoPartPayWay(payList: ArrayList<Pay>): ArrayList<Pay> {

        val list: ArrayList<Pay> = ArrayList()


        // Each id is parsed with toInt, so a non-numeric id throws NumberFormatException. Ids not
        // listed below are dropped.
        payList.forEach {
            when (it.id.toInt()) {
                20 -> {
                    list.add(Pay(20.toString(), "农行二维码"))
                }
                3 -> {
                    list.add(Pay(3.toString(), "微信支付"))
                }
                4 -> {
                    list.add(Pay(4.toString(), "支付宝支付"))
                }
                6 -> {
                    // A split channel yields two entries with distinct ids. For example, 6 becomes
                    // ids 7 and 6, so each one gets its own icon in setPayIcon.
                    list.add(Pay(7.toString(), "中信(杭州)"))
                    list.add(Pay(6.toString(), "中信(杭州)"))
                }
                14 -> {
                    list.add(Pay(14.toString(), "微信(网易)"))
                    list.add(Pay(15.toString(), "支付(网易)"))
                }
                10 -> {
                    // The negative ids keep this channel's entries apart from the plain 3 and 4
                    // entries.
                    list.add(Pay((-11).toString(), "微信(点佰趣)"))
                    list.add(Pay((-10).toString(), "支付宝(点佰趣)"))
                }
                30 -> {
                    // Channel 30 appears only on devices whose Build.BRAND is exactly "SUNMI".
                    if (Build.BRAND == "SUNMI") {
                        list.add(Pay(30.toString(), "商米支付"))
                    }
                }
                23 -> {
                    list.add(Pay(23.toString(), "中信(上海)"))
                    list.add(Pay(24.toString(), "中信(上海)"))
                }
                25 -> {
                    list.add(Pay(25.toString(), "旺POS"))
                    list.add(Pay(26.toString(), "旺POS"))
                }
                27 -> {
                    list.add(Pay(27.toString(), "收钱吧"))
                    list.add(Pay(28.toString(), "收钱吧"))
                }
                39 -> {
                    // Input 39 yields only id 40, which setPayIcon maps to the zhifubao icon.
                    list.add(Pay(40.toString(), "富友"))
                }
            }
        }

        return list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayWayHolderView {
        return PayWayHolderView(LayoutInflater.from(parent.context).inflate(R.layout.item_pay_way, parent, false))
    }

    override fun getItemCount(): Int {
        return payList?.size ?: 0
    }

    override fun onBindViewHolder(holder: PayWayHolderView, position: Int) {
        // position comes from getItemCount, so get stays in range while payList is set.
        val pay = payList?.get(position)
        setPayIcon(pay, holder)
        holder.ll_pay_item.setOnClickListener {
            // Sends the id captured at bind time, which is null if payList was unset.
            payWayItemClickListener?.OnClickItem(pay?.id)
        }
    }

    private fun setPayIcon(pay: Pay?, holder: PayWayHolderView) {
        // An id outside these cases sets no icon, so the view keeps whatever image it already had.
        when (pay?.id?.toInt()) {
            3, 6, 14, 23, 25, 27, 39 -> setPayIcon(R.mipmap.weixin, holder)
            4, 7, 15, 24, 26, 28, 40 -> setPayIcon(R.mipmap.zhifubao, holder)
            20 -> setPayIcon(R.mipmap.ic_abc, holder)
            30 -> setPayIcon(R.drawable.logo_sunmi, holder)

            -11 -> setPayIcon(R.mipmap.weixin, holder)
            -10 -> setPayIcon(R.mipmap.zhifubao, holder)

        }
        holder.payName.text = pay?.payName
    }

    private fun setPayIcon(idRes: Int, holder: PayWayHolderView) {
        holder.payIcon.setImageResource(idRes)

    }

    /**
     * Looks up the three views once per holder, not on every bind.
     */
    class PayWayHolderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var payIcon = itemView.findViewById<ImageView>(R.id.iv_pay_icon)
        var payName = itemView.findViewById<TextView>(R.id.tv_pay_name)
        var ll_pay_item = itemView.findViewById<LinearLayout>(R.id.ll_pay_item)
    }

    interface PayWayItemClickListener {
        fun OnClickItem(payId: String?)
    }
}
