/*
 * Builds a dropdown list menu inside a PopupWindow. A constructor inflates the pop_bg layout,
 * wires its ListView to an inner adapter and sizes the window. Items go into a shared string list
 * that the adapter reads on each getCount and getView, and showAsDropDown places the window under
 * an anchor view. Click positions from the ListView listener index that same list, which getItem
 * reads.
 */
package net.meldarix.app.shop.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Cause;
import net.meldarix.app.shop.utils.CommonUtil;

public class PopMenu {
    private ListView listView;
    private PopAdapter popAdapter;
    private ArrayList<String> itemList;
    private Activity context;
    private PopupWindow popupWindow;
    /**
     * Sentinel meaning no colour resource was given; init and the adapter skip styling when an
     * argument equals it.
     */
    private static final int COLOR_NULL=-1;

    public PopMenu(Activity context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_bg, null);
        this.itemList = new ArrayList<String>();
        this.listView = (ListView) view.findViewById(R.id.listView);
        this.popAdapter = new PopAdapter(COLOR_NULL);
        this.listView.setAdapter(popAdapter);
        // Width is fixed at 92dp, converted with the screen density (184px at density 2), and the
        // height wraps the list.
        this.popupWindow = new PopupWindow(view, dp2px(92),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public PopMenu(Activity context,int width) {
        // width goes straight to PopupWindow, so it is in pixels, unlike the 92dp default
        // constructor.
        init(context,width,COLOR_NULL,null,COLOR_NULL,COLOR_NULL);
    }
    public PopMenu(Activity context,int width,@ColorRes int bg,@ColorRes int divider,@ColorRes int textColor){
        init(context,width,bg,null,divider,textColor);
    }
    public PopMenu(Activity context,int width,Drawable bg,@ColorRes int divider,@ColorRes int textColor){
        init(context,width,COLOR_NULL,bg,divider,textColor);
    }

    private void init(Activity context,int width,@ColorRes int bg,Drawable bg2,@ColorRes int divider,@ColorRes int textColor) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_bg, null);
        this.itemList = new ArrayList<String>();
        this.listView = (ListView) view.findViewById(R.id.listView);
        // The public constructors pass at most one of the two; if both were set, setBackground
        // would replace the colour.
        if (bg!=COLOR_NULL||bg2 != null) {
            LinearLayout ll= (LinearLayout) view.findViewById(R.id.ll);
            if(bg!=COLOR_NULL){
                ll.setBackgroundColor(ContextCompat.getColor(context,bg));
            }
            if(bg2!=null){
                ll.setBackground(bg2);
            }
        }


        // The divider colour resource is resolved like bg through ContextCompat before it goes
        // to ColorDrawable.
        if(divider!=COLOR_NULL){
            ColorDrawable vDrawable=new ColorDrawable(ContextCompat.getColor(context,divider)); //分割线
            listView.setDivider(vDrawable);
            // The divider is one pixel high in the resolved colour.
            listView.setDividerHeight(1);
        }


        this.popAdapter = new PopAdapter(textColor);
        this.listView.setAdapter(popAdapter);
        this.popupWindow = new PopupWindow(view, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Replaces the current items with the array's contents in array order; addItem appends
     * instead, keeping duplicates.
     */
    public void addItems(String[] items) {
        this.itemList.clear();
        for (String s : items) {
            this.itemList.add(s);
        }
    }

    public void addItem(String s) {
        this.itemList.add(s);
    }

    /**
     * Only the reason's name is stored, so getItem returns that text rather than the Cause.
     */
    public void addItem(Cause reason) {
        this.itemList.add(reason.getReasonName());
    }

    /**
     * Reads the outer itemList and context directly, so rows drawn later reflect the list's
     * current contents.
     */
    private final class PopAdapter extends BaseAdapter {
        private int textColor;
        public PopAdapter(int textColor )  {
            this.textColor=textColor;
        }


        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh popmenu_item row and fills it from itemList at position.
            View view = LayoutInflater.from(context).inflate(R.layout.popmenu_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_item);
            // The colour resource is resolved through ContextCompat before it is passed to
            // setTextColor.
            if(textColor!=COLOR_NULL){
                textView.setTextColor(ContextCompat.getColor(context,textColor));
            }
            textView.setText(itemList.get(position));
            return view;
        }
    }

    public String getItem(int position) {
        return this.itemList.get(position);
    }


    public void showAsDropDown(View anchor) {
        // The default vertical offset is -10dp, which lifts the popup slightly toward the anchor.
        showAsDropDown(anchor, -10);
    }

    public void showAsDropDown(View anchor, int vertPos) {
        // Before layout the anchor width is 0, so centring is skipped and the popup aligns with
        // the anchor's left edge. Otherwise the x offset is anchor width/2 - 92dp/2: a 300px
        // anchor at density 2 gives 150 - 92 = 58px.
        if (anchor.getWidth() > 0) {
            popupWindow.showAsDropDown(anchor, anchor.getWidth() / 2
                    - CommonUtil.dp2px(context, 92) / 2, dp2px(vertPos));
        } else {
            popupWindow.showAsDropDown(anchor, 0, dp2px(vertPos));
        }
        // Focus and outside touch are set after the window is shown, so update() is called to
        // apply them to the visible window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    /**
     * Converts dp to pixels with the activity's display density and truncates toward zero; -10dp
     * at density 2.0 gives -20.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
