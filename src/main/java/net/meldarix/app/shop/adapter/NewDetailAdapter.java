/*
 * Backs a ListView of an order's dishes and picks one of four row layouts for each entry: tag rows
 * keyed by three sentinel good ids, group-label rows, dishes with a horizontal flavor list, and
 * plain dishes. Both dish layouts share one ViewHolder. initHolderView wires it once per inflated
 * view, and refreshShow redraws it on every bind, opening the operation bar only on the row whose
 * position equals selectPostion. An operation button either reports a type code straight to
 * ItemClickBack, or opens an edit panel through setMoreStatus, which stores the pending operation
 * in the adapter-wide option field. The confirm button later reads that field to choose what to
 * check and report, and edits are written into the ReturnDish objects held in returnDishes.
 */
package net.meldarix.app.shop.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Cause;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.StringUtils;
import net.meldarix.app.shop.widget.OperationItemView;

/**
 * ListView adapter whose rows can expand into an operation bar and an edit panel, with all edits
 * stored on the ReturnDish entries.
 */
public class NewDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The four view type codes run from 0 to 3. getItemViewType returns one of them, and the list
     * recycles a row only into a row of the same code.
     */
    private static final int ITEM_TAG = 0; //优惠标签
    private static final int ITEM_GOOD_TAG = 1; //分组标签
    private static final int ITEM_FLAVOR = 2; //口味列表
    private static final int ITEM_ITEM = 3;  //普通Item
    /**
     * Returned by getViewTypeCount, so it must stay one above the largest type code: 4 for codes
     * 0..3.
     */
    private static final int ITEM_NUM = 4;  //4种不同的Type
    /**
     * The adapter keeps its own list: the constructor and setRefreshData copy entries in, so the
     * caller's list object is never held.
     */
    private ArrayList<ReturnDish> returnDishes=new ArrayList<>();//数据集合
    /**
     * -1 means no row is expanded; refreshShow compares it with each holder's position.
     */
    private int selectPostion; //记录当前选中的position
    /**
     * Holds the code of the last edit panel opened: 4 retreat, 5 present, 7 cancel present, 8
     * discount, 11 change quantity. It is one field for the whole adapter, so the confirm button,
     * the plus button and the text watcher of any row act on the code most recently set.
     */
    private int option; //选中的操作（必要）
    private ItemClickBack callBack;//操作完成回调
    /**
     * Changed only through setTagOrderOut; when true, refreshShow shows the row total in place of
     * the status icon.
     */
    private boolean isOut=false; //是否是外卖菜
    private Activity mActivity;
    /**
     * The reason list is loaded once in the constructor and never reloaded here. It feeds every
     * row's spinner and the index lookup in getReasonName.
     */
    private List<Cause> caList;
    /**
     * Assigned only in setRefreshData, and read in showNoRuleCouponHint, so setRefreshData has to
     * run before a present or discount tap.
     */
    private Order mOrder;
    /**
     * Starts with nothing selected and no pending operation. The reason list is read from the
     * database here, on the calling thread.
     */
    public NewDetailAdapter(Activity context, List<ReturnDish> list, ItemClickBack itemClickBack) {
        returnDishes.addAll(list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity=context;
        option = 0;
        selectPostion = -1;
        callBack = itemClickBack;
        caList = SQLManager.getInstance().queryReturnDishCause();
    }

    /**
     * 刷新列表数据
     */
    public void setRefreshData(ArrayList<ReturnDish> list,Order order) {
        // Replaces the data, then resets option and the selection so that no row stays expanded or
        // keeps a pending edit code after a reload.
        this.mOrder=order;
        returnDishes.clear();
        returnDishes.addAll(list);
        option = 0;
        selectPostion = -1;
        notifyDataSetChanged();
    }

    /**
     * 刷新position
     */
    public void refreshPosition(int postion) {
        // Passing -1 collapses every row. The full notify redraws each visible row, so the row
        // that was open before collapses as well.
        selectPostion = postion;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return returnDishes.size();
    }

    @Override
    public Object getItem(int position) {
        return returnDishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it changes whenever the list is reloaded.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in a fixed order: sentinel ids first, then the group-tag status, then a
        // non-empty flavor list, else a plain item. For example, an entry with group-tag status
        // that also carries flavors is drawn as ITEM_GOOD_TAG, because that check comes first.
        ReturnDish isnDish = returnDishes.get(position);
        String goodid = isnDish.getGoodId();
        if (isnDish != null) {
            if ("-10010".equals(goodid) || "-10011".equals(goodid) || "-10012".equals(goodid)) {
                return ITEM_TAG;
            } else if (isnDish.getGoodStatus() == ReturnDish.GOOD_TAG) {
               //分组标签
                return ITEM_GOOD_TAG;
            } else if (isnDish.getFlavor() != null && isnDish.getFlavor().size() > 0) {
                //菜品带口味
                return ITEM_FLAVOR;
            }
        }
        //普通Item
        return ITEM_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of codes getItemViewType can return.
        return ITEM_NUM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because the list hands back only a recycled view of the same type, each show method can
        // cast the view's tag to its own holder class without checking.
        int type = getItemViewType(position);
        View view =null;
        if(type==ITEM_TAG){ //优惠标签项
            view= showDiscountTag(position, convertView, parent);
        }else if(type==ITEM_GOOD_TAG){ //分类标签项
              view=showGoodTag(position, convertView, parent);
      }else  if(type==ITEM_FLAVOR) { //带口味的项
            view=showGoodAndFlavor(position, convertView, parent);
      }else{  //普通Item项
            view=showGood( position, convertView, parent);
        }
      return view;
    }


    @NonNull
    private View showDiscountTag(int position, View convertView, ViewGroup parent) {
        // Draws the tag rows for the three sentinel ids. Because one recycled view can move
        // between these ids, every branch sets each view's visibility explicitly.
        TagViewHolder holder = null;
        View IV=null;
            // The layout is inflated and its views are looked up only once; after that the holder
            // travels in the view's tag.
            if (convertView == null) {
                holder = new TagViewHolder();
                convertView = mInflater.inflate(R.layout.item_detail_tag_tag, parent, false);
                holder.tag_ll = convertView.findViewById(R.id.tag_ll);
                holder.tag_tv = convertView.findViewById(R.id.tag_tv);
                holder.subtotal_tv = convertView.findViewById(R.id.subtotal_tv);
                holder.subtotal2_tv = convertView.findViewById(R.id.subtotal2_tv);
                convertView.setTag(holder);
            }
            holder = (TagViewHolder) convertView.getTag();
            String eid = returnDishes.get(position).getGoodId();
            // For "-10010" and "-10011" the header label is shown with a different text, and both
            // subtotal lines are hidden.
            if ("-10010".equals(eid)) {
                if (holder.tag_ll.getVisibility() == View.GONE) {
                    holder.tag_ll.setVisibility(View.VISIBLE);
                }
                if (holder.subtotal_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal_tv.setVisibility(View.GONE);
                }

                if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal2_tv.setVisibility(View.GONE);
                }
                if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                    holder.tag_tv.setText(mActivity.getString(R.string.detail_name1));
                }
            } else if ("-10011".equals(eid)) {
                if (holder.tag_ll.getVisibility() == View.GONE) {
                    holder.tag_ll.setVisibility(View.VISIBLE);
                }
                if (holder.subtotal_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal_tv.setVisibility(View.GONE);
                }
                if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal2_tv.setVisibility(View.GONE);
                }
                if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                    holder.tag_tv.setText(mActivity.getString(R.string.detail_name2));
                }
            } else if ("-10012".equals(eid)) {
                // For "-10012" the header is hidden and the subtotal is shown. The second line
                // appears only when getAttrTotal is above 0; for example, 0 hides it even if a
                // recycled view had it visible.
                if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                    holder.tag_ll.setVisibility(View.GONE);
                }
                if (holder.subtotal_tv.getVisibility() == View.GONE) {
                    holder.subtotal_tv.setVisibility(View.VISIBLE);
                }
                if (returnDishes.get(position).getAttrTotal() > 0) {
                    if (holder.subtotal2_tv.getVisibility() == View.GONE) {
                        holder.subtotal2_tv.setVisibility(View.VISIBLE);
                    }
                    if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                        holder.subtotal2_tv.setText(mActivity.getString(R.string.price_zyhq, returnDishes.get(position).getAttrTotal()));
                    }
                } else if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal2_tv.setVisibility(View.GONE);
                }
                if (holder.subtotal_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal_tv.setText(mActivity.getString(R.string.subtotal_price, returnDishes.get(position).getItemTotal()));
                }
            }
            // A listener is attached only while the header is visible. A new listener is set on
            // every bind, replacing the previous one on the recycled view.
            if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                holder.tag_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is read again when the tap happens. Only the two header ids open
                        // a dialog; any other id does nothing.
                        String eid = returnDishes.get(position).getGoodId();
                        if ("-10010".equals(eid)) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.hint_info_title)
                                    .setMessage(R.string.hint_nodiscount)
                                    .setCancelable(true)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        } else if ("-10011".equals(eid)) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.hint_info_title)
                                    .setMessage(R.string.hint_discount)
                                    .setCancelable(true)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                });
            }
            IV=convertView;
        return IV;
    }


    @NonNull
    private View showGoodAndFlavor(int position, View convertView, ViewGroup parent) {
        // Builds a dish row like showGood, plus a horizontal flavor strip under it.
        ViewFlavorHolder fView = null;
        View IV=null;
            if (convertView == null) {
                // The shared dish wiring is done first, then the two flavor-only views are looked
                // up into the subclass holder.
                fView = new ViewFlavorHolder(position);
                convertView = mInflater.inflate(R.layout.item_detail_flavor, parent, false);
                initHolderView(fView, convertView, position);
                fView.linearFalor = (LinearLayout) convertView.findViewById(R.id.linear_flavor);
                fView.recyclerFlavor = (RecyclerView) convertView.findViewById(R.id.recycler_flavor);
                convertView.setTag(fView);
            }
            fView = (ViewFlavorHolder) convertView.getTag();
            // The position is updated on every bind, because the click listeners set up once in
            // initHolderView read holder.position when a tap happens.
            fView.position = position;
            ReturnDish item = returnDishes.get(position);
            refreshShow(fView, item);
            if (fView.linearFalor != null) {
                fView.linearFalor.setVisibility(View.VISIBLE);
                // A new layout manager and FlavorAdapter are set on each bind, so a recycled row
                // always shows the flavors of the dish now bound to it.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                fView.recyclerFlavor.setLayoutManager(linearLayoutManager);
                FlavorAdapter adapter = new FlavorAdapter(mActivity, item.getFlavor());
                fView.recyclerFlavor.setAdapter(adapter);
            }
            IV=convertView;
        return IV;
    }

    @NonNull
    private View showGoodTag(int position, View convertView, ViewGroup parent) {
        // A group-label row only shows the entry's name.
        ViewTagHolder tagHolder = null;
        View IV=null;
        if (convertView == null) {
            tagHolder = new ViewTagHolder();
            convertView = mInflater.inflate(R.layout.item_detail_tag, parent, false);
            tagHolder.textName = (TextView) convertView.findViewById(R.id.text_tagName);
            convertView.setTag(tagHolder);
        }
        tagHolder = (ViewTagHolder) convertView.getTag();
        ReturnDish item = returnDishes.get(position);
        if (tagHolder != null && tagHolder.textName != null) {
            tagHolder.textName.setText(item.getName());
        }
        IV=convertView;
        return IV;
    }

    /**
     * Plain dish row: the same holder wiring and refresh as the flavor row, without the flavor
     * strip.
     */
    @NonNull
    private View showGood(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View IV=null;
            if (convertView == null) {
                holder = new ViewHolder(position);
                convertView = mInflater.inflate(R.layout.item_detail, parent, false);
                initHolderView(holder, convertView, position);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            // Keeps holder.position equal to the row now shown, because listeners installed once
            // read it instead of the position they were created with.
            holder.position = position;
            ReturnDish item = returnDishes.get(position);
            refreshShow(holder, item);
            IV=convertView;
        return IV;
    }

    /**
     * Holds every view of a dish row: the summary line, the operation bar of OperationItemView
     * buttons and the edit panel. position is the index that the click listeners and the text
     * watcher use to reach the ReturnDish.
     */
    private class ViewHolder {
        protected TextView textName, textPrice, textNum, textOldPrice,textTotal;
        protected ImageView imageStatus;
        protected RelativeLayout linearItem;
        protected LinearLayout linearOperation, linearMore;
        protected OperationItemView waitItemView, turnItemView, hurryItemView, retreatItemView, serveItemView, presentItemView,discountItemView,nopresenttItemView, changeOrderView;
        protected TextView textMoreTitle, textMoreCancel, textMoreConfirm;
        protected Spinner spinnerReason;
        protected LinearLayout linearChangeNum;
        protected EditText editDiscount, textMoreNum;
        protected ImageView imageSub, imageAdd;
        protected int position;

        public ViewHolder(int position) {
            this.position = position;
        }
    }

    /**
     * Extends ViewHolder so that initHolderView, refreshShow and showOperation work unchanged on
     * flavor rows.
     */
    private class ViewFlavorHolder extends ViewHolder {
        private LinearLayout linearFalor;
        private RecyclerView recyclerFlavor;

        public ViewFlavorHolder(int position) {
            super(position);
        }
    }

    private class ViewTagHolder {
        private TextView textName;
    }
    private class TagViewHolder {
        private LinearLayout tag_ll;
        private TextView tag_tv, subtotal_tv, subtotal2_tv;
    }

    /**
     * Hides every button through goneAllItem, then shows the buttons allowed for the dish's
     * status. setFirst marks the first button shown. If no button is shown, code 10 is sent to the
     * callback. For example, status 0, already served and a package child shows none of the status
     * buttons, so itemClick(10, position) fires.
     */
    private void showOperation(ViewHolder holder, ReturnDish isnDish) {
        goneAllItem(holder);
        // Group-tag entries get no status buttons; only the change-quantity button left visible by
        // goneAllItem remains.
        if (isnDish.getGoodStatus() != ReturnDish.GOOD_TAG) {
            switch (isnDish.getStatus()) {
                case 0:
                    boolean isAble = true; //默认可操作
                    // Not served yet: serve comes first and takes the first-button mark.
                    if (isnDish.getIsServe() == 0) {
                        //未上菜时显示上菜
                        setItemVis(holder.serveItemView, View.VISIBLE);
                        holder.serveItemView.setFirst(true);
                        isAble = false;
                    }

                    // Package children never get present, turn, retreat or discount.
                    if (isnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
                        //赠菜，转台，退菜，折扣
                        setItemVis(holder.presentItemView, View.VISIBLE);
                        setItemVis(holder.turnItemView, View.VISIBLE);
                        setItemVis(holder.retreatItemView, View.VISIBLE);
                        setItemVis(holder.discountItemView, View.VISIBLE);
                        if(isAble){
                            holder.presentItemView.setFirst(true);
                            isAble=false;
                        }
                    }

                    if (isnDish.getIsServe() == 0) {
                        setItemVis(holder.hurryItemView, View.VISIBLE);
                        if(isAble){
                            holder.hurryItemView.setFirst(true);
                            isAble=false;
                        }
                    }
                    if(isAble&&callBack!=null){
                        callBack.itemClick(10,holder.position);
                    }

                    break;
                // Status 1 always shows wait first, so the code-10 callback is never needed here.
                case 1://等位状态
                    setItemVis(holder.waitItemView, View.VISIBLE);
                    holder.waitItemView.setFirst(true);
                    if (isnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
                        //赠菜，转台，退菜，折扣
                        setItemVis(holder.presentItemView, View.VISIBLE);
                        setItemVis(holder.turnItemView, View.VISIBLE);
                        setItemVis(holder.retreatItemView, View.VISIBLE);
                        setItemVis(holder.discountItemView, View.VISIBLE);
                    }
                    break;
                case 2:
                // Statuses 2 and 4 can show only retreat, and only when getIsRefund is 1 and the
                // dish is not a package child.
                case 4://退菜状态
                    if (isnDish.getIsRefund() == 1) {
                        if (isnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) { //非套餐子项可退菜
                            setItemVis(holder.retreatItemView, View.VISIBLE);
                        }
                    }
                    break;
                case 3://赠菜状态
                    // Status 3 is the one case where the change-quantity button is hidden; in its
                    // place cancel-present is offered.
                    setItemVis(holder.changeOrderView, View.GONE);
                    boolean isAble3 = true; //默认可操作
                    if (isnDish.getIsServe() == 0) {
                        //未上菜时显示上菜
                        setItemVis(holder.serveItemView, View.VISIBLE);
                        holder.serveItemView.setFirst(true);
                        isAble3 = false;
                    }

                    if (isnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
                        setItemVis(holder.nopresenttItemView, View.VISIBLE);//取消赠菜
                        if(isAble3){
                            holder.nopresenttItemView.setFirst(true);
                            isAble3=false;
                        }
                    }

                    if (isnDish.getIsServe() == 0) {
                        setItemVis(holder.hurryItemView, View.VISIBLE);
                        if(isAble3){
                            holder.hurryItemView.setFirst(true);
                            isAble3=false;
                        }
                    }
                    if(isAble3&&callBack!=null){
                        callBack.itemClick(10,holder.position);
                    }
                    break;
            }
        }

    }

    //隐藏所有view
    private void goneAllItem(ViewHolder holder) {
        setItemVis(holder.waitItemView, View.GONE);
        setItemVis(holder.turnItemView, View.GONE);
        setItemVis(holder.hurryItemView, View.GONE);
        setItemVis(holder.retreatItemView, View.GONE);
        setItemVis(holder.serveItemView, View.GONE);
        setItemVis(holder.presentItemView, View.GONE);
        setItemVis(holder.discountItemView, View.GONE);
        setItemVis(holder.nopresenttItemView, View.GONE);
        setItemVis(holder.changeOrderView, View.VISIBLE);
    }

    /**
     * Tolerates null, so a layout that lacks one of these views is skipped instead of failing.
     */
    private void setItemVis(View view, int vis) {
        if (view != null) {
            view.setVisibility(vis);
        }
    }

    //设置更多状态赠品退菜
    private void setMoreStatus(final ViewHolder holder, int optionType) {
        option = optionType;
        if (holder.linearOperation != null) {
            holder.linearOperation.setVisibility(View.GONE);
        }
        if (holder.linearMore != null) {
            holder.linearMore.setVisibility(View.VISIBLE);
        }

        String title = "";
        if (option == 4) {//退菜
            title = mActivity.getString(R.string.edit_retreat);
            setStatusShow(holder, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        } else if (option == 5) {//赠菜
            title = mActivity.getString(R.string.edit_present);
            setStatusShow(holder, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE);
        }else if (option == 8) {//打折
            title = mActivity.getString(R.string.edit_discount);
            setStatusShow(holder, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        }else if (option == 7) {//取消赠菜
            title = mActivity.getString(R.string.edit_nopresent);
            setStatusShow(holder, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE);
        }else if (option == 11) {//改量
            title = "改量";
            setStatusShow(holder, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE);
        }
        if (holder.textMoreTitle != null) {
            holder.textMoreTitle.setText(title);
        }
    }

    /**
     * 获得原因在列表中的位置
     */
    private int getReasonName(int id) {
        int position = 0;
        if (caList != null) {
            for (int i = 0; i < caList.size(); i++) {
                if (id == caList.get(i).getId()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    //原因显示设置，退菜、赠菜
    private void setStatusShow(ViewHolder holder, int vis1, int vis2, int visSpinner, int visCount) {
        if (holder != null) {
            setItemVis(holder.linearChangeNum, vis1);
            setItemVis(holder.textMoreCancel, visCount);
            setItemVis(holder.editDiscount, vis2);
            setItemVis(holder.spinnerReason, visSpinner);
        }
    }

    //初始化Holder, 绑定view
    private void initHolderView(ViewHolder holder, View view, final int position) {
        if (holder != null) {
            holder.textName = (TextView) view.findViewById(R.id.text_name);
            holder.textPrice = (TextView) view.findViewById(R.id.text_price);
            holder.textOldPrice = (TextView) view.findViewById(R.id.text_old_price);
            holder.textNum = (TextView) view.findViewById(R.id.text_num);
            holder.imageStatus = (ImageView) view.findViewById(R.id.image_status);
            holder.linearItem = (RelativeLayout) view.findViewById(R.id.linear_item);
            holder.linearOperation = (LinearLayout) view.findViewById(R.id.linear_operation);
            holder.linearMore = (LinearLayout) view.findViewById(R.id.linear_more);
            holder.textTotal = (TextView) view.findViewById(R.id.text_total);
            holder.waitItemView = (OperationItemView) view.findViewById(R.id.item_wait);
            holder.turnItemView = (OperationItemView) view.findViewById(R.id.item_turn);
            holder.hurryItemView = (OperationItemView) view.findViewById(R.id.item_hurry);
            holder.retreatItemView = (OperationItemView) view.findViewById(R.id.item_retreat);
            holder.serveItemView = (OperationItemView) view.findViewById(R.id.item_serve);
            holder.presentItemView = (OperationItemView) view.findViewById(R.id.item_present);
            holder.discountItemView = (OperationItemView) view.findViewById(R.id.item_discount);
            holder.nopresenttItemView = (OperationItemView) view.findViewById(R.id.item_nopresent);
            holder.changeOrderView = (OperationItemView) view.findViewById(R.id.item_changeOrder);
            holder.textMoreTitle = (TextView) view.findViewById(R.id.text_more_title);
            holder.textMoreNum = (EditText) view.findViewById(R.id.text_more_num);
            holder.textMoreCancel = (TextView) view.findViewById(R.id.text_more_cancel);
            holder.textMoreConfirm = (TextView) view.findViewById(R.id.text_more_confirm);
            holder.editDiscount = (EditText) view.findViewById(R.id.edit_more_discount);
            holder.spinnerReason = (Spinner) view.findViewById(R.id.spinner_more_reason);
            holder.linearChangeNum = (LinearLayout) view.findViewById(R.id.linear_more_changenum);
            holder.imageSub = (ImageView) view.findViewById(R.id.image_more_sub);
            holder.imageAdd = (ImageView) view.findViewById(R.id.image_more_add);

            // The old price is drawn struck through. refreshShow shows it only for discounted
            // dishes.
            holder.textOldPrice.getPaint().setAntiAlias(true);
            holder.textOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.waitItemView.setTitleText(R.string.edit_wait);
            holder.turnItemView.setTitleText(R.string.edit_turn);
            holder.hurryItemView.setTitleText(R.string.edit_hurry);
            holder.retreatItemView.setTitleText(R.string.edit_retreat);
            holder.serveItemView.setTitleText(R.string.edit_serve);
            holder.presentItemView.setTitleText(R.string.edit_present);
            holder.discountItemView.setTitleText(R.string.edit_discount);
            holder.nopresenttItemView.setTitleText(R.string.edit_nopresent);
            holder.changeOrderView.setTitleText("改量");

            // Wait (3), turn (2), hurry (6) and serve (1) go straight to the callback. Each first
            // disables the quantity field, since these operations take no amount.
            holder.waitItemView.setOnClickListener(new View.OnClickListener() {  //等位
                @Override
                public void onClick(View v) {
                    holder.textMoreNum.setEnabled(false);
                    if (callBack != null) {
                        callBack.itemClick(3, holder.position);
                    }
                }
            });
            holder.turnItemView.setOnClickListener(new View.OnClickListener() {  //转台
                @Override
                public void onClick(View v) {
                    holder.textMoreNum.setEnabled(false);
                    if (callBack != null) {
                        callBack.itemClick(2, holder.position);
                    }
                }
            });

            holder.hurryItemView.setOnClickListener(new View.OnClickListener() {  //催菜
                @Override
                public void onClick(View v) {
                    holder.textMoreNum.setEnabled(false);
                    if (callBack != null) {
                        callBack.itemClick(6, holder.position);
                    }
                }
            });

            holder.retreatItemView.setOnClickListener(new View.OnClickListener() {  //退菜
                @Override
                public void onClick(View v) {
                    // The quantity can be edited unless the entry is a whole package. The spinner
                    // then preselects the dish's stored reason; getReasonName returns 0 when
                    // nothing matches.
                    holder.textMoreNum.setEnabled((returnDishes.get(holder.position)).getGoodStatus() != ReturnDish.GOOD_PACKAGE);
                    setMoreStatus(holder, 4);
                    int index = getReasonName((returnDishes.get(holder.position)).getReasonId());
                    CommonUtil.debug("退菜","原因---"+index);
                    if (index < caList.size()) {
                        holder.spinnerReason.setSelection(index);
                    }
                }
            });

            holder.serveItemView.setOnClickListener(new View.OnClickListener() {   //上菜
                @Override
                public void onClick(View v) {
                    holder.textMoreNum.setEnabled(false);
                    if (callBack != null) {
                        callBack.itemClick(1, holder.position);
                    }
                }
            });
            // Change quantity skips the coupon hint dialog. It prefills the field with the current
            // quantity, which also fires the text watcher below.
            holder.changeOrderView.setOnClickListener(new View.OnClickListener() { //改量
                @Override
                public void onClick(View v) {
                    holder.textMoreNum.setEnabled((returnDishes.get(holder.position)).getGoodStatus() != ReturnDish.GOOD_PACKAGE);
                    holder.textMoreNum.setText(DoubleUtils.removeZero((returnDishes.get(holder.position)).getItem_num()));
                    noRuleCouponHintHandle("改量", holder);
                }
            });
            // Present goes through showNoRuleCouponHint, which may show a confirmation dialog
            // before the panel opens.
            holder.presentItemView.setOnClickListener(new View.OnClickListener() {  //赠菜
                @Override
                public void onClick(View v) {
                    holder.textMoreNum.setEnabled(true);
                    showNoRuleCouponHint("赠品", holder);
                }
            });
            holder.discountItemView.setOnClickListener(new View.OnClickListener() { //折扣
                @Override
                public void onClick(View v) {
                    holder.textMoreNum.setEnabled(false);
                    // Discount is refused, with a toast, for an entry that is not a package, has
                    // good id "0" and has type 2.
                    if (ReturnDish.GOOD_PACKAGE != returnDishes.get(holder.position).getGoodStatus() && "0".equals(returnDishes.get(holder.position).getGoodId()) && returnDishes.get(holder.position).getType() == 2) {
                        CommonUtil.showToast(mActivity.getString(R.string.str_coustom_not_dic));
                        return;
                    }
                    showNoRuleCouponHint("折扣", holder);
                }
            });

            holder.nopresenttItemView.setOnClickListener(new View.OnClickListener() {  //取消赠菜
                @Override
                public void onClick(View v) {
                    holder.textMoreNum.setEnabled(false);
                    setMoreStatus(holder, 7);
                }
            });

            // ArrayAdapter labels each Cause with its toString. The same caList object backs every
            // row's spinner.
            ArrayAdapter dataAdatper = new ArrayAdapter<>(mActivity, R.layout.case_item, caList);
            dataAdatper.setDropDownViewResource(R.layout.casedown_item);
            holder.spinnerReason.setAdapter(dataAdatper);
            // Setting a listener makes the panel clickable, so taps inside it stop at the panel.
            holder.linearMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Every text change, including the setText calls made in refreshShow and by the
            // stepper buttons, passes through StringUtils.formatNum and is stored as need_num. The
            // second argument is 1 for a package and 0 otherwise. The upper bound is the original
            // quantity only while option is 4.
            holder.textMoreNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // item_num must parse as a number here, or the watcher throws on any edit.
                    double oldNum = Double.parseDouble((returnDishes.get(holder.position)).getItem_num());
                    Double i_num = null;
                    if (returnDishes.get(holder.position) != null) {   //退菜数量限定原数量
                        if (option == 4) {
                            i_num = oldNum;
                        }
                    }
                    Double number = StringUtils.formatNum(s, (returnDishes.get(holder.position)).getGoodStatus() == ReturnDish.GOOD_PACKAGE ? 1 : 0, (returnDishes.get(holder.position)).getType(), i_num);
                    (returnDishes.get(holder.position)).setNeed_num("" + number);
                }
            });

            //减一
            holder.imageSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts 1 and clamps at zero. For example, need_num 0.5 gives -0.5, so the
                    // field shows "0". setText runs the watcher first; the line after it then
                    // overwrites need_num with the stepper's value, so the stepper's value is what
                    // stays.
                    if (returnDishes.get(holder.position) != null) {
                        double currentNum = Double.valueOf((returnDishes.get(holder.position)).getNeed_num());
                        double twoNum = DoubleUtils.subDouble(currentNum, 1);
                        if (twoNum <= 0) {
                            holder.textMoreNum.setText("0");
                            twoNum = 0;
                        } else {
                            holder.textMoreNum.setText(DoubleUtils.removeZero(twoNum));
                        }
                        returnDishes.get(holder.position).setNeed_num(twoNum + "");
                    }
                }
            });
            //加 一
            holder.imageAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds 1, capped at the original quantity unless option is 11. For example,
                    // item_num 3 and need_num 3 gives 4, which is cut back to 3. Any result of
                    // 10000 or more becomes 9999.99, even while changing quantity.
                    if (returnDishes.get(holder.position) != null) {
                        double currentNum = Double.valueOf((returnDishes.get(holder.position)).getNeed_num());
                        double oldNum = Double.parseDouble((returnDishes.get(holder.position)).getItem_num());
                        double twoNum = DoubleUtils.addDouble(currentNum, 1);
                        if (option != 11) {
                            // 防止退菜，赠菜等超多出来
                            if (twoNum >= oldNum) {
                                twoNum = oldNum;
                            }
                        }
                        if (twoNum >= 10000) {
                            twoNum = 9999.99;
                            holder.textMoreNum.setText("9999.99");
                        } else {
                            holder.textMoreNum.setText(DoubleUtils.removeZero(twoNum));
                        }
                        returnDishes.get(holder.position).setNeed_num(twoNum + "");
                    }
                }
            });
            // Cancel only reports code 9; the callback decides how to close the panel.
            holder.textMoreCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.itemClick(9, holder.position);
                    }
                }
            });
            // For every operation, the spinner's current reason is copied into the dish first,
            // even when the spinner is hidden. Then option picks what is checked and reported.
            holder.textMoreConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Cause cause = (Cause) holder.spinnerReason.getSelectedItem();
                    if (cause != null) {
                        String caseEd = cause.getReasonName();
                        int caseId = cause.getId();
                        returnDishes.get(holder.position).setReturnReason(caseEd);
                        returnDishes.get(holder.position).setReasonId(caseId);
                    }
                    if (option == 8) { //折扣
                        String discount = holder.editDiscount.getText().toString();
                        if (TextUtils.isEmpty(discount)) {
                            CommonUtil.showToast(mActivity,mActivity.getString(R.string.check_dishdiscount_et));
                        } else {
                            // The "0" prefix lets a leading dot parse: ".5" becomes 0.5 and "85"
                            // becomes 85. Values above 100 clear the field and show a toast; the
                            // raw text, not the parsed number, is what gets stored.
                            Double i_num = Double.parseDouble("0" + discount);
                            if (i_num > 100) {
                                holder.editDiscount.setText("");
                                CommonUtil.showToast(mActivity,mActivity.getString(R.string.check_discount_max));
                            } else {
                                returnDishes.get(holder.position).setDiscount_num(discount);
                                if (callBack != null) {
                                    callBack.itemClick(option, holder.position);
                                }
                            }
                        }
                    } else if (option == 11) { //改量
                        // Change quantity writes the trimmed field text straight into item_num
                        // before notifying the callback. An empty field is ignored.
                        String newNum = holder.textMoreNum.getText().toString().trim();
                        if (TextUtils.isEmpty(newNum)) {
                            return;
                        }
                        returnDishes.get(holder.position).setItem_num(newNum);
                        if (callBack != null) {
                            callBack.itemClick(option, holder.position);
                        }
                    } else {
                        // Retreat (4), present (5) and cancel present (7) are reported with no
                        // extra checks; the amount is already in need_num.
                        if (callBack != null) {
                            callBack.itemClick(option, holder.position);
                        }
                    }
                }
            });
        }

    }

    /**
     * Warns first when the order's sharing status is 0 or when it is a special order, and checks
     * in that order. The operation continues only from the positive button. Closing a cancelable
     * dialog any other way drops the operation.
     */
    private void showNoRuleCouponHint(final String keyStr, final ViewHolder holder) {
        if (mActivity == null) {
            return;
        }
        if (mOrder.getSharingStatus() == 0) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.hint_str)
                    .setMessage(R.string.coupon_select_order_operating)
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            noRuleCouponHintHandle(keyStr, holder);
                        }
                    }).create().show();
        } else if(mOrder.getIsSpecialOrder() == 1){
            //会员特价菜订单，先提示再继续操作
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.hint_str)
                    .setMessage(R.string.coupon_select_order_member_special)
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            noRuleCouponHintHandle(keyStr, holder);
                        }
                    }).create().show();
        } else {
            noRuleCouponHintHandle(keyStr, holder);
        }
    }

    @SuppressLint("SetTextI18n")
    private void noRuleCouponHintHandle(String keyStr, ViewHolder holder) {
        switch (keyStr) {
            case "赠品":
                setMoreStatus(holder, 5);
                break;
            case "折扣":
                setMoreStatus(holder, 8);
                // A discount of 100 means no discount, so the field is left empty; otherwise it is
                // prefilled with the current value.
                if ((returnDishes.get(holder.position)).getItemDiscount() == 100) {//折扣为100表示未打折
                    holder.editDiscount.setText("");
                } else {
                    holder.editDiscount.setText("" + (returnDishes.get(holder.position)).getItemDiscount());
                }
                break;
            case "改量":
                setMoreStatus(holder, 11);
                break;
            default:
                break;
        }
    }

    //tip 刷新显示
    private void refreshShow(ViewHolder holder, ReturnDish isnDish) {
        // Package children are indented and drawn on a different background from other dishes.
        if (isnDish.getGoodStatus() == ReturnDish.GOOD_PACKAGE_CHILD) {
            holder.textName.setPadding(10, 0, 0, 0);
            if (holder != null && holder.textName != null) {
                holder.textName.setText(isnDish.getName());
            }
            if (holder != null && holder.linearItem != null) {
                holder.linearItem.setBackgroundColor(Color.parseColor("#F5F5F5"));
            }
        } else {
            holder.textName.setPadding(0, 0, 0, 0);
            if (holder != null && holder.textName != null) {
                holder.textName.setText(isnDish.getName());
            }
            if (holder != null && holder.linearItem != null) {
                holder.linearItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }
        if (holder != null && holder.textPrice != null) {
            holder.textPrice.setText(getPrice(isnDish));
        }
        if (holder != null && holder.textNum != null) {
            // Quantity is shown with trailing zeros removed and the unit added.
            holder.textNum.setText(DoubleUtils.removeZero(isnDish.getItem_num()) + isnDish.getItem_unit());
        } //数量
        // For a normal order, the status icon is chosen from statuses 0 to 4, and status 0 is
        // split by whether the dish is served.
        if(!isOut){
            if (holder != null && holder.textPrice != null) {
                holder.textPrice.setText(getPrice(isnDish));
            }
            if (holder != null && holder.imageStatus != null) {
                if (isnDish.getStatus() == 1) {
                    //等位
                    holder.imageStatus.setImageResource(R.mipmap.status_wait);
                } else if (isnDish.getStatus() == 2) {
                    holder.imageStatus.setImageResource(R.mipmap.status_retreat);
                } else if (isnDish.getStatus() == 4) {
                    holder.imageStatus.setImageResource(R.mipmap.status_refund);
                } else if (isnDish.getStatus() == 3) {
                    //赠菜
                    holder.imageStatus.setImageResource(R.mipmap.status_present);
                } else if (isnDish.getStatus() == 0) {
                    if (isnDish.getIsServe() == 1) {
                        //上菜
                        holder.imageStatus.setImageResource(R.mipmap.status_served);
                    } else {
                        //未上菜
                        holder.imageStatus.setImageResource(R.mipmap.status_no);
                    }
                }
            }}
        else{//外卖菜（只需要Item即可）
            if (holder != null && holder.textPrice != null) {
                holder.textPrice.setText(getPrice(isnDish));
            }
            // For a takeaway order, the status icon is hidden and the row total is shown with two
            // decimals.
            if (holder != null && holder.textTotal != null) {
                holder.imageStatus.setVisibility(View.GONE);
                holder.textTotal.setVisibility(View.VISIBLE);
                holder.textTotal.setText(DoubleUtils.getTwoSize(isnDish.getItemTotal()));
            }
        }

        if (holder != null && holder.linearOperation != null) {
            // Only the selected row opens its bar, and showOperation runs only for that row. Every
            // other row has both the bar and the edit panel collapsed.
            if (holder.position == selectPostion) {
                holder.linearOperation.setVisibility(View.VISIBLE);
                holder.linearMore.setVisibility(View.GONE);
                showOperation(holder, isnDish);
            } else {//默认不显示操作界面
                holder.linearOperation.setVisibility(View.GONE);
                holder.linearMore.setVisibility(View.GONE);
            }
        }
        // Selects the dish's stored reason, or the first reason when none matches.
        int index = getReasonName(isnDish.getReasonId());
        if (index < caList.size() || (holder != null && holder.spinnerReason != null)) {
            holder.spinnerReason.setSelection(index);
        }
        //改量
        if (isnDish.getType() == 1) {  //数量
            isnDish.setNeed_num(isnDish.getItem_num());
            holder.textMoreNum.setText(DoubleUtils.removeZero(isnDish.getNeed_num()));
        } else {
            if (Double.parseDouble(isnDish.getNeed_num()) == 0) {
                isnDish.setNeed_num(isnDish.getItem_num() + "");
            }
            holder.textMoreNum.setText(DoubleUtils.removeZero(isnDish.getNeed_num()));
        }
        holder.editDiscount.setText("");
        isnDish.setDiscount_num("");
        //退菜，赠菜情况不需要显示折扣前的金额
        if (isnDish.getItemDiscount() != 100 && (isnDish.getStatus() != 4 && isnDish.getStatus() != 2 && isnDish.getStatus() != 3)) {
            holder.textOldPrice.setVisibility(View.VISIBLE);
            double total = (Double.parseDouble("0" + isnDish.getItemPrice()) + getFlavorPrice(isnDish.getFlavor())) * Double.parseDouble("0" + isnDish.getItem_num());
            holder.textOldPrice.setText(String.format("%.2f", total));
            holder.textPrice.setTextColor(mActivity.getResources().getColor(R.color.color_0E9D58));
        } else {
            holder.textPrice.setTextColor(mActivity.getResources().getColor(R.color.color_706F6F));
            holder.textOldPrice.setVisibility(View.GONE);
        }

    }

    /**
     * Presented dishes (status 3) show 0; all others show getItemTotal to two decimals.
     */
    private String getPrice(ReturnDish isnDish) {
        String price = "";
        if (isnDish.getStatus() == 3) {//赠菜不计费
            price = "0";
        } else {
            price = DoubleUtils.getTwoSize(isnDish.getItemTotal());
        }
        return price;
    }


    // 口味列表价格
    private double getFlavorPrice(List<Flavor.FlavorItem> flavor) {
		double price = 0;
		if (flavor != null && flavor.size() > 0) {
			for (int i = 0; i < flavor.size(); i++) {
				if (flavor.get(i).getPrice() > 0) {
					price = price + flavor.get(i).getPrice();
				}
			}
		}
		return price;
	}
    /**
     * type is an operation code: 1, 2, 3, 6 and 9 come from buttons, 10 means no button applies,
     * and 4, 5, 7, 8 and 11 come from confirm. position indexes the adapter's list.
     */
    public interface ItemClickBack{
        void itemClick(int type,int position);
    }
    /**
     * Does not call notifyDataSetChanged, so the change shows only on the next redraw.
     */
    public void setTagOrderOut(boolean isOut){
        this.isOut=isOut;
    }
}
