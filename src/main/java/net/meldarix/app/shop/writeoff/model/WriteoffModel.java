/*
 * Redeems a coupon code with a GET request that carries it as the code parameter, then turns the
 * reply into one ResultCallBack.onResult call. Success needs a JSON object whose data field is
 * true. Any other reply, a JSON parse error or a request error reports failure. Each callback call
 * is skipped when the callback is null.
 */
package net.meldarix.app.shop.writeoff.model;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import net.meldarix.app.shop.mvpbase.BaseModel;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.writeoff.contract.WriteoffContract;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteoffModel extends BaseModel implements WriteoffContract.Model {


    @Override
    public void writeoffByCode(String code, WriteoffContract.ResultCallBack resultCallBack) {

        OkHttpUtils
                .get()
                .baseUrl("https://m.coupon-service.example/")
                .url("api/Coupon/useCode")
                .addParam("code", code)
                .isShowToast(true)
                .isShowDialog(true)
                .build()
                .execute(new OkHttpCallback() {

                    @Override
                    public void onError(int errorCode, String msg, int id, OkHttpRequest request) {
                        super.onError(errorCode, msg, id, request);
                        if(resultCallBack != null){
                            // On a request error the callback gets the network helper's own
                            // message rather than the generic one, so the result dialog shows that
                            // text.
                            resultCallBack.onResult(false,msg);
                        }
                    }

                    @Override
                    public void onResponse(int id, Object response, int errorCode) {
                        super.onResponse(id, response, errorCode);

                        if(response instanceof JSONObject){
                            JSONObject jsonObject = (JSONObject) response;
                            try {
                                boolean isOK = false;
                                // A missing data key leaves isOK false. A data value that is not a
                                // boolean makes getBoolean throw, and the catch below handles it.
                                if(jsonObject.has("data")){
                                    isOK = jsonObject.getBoolean("data");
                                }
                                // When "data" is false or missing, the failure is reported
                                // with the generic message.
                                if(resultCallBack != null){
                                    resultCallBack.onResult(isOK, isOK ? "" : "核销失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(resultCallBack != null){
                                    resultCallBack.onResult(false,"核销失败");
                                }
                            }
                        }else {
                            if(resultCallBack != null){
                                resultCallBack.onResult(false,"核销失败");
                            }
                        }
                    }
                });
    }

    /**
     * The model keeps no state of its own, so there is nothing to release here.
     */
    @Override
    public void onDestroy() {

    }
}
