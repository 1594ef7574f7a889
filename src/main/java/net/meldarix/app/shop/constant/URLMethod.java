/*
 * Holds the server endpoint paths the app calls, as public static final String constants grouped
 * by feature: login and registration, goods and configuration, table ordering and checkout,
 * printing, payment and refunds, members, reservations, coupons, shifts, takeout and prepaid
 * orders. The class has no methods or state, and no path carries a host; the first segment (pos,
 * shop, Api, api or small) picks the server module. Some names share one value, such as
 * ACCOUNT_REG_SENDSMSCODE and ENTRANCE_SENDCODE, which both hold "shop/entry/sendCode", so
 * searching by path can find more than one name. Because these are compile-time constants, Java
 * copies each value into every class that reads it, so changing a value needs those classes
 * recompiled too.
 */
package net.meldarix.app.shop.constant;

/**
 * url的值定义类
 */
public class URLMethod {

    //--------------------------------系统登录----------------------------------//
    /* 登录接口 */
    public static final String LOGIN_RUN = "shop/entry/login";
    /* 商户注册 */
    public static final String ACCOUNT_REGISTER = "shop/Account/register";
    /* 商户注册申请验证码*/
    public static final String ACCOUNT_REG_SENDSMSCODE = "shop/entry/sendCode";
    /* 商户注册申请验证码*/
    public static final String ACCOUNT_SENDCODE = "shop/Account/sendCode";
    /* 修改密码 */
    public static final String ACCOUNT_CHANGEPWD = "pos/account/doChangePassword";
    /* 忘记密码 */
    public static final String ENTRANCE_DOFORGET = "shop/entry/doForgot";
    /* 忘记密码申请验证码*/
    public static final String ENTRANCE_SENDCODE = "shop/entry/sendCode";
    /* 桌卡编号根据token获取*/
    public static final String TABLE_CARD_NUMBER = "shop/Tablecard/getTablecardList";
    /* 上传图片*/
    public static final String UPLOAD_IMAGE = "shop/Image/uploadImageJson";

    //--------------------------------商品及其他配置信息接口----------------------------------//

    //获取货品假删除状态
    public static final String METHOD_GOODSCONFIG = "pos/goodsconfig/getGoodsList";
    //获取货品
    public static final String METHOD_GOODSCHANGEDATA = "pos/Goodsconfig/getGoodsListByGoodsVer";
    //获取其它配置信息
    public static final String METHOD_OTHERCONFIG = "pos/otherconfig/getOtherList";
    //获取厨房配置
    public static final String OTHER_CONFIG_KITCHEN = "pos/otherconfig/getKitchen";
    //沽清状态
    public static final String METHOD_INVENTORY = "pos/Inventory/getlist";


    //--------------------------------点餐结算模块----------------------------------//
    /* 打开桌次 */
    public static final String ORDER_OPENTABLE = "pos/order/openTable";
    /* 组合订单 */
    public static final String ORDER_MERGETABLE = "pos/order/mergeTable";
    /* 清台 */
    public static final String ORDER_CLEARTABLE = "pos/order/clearTable";


    /* 解锁结帐单 */
    public static final String ORDER_UNLOCK = "pos/Order/unlock";
    //切换桌台
    public static final String ORDER_CHAGETABLE = "pos/order/chageTable";
    /* 点单下单 */
    public static final String ORDER_ORDER = "pos/order/order";

    /* 可以合桌的桌次列表 */
    public static final String ORDER_SHOWORDERLIST = "pos/order/showOrderList";
    //账单详情列表
    public static final String ORDER_DETAIL = "pos/order/showOrderDetail";
    //历史订单详情
    public static final String Antidetail = "pos/order/getHistoryOrderDetail";
    //编辑订单流水项
    public static final String ORDER_EDITORDERDETAIL = "pos/order/editOrderDetail";
    //开单
    public static final String CHECK_BILLORDER = "pos/order/billOrder";
    //整单打折
    public static final String CHECK_ALLDISCOUNT = "pos/order/orderDiscount";
    //单品打折
    public static final String CHECK_ONEDISCOUNT = "pos/order/discountOne";
    //清台
    public static final String ORDER_CLEARONETABLE = "pos/order/clearOneTable";
    //并台
    public static final String ORDER_TABLEOUT = "pos//order/tableOut";
    //添加自定义商品
    public static final String CHECK_CREATGOOD = "pos/order/createCustomGoods";
    /* 改变流水项是否打印状态 */
    public static final String CHECK_PREPRINT = "pos/order/prePrint";
    //服务员选桌
    public static final String CHECK_SERVCE = "pos/order/chooseService";
    //桌次转换
    public static final String CHECK_ONEDISHCHANGE = "pos/order/orderItemSwitchTable";
    //单品废单
    public static final String CHECK_WASTEORDER = "pos/order/wasteOrder";
    //查看积分最高会员
    public static final String ORDER_VIEWMOSTPOINTS = "pos/order/viewMostPoints";
    //取消积分抵现
    public static final String ORDER_CANCELPOINTS = "pos/order/cancelPoints";
    //积分抵现
    public static final String ORDER_INTEGRALDEDUCTION = "pos/order/integralDeduction";

    //购物车：添加、清空、清除失效商品、确认、编辑、获取、设置
    public static final String ORDER_TROLLEY_ADD = "pos/order/addOrderTrolley";
    /**
     * Empties the whole order cart. It is one of the seven cart paths listed in the heading above,
     * all under the lowercase "pos/order" controller.
     */
    public static final String ORDER_TROLLEY_CLEAR = "pos/order/clearOrderTrolley";
    /**
     * Removes only the cart items whose goods have become unavailable, unlike ORDER_TROLLEY_CLEAR,
     * which empties everything. This path and the next begin with a slash while the other cart
     * paths do not, so joining either to a base that ends in a slash gives "//pos/order/...";
     * whether the server accepts that depends on its routing.
     */
    public static final String ORDER_TROLLEY_CLEAR_DROPPED = "/pos/order/clearOrderTrolleyLoseGoods";
    /**
     * Confirms the cart contents. Like the line above, its value begins with "/".
     */
    public static final String ORDER_TROLLEY_CONFIRM = "/pos/order/confirmOrderTrolley";
    /**
     * Edits a cart entry. It shares the "pos/order" controller with the rest of the cart group.
     */
    public static final String ORDER_TROLLEY_EDIT = "pos/order/editOrderTrolley";
    /**
     * Reads the current cart from the server. ORDER_TROLLEY_SET writes it back.
     */
    public static final String ORDER_TROLLEY_GET = "pos/order/getOrderTrolley";
    /**
     * Writes cart contents to the server, the counterpart of ORDER_TROLLEY_GET.
     */
    public static final String ORDER_TROLLEY_SET = "pos/order/setOrderTrolley";


    //支付
    public static final String ORDER_PAY = "pos/order/pay";


    //零钱支付时发送验证码
    public static final String MENBER_LOGIN_CODE = "pos/order/sendCodeNew";
    //零钱支付时校验验证码
    public static final String MENBER_VERIFYCODE = "pos/order/verifyCode";
    //零钱支付
    public static final String ORDER_VIPPAY = "pos/order/payAsVip";
    //会员登录
    public static final String ORDER_VIPLOGIN = "pos/order/vipLogin";
    //会员购物
    public static final String ORDER_VIPDETAIL = "pos/order/chooseVip";
    //点单修改人数
    public static final String ORDER_EDITPEOPLE = "pos/order/editPeople";
    //微信支付查询单个订单
    public static final String FINDHAVEPAYORDER = "pos/Order/showOneWechatOrder";
    //微信支付获取未支付的单
    public static final String HAVEPAYORDER = "pos/Order/showWechatOrderList";
    //微信支付获取详情
    public static final String SHOWWCTDETAIL = "pos/order/showWctDetail";
    //微信点菜查询未支付创建时间最大的
    public static final String SHOWNEWESTWECHATORDER = "pos/Order/showNewestWechatOrder";
    //微信扫码点菜后新创建单接口
    public static final String WECHAT_ORDER_OK = "pos/order/wechatOrder";
    //微信点菜点击我创建点菜单详情
    public static final String WECHAT_ORDER_GET = "pos/order/getWechatOrder";
    //微信点菜取消创建的方法
    public static final String WECHAT_ORDER_CANCLE = "pos/order/wechatOrderCancel";
    /* 提交结帐 */
    public static final String SUBMIT_BILL = "pos/Order/bill";
    //查看营业额
    public static final String GETTURNOVER = "pos/order/getTurnover";


    //--------------------------------打印管理模块----------------------------------//
    /* 获取自动打印出错列表 */
    public static final String GET_PRINT_ERROR_NUM = "shop/printerror/getPrintErrorNum";
    /* 获取打印列表 */
    public static final String PRINTER_DATALIST = "shop/printerror/getPrinterDataList";
    /* 获取所有打印机 */
    public static final String PRINT_LIST = "shop/printer/getPrinterList";
    /* 忽略打印 */
    public static final String PRINT_IGNORE = "shop/printerror/ignorePrint";
    /* 打印订单 */
    public static final String PRINT_AGAIN = "shop/printerror/againPrint";
    /* 开单打印 桌次搜索 */
    public static final String PRINT_SEARCH = "shop/printerror/getPrintDataByOid";
    //商户后台统计-打印单管理-打印单详情
    public static final String PRINT_ORDER_DETAIL = "shop/Statistics/printOrderDetail";
    //二维码扫码支付
    public static final String PAY_QR_CODE = "pos/Payment/qrPay";
    //扫码支付后查询 支付查询
    public static final String PAY_QUERY = "pos/pay/query";
    //查询支付订单详情
    public static final String GET_ORDER_PAY_BY_OID = "pos/Order/getOrderPayByOid";
    //平台/市场管理接口
    //订单统计
    public static final String ORDER_DATA = "shop/Orderstatistics/orderData";
    // 订单详情
    public static final String ORDER_RECORD_OID = "Api/order/getOrderRecordByOid";
    //订单列表
    public static final String ORDER_LIST_ONE = "shop/Orderstatistics/one";
    //订单详情统计
    public static final String ORDER_DATA_DETAIL = "shop/Orderstatistics/orderDetailData";
    //查询会员信息
    public static final String GET_MEMBER_INFO = "pos/Member/getMemberInfo";
    //查询会员储值记录
    public static final String GET_RECHARGE_RECODE = "pos/Member/getRechargeRecord";
    //开始退菜
    public static final String REVERSE_STARTREVERSE = "pos/reverse/startReverse";
    //退菜时查看订单详情
    public static final String REVERSE_SHOWORDERDETAIL = "pos/reverse/showOrderDetail";
    //退菜点击计算
    public static final String REVERSE_EDITORDERDETAIL = "pos/reverse/editOrderDetail";
    //退菜选择服务员
    public static final String REVERSE_CHOOSESERVICE = "pos/reverse/chooseService";
    //退菜单品打折
    public static final String REVERSE_ONEDISCOUNT = "pos/reverse/discountOne";
    //退菜整单打折
    public static final String REVERSE_ORDERDISCOUNT = "pos/reverse/orderDiscount";
    //退菜支付
    public static final String REVERSE_PAY = "pos/reverse/pay";
    //退款流水查询
    public static final String REFUND_REFUNDLIST = "pos/Refund/refundList";
    //查询退款详情
    public static final String REFUND_REFUNDDETAIL = "pos/Refund/refundDetail";
    //退款
    public static final String REFUND_REFUND = "pos/Refund/refund";
    //预定列表查询
    public static final String DISPLAYRESERVELIST = "pos/Reserve/displayReserveList";
    //手动添加会员预约
    public static final String CREATERESERVE = "pos/Reserve/createReserve";
    //预约编辑桌次
    public static final String UPDATERESERVEINFO = "pos/Reserve/updateReserveInfo";
    //到店操作到下单
    public static final String CONFIRMARRIVE = "pos/Reserve/confirmArrive";
    //取消预约
    public static final String CANCELRESERVE = "pos/Reserve/cancelReserve";
    //确认预约金操作
    public static final String CONFIRMRESERVE = "pos/Reserve/confirmReserve";
    //根据手机号获取会员
    public static final String MEMBER_GETMEMBER = "pos/Member/getShopMemberByMobile";

    /* 添加品牌 */
    public static final String BRAND_ADDBRAND = "shop/Brand/addBrand";


    /* 按条码查询商家商品信息 */
    public final static String GOOD_BY_BARCODE = "pos/Goods/getGoodsByBarCode";

    /* 设置缺货最小数量 */
    public final static String GOOD_LEAST_SET = "pos/Otherconfig/getGoodsLeast";
    /**
     * Holds the same path as GOOD_LEAST_SET except for the letter case of the controller segment:
     * "otherconfig" here, "Otherconfig" there. The two reach one endpoint only if the server
     * matches routes case-insensitively.
     */
    public final static String OTHERCONFIG_GOODS_LEAST = "pos/otherconfig/getGoodsLeast";
    //商家账单刷卡支付
    public final static String BILL_POS_SELECT = "shop/Bill/billPosSelect";
    //会员登录后保持登录状态
    public final static String MEMBER_GETBY_TOKEN = "pos/Member/getShopMemberByToken";
    //忘记密码编辑验证码
    public final static String MEMBER_SENDMESSAGE = "pos/Member/sendMessage";
    //微信轮询获取状态
    public final static String MEMBER_PAYMENTCHECK = "pos/order/paymentCheck";
    //代金券查询接口
    public final static String FS_GET_MEMBER_COUPON = "small/user/getMember";
    //增加会员接口
    public final static String MEMBER_ADDMEMBER = "pos/Member/addMember";
    //会员充值
    public final static String MEMBER_RECHAGE = "pos/Member/addRechargeRecord";
    //会员登录获取验证码
    public final static String MEMBER_SENDCODE = "pos/Order/sendCode";

    /**
     * Asks the server for the websocket path. It sits under the same "pos/otherconfig" controller
     * as METHOD_OTHERCONFIG, OTHER_CONFIG_KITCHEN, OTHER_CONFIG_GOODS_LEAST and APP_SWITCH.
     */
    public static final String WEB_SOCKET_URL = "pos/otherconfig/getWebsocketPath";

    /****新接口****/
    //会员支付查询
    public static final String MEMBER_PAY_PAYQUERY = "pos/Member/payQuery";
    /**
     * Member-side payment query on the "pos/Member" controller, next to MEMBER_PAY_PAYQUERY
     * ("pos/Member/payQuery"). The two differ only in the last segment, so check the exact value
     * before choosing a name.
     */
    public static final String PAYMENT_QUERY_MEMBER = "pos/Member/query";
    /**
     * Payment query on the "pos/Payment" controller. Other query paths live under other
     * controllers: PAY_QUERY is "pos/pay/query" and PAY_PAYQUERY is "pos/pay/payQuery". These
     * names are easy to mix up.
     */
    public static final String PAYMENT_QUERY = "pos/Payment/query";

    /**
     * Fetches member tags. The prefix is lowercase "api", while paths such as ORDER_RECORD_OID and
     * QUICK_PAY_REFUND use "Api". This matters wherever the server treats path case as
     * significant.
     */
    public static final String MEMBER_GETTAG = "api/MemberTag/getTag";

    /**
     * Payment query on the lowercase "pos/pay" controller, which also holds PAY_QUERY,
     * JF_PAY_MESSAGE and PAY_ABC.
     */
    public static final String PAY_PAYQUERY = "pos/pay/payQuery";


    // 预约相关
    // 预约-查询退款
    public static final String RESERVE_SELECT_REFUND = "pos/reserve/selectRefund";
    // 预约-更新预约信息
    public static final String RESERVE_INFO_UPDATE = "pos/reserve/updateReserveInfo";
    // 预约-确认预约
    public static final String RESERVE_CONFIRM = "pos/reserve/confirmReserve";
    // 预约-取消预约
    public static final String RESERVE_CANCEL = "pos/reserve/cancelReserve";
    // 订餐设置-到店
    public static final String RESERVE_CONFIRM_ARRIVE = "pos/reserve/confirmArrive";
    // 订餐设置-到店：到店时调整桌台
    public static final String RESERVE_CONFIRM_UPDATE = "pos/reserve/updateTableId";
    // 订餐设置-取消并退款 -》取消并退款
    public static final String RESERVE_CANCEL_AND_REFUND = "pos/reserve/cancelAndRefund";

    // 获取当前订单JFB流水号
    public static final String JF_PAY_MESSAGE = "pos/pay/jfbPayMessage";
    // abc支付
    public static final String PAY_ABC = "pos/pay/abcPay";

    //快速支付 -》撤单
    public static final String QUICK_PAY_REFUND = "Api/Order/scanPayOrderRefund";
    /**
     * 分单相关接口
     **/
    // 卡券获取
    public static final String GETCOUPONMEMBERLIST = "pos/coupon/getMemberCoupon";
    /**
     * Applies a shop coupon to an order. CANCELSHOPCOUPON takes it off again, and GETSHOPCOUPON
     * lists the coupons that can be applied.
     */
    public static final String USESHOPCOUPON = "pos/coupon/useShopCoupon";
    /**
     * Applies a coupon by its code. GETORDERCODECOUPON reads the coupon's details,
     * GETCOUPONMEMBERBYCODE claims it for a member, and CANCELCODECOUPON takes it off the order.
     */
    public static final String USECODECOUPON = "pos/coupon/useCodeCoupon";

    //卡券-优惠券领取
    public static final String GETCOUPONMEMBERBYCODE = "pos/coupon/getCouponMemberByCode";
    //卡券-优惠券信息获取
    public static final String GETORDERCODECOUPON = "pos/coupon/getOrderCodeCoupon";
    //卡券-获取自助代金券
    public static final String GETSHOPCOUPON = "pos/coupon/getShopCoupon";

    //卡券-使用储值卡
    public static final String USEMEMBERCOUPON = "pos/coupon/useMemberCoupon";

    //卡券-取消使用自助代金券、优惠券和储值卡
    public static final String CANCELSHOPCOUPON = "pos/coupon/cancelShopCoupon";
    /**
     * Cancels a code coupon, the inverse of USECODECOUPON. Like the other coupon paths, it is on
     * the lowercase "pos/coupon" controller.
     */
    public static final String CANCELCODECOUPON = "pos/coupon/cancelCodeCoupon";
    /**
     * Cancels use of a member's stored-value card, the inverse of USEMEMBERCOUPON. This makes
     * three use/cancel pairs for shop, code and member coupons.
     */
    public static final String CANCELMEMBERCOUPON = "pos/coupon/cancelMemberCoupon";
    //卡券-预约收款
    //预看返回支付方式
    public static final String GET_PAYMENT_URL = "pos/order/getPaymentUrl";
    //预看支付 - 轮询
    public static final String PAYMENT_BARPAY = "pos/Payment/barPay";

    //查询卡的密码
    public static final String GET_CARD_PASSWORD = "pos/Member/getCardPassword";
    /**
     * Reads a payment configuration by id. It is under the "shop" module rather than "pos", even
     * though it sits among the point-of-sale payment paths.
     */
    public static final String GET_PAYMENT_CONFIG = "shop/Payment/getConfigById";


    //首页切班
    public static final String CHANGE_SHIFT_START = "pos/Changeshifts/startShifts";
    //交班
    public static final String CHANGE_SHIFT = "pos/order/changeShift";
    //点单换班前警告
    public static final String CHANGE_SHIFT_AUTH = "pos/Changeshifts/getAuth";
    //获取以前切班的详细数据
    public static final String GET_SHIFT_DETAIL = "pos/Changeshifts/getShiftsDetail";
    //首页换班
    public static final String GET_END_SHIFT = "pos/ChangeShifts/endShifts";
    //获取版本信息
    public static final String GET_VERSION = "pos/version/apk";

    //获取是否打开第三方外卖服务
    public static final String APP_SWITCH = "pos/otherconfig/getSwitch";
    //货品锁定
    public static final String GOODS_LOCK = "shop/goods/lock";
    //货品解锁
    public static final String GOODS_UNLOCK = "shop/goods/unlock";
    //套餐锁定
    public static final String PACKAGE_LOCK = "shop/Package/lock";
    //套餐解锁
    public static final String PACKAGE_UNLOCK = "shop/Package/unlock";
    //分类锁定
    public static final String GROUP_GOODS_LOCK = "shop/goods/lockByGroup";


    /**
     * Reads the takeout order count. It opens the "Api/order" takeout group that follows: lookup
     * by condition, print-switch update, printing and order status change.
     */
    public static final String ORDER_TAKE_OUT_ORDER_NUM = "Api/order/getTakeOutOrderNum";
    //订单查询
    public static final String TAKE_ORDER_BY_CONDITION = "Api/order/getPosOrderByCondition";
    //更新订单打印状态
    public static final String TAKE_OUT_UPDATE_PRINT_SWITCH = "Api/order/updatePrintSwitch";
    //打印外卖订单
    public static final String PRINT_TAKE_OUT_ORDER = "Api/order/printTakeOutOrder";
    //商家接单接口
    public static final String CHANGE_TAKE_OUT_ORDER_STATUS = "Api/order/changeTakeOutOrderStatus";

    //外卖订单推送服务器注册
    public static final String BAOCHUAN_REGISTER_JPUSH = "api/push/registerShopDevice";
    //外卖订单推送服务器反注册
    public static final String BAOCHUAN_UNREGISTER_JPUSH = "api/push/deregisterShopDevice";

    /**
     * Prepaid-order path on the "pos/prepay" controller. It shares that controller with the five
     * paths below, which set the table number, add an order, and read held orders, finished orders
     * and held-order details.
     */
    public static final String PREPAY_ORDER = "pos/prepay/order";
    /**
     * Sets the table number on a prepaid order.
     */
    public static final String PREPAY_SETTABLENUM = "pos/prepay/setTableNum";
    /**
     * Adds an order under the prepay controller, separate from the "pos/order" ordering paths
     * above.
     */
    public static final String PREPAY_ADDORDER = "pos/prepay/addOrder";
    /**
     * Lists held prepaid orders. PREPAY_HANGORDER_DETAIL reads a single held order.
     */
    public static final String PREPAY_HANGORDER_LIST = "pos/prepay/hangOrderList";
    /**
     * Lists finished prepaid orders, the counterpart of the held list above.
     */
    public static final String PREPAY_FINISH_ORDER_LIST = "pos/prepay/finishOrderList";
    /**
     * Reads the details of one held prepaid order, chosen from the list returned by
     * PREPAY_HANGORDER_LIST.
     */
    public static final String PREPAY_HANGORDER_DETAIL = "pos/prepay/hangOrderDetail";

    //预约定金查看
    public static final String DEPOSIT_PLAN_LIST = "api/depositPlan/getList";

    /* 添加小费接口 */
    public static final String ADD_TIP_ORDER = "Api/order/addTip";

    //使用券码
    public static final String ZISHI_USECODE = "api/Coupon/useCode";

}
