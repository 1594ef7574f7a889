/*
 * Holds the global debug switch that DebugLog reads and the SDK's result codes, each rendered as a
 * JSON string with "code" and "msg" keys, e.g. {"code":"sdk03","msg":"打印成功"}.
 */
package com.rennemex.jfpalpay.pos.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class FinalConfigs {
	public static boolean debugEnabled = false;

	/**
	 * 结果码
	 **/
	public enum ResultCodes {
		SDK_PRINT_ERROR("sdk01", "打印失败"),
		SDK_PRINT_ERROR_NO_PAPER("sdk02", "缺少打印纸"),
		SDK_PRINT_SUCCESS("sdk03", "打印成功"),
		SDK_PAY_ERROR_INVALID_MONEY("sdk04", "有卡交易失败(无效金额)"),
		SDK_VENDOR_ERROR("sdk06", "设备操作错误"),
		SDK_NET_ERROR("sdk07", "网络异常"),
		SDK_PAY_CANCEL("sdk08", "支付取消"),
		SDK_PAY_ERROR_TRAD("sdk05","有卡交易异常"),;
		private String resultCode = "";
		private String resultCodeMsg = "";

		ResultCodes(String code, String message) {
			resultCode = code;
			resultCodeMsg = message;
		}

		public String toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code",resultCode);
				jsonObject.put("msg",resultCodeMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}

		/**
		 * Overwrites the message on the shared enum constant itself, so every later toJson call on
		 * that constant returns the new text as well.
		 */
		public String toJsonWithMessage(String message) {
			resultCodeMsg = message;
			return toJson();
		}
	}


}
