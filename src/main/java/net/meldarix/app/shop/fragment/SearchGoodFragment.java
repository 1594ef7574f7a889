/*
 * Shows a live search bar that reports each text change to a listener, opens the soft keyboard
 * once the host activity is created and closes it whenever the fragment pauses. onCreateView binds
 * the widgets and listeners first, so et_search is already set when onActivityCreated asks for the
 * keyboard. The host can clear the query with resetSearchValue, and that empty query reaches the
 * listener through the same text watcher.
 */
package net.meldarix.app.shop.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

public class SearchGoodFragment extends Fragment {
    private EditText et_search;
    private LinearLayout ll_delete;
    private TextView tv_cancel;
    private OnSearchOnListener onSearchOnListener;
    private LinearLayout activity_search_good;

    public void setOnSearchOnListener(OnSearchOnListener onSearchOnListener) {
        this.onSearchOnListener = onSearchOnListener;
    }

    /**
     * Does nothing before onCreateView has bound et_search. After that, clearing fires
     * afterTextChanged, so the listener gets an empty query and the clear button hides.
     */
    public void resetSearchValue(){
        if(et_search != null) {
            et_search.setText("");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_search_good, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the EditText handed to showKeyboard is already bound.
        CommonUtil.showKeyboard(getActivity(),et_search);
    }

    private void initView(View mView) {
        et_search = (EditText) mView.findViewById(com.wanxingrowth.pos.R.id.et_search);
        ll_delete = (LinearLayout) mView.findViewById(R.id.ll_delete);
        tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        activity_search_good = (LinearLayout) mView.findViewById(R.id.activity_search_good);
        // Only below API 23 is the root padded: the top gets the status bar height plus 2 and the
        // bottom gets 3, so 24 gives a top padding of 26.
        if (Build.VERSION.SDK_INT < 23) {
            activity_search_good.setPadding(0, CommonUtil.getStatusBarHeight(getContext()) + 2, 0, 3);
        }
        initEvent();
    }

    private void initEvent() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener hears every change first, including one made by the clear button or
                // by resetSearchValue.
                if (onSearchOnListener != null) {
                    onSearchOnListener.OnSearch(s);
                }
                // Whitespace-only text trims to length 0, so the clear button stays hidden until a
                // non-space character is typed.
                if (s == null || s.toString().length() <= 0) {
                    ll_delete.setVisibility(View.GONE);
                } else {
                    if (s.toString().trim().length() <= 0) {
                        ll_delete.setVisibility(View.GONE);
                    } else {
                        ll_delete.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSearchOnListener != null) {
                    onSearchOnListener.OnCancel();
                }
            }
        });

        // setOnClickListener with null still makes the root clickable, which stops taps from
        // passing through to views below.
        activity_search_good.setOnClickListener(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard closes on every pause, and only onActivityCreated shows it again, so a
        // plain resume leaves it closed.
        CommonUtil.closeKeyboard(getActivity(),et_search);
    }

    public interface OnSearchOnListener {
        void OnSearch(Editable s);

        void OnCancel();

    }
}
