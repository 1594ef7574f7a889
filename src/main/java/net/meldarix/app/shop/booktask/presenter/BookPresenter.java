/*
 * Keeps the full reservation list loaded from BookModel.httpReseveData and derives the displayed
 * list from it by time status, a day window or a name/phone search. The start callback replaces
 * both lists in place and then notifies the view through backSuccess. Each filter rebuilds
 * nowbookings with a blank Reserve at index 0 ahead of the matches and passes it to refreshData.
 * getNowbookings returns that same instance, so holders of it see every later rebuild.
 */
package net.meldarix.app.shop.booktask.presenter;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.BookModel;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.ReserveConfig;
import net.meldarix.app.shop.utils.CommonUtil;

public class BookPresenter implements BookContract.Presenter {

    private BookModel mBookModel;
    private BookContract.View mBookView;
    /**
     * Master list, refilled only by start's callback; the filters read it but never change it.
     */
    private ArrayList<Reserve> bookings = new ArrayList<>();
    /**
     * Displayed list, mutated in place by every filter and by start.
     */
    private ArrayList<Reserve> nowbookings = new ArrayList<>();

    public BookPresenter(BookContract.View view){
        mBookView = view;
        mBookModel = new BookModel();
    }

    @Override
    public void start() {
        if(checkNoNull()){
            mBookModel.httpReseveData(new BookContract.Model.ReserveDataCallBack() {
                @Override
                public void getReseveData(List<Reserve> book, List<Reserve> history) {
                    // A null list from the model leaves the previous contents; clearing and
                    // refilling keeps the instance that the view may already hold.
                    if(bookings != null && book != null){
                        bookings.clear();
                        bookings.addAll(book);
                    }
                    if(nowbookings != null && history != null){
                        nowbookings.clear();
                        nowbookings.addAll(history);
                    }
                }

                @Override
                public void backSuccess() {
                    if(mBookView != null){
                        mBookView.backSuccess();
                    }
                }
            });
        }
    }

    public ArrayList<Reserve> getNowbookings(){
        return nowbookings;
    }


    @Override
    public void filterTime(int timeType, int date) {
        if(!checkNoNull()){
            return;
        }
        nowbookings.clear();
        Reserve reserve = new Reserve();
        // The blank Reserve sits at index 0 ahead of any matches; an unknown timeType leaves only
        // this entry.
        nowbookings.add(reserve);
        // Date 0 means no day window; any other value limits bookings to the window computed
        // below.
        if(date == 0){
            for(Reserve book : bookings){
                switch (timeType){
                    case 0:
                        nowbookings.add(book);
                        break;
                    case 1:
                        // Type 1 keeps bookings not older than server time minus the absolute
                        // IsExtendSeat value times 60, with status 5 or 1. Example: server time
                        // 10000 and IsExtendSeat 15 give a cutoff of 9100. A status-1 booking at
                        // 9500 is kept, and one at 9000 is dropped.
                        if(book.getReserveTime() >= (CommonUtil.getServerTime() - Math.abs(ReserveConfig.getReserveConfig().getIsExtendSeat()*60)) && (book.getStatus() == 5 || book.getStatus() == 1)){
                            nowbookings.add(book);
                        }
                        break;
                    case 2:
                        //已过期
                        if(book.getReserveTime() < (CommonUtil.getServerTime() - Math.abs(ReserveConfig.getReserveConfig().getIsExtendSeat()*60))){
                            nowbookings.add(book);
                        }
                        break;
                }
            }
        }else {
            // The window is (am0ByTime, am0ByTime + 86400·date]. Example: with am0ByTime 1000000
            // and date 1, times 1000001 through 1086400 pass. Inside the window, the same three
            // time types apply.
            long am0ByTime = CommonUtil.getAm0Bytime(CommonUtil.getServerTime());
            for(Reserve book : bookings){
                if(book.getReserveTime() <= am0ByTime + 24*60*60*date && book.getReserveTime() > am0ByTime){
                    switch (timeType){
                        case 0:
                            nowbookings.add(book);
                            break;
                        case 1:
                            if(book.getReserveTime() >= (CommonUtil.getServerTime() - Math.abs(ReserveConfig.getReserveConfig().getIsExtendSeat()*60)) && (book.getStatus() == 5 || book.getStatus() == 1)){
                                nowbookings.add(book);
                            }
                            break;
                        case 2:
                            //已过期
                            if(book.getReserveTime() < (CommonUtil.getServerTime() - Math.abs(ReserveConfig.getReserveConfig().getIsExtendSeat()*60))){
                                nowbookings.add(book);
                            }
                            break;
                    }
                }
            }
        }
        mBookView.refreshData(nowbookings);
    }

    @Override
    public void cleanData() {
        // Shows every booking again behind the blank placeholder, without any filter.
        if(checkNoNull()){
            nowbookings.clear();
            Reserve reserve = new Reserve();
            nowbookings.add(reserve);
            nowbookings.addAll(bookings);
            mBookView.refreshData(nowbookings);
        }
    }

    @Override
    public void filterSearch(String search) {
        if(!checkNoNull() || bookings == null || nowbookings == null){
            return;
        }
        nowbookings.clear();
        Reserve reserve = new Reserve();
        nowbookings.add(reserve);
        // A non-empty search keeps bookings whose name or phone contains the text. Because of
        // else-if, a booking matching both is added once. An empty search shows everything and
        // tells the view the list is not a search result.
        if(!search.equals("")){
            for(Reserve book : bookings){
                if (book.getName().indexOf(search) != -1) {
                    nowbookings.add(book);
                }else if(book.getPhone().indexOf(search) != -1){
                    nowbookings.add(book);
                }
            }
            mBookView.isFromSerch(true);
        }else {
            mBookView.isFromSerch(false);
            nowbookings.addAll(bookings);
        }
        mBookView.refreshData(nowbookings);
    }

    @Override
    public void removeView() {
        mBookView = null;
        mBookModel = null;
    }

    private boolean checkNoNull(){
        return mBookView != null && mBookModel != null;
    }
}
