/*
 * Shows a list of strings in a popup window anchored below a view; the caller supplies the items
 * and an item-click listener. Items go into itemList through addItem or addItems. PopAdapter reads
 * the same list to draw each row in white text, and getItem lets the click listener map a position
 * back to its string. When the popup closes, the host activity's window alpha is set back to 1.
 */
package net.meldarix.app.shop.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;

public class SelectTableMenu{
	private PopupWindow popupWindow;
	private ListView listView;
	private Activity context;
	private ArrayList<String> itemList;
	private PopAdapter popAdapter;
	public SelectTableMenu(Activity context,int width) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.item_select_table,null);
		itemList = new ArrayList<String>();
		listView = (ListView) view.findViewById(R.id.listView);
		popAdapter = new PopAdapter();
		listView.setAdapter(popAdapter);
		// Width is fixed by the caller; height wraps the list content.
		popupWindow = new PopupWindow(view,width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		listView.setOnItemClickListener(listener);
	}
	/**
	 * Appends in array order to the same list the adapter reads.
	 */
	public void addItems(String[] items){
		for (String s : items)
			itemList.add(s);
	}
	
	public void addItem(String item){
		itemList.add(item);
	}
	public String getItem(int position){
		return  itemList.get(position);
	}
	
	/**
	 * 显示弹出列表
	 * */
	public void showAsDropDown(View parent){
		// The negative offset lifts the popup by 8 dp, so it overlaps the bottom of the anchor.
		popupWindow.showAsDropDown(parent, 0, dp2px(-8));
		//使其聚焦
		popupWindow.setFocusable(true);
		//设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		//刷新状态
		popupWindow.update();
		//点击外部popueWindow消失
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
	        // 在dismiss中恢复透明度
	        public void onDismiss() { 
		            // Sets the activity window back to full opacity once the menu closes.
		            WindowManager.LayoutParams params = context.getWindow().getAttributes();
	                params.alpha = 1f; 
	                context.getWindow().setAttributes(params); 
	        } 
	    });
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	private final class PopAdapter extends BaseAdapter{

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
			// Each row's id is its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row from popmenu_item on each call and fills it with the string at that
			// position.
			View view = LayoutInflater.from(context).inflate(R.layout.popmenu_item, null);
			TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
			tv_item.setTextColor(Color.parseColor("#FFFFFF"));
			tv_item.setText(itemList.get(position));
			return view;
		}
		
	}
	/**
	 * Converts dp to pixels using the display density, truncating toward zero; at density 2.0, -8
	 * dp gives -16 px.
	 */
	private int dp2px(int dp) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,metrics);
	}

}
