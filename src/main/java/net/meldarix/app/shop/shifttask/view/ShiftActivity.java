/*
 * Shows the shift-handover screen for the current shop user and lets them end the shift. On start,
 * getTurnover fetches a summary by shop id and fills the income, count, time, payment and
 * shift-picker views. The raw response is kept in downData so printShiftOrder can print it later.
 * The logout button calls changeShift once a shift is chosen or no choice is needed. On success,
 * changeShift prints the handover slip, clears the user session and returns to the login screen.
 * The user picks a shift from a bottom dialog whose choice is matched by name against the parsed
 * shift list.
 */
package net.meldarix.app.shop.shifttask.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.ShiftGoodsAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.Printer;
import net.meldarix.app.shop.entity.Shift;
import net.meldarix.app.shop.entity.UserInfo;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.shifttask.adapter.ShiftPayAdapter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.PickerView;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftActivity extends BaseActivity {
    /**
     * Title bar whose back action simply finishes this screen.
     */
    private TitleView shift_titleView;
    private TextView txtTotalNum, txtPriceNum;
    private TextView txtName, txtPhone;
    private TextView tv_totalincome, tv_havepaynum, tv_pettycash, tv_holdnum,
            tv_chargeincome, tv_allnum,text_time;
    private ListView goodsList;
    private Button button_logout;
    private TextView  tv_select,tv_no_select;
    private RecyclerView rv_payment;
    private LinearLayout ll_payment;
    private PrinterManager mPrinterManager;
    private RelativeLayout rl_shift_select;
    private ArrayList<Good> goods = new ArrayList<>();
    private ShiftGoodsAdapter goodsAdapter;
    /**
     * Last summary response from getTurnover, kept after display so printShiftOrder can pass the
     * same data to the printer; null until the request returns.
     */
    private JSONObject downData;
    /**
     * Shift names shown in the picker, kept index-for-index with shiftArrayList; a shift without a
     * name contributes an empty string here.
     */
    ArrayList<String> shifts = new ArrayList<String>();
    /**
     * Parsed shifts from the last summary response, searched by name when the picker choice is
     * confirmed.
     */
    ArrayList<Shift> shiftArrayList = new ArrayList<Shift>();
    /**
     * Shift chosen in the dialog; it stays null until a name matches, and it is not reset when the
     * shift list is reloaded.
     */
    Shift selectShift;
    private ShiftPayAdapter shiftPayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift);
        // The printer manager is created before the request starts so it exists by the time
        // changeShift may print; onDestroy unbinds it.
        mPrinterManager=new PrinterManager(this);
        initView();
        getTurnover();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the printer service binding that the PrinterManager holds for this screen's
        // lifetime.
        mPrinterManager.unBindService();
    }


    private void initView() {
        txtTotalNum = (TextView) findViewById(R.id.text_totalNum);
        txtPriceNum = (TextView) findViewById(R.id.text_priceNum);
        txtName = (TextView) findViewById(R.id.text_name);
        txtPhone = (TextView) findViewById(R.id.text_phone);
        goodsList = (ListView) findViewById(R.id.list_goods);
        tv_totalincome = (TextView) findViewById(R.id.tv_totalincome);
        tv_havepaynum = (TextView) findViewById(R.id.tv_havepaynum);
        tv_pettycash = (TextView) findViewById(R.id.tv_pettycash);
        tv_holdnum = (TextView) findViewById(R.id.tv_holdnum);
        tv_chargeincome = (TextView) findViewById(R.id.tv_chargeincome);
        tv_allnum = (TextView) findViewById(R.id.tv_allnum);
        button_logout = (Button) findViewById(R.id.button_logout);
        text_time=(TextView)findViewById(R.id.text_time);
        rv_payment = (RecyclerView) findViewById(R.id.rv_payment);
        tv_select=(TextView)findViewById(R.id.tv_select) ;
        tv_no_select=(TextView)findViewById(R.id.tv_no_select);
        ll_payment=(LinearLayout)findViewById(R.id.ll_payment) ;
        rl_shift_select=(RelativeLayout)findViewById(R.id.rl_shift_select) ;
        shift_titleView=(TitleView)findViewById(R.id.shift_titleView) ;
        shift_titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShiftActivity.this.finish();
            }
        });
        shift_titleView.setTitleText(getString(R.string.mine_shift));
        shift_titleView.setTitleTextColor(getResources().getColor(R.color.color_898989));
        shift_titleView.setTitleTextSize(18);
        // Fills the goods list with twenty default Good objects; nothing later in this screen
        // replaces them.
        for (int i = 0; i < 20; i++) {
            Good good = new Good();
            goods.add(good);
        }
        goodsAdapter = new ShiftGoodsAdapter(this, goods);
        goodsList.setAdapter(goodsAdapter);
        // Both totals are formatted with the literal "1000" rather than values from the summary
        // response.
        txtTotalNum.setText(this.getString(R.string.shift_totalnum, "1000"));
        txtPriceNum.setText(this.getString(R.string.shift_pricenum, "1000"));
        UserInfo info = UserInfoManager.getInstance().getmUserInfo();
        // With no logged-in user info, the name and phone views keep whatever the layout provides.
        if (info != null) {
            txtName.setText(info.getUserName());
            txtPhone.setText(this.getString(R.string.shift_phone, info.getPhoneNumStr()));
        }
        rv_payment.setLayoutManager(new LinearLayoutManager(this));
        shiftPayAdapter = new ShiftPayAdapter();
        rv_payment.setAdapter(shiftPayAdapter);

        button_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the shift is blocked only when the shift selector row is not GONE and
                // nothing is selected; then a hint appears instead. Once getTurnover hides that
                // row because the server listed no shifts, logout goes straight to changeShift
                // with no shift.
                if((selectShift==null)&&(rl_shift_select.getVisibility()!=View.GONE)) tv_no_select.setVisibility(View.VISIBLE);
                else changeShift();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is only opened when the last response listed at least one shift;
                // otherwise a toast says that no shift is available to choose.
                if(shifts.size()>0){
                    showHideDialog();
                }else{
                    CommonUtil.showToast("当前没有可选班次");
                }
            }
        });
    }


    /**
     * Builds a bottom sheet style dialog with a PickerView over the shift names. The picker
     * reports its current text into a shared StringBuilder, and confirming looks that text up in
     * shiftArrayList.
     */
    public void showHideDialog() {
        // Holds the picker's latest reported text; it is final so the listeners created below can
        // share it.
        final StringBuilder stringBuilder = new StringBuilder();
        final Dialog dialog = new Dialog(this,
                R.style.Theme_Light_Dialog);

        dialog.setCancelable(true);
        final View view = LayoutInflater.from(
                this).inflate(R.layout.dialog_shift_select,
                null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        // Zero decor padding plus MATCH_PARENT width lets the sheet span the full screen width at
        // the bottom, with height set by its content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        final TextView tv_sure = (TextView) view
                .findViewById(R.id.tv_sure);
        TextView tv_cancel = (TextView) view
                .findViewById(R.id.tv_cancel);
        final PickerView pickerView=(PickerView) view.findViewById(R.id.pv_select);
        // Starts the picker at index 0 of the current shift names.
        pickerView.setData(shifts,0);
        dialog.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the first shift whose name equals the picker text. With duplicate names
                // the earlier entry wins. If nothing matches, the previous selectShift is kept.
                for(Shift shift:shiftArrayList){
                   if(shift.getName().equals(stringBuilder.toString())){
                   selectShift=shift;
                   break;
                   }
                }
                if(selectShift!=null) tv_no_select.setVisibility(View.GONE);
                // Shows the chosen shift name, or a "please choose" placeholder when no shift has
                // been selected yet.
                tv_select.setText(selectShift==null?"请选择":selectShift.getName());
                dialog.dismiss();
            }
        });
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Replaces rather than appends, so the builder always holds only the most recent
                // picker text.
                stringBuilder.delete(0, stringBuilder.length());
                stringBuilder.append(text);
            }
        });
        // Asks the picker to select its first entry once the select listener is in place.
        if (shifts.size() > 0) {
            pickerView.setSelected(0);
        }
    }


    /**
     * Requests the shift summary for the current shop. back only stores the response; updateUI
     * does all parsing and view updates from downData.
     */
    public void getTurnover() {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject response, String msg) {
                downData = response;
            }

            @Override
            public void updateUI(int ret, String msg) {
                // Every key is optional. A missing section or field leaves its view as it was.
                if (downData != null) {
                    JSONObject jsonObject;
                    try {
                        if(downData.has("orderSummary")){
                            jsonObject= downData.getJSONObject("orderSummary");
                            if (jsonObject.has("pettyCash")) {
                                // Money amounts (petty cash, total and charge income) go through
                                // geThousands before display, while the three counts below are
                                // shown as raw strings.
                                tv_pettycash.setText(getString(R.string.shift_petty,CommonUtil.geThousands(jsonObject.getString("pettyCash"))));
                            }
                            if (jsonObject.has("totalIncome")) {
                                tv_totalincome.setText(getString(R.string.shift_totalincome,CommonUtil.geThousands(jsonObject.getString("totalIncome"))));
                            }
                            if (jsonObject.has("chargeIncome")) {
                                tv_chargeincome.setText(getString(R.string.shift_charge,CommonUtil.geThousands(jsonObject.getString("chargeIncome"))));
                            }
                            if (jsonObject.has("havePayNum")) {
                                tv_havepaynum.setText(getString(R.string.shift_havepay,jsonObject.getString("havePayNum")));
                            }
                            if (jsonObject.has("holdNum")) {
                                tv_holdnum.setText(getString(R.string.shift_hold,jsonObject.getString("holdNum")));
                            }
                            if (jsonObject.has("allNum")) {
                                tv_allnum.setText(getString(R.string.shift_allnum,jsonObject.getString("allNum")));
                            }
                            if(jsonObject.has("getTime")){
                                // getTime is read in seconds and multiplied by 1000 because Date
                                // expects milliseconds; for example, 90 becomes 90000.
                                long time=jsonObject.getLong("getTime");
                                time=time*1000;
                                Date date = new Date(time);
                                // In this pattern hh is the 1 to 12 hour field, and no AM/PM
                                // marker is included.
                                SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy.MM.dd/hh:mm");
                                String date1    =    sDateFormat.format(date);
                                text_time.setText(getString(R.string.shift_login_time,date1));
                            }
                        }
                        if(downData.has("paymentSummary")){
                          JSONArray jsonArray=  downData.getJSONArray("paymentSummary");
                            ArrayList<Pay> pays=new ArrayList<Pay>();
                            int i=0;
                            // Each array entry becomes one Pay. A missing name or price leaves
                            // that property unset, but the Pay is still added.
                            while((jsonArray!=null)&&i < jsonArray.length()){
                                jsonObject=jsonArray.getJSONObject(i);
                                Pay pay=new Pay();
                                if(jsonObject.has("name")){
                                    pay.setPayName(jsonObject.getString("name"));
                                }
                                if(jsonObject.has("price")){
                                    pay.setPaymoney(jsonObject.getString("price"));
                                }
                                pays.add(pay);
                                i++;
                            }
                            shiftPayAdapter.refreshData(pays);
                            // The payment block is hidden when the array is empty and shown
                            // otherwise, after the adapter has received the list.
                            if(pays.size()<=0){
                                ll_payment.setVisibility(View.GONE);
                            }else{
                                ll_payment.setVisibility(View.VISIBLE);
                            }
                        }
                        if(downData.has("shiftsList")){
                            JSONArray jsonArray=  downData.getJSONArray("shiftsList");
                            // Both lists are cleared together so they stay aligned by index with
                            // the new response.
                            shifts.clear();
                            shiftArrayList.clear();
                            int i=0;
                            while((jsonArray!=null)&&i < jsonArray.length()){
                                jsonObject=jsonArray.getJSONObject(i);
                                String name="";
                                Shift shift=new Shift();
                                if(jsonObject.has("name")){
                                    name=jsonObject.getString("name");
                                    shift.setName(name);
                                }
                                if(jsonObject.has("id")){
                                    shift.setId(jsonObject.getString("id"));
                                }
                                shifts.add(name);
                                shiftArrayList.add(shift);
                                i++;
                            }
                            // Shows the shift selector only when at least one shift was parsed.
                            // Hiding it also lets logout proceed without a selection.
                            if((shiftArrayList!=null)&&(shiftArrayList.size()>0)){
                                rl_shift_select.setVisibility(View.VISIBLE);
                            }else{
                                rl_shift_select.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response is treated as failure: the message is shown and the screen
                    // closes.
                    CommonUtil.showToast(ShiftActivity.this, msg);
                    ShiftActivity.this.finish();
                }
            }
        }, false, this, false, "pos/Changeshifts/getShiftsDetail",
                "shopId=" + UserInfoManager.getInstance().getShopId());
    }

    /**
     * Posts the end-shift request with the selected shift id, or an empty parameter when none is
     * selected, plus the shop id. Only a response with a boolean "data" of true counts as success.
     */
    public void changeShift() {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            // Starts false, so a null response, a missing "data" key or a non-boolean value all
            // lead to the failure branch.
            boolean value = false;

            @Override
            public void back(JSONObject response, String msg) {
                if (response != null) {
                    if (response.has("data")) {
                        try {
                            value = response.getBoolean("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void updateUI(int ret, String msg) {
                if (value) {
                    // Printing runs before clearUserInfo because printShiftOrder reads the shop id
                    // and user name from UserInfoManager.
                    printShiftOrder();
                    CommonUtil.showToast(getApplicationContext(),
                            getString(R.string.shift_suc));
                    UserInfoManager.getInstance().clearUserInfo();
                    // Sends a local "exitapp" broadcast to receivers in this app, then opens the
                    // login screen and closes this one.
                    LocalBroadcastManager.
                            getInstance(ShiftActivity.this).sendBroadcast(
                            new Intent("exitapp"));
                    Intent intent=new Intent();
                    intent.setClass(ShiftActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ShiftActivity.this.finish();
                } else {
                    // On failure the user stays on this screen and sees the message passed to
                    // updateUI.
                    CommonUtil.showToast(getApplicationContext(), msg);
                }
            }
        }, true, this, false, "pos/ChangeShifts/endShifts",selectShift==null?"":"shift="+selectShift.getId(),
                "shopId=" + UserInfoManager.getInstance().getShopId());
    }

    /**
     * 打印结班单
     */
    private void printShiftOrder() {
        // Reads printer settings stored under "v1_printer" followed by the shop id and parses them
        // with the given argument of 14.
        Printer.PrintSet set = Printer.pramsePrinter(CommonUtil.getSharedPreferences(
                "v1_printer" + UserInfoManager.getInstance().getShopId()
        ), 14);
        // When no printer settings are found, nothing is printed. Otherwise the stored summary
        // response, the chosen shift and the user's name are sent to the printer manager.
        if(set!=null)
        mPrinterManager.printShiftOrder(downData,selectShift,set,
                UserInfoManager.getInstance().getmUserInfo().getUserName());
    }
}
