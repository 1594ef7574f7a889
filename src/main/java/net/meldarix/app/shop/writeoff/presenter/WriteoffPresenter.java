/*
 * Connects the write-off model and view: it passes a code to the model and shows the model's
 * result as a dialog on the view.
 */
package net.meldarix.app.shop.writeoff.presenter;

import net.meldarix.app.shop.mvpbase.BasePresenter;
import net.meldarix.app.shop.writeoff.contract.WriteoffContract;

public class WriteoffPresenter extends BasePresenter<WriteoffContract.Model, WriteoffContract.View> {

    public WriteoffPresenter(WriteoffContract.Model model, WriteoffContract.View baseView) {
        super(model, baseView);
    }

    public void writeoffByCode(String code){
        // mModel and mView come from BasePresenter. When either is null, the request or the result
        // dialog is silently skipped.
        if(mModel != null){
            mModel.writeoffByCode(code, new WriteoffContract.ResultCallBack() {
                @Override
                public void onResult(boolean isOk, String errorMsg) {
                    if(mView != null){
                        mView.showDialog(isOk,errorMsg);
                    }
                }
            });
        }
    }
}
