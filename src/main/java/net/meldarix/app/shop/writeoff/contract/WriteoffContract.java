/*
 * Declares the write-off contract: the view shows a result dialog, and the model redeems a code
 * string and reports back through ResultCallBack.
 */
package net.meldarix.app.shop.writeoff.contract;

import net.meldarix.app.shop.mvpbase.IModel;
import net.meldarix.app.shop.mvpbase.IView;

public interface WriteoffContract {

    interface ResultCallBack {
        void onResult(boolean isOk, String errorMsg);
    }

    interface View extends IView {
        void showDialog(boolean isOk, String msg);  //显示结果弹窗
    }

    interface Model extends IModel {
        void writeoffByCode(String code,ResultCallBack resultCallBack);    //根据券码核销
    }
}
