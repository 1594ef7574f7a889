/*
 * Opens a camera scanner view and returns the first decoded code to the caller. It uses a
 * dedicated scanner view when the device brand/model string contains "SUNMIP1", and the ZXing view
 * otherwise. Optional extras set the title and carry goods and a pay type, which go back to the
 * caller unchanged with the "result" string. Each activity lifecycle callback is forwarded to the
 * chosen view.
 */
package net.meldarix.app.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.utils.DeviceUtil;
import net.meldarix.app.shop.widget.TitleView;
import net.zxing.view.QRCodeView;
import net.zxing.view.SunmiQRCodeView;
import net.zxing.view.ZxingQRCodeView;

/**
 * 扫码录入
 * 返回扫描结果
 */

public class ScanActivity extends BaseActivity {

    private TitleView titleView;
    /**
     * Chosen in onCreate by device; onResume, onPause and onDestroy all forward to it.
     */
    private QRCodeView qrCodeView;

    private String mTitleString = "";
    private String mScanCodeHint = "将条形码放入框内, 即可自动扫描";
    private int mIsNativePayment = -1;
    private boolean mIsDianBaiQu = false;

    /**
     * -1 when the caller gives no payType; returned unchanged with the result.
     */
    private int mPayType = -1;//支付方式

    /**
     * Read from the "goods" extra and handed back with the scan result.
     */
    private List<Good> mGoods;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        titleView = (TitleView) findViewById(R.id.title);
        /*商米设备使用专用的扫码视图*/
        if (DeviceUtil.getDeviceBrandModel().contains("SUNMIP1")) {
            // The match is a substring test, so any brand/model string containing "SUNMIP1" picks
            // this view.
            qrCodeView = (SunmiQRCodeView) findViewById(R.id.viewfinder_view_sunmi);
        } else {
            qrCodeView = (ZxingQRCodeView) findViewById(R.id.viewfinder_view);
        }
        // Both views exist in the layout; only the chosen one is made visible.
        qrCodeView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("goods")) {
                mGoods = (List<Good>) intent.getSerializableExtra("goods");
            }
            if (intent.hasExtra("title")) {
                mTitleString = intent.getStringExtra("title");
            }
            if (intent.hasExtra("scanCodeHint")) {
                mScanCodeHint = intent.getStringExtra("scanCodeHint");
            }
            if (intent.hasExtra("payType")) {
                mPayType = intent.getIntExtra("payType", -1);
            }
        }

        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty title, whether missing or passed as "", falls back to the default scan title
        // resource.
        if (mTitleString.equals("")) {
            mTitleString = getString(R.string.scan_title);
        }
        titleView.setTitleText(mTitleString);
        // The view is set up with the activity before the result delegate is attached.
        qrCodeView.onCreate(this);
        qrCodeView.setOnAddDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                // Goods go back only when the list is non-empty, so a null or empty list leaves
                // out the "goods" key.
                if (mGoods != null && mGoods.size() >0) {
                    bundle.putSerializable("goods", (Serializable)mGoods);
                }
                // payType is always in the result, -1 when none was given.
                bundle.putInt("payType", mPayType);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                // Finishing on the first success means each launch returns at most one code.
                finish();
            }

            @Override
            public void onScanQRCodeError() {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the scanner view after the activity resumes.
        qrCodeView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeView.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the scanner view release its resources as the activity is destroyed.
        qrCodeView.onDestroy();
    }
}
