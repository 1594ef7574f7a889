/*
 * Builds the app's dialogs and one popup: each helper inflates a layout into an AlertDialog or
 * PopupWindow, shows it, wires its buttons and returns it so callers can read its fields or close
 * it. Most confirm buttons run a listener supplied by the caller, and the Dialogreturn variants
 * bundle the dialog with its EditText fields so that listener can read the input and dismiss.
 * Three dialogs call the server themselves through CommonUtil's request helpers: clearing tables,
 * removing order discounts, and polling pos/Member/payQuery on a timer until a payment amount
 * comes back. State kept across calls lives in static fields, notably the adapter of the last pay
 * dialog.
 */
package net.meldarix.app.shop.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.DialogOtherpayAdapter;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.entity.Dialogreturn;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.fastchecktask.FastCheckActivity;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.ThreadPoolManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    private static final int CODE_FAIL = 4;
    private static final int CODE_SUCCESS = 3;
    private static String payoid = "";
    private static String payurl = "";
    /**
     * Holds the adapter built by the most recent showpayDialog call; each call replaces it, so it
     * always refers to the list of the last pay dialog opened.
     */
    private static DialogOtherpayAdapter dialogOtherpayAdapter;

    /**
     * Shows a confirm dialog for clearing tables. type 1 clears the single table passed in, type 0
     * clears every table of the current shop and never reads table, and any other type makes
     * confirm do nothing. The dialog closes itself only after a reply with code 0; any other code
     * leaves it open so the user can retry or cancel.
     */
    public static AlertDialog showcleantableDialog(final Context context, final Table table, String message, final int type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.cleantablelayout, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        Button cancel = showdialog.findViewById(R.id.cleantable_cancel);
        Button confrim = showdialog.findViewById(R.id.cleantable_confrim);
        TextView dialog_message = showdialog.findViewById(R.id.cleantable_text);
        dialog_message.setText(message);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 1 POSTs to pos/order/clearOneTable with shopId, tableId and oid, while type
                // 0 below uses a GET with shopId alone; shopId is read from UserInfoManager when
                // confirm is tapped, not when the dialog opens.
                if(type==1){
                CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                    @Override
                    public void updateUI(int what, String response) {
                        // The success toast and dismiss run only when the result code is 0.
                        if (what == 0) {
                            // The reply body is never read: back() is empty, so the code alone
                            // decides the outcome.
                            Toast.makeText(context, context.getString(R.string.clean_table_success),Toast.LENGTH_SHORT).show();
                            dlg.dismiss();
                        }
                    }

                    @Override
                    public void back(JSONObject jsonObject, String errorMsg) {

                    }
                }, true, context, false, "pos/order/clearOneTable", "shopId=" + UserInfoManager.getInstance().getShopId(), "tableId=" + table.getId(),"oid="+table.getOid());
            }else if(type==0){
                    CommonUtil.makeThreadGetForUI(new HttpCallBack() {
                        @Override
                        public void updateUI(int what, String response) {
                            if (what == 0) {
                                Toast.makeText(context, context.getString(R.string.clean_table_success),Toast.LENGTH_SHORT).show();
                                dlg.dismiss();
                            }
                        }

                        @Override
                        public void back(JSONObject jsonObject, String errorMsg) {

                        }
                    }, true, context, false, "pos/order/clearTable", "shopId=" + UserInfoManager.getInstance().getShopId());
                }
            }
        });
        // The attributes are read from the already shown window, changed and written back; the new
        // height only takes effect through setAttributes.
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
        // The height is fixed at 150 dp and passed through CommonUtil.dp2px before it goes into
        // the layout params.
        dialogWindowAttributes.height = CommonUtil.dp2px(context, 150);
        dlg.getWindow().setAttributes(dialogWindowAttributes);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window bring up the soft keyboard for
        // text fields in the custom layout.
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return dlg;
    }
    /**
     * Lists the given pay entries in a vertical RecyclerView. The adapter is kept in the static
     * dialogOtherpayAdapter, replacing any earlier one, and cancel only dismisses.
     */
    public static AlertDialog showpayDialog(final Context context, ArrayList<Pay> payslist, final View.OnClickListener confrimonclick) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.paydialog, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        RecyclerView payrv = showdialog.findViewById(R.id.paydialog_rv);
        Button cancel = showdialog.findViewById(R.id.paydialog_canel);
        Button confrim = showdialog.findViewById(R.id.paydialog_confrim);
        final LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        payrv.setLayoutManager(llm);
        dialogOtherpayAdapter=new DialogOtherpayAdapter(context, payslist);
        payrv.setAdapter(dialogOtherpayAdapter);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Confirm does not dismiss on its own; the caller's listener gets the click and must close
        // the returned dialog when it is done.
        confrim.setOnClickListener(confrimonclick);
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
        // Fixed height of 301 dp, set the same way as the other dialogs through the window
        // attributes.
        dialogWindowAttributes.height = CommonUtil.dp2px(context, 301);
        dlg.getWindow().setAttributes(dialogWindowAttributes);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return dlg;
    }
    /**
     * Shows a one-field text dialog whose title and hint depend on t: 0 and 1 pick two order
     * prompts, 2 asks for a table code and limits the keyboard to digits, and any other value
     * keeps the layout's own text. The returned Dialogreturn carries the dialog and the EditText
     * so the caller's confirm listener can read the input and dismiss.
     */
    public static Dialogreturn showcheck_orderDialog(final Context context, String hinttext, int t, View.OnClickListener confrimonclick) {
        Dialogreturn dialogreturn = new Dialogreturn();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.checkorderdialog, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        Button cancel = showdialog.findViewById(R.id.checkorderdialog_canel);
        Button confrim = showdialog.findViewById(R.id.checkorderdialog_confrim);
        TextView check_title = showdialog.findViewById(R.id.checkorder_title);
        EditText checkorder_time_edit = showdialog.findViewById(R.id.checkorder_dialog_et);
        // setFilters replaces the whole filter array, so emojiFilter becomes the only input filter
        // on this field, dropping any filter set by the layout.
        checkorder_time_edit.setFilters(new InputFilter[]{CommonUtil.emojiFilter});
        if(t==0){
            check_title.setText(context.getString(R.string.check_other_annulledorder));
            checkorder_time_edit.setHint(context.getString(R.string.check_annulledordercase));
        }else if(t==1){
            check_title.setText(context.getString(R.string.check_other_creditorder));
            checkorder_time_edit.setHint(context.getString(R.string.check_creditorder));
        }else if(t==2){
            check_title.setText(context.getString(R.string.str_table_code_tip));
            checkorder_time_edit.setHint(context.getString(R.string.str_table_code));
            checkorder_time_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // A non-empty hinttext becomes the field's starting text rather than its hint; null or an
        // empty string leaves the field empty so the hint chosen above shows.
        if(hinttext!=null&&!hinttext.equals("")){
            checkorder_time_edit.setText(hinttext);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // The caller's listener decides what confirm does; it typically needs the Dialogreturn to
        // reach the text and the dialog.
        confrim.setOnClickListener(confrimonclick);
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
         dlg.getWindow().setAttributes(dialogWindowAttributes);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogreturn.setDialog(dlg);
        dialogreturn.setEditText(checkorder_time_edit);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return dialogreturn;
    }
    /**
     * Asks a yes or no question: t 0 uses the str_open_q title and str_open label, any other t
     * uses the close strings. Only these labels change, the caller's listener decides what confirm
     * does, and no EditText is set on the returned Dialogreturn.
     */
    public static Dialogreturn showServiceDialog(final Context context, int t, View.OnClickListener confrimonclick) {
        Dialogreturn dialogreturn = new Dialogreturn();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.checkservicedialog, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        TextView check_title = showdialog.findViewById(R.id.check_service_q);
        Button cancel = showdialog.findViewById(R.id.checkorderdialog_canel);
        Button confrim = showdialog.findViewById(R.id.checkorderdialog_confrim);
        if(t==0){
            check_title.setText(context.getString(R.string.str_open_q));
            confrim.setText(context.getString(R.string.str_open));
        }else{
            check_title.setText(context.getString(R.string.str_service_close_q));
            confrim.setText(context.getString(R.string.str_close));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        confrim.setOnClickListener(confrimonclick);
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
         dlg.getWindow().setAttributes(dialogWindowAttributes);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogreturn.setDialog(dlg);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return dialogreturn;
    }
    /**
     * Reuses the checkservicedialog layout with a fixed str_order_nocheck title and str_con_check
     * confirm label; isguadan only picks the label of the cancel button.
     */
    public static Dialogreturn showQCheckDialog(final Context context, boolean isguadan, View.OnClickListener guadanonclick, View.OnClickListener confrimonclick) {
        Dialogreturn dialogreturn = new Dialogreturn();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.checkservicedialog, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        TextView check_title = showdialog.findViewById(R.id.check_service_q);
        Button cancel = showdialog.findViewById(R.id.checkorderdialog_canel);
        Button confrim = showdialog.findViewById(R.id.checkorderdialog_confrim);
        check_title.setText(context.getString(R.string.str_order_nocheck));
        if(isguadan){
            cancel.setText(context.getString(R.string.string_sell_order_continue));
        }else{
            cancel.setText(context.getString(R.string.str_guadan));
        }
        confrim.setText(context.getString(R.string.str_con_check));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        confrim.setOnClickListener(confrimonclick);
        // This second listener replaces the dismiss listener set above, so the cancel button runs
        // only guadanonclick and the dialog stays open unless that listener dismisses it.
        cancel.setOnClickListener(guadanonclick);
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
        dlg.getWindow().setAttributes(dialogWindowAttributes);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogreturn.setDialog(dlg);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return dialogreturn;
    }
    /**
     * Shows the feidan_edit_yuanyin layout with one text field hinted with
     * check_annulledordercase, and returns that field with the dialog so the caller's confirm
     * listener can read the entered text. Unlike showcheck_orderDialog, no emoji filter is set on
     * the field.
     */
    public static Dialogreturn showGuaDanDialog(final Context context, View.OnClickListener confrimonclick) {
        Dialogreturn dialogreturn = new Dialogreturn();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.feidan_edit_yuanyin, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        Button cancel = showdialog.findViewById(R.id.checkorderdialog_canel);
        Button confrim = showdialog.findViewById(R.id.checkorderdialog_confrim);
        EditText checkorder_time_edit = showdialog.findViewById(R.id.checkorder_dialog_et);
        checkorder_time_edit.setHint(context.getString(R.string.check_annulledordercase));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        confrim.setOnClickListener(confrimonclick);
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
        dlg.getWindow().setAttributes(dialogWindowAttributes);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogreturn.setDialog(dlg);
        dialogreturn.setEditText(checkorder_time_edit);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return dialogreturn;
    }
    /**
     * Shows the three order-level discount rows of an order and lets each be toggled or applied. t
     * selects the screen: 1 uses fastCheckActivity with the pos/reverse/orderDiscount endpoint and
     * reverse=1, any other value uses checkActivity with pos/order/orderDiscount. Only the
     * activity matching t is ever called, so the other argument is never touched.
     */
    public static Dialogreturn showdiscountDialog(final Context context, final CheckActivity checkActivity, final FastCheckActivity fastCheckActivity, final int t, final Order order, View.OnClickListener confrimonclick, View.OnClickListener confrimonclick2, View.OnClickListener confrimonclick3) {
        Dialogreturn dialogreturn = new Dialogreturn();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.discountdialog, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        TextView discount_price = showdialog.findViewById(R.id.discount_price);
        final RelativeLayout check_holecut_view = showdialog.findViewById(R.id.check_holecut_view);
        final EditText check_holecut_et = showdialog.findViewById(R.id.check_holecut_et);
        final RelativeLayout check_holecut = showdialog.findViewById(R.id.check_holecut);
        final TextView check_holecut_tv = showdialog.findViewById(R.id.check_holecut_tv);
        Button check_holecut_bt = showdialog.findViewById(R.id.check_holecut_bt);

        final RelativeLayout check_holemustdiscount_view = showdialog.findViewById(R.id.check_holemustdiscount_view);
        final EditText check_holemustdiscount_et = showdialog.findViewById(R.id.check_holemustdiscount_et);
        final RelativeLayout check_holemustdiscount = showdialog.findViewById(R.id.check_holemustdiscount);
        final TextView check_holemustdiscount_tv = showdialog.findViewById(R.id.check_holemustdiscount_tv);
        Button check_holemustdiscount_bt = showdialog.findViewById(R.id.check_holemustdiscount_bt);

        final RelativeLayout check_holedishcount_view = showdialog.findViewById(R.id.check_holedishcount_view);
        final EditText check_holedishcount_et = showdialog.findViewById(R.id.check_holedishcount_et);
        final RelativeLayout check_holedishcount = showdialog.findViewById(R.id.check_holedishcount);
        final TextView check_holedishcount_tv = showdialog.findViewById(R.id.check_holedishcount_tv);
        Button check_holedishcount_bt = showdialog.findViewById(R.id.check_holedishcount_bt);
        final ImageView check_holedishcount_im = showdialog.findViewById(R.id.check_holedishcount_im);

        final ImageView check_holemustdiscount_im = showdialog.findViewById(R.id.check_holemustdiscount_im);

        final ImageView check_holecut_im = showdialog.findViewById(R.id.check_holecut_im);

        // The price label is the check_spendmoney string followed directly by the original price,
        // with no separator added here.
        discount_price.setText(context.getString(R.string.check_spendmoney) + order.getOriginalPrice());
        // A row starts active (input visible, green background, white text, icon hidden) when the
        // order already has that discount, judged by an exact string match against the neutral
        // value: a goodsDiscount of "85" opens the row prefilled with 85, while "100" leaves it
        // collapsed and grey.
        if(!"100".equals(order.getGoodsDiscount())){
            check_holedishcount_view.setVisibility(View.VISIBLE);
            check_holedishcount.setBackgroundResource(R.color.color_7CB342);
            check_holedishcount_tv.setTextColor(context.getResources().getColor(R.color.white));
            check_holedishcount_et.setText(order.getGoodsDiscount());
            check_holedishcount_im.setVisibility(View.GONE);
        }else{
            check_holedishcount_view.setVisibility(View.GONE);
            check_holedishcount.setBackgroundResource(R.color.color_E6E6E6);
            check_holedishcount_tv.setTextColor(context.getResources().getColor(R.color.color_595757));
            check_holedishcount_im.setVisibility(View.VISIBLE);
        }
        // The cut row uses "0.00" as its neutral value, so an orderMinus of "5.00" opens the row
        // with 5.00 in its field while "0.00" leaves it collapsed.
        if(!"0.00".equals(order.getOrderMinus())){
            check_holecut_view.setVisibility(View.VISIBLE);
            check_holecut.setBackgroundResource(R.color.color_7CB342);
            check_holecut_tv.setTextColor(context.getResources().getColor(R.color.white));
            check_holecut_et.setText(order.getOrderMinus());
            check_holecut_im.setVisibility(View.GONE);
        }else{
            check_holecut_view.setVisibility(View.GONE);
            check_holecut.setBackgroundResource(R.color.color_E6E6E6);
            check_holecut_tv.setTextColor(context.getResources().getColor(R.color.color_595757));
            check_holecut_im.setVisibility(View.VISIBLE);
        }
        // The whole-order discount row follows the same rule as the dish row, with orderDiscount
        // compared against "100".
        if(!"100".equals(order.getOrderDiscount())){
            check_holemustdiscount_view.setVisibility(View.VISIBLE);
            check_holemustdiscount.setBackgroundResource(R.color.color_7CB342);
            check_holemustdiscount_tv.setTextColor(context.getResources().getColor(R.color.white));
            check_holemustdiscount_et.setText(order.getOrderDiscount());
            check_holemustdiscount_im.setVisibility(View.GONE);
        }else{
            check_holemustdiscount_view.setVisibility(View.GONE);
            check_holemustdiscount.setBackgroundResource(R.color.color_E6E6E6);
            check_holemustdiscount_tv.setTextColor(context.getResources().getColor(R.color.color_595757));
            check_holemustdiscount_im.setVisibility(View.VISIBLE);
        }
        // Tapping a row header toggles it. Collapsing an active row also removes that discount on
        // the server when the order had one; expanding only opens an empty field and sends
        // nothing, the value being applied later through the row's own button.
        check_holecut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(check_holecut_view.getVisibility()==View.VISIBLE){
                    check_holecut_im.setVisibility(View.VISIBLE);
                    check_holecut_view.setVisibility(View.GONE);
                    check_holecut.setBackgroundResource(R.color.color_E6E6E6);
                    check_holecut_tv.setTextColor(context.getResources().getColor(R.color.color_595757));
                    // Sends only when the order itself carries a cut, so collapsing a row the user
                    // just expanded is purely visual. This row sends discount=3 with discountPrice
                    // 0, while the two rows below send codes 2 and 1 with discountPrice 100, each
                    // price matching that row's neutral value.
                    if(!"0.00".equals(order.getOrderMinus())){
                        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                            @Override
                            public void updateUI(int what, String response) {
                                // On success a toast shows, the owning screen reloads the order
                                // through sendOrderDetail, and the dialog closes; the order object
                                // passed in is not changed here.
                                if (what == 0) {
                                    CommonUtil.showToast(context, context.getString(R.string.check_holecut_fal));
                                    if(t==1){
                                        fastCheckActivity.sendOrderDetail();
                                    }else{
                                        checkActivity.sendOrderDetail();
                                    }
                                    dlg.dismiss();
                                }
                            }

                            @Override
                            public void back(JSONObject jsonObject, String errorMsg) {

                            }
                        }, true, context, false, t==1?"pos/reverse/orderDiscount":"pos/order/orderDiscount", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" +order.getOid(), "discountPrice=" +0 , "discount=" + 3,t==1?"reverse=" + 1:"");
                    }
                }else {
                    check_holecut_view.setVisibility(View.VISIBLE);
                    check_holecut_im.setVisibility(View.GONE);
                    check_holecut.setBackgroundResource(R.color.color_7CB342);
                    check_holecut_tv.setTextColor(context.getResources().getColor(R.color.white));
                    check_holecut_et.setText("");
                }
            }
        });
        check_holemustdiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(check_holemustdiscount_view.getVisibility()==View.VISIBLE){
                    check_holemustdiscount_im.setVisibility(View.VISIBLE);
                    check_holemustdiscount_view.setVisibility(View.GONE);
                    check_holemustdiscount.setBackgroundResource(R.color.color_E6E6E6);
                    check_holemustdiscount_tv.setTextColor(context.getResources().getColor(R.color.color_595757));
                    // Same flow as the cut row, driven by orderDiscount and sending discount code
                    // 2.
                    if(!"100".equals(order.getOrderDiscount())){
                        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                            @Override
                            public void updateUI(int what, String response) {
                                if (what == 0) {
                                    CommonUtil.showToast(context, context.getString(R.string.check_holemustdiscount_fal));
                                    if(t==1){
                                        fastCheckActivity.sendOrderDetail();
                                    }else{
                                        checkActivity.sendOrderDetail();
                                    }
                                    dlg.dismiss();
                                }
                            }

                            @Override
                            public void back(JSONObject jsonObject, String errorMsg) {

                            }
                        }, true, context, false, t==1?"pos/reverse/orderDiscount":"pos/order/orderDiscount", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + order.getOid(), "discountPrice=" + 100, "discount=" + 2,t==1?"reverse=" + 1:"");
                    }
                }else {
                    check_holemustdiscount_im.setVisibility(View.GONE);
                    check_holemustdiscount_view.setVisibility(View.VISIBLE);
                    check_holemustdiscount.setBackgroundResource(R.color.color_7CB342);
                    check_holemustdiscount_tv.setTextColor(context.getResources().getColor(R.color.white));
                    check_holemustdiscount_et.setText("");
                }
            }
        });
        check_holedishcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(check_holedishcount_view.getVisibility()==View.VISIBLE){
                    check_holedishcount_im.setVisibility(View.VISIBLE);
                    check_holedishcount_view.setVisibility(View.GONE);
                    check_holedishcount.setBackgroundResource(R.color.color_E6E6E6);
                    check_holedishcount_tv.setTextColor(context.getResources().getColor(R.color.color_595757));
                    // Same flow again, driven by goodsDiscount and sending discount code 1.
                    if(!"100".equals(order.getGoodsDiscount())){
                        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                            @Override
                            public void updateUI(int what, String response) {
                                if (what == 0) {
                                    CommonUtil.showToast(context, context.getString(R.string.check_holedishcount_fal));
                                    if(t==1){
                                        fastCheckActivity.sendOrderDetail();
                                    }else{
                                        checkActivity.sendOrderDetail();
                                    }
                                    dlg.dismiss();
                                }
                            }

                            @Override
                            public void back(JSONObject jsonObject, String errorMsg) {

                            }
                        }, true, context, false, t==1?"pos/reverse/orderDiscount":"pos/order/orderDiscount", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + order.getOid(), "discountPrice=" + 100, "discount=" + 1,t==1?"reverse=" + 1:"");
                    }
                }else {
                    check_holedishcount_im.setVisibility(View.GONE);
                    check_holedishcount_view.setVisibility(View.VISIBLE);
                    check_holedishcount.setBackgroundResource(R.color.color_7CB342);
                    check_holedishcount_tv.setTextColor(context.getResources().getColor(R.color.white));
                    check_holedishcount_et.setText("");
                }
            }
        });
        // Buttons and fields pair up by row: confrimonclick and setEditText belong to the dish
        // row, confrimonclick2 and setEditText2 to the cut row, confrimonclick3 and setEditText3
        // to the order discount row.
        check_holedishcount_bt.setOnClickListener(confrimonclick);
        check_holecut_bt.setOnClickListener(confrimonclick2);
        check_holemustdiscount_bt.setOnClickListener(confrimonclick3);
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
        // Fixed height of 257 dp so the three rows fit.
        dialogWindowAttributes.height = CommonUtil.dp2px(context, 257);
        dlg.getWindow().setAttributes(dialogWindowAttributes);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogreturn.setDialog(dlg);
        dialogreturn.setEditText(check_holedishcount_et);
        dialogreturn.setEditText2(check_holecut_et);
        dialogreturn.setEditText3(check_holemustdiscount_et);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return dialogreturn;
    }
    /**
     * Shows a payment dialog with a title and icon chosen by type, the amount, and an image loaded
     * from imgurl, then polls the payment result until an amount is reported or the dialog is
     * dismissed. When a payment is found, autoQuery switches to the success view and calls confirm
     * itself; tapping the confirm button runs confirm too.
     */
    public static AlertDialog showPayWindowDialog(final Context context, String imgurl, final String serialId,final String money, final int type, final View.OnClickListener confirm) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.paywindowdialog, null);
        // Shared by every autoQuery call of this dialog: each query clears it and the reply's
        // amount string is appended, so a non-empty value means the payment was reported.
        final StringBuilder success = new StringBuilder();
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        TextView check_pay_title = (TextView) showdialog.findViewById(com.wanxingrowth.pos.R.id.pay_zhifubao);
        final TextView tvTip = (TextView) showdialog.findViewById(com.wanxingrowth.pos.R.id.tv_tip);
        final LinearLayout llNormal = (LinearLayout) showdialog.findViewById(com.wanxingrowth.pos.R.id.ll_normal);
        final RelativeLayout rlSuccess = (RelativeLayout) showdialog.findViewById(com.wanxingrowth.pos.R.id.rl_success);
        final TextView confrim = (TextView) showdialog.findViewById(com.wanxingrowth.pos.R.id.tv_confirm);
        final TextView query = (TextView) showdialog.findViewById(com.wanxingrowth.pos.R.id.iv_query);
        ImageView pay_im = (ImageView) showdialog.findViewById(com.wanxingrowth.pos.R.id.pay_im);
        ImageView pay_wv = (ImageView) showdialog.findViewById(com.wanxingrowth.pos.R.id.pay_wv);
        TextView pay_money = (TextView) showdialog.findViewById(com.wanxingrowth.pos.R.id.pay_money);
        // type picks the title string and icon: 4, 7, 24, 26, 28 and 40 use the zhifubaopay image,
        // 3, 6, 23, 25, 27 and 39 use weixinpay, 23 and 24 share one title, and any unlisted type
        // keeps the layout's defaults. The same type is also sent unchanged in every payQuery
        // request.
        if (type == 4) {
            check_pay_title.setText(context.getString(R.string.check_zhifubao));
            pay_im.setImageResource(R.mipmap.zhifubaopay);
        } else if (type == 3) {
            check_pay_title.setText(context.getString(R.string.check_weicat));
            pay_im.setImageResource(R.mipmap.weixinpay);
        } else if (type == 7) {
            check_pay_title.setText(context.getString(R.string.check_zhifubaoz));
            pay_im.setImageResource(R.mipmap.zhifubaopay);
        } else if (type == 6) {
            check_pay_title.setText(context.getString(R.string.check_weicatz));
            pay_im.setImageResource(R.mipmap.weixinpay);
        } else if (type == 23) {
            check_pay_title.setText(context.getString(R.string.check_zx_sh));
            pay_im.setImageResource(R.mipmap.weixinpay);
        } else if (type == 24) {
            check_pay_title.setText(context.getString(R.string.check_zx_sh));
            pay_im.setImageResource(R.mipmap.zhifubaopay);
        }else if (type == 26) {
            check_pay_title.setText(context.getString(R.string.check_zhifubao_wang));
            pay_im.setImageResource(R.mipmap.zhifubaopay);
        }else if (type == 25) {
            check_pay_title.setText(context.getString(R.string.check_wx_wang));
            pay_im.setImageResource(R.mipmap.weixinpay);
        }else if (type == 28) {
            check_pay_title.setText(context.getString(R.string.check_ali_shouqianba));
            pay_im.setImageResource(R.mipmap.zhifubaopay);
        }else if (type == 27) {
            check_pay_title.setText(context.getString(R.string.check_wx_shouqianba));
            pay_im.setImageResource(R.mipmap.weixinpay);
        }else if (type == 40) {
            check_pay_title.setText(context.getString(R.string.check_ali_fuyou));
            pay_im.setImageResource(R.mipmap.zhifubaopay);
        }else if (type == 39) {
            check_pay_title.setText(context.getString(R.string.check_wx_fuyou));
            pay_im.setImageResource(R.mipmap.weixinpay);
        }
        // The Timer owns a background thread that keeps firing until cancel, which happens on
        // dismiss or once autoQuery sees a payment.
        final Timer timer = new Timer();
        // poll the payment result every 3 seconds
        timer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread; posting onto the confirm view's queue
                // moves the query start and every later view change onto the UI thread. Timer
                // polls pass isManual false and the query view as v.
                confrim.post(new Runnable() {
                    @Override
                    public void run() {
                    autoQuery(false,success,llNormal,rlSuccess,confirm,timer,tvTip,query,serialId, type,money);
                    }
                });
            }
        },0,3000);

        confrim.setOnClickListener(confirm);
        // A manual query hides any earlier tip first, so the tip shows again only if this query
        // also finds no payment.
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                tvTip.setVisibility(View.GONE);
                autoQuery(true,success,llNormal,rlSuccess,confirm,timer,tvTip,v,serialId,type,money);
            }
        });

        // The dialog is shown only when imgurl is non-empty; with null or an empty string the
        // caller gets it back unshown and the Glide request is skipped.
        if (imgurl != null && !imgurl.equals("")) {
            dlg.show();
            RequestOptions options = new RequestOptions();
            // Glide loads the code image at 200 by 200 dp, center-cropped, with the default goods
            // image both as placeholder and on error.
            options.placeholder(R.mipmap.ic_default_good)
                    .override(CommonUtil.dp2px(context, 200), CommonUtil.dp2px(context, 200))
                    .error(R.mipmap.ic_default_good).centerCrop();
            Glide.with(context).load(imgurl).apply(options).into(pay_wv);
        }
        pay_money.setText(money);
        // Outside touches do not close it, but the dialog stays cancelable with the back key,
        // which also reaches the dismiss listener below.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the polling so no further payQuery requests start after the dialog closes.
                timer.cancel();
            }
        });
        return dlg;
    }

    /**
     * Runs one payQuery request for serialId with the given type and amount. success is cleared
     * first so an amount left by an earlier poll cannot count for this one.
     */
    private static void autoQuery(final boolean isManual, final StringBuilder success, LinearLayout llNormal, RelativeLayout rlSuccess,View.OnClickListener confirm,Timer timer,TextView tip,View v,String serialId, int type,String amount) {
        success.delete(0,success.length());
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int what, String response) {
                // A reply that arrives after the payment has already been shown is ignored.
                if(rlSuccess.getVisibility()==View.VISIBLE){
                    return;
                }
                // Example: a reply of {"amount":"12.50"} leaves "12.50" in success, length 5, so
                // the success view shows; a reply without amount, or with an empty amount, leaves
                // length 0.
                if(success.toString().length()>0){
                    llNormal.setVisibility(View.GONE);
                    rlSuccess.setVisibility(View.VISIBLE);
                    // Runs the caller's confirm listener once the payment is seen. The timer is
                    // cancelled right after, so later ticks cannot call confirm again, and a
                    // query already in flight is ignored once the success view is shown.
                    confirm.onClick(v);
                    timer.cancel();
                }else {
                    // An empty result is silent on timer polls; only a manual query shows the tip.
                    if(isManual){
                        tip.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void back(JSONObject jsonObject, String errorMsg) {
               // A null reply or a JSONException leaves success empty, which updateUI reads as not
               // paid yet; appending an empty string for a missing key likewise adds nothing.
               if(jsonObject!=null){
                   if(jsonObject.has("amount")){
                       try {
                           success.append(jsonObject.getString("amount"));
                       } catch (JSONException e) {
                       }
                   }else{
                       success.append("");
                   }
               }
            }
        }, "pos/Member/payQuery", "shopId=" + UserInfoManager.getInstance().getShopId(),"serialId="+serialId,"type="+type,"operateAmount="+amount);
    }

    /**
     * Generic two-button tip: the arguments run title, message, cancel label, confirm label, then
     * the context and the two listeners. Neither button dismisses on its own, so each listener
     * must close the returned dialog when needed.
     */
    public static AlertDialog showTipDialog(String title, String message, String cancle, String confrim, final Context context, final View.OnClickListener cancelListender, final View.OnClickListener confrimListender) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        Button cancel = showdialog.findViewById(R.id.tip_canel);
        Button confrimBtn = showdialog.findViewById(R.id.tip_confrim);
        TextView messageView = showdialog.findViewById(R.id.tip_dialog);
        TextView titleView = showdialog.findViewById(R.id.tip_title);
        cancel.setText(cancle);
        confrimBtn.setText(confrim);
        messageView.setText(message);
        titleView.setText(title);
        cancel.setOnClickListener(cancelListender);
        confrimBtn.setOnClickListener(confrimListender);
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
        dlg.getWindow().setAttributes(dialogWindowAttributes);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return dlg;
    }


    /**
     * 刷卡提交订单的支付结果提示
     *
     * @param context
     * @param message
     */
    public static void showPayByCardDialog(final Context context, String message) {
        // Shows the message with a single confirm button that only dismisses; the method returns
        // nothing, so the caller holds no reference to close the dialog itself.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View showdialog = LayoutInflater.from(context).inflate(R.layout.dialog_pay_card_status, null);
        builder.setView(showdialog);
        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.show();
        TextView tv_tip = (TextView) showdialog.findViewById(com.wanxingrowth.pos.R.id.tv_tip);
        TextView tv_confirm = (TextView) showdialog.findViewById(com.wanxingrowth.pos.R.id.tv_confirm);
        tv_tip.setText(message);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        WindowManager.LayoutParams dialogWindowAttributes = dlg.getWindow().getAttributes();
        dlg.getWindow().setAttributes(dialogWindowAttributes);
        dialogWindowAttributes.height = CommonUtil.dp2px(context, 240);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dlg.show();
    }

    static int recLen = 60;
    static boolean istime = true;

    /**
     * Shows a full-screen countdown over a dimmed window and dismisses it after sixty one-second
     * ticks. context must be an Activity because it is cast for runOnUiThread; any other Context
     * throws ClassCastException here.
     */
    public static PopupWindow showQueryJFResult(final Window window, final Context context) {
        final Activity payActivity = (Activity) context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_jf_result, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set and both focus and outside touch are off, so outside taps
        // do not dismiss the popup; the countdown's last tick is the dismissal built in here.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final TextView tv_time = contentView.findViewById(com.wanxingrowth.pos.R.id.tv_time);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha 0.4 fades the host window while the popup is up; the dismiss listener sets it back
        // to 1.
        lp.alpha = 0.4f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setAttributes(lp);
            }
        });
        ThreadPoolManager.executeTask(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps first and then shows i: the label reads 60 after one second and
                // 1 after sixty, and the pass with i equal to 1 also dismisses the popup.
                for (int i = 60; i > 0; i--) {
                    try {
                        // 定时暂停1000毫秒
                        Thread.sleep(1000);
                        // The loop counter is copied because the anonymous Runnable can only
                        // capture effectively final locals.
                        final int finalI = i;
                        payActivity.runOnUiThread(new Runnable() {      // UI thread
                            @Override
                            public void run() {
                                tv_time.setText(finalI + "");
                                if (finalI == 1) {
                                    popupWindow.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An interrupted sleep or a failure while posting is printed and the loop
                        // moves on to the next value.
                        e.printStackTrace();
                    }

                }
            }
        });

        return popupWindow;
    }


}
