/*
 * Shows a search bar that passes every text change to a listener, shows a clear button only while
 * the box holds non-blank text, and reports taps on cancel. onCreateView inflates the layout, then
 * initView binds the widgets and initEvent attaches their listeners, so the widget fields stay
 * null until the view exists. The listener may be set before or after the view is created, because
 * each callback checks it for null when it fires.
 */
package net.meldarix.app.shop.fragment;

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

public class SearchBookingFragment extends Fragment {
    private EditText et_search;
    private LinearLayout ll_delete;
    private TextView tv_cancel;
    /**
     * Optional receiver of search and cancel events; while null, those events are dropped.
     */
    private OnSearchOnListener onSearchOnListener;
    private LinearLayout activity_search_good;
    public void setOnSearchOnListener(OnSearchOnListener onSearchOnListener) {
        this.onSearchOnListener = onSearchOnListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_search_booking, container, false);
        initView(mView);
        return mView;
    }

    private void initView(View mView) {
        et_search = (EditText) mView.findViewById(com.wanxingrowth.pos.R.id.et_search);
        ll_delete = (LinearLayout) mView.findViewById(R.id.ll_delete);
        tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        activity_search_good = (LinearLayout) mView.findViewById(R.id.activity_search_good);
        // Top padding is the status bar height plus 2 pixels and bottom padding is 3, so the bar
        // sits below the status bar; if getStatusBarHeight returns 24, the top padding is 26.
        activity_search_good.setPadding(0,CommonUtil.getStatusBarHeight(getContext())+2, 0, 3);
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
                // The listener is notified before the clear button is updated, and on every
                // change, including the change made by clearing.
                if (onSearchOnListener != null) {
                    onSearchOnListener.OnSearch(s);
                }
                // Whitespace-only text such as "  " trims to length 0 and also hides the clear
                // button, so the button shows only when at least one non-whitespace character is
                // present.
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
                // Setting empty text fires afterTextChanged, which hides the button and sends the
                // listener an empty query.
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

        // setOnClickListener marks the view clickable even when the listener is null, so taps on
        // the bar's empty area are consumed here instead of reaching views behind it.
        activity_search_good.setOnClickListener(null);

    }

    /**
     * The host receives the live Editable after each edit through OnSearch and the cancel tap
     * through OnCancel.
     */
    public interface OnSearchOnListener {
        void OnSearch(Editable s);

        void OnCancel();

    }
}
