/*
 * Shows one order as three tabs: a detail page chosen by the order kind, a print log and an
 * operation log. onCreate reads oid, type and typeKey from the launching intent, starts the detail
 * request and builds the tabs. When the reply succeeds, the parsed bean is pushed to all three
 * pages. Pages can ask for a reload through an OrderActivityCallBack, which simply repeats
 * requestDetail.
 */
package net.meldarix.app.shop.orderdetail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.requestCollection.beans.OrderDetailRequestBean;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tableLayout;
    private ViewPager viewPager;
    private ImageView printIv;
    private ImageView backIv;
    private OrderActivityCallBack callBack;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();

    private OrderDetailBaseFragment fragment;
    /**
     * Created once with the activity and reused, so the same instances receive every setData after
     * reloads.
     */
    private OperationRecorderFragment operationRecorderFragment = new OperationRecorderFragment();
    private PrintRecorderFragment printRecorderFragment = new PrintRecorderFragment();

    private OrderDetailRequestBean requestBean = new OrderDetailRequestBean();

    private OrderDetailResponseBean responseBean = new OrderDetailResponseBean();
    String oid;

    private String type;
    private String typeKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_base);
        oid = getIntent().getStringExtra("oid");
        type = getIntent().getStringExtra("type");
        typeKey = getIntent().getStringExtra("typeKey");

        callBack = new OrderActivityCallBack() {
            @Override
            public void updateData() {
                requestDetail();
            }
        };
        // The request starts before initView; fragment is only assigned in initView, and updateUI
        // dereferences it when the reply arrives.
        requestDetail();
        initView();
    }

    private void initDebugData() {
    }


    /**
     * Passed to pages so they can trigger a fresh fetch of the order after an action changes it.
     */
    public interface OrderActivityCallBack {
        void updateData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.print_iv:
                // Printing exists only for the prepaid detail page, which is also the only case
                // that shows the print icon.
                if (fragment instanceof PrepaidModeOrder2DetailsFragment) {
                    ((PrepaidModeOrder2DetailsFragment) fragment).printOrder();
                }
                break;
            case R.id.back_iv:
                finish();
                break;


        }
    }

    private void initView() {
        tableLayout = findViewById(R.id.tl);
        viewPager = findViewById(R.id.vp);
        printIv = findViewById(R.id.print_iv);
        backIv = findViewById(R.id.back_iv);
        printIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        // Title order must match the order in which pages are added to fragmentList below, since
        // the pager reads both lists by the same position.
        titleList.add("订单详情");
        titleList.add("打印日志");
        titleList.add("操作日志");
        Bundle bnd = new Bundle();
        // Each page that gets arguments receives typeKey under the key "type", not the intent's
        // type extra.
        bnd.putString("type", typeKey);

        // Picks the detail page from typeKey: "1" gets the prepaid page with oid and shows the
        // print icon, "3" and "4" share OrderDetailForOutTakerFragment, and "5" and "6" get pages
        // with no arguments; fragment is only assigned for these values.
        switch (typeKey) {
            case "1":
                bnd.putString("oid", oid);
                fragment = new PrepaidModeOrder2DetailsFragment();
                fragment.setArguments(bnd);
                printIv.setVisibility(View.VISIBLE);
                break;

            case "3":
            case "4":
                fragment = new OrderDetailForOutTakerFragment();
                fragment.setArguments(bnd);
                break;

            case "5":
                fragment = new OrderDetailForMemberStoreFragment();
                break;

            case "6":
                fragment = new OrderDetailForRightCardFragment();
                break;
        }

        fragmentList.add(fragment);
        fragmentList.add(printRecorderFragment);
        fragmentList.add(operationRecorderFragment);

        OrderActivityCallBack orderActivityCallBack = new OrderActivityCallBack() {
            @Override
            public void updateData() {
                requestDetail();
            }
        };

        printRecorderFragment.setOrderActivityCallBack(orderActivityCallBack);
        fragment.setOrderActivityCallBack(orderActivityCallBack);


        // Pages come straight from fragmentList, so getItem returns the same instances rather than
        // new ones.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }

            // Left empty so pages swiped out of view are not removed, which keeps the fragments
            // held in fields attached and able to take setData.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            }
        });

        tableLayout.setupWithViewPager(viewPager);
        // Selected tab text and the indicator share one color; unselected text uses another.
        tableLayout.setSelectedTabIndicatorColor(Color.parseColor("#F29800"));
        tableLayout.setTabTextColors(Color.parseColor("#353535"), Color.parseColor("#F29800"));
        tableLayout.setTabIndicatorFullWidth(false);
    }


    /**
     * Each call resends the same oid and type; back parses the reply into a new bean, then
     * updateUI pushes it to the pages on code 0 or shows the message otherwise.
     */
    public void requestDetail() {
        showLoadingDialog("请求数据中");
        requestBean.setOid(oid);
        requestBean.setType(type);
        RequestCollection.getOrderDetailRequest(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                dismissLoadingDialog();
                if (code == 0) {
                    fragment.setData(responseBean);
                    operationRecorderFragment.setData(responseBean);
                    printRecorderFragment.setData(responseBean);
                } else {
                    CommonUtil.showToast(message);
                }
            }

            @Override
            public void back(JSONObject o, String msg) {
                if (o != null) {
                    // With no JSON the previous bean is kept, so a success code without a body
                    // re-sends the old data.
                    responseBean = new Gson().fromJson(o.toString(), OrderDetailResponseBean.class);
                }

            }
        }, requestBean);
    }

    /**
     * Read by OrderDetailBaseFragment when its view is created, so a page built after the reply
     * still starts with data.
     */
    public OrderDetailResponseBean getResponseBean() {
        return responseBean;
    }
}
