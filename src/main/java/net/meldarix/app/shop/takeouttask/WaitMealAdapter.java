/*
 * Shows orders waiting for pickup in a RecyclerView and lets staff mark each one as served, with
 * or without a tip. Each row displays the serial number, a suggested serve-by time formatted as
 * HH:mm, and the customer name. The ensure button (tip 0) and the add-tip dialog's diningOut
 * callback both go through requestDiningOut. That method sends a status change and, when the
 * server's data field is true, removes the order from the list given to the constructor. When that
 * list becomes empty, the callback's dismiss is called instead of notifying a removal.
 */
package net.meldarix.app.shop.takeouttask;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.CommonUtil;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitMealAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * The caller's list, held by reference and changed in place when an order is served.
     */
    private List<TakeOutOrder> mWaitMealList;
    /**
     * Optional. It is used only when the last order is removed, and skipped if null.
     */
    private WaitMealAdapterCallback mCallback;

    public void setCallback(WaitMealAdapterCallback callback) {
        this.mCallback = callback;
    }

    public WaitMealAdapter(Context context, List<TakeOutOrder> waitMealList) {
        mContext = context;
        mWaitMealList = waitMealList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cash_item_wait_meal, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder1, int i) {
        final ViewHolder viewHolder = (ViewHolder) viewHolder1;
        final TakeOutOrder order = mWaitMealList.get(i);
        viewHolder.mNumTv.setText(order.getSerialNumber());
        String time = CommonUtil.getSTime(order.getGetTime(), "HH:mm");
        viewHolder.mSuggestTv.setText("建议 " + time + "前出餐");
        String name = order.getName();
        viewHolder.mNameTv.setText("顾客："+name);

        viewHolder.mEnsureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDiningOut(viewHolder, order,0);
            }
        });
        viewHolder.mAddTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DFAddTip df = DFAddTip.newInstance(order);
                // mContext must be an Activity here, since the cast throws otherwise;
                // onCreateViewHolder needs only a plain Context.
                df.show(((Activity) mContext).getFragmentManager(), "DFAddTip");
                df.setCallback(new DFAddTip.AddTipCallback() {
                    @Override
                    public void diningOut(int tip) {
                        requestDiningOut(viewHolder, order,tip);
                    }
                });
            }
        });
    }

    /**
     * Sends the served status for one order with the given tip as text, 0 from the ensure button.
     * The builder turns on a loading dialog and toast for the request.
     */
    private void requestDiningOut(final ViewHolder viewHolder, final TakeOutOrder order,int tip) {
        OkHttpUtils.get().baseUrl("https://m.takeout.example/").url("Api/order/changeTakeOutOrderStatus").addParam("oid", order.getOid()).addParam("type", "6")
                .addParam("fid", order.getFid() + "").addParam("platform", "1").addParam("tips", tip + "").isShowToast(true).isShowDialog(true)
                .build().execute(new OkHttpCallback() {
            @Override
            public void onError(int errorCode, String msg, int id, OkHttpRequest request) {
                super.onError(errorCode, msg, id, request);
            }

            @Override
            public void onResponse(int position, Object response, int id) {
                super.onResponse(position, response, id);
                // The Boolean comes from parseNetworkResponse below, so false covers a missing or
                // unreadable data field as well as a refusal.
                Boolean b = (Boolean) response;
                if (b) {
                    if (mWaitMealList != null) {
                        // Removal is by object, so it still finds the order after earlier rows
                        // were removed and shifted its index.
                        mWaitMealList.remove(order);
                        if (mWaitMealList.size() == 0) {
                            if (mCallback != null) {
                                mCallback.dismiss();
                            }
                        } else {
                            // getAdapterPosition is used rather than the bind index i, because i
                            // goes stale once earlier rows are removed without rebinding this row.
                            notifyItemRemoved(viewHolder.getAdapterPosition());
                        }
                    }

                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id, OkHttpRequest Request) throws Exception {
                JSONObject object = (JSONObject) super.parseNetworkResponse(response, id, Request);
                boolean b = false;
                // A null body, one without data, or a data value getBoolean cannot read all yield
                // false.
                if (object != null && object.has("data")) {
                    try {
                        b = object.getBoolean("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return b;
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mWaitMealList == null ? 0 : mWaitMealList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mNumTv;
        private TextView mSuggestTv;
        private TextView mNameTv;
        private Button mEnsureBt,mAddTip;

        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            mNumTv = itemView.findViewById(R.id.num_tv);
            mSuggestTv = itemView.findViewById(R.id.suggest_tv);
            mNameTv = itemView.findViewById(R.id.name_tv);
            mEnsureBt = itemView.findViewById(R.id.ensure_bt);
            mAddTip=itemView.findViewById(R.id.add_tip);
        }
    }

    public interface WaitMealAdapterCallback {
        void dismiss();
    }
}
