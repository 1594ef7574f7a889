/*
 * Shows one reservation, received as a serialized Reserve in the "reserve" extra, along with its
 * table looked up through TableManager. The edit icon opens the reservation editor for result with
 * request code 1. On success, onActivityResult swaps in the returned booking and its table, then
 * posts message 1 to the handler to redraw. The two bottom buttons get their labels and presenter
 * calls from the status read in onCreate. The presenter reports back through finishView,
 * hintMessage and the load-dialog methods.
 */
package net.meldarix.app.shop.booktask.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.presenter.BookDetailPresenter;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.TitleView;

public class DetailReservationActivity extends BaseActivity implements BookContract.DetailView {

	private TextView tv_select_time;
	private TextView tv_select_date;
	private TextView tv_reserve_name;
	private TextView tv_reserve_phone;
	private TextView tv_reserve_table;
	private TextView tv_reserve_beizhu;
	private TextView tv_reduce;
	private TextView tv_reserve_num;
	private TextView tv_ok;

	private TitleView title;
	private BookDetailPresenter mPresenter;
	private Intent intent;
	private Reserve booking;
	private Table table;
	private int status;
	private LinearLayout ll_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_reservation);
		mPresenter = new BookDetailPresenter(this);
		intent = getIntent();
		booking = (Reserve) intent.getSerializableExtra("reserve");
		// Status is read only once here; onActivityResult replaces booking but not status, so the
		// button labels and actions keep following the first value.
		status = booking.getStatus();
		// The table is looked up here, and again in onActivityResult after the booking is edited.
		table = TableManager.getTableBytableId(booking.getTableId());
		initView();
		setViewData();
		initEvent();
	}

	private void initView() {
		tv_select_time = (TextView) findViewById(R.id.tv_select_time);
		tv_select_date = (TextView) findViewById(R.id.tv_select_date);
		tv_reserve_name = (TextView) findViewById(R.id.tv_reserve_name);
		tv_reserve_phone = (TextView) findViewById(R.id.tv_reserve_phone);
		tv_reserve_table = (TextView) findViewById(R.id.tv_reserve_table);
		tv_reserve_beizhu = (TextView) findViewById(R.id.tv_reserve_beizhu);
		title = (TitleView) findViewById(R.id.title);
		tv_reduce = (TextView) findViewById(R.id.tv_reduce);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_reserve_num = (TextView) findViewById(R.id.tv_reserve_num);
		title.setTitleText(getString(R.string.reserve_detail));
		title.setBackOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setRightImage2(true, R.mipmap.ic_edit);
		title.setRightImage2OnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailReservationActivity.this, ReservationActivity.class);
				intent.putExtra("booking", booking);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1);
			}
		});
		// Status 2 gets one pair of labels and status 5 or 1 another; any other status keeps the
		// labels from the layout.
		if (status == 2) {
			tv_reduce.setText(getString(R.string.reservr_delete));
			tv_ok.setText(getString(R.string.reserve_come));
		} else if (status == 5 || status == 1) {
			tv_reduce.setText(getString(R.string.reserve_reduse));
			tv_ok.setText(getString(R.string.reserve_ok));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is used only for request code 1 with RESULT_OK and a non-null "booking"
		// extra; anything else leaves the screen as it was.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if(data == null){
					return;
				}
				if(data.getSerializableExtra("booking")==null){
					return;
				}
				booking = (Reserve) data.getSerializableExtra("booking");
				table = TableManager.getTableBytableId(booking.getTableId());
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created during activity construction, so it runs messages on the main thread. Message 1
	 * redraws the fields, and message 2 closes the load dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				setViewData();
			}
			if(msg.what == 2){
                dismissLoadDialog();
            }
		}
	};

	private void setViewData() {
		tv_reserve_name.setText(booking.getName());
		tv_reserve_phone.setText(booking.getPhone());
		tv_reserve_num.setText(booking.getPerson() + "人");
		// With no matching table the field shows a fixed placeholder; otherwise it shows area name
		// and table name joined by a dash.
		tv_reserve_table.setText(((table == null) ? "不选" : (table.getAreaName()+"-"+table.getTableName())));
		tv_reserve_beizhu.setText(booking.getRemark());
		// Reserve time is taken as seconds and scaled to milliseconds, and the long literal keeps
		// the product in long arithmetic.
		Date date = new Date(booking.getReserveTime()*1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String text = sdf.format(date);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		String dateText = sdf2.format(date);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(booking.getReserveTime()*1000L);
		tv_select_time.setText(text);
		tv_select_date.setText(dateText);
		// Calendar numbers days 1 for Sunday through 7 for Saturday, which is the order getWeekCN
		// switches on.
		int w = c.get(Calendar.DAY_OF_WEEK);
		// The weekday is appended after two tabs to the date text set just above, so setText must
		// come first.
		tv_select_date.append("\t\t"+getWeekCN(w));
	}

	/**
	 * 将星期进行转换，即从数字转成汉语文字
	 */
	private String getWeekCN(int dayOfWeek) {
		String buf = "";
		switch (dayOfWeek) {
			case 1:
				buf = DetailReservationActivity.this.getString(R.string.sunday);
				break;
			case 2:
				buf = DetailReservationActivity.this.getString(R.string.monday);
				break;
			case 3:
				buf = DetailReservationActivity.this.getString(R.string.tuesday);
				break;
			case 4:
				buf = DetailReservationActivity.this.getString(R.string.wednesday);
				break;
			case 5:
				buf = DetailReservationActivity.this.getString(R.string.thursday);
				break;
			case 6:
				buf = DetailReservationActivity.this.getString(R.string.friday);
				break;
			case 7:
				buf = DetailReservationActivity.this.getString(R.string.saturday);
				break;
		}
		return buf;
	}

	private void initEvent() {
		// Cancelling is sent the whole current booking, including any edits returned by the
		// editor.
		tv_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.setUmeng(DetailReservationActivity.this,"book_detail_delete");
				if(mPresenter!=null){
					mPresenter.cancelReserve(booking);
				}
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 2 confirms arrival, and status 5 or 1 confirms the reservation; any other
				// status makes the button do nothing.
				if (status == 2) {
					CommonUtil.setUmeng(DetailReservationActivity.this,"book_detail_come");
					if(mPresenter!=null){
						mPresenter.confrmArrive(booking);
					}
				} else if (status == 5 || status == 1) {
					if(mPresenter!=null){
						mPresenter.confirmReserve(booking);
					}
					CommonUtil.setUmeng(DetailReservationActivity.this,"book_detail_ok");
				}
			}
		});
	}

	@Override
	public void finishView() {
		// The dismissal is queued on the handler rather than done inline, so it runs on the main
		// thread after this call returns.
		handler.sendEmptyMessage(2);
		finish();
	}

	@Override
	public void hintMessage(String error) {
		CommonUtil.showToast(error);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mPresenter!=null){
			mPresenter.removeView();
		}
	}


	@Override
	public void showLoadDialog(@StringRes int string) {
		LoadDialogUtil.getInstance().showLoadDialog(this , string);
	}

	@Override
	public void dismissLoadDialog() {
		LoadDialogUtil.getInstance().dismissLoadDialog();
	}
}
