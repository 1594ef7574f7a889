/*
 * Shows a search box whose query goes to a listener only when the keyboard's search action is
 * pressed, while a clear button tracks whether the box holds non-blank text. onCreateView inflates
 * the layout, then initView binds the widgets, pads for the status bar on older API levels and
 * applies an optional hint from the fragment arguments. initEvent then attaches the listeners. The
 * listener receives the EditText itself rather than a copy of its text, so it reads whatever the
 * box contains at the moment of the action.
 */
package net.meldarix.app.shop.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

public class SearchCounterFragment extends Fragment {
    private EditText et_search;

    private LinearLayout ll_delete;
    private TextView tv_cancel;
    private OnSearchOnListener onSearchOnListener;
    private LinearLayout activity_search_good;

    public void setOnSearchOnListener(OnSearchOnListener onSearchOnListener) {
        this.onSearchOnListener = onSearchOnListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_search_counter, container, false);
        initView(mView);
        return mView;
    }

    private void initView(View mView) {
        et_search = (EditText) mView.findViewById(com.wanxingrowth.pos.R.id.et_search);
        ll_delete = (LinearLayout) mView.findViewById(R.id.ll_delete);
        tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        activity_search_good = (LinearLayout) mView.findViewById(R.id.activity_search_good);
        // Below API 23 the root is padded by exactly the status bar height with no extra margin;
        // on 23 and above no padding is applied here.
        if (Build.VERSION.SDK_INT < 23) {
            activity_search_good.setPadding(0,CommonUtil.getStatusBarHeight(getContext()), 0, 0);
        }

        // Only the presence of a non-empty "hint" argument matters: it swaps in the no_pend_value
        // string, and its own text is not displayed. A missing bundle, an absent key or an empty
        // string keeps the layout's hint.
        Bundle bundle = getArguments();

        if(bundle != null){
            String pendValue = bundle.getString("hint");
            if(pendValue != null && pendValue.length() > 0){
                et_search.setHint(R.string.no_pend_value);
            }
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

                // Whitespace-only text hides the clear button just like empty text, because it
                // trims to length 0.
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

        // Returning true consumes only IME_ACTION_SEARCH, and only while a listener is set; any
        // other action, or a search with no listener, returns false so the editor's default
        // handling runs.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && onSearchOnListener != null) {
                    onSearchOnListener.OnEnsure(et_search);
                    return true;
                }
                return false;
            }
        });

        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text changes are not forwarded in this fragment, so clearing only updates the
                // clear button and does not notify the listener.
                et_search.setText("");
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSearchOnListener != null) {
                    onSearchOnListener.onCancel();
                }
            }
        });

        // With a null listener the root still becomes clickable, so taps on it do not fall through
        // to views underneath.
        activity_search_good.setOnClickListener(null);

    }

    /**
     * OnEnsure gets the EditText so the host can read or change the query, and onCancel reports
     * the cancel tap.
     */
    public interface OnSearchOnListener {
        void OnEnsure(EditText et_search);

        void onCancel();
    }
}
