package net.meldarix.app.shop.entity;

/**
 * 支付：上送两个字段 payCode实收付款(出款成功的话payCode不传) amount实收金额
 * 退款：退款activity 从原订单里面带过来字段 oriReferenceNum 原参考号 oriTransDate 原交易日期,oriOrderId 原支付中心订单号 amount 退款金额
 * 撤销：oriReferenceNum 原参考号 oriTransDate 原交易日期,oriOrderId
 * 原支付中心订单号（撤销不需要带金额，撤销是全额撤销）
 * 冲正：oriOrderId：原支付中心订单号
 */
public class SunmiPai {

    /**
     * Carries the request fields for payment, refund, void, reversal and order query; which fields
     * are filled depends on the operation listed in the class comment.
     */
    public String payCode;// 付款码
    public String appId;// 小程序appid
    public String misId;// 收银机参数
    public String appType; // 应用ID
    public String orderId;// 流水号
    /**
     * Amount is in fen, so 12.50 yuan is sent as 1250.
     */
    public long amount;// 订单金额  以分为单位
    public String date;// 交易日期
    public String orderInfo;// 订单附加数据
    public String printTicket;// 是否打印小票  0-不打印 1-打印
    public String transType;// 交易类型
    public String orderType;// 订单类型
    public boolean showResult;// 是否展示支付结果
            /* 冲正 || 撤销  || 退款*/
    public String oriOrderId;// 原支付中心订单号
            /* 撤销 || 退款*/
    public String oriReferenceNum;// 原参考号
    public String oriTransDate;// 原交易日期
    /* 退款 */
    public String oriMisId;
    public String oriAuthNum;
    public String oriVoucherNum;
    /* 订单查询 */
    public int page;// 默认0：首页，1：下一页，2：上一页 3：当前页
    public int pageSize;// 分页查询订单条数

}
