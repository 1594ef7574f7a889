/*
 * Shows a list of goods in a RecyclerView, where a flag chooses either a picture row with name and
 * price stacked, or a picture-less row with name and price side by side. The constructor or
 * setRefreshData copies the caller's lists into private lists, and onBindViewHolder reads them for
 * each row. Each bind works out the price text with showGoodPrice, picks one quantity control from
 * orderNum, isPackage and type, and uses isClearGood to show the estimate overlay and block
 * clicks. Button clicks go to the listener registered with setOnClickGoodListener; with no
 * listener set, clicks do nothing.
 */
package net.meldarix.app.shop.ordertask.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import net.meldarix.app.shop.R
import net.meldarix.app.shop.entity.Good

class GoodVerticalAdapter(private val mContext: Context, list_good: List<Good>?, list_newPrice: List<Good>?,
                          shopCartsGood: List<Good>?, isOpenPicture: Boolean) : RecyclerView.Adapter<GoodVerticalAdapter.GoodVerticalViewHolder>() {
    /**
     * The rows on display, in order; position in the RecyclerView indexes into this list.
     */
    private val list: MutableList<Good> = ArrayList<Good>()
    /**
     * Goods whose price replaces the shown price of any displayed good, or group member, with the
     * same id.
     */
    private val newPriceGoods: MutableList<Good> = ArrayList<Good>()
    private val shopCars: MutableList<Good> = ArrayList()
    /**
     * Read when a click happens, not when the row is bound, so a listener set after binding still
     * gets clicks from rows already on screen.
     */
    private var onClickGoodListener: OnClickGoodListener? = null
    private var isOpenPic: Boolean = true

    /**
     * Copies the lists instead of keeping the caller's references, so later changes to the
     * caller's lists are not seen until setRefreshData is called; a null list leaves its copy
     * empty.
     */
    init {
        this.isOpenPic = isOpenPicture
        if (list_good != null) list.addAll(list_good)
        if (list_newPrice != null)
            newPriceGoods.addAll(list_newPrice)
        if (shopCartsGood != null) shopCars.addAll(shopCartsGood)

    }

    fun setOnClickGoodListener(onClickGoodListener: OnClickGoodListener) {
        this.onClickGoodListener = onClickGoodListener
    }

    /**
     * Replaces all three lists and the picture flag, then redraws every row; clearing first means
     * a null argument empties that list rather than keeping old data.
     */
    fun setRefreshData(list_good: List<Good>?, list_newPrice: List<Good>?, shopCartsGood: List<Good>?, isOpenPicture: Boolean) {
        this.isOpenPic = isOpenPicture
        list.clear()
        if (list_good != null) list.addAll(list_good)
        newPriceGoods.clear()
        if (list_newPrice != null)
            newPriceGoods.addAll(list_newPrice)
        shopCars.clear()
        if (shopCartsGood != null) shopCars.addAll(shopCartsGood)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodVerticalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vertical_good, parent, false)
        return GoodVerticalViewHolder(view)
    }

    /**
     * Only the goods list sets the row count; the price and cart lists can be any size.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: GoodVerticalViewHolder, position: Int) {
        // Rows are recycled, so each branch below sets every view's visibility, and listeners are
        // set again, to clear state left by the good this holder showed before.
        val mGood = list[position]

        if (isOpenPic) {
            holder.iv_good_image!!.visibility = View.VISIBLE
            holder.rl_good_name_price_vertical!!.visibility = View.VISIBLE
            holder.ll_good_name_price_horizontal!!.visibility = View.GONE
            holder.tv_good_name_vertical!!.text = mGood.goodsName
            showGoodPrice(mGood, holder.tv_good_price_vertical)
            // Glide scales the small image to 100x100 and crops it to the center; the default good
            // picture shows while loading and on failure.
            val options = RequestOptions().placeholder(R.mipmap.ic_default_good).override(100, 100).error(R.mipmap.ic_default_good).centerCrop()
            Glide.with(mContext!!)
                    .load(mGood.getImageName(Good.GOODIMAGE.SMALL))
                    .apply(options)
                    .into(holder.iv_good_image!!)
        } else {
            holder.iv_good_image!!.visibility = View.GONE
            holder.rl_good_name_price_vertical!!.visibility = View.GONE
            holder.ll_good_name_price_horizontal!!.visibility = View.VISIBLE
            holder.tv_good_name_horizontal!!.text = mGood.goodsName
            showGoodPrice(mGood, holder.tv_good_price_horizontal)
        }

        // Exactly one of ll_add, ll_small_add_remove and ll_weight should end up visible; when
        // orderNum is 0 or less, only the plain add button shows.
        if (mGood.orderNum > 0) {
            holder.ll_add!!.visibility = View.GONE
            // isPackage 1 or type 0 takes the count-style +/- control; this test runs before the
            // type 2 check, so a package of type 2 still gets the +/- control.
            if (mGood.isPackage == 1 || mGood.type == 0) {
                holder.ll_small_add_remove!!.visibility = View.VISIBLE
                holder.ll_weight!!.visibility = View.GONE
                holder.tv_good_num!!.text = mContext!!.getString(R.string.order_sum, mGood.orderNum)
                // Shrinks the text for counts of four digits or more, so orderNum 1000 shows at
                // 12sp and 999 at 15sp.
                if (mGood.orderNum > 999) {
                    holder.tv_good_num!!.textSize = 12f
                } else {
                    holder.tv_good_num!!.textSize = 15f
                }
            } else if (mGood.type == 2) {
                // With type 2 and a positive orderNum, the row still shows only the add button,
                // the same as having no order.
                holder.ll_add!!.visibility = View.VISIBLE
                holder.ll_small_add_remove!!.visibility = View.GONE
                holder.ll_weight!!.visibility = View.GONE

            } else {//称重商品
                holder.ll_small_add_remove!!.visibility = View.GONE
                holder.ll_weight!!.visibility = View.VISIBLE
                // Formats the amount with order_sum_two first; if the result has a dot, its last
                // character picks the format used for the text shown.
                var weight_num_order = mContext!!.getString(R.string.order_sum_two, mGood.orderNum)
                if (weight_num_order.contains(".")) {
                    // Takes the single last character of the formatted text, so only a final "0"
                    // switches the format to order_sum_jin.
                    val substring = weight_num_order.substring(weight_num_order.length - 1, weight_num_order.length)
                    if (substring == "0") {
                        weight_num_order = mContext.getString(R.string.order_sum_jin, mGood.orderNum)
                    } else {
                        weight_num_order = mContext.getString(R.string.order_sum_two, mGood.orderNum)
                    }
                }
                // The good's unit string goes straight after the number with no separator.
                holder.tv_good_weight_num!!.text = weight_num_order + mGood.unit

            }
        } else {
            holder.ll_add!!.visibility = View.VISIBLE
            holder.ll_small_add_remove!!.visibility = View.GONE
            holder.ll_weight!!.visibility = View.GONE
        }


        // The estimate overlay shows exactly when isClearGood is true, and the click handlers
        // below check the same test, so covered rows ignore taps.
        if (isClearGood(mGood)) {
            holder.rl_good_estimate!!.visibility = View.VISIBLE
        } else {
            holder.rl_good_estimate!!.visibility = View.GONE

        }

        // mGood is captured per bind; since holders get new listeners on every bind, a click
        // always refers to the good shown at that moment.
        holder.btn_add!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isClearGood(mGood))
                    return
                if (onClickGoodListener != null)
                    onClickGoodListener!!.onClick(v, mGood)
            }
        })

        holder.btn_small_add!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isClearGood(mGood))
                    return
                if (onClickGoodListener != null)
                    onClickGoodListener!!.onClick(v, mGood)
            }
        })

        // Only the remove button calls removeGood; add, small-add and tapping the weight text all
        // call onClick, so the listener must tell them apart by the view passed in.
        holder.btn_small_remove!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isClearGood(mGood))
                    return
                if (onClickGoodListener != null)
                    onClickGoodListener!!.removeGood(v, mGood)
            }
        })

        holder.tv_good_weight_num!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isClearGood(mGood))
                    return
                if (onClickGoodListener != null)
                    onClickGoodListener!!.onClick(v, mGood)
            }
        })
    }

    /**
     * For a group good with members, true only when every member has status 1, so statuses 1,1,0
     * give 2 of 3 and false. A group good with a null or empty member list, and any non-group
     * good, uses its own status instead.
     */
    private fun isClearGood(good: Good): Boolean {
        var isClearGood = false
        val goodList = good.normsGoods
        if (good.isGroup == 1 && goodList != null && goodList.isNotEmpty()) {
            var statusNum = 0
            for (groupGood in goodList) {
                if (groupGood.status == 1) {
                    statusNum++
                }
            }
            if (statusNum == goodList.size) {
                isClearGood = true
            }
        } else {
            isClearGood = good.status == 1
        }
        return isClearGood


    }

    /**
     * itemView is nullable because the holder's lookups are nullable, but it is dereferenced with
     * !!, so the layout must contain both price TextViews.
     */
    private fun showGoodPrice(good: Good, itemView: TextView?) {
        if (good.isGroup == 1) {
            var price = ""
            var isSpecial = false;
            var group_goods = good.normsGoods
            if (group_goods != null) {
                // Each member's price starts as the normal price, or the special price when
                // isSpecial is 1, and a matching id in newPriceGoods then overrides it.
                for (group_good in group_goods) {
                    var good_price = group_good.price
                    if (group_good.isSpecial == 1) {
                        isSpecial = true
                        good_price = group_good.specialPrice
                    }
                    if (newPriceGoods.isNotEmpty()) {
                        // Scans the whole list without stopping, so if several entries share an
                        // id, the last one wins.
                        for (newPriceGood in newPriceGoods) {
                            if (group_good.id == newPriceGood.id) {
                                good_price = newPriceGood.price
                            }
                        }
                    }
                    // Each member adds a "|" before its price, so members at 5.0 and 3.5 build
                    // "|￥5.0|￥3.5", and the substring below removes the leading bar to give
                    // "￥5.0|￥3.5".
                    price = price + "|" + "￥" + good_price;
                }

                // Guards substring(1) against a group with a null or empty member list, which
                // leaves the text empty.
                if (price.isNotEmpty()) {
                    price = price.substring(1);
                }
            }

            // One special member is enough to use the special color for the whole group's text.
            if (isSpecial) {
                itemView!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_DB4436));
            } else {
                itemView!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_F39800));
            }

            itemView.text = price

        } else {
            // A non-group good uses the same order as a member: the special price when isSpecial
            // is 1, then any id match in newPriceGoods.
            var price = 0.00
            if (good.isSpecial == 1) {
                price = good.specialPrice
            } else {
                price = good.price
            }
            if (newPriceGoods.isNotEmpty()) {
                for (newPriceGood in newPriceGoods) {
                    if (good.id == newPriceGood.id) {
                        price = newPriceGood.price
                    }
                }
            }

            // The Double is joined with Kotlin's default formatting, so 10.0 shows as "￥10.0" and
            // 12.5 as "￥12.5", not rounded to two decimals.
            itemView!!.text = "￥" + price
            // The color follows the good's own isSpecial flag even when newPriceGoods has replaced
            // the price.
            if (good.isSpecial == 1)
                itemView!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_DB4436))
            else
                itemView!!.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_F39800))
        }

    }

    /**
     * Finds every child view once when the holder is created, so binding does no lookups; each
     * field is null if the inflated layout lacks that id.
     */
    class GoodVerticalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_good_image: ImageView?
        val rl_good_name_price_vertical: RelativeLayout?
        val tv_good_name_vertical: TextView?
        val tv_good_price_vertical: TextView?
        val ll_good_name_price_horizontal: LinearLayout?
        val tv_good_name_horizontal: TextView?
        val tv_good_price_horizontal: TextView?
        val ll_add: LinearLayout?
        val btn_add: RelativeLayout?
        val ll_small_add_remove: LinearLayout?
        val btn_small_remove: RelativeLayout?
        val btn_small_add: RelativeLayout?
        val tv_good_num: TextView?
        val ll_weight: LinearLayout?
        val tv_good_weight_num: TextView?
        val rl_good_estimate: RelativeLayout?

        init {
            iv_good_image = itemView.findViewById(R.id.iv_good_image)
            rl_good_name_price_vertical = itemView.findViewById(R.id.rl_good_name_price_vertical)
            tv_good_name_vertical = itemView.findViewById(R.id.tv_good_name_vertical)
            tv_good_price_vertical = itemView.findViewById(R.id.tv_good_price_vertical)
            ll_good_name_price_horizontal = itemView.findViewById(R.id.ll_good_name_price_horizontal)
            tv_good_name_horizontal = itemView.findViewById(R.id.tv_good_name_horizontal)
            tv_good_price_horizontal = itemView.findViewById(R.id.tv_good_price_horizontal)
            ll_add = itemView.findViewById(R.id.ll_add)
            btn_add = itemView.findViewById(R.id.btn_add)
            ll_small_add_remove = itemView.findViewById(R.id.ll_small_add_remove)
            btn_small_remove = itemView.findViewById(R.id.btn_small_remove)
            btn_small_add = itemView.findViewById(R.id.btn_small_add)
            tv_good_num = itemView.findViewById(R.id.tv_good_num)
            ll_weight = itemView.findViewById(R.id.ll_weight)
            tv_good_weight_num = itemView.findViewById(R.id.tv_good_weight_num)
            rl_good_estimate = itemView.findViewById(R.id.rl_good_estimate)
        }
    }

    /**
     * onClick handles the add, small-add and weight-text taps, and removeGood handles the remove
     * tap; both get the tapped view and the good bound to the row.
     */
    interface OnClickGoodListener {
        fun onClick(v: View, good: Good)
        fun removeGood(v: View, good: Good)
    }
}
