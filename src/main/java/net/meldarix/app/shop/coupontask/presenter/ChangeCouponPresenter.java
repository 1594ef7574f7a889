/*
 * Applies, reads and cancels a coupon on an order, holding the order's dishes supplied through
 * setReturnDish. useCoupon decides whether the user must pick which dishes the coupon covers. For
 * types that target goods, it groups matching dishes into single units with filterCouponGood, then
 * either hands the groups to the view or goes straight to useCodeCoupon. useCodeCoupon turns the
 * chosen dishes into an odids string and calls the model. Results come back through callbacks that
 * check the view again, because it may have been removed in the meantime. After removeView, every
 * public method returns without doing anything.
 */
package net.meldarix.app.shop.coupontask.presenter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.coupontask.CouponContract;
import net.meldarix.app.shop.coupontask.CouponModel;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;

public class ChangeCouponPresenter implements CouponContract.ChangePresenter {

    private CouponContract.ChangeView   mChangeView;
    private CouponModel                 mCouponModel;
    /**
     * Dishes of the order. They must be set before useCoupon handles a type 10 coupon or a type 9
     * coupon with isSuperposition 1, since maxSelectNum iterates this list.
     */
    private ArrayList<ReturnDish>            returnDishes;

    public ChangeCouponPresenter(CouponContract.ChangeView mChangeView) {
        this.mChangeView    = mChangeView;
        mCouponModel        = new CouponModel();
    }

    @Override
    public void removeView() {
        mChangeView = null;
        mCouponModel = null;
    }

    @Override
    public void setReturnDish(ArrayList<ReturnDish> returnDishes) {
        this.returnDishes   = returnDishes;
    }

    @Override
    public void useCoupon(Coupon coupon, String code) {
        if (!checkNoNull()) {
            return;
        }
        if (coupon == null) {
            return;
        }
        // Only a coupon whose selected value is 0 goes through dish matching. Any other value is
        // sent with an empty dish list, which gives odids "0".
        if (coupon.getSelected() == 0) {

            // These types are matched against specific goods or packages, so the matching dishes
            // are found first. All other types are applied with no dishes.
            if (coupon.getType() == 1 || coupon.getType() == 3 || coupon.getType() == 5 || coupon.getType() == 9 || coupon.getType() == 10 || coupon.getType() == 11) {
                LinkedHashMap<String, List<ReturnDish>> map    = filterCouponGood(coupon);
                // For type 9 with isSuperposition 1, and for every type 10 coupon, maxNum is
                // recomputed from the order before the groups are passed on.
                if (coupon.getType() == 9 && coupon.getIsSuperposition() == 1) {
                    maxSelectNum(coupon);
                } else if (coupon.getType() == 10) {
                    maxSelectNum(coupon);
                }
                if (map != null) {
                    // More than one group means the view must let the user choose.
                    if (map.size() > 1) {
                        if (mChangeView != null) {
                            mChangeView.couponFood(coupon, map);
                        }
                    } else if (map.size() == 1) {

                        // With a single group, the user chooses only if it holds several units.
                        // Exactly one unit is used directly. An empty group, produced by an
                        // item_num below 1, falls back to no dishes.
                        for (List<ReturnDish> value : map.values()) {
                            if (value.size() > 1) {
                                mChangeView.couponFood(coupon, map);
                            } else if (value.size() == 1) {
                                useCodeCoupon(coupon, value, code);
                            } else {
                                useCodeCoupon(coupon, new ArrayList<ReturnDish>(), code);
                            }
                        }

                    } else {
                        // No matching dishes, so the coupon is applied with odids "0".
                        useCodeCoupon(coupon, new ArrayList<ReturnDish>(), code);
                    }
                }
            } else {
                useCodeCoupon(coupon, new ArrayList<ReturnDish>(), code);
            }
        } else {
            useCodeCoupon(coupon, new ArrayList<ReturnDish>(), code);
        }
    }

    /**
     * Counts how many units of the coupon's goods and packages are on the order and stores the
     * total as maxNum. Only dishes with status 0 or 1 count. A good of type 1, or one without
     * item_num, counts as one; otherwise item_num is parsed and truncated, so "2.5" adds 2. A
     * package adds only its item_num, and nothing when item_num is empty. This method reads gids
     * and pids, while filterCouponGood uses the give lists for types 9 and 10.
     */
    private void maxSelectNum(Coupon coupon) {
        List<String>            gids    = coupon.getGids();
        List<String>            pids    = coupon.getPids();

        int     sum     = 0;

        for (ReturnDish returnDish: returnDishes) {
            if (returnDish.getStatus() != 0 && returnDish.getStatus() != 1) {
                continue;
            }

            if (returnDish.getGoodStatus() == ReturnDish.GOOD_GOOD) {
                for (String gid: gids) {
                    if (gid.equals(returnDish.getGoodId())) {
                        if (returnDish.getType() == 1 || returnDish.getItem_num() == null || returnDish.getItem_num().isEmpty()) {
                            sum++;
                        } else {
                            sum += (int) Double.parseDouble(returnDish.getItem_num());
                        }
                    }
                }
            }
            if (returnDish.getGoodStatus() == ReturnDish.GOOD_PACKAGE) {
                for (String pid: pids) {
                    if (pid.equals(returnDish.getPackageId())) {
                        if (returnDish.getItem_num() != null && !returnDish.getItem_num().isEmpty()) {
                            sum += (int) Double.parseDouble(returnDish.getItem_num());
                        }

                    }
                }
            }
        }
        coupon.setMaxNum(sum);
    }

    @Override
    public void useCodeCoupon(Coupon coupon, List<ReturnDish> returnDishes, String code) {
        if (!checkNoNull()) {
            return;
        }
        if (coupon == null) {
            return;
        }

        // odids is what the model sends: "0" for no dishes, a JSON object for types 9 and 10, and
        // a single odid otherwise.
        String  odids   = "0";
        int type    = coupon.getType();
        if (returnDishes.isEmpty()) {
            odids   = "0";
        } else {
            // For types 9 and 10, the first dish of each odid is kept, and each odid is then
            // mapped to a count. A type 1 dish that is not a package keeps its item_num; anything
            // else counts how many input entries share that odid. For example, three single-unit
            // entries of a package with odid "A" give {"A":"3"}.
            if (type == 10 || type == 9) {
                List<ReturnDish>  newList     = new ArrayList<>();
                HashMap<String, String>   odidListMap = new HashMap<>();
                for (ReturnDish returnDish: returnDishes) {
                    boolean isContains  = false;
                    // The scan continues after a match; it only matters whether any match exists.
                    for (ReturnDish newReturnDish: newList) {
                        if (returnDish.getOdid().equals(newReturnDish.getOdid())) {
                            isContains  = true;
                        }
                    }
                    if (!isContains) {
                        newList.add(returnDish);
                    }
                }

                for (ReturnDish returnDish: newList) {
                    if (returnDish.getType() == 1 && returnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE) { //单品可以根据item拿数量
                        odidListMap.put(returnDish.getOdid(), returnDish.getItem_num());
                    } else {

                        String  odid    = returnDish.getOdid();
                        int count   = 0;
                        for (ReturnDish returnDishFliter: returnDishes) {
                            if (returnDishFliter.getOdid().equals(odid)) {
                                count++;
                            }
                        }
                        odidListMap.put(odid, count + "");
                    }
                }
                odids   = new Gson().toJson(odidListMap);
                CommonUtil.debug("LYB===", "===odid===" + odids);
            } else if (type == 11) {
                // Type 11, like the remaining types, sends only the first dish's odid, and any
                // further dishes in the list are not sent.
                String  odid    = returnDishes.get(0).getOdid();
                odids   = odid;
            } else {
                odids   = returnDishes.get(0).getOdid();
            }
        }

        // The callbacks may run after removeView, so each one checks mChangeView before using it.
        mCouponModel.httpUseCodeCoupon(coupon, odids, code, new CouponContract.Model.CodeCouponCallBack() {
            @Override
            public void hintMessage(String msg) {
                if (mChangeView != null) {
                    mChangeView.hintMessage(msg);
                }
            }

            @Override
            public void useCodeSuccess() {
                if (mChangeView != null) {
                    mChangeView.useCodeSuccess();
                }
            }
        });
    }

    @Override
    public void requestCoupon(String oid) {
        if (!checkNoNull()) {
            return;
        }
        // On success the fetched coupon goes to the view; on failure only requestError is
        // signalled.
        mCouponModel.httpRequestCoupon(oid, new CouponContract.Model.RequestCouponCallBack() {
            @Override
            public void requestSuccess(Coupon coupon) {
                if (mChangeView != null) {
                    mChangeView.requestSuccess(coupon);
                }
            }

            @Override
            public void requestError() {
                if (mChangeView != null) {
                    mChangeView.requestError();
                }
            }
        });
    }

    @Override
    public void getUsedCoupon(String oid) {
        if (!checkNoNull()) {
            return;
        }
        mCouponModel.httpUsedCoupon(oid, new CouponContract.Model.UsedCouponCallBack() {
            @Override
            public void hasUsedCoupon(Coupon coupon) {
                if (mChangeView != null) {
                    mChangeView.hasUsedCoupon(coupon);
                }
            }
        });
    }

    @Override
    public void cancelCodeCoupon(String oid) {
        if (!checkNoNull()) {
            return;
        }
        mCouponModel.httpCancelCodeCoupon(oid, new CouponContract.Model.CancelCodeCouponCallBack() {
            @Override
            public void hintMessage(String msg) {
                if (mChangeView != null) {
                    mChangeView.hintMessage(msg);
                }
            }

            @Override
            public void cancelCodeSuccess() {
                // A successful cancel is reported through hasUsedCoupon with null rather than
                // through a separate callback.
                if (mChangeView != null) {
                    mChangeView.hasUsedCoupon(null);
                }
            }
        });
    }

    /**
     * Extracts a coupon code from scanned text. Everything after the last "couponCode=" is taken
     * and returned trimmed only when that suffix is exactly 10 characters long before trimming.
     * For null, for text without the marker, or for any other length, the result is null.
     */
    @Override
    public String VerificationScanCode(String orderId) {
        String      stationId      = null;
        if (orderId == null) {
            return stationId;
        }
        if (orderId.contains("couponCode=")) {
            stationId       = orderId.substring(orderId.lastIndexOf("couponCode=") + ("couponCode=").length(), orderId.length());
            CommonUtil.debug("123===", "获取扫码的优惠券->" + stationId);
            if (stationId.length() == 10) {
                return  stationId.trim();
            }
        }
        return null;
    }

    // 按 商品id####名称 分组可用菜品，有数量的拆成单份
    private LinkedHashMap<String, List<ReturnDish>> filterCouponGood(Coupon coupon) {
        // Map order follows the first matching dish in returnDishes. Keys use the same id####name
        // form that the title adapter splits for display. An empty map is returned when the
        // presenter is detached or no dishes are set.
        LinkedHashMap<String, List<ReturnDish>>    map    = new LinkedHashMap<>();
        if (!checkNoNull() || returnDishes == null) {
            return map;
        }

        List<String>                goodIdList      = new ArrayList<>();
        List<String>                packageIdList   = new ArrayList<>();
        // Types 9 and 10 match against the give lists instead of gids and pids.
        if (coupon.getType() == 10 || coupon.getType() == 9) {
            goodIdList.addAll(coupon.getGiveGids());
            packageIdList.addAll(coupon.getGivePids());
        } else {
            goodIdList.addAll(coupon.getGids());
            packageIdList.addAll(coupon.getPids());
        }

        for (int k = 0; k < returnDishes.size(); k++) {
            ReturnDish               returnDish          =  returnDishes.get(k);
            // Only dishes with status 0 or 1 are eligible, the same filter that maxSelectNum
            // applies.
            if ((returnDish.getStatus() == 0 || returnDish.getStatus() == 1)) {
                if (returnDish.getGoodStatus() == ReturnDish.GOOD_GOOD) {
                    for (int i = 0; i < goodIdList.size(); i++) {
                        if (goodIdList.get(i).equals(returnDish.getGoodId())) {
                            List<ReturnDish>  getGoodList   = map.get(returnDish.getGoodId() + "####" + returnDish.getName());
                            if (getGoodList == null) {
                                List<ReturnDish>  goodDishList  = new ArrayList<>();
                                // A type 1 dish, or one without item_num, stays a single entry
                                // whose odidCursor is its odid plus "0". Otherwise it becomes
                                // truncated item_num clones, each with item_num "1" and odidCursor
                                // set to odid plus its index. So "3" yields cursors ending in 0, 1
                                // and 2, while "0.5" yields none but still creates the key.
                                if (returnDish.getType() == 1 || returnDish.getItem_num() == null || returnDish.getItem_num().isEmpty()) {
                                    // The original dish object is modified and stored here, not a
                                    // clone.
                                    returnDish.setOdidCursor(returnDish.getOdid() + "0");
                                    goodDishList.add(returnDish);
                                } else {
                                    for (int j = 0; j < (int) Double.parseDouble(returnDish.getItem_num()); j++) {
                                        ReturnDish   clone  = returnDish.clone();
                                        clone.setItem_num("1");
                                        clone.setOdidCursor(clone.getOdid() + j);
                                        goodDishList.add(clone);
                                    }
                                }
                                map.put(returnDish.getGoodId() + "####" + returnDish.getName(), goodDishList);
                            } else {
                                if (returnDish.getType() == 1 || returnDish.getItem_num() == null || returnDish.getItem_num().isEmpty()) {
                                    returnDish.setOdidCursor(returnDish.getOdid() + "0");
                                    getGoodList.add(returnDish);
                                } else {
                                    for (int j = 0; j < (int) Double.parseDouble(returnDish.getItem_num()); j++) {
                                        ReturnDish   clone  = returnDish.clone();
                                        clone.setItem_num("1");
                                        clone.setOdidCursor(clone.getOdid() + j);
                                        getGoodList.add(clone);
                                    }
                                }
                            }
                        }
                    }
                }
                if (returnDish.getGoodStatus() == ReturnDish.GOOD_PACKAGE) {
                    for (int i = 0; i < packageIdList.size(); i++) {
                        if (packageIdList.get(i).equals(returnDish.getPackageId())) {
                            // Package dishes are keyed by getGoodId and name as well, so a package
                            // and a good that produce the same key share one group.
                            List<ReturnDish>  getPackageList    = map.get(returnDish.getGoodId() + "####" + returnDish.getName());
                            if (getPackageList == null) {
                                List<ReturnDish>  packageDishList   = new ArrayList<>();
                                // Packages have no type 1 shortcut: only a missing or empty
                                // item_num keeps a single entry.
                                if (returnDish.getItem_num() == null || returnDish.getItem_num().isEmpty()) {
                                    returnDish.setOdidCursor(returnDish.getOdid() + "0");
                                    packageDishList.add(returnDish);
                                } else {
                                    for (int j = 0; j < (int) Double.parseDouble(returnDish.getItem_num()); j++) {
                                        ReturnDish   clone  = returnDish.clone();
                                        clone.setItem_num("1");
                                        clone.setOdidCursor(clone.getOdid() + j);
                                        packageDishList.add(clone);
                                    }
                                }
                                map.put(returnDish.getGoodId() + "####" + returnDish.getName(), packageDishList);
                            } else {
                                if (returnDish.getItem_num() == null || returnDish.getItem_num().isEmpty()) {
                                    returnDish.setOdidCursor(returnDish.getOdid() + "0");
                                    getPackageList.add(returnDish);
                                } else {
                                    for (int j = 0; j < (int) Double.parseDouble(returnDish.getItem_num()); j++) {
                                        ReturnDish   clone  = returnDish.clone();
                                        clone.setItem_num("1");
                                        clone.setOdidCursor(clone.getOdid() + j);
                                        getPackageList.add(clone);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Returns false once removeView has run.
     */
    private boolean checkNoNull() {
        return mChangeView != null && mCouponModel != null;
    }

    @Override
    public void start() {

    }
}
