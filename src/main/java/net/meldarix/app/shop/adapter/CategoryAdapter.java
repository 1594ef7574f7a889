/*
 * Shows categories in a RecyclerView and picks one of two row layouts for each item from its
 * parent id: pid 0 gets the first-level layout and any other pid gets the second-level layout. The
 * selection lives in selectItem, keyed by adapter position. Each click clears it, stores the
 * clicked position, redraws every row and then passes the click to the listener given to
 * setRecycleItemOnClick. The constructor and setRefeshData both copy the given items into the
 * adapter's own list, so later changes to the caller's list show only after another setRefeshData
 * call.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.utils.ButtonUtil;
import net.meldarix.app.shop.utils.CommonUtil;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * 选中的item
     */
    private HashMap<Integer, Integer> selectItem = new HashMap<>();
    /**
     * 监听接口
     */
    private RecycleItemOnClick itemOnClick;
    /**
     * 分类集合
     */
    private List<Category> mCategoryList = new ArrayList<>();

    /**
     * A null list gives an empty adapter. When cmd is 0 and the list is not empty, row 0 starts
     * selected; any other cmd starts with no row selected.
     */
    public CategoryAdapter(Context mContext, List<Category> dishCategories, int cmd) {
        this.mContext = mContext;

        mCategoryList.clear();
        if (null != dishCategories) {
            mCategoryList.addAll(dishCategories);
        }
        if ((cmd == 0) && (mCategoryList.size() > 0)) {
            selectItem.put(0, 0);
        }
    }

    public void setRecycleItemOnClick(RecycleItemOnClick clickListener) {
        this.itemOnClick = clickListener;
    }

    /**
     * Resets the highlight to the first row.
     */
    public void setRefestSelectItem() {
        setSelectItemPosition(0);
    }

    /**
     * Replaces the selection and redraws every row. The position is not checked against the list
     * size, so an out-of-range value matches no row and nothing is highlighted.
     */
    public void setSelectItemPosition(int pos) {
        selectItem.clear();
        selectItem.put(pos, pos);
        notifyDataSetChanged();
    }

    /**
     * The selection is cleared along with the data, so no row is highlighted until a click or a
     * setSelectItemPosition call.
     */
    public void setRefeshData(List<Category> dishCategories) {
        selectItem.clear();
        mCategoryList.clear();
        if (null != dishCategories) {
            mCategoryList.addAll(dishCategories);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout resource id itself, as returned by getItemViewType. Any
        // other value, including -1, takes the second-level layout.
        if (viewType == R.layout.item_first_category) {
            return new CategoryFirstViewHolder(LayoutInflater.from(mContext).
                    inflate(R.layout.item_first_category, parent, false));
        } else {
            return new CategorySecondViewHolder(LayoutInflater.from(mContext).
                    inflate(R.layout.item_second_category, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // 一级分类类型
        if (holder instanceof CategoryFirstViewHolder) {
            CategoryFirstViewHolder firstViewHolder = (CategoryFirstViewHolder) holder;
            firstViewHolder.tv_category_name.setText(mCategoryList.get(position).getName());
            // Both branches set colour, size and bar visibility, because a recycled holder keeps
            // whatever the previous row set on it.
            if (!selectItem.containsKey(position)) {
                // 未选中
                firstViewHolder.tv_category_name.setTextColor(mContext.getResources().getColor(R.color.color_5B5857));
                firstViewHolder.v_bar.setVisibility(View.INVISIBLE);
                firstViewHolder.tv_category_name.setTextSize(18);
            } else {
                // 选中
                firstViewHolder.tv_category_name.setTextColor(mContext.getResources().getColor(R.color.color_1DACDE));
                firstViewHolder.tv_category_name.setTextSize(18);
                firstViewHolder.v_bar.setVisibility(View.VISIBLE);
            }

            // A new listener is made on each bind and captures the position as bound. A click
            // calls notifyDataSetChanged, which rebinds every row and so refreshes the captured
            // positions.
            firstViewHolder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fast repeat tap on the same view id only shows a toast; the selection and
                    // the listener are left untouched.
                    if (ButtonUtil.isFastDoubleClick(v.getId())) {
                        CommonUtil.showToast(mContext,
                                mContext.getString(R.string.order_click_quck));
                        return;
                    }
                    // The selection is updated and the redraw requested before the listener runs,
                    // so the listener already sees the new selection.
                    selectItem.clear();
                    selectItem.put(position, position);
                    notifyDataSetChanged();

                    if (null != itemOnClick) {
                        itemOnClick.itemClick(v, position);
                    }
                }
            });
        }

        // 二级分类类型
        if (holder instanceof CategorySecondViewHolder) {
            // Second-level rows show selection by swapping the text colour and the oval background
            // instead of showing a bar. Clicks follow the same steps as first-level rows.
            CategorySecondViewHolder secondViewHolder = (CategorySecondViewHolder) holder;
            secondViewHolder.tv_category_name_second.setText(mCategoryList.get(position).getName());
            if (!selectItem.containsKey(position)) {
                // 未选中
                secondViewHolder.tv_category_name_second.setTextColor(mContext.getResources().getColor(R.color.color_BABABA));
                secondViewHolder.tv_category_name_second.setBackgroundResource(R.drawable.bg_border_oval);
            } else {
                // 选中
                secondViewHolder.tv_category_name_second.setTextColor(mContext.getResources().getColor(R.color.white));
                secondViewHolder.tv_category_name_second.setBackgroundResource(R.drawable.bg_oval_blue);
            }
            secondViewHolder.tv_category_name_second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ButtonUtil.isFastDoubleClick(v.getId())) {
                        CommonUtil.showToast(mContext,
                                mContext.getString(R.string.order_click_quck));
                        return;
                    }
                    selectItem.clear();
                    selectItem.put(position, position);
                    notifyDataSetChanged();

                    if (null != itemOnClick) {
                        itemOnClick.itemClick(v, position);
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a category with pid 0 returns R.layout.item_first_category, and one with pid 7
        // returns R.layout.item_second_category. A null entry returns -1.
        if (mCategoryList != null && mCategoryList.get(position) != null) {
            if (mCategoryList.get(position).getPid() == 0) {  // 一级分类
                return R.layout.item_first_category;
            } else {
                return R.layout.item_second_category;
            }
        }
        return -1;
    }

    class CategoryFirstViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_category_name;

        protected View v_bar;

        protected LinearLayout ll_content;

        public CategoryFirstViewHolder(View itemView) {
            super(itemView);

            tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);

            v_bar = itemView.findViewById(R.id.v_bar);

            // The container with id rl_content is the click target for first-level rows.
            ll_content = (LinearLayout) itemView.findViewById(R.id.rl_content);

        }
    }

    class CategorySecondViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_category_name_second;

        public CategorySecondViewHolder(View itemView) {
            super(itemView);

            tv_category_name_second = (TextView) itemView.findViewById(R.id.tv_category_name_second);
        }
    }

    /**
     * The position passed is the one captured when the row was last bound.
     */
    public interface RecycleItemOnClick {
        void itemClick(View view, int position);
    }
}
