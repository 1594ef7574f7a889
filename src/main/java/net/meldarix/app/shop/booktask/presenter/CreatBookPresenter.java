/*
 * Creates or edits a reservation through BookModel and fills the date and time wheel lists for the
 * form view. creatBook and updateBook forward the form fields to the model. On success the view
 * gets creatBackResult, or updateBackResult with the submitted values, and a non-null hint is
 * shown. The year, month, day, hour and minute setters rebuild their own list of zero-padded
 * strings and push it to the view. All of this is skipped after removeView.
 */
package net.meldarix.app.shop.booktask.presenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.BookModel;
import net.meldarix.app.shop.entity.Reserve;

public class CreatBookPresenter implements BookContract.CreatPrsenter {

    private BookModel mBookModel;
    private BookContract.CreatView mCreatView;

    /**
     * Each wheel list is cleared and refilled on every call, and the same instance is handed to
     * the view each time.
     */
    private List<String> solar_year = new ArrayList<>();
    private List<String> solar_month = new ArrayList<>();
    private List<String> solar_day = new ArrayList<>();
    private List<String> hour = new ArrayList<>();
    private List<String> min = new ArrayList<>();

    public CreatBookPresenter(BookContract.CreatView creatView){
        mCreatView = creatView;
        mBookModel = new BookModel();
    }

    @Override
    public void start() {

    }

    @Override
    public void removeView() {
        mCreatView = null;
        mBookModel = null;
    }

    @Override
    public void creatBook(String name, String phone, String person, Long finalSelectTime, int tableId, String remark) {
        if(checkNoNull()){
            mBookModel.httpCreatBook(name, phone, person, finalSelectTime, tableId, remark, new BookContract.Model.CreatBookCallBack() {
                @Override
                public void backResult() {
                    // Like hintMessage, this skips a removed view.
                    if(mCreatView != null){
                        mCreatView.creatBackResult();
                    }
                }

                @Override
                public void hintMessage(String hint) {
                    if(hint != null && mCreatView != null){
                        mCreatView.hintMessage(hint);
                    }
                }
            });
        }
    }

    @Override
    public void updateBook(Reserve book, String name, String phone, String person, Long finalSelectTime, int tableChange, String remark) {
        if(checkNoNull()){
            mBookModel.httpUpdateBook(book, name, phone, person, finalSelectTime, tableChange, remark, new BookContract.Model.UpdateBookCallBack() {
                @Override
                public void backResult() {
                    if(mCreatView != null){
                        // The values reported are the ones passed to updateBook, captured by the
                        // callback, not data returned by the server.
                        mCreatView.updateBackResult(name, phone, person, finalSelectTime, remark);
                    }
                }

                @Override
                public void hintMessage(String hint) {
                    if(hint != null && mCreatView != null){
                        mCreatView.hintMessage(hint);
                    }
                }
            });
        }
    }

    /**
     * Calendar months are 0-based, so month 0 is January, matching the numbering setDays uses.
     * DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so every valid date maps to a name.
     */
    @Override
    public String getWeekCN(int year, int month, int day) {
        Calendar c=Calendar.getInstance();
        c.set(year, month, day);
        int weekday=c.get(Calendar.DAY_OF_WEEK);
        String weekCN = "";
        switch(weekday){
            case 1:
                weekCN =  "周日";
                break;
            case 2:
                weekCN =  "周一";
                break;
            case 3:
                weekCN =  "周二";
                break;
            case 4:
                weekCN =  "周三";
                break;
            case 5:
                weekCN =  "周四";
                break;
            case 6:
                weekCN =  "周五";
                break;
            case 7:
                weekCN =  "周六";
                break;
        }
        return weekCN;
    }

    @Override
    public void setYear(int currentYear) {
        if(!checkNoNull()){
            return;
        }
        solar_year.clear();
        int selectOption = 0;
        // The list holds only the current year and the next year. The index of currentYear becomes
        // the selection, and any other year selects index 0. Example: currentYear one above the
        // current year selects index 1.
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i < Calendar.getInstance().get(Calendar.YEAR)+2; i++) {
            solar_year.add(i + "");
            if(i == currentYear){
                selectOption = currentYear - Calendar.getInstance().get(Calendar.YEAR);
            }
        }
        mCreatView.showYear(selectOption, solar_year);
    }

    @Override
    public void setMonth(int currentMonth) {
        if(!checkNoNull()){
            return;
        }
        solar_month.clear();
        int selectIndex = 0;
        // Entries run 01 to 12 while the selected index is 0-based.
        for (int i = 0; i <= 11; i++) {
            solar_month.add((i+1<10?"0":"") + (i+1)+"");
        }
        // A value above 11 is treated as 1-based and shifted down, and 0 to 11 are used as the
        // index directly. Example: 12 selects index 11, and 5 selects index 5.
        if(currentMonth >11 ){
            selectIndex = currentMonth -1;
        }else {
            selectIndex = currentMonth;
        }
        mCreatView.showMonth(selectIndex,solar_month);
    }

    @Override
    public void setDays(boolean select, int newValue) {
        if(!checkNoNull()){
            return;
        }
        solar_day.clear();
        // newValue is a 0-based month, so 1 is February. It gets 29 days when select is set and 28
        // otherwise. The other branches give 31 days to 2, 4, 6, 7, 9 and 11, and 30 to 3, 5, 8
        // and 10. A value outside 0 to 11 leaves the list empty.
        if (select && newValue == 1) {
            for (int i = 1; i <= 29; i++) {
                solar_day.add((i<10?"0":"") + i+"");
            }
        } else {
            if (newValue == 2 || newValue == 4 || newValue == 6 || newValue == 7 || newValue == 9 || newValue == 11) {
                for (int i = 1; i <= 31; i++) {
                    solar_day.add((i<10?"0":"") + i+"");
                }
            }
            if (newValue == 3 || newValue == 5 || newValue == 8 || newValue == 10) {
                for (int i = 1; i <= 30; i++) {
                    solar_day.add((i<10?"0":"") + i+"");
                }
            }
            if (newValue == 1) {
                for (int i = 1; i <= 28; i++) {
                    solar_day.add((i<10?"0":"") + i+"");
                }
            }
            // Month 0 is handled here rather than by the 31-day branch above, so January receives
            // its 31 days once.
            if (newValue == 0) {
                for (int i = 1; i <= 31; i++) {
                    solar_day.add((i<10?"0":"") + i+"");
                }
            }
        }
        mCreatView.showDay(solar_day);
    }

    @Override
    public void setHour() {
        if(!checkNoNull()){
            return;
        }
        hour.clear();
        // Hours 00 to 23, rebuilt on every call.
        for (int i = 0; i < 24; i++) {
            hour.add((i < 10?"0":"") + i+"");
        }
        mCreatView.showHour(hour);
    }

    @Override
    public void setMin() {
        if(!checkNoNull()){
            return;
        }
        min.clear();
        // Minutes 00 to 59 in steps of one.
        for (int i = 0; i < 60; i++) {
            min.add((i < 10?"0":"") + i+"");
        }
        mCreatView.showMin(min);
    }

    /**
     * True only from construction until removeView, which nulls both fields.
     */
    private boolean checkNoNull(){
        return mCreatView != null && mBookModel != null;
    }
}
