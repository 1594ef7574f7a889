/*
 * Loads a device plugin for a payment terminal and keeps its resource archive current, from either
 * a network check or a packaged asset. loadRes must run first: it needs the context a subclass
 * sets, and it creates the preferences every later step reads. The network path sends the local
 * plugin version and verifies a signed archive from the reply; if the request fails it falls back
 * to the asset path. Both paths end in invoke, which records the version, loads a device class
 * from a jar named in config and opens the device, leaving adapter set or null.
 */
package com.rennemex.jfpalpay.pos.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.syravex.paysdk.jni.DSSDKNativeSupport;
import com.rennemex.jfpalpay.pos.interactive.InteractiveListener;
import com.rennemex.jfpalpay.pos.model.DeviceEntity;
import com.rennemex.jfpalpay.pos.plugin.FileUtils;
import com.rennemex.jfpalpay.pos.plugin.PluginLoader;
import com.rennemex.jfpalpay.pos.request.PublicRequest;
import com.rennemex.jfpalpay.pos.request.ResponseCallback;
import com.rennemex.jfpalpay.pos.request.UrlConfig;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay.pos.utils.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * 实现插件（分支模块）资源加载，更新本地缓存.<br>
 *
 */
public class BasePayCall extends PluginLoader {
	/**
	 * Name the archive gets inside the private op_tempzip directory, whether it came from assets
	 * or the network.
	 */
	private static final String RES_FILE_NAME = "zn_pos.zip";
	public static final String TYPE_ASSETS_LOAD = "L1";
	public static final String TYPE_NET_LOAD = "L0";
	/**
	 * Asset copied on the local path; it is public, static and mutable, but the copy always lands
	 * as RES_FILE_NAME.
	 */
	public static String fileName = RES_FILE_NAME;
	protected Context _context;
	/**
	 * Device plugin set by invoke; it is null until loading succeeds and is reset to null on
	 * loading failures, so callers check it before use.
	 */
	protected InteractiveListener adapter = null;
	private final String DEF_VERSION = "0.0.0";
	private SharedPreferences preferences = null;
	
	protected BasePayCall() {
	}
	
	/**
	 * 比较原生插件版本与本地资源版本.<br>
	 */
	private final void checkedNativeVersion() {
		// 插件本地版本
		String localVsion;
		// 组件本地设置版本
		String localPVsion;
		File nFile;
		
		// Re-copies the asset archive only when the version saved by the last invoke differs from
		// the plugin's version, then invokes either way. Any exception, including a non-numeric
		// version, leaves adapter null.
		try {
			localPVsion = preferences.getString("com.rennemex.jfpalpay.pos.res.version", DEF_VERSION);
			localVsion = getNativeVersion();
			if(checkedNativeVersion(localVsion, localPVsion)) {
				nFile = _context.getDir("op_tempzip", Context.MODE_PRIVATE);
				FileUtils.copyAsset(_context, fileName, nFile.getAbsolutePath(), RES_FILE_NAME);
				zipFileForDir(_context, RES_FILE_NAME);
			}
			invoke();
		} catch(Exception e) {
			try {
				e.printStackTrace();
			} finally {
				adapter = null;
			}
		}
	}
	
	/**
	 * 比较原生插件版本与本地资源版本.<br>
	 * @param localVsion 插件版本
	 * @param localPVsion 配置版本
	 * @return true 需要更新本地版本资源.<br>
	 *         false 本地版本无需更新.<br>
	 */
	private final boolean checkedNativeVersion(String localVsion, String localPVsion) {
		int nativeVsion;
		
		if(DEF_VERSION.equals(localVsion)) {
			return true;
		}
		// Versions are compared as integers with the dots dropped: "1.2.3" becomes 123, so a
		// stored "1.2.3" gives false and a stored "1.2.4" (124) gives true. Whether the stored
		// version is higher or lower, a copy follows.
		nativeVsion = Integer.parseInt(localVsion.replace(".", ""));
		
		if(Integer.parseInt(localPVsion.replace(".", "")) == nativeVsion) {
			return false;
		}
		
		if(Integer.parseInt(localPVsion.replace(".", "")) > nativeVsion) {
		}
		return true;
	}
	
	/**
	 * 向服务器提交设备参数及本地资源版本，获取资源文件.<br>
	 */
	private final void checkedNetVersion() {
		// 插件本地版本
		String localVsion;
		
		// The reply is handled asynchronously, so this returns before any plugin is loaded.
		localVsion = getNativeVersion();
		String model_no = Build.MODEL;
		DebugLog.logSilent("设备类型->%s，本地资源版本->%s", "SUNMIPOS" + model_no, localVsion);
		try {
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("firmNumber", "SUNMIPOS_" + model_no);
			// 本地资源版本号
			requestParams.put("fileVersion", localVsion);
			// 机构
			requestParams.put("sdk_net_orgCode", "000000000000");
			// 业务
			requestParams.put("sdk_net_bizCode", "SF_001");
			requestParams.put("sdk_net_url", "openpay-web-pre/openpay/sdkUpload");
			PublicRequest.getInstance().sendRequest(UrlConfig.baseUrl, requestParams, new ResponseCallback() {
				@Override
				protected void onFailure(ResponseBuilder response) {
					try {
						// A failed request falls back to the packaged asset path.
						BasePayCall.this.loadRes(TYPE_ASSETS_LOAD);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				protected void onSuccess(ResponseBuilder response) {
					try {
						doFile(response);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// 校验签名后保存并解压资源包，签名不符时不再加载
	private void doFile(ResponseBuilder response) throws Exception {
		// Does nothing for an unsuccessful response. "filePath" carries the archive as Base64
		// text, and its decoded bytes must pass the RSA check against "sign" before being written.
		// A failed check returns without invoke, leaving adapter as it was. An absent or empty
		// field skips the download and invokes with the resources already on disk.
		if(response.isSuccess()) {
			String base64 = "";
			byte[] byteArray;
			String signValue;
			
			JSONObject json = new JSONObject(response.getResult());
			if (json.has("filePath")) {
				base64 = json.getString("filePath");
			}
			if(base64 != null && base64.length() > 0) {
				signValue = response.getJsonData().getString("sign");
				byteArray = Base64.decode(base64.getBytes(), Base64.DEFAULT);
				// 签名验证
				if(DSSDKNativeSupport.getInstance().verifyRSA(byteArray, signValue)) {
					File nFile = _context.getDir("op_tempzip", Context.MODE_PRIVATE);
					InputStream rIn = new ByteArrayInputStream(byteArray);
					
					FileUtils.writeStream(nFile.getAbsolutePath(), RES_FILE_NAME, rIn);
					zipFileForDir(_context, RES_FILE_NAME);
				} else {
					return;
				}
			}
			invoke();
		}
	}
	
	/**
	 * 获取原生插件版本.<br>
	 * @return 版本号.<br>
	 */
	private final String getNativeVersion() {
		// Any read failure yields "0.0.0", which the local path treats as needing a copy.
		try {
			return loadConfigs(_context, "FLAG:version", DEF_VERSION);
		} catch(Exception e) {
			return DEF_VERSION;
		}
	}
	
	/**
	 * 记录资源版本，加载设备插件并打开设备.<br>
	 */
	private final void invoke() {
		// Saving the version first lets the next local check skip the copy. The config is a list
		// of "&"-separated entries joined by "/", and only the first entry is used. An entry with
		// fewer than three fields, including an empty config, throws and leaves adapter null.
		DeviceEntity device = null;
		
		try {
			preferences.edit().putString("com.rennemex.jfpalpay.pos.res.version", getNativeVersion()).commit();
			String deviceEntitiesJson = "";
			// 获取本地存储的设备信息，用于加载设备Jar包
			deviceEntitiesJson = loadConfigs(_context, "FLAG:deviceObject", "");
			String deviceEntities[] = deviceEntitiesJson.split("/");
			for (String deviceEntitie : deviceEntities) {
				if (deviceEntitie != null) {
					String[] entitieSub = deviceEntitie.split("&");
					device = new DeviceEntity(entitieSub[0], entitieSub[1], entitieSub[2], "swipe");
					break;
				}
			}
			
			if(device==null) {
				adapter = null;
				return;
			}
			
			// The loaded class gets the application context as its single constructor argument: a
			// type array, then a value array.
			adapter = loadJar(_context.getApplicationContext(), device.getJarName(),
				device.getClassName(), InteractiveListener.class, false, new Object[] {
					new Class[] {Context.class},
					new Object[] {_context.getApplicationContext()}
				});
			if(adapter==null) {
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
			adapter = null;
			return;
		}
		try {
			adapter.openDevice();
		} catch(Exception e) {
		}
	}
	
	/**
	 * 获取交易日志号. <p>
	 * 
	 * @return 交易日志号
	 */
	protected final String getTransLogNo() {
		// With a context, returns six random digits such as "048213", keeping leading zeros
		// because the digits are appended as text. Without one, it logs an exception trace and
		// returns the fixed fallback.
		String transLogNo;
		
		if(_context!=null) {
			transLogNo = "";
			while(transLogNo.length()<6) {
				transLogNo += random.nextInt(10);
			}
			return transLogNo;
		} else {
			try {
				throw new IllegalAccessException("不允许通过反射方式创建.");
			} catch(IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return "000001";
	}
	Random random = new Random();
	
	/**
	 * 加载资源.<br>
	 */
	protected final void loadRes(String url) throws IllegalAccessException {
		// "L0" (TYPE_NET_LOAD) takes the network path and "L1" (TYPE_ASSETS_LOAD) the local path.
		// Any other value loads nothing, so adapter stays null.
		if(_context==null) {
			throw new IllegalAccessException("未初始化JfpalPay.getInstance().init(context, t);");
		}
		
		preferences = _context.getSharedPreferences("com.rennemex.jfpalpay.pos.paysdkquickPass", Context.MODE_PRIVATE);
		
		switch(url) {
			case "L0": {
				checkedNetVersion();
				break;
			}
			case "L1": {
				// 本地资源加载
				checkedNativeVersion();
				break;
			}
			default: {
				
				break;
			}
		}
	}
}
