/*
 * Shows the shop's order list. Each time the screen resumes, or the search dialog is confirmed, it
 * posts the current search conditions through RequestCollection, parses the answer with Gson and
 * refreshes both the adapter and the search dialog from it. Row taps come back through the
 * adapter's callbacks and do one of three things: open the detail screen, load the order through
 * the presenter and then open the reverse checkout screen, or speak a pick-up number with
 * TextToSpeech. mOrderBean is shared with the search dialog, which receives it after every
 * successful load.
 */
package net.meldarix.app.shop.prepaidmodeordertask.view;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.dialogs.OrderListSearchDialog;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.orderdetail.OrderDetailActivity;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.prepaidmodeordertask.PrepaidModeOrderContract;
import net.meldarix.app.shop.prepaidmodeordertask.adapter.OrderListAdapter;
import net.meldarix.app.shop.prepaidmodeordertask.bean.PrepaidModeOrderActivityBean;
import net.meldarix.app.shop.prepaidmodeordertask.presenter.PrepaidModeOrderPresenter;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.SwipeRecycler;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONObject;

/**
 * 订单: the order list (shop/Orderstatistics/orderData) filtered by the search dialog; a row opens
 * the order detail tabs, a reverse-checkout row opens the reverse checkout, and a pick-up row can
 * call its number aloud.
 */
public class PrepaidModeOrderActivity extends BaseActivity implements PrepaidModeOrderContract.View {

    private TitleView titleView;
    private SwipeRecycler rv_order_list;
    private TextView tv_no_order;

    private OrderListAdapter mAdapter;
    private OrderListSearchDialog mSearchDialog;
    private PrepaidModeOrderPresenter mPresenter;
    /**
     * The search conditions sent (requestBean, kept between searches) and the last answer.
     */
    private PrepaidModeOrderActivityBean mOrderBean = new PrepaidModeOrderActivityBean();

    /**
     * Created on the first speech call only, and shut down in onDestroy.
     */
    private TextToSpeech mTextToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_mode_order);
        mPresenter = new PrepaidModeOrderPresenter(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, e.g. after a reverse checkout changed an order.
        requestOrderList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // removeView nulls the presenter's view and model, so list or detail answers arriving
            // after this point are dropped.
            mPresenter.removeView();
            mPresenter = null;
        }
        if (mSearchDialog != null) {
            mSearchDialog.dismiss();
        }
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
        // The load dialog comes from a shared singleton, so it is closed here and does not stay up
        // after this screen is gone.
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    private void initView() {
        titleView = findViewById(R.id.titleView);
        rv_order_list = findViewById(R.id.rv_order_list);
        tv_no_order = findViewById(R.id.tv_no_order);

        titleView.setTitleText("订单");
        titleView.setRightImage2(true, R.mipmap.ic_search);
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSearchDialog is assigned a few lines below, before any click on this image can
                // reach the listener.
                mSearchDialog.showDialog();
            }
        });

        mSearchDialog = new OrderListSearchDialog(this);
        mSearchDialog.setOnConfirmClickListener(new OrderListSearchDialog.OnConfirm() {
            @Override
            public void onConfirm() {
                // Reloads with mOrderBean.requestBean as it stands when the dialog is confirmed.
                requestOrderList();
            }
        });

        // The fast-login flag is read once, when the adapter is built.
        mAdapter = new OrderListAdapter(this, UserInfoManager.getInstance().isFastLoginMode(), new OrderListAdapter.OnItemCLick() {
            @Override
            public void itemDetailClick(PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail) {
                goToOrderDetail(orderDetail);
            }

            @Override
            public void itemSpeechClick(PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail) {
                speechCall(orderDetail);
            }

            @Override
            public void revert(PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail) {
                goToReverseCheckout(orderDetail);
            }
        });
        rv_order_list.setAdapter(mAdapter);
    }

    /**
     * Loads the list with the current search conditions.
     */
    private void requestOrderList() {
        showLoadDialog(R.string.neting);
        // A one-element array lets the anonymous callback store the parsed answer for updateUI,
        // since captured locals must be effectively final. It stays null when o is null or Gson
        // throws, and updateUI then shows the failure toast.
        final PrepaidModeOrderActivityBean.OrderResponseBean[] response = {null};
        RequestCollection.getOrderRequest(new HttpCallBack() {
            @Override
            public void back(JSONObject o, String msg) {
                if (o != null) {
                    try {
                        response[0] = new Gson().fromJson(o.toString(), PrepaidModeOrderActivityBean.OrderResponseBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateUI(int code, String message) {
                // The dialog is closed before the isFinishing check, so it is hidden even when the
                // screen is closing.
                dismissLoadDialog();
                if (isFinishing()) {
                    return;
                }
                if (code == 0 && response[0] != null) {
                    showOrderList(response[0]);
                } else {
                    // Code 0 with a body that could not be parsed also lands here. Example: a
                    // nonzero code with an empty message shows "订单查询失败".
                    showToast(CommonUtil.isNullOrEmpty(message) ? "订单查询失败" : message);
                }
            }
        }, mOrderBean.requestBean);
    }

    private void showOrderList(PrepaidModeOrderActivityBean.OrderResponseBean response) {
        // The search dialog walks both status lists without null checks.
        if (response.list == null) {
            response.list = new ArrayList<>();
        }
        if (response.orderTypeStatus == null) {
            response.orderTypeStatus = new ArrayList<>();
        }
        if (response.orderPrintStatus == null) {
            response.orderPrintStatus = new ArrayList<>();
        }
        // Stored before setData so the dialog sees the answer just received.
        mOrderBean.responseBean = response;
        mSearchDialog.setData(mOrderBean);

        // LinkedHashMap keeps the server's order of print statuses. If a key repeats, the later
        // value replaces the earlier one but keeps the first position: [("0","A"),("0","B")] maps
        // "0" to "B".
        Map<String, String> mapPrintStatus = new LinkedHashMap<>();
        for (PrepaidModeOrderActivityBean.OrderResponseBean.OrderPrintStatus status : response.orderPrintStatus) {
            mapPrintStatus.put(status.key, status.value);
        }
        mAdapter.setRefreshData(response.list, mapPrintStatus);
        // The empty-list hint also shows when list came back null, since it was replaced by an
        // empty list above.
        tv_no_order.setVisibility(response.list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 详情: the detail tabs of orderdetail.OrderDetailActivity, which has a page for typeKey 1, 3,
     * 4, 5 and 6.
     */
    private void goToOrderDetail(PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail) {
        String typeKey = orderDetail.typeKey;
        // equals is called on the literals, so a null typeKey is handled and gets the toast, just
        // like typeKey "2".
        if (!("1".equals(typeKey) || "3".equals(typeKey) || "4".equals(typeKey)
                || "5".equals(typeKey) || "6".equals(typeKey))) {
            showToast("该类型订单暂无详情");
            return;
        }
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("oid", orderDetail.oid);
        intent.putExtra("type", orderDetail.type);
        // type and typeKey are passed as strings here, while the reverse checkout below passes
        // type as the int 1.
        intent.putExtra("typeKey", typeKey);
        startActivity(intent);
    }

    /**
     * 反结账: the order must still load before the reverse checkout screen opens for it.
     */
    private void goToReverseCheckout(final PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail) {
        // A row without an oid does nothing: no request is made and no message is shown.
        if (mPresenter == null || CommonUtil.isNullOrEmpty(orderDetail.oid)) {
            return;
        }
        mPresenter.setRequesetDetail(orderDetail.oid, new PrepaidModeOrderContract.Presenter.OrderDetailResult() {
            @Override
            public void success() {
                // Reached only after the detail request succeeds while the view still exists; a
                // failed load stays on this list.
                Intent intent = new Intent(PrepaidModeOrderActivity.this, PrepaidModeCheckOrderDetailActivity.class);
                intent.putExtra("oid", orderDetail.oid);
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            public void error(String msg) {
                // showToast ignores null or empty messages, so a failure without text is silent.
                showToast(msg);
            }
        });
    }

    /**
     * 叫号: reads the pick-up number aloud.
     */
    private void speechCall(PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail) {
        if (CommonUtil.isNullOrEmpty(orderDetail.seatName)) {
            return;
        }
        // Example: seatName "12" gives "请12号取餐".
        final String text = "请" + orderDetail.seatName + "号取餐";
        if (mTextToSpeech == null) {
            // The first call creates the engine and speaks in onInit once it is ready; text is
            // final so the listener can read it.
            mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // mTextToSpeech is checked because onDestroy may already have shut the engine
                    // down and cleared the field before initialisation finished.
                    if (status == TextToSpeech.SUCCESS && mTextToSpeech != null) {
                        mTextToSpeech.setLanguage(Locale.CHINA);
                        mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "speechCall");
                    } else {
                        showToast("语音叫号不可用");
                    }
                }
            });
        } else {
            // QUEUE_ADD plays after any utterance that is still speaking instead of cutting it
            // off.
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "speechCall");
        }
    }

    @Override
    public void showToast(String message) {
        if (message != null && message.length() > 0) {
            CommonUtil.showToast(MyApplication.getContext(), message);
        }
    }

    @Override
    public void showLoadDialog(@StringRes int message) {
        LoadDialogUtil.getInstance().showLoadDialog(this, message);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }
}
