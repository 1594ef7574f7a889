/*
 * Models a configured printer and its per-order-type print settings, and parses one printer's JSON
 * text to pick the settings entry for a given order type. pramsePrinter walks the printSet array
 * in order and returns the first entry whose orderType matches. Each entry is built only from the
 * keys that method reads, so other PrintSet fields keep their defaults.
 */
package net.meldarix.app.shop.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Printer {

    /**
     * Fixed int codes defined beside the int type field; the values are sparse (0, 1, 3, 8, 14,
     * 21).
     */
    public static final int TYPE_SHOUYIN = 0;
    public static final int TYPE_YUDA = 1;
    public static final int TYPE_CHUPINZONGDAN = 3;
    public static final int TYPE_FEIDAN = 8;
    public static final int TYPE_SHIFT = 14;
    public static final int TYPE_RECHARGE = 21;

    private int id;
    private String printerName;
    private String ip;
    /**
     * Kept as a String even though its name suggests a number; nothing in this class parses it.
     */
    private String maxLen;
    private int type;
    private int sort;
    private String typeName;
    /**
     * Stays null until setPrintSetList is called, because no default list is created here.
     */
    private List<PrintSet> printSetList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(String maxLen) {
        this.maxLen = maxLen;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<PrintSet> getPrintSetList() {
        return printSetList;
    }

    public void setPrintSetList(List<PrintSet> printSetList) {
        this.printSetList = printSetList;
    }

    /**
     * Plain holder for one print setting. Its fields are declared after the accessors, and the int
     * ids and flags stay 0 until set.
     */
    public static class PrintSet {
        private int id;
        private int printerId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPrinterId() {
            return printerId;
        }

        public void setPrinterId(int printerId) {
            this.printerId = printerId;
        }

        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public String getAreaIds() {
            return areaIds;
        }

        public void setAreaIds(String areaIds) {
            this.areaIds = areaIds;
        }

        public String getGoodsIds() {
            return goodsIds;
        }

        public void setGoodsIds(String goodsIds) {
            this.goodsIds = goodsIds;
        }

        public String getPackageIds() {
            return packageIds;
        }

        public void setPackageIds(String packageIds) {
            this.packageIds = packageIds;
        }

        public String getFooterContent() {
            return footerContent;
        }

        public void setFooterContent(String footerContent) {
            this.footerContent = footerContent;
        }

        public int getPrintTimes() {
            return printTimes;
        }

        public void setPrintTimes(int printTimes) {
            this.printTimes = printTimes;
        }

        public int getIsAlam() {
            return isAlam;
        }

        public void setIsAlam(int isAlam) {
            this.isAlam = isAlam;
        }

        public int getIsLogo() {
            return isLogo;
        }

        public void setIsLogo(int isLogo) {
            this.isLogo = isLogo;
        }

        public int getIsQrcode() {
            return isQrcode;
        }

        public void setIsQrcode(int isQrcode) {
            this.isQrcode = isQrcode;
        }

        private int orderType;//订单类型
        private String areaIds;//包打印区域
        private String goodsIds;//包打印商品ID
        private String packageIds;//包打印套餐商品
        /**
         * Defaults to an empty string, so an entry without a footerContent key still gives "" and
         * not null.
         */
        private String footerContent = "";
        private int printTimes;//打印份数
        private int isAlam;
        private int isLogo;
        private int isQrcode;
    }

    /**
     * 解析打印机数据
     */
    public static PrintSet pramsePrinter(String printData, int type) {
        // Any JSONException, from malformed text, a printSet element that is not an object, or a
        // value that cannot be read as an int, is caught and becomes null. Callers therefore get
        // the same null for a parse failure as for no match.
        try {
            Printer printer = new Printer();
            JSONObject objdkz = new JSONObject(printData);
            if (objdkz.has("id")) {
                printer.setId(objdkz.getInt("id"));
            }
            if (objdkz.has("type")) {
                printer.setType(objdkz.getInt("type"));
            }
            if (objdkz.has("typeName")) {
                printer.setTypeName(objdkz.getString("typeName"));
            }

            // Without a printSet key, the method falls straight through to return null.
            if (objdkz.has("printSet")) {
                List<PrintSet> printSetList = new ArrayList<>();
                JSONArray arrayDkz = objdkz.getJSONArray("printSet");
                for (int j = 0; j < arrayDkz.length(); j++) {
                    PrintSet printSet = new PrintSet();
                    JSONObject objdkz2 = arrayDkz.getJSONObject(j);

                    // Only five keys are read from each entry. An entry without orderType keeps 0,
                    // so it matches when type is 0.
                    if (objdkz2.has("orderType")) {
                        printSet.setOrderType(objdkz2.getInt("orderType"));
                    }

                    if (objdkz2.has("footerContent")) {
                        printSet.setFooterContent(objdkz2.getString("footerContent"));
                    }

                    if (objdkz2.has("printTimes")) {
                        printSet.setPrintTimes(objdkz2.getInt("printTimes"));
                    }

                    if (objdkz2.has("isLogo")) {
                        printSet.setIsLogo(objdkz2.getInt("isLogo"));
                    }

                    if (objdkz2.has("isQrcode")) {
                        printSet.setIsQrcode(objdkz2.getInt("isQrcode"));
                    }

                    // Returns at the first match and stops reading the array. Example: entries
                    // with orderType 1, 3, 3 and type 3 return the second entry, and the third is
                    // never parsed.
                    if (printSet.getOrderType() == type) {
                        return printSet;
                    } else {
                        printSetList.add(printSet);
                    }
                }
                printer.setPrintSetList(printSetList);
            }
            // Reached when no entry matched, including when the printSet array is empty.
            return null;
        } catch (JSONException e) {
            return null;
        }
    }
}
