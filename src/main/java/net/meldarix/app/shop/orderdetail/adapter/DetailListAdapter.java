/*
 * Builds a table whose row views are created in code. Position 0 is a header filled from the
 * strings given to setTitle, and each later position p shows the DataBean at p-1, so getItemCount
 * is the bean count plus one. onCreateViewHolder makes a horizontal row of TextViews, one per
 * header title or per entry of the first bean's data, and getItemViewType picks an indent style
 * for package and attribute rows. onBindViewHolder then fills those TextViews and blanks any that
 * the bean has no value for. The header's column count is fixed from title when its holder is
 * created, so setTitle needs to come first.
 */
package net.meldarix.app.shop.orderdetail.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.orderdetail.bean.DataBean;
import net.meldarix.app.shop.utils.CommonUtil;

public class DetailListAdapter extends RecyclerView.Adapter {
    //首先设置表头
    //其次设置内容
    private Context context;
    /**
     * Holds the same list object the caller passed in, so it is read at each bind. Each bean
     * supplies its row's cell texts, its background resource and its isPackage/isAttr flags.
     */
    private List<DataBean> dataBeans;
    private List<String> title = new ArrayList<>();
    public DetailListAdapter(List<DataBean> data,Context context){
        this.dataBeans = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout ll = new LinearLayout(context);
        // Each row is 30dp tall with 15dp of left padding; CommonUtil.dp2px converts these dp
        // values for the device.
        LinearLayout.LayoutParams vlLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(context,30));
        ll.setLayoutParams(vlLp);
        ll.setPadding(CommonUtil.dp2px(context,15),0,0,0);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        List<TextView> tvs = new ArrayList<>();
        // Data rows take their column count from the first bean only, so all rows are laid out
        // with that many cells. With no beans, types 1 to 3 give a row with no cells.
        if(viewType==0){
            initTextView(title , ll , tvs,false,false);
        }else if(viewType == 1){
            if(dataBeans != null && dataBeans.size()>0){
                initTextView(dataBeans.get(0).data , ll , tvs,false,false);
            }
        }else if(viewType == 2){
            if(dataBeans != null && dataBeans.size()>0) {
                initTextView(dataBeans.get(0).data, ll, tvs,true,false);
            }
        }else if(viewType == 3){
            if(dataBeans != null && dataBeans.size()>0) {
                initTextView(dataBeans.get(0).data, ll, tvs, false, true);
            }
        }
        return new Holder(ll ,tvs);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder mholder = (Holder) holder;
        List<TextView> tvs = mholder.tvs;
        if(position==0){
            mholder.itemView.setBackgroundResource(R.color.list_title_bg_gray);
            for (int i = 0; i < title.size() ; i++) {
                tvs.get(i).setText(title.get(i));
                tvs.get(i).setTextColor(context.getResources().getColor(R.color.color_333333));
            }
        }else{
            // The position is offset by one because row 0 is the header.
            DataBean bean = dataBeans.get(position-1);
            mholder.itemView.setBackgroundResource(bean.backgroundColor);
            if(bean!=null && bean.data!=null) {
                // Fills only as many cells as both the row and the bean have. For example, 4
                // TextViews and 3 values fill cells 0 to 2, and the loop below clears cell 3, so a
                // recycled view shows no stale text.
                int minLen = tvs.size() > bean.data.size() ? bean.data.size() : tvs.size();
                for (int i = 0; i < minLen; i++) {
                    tvs.get(i).setText(dataBeans.get(position-1).data.get(i));
                    tvs.get(i).setTextColor(context.getResources().getColor(R.color.color_666666));
                }
                for (int i = minLen; i < tvs.size(); i++) {
                    tvs.get(i).setText("");
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        }else {
            // Package and attribute indents apply only when there is more than one bean. isPackage
            // is checked first, so a bean with both flags becomes a package row (type 2).
            if(dataBeans != null && dataBeans.size()>1 && dataBeans.get(position-1).isPackage){
                return 2;
            }else if(dataBeans != null && dataBeans.size()>1 && dataBeans.get(position-1).isAttr){
                return 3;
            }else{
                return 1;
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataBeans.size()+1;
    }

    public class Holder extends RecyclerView.ViewHolder{

        List<TextView> tvs;

        public Holder(@NonNull View itemView , List<TextView> tvs) {
            super(itemView);
            this.tvs = tvs;
        }
    }

    /**
     * Adds one TextView per entry of the given list and ignores the entries' values. The first
     * column is a fixed 150dp wide, with an extra 15dp left margin for package rows or 30dp for
     * attribute rows. The other columns have weight 1, so they split the remaining width equally.
     */
    private void initTextView(List title , LinearLayout ll , List<TextView> v,boolean hasPackage,boolean hasAttr){
        for (int i = 0; i < title.size(); i++) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams lp ;
            if(i==0){
                lp = new LinearLayout.LayoutParams(CommonUtil.dp2px(context,150), ViewGroup.LayoutParams.MATCH_PARENT);
                if(hasPackage){
                    lp.leftMargin = CommonUtil.dp2px(context,15);
                }else if(hasAttr){
                    lp.leftMargin = CommonUtil.dp2px(context,30);
                }
            }else{
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                lp.weight = 1f;
            }
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // Ids are the column indexes 0, 1, 2 and so on.
            tv.setId(i);
            ll.addView(tv,lp);
            v.add(tv);
        }
    }

    /**
     * 设置表头名字
     * @param title
     */
    public void setTitle(String ... title){
        // Replaces the header titles with the given strings in order. No notify is sent, so the
        // change shows on the next bind.
        this.title.clear();
        for(String str : title){
            this.title.add(str);
        }
    }




}
