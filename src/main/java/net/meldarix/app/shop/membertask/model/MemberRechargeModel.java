/*
 * Implements the recharge screen's model. Each of the five request methods starts an HTTP call
 * through CommonUtil with an anonymous HttpCallBack. That callback's back method parses the JSON
 * response into the callback's own fields, and its updateUI method reads those fields to call the
 * caller's callback. The requests look up a member by mobile or token, post a recharge record,
 * load member tags, fetch a recharge record by serial id and load deposit plans. parseMemberTag
 * and parseAddRechargeValues are shared parsers, and the second fills the same kind of key-value
 * map for both the recharge submit and the record lookup.
 */
package net.meldarix.app.shop.membertask.model;

import android.text.Html;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.DepositPlan;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.MemberRechargeContract;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRechargeModel implements MemberRechargeContract.Model {

    @Override
    public void getValidationInfo(int type, String condition, ValidationCallBack validationCallBack) {
        String path;
        String conditionParams;
        // Type 0 looks members up by mobile number and parses a list of members from the data key.
        // Any other value looks up a single member by its token.
        if(type==0){
            path = "pos/Member/getShopMemberByMobile";
            conditionParams = "mobile="+condition;
        }else{
            path = "pos/Member/getShopMemberByToken";
            conditionParams = "vipToken="+condition;
        }

        // The shop id is sent first, then the condition. Only mobile lookups add isNewSystem=1,
        // and token lookups pass an empty string in that slot.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {

            // Back fills this list and updateUI reads it. It starts empty, so a missing or
            // unparsable response reports failure.
            private List<VipMember> vipMembers = new ArrayList<>();
            @Override
            public void updateUI(int resultCode, String resultString ) {
                // Success needs at least one member. An empty list, for example a mobile number
                // with no match, goes to failure.
                if(vipMembers!=null&&vipMembers.size()>0){
                    validationCallBack.success(vipMembers);
                }else{
                    validationCallBack.failure();
                }
            }

            @Override
            public void back(JSONObject maps, String resultString) {
                if(maps!=null){
                    if(type == 0){
                        // A null parse result leaves the list untouched, and clearing before
                        // adding keeps only the latest parse.
                        List<VipMember> vips = VipMember.parseVips(maps,"data");
                        if(vips!=null){
                            vipMembers.clear();
                            vipMembers.addAll(vips);
                        }
                    }else{
                        VipMember vipMember = VipMember.parseVipInfo(maps);
                        if(vipMember!=null){
                            vipMembers.clear();
                            vipMembers.add(vipMember);
                        }
                    }


                }
            }
        }, path, "shopId=" + UserInfoManager.getInstance().getShopId(),
                conditionParams,type==0?"isNewSystem=1":"");
    }

    @Override
    public void sumbitRecharge(String rechargeType, VipMember vipMember, String rechargeValue, int paymodel, String scanInput, SumbitCallBack sumbitCallBack) {
        // Without a member no request is sent and sumbitCallBack is never called.
        if (vipMember==null){
            return;
        }
        final int memberId = vipMember.getVipId();
        final int memberType = vipMember.getMemberType();
        // The id parameter carries the member's own id only for memberType 1, and every other
        // member type sends 0; for example memberType 2 posts id=0.
        final int id = memberType==1?vipMember.getId():0;
        // The posted form sends type=2 as a fixed value, the pay model as payType, scanInput as
        // planId and rechargeType as tagId.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            // These fields start empty and false, so showResult receives empty strings rather than
            // null when the response lacks them.
            private String qrcode = "";
            private String serialId = "";
            private boolean success;
            private SimpleArrayMap<String, String> returnValues = new SimpleArrayMap<>();
            @Override
            public void updateUI(int resultCode, String resultString) {
                // paymodel comes from the request arguments, not from the response.
                sumbitCallBack.showResult(qrcode,serialId,paymodel, success, returnValues);
            }

            @Override
            public void back(JSONObject maps, String resultString) {
                try {
                    if(maps!=null){
                        // Success depends only on whether an amount key is present, not on its
                        // value. A response without amount is reported as failed even if it
                        // carries a qrcode or serialId.
                        if(maps.has("amount")){
                            success = true;
                        }
                        if (maps.has("qrcode")) {
                            qrcode = maps.getString("qrcode");
                        }
                        if (maps.has("serialId")) {
                            serialId = maps.getString("serialId");
                            // The serial id is also kept in the static CommonUtil.serialId, so
                            // code outside this callback can read it.
                            CommonUtil.serialId = serialId;
                        }
                        // Copies the receipt fields into returnValues for showResult. A
                        // JSONException at any step stops parsing and keeps whatever was set
                        // before it.
                        parseAddRechargeValues(maps,returnValues);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, "pos/Member/addRechargeRecord", "shopId=" +
                UserInfoManager.getInstance().getShopId(), "memberId=" + memberId,
                "operateAmount=" + rechargeValue + "",
                "type=2", "payType=" + paymodel,
                "planId=" + scanInput,
                "tagId=" + rechargeType,"memberType="+ memberType, "id="+id);

    }

    @Override
    public void requestMemberTagList(MemberTagCallBack memberTagCallBack) {
        CommonUtil.makeThreadGetForUIBase(new HttpCallBack() {


            // Stays null until back parses a data array, so onSuccess can receive null when
            // resultCode is 0 but no array was parsed.
            private List<VipMember.VipTag> vipTags;

            @Override
            public void updateUI(int resultCode, String resultString) {
                if(memberTagCallBack!=null){
                    // A non-zero resultCode reports a fixed failure message, and the server's
                    // resultString is not passed on.
                    if(resultCode == 0){
                        memberTagCallBack.onSuccess(vipTags);
                    }else {
                        memberTagCallBack.onFailure("请求失败");
                    }
                }
            }

            @Override
            public void back(JSONObject maps, String resultString) {
                // getJSONArray throws when data is not an array. The exception is only logged,
                // which leaves vipTags null.
                if(maps!=null&&maps.has("data")){
                    try {
                        vipTags = parseMemberTag(maps.getJSONArray("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "https://m.vipservice.example/", "api/MemberTag/getTag", "shopId="+UserInfoManager.getInstance().getShopId(),
                "flag=1");
    }

    @Override
    public void sendGetRecordRequest(String serialId, RecordCallBack recordCallBack) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {

            // Shared with updateUI. Keys are copied into it from the response by
            // parseAddRechargeValues.
            private SimpleArrayMap<String, String> returnValues = new SimpleArrayMap<>();
            @Override
            public void updateUI(int resultCode, String resultString) {
                if (resultCode == 0) {
                    // When data is present it is read as a boolean. parseBoolean gives true only
                    // for the text "true" in any letter case, so "false", "1" or any other text
                    // takes the branch with the fixed failure message.
                    if(returnValues.containsKey("data")){
                        if(Boolean.parseBoolean(returnValues.get("data"))){
                            recordCallBack.onSuccess(returnValues);
                        }else{
                            recordCallBack.onFailure("充值成功，但打印充值凭证失败！");
                        }
                    }else{
                        // Without a data key, success is reported only if at least one other
                        // receipt field was copied. An empty map with resultCode 0 triggers
                        // neither callback.
                        if(returnValues.size()>0){
                            recordCallBack.onSuccess(returnValues);
                        }
                    }
                } else {
                    // On a non-zero resultCode the server's resultString is passed through as the
                    // failure reason.
                    recordCallBack.onFailure(resultString);
                }
            }

            @Override
            public void back(JSONObject maps, String resultString) {
                try {
                    if(maps!=null){
                        // Any exception while copying is swallowed, so updateUI sees whatever keys
                        // were stored before it.
                        parseAddRechargeValues(maps,returnValues);
                    }
                } catch (Exception e) {}
            }

        }, "pos/Member/getRechargeRecord", "shopId=" +
                UserInfoManager.getInstance().getShopId(), "serialId=" + serialId);
    }

    @Override
    public void requestDepositPlanList(@NonNull DepositPlanListCall depositPlanListCall) {
        CommonUtil.makeThreadGetForUIBase(new HttpCallBack() {

            // Only a JSONException in back clears this flag. Plans parsed before the exception
            // stay in the lists but are not delivered, because updateUI then reports failure.
            boolean isTrue = true;
            List<DepositPlan> planListArrayListFixed = new ArrayList<>();
            List<DepositPlan> planListArrayListCustom = new ArrayList<>();
            @Override
            public void updateUI(int resultCode, String resultString) {
                // A non-zero resultCode passes the server's text through. With code 0, isTrue
                // alone decides between delivering the lists and the fixed parse-failure message.
                if(resultCode == 0){
                    if(isTrue) {
                        depositPlanListCall.getSuccess(planListArrayListFixed, planListArrayListCustom);
                    }else{
                        depositPlanListCall.getFailure("充值方案接口解析失败！！！");
                    }
                }else {
                    depositPlanListCall.getFailure(resultString);
                }
            }

            @Override
            public void back(JSONObject maps, String resultString) {
                try {
                    // A response without data leaves both lists empty and isTrue set, so with
                    // resultCode 0 getSuccess receives two empty lists.
                    if(maps!=null&&maps.has("data")){
                        JSONArray jsonArray = maps.getJSONArray("data");
                        if(jsonArray!=null){
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if(jsonObject!=null){
                                    DepositPlan depositPlan = new DepositPlan();

                                    if(jsonObject.has("id")){
                                        depositPlan.setId(jsonObject.getString("id"));
                                    }

                                    if(jsonObject.has("shopId")){
                                        depositPlan.setShopId(jsonObject.getString("shopId"));
                                    }

                                    if(jsonObject.has("name")){
                                        // Html.fromHtml turns markup and HTML entities in the name
                                        // into plain text; for example &amp; becomes &.
                                        depositPlan.setName(Html.fromHtml(jsonObject.getString("name")).toString());
                                    }

                                    if(jsonObject.has("sort")){
                                        depositPlan.setSort(jsonObject.getInt("sort"));
                                    }

                                    if(jsonObject.has("channel")){
                                        depositPlan.setChannel(jsonObject.getInt("channel"));
                                        // Plans with channel 1 are dropped here, before type is
                                        // read, so they reach neither list whatever their type.
                                        // For example {type:1, channel:1} is skipped, while
                                        // {type:1, channel:2} goes to the fixed list.
                                        if(depositPlan.getChannel()==1){
                                            continue;
                                        }
                                    }

                                    if(jsonObject.has("deposit")){
                                        depositPlan.setDeposit(jsonObject.getDouble("deposit"));
                                    }

                                    if(jsonObject.has("payment")){
                                        depositPlan.setPayment(jsonObject.getDouble("payment"));
                                    }

                                    if(jsonObject.has("giftAmount")){
                                        depositPlan.setGiftAmount(jsonObject.getDouble("giftAmount"));
                                    }

                                    if(jsonObject.has("giftPoint")){
                                        depositPlan.setGiftPoint(jsonObject.getInt("giftPoint"));
                                    }


                                    if(jsonObject.has("type")){
                                        depositPlan.setType(jsonObject.getInt("type"));
                                    }

                                    if(jsonObject.has("giftAmountRule")){
                                        depositPlan.setGiftAmountRule(jsonObject.getInt("giftAmountRule"));
                                    }

                                    if(jsonObject.has("giftPointRule")){
                                        depositPlan.setGiftPointRule(jsonObject.getInt("giftPointRule"));
                                    }

                                    if(jsonObject.has("depositRule")){
                                        depositPlan.setDepositRule(jsonObject.getInt("depositRule"));
                                    }

                                    if(jsonObject.has("createTime")){
                                        depositPlan.setCreateTime(jsonObject.getString("createTime"));
                                    }

                                    if(jsonObject.has("updateTime")){
                                        depositPlan.setUpdateTime(jsonObject.getString("updateTime"));
                                    }

                                    if(jsonObject.has("createUid")){
                                        depositPlan.setCreateUid(jsonObject.getString("createUid"));
                                    }

                                    if(jsonObject.has("updateUid")){
                                        depositPlan.setUpdateUid(jsonObject.getString("updateUid"));
                                    }

                                    if(jsonObject.has("couponNum")){
                                        depositPlan.setCouponNum(jsonObject.getInt("couponNum"));
                                    }

                                    if(jsonObject.has("couponIds")){
                                        // couponIds holds a JSON array encoded as a string. For a
                                        // JSON null, getString returns the text "null", which is
                                        // skipped so no coupon list is set. Malformed text throws
                                        // JSONException and fails the whole load.
                                        String couponIds = jsonObject.getString("couponIds");
                                        if(couponIds!=null&&!"null".equals(couponIds)){
                                            JSONArray jsonArray1 = new JSONArray(couponIds);
                                            // A fresh list per plan, so coupons never carry over
                                            // between plans.
                                            List<DepositPlan.PlanCoupon> planCoupons = new ArrayList<>();
                                            for(int j =0;j<jsonArray1.length();j++){
                                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                                if(jsonObject1!=null){
                                                    DepositPlan.PlanCoupon planCoupon = new DepositPlan.PlanCoupon();

                                                    if(jsonObject1.has("id")){
                                                        planCoupon.setId(jsonObject1.getString("id"));
                                                    }

                                                    if(jsonObject1.has("name")){
                                                        planCoupon.setName(Html.fromHtml(jsonObject1.getString("name")).toString());
                                                    }

                                                    if(jsonObject1.has("num")){
                                                        planCoupon.setNum(jsonObject1.getString("num"));
                                                    }

                                                    planCoupons.add(planCoupon);
                                                }
                                            }
                                            depositPlan.setCouponList(planCoupons);
                                        }
                                    }

                                    // Only type 1 counts as fixed. For example, type 0 or 2 goes
                                    // to the custom list, in response order.
                                    if(depositPlan.getType()==1)planListArrayListFixed.add(depositPlan);
                                    else planListArrayListCustom.add(depositPlan);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isTrue = false;
                }
            }
        }, "https://m.vipservice.example/", "api/depositPlan/getList", "shopId="+UserInfoManager.getInstance().getShopId());
    }


    /**
     * Builds one VipTag per array element and copies name and id when present. A null array
     * returns null and an empty array returns an empty list. An element that is not an object, or
     * an id that is not numeric, throws JSONException to the caller.
     */
    public List<VipMember.VipTag> parseMemberTag(JSONArray array) throws JSONException {
        if(array!=null){
            List<VipMember.VipTag>list = new ArrayList<>();
            for(int i=0;i<array.length();i++){
                JSONObject object = array.getJSONObject(i);

                // VipTag is an inner class, so each tag needs an enclosing VipMember instance,
                // created fresh here.
                VipMember.VipTag vipTag = new VipMember().new VipTag();
                if(object.has("name")){
                    vipTag.setName(object.getString("name"));
                }
                if(object.has("id")){
                    vipTag.setId(object.getInt("id"));
                }
                list.add(vipTag);
            }

            return list;
        }
        return null;
    }

    /**
     * Copies a fixed set of receipt keys from the response into returnValues as strings; getString
     * turns numbers into text, for example 100.5 becomes "100.5". put overwrites existing keys,
     * and keys missing from the response are left unchanged in the map, so a reused map keeps old
     * values. Both arguments must be non-null.
     */
    public void parseAddRechargeValues(JSONObject maps, SimpleArrayMap<String, String> returnValues) throws JSONException {
        if(maps.has("data")){
            returnValues.put("data",maps.getString("data"));
        }

        if(maps.has("operateAmount")){
            returnValues.put("operateAmount",maps.getString("operateAmount"));
        }

        if(maps.has("rechargeAmount")){
            returnValues.put("rechargeAmount",maps.getString("rechargeAmount"));
        }

        if(maps.has("operateGiftAmount")){
            returnValues.put("operateGiftAmount",maps.getString("operateGiftAmount"));
        }

        if(maps.has("operatePoint")){
            returnValues.put("operatePoint",maps.getString("operatePoint"));
        }

        if(maps.has("point")){
            returnValues.put("point",maps.getString("point"));
        }

        if(maps.has("amount")){
            returnValues.put("amount",maps.getString("amount"));
        }

        if(maps.has("giftAmount")){
            returnValues.put("giftAmount",maps.getString("giftAmount"));
        }

        if(maps.has("memberName")){
            returnValues.put("memberName",maps.getString("memberName"));
        }

        if(maps.has("memberMobile")){
            returnValues.put("memberMobile",maps.getString("memberMobile"));
        }

        if(maps.has("totalAmount")){
            returnValues.put("totalAmount",maps.getString("totalAmount"));
        }

        if(maps.has("payType")){
            returnValues.put("payType",maps.getString("payType"));
        }

        if(maps.has("shopName")){
            returnValues.put("shopName",maps.getString("shopName"));
        }

        if(maps.has("rechargeTime")){
            returnValues.put("rechargeTime",maps.getString("rechargeTime"));
        }
    }
}
