/*
 * Shows the shop's categories as a vertical list, marks one as selected and puts a badge on each
 * row with how many cart goods fall in that category. The constructor copies the categories and
 * cart goods, and loads a category-to-goods id map from SQLManager once. setRefreshData later
 * replaces the categories and cart but not that map. Each bind picks the top-level or the
 * second-level layout and styles it by selection. Tapping a row changes the selection, rebinds
 * every row, and then reports the tap to the listener.
 */
package net.meldarix.app.shop.ordertask.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.meldarix.app.shop.R
import net.meldarix.app.shop.db.SQLManager
import net.meldarix.app.shop.entity.Category
import net.meldarix.app.shop.entity.Good
import net.meldarix.app.shop.utils.ButtonUtil
import net.meldarix.app.shop.utils.CommonUtil

class CategoryVerticalAdapter(private val mContext: Context, list: List<Category>?, goodList: List<Good>?) :
        RecyclerView.Adapter<CategoryVerticalAdapter.CategoryVerticalViewHolder>() {

    /**
     * Maps a category id to the ids of the goods in it; showOrderNum reads it to count badges, and
     * it is never refreshed after construction.
     */
    private val cidGids: HashMap<Int, List<Int>> = HashMap()
    private val list: ArrayList<Category> = ArrayList()
    /**
     * Private copy of the cart goods, so later changes to the caller's list do not reach the
     * badges until setRefreshData is called.
     */
    private val shopCars: ArrayList<Good> = ArrayList()
    private var itemOnClick: RecycleItemOnClick? = null
    /**
     * Compared by id, not by reference, so a fresh Category object with the same id stays
     * highlighted after a refresh.
     */
    private var selectCategory: Category? = null

    /**
     * 创建点击事件接口
     */
    interface RecycleItemOnClick {
        /**
         * Called after the selection and redraw, so the listener gets the category that was just
         * selected and the tapped layout.
         */
        fun itemClick(tv: View, category: Category?)
    }

    fun setRecycleItemOnClick(itemOnClick: RecycleItemOnClick) {
        this.itemOnClick = itemOnClick
    }

    init {
        // The query runs twice when its result is non-null: once for the check and once for the
        // copy.
        if (SQLManager.getInstance().queryCategoryIDAndGoodID() != null) {
            cidGids.putAll(SQLManager.getInstance().queryCategoryIDAndGoodID())
        }

        if (list != null) {
            this.list.addAll(list)
        }

        if (goodList != null) {
            this.shopCars.addAll(goodList)
        }
    }

    /**
     * The cart is swapped here too, because badge counts depend on both lists together.
     */
    fun setRefreshData(list: List<Category>?, goodList: List<Good>?) {
        this.list.clear()
        if (list != null) {
            this.list.addAll(list)
        }
        // Only the first refresh with a non-empty list defaults the selection to item 0; before
        // that nothing is highlighted. An earlier selection is kept even if its id is gone from
        // the new list, and then no row shows as selected.
        if (this.list.isNotEmpty() && selectCategory == null) {
            selectCategory = this.list[0]
        }
        this.shopCars.clear()
        if (goodList != null) {
            this.shopCars.addAll(goodList)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryVerticalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vertical_category, parent, false)
        return CategoryVerticalViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Every branch sets visibility, colours, typeface and badge again, because a recycled holder
     * still carries the previous row's state.
     */
    override fun onBindViewHolder(holder: CategoryVerticalViewHolder, position: Int) {
        if (selectCategory != null && selectCategory!!.id == list[position].id) {
            // A pid of 0 marks a top-level category, which uses the first layout. Any other pid
            // uses the second layout, which has no expand icon.
            if (list[position].pid == 0) {
                holder.rl_two_category.visibility = View.GONE
                holder.rl_one_category.visibility = View.VISIBLE
                holder.item_one_category_name.text = list[position].name
                holder.item_one_category_name.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                // Style 1 is Typeface.BOLD, used only for the selected row. The other rows get
                // style 0, NORMAL.
                holder.item_one_category_name.typeface = Typeface.defaultFromStyle(1)
                holder.rl_one_category.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FF9800))
                showOrderNum(holder.item_one_category_num, list[position])
                holder.iv_one_category_icon.setBackgroundResource(R.mipmap.ic_category_vertical_select)
                // The arrow icon is shown only when the category has child categories.
                if (list[position].categories == null || list[position].categories.isEmpty()) {
                    holder.iv_one_category_icon.visibility = View.GONE
                } else {
                    holder.iv_one_category_icon.visibility = View.VISIBLE
                }
            } else {
                holder.rl_two_category.visibility = View.VISIBLE
                holder.rl_one_category.visibility = View.GONE
                holder.item_two_category_name.text = list[position].name
                holder.item_two_category_name.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.item_two_category_name.typeface = Typeface.defaultFromStyle(1)
                holder.rl_two_category.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FF9800))
                showOrderNum(holder.item_two_category_num, list[position])
            }
        } else {
            if (list[position].pid == 0) {
                holder.rl_two_category.visibility = View.GONE
                holder.rl_one_category.visibility = View.VISIBLE
                holder.item_one_category_name.text = list[position].name
                holder.item_one_category_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030))
                holder.item_one_category_name.typeface = Typeface.defaultFromStyle(0)
                holder.rl_one_category.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_DCDEDD))
                showOrderNum(holder.item_one_category_num, list[position])
                holder.iv_one_category_icon.setBackgroundResource(R.mipmap.ic_category_vertical)
                if (list[position].categories == null || list[position].categories.isEmpty()) {
                    holder.iv_one_category_icon.visibility = View.GONE
                } else {
                    holder.iv_one_category_icon.visibility = View.VISIBLE
                }
            } else {
                holder.rl_two_category.visibility = View.VISIBLE
                holder.rl_one_category.visibility = View.GONE
                holder.item_two_category_name.text = list[position].name
                holder.item_two_category_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030))
                holder.item_two_category_name.typeface = Typeface.defaultFromStyle(0)
                holder.rl_two_category.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_EEEEEE))
                showOrderNum(holder.item_two_category_num, list[position])
            }
        }
        // Longer names get a smaller font. A 9-character name gets 11sp and an 8-character one
        // 13sp. Both layouts are sized because either one may be reused later.
        if (list[position].name.length > 8) {
            holder.item_one_category_name.textSize = 11f
            holder.item_two_category_name.textSize = 11f
        } else {
            holder.item_one_category_name.textSize = 13f
            holder.item_two_category_name.textSize = 13f
        }
        // The listener keeps the position from this bind. notifyDataSetChanged rebinds every row,
        // so the position is refreshed after each change.
        holder.rl_one_category.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The id passed in is the layout id, so every top-level row shares one
                // double-click window. A rejected tap only shows a toast and leaves the selection
                // as it is.
                if (ButtonUtil.isFastDoubleClick(view.getId())) {
                    CommonUtil.showToast(mContext, mContext.getString(R.string.order_click_quck))
                    return
                }
                selectCategory = list[position]
                notifyDataSetChanged()
                if (itemOnClick != null && itemOnClick != null) {
                    itemOnClick!!.itemClick(view, selectCategory)
                }
            }
        })
        // Same handling as the top-level row; a tap on either kind of row becomes the new
        // selection.
        holder.rl_two_category.
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ButtonUtil.isFastDoubleClick(view.getId())) {
                    CommonUtil.showToast(mContext, mContext.getString(R.string.order_click_quck))
                    return
                }
                selectCategory = list[position]
                notifyDataSetChanged()
                if (itemOnClick != null && itemOnClick != null) {
                    itemOnClick!!.itemClick(view, selectCategory)
                }
            }
        })
    }


    /**
     * Works out the badge. If the cart or the id map is empty, the count stays 0 and the badge is
     * hidden.
     */
    private fun showOrderNum(textOrderNum: TextView, category: Category) {
        var orderNum = 0
        if (shopCars.isNotEmpty() && cidGids.isNotEmpty()) {
            // 分类下所有商品
            val goodIds = cidGids[category.id]
            // 商品的个数
            for (good in shopCars) {
                // Ordinary goods count only when their id is in this category. A type 1 good adds
                // 1 whatever its quantity, and other types add their orderNum. So a type 1 good
                // with orderNum 3 plus a type 0 good with orderNum 2 show "3". An id listed twice
                // for the category is counted twice.
                if (good.isPackage == 0) {
                    if (goodIds != null) {
                        for (goodId in goodIds) {
                            if (good.id == goodId) {
                                if (good.type == 1) {
                                    orderNum += 1
                                } else {
                                    orderNum += good.orderNum.toInt()
                                }
                            }
                        }
                    }
                } else {
                    // 套餐商品按分类的套餐类型计数
                    if (category.type == 2 && (good.type == category.packageType)) {
                        orderNum += good.orderNum.toInt()
                    }
                }
            }
        }

        // The badge is capped: 150 shows "99+", 99 shows "99", and 0 hides it.
        if (orderNum > 99) {
            textOrderNum.visibility = View.VISIBLE
            textOrderNum.text = "99+"
        } else if (orderNum > 0) {
            textOrderNum.visibility = View.VISIBLE
            textOrderNum.text = "" + orderNum
        } else {
            textOrderNum.visibility = View.GONE
        }
    }

    /**
     * Looks up all seven views once per holder, so binding does no findViewById calls. Both
     * layouts live in the same item view.
     */
    class CategoryVerticalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rl_one_category: RelativeLayout
        val item_one_category_num: TextView
        val item_one_category_name: TextView
        val iv_one_category_icon: ImageView

        val rl_two_category: RelativeLayout
        val item_two_category_num: TextView
        val item_two_category_name: TextView

        init {
            rl_one_category = itemView.findViewById(R.id.rl_one_category)
            item_one_category_num = itemView.findViewById(R.id.item_one_category_num)
            item_one_category_name = itemView.findViewById(R.id.item_one_category_name)
            iv_one_category_icon = itemView.findViewById(R.id.iv_one_category_icon)
            rl_two_category = itemView.findViewById(R.id.rl_two_category)
            item_two_category_num = itemView.findViewById(R.id.item_two_category_num)
            item_two_category_name = itemView.findViewById(R.id.item_two_category_name)
        }
    }
}
