/*
 * Shows a list of Pay entries in a RecyclerView, with one row per entry holding its name and
 * amount. Until refreshData supplies a list, the list is null and the adapter reports zero rows.
 * Each row inflates item_shift_pay, and its holder looks up the two text views once, so binding
 * only sets their text.
 */
package net.meldarix.app.shop.shifttask.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.meldarix.app.shop.R
import net.meldarix.app.shop.entity.Pay

class ShiftPayAdapter : RecyclerView.Adapter<ShiftPayAdapter.ShiftPayViewHolder>() {

    private var payList: ArrayList<Pay>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShiftPayViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shift_pay, parent, false);
        return ShiftPayViewHolder(view)
    }

    override fun getItemCount(): Int {
        return payList?.let {
            payList!!.size
        } ?: 0
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound
     * rather than updated per item.
     */
    fun refreshData(payList: ArrayList<Pay>) {
        this.payList = payList
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: ShiftPayViewHolder, position: Int) {
        holder.tv_payment?.text = payList?.let {
            val pay = payList!![position]
            pay?.let {
                pay.payName
            }
        }

        // The amount is shown after the U+00A5 currency sign.
        holder.tv_payment_value?.text = "\u00A5" + (payList?.let {
            val pay = payList!![position]
            pay?.let {
                pay.paymoney
            }
        })


    }


    class ShiftPayViewHolder : RecyclerView.ViewHolder {
        val tv_payment: TextView?
        val tv_payment_value: TextView?

        constructor(itemView: View) : super(itemView) {
            tv_payment = itemView.findViewById(R.id.tv_payment)
            tv_payment_value = itemView.findViewById(R.id.tv_payment_value)
        }
    }
}
