/*
 * Lists reservations in a grid and lets the user narrow them by a time range from the title
 * drop-down menu, by a status tab, or by search text typed in a fragment that slides into the top
 * frame. Each filter change goes through select() or filterSearch to BookPresenter, which hands
 * the list back through refreshData, while backSuccess re-applies whichever filter is current.
 * Tapping a grid cell opens either a new-reservation screen or a detail screen chosen by the
 * reservation's source value. Local broadcasts ask the screen to reload from the presenter or just
 * redraw the grid; the receiver is registered in initView and unregistered in onDestroy.
 */
package net.meldarix.app.shop.booktask.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.adapter.BookingAdapter;
import net.meldarix.app.shop.booktask.presenter.BookPresenter;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.ReserveConfig;
import net.meldarix.app.shop.fragment.SearchBookingFragment;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.PopMenu;
import net.meldarix.app.shop.widget.TitleView;

public class BookingActivity extends BaseActivity implements
		BookContract.View {

	private TitleView booking_titleView;
	private TextView booking_all;
	private TextView booking_unhandled;
	private TextView booking_timeout;
	private GridView booking_gridview;
	private EditText booking_search;
	/**
	 * Last text submitted from the search fragment; backSuccess uses it to repeat the search.
	 */
	private String searchText;
	private FrameLayout fl_search;
	
	/**
	 * 是否是搜索进入
	 */
	private boolean isSearch = false;
	/**
	 * 用来标识预定状态 0 为全部 1，为待处理 2，为已超时
	 */
	private int statusType = 0;
	private BookingAdapter bookingAdapter;
	private BookPresenter mPresenter;
	private PopMenu popSetting;
	/**
	 * Index of the chosen drop-down item, 0 to 3; removeFragment sets it to -1 so that select()
	 * clears the presenter's data.
	 */
	private int popselect = 0;
	// 用来判断选择预定时间的哪种
	private int timeNum = 0;
	/**
	 * Non-null only while a search fragment added by this screen is showing; removeFragment resets
	 * it.
	 */
	private SearchBookingFragment searchGoodFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		// The presenter is created before initView, so every listener wired there finds it set.
		mPresenter = new BookPresenter(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mPresenter!=null){
			// Runs on every resume, including the first, so the list reloads after returning from
			// the screens opened here.
			mPresenter.start();
		}
	}



	private void initView() {

		 // Menu item order must match the popselect cases in select(): position 0 gives timeNum 0,
		 // 1 gives 1, 2 gives 7, and 3 gives 30.
		 popSetting = new PopMenu(this);
		popSetting.addItem(getString(R.string.pop_all));
		popSetting.addItem(getString(R.string.pop_day));
		popSetting.addItem(getString(R.string.pop_sevenDay));
		popSetting.addItem(getString(R.string.pop_month));

		booking_gridview = (GridView) findViewById(R.id.booking_gridview);
		booking_all = (TextView) findViewById(R.id.booking_all);
		booking_unhandled = (TextView) findViewById(R.id.booking_unhandled);
		booking_timeout = (TextView) findViewById(R.id.booking_timeout);
		booking_titleView = (TitleView) findViewById(R.id.booking_titleView);
		fl_search = (FrameLayout) findViewById(R.id.fl_search);

		// Starts with no data; the grid fills once the presenter calls refreshData.
		bookingAdapter = new BookingAdapter(this, null);
		booking_gridview.setAdapter(bookingAdapter);

		// The first title matches popselect starting at 0.
		booking_titleView.setTitleText("全部");
		booking_titleView.sethaveTitleImage();
		booking_titleView.setTitleTextSize(20f);
		booking_titleView.setTitleTextColor(getResources().getColor(
				R.color.color_898989));

		booking_titleView.setRightImage1(true, R.mipmap.ic_search);
		booking_titleView.setRightImage1OnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Width -1 is MATCH_PARENT; the height is 45dp plus the status bar height, and the
				// top padding equal to the status bar pushes the fragment below it.
				fl_search.setLayoutParams(new RelativeLayout.LayoutParams(-1,
						CommonUtil.dp2px(getApplicationContext(), 45)
								+ CommonUtil
										.getStatusBarHeight(getApplicationContext())));
				fl_search.setPadding(
						0,
						CommonUtil.getStatusBarHeight(getApplicationContext()),
						0, 0);
				// A new fragment and listener are made only when none is held, so repeated taps
				// while one is held add nothing.
				if (searchGoodFragment == null) {
					searchGoodFragment = new SearchBookingFragment();
					addFrament(searchGoodFragment);
					searchGoodFragment.setOnSearchOnListener(new SearchBookingFragment.OnSearchOnListener() {
						@Override
						public void OnSearch(Editable searchStr) {
							if(searchStr==null){
								return;
							}
							// Stored before filtering so backSuccess can apply the same text again
							// later.
							searchText = searchStr.toString();
							if(mPresenter!=null){
								mPresenter.filterSearch(searchStr.toString().toString());
							}
						}

						@Override
						public void OnCancel() {
							removeFragment(searchGoodFragment);
						}
					});
				}
			}
		});

		booking_titleView.setBackOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		booking_titleView.setTitleOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popSetting.showAsDropDown(booking_titleView);
			}
		});

		popSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popSetting.dismiss();
				popselect = position;
				booking_titleView.setTitleText(popSetting.getItem(popselect));
				select();
			}
		});

		booking_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Cell 0 always opens the new-reservation screen with type 0 and never
						// reads the list.
						if (position == 0) {
							Intent intent = new Intent(BookingActivity.this,
									ReservationActivity.class);
							intent.putExtra("type", 0);
							startActivity(intent);
							removeFragment(searchGoodFragment);
						} else {
							// Guards against a missing presenter or list, and against a position
							// past the end of the current list.
							if (mPresenter == null || mPresenter.getNowbookings() == null || position >=  mPresenter.getNowbookings().size()) {
								return;
							}
							Reserve reserve = mPresenter.getNowbookings()
									.get(position);
							// The grace value is multiplied by 60, and Math.abs ignores its sign.
							// For example, a value of 15 makes a reservation count as overdue once
							// its time is more than 900 before the server time.
							if (reserve.getReserveTime() < CommonUtil.getServerTime() - Math.abs(ReserveConfig.getReserveConfig().getIsExtendSeat() * 60)) {
								CommonUtil.showToast(BookingActivity.this, getString(R.string.overdue_use));
								return;
							}

							// 微信预定的处理
							if (reserve.getFrom() == 2) {
								// Source value 2 goes to one screen; source values 1 and 3 go to
								// the detail screen, and any other source does nothing.
								Intent intent = new Intent(BookingActivity.this, WeChatOrderActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("reserve",reserve);
								intent.putExtras(bundle);
								startActivity(intent);
								// Each branch that leaves the screen also closes any open search
								// and resets the filters.
								removeFragment(searchGoodFragment);
							} else if (reserve.getFrom() == 1 || reserve.getFrom() == 3) {
								Intent intent = new Intent(BookingActivity.this, DetailReservationActivity.class);
								intent.putExtra("reserve", reserve);
								startActivity(intent);
								removeFragment(searchGoodFragment);
							}
						}

					}
				});

		booking_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				booking_all.setTextColor(getResources().getColor(
						R.color.color_00A0E9));
				booking_unhandled.setTextColor(getResources().getColor(
						R.color.color_898989));
				booking_timeout.setTextColor(getResources().getColor(
						R.color.color_898989));
				// Each status tab highlights itself, greys the other two, and then re-filters with
				// the current time range.
				statusType = 0;
				select();
			}
		});

		booking_unhandled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				booking_all.setTextColor(getResources().getColor(
						R.color.color_898989));
				booking_unhandled.setTextColor(getResources().getColor(
						R.color.color_00A0E9));
				booking_timeout.setTextColor(getResources().getColor(
						R.color.color_898989));
				statusType = 1;
				select();
			}
		});

		booking_timeout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				booking_timeout.setTextColor(getResources().getColor(
						R.color.color_00A0E9));
				booking_all.setTextColor(getResources().getColor(
						R.color.color_898989));
				booking_unhandled.setTextColor(getResources().getColor(
						R.color.color_898989));
				statusType = 2;
				select();
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		// The first action makes the presenter reload everything; the second only pushes the
		// presenter's current list to the adapter again.
		intentFilter.addAction("refresh_reserve_data");
		intentFilter.addAction("refresh_reserve_adapter");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver, intentFilter);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initView, so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBroadcastReceiver);
		if(mPresenter!=null){
			mPresenter.removeView();
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refresh_reserve_data".equals(action)) {
				if(mPresenter!=null){
					mPresenter.start();
				}
			} else if ("refresh_reserve_adapter".equals(action)) {
				// 刷新Adapter
				if (bookingAdapter == null || mPresenter == null) {
					return;
				}
				bookingAdapter.refreshData(mPresenter.getNowbookings());
			}
		}
	};

	@Override
	public void backSuccess() {
		// The presenter may call this off the main thread, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If the screen was not entered through search, or the last search text is missing or
				// empty, the list is rebuilt from the current time and status filters. Otherwise
				// the last search text is applied again.
				if (!isSearch || searchText == null || searchText.equals("")) {
					select();
				} else {
					// Here isSearch is true and searchText holds non-empty text.
					mPresenter.filterSearch(searchText);
				}
			}
		});
	}


	@Override
	public void showLoadDialog(@StringRes int string) {
		LoadDialogUtil.getInstance().showLoadDialog(this , string);
	}

	@Override
	public void dismissLoadDialog() {
		LoadDialogUtil.getInstance().dismissLoadDialog();
	}

	/**
	 * 用来刷新列表
	 */
	private void select() {
		// Every case except -1 stores a day count in timeNum and filters by it together with
		// statusType. For example, popselect 2 with statusType 1 calls filterTime(1, 7). The -1
		// case, set only by removeFragment, clears the presenter's data instead.
		switch (popselect) {
		case -1:
			if(mPresenter!=null){
				mPresenter.cleanData();
			}
			break;
		case 0:
			timeNum = 0;
			if(mPresenter!=null){
				mPresenter.filterTime(statusType,timeNum);
			}
			break;
		case 1:
			timeNum = 1;
			if(mPresenter!=null){
				mPresenter.filterTime(statusType,timeNum);
			}
			break;
		case 2:
			timeNum = 7;
			if(mPresenter!=null){
				mPresenter.filterTime(statusType,timeNum);
			}
			break;
		case 3:
			timeNum = 30;
			if(mPresenter!=null){
				mPresenter.filterTime(statusType,timeNum);
			}
			break;
		}
	}

	@Override
	public void refreshData(List<Reserve> reserves) {
		bookingAdapter.refreshData(reserves);
	}

	@Override
	public void isFromSerch(boolean isSearch) {
		// Either way, the all tab is highlighted again. Only the non-search branch posts the color
		// change to the UI thread.
		this.isSearch = isSearch;
		if (isSearch) {
			booking_all.setTextColor(getResources().getColor(
					R.color.color_00A0E9));
			booking_unhandled.setTextColor(getResources().getColor(
					R.color.color_898989));
			booking_timeout.setTextColor(getResources().getColor(
					R.color.color_898989));
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					booking_all.setTextColor(getResources().getColor(
							R.color.color_00A0E9));
					booking_unhandled.setTextColor(getResources().getColor(
							R.color.color_898989));
					booking_timeout.setTextColor(getResources().getColor(
							R.color.color_898989));

				}
			});
		}
	}

	private void addFrament(Fragment mfragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The same slide animations are used in removeFragment.
		transaction.setCustomAnimations(R.anim.fragment_slide_in_from_top,
				R.anim.fragment_slide_out_to_top,
				R.anim.fragment_slide_in_from_top,
				R.anim.fragment_slide_out_to_top);
		// The fragment is placed into the search frame and put on the back stack. The
		// Back key can therefore pop it without going through removeFragment.
		transaction.add(R.id.fl_search, mfragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void removeFragment(Fragment mfragment) {
		if (mfragment == null) {
			return;
		}
		isSearch=false;
		// Setting -1 before select() makes it call cleanData, and popselect stays -1 until a
		// drop-down item is picked again.
		popselect = -1;
		select();
		// Resets the tab colors to the all tab.
		booking_all.setTextColor(getResources().getColor(
				R.color.color_00A0E9));
		booking_unhandled.setTextColor(getResources().getColor(
				R.color.color_898989));
		booking_timeout.setTextColor(getResources().getColor(
				R.color.color_898989));
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_slide_in_from_top,
				R.anim.fragment_slide_out_to_top,
				R.anim.fragment_slide_in_from_top,
				R.anim.fragment_slide_out_to_top);
		transaction.remove(mfragment);
		transaction.commit();
		// Cleared so that the next search tap builds and adds a fresh fragment.
		searchGoodFragment = null;
	}

}
