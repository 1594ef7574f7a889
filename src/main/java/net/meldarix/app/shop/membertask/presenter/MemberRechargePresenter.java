/*
 * Presenter for the member recharge screen that sends requests through a MemberRechargeModel or
 * through CommonUtil HTTP helpers and pushes the results to a MemberRechargeContract.View. Every
 * callback checks the view reference first, because removeView can clear it while a request is
 * still running. A scanned payment is done in two steps: scannedRequest stores the returned
 * serialId on the MemberTaskBean, and queryPayResult then polls with that serialId once a second
 * until stopTimer is called. filterCustomData and merageMemberTag are local helpers that filter
 * deposit plans by an entered amount and mark member tags as selected by default.
 */
package net.meldarix.app.shop.membertask.presenter;

import android.widget.Button;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.DepositPlan;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.MemberRechargeContract;
import net.meldarix.app.shop.membertask.bean.MemberTaskBean;
import net.meldarix.app.shop.membertask.model.MemberRechargeModel;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRechargePresenter implements MemberRechargeContract.Presenter {

    /**
     * Polling timer, replaced by each queryPayResult call and cancelled by stopTimer.
     */
    Timer timer = new Timer();

    /**
     * Becomes null after removeView, so it is checked before use in callbacks.
     */
    private MemberRechargeContract.View memberRechargeView;
    private MemberRechargeModel memberRechargeModel;

    /**
     * Last tag list received in optMemberTagList's success callback; it stays null until then and
     * can be set to null by that callback.
     */
    private List<VipMember.VipTag> vipTagList;

    public MemberRechargePresenter(MemberRechargeContract.View memberRechargeView) {
        this.memberRechargeView = memberRechargeView;
        memberRechargeModel = new MemberRechargeModel();

    }

    public List<VipMember.VipTag> getVipTagList() {
        return vipTagList;
    }

    @Override
    public void optDepositPlanList() {

        if (this.memberRechargeView != null) {
            this.memberRechargeView.showLoadDialog(R.string.neting);
        }

        if (this.memberRechargeModel != null) {
            this.memberRechargeModel.requestDepositPlanList(new MemberRechargeContract.Model.DepositPlanListCall() {
                @Override
                public void getSuccess(List<DepositPlan> depositPlans, List<DepositPlan> tagPlans) {
                    if (MemberRechargePresenter.this.memberRechargeView != null) {
                        MemberRechargePresenter.this.memberRechargeView.setDepositData(depositPlans,tagPlans);
                        MemberRechargePresenter.this.memberRechargeView.dismissLoadDialog();
                        MemberRechargePresenter.this.memberRechargeView.showOrRefresh(true);
                    }
                }

                @Override
                public void getFailure(String error) {
                    if (MemberRechargePresenter.this.memberRechargeView != null) {
                        MemberRechargePresenter.this.memberRechargeView.dismissLoadDialog();
                        MemberRechargePresenter.this.memberRechargeView.showOrRefresh(false);
                    }
                }
            });
        }

    }

    @Override
    public void start() {

    }

    @Override
    public void removeView() {
        // Only the view is dropped; the model is kept, so callbacks of pending requests still run
        // but skip the view.
        memberRechargeView = null;
    }

    @Override
    public void sendValidation(int validateType, String number) {

        if (memberRechargeView != null) {
            memberRechargeView.showLoadDialog(R.string.neting);
            memberRechargeModel.getValidationInfo(validateType, number, new MemberRechargeContract.Model.ValidationCallBack() {
                @Override
                public void success(List<VipMember> vipInfo) {
                    if (memberRechargeView != null) {
                        memberRechargeView.dismissLoadDialog();
                        memberRechargeView.showValidationSuccess(vipInfo);
                    }
                    CommonUtil.showToast(R.string.str_member_success);
                }

                @Override
                public void failure() {
                    if (memberRechargeView != null) {
                        memberRechargeView.dismissLoadDialog();
                        memberRechargeView.showNoMemberHint();
                    }
                    CommonUtil.showToast(R.string.str_menber_err);
                }
            });
        }
    }


    @Override
    public void sumbitCashBank(final Button button, String authCode, VipMember vipMember, String tagId, int type, String depositType) {
        if (memberRechargeModel != null) {

            // The button stays disabled until the submit callback arrives, and it is re-enabled
            // even when the view has been detached meanwhile.
            button.setEnabled(false);

            memberRechargeView.showLoadDialog(R.string.neting);

            memberRechargeModel.sumbitRecharge(authCode, vipMember, tagId, type, depositType, new MemberRechargeContract.Model.SumbitCallBack() {
                @Override
                public void showResult(String title, String content, int code, boolean isSuccess, SimpleArrayMap<String, String> record) {
                    button.setEnabled(true);
                    if (memberRechargeView == null) {
                        return;
                    }
                    memberRechargeView.dismissLoadDialog();
                    // Result codes 3, 4, 6, 7, 23 to 28, 39 and 40 are shown as a dialog with the
                    // server's title and content; any other code shows the recharge result using
                    // isSuccess and the record map.
                    if(code == 3 || code == 4 || code == 6 || code == 7 || code == 23 || code == 24 || code == 26 || code == 25
                            || code == 28 || code == 27 || code == 40 || code == 39){
                        memberRechargeView.showDialog(title,content,code);
                    }else {
                        memberRechargeView.showRechargeResult(isSuccess, record);
                    }
                }
            });
        }

    }

    /**
     * 发送扫码支付请求
     */
    @Override
    public void scannedRequest(final MemberTaskBean bean) {

        // Stays 0 unless payType is 1, in which case the member's getId() is sent as the "id"
        // parameter.
        int rechargeType = 0;

        int payType = bean.getPayType();

        if (payType== 1) {
            rechargeType = bean.getmVipMember().getId();
        }

        // Each request parameter is built as a ready "key=value" string and passed to
        // makeThreadPostForUI after the endpoint path.
        final String paramUrl =  "shopId=" + UserInfoManager.getInstance().getShopId();
        final String paramUrlMemberId = "memberId=" + bean.getmVipMember().getVipId();
        final String type = "type=2";
        final String paramPayType = "payType=" + bean.getPayType();
        // Sends planId=0 when no deposit plan is chosen, for example a plain amount entry.
        final String planId ="planId=" + (bean.getmDepositPlan() != null ? bean.getmDepositPlan().getId() : "0");
        final String tagId = "tagId=" + bean.getTagIds();
        final String memberType = "memberType=" + bean.getmVipMember().getMemberType();
        final String payTypeTV = "id=" + rechargeType;
        final String authCode = "authCode=" + bean.getAuthCode();
        final String operateAmount = "operateAmount=" + bean.getAmount();
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject dataJson, String message) {
                // Stores the serialId that queryPayResult later sends. If the key is missing, the
                // JSONException is printed and the bean keeps its previous serialId.
                if (dataJson != null){
                    try {
                        bean.setSerialId(dataJson.getString("serialId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateUI(int result, String s) {
                // The server message is stored on the same bean that is handed back to the view,
                // so the view reads the serialId and the message from one object.
                bean.setMessage(s);
                if (memberRechargeView != null) {
                    memberRechargeView.scannedRequestResult(bean);
                }
            }
        }, "pos/Member/addRechargeRecord", paramUrl, paramUrlMemberId,
                type,paramPayType,
                planId,tagId, memberType
                , payTypeTV,
                authCode, operateAmount
        );

    }

    /**
     * 每秒轮询查询支付结果
     */
    public void queryPayResult(final MemberTaskBean bean) {

         // The first query runs at once and then repeats every 1000 ms. Each tick reads
         // bean.getSerialId() again, so the serialId must already be set by scannedRequest.
         timer = new Timer();
         timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CommonUtil.makeThreadGetForUI(new HttpCallBack() {
                    @Override
                    public void back(JSONObject dataJson, String message) {
                        if(dataJson != null){
                            try {
                                // The polled status is kept on the bean, and the view reads it in
                                // onQueryResult.
                                bean.setStatus(dataJson.getString("status"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void updateUI(int result, String s) {
                        bean.setMessage(s);
                        // The view may already be detached, so the result is only delivered when
                        // it is attached.
                        if (memberRechargeView != null) {
                            memberRechargeView.onQueryResult(bean);
                        }
                    }
                }, "pos/Member/query","shopId=" + UserInfoManager.getInstance().getShopId(),
                        "serialId=" + bean.getSerialId(),
                        "payType=" + bean.getPayType(),
                        "selectType=0");

            }
        },0,1000);

    }

    /**
     * Cancelling stops future ticks of the current timer. A cancelled Timer cannot be scheduled
     * again, which is why queryPayResult creates a new one.
     */
    public void stopTimer() {
        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    public void optGetRecord(String printerRecord) {
        if (memberRechargeModel != null) {
            memberRechargeModel.sendGetRecordRequest(printerRecord, new MemberRechargeContract.Model.RecordCallBack() {

                @Override
                public void onSuccess(SimpleArrayMap<String, String> recordSaveMap) {
                    if (memberRechargeView != null) {
                        memberRechargeView.printerRecord(recordSaveMap);
                    }
                }

                @Override
                public void onFailure(String errorInfo) {
                    CommonUtil.showToast(errorInfo);
                }
            });
        }

    }

    /**
     * 过滤客户自定义数据
     */
    @Override
    public List<DepositPlan> filterCustomData(String content, List<DepositPlan> depositPlanList) {
        // Input that does not parse as a number leaves payAmount at 0, and the plans are then
        // filtered against 0.
        double payAmount = 0;
        try {
            payAmount = Double.parseDouble(content);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        List<DepositPlan> filterCustomDepositPlanList = new ArrayList<>();
        for (int i = 0; depositPlanList != null && i < depositPlanList.size(); i++) {
            DepositPlan depositPlan =  depositPlanList.get(i);
            // Plans of type 1 are never returned, and neither are plans whose deposit rule is not
            // 1 to 4.
            if (depositPlan.getType() != 1) {   //类型为1的不添加到过滤结果集
                switch (depositPlan.getDepositRule()) {
                    // Range rule: the amount must lie within deposit and payment inclusive, e.g.
                    // deposit 100, payment 200 and amount 150 match, while amount 250 does not.
                    case 2: //充值规则为储值范围
                        if (depositPlan.getDeposit() <= payAmount && depositPlan.getPayment() >= payAmount) {
                            filterCustomDepositPlanList.add(depositPlan);
                            break;
                        }
                        break;
                    case 4: //最大储值
                        // Maximum rule: deposit 500 matches any amount up to 500.
                        if (depositPlan.getDeposit() >= payAmount) {
                            filterCustomDepositPlanList.add(depositPlan);
                            break;
                        }
                        break;
                    case 3: //最小储值
                        // Minimum rule: deposit 100 matches an amount of 100 or more.
                        if (depositPlan.getDeposit() <= payAmount) {
                            filterCustomDepositPlanList.add(depositPlan);
                            break;
                        }
                        break;
                    case 1:     //储值数量
                        // Exact rule, comparing doubles with ==, so 100 matches "100" or "100.0"
                        // but not 100.01.
                        if (depositPlan.getDeposit() == payAmount) {
                            filterCustomDepositPlanList.add(depositPlan);
                            break;
                        }
                        break;
                }
            }
        }
        return filterCustomDepositPlanList;
    }

    @Override
    public void optMemberTagList() {
        memberRechargeModel.requestMemberTagList(new MemberRechargeContract.Model.MemberTagCallBack() {
            @Override
            public void onSuccess(List<VipMember.VipTag> tagList) {
                // The field is updated even when tagList is null, but the view adapter is only set
                // for a non-null list.
                vipTagList = tagList;
                if(tagList != null && memberRechargeView != null){
                    memberRechargeView.setMemberTagAdapter(tagList);
                }
            }

            @Override
            public void onFailure(String error) {
                CommonUtil.showToast(error);
                if (memberRechargeView != null) {
                    memberRechargeView.optTagsFailure();
                }
            }
        });
    }

    /**
     * Changes the given list in place and returns it: all flags are first cleared, then each tag
     * whose id equals the id of any tag in srcTtagList is marked as selected by default. For
     * example, list ids [1,2,3] and source ids [2] leave only tag 2 marked. A null list returns
     * null.
     */
    public List<VipMember.VipTag> merageMemberTag(List<VipMember.VipTag> list,List<VipMember.VipTag> srcTtagList){
        initVipMember(list);
        if(srcTtagList != null && srcTtagList.size() != 0){
            if(list != null){
                for(int index = 0; index < list.size() ; index++){
                    VipMember.VipTag vipTag = list.get(index);
                    for (int i = 0 ; i < srcTtagList.size(); i++ ){
                        VipMember.VipTag filterVipTag = srcTtagList.get(i);
                        if(vipTag.getId() == filterVipTag.getId()){
                            vipTag.setDefaultSelected(true);
                        }
                    }

                }
            }

        }

        return list;
    }

    /**
     * Clears both the selected and the default-selected flag on every tag; a null list does
     * nothing.
     */
    private void initVipMember(List<VipMember.VipTag> list){

        for(int position = 0; list != null && position < list.size() ; position ++){
            VipMember.VipTag vipTag = list.get(position);
            vipTag.setSelected(false);
            vipTag.setDefaultSelected(false);
        }

    }
}
