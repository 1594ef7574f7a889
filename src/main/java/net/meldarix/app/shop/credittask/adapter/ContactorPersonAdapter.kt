/*
 * Lists the CreditPerson entries of a credit in a RecyclerView with single selection. It reuses
 * the item_contactor row layout, hides the name field and fills the person and mobile fields
 * instead. Tapping a row moves the check image to that row and reports the person and position to
 * creditAdapterItemSelect. refreshData replaces the list and resets the selection.
 */
package net.meldarix.app.shop.credittask.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import net.meldarix.app.shop.R
import net.meldarix.app.shop.entity.Credit

class ContactorPersonAdapter : RecyclerView.Adapter<ContactorPersonAdapter.ContactorViewHolder> () {

    private var mCreditList: ArrayList<Credit.CreditPerson>? = null
    var creditAdapterItemSelect: CerditAdapterItemSelect? = null
    /**
     * Index of the tapped row, or -1 after a refresh when no row is selected.
     */
    private var selectPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contactor, parent, false)
        return ContactorViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (mCreditList == null) {
            0
        } else {
            mCreditList!!.size
        }
    }

    /**
     * Unlike ContactorAdapter.refreshData, this takes a non-null list, so the adapter can only be
     * emptied by passing an empty list.
     */
    fun refreshData(creditList: ArrayList<Credit.CreditPerson>) {
        selectPosition = -1
        mCreditList = creditList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContactorViewHolder, position: Int) {
        val person = mCreditList?.get(position)
        holder.tv_account_person.text = person?.name
        holder.tv_account_mobile.text = person?.mobile

        // The shared layout's name field is hidden because each row stands for one person, not a
        // credit.
        holder.tv_account_name.visibility = View.GONE
        // Both visibility states are set explicitly because recycled holders keep their previous
        // row's state.
        if (selectPosition != position) {
            holder.iv_select_image.visibility = View.INVISIBLE
        } else {
            holder.iv_select_image.visibility = View.VISIBLE
        }
        holder.iv_select_image.setImageResource(R.mipmap.ic_credit_select)

        // Selection is updated before the callback runs, so the listener sees the list already
        // marked. The full rebind refreshes the position captured by every row's listener.
        holder.ll_credit_item.setOnClickListener {
            selectPosition = position
            notifyDataSetChanged()
            creditAdapterItemSelect?.selectItem(person, position)
        }
    }

    class ContactorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_account_name = itemView.findViewById<TextView>(R.id.tv_account_name)
        val tv_account_person = itemView.findViewById<TextView>(R.id.tv_account_person)
        val tv_account_mobile = itemView.findViewById<TextView>(R.id.tv_account_mobile)
        val iv_select_image = itemView.findViewById<ImageView>(R.id.iv_select_image)
        val ll_credit_item = itemView.findViewById<LinearLayout>(R.id.ll_credit_item)
    }

    interface CerditAdapterItemSelect {
        fun selectItem(credit: Credit.CreditPerson?, position: Int)
    }

}
