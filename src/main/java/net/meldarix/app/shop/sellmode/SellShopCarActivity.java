/*
 * A point-of-sale cart screen: goods are added by a camera scan or a typed barcode, each looked up
 * on the server and pushed into the SellGoodCarAdapter list. Swipe menus on a row open discount or
 * gift editing, and the check button turns the cart into JSON and submits it, either as a new
 * order or as an addition to an existing order. When launched with "mOid" and "isAddOrder" true,
 * onCreate first loads that order's goods into the adapter and its Order record into
 * mAddOrderDetail. The isOrdering flag blocks repeat submissions and is mirrored into the scanner
 * view. A successful submit opens CheckActivity with the returned order and closes this screen.
 */
package net.meldarix.app.shop.sellmode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.checktask.dialog.DFHintText;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.sellmode.adapter.SellGoodCarAdapter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DeviceUtil;
import net.meldarix.app.shop.widget.TitleView;
import net.meldarix.app.shop.widget.listview.SwipeMenu;
import net.meldarix.app.shop.widget.listview.SwipeMenuCreator;
import net.meldarix.app.shop.widget.listview.SwipeMenuItem;
import net.meldarix.app.shop.widget.listview.SwipeMenuListView;
import net.zxing.view.QRCodeView;
import net.zxing.view.SunmiQRCodeView;
import net.zxing.view.ZxingQRCodeView;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellShopCarActivity extends BaseActivity {
    private TitleView titleView;
    private SwipeMenuListView rv_good;
    private Button btn_check;
    private Button btn_submit;
    private EditText et_barcode;
    private RelativeLayout rl_main;
    /**
     * Set in init to one of two scanner views by device type; the other view stays in the layout
     * but is hidden.
     */
    private QRCodeView qRView;

    /**
     * Starts null and is replaced by the adapter's list through OnChangeDataListener, so it holds
     * the adapter's contents only after the first change callback.
     */
    private List<Good> goodList;
    private SellGoodCarAdapter sellGoodCarAdapter;
    /**
     * Both mOid and isAddOrder stay at their defaults unless the intent carries both extras.
     */
    private String mOid = null;
    private String mTitleString = "";
    /**
     * Filled only by sendOrderDetail's response parsing; while it is null, discount and gift edits
     * skip the confirmation dialog.
     */
    private Order mAddOrderDetail;

    /**
     * Tracks the flashlight state and is flipped after each click on the right title icon.
     */
    private boolean lightOpen;

    private boolean isAddOrder;
    /**
     * True from the moment a submit starts; it is reset only when the submit fails.
     */
    private boolean isOrdering;
    /**
     * A random MD5 built once from the creation time, so every submit from the same screen
     * instance sends the same token.
     */
    private String orderToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_shop_car);
        orderToken = CommonUtil.getRandomMD5(System.currentTimeMillis() + "");
        init();
        // Must follow init, because the adapter is attached to rv_good, which init looks up.
        initGoodAdapter();

        Intent intent = getIntent();
        // Both extras are required; with either one missing the screen stays in new-order mode
        // with mOid null.
        if (intent != null && intent.hasExtra("mOid") && intent.hasExtra("isAddOrder")) {
            mOid = intent.getStringExtra("mOid");
            isAddOrder = intent.getBooleanExtra("isAddOrder", false);
            if (isAddOrder) {
                sendOrderDetail(mOid);
            }
        }

        // qRView is assigned inside init, so the scanner can only be set up after that call.
        qRView.onCreate(this);
        qRView.setOnAddDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                // Scanned codes go through the same server lookup as typed barcodes.
                requestGoodByBarCode(result);
            }

            @Override
            public void onScanQRCodeError() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner view follows the activity lifecycle through these forwarded calls.
        qRView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qRView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        qRView.onDestroy();
    }

    private void initEvent() {
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setRightImage1OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lightOpen) {
                    qRView.openFlashlight();
                    // The icon is swapped before lightOpen flips, so it shows the state the light
                    // is about to enter.
                    titleView.setRightImage1(true, R.mipmap.ic_light_open);
                } else {
                    qRView.closeFlashlight();
                    titleView.setRightImage1(true, R.mipmap.ic_light_close);
                }

                lightOpen = !lightOpen;
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String barCode = et_barcode.getText().toString().trim();
                // trim never returns null, so only empty or all-space input is ignored, with no
                // message.
                if (barCode == null || "".equals(barCode)) {
                    return;
                }

                requestGoodByBarCode(barCode);
            }
        });

        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goodList stays null until the adapter reports a change, so an untouched cart
                // shows the "select goods first" toast.
                if (goodList == null || goodList.size() == 0) {
                    CommonUtil.showToast("请先选择商品");
                    return;
                }

                // Builds {"goods":[...]} with one object per cart row holding price, gid, num,
                // freeNum, discount, waitNum "0" and an empty attr array; a cart of two goods
                // yields two such objects in list order.
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    for (int i = 0; goodList != null && i < goodList.size(); i++) {
                        Good good = goodList.get(i);
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("price", good.getPrice());
                        jsonObject1.put("gid", good.getId());
                        jsonObject1.put("num", good.getOrderNum());
                        jsonObject1.put("freeNum", good.getFreeNum());
                        jsonObject1.put("discount", good.getDiscountNum());

                        // odid is sent only when adding to an existing order, linking each row to
                        // that order's detail entry.
                        if (isAddOrder) {
                            jsonObject1.put("odid", good.getOdid());
                        }

                        jsonObject1.put("waitNum", "0");
                        jsonObject1.put("attr", new JSONArray());
                        jsonArray.put(jsonObject1);
                    }
                    jsonObject.put("goods", jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendSubmitOrder(jsonObject.toString());
            }
        });
    }

    private void init() {
        // The title view and the submit button are resolved through a different generated R class
        // than the other views.
        titleView = (TitleView) findViewById(com.wanxingrowth.pos.R.id.tv_title);
        rv_good = (SwipeMenuListView) findViewById(R.id.rv_good);
        btn_check = (Button) findViewById(R.id.btn_check);
        btn_submit = (Button) findViewById(com.wanxingrowth.pos.R.id.btn_submit);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);

        if (mTitleString.equals("")) {
            mTitleString = getString(R.string.scan_title);
        }
        titleView.setTitleText("购物车");
        titleView.setRightImage1(true, R.mipmap.ic_light_close);

        // Picks the device-specific scanner view when the device check passes, otherwise the other
        // scanner view.
        if (DeviceUtil.isSunMiPosDevice()) {
            qRView = (SunmiQRCodeView) findViewById(R.id.sm_qr_view);
            findViewById(R.id.zx_qr_view).setVisibility(View.GONE);
        } else {
            qRView = (ZxingQRCodeView) findViewById(R.id.zx_qr_view);
            findViewById(R.id.sm_qr_view).setVisibility(View.GONE);
        }

        // Below API 23 the scan box offset and the root padding both add the status bar height;
        // from API 23 on, only the 20 dp offset is applied.
        if (Build.VERSION.SDK_INT < 23) {
            qRView.getScanBoxView().setTopOffset(CommonUtil.dp2px(this, 20) +
                    CommonUtil.getStatusBarHeight(SellShopCarActivity.this));
            rl_main.setPadding(0, CommonUtil.getStatusBarHeight(SellShopCarActivity.this), 0, 0);
        } else {
            qRView.getScanBoxView().setTopOffset(CommonUtil.dp2px(this, 20));
        }

        // Listeners are registered each time init runs, including the call made after a camera
        // permission grant.
        initEvent();
    }

    private void initGoodAdapter() {
        sellGoodCarAdapter = new SellGoodCarAdapter(goodList, this, new SellGoodCarAdapter.Success() {
            @Override
            public void present(Good good, int position, String giftCount) {
                // Every row whose id matches receives the gift count, which is parsed as a double;
                // a non-numeric giftCount makes parseDouble throw NumberFormatException, which is
                // not caught here.
                if (good != null && goodList != null && goodList.size() > 0) {
                    for (int i = 0; i < goodList.size(); i++) {
                        if (good.getId() == goodList.get(i).getId()) {
                            goodList.get(i).setFreeNum(Double.parseDouble(giftCount));
                        }
                    }
                    sellGoodCarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void goodDiscount(Good order, String discount) {
                if (goodList == null || goodList.size() <= 0) {
                    return;
                }

                for (Good good : goodList) {
                    if (good.getId() == order.getId()) {
                        // An empty discount becomes 100, the same value a newly scanned good
                        // starts with; otherwise "85" is parsed to 85 and stored on each row with
                        // that id.
                        if (discount == null || discount.length() == 0) {
                            discount = "100";
                        }
                        int discountInt = Integer.parseInt(discount);
                        good.setDiscountNum(discountInt);
                    }
                }

                sellGoodCarAdapter.notifyDataSetChanged();
            }
        });
        rv_good.setAdapter(sellGoodCarAdapter);
        //改变商品数量
        sellGoodCarAdapter.setOnChangeDataListener(new SellGoodCarAdapter.OnChangeDataListener() {
            @Override
            public void onChangeData(List<Good> goodList) {
                SellShopCarActivity.this.goodList = goodList;
            }
        });

        // Each row gets two 50 dp items, discount first and gift second; their positions match
        // index 0 and 1 in the click handler below.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                SwipeMenuItem noRuleCouponItem = new SwipeMenuItem(SellShopCarActivity.this);
                noRuleCouponItem.setBackgroundColor(R.color.color_727171);
                noRuleCouponItem.setWidth(CommonUtil.dp2px(SellShopCarActivity.this, 50));
                noRuleCouponItem.setHeight(CommonUtil.dp2px(SellShopCarActivity.this, 50));
                noRuleCouponItem.setTitle("折");
                noRuleCouponItem.setTitleSize(15);
                noRuleCouponItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(noRuleCouponItem);

                SwipeMenuItem vouchersItem = new SwipeMenuItem(SellShopCarActivity.this);
                vouchersItem.setBackgroundColor(R.color.color_898989);
                vouchersItem.setWidth(CommonUtil.dp2px(SellShopCarActivity.this, 50));
                vouchersItem.setHeight(CommonUtil.dp2px(SellShopCarActivity.this, 50));
                vouchersItem.setTitle("赠");
                vouchersItem.setTitleSize(16);
                vouchersItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(vouchersItem);
            }
        };
        //设置创建器
        rv_good.setMenuCreator(swipeMenuCreator);
        //设置点击监听
        rv_good.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Any index other than 0 or 1 is ignored.
                switch (index) {
                    case 0:
                        showNoRuleCouponHint("折扣", position);
                        break;
                    case 1:
                        showNoRuleCouponHint("赠品", position);
                        break;
                }
            }
        });
    }

    private void showNoRuleCouponHint(final String keyStr, final int position) {
        // When no existing order is loaded, or its sharing status is 1, the edit opens at once;
        // otherwise the user must confirm the dialog first, and cancelling does nothing.
        if (mAddOrderDetail == null || mAddOrderDetail.getSharingStatus() == 1) {
            noRuleCouponHintHandle(keyStr, position);
            return;
        }

        DFHintText dfHintText = DFHintText.newInstance(getString(R.string.hint_str),
                getString(R.string.coupon_select_order_operating), true, "确定", true, "取消");
        dfHintText.show(getSupportFragmentManager(), "DFHintText");
        dfHintText.setListener(new DFHintText.DFHintTextListener() {
            @Override
            public void clickEnsure() {
                noRuleCouponHintHandle(keyStr, position);
            }

            @Override
            public void clickCancel() {

            }
        });
    }

    /**
     * keyStr must be one of the two labels passed by the menu handler; any other value falls
     * through, and the operation codes are handed to the adapter unchanged.
     */
    private void noRuleCouponHintHandle(String keyStr, int position) {
        switch (keyStr) {
            case "折扣":
                if (sellGoodCarAdapter != null) {
                    sellGoodCarAdapter.showMoreOperation(8, position);
                }
                break;
            case "赠品":
                if (sellGoodCarAdapter != null) {
                    sellGoodCarAdapter.showMoreOperation(5, position);
                }
                break;
        }
    }

    /**
     * On API 23 and above, asks for the camera with request code 1, first showing a toast when the
     * system reports that a rationale should be shown.
     */
    public void onCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.CAMERA)) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Toast.makeText(this, "请同意本次权限请求", Toast.LENGTH_LONG).show();
                }
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled; a grant runs init again, which looks up the views again
        // and re-registers the listeners.
        if (requestCode == 1) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                Toast.makeText(this, "获取照相机权限失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * bCode:条码
     */
    private void requestGoodByBarCode(final String bCode) {
        // updateUI reads the good that back stored in the field, so it relies on back having run
        // first for the same response.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            Good good;

            @Override
            public void updateUI(int what, String result) {
                // A missing good, or one without a positive id, counts as not found and only shows
                // a toast.
                if (good != null && good.getId() > 0) {
                    // Every newly added good starts at discount 100 before the adapter merges it
                    // into the cart.
                    good.setDiscountNum(100);
                    sellGoodCarAdapter.refeashData(good);
                    CommonUtil.closeKeyboard(SellShopCarActivity.this, et_barcode);
                } else {
                    CommonUtil.showToast("没有找到该商品！");
                }

                // Whether or not a good was found, the scanner is marked stopped 500 ms later from
                // a separate thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            qRView.setStoped(true);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void back(JSONObject jsonObject, String info) {
                if (jsonObject != null) {
                    good = paramGood(jsonObject);
                }
            }
        }, true, this, false, "pos/Goods/getGoodsByBarCode", "shopId=" + UserInfoManager.getInstance().getShopId(), "barCode=" + bCode);
    }

    /**
     * Copies only id, goodsName and price; the order quantity is set to 1.0 only when an id is
     * present.
     */
    private Good paramGood(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Good good = new Good();
        try {
            if (jsonObject.has("id")) {
                good.setId(jsonObject.getInt("id"));
                good.setOrderNum(1.0);
            }

            if (jsonObject.has("goodsName")) {
                good.setGoodsName(jsonObject.getString("goodsName"));
            }

            if (jsonObject.has("price")) {
                good.setPrice(jsonObject.getDouble("price"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return good;
    }

    public void sendSubmitOrder(String detail) {
        final Order order = new Order();
        final ArrayList<Good> goods = new ArrayList<Good>();

        // The flag check comes after the locals are created but before any request, so a second
        // tap while a submit is in flight only shows a toast.
        if (isOrdering) {
            CommonUtil.showToast("订单正在提交中");
            return;
        }

        isOrdering = true;
        qRView.setOrdering(isOrdering);

        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int what, String result) {
                // Success means back stored an oid longer than one character, which happens only
                // for status 1 with an "oid" field; for example, a status 0 reply leaves oid null
                // and takes the failure branch.
                if (order.getOid() != null && order.getOid().length() > 1) {
                    CommonUtil.showToast(R.string.str_submit_success);
                    Intent intent = new Intent(SellShopCarActivity.this, CheckActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                    finish();
                } else {
                    // Resetting the flag on failure allows a retry; on success it stays set while
                    // the screen finishes.
                    isOrdering = false;
                    qRView.setOrdering(isOrdering);
                    // The result text is shown when it is non-empty, otherwise a generic failure
                    // message.
                    if (result != null && result.length() > 0) {
                        CommonUtil.showToast(result);
                    } else {
                        CommonUtil.showToast(R.string.tv_submit_fail);
                    }
                }
            }

            @Override
            public void back(JSONObject jsonObject, String info) {
                if (jsonObject == null || !jsonObject.has("status")) {
                    return;
                }

                try {
                    if (jsonObject.getInt("status") == 1) {
                        if (jsonObject.has("oid")) {
                            order.setOid(jsonObject.getString("oid"));
                        }
                    } else {
                        // For any status other than 1, the goods in "list" are parsed into the
                        // local goods list.
                        if (jsonObject.has("list")) {
                            JSONArray goodArray = jsonObject.getJSONArray("list");
                            goods.addAll(DetailManager.praseOrderGood(goodArray));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, isAddOrder ? "pos/prepay/addOrder" : "pos/prepay/order",

                "shopId=" + UserInfoManager.getInstance().getShopId(),
                isAddOrder ? "oid=" + mOid : "",
                "detail=" + CommonUtil.utf8Encode(detail), "orderToken=" + orderToken);
    }

    public void sendOrderDetail(String oid) {
        // A null or empty oid sends no request, so the cart and mAddOrderDetail stay as they were.
        if (oid == null || oid.length() == 0) {
            return;
        }

        OkHttpUtils.get()
                .url("pos/order/showOrderDetail")
                .addParam("oid", oid)
                .addParam("isPay", "0")
                .isShowDialog(true)
                .isShowToast(true)
                .build()
                .execute(new OkHttpCallback() {
                    // Filled during parsing and handed to the adapter in onResponse; if the reply
                    // has no goods it is still null when passed on.
                    ArrayList<Good> goods = null;

                    @Override
                    public void onResponse(int code, Object data, int enqueuedSize) {
                        // The base callback runs first, and only then is the parsed goods list
                        // pushed into the adapter.
                        super.onResponse(code, data, enqueuedSize);
                        sellGoodCarAdapter.refeashData(goods);
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int code, OkHttpRequest request) throws Exception {
                        // The base callback turns the body into a JSONObject; a null result ends
                        // parsing with nothing stored.
                        JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, code, request);

                        if (jsonObject == null) {
                            return null;
                        }

                        if (jsonObject.has("order")) {
                            // Setting this here decides whether later discount and gift edits ask
                            // for confirmation.
                            mAddOrderDetail = DetailManager.parseDataOrder(jsonObject.getJSONObject("order"));
                        }

                        if (jsonObject.has("orderDetail")) {
                            JSONObject object = jsonObject.getJSONObject("orderDetail");
                            if (object.has("goods")) {
                                goods = Good.praseGoodAll(object
                                        .getJSONArray("goods"));
                            }
                        }

                        return jsonObject;
                    }
                });
    }

}
