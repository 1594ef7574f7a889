/*
 * Does the network calls for the shop picker. The first asks the server for the shift-handover
 * auth code of the shop stored in UserInfoManager. The second registers this device's push
 * registration ID for shop notifications. The auth result goes back through the callback. The push
 * call's response is passed to the base callback and not used here.
 */
package net.meldarix.app.shop.selectshoptask;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.builder.PostFormBuilder;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.HashMap;

import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectShopModle implements SelectShopContract.ISelectShopModel {

    @Override
    public void getAuth(SelectShopContract.GetAuthResult getAuthResult) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            // Starts at 0 so the reported code is 0 when no "data" field was parsed.
            int value = 0;

            @Override
            public void updateUI(int ret, String msg) {
                // Reports whatever back() stored before this runs.
                getAuthResult.onResult(value);
            }

            @Override
            public void back(JSONObject result, String msg) {
                if (result != null && result.has("data")) {
                    try {
                        // A missing field keeps 0, and a non-integer value throws JSONException,
                        // which is printed and also keeps 0.
                        value = result.getInt("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "pos/Changeshifts/getAuth", "shopId=" + UserInfoManager.getInstance().getShopId());
    }

    @Override
    public void requestJPushSound(Context context) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The push SDK's registration ID for this device, sent with type "3".
        hashMap.put("rid", JPushInterface.getRegistrationID(context));
        hashMap.put("type", "3");
        ((PostFormBuilder) OkHttpUtils
                .post()
                .baseUrl("https://shop-api.example/")
                .url("api/push/registerShopDevice"))
                .params(hashMap)
                .build()
                .execute(new OkHttpCallback() {
                    @Override
                    public void onError(int id, String msg, int code, OkHttpRequest request) {
                        super.onError(id, msg, code, request);
                    }

                    @Override
                    public void onResponse(int id, Object msg, int code) {
                        super.onResponse(id, msg, code);
                    }
                });
    }
}
