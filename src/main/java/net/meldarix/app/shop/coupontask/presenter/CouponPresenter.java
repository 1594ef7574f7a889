/*
 * Turns taps on shop and member coupons into use or cancel requests, and reports each result back
 * to the view. The order's dishes are handed in through setReturnDish. For dish-bound coupon
 * types, filterCouponGood groups the matching dishes and splits multi-portion dishes into one
 * entry per portion. If more than one dish or portion qualifies, the view shows a picker;
 * otherwise the coupon is applied straight away. useShopCoupon and useMemberCoupon build an
 * order-detail id payload and send it through CouponModel, whose callbacks update the view. Once
 * removeView runs, checkNoNull makes the click, use and cancel methods return early.
 */
package net.meldarix.app.shop.coupontask.presenter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.coupontask.CouponContract;
import net.meldarix.app.shop.coupontask.CouponModel;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;

public class CouponPresenter implements CouponContract.Presenter {

    /**
     * Dishes of the current order, stored as given by setReturnDish and null until then;
     * filterCouponGood and maxSelectNum read it.
     */
    private  ArrayList<ReturnDish> returnDishes ;
    /**
     * Null after removeView; asynchronous callbacks test it before each use.
     */
    private CouponContract.View mCouponView;
    private CouponModel mCouponModel;


    public CouponPresenter(CouponContract.View view) {
        this.mCouponView = view;
        mCouponModel = new CouponModel();
    }

    @Override
    public void start() {

    }


    @Override
    public void removeView() {
        // Clearing both makes checkNoNull false, so later clicks are ignored, while callbacks
        // already in flight only skip their view updates.
        mCouponView =null;
        mCouponModel =null;
    }


    @Override
    public void setReturnDish(ArrayList<ReturnDish> returnDish) {
        this.returnDishes= returnDish;

    }

    @Override
    public ArrayList<ReturnDish> getReturnDish() {
        return this.returnDishes;
    }

    /**
     * Member coupon tap: an unselected coupon is applied and a selected one is cancelled, with the
     * picker opened with the flag false to mark the member flow.
     */
    @Override
    public void vipCouponOnClick(int position, Coupon coupon,String member_id ,int created_uid,int accountId) {
        if (!checkNoNull())
            return;

        // Only position 2 is handled; any other position does nothing.
        if (position ==2){
          if (coupon.getSelected()==0){
            // These types are tied to dishes, so matching order dishes are collected first; any
            // other type is applied with an empty list.
            if (coupon.getType() ==1||coupon.getType() ==3||coupon.getType() ==5
               ||coupon.getType()==9||coupon.getType()==10||coupon.getType()==11){

             // The map comes back empty rather than null when nothing matches, so the empty-map
             // branch below applies the coupon with odid "0".
             LinkedHashMap<String,List<ReturnDish> > goodMap = filterCouponGood(coupon);

             // Type 9 with superposition 1, and type 10, get coupon.maxNum computed from gids and
             // pids before the picker can use it.
             if(coupon.getType() ==9&&coupon.getIsSuperposition()==1){
                maxSelectNum(coupon);
             }else if(coupon.getType()==10){
                maxSelectNum(coupon);
             }

             if (goodMap!=null){
                // Several distinct dishes qualify, so the user must choose in the picker.
                if (goodMap.size()>1){
                    //弹出多条可用商品窗口
                    if (mCouponView!=null)
                        mCouponView.couponFood(goodMap,coupon,false);
                }else if (goodMap.size() ==1){


                    // A single dish key. Several portions still need the picker, exactly one is
                    // applied directly, and an empty list occurs when item_num truncates to zero
                    // (for example "0.5" gives no clones).
                    for (List<ReturnDish> list :goodMap.values()){
                        if (list.size()>1){
                            //弹出数量可用商品窗口
                            mCouponView.couponFood(goodMap,coupon,false);
                        }else if (list.size() ==1){
                            //使用优惠券
                            useMemberCoupon(coupon,list,member_id,created_uid,accountId);
                        }else {
                            useMemberCoupon(coupon,new ArrayList<ReturnDish>(),member_id,created_uid,accountId);
                        }

                    }

                }else {

                     // No qualifying dish in the order: the coupon is still sent, with an empty
                     // list that becomes odid "0".
                     useMemberCoupon(coupon,new ArrayList<ReturnDish>(),member_id,created_uid,accountId);

                 }

             }



            }else {
                useMemberCoupon(coupon,new ArrayList<ReturnDish>(),member_id,created_uid,accountId);
              }
           }else {
            // Coupon already selected, so a tap cancels it.
            cancelMemberCoupon(coupon,member_id,created_uid,accountId);
        }
      }

    }

    /**
     * Shop coupon tap at position 1: types 2 and 6 open showHideDialog whatever their selection
     * state, and the rest follow the member flow with the picker flag true and shop_type 1.
     */
    @Override
    public void shopCouponOnClick(int position,Coupon coupon,String codeNum) {
        if (!checkNoNull())
           return;
        if (coupon==null)
           return;
        if (position==1){
           // Types 2 and 6 bypass selection state and go to the view's dialog.
           if (coupon.getType() ==2||coupon.getType()==6)
               mCouponView.showHideDialog(coupon);
           else {
             if (coupon.getSelected()==0){
                if (coupon.getType() ==1||coupon.getType() ==3||coupon.getType() ==5
                        ||coupon.getType()==9||coupon.getType()==10||coupon.getType()==11){
                    LinkedHashMap<String,List<ReturnDish> > goodMap = filterCouponGood(coupon);

                    if(coupon.getType() ==9&&coupon.getIsSuperposition()==1){
                        maxSelectNum(coupon);
                    }else if(coupon.getType()==10){
                        maxSelectNum(coupon);
                    }

                    if (goodMap!=null){
                      if (goodMap.size()>1){
                        //弹出多条可用商品窗口
                        if (mCouponView!=null)
                            mCouponView.couponFood(goodMap,coupon,true);
                      }else if (goodMap.size() ==1){
                        for (List<ReturnDish> list :goodMap.values()){
                           // Several portions of one dish: let the user pick how many apply.
                           if (list.size()>1){
                             mCouponView.couponFood(goodMap,coupon,true);
                         }else if (list.size() ==1){//当前优惠券菜品只有一件
                             // shop_type is 1 on every path in this method.
                             int shop_type=1;
                             useShopCoupon(coupon,list,shop_type,codeNum);
                        }else {
                            int shop_type=1;
                            useShopCoupon(coupon,new ArrayList<ReturnDish>(),shop_type,codeNum);
                        }

                    }

                    }else {
                          int shop_type=1;
                          useShopCoupon(coupon,new ArrayList<ReturnDish>(),shop_type,codeNum);
                    }

                    }





                }else {
                    int shop_type=1;
                    useShopCoupon(coupon,new ArrayList<ReturnDish>(),shop_type,codeNum);
                }


             }else {
                 // Already selected: cancel using the same code number.
                 cancelShopCoupon(coupon,codeNum);
             }
           }

       }

    }

    //获取最大可选份数
    private void maxSelectNum(Coupon coupon) {
        // Sums the portions of order dishes with status 0 or 1 that match the coupon's gids or
        // pids, and stores the total as coupon.maxNum. The count starts from zero on each call, so
        // earlier results are never added to.
        List<String> gids = coupon.getGids();
        List<String> pids = coupon.getPids();

        int maxNum=0;
        for (ReturnDish returnDish :returnDishes){

            if(returnDish.getStatus()==0||returnDish.getStatus()==1){

                if (returnDish.getGoodStatus() ==ReturnDish.GOOD_GOOD){
                    //判断是否有这菜品

                    for (String gId :gids){
                        // There is no break, so a gid listed twice counts the same dish twice.
                        if (gId.equals(returnDish.getGoodId())){
                            //多份菜品处理
                            if (returnDish.getType()==1||returnDish.getItem_num()==null||returnDish.getItem_num().isEmpty()){//非多菜品
                                // A type-1 dish, or one without item_num, counts as one portion.
                                maxNum++;

                            }else {
                                // item_num is parsed as a double and truncated: "3.0" adds 3 and
                                // "2.5" adds 2. Non-numeric text throws NumberFormatException.
                                maxNum+=(int) Double.parseDouble(returnDish.getItem_num());

                            }
                        }
                    }
                }

                if(returnDish.getGoodStatus() ==ReturnDish.GOOD_PACKAGE){
                      for (String pId :pids){
                        if (pId.equals(returnDish.getPackageId())){
                            // A package dish without item_num adds nothing, unlike a plain good,
                            // which adds one.
                            if (returnDish.getItem_num()!=null&&!returnDish.getItem_num().isEmpty()){
                                maxNum+=(int) Double.parseDouble(returnDish.getItem_num());
                            }
                        }
                      }

                }

            }
        }

        coupon.setMaxNum(maxNum);

    }

    /**
     * 分类优惠券菜品
     * @param coupon
     */
    private LinkedHashMap<String,List<ReturnDish>> filterCouponGood(Coupon coupon) {
        // Key is goodId + "####" + name. LinkedHashMap keeps dishes in order-list order for the
        // picker, and each value holds one entry per portion.
        LinkedHashMap<String,List<ReturnDish>> goodList = new LinkedHashMap<String,List<ReturnDish>>();

        // An empty map is returned when the view or model is gone or no dishes were set.
        if (!checkNoNull())
            return goodList;
        if (returnDishes==null)
            return goodList;

        List<String> gids = new ArrayList<>();
        List<String> pids = new ArrayList<>();

        // Types 9 and 10 match against the give ids; other types match against gids and pids.
        if (coupon.getType()==10||coupon.getType()==9) {
            gids.addAll(coupon.getGiveGids());
            pids.addAll(coupon.getGivePids());
        }else {
            gids.addAll(coupon.getGids());
            pids.addAll(coupon.getPids());
        }

        for (int i = 0; i < returnDishes.size(); i++) {
            ReturnDish returnDish =returnDishes.get(i);

            // Only dishes with status 0 or 1 can be matched.
            if(returnDish.getStatus()==0||returnDish.getStatus()==1){

              if (returnDish.getGoodStatus() ==ReturnDish.GOOD_GOOD){
                for (int k=0;k<gids.size();k++){
                   //判断是否有这菜品
                      if (gids.get(k).equals(returnDish.getGoodId())){
                        // Two order lines with the same good id and name share one list, so their
                        // portions are merged.
                        List<ReturnDish> nameList = goodList.get(returnDish.getGoodId()+"####"+returnDish.getName());

                         if (nameList ==null){
                             nameList = new ArrayList<ReturnDish>();

                             // Single portion: the original object goes in, and its odidCursor is
                             // set in place to odid + "0".
                             if (returnDish.getType() ==1||returnDish.getItem_num()==null||returnDish.getItem_num().isEmpty()){   //非多菜品
                                 returnDish.setOdidCursor(returnDish.getOdid()+"0");
                                 nameList.add(returnDish);
                             }else {

                                 // Multi-portion: item_num "3" gives three clones, each with
                                 // item_num "1" and cursors odid+"0", odid+"1" and odid+"2", so
                                 // each portion can be picked separately.
                                 for (int h=0;h<(int) Double.parseDouble(returnDish.getItem_num());h++){
                                     ReturnDish item = returnDish.clone();
                                     item.setItem_num("1");
                                     item.setOdidCursor(item.getOdid()+h);
                                     nameList.add(item);
                                 }

                              }
                            goodList.put(returnDish.getGoodId()+"####"+returnDish.getName(),nameList);
                          }
                           else {
                             // Same expansion as above, appended to the list already under this
                             // key.
                             if (returnDish.getType() ==1||returnDish.getItem_num()==null||returnDish.getItem_num().isEmpty()){ //非多菜品
                              returnDish.setOdidCursor(returnDish.getOdid()+"0");
                              nameList.add(returnDish);
                             }else {
                                  for (int h=0;h<(int) Double.parseDouble(returnDish.getItem_num());h++){
                                    ReturnDish item = returnDish.clone();
                                    item.setItem_num("1");
                                    item.setOdidCursor(item.getOdid()+h);
                                    nameList.add(item);
                                  }
                            }


                  }

                }
              }
            }



           // Package dishes are matched on packageId but keyed by good id and name. Type is
           // ignored, so only item_num decides expansion.
           if(returnDish.getGoodStatus() ==ReturnDish.GOOD_PACKAGE){

            for (int k=0;k<pids.size();k++){
              if (pids.get(k).equals(returnDish.getPackageId())){

                // The lookup uses the same key form as plain goods, so a package dish can join an
                // existing list.
                List<ReturnDish> nameList = goodList.get(returnDish.getGoodId()+"####"+returnDish.getName());

                if (nameList ==null){

                     nameList = new ArrayList<ReturnDish>();
                    if (returnDish.getItem_num()==null||returnDish.getItem_num().isEmpty()){   //非多菜品
                        returnDish.setOdidCursor(returnDish.getOdid()+"0");
                        nameList.add(returnDish);
                    }else {
                        for (int h=0;h<(int) Double.parseDouble(returnDish.getItem_num());h++){
                          ReturnDish item = returnDish.clone();
                          item.setItem_num("1");
                          item.setOdidCursor(item.getOdid()+h);
                          nameList.add(item);
                       }
                    }
                    goodList.put(returnDish.getGoodId()+"####"+returnDish.getName(),nameList);

                }else {

                    if (returnDish.getItem_num()==null||returnDish.getItem_num().isEmpty()){   //非多菜品
                        returnDish.setOdidCursor(returnDish.getOdid()+"0");
                        nameList.add(returnDish);
                    }else {
                        for (int h=0;h<(int) Double.parseDouble(returnDish.getItem_num());h++){
                          ReturnDish item = returnDish.clone();
                          item.setItem_num("1");
                          item.setOdidCursor(item.getOdid()+h);
                           nameList.add(item);
                           }
                       }

                   }


               }

            }

            }

        }


    }


        // Lists in the map can be empty when item_num truncates to zero.
        return goodList;

    }

    /**
     * Builds odid_json: "0" for an empty list, a JSON map of odid to count for types 9 and 10, and
     * otherwise the first dish's odid alone.
     */
    @Override
    public void useShopCoupon(Coupon coupon,List<ReturnDish> list,int shop_type,String code_num) {
        if (!checkNoNull())
            return;
        if (coupon==null ||list ==null)
            return;

        final int type = coupon.getType();


        String odid_json="0";
        if(list.isEmpty())
            odid_json="0";
        else if (coupon.getType() ==10||coupon.getType()==9){

            //去掉相同订单id的菜品
            List<ReturnDish> dishList= new ArrayList<>();
            // A HashMap, so key order in the JSON is not fixed.
            Map<String,String> orderid_goodnum = new HashMap<>();

            // Drops repeated odids and keeps the first dish seen for each one.
            for (ReturnDish returnDish :list){

                boolean isExist=false;
                for (ReturnDish goodss :dishList){

                    if (returnDish.getOdid().equals(goodss.getOdid())){
                        isExist = true;
                    }
                }
                if (!isExist)
                    dishList.add(returnDish);

            }

            for (ReturnDish returnDish :dishList){

                // A non-package type-1 dish sends its item_num text as the count.
                if (returnDish.getType() ==1&&returnDish.getGoodStatus()!=ReturnDish.GOOD_PACKAGE){

                    orderid_goodnum.put(returnDish.getOdid(),returnDish.getItem_num());

                }else {

                    // Otherwise the count is the number of picked entries with this odid. For
                    // example, two clones of "A" and one of "B" give {"A":"2","B":"1"}.
                    String odid = returnDish.getOdid();

                    int num=0;
                    for (ReturnDish goods :list){

                        if (goods.getOdid().equals(odid)){

                            num++;
                        }

                    }
                    orderid_goodnum.put(odid,""+num);

                }

            }

            odid_json = new Gson().toJson(orderid_goodnum);


        }else if (coupon.getType() ==11){
            // Type 11 and all remaining types send only the first entry's odid; other entries are
            // ignored.
            odid_json = list.get(0).getOdid();

        }else {
            odid_json = list.get(0).getOdid();
        }


        // type is copied into a final local for the callback. The first useSuccess flag marks a
        // shop coupon and the second is true only for type 6.
        mCouponModel.httpUseShopCoupon(coupon,odid_json,shop_type,code_num,new CouponContract.Model.UseShopCouponCallBack(){

            @Override
            public void useSuccess() {
                if (mCouponView!=null){
                    if (type==6){
                        mCouponView.useSuccess(true,true);
                    }else
                        mCouponView.useSuccess(true,false);
                }
            }

            @Override
            public void useError(String error) {
                if (mCouponView==null)
                    return;
                // A null error is dropped, and the view is not notified.
                if (error==null){

                }else {
                    mCouponView.useError(error);
                }
            }
        });

    }

    /**
     * Member counterpart of useShopCoupon with the same payload rules. Only the callback flags and
     * the member ids sent to the model differ.
     */
    @Override
    public void useMemberCoupon(Coupon coupon, List<ReturnDish> list,String member_id ,int created_uid,int accountId) {

        if (!checkNoNull())
            return;
        if (coupon==null)
            return;

        final int type = coupon.getType();

        String odid_json="0";
        // list is read without a null test here, unlike in useShopCoupon.
        if(list.isEmpty())
            odid_json="0";
        else if (coupon.getType() ==10||coupon.getType()==9){

            //去掉相同订单id的菜品
            List<ReturnDish> dishList= new ArrayList<>();
            Map<String,String> orderid_goodnum = new HashMap<>();

            for (ReturnDish returnDish :list){

                boolean isExist=false;
                for (ReturnDish goodss :dishList){

                    if (returnDish.getOdid().equals(goodss.getOdid())){
                        isExist = true;
                    }
                }
                if (!isExist)
                    dishList.add(returnDish);

            }

            for (ReturnDish returnDish :dishList){

                if (returnDish.getType() ==1&&returnDish.getGoodStatus()!=ReturnDish.GOOD_PACKAGE){

                    orderid_goodnum.put(returnDish.getOdid(),returnDish.getItem_num());

                }else {

                    String odid = returnDish.getOdid();

                    int num=0;
                    for (ReturnDish goods :list){

                        if (goods.getOdid().equals(odid)){

                            num++;
                        }

                    }
                    orderid_goodnum.put(odid,""+num);

                }

            }

            odid_json = new Gson().toJson(orderid_goodnum);

            // Logs the built map payload for types 9 and 10.
            CommonUtil.debug("LYB===","===odid==="+odid_json);

        }else if (coupon.getType() ==11){
            odid_json = list.get(0).getOdid();

        }else {
            odid_json = list.get(0).getOdid();
        }


        // A first flag of false tells the view the result is for a member coupon.
        mCouponModel.httpUseMemberCoupon(coupon,odid_json,member_id,created_uid,accountId,new CouponContract.Model.UseMemberCouponCallBack(){

            @Override
            public void useSuccess() {

                if (mCouponView!=null) {
                    if (type==6){
                        mCouponView.useSuccess(false,true);
                    }else
                        mCouponView.useSuccess(false,false);
                }

            }

            @Override
            public void useError(String error) {
                if (mCouponView==null)
                    return;
                if (error==null){

                }else {
                    mCouponView.useError(error);
                }
            }
        });



    }

    /**
     * Cancels with the coupon and code. The callback reports true for shop and true for type 6.
     */
    @Override
    public void cancelShopCoupon(Coupon coupon,String code_num) {
        if (!checkNoNull())
             return;
        if (coupon==null)
            return;

        final int type=coupon.getType();
        mCouponModel.httpCancelShopCoupon(coupon,code_num,new CouponContract.Model.CancelShopCouponCallBack(){

            @Override
            public void cancelSuccess() {
                if (mCouponView!=null) {
                    if (type==6)
                        mCouponView.cancelSuccess(true,true);
                     else
                        mCouponView.cancelSuccess(true,false);
                }

            }

            @Override
            public void cancelError(String error) {
                if (mCouponView==null)
                    return;
                // Null errors are dropped and not shown.
                if (error==null){

                }else {
                    mCouponView.cancelError(error);
                }
            }
        });

    }

    /**
     * The coupon is used only for its type; the model gets just the member id, creator uid and
     * account id.
     */
    @Override
    public void cancelMemberCoupon(final Coupon coupon,String member_id ,int created_uid,int accountId) {
        if (!checkNoNull())
            return;
        if (coupon==null)
            return;

        final int type=coupon.getType();
        mCouponModel.httpCancelMemberCoupon(member_id,created_uid,accountId,new CouponContract.Model.CancelMemberCouponCallBack(){

            @Override
            public void cancelSuccess() {

                if (mCouponView!=null){
                    // false marks the member flow, and the second flag is true for type 6.
                    if (type==6)
                        mCouponView.cancelSuccess(false,true);
                    else mCouponView.cancelSuccess(false,false);
                }

            }

            @Override
            public void cancelError(String error) {
                if (mCouponView==null)
                    return;
                if (error==null){

                }else {
                    mCouponView.cancelError(error);
                }
            }
        });


    }


    /**
     * True only when both the view and the model are still set, which is before removeView has
     * run.
     */
    private boolean checkNoNull(){
        if (mCouponView ==null||mCouponModel==null)
            return false;
        else
            return true;
    }


}
