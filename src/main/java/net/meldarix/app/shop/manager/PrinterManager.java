/*
 * Builds thermal-printer receipts on one shared SDPrinter: order bills of four kinds, stored-value
 * recharge slips, shift handover reports and a card-payment customer receipt parsed from a JSON
 * reply. The printOrder overloads all end in the ten-argument version. When a logo is configured,
 * that chain first waits for the logo bitmap. The core version then prints the receipt sections in
 * a fixed order, lowers the PrintSet copy counter and calls itself again until the counter reaches
 * zero. The item sections come from printDetail, which regroups dish rows through filterDish and
 * getPackageItem. The per-call title and the payment list set by setPayWay are instance state that
 * printOrder reads.
 */
package net.meldarix.app.shop.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.collection.SimpleArrayMap;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Credit;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.Printer;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.Shift;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.printer.SDPrinter;
import net.meldarix.app.shop.utils.BitmapUtil;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import woyou.aidlservice.jiuiv5.ICallback;

/**
 * One instance wraps one printer handle and one activity. The activity is used only to resolve
 * string resources.
 */
public class PrinterManager {
    /**
     * These values are passed as the type argument of printOrder. They choose the bold title, and
     * they decide which optional sections print: cashier receipts add payments, member, staff and
     * checkout time, and credit bills add the credit block.
     */
    public final static int TYPE_YUDA = 1;
    public final static int TYPE_FEIDAN = 2;
    public final static int TYPE_SHOUYIN = 3;
    public final static int TYPE_CREDIT = 4;
    /**
     * The handle comes from SDPrinter.getSDPrinter at construction. The print helpers test it for
     * null before writing, so a missing printer normally produces no output instead of an error.
     */
    private SDPrinter mSDPrinter;//打印机
    /**
     * Filled only through setPayWay and read only by printPayWay on cashier receipts. The list
     * keeps its contents across printOrder calls until setPayWay replaces them.
     */
    private ArrayList<Pay> pays = new ArrayList<>();
    private Activity mActivity;
    private WeakReference<Activity> weakReference;
    /**
     * Set by the type switch at the start of the core printOrder. A type outside the four
     * constants leaves the value from the previous call, or null on the first call.
     */
    private String title;

    /**
     * Takes the activity out of the weak reference right away and keeps it in mActivity. The
     * printer handle is then obtained for that activity.
     */
    public PrinterManager(Activity activity) {
        weakReference = new WeakReference<>(activity);
        mActivity = weakReference.get();
        mSDPrinter = SDPrinter.getSDPrinter(mActivity);
    }

    /**
     * Call this before printing a cashier receipt. A non-null list replaces the current entries,
     * and an empty list clears them. A null argument leaves the previous entries in place.
     */
    public void setPayWay(ArrayList<Pay> list) {
        if (list != null) {
            pays.clear();
            pays.addAll(list);
        }
    }

    /**
     * Prints without credit details and without a payment QR code by passing null for credit.
     */
    public void printOrder(Order mOrder, Table mTable, List<ReturnDish> returnDishes, List<Discount> printDiscount, VipMember vipMember,
                           int type, Printer.PrintSet printSet) {
        printOrder(mOrder, mTable, returnDishes, printDiscount, vipMember, type, printSet, null);
    }

    /**
     * Adds the credit record for TYPE_CREDIT bills, and passes null for the payment QR text.
     */
    public void printOrder(Order mOrder, Table mTable, List<ReturnDish> returnDishes, List<Discount> printDiscount, VipMember vipMember,
                           int type, Printer.PrintSet printSet, Credit credit) {
        printOrder(mOrder,mTable,returnDishes,printDiscount,vipMember,type,printSet,credit,null);
    }

    /**
     * Resolves the logo before printing. If isLogo is non-zero, the middle-size shop logo is
     * fetched through BitmapUtil.getBitmap, and printing starts only when the listener receives
     * the bitmap. Otherwise it prints straight away with no logo.
     */
    public void printOrder(final Order mOrder, final Table mTable, final List<ReturnDish> returnDishes, final List<Discount> printDiscount, final VipMember vipMember,
                           final int type, final Printer.PrintSet printSet, final Credit credit, final String payQr) {
        // Any non-zero isLogo triggers the fetch. The core method then decides placement: 1 prints
        // the logo at the top and 2 prints it at the bottom.
        if (printSet.getIsLogo() != 0) {
            String logo = UserInfoManager.getInstance().getmShopInfo().getLogoImage(Good.GOODIMAGE.MIDDLE);
            BitmapUtil.getBitmap(logo, new SDPrinter.PrinterDownImageListener() {
                @Override
                public void getBitmap(Bitmap mBitmap) {
                    printOrder(mOrder, mTable, returnDishes, printDiscount, vipMember, type, printSet, credit, mBitmap, payQr);
                }
            });
        } else {
            // With a null bitmap, neither logo position prints, whatever isLogo holds.
            printOrder(mOrder, mTable, returnDishes, printDiscount, vipMember, type, printSet, credit, null, payQr);
        }
    }

    /**
     * Prints one copy per pass and then recurses, using printSet's print-times value as a
     * countdown that it changes in place. For example, with printTimes 2 it prints, sets 1, prints
     * again, sets 0 and stops. After a normal run, the caller's PrintSet therefore holds 0.
     */
    public void printOrder(Order order, Table table, List<ReturnDish> returnDishes, List<Discount> printDiscount, VipMember vipMember, int type, Printer.PrintSet printSet, Credit credit, Bitmap logoBitmap, String payQr) {
        // This guard ends the recursion. A count that starts at zero or below prints nothing and
        // is left unchanged.
        if (printSet.getPrintTimes() <= 0) return;
        if (order == null) return;
        // This switch only sets the shared title field. The sections printed further down are
        // chosen by separate checks on type.
        switch (type) {
            case TYPE_YUDA:
                title = "账单预打";
                break;
            case TYPE_FEIDAN:
                title = "废单";
                break;
            case TYPE_SHOUYIN:
                title = "收银单";
                break;
            case TYPE_CREDIT:
                title = "挂账单";
                break;
        }
        // Without a printer, the method still counts down to zero through recursion. The PrintSet
        // ends in the same state as after a real run, but nothing is printed.
        if (mSDPrinter == null) {
            if (printSet.getPrintTimes() > 0) {
                printSet.setPrintTimes(printSet.getPrintTimes() - 1);
                printOrder(order, table, returnDishes, printDiscount, vipMember, type, printSet, credit, logoBitmap, payQr);
            }
            return;
        }
        // An exception anywhere in the header or item sections abandons the rest of this copy.
        // Control still reaches the decrement below, so the next copy is still attempted.
        try {
            if (logoBitmap != null && printSet.getIsLogo() == 1) {
                mSDPrinter.printBitmap(logoBitmap, BitmapUtil.BitmapSize.MIDDLE, BitmapUtil.Gravity.CENTER);
                mSDPrinter.printLineWrap(1);
            }
            mSDPrinter.printTextCenterBold(SDPrinter.FontSize.BIGBIGSIZE, UserInfoManager.getInstance().getmShopInfo().getName());
            mSDPrinter.printTextCenterBold(SDPrinter.FontSize.BIGBIGSIZE, title);
            mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);

            mSDPrinter.printLineWrap(1);
            // The area-table line prints only when a table is given and the app is not in
            // fast-login mode. If that test fails, cashier receipts with the table-number switch
            // on show the order's own table number instead.
            if ((table != null) && !UserInfoManager.getInstance().isFastLoginMode()) {
                mSDPrinter.printTextLeft(SDPrinter.FontSize.BIGSIZE, mActivity.getString(R.string.tableoid) + table.getAreaName() + "-" + table.getTableName());
            }else if(UserInfoManager.getInstance().getTableNumSwitch() != 0 && TYPE_SHOUYIN == type){
                mSDPrinter.printTextLeft(SDPrinter.FontSize.BIGSIZE,"桌牌号:"+order.getTableNum());
            }

            // The order id goes through CommonUtil.outPutOid before printing, and the serial
            // number follows on its own line.
            mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, mActivity.getString(R.string.orderid) + CommonUtil.outPutOid(order.getOid()));
            mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "流水号：" + order.getSerialNum());

            // The guest count uses the same table and fast-login test as the table line above.
            if ((table != null) && !UserInfoManager.getInstance().isFastLoginMode()) {
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, mActivity.getString(R.string.peoplenum) + table.getTableprenson());
            }
            // After the cashier name come four item sections in a fixed order: non-discountable
            // (-2), discountable (-1), gifts (3) and returns (2). Each section prints nothing when
            // it has no rows.
            mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, mActivity.getString(R.string.employeeid) + UserInfoManager.getInstance().getmUserInfo().getUserName());
            //不可折扣列表及价格
            printDetail(-2, returnDishes, order);
            //可折扣列表及价格
            printDetail(-1, returnDishes, order);
            //赠品列表及价格
            printDetail(3, returnDishes, order);
            //退品列表及价格
            printDetail(2, returnDishes, order);
            //打印线
            mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);

            //打印优惠
            printDiscount(printDiscount);
            //打印代金券
            printCashCoupon(printDiscount);
            //打印支付信息
            printPay(order);

            // Payment methods, member data and staff names appear only on cashier receipts.
            if (type == TYPE_SHOUYIN) {
                //打印支付方式
                printPayWay();
                printMember(vipMember, order);//打印会员
                printStaff(order); //打印店员
                mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
            }
            // The inner try covers the footer part. A failure here skips submitPrint for this
            // copy, but the outer flow still counts the copy down.
            try {
                printHangUpMessage(credit, type);//打印挂账
                printSystem(order, type);
                mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
                printFooter(printSet.getFooterContent());
                // The QR code is printed only when payment text was passed in. A centred caption
                // under it tells the guest to scan the code to pay.
                if (payQr != null) {
                    mSDPrinter.printLineWrap(1);
                    mSDPrinter.printQRCode(payQr, BitmapUtil.BitmapSize.MIDDLE, BitmapUtil.Gravity.CENTER);
                    mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, "使用微信／支付宝 扫描二维码即可支付账单");
                    mSDPrinter.printLineWrap(1);
                }
                // Bottom placement of the logo when isLogo is 2.
                if (logoBitmap != null && printSet.getIsLogo() == 2) {
                    mSDPrinter.printLineWrap(1);
                    mSDPrinter.printBitmap(logoBitmap, BitmapUtil.BitmapSize.MIDDLE, BitmapUtil.Gravity.CENTER);
                    mSDPrinter.printLineWrap(1);
                }
                // Three blank lines feed the paper past the cutter area. submitPrint then ends
                // this copy.
                mSDPrinter.printLineWrap(3);
                mSDPrinter.submitPrint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Counts this copy and recurses. The guard at the top of the method stops the chain once
        // the count reaches zero.
        printSet.setPrintTimes(printSet.getPrintTimes() - 1);
        printOrder(order, table, returnDishes, printDiscount, vipMember, type, printSet, credit, logoBitmap, payQr);
    }

    /**
     * Prints the money summary in four rows: consumption amount, service fee (only when above
     * zero), total discount (only when above zero) and payable amount. Everything sits in one
     * silent try, so a parse failure drops the remaining rows without any message.
     */
    private void printPay(Order order) {

        // Holds the net reserve amount that is added to the payable line. It stays 0 if the
        // reserve fields cannot be parsed.
        double originPrice = 0.0;
        try {
            // The original price is turned into text with "" before parsing, whatever type the
            // getter returns. The same two-slot array is reused for every later row.
            String[] priceList = new String[]{"消费金额:", String.format("%.2f", Double.parseDouble("" + order.getOriginalPrice())) + mActivity.getString(R.string.yuan)};
            if (mSDPrinter != null)
            {
                mSDPrinter.printColumnsText(priceList, new int[]{16, 16}, new int[]{0, 0});
            }


            // Putting "0" in front keeps ordinary numeric text valid: "12.5" becomes "012.5",
            // which parses as 12.5.
            if (Double.parseDouble("0" + order.getChargeprice()) > 0) {
                priceList[0] = mActivity.getString(R.string.fuwufei);
                priceList[1] = String.format("%.2f", Double.parseDouble("0" + order.getChargeprice())) + mActivity.getString(R.string.yuan);
                if (mSDPrinter != null)
                {
                    mSDPrinter.printColumnsText(priceList, new int[]{16, 16}, new int[]{0, 0});
                }
            }
            // The inner try keeps a bad reserve value from stopping the payable line. On failure,
            // originPrice simply stays 0.
            try {
                double reserveOrderPrice = Double.parseDouble("0" + order.getReservePrice()) - Double.parseDouble("0" + order.getReserveReturnPrice());
                originPrice = reserveOrderPrice;
            } catch (Exception e) {
            }
            //优惠总计
            if (order.getDiscountPrice() != null && order.getDiscountPrice().trim().length() > 0 && Double.parseDouble(order.getDiscountPrice()) > 0) {
                priceList[0] = "优惠总计:";
                priceList[1] = String.format("%.2f", Double.parseDouble(order.getDiscountPrice())) + mActivity.getString(R.string.yuan);
                if (mSDPrinter != null) {
                    mSDPrinter.printColumnsText(priceList, new int[]{16, 16}, new int[]{0, 0});
                }
            }

            // Payable amount is the order price plus the net reserve amount. For example, price
            // 80, reserve 20 and reserve return 5 give 80 + (20 − 5) = 95.00.
            priceList[0] = mActivity.getString(R.string.accountmoney);
            priceList[1] = String.format("%.2f", Double.parseDouble("0" + order.getPrice()) + originPrice) + mActivity.getString(R.string.yuan);
            if (mSDPrinter != null) {
                mSDPrinter.printColumnsText(priceList, new int[]{16, 16}, new int[]{0, 0});
                mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
            }
        } catch (Exception e){}
    }

    /**
     * Prints one row per payment recorded by setPayWay. When the list is empty, even the "支付"
     * header is left out.
     */
    private void printPayWay() {
        if (pays == null || pays.size() <= 0) {
            return;
        }
        try {
            String[] txtPays = new String[2];
            if (mSDPrinter != null) {
                mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, "支付");
            }
            // Each row pairs the payment name with its amount followed by 元. The amount is printed
            // exactly as the getter returns it, with no rounding.
            for (Pay pay : pays) {
                txtPays[0] = pay.getPayName();
                txtPays[1] = pay.getPaymoney() + "元";
                if (mSDPrinter != null) {
                    mSDPrinter.printColumnsText(txtPays, new int[]{16, 16}, new int[]{0, 0});
                }
            }
            if (mSDPrinter != null) {
                mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The waiter comes from the order, while the cashier is the logged-in user.
     */
    private void printStaff(Order order) {
        try {
            if (mSDPrinter != null) {
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "服务员:" + order.getStaffName());
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "收银员:" + UserInfoManager.getInstance().getmUserInfo().getUserName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints only for TYPE_CREDIT with a credit record. Credit type "1" (personal) prints the
     * contact person and the operator. Type "2" (company) prints the company name, the contact
     * person and the operator. Any other type prints just the heading and the divider.
     */
    private void printHangUpMessage(Credit credit, int type) {
        if (type != TYPE_CREDIT || credit == null) {
            return;
        }
        if (mSDPrinter != null) {
            mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, "挂账信息");
            //1为个人
            if ("1".equals(credit.getType())) {
                // Personal accounts are labelled with the contact person's name.
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "账户名称：" + credit.getContactMan() + "(个人)");
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "操作人：" + UserInfoManager.getInstance().getmUserInfo().getUserName());
            } else if ("2".equals(credit.getType())) {
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "账户名称：" + credit.getName() + "(企业)");
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "挂账人：" + credit.getContactMan());
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "操作人：" + UserInfoManager.getInstance().getmUserInfo().getUserName());
            }
            mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
        }
    }

    /**
     * Prints the opening time of the order. The checkout time comes from CommonUtil.getServerTime,
     * not the device clock, and appears only on cashier receipts.
     */
    private void printSystem(Order order, int type) {
        try {
            if (mSDPrinter != null) {
                mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, "系统信息");
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "开单时间：" + CommonUtil.getYearMonthDayHMS(order.getCreateTime()));
                // Only a cashier receipt marks a finished checkout, so the other types have no
                // checkout time.
                if (type == TYPE_SHOUYIN) {
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "结账时间：" + CommonUtil.toDateString(CommonUtil.getServerTime() + ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless there is a member object and the order is flagged as a VIP order. Any
     * exception silently drops the rest of the member block.
     */
    private void printMember(VipMember vipMember, Order order) {
        try {
            // Both conditions are needed, so a member passed with a non-VIP order prints nothing.
            if (vipMember == null || order.getIsVip() == 0) return;
            String[] str = new String[2];
            if (mSDPrinter != null) {
                mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, "会员");
            }

            str[0] = "会员账号：";
            str[1] = vipMember.getMobile();
            if (mSDPrinter != null) {
                mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
            }
            str[0] = "会员名称：";
            str[1] = vipMember.getName();
            if (mSDPrinter != null) {
                mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
            }
            // Member type 1 prints card number and card type. Every other type prints the level
            // name instead.
            if (vipMember.getMemberType() == 1)
            {
                str[0] = "卡号：";
                str[1] = vipMember.getCardNumber();
                if (mSDPrinter != null) {
                    mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
                }
                str[0] = "卡类型：";
                str[1] = vipMember.getCardTypeName();
                if (mSDPrinter != null) {
                    mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
                }
            } else {
                str[0] = "会员等级：";
                str[1] = vipMember.getLevelName();
                if (mSDPrinter != null) {
                    mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
                }
            }
            str[0] = "会员余额：";
            str[1] = vipMember.getTotalAmount();
            mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
            str[0] = "会员积分：";
            str[1] = vipMember.getPoint();
            mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
            //粮票
            if (vipMember.getFoodStampStatus() == 1 && vipMember.getFoodStampCoin() > 0) {
                // The food-stamp balance shows only when the feature status is 1 and the balance
                // is positive.
                str[0] = "粮票余额：";
                str[1] = "" + vipMember.getFoodStampCoin();
                mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
            }
            if (mSDPrinter != null) {
                mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
            }
        } catch (Exception e) {
        }
    }

    //打印优惠
    private void printDiscount(List<Discount> printDiscount) {
        // Prints the ordinary discounts. Types 16 and 17 are coupons, which printCashCoupon
        // handles separately. The first remaining entry is moved to the end before printing.
        if (printDiscount == null || printDiscount.size() == 0) {
            return;
        }
        // Builds a new filtered list, so the caller's list is neither reordered nor shortened.
        List<Discount> discounts = new ArrayList<>();
        for (Discount d : printDiscount) {
            if (d.getType() == 16 || d.getType() == 17) continue;
            else discounts.add(d);
        }
        // If only coupon entries were present, nothing is printed, not even the header.
        if (discounts.size() == 0) return;
        // Moving the first entry to the end: [A, B, C] prints as B, C, A.
        Discount removeDiscount = discounts.get(0);
        discounts.remove(0);
        discounts.add(removeDiscount);
        String printStr;
        try {
            if (mSDPrinter != null) {
                mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, "优惠");
            }
            for (Discount d : discounts) {
                // Rate-type discounts print the rate as a truncated whole percent. For example,
                // discount "85.5" prints as "(85%)". The part in brackets is left out when the
                // rate text is null or empty.
                if (d.getType() == 1 || d.getType() == 3 || d.getType() == 5 || d.getType() == 7 ||
                        d.getType() == 11 || d.getType() == 12 || d.getType() == 15) {
                    // The cast to int truncates instead of rounding, so 99.9 prints as 99%.
                    printStr = d.getName() + ((d.getDiscount() != null && d.getDiscount().length() > 0) ? "(" + (int) Double.parseDouble(d.getDiscount()) + "%)" : "") + ":" + d.getPrice();
                } else if (d.getType() == 6) {
                    // Type 6 prints the raw discount value followed by 分 in brackets, then the
                    // price.
                    printStr = d.getName() + "(" + d.getDiscount() + "分):" + d.getPrice();
                } else if (d.getType() == 0) {
                    // Type 0 separates name and price with eight tab characters.
                    printStr = d.getName() + ":" + "\t\t\t\t\t\t\t\t" + d.getPrice();
                } else if (d.getType() == -1 || d.getType() == 10011) {
                    // Types -1 and 10011 print only the name, with no amount.
                    printStr = d.getName();
                } else {
                    // Every other type uses the plain "name:price" form.
                    printStr = d.getName() + ":" + d.getPrice();
                }
                if (mSDPrinter != null) {
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, printStr);
                }
            }
            if (mSDPrinter != null) {
                mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //打印代金券
    private void printCashCoupon(List<Discount> printDiscount) {
        // Prints at most one coupon: the first entry of type 16 or 17 in list order. Later coupon
        // entries are not printed.
        if (printDiscount == null || printDiscount.size() == 0) {
            return;
        }
        if (mSDPrinter == null) {
            return;
        }
        Discount discount = null;
        for (Discount d : printDiscount) {
            if (d.getType() == 16 || d.getType() == 17) {
                discount = d;
                break;
            }
        }
        if (discount != null) {
            try {
                mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, "代金券");
                String[] str = new String[2];
                str[0] = discount.getName();
                str[1] = "" + discount.getPrice();
                mSDPrinter.printColumnsText(str, new int[]{16, 16}, new int[]{0, 0});
                mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
            } catch (Exception e) {
            }

        }
    }

    //打印页脚
    private void printFooter(String footerContent) {
        // Prints the footer text centred. Any exception, for example from the printer call, is
        // ignored.
        try {
            if (mSDPrinter != null) {
                mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, footerContent);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Builds the rows for one detail section. status -1 keeps rows with isDiscount not 0, and -2
     * drops rows with isDiscount 1. With isAll true, rows of every status are kept. Otherwise only
     * rows of the given status are kept, and status 2 also accepts status 4. Package rows are
     * followed by their children, and a return row without a matching original gets a synthetic
     * original row when isAll is true.
     */
    private ArrayList<ReturnDish> filterDish(int status, List<ReturnDish> returnDishes, boolean isAll) {
        // A null input makes the whole section skip, because printDetail returns on null.
        if (returnDishes == null)
            return null;
        ArrayList<ReturnDish> tempReturnDishes = new ArrayList<>();
        for (int i = 0; i < returnDishes.size(); i++) {
            // The code works on the object returned by clone(), and the setters below are applied
            // to that object.
            ReturnDish d = returnDishes.get(i).clone();

            // This is the discount filter. It runs before the status test, so it applies in every
            // mode.
            if (status == -1 && d.getIsDiscount() == 0) {
                continue;
            } else if (status == -2 && d.getIsDiscount() == 1) {
                continue;
            }

            //计算菜品总价
            if (d.getType() == 0)//带规格的商品
            {
                // Type 0 (goods with specifications) adds the attribute total to every unit:
                // quantity 2, price 10 and attributes 3 give 2 × (10 + 3) = 26.00.
                d.setItemTotal(String.format("%.2f", Double.parseDouble("0" + d.getItem_num()) * (Double.parseDouble("0" + d.getItemPrice()) + Double.parseDouble("0" + d.getAttrTotal()))));
            } else {
                // Other types add the attribute total once: 2 × 10 + 3 = 23.00.
                d.setItemTotal(String.format("%.2f", (Double.parseDouble("0" + d.getItem_num()) * Double.parseDouble("0" + d.getItemPrice()) + Double.parseDouble("0" + d.getAttrTotal()))));
            }
            //判断类型
            if (isAll || ((d.getStatus() == status) || (status == 2 && d.getStatus() == 4))) {
                // Package children are not collected here. getPackageItem adds them right after
                // their package row, with quantities scaled.
                if (d.getGoodStatus() == ReturnDish.GOOD_PACKAGE_CHILD) continue;
                // Package rows get the same merge and missing-original handling as plain rows.
                // They also have their children appended.
                if (d.getGoodStatus() == ReturnDish.GOOD_PACKAGE) {

                    // isGood stays false only for a return row (status 2 or 4) when no status-0
                    // row shares its goodId and odid.
                    boolean isGood = false;
                    for (int j = 0; j < returnDishes.size(); j++) {
                        ReturnDish item = returnDishes.get(j).clone();

                        // For an original row (status 0), each return row with the same goodId and
                        // odid adds its quantity and total into this row. For example, original 3
                        // plus return 1 gives 4.00.
                        if (d.getStatus() == 0 && (item.getStatus() == 2 || item.getStatus() == 4)
                                && item.getGoodId().equals(d.getGoodId()) && item.getOdid().equals(d.getOdid())) {
                            d.setItem_num(String.format("%.2f", Double.parseDouble("0" + d.getItem_num()) + Double.parseDouble("0" + item.getItem_num())));
                            d.setItemTotal(String.format("%.2f", Double.parseDouble("0" + d.getItemTotal()) + Double.parseDouble("0" + item.getItemTotal())));
                        }
                        if ((d.getStatus() != 2 && d.getStatus() != 4) || (item.getStatus() == 0
                                && item.getGoodId().equals(d.getGoodId()) && item.getOdid().equals(d.getOdid()))) {
                            isGood = true;
                        }
                    }
                    //退品没有对应的原菜品时补一条原菜品
                    if (!isGood && isAll) {
                        // The synthetic original is a copy set to status 0. It is placed before
                        // the return row, and its own package children follow it.
                        ReturnDish oldD = d.clone();
                        oldD.setStatus(0);
                        tempReturnDishes.add(oldD);
                        tempReturnDishes.addAll(getPackageItem(returnDishes, d.getOdid(), d.getItem_num()));
                    }

                    // The package row comes first and its scaled children follow it. The print
                    // order depends on this.
                    tempReturnDishes.add(d);
                    tempReturnDishes.addAll(getPackageItem(returnDishes, d.getOdid(), d.getItem_num()));

                } else {

                    // Plain rows follow the same merging rules as package rows, but have no
                    // children to append.
                    boolean isGood = false;
                    for (int j = 0; j < returnDishes.size(); j++) {
                        ReturnDish item = returnDishes.get(j).clone();

                        if (d.getStatus() == 0 && (item.getStatus() == 2 || item.getStatus() == 4)
                                && item.getGoodId().equals(d.getGoodId()) && item.getOdid().equals(d.getOdid())) {
                            // The merged quantity and total are written back as two-decimal
                            // strings.
                            d.setItem_num(String.format("%.2f", Double.parseDouble("0" + d.getItem_num()) + Double.parseDouble("0" + item.getItem_num())));
                            d.setItemTotal(String.format("%.2f", Double.parseDouble("0" + d.getItemTotal()) + Double.parseDouble("0" + item.getItemTotal())));
                        }
                        if ((d.getStatus() != 2 && d.getStatus() != 4) || (item.getStatus() == 0
                                && item.getGoodId().equals(d.getGoodId()) && item.getOdid().equals(d.getOdid()))) {
                            isGood = true;
                        }
                    }

                    //退品没有对应的原菜品时补一条原菜品
                    if (!isGood && isAll) {
                        // For a return row with no original, the copy set to status 0 is inserted
                        // just before it.
                        ReturnDish oldD = d.clone();
                        oldD.setStatus(0);
                        tempReturnDishes.add(oldD);
                    }
                    // Every row that passes the status test is added once, after any synthetic
                    // original.
                    tempReturnDishes.add(d);
                }
            }
        }
        return tempReturnDishes;
    }

    /**
     * Collects the children of the package row whose odid matches their packageId. Each child
     * quantity is multiplied by the package count. Rows marked as packages themselves are skipped.
     */
    private ArrayList<ReturnDish> getPackageItem(List<ReturnDish> returnDishes, String od_id, String num) {
        ArrayList<ReturnDish> returnList = new ArrayList<>();
        for (int i = 0; i < returnDishes.size(); i++) {
            // The scaled quantity is written to the object returned by clone().
            ReturnDish item = returnDishes.get(i).clone();
            //判断是子商品
            if (item.getPackageId().equals(od_id)) {
                //不是套餐本身
                if (item.getGoodStatus() != ReturnDish.GOOD_PACKAGE) {
                    try {
                        // Scaling example: a child of 2 in a package counted 1.5 gives 3. A child
                        // of 0.5 in the same package gives 0.75.
                        double itemGoodNum = Double.parseDouble(item.getItem_num()) * Double.parseDouble(num);
                        // Whole results print without decimals ("3"), and fractional ones keep two
                        // decimals ("0.75"). If either quantity fails to parse, the child keeps
                        // its original quantity.
                        if ((int) itemGoodNum == itemGoodNum) {
                            item.setItem_num((int) itemGoodNum + "");
                        } else {
                            item.setItem_num(String.format("%.2f", itemGoodNum));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A child is kept only once per odid, goodId and packageId combination, and
                    // the first occurrence wins.
                    boolean is = true;
                    for (ReturnDish r : returnList) {
                        if (r.getOdid().equals(item.getOdid()) && r.getGoodId().equals(item.getGoodId()) && r.getPackageId().equals(item.getPackageId())) {
                            is = false;
                            break;
                        }
                    }
                    if (is) returnList.add(item);
                }
            }
        }
        return returnList;
    }

    /**
     * @param type 类型
     */
    private void printDetail(int type, List<ReturnDish> returnDishes, Order order) {
        // Sections -1 and -2 take rows of every status, so returns and gifts show inline. Sections
        // 2 and 3 take only returns or gifts.
        List<ReturnDish> listAll = filterDish(type, returnDishes, type == -1 || type == -2);
        // An empty or null row list prints nothing for this section, not even its header.
        if (listAll == null || listAll.size() <= 0) return;
        // totalPrice is the footer amount for return and gift sections. Package children and tag
        // rows are left out so that they are not counted twice.
        double totalPrice = 0;
        // 计算总价
        for (int i = 0; i < listAll.size(); i++) {
            if (listAll.get(i).getGoodStatus() == ReturnDish.GOOD_PACKAGE_CHILD || listAll.get(i).getGoodStatus() == ReturnDish.GOOD_TAG)
                continue;
            // Type 0 multiplies the attribute total by the quantity, while other types add it
            // once. These are the same two formulas used in filterDish.
            if (listAll.get(i).getType() == 0)//带规格的商品
            {
                // The special price replaces the list price only when both the order and the item
                // have the special flag set to 1.
                if (order.getIsSpecialOrder() == 1 && listAll.get(i).getIsSpecial() == 1) {
                    totalPrice += (listAll.get(i).getAttrTotal() + listAll.get(i).getSpecialPrice()) * Double.parseDouble(listAll.get(i).getItem_num());
                } else {
                    totalPrice += (listAll.get(i).getAttrTotal() + Double.parseDouble(listAll.get(i).getItemPrice())) * Double.parseDouble(listAll.get(i).getItem_num());
                }
            } else {
                if (order.getIsSpecialOrder() == 1 && listAll.get(i).getIsSpecial() == 1) {
                    totalPrice += (listAll.get(i).getAttrTotal() + listAll.get(i).getSpecialPrice() * Double.parseDouble(listAll.get(i).getItem_num()));
                } else {
                    totalPrice += (listAll.get(i).getAttrTotal() + Double.parseDouble(listAll.get(i).getItemPrice()) * Double.parseDouble(listAll.get(i).getItem_num()));
                }
            }
        }
        try {

            // Each section opens with a divider, followed by its heading from the switch below.
            if (mSDPrinter != null) {
                mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
            }

            // Case 0 is the general consumption heading. Negative cases label whether the rows
            // accept discounts.
            switch (type) {
                case 2:
                    if (mSDPrinter != null) {
                        mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, mActivity.getString(R.string.yitui));
                    }
                    break;
                case 3:
                    if (mSDPrinter != null) {
                        mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, mActivity.getString(R.string.zengpin));
                    }
                    break;
                case 0:
                    if (mSDPrinter != null) {
                        mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, mActivity.getString(R.string.xiaofei));
                    }
                    break;
                case -1:
                    if (mSDPrinter != null) {
                        mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, mActivity.getString(R.string.xiaofei_zhichi));
                    }
                    break;
                case -2:
                    if (mSDPrinter != null) {
                        mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, mActivity.getString(R.string.xiaofei_buzhichi));
                    }
                    break;
            }


            String[] str = new String[4];
            // The four columns are name, quantity, unit price and amount. The widths 14, 6, 6 and
            // 10 add up to 36.
            int[] widths = new int[]{14, 6, 6, 10};
            int[] aligns = new int[]{0, 0, 0, 0};
            str[0] = mActivity.getString(R.string.goodname);
            str[1] = mActivity.getString(R.string.goodnumber);
            str[2] = mActivity.getString(R.string.price);
            str[3] = mActivity.getString(R.string.ordermoney);
            if (mSDPrinter != null) {
                mSDPrinter.printColumnsText(str, widths, aligns);
            }

            // Running total used only by sections -1 and -2. Return rows are subtracted from it
            // and gift rows are added.
            double xn_totalAmount = 0.0;
            //商品及价格
            for (int i = 0; i < listAll.size(); i++) {
                // Tag rows never print and never count.
                if (listAll.get(i).getGoodStatus() == ReturnDish.GOOD_TAG) continue;
                // A package child prints with the package_item format. The amount column is left
                // empty, so children never change the totals.
                if (listAll.get(i).getGoodStatus() == ReturnDish.GOOD_PACKAGE_CHILD) {
                    str[0] = mActivity.getString(R.string.package_item, listAll.get(i).getName());
                    // Only the discountable section marks returned and gifted children.
                    if (type == -1) {
                        if (listAll.get(i).getStatus() == 2 || listAll.get(i).getStatus() == 4) {
                            str[0] = mActivity.getString(R.string.package_item, listAll.get(i).getName() + "(退)");
                        } else if (listAll.get(i).getStatus() == 3) {
                            str[0] = mActivity.getString(R.string.package_item, listAll.get(i).getName() + "(赠)");
                        }
                    }
                    str[1] = getFromatString(listAll.get(i).getItem_num()) + listAll.get(i).getItem_unit();
                    str[2] = String.format("%.2f", Double.parseDouble(listAll.get(i).getItemPrice()));
                    str[3] = "";
                } else {
                    // In sections -1 and -2, return rows get "(退)" and a negative quantity, and
                    // gift rows get "(赠)".
                    if (type == -2 || type == -1) {
                        if (!(listAll.get(i).getStatus() == 2 || listAll.get(i).getStatus() == 4)) {
                            if (listAll.get(i).getStatus() == 3) {
                                str[0] = listAll.get(i).getName() + "(赠)";
                                str[1] = getFromatString(listAll.get(i).getItem_num()) + listAll.get(i).getItem_unit();
                            } else {
                                str[0] = listAll.get(i).getName();
                                str[1] = getFromatString(listAll.get(i).getItem_num()) + listAll.get(i).getItem_unit();

                            }
                        } else {
                            str[0] = listAll.get(i).getName() + "(退)";
                            str[1] = "-" + getFromatString(listAll.get(i).getItem_num()) + listAll.get(i).getItem_unit();

                        }
                    } else {
                        str[0] = listAll.get(i).getName();
                        str[1] = getFromatString(listAll.get(i).getItem_num()) + listAll.get(i).getItem_unit();
                    }
                    // The unit price shown uses the same special-price test as the totals.
                    if (order.getIsSpecialOrder() == 1 && listAll.get(i).getIsSpecial() == 1) {
                        str[2] = getFromatString("" + listAll.get(i).getSpecialPrice());
                    } else {
                        str[2] = getFromatString(listAll.get(i).getItemPrice());
                    }
                    // In sections 2 and 3, the line amount is two-decimal text built with the same
                    // formulas as totalPrice.
                    if (type != -1 && type != -2) {
                        if (listAll.get(i).getType() == 0)//带规格的商品
                        {
                            if (order.getIsSpecialOrder() == 1 && listAll.get(i).getIsSpecial() == 1) {
                                str[3] = String.format("%.2f", (listAll.get(i).getAttrTotal() + listAll.get(i).getSpecialPrice()) * Double.parseDouble(listAll.get(i).getItem_num()));
                            } else {
                                str[3] = String.format("%.2f", (listAll.get(i).getAttrTotal() + Double.parseDouble(listAll.get(i).getItemPrice())) * Double.parseDouble(listAll.get(i).getItem_num()));
                            }

                        } else {
                            if (order.getIsSpecialOrder() == 1 && listAll.get(i).getIsSpecial() == 1) {
                                str[3] = String.format("%.2f", (listAll.get(i).getAttrTotal() + listAll.get(i).getSpecialPrice() * Double.parseDouble(listAll.get(i).getItem_num())));
                            } else {
                                str[3] = String.format("%.2f", (listAll.get(i).getAttrTotal() + Double.parseDouble(listAll.get(i).getItemPrice()) * Double.parseDouble(listAll.get(i).getItem_num())));
                            }
                        }
                    } else {
                        // 支持优惠的商品
                        // 不支持优惠

                        if (!(listAll.get(i).getStatus() == 3 || listAll.get(i).getStatus() == 2 || listAll.get(i).getStatus() == 4)) {
                            // Ordinary rows in sections -1 and -2 use price × quantity without the
                            // attribute total. The amount prints as Java's raw double text, so 2 ×
                            // 12.5 prints as "25.0".
                            double pt;
                            try {
                                if (order.getIsSpecialOrder() == 1 && listAll.get(i).getIsSpecial() == 1) {
                                    // Special-priced rows go into the running total with the same
                                    // formula.
                                    pt = listAll.get(i).getSpecialPrice() * Double.parseDouble(listAll.get(i).getItem_num());
                                    try {
                                        xn_totalAmount += Double.parseDouble("0" + pt);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    pt = Double.parseDouble(listAll.get(i).getItemPrice()) * Double.parseDouble(listAll.get(i).getItem_num());
                                    try {
                                        xn_totalAmount += Double.parseDouble("0" + pt);
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                pt = 0.0;
                            }
                            // If parsing fails, pt becomes 0.0 and the row shows "0.0".
                            str[3] = pt + "";
                        } else {
                            // Gift and return rows in sections -1 and -2 include attributes, using
                            // the usual type 0 and other-type formulas.
                            if (listAll.get(i).getType() == 0)//带规格的商品
                            {
                                double listAmount;
                                if (order.getIsSpecialOrder() == 1 && listAll.get(i).getIsSpecial() == 1) {
                                    listAmount = (listAll.get(i).getAttrTotal() + listAll.get(i).getSpecialPrice()) * Double.parseDouble(listAll.get(i).getItem_num());
                                } else {
                                    listAmount = (listAll.get(i).getAttrTotal() + Double.parseDouble(listAll.get(i).getItemPrice())) * Double.parseDouble(listAll.get(i).getItem_num());
                                }
                                // A return subtracts from the running total and prints with a
                                // leading minus. A gift adds to the total and prints as it is.
                                if (listAll.get(i).getStatus() == 2 || listAll.get(i).getStatus() == 4) {
                                    xn_totalAmount -= listAmount;
                                    str[3] = "-" + String.format("%.2f", listAmount);
                                } else {
                                    xn_totalAmount += listAmount;
                                    str[3] = String.format("%.2f", listAmount);
                                }

                            } else {
                                // For types other than 0, the attribute total is added once, not
                                // once per unit.
                                double sumDouble;
                                if (order.getIsSpecialOrder() == 1 && listAll.get(i).getIsSpecial() == 1) {
                                    sumDouble = listAll.get(i).getAttrTotal() + (listAll.get(i).getSpecialPrice() * Double.parseDouble(listAll.get(i).getItem_num()));
                                } else {
                                    sumDouble = listAll.get(i).getAttrTotal() + (Double.parseDouble(listAll.get(i).getItemPrice()) * Double.parseDouble(listAll.get(i).getItem_num()));
                                }
                                // Same sign rule as the type 0 branch above.
                                if (listAll.get(i).getStatus() == 2 || listAll.get(i).getStatus() == 4) {
                                    xn_totalAmount -= sumDouble;
                                    str[3] = "-" + String.format("%.2f", sumDouble);
                                } else {
                                    xn_totalAmount += sumDouble;
                                    str[3] = String.format("%.2f", sumDouble);
                                }
                            }
                        }
                    }
                }
                if (mSDPrinter != null) {
                    mSDPrinter.printColumnsText(str, widths, aligns);
                }
                // Each flavor prints on its own row under its item: the name goes through the
                // flavor format and the price through order_sum_two, with whole values shortened
                // by getFromatString.
                if (listAll.get(i).getFlavor() != null) {
                    ArrayList<Flavor.FlavorItem> flavorList = listAll.get(i).getFlavor();
                    String[] flavorStr = new String[4];
                    // The last flavor column is 6 wide instead of 10, because its amount cell is
                    // always empty.
                    int[] flavorWidths = new int[]{14, 6, 6, 6};
                    int[] flavorAligns = new int[]{0, 0, 0, 0};

                    for (int f = 0; f < flavorList.size(); f++) {
                        flavorStr[0] = mActivity.getString(R.string.flavor, flavorList.get(f).getItemName());
                        flavorStr[1] = "";
                        // The price is formatted through the order_sum_two resource first.
                        // getFromatString then drops decimals only if the result parses as a whole
                        // number.
                        flavorStr[2] = getFromatString(mActivity.getString(R.string.order_sum_two, flavorList.get(f).getPrice()));
                        flavorStr[3] = "";

                        if (mSDPrinter != null) {
                            mSDPrinter.printColumnsText(flavorStr, flavorWidths, flavorAligns);
                        }
                    }

                }
            }

            // Section footer in two columns of 26 and 10 characters.
            String[] titleStr = new String[2];
            int[] widthsTitle = new int[]{26, 10};
            int[] alignsTitle = new int[]{0, 0};

            // Return and gift footers print totalPrice as raw double text (37.5元). The -1 and -2
            // footers print the running total with two decimals.
            switch (type) {
                case 2:
                    titleStr[0] = "退品金额：";
                    titleStr[1] = totalPrice + "元";
                    break;
                case 3:
                    titleStr[0] = "赠品金额：";
                    titleStr[1] = totalPrice + "元";
                    break;
                case -1:
                    titleStr[0] = "消费金额(支持优惠)";
                    titleStr[1] = String.format("%.2f", xn_totalAmount) + "元";
                    break;
                case -2:
                    titleStr[0] = "消费金额(不支持优惠)";
                    titleStr[1] = String.format("%.2f", xn_totalAmount) + "元";
                    break;
            }


            if (mSDPrinter != null) {
                mSDPrinter.printColumnsText(titleStr, widthsTitle, alignsTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the decimals from whole numbers and returns any other text unchanged: "3.00" becomes
     * "3", "2.50" stays "2.50", and text that does not parse is returned as given.
     */
    private String getFromatString(String input) {
        try {
            double val = Double.parseDouble(input);
            // The cast test is true only when the value has no fractional part.
            if ((int) val == val) {
                return (int) val + "";
            } else {
                return input;
            }

        } catch (Exception e) {
            return input;
        }
    }

    /**
     * 储值充值
     *
     * @param returnValues
     */
    public void printerAddMemberRecord(final SimpleArrayMap<String, String> returnValues, final int printTime) {
        // Prints a stored-value recharge slip from the map keys read below. A count of zero or
        // less prints nothing.
        if (printTime <= 0) return;
        // The whole slip is printed inside a ThreadPoolManager task. Each further copy is a new
        // task submitted only after this copy's submitPrint.
        ThreadPoolManager.executeSignalTask(new Runnable() {
            @Override
            public void run() {
                // A missing printer ends the task at once, so no further copies are scheduled.
                if (mSDPrinter == null) {
                    return;
                }

                try {
                    // 门店名称
                    mSDPrinter.printTextCenterBold(SDPrinter.FontSize.BIGBIGSIZE, returnValues.get("shopName"));
                    // 凭证
                    mSDPrinter.printTextCenterBold(SDPrinter.FontSize.BIGBIGSIZE, "储值凭证");

                    // Recharge and print times both go through CommonUtil.getYearMonthDayHMS. The
                    // print time uses the server clock.
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "储值时间：" + CommonUtil.getYearMonthDayHMS(returnValues.get("rechargeTime")));
                    mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "支付金额：          " + returnValues.get("operateAmount"));
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "储值金额：          " + returnValues.get("rechargeAmount"));
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "赠送金额：          " + returnValues.get("operateGiftAmount"));
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "赠送积分：          " + returnValues.get("operatePoint"));
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "支付方式：          " + returnValues.get("payType"));
                    mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "会员姓名：          " + returnValues.get("memberName"));
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "会员手机：          " + returnValues.get("memberMobile"));
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "储值余额：          " + returnValues.get("totalAmount"));
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "积分余额：          " + returnValues.get("point"));
                    mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);

                    //系统信息
                    mSDPrinter.printTextCenter(SDPrinter.FontSize.MIDDLESIZE, "系统信息");
                    // A blank "客户签名" line followed by a divider leaves room for the customer's
                    // signature.
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "打单时间：" + CommonUtil.getYearMonthDayHMS(CommonUtil.getServerTime() + ""));
                    mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "客户签名：");
                    mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
                    mSDPrinter.printLineWrap(2);
                    mSDPrinter.submitPrint();
                    // For example, printTime 2 prints once and schedules one more copy with 1,
                    // which does not schedule another. An exception before this point stops every
                    // remaining copy.
                    if (printTime - 1 > 0) {
                        printerAddMemberRecord(returnValues, printTime - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 交班打印方法
     *
     * @param orderJson
     * @param shift
     * @param printerSet1
     */
    public void printShiftOrder(final JSONObject orderJson, final Shift shift, final Printer.PrintSet printerSet1, final String userName) {
        // Prints the shift handover report. The printerSet1 print-times value is a countdown that
        // this method changes in place, as in printOrder.
        if (printerSet1.getPrintTimes() <= 0) return;
        // The report is built on a ThreadPoolManager task, and each following copy runs as a new
        // task.
        ThreadPoolManager.executeSignalTask(new Runnable() {
            @Override
            public void run() {
                // With a null JSON object nothing prints, but the count still goes down and the
                // next copy is scheduled.
                if (orderJson != null) {
                    try {
                        // This return exits run() before the countdown, so with no printer the
                        // count is left unchanged and no further copies are scheduled.
                        if (mSDPrinter == null) {
                            return;
                        }
                        mSDPrinter.printTextCenterBold(SDPrinter.FontSize.BIGBIGSIZE, "交接班单");
                        mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "班次：" + (shift == null ? "" : shift.getName()));
                        mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "员工：" + userName);
                        if (orderJson.has("orderSummary")) {
                            JSONObject jo = orderJson.getJSONObject("orderSummary");
                            if (jo.has("getTime")) {
                                // The shift start arrives in seconds and is multiplied by 1000 for
                                // Date. For example, 1000 becomes 1,000,000 ms.
                                long getTime = jo.getLong("getTime");
                                getTime = getTime * 1000;
                                Date startDate = new Date(getTime);
                                // The handover time is the device clock, not
                                // CommonUtil.getServerTime as on the other slips.
                                Date endDate = new Date(System.currentTimeMillis());
                                SimpleDateFormat si = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "开班时间：" + si.format(startDate));
                                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, "交班时间：" + si.format(endDate));
                            }
                        }
                        mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
                        mSDPrinter.printTextCenter(SDPrinter.FontSize.BIGSIZE, "收银");
                        // Each summary line prints only if its key is present. Money fields go
                        // through CommonUtil.geThousands, and counts print as they are.
                        if (orderJson.has("orderSummary")) {
                            JSONObject jo = orderJson.getJSONObject("orderSummary");
                            if (jo.has("totalIncome")) {//总收入
                                // The columns are 18 and 18 wide, 36 in total, the same overall
                                // width as the item tables.
                                mSDPrinter.printColumnsText(new String[]{"总收入：", CommonUtil.geThousands(jo.getString("totalIncome"))}, new int[]{18, 18}, new int[]{0, 0});
                            }
                            if (jo.has("havePayNum")) {//总单数
                                mSDPrinter.printColumnsText(new String[]{"总单数：", jo.getString("havePayNum")}, new int[]{18, 18}, new int[]{0, 0});
                            }
                            if (jo.has("allNum")) {//开台数
                                mSDPrinter.printColumnsText(new String[]{"开台数：", jo.getString("allNum")}, new int[]{18, 18}, new int[]{0, 0});
                            }
                            if (jo.has("chargeIncome")) {//服务费
                                mSDPrinter.printColumnsText(new String[]{"服务费：", CommonUtil.geThousands(jo.getString("chargeIncome"))}, new int[]{18, 18}, new int[]{0, 0});
                            }
                            if (jo.has("holdNum")) {//挂账数
                                mSDPrinter.printColumnsText(new String[]{"挂账数：", jo.getString("holdNum")}, new int[]{18, 18}, new int[]{0, 0});
                            }
                            if (jo.has("pettyCash")) {//备用金
                                mSDPrinter.printColumnsText(new String[]{"备用金：", CommonUtil.geThousands(jo.getString("pettyCash"))}, new int[]{18, 18}, new int[]{0, 0});
                            }
                        }
                        mSDPrinter.printOneLine(SDPrinter.FontSize.MIDDLESIZE);
                        // Prints one name and price row per payment summary entry that has both
                        // keys. The "明细" heading prints only when the array is not empty.
                        if (orderJson.has("paymentSummary")) {
                            JSONArray ja = orderJson.getJSONArray("paymentSummary");
                            if (ja.length() > 0) {
                                mSDPrinter.printTextCenter(SDPrinter.FontSize.BIGSIZE, "明细");
                            }
                            List<String> keys = new ArrayList<>();


                            // Entries missing either key are skipped without a placeholder row.
                            for (int i = 0; ja != null && i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                if (jo.has("name") && jo.has("price"))
                                    mSDPrinter.printColumnsText(new String[]{jo.getString("name"), jo.getString("price")}, new int[]{18, 18}, new int[]{0, 0});
                            }
                        }
                        // Four blank lines feed the paper before the report is submitted.
                        mSDPrinter.printLineWrap(4);
                        mSDPrinter.submitPrint();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // This countdown also runs when the JSON was null or printing threw an exception,
                // so those copies are consumed without output.
                printerSet1.setPrintTimes(printerSet1.getPrintTimes() - 1);
                printShiftOrder(orderJson, shift, printerSet1, userName);

            }
        });
    }

    /**
     * Releases the printer service binding through SDPrinter when a handle exists.
     */
    public void unBindService(){

        if (mSDPrinter!=null){
            mSDPrinter.unBindService();
        }
    }

    /**
     * 打印集分宝
     *
     * @param msg
     */
    public void printJiFuBao(String msg, ICallback callback) {

        // isExit means "reply still valid". Once it turns false, the later nested checks are
        // skipped and no receipt is built.
        boolean isExit = true;

        StringBuilder builder = null;

        final String code = "code";
        final String result = "result";
        final String mate = "mate";
        final String message = "message";

        try {
            // Any JSON parse error is caught by the silent catch below. That leaves builder null,
            // so nothing prints.
            JSONObject jo = new JSONObject(msg);
            //外层code须为0000且带有result
            if (!jo.has(code)) isExit = false;
            // The outer code must be exactly "0000", and a result object must be present.
            if (isExit && !"0000".equals(jo.getString(code))) isExit = false;
            if (isExit && !jo.has(result)) isExit = false;
            //返回结果
            if (isExit) {
                // The inner mate object must carry both code and msg fields.
                JSONObject jr = jo.getJSONObject(result);
                if (isExit && !jr.has(mate)) isExit = false;
                if (isExit) {
                    // The mate code decides success. Any value other than "0000" stops here.
                    JSONObject jm = jr.getJSONObject(mate);
                    if (isExit && (!jm.has(code) || !jm.has("msg"))) isExit = false;
                    if (isExit) {
                        String rc = jm.getString(code);
                        String rs = jm.getString("msg");
                        // On the success branch the flag is set again explicitly, and the receipt
                        // text is started.
                        if (isExit && !"0000".equals(rc)) {
                            isExit = false;
                        } else {

                            // builder exists only from this point on. An exception while reading
                            // the fields below leaves the text built so far, which is then
                            // printed.
                            isExit = true;
                            builder = new StringBuilder();

                            // Every field line ends with a newline, so the whole receipt goes out
                            // as one left-aligned text block.
                            builder.append("客户回执单\n");
                            //返回结果
                            if (isExit && jr.has(result)) {
                                // The transaction details are under result.result.message. Each
                                // field is appended only if its key exists.
                                JSONObject item = jr.getJSONObject(result);
                                if (isExit && item.has(message)) {
                                    JSONObject msgItem = item.getJSONObject(message);
                                    if (isExit && msgItem.has("transactionType")) {//交易类型
                                        builder.append("付款方式:" + msgItem.getString("transactionType") + "\n");
                                    }
                                    if (isExit && msgItem.has("amount")) {//金额
                                        // The amount is divided by 100 before
                                        // CommonUtil.DecimalFormat. For example, 1250 becomes
                                        // 12.5.
                                        builder.append("付款金额:¥" + CommonUtil.DecimalFormat(msgItem.getDouble("amount") / 100) + "\n");
                                    }
                                    if (isExit && msgItem.has("cardNo")) {//卡号
                                        builder.append("付款卡号:" + msgItem.getString("cardNo") + "\n");
                                    }
                                    if (isExit && msgItem.has("dateTime")) {//交易时间
                                        builder.append("付款时间:" + msgItem.getString("dateTime") + "\n");
                                    }
                                    if (isExit && msgItem.has("issuingBank")) {//卡发行行
                                        builder.append("账户银行:" + msgItem.getString("issuingBank") + "\n");
                                    }
                                    if (isExit && msgItem.has("merchantId")) {//商户号
                                        builder.append("商户号:" + msgItem.getString("merchantId") + "\n");
                                    }
                                    if (isExit && msgItem.has("merchantName")) {//商户名称
                                        builder.append("收款方:" + msgItem.getString("merchantName") + "\n");
                                    }
                                    if (isExit && msgItem.has("merchantOrderId")) {//当前交易订单号
                                        builder.append("商户订单号:" + msgItem.getString("merchantOrderId") + "\n");
                                    }
                                    if (isExit && msgItem.has("refNo")) {
                                        builder.append("refNo:" + msgItem.getString("refNo") + "\n");
                                    }
                                    if (isExit && msgItem.has("batchNO")) {
                                        builder.append("batchNO:" + msgItem.getString("batchNO") + "\n");
                                    }
                                    if (isExit && msgItem.has("sysOrderId")) {
                                        builder.append("sysOrderId:" + msgItem.getString("sysOrderId") + "\n");
                                    }
                                }
                            }

                        }

                    }
                }
            }

        } catch (Exception e) {

        }

        // Prints only when a printer exists and the success path created the text. It then feeds
        // three lines and submits.
        if (mSDPrinter != null && builder != null) {
            try {
                mSDPrinter.printTextLeft(SDPrinter.FontSize.MIDDLESIZE, builder.toString());
                mSDPrinter.printLineWrap(3);
                mSDPrinter.submitPrint();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Does the same as unBindService: it unbinds the printer service when a handle exists.
     */
    public void unService(){

        if (mSDPrinter!=null) mSDPrinter.unBindService();
    }



}
