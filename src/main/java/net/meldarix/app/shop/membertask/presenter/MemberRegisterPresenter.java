/*
 * Presenter for member registration that checks the form input, requests an SMS verification code,
 * and sends the registration through a MemberRegisterModel to a MemberRegisterContract.View. The
 * token returned by the code request is kept in codeToken and sent again with the registration.
 * When UserInfoManager says registration validation is on, registering requires that token and an
 * entered code, so sendVerifiCationCode must succeed first. After removeView, checkNoNull makes
 * both public actions do nothing.
 */
package net.meldarix.app.shop.membertask.presenter;

import android.widget.EditText;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.MemberRegisterContract;
import net.meldarix.app.shop.membertask.model.MemberRegisterModel;
import net.meldarix.app.shop.utils.CommonUtil;

public class MemberRegisterPresenter implements MemberRegisterContract.Presenter {

    /**
     * Starts empty, so with validation on, registering is refused until the code callback supplies
     * a token.
     */
    private String codeToken = "";

    private MemberRegisterContract.View mRegisterView;
    private MemberRegisterModel mRegisterModel;

    public MemberRegisterPresenter(MemberRegisterContract.View registerView) {
        this.mRegisterView = registerView;
        this.mRegisterModel = new MemberRegisterModel();
    }

    @Override
    public void start() {

    }

    @Override
    public void removeView() {
        // Clearing the model as well makes checkNoNull false, so later calls do nothing.
        mRegisterView = null;
        mRegisterModel = null;
    }

    @Override
    public void sendVerifiCationCode(final String phoneContent, EditText etPhoneNumber) {
        if (checkNoNull()) {
            if (phoneContent == null) {
                mRegisterView.isSend(false);
                mRegisterView.hintMessage(etPhoneNumber, "请输入手机号");
                return;
            } else if (!CommonUtil.isMobileNO(phoneContent)) {
                mRegisterView.isSend(false);
                mRegisterView.hintMessage(etPhoneNumber, "手机号不正确");
                return;
            }

            mRegisterView.isSend(true);

            mRegisterModel.httpVerifiCationCode(phoneContent, new MemberRegisterContract.Model.VerifiCationCodeCallBack() {
                @Override
                public void CodeToken(String token) {
                    codeToken = token;
                }

                @Override
                public void hintMessage(String str) {
                    if (mRegisterView == null) {
                        return;
                    }
                    // A non-empty message from the model stops the view's countdown and shows the
                    // text without a target field.
                    if (str != null && str.length() > 0) {
                        mRegisterView.cancelTimer();
                        mRegisterView.hintMessage(null, str);
                    }
                }
            });
        }
    }

    @Override
    public void sendRegisterMember(String phone, int sex, String name, String verifiCationCode,
                                   String remark, EditText etPhoneNumber, EditText etVerifiCationCode,
                                   EditText etMemberName) {
        if (checkNoNull()) {

            // Checks run in a fixed order (token, phone present, phone format, code, name), and
            // only the first failure is shown.
            if (UserInfoManager.getInstance().getRegisterValidate()) {
                if (codeToken == null || codeToken.length() <= 0) {
                    mRegisterView.hintMessage(etVerifiCationCode, "请先发送验证码");
                    return;
                }
            }

            if (phone == null) {
                mRegisterView.hintMessage(etPhoneNumber, "请输入手机号");
                return;
            }
            if (!CommonUtil.isMobileNO(phone)) {
                mRegisterView.hintMessage(etPhoneNumber, "手机号不正确");
                return;
            }


            if (UserInfoManager.getInstance().getRegisterValidate()) {
                if (verifiCationCode == null || verifiCationCode.length() <= 0) {
                    mRegisterView.hintMessage(etVerifiCationCode, "请输入验证码");
                    return;
                }
            }

            if (name == null || name.length() <= 0) {
                mRegisterView.hintMessage(etMemberName, "请输入姓名");
                return;
            }

            mRegisterView.showLoadDialog(R.string.loading);
            // codeToken is passed along as it is, which is still the empty string when validation
            // is off and no code was requested.
            mRegisterModel.httpRegisterMember(phone, sex, name, verifiCationCode, remark, codeToken, new MemberRegisterContract.Model.RegisterCallBack() {

                @Override
                public void registerError(String errorMessage) {
                    if(mRegisterView == null){
                        return;
                    }
                    mRegisterView.dismissLoadDialog();
                    mRegisterView.registerError(errorMessage);
                }

                @Override
                public void registerSuccess() {
                    if(mRegisterView == null){
                        return;
                    }
                    mRegisterView.dismissLoadDialog();
                    mRegisterView.registerSuccess();
                }
            });
        }
    }

    /**
     * True only while both the view and the model are still attached.
     */
    private boolean checkNoNull() {
        return this.mRegisterView != null && this.mRegisterModel != null;
    }

}
