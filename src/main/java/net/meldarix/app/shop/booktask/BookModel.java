/*
 * Carries out the reservation Model over HTTP: each method builds a callback and passes it, with a
 * path and key=value parameters always led by the shop id, to CommonUtil's threaded request
 * helpers. The list fetch parses the response in back() and caches it on Reserve and TableManager.
 * The post calls judge success either from the JSON data in back() or from the result code in
 * updateUI(), and report through the caller's callback. No method returns a value.
 */
package net.meldarix.app.shop.booktask;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.http.CallBack;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookModel implements BookContract.Model {

    @Override
    public void httpReseveData(ReserveDataCallBack reserveDataCallBack) {
        CallBack callBack=new CallBack() {
            @Override
            public void back(JSONObject j, String error) {
                List<Reserve> data=new ArrayList<>();
                List<Reserve> noHeadData=new ArrayList<>();
                // The placeholder goes in first, so noHeadData is never empty: a null response
                // gives data 0 entries and noHeadData 1, while three parsed reservations give 3
                // and 4.
                Reserve reserve=new Reserve();
                noHeadData.add(reserve);
                if (j!=null){
                    data.addAll(Reserve.praseReserve(j));
                    noHeadData.addAll(data);
                    // The list is stored, then TableManager is refreshed, then backSuccess fires,
                    // all before getReseveData and only when a response came back.
                    Reserve.setReserveList(data);
                    TableManager.refreshTableReserve();
                    reserveDataCallBack.backSuccess();
                }
                reserveDataCallBack.getReseveData(data,noHeadData);
            }
        };
        CommonUtil.makeThreadGetRequest(callBack,false,"pos/Reserve/displayReserveList", "shopId="+ UserInfoManager.getInstance().getShopId());
    }
    @Override

    public void httpCreatBook(String name,String phoneNum,String person,Long reserveTime,int type,String sex, CreatBookCallBack creatBookCallBack) {
            HttpCallBack  callBack=new HttpCallBack() {

                @Override
                public void back(JSONObject jsonObject, String error) {

                    try {
                        if (jsonObject!=null&&jsonObject.has("data")&&!("-1".equals(jsonObject.getString("data")))) {
                            creatBookCallBack.backResult();
                        }

                    }catch (Exception e){

                    }
                }

                @Override
                public void updateUI(int code, String error) {
                    if (error!=null&&error.length()>0){
                        creatBookCallBack.hintMessage(error);
                    }
                }
            };
            // Name and remark go out UTF-8 encoded, while phone and person go out as given.
            CommonUtil.makeThreadPostForUI(callBack,"pos/Reserve/createReserve","shopId="+ UserInfoManager.getInstance().getShopId(),"name="+ CommonUtil.utf8Encode(name),"phone="+phoneNum
            ,"person="+person,"reserveTime="+reserveTime,"tableId="+type,"remark="+CommonUtil.utf8Encode(sex));
    }

    @Override
    public void httpUpdateBook(Reserve reserve,String name,String phoneNum,String person,Long reserveTime,int type,String sex, UpdateBookCallBack callBack) {
        HttpCallBack  callBackHttp=new HttpCallBack() {

            @Override
            public void back(JSONObject jsonObject, String error) {

                try {
                    if (jsonObject!=null&&jsonObject.has("data")&&jsonObject.getBoolean("data")) {
                        callBack.backResult();
                    }

                }catch (Exception e){

                }
            }

            @Override
            public void updateUI(int code, String error) {
                if (error!=null&&error.length()>0){
                    callBack.hintMessage(error);
                }
            }
        };
        CommonUtil.makeThreadPostForUI(callBackHttp,"pos/Reserve/updateReserveInfo","shopId="+ UserInfoManager.getInstance().getShopId(),"roid="+reserve.getRoid(),"name="+ CommonUtil.utf8Encode(name),"phone="+phoneNum
                ,"person="+person,"reserveTime="+reserveTime,"tableId="+type,"remark="+CommonUtil.utf8Encode(sex));
    }

    @Override
    public void httpBookReserve(int stStatus, Reserve reserve, BookDetailCallBack detailCallBack) {
        // Any stStatus other than 0, 1 or 2 leaves url empty.
        String url="";
        if (stStatus==2){
            url="pos/Reserve/cancelReserve";
        }else if (stStatus==1){
            url="pos/Reserve/confirmArrive";
        }else if (stStatus==0){
            url="pos/Reserve/confirmReserve";
        }
        HttpCallBack  callBackHttp=new HttpCallBack() {

            @Override
            public void back(JSONObject jsonObject, String error) {
                try {
                    // For a cancel, data is an object whose own data boolean must be true; for the
                    // other two, data must be true directly. A JSONException is printed, and no
                    // callback runs.
                    if (jsonObject!=null&&jsonObject.has("data")) {
                        if (stStatus == 2) {
                            JSONObject json=jsonObject.getJSONObject("data");
                            if (json!=null&&json.has("data")&&json.getBoolean("data")){
                                detailCallBack.bookResult();
                            }
                        }else if (jsonObject.getBoolean("data")){
                            detailCallBack.bookResult();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateUI(int code, String error) {
                if (error!=null&&error.length()>0){
                    detailCallBack.hintMessage(error);
                }
            }
        };

        CommonUtil.makeThreadPostForUI(callBackHttp,url,"shopId="+UserInfoManager.getInstance().getShopId(),"roid="+reserve.getRoid());
    }


    @Override
    public void httpUpdateTable(String roid,Table table, UpdateTableCallBack back) {


        if (roid!=null) {
            HttpCallBack callBack = new HttpCallBack() {
                @Override
                public void updateUI(int code, String error) {
                    if (code != 0) {
                        back.hintMessage(error);
                    } else {
                        back.resultFinish(table);
                    }
                }

                @Override
                public void back(JSONObject jsonObject, String error) {

                }
            };

            CommonUtil.makeThreadPostForUI(callBack, "pos/reserve/updateTableId", "shopId="+UserInfoManager.getInstance().getShopId(),
                    "roid="+roid, "tableId=" + table.getId());
        }

    }

    @Override
    public void httpUpdateReserve(String roid,String name,String sex,String phone,long time,String remmark,UpdateReserveCallBack callBackUI) {
        HttpCallBack  callBack=new HttpCallBack() {
            @Override
            public void back(JSONObject jsonObject, String error) {

            }

            @Override
            public void updateUI(int code, String error) {
                if (code!=0) {
                    callBackUI.hintMessage(error);
                }else {
                    callBackUI.updateSuccess();
                }
            }
        };

                  // time is in milliseconds and is sent in seconds: 1700000000000 becomes
                  // 1700000000. The sex argument goes out as person, and the remark is UTF-8
                  // encoded.
                  CommonUtil.makeThreadPostForUI(callBack, "pos/reserve/updateReserveInfo",
                        "shopId="+ UserInfoManager.getInstance().getShopId(),"roid="+roid, "name=" + CommonUtil.utf8Encode(name)
                        , "person=" + sex, "phone=" + phone, "reserveTime=" + time/1000, "remark=" + CommonUtil.utf8Encode(remmark));


    }

    @Override
    public void httpConfirmReserve(String roid, ConfirmResrveCallBack callBackUI) {
        HttpCallBack  callBack=new HttpCallBack() {
            @Override
            public void back(JSONObject jsonObject, String error) {

            }

            @Override
            public void updateUI(int code, String error) {
                if (code!=0){
                    callBackUI.hintMessage(error);
                }else {
                    callBackUI.confirmSuccess();
                }
            }
        };

        CommonUtil.makeThreadPostForUI(callBack, "pos/reserve/confirmReserve","shopId="+ UserInfoManager.getInstance().getShopId(),"roid="+roid);
    }

    @Override
    public void httpCancelResrve(String roid, CancelResrveCallBack callBackUI) {
        HttpCallBack  callBack=new HttpCallBack() {
            @Override
            public void back(JSONObject jsonObject, String error) {

            }

            @Override
            public void updateUI(int code, String error) {
                if (code!=0){
                    callBackUI.hintMessage(error);
                }else {
                    callBackUI.cancelSuccess();
                }
            }
        };

        CommonUtil.makeThreadPostForUI(callBack, "pos/reserve/cancelReserve","shopId="+ UserInfoManager.getInstance().getShopId(),"roid="+roid);

    }

    @Override
    public void httpCancelAndRefund(String roid, CancelAndRefundCallBack cancelAndRefundCallBack) {
        // A StringBuilder serves as a mutable holder shared by back() and updateUI(), since a
        // captured local must be effectively final; it starts as "false" so a missing data field
        // counts as failure.
        StringBuilder isSuccessCancel=new StringBuilder("false");
        HttpCallBack  callBack=new HttpCallBack() {
            @Override
            public void back(JSONObject jsonObject, String error) {
                if (jsonObject!=null&&jsonObject.has("data")) {
                    // Cleared first, so the holder ends as exactly the data text, or "false" if
                    // reading it throws.
                    isSuccessCancel.setLength(0);
                    try {
                        isSuccessCancel.append(jsonObject.getString("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSuccessCancel.append("false");
                    }
                }
            }

            @Override
            public void updateUI(int code, String error) {
                // A zero code is not enough, because data must equal "true"; code 0 with data
                // "false" shows the fixed message that the reservation has expired and cannot be
                // cancelled.
                if (code!=0){
                    cancelAndRefundCallBack.hintMessage(error);
                }else if ("true".equals(isSuccessCancel.toString())){
                    cancelAndRefundCallBack.cancelReturnSuccess();
                } else {
                    cancelAndRefundCallBack.hintMessage("该预约已失效，无法取消预约！");
                }
            }
        };

        CommonUtil.makeThreadPostForUI(callBack, "pos/reserve/cancelAndRefund","shopId="+ UserInfoManager.getInstance().getShopId(),"roid="+roid);

    }

}
