/*
 * Defines the member recharge screen as three cooperating interfaces. The Presenter takes user
 * actions such as a scan, a plan-list request or a recharge submit. The Model carries out each
 * request and reports back through one of its nested callback interfaces instead of a return
 * value, and the View receives the outcome. Only filterCustomData returns a result directly, so it
 * is the one Presenter call that can work without a Model round trip.
 */
package net.meldarix.app.shop.membertask;

import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.DepositPlan;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.membertask.bean.MemberTaskBean;

/**
 * 会员充值管理契约
 */
public interface MemberRechargeContract {


    /**
     * @description View层
     */
    interface View extends BaseView {

        void showOrRefresh(boolean isRefresh);
        void scannedRequestResult(MemberTaskBean memberTaskBean);
        void onQueryResult(MemberTaskBean memberTaskBean);
        void showNoMemberHint();

        /**
         * Both lists have the same two-list shape as DepositPlanListCall.getSuccess, so an
         * implementation can pass them straight through.
         */
        void setDepositData(List<DepositPlan> depositPlans, List<DepositPlan> newDatas);
        void printerRecord(SimpleArrayMap<String, String> simpleArrayMap);
        void showDialog(String title, String content, int errorCode);
        void setMemberTagAdapter(List<VipMember.VipTag> vipTagList);
        void optTagsFailure();
        void showMemberInfo(VipMember vipMember);
        void showValidationSuccess(List<VipMember> members);
        /**
         * Its isRecharge and record parameters mirror the tail of SumbitCallBack.showResult, while
         * showDialog mirrors the title, content and error code at its head.
         */
        void showRechargeResult(boolean isRecharge, SimpleArrayMap<String, String> record);
    }

    /**
     * @description 控制层
     */
    interface Presenter extends BasePresenter {
        void scannedRequest(MemberTaskBean memberTaskBean);
        void optDepositPlanList();
        void optMemberTagList();
        void optGetRecord(String depositId);
        void sendValidation(int valid_type, String value);
        List<DepositPlan> filterCustomData(String amount, List<DepositPlan> customData);
        /**
         * Unlike Model.sumbitRecharge, this takes a Button, so the Model never sees the pressed
         * control.
         */
        void sumbitCashBank(Button button, String paytype, VipMember vipMember, String price, int recharge_type, String pay_type);
    }

    /**
     * @description 模型层
     */
    interface Model {
        void requestDepositPlanList(@NonNull DepositPlanListCall callback);
        void sendGetRecordRequest(String depositId, RecordCallBack recordCallBack);
        void requestMemberTagList(final MemberTagCallBack vipTagListCallback);
        void getValidationInfo(int valid_type, String value, final ValidationCallBack callBack);
        void sumbitRecharge(String param, VipMember vipMember, String price, int recharge_type, String pay_type, SumbitCallBack callback);

        interface DepositPlanListCall {
            void getSuccess(List<DepositPlan> depositPlans, List<DepositPlan> newDatas);
            void getFailure(String failure);
        }

        interface RecordCallBack{

            void onSuccess(SimpleArrayMap<String, String> record);

            void onFailure(String failure);
        }

        interface MemberTagCallBack {
            void onSuccess(List<VipMember.VipTag> vipTagList);
            void onFailure(String failure);
        }

        interface ValidationCallBack {
            void success(List<VipMember> vipMemberList);
            void failure();
        }

        /**
         * A single method carries both the dialog fields and the recharge outcome, so success and
         * failure are told apart by its arguments rather than by separate methods.
         */
        interface SumbitCallBack {
            void showResult(String title, String object, int errorCode, boolean isRecharge, SimpleArrayMap<String, String> record);
        }

    }
}
