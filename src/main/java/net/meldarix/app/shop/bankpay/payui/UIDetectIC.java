/*
 * Builds a view of three images stacked at the top, each in a full-width row as tall as the first
 * image. Once the view is laid out, it hands two of them to the shared TwoImgAnimUtil animation.
 * The view starts invisible; showAndStart reveals it and starts the animation, and cancel stops
 * it.
 */
package net.meldarix.app.shop.bankpay.payui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.meldarix.app.shop.R;

public final class UIDetectIC extends FrameLayout {

	public ImageView[] imgs;
	/**
	 * The last id is the moving line, which starts invisible; the animation shows and hides it.
	 */
	private int[] imgIds = {R.mipmap.pay_sdk_swiper_detected_icc_1, R.mipmap.pay_sdk_swiper_detected_icc_2,R.mipmap.pay_sdk_swiper_red_scan_line };

	public UIDetectIC(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imgParams.gravity = Gravity.CENTER_HORIZONTAL;
		imgs = new ImageView[imgIds.length];
		int top = 0;
		for (int i = 0; i < imgIds.length; ++i) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgIds[i]);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			// top is taken from the first image only (unless its height is zero), so every row
			// gets that height.
			if (top <= 0) {
				top = drawable.getIntrinsicHeight();
			}

			LinearLayout ly = new LinearLayout(context);
			ly.setOrientation(LinearLayout.VERTICAL);
			ly.setGravity(Gravity.CENTER_HORIZONTAL);

			ImageView imgView = new ImageView(context);
			imgView.setLayoutParams(imgParams);
			imgView.setImageDrawable(drawable);
			imgView.setVisibility((i != imgIds.length - 1) ? View.VISIBLE : View.INVISIBLE);

			LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					top);
			params.gravity = Gravity.TOP;
			ly.setLayoutParams(params);
			ly.addView(imgView);
			super.addView(ly);

			imgs[i] = imgView;
		}
		setVisibility(View.INVISIBLE);
	}

	public void showAndStart() {
		setVisibility(View.VISIBLE);

		if (imgs != null & imgs.length >= 2) {
			// Heights are zero until layout, and the animation derives its step from them. So it
			// starts on the first global layout, and the listener removes itself so it fires only
			// once.
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					// Grows imgs[1] and moves imgs[2] over a 5000 ms cycle in 30 ms steps with no
					// delay, while imgs[0] stays still behind them.
					TwoImgAnimUtil.getInstance().startCoverClearAnim(imgs[1],
							imgs[2], 5000, 30, 0);
				}
			});
		}
	}

	public void cancel(){
		// The animation is a process-wide singleton, so this stops its timer for every caller.
		TwoImgAnimUtil.getInstance().reset();
	}

}
