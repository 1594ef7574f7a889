/*
 * Holds one print-job log record read from JSON, with every value stored as a string, and flags
 * records whose creation time lies too far behind the server time. parsePrinterLogData passes each
 * array element to parsePrinterLog. That method copies each key that is present and then calls
 * setException, so the time check always runs after createTime is filled. The int constants are
 * status codes declared beside the record.
 */
package net.meldarix.app.shop.entity;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterLog {

    /**
     * NO, at -1, sits outside the 0 to 3 range of the commented codes below.
     */
    public static final int NO=-1;
    public static final int ING=0; //处理中
    public static final int ERR =1; //错误
    public static final int ED =2;  //成功
    public static final int IGNORE =3;//忽略

    private String eid; //打印机日志id
    private String oid; //订单id
    private String tableId; //	台号id
    private String tableName; // 	台号名称
    private String orderType; // 订单类型
    private String orderName; // 	订单类型名称
    private String ip; //打印机ip地址
    private String printerName; //打印机名称
    private String printTimes; //打印份数
    private String printData; //打印内容
    private String createTime; // 创建时间
    private String createDate; //创建日期
    /**
     * Defaults to false. Only setException assigns it, and only ever to true.
     */
    private boolean isException; //处理异常


    public PrinterLog(){

    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getIp() {
        return ip;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPrintTimes() {
        return printTimes;
    }

    public void setPrintTimes(String printTimes) {
        this.printTimes = printTimes;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean isException() {
        return isException;
    }

    /**
     * Subtracts createTime, parsed as a long, from CommonUtil.getServerTime(), and sets the flag
     * when the gap is above 60 in whatever unit the two share. Server time 1061 with createTime
     * "1000" gives 61 and sets it; 1060 gives exactly 60 and leaves it. A null or non-numeric
     * createTime throws inside the try, the exception is swallowed, and the flag stays unchanged.
     */
    public void setException() {
        try{
            long time = CommonUtil.getServerTime()-Long.parseLong(createTime);
            if(time>60){
                isException =true;
            }
        }catch(Exception ex){
        }
    }



    /**
     * 解析打印机日志数据
     */
    public static List<PrinterLog> parsePrinterLogData(JSONArray data) throws JSONException {
        ArrayList<PrinterLog> list =new ArrayList<>();
        // A null array gives an empty list rather than an exception. An element that is not an
        // object makes getJSONObject throw JSONException, which ends the whole call with no
        // partial list.
        for(int i=0;data!=null&&i<data.length();i++){
            JSONObject obj = data.getJSONObject(i);
            PrinterLog printerLog = parsePrinterLog(obj);
            // parsePrinterLog returns null only for a null argument, so this check keeps the list
            // free of nulls.
            if(printerLog!=null) list.add(printerLog);
        }
        return list;
    }

    /**
     * 转换打印日志数据
     */
    public static PrinterLog parsePrinterLog(JSONObject printerLogObj) throws JSONException {
        PrinterLog printerLog =null;
        if(printerLogObj!=null){
            printerLog=new PrinterLog();
            // Each key is copied only when present, so a missing key leaves its field null.
            if(printerLogObj.has("eid")) printerLog.setEid(printerLogObj.getString("eid"));
            if(printerLogObj.has("oid")) printerLog.setOid(printerLogObj.getString("oid"));
            if(printerLogObj.has("tableId")) printerLog.setTableId(printerLogObj.getString("tableId"));
            if(printerLogObj.has("tableName")) printerLog.setTableName(printerLogObj.getString("tableName"));
            if(printerLogObj.has("orderType")) printerLog.setOrderType(printerLogObj.getString("orderType"));
            if(printerLogObj.has("orderName")) printerLog.setOrderName(printerLogObj.getString("orderName"));
            if(printerLogObj.has("ip")) printerLog.setIp(printerLogObj.getString("ip"));

            if(printerLogObj.has("printTimes")) printerLog.setPrintTimes(printerLogObj.getString("printTimes"));
            if(printerLogObj.has("printData")) printerLog.setPrintData(printerLogObj.getString("printData"));
            if(printerLogObj.has("createTime")) printerLog.setCreateTime(printerLogObj.getString("createTime"));
            if(printerLogObj.has("createDate")) printerLog.setCreateDate(printerLogObj.getString("createDate"));
            if (printerLogObj.has("printerName"))printerLog.setPrinterName(printerLogObj.getString("printerName"));
            // Must stay after the createTime line because it reads that field; called earlier, it
            // would see null and never set the flag.
            printerLog.setException();
        }
        return printerLog;
    }
}
