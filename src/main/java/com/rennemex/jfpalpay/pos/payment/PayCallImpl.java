/*
 * Payment facade over the plugin that BasePayCall loads. init stores the application context and
 * environment and starts loading, and the card, cancel and print calls act only once adapter is
 * non-null. Card payments and pre-authorisations build a new SwipeCardTask and call start, which
 * requests order authorisation first; cancellations call resumeWith, which skips that request. The
 * card-free payment sends its order request directly, then submits through publicTask. Each task
 * clears the destroyed flag first, and destroy suppresses the current swipe task's next step and
 * resets the device off the calling thread.
 */
package com.rennemex.jfpalpay.pos.payment;

import android.content.Context;

import com.rennemex.jfpalpay.pos.RennemexEnvironment;
import com.rennemex.jfpalpay.pos.PayCallStateListener;
import com.rennemex.jfpalpay.pos.request.PublicRequest;
import com.rennemex.jfpalpay.pos.request.ResponseCallback;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay.pos.request.parser.KeyboardParser;

import java.util.HashMap;

/**
 * 支付处理实现类.<br>
 */
public class PayCallImpl extends BasePayCall implements IPayCall {
	private ReceiptPrinter printTask;
	/**
	 * destroy uses this to suppress the task's pending step before clearing it.
	 */
	private SwipeCardTask swipeCardTask;
	private RennemexEnvironment environment = null;
	/**
	 * Set by destroy and cleared by reset at the start of every task, so it reads true only until
	 * the next task call.
	 */
	private boolean isDestroy = false;
	
	/**
	 * 重置状态.<br>
	 */
	private void reset() {
		isDestroy = false;
	}
	
	// 撤销类任务
	private void cancelTask(HashMap<String, Object> requestParams, boolean swipe, String title, PayCallStateListener listener) {
		// Adds the serial and a fresh trans number, then uses resumeWith, which skips order
		// authorisation. Without params or a loaded adapter nothing happens and the listener is
		// never called.
		reset();
		
		if(requestParams!=null && adapter!=null) {
			requestParams.put("snCode", getSn("0"));
			requestParams.put("transNo", getTransLogNo());
			swipeCardTask = new SwipeCardTask(this);
			if (swipeCardTask != null) {
				swipeCardTask.resumeWith(_context, adapter, requestParams, swipe, title, listener);
			}
		}
	}
	// 银行卡支付任务（普通刷卡、预授权、预授权完成）
	private void cardPayTask(final HashMap<String, Object> requestParams, boolean swipe, final String title, final PayCallStateListener listener) {
		// Same guard as cancelTask, but marks the request as non-NFC and uses start, which sends
		// the order-auth request before paying.
		reset();
		
		if (requestParams != null && adapter != null) {
			requestParams.put("isNfc", "0");
			requestParams.put("snCode", getSn("0"));
			requestParams.put("transNo", getTransLogNo());
			swipeCardTask = new SwipeCardTask(this);
			if(swipeCardTask!=null) {
				swipeCardTask.start(_context, adapter, requestParams, swipe, title, listener);
			}
		}
	}
	
	@Override
	public void cancelPayTask(HashMap<String, Object> requestParams, PayCallStateListener listener) {
		// With swipe false, no card is read: biz code YK_004 opens the hand-sign page and any
		// other code opens the card number page.
		cancelTask(requestParams, false, "", listener);
	}
	
	@Override
	public void cardPayTask(HashMap<String, Object> requestParams, PayCallStateListener listener) {
		cardPayTask(requestParams, true, "", listener);
	}
	
	@Override
	public void destroy() {
		try {
			isDestroy = true;
			if(swipeCardTask!=null) {
				swipeCardTask.suppressNext();
			}
			if (adapter != null) {
				// The device reset runs on its own thread, so destroy does not wait for it, and
				// its errors are ignored.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							adapter.reset();
						} catch(Exception e) {
							
						}
					}
				}).start();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		printTask = null;
		swipeCardTask = null;
	}
	
	@Override
	public RennemexEnvironment getEnvironment() {
		return environment;
	}
	
	/**
	 * 获取设备序列号. <p>
	 * 
	 * @param serialCtrl 为"0"且序列号为20位时，去掉前4位<br>
	 * @return 设备序列号
	 */
	@Override
	public String getSn(String serialCtrl) {
		String snCode;
		
		// Serial control "0" with a 20-character serial keeps the last 16 characters; other inputs
		// return the serial unchanged. Without an adapter, a fixed fallback is returned.
		if(adapter!=null) {
			snCode = adapter.getSN();
			if("0".equals(serialCtrl) && snCode.length() == 20) {
				snCode = snCode.substring(4, snCode.length());
			}
			return snCode;
		}
		return "7403000100201506";
	}
	
	@Override
	public void httpCycle(Object responseTag) {
		PublicRequest.getInstance().cancelRequest(responseTag);
	}
	
	@Override
	public void init(Context context, RennemexEnvironment environment) throws IllegalAccessException {
		this._context = context.getApplicationContext();
		this.environment = environment;
		// On the network path the plugin is set up asynchronously, so tasks called right after
		// init may still find adapter null.
		super.loadRes(this.environment.getLoadType());
	}
	@Override
	public boolean isDestroy() {
		return isDestroy;
	}
	
	@Override
	public void noCardPayTask(final HashMap<String, Object> requestParams, final PayCallStateListener listener) {
		reset();
		
		// Needs no loaded adapter; without one, getSn supplies its fallback serial.
		if(requestParams != null) {
			requestParams.put("isNfc", "0");
			requestParams.put("snCode", getSn("0"));
			requestParams.put("transNo", getTransLogNo());
			
			// The caller's biz code is saved because the map is first sent as WK_001, and the
			// caller's map keeps WK_001 afterwards.
			final String payBizCode = "" + requestParams.get("sdk_net_bizCode");
			
			requestParams.put("sdk_net_bizCode", "WK_001");
			// 发送请求
			PublicRequest.getInstance().sendRequest(requestParams, 60, new ResponseCallback() {
				@Override
				protected void onFailure(ResponseBuilder response) {
					listener.workCall(response);
				}
				@Override
				protected void onSuccess(ResponseBuilder response) {
					// The clone is shallow and taken after the WK_001 request, so its biz code is
					// put back. A missing sdk_net_sysOrderId becomes the text "null". The order id
					// is reported before publicTask sends the payment with the same listener.
					HashMap<String, Object> requestParamsAmnt = (HashMap<String, Object>) requestParams.clone();
					final KeyboardParser parser = new KeyboardParser();
					final HashMap<String,Object> authObject = parser.parseAmount(response);
					
					requestParamsAmnt.put("sdk_net_authObject", authObject);
					requestParamsAmnt.put("sdk_net_bizCode", payBizCode);
					requestParamsAmnt.put("sysOrderId", "" + ((HashMap<String,Object>)requestParamsAmnt.get("sdk_net_authObject")).get("sdk_net_sysOrderId"));
					listener.onCallPayOrder("" + ((HashMap<String,Object>)requestParamsAmnt.get("sdk_net_authObject")).get("sdk_net_sysOrderId"));
					publicTask(requestParamsAmnt, listener);
				}
			});
		}
	}
	
	@Override
	public void printTask(Object[] mArray, Object[] pArray, PayCallStateListener listener) {
		reset();
		
		// mArray may be null; only pArray and a loaded adapter are required.
		if (pArray != null && adapter != null) {
			printTask = new ReceiptPrinter(this);
			if (printTask != null) {
				printTask.print(adapter, mArray, pArray, listener);
			}
		}
	}
	
	@Override
	public void publicTask(HashMap<String, Object> requestParams, PayCallStateListener listener) {
		reset();
		
		if(requestParams != null) {
			// 发送请求
			PublicRequest.getInstance().sendRequest(requestParams, new ResponseCallback() {
				@Override
				protected void onFailure(ResponseBuilder response) {
					listener.workCall(response);
				}
				@Override
				protected void onSuccess(ResponseBuilder response) {
					listener.workCall(response);
				}
			});
			
		}
	}
	
	@Override
	public void setPayMode(int mode) {
		if (adapter != null) {
			// Only mode 1 passes through; every other value becomes -1.
			if (1 == mode) {
				adapter.setPayMode(mode);
			} else {
				adapter.setPayMode(-1);
			}
		}
	}
	
	@Override
	public void ysqCancelTask(HashMap<String, Object> requestParams, PayCallStateListener listener) {
		// Swipe is true, so resumeWith reads the card. The title reaches the card number page only
		// if that page later opens.
		cancelTask(requestParams, true, "预授权撤销", listener);
	}
	
	@Override
	public void ysqCompleteCancelTask(HashMap<String, Object> requestParams, PayCallStateListener listener) {
		cancelTask(requestParams, true, "预授权完成撤销", listener);
	}
	
	@Override
	public void ysqCompleteTask(HashMap<String, Object> requestParams, boolean isSwipe, PayCallStateListener listener) {
		cardPayTask(requestParams, isSwipe, "预授权完成", listener);
	}
	
	@Override
	public void ysqTask(HashMap<String, Object> requestParams, PayCallStateListener listener) {
		// Handled exactly like a plain card payment: swipe true and an empty title.
		cardPayTask(requestParams, listener);
	}
}
