/*
 * Static entry points for the shop's server calls. Most calls turn a request bean into
 * "name=value" strings with getRequestParams and pass them, with an API path, to a CommonUtil GET
 * or POST helper together with the HttpCallBack. SetOrderTrolley and ConfirmOrderTrolley differ:
 * they send chosen fields as a form body through okHttpRequest and also put every non-empty bean
 * field in the URL query. okHttpRequest posts both the response and errors to the main thread.
 */
package net.meldarix.app.shop.requestCollection;

import android.os.Handler;
import android.os.Looper;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.builder.PostFormBuilder;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.HashMap;
import java.util.Map;

import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.requestCollection.beans.AddOrderTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.BaseRequestBean;
import net.meldarix.app.shop.requestCollection.beans.ClearDroppedTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.ClearTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.ConfirmTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.EditOrderTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.OidRequestBean;
import net.meldarix.app.shop.requestCollection.beans.OrderDetailRequestBean;
import net.meldarix.app.shop.requestCollection.beans.OrderRequestBean;
import net.meldarix.app.shop.requestCollection.beans.PrintAgainRequestBean;
import net.meldarix.app.shop.requestCollection.beans.QuickPayRefundBean;
import net.meldarix.app.shop.requestCollection.beans.SetOrderTrolleyBean;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

public class RequestCollection {

    /**
     * 订单列表
     *
     * @param httpcallback
     * @param orderRequestBean
     */
    public static void getOrderRequest(HttpCallBack httpcallback, OrderRequestBean orderRequestBean) {
        CommonUtil.makeThreadPostForUI(httpcallback, "shop/Orderstatistics/orderData", orderRequestBean.getRequestParams());
    }


    /**
     * 订单详情
     *
     * @param httpcallback
     * @param orderDetailRequestBean
     */
    public static void getOrderDetailRequest(HttpCallBack httpcallback, OrderDetailRequestBean orderDetailRequestBean) {
        CommonUtil.makeThreadGetForUI(httpcallback, "shop/Orderstatistics/orderDetailData", orderDetailRequestBean.getRequestParams());
    }


    /**
     * 补打小票
     *
     * @param httpcallback
     * @param printAgainRequestBean
     */
    public static void RePrintRequest(HttpCallBack httpcallback, PrintAgainRequestBean printAgainRequestBean) {
        CommonUtil.makeThreadGetForUI(httpcallback, "shop/printerror/againPrint", printAgainRequestBean.getRequestParams());
    }

    /**
     * 快捷支付退款
     *
     * @param httpcallback
     */
    public static void QuickPayRefund(HttpCallBack httpcallback, QuickPayRefundBean quickPayRefundBean) {
        CommonUtil.makeZSThreadPostForUI(httpcallback, "Api/Order/scanPayOrderRefund", quickPayRefundBean.getRequestParams());
    }


    /**
     * 打印列表
     *
     * @param httpcallback
     */
    public static void PrintList(HttpCallBack httpcallback) {
        // A plain BaseRequestBean, so the only parameter is shopId, and only when it is non-empty.
        CommonUtil.makeThreadGetForUI(httpcallback, "shop/printer/getPrinterList", new BaseRequestBean().getRequestParams());
    }


    /**
     * 开台获取用户已购商品
     *
     * @param httpcallback
     * @param oidRequestBean
     */
    public static void GetOrderTrolley(HttpCallBack httpcallback, OidRequestBean oidRequestBean) {
        CommonUtil.makeThreadGetForUI(httpcallback, "pos/order/getOrderTrolley", oidRequestBean.getRequestParams());
    }


    /**
     * 添加商品
     *
     * @param httpcallback
     * @param addOrderTrolleyBean
     */
    public static void AddOrderTrolley(HttpCallBack httpcallback, AddOrderTrolleyBean addOrderTrolleyBean) {
        CommonUtil.makeThreadGetForUI(httpcallback, "pos/order/addOrderTrolley", addOrderTrolleyBean.getRequestParams());
    }

    /**
     * 编辑订单商品
     *
     * @param httpcallback
     * @param editOrderTrolleyBean
     */
    public static void EditOrderTrolley(HttpCallBack httpcallback, EditOrderTrolleyBean editOrderTrolleyBean) {
        CommonUtil.makeThreadGetForUI(httpcallback, "pos/order/editOrderTrolley", editOrderTrolleyBean.getRequestParams());
    }


    /**
     * 创建，编辑订单商品
     *
     * @param httpcallback
     * @param setOrderTrolleyBean
     */
    public static void SetOrderTrolley(HttpCallBack httpcallback, SetOrderTrolleyBean setOrderTrolleyBean) {
        Map map = new HashMap();
        map.put("basketType", setOrderTrolleyBean.basketType);
        map.put("operateType", setOrderTrolleyBean.operateType);
        // A null or empty oid leaves the key out of the form body entirely.
        if (setOrderTrolleyBean.oid != null && !setOrderTrolleyBean.oid.isEmpty()) {
            map.put("oid", setOrderTrolleyBean.oid);
        }
        map.put("detail", setOrderTrolleyBean.detail);
        // getRequestParams also yields basketType, oid, detail and shopId when they are non-empty,
        // so these values go both in the query string and in the form body.
        okHttpRequest(httpcallback, CommonUtil.getApiURL("pos/order/setOrderTrolley") + CommonUtil.getURLParams(setOrderTrolleyBean.getRequestParams()), map);

    }

    /**
     * 清空购物篮
     *
     * @param httpcallback
     * @param clearTrolleyBean
     */
    public static void ClearOrderTrolley(HttpCallBack httpcallback, ClearTrolleyBean clearTrolleyBean) {
        CommonUtil.makeThreadGetForUI(httpcallback, "pos/order/clearOrderTrolley", clearTrolleyBean.getRequestParams());
    }

    /**
     * 清空购物篮遗漏
     *
     * @param httpcallback
     * @param clearTrolleyBean
     */
    public static void ClearDroppedOrderTrolley(HttpCallBack httpcallback, ClearDroppedTrolleyBean clearTrolleyBean) {
        CommonUtil.makeThreadGetForUI(httpcallback, "/pos/order/clearOrderTrolleyLoseGoods", clearTrolleyBean.getRequestParams());
    }


    /**
     * 确认订单
     *
     * @param httpcallback
     * @param confirmTrolleyBean
     */
    public static void ConfirmOrderTrolley(HttpCallBack httpcallback, ConfirmTrolleyBean confirmTrolleyBean) {
        Map map = new HashMap();
        // Only null is checked here, so an empty oid is still sent, unlike in SetOrderTrolley.
        if (confirmTrolleyBean.oid != null) {
            map.put("oid", confirmTrolleyBean.oid);
        }
        map.put("remark", confirmTrolleyBean.remark);
        map.put("channelId", confirmTrolleyBean.channelId);
        map.put("basketType", confirmTrolleyBean.basketType);
        map.put("alone", confirmTrolleyBean.alone);
        okHttpRequest(httpcallback, CommonUtil.getApiURL("/pos/order/confirmOrderTrolley") + CommonUtil.getURLParams(confirmTrolleyBean.getRequestParams()), map);
    }


    /**
     * Posts map as form parameters to url and reports back through httpcall. If httpcall is null,
     * results are dropped after the OkHttpCallback superclass handlers run.
     */
    private static void okHttpRequest(HttpCallBack httpcall, String url, Map map) {
        ((PostFormBuilder) OkHttpUtils.post().baseUrl("https://shop-api.example/").url(url)).params(map).build().execute(new OkHttpCallback() {
            @Override
            public void onError(final int code, final String errorMessage, int id, OkHttpRequest request) {
                super.onError(code, errorMessage, id, request);
                if (httpcall != null) {
                    // Posting to a main-looper Handler makes updateUI run on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            httpcall.updateUI(code, errorMessage);
                        }
                    });
                }
            }

            @Override
            public void onResponse(final int code, final Object response, int id) {
                super.onResponse(code, response, id);
                if (httpcall != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The response is cast to JSONObject and passed to back with the
                            // request url, then updateUI follows with an empty message; on error
                            // only updateUI runs, with the error text.
                            httpcall.back((JSONObject) response, url);
                            httpcall.updateUI(code, "");
                        }
                    });

                }
            }
        });
    }

}
