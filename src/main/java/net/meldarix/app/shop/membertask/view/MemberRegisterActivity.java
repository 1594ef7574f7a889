/*
 * Drives a member sign-up screen that reads phone, name, an optional verification code, sex and
 * birthday and passes them to a MemberRegisterPresenter, which it reaches through the contract
 * callbacks it implements (isSend, cancelTimer, hints, loading dialog, register result). initView
 * reads UserInfoManager's register-validate flag once to decide whether the code row shows, while
 * submit and hintMessage reread it each time. A java.util.Timer counts down a resend lock and
 * posts each tick to a main-thread Handler that rewrites the send button. The birthday dialog's
 * DatePicker keeps the chosen date as a yyyyMMdd string in its view tag.
 */
package net.meldarix.app.shop.membertask.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.MemberRegisterContract;
import net.meldarix.app.shop.membertask.presenter.MemberRegisterPresenter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.TitleView;

public class MemberRegisterActivity extends BaseActivity implements
        MemberRegisterContract.View {


    private EditText et_phone;
    private EditText et_name;
    private TextView tv_man;
    private TextView tv_weman;
    private TextView tv_birthday;
    private TextView tv_submit;
    private EditText et_vercial;
    private TextView tv_send;
    private MemberRegisterPresenter mPresenter;
    private TitleView title;
    private LinearLayout ll_verical;
    /**
     * Countdown length in timer ticks; the timer fires every 1000 ms, so the resend lock lasts
     * about 60 seconds.
     */
    private final int VALUE_MAX = 60;
    private Timer timer;
    /**
     * Seconds left in the countdown, written from the Timer thread and reset to VALUE_MAX on each
     * start.
     */
    private int secondMax;
    /**
     * The send click reads this right after sendVerifiCationCode returns and starts the countdown
     * only if it is still true.
     */
    private boolean isSend = true;
    /**
     * True while a countdown runs, so repeated taps on send return early instead of starting a
     * second Timer.
     */
    private boolean isTiming = false;
    /**
     * MESSAGE_ORIGON restores the send button; MESSAGE_CHANGE shows the remaining seconds.
     */
    private final int MESSAGE_ORIGON = 2;
    private final int MESSAGE_CHANGE = 1;
    private final int MAN = 1;
    private final int FEMALE = 2;
    /**
     * Defaults to MAN, so submitting without tapping either button sends 1.
     */
    private int sex = 1;
    private String birthday = "";
    /**
     * Snapshot taken in initView and used only by the text watcher.
     */
    private boolean isValidate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_register);
        mPresenter = new MemberRegisterPresenter(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.removeView();
        }
    }

    private void initView() {
        et_phone = findViewById(R.id.et_phone);
        tv_send = findViewById(R.id.tv_send);
        et_vercial = findViewById(R.id.et_vercial);
        et_name = findViewById(com.wanxingrowth.pos.R.id.et_name);
        tv_man = findViewById(R.id.tv_man);
        tv_weman = findViewById(R.id.tv_weman);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_submit = findViewById(com.wanxingrowth.pos.R.id.tv_submit);
        ll_verical = findViewById(R.id.ll_verical);

        title = findViewById(R.id.title);
        title.setTitleText(getString(R.string.menber_register));

        //判断是否需要验证码
        isValidate = UserInfoManager.getInstance().getRegisterValidate();
        // INVISIBLE keeps the send button's space in the layout, while GONE collapses the whole
        // code row.
        if (isValidate) {
            tv_send.setVisibility(View.VISIBLE);
            ll_verical.setVisibility(View.VISIBLE);
        } else {
            tv_send.setVisibility(View.INVISIBLE);
            ll_verical.setVisibility(View.GONE);
        }
        // Listeners are attached only after every view is looked up, because they reference these
        // fields.
        initEvent();
    }


    private void initEvent() {
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) MemberRegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the date dialog opens.
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); //隐藏键盘
                showDatePicker();
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTiming) {
                    return;
                }
                String account = et_phone.getText().toString();
                if (mPresenter != null) {
                    // isSend is checked right after this call, so a false set through isSend()
                    // during it keeps this tap from starting the countdown.
                    mPresenter.sendVerifiCationCode(account, et_phone);
                } else {
                    // Nothing was sent, so the countdown is skipped.
                    isSend = false;
                }

                if (isSend) {
                    timerStart();
                }
            }
        });

        tv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button gets the highlight colours and the other is reset to the grey
                // pair; the tv_weman listener mirrors this for FEMALE.
                sex = MAN;
                tv_weman.setTextColor(Color.parseColor("#9FA0A0"));
                tv_weman.setBackgroundColor(Color.parseColor("#F7F8F8"));
                tv_man.setTextColor(Color.parseColor("#FFFFFF"));
                tv_man.setBackgroundColor(Color.parseColor("#00A0E9"));
            }
        });

        tv_weman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = FEMALE;
                tv_man.setTextColor(Color.parseColor("#9FA0A0"));
                tv_man.setBackgroundColor(Color.parseColor("#F7F8F8"));
                tv_weman.setTextColor(Color.parseColor("#FFFFFF"));
                tv_weman.setBackgroundColor(Color.parseColor("#00A0E9"));
            }
        });


        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString();
                String name = et_name.getText().toString();
                // Rereads the flag instead of using isValidate, so the code field is read only
                // when validation is currently required.
                boolean validate = UserInfoManager.getInstance().getRegisterValidate();
                String vercialCode = "";
                if (validate) {
                    vercialCode = et_vercial.getText().toString();
                }

                // The EditTexts go along so a failure can be reported through hintMessage with the
                // field it concerns; birthday is the last confirmed yyyyMMdd value.
                if (mPresenter != null)
                    mPresenter.sendRegisterMember(phone, sex, name, vercialCode, birthday, et_phone, et_vercial, et_name);
            }
        });

        // Each watcher rechecks all three fields, so the submit look updates whichever field
        // changed.
        et_phone.addTextChangedListener(new MyTextWatcher());
        et_name.addTextChangedListener(new MyTextWatcher());
        et_vercial.addTextChangedListener(new MyTextWatcher());
        // 设置Name不能输入Emoji符号
        InputFilter[] filters={emojiFilter};
        // setFilters replaces any filters already on et_name, including a length limit set in the
        // layout.
        et_name.setFilters(filters);
    }

    @Override
    public void isSend(boolean is) {
        isSend = is;
    }

    @Override
    public void cancelTimer() {
        // Ends a countdown early and restores the send button the same way the Timer's own end
        // branch does; timer must already exist from timerStart.
        timer.cancel();
        isSend = true;
        isTiming = false;
        handler.sendEmptyMessage(MESSAGE_ORIGON);
    }


    private void timerStart() {
        isTiming = true;
        // isSend stays false until the countdown ends or cancelTimer runs.
        isSend = false;
        secondMax = VALUE_MAX;
        tv_send.setTextColor(Color.parseColor("#898989"));
        tv_send.setBackgroundColor(Color.parseColor("#DCDDDD"));
        timer = new Timer();
        // The first run fires at once, then every 1000 ms: with VALUE_MAX 60 the label shows 59
        // down to 0 over about 59 seconds, and the next run cancels the timer and sends
        // MESSAGE_ORIGON.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (secondMax > 0) {
                    secondMax -= 1;
                    Message message = new Message();
                    // 1 equals MESSAGE_CHANGE; the boxed int in obj is unboxed by the handler.
                    message.what = 1;
                    message.obj = secondMax;
                    // TimerTask runs off the main thread, so tv_send is changed through the
                    // Handler and not here.
                    handler.sendMessage(message);
                } else {
                    timer.cancel();
                    isSend = true;
                    isTiming = false;
                    handler.sendEmptyMessage(MESSAGE_ORIGON);
                }

            }
        }, 0, 1000);
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * change views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_CHANGE) {
                // menber_resend is formatted with the remaining seconds.
                tv_send.setText(getString(R.string.menber_resend, ((int) msg.obj)));
            }
            if (msg.what == MESSAGE_ORIGON) {
                tv_send.setTextColor(Color.parseColor("#FFFFFF"));
                tv_send.setText(getString(R.string.menber_send));
                tv_send.setBackgroundColor(Color.parseColor("#00A0E9"));
            }
        }
    };

    @Override
    public void hintMessage(EditText editText, String massage) {
        // Focus moves to the given field only when the validate flag is on; the toast below shows
        // either way.
        if (UserInfoManager.getInstance().getRegisterValidate()) {
            if (editText != null) {
                setFocuse(editText);
            }
        }

        // A null or empty message shows no toast.
        if (massage != null && massage.length() > 0) {
            CommonUtil.showToast(massage);
        }
    }

    @Override
    public void showLoadDialog(@StringRes int msgId) {
        LoadDialogUtil.getInstance().showLoadDialog(MemberRegisterActivity.this, msgId);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    public void registerSuccess() {
        // Shows the toast with the application context, then closes the screen.
        CommonUtil.showToast(getApplicationContext(), getString(R.string.register_success));
        finish();
    }

    @Override
    public void registerError(String message) {
        // Only null is skipped here; an empty message still reaches showToast, unlike hintMessage.
        if (message != null) {
            CommonUtil.showToast(message);
        }
    }

    /**
     * Only afterTextChanged does work, and it ignores which field changed.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The active look needs non-empty phone and name, plus a non-empty code when
            // isValidate is true; only colours change, and tv_submit's click listener runs
            // regardless.
            if (et_phone.getText().toString().length() > 0 && et_name.getText().toString().length() > 0) {
                if (isValidate) {
                    if (et_vercial.getText().toString().length() > 0) {
                        tv_submit.setBackgroundColor(Color.parseColor("#F29701"));
                        tv_submit.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        tv_submit.setBackgroundColor(Color.parseColor("#EFEFEF"));
                        tv_submit.setTextColor(Color.parseColor("#595757"));
                    }
                } else {
                    tv_submit.setBackgroundColor(Color.parseColor("#F29701"));
                    tv_submit.setTextColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                tv_submit.setBackgroundColor(Color.parseColor("#EFEFEF"));
                tv_submit.setTextColor(Color.parseColor("#595757"));
            }
        }
    }

    private void showDatePicker() {

        // 当前日期
        final Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1 when the tag is built.
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_date_picker, null, false);
        TextView tv_quxiao = view.findViewById(R.id.tv_quxiao);
        TextView tv_queding = view.findViewById(R.id.tv_queding);
        final DatePicker picker = view.findViewById(R.id.datePicker);
        // Seeds the tag with today's date so confirming without scrolling still has a value; month
        // index 2 and day 5 give a year followed by 03 then 05.
        picker.setTag(year + "" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "" + (day < 10 ? "0" + day : day));
        // The dialog uses the activity as context, while the inflated view used the application
        // context.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date myDate = myFmt2.parse((String) picker.getTag());
                    // c holds the instant the dialog opened, so a later pick is refused with a
                    // toast and the dialog stays open; today parses to midnight and passes.
                    long time = c.getTimeInMillis();
                    if (time < myDate.getTime()) {
                        CommonUtil.showToast(getApplicationContext(), getString(R.string.time_ddd));
                        return;
                    }
                } catch (ParseException e) {
                    // On a parse failure the future-date check is skipped and the tag is still
                    // stored below.
                    e.printStackTrace();
                }

                birthday = (String) picker.getTag();
                // Only an 8-character tag is shown, as yyyy/MM/dd: the first insert at 4 shifts
                // the rest, so the second slash goes at 7.
                if (birthday.length() == 8) {
                    StringBuilder buffer = new StringBuilder(birthday);
                    buffer.insert(4, "/");
                    buffer.insert(7, "/");
                    tv_birthday.setText(buffer.toString());
                }
                dialog.dismiss();

            }
        });


        // Starts the picker at today, matching the tag seeded above, and installs the listener
        // that keeps the tag current.
        picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Same zero-padding as the seed, so the tag always stays in yyyyMMdd form for a
                // four-digit year.
                view.setTag(year + "" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
            }
        });

    }


    private void setFocuse(View editText) {
        // Makes the view focusable first, since requestFocus does nothing on a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.requestFocus();
    }

    /**
     * 表情过滤器
     */
    private InputFilter emojiFilter = new InputFilter() {
        // Compiled once when the filter is created, not on each keystroke.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // A match anywhere in the inserted text rejects all of it, not just the matching
            // characters.
            if (emojiMatcher.find()) {
                // An empty result drops the whole insertion; returning null keeps the text as
                // typed.
                return "";
            }
            return null;
        }
    };
}
