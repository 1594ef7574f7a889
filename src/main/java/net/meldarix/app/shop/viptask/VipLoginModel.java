/*
 * Sends the three member login requests through CommonUtil.makeThreadPostForUI, each carrying the
 * shop id from UserInfoManager: a scanned vip token, a request for a verification code, and phone
 * plus code verification. Each request uses an HttpCallBack whose back method parses the JSON and
 * whose updateUI method reports to the caller's callback. For the two member requests, back fills
 * a list captured by the callback and updateUI passes that list on, so the result depends on back
 * having run before updateUI.
 */
package net.meldarix.app.shop.viptask;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VipLoginModel implements VipLoginContract.Model {

    @Override
    public void httpScanCode(String vipToken, VipLoginContract.Model.ScanCodeCallBack callBack) {

        // Filled by back and handed to onSuccess in updateUI. onSuccess receives whatever back has
        // put here by then, which is an empty list when no JSON was parsed.
        final List<VipMember> vipMembers = new ArrayList<VipMember>();

        CommonUtil.makeThreadPostForUI(new HttpCallBack() {

            @Override
            public void updateUI(int code, String detail) {
                // Any non-empty detail counts as failure, and the list is not reported.
                if (detail != null && detail.length() > 0) {
                    callBack.onFailure(detail);
                    return;
                }
                callBack.onSuccess(vipMembers);
            }

            @Override
            public void back(JSONObject json, String detail) {
                if (json != null) {
                    VipMember vipMember = VipMember.parseVipInfo(json);
                    // A scan yields at most one member. Clearing first keeps the list to that
                    // single entry.
                    vipMembers.clear();
                    if (vipMember != null) {
                        vipMembers.add(vipMember);
                    }
                }
            }
        }, "pos/order/vipLogin",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "vipToken=" + vipToken);
    }

    @Override
    public void httpVerificationCode(String phone, VipLoginContract.Model.VerificationCodeCallBack callBack) {

        CommonUtil.makeThreadPostForUI(new HttpCallBack() {

            @Override
            public void updateUI(int code, String detail) {
                // Reports failure only; success comes from back. If the response has neither a
                // detail nor a codeToken, neither callback fires.
                if (detail != null && detail.length() > 0) {
                    callBack.onFailure(detail);
                }
            }

            @Override
            public void back(JSONObject json, String detail) {
                if (json != null && json.has("codeToken")) {
                    try {
                        // A JSONException here is only printed, and no callback runs.
                        callBack.onSuccess(json.getString("codeToken"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "pos/order/sendCodeNew",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "mobile=" + phone);

    }

    @Override
    public void httpVerification(String phone, String code, String codeToken, VipLoginContract.Model.VerificationCallBack callBack) {

        final List<VipMember> vipMembers = new ArrayList<VipMember>();

        CommonUtil.makeThreadPostForUI(new HttpCallBack() {

            @Override
            public void updateUI(int code, String detail) {
                if (detail != null && detail.length() > 0) {
                    callBack.onFailure(detail);
                    return;
                }
                callBack.onSuccess(vipMembers);
            }

            @Override
            public void back(JSONObject json, String detail) {
                if (json != null) {
                    vipMembers.clear();
                    // Verification can return several members, parsed from the data key of the
                    // response.
                    List<VipMember> list = VipMember.parseVips(json, "data");
                    if (list != null) {
                        vipMembers.addAll(list);
                    }
                }
            }
        }, "pos/order/verifyCode",
                "mobile=" + phone,
                "code=" + code,
                "codeToken=" + codeToken,
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "isNewSystem=1");
    }

}
