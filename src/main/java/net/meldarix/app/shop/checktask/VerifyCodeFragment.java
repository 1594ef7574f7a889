/*
 * Dialog that collects a verification code for a mobile number and order id passed in its
 * arguments, and hands the result to a VerifyCodeListener. Tapping the send link asks the host to
 * send a code; the host answers by calling verifyCodeToken, which stores the token and starts a
 * 60-second resend countdown. Confirm checks the token, the code length and the order id, then
 * calls verifyResult, and the host reports back through verifyCodeResult or verifyCodeError. The
 * token, mobile and countdown are shared between the click handlers, the timer thread and these
 * host callbacks.
 */
package net.meldarix.app.shop.checktask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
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

import java.util.Timer;
import java.util.TimerTask;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.VerifyCodeView;

public class VerifyCodeFragment extends DialogFragment implements View.OnClickListener {

    //控制View
    private VerifyCodeView verifyCodeView;
    private Button dialog_cancel;
    private Button dialog_confirm;
    private TextView verify_code;
    private TextView verify_code_time;
    private TextView verify_error_hint;

    private Context mContext;
    private Timer mTimer;
    /**
     * Seconds left in the resend countdown; reset to 60 by startTimer and decremented on the Timer
     * thread.
     */
    private int mTime = 60;
    private VerifyCodeListener verifyCodeListener;
    private String mobile = "";
    private String mOid = "";
    /**
     * Empty until the host calls verifyCodeToken; submit refuses to proceed while it is empty, and
     * cancel or a passing result clears it again.
     */
    private String codeToken = "";

    public void setVerifyCodeListener(VerifyCodeListener verifyCodeListener) {
        this.verifyCodeListener = verifyCodeListener;
    }

    public interface VerifyCodeListener {
        void sendVerifyCode();

        void verifyResult(String verify_code, String codeToken, String oid);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here because it exists by onStart: width is 95% of the screen width,
        // e.g. a 1080 px wide display gives (int) 1026.0 = 1026 px, and height wraps the content.
        Window dialogWindow = getDialog().getWindow();
        Point p = new Point();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        // 直接获取屏幕的宽和高
        d.getSize(p);
        // 设置宽度
        WindowManager.LayoutParams l = dialogWindow.getAttributes();
        l.width = (int) (p.x * 0.95);
        dialogWindow.setLayout(l.width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_verify_code, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read after the view exists; a missing key makes getString return null,
        // which the checks in onClick and submit treat like an empty value.
        Bundle bundle = getArguments();
        mobile = bundle.getString("mobile");
        mOid = bundle.getString("oid");
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown before the views go away so no further ticks post updates for
        // detached views.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        verifyCodeView = (VerifyCodeView) view.findViewById(R.id.verify_code_view);
        dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
        dialog_confirm = (Button) view.findViewById(R.id.dialog_confirm);
        verify_code = (TextView) view.findViewById(R.id.verify_code);
        verify_code_time = (TextView) view.findViewById(R.id.verify_code_time);
        verify_error_hint = (TextView) view.findViewById(R.id.verify_error_hint);

        // The error hint and countdown label start hidden; only the send link shows until a token
        // arrives.
        verify_error_hint.setText("");
        verify_error_hint.setVisibility(View.GONE);
        verify_code_time.setVisibility(View.GONE);

        verify_code.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);
        dialog_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_code:
                // 发送验证码
                if ((mobile == null || mobile.length() <= 0)) {
                    CommonUtil.showToast(R.string.mobile_error);
                    return;
                }
                // Clearing the typed digits before requesting a new code means the next submit
                // uses digits entered for the new code.
                if (verifyCodeView != null) {
                    verifyCodeView.clearEditContent();
                }
                // The sending itself is left to the host; nothing here changes until the host
                // calls verifyCodeToken.
                verifyCodeListener.sendVerifyCode();
                break;
            case R.id.dialog_cancel:
                // 取消,清空token
                codeToken = "";
                dismiss();
                break;
            case R.id.dialog_confirm:
                // 提交strToken,验证码,
                submit();
                break;
        }
    }

    /**
     * Restarts the countdown at 60 and cancels any earlier Timer, so sending again never leaves
     * two countdowns running. The task first fires after 1000 ms and then every 1000 ms; each tick
     * decrements mTime off the main thread and posts the label update to the UI thread. When mTime
     * reaches 0 the send link reappears with the resend text, and later ticks find mTime at 0 and
     * do nothing.
     */
    private void startTimer() {
        mTime = 60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        verify_code_time.setVisibility(View.VISIBLE);
        verify_code_time.setText(getString(R.string.send_code, mTime));
        verify_code.setVisibility(View.GONE);

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mTime > 0) {
                    mTime -= 1;
                    //更新文本框上的时间
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTime != 0) {
                                verify_code_time.setVisibility(View.VISIBLE);
                                // getString needs the fragment attached, so the countdown text is
                                // updated only while getActivity is non-null.
                                if (getActivity() != null)
                                    verify_code_time.setText(getString(R.string.send_code, mTime));
                                verify_code.setVisibility(View.GONE);
                            } else {
                                verify_code.setVisibility(View.VISIBLE);
                                verify_code.setText(R.string.reverify);
                                verify_code_time.setVisibility(View.GONE);
                            }


                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    //提交校验,验证
    private void submit() {
        // Checks run in the order token, code, order id, and the first failure stops submission; a
        // missing token or order id only toasts, while code problems show in the inline hint.
        if (codeToken == null || codeToken.length() <= 0) {
            CommonUtil.showToast(R.string.send_verify_code);
            return;
        }
        String verify_code = verifyCodeView.getEditContent();
        verify_error_hint.setVisibility(View.VISIBLE);
        // e.g. an empty entry shows input_verify_code, "123" (3 characters) shows input_code_ok,
        // and "1234" clears and hides the hint.
        if (verify_code == null || verify_code.length() <= 0) {
            verify_error_hint.setText(R.string.input_verify_code);
            return;
        } else if (verify_code.length() < 4) {
            verify_error_hint.setText(R.string.input_code_ok);
            return;
        } else {
            verify_error_hint.setText("");
            verify_error_hint.setVisibility(View.GONE);
        }
        if (mOid == null || mOid.length() <= 0) {
            CommonUtil.showToast(R.string.odid_error);
            return;
        }
        verifyCodeListener.verifyResult(verify_code, codeToken, mOid);
    }

    //获取验证码token
    public void verifyCodeToken(String mobile, String codeToken) {
        // Called by the host once a code has been sent: the countdown starts and the given mobile
        // and token replace the stored ones, which lets submit go ahead.
        startTimer();
        this.mobile = mobile;
        this.codeToken = codeToken;
    }

    /**
     * Only a non-empty message is shown, as a toast; the dialog state is left unchanged.
     */
    public void verifyCodeError(String msg) {
        if (msg != null && msg.length() > 0) CommonUtil.showToast(msg);
    }

    // 验证结果: 通过则关闭, 否则显示错误
    public void verifyCodeResult(boolean isPass, String msg) {
        // A pass clears the token before closing; a failure keeps the dialog and the token so the
        // user can retype the code, and an empty message changes nothing.
        if (isPass) {
            codeToken = "";
            dismiss();
        } else if (msg != null && msg.length() > 0) {
            verify_error_hint.setVisibility(View.VISIBLE);
            verify_error_hint.setText(msg);
        }
    }
}
