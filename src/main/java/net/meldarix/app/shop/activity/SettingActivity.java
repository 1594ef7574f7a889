/*
 * Shows the shop settings screen. It loads stored flags from UserInfoManager and from shared
 * preferences into four switches and a category-layout label. It writes each change straight back
 * as the user flips it. The password, shop and category rows either open another screen or flip a
 * stored value. Every exit sets a result for the caller: the back button and the title back both
 * return RESULT_OK, while a completed shop switch returns RESULT_CANCELED, so the caller can tell
 * the two apart.
 */
package net.meldarix.app.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.TitleView;

public class SettingActivity extends BaseActivity {
    private TitleView titleView;
    private ToggleButton tbOpenPic;
    private ToggleButton tbOpenFlavor;
    private ToggleButton tbOpenSpeech;
    private ToggleButton tbOpenService;
    private LinearLayout llChangePwd, llChange;
    private LinearLayout llChangeCategory;
    private TextView tvCategoryType;
    /**
     * Request code that onActivityResult matches to pick out the shop-selection result.
     */
    private final int REQUEST_SELECT_SHOP = 1;
    private LinearLayout llPic,llFlavor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.setting));
        titleView.setBackOnClick(v -> {
            setResult(RESULT_OK, new Intent());
            SettingActivity.this.finish();
        });
        tbOpenPic = (ToggleButton) findViewById(R.id.tb_open_pic);
        tbOpenFlavor = (ToggleButton) findViewById(R.id.tb_open_flavor);
        llChangePwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
        llChange = (LinearLayout) findViewById(R.id.ll_change);
        llChangeCategory = (LinearLayout) findViewById(R.id.ll_change_category);
        tvCategoryType = (TextView) findViewById(R.id.tv_category_type);
        tbOpenSpeech = (ToggleButton) findViewById(R.id.tb_open_speech);
        tbOpenService = (ToggleButton) findViewById(R.id.tb_open_service);
        LinearLayout llOpen = (LinearLayout) findViewById(R.id.ll_service_charge);
        // Preference keys are per shop because the shop id is appended, so for shop id 12 the key
        // read is "chargeStatus12". Only the exact string "1" shows the service charge row; a
        // missing value hides it.
        if("1".equals(CommonUtil.getSharedPreferences("chargeStatus"+UserInfoManager.getInstance().getShopId()))){
            llOpen.setVisibility(View.VISIBLE);
        }else{
            llOpen.setVisibility(View.GONE);
        }
        // Uses the same per-shop key pattern, and the switch starts on only for a stored "1".
        // Every switch here sets its background drawable by hand alongside its checked state.
        if("1".equals(CommonUtil.getSharedPreferences("openServiceStatus"+UserInfoManager.getInstance().getShopId()))){
            tbOpenService.setChecked(true);
            tbOpenService.setBackgroundResource(R.drawable.switch_on);

        }else{
            tbOpenService.setChecked(false);
            tbOpenService.setBackgroundResource(R.drawable.switch_off);
        }
        llPic = (LinearLayout) findViewById(R.id.ll_pic);
        llFlavor = (LinearLayout) findViewById(R.id.ll_flavor);
        // The picture switch is inverted relative to the stored flag: isOpenPic true shows the
        // switch off, and the listener below writes the opposite of the checked state. Change both
        // places together.
        if (UserInfoManager.getInstance().isOpenPic()) {
            tbOpenPic.setChecked(false);
            tbOpenPic.setBackgroundResource(R.drawable.switch_off);
        } else {
            tbOpenPic.setChecked(true);
            tbOpenPic.setBackgroundResource(R.drawable.switch_on);
        }
        if (UserInfoManager.getInstance().isShowFlavor()) {
            tbOpenFlavor.setChecked(true);
            tbOpenFlavor.setBackgroundResource(R.drawable.switch_on);
        } else {
            tbOpenFlavor.setChecked(false);
            tbOpenFlavor.setBackgroundResource(R.drawable.switch_off);
        }
        if (UserInfoManager.getInstance().isOpenSpeech()) {
            tbOpenSpeech.setChecked(true);
            tbOpenSpeech.setBackgroundResource(R.drawable.switch_on);
        } else {
            tbOpenSpeech.setChecked(false);
            tbOpenSpeech.setBackgroundResource(R.drawable.switch_off);
        }
        // "1" shows the 竖版 label and any other value, including null, shows 横版. The
        // llChangeCategory click handler uses the same test.
        if ("1".equals(UserInfoManager.getInstance().getShowCategoryType())) {
            tvCategoryType.setText("竖版");
        } else {
            tvCategoryType.setText("横版");
        }
        // Listeners are attached only after the initial setChecked calls above, so restoring the
        // saved state does not write anything back to storage.
        tbOpenPic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tbOpenPic.setBackgroundResource(R.drawable.switch_on);
                UserInfoManager.getInstance().setOpenPic(false);
            } else {
                tbOpenPic.setBackgroundResource(R.drawable.switch_off);
                UserInfoManager.getInstance().setOpenPic(true);
            }
        });
        tbOpenFlavor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tbOpenFlavor.setBackgroundResource(R.drawable.switch_on);
                UserInfoManager.getInstance().setShowFlavor(true);
            } else {
                tbOpenFlavor.setBackgroundResource(R.drawable.switch_off);
                UserInfoManager.getInstance().setShowFlavor(false);
            }
        });
        tbOpenSpeech.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tbOpenSpeech.setBackgroundResource(R.drawable.switch_on);
                UserInfoManager.getInstance().setOpenSpeech(true);
            } else {
                tbOpenSpeech.setBackgroundResource(R.drawable.switch_off);
                UserInfoManager.getInstance().setOpenSpeech(false);
            }
        });

        // Writes "1" or "0" under the key read above, using the shop id current at the moment of
        // the click.
        tbOpenService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tbOpenService.setBackgroundResource(R.drawable.switch_on);
                CommonUtil.saveSharedPreferences("openServiceStatus"+UserInfoManager.getInstance().getShopId(),"1");
            } else {
                tbOpenService.setBackgroundResource(R.drawable.switch_off);
                CommonUtil.saveSharedPreferences("openServiceStatus"+UserInfoManager.getInstance().getShopId(),"0");
            }
        });
        // Started for a result so that a completed shop switch can close this screen in
        // onActivityResult.
        llChange.setOnClickListener(v -> {
            Intent intent = new Intent(SettingActivity.this, SelectShopActivity.class);
            intent.putExtra("title", "更换门店");
            startActivityForResult(intent, REQUEST_SELECT_SHOP);
        });
        llChangePwd.setOnClickListener(v -> {
            Intent intent = new Intent(SettingActivity.this, ChangePwdActivity.class);
            startActivity(intent);
        });
        // Flips between "1" and "0" on each tap. A null or any other stored value becomes "0" on
        // the first tap and the label shows 横版.
        llChangeCategory.setOnClickListener(v -> {
            if ("1".equals(UserInfoManager.getInstance().getShowCategoryType())) {
                UserInfoManager.getInstance().setShowCategoryType("0");
                tvCategoryType.setText("横版");
            } else{
                 UserInfoManager.getInstance().setShowCategoryType("1");
                tvCategoryType.setText("竖版");
            }
        });
        // For shops whose industry flag is true, the flavour and picture rows are hidden, but
        // their switches stay wired.
        if (UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
            llFlavor.setVisibility(View.GONE);
            llPic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful shop selection closes settings with RESULT_CANCELED, unlike the back paths,
        // which return RESULT_OK. Any other result leaves the screen open.
        if (requestCode == REQUEST_SELECT_SHOP && resultCode == RESULT_OK) {
            setResult(RESULT_CANCELED, new Intent());
            SettingActivity.this.finish();
        }
    }
    /**
     * Matches the title back button: both return RESULT_OK with an empty intent.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        SettingActivity.this.finish();
    }

}
