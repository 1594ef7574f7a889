/*
 * Shows a 4-row, 3-column keypad whose digit keys are images decoded from KeyboardBean entries,
 * with a delete icon at position 8 and a "确认" key at position 11. The constructor stores the beans
 * and screen width and styles the grid, but the adapter is attached only when setLayoutParams is
 * called with FrameLayout.LayoutParams. Each cell is a MyImageButton whose id identifies its key,
 * and one shared click handler drops repeated taps and dispatches by id to the OnKeyboardListener.
 */
package com.rennemex.jfpalpay.pos.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.rennemex.jfpalpay.pos.R;
import com.rennemex.jfpalpay.pos.model.KeyboardBean;
import com.rennemex.jfpalpay.pos.utils.ByteEncoder;

import java.util.List;

/**
 *
 * GridView展示的密码键盘类
 */
public final class KeyboardGridView extends GridView {
    /**
     * 键盘组件的上下文环境
     */
    private Context context;

    /**
     * 默认的水平间距
     */
    private final int horizontalSpacing = 1;
    /**
     * 默认的垂直间距
     */
    private final int verticalSpacing = 1;

    /**
     * 默认的行
     */
    private final int rowCount = 4;
    /**
     * 默认的列数
     */
    private final int columnCount = 3;

    /**
     * 删除键在键盘中的位置，按钮id取其负值
     */
    private final int deleteKeyIndex = 8;
    /**
     * 确认键在键盘中的位置，按钮id取其负值
     */
    private final int confirmKeyIndex = 11;
    /**
     * 实际键盘数
     */
    private int keyCount = 0;

    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;

    // 处理当OnFocus时，键盘的按钮颜色变化操作
    private StateListDrawable getDrawable(){
        ColorDrawable active = new ColorDrawable(Color.WHITE);
        ColorDrawable press = new ColorDrawable(Color.parseColor("#E8E8E8"));
        StateListDrawable drawable = new StateListDrawable();
        // The first matching state set wins, so the plain enabled entry must stay last or it would
        // match pressed, focused and selected keys first; a disabled key matches none.
        drawable.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, press);
        drawable.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, press);
        drawable.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_selected}, press);
        drawable.addState(new int[]{android.R.attr.state_enabled}, active);
        return drawable;
    }
	public interface OnKeyboardListener{
		/**
		 *
		 * 每个键盘按钮点击时候触发的函数
		 * @param view 被点击的view
		 * @param valueString 实际输入的数据值
		 */
		public void onKeyClick(View view, String valueString, int indexValue);

		/**
		 * 删除键的点击
		 */
		void onDelete();

		/**
		 * 键盘确定键的点击
		 */
		void onConfirm();
	}

    /**
     * 观察者模式的侦听器
     */
    private OnKeyboardListener clickListener;

    /**
     *
     * 传入键盘的布局组件和对应的数据内容
     * @param context 上下文环境
     * @param list    键盘的基本信息配置
     */
	public KeyboardGridView(Context context, List<KeyboardBean> list){
		super(context);
		this.context = context;
		// A null list returns before styling and leaves keyboardBeans null, so the adapter reports
		// no cells.
		if (list == null){
			return;
		}else{
			keyboardBeans = list;
		}

		keyCount = keyboardBeans.size();
		// The context must be an Activity, since it is cast to read the screen width that sizes
		// every key.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
        applyGridStyle();
	}

    /**
     * 统一设置键盘的样式
     */
    private void applyGridStyle() {
	    // 设置布局的背景色
		setBackgroundColor(getResources().getColor(R.color.pay_sdk_public_gray6));
		// 设置透明的选择器
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 设置布局边框横向间隔
		setHorizontalSpacing(horizontalSpacing);
		// 设置布局边框纵向间隔
		setVerticalSpacing(verticalSpacing);
		setGravity(Gravity.CENTER);
		// 设置布局的列数
		int columns = columnCount;
		setNumColumns(columns);
	}

    /**
     *
     * 键盘的数据列表
     */
    private List<KeyboardBean> keyboardBeans;

    /**
     * 屏蔽外部设置布局参数
     * @param params
     * @deprecated
     */
	@Deprecated
	@Override public void setLayoutParams(ViewGroup.LayoutParams params) { }
    /**
     * Cells are built only once this overload runs; the ViewGroup overload above discards its
     * argument.
     */
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        super.setLayoutParams(params);
        setBackgroundColor(getResources().getColor(R.color.pay_sdk_public_gray6));
        super.setAdapter(new KeyboardAdapter());
    }

    /**
     * 锁定，不能添加视图进来
     * @param child
     */
	@Override public void addView(View child) { }

	/**
	 * 设置键盘视图的点击监听事件
	 * @param listener
	 */
	public void setOnclickListener(OnKeyboardListener listener) {
		clickListener = listener;
	}

	class KeyboardAdapter extends BaseAdapter {

        private int itemHeight = 0;
        private FrameLayout.LayoutParams itemLayoutParams;
        public KeyboardAdapter(){
            // With a 1080 px screen each cell is 360 - 1 = 359 wide and (360 - 1 - 10) / 2 = 174
            // high, and digit images are scaled to 174 / 3 = 58 px high.
            int height = (screenWidth / 3 - horizontalSpacing - 10) / 2;
            itemHeight = height / 3;
            itemLayoutParams = new FrameLayout.LayoutParams(screenWidth / 3 - horizontalSpacing, height);
        }
		@Override
		public int getCount() {
			// Always 12 cells once a list is set, whatever its size, so the list needs at least
			// ten beans for the digit positions.
			return keyboardBeans == null ? 0 : rowCount * columnCount;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            // e.g. position 10 reads bean 9, while position 11 is the confirm key and reads no
            // bean.
            int index = position;
			// 删除键占用一个位置，其后的数字键对应的数据下标减一
            if(position > deleteKeyIndex && position < confirmKeyIndex) {
                index --;
            }

			MyImageButton button = new MyImageButton(context);
            // 设置键盘组件的大小
            button.setMyLayoutParams(itemLayoutParams);

            button.setId(index);
			// 设置点击的颜色变化
            button.setBackgroundDrawable(getDrawable());

			// Special keys get ids -8 and -11, which cannot collide with the non-negative bean
			// indexes that keyClickListener matches.
			if(position == deleteKeyIndex){
			    // 第三行最后一列设置为删除键
				button.setId(Integer.parseInt("-" + deleteKeyIndex));
				Bitmap src = BitmapFactory.decodeResource(getResources(), R.mipmap.pos_sdk_icon_delete);
				Matrix matrix = new Matrix();
				matrix.postScale(1.0f, 1.0f);
				Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
				button.setBackgroundForBitmap(bitmap);
			}else if(position == confirmKeyIndex){
                // 当前的页面是最后一列的最后一行，没有显示数字，单独作处理
                button.setTextContent("确认");
                button.setId(Integer.parseInt("-" + confirmKeyIndex));
            }else{
			    // 处理数字布局
				KeyboardBean bean = keyboardBeans.get(index);
				// The bean's image string is decoded by ByteEncoder into bytes, then into a bitmap
				// scaled uniformly so its height equals itemHeight.
				byte[] buff = ByteEncoder.decode(bean.getImgBase64());
				Bitmap src = BitmapFactory.decodeByteArray(buff, 0, buff.length);
				Matrix matrix = new Matrix();

				float standSourceW = itemHeight;
				float ratio = standSourceW / src.getHeight();
				matrix.postScale(ratio, ratio);
				Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
				// The plain tag holds getIndexValue, while a click reports getOrder; the repeat
				// check stores its time separately under key -1.
				button.setTag(bean.getIndexValue());
				button.setBackgroundForBitmap(bitmap);
			}

			button.setOnClickListener(keyClickListener);
			return button;
		}
	}

    /**
     * 键盘处理的事件侦听器
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		    // 防止重复点击
			if(isRepeatClick(v)){
				return;
			}

			// The repeat check runs first, so a tap is still recorded when no listener is set.
			if(clickListener==null){
				return;
			}
			int id = v.getId();
			// -8 calls onDelete, -11 calls onConfirm, and ids 0 to keyCount - 1 call onKeyClick
			// with that bean's order and index; any other id is ignored.
			if(id == -deleteKeyIndex){
				clickListener.onDelete();
			}else if(id == -confirmKeyIndex){
				clickListener.onConfirm();
			}else if(id>=0 && id<keyCount){
				clickListener.onKeyClick(v, keyboardBeans.get(id).getOrder(), id);
			}
		}
	};

    /**
     * 判断是否重复点击事件
     * @param v
     * @return
     */
	private boolean isRepeatClick(View v){
		// A 150 ms window on the tap time stored under key -1; a rejected tap leaves the stored
		// time unchanged, so taps at 0, 100 and 200 ms give false, true, false.
		Object tag = v.getTag(-1);
		long time = System.currentTimeMillis();
		if(tag instanceof Long){
			long lastTime = (long)tag;
			if(time-lastTime<150){
				return true;
			}else{
				v.setTag(-1, time);
			}
		}else{
			v.setTag(-1, time);
		}
		return false;
	}
}
