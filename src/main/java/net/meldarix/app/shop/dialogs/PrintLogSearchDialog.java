/*
 * Shows a top-anchored print-log search panel where the user types an order number and picks a
 * printer, then writes both into a shared PrintStatusRequestBean and notifies a listener.
 * setListBean and setRequestBean need to run before the user confirms, because confirm reads
 * listBean.data and writes into requestBean. The chosen printer is kept as an Integer index in the
 * tag of the printer-name TextView. The wheel picker changes that index through tmpSelected, and
 * confirm turns it into a printer id.
 */
package net.meldarix.app.shop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.printlogtask.bean.PrintListBean;
import net.meldarix.app.shop.printlogtask.bean.PrintStatusRequestBean;
import net.meldarix.app.shop.utils.CommonUtil;

public class PrintLogSearchDialog implements View.OnClickListener {
    private Context context;
    private Dialog searchDialog;
    private EditText orderNum;
    private TextView printName;
    private PrintListBean listBean;
    private OnConfirm onConfirm;
    /**
     * Public and shared with the caller: confirm overwrites oid and printerId in this same object,
     * so the caller reads the result from the bean it passed in.
     */
    public PrintStatusRequestBean requestBean;

    /**
     * Working wheel position while the picker is open; it reaches the TextView tag only when the
     * picker's confirm is pressed, so cancelling the picker keeps the old choice.
     */
    private int tmpSelected = 0;
    private long clickTime = 0;

    public PrintLogSearchDialog(Context context) {
        this.context = context;
    }


    public void dismiss() {
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
    }

    public void setOnConfirmClickListener(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
    }

    /**
     * 显示dialog
     */
    public void showDialog() {

        // The view is inflated and wired only on the first call; later calls reshow the same
        // dialog, so the typed order number and chosen printer survive a dismiss.
        if (searchDialog == null) {
            searchDialog = new Dialog(context, R.style.top_notify_dialog_style);
            View mTiquDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_print_log_choose, null);
            orderNum = mTiquDialogView.findViewById(R.id.et_order);
            printName = mTiquDialogView.findViewById(R.id.tv_print_name);
            searchDialog.setContentView(mTiquDialogView);
            searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            searchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // Set window size
            searchDialog.getWindow().setWindowAnimations(R.style.topDialogStyle); // Set animation
            searchDialog.getWindow().setGravity(Gravity.TOP); // Show at the top of the screen

            mTiquDialogView.findViewById(R.id.confirm).setOnClickListener(this);
            mTiquDialogView.findViewById(R.id.cancel).setOnClickListener(this);
            mTiquDialogView.findViewById(R.id.back_iv).setOnClickListener(this);
            mTiquDialogView.findViewById(R.id.tv_print_name).setOnClickListener(this);
            // Starts the selection at index 0, the "全部" entry that setListBean prepends, whose id
            // is empty.
            mTiquDialogView.findViewById(R.id.tv_print_name).setTag(0);


        }
        searchDialog.show();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back only closes the panel; requestBean is not written and the listener is not called.
        if (id == R.id.back_iv) {
            searchDialog.dismiss();
        } else if (id == R.id.cancel) {
            closeSoftInput();
            orderNum.setText("");
            printName.setTag(0);
            printName.setText(listBean.data.get((int) printName.getTag()).printerName);
        } else if (id == R.id.confirm) {
            closeSoftInput();
            searchDialog.dismiss();
            requestBean.oid = orderNum.getText().toString();
            requestBean.printerId = listBean.data.get((int) printName.getTag()).id;
            if (onConfirm != null)
                onConfirm.onConfirm();
        } else if (id == R.id.tv_print_name) {

            // A size of 1 means only the prepended "全部" entry exists. The toast then says the
            // printer list is empty and selection is not allowed.
            if (listBean == null || listBean.data.size() <= 1) {
                CommonUtil.showToast("打印机列表为空,不可以选择");
                return;
            }
            showWheelDialog(printName, listBean.data);

        }
    }

    private void closeSoftInput() {
        orderNum.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(orderNum.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds a new bottom wheel dialog on every call and lists the printer names in list order, so
     * wheel positions follow printlist indices. The start position comes from showText's tag, and
     * confirming the picker writes tmpSelected back to the tag.
     */
    private void showWheelDialog(TextView showText, List<PrintListBean.Data> printlist) {

        Dialog dialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View mWheelViewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_weel_view, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 显示在底部
        window.setWindowAnimations(R.style.dialogStyle); // 添加动画
        // 不设置的话， dialog左右两边会有空隙
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(mWheelViewDialog);
        TextView mCancel = mWheelViewDialog.findViewById(R.id.use_cancel);
        TextView mTitle = mWheelViewDialog.findViewById(R.id.use_max_num);
        TextView mConfirm = mWheelViewDialog.findViewById(R.id.use_confirm);
        mTitle.setText("选择");
        WheelView mWheelView = mWheelViewDialog.findViewById(R.id.wheel_view_wv);
        mWheelView.setOffset(3);
        mWheelView.setTextSize(14);
        mWheelView.setSelectedTextSize(18);
        mWheelView.setPadding(10);
        mWheelView.setSeletion(showText.getTag() != null ? (int) showText.getTag() : 0);
        tmpSelected = (int) showText.getTag();
        List<String> items = new ArrayList<>();
        for (PrintListBean.Data printBean : printlist
        ) {
            items.add(printBean.printerName);
        }
        mWheelView.setItems(items);

        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (null != item && item.length() > 0) {

                    // Subtracts the same 3 passed to setOffset above before the value is used as a
                    // printlist index; for example, a reported index of 5 is stored as 2.
                    tmpSelected = selectedIndex - 3;
                }
            }
        });
        dialog.show();
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showText.setTag(tmpSelected);
                int index = (int) showText.getTag();
                showText.setText(printlist.get(index).printerName);


            }
        });


    }

    /**
     * Inserts a "全部" entry with an empty id at index 0 of the bean's own list, so the caller's
     * list changes and each real printer moves up one place. A second call with the same bean
     * inserts another such entry.
     */
    public void setListBean(PrintListBean listBean) {
        this.listBean = listBean;
        if (listBean != null && listBean.data != null) {
            PrintListBean.Data bean = new PrintListBean().new Data();
            bean.printerName = "全部";
            bean.id = "";
            listBean.data.add(0, bean);
        }

    }

    public void setRequestBean(PrintStatusRequestBean bean) {
        requestBean = bean;
    }

    public interface OnConfirm
    {
        void onConfirm();
    }

}
