package com.rennemex.jfpalpay.pos.payment;

import android.content.Context;

import com.rennemex.jfpalpay.pos.RennemexEnvironment;
import com.rennemex.jfpalpay.pos.PayCallStateListener;

import java.util.HashMap;

/**
 * 支付处理接口. <p>
 */
public interface IPayCall {
	/**
	 * 获取设备序列号. <p>
	 * 
	 * @param serialCtrl 序列号类型
	 * @return 设备序列号
	 */
	public String getSn(String serialCtrl);
	/**
	 * 取消HTTP请求. <p>
	 * 
	 * @param responseTag 请求标记
	 */
	public void httpCycle(Object responseTag);
	/**
	 * 初始化. <p>
	 * 
	 * @param context 上下文
	 * @param environment 环境配置对象
	 */
	public void init(Context context, RennemexEnvironment environment) throws IllegalAccessException;
	/**
	 * 销毁.<br>
	 */
	public void destroy();
	
	/**
	 * 判断是否已销毁.<br>
	 * @return true 已销毁
	 */
	public boolean isDestroy();
	/**
	 * 获取环境配置对象.
	 */
	public RennemexEnvironment getEnvironment();
	/**
	 * 发送通用请求.<br>
	 */
	public void publicTask(HashMap<String,Object> requestParams, PayCallStateListener listener);
	
	/**
	 * 设置刷卡模式.<br>
	 */
	public void setPayMode(int mode);
	
	/**
	 * 刷卡支付.<br>
	 */
	public void cardPayTask(final HashMap<String,Object> requestParams, final PayCallStateListener listener);
	
	/**
	 * 无卡支付.<br>
	 */
	public void noCardPayTask(final HashMap<String,Object> requestParams, final PayCallStateListener listener);
	
	/**
	 * 打印.<br>
	 */
	public void printTask(final Object[] textData, final Object[] imageData, final PayCallStateListener listener);
	
	/**
	 * 撤销.<br>
	 */
	public void cancelPayTask(final HashMap<String, Object> requestParams, final PayCallStateListener listener);
	
	
	/**
	 * 预授权完成.<br>
	 * 
	 * @param requestParams 请求参数
	 * @param isSwipe 是否刷卡
	 * @param listener 监听
	 */
	public void ysqCompleteTask(final HashMap<String, Object> requestParams, boolean isSwipe, final PayCallStateListener listener);
	
	/**
	 * 预授权完成撤销.<br>
	 */
	public void ysqCompleteCancelTask(final HashMap<String, Object> requestParams, final PayCallStateListener listener);
	
	
	/**
	 * 预授权.<br>
	 */
	public void ysqTask(final HashMap<String, Object> requestParams, final PayCallStateListener listener);
	
	/**
	 * 预授权撤销.<br>
	 * 
	 * @param requestParams 订单信息
	 * @param listener 监听
	 */
	public void ysqCancelTask(final HashMap<String, Object> requestParams, final PayCallStateListener listener);
}
