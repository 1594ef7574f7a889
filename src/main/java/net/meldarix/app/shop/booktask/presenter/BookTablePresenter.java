/*
 * Prepares table-picker data for a reservation. allAreaTable reads the areas from TableManager and
 * filters each area's tables through getTableData. It then puts an area named 全部 with id 0 at the
 * front, holding all the filtered tables. getTableData also records the table whose id matches the
 * given id in updateTable, and confirmTable reads that field. The view reports its picks through
 * updateTables before confirmTable, which finishes the view or sends httpUpdateTable for the
 * picked tables.
 */
package net.meldarix.app.shop.booktask.presenter;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.BookModel;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.manager.TableManager;

public class BookTablePresenter implements BookContract.TablePresenter {

    private BookModel mBookModel;
    private BookContract.BookTableView mTableView;
    /**
     * After allAreaTable, index 0 is the synthetic 全部 area and the real areas follow in
     * TableManager order.
     */
    private  ArrayList<Area> areas = new ArrayList<>();
    private  ArrayList<Table> allTables = new ArrayList<>();
    private  ArrayList<Table> useTables = new ArrayList<>();
    /**
     * Assigned only when a table id matches in getTableData and never cleared, so it can hold a
     * match from an earlier call.
     */
    private Table updateTable;

    public BookTablePresenter(BookContract.BookTableView tableView){
        mTableView = tableView;
        mBookModel = new BookModel();
    }

    @Override
    public void start() {

    }

    @Override
    public void removeView() {
        mTableView = null;
        mBookModel = null;
    }

    @Override
    public void allAreaTable(int useId,boolean isUnUserShow, long serverTime) {
        // Both lists are cleared first, so repeated calls rebuild from scratch instead of stacking
        // extra 全部 entries.
        areas.clear();
        areas.addAll(TableManager.getArea());
        allTables.clear();
        if(areas != null){
            for(int i = 0;i< areas.size() ;i++){
                allTables.addAll(getTableData(areas.get(i), useId, isUnUserShow, serverTime));
            }
        }
        Area area = new Area();
        area.setAreaName("全部");
        area.setId(0);
        area.setChildtables(allTables);
        area.setDescribe("");
        area.setSort(1);
        area.setStatus(1);
        areas.add(0, area);
    }

    @Override
    public List<Area> getAreaData() {
        if(areas == null){
            areas = new ArrayList<>();
        }
        return areas;
    }

    @Override
    public List<Table> getAllTableData() {
        if(allTables == null){
            allTables = new ArrayList<>();
        }
        return allTables;
    }

    @Override
    public void updateTables(List<Table> tables) {
        useTables.clear();
        useTables.addAll(tables);
    }

    @Override
    public void confirmTable(String reserveId, int updateId, boolean needCheck) {
        if(!checkNoNull()){
            return;
        }
        //需要修改桌台
        if(useTables.size() != 0 ){
            for(int i = 0 ;i< useTables.size() ;i++){
                if(updateId == useTables.get(i).getId()){
                    mTableView.finishActivity();
                }else {
                    sendUpdateBookTableID(reserveId, useTables.get(i));
                }
            }
            //不用修改桌台
        }else {
            // With no picks, the user is asked to choose a table only when a matching table was
            // recorded and needCheck is set; otherwise the activity finishes.
            if(updateTable != null && needCheck){
                mTableView.hintMessage("请选择一张桌台");
            }else {
                mTableView.finishActivity();
            }
        }
    }

    private void sendUpdateBookTableID(String reserveId, Table updateTable) {
        if(!checkNoNull()){
            return;
        }
        // This parameter shadows the field of the same name; the check applies to the table passed
        // in.
        if(updateTable == null){
            mTableView.hintMessage("请选择一张桌台");
            return;
        }
        mTableView.showLoadDialog(R.string.loading);
        // Both outcomes dismiss the loading dialog, and results arriving after removeView are
        // dropped.
        mBookModel.httpUpdateTable(reserveId, updateTable, new BookContract.Model.UpdateTableCallBack() {
            @Override
            public void resultFinish(Table back) {
                if(mTableView == null){
                    return;
                }
                mTableView.dismissLoadDialog();
                mTableView.resultFinish(back);
            }

            @Override
            public void hintMessage(String hint) {
                if(mTableView == null){
                    return;
                }
                mTableView.dismissLoadDialog();
                mTableView.hintMessage(hint);
            }
        });
    }

    /**
     * Works in two passes. The first keeps only status-0 tables when isUnUserShow is set, or else
     * every table, and records updateTable from all tables, filtered or not. The second drops a
     * reserve-showing table if any of its reservations lies within 30 minutes of serverTime. The
     * table whose id is onlyUseId is exempt. Reservation times are multiplied by 1000, so
     * serverTime must be in milliseconds.
     */
    @Override
    public List<Table> getTableData(Area area, int onlyUseId, boolean isUnUserShow, long serverTime) {
        List<Table> back = new ArrayList<>();
        List<Table> can = new ArrayList<>();
        can.clear();
        back.clear();
        if(area.getChildtables() == null ){
            return back;
        }
        for(int i = 0 ; i< area.getChildtables().size() ;i++){
            if(isUnUserShow){
                if(area.getChildtables().get(i).getStatus() == 0){
                    can.add(area.getChildtables().get(i));
                }
            }else {
                can.add(area.getChildtables().get(i));
            }
            if(onlyUseId == area.getChildtables().get(i).getId()){
                updateTable = area.getChildtables().get(i);
            }
        }
        boolean isSee;
        for(int j = 0 ; j< can.size() ;j++){
            isSee = false;
            if(!can.get(j).isReserveShow()){
                back.add(can.get(j));
            }else {
                if(can.get(j).getReserveList() != null && can.get(j).getReserveList().size() > 0){
                    for(int k = 0 ; k< can.get(j).getReserveList().size() ;k++){
                        long reserveTime = can.get(j).getReserveList().get(k).getReserveTime()*1000L;
                        if(can.get(j).getId() == onlyUseId){
                            isSee = false;
                        }else if(getNearTimeData(reserveTime, serverTime)){
                            isSee = true;
                        }
                    }
                    if(!isSee){
                        back.add(can.get(j));
                    }
                }else {
                    back.add(can.get(j));
                }
            }
        }
        return back;
    }

    @Override
    public Table getUpdateTable() {
        return updateTable;
    }

    private boolean checkNoNull(){
        return mTableView != null && mBookModel != null;
    }

    // 预定时间是否在当前时间前后30分钟内
    private boolean getNearTimeData(long reserve,long currentTime){
        // Both bounds are inclusive and both arguments are in milliseconds, so a reservation
        // exactly 1800000 ms away still counts as near.
        if((reserve >= currentTime - 1800000L) && reserve <= currentTime + 1800000L){
            return true;
        }else {
            return false;
        }
    }
}
