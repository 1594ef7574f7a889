/*
 * Mediates between the login view and the login and shop models: it sets the initial login mode,
 * runs login and routes the user afterward, and drives the update download. After a successful
 * login it looks at the cached shop info; with none the view opens shop selection, otherwise
 * permissions are fetched and the user goes to petty cash or the table screen. Every callback
 * checks mLoginView because removeView() sets it to null, so results arriving after the view is
 * gone are dropped.
 */
package net.meldarix.app.shop.logintask;

import android.os.Handler;

import java.io.File;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopContract;
import net.meldarix.app.shop.selectshoptask.SelectShopModle;
import net.meldarix.app.shop.utils.CommonUtil;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View mLoginView;

    private LoginModle mLoginModle;

    private SelectShopModle mSelectShopModle;

    /**
     * Bound to the looper of the thread that constructs the presenter.
     */
    private Handler mHandler;

    /**
     * apkfile, fileName and appurl are read by openOrDownApk, so they must be set before it runs;
     * apkfile must be non-null.
     */
    private File apkfile;
    private String fileName;
    private String appurl;

    public LoginPresenter(LoginContract.View loginView) {
        mLoginView = loginView;
        mLoginModle = new LoginModle();
        mSelectShopModle = new SelectShopModle();
        mHandler = new Handler();
    }

    @Override
    public void start() {
        if (mLoginView != null) {
            //初始化加载一种登录模式
            if (UserInfoManager.getInstance().isFastLoginMode()) {
                mLoginView.loginMode(R.id.tv_fast_mode);
            } else {
                mLoginView.loginMode(R.id.tv_table_mode);
            }
        }
    }

    @Override
    public void removeView() {
        mLoginView = null;
    }

    @Override
    public void checkVersion() {
        if (mLoginView != null) {
            mLoginView.showLoadDialog(R.string.str_check_update);
        }
    }

    @Override
    public void openOrDownApk() {
        if (apkfile.exists()) {
            // deleteOnExit only schedules removal when the VM exits; the old file is not deleted
            // at this point.
            apkfile.deleteOnExit();
        }
        if (mLoginModle != null) {
            mLoginModle.downLoadApk(fileName, appurl, new LoginContract.Modle.DownLoadApkCallBack() {
                @Override
                public void onPreExecute() {
                    if (mLoginView != null) {
                        mLoginView.prePopStyle();
                    }
                }

                @Override
                public void onPostExecute() {
                    if (mLoginView != null) {
                        mLoginView.dismissPop();
                        // Opens the apkfile field, while the task writes
                        // /sdcard/update/<fileName>, so both must name the same file.
                        mLoginView.openFile(apkfile);
                    }
                }

                @Override
                public void onProgressUpdate(Integer values) {
                    if (mLoginView != null) {
                        mLoginView.onProgressUpdate(values);
                    }
                }
            });
        }
    }

    @Override
    public void login(String mobile,final String pwd) {
        if (mLoginModle != null) {
            if (mLoginView != null) {
                mLoginView.showLoadDialog(R.string.str_login_ing);
            }

            mLoginModle.requestLogin(mobile, pwd, new LoginContract.Modle.LoginCallBack() {
                @Override
                public void success() {
                    // No cached shop after login means the user must pick one before any
                    // permissions can be fetched.
                    if (UserInfoManager.getInstance().getmShopInfo() == null) {//没有门店信息则选择门店
                        if (mLoginView != null) {
                            mLoginView.dismissLoadDialog();
                            mLoginView.goToActivity(SelectShopActivity.class);
                        }
                    } else {
                        //获取权限，存储权限
                        if (mLoginView != null) {
                            mLoginView.dismissLoadDialog();
                        }
                        // The load dialog is dismissed first because optAuth navigates away
                        // without touching it.
                        optAuth();
                    }
                }

                @Override
                public void failure(String error) {
                    if (mLoginView != null) {
                        mLoginView.dismissLoadDialog();
                        mLoginView.loginFailStyle(error);
                    }
                }
            });
        }
    }

    /**
     * 获取权限
     */
    public void optAuth() {
        // An auth type of 2 goes to the petty cash screen; every other value goes to
        // TableActivity.
        mSelectShopModle.getAuth(new SelectShopContract.GetAuthResult() {
            @Override
            public void onResult(int type) {
                if (mLoginView != null) {
                    //根据auth判断跳转那个主页面
                    if (type == 2) {//跳转备用金界面
                        mLoginView.gotoPettyCashActivity();
                    } else {
                        if (mLoginView != null) {
                            mLoginView.goToActivity(TableActivity.class);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setLoginMode(int loginModle) {
        // Only a mode of 1 stores "1"; any other value stores "0".
        if (loginModle == 1) {
            CommonUtil.saveSharedPreferences("login_mode", "1");
        } else {
            CommonUtil.saveSharedPreferences("login_mode", "0");
        }
    }
}
