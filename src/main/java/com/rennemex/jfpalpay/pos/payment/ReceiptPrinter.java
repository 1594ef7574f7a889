/*
 * Prints a receipt through a hardware InteractiveListener. It checks for paper, reads the image
 * size and default text size from argms, then prints each data item in order: byte arrays are
 * decoded as bitmaps and scaled to that size, and strings are split into lines with optional
 * <size> prefixes. After all items it feeds three lines and reports success through the
 * PayCallStateListener. Lack of paper or any exception reports a matching result code instead. The
 * constructor keeps no state, so one instance can be reused.
 */
package com.rennemex.jfpalpay.pos.payment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import com.rennemex.jfpalpay.pos.PayCallStateListener;
import com.rennemex.jfpalpay.pos.interactive.InteractiveListener;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay.pos.utils.FinalConfigs;

/**
 * 收据打印流水处理类
 */
public final class ReceiptPrinter {
	
	/**
	 * 构造方法
	 * @param payCall 支付调用对象，不可为空
	 */
	public ReceiptPrinter(PayCallImpl payCall){
		// A null payCall fails construction with an InstantiationError; the argument is not
		// stored.
		if(payCall == null){
			throw new InstantiationError("实例化失败，操作非法.");
		}
	}
	
	/**
	 * 收据打印
	 * @param listener 硬件接口实现类
	 * @param argms 打印参数（图片尺寸 Point、字号 String）
	 * @param data 打印内容
	 * @param statelistener 打印结果回调
	 */
	public void print(final InteractiveListener listener,Object[] argms,Object[] data,
			final PayCallStateListener statelistener){
		try {
			// A checkPaper call that throws lands in the outer catch and reports a print error.
			boolean printStatus = listener.checkPaper();// 检查是否缺纸
			
			// When argms has no Point or String, images are scaled to 360x200 and text uses size
			// 24. A later Point or String in argms overrides an earlier one, and a null element in
			// argms throws on getClass and ends in the print-error callback.
			int width = 360;
			int height = 200;
			String textSize = "24";
			//解析对象，便于得到长宽的值
			for(Object o : argms){
				if(Point.class.isAssignableFrom(o.getClass())){
					width = ((Point)o).x;
					height = ((Point)o).y;
				}
				if(String.class.isAssignableFrom(o.getClass())){
					textSize = ""+(String)o;
				}
			}
			if(printStatus ){
				// Items print in array order, and nulls and types other than byte[] or String are
				// skipped. A non-numeric text size makes parseInt throw at the first string item,
				// which reports a print error after any earlier items have printed.
				for(Object obj : data){
					if(obj != null ){
						// An image that decodes to null is skipped silently, and exceptions are
						// caught per item, so later items still print.
						if(byte[].class.isAssignableFrom(obj.getClass())){
							try{
							//假如是字节数组
							byte[] bytes = (byte[])obj;
							if (bytes != null && !bytes.equals("")) {
								Bitmap bit = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
								if(bit != null){
									// The bitmap is stretched to exactly width by height, ignoring
									// its aspect ratio.
									listener.printImg(this.scaleBitmap(bit, width, height));
								}
							}
							}catch(Exception e2){
								e2.printStackTrace();
							}
						}else if(String.class.isAssignableFrom(obj.getClass())){
							//字符串
							this.printFormattedText(listener,Integer.parseInt(textSize),(String)obj);
						}
					}
				}
				// A three-line feed follows the last item before success is reported.
				listener.printLine(3);
				
				ResponseBuilder resBuilder = new ResponseBuilder("0000", FinalConfigs.ResultCodes.SDK_PRINT_SUCCESS.toJson());
				statelistener.workCall(resBuilder, new Object[0]);
			}else{
				// With no paper nothing is printed, and the no-paper result is sent, still with
				// code 0000.
				ResponseBuilder resultObject = new ResponseBuilder("0000", FinalConfigs.ResultCodes.SDK_PRINT_ERROR_NO_PAPER.toJson());
				statelistener.workCall(resultObject, new Object[0]);
			}
		}catch(Exception e){
			e.printStackTrace();
			ResponseBuilder resultObject = new ResponseBuilder("0000", FinalConfigs.ResultCodes.SDK_PRINT_ERROR.toJson());
			statelistener.workCall(resultObject);
		}
	}
	
	/*
	 * 缩放图片
	 */
	private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		if (origin == null) {
			return null;
		}
		// Scale factors are target over source per axis. For example, a 720x400 bitmap scaled to
		// 360x200 gets 0.5 on both axes; the true flag asks createBitmap to filter the scaled
		// pixels.
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
		return newBM;
	}
	
	//字符串的打印处理
	private void printFormattedText(InteractiveListener helper,int textSize,String data){
		try{
			//按行断点
			String[] texts = data.split("\n");
			StringBuffer sb = new StringBuffer();
			// One line is fed before each string item.
			helper.printLine(1);
			// Plain lines collect in sb, each with a trailing newline. They are flushed at the
			// default size only when a <n> line arrives or the text ends, so consecutive plain
			// lines print as one block.
			for(String s : texts){
				sb.append("");
				//判断是否有<>表示需要设置大小
				if(s.startsWith("<") && s.contains(">")){
					// Before a sized line, the pending block is printed with its final newline
					// removed.
					if(sb.toString().length() > 0){
						String content = sb.toString();
						if(content.endsWith("\n")){
							content = content.substring(0,content.length()-1);
						}
						helper.printText(content,textSize);
					}
					sb.delete(0, sb.length());
					//读取大小
					int subTextSize = 20;
					try{	
						// The size is the text between '<' and the first '>', so "<32>TOTAL"
						// prints "TOTAL" at 32. If that text is not a number, size 20 is used; the
						// replace below then finds no "<20>", and the line prints with its tag.
						subTextSize = Integer.parseInt(s.substring(1, s.indexOf(">")));
					}catch(Exception e1){
						e1.printStackTrace();
					}
					//去掉<>字符串
					helper.printText(""+s.replace("<" + subTextSize +">", ""),subTextSize);
				}else{
					sb.append(s + "\n");
				}
			}
			// The trailing block keeps its final newline, unlike blocks flushed before a sized
			// line.
			if(sb.toString().length() > 0 ){
				helper.printText(""+sb.toString(),textSize);
			}
		}catch(Exception e2){
			e2.printStackTrace();
		}
	}
}
