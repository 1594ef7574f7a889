/*
 * Shows a list of strings in an 80dp-wide popup below an anchor view and dims the hosting
 * activity's window while it is open. Items go into itemList, which the inner PopAdapter reads for
 * its count and rows; adding items does not notify the adapter. showAsDropDown sets alpha 0.6 on
 * the activity window and registers a dismiss listener that sets it back to 1 and calls
 * setRightImage1 on the given TitleView.
 */
package net.meldarix.app.shop.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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

public class DetailPopMenu {
	private Activity context;
	private PopupWindow popupWindow;
	private ListView listView;
	private ArrayList<String> itemList;
	private PopAdapter popAdapter;

	public DetailPopMenu(final Activity context) {
		this.context = context;
		final View view = LayoutInflater.from(context).inflate(R.layout.detailpop_bg, null);
		this.itemList = new ArrayList<String>();
		this.listView = (ListView) view.findViewById(R.id.listView);
		this.popAdapter = new PopAdapter();
		this.listView.setAdapter(this.popAdapter);
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Width is a fixed 80dp and height wraps the list content.
		this.popupWindow = new PopupWindow(view, dp2px(80), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.listView.setOnItemClickListener(onItemClickListener);
	}

	public void addItems(String[] items) {
		for (String s : items) {
			this.itemList.add(s);
		}
	}

	public void addItem(String Item) {
		this.itemList.add(Item);
	}

	/**
	 * Indexes itemList directly, so a position outside the list throws IndexOutOfBoundsException.
	 */
	public String getItem(int position) {
		return itemList.get(position);
	}

	/**
	 * 在控件下方显示
	 *
	 * @param anchor  依附于的控件
	 * @param titleView
	 */
	public void showAsDropDown(View anchor, final TitleView titleView) {
		// Offsets the popup 62dp left and 5dp down from the anchor's bottom-left corner.
		popupWindow.showAsDropDown(anchor, dp2px(-62), dp2px(5));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Applies the focusable and outside-touchable settings made after the popup was shown.
		popupWindow.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);        //透明背景
		popupWindow.setBackgroundDrawable(dw);
		// Alpha is set on the activity's own window, so everything behind the popup is dimmed
		// until onDismiss restores 1.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.6f;
		context.getWindow().setAttributes(lp);                        //窗口变为半透明
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = context.getWindow().getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
				titleView.setRightImage1(true, R.mipmap.detail_gray);
			}
		});
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	// 单位，dp转换为px
	private int dp2px(int dp) {
		// applyDimension returns a float and the cast truncates; 80dp at density 2.0 gives 160
		// pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	private final class PopAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.detailpopmenu_item, null);
			TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
			tv_item.setText(itemList.get(position));
			return view;
		}
	}
}
