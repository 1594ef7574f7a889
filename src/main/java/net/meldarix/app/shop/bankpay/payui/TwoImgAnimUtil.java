/*
 * Runs a repeating scan animation on two image views. A timer thread counts elapsed milliseconds
 * and posts a tick message. The handler then grows the first view's height and moves and resizes
 * the second view along that view's bottom edge. startCoverClearAnim must run after both views are
 * laid out, because it reads their heights to derive the per-tick step. All animation state lives
 * in the single shared instance, so starting again or calling reset stops the timer for every
 * caller.
 */
package net.meldarix.app.shop.bankpay.payui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 常用动画class
 */
public class TwoImgAnimUtil {
	/**
	 * Heights are read once at start; imgviewH is the full height the first view grows to, and the
	 * second view's height centres it on that growing edge.
	 */
	private float imgviewH;
	private float imgview2H;
	private float moduleHeight;
	private int step = 0;
	/**
	 * identity is the current grown height, widthIdentity drives the second view's width and
	 * restarts at half the full height, and aimPoint holds the width where growth is capped.
	 */
	private float range = 0;
	private float aimPoint = 0;
	private float identity = 0;
	private float widthIdentity = 0;

	private boolean widthreach = false;
	private boolean widthreach2 = false;
	private boolean widthAutoDecrement = false;
	private boolean frist = true;
	private long cycleTime = 0;
	private long LeTime = 0; // 每次增高的时间
	private Timer timer;
	private TimerTask timerTask;
	private static TwoImgAnimUtil uiAnim;
	private ImageView imgview;
	private ImageView imgview2;
	/**
	 * Milliseconds elapsed in the current show/hide cycle, advanced by LeTime on the timer thread
	 * and read on the handler's thread.
	 */
	private long loadTimes = 0;
	private boolean LeShowTop = false;
	private boolean LeShowBottom = false;
	private long noShowTop = 0;
	private long noShowBootom = 0;
	private long resetY = 0;

	private TwoImgAnimUtil() {

	}

	public static synchronized TwoImgAnimUtil getInstance() {
		if (uiAnim == null) {
			uiAnim = new TwoImgAnimUtil();
		}
		return uiAnim;

	}

	/**
	 * Built when the instance is built, so ticks run on the looper of the thread that first calls
	 * getInstance, and the views are only touched there.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 41216:
					// On the first tick the scale type switches to MATRIX, so the image is drawn
					// unscaled while the view's height changes.
					if (frist) {
						imgview.setScaleType(ImageView.ScaleType.MATRIX);
						frist = false;
					}

					// The checks run in order each tick. With LeTime 30 and cycleTime 5000, the
					// second view shows at loadTimes 450 (15 ticks). It hides at 4560, the first
					// multiple of 30 at or past 4550, and the counter restarts at 4980 (166
					// ticks).
					if (loadTimes >= noShowTop && LeShowTop == false) {
						LeShowTop = true;
						imgview2.setVisibility(View.VISIBLE);
					} else if (loadTimes >= noShowBootom
							&& LeShowBottom == false) {
						LeShowBottom = true;
						imgview2.setVisibility(View.INVISIBLE);
					} else if (loadTimes >= resetY) {
						loadTimes = 0;
						LeShowTop = false;
						LeShowBottom = false;
					}

					animCalculate();
					break;
				case 41217:
					imgview2.setVisibility(View.VISIBLE);
					break;
				case 41218:
					imgview2.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}

		};

	};


	/**
	 * 定时器
	 *
	 * @param imgview
	 *            : 底部Imgview
	 * @param imgview2
	 *            : 上下移动的圆形ImgView
	 * @param cycleTime
	 *            : 时间周期
	 * @param LeTime
	 *            : 一次移动的间隔时间
	 * @param startTime
	 *            : 延迟时间
	 */
	public void startCoverClearAnim(ImageView imgview, ImageView imgview2,
									long cycleTime, long LeTime, long startTime) {


		// Cancels any earlier timer so a fresh Timer and task are built below, since a cancelled
		// Timer cannot be scheduled again.
		reset();
		this.imgview = imgview;
		this.imgview2 = imgview2;
		this.cycleTime = cycleTime;
		this.LeTime = LeTime;

		imgviewH = imgview.getHeight();
		// LeTime must be positive. With cycleTime 5000 and LeTime 30 there are 166 ticks (integer
		// division), so a 332-pixel view grows 2 pixels per tick and range is 24.
		long cycle = this.cycleTime / this.LeTime;
		moduleHeight = (float) (imgviewH / cycle); // 每次增高的像素

		range = moduleHeight * 12;

		if (imgview2 != null) {
			imgview2H = imgview2.getHeight();
		}
		noShowTop = this.LeTime * 15; // 多少次后开始显示Top的像素view
		noShowBootom = this.cycleTime - noShowTop; // 多少次后开始隐藏Top的像素view
		resetY = this.cycleTime - this.cycleTime % this.LeTime; // 多少次后重置

		if (timer == null)
			timer = new Timer(true);
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's daemon thread; only the handler touches the views.
					loadTimes += TwoImgAnimUtil.this.LeTime;
					handler.sendEmptyMessage(41216);
				}
			};
		}
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, startTime, this.LeTime);
		Log.d("startCoverClearAnim", "startCoverClearAnim");
	}

	private void animCalculate() {
		// Both views' parents must give margin layout params, or these casts throw
		// ClassCastException.
		ViewGroup.MarginLayoutParams rl = (ViewGroup.MarginLayoutParams) imgview
				.getLayoutParams();
		ViewGroup.MarginLayoutParams rl2 = (ViewGroup.MarginLayoutParams) imgview2
				.getLayoutParams();

		rl.height = 0;
		// The height equals identity, and the top margin places the second view's centre on that
		// bottom edge.
		rl.height = (int) (rl.height + identity);
		rl2.topMargin = 0;
		rl2.topMargin = rl.height - (int) imgview2H / 2;
		rl2.width = 0;

		// Width has three phases: fast growth until a quarter height, slower growth after
		// widthreach, then shrinking as step rises. Widths at or above imgviewH minus range are
		// held at aimPoint. First tick with moduleHeight 2: 0*2 + 2*(0+4) = 8.
		if (widthAutoDecrement) {
			rl2.width = (int) (rl2.width + (imgviewH - moduleHeight - step
					* moduleHeight));
			if (rl2.width >= (imgviewH - range)) {
				rl2.width = 0;
				rl2.width = (int) (rl2.width + aimPoint);

			}

		} else {
			if (widthreach == false) {
				rl2.width = (int) (rl2.width + (widthIdentity * 2 + moduleHeight
						* (step + 4)));
			} else {
				rl2.width = (int) (rl2.width + (widthIdentity * 2 + step
						* moduleHeight));
				if (rl2.width >= (imgviewH - range)) {
					if (aimPoint == 0)
						aimPoint = rl2.width;
					rl2.width = 0;
					rl2.width = (int) (rl2.width + aimPoint);

				}
			}
		}
		widthIdentity += moduleHeight;
		identity += moduleHeight;
		step++;
		// A full sweep clears every counter but keeps the timer running.
		if (identity >= imgviewH) {
			reset(false);
		}

		// Past half height, widthIdentity restarts and the second view enters the shrinking phase
		// for the rest of the sweep.
		if (widthIdentity >= imgviewH / 2) {
			widthIdentity = 0;
			widthAutoDecrement = true;
			widthreach = false;
			widthreach2 = true;
		}

		// Two decrements against the one increment above leave step falling by one per tick, which
		// slows width growth.
		if (widthIdentity >= imgviewH / 4 && widthreach2 == false) {
			widthreach = true;
			step--;
			step--;
		}

		// In the shrinking phase, step rises by two per tick once widthIdentity passes a quarter
		// again.
		if (widthIdentity >= imgviewH / 4 && widthreach2 == true) {
			step++;
		}

		// requestLayout makes the changed params take effect on the next layout pass.
		imgview2.requestLayout();
		imgview.requestLayout();
	}

	/**
	 * reset
	 */
	public void reset() {
		reset(true);
	}

	/**
	 * 对所有参数重置, isResetTimer 是否对定时器进行重置
	 */
	public void reset(boolean isResetTimer) {
		// reset(false), used at the end of each sweep, keeps the timer, while reset(true) stops
		// it. Both views keep whatever size and visibility they last had.
		if (isResetTimer) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
		}
		step = 0;
		widthreach = false;
		widthreach2 = false;
		aimPoint = 0;
		identity = 0;
		frist = true;
		loadTimes = 0;
		widthIdentity = 0;
		LeShowTop = false;
		LeShowBottom = false;
		widthAutoDecrement = false;
	}
}
