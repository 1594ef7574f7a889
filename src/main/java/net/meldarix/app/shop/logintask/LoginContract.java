/*
 * Declares the login contract in three parts: View, implemented by LoginActivity, shows results;
 * Presenter takes user actions; Modle does the login, version and download requests. Modle reports
 * back through its nested callback interfaces, and the presenter relays those results to the View.
 */
package net.meldarix.app.shop.logintask;

import java.io.File;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;

public interface LoginContract {

    interface View extends BaseView {
        //切换登录模式
        void loginMode(int type);

        // 登录失败
        void loginFailStyle(String msg);

        void showUpdateDialog(UpdateInfo updateInfo);

        void dismissPop();

        void openFile(File filename);

        void prePopStyle();

        void onProgressUpdate(Integer progress);

        void gotoPettyCashActivity();

        /**
         * LoginActivity acts only on SelectShopActivity and TableActivity here and ignores any
         * other class.
         */
        void goToActivity(Class cls);

        void finishActivity();
    }

    interface Presenter extends BasePresenter {
        void login(String phone, String pwd);

        void checkVersion();

        void openOrDownApk();

        //0 桌台模式
        //1 快速模式
        void setLoginMode(int mode);
    }

    interface Modle {
        /**
         * Exactly one of success or failure(msg) reports the login outcome.
         */
        void requestLogin(String phone, String pwd, LoginCallBack callBack);

        void requestVersion(VersionCallBack callBack);

        /**
         * Download progress comes back as whole Integer values through DownLoadApkCallBack.
         */
        void downLoadApk(String path, String filename, DownLoadApkCallBack callBack);

        interface DownLoadApkCallBack {
            void onPreExecute();

            void onProgressUpdate(Integer progress);

            void onPostExecute();
        }

        interface LoginCallBack {
            void success();

            void failure(String msg);
        }

        interface VersionCallBack {
            void backVersionInfo(UpdateInfo info);

            void failure();
        }
    }
}
