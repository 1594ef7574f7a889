/*
 * Screen where staff enter a petty-cash amount to start a shift. It shows the logged-in user's
 * name and phone number, a clock that TimeHandler refreshes every second, and an amount field
 * whose text size and clear icon depend on whether it holds text. A non-blank amount goes to
 * PettyCashPresenter, which calls finishActivity on success.
 */
package net.meldarix.app.shop.shifttask.view

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_petty_cash.*

import net.meldarix.app.shop.MyApplication
import net.meldarix.app.shop.R
import net.meldarix.app.shop.base.BaseActivity
import net.meldarix.app.shop.manager.UserInfoManager
import net.meldarix.app.shop.shifttask.contract.IPettyCashContarct
import net.meldarix.app.shop.shifttask.presenter.PettyCashPresenter
import net.meldarix.app.shop.utils.CommonUtil
import net.meldarix.app.shop.widget.MaxEditTextView

class PettyCashActivity : BaseActivity(), IPettyCashContarct.IPettyCashView {

    private var timeHandler: TimeHandler? = null
    private var pettyCashPresenter: PettyCashPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setStatusColor(R.color.color_F5F6F7)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_petty_cash)
        pettyCashPresenter = PettyCashPresenter(this)
        timeHandler = TimeHandler()
        // Starts the clock. The first message draws the time at once, and each handled message
        // reposts itself one second later.
        timeHandler?.sendEmptyMessage(1)
        initView()
    }

    private fun initView() {
        tv_staff_name?.text = UserInfoManager.getInstance().getmUserInfo().userName

        tv_account_value?.text = UserInfoManager.getInstance().getmUserInfo().phoneNumStr
        // Starts at the empty-field size. pettyTextStyle switches the size to 48 once text exists
        // and back to 24 when the field is cleared.
        et_petty_money?.textSize = 24f
        et_petty_money?.setModule(2, object : MaxEditTextView.ICall {
            override fun Call(s: String?) {
            }

        })
        et_petty_money?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text shows the clear icon and enlarges the field, and empty text
                // reverses both. Either branch also resets the hint color.
                if (s != null && s.length > 0) {
                    imageView.visibility = View.VISIBLE
                    pettyTextStyle(true)
                } else {
                    imageView.visibility = View.GONE
                    pettyTextStyle(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        btn_submit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val content = et_petty_money.text.toString()
                // Whitespace-only input counts as empty. Instead of submitting, the hint is
                // recolored with color_DC4437, and the next text change restores color_7D7D7D. A
                // non-blank value is sent untrimmed.
                if (content.trim() == "") {
                    et_petty_money.setHintTextColor(ContextCompat.getColor(MyApplication.getContext(), R.color.color_DC4437))
                } else {
                    pettyCashPresenter?.let {
                        pettyCashPresenter!!.optStartShift(et_petty_money.text.toString())
                    }
                }
            }
        })

        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                et_petty_money?.setText("")
            }
        })
    }

    private fun pettyTextStyle(hasValue: Boolean) {
        if (hasValue) {
            et_petty_money.textSize = 48f
        } else {
            et_petty_money.textSize = 24f
        }
        // Runs on every text change, which undoes the hint color set by an empty submit.
        et_petty_money.setHintTextColor(ContextCompat.getColor(MyApplication.getContext(), R.color.color_7D7D7D))
    }


    override fun finishActivity() {
        // Sets RESULT_OK before finishing, so a caller that started this screen for a result sees
        // success.
        this.setResult(RESULT_OK)
        finish()
    }

    override fun showLoadDialog(messageID: Int) {
    }

    override fun dismissLoadDialog() {
    }

    override fun onDestroy() {
        // Nulling the field ends the clock loop, because the next handleMessage finds timeHandler
        // null and posts nothing further.
        timeHandler = null
        super.onDestroy()
    }


    // Updates the displayed current time once per second until the activity is destroyed.
    inner class TimeHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Writes a "current time" label with a year-month-day-time pattern. The next tick is
            // scheduled through the activity's timeHandler field rather than through this handler,
            // which is what lets onDestroy stop the loop.
            tv_time?.text = "当前时间：" + CommonUtil.getTimeFormat(System.currentTimeMillis(), "yyyy年MM月dd日 HH:mm:ss")
            timeHandler?.sendEmptyMessageDelayed(1, 1000)
        }
    }
}
