/*
 * Declares the member registration screen as View, Presenter and Model interfaces. The Presenter
 * asks the Model for a verification code and then for registration, and each answer comes back
 * through a nested callback. The View shows send state, per-field hints and the final result.
 */
package net.meldarix.app.shop.membertask;

import android.widget.EditText;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;

/**
 * 会员注册契约
 */
public interface MemberRegisterContract {


    /**
     * @description View层
     */
    interface View extends BaseView {

        void isSend(boolean isSend);
        void cancelTimer();
        void hintMessage(EditText editText, String hintStr);
        void registerSuccess();
        void registerError(String failure);

    }

    /**
     * @description 控制层
     */
    interface Presenter extends BasePresenter {
        void sendVerifiCationCode(String phone, EditText edittext);
        void sendRegisterMember(String name, int gender, String birthday, String phone, String code, EditText nameEdit, EditText phoneEdit, EditText codeEdit);

    }

    /**
     * @description 模型层
     */
    interface Model {
        void httpVerifiCationCode(String phone, VerifiCationCodeCallBack callBack);
        /**
         * Unlike Presenter.sendRegisterMember, this takes a token, so the presenter has to keep
         * one between calls; CodeToken is the callback in this contract that hands one back.
         */
        void httpRegisterMember(String name, int gender, String birthday, String phone, String code, String token, RegisterCallBack callBack);

        interface VerifiCationCodeCallBack {
            void CodeToken(String token);
            void hintMessage(String hintStr);
        }

        interface RegisterCallBack {
            void registerSuccess();
            void registerError(String failure);
        }

    }
}
