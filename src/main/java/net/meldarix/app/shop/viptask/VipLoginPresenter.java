/*
 * Sits between the login view and VipLoginModel. It checks the phone number and code, calls the
 * matching model request, and turns the model callbacks into view calls or toasts. Scan login
 * passes results on with isScanning true, and code verification passes them with false. Only code
 * verification shows a loading dialog. removeView clears both references, after which callbacks no
 * longer reach the view.
 */
package net.meldarix.app.shop.viptask;

import android.view.View;
import android.widget.EditText;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

public class VipLoginPresenter implements VipLoginContract.Presenter {

    private VipLoginContract.View mVipLoginView;
    private VipLoginModel mVipLoginModel;

    public VipLoginPresenter(VipLoginContract.View baseView) {
        mVipLoginView = baseView;
        mVipLoginModel = new VipLoginModel();
    }

    /**
     * Makes no input checks and shows no loading dialog. A failure with an empty reason is silent.
     */
    @Override
    public void scanCodeLogin(String vipToken) {
        if (mVipLoginModel != null) {
            mVipLoginModel.httpScanCode(vipToken, new VipLoginContract.Model.ScanCodeCallBack() {
                @Override
                public void onSuccess(List<VipMember> vipMembers) {
                    if (mVipLoginView != null) {
                        mVipLoginView.onVerificationSuccess(true, vipMembers);
                    }
                }

                @Override
                public void onFailure(String reason) {
                    if (reason != null && reason.length() > 0) {
                        CommonUtil.showToast(reason);
                    }
                }
            });
        }
    }

    @Override
    public void sendVerificationCode(String phone, EditText mMreturnPhoneEdit) {
        // phone must be non-null. An empty or badly formed number stops here with a toast and
        // focus on the field, before any request is sent.
        if (phone.length() <= 0) {
            CommonUtil.showToast(R.string.menber_phone_null);
            setFocuse(mMreturnPhoneEdit);
            return;
        }
        if (!CommonUtil.isMobileNO(phone)) {
            CommonUtil.showToast(R.string.menber_phone_incurrent);
            setFocuse(mMreturnPhoneEdit);
            return;
        }

        if (mVipLoginModel != null) {
            mVipLoginModel.httpVerificationCode(phone, new VipLoginContract.Model.VerificationCodeCallBack() {
                @Override
                public void onSuccess(String codeToken) {
                    if (mVipLoginView != null) {
                        mVipLoginView.onVerificationCodeSuccess(codeToken);
                    }
                }

                @Override
                public void onFailure(String reason) {
                    if (reason != null && reason.length() > 0) {
                        CommonUtil.showToast(reason);
                    }
                }
            });
        }
    }

    @Override
    public void verificationCode(String phone, boolean verification, String code, String codeToken, EditText mMreturnPhoneEdit) {
        // When getLoginValidate() is true, a code is required: the call stops if the verification
        // flag is false and, further down, if the code is empty. When it is false, both checks are
        // skipped and code may be null.
        if (UserInfoManager.getInstance().getLoginValidate() && !verification) {
            CommonUtil.showToast(R.string.menber_code_no);
            return;
        }
        if (phone.length() <= 0) {
            CommonUtil.showToast(R.string.menber_phone_null);
            setFocuse(mMreturnPhoneEdit);
            return;
        }
        if (!CommonUtil.isMobileNO(phone)) {
            CommonUtil.showToast(R.string.menber_phone_incurrent);
            setFocuse(mMreturnPhoneEdit);
            return;
        }
        if (UserInfoManager.getInstance().getLoginValidate() && (code == null || code.length() <= 0)) {
            CommonUtil.showToast(R.string.menber_code_null);
            setFocuse(mMreturnPhoneEdit);
            return;
        }
        // The dialog opened here is dismissed in both the success and the failure callback.
        if (mVipLoginView != null) {
            mVipLoginView.showLoadDialog(R.string.loading);
        }
        if (mVipLoginModel != null) {
            mVipLoginModel.httpVerification(phone, code, codeToken, new VipLoginContract.Model.VerificationCallBack() {
                @Override
                public void onSuccess(List<VipMember> vipMembers) {
                    if (mVipLoginView != null) {
                        mVipLoginView.dismissLoadDialog();
                        mVipLoginView.onVerificationSuccess(false, vipMembers);
                    }
                }

                @Override
                public void onFailure(String reason) {
                    if (mVipLoginView != null) {
                        mVipLoginView.dismissLoadDialog();
                    }
                    if (reason != null && reason.length() > 0) {
                        CommonUtil.showToast(reason);
                    }
                }
            });
        }
    }

    private void setFocuse(View view) {
        // The view is made focusable first because requestFocus does nothing on a view that cannot
        // take focus.
        view.setFocusable(true);
        view.requestFocus();
    }

    @Override
    public void removeView() {
        // After this, callbacks still in flight skip the view because they null-check it. Later
        // calls find no model and send no request, though sendVerificationCode still validates the
        // phone.
        mVipLoginView = null;
        mVipLoginModel = null;
    }

    @Override
    public void start() {

    }
}
