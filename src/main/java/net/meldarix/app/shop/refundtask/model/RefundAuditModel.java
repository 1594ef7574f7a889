/*
 * Sends the refund-audit HTTP requests and hands their parsed results back through callbacks. Each
 * method builds a relative URL and "key=value" query strings, with the shop id taken from
 * UserInfoManager. It passes them to CommonUtil.makeThreadGetForUI together with an HttpCallBack.
 * In that callback, back parses the JSON reply into a local list or into the isSuccess field, and
 * updateUI passes that state to the caller's callback. The list and detail requests send a no-data
 * hint before handing on an empty result.
 */
package net.meldarix.app.shop.refundtask.model;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.Refund;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.refundtask.RefundAuditContract;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundAuditModel implements RefundAuditContract.Model {

    /**
     * Instance field shared by every httpRefund call on this model; each call resets it to false
     * before sending its request.
     */
    private boolean isSuccess = false;

    @Override
    public void httpRefundList(int type, long start, long end, String oid, final RefundAuditContract.Model.RefundsCallBack refundsCallBack) {
        // Filled by back and read by updateUI; it stays empty when the reply is null or parses to
        // null, and updateUI then reports an empty list.
        final List<Refund> refunds = new ArrayList<>();

        String url = "pos/Refund/refundList";
        String getShopId = "shopId=" + UserInfoManager.getInstance().getShopId();
        String getType = "type=" + type;
        // Integer division by 1000 drops the last three digits, so for example 5999 is sent as 5.
        String getStartTime = "startTime=" + start / 1000;
        String getEndTime = "endTime=" + end / 1000;
        String getOid = "oid=" + oid;
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // The hint is sent before the list, so the view shows the message and still
                // receives the empty list to refresh with.
                if (refunds.size() <= 0) {
                    refundsCallBack.hintMessage("没有查到数据");
                }
                refundsCallBack.getRefunds(refunds);
            }

            @Override
            public void back(JSONObject msg, String info) {
                if (msg != null) {
                    List<Refund> refundsData = Refund.parseRefunds(msg);
                    if (refundsData != null) {
                        // Replacing the contents rather than the list keeps the final reference
                        // that updateUI captured; a null parse result leaves the list unchanged.
                        refunds.clear();
                        refunds.addAll(refundsData);
                    }
                }
            }
        }, url, getShopId, getType, getStartTime, getEndTime, getOid);
    }

    @Override
    public void httpRefund(String serialId, final RefundAuditContract.Model.RefundResultCallBack refundResultCallBack) {

        String url = "pos/Refund/refund";
        String getShopId = "shopId=" + UserInfoManager.getInstance().getShopId();
        String getSerialId = "serialId=" + serialId;
        isSuccess = false;

        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // Reports the flag that back set, together with the message updateUI receives; the
                // code argument is not consulted.
                refundResultCallBack.isRefundSuccess(isSuccess, message);
            }

            @Override
            public void back(JSONObject msg, String info) {
                // A missing "res" key leaves isSuccess at the false set when this call began.
                try {
                    if (msg != null && msg.has("res")) {
                        // getBoolean throws JSONException when "res" cannot be read as a boolean;
                        // the catch below then leaves isSuccess false.
                        isSuccess = msg.getBoolean("res");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, url, getShopId, getSerialId);
    }

    @Override
    public void httpRefundDetail(String oid, final RefundAuditContract.Model.RefundDetailCallBack refundDetailCallBack) {
        final List<Refund.RefundItem> refundItems = new ArrayList<>();

        String url = "pos/Refund/refundDetail";
        String getShopId = "shopId=" + UserInfoManager.getInstance().getShopId();
        String getOid = "oid=" + oid;
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // Empty handling matches httpRefundList: the hint comes first, then the item list,
                // which may be empty.
                if (refundItems.size() <= 0) {
                    refundDetailCallBack.hintMessage("没有查到数据");
                }
                refundDetailCallBack.getRefundItems(refundItems);
            }

            @Override
            public void back(JSONObject msg, String info) {
                if (msg != null) {
                    List<Refund.RefundItem> refundsData = Refund.parseRefundDetail(msg);
                    if (refundsData != null) {
                        refundItems.clear();
                        refundItems.addAll(refundsData);
                    }
                }
            }
        }, url, getShopId, getOid);
    }
}
