/*
 * Shows a list of Credit entries in a RecyclerView in one of two modes chosen by mType. In mode
 * "1" each row shows name, contact and mobile, and a check image marks the single selected row. In
 * mode "2" only the name is shown, with the ic_right image always visible. A click on any row is
 * forwarded to creditAdapterItemSelect with the credit, its position and the mode. refreshData
 * replaces the list and clears the selection.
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

class ContactorAdapter: RecyclerView.Adapter<ContactorAdapter.ContactorViewHolder>() {

    /**
     * Any value other than "1" or "2" binds no text or images, so a recycled row keeps whatever it
     * showed before.
     */
    var mType:String = "1"

    private var mCreditList:ArrayList<Credit>? = null
    var creditAdapterItemSelect:CerditAdapterItemSelect? = null
    /**
     * Index of the selected row in mode "1", or -1 when no row is selected.
     */
    private var selectPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contactor,parent,false)
        return ContactorViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if(mCreditList == null){
            0
        }else{
            mCreditList!!.size
        }
    }

    /**
     * Clearing the selection first keeps an old index from marking a row in the new data. Passing
     * null empties the list.
     */
    fun refreshData(creditList:ArrayList<Credit>?){
        selectPosition = -1
        mCreditList = creditList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContactorViewHolder, position: Int) {
        val credit = mCreditList?.get(position)

        if(mType == "1"){
            holder.tv_account_name.text = credit?.name
            holder.tv_account_person.text = credit?.contactMan
            holder.tv_account_mobile.text = credit?.mobile
            holder.tv_account_person.visibility = View.VISIBLE
            holder.tv_account_mobile.visibility = View.VISIBLE
            // Visibility is set in both branches because a recycled holder keeps the state of its
            // previous row. With selectPosition 2, only row 2 shows the check image.
            if(selectPosition != position){
                holder.iv_select_image.visibility = View.INVISIBLE
            }else{
                holder.iv_select_image.visibility = View.VISIBLE
            }
            holder.iv_select_image.setImageResource(R.mipmap.ic_credit_select)
        }else if(mType == "2"){
            holder.tv_account_name.text = credit?.name
            // Mode "2" hides the contact and mobile fields, which mode "1" makes visible again on
            // rebind.
            holder.tv_account_person.visibility = View.GONE
            holder.tv_account_mobile.visibility = View.GONE
            holder.iv_select_image.setImageResource(R.mipmap.ic_right)
            holder.iv_select_image.visibility = View.VISIBLE
        }

        // The listener captures this bind's position. notifyDataSetChanged rebinds every row, so
        // the old mark is cleared at once. For example, tapping row 2 after row 0 hides the image
        // on row 0 and shows it on row 2.
        holder.ll_credit_item.setOnClickListener {
            if(mType == "1"){
                selectPosition = position
                notifyDataSetChanged()
            }
            creditAdapterItemSelect?.selectItem(credit,position,mType)
        }

    }


    class ContactorViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tv_account_name = itemView.findViewById<TextView>(R.id.tv_account_name)
        val tv_account_person = itemView.findViewById<TextView>(R.id.tv_account_person)
        val tv_account_mobile = itemView.findViewById<TextView>(R.id.tv_account_mobile)
        val iv_select_image = itemView.findViewById<ImageView>(R.id.iv_select_image)
        val ll_credit_item = itemView.findViewById<LinearLayout>(R.id.ll_credit_item)

    }

    interface CerditAdapterItemSelect{
        fun selectItem(credit: Credit?, position: Int, type:String)
    }
}
