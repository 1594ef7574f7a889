/*
 * Builds and runs a search panel, anchored to the top of the screen, for the prepaid-mode order
 * list, and writes the chosen filters into the request part of a shared
 * PrepaidModeOrderActivityBean. setData must run first: it keeps the bean and fills the type,
 * order-status and print-status choice lists, each headed by a "全部" entry at index 0. showDialog
 * inflates the panel on its first call, restores the last confirmed choices and shows the panel.
 * Each choice field opens a wheel picker, and each date field opens a date picker limited to the
 * last 30 days. Confirm checks the date order, copies the filters into the request and calls the
 * OnConfirm listener.
 */
package net.meldarix.app.shop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.prepaidmodeordertask.bean.PrepaidModeOrderActivityBean;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * Description:预付模式订单列表搜索窗
 */
public class OrderListSearchDialog {

    /**
     * Created on the first showDialog call and reused afterwards, so the view lookups and click
     * handlers are set up only once.
     */
    private Dialog searchDialog;
    private Context context;
    private EditText orderNum;
    private EditText phone;
    private EditText member;
    private TextView type;
    private TextView printStatus;
    private TextView orderStatus;
    private TextView startTime;
    private TextView endTime;

    /**
     * These indices of the last confirmed search point into typeList, printerList and the active
     * status list. Only the confirm button updates them, so picker changes left by the back button
     * are replaced by these on the next showDialog.
     */
    private int typeSelectedNum = 0;
    private int printStatusSelectedNum = 0;
    private int orderStatusSelectedNum = 0;

    private PrepaidModeOrderActivityBean orderActivityBean;
    private OnConfirm onConfirm;
    /**
     * Index chosen in the open wheel picker, held here until that picker's confirm button writes
     * it to the field's tag.
     */
    private int tmpSelected = 0;

    /**
     * Index 0 is the "全部" entry with an empty key. Entry i above 0 matches orderTypeStatus entry
     * i-1, which every type-dependent lookup relies on.
     */
    private List<SpinnerBean> typeList = new ArrayList<SpinnerBean>() {
        {
            add(new SpinnerBean("", "全部"));
        }
    };

    /**
     * Statuses of all types merged, used while the type filter is at index 0.
     */
    private List<SpinnerBean> orderList = new ArrayList<SpinnerBean>() {
        {
            add(new SpinnerBean("", "全部"));
        }
    };

    /**
     * Statuses of the one chosen type, rebuilt whenever a non-zero type is picked or restored.
     */
    private List<SpinnerBean> selectedOrderList = new ArrayList<SpinnerBean>() {
        {
            add(new SpinnerBean("", "全部"));
        }
    };

    private List<SpinnerBean> printerList = new ArrayList<SpinnerBean>() {
        {
            add(new SpinnerBean("", "全部"));
        }
    };

    public OrderListSearchDialog(Context context) {
        this.context = context;
    }

    public void dismiss() {
        if (searchDialog != null) searchDialog.dismiss();
    }

    public void setOnConfirmClickListener(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
    }

    /**
     * 展示搜索框
     */
    public void showDialog() {
        // Without a bean holding a response there are no choice lists to offer, so a toast is
        // shown and nothing opens.
        if (orderActivityBean == null || orderActivityBean.responseBean == null) {
            CommonUtil.showToast("数据查询失败，请检查网络链接是否异常");
            return;
        }
        if (searchDialog == null) {
            searchDialog = new Dialog(context, R.style.top_notify_dialog_style);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_choose, null);
            orderNum = view.findViewById(R.id.et_order_num);
            phone = view.findViewById(R.id.et_phone);
            member = view.findViewById(R.id.et_member);
            type = view.findViewById(R.id.spinner_type);
            printStatus = view.findViewById(R.id.spinner_print_status);
            orderStatus = view.findViewById(R.id.spinner_order_status);
            startTime = view.findViewById(R.id.tv_time_start);
            endTime = view.findViewById(R.id.tv_time_end);

            searchDialog.setContentView(view);
            searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            searchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            searchDialog.getWindow().setWindowAnimations(R.style.topDialogStyle);
            searchDialog.getWindow().setGravity(Gravity.TOP);

            // Each choice field's tag holds its selected index as an Integer. The tags are filled
            // further down, before the panel is shown, so the click handlers can cast them.
            setSpinner(type, typeList);
            setSpinner(orderStatus, orderList);
            setSpinner(printStatus, printerList);
            // These locals find the same views as the startTime and endTime fields. The date
            // picker compares against those fields by identity to pick its title and to chain into
            // the end date.
            TextView startTime = view.findViewById(R.id.tv_time_start);
            setTimeSelect(startTime);
            TextView endTime = view.findViewById(R.id.tv_time_end);
            setTimeSelect(endTime);
            // Reset puts every filter back to index 0 and both dates back to today without
            // touching the request. Order status is rebound to the merged list because the type is
            // "全部" again.
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() { //重置
                @Override
                public void onClick(View v) {
                    closeSoftInput();
                    orderNum.setText("");
                    member.setText("");
                    phone.setText("");
                    type.setText("全部");
                    type.setTag(0);
                    orderStatus.setText("全部");
                    orderStatus.setTag(0);
                    setSpinner(orderStatus, orderList);
                    printStatus.setText("全部");
                    printStatus.setTag(0);
                    setCurrentTime(OrderListSearchDialog.this.startTime);
                    setCurrentTime(OrderListSearchDialog.this.endTime);
                }
            });

            view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //确定
                    closeSoftInput();
                    // Each yyyy-MM-dd date text is joined with a start-of-day or end-of-day time,
                    // so a search covers the whole of both days.
                    Long startTime = CommonUtil.getLongTimeByString(OrderListSearchDialog.this.startTime.getText().toString() + "00:00:00");
                    Long endTime = CommonUtil.getLongTimeByString(OrderListSearchDialog.this.endTime.getText().toString() + "23:59:59");
                    // Equal dates pass, since one day gives its 00:00:00 start and its 23:59:59
                    // end.
                    if (startTime > endTime){
                        CommonUtil.showToast("结束日期不能小于开始日期");
                        return;
                    }
                    searchDialog.dismiss();
                    // Empty inputs are stored as "" instead of keeping earlier values, so clearing
                    // a field drops that filter from the next query.
                    if (!CommonUtil.isNullOrEmpty(orderNum.getText().toString())) {
                        orderActivityBean.requestBean.oid = orderNum.getText().toString();
                    } else {
                        orderActivityBean.requestBean.oid = "";
                    }
                    if (!CommonUtil.isNullOrEmpty(member.getText().toString())) {
                        orderActivityBean.requestBean.memberCardId = member.getText().toString();
                    } else {
                        orderActivityBean.requestBean.memberCardId = "";
                    }
                    if (!CommonUtil.isNullOrEmpty(phone.getText().toString())) {
                        orderActivityBean.requestBean.mobile = phone.getText().toString();
                    } else {
                        orderActivityBean.requestBean.mobile = "";
                    }
                    // A tag of 0 yields the empty key of the "全部" entry.
                    orderActivityBean.requestBean.type = typeList.get((int) (type.getTag())).getKey();
                    typeSelectedNum = (int) type.getTag();
                    // The status index belongs to whichever list the order-status picker is bound
                    // to: the merged list when the type is 0, otherwise the chosen type's list.
                    // Reading the other list would give a key from the wrong set.
                    if ((int) type.getTag() == 0) {
                        orderActivityBean.requestBean.status = orderList.get((int) (orderStatus.getTag())).getKey();
                    } else {
                        orderActivityBean.requestBean.status = selectedOrderList.get((int) (orderStatus.getTag())).getKey();
                    }
                    orderStatusSelectedNum = (int) orderStatus.getTag();
                    orderActivityBean.requestBean.printStatus = printerList.get((int) (printStatus.getTag())).getKey();
                    printStatusSelectedNum = (int) printStatus.getTag();
                    // The parsed longs are kept here; showDialog turns them back into date text
                    // when the panel reopens.
                    orderActivityBean.requestBean.startTime = startTime;
                    orderActivityBean.requestBean.endTime = endTime;
                    if (onConfirm != null) {
                        onConfirm.onConfirm();
                    }
                }
            });

            view.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchDialog.dismiss();
                }
            });
        }
        // A stored non-zero time means an earlier confirm, so that date is shown; otherwise the
        // field defaults to today.
        if (orderActivityBean.requestBean.startTime != null && orderActivityBean.requestBean.startTime != 0) { //如果有选择时间记忆
            startTime.setText(CommonUtil.getYearDayByTime(orderActivityBean.requestBean.startTime));
        } else {
            setCurrentTime(startTime);
        }
        if (orderActivityBean.requestBean.endTime != null && orderActivityBean.requestBean.endTime != 0) { //如果有选择时间记忆
            endTime.setText(CommonUtil.getYearDayByTime(orderActivityBean.requestBean.endTime));
        } else {
            setCurrentTime(endTime);
        }
        // Restores the last confirmed indices into both text and tag, which discards any
        // unconfirmed picker changes.
        type.setText(typeList.get(typeSelectedNum).value);
        printStatus.setText(printerList.get(printStatusSelectedNum).value);
        type.setTag(typeSelectedNum);
        printStatus.setTag(printStatusSelectedNum);
        orderStatus.setTag(orderStatusSelectedNum);

        setSpinner(orderStatus, selectedOrderList);
        // A type of 0 uses the merged list. Otherwise the chosen type's statuses are rebuilt from
        // the response, because the picker may have cleared or replaced selectedOrderList since
        // the last confirm. For example, a typeSelectedNum of 2 reads orderTypeStatus entry 1.
        if (typeSelectedNum == 0) { //全部
            setSpinner(orderStatus, orderList);
            orderStatus.setText(orderList.get(orderStatusSelectedNum).value);
        } else {
            selectedOrderList.clear();
            selectedOrderList.add(new SpinnerBean("", "全部"));
            List<PrepaidModeOrderActivityBean.OrderResponseBean.OrderTypeStatus.StatusDetail> statusList = orderActivityBean.responseBean.orderTypeStatus.get(typeSelectedNum - 1).status;
            if (statusList != null)
            for (PrepaidModeOrderActivityBean.OrderResponseBean.OrderTypeStatus.StatusDetail detail : statusList) {
                selectedOrderList.add(new SpinnerBean(detail.statusKey, detail.statusValue));
            }
            setSpinner(orderStatus, selectedOrderList);
            orderStatus.setText(selectedOrderList.get(orderStatusSelectedNum).value);
        }

        searchDialog.show();
    }

    /**
     * Clearing the lists and re-adding the "全部" head keeps index 0 reserved while dropping entries
     * left from an earlier bean. selectedOrderList is not rebuilt here.
     */
    public void setData(PrepaidModeOrderActivityBean bean) {
        this.orderActivityBean = bean;
        typeList.clear();
        orderList.clear();
        printerList.clear();
        typeList.add(new SpinnerBean("", "全部"));
        orderList.add(new SpinnerBean("", "全部"));
        printerList.add(new SpinnerBean("", "全部"));
        for (PrepaidModeOrderActivityBean.OrderResponseBean.OrderPrintStatus status : bean.responseBean.orderPrintStatus) {
            printerList.add(new SpinnerBean(status.key, status.value));
        }
        // Tracks status texts already merged, so duplicates are matched by display text and
        // skipped. If two types both list the same status text, only the first type's key reaches
        // orderList.
        List<String> orderRepeatList = new ArrayList<>();
        for (PrepaidModeOrderActivityBean.OrderResponseBean.OrderTypeStatus status : bean.responseBean.orderTypeStatus) {
            typeList.add(new SpinnerBean(status.key, status.value));
            // A type with no status list adds nothing to the merged list. The type-picker path
            // applies the same check to typeStatus.status.
            if (status.status != null)
                for (PrepaidModeOrderActivityBean.OrderResponseBean.OrderTypeStatus.StatusDetail detail : status.status) {
                    if (!orderRepeatList.contains(detail.statusValue)) {
                        orderList.add(new SpinnerBean(detail.statusKey, detail.statusValue));
                        orderRepeatList.add(detail.statusValue);
                    }
                }
        }
    }

    /**
     * Each call replaces the field's earlier listener, so calling it again binds the field to a
     * new list. This is how orderStatus switches between the merged list and a per-type list.
     */
    private void setSpinner(TextView spinner, List<SpinnerBean> list) {
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Clicks within 1000 ms of the previous one are ignored. clickTime is a single
                // field shared by every choice field, so a click on one field also blocks the
                // others for that second.
                if (currentTime - clickTime < 1000) {
                    return;
                }
                clickTime = currentTime;

                showWheelDialog(spinner, list);
            }
        });

    }

    private long clickTime = 0;

    private void setTimeSelect(TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(textView);
            }
        });
    }

    /**
     * 设置当前系统时间到输入框
     */
    private void setCurrentTime(TextView textView) {
        // Formats today as yyyy-MM-dd with zero padding. Calendar months start at 0, hence the +1,
        // so month index 2 becomes "03".
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        textView.setText(year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day));
    }

    /**
     * 关闭键盘
     */
    private void closeSoftInput() {
        // Clears focus from all three inputs and hides the keyboard through each one's window
        // token, since any of them may hold it.
        orderNum.clearFocus();
        member.clearFocus();
        phone.clearFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(orderNum.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        manager.hideSoftInputFromWindow(member.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        manager.hideSoftInputFromWindow(phone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示日期选择块
     */
    private void showDatePicker(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        View itemDate = LayoutInflater.from(context).inflate(R.layout.cash_item_date_select, null, false);
        final TextView cancel = itemDate.findViewById(R.id.tv_quxiao);
        final TextView queding = itemDate.findViewById(R.id.tv_queding);
        final DatePicker datePicker = itemDate.findViewById(R.id.datePicker);
        int thisYear = calendar.get(Calendar.YEAR);
        int thisMonth = calendar.get(Calendar.MONTH);
        int thisDay = calendar.get(Calendar.DATE);
        //查询当前日期30天的日历,设置时间选取范围 最大范围为30天
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        int year1 = calendar.get(Calendar.YEAR);
        int month1 = calendar.get(Calendar.MONTH);
        int day1 = calendar.get(Calendar.DATE);
        calendar.set(Calendar.YEAR, year1);
        calendar.set(Calendar.MONTH, month1);
        calendar.set(Calendar.DATE, day1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        calendar.set(Calendar.YEAR, thisYear);
        calendar.set(Calendar.MONTH, thisMonth);
        calendar.set(Calendar.DATE, thisDay);
        datePicker.setMaxDate(calendar.getTimeInMillis());

        //监听事件
        DatePicker.OnDateChangedListener datePickerOnDayChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        };
        
        // Preselects the picker on the field's current date and sets a title naming which end is
        // being picked. The parsed value is multiplied by 1000 before setTimeInMillis, so it is
        // treated as seconds.
        if(textView == startTime && !CommonUtil.isNullOrEmpty(startTime.getText().toString())) {
            TextView titleText = itemDate.findViewById(com.wanxingrowth.pos.R.id.tv_title);
            titleText.setText("请选择开始时间");
            Long startTimeSelect = CommonUtil.getLongTimeByString(startTime.getText().toString() + "00:00:00");
            calendar.setTimeInMillis(startTimeSelect * 1000);
            datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),datePickerOnDayChangedListener);
        }else if(textView == endTime && !CommonUtil.isNullOrEmpty(endTime.getText().toString())){
            TextView titleText = itemDate.findViewById(com.wanxingrowth.pos.R.id.tv_title);
            titleText.setText("请选择结束时间");
            Long endTimeSelect = CommonUtil.getLongTimeByString(endTime.getText().toString() + "00:00:00");
            calendar.setTimeInMillis(endTimeSelect * 1000);
            datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),datePickerOnDayChangedListener);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(itemDate)
                .create();
        alertDialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months count from 0, hence the +1. Single digits get a leading zero
                // so the text matches the form written by setCurrentTime.
                String month = String.valueOf(datePicker.getMonth() + 1);
                if (month.length() <= 1) {
                    month = "0" + month;
                }
                String day = String.valueOf(datePicker.getDayOfMonth());
                if (day.length() <= 1) {
                    day = "0" + day;
                }
                String dateTime = datePicker.getYear() + "-" + month + "-" + day;
                textView.setText(dateTime);
                alertDialog.dismiss();

                // Choosing a start date opens the end-date picker at once, so both ends are picked
                // in one pass.
                if(textView == startTime){
                    showDatePicker(endTime);
                }
            }
        });

    }

    /**
     * Opens a bottom wheel listing the display values of the given list, positioned at the field's
     * tag index. Only the wheel's confirm button writes the choice back to the field.
     */
    private void showWheelDialog(TextView textView, List<SpinnerBean> list) {
        final Dialog centerProdDialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View view1 = LayoutInflater.from(context).inflate(R.layout.dialog_weel_view, null);
        Window window = centerProdDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        centerProdDialog.setContentView(view1);
        TextView maxNum = view1.findViewById(R.id.use_max_num);
        TextView cancel = view1.findViewById(R.id.use_cancel);
        TextView confirm = view1.findViewById(R.id.use_confirm);
        maxNum.setText("选择");
        WheelView wheelView = view1.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(3);
        wheelView.setTextSize(14);
        wheelView.setSelectedTextSize(18);
        wheelView.setPadding(10);
        wheelView.setSeletion((int) textView.getTag());
        List<String> listTmp = new ArrayList<>();
        for (SpinnerBean bean : list) {
            listTmp.add(bean.value);
        }
        // Starting from the current tag means that confirming without scrolling keeps the existing
        // choice.
        tmpSelected = (int)textView.getTag();
        wheelView.setItems(listTmp);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (item != null && item.length() > 0) {
                    // The reported index is reduced by the 3 passed to setOffset, so a reported 4
                    // becomes list position 1.
                    tmpSelected = selectedIndex -3;
                }
            }
        });
        centerProdDialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerProdDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerProdDialog.dismiss();
                // Choosing a different type resets order status to index 0, because the old index
                // pointed into another type's list.
                if(textView == type && tmpSelected != (int)textView.getTag()){ //如果所属类型发生变化就清空订单状态
                    orderStatus.setTag(0);
                    orderStatus.setText("全部");
                }
                textView.setTag(tmpSelected);
                textView.setText(list.get(tmpSelected).value);
                // For a non-zero type, selectedOrderList is rebuilt from orderTypeStatus entry
                // tmpSelected-1 and the order-status picker is bound to it. Picking type index 1,
                // for example, reads entry 0.
                if (textView == type && tmpSelected != 0) {
                    PrepaidModeOrderActivityBean.OrderResponseBean.OrderTypeStatus typeStatus = orderActivityBean.responseBean.orderTypeStatus.get(tmpSelected -1);
                    selectedOrderList.clear();
                    selectedOrderList.add(new SpinnerBean("", "全部"));
                    if (typeStatus.status != null)
                    for (PrepaidModeOrderActivityBean.OrderResponseBean.OrderTypeStatus.StatusDetail detail : typeStatus.status) {
                        selectedOrderList.add(new SpinnerBean(detail.statusKey, detail.statusValue));
                    }
                    setSpinner(orderStatus, selectedOrderList);
                }
                // Going back to "全部" rebinds the order-status picker to the merged list.
                if (textView == type && tmpSelected == 0){
                    selectedOrderList.clear();
                    setSpinner(orderStatus, orderList);
                }
            }
        });
    }

    /**
     * The key is what goes into the request, and the value is the text shown in the field and the
     * wheel.
     */
    public class SpinnerBean {
        public String key;
        public String value;

        public SpinnerBean(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Called after confirm has closed the panel and written every filter into requestBean, so the
     * caller can reload using it.
     */
    public interface OnConfirm {
        void onConfirm();
    }

}
