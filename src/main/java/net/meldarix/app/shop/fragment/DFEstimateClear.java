/*
 * Shows a confirmation dialog, 80% of the screen wide, that estimate-clears a good or undoes it.
 * onViewCreated reads the arguments before building the views, because the content depends on what
 * kind of good it is. A good with spec goods gets editable copies of its specs in a three-column
 * grid, and confirming writes the chosen statuses back to the real specs, matched by id. A package
 * shows its tags, taken from the good or else from the local database. Confirming reports through
 * the Click listener and always closes the dialog.
 */
package net.meldarix.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.estimateclear.adapter.GroupEstimateAdapter;
import net.meldarix.app.shop.estimateclear.adapter.PackageTagAdapter;

/**
 * 估清确认框. Arguments: "isSendEstimateClear" (true: estimate-clear the good, false: undo it) and
 * "good". A good with spec goods (isGroup 1) lists its specs as chips to pick the ones to clear,
 * and confirming reports the spec goods with their new status through ensureGroupClick; a package
 * lists its tags; any other good only asks. Confirming a package or a plain good calls ensureClick.
 */
public class DFEstimateClear extends DialogFragment implements View.OnClickListener {

    private TextView mTitleTv;
    private TextView mContentTv;
    private RecyclerView mGroupRv;
    private RecyclerView mPackageTagRv;
    private Button mCancelBt;
    private Button mEnsureBt;

    private boolean mIsSendEstimateClear;
    private Good mGood;
    /**
     * Copies (id, name, status) of the spec goods that the chips toggle; written back to the good's
     * own spec goods only on confirm, so cancelling leaves them as they were.
     */
    private List<Good> mGroupGoods = new ArrayList<>();
    private GroupEstimateAdapter mGroupEstimateAdapter;

    private Click mClick;

    public interface Click {
        void ensureClick();

        void ensureGroupClick(List<Good> list);
    }

    public void setOnClick(Click click) {
        mClick = click;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = getDialog().getWindow();
        // The width is 80% of the display width and the height wraps the content, so a 1280 px
        // wide display gives a 1024 px dialog; this is set in onStart, when the dialog's window
        // exists.
        dialogWindow.setLayout((int) (display.getWidth() * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it is done here and not later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.df_estimate_clear, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData has to run first, because initView branches on mGood and mIsSendEstimateClear.
        initData();
        initView(view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false when the key is absent, so a missing flag opens the "取消估清"
            // (undo) version of the dialog.
            mIsSendEstimateClear = bundle.getBoolean("isSendEstimateClear");
            mGood = (Good) bundle.getSerializable("good");
        }
    }

    /**
     * A good marked isGroup 1 but with a null or empty spec list is not treated as a group, and
     * falls through to the plain confirmation; onClick calls this again, so both places choose the
     * same branch.
     */
    private boolean isGroupGood() {
        return mGood != null && mGood.getIsGroup() == 1 && mGood.getNormsGoods() != null
                && mGood.getNormsGoods().size() > 0;
    }

    private boolean isPackageGood() {
        // Both conditions must hold, isPackage 1 and type 2; a good with only one of them gets the
        // plain confirmation and no tag list.
        return mGood != null && mGood.getIsPackage() == 1 && mGood.getType() == 2;
    }

    private void initView(View view) {
        mTitleTv = view.findViewById(R.id.title_tv);
        mContentTv = view.findViewById(R.id.content_tv);
        mGroupRv = view.findViewById(R.id.group_rv);
        mPackageTagRv = view.findViewById(R.id.package_tag_rv);
        mCancelBt = view.findViewById(R.id.cancel_bt);
        mEnsureBt = view.findViewById(R.id.ensure_bt);
        mCancelBt.setOnClickListener(this);
        mEnsureBt.setOnClickListener(this);

        // With no good the name is empty, and the text reads with empty quotes.
        String name = mGood == null ? "" : mGood.getGoodsName();
        mTitleTv.setText(mIsSendEstimateClear ? "估清" : "取消估清");
        if (isGroupGood()) {
            mContentTv.setText("请选择“" + name + "”要估清的规格");
            for (Good g : mGood.getNormsGoods()) {
                Good copy = new Good();
                copy.setId(g.getId());
                // GroupEstimateAdapter cuts the last character off the name, so it is never empty.
                String goodsName = g.getGoodsName();
                copy.setGoodsName(goodsName == null || goodsName.isEmpty() ? " " : goodsName);
                copy.setStatus(g.getStatus());
                mGroupGoods.add(copy);
            }
            mGroupRv.setVisibility(View.VISIBLE);
            mGroupRv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            mGroupEstimateAdapter = new GroupEstimateAdapter(getActivity(), mGroupGoods);
            mGroupEstimateAdapter.setOnItemListener(new GroupEstimateAdapter.OnItemListener() {
                @Override
                public void isOnClickGroup(boolean isOnClickGroup) {
                    // Each chip click redraws the whole grid; the flag passed in is not read.
                    mGroupEstimateAdapter.notifyDataSetChanged();
                }
            });
            mGroupRv.setAdapter(mGroupEstimateAdapter);
        } else {
            mContentTv.setText(mIsSendEstimateClear ? "确定将“" + name + "”估清吗？" : "确定取消“" + name + "”的估清吗？");
            if (isPackageGood()) {
                List<PackageTag> packageTags = mGood.getPackageTagList();
                if (packageTags == null) {
                    // The database is asked only when the good carries no tag list at all; an
                    // empty but non-null list skips the lookup and leaves the tag list hidden.
                    packageTags = SQLManager.getInstance().queryPackageTagsBypackageId(mGood.getId());
                }
                if (packageTags != null && packageTags.size() > 0) {
                    mPackageTagRv.setVisibility(View.VISIBLE);
                    mPackageTagRv.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mPackageTagRv.setAdapter(new PackageTagAdapter(getActivity(), packageTags));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_bt:
                dismiss();
                break;
            case R.id.ensure_bt:
                // With no listener set, confirm only closes the dialog and nothing is reported.
                if (mClick != null) {
                    if (isGroupGood()) {
                        // The chosen statuses go onto the good's own spec goods, which the screen
                        // shows after the request (the presenter puts them back if it fails).
                        List<Good> normsGoods = mGood.getNormsGoods();
                        for (Good g : normsGoods) {
                            for (Good copy : mGroupGoods) {
                                // A spec good that has no copy with the same id keeps its status.
                                if (copy.getId() == g.getId()) {
                                    g.setStatus(copy.getStatus());
                                }
                            }
                        }
                        // The full spec list is reported, including specs whose status did not
                        // change.
                        mClick.ensureGroupClick(normsGoods);
                    } else {
                        mClick.ensureClick();
                    }
                }
                // dismiss runs on confirm whether or not a listener is set.
                dismiss();
                break;
        }
    }
}
