/*
 * Wraps Android NFC foreground dispatch for one activity and reads, writes and resets tags seen
 * through it. The host activity builds it with itself as context and forwards onResume, onPause
 * and onNewIntent to it. onNewIntent returns the tag id as a number string, stores the tag, sorts
 * it into MIFARE Classic, Ultralight or other, and creates the matching helper. Later calls to
 * readNFCData, writeDataToNFC, aliveStatus and reKeyAKeyBControlCode act on that last stored tag
 * through nfcType and its helper, so they only take their fallback branches before a tag has been
 * dispatched.
 */
package net.meldarix.app.shop.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;

import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DESUtil;

import org.json.JSONObject;

public class NFCUtil {
    private final String TAG = NFCUtil.class.getName();

    private final int TYPE_MIFARECLASSIC = 1;
    private final int TYPE_MIFAREULTRALIGHT = 2;
    private final int TYPE_OTHER = 3;

    /**
     * Set by judgeNFCType to one of the three TYPE_ constants; it stays 0 until a tag has been
     * seen, which makes every tag-dependent method take its fallback branch.
     */
    private int nfcType = 0;

    private NfcAdapter mNfcAdpter;
    private PendingIntent mPendingIntent;
    private IntentFilter intentFilter;
    private Activity mActivity;
    private Context mContext;
    // 判断当前手机NFC功能是否能正常使用
    private boolean enableNFC;

    private Tag mTag;
    private Intent mIntent;

    MifareClassicType mifareClassicType;
    MifareNdef mifareNdef;

    /**
     * Result of sendGetCardPassword, reported once the server reply has been handled.
     */
    public interface CardPwdCallBack {
        void onSuccess();

        void onFail(String info);
    }

    /**
     * The context must be an Activity, because it is cast and later passed to foreground dispatch;
     * checkNFCEnable decides here, once, whether onResume and onPause do anything.
     */
    public NFCUtil(Context context) {
        mContext = context;
        mActivity = (Activity) context;
        initNFC();
        checkNFCEnable();
    }

    /**
     * Foreground dispatch may only be enabled while the activity is in the foreground, hence the
     * call from the activity's own onResume; enableNFC is not re-read here, so NFC switched on
     * later only takes effect after checkNFCEnable is called again.
     */
    public void onResume() {
        if (!enableNFC) {
            return;
        } else {
            startNFCListener();
        }
    }

    /**
     * Returns null when the intent is null, is not one of the three NFC discovery actions, or
     * carries no tag.
     */
    public String onNewIntent(Intent intent) {
        mIntent = intent;

        String cardNumber = null;
        // 1.获取Intent
        if (mIntent != null) {
            String action = mIntent.getAction();
            // 2.判断Intent是为NFC
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                // 3.获取Tag对象
                mTag = mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (null != mTag) {
                    // 判断类型
                    judgeNFCType();

                    // The raw tag id bytes are turned into a number by CommonUtil.getDec and
                    // prefixed with an empty string to make it text.
                    cardNumber = "" + CommonUtil.getDec(mTag.getId());
                }
            }
        }

        return cardNumber;
    }

    /**
     * Mirrors onResume: disabling dispatch in the activity's onPause stops tag intents once the
     * activity leaves the foreground.
     */
    public void onPause() {
        if (!enableNFC) {
            return;
        } else {
            stopNFCListener();
        }
    }

    /**
     * Always returns a two-slot array: a Classic tag gives whatever its helper returns, an
     * Ultralight tag fills only slot 0, and any other type or a missing helper leaves both slots
     * null.
     */
    public String[] readNFCData() {
        String data[] = new String[2];
        if (nfcType == TYPE_MIFARECLASSIC) {
            if (mifareClassicType == null) {
                return data;
            }
            data = mifareClassicType.readNFCDataFormat();
        } else if (nfcType == TYPE_MIFAREULTRALIGHT) {
            if (mifareNdef == null) {
                return data;
            }
            data[0] = mifareNdef.readNFCDataFormat();
        }
        return data;
    }

    /**
     * inputPassword is used only for Classic tags; other tag types, or no tag yet, return false
     * without writing.
     */
    public boolean writeDataToNFC(String inputData, String inputPassword) {
        if (nfcType == TYPE_MIFARECLASSIC) {
            if (mifareClassicType == null) {
                return false;
            }
            return mifareClassicType.writeDataFormat(inputData, inputPassword);
        } else if (nfcType == TYPE_MIFAREULTRALIGHT) {
            if (mifareNdef == null) {
                return false;
            }
            return mifareNdef.writeDataFormat(inputData);
        }

        return false;
    }

    /**
     * <p>
     * Title: judgeNFCType
     * </p>
     * <p>
     * Description:判断NFC卡的类型
     * </p>
     */
    private void judgeNFCType() {
        if (mTag == null) {
            return;
        }
        // 4.从Tag中获取数据
        // 4.1那到Tag的包含数据
        String[] techList = mTag.getTechList();
        // Starts at TYPE_OTHER and each matching tech entry overwrites it, so if a tag lists both
        // Classic and Ultralight the later entry in the list decides.
        nfcType = TYPE_OTHER;
        for (String string : techList) {
            if (string.contains(MifareClassic.class.getName())) {
                nfcType = TYPE_MIFARECLASSIC;
            } else if (string.contains(MifareUltralight.class.getName())) {
                nfcType = TYPE_MIFAREULTRALIGHT;
            }
        }

        // A new helper is built for each Classic or Ultralight tag, bound to this tag and intent,
        // so later reads and writes go to the card just presented.
        if (nfcType == TYPE_MIFARECLASSIC) {
            mifareClassicType = new MifareClassicType(mContext, mTag, mIntent);
        } else if (nfcType == TYPE_MIFAREULTRALIGHT) {
            mifareNdef = new MifareNdef(mContext, mTag, mIntent);
        }
    }

    /**
     * <p>
     * Title: initNFC
     * </p>
     * <p>
     * Description:初始化NFC操作
     * </p>
     */
    private void initNFC() {
        // 如果检测到有我要的NFC数据时，需要启动新Activity，但不希望弹出选择应用程序的对话
        // 那就在PendingIntent这里做文章，把PendingIntent的启动模式设为
        // FLAG_ACTIVITY_SINGLE_TOP。

        mPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, mContext.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Only tech-discovered intents with any MIME type pass this filter; the tech list given in
        // startNFCListener narrows them further to NfcA tags.
        intentFilter = new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED);
        //NfcAdapter.ACTION_TECH_DISCOVERED,action是tech类的
        try {
            intentFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType rejects malformed MIME strings with a checked exception; it is wrapped
            // as unchecked so construction fails at once.
            throw new RuntimeException("fail", e);
        }

    }

    /**
     * 开始监听NFC卡
     */
    private void startNFCListener() {
        if (mNfcAdpter != null) {
            // Routes matching tags to mPendingIntent, which targets this same activity class with
            // SINGLE_TOP so the running instance receives the tag in onNewIntent.
            mNfcAdpter.enableForegroundDispatch(mActivity, mPendingIntent,
                    new IntentFilter[] { intentFilter }, new String[][] { new String[] { NfcA.class
                            .getName() } });
        }

    }

    /**
     * 关闭监听
     */
    private void stopNFCListener() {
        if (mNfcAdpter != null) {
            mNfcAdpter.disableForegroundDispatch(mActivity);
        }
    }

    /**
     * 检测NFC是否可用.
     * <p>
     * 将enableNFC的值设为TRUE或false
     * <p>
     * onResume和onPause监听方法
     * <p>
     * 停止前台监听在onPause里方法
     * <p>
     * 开始前台监听在onResume里方法
     */
    public boolean checkNFCEnable() {
        // Starts as true and is cleared when the device has no NFC adapter or NFC is switched off;
        // the adapter fetched here is the one the start and stop listeners use.
        enableNFC = true;
        mNfcAdpter = NfcAdapter.getDefaultAdapter(mContext);

        // 判断当前设备NFC是否可用
        if (mNfcAdpter == null) {
            // your terminal does not support NFC
            enableNFC = false;
        } else {
            // 判断当前设备NFC是否可用
            if (!mNfcAdpter.isEnabled()) {
                enableNFC = false;
            }
        }

        return enableNFC;
    }

    /**
     * <p>
     * Title: aliveStatus
     * </p>
     * <p>
     * Description:判断卡是否有效
     * </p>
     */
    public int aliveStatus() {
        if (mTag != null && nfcType == TYPE_MIFARECLASSIC) {
            if (mifareClassicType != null)
                return mifareClassicType.aliveStatus();
        }
        // 3 is the result whenever no Classic tag with a helper is present.
        return 3;
    }

    /**
     * <p>
     * Title: reKeyAKeyBControlCode
     * </p>
     * <p>
     * Description:重置卡
     * </p>
     */
    public boolean reKeyAKeyBControlCode() {
        if (mTag != null && nfcType == TYPE_MIFARECLASSIC) {
            if (mifareClassicType != null)
                return mifareClassicType.reKeyAKeyBControlCode();
        }
        return false;
    }

    /**
     * Asks the server for the card's password by shop id and card number, then installs the
     * decoded value as the Classic helper's key.
     */
    public void sendGetCardPassword(final String cardId, final CardPwdCallBack cardPwdCallBack) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            String pwd;

            @Override
            public void updateUI(int code, String message) {
                // pwd is only set by back, so a key is installed only when back received a "data"
                // string before this runs; a decode or key failure reports 密钥无效 and a missing
                // password reports 没有读取的密钥.
                if (code == 0 && pwd != null) {
                    try {
                        String s = DESUtil.decode(pwd);
                        mifareClassicType.setKey(s.getBytes());
                        cardPwdCallBack.onSuccess();
                    } catch (Exception e) {
                        cardPwdCallBack.onFail("密钥无效");
                    }
                } else {
                    cardPwdCallBack.onFail("没有读取的密钥");
                }
            }

            @Override
            public void back(JSONObject object, String message) {
                if (object != null && object.has("data")) {
                    try {
                        pwd = object.getString("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, "pos/Member/getCardPassword", "shopId=" + UserInfoManager.getInstance().getShopId(), "nfcNumber=" + cardId);
    }
}
