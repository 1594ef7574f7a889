/*
 * Speaks payment announcements aloud. sendPlayRound turns an amount string into tokens (digits,
 * unit characters, "元", ".") and, for types 0 to 3, puts a payment-type tag first. It then queues
 * the list on an unbounded channel. initSound loads 21 clips into fixed SoundPoolUtils slots and
 * starts one IO coroutine that drains the channel, passing each list to playSound in arrival
 * order. Lists sent before initSound wait in the channel; onDestroy needs mJob, which only
 * initSound assigns.
 */
package net.meldarix.app.shop.jpushround

import android.content.Context
import com.renmenex.thor.soundpoolutils.NumberTurnToHz
import com.renmenex.thor.soundpoolutils.SoundPoolUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import net.meldarix.app.shop.R

object JPushRoundCheck {

  /**
   * Assigned only inside the coroutine started by initSound, so onDestroy must not run before that
   * launch has happened.
   */
  lateinit var mJob: Job

  // 播报频率--延时
  private var time = 350L
  // 音调
  private var rate = 1.1f

  /**
   * Unbounded, so send never suspends and no announcement is dropped; with a single consumer, a
   * new list waits until the previous one has finished playing.
   */
  val channel = Channel<List<String>>(Channel.UNLIMITED)

  fun sendPlayRound(numString: String, type: Int) {
    val numberTurnToHz = NumberTurnToHz.builder()
        .setNumber(numString)
        .setUnit("元")
        .build()
    // The tag is inserted at index 0 of this list, so for type 1 the "ali" clip plays before the
    // amount; any other type leaves only the amount tokens.
    var list = numberTurnToHz.hz
    when (type) {
      0 -> list.add(0, "wx")// 微信
      1 -> list.add(0, "ali")// 支付宝
      2 -> list.add(0, "vip")// 会员
      3 -> list.add(0, "zh")// 快捷支付
      else -> {
      }
    }
    // Fire-and-forget: the caller returns at once and the send runs later on IO.
    GlobalScope.launch(Dispatchers.Main) {
      withContext(Dispatchers.IO) {
        channel.send(list)
      }
    }
  }


  // 初始化
  fun initSound(context: Context) {
    // Slot numbers must match the ids used in playSound; for example, "拾" plays slot 10, which is
    // loaded here with unit_shi.
    SoundPoolUtils.getInstance().initHintSing(context, 0, R.raw.zero)
    SoundPoolUtils.getInstance().initHintSing(context, 1, R.raw.one)
    SoundPoolUtils.getInstance().initHintSing(context, 2, R.raw.two)
    SoundPoolUtils.getInstance().initHintSing(context, 3, R.raw.three)
    SoundPoolUtils.getInstance().initHintSing(context, 4, R.raw.four)
    SoundPoolUtils.getInstance().initHintSing(context, 5, R.raw.five)
    SoundPoolUtils.getInstance().initHintSing(context, 6, R.raw.six)
    SoundPoolUtils.getInstance().initHintSing(context, 7, R.raw.seven)
    SoundPoolUtils.getInstance().initHintSing(context, 8, R.raw.eight)
    SoundPoolUtils.getInstance().initHintSing(context, 9, R.raw.nine)
    SoundPoolUtils.getInstance().initHintSing(context, 10, R.raw.unit_shi)
    SoundPoolUtils.getInstance().initHintSing(context, 11, R.raw.unit_bai)
    SoundPoolUtils.getInstance().initHintSing(context, 12, R.raw.unit_qian)
    SoundPoolUtils.getInstance().initHintSing(context, 13, R.raw.unit_wan)
    SoundPoolUtils.getInstance().initHintSing(context, 14, R.raw.unit_yi)
    SoundPoolUtils.getInstance().initHintSing(context, 15, R.raw.wx_arrival_account)
    SoundPoolUtils.getInstance().initHintSing(context, 16, R.raw.ali_arrival_account)
    SoundPoolUtils.getInstance().initHintSing(context, 17, R.raw.vip_pay)
    SoundPoolUtils.getInstance().initHintSing(context, 18, R.raw.quick_payment)
    SoundPoolUtils.getInstance().initHintSing(context, 19, R.raw.yuan)
    SoundPoolUtils.getInstance().initHintSing(context, 20, R.raw.point)
    GlobalScope.launch(Dispatchers.Main) {
      withContext(Dispatchers.IO) {
        // 创建一个接收方 coroutine
        mJob = GlobalScope.launch(Dispatchers.IO) {
          channel.consumeEach {
            playSound(it)
          }
        }
      }
    }
  }


  @Synchronized
  suspend fun playSound(hz: List<String>) {
    // Each token plays its clip and then waits: 1300 ms after a type tag and time (350 ms) after
    // an amount token. For example, "wx","1","拾","元" adds about 1300 + 3×350 = 2350 ms of delay.
    // Unmatched tokens are skipped without a pause.
    for (str in hz) {
      when (str) {
        "vip" -> {
          SoundPoolUtils.getInstance().play(17, 1.0f)
          delay(1300L)
        }
        "ali" -> {
          SoundPoolUtils.getInstance().play(16, 1.0f)
          delay(1300L)
        }
        "元" -> {
          SoundPoolUtils.getInstance().play(19, rate)
          delay(time)
        }
        "0" -> {
          SoundPoolUtils.getInstance().play(0, rate)
          delay(time)
        }
        "1" -> {
          SoundPoolUtils.getInstance().play(1, rate)
          delay(time)
        }
        "2" -> {
          SoundPoolUtils.getInstance().play(2, rate)
          delay(time)
        }
        "3" -> {
          SoundPoolUtils.getInstance().play(3, rate)
          delay(time)
        }
        "4" -> {
          SoundPoolUtils.getInstance().play(4, rate)
          delay(time)
        }
        "5" -> {
          SoundPoolUtils.getInstance().play(5, rate)
          delay(time)
        }
        "6" -> {
          SoundPoolUtils.getInstance().play(6, rate)
          delay(time)
        }
        "7" -> {
          SoundPoolUtils.getInstance().play(7, rate)
          delay(time)
        }
        "8" -> {
          SoundPoolUtils.getInstance().play(8, rate)
          delay(time)
        }
        "9" -> {
          SoundPoolUtils.getInstance().play(9, rate)
          delay(time)
        }
        "拾" -> {
          SoundPoolUtils.getInstance().play(10, rate)
          delay(time)
        }
        "佰" -> {
          SoundPoolUtils.getInstance().play(11, rate)
          delay(time)
        }
        "仟" -> {
          SoundPoolUtils.getInstance().play(12, rate)
          delay(time)
        }
        "万" -> {
          // "万" passes .98 instead of rate, unlike the other amount tokens.
          SoundPoolUtils.getInstance().play(13, .98f)
          delay(time)
        }
        "亿" -> {
          SoundPoolUtils.getInstance().play(14, rate)
          delay(time)
        }
        "wx" -> {
          SoundPoolUtils.getInstance().play(15, 1.0f)
          delay(1300L)
        }
        "zh" -> {
          SoundPoolUtils.getInstance().play(18, 1.0f)
          delay(1300L)
        }
        "." -> {
          SoundPoolUtils.getInstance().play(20, rate)
          delay(time)
        }
        else -> {
        }
      }
    }
  }

  /**
   * The cancel is posted to Main, so it takes effect after onDestroy returns, and a list that is
   * mid-playback stops at its next delay.
   */
  fun onDestroy() {
    GlobalScope.launch(Dispatchers.Main) {
      mJob.cancel()
    }
  }
}
