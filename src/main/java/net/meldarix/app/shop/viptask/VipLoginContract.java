/*
 * Declares the view, presenter and model roles of the member login screen. The presenter checks
 * input and calls the model, the model answers through one of three success/failure callback
 * pairs, and the presenter hands results to the view.
 */
package net.meldarix.app.shop.viptask;

import android.widget.EditText;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.VipMember;

public interface VipLoginContract {

    interface View extends BaseView {
        /**
         * isScanning is true when the presenter got the list from a scanned token and false when
         * it came from phone code verification.
         */
        void onVerificationSuccess(boolean isScanning, List<VipMember> vipMembers);
        void onVerificationCodeSuccess(String codeToken);
    }

    interface Presenter extends BasePresenter {
        void scanCodeLogin(String vipToken);
        /**
         * The EditText is given focus when the phone number fails validation.
         */
        void sendVerificationCode(String phone, EditText editText);
        void verificationCode(String phone, boolean verification, String code, String codeToken, EditText editText);
    }

    interface Model {
        interface VerificationCallBack {
            void onSuccess(List<VipMember> vipMembers);
            void onFailure(String reason);
        }
        interface VerificationCodeCallBack {
            void onSuccess(String codeToken);
            void onFailure(String reason);
        }
        interface ScanCodeCallBack {
            void onSuccess(List<VipMember> vipMembers);
            void onFailure(String reason);
        }

        void httpVerification(String phone, String code, String token, VerificationCallBack callBack);
        void httpVerificationCode(String phone, VerificationCodeCallBack callBack);
        void httpScanCode(String vipToken, ScanCodeCallBack callBack);
    }

}
