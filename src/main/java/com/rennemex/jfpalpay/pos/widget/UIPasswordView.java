/*
 * Draws one filled dot centered in the view, sized from its layout parameters, and starts
 * invisible.
 */
package com.rennemex.jfpalpay.pos.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.rennemex.jfpalpay.pos.R;

public class UIPasswordView extends View {
	private Paint paint;
	private int viewWidth = 0;
	private int viewHeight = 0;
	public UIPasswordView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.pay_sdk_public_black4));
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		setVisibility(INVISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is half of height / 3.5, e.g. a 70 px high view gives a dot of radius 10.
		double radius = viewHeight / 3.5;
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, (float)radius / 2,  paint);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes come from the layout parameters, not the measure specs, so they must be pixel
		// values; MATCH_PARENT or WRAP_CONTENT give negative sizes.
		if(viewWidth != getLayoutParams().width){
			viewWidth = getLayoutParams().width;
		}
		if(viewHeight != getLayoutParams().height){
			viewHeight = getLayoutParams().height;
		}
	}
}
