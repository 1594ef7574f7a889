/*
 * Drives one bank-card transaction from order authorisation to the result. start sends an
 * order-auth request and stores the parsed reply in payInfo before calling startPay; resumeWith
 * clears payInfo and calls startPay directly. startPay either runs TradeThread, whose device
 * callbacks post to a main-looper handler, or opens a card-number or hand-sign page. The card data
 * then leads to password entry, a no-password submission or card-number entry. payInfo is the
 * shared state handed to every page, and the final result arrives by broadcast at resultReceiver.
 */
package com.rennemex.jfpalpay.pos.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rennemex.jfpalpay.pos.PayCallStateListener;
import com.rennemex.jfpalpay.pos.act.CardNoActivity;
import com.rennemex.jfpalpay.pos.act.SDKHandSignActivity;
import com.rennemex.jfpalpay.pos.act.SDKKeyBoardActivity;
import com.rennemex.jfpalpay.pos.interactive.InteractiveListener;
import com.rennemex.jfpalpay.pos.interactive.SwipeListener;
import com.rennemex.jfpalpay.pos.request.PublicRequest;
import com.rennemex.jfpalpay.pos.request.ResponseCallback;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay.pos.request.parser.KeyboardParser;
import com.rennemex.jfpalpay.pos.utils.FinalConfigs;

import java.util.HashMap;

/**
 * 刷卡.<br>
 * 说明@支撑普通刷卡及预授权业务.<br>
 */
public final class SwipeCardTask {
	/**
	 * Registered by each startPay. It passes the result code, message and signature image bytes to
	 * the listener, then unregisters itself, so one registration handles one result.
	 */
	protected BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.rennemex.jfpalpay.pos.result.action".equals(intent.getAction())) {
				if(listener!=null) {
					ResponseBuilder builder = new ResponseBuilder(intent.getStringExtra("com.rennemex.jfpalpay.pos.code"),
						intent.getStringExtra("com.rennemex.jfpalpay.pos.msg"));
					listener.workCall(builder, new Object[]{intent.getByteArrayExtra("com.rennemex.jfpalpay.pos.sign.img")});
				}
				
				context.unregisterReceiver(this);
			}
		}
	};
	
	/**
	 * Reads the card off the calling thread; its callbacks post messages instead of calling the
	 * listener directly.
	 */
	class TradeThread extends Thread {
		@Override
		public void run() {
			super.run();
			// amount is text built in startPay, so a missing "amount" becomes "null", fails to
			// parse and posts an invalid-money error. After a parse failure tradeParams stays 0,
			// so no trade starts. An amount of "0" or below starts nothing and posts nothing.
			if(amount!=null&&amount.length()>0) {
				try {
					int tradeParams = 0;
		
					try {
						tradeParams = Integer.parseInt(amount);
					} catch (NumberFormatException e) {
						getHandler().obtainMessage(MSG_ERROR, FinalConfigs.ResultCodes.SDK_PAY_ERROR_INVALID_MONEY.toJson()).sendToTarget();
					}
					if (tradeParams > 0) {
						interactiveListener.trade(amount, "" + String.valueOf(payInfo.get("transNo")), 30, new SwipeListener() {
							@Override
							public void updateCardNumber(String cardNo) {
								super.updateCardNumber(cardNo);
								
								// Stored before posting, so later pages receive the card number in
								// payInfo.
								payInfo.put("sdk_net_cardNo", cardNo);
								getHandler().obtainMessage(MSG_CARD_NO, cardNo).sendToTarget();
							}
							@Override
							public void complete(String cardInfo, String channel) {
								String[] message = {cardInfo, channel};
								
								// handleCardInfo reads index 0 as cardInfo and index 1 as
								// payMethod.
								getHandler().obtainMessage(MSG_SIGN_DONE, message).sendToTarget();
							}
							@Override
							public void updateUIForSCType(String type) {
								super.updateUIForSCType(type);
								
								getHandler().obtainMessage(MSG_CARD_TYPE, type).sendToTarget();
								
								// The flag is changed inside the auth object held in payInfo, the
								// same map handleCardInfo checks.
								Object object = payInfo.get("sdk_net_authObject");
								
								// 免密支付：磁条卡不走免密，转密码输入页面
								if(object!=null && "1".equals("" + ((HashMap<String,Object>) object).get("freeSignFree")) && "Mag Card".equals(type)) {
									((HashMap<String,Object>) payInfo.get("sdk_net_authObject")).put("freeSignFree", "0");
								}
							}
							@Override
							public void error(String code, String message) {
								super.error(code, message);
								
								// The handler reports every MSG_ERROR to the listener with code
								// "0002".
								getHandler().obtainMessage(MSG_ERROR, FinalConfigs.ResultCodes.SDK_VENDOR_ERROR.toJsonWithMessage(message)).sendToTarget();
							}
						});
					}
				} catch(Exception e) {
					// Exceptions from the trade call are reported as a trade error and do not
					// escape the thread.
					getHandler().obtainMessage(MSG_ERROR, FinalConfigs.ResultCodes.SDK_PAY_ERROR_TRAD.toJson()).sendToTarget();
				}
			}
		}
	}
	
	/**
	 * Message codes passed from the device callbacks to MessageHandler; each selects one branch
	 * there.
	 */
	private final int MSG_CARD_NO = 0x00;
	private final int MSG_ERROR = 0x01;
	private final int MSG_SIGN_DONE = 0x02;
	private final int MSG_STATE = 0x03;
	private final int MSG_CARD_TYPE = 0x04;
	private String title = "'";
	private Context context;
	/**
	 * Request fields and device results gathered across steps; start and resumeWith clear it.
	 */
	private HashMap<String, Object> payInfo = new HashMap<String, Object>();
	private PayCallStateListener listener;
	private InteractiveListener interactiveListener;
	private MessageHandler handler;
	/**
	 * Set by suppressNext; startPay skips its work once and then clears it.
	 */
	private boolean suppressed;
	private String amount;
	
	private final void encryptSerial(String cardNo) {
		// Example: "6222021234567890" gives the factor "567890". The stored ciphertext is of the
		// plugin's plaintext serial followed by that factor. Card numbers of six characters or
		// fewer, or any failure, leave both keys unset.
		try {
			/* ### 加密设备序列号，取卡号后6位作为加密因子 s# */
			if(cardNo.length() > 6) {
				String encryptFactor = cardNo.substring(cardNo.length()-6, cardNo.length());
				
				payInfo.put("encryptFactor", encryptFactor);
				payInfo.put("deviceSerialEncryptData", interactiveListener.getTUSNCiphertext(interactiveListener.getTUSNPlaintext()+encryptFactor));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		/* ### 加密设备序列号 e# */
	}
	
	private final void startPay(final boolean swipe, final HashMap<String, Object> requestParams) {
		// The flag is cleared at the end even when suppressed, so only one call is skipped. The
		// receiver is registered before the card read or any page starts.
		if(!suppressed) {
			final String payBizCode;
			
			amount = "" + requestParams.get("amount");
			payBizCode = "" + requestParams.get("sdk_net_bizCode");
			payInfo.put("sdk_net_bizCode", payBizCode);
			payInfo.put("sdk_net_bodyObject", requestParams);
			payInfo.put("sdk_net_merchant_code", "" + requestParams.get("merchantCode"));
			payInfo.put("transNo", "" + requestParams.get("transNo"));
			payInfo.put("snCode", "" + requestParams.get("snCode"));
			payInfo.put("transNo", "" + requestParams.get("transNo"));
			payInfo.put("sdk_net_url", "" + requestParams.get("sdk_net_url"));
			payInfo.put("sdk_net_orgCode", "" + requestParams.get("sdk_net_orgCode"));
			payInfo.put("sdk_net_descAmount", "" + requestParams.get("sdk_net_descAmount"));
			context.getApplicationContext().registerReceiver(resultReceiver, new IntentFilter("com.rennemex.jfpalpay.pos.result.action"));
			// With swipe, the card is read on the device; otherwise YK_004 opens hand-sign and any
			// other code opens card-number entry.
			if(swipe) {
				/* ### 刷卡：SDK监听刷卡状态 s# */
				getHandler().obtainMessage(MSG_STATE, Integer.valueOf(PayCallStateListener.ID_CHECK_CARD)).sendToTarget();
				new TradeThread().start();
				/* ### SDK监听刷卡状态 e# */
			} else {
				if("YK_004".equals(payBizCode)) {
					// 跳转到手写签名界面
					startHandSignActivity();
				} else {
					// 输入卡号
					startCardNoActivity();
				}
			}
		}
		suppressed = false;
	}
	
	private final void handleCardInfo(String[] message) {
		String payBizCode;
		
		// 解析卡信息（卡信息、支付方式）
		if(message!=null) {
			payInfo.put("payMethod", message[1]);
			payInfo.put("cardInfo", message[0]);
		}
		// YK_002 submits without a password when freeSignFree is "1" and otherwise opens password
		// entry. YK_006 opens password entry, and every other code opens card-number entry.
		payBizCode = "" + payInfo.get("sdk_net_bizCode");
		if("YK_002".equals(payBizCode)) {
			// With no auth object stored, as on the resumeWith path, the password page opens.
			if(payInfo.get("sdk_net_authObject")!=null && "1".equals("" + ((HashMap<String,Object>) payInfo.get("sdk_net_authObject")).get("freeSignFree"))) {
				// 免密：直接提交交易
				listener.onStateCall(PayCallStateListener.ID_CARD_FREE_P_PAY, "");
				submitNoPassword();
				return;
			}
		} else if(!"YK_006".equals(payBizCode)) {
			// 输入卡号
			startCardNoActivity();
			return;
		}
		// 输入密码
		startKeyboardActivity();
	}
	
	private Handler getHandler() {
		// Created once and reused; on the main looper, messages are handled on the UI thread
		// whichever thread posts them.
		synchronized(SwipeCardTask.class) {
			if(handler == null) {
				handler = new MessageHandler();
			}
			return handler;
		}
	}
	
	private final void submitNoPassword() {
		// Sends payInfo with password type "1" and a fixed password value; only a success reports
		// the completion state before workCall.
		payInfo.put("path", "");
		payInfo.put("passwordType", "1");
		payInfo.put("cardPassword", "FFFFFFFFFFFFFFFF");
		PublicRequest.getInstance().sendRequest(payInfo, new ResponseCallback() {
			@Override
			protected void onFailure(ResponseBuilder response) {
				listener.workCall(response);
			}
			@Override
			protected void onSuccess(ResponseBuilder response) {
				listener.onStateCall(PayCallStateListener.ID_CARD_FREE_P_PAY_COMPLETE, "");
				listener.workCall(response);
			}
		});
	}
	
	/**
	 * 开启密码键盘页面.<br>
	 */
	private final void startKeyboardActivity() {
		Intent intent = new Intent(context, SDKKeyBoardActivity.class);
		// Starting an activity from a non-Activity context, such as the application context
		// PayCallImpl passes, needs FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.rennemex.jfpalpay.pos.pos.payInfo", payInfo);
		context.startActivity(intent);
	}
	
	/**
	 * 开启卡号输入页面.<br>
	 */
	private final void startCardNoActivity() {
		Intent intent = new Intent(context, CardNoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.rennemex.jfpalpay.pos.pos.payInfo", payInfo);
		// Only this page receives the title.
		intent.putExtra("com.rennemex.jfpalpay.pos.act.title", title);
		
		context.startActivity(intent);
	}
	
	/**
	 * 开启手写签名页面.<br>
	 */
	private final void startHandSignActivity() {
		Intent intent = new Intent(context, SDKHandSignActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.rennemex.jfpalpay.pos.pos.payInfo", payInfo);
		context.startActivity(intent);
	}
	
	private class MessageHandler extends Handler {
		public MessageHandler() {
			// Every listener call made in handleMessage therefore runs on the UI thread.
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			String message;
			String[] messages;
			
			switch(msg.what) {
				case MSG_CARD_NO: {
					message = (String)msg.obj;
					// Encrypting first means payInfo holds the encrypted serial by the time the
					// listener learns the card was read.
					encryptSerial(message);
					listener.onStateCall(PayCallStateListener.ID_SWIPE_CARD_COMPLETE, message);
					break;
				}
				case MSG_STATE: {
					listener.onStateCall(((Integer)msg.obj).intValue(), "");
					break;
				}
				case MSG_SIGN_DONE: {
					messages = (String[])msg.obj;
					handleCardInfo(messages);
					break;
				}
				case MSG_CARD_TYPE: {
					listener.onCallSwipeCardType((String)msg.obj);
					break;
				}
				case MSG_ERROR: {
					message = (String)msg.obj;
					listener.workCall(new ResponseBuilder("0002", message));
					break;
				}
			}
		}
	}
	
	/**
	 * Used by destroy: the next startPay does nothing, for example when start's order-auth reply
	 * arrives after destroy.
	 */
	protected final void suppressNext() {
		suppressed = true;
	}
	
	/**
	 * The argument is only checked for null; it is not kept.
	 */
	public SwipeCardTask(final PayCallImpl payImpl) {
		if (payImpl == null) {
			throw new InstantiationError("实例化失败，操作非法.");
		}
	}
	
	public final void start(final Context context, final InteractiveListener trader, final HashMap<String, Object> requestParams, final boolean isSwipe, final String title, final PayCallStateListener listener) {
		// Returns without notifying anyone if trader, params or listener is null. The biz code
		// becomes YK_001 for the order-auth request and is restored only on success, so after a
		// failure the caller's map still holds YK_001.
		if (trader == null || requestParams == null || listener == null) {
			return;
		}
		
		this.context = context;
		this.interactiveListener = trader;
		this.listener = listener;
		this.title = title;
		// Cleared so a fresh start is not skipped, though a suppressNext during the request still
		// stops startPay.
		suppressed = false;
		payInfo.clear();
		getHandler().obtainMessage(MSG_STATE, Integer.valueOf(PayCallStateListener.ID_ORDER_AUTH)).sendToTarget();
		
		final String payBizCode = "" + requestParams.get("sdk_net_bizCode");
		
		requestParams.put("sdk_net_bizCode", "YK_001");
		PublicRequest.getInstance().sendRequest(requestParams, new ResponseCallback() {
			@Override
			protected void onFailure(ResponseBuilder response) {
				listener.workCall(response);
			}
			@Override
			protected void onSuccess(ResponseBuilder response) {
				getHandler().obtainMessage(MSG_STATE, Integer.valueOf(PayCallStateListener.ID_ORDER_AUTH_COMPLETE)).sendToTarget();
				final KeyboardParser parser = new KeyboardParser();
				final HashMap<String,Object> authObject = parser.parseKeyboards(response);
				
				payInfo.put("sdk_net_authObject", authObject);
				payInfo.put("sysOrderId", "" + ((HashMap<String,Object>) payInfo.get("sdk_net_authObject")).get("sdk_net_sysOrderId"));
				requestParams.put("sdk_net_bizCode", payBizCode);
				startPay(isSwipe, requestParams);
			}
		});
	}
	
	public final void resumeWith(final Context context, final InteractiveListener trader, final HashMap<String, Object> requestParams, final boolean isSwipe, final String title, final PayCallStateListener listener) {
		// payInfo gets no auth object or sysOrderId on this path, and suppressed is not reset
		// here.
		if (trader == null || requestParams == null || listener == null) {
			return;
		}
		
		this.context = context;
		this.interactiveListener = trader;
		this.listener = listener;
		this.title = title;
		payInfo.clear();
		startPay(isSwipe, requestParams);
	}
	
}
