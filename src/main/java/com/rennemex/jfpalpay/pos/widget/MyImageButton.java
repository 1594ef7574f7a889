/*
 * Draws a key cell: a centered bitmap and, when text is set, a gradient-filled rectangle with
 * centered text over it, all sized from the width and height stored by setMyLayoutParams.
 */
package com.rennemex.jfpalpay.pos.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

import com.rennemex.jfpalpay.pos.R;

public class MyImageButton extends View {
	private int viewWidth  = 0;
	private int viewHeight = 0;
	private Paint paint;
	private Bitmap background;
	private String text = "";
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private boolean rounded;
	/**
	 * Field initializers run after super(context), so getResources is usable here.
	 */
	private int gradientStart = getResources().getColor(R.color.pay_sdk_public_orange_1);
	private int gradientEnd = getResources().getColor(R.color.pay_sdk_public_orange_2);
	private int color = getResources().getColor(R.color.pay_sdk_public_white);
	private int textColor = color;
	public MyImageButton(Context context) {
		super(context);
		initPaint();
	}
	private void initPaint(){
		setBackgroundColor(color);

		this.setPadding(2, 2, 2, 2);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStrokeWidth(1.0f);
	}

	public MyImageButton setRounded(boolean rounded){
		this.rounded = rounded;
		return this;
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Nothing beyond the plain background is drawn until setMyLayoutParams stores positive
		// sizes; MATCH_PARENT or WRAP_CONTENT values are negative and also skip drawing.
		if(viewWidth > 0 && viewHeight > 0){
			if(background != null){
				paint.setColor(color);
				canvas.drawBitmap(background, viewWidth / 2 - bitmapWidth / 2, viewHeight / 2 - bitmapHeight / 2, paint);
			}
			if(text != null && text.length() > 0){
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(color);
				// The gradient runs corner to corner and covers the whole cell, including any
				// bitmap drawn above.
				LinearGradient linearGradient = new LinearGradient(0, 0, viewWidth, viewHeight, gradientStart, gradientEnd,Shader.TileMode.CLAMP);
				paint.setShader(linearGradient);
				if(rounded){
					RectF f = new RectF(0, 0, viewWidth, viewHeight);
					canvas.drawRoundRect(f, 10, 10, paint);
				}else{
					Rect rectBg = new Rect(0, 0, viewWidth, viewHeight);
					canvas.drawRect(rectBg, paint);
				}

				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Clearing the shader makes the text paint in textColor instead of the gradient.
				paint.setShader(null);
				paint.setTextSize(viewHeight / 3);
				paint.setColor(textColor);
				// Each character is taken as one text size wide: for a 359 x 174 cell and "确认",
				// size 58 gives x = 179 - 58 = 121 and baseline y = 87 + 18 = 105.
				int with = viewWidth / 2 - (viewHeight / 3) * text.length() / 2;
				int hight = viewHeight / 2 + (viewHeight / 3) / 2 / 3 * 2;
				canvas.drawText(text, with, hight, paint);
			}
		}
	}

	public void setBackgroundForBitmap(Bitmap back){
		background = back;
		bitmapWidth = back.getWidth();
		bitmapHeight = back.getHeight();
		invalidate();
	}

	public void setMyBackgroundColor(int color){
		setBackgroundColor(color);

	}

	public void setMyLayoutParams(FrameLayout.LayoutParams params){
		super.setLayoutParams(params);
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
	}

	public void setTextContent(String content){
		text = content;
		invalidate();
	}
}
