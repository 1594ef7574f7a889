package net.meldarix.app.shop.printlogtask.bean;

//分页，num,状态，打印机id，订单id
public class PrintStatusRequestBean {
    //打印机ID
    public String printerId;
    //订单编号
    public String oid;
    //分页，页码
    public String page;
    //分页
    public String num;
    //打印日志状态
    public String status;
}
