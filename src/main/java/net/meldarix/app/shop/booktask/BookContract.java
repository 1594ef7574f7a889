/*
 * Declares the MVP contracts for reservations: View and Presenter pairs for the list, creating,
 * detail, table choice and WeChat screens, plus a Model whose http methods each report through
 * their own callback interface. Every View extends BaseView and every Presenter extends
 * BasePresenter. Every Model callback except ReserveDataCallBack pairs a success method with
 * hintMessage for an error text.
 */
package net.meldarix.app.shop.booktask;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;

public interface BookContract {
    interface View extends BaseView{

        void refreshData(List<Reserve> list);
        void backSuccess();
        void isFromSerch(boolean status);
    }

    interface  Presenter extends BasePresenter{

        void filterTime(int type,int height);
        void filterSearch(String keyword);
        void cleanData();
    }

    /**
     * BookModel implements this, sending the shop id from UserInfoManager with every request and
     * returning results only through the passed callback.
     */
    interface  Model{

        /**
         * BookModel calls backSuccess before getReseveData only when a response arrives; noHeader
         * is the first list with an empty Reserve placed at index 0.
         */
        void httpReseveData(Model.ReserveDataCallBack callBack);
        /**
         * BookModel sends type as tableId and sex as the remark field, with name and remark UTF-8
         * encoded.
         */
        void httpCreatBook(String name,String phoneNum,String person,Long reserveTime,int type,String sex,CreatBookCallBack callBackUI);
        void httpUpdateBook(Reserve reserve,String name,String phoneNum,String person,Long reserveTime,int type,String sex,Model.UpdateBookCallBack callBack);
        /**
         * stStatus picks the action: 2 cancels, 1 confirms arrival, 0 confirms the reservation.
         */
        void httpBookReserve(int stStatus,Reserve reserve,Model.BookDetailCallBack detailCallBack);
        /**
         * BookModel sends nothing and never calls back when rod is null; on success resultFinish
         * gets back the same Table that was passed in.
         */
        void httpUpdateTable(String rod, Table table, BookContract.Model.UpdateTableCallBack back);
        void httpUpdateReserve(String roid,String name,String sex,String phone,long time,String remmark,Model.UpdateReserveCallBack callBack);
        void httpConfirmReserve(String roid,Model.ConfirmResrveCallBack callBack);
        void httpCancelResrve(String roid,Model.CancelResrveCallBack callBack);
        void httpCancelAndRefund(String roid,Model.CancelAndRefundCallBack callBack);
        interface  ReserveDataCallBack{
            void getReseveData(List<Reserve> reserves, List<Reserve> noHeader);
            void  backSuccess();
        }

        interface  CreatBookCallBack{
            void backResult();
            void hintMessage(String msg);
        }
        interface  UpdateBookCallBack{
            void backResult();
            void hintMessage(String msg);
        }
        interface  BookDetailCallBack{
            void bookResult();
            void hintMessage(String msg);
        }
        interface  UpdateTableCallBack{
            void resultFinish(Table table);
            void hintMessage(String msg);
        }

        interface  UpdateReserveCallBack{
            void updateSuccess();
            void hintMessage(String msg);
        }
        interface ConfirmResrveCallBack{

            void confirmSuccess();
            void hintMessage(String msg);
        }

        interface  CancelResrveCallBack{
            void cancelSuccess();
            void hintMessage(String msg);
        }
        interface CancelAndRefundCallBack{
            void cancelReturnSuccess();
            void hintMessage(String msg);
        }
    }

    /**
     * showYear and showMonth take a position along with the list, while the day, hour and minute
     * lists come without one.
     */
    interface CreatView extends BaseView{

        void creatBackResult();
        void hintMessage(String message);
        void updateBackResult(String person,String phoneNum,String name,Long reserveTime,String sex);
        void showYear(int position,List<String> list);
        void showMonth(int position,List<String> list);
        void showDay(List<String> list);
        void showHour(List<String> list);
        void showMin(List<String> list);
    }

    interface CreatPrsenter extends BasePresenter{

        void setYear(int year);
        void setMonth(int year);
        String getWeekCN(int year,int month,int day);
        void setDays(boolean isNotFrist,int year);
        void setHour();
        void setMin();
        void updateBook(Reserve reservem,String person,String phoneNum,String name,Long reserveTime,int type,String sex);
        void creatBook(String person,String phoneNum,String name,Long reserveTime,int type,String sex);
    }
    interface DetailView extends BaseView{

        void finishView();
        void hintMessage(String message);
    }

    interface DetailPresenter extends BasePresenter{

        void cancelReserve(Reserve reserve);
        void confrmArrive(Reserve reserve);
        void confirmReserve(Reserve reserve);
    }

    interface BookTableView extends BaseView{

        void resultFinish(Table table);
        void finishActivity();
        void hintMessage(String msg);
    }

    interface TablePresenter extends BasePresenter{
        void confirmTable(String roid,int type,boolean isAdd);
        List<Table> getTableData(Area area, int person, boolean isIdle, long reserveTime);
        void allAreaTable(int person, boolean isIdle, long reserveTime);
        List<Table> getAllTableData();
        void updateTables(List<Table> list);
        Table getUpdateTable();
        List<Area> getAreaData();
    }

    interface WeChatView extends BaseView{
        void updateSuccess();
        void confirmSuccess();
        void cancelSuccess();
        void cancelReturnSuccess();
        void hintMessage(String msg);
        void showYear(int position, List<String> list);
        void showMonth(int position, List<String> list);
        void showDay(List<String> list);
        void showHour(List<String> list);
        void showMin(List<String> list);
    }

    /**
     * Repeats CreatPrsenter's date steps and adds roid-based update, confirm and cancel calls;
     * WeChatView's four success methods share their names with the update, confirm, cancel and
     * cancel-and-refund Model callbacks.
     */
    interface WeChatPresenter extends BasePresenter{

        void setYear(int year);
        void setMonth(int year);
        String getWeekCN(int year,int month,int day);
        void setDays(boolean isNotFrist,int year);
        void setHour();
        void setMin();
        void updateReserve(String roid,String name,String sex,String phone,long time,String remmark);
        void confirmResrve(int type,String roid);
        void cancelReserve(int type,String roid);
    }
}
