/*
 * Drives the WeChat reservation screen. It hands update, confirm and cancel requests to BookModel,
 * and each callback passes its result back to the view. An internal CreatBookPresenter builds the
 * date and time picker lists, and the inner TimeView forwards them to the same view. After
 * removeView every field is null, so later calls do nothing and late model callbacks are dropped
 * by their null checks.
 */
package net.meldarix.app.shop.booktask.presenter;

import java.util.List;

import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.BookModel;
import net.meldarix.app.shop.entity.Reserve;

/**
 * 微信预订页面的presenter：修改、确认、取消（退款）预订；日期时间选择器的数据与创建预订页面相同，
 * 交给 CreatBookPresenter 生成后转给微信预订页面显示。
 */
public class WeChatBookPresenter implements BookContract.WeChatPresenter {

    /**
     * Reservations with this origin (BookingActivity opens WeChatOrderActivity for it) were paid in
     * advance, so cancelling them also refunds.
     */
    private static final int FROM_WECHAT = 2;

    /**
     * Sends the HTTP requests; set once in the constructor and cleared by removeView.
     */
    private BookModel mBookModel;
    /**
     * The screen being driven; null after removeView, and every callback checks it before use.
     */
    private BookContract.WeChatView mWeChatView;
    /**
     * Builds the picker lists. Its view is the TimeView, not the WeChat view itself.
     */
    private CreatBookPresenter mTimePresenter;

    public WeChatBookPresenter(BookContract.WeChatView weChatView) {
        mWeChatView = weChatView;
        mBookModel = new BookModel();
        // TimeView is an inner class, so it reads mWeChatView on each call and sees it become null
        // after removeView.
        mTimePresenter = new CreatBookPresenter(new TimeView());
    }

    @Override
    public void start() {

    }

    @Override
    public void removeView() {
        // Clearing the view first means any request still running finds no view when its callback
        // arrives.
        mWeChatView = null;
        mBookModel = null;
        if (mTimePresenter != null) {
            // The inner presenter is detached too, so it stops calling TimeView.
            mTimePresenter.removeView();
            mTimePresenter = null;
        }
    }

    @Override
    public void setYear(int year) {
        // Picker calls are skipped once any of the three fields is null.
        if (checkNoNull()) {
            mTimePresenter.setYear(year);
        }
    }

    @Override
    public void setMonth(int month) {
        if (checkNoNull()) {
            mTimePresenter.setMonth(month);
        }
    }

    @Override
    public String getWeekCN(int year, int month, int day) {
        // Returns an empty weekday rather than failing after removeView.
        if (mTimePresenter == null) {
            return "";
        }
        return mTimePresenter.getWeekCN(year, month, day);
    }

    @Override
    public void setDays(boolean isLeapYear, int month) {
        if (checkNoNull()) {
            mTimePresenter.setDays(isLeapYear, month);
        }
    }

    @Override
    public void setHour() {
        if (checkNoNull()) {
            mTimePresenter.setHour();
        }
    }

    @Override
    public void setMin() {
        if (checkNoNull()) {
            mTimePresenter.setMin();
        }
    }

    @Override
    public void updateReserve(String roid, String name, String person, String phone, long time, String remark) {
        if (!checkNoNull()) {
            return;
        }
        // time is in milliseconds; the model sends it in seconds.
        mBookModel.httpUpdateReserve(roid, name, person, phone, time, remark, new BookContract.Model.UpdateReserveCallBack() {
            @Override
            public void updateSuccess() {
                if (mWeChatView != null) {
                    mWeChatView.updateSuccess();
                }
            }

            @Override
            public void hintMessage(String msg) {
                // Null messages are dropped, and nothing is shown once the view is gone.
                if (msg != null && mWeChatView != null) {
                    mWeChatView.hintMessage(msg);
                }
            }
        });
    }

    /**
     * The caller has already checked that a table is arranged (type is its table id), so only the
     * reservation id goes to the server.
     */
    @Override
    public void confirmResrve(int type, String roid) {
        if (!checkNoNull()) {
            return;
        }
        // Only the reservation id is sent; type takes no part in the request.
        mBookModel.httpConfirmReserve(roid, new BookContract.Model.ConfirmResrveCallBack() {
            @Override
            public void confirmSuccess() {
                if (mWeChatView != null) {
                    mWeChatView.confirmSuccess();
                }
            }

            @Override
            public void hintMessage(String msg) {
                if (msg != null && mWeChatView != null) {
                    mWeChatView.hintMessage(msg);
                }
            }
        });
    }

    /**
     * type is the reservation's origin (Reserve.getFrom()): a WeChat reservation is cancelled with a
     * refund, any other one is only cancelled.
     */
    @Override
    public void cancelReserve(int type, String roid) {
        if (!checkNoNull()) {
            return;
        }
        // A type of 2 calls httpCancelAndRefund and reports cancelReturnSuccess. Any other type
        // calls httpCancelResrve and reports cancelSuccess, so the view gets a different success
        // callback for each path.
        if (type == FROM_WECHAT) {
            mBookModel.httpCancelAndRefund(roid, new BookContract.Model.CancelAndRefundCallBack() {
                @Override
                public void cancelReturnSuccess() {
                    if (mWeChatView != null) {
                        mWeChatView.cancelReturnSuccess();
                    }
                }

                @Override
                public void hintMessage(String msg) {
                    if (msg != null && mWeChatView != null) {
                        mWeChatView.hintMessage(msg);
                    }
                }
            });
        } else {
            mBookModel.httpCancelResrve(roid, new BookContract.Model.CancelResrveCallBack() {
                @Override
                public void cancelSuccess() {
                    if (mWeChatView != null) {
                        mWeChatView.cancelSuccess();
                    }
                }

                @Override
                public void hintMessage(String msg) {
                    if (msg != null && mWeChatView != null) {
                        mWeChatView.hintMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * True only between construction and removeView, when all three collaborators are set.
     */
    private boolean checkNoNull() {
        return mWeChatView != null && mBookModel != null && mTimePresenter != null;
    }

    /**
     * Hands the picker lists that CreatBookPresenter builds on to the WeChat view; the create and
     * update callbacks are never used here.
     */
    private class TimeView implements BookContract.CreatView {

        @Override
        public void showYear(int position, List<String> list) {
            if (mWeChatView != null) {
                mWeChatView.showYear(position, list);
            }
        }

        @Override
        public void showMonth(int position, List<String> list) {
            if (mWeChatView != null) {
                mWeChatView.showMonth(position, list);
            }
        }

        @Override
        public void showDay(List<String> list) {
            if (mWeChatView != null) {
                mWeChatView.showDay(list);
            }
        }

        @Override
        public void showHour(List<String> list) {
            if (mWeChatView != null) {
                mWeChatView.showHour(list);
            }
        }

        @Override
        public void showMin(List<String> list) {
            if (mWeChatView != null) {
                mWeChatView.showMin(list);
            }
        }

        @Override
        public void creatBackResult() {
        }

        @Override
        public void hintMessage(String message) {
            // Unlike the model callbacks, this passes a null message on to the view unchanged.
            if (mWeChatView != null) {
                mWeChatView.hintMessage(message);
            }
        }

        @Override
        public void updateBackResult(String name, String phone, String person, Long reserveTime, String remark) {
        }

        /**
         * Loading-dialog requests from the inner presenter reach the WeChat screen, so it shows
         * progress while the picker data loads.
         */
        @Override
        public void showLoadDialog(int message) {
            if (mWeChatView != null) {
                mWeChatView.showLoadDialog(message);
            }
        }

        @Override
        public void dismissLoadDialog() {
            if (mWeChatView != null) {
                mWeChatView.dismissLoadDialog();
            }
        }
    }
}
