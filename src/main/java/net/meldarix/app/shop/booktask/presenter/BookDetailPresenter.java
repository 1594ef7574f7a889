/*
 * Drives the reservation detail screen. Cancel, confirm and arrive each show a loading dialog and
 * pass the reservation to BookModel.httpBookReserve with an operation code: 2, 0 and 1
 * respectively. On success the callback finishes the view. On a hint it dismisses the dialog and
 * shows the message. After removeView both references are null, so checkNoNull rejects new
 * actions.
 */
package net.meldarix.app.shop.booktask.presenter;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.BookModel;
import net.meldarix.app.shop.entity.Reserve;

/**
 * 使用预定model  处理该页面的主要逻辑
 */

public class BookDetailPresenter implements BookContract.DetailPresenter {

    /**
     * Created in the constructor and owned here; removeView drops it together with the view.
     */
    private BookModel mBookModel;
    private BookContract.DetailView mDetailView;

    public BookDetailPresenter(BookContract.DetailView view){
        mDetailView = view;
        mBookModel = new BookModel();
    }

    @Override
    public void start() {

    }

    /**
     * After this, every action is ignored by checkNoNull; callbacks already in flight still run,
     * and they check the view for null.
     */
    @Override
    public void removeView() {
        mDetailView = null;
        mBookModel = null;
    }

    @Override
    public void cancelReserve(Reserve reserve) {
        // When the presenter is detached nothing happens, not even the loading dialog, so the
        // caller gets no feedback.
        if(checkNoNull()){
            mDetailView.showLoadDialog(R.string.loading);
            // Operation code 2 is what cancelling sends; the callback handling is identical in all
            // three actions, and only this number differs.
            mBookModel.httpBookReserve(2, reserve, new BookContract.Model.BookDetailCallBack() {
                @Override
                public void bookResult() {
                    // The view may have been removed while the request ran, so it is checked
                    // before finishing; hintMessage below checks it too.
                    if(mDetailView != null){
                        mDetailView.finishView();
                    }
                }

                @Override
                public void hintMessage(String hint) {
                    if(mDetailView == null){
                        return;
                    }
                    mDetailView.dismissLoadDialog();
                    mDetailView.hintMessage(hint);
                }
            });
        }
    }

    @Override
    public void confirmReserve(Reserve reserve) {
        if(checkNoNull()){
            mDetailView.showLoadDialog(R.string.loading);
            // Operation code 0 is sent for confirming.
            mBookModel.httpBookReserve(0, reserve, new BookContract.Model.BookDetailCallBack() {
                @Override
                public void bookResult() {
                    if(mDetailView != null){
                        mDetailView.finishView();
                    }
                }

                @Override
                public void hintMessage(String hint) {
                    if(mDetailView == null){
                        return;
                    }
                    mDetailView.dismissLoadDialog();
                    mDetailView.hintMessage(hint);
                }
            });
        }
    }

    @Override
    public void confrmArrive(Reserve reserve) {
        if(checkNoNull()){
            mDetailView.showLoadDialog(R.string.loading);
            // Operation code 1 is sent for marking arrival.
            mBookModel.httpBookReserve(1, reserve, new BookContract.Model.BookDetailCallBack() {
                @Override
                public void bookResult() {
                    if(mDetailView != null){
                        mDetailView.finishView();
                    }
                }

                @Override
                public void hintMessage(String hint) {
                    if(mDetailView == null){
                        return;
                    }
                    mDetailView.dismissLoadDialog();
                    mDetailView.hintMessage(hint);
                }
            });
        }
    }

    /**
     * True only between construction and removeView, since nothing else reassigns either field.
     */
    private boolean checkNoNull(){
        return mDetailView != null && mBookModel != null;
    }
}
