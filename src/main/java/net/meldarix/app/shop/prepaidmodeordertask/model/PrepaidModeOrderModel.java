/*
 * Fetches one page of prepaid-mode order statistics and parses it into CounterCheck rows with the
 * order count, amount total and page number. It also offers a detail request that reports only
 * whether the call succeeded. List results come through the OkHttp callback: parseNetworkResponse
 * fills the callback's own fields, and onResponse or onError reports to orderListData.
 */
package net.meldarix.app.shop.prepaidmodeordertask.model;

import androidx.annotation.NonNull;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.entity.CounterCheck;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.prepaidmodeordertask.PrepaidModeOrderContract;
import net.meldarix.app.shop.utils.CommonUtil;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidModeOrderModel implements PrepaidModeOrderContract.Model {
    /**
     * Requests shop/Orderstatistics/one with status 4, ten orders per page and source 1, filtered
     * by the search text as oid.
     */
    @Override
    public void setRequestOrderList(long mStartTime, long mEndTime,String search, int currentPage, @NonNull final OrderListData orderListData) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // The start and end times arrive in milliseconds and are sent as whole seconds using
        // integer division. For example, 5999 becomes "5".
        map.put("startTime", "" + (mStartTime/1000));
        map.put("endTime", "" + (mEndTime/1000));
        map.put("isOpenTime", "false");
        map.put("status", "4");
        map.put("page", "" + currentPage);
        map.put("num","10");
        map.put("oid",search);
        map.put("source","1");
        OkHttpUtils.get().url("shop/Orderstatistics/one").params(map).build().execute(new OkHttpCallback() {
            // These fields belong to the callback instance, so each request starts with an empty
            // list, empty totals and page 0. onResponse reports them as parseNetworkResponse left
            // them.
            final List<CounterCheck> counterCheckList = new ArrayList<>();
            final StringBuilder orderTotal = new StringBuilder("");
            final StringBuilder totalAmount = new StringBuilder("");
            int []pageNum = {0};
            @Override
            public void onError(int id, String error, int errorCode, OkHttpRequest request) {
                super.onError(id, error, errorCode, request);
                orderListData.getFailure(error);
            }

            @Override
            public void onResponse(int id, Object response, int errorCode) {
                orderListData.getSuccess(counterCheckList,orderTotal.toString(),totalAmount.toString(),pageNum[0]);
            }

            @Override
            public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
          // A null parse from the superclass returns null before any field is touched.
          JSONObject resultJson =(JSONObject) super.parseNetworkResponse(response,id,request);
           if(resultJson == null){
               return null;
           }
           try{
               if (resultJson.has("list")){
                   // The previous list is cleared only when the reply contains a list.
                   counterCheckList.clear();
                   JSONArray listAry = resultJson.getJSONArray("list");
                   for (int i = 0; i< listAry.length(); i++){
                       JSONObject listOfObj = listAry.getJSONObject(i);
                               CounterCheck counterCheck = new CounterCheck();
                               if (listOfObj.has("person")){
                                    counterCheck.setPersonNum(listOfObj.getInt("person"));
                               }
                               if (listOfObj.has("tableName")){
                                    // The location is written as areaName_tableName only when
                                    // tableName exists. If areaName is missing, getString throws,
                                    // and the catch below reports failure.
                                    counterCheck.setLocation(listOfObj.getString("areaName") + "_" + listOfObj.getString("tableName"));
                               }
                               if (listOfObj.has("time")){
                                    counterCheck.setTime(listOfObj.getString("time"));
                               }
                               if (listOfObj.has("oid")){
                                    counterCheck.setOrderId(listOfObj.getString("oid"));
                               }
                               if(listOfObj.has("serialNum")){
                                    counterCheck.setSerialNum(listOfObj.getString("serialNum"));
                               }
                               if(listOfObj.has("tableNum")){
                                   counterCheck.setTableNum(listOfObj.getString("tableNum"));
                               }
                               if (listOfObj.has("useCoupon")){
                                    counterCheck.setUseCoupon(listOfObj.getInt("useCoupon"));
                               }
                               if (listOfObj.has("isVip")){
                                    counterCheck.setIsVip(listOfObj.getInt("isVip"));
                                }
                                if (listOfObj.has("type")){
                                    counterCheck.setType(listOfObj.getInt("type"));
                                }
                                if (listOfObj.has("paymentPrice")){
                                    counterCheck.setPaymentPrice(listOfObj.getDouble("paymentPrice"));
                                }
                                // A row without statusNum defaults to status 4.
                                if(listOfObj.has("statusNum")){
                                    counterCheck.setStatus(listOfObj.getInt("statusNum"));
                                }
                                else  counterCheck.setStatus(4);
                                if (listOfObj.has("paymentList")){
                                    JSONArray paySTPAry = listOfObj.getJSONArray("paymentList");
                                    List<CounterCheck.PaySTP> paySTPList = new ArrayList<>();
                                    for( int k = 0 ; k < paySTPAry.length();k++ ){
                                        // PaySTP is an inner class, so each payment entry is
                                        // created through a fresh CounterCheck instance.
                                        CounterCheck.PaySTP paySTP =  new CounterCheck().new PaySTP();
                                        JSONObject paySTPObj = paySTPAry.getJSONObject(k);
                                        if (paySTPObj.has("times")){
                                            // Only entries with times above 0 are kept, taking
                                            // their id as type and num as the pay amount. Entries
                                            // without times are dropped.
                                            if (paySTPObj.getInt("times") > 0) {
                                                if(paySTPObj.has("id")){
                                                    paySTP.setType(paySTPObj.getInt("id"));
                                                }
                                                if(paySTPObj.has("num")){
                                                    paySTP.setPayNum(paySTPObj.getDouble("num"));//payNum
                                                }
                                                paySTPList.add(paySTP);
                                            }
                                        }
                                    }
                                    counterCheck.setPaySTPList(paySTPList);
                                }
                                counterCheckList.add(counterCheck);
                           }
                       }

                       if (resultJson.has("total")){
                           JSONObject totalObj = resultJson.getJSONObject("total");

                           // Appending is safe because these builders start empty for each
                           // request. A missing key leaves its total as an empty string.
                           if(totalObj.has("orderNum")){
                               orderTotal.append(totalObj.getString("orderNum"));
                           }
                           if(totalObj.has("paymentPrice")){
                               totalAmount.append(totalObj.getString("paymentPrice"));
                           }
                        }
                   if(resultJson.has("pageNum")){
                       pageNum[0] = resultJson.getInt("pageNum");
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
                   // A JSON error reports failure with an empty message, but the parsed object is
                   // still returned below, along with whatever rows were parsed before the error.
                   orderListData.getFailure("");
           }
           return resultJson;
    }
});
}

    @Override
    public void setRequesetDetail(String orderId, final OrderDetailResult orderDetailResult) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject res, String result) {

            }

            @Override
            public void updateUI(int resultCode, String net) {
                if("".equals(net)){
                    orderDetailResult.success();
                }else {
                    orderDetailResult.error(net);
                }
            }
        }, "pos/order/getHistoryOrderDetail", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" +orderId);
    }
}
