/*
 * Dialog for editing one order-level remark and a separate remark for each good in the order.
 * initDate builds a working list. Its first entry is a synthetic order-remark Good with id 0,
 * followed by clones of the goods, and goods that share the same id and package flag get numbered
 * names. The horizontal adapter selects which entry the text field edits. A TextWatcher writes
 * each edit into that entry and enforces the length limit. Confirm copies the goods' remarks back
 * onto the caller's list and reports the order remark and the count of non-empty remarks. Cancel
 * leaves the caller's goods untouched.
 */
package net.meldarix.app.shop.shopcartask.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.shopcartask.adapter.OrderAndGoodRemarkAdapter;
import net.meldarix.app.shop.utils.CommonUtil;

public class DFGoodRemark extends DialogFragment {
    private Button mCancelBt;
    private Button mEnsureBt;
    private RecyclerView mGoodRv;
    private TextInputLayout mInputTil;
    private TextInputEditText mInputTiet;
    private List<Good> mGoodList;
    /**
     * Index 0 is the order-remark entry, and index i+1 is the clone of mGoodList.get(i). The
     * confirm handler depends on this offset.
     */
    private List<Good> mGoodRemarkList = new ArrayList<>();
    private Activity mActivity;
    private OrderAndGoodRemarkAdapter mAdapter;
    /**
     * The entry whose remark the text field edits. initDate sets it to the order entry, and every
     * selection in the adapter replaces it.
     */
    private Good mClickGood;
    private String mOrderRemark;
    private DFGoodRemarkCallback mCallback;
    private TextView mDelAllTv;

    public interface DFGoodRemarkCallback {
        void callBack(String remark, int remarkNum);
    }

    public void setGoodRemarkListener(DFGoodRemarkCallback callback) {
        mCallback = callback;
    }

    public static DFGoodRemark newInstance(List<Good> list, String orderRemark) {
        DFGoodRemark fragment = new DFGoodRemark();
        Bundle args = new Bundle();
        // The list is cast to Serializable, so the caller must pass a serializable List
        // implementation, or the cast throws ClassCastException.
        args.putSerializable("goodList", (Serializable) list);
        args.putString("orderRemark", orderRemark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is removed before the content view is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        View view = inflater.inflate(R.layout.df_order_good_remark, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters. Views are found first, then the data is built so that mClickGood
        // exists, then the listeners and the adapter are set up, and last the input, which reads
        // mClickGood.
        initView(view);
        initDate();
        initEvent();
        initRv();
        initEt();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        // The dialog is 90% of the display width; for example, a 1080 px display gives 972.
        window.setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The keyboard is closed on every dismissal, including back press and outside touch, not
        // only through the buttons.
        CommonUtil.closeKeyboard(mActivity, mInputTiet);
    }

    private void initEt() {
        // Shared with the watcher, it holds the text as it was before each change, so an edit that
        // is too long can be reverted.
        StringBuilder oldNumSb = new StringBuilder("");
        TextWatcher etWatch = getEtTextWatch(oldNumSb);
        mInputTiet.addTextChangedListener(etWatch);
        // The watcher is added before setText, so loading the first remark also goes through it:
        // the cursor moves to the end and the text is stored back.
        mInputTiet.setText(mClickGood.getGoodRemark());
    }

    private TextWatcher getEtTextWatch(StringBuilder oldNumSb) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //记录修改前的文本
                oldNumSb.setLength(0);
                oldNumSb.append(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mClickGood == null) {
                    return;
                }
                String toString = s.toString();
                // The limit is the counter maximum of the TextInputLayout. The selection handler
                // sets it to 30 for the order remark and 10 for a good.
                int counterMaxLength = mInputTil.getCounterMaxLength();
                if (toString.length() > counterMaxLength) {
                    //防止多输入字符
                    mInputTiet.setText(oldNumSb.toString());
                    return;
                } else {
                    int length = toString.length();
                    // The cursor stays at the end after a load or a restore.
                    mInputTiet.setSelection(length);
                    mClickGood.setGoodRemark(toString);
                }
            }
        };
    }

    private void initDate() {
        Bundle arguments = getArguments();
        mOrderRemark = arguments.getString("orderRemark");
        mGoodList = (List<Good>) arguments.getSerializable("goodList");
        // The synthetic entry with id 0 stands for the order remark. The selection handler uses id
        // 0 to give it the longer limit.
        Good goodRemark = new Good();
        goodRemark.setId(0);
        goodRemark.setGoodsName("订单备注");
        goodRemark.setGoodRemark(mOrderRemark);
        mClickGood = goodRemark;
        mGoodRemarkList.add(goodRemark);
        //给相同的商品名称加编号
        Map<String, Good> nameHashMap = new ArrayMap<>();
        for (int i = 0; mGoodList != null && i < mGoodList.size(); i++) {
            // Edits go to the objects returned by clone(). They reach mGoodList only on confirm.
            Good good = mGoodList.get(i).clone();
            String oldGoodKey = good.getId() + "-" + (good.getIsPackage() == 1);
            Good oldGood = nameHashMap.get(oldGoodKey);

            if (oldGood != null) {
                String goodsName = oldGood.getGoodsName();
                if (goodsName.equals(good.getGoodsName())) {
                    //给之前的设置1
                    oldGood.setGoodsName(goodsName + "(1)");
                    good.setGoodsName(good.getGoodsName() + "(2)");
                } else if (goodsName.matches(".+\\(\\d+\\)$")) {
                    int nameOfNum = getNameOfNum(goodsName);
                    good.setGoodsName(good.getGoodsName() + "(" + (nameOfNum + 1) + ")");
                }
            }
            // The map keeps the latest Good for each key, so the next duplicate sees the highest
            // number so far.
            nameHashMap.put(good.getId() + "-" + (good.getIsPackage() == 1), good);
            mGoodRemarkList.add(good);
        }

    }

    private int getNameOfNum(String goodsName) {
        //判断最后是不是数字
        Pattern p = Pattern.compile("(?<=\\()(\\d+)(?=\\)$)");
        Matcher m = p.matcher(goodsName);
        if (m.find()) {
            return Integer.parseInt(m.group());
        } else {
            return 0;
        }
    }

    private void initRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mGoodRv.setLayoutManager(linearLayoutManager);
        mAdapter = new OrderAndGoodRemarkAdapter(mActivity, mGoodRemarkList, new OrderAndGoodRemarkAdapter.ItemClick() {
            @Override
            public void click(Good good) {
                mClickGood = good;
                CommonUtil.closeKeyboard(mActivity, mInputTiet);
                //是总的备注
                if (good.getId() == 0) {
                    mInputTil.setCounterMaxLength(30);
                } else {
                    mInputTil.setCounterMaxLength(10);
                }
                if (mClickGood != null) {
                    mInputTiet.setText(mClickGood.getGoodRemark());
                }
            }
        });
        mGoodRv.setAdapter(mAdapter);
    }

    private void initEvent() {
        mDelAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllRemark();
                // Reloads the now-empty remark of the selected entry into the field.
                mInputTiet.setText(mClickGood.getGoodRemark());
            }
        });
        mEnsureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.closeKeyboard(mActivity, mInputTiet);
                int size = 0;
                // Copies each clone's remark onto the original through the i+1 offset and counts
                // the non-empty remarks. For example, with 3 goods, 2 of them with remarks, and an
                // order remark "abc", the result is callBack("abc", 3).
                for (int i = 0; mGoodList != null && i < mGoodList.size(); i++) {
                    Good good = mGoodList.get(i);
                    String goodRemark = mGoodRemarkList.get(i + 1).getGoodRemark();
                    if (!"".equals(goodRemark)) {
                        size++;
                    }
                    good.setGoodRemark(goodRemark);
                }
                if (mCallback != null) {
                    // The order remark is added to the count only when a callback is set.
                    if (!"".equals(mGoodRemarkList.get(0).getGoodRemark())) {
                        size++;
                    }
                    mCallback.callBack(mGoodRemarkList.get(0).getGoodRemark(), size);
                }
                dismiss();
            }
        });
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.closeKeyboard(mActivity, mInputTiet);
                // Cancel writes nothing back, so every edit made to the clones is dropped.
                dismiss();
            }
        });
    }

    private void clearAllRemark() {
        for (Good good : mGoodRemarkList) {
            good.setGoodRemark("");
        }
        // A full refresh, so that every chip's style and delete tag reflect the cleared remarks.
        mAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        mCancelBt = view.findViewById(R.id.cancel_bt);
        mEnsureBt = view.findViewById(R.id.ensure_bt);
        mGoodRv = view.findViewById(R.id.good_rv);
        mInputTil = view.findViewById(R.id.input_til);
        mInputTiet = view.findViewById(R.id.input_tiet);
        mDelAllTv = view.findViewById(R.id.del_all_tv);
    }
}
