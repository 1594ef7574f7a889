package com.rennemex.jfpalpay.pos.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 *
 * 提供了将View转换成对应截图信息的类方法
 */
public class BitmapUtils {

    /**
     *
     * 将一个View采取绘图的方式获取到View当前显示的视图的位图对象
     * @param view 需要获取到位图的View
     * @return android.graphics.Bitmap
     */
    public static Bitmap captureView(View view){
        return captureViewSized(view,-1, -1);
    }

    /**
     * A negative width or height falls back to the view's current size, so a view that has not
     * been laid out yet gives zero and Bitmap.createBitmap throws.
     */
    public static Bitmap captureViewSized(View view,int width,int height) {
        if(height<0){
            height = view.getHeight();
        }
        if(width<0){
            width = view.getWidth();
        }
        // The width is measured as exact and the height as an upper bound, but the bitmap is still
        // created at the full height passed in.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height,View.MeasureSpec.AT_MOST));
        /**
         * 使用Canvas每次对View的内容更新进行绘制
          */
        Bitmap bitmap = drawViewToBitmap(view,width,height);
        return bitmap;
    }
    
    /**
     * Steps JPEG quality down from 80 by 10 until the output is at most 100 KB, for example 80,
     * 70, 60. Because the size is divided by 1024 with integer division, up to 102399 bytes still
     * passes. Once the quality goes below zero and the image is still larger, compress throws
     * IllegalArgumentException.
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int loop = 80;
		boolean endCheck = true;
		do {
			bitmap.compress(Bitmap.CompressFormat.JPEG, loop, stream);
			if ((stream.toByteArray().length / 1024) > 100) {
				stream.reset();
				loop -= 10;
			} else
				endCheck = false;
		} while (endCheck);
		try {
			stream.flush();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream.toByteArray();
	}
    

    public static Bitmap drawViewToBitmap(View view,int width,int height) {
        // 根据指定宽高创建一个空的Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
        /**
         * 将Bitmap和View画布绑定，对其内容的更新就是相当于将数据同步到新的Bitmap中去
         */
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha channel, so the bitmap is filled with white first and transparent
        // parts of the view end up white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

}
