/*
 * Loads delivery orders for the take-out screen, either by type and time range or by searching one
 * order number, and pushes the results to the view. Each request first checks that the view and
 * model are still attached, then calls TakeOutModel with a callback. That callback refills the
 * single list this presenter owns before passing it to refreshAdapter. getDeliveryOrders hands out
 * that same list, so its contents change whenever a callback arrives.
 */
package net.meldarix.app.shop.takeouttask.presenter;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.DeliveryOrders;
import net.meldarix.app.shop.takeouttask.TakeOutContract;
import net.meldarix.app.shop.takeouttask.TakeOutModel;

public class DeliveryPresenter implements TakeOutContract.Presenter {

    private TakeOutContract.View mDeliveryView;
    private TakeOutModel mTakeOutModel;
    /**
     * One result list is shared by both request kinds. Each callback clears it first, so it holds
     * only the latest response.
     */
    private List<DeliveryOrders> mDeliveryOrderses;

    public DeliveryPresenter(TakeOutContract.View view) {
        mDeliveryOrderses = new ArrayList<>();
        this.mDeliveryView = view;
        mTakeOutModel = new TakeOutModel();
    }

    @Override
    public void removeView() {
        // Once these are null, checkNoNull turns every later request into a no-op. Callbacks that
        // arrive after this skip the view.
        mDeliveryView = null;
        mTakeOutModel = null;
    }

    @Override
    public void start() {

    }

    @Override
    public void requestData(int type, long sTime, long eTime) {
        if (checkNoNull()) {
            // The dialog is dismissed in deliveryDatas once the refreshed list has been handed to
            // the view.
            mDeliveryView.showLoadDialog(R.string.loading);
            mTakeOutModel.httpRequest(type, sTime, eTime, new TakeOutContract.Model.RequestCallBack() {
                @Override
                public void deliveryDatas(List<DeliveryOrders> orders) {
                    // The list is cleared and refilled before the view check, so getDeliveryOrders
                    // reflects the response even after removeView. A null response leaves it
                    // empty.
                    mDeliveryOrderses.clear();
                    if (orders != null) {
                        mDeliveryOrderses.addAll(orders);
                    }
                    if (mDeliveryView == null) {
                        return;
                    }
                    mDeliveryView.refreshAdapter(mDeliveryOrderses);
                    mDeliveryView.dismissLoadDialog();
                }

                @Override
                public void hintMessage(String message) {
                    if (mDeliveryView != null) {
                        mDeliveryView.hintMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public void searchOrders(final EditText editText) {
        // A null field returns silently, before any prompt reaches the view.
        if (editText == null) {
            return;
        }
        if (checkNoNull()) {
            // Empty or whitespace-only text gets the prompt to enter an order number. Otherwise, a
            // length other than 18 reports the count: for example, 15 characters reports 15
            // entered and 3 missing.
            if (editText.getText() == null || editText.getText().toString().trim().length() <= 0) {
                mDeliveryView.hintMessage("请输入订单号");
            } else if (editText.length() != 18) {
                // order numbers must be exactly 18 characters long
                mDeliveryView.hintMessage("您输入了" + editText.length() + "位，还少" + (18 - editText.length()) + "位！");
            } else {
                // Only input of exactly 18 characters reaches here. resultFrom is called on the
                // view before the model search begins.
                mDeliveryView.resultFrom();
                mTakeOutModel.httpSearch(editText, new TakeOutContract.Model.SearchCallBack() {
                    @Override
                    public void hintMessage(String info) {
                        if (mDeliveryView != null) {
                            mDeliveryView.hintMessage(info);
                        }
                    }

                    @Override
                    public void deliveryDatas(List<DeliveryOrders> orders) {
                        mDeliveryOrderses.clear();
                        if (orders != null) {
                            mDeliveryOrderses.addAll(orders);
                        }
                        if (mDeliveryView != null) {
                            mDeliveryView.refreshAdapter(mDeliveryOrderses);
                        }
                    }

                    @Override
                    public void getEditText(EditText editText) {
                        if (mDeliveryView != null) {
                            mDeliveryView.hideInput(editText);
                        }
                    }
                });
            }
        }
    }

    @Override
    public List<DeliveryOrders> getDeliveryOrders() {
        // Returns the live list, not a copy; later callbacks clear and refill it in place.
        return mDeliveryOrderses;
    }


    private boolean checkNoNull() {
        return mDeliveryView != null && mTakeOutModel != null;
    }
}
