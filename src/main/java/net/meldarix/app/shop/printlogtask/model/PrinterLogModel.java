/*
 * Sends the print-log requests through CommonUtil.makeThreadGetForUI. Each request has an
 * anonymous HttpCallBack whose back method parses the JSON into the callback's own fields, and
 * whose updateUI method hands those fields to the caller's callback. Every request carries the
 * shop id from UserInfoManager plus key=value parameters. Parse errors are caught, so callers get
 * empty or default values instead of an exception.
 */
package net.meldarix.app.shop.printlogtask.model;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.PrinterLog;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.printlogtask.bean.PrintStatusRequestBean;
import net.meldarix.app.shop.printlogtask.contract.PrinterLogContract;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrinterLogModel implements PrinterLogContract.Model {
    @Override
    public void sendPrinterDataRequest(final int status, int page, int num, final PrinterDataCallBack printerDataCallBack, PrintStatusRequestBean bean) {
        // Only printerId and oid are read from the bean; page, num and status come from the
        // arguments. A null bean or a null field is sent as an empty value, such as printerId=
        // with nothing after it.
        String printerId = "";
        String oid = "";
        if (bean != null) {
            printerId = bean.printerId == null ? "" : bean.printerId;
            oid = bean.oid == null ? "" : bean.oid;
        }
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            // These start empty rather than null, so onSuccess gets an empty list and an empty map
            // when the response lacks those keys.
            List<PrinterLog> printerLogs = new ArrayList<>();
            SimpleArrayMap<Integer, Integer> tipMap = new SimpleArrayMap<>();
            int pageNum;

            @Override
            public void updateUI(int code, String msg) {
                // Success depends only on code, and a null callback is skipped in both branches.
                if (code == 0) {
                    if (printerDataCallBack != null) {
                        printerDataCallBack.onSuccess(printerLogs, tipMap, pageNum);
                    }
                } else {
                    if (printerDataCallBack != null) {
                        printerDataCallBack.onFail(msg);
                    }
                }
            }

            @Override
            public void back(JSONObject json_result, String msg) {
                if (json_result != null) {
                    try {
                        if (json_result.has("list")) {
                            printerLogs = PrinterLog.parsePrinterLogData(json_result.getJSONArray("list"));
                        }
                        if (json_result.has("pageNum")) {
                            pageNum = json_result.getInt("pageNum");
                        }
                        if (json_result.has("other")) {
                            JSONArray jsonArray = json_result.getJSONArray("other");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject j_item = jsonArray.getJSONObject(i);
                                // Items missing either status or count are skipped.
                                if (j_item.has("status") && j_item.has(("count"))) {
                                    tipMap.put(j_item.getInt("status"), j_item.getInt("count"));
                                }
                            }
                            // The entry for the requested status is overwritten with the size of
                            // this page. For example,
                            // other=[{status:0,count:5},{status:1,count:7}] with status 1 and a
                            // list of 3 gives {0:5, 1:3}. This runs only when other is present.
                            tipMap.put(status, printerLogs != null ? printerLogs.size() : 0);
                        }
                    } catch (Exception e) {
                        // A failure keeps whatever was parsed before it, so the list may be set
                        // while pageNum stays 0.
                        CommonUtil.debug("err", "错误解析打印数据--Message----" + e.getMessage());
                    }
                }
            }
        }, "shop/printerror/getPrinterDataList", "shopId=" + UserInfoManager.getInstance().getShopId(), "status=" + status, "page=" + page, "num=" + num, "printerId=" + printerId, "oid=" + oid);
    }

    @Override
    public void sendPrinterAgainRequest(String eid, int status, final PrinterAgainCallBack printerAgainCallBack) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            // Stays false unless the data flag is read as true.
            boolean result;

            @Override
            public void updateUI(int code, String msg) {
                // Success needs both a zero code and a true data flag; the callback is not
                // null-checked here.
                if (code == 0 && result) {
                    printerAgainCallBack.onResult(true);
                } else {
                    printerAgainCallBack.onResult(false);
                }
            }

            @Override
            public void back(JSONObject json_result, String msg) {
                try {
                    if (json_result != null) {
                        if (json_result.has("data")) {
                            result = json_result.getBoolean("data");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, "shop/printerror/againPrint", "shopId=" + UserInfoManager.getInstance().getShopId(), "eid=" + eid, "status=" + status);
    }

    @Override
    public void sendPrinterByOidRequest(String oid, int status, final PrinterByOidCallBack printerByOidCallBack) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            // The empty default means a success without a data array still yields an empty list.
            List<PrinterLog> printerLogs = new ArrayList<>();

            @Override
            public void updateUI(int code, String msg) {
                if (code == 0) {
                    printerByOidCallBack.onSuccess(printerLogs);
                } else {
                    printerByOidCallBack.onFail(msg);
                }
            }

            @Override
            public void back(JSONObject json_result, String msg) {
                try {
                    if (json_result != null) {
                        if (json_result.has("data")) {
                            printerLogs = PrinterLog.parsePrinterLogData(json_result.getJSONArray("data"));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, "shop/printerror/getPrintDataByOid", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "status=" + status);
    }

    @Override
    public void sendPrinterIgnoreRequest(String eid, final PrinterAgainCallBack printerAgainCallBack) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            boolean value;

            @Override
            public void updateUI(int code, String msg) {
                // The result is the data flag alone and code is not consulted. A missing flag or a
                // parse error reports false.
                printerAgainCallBack.onResult(value);
            }

            @Override
            public void back(JSONObject json_result, String msg) {
                if (json_result != null) {
                    if (json_result.has("data")) {
                        try {
                            value = json_result.getBoolean("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "shop/printerror/ignorePrint", "shopId=" + UserInfoManager.getInstance().getShopId(), "eid=" + eid);
    }
}
