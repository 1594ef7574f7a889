/*
 * Shows a frameless, transparent dialog that requests the runtime permissions passed in its
 * arguments as the serialized array "permissions", and dismisses itself when they are granted. On
 * a refusal it shows a toast, then either asks the listener to finish the host or, when the system
 * will no longer prompt, offers to open the app's settings page; returning from there rechecks the
 * permissions. The host supplies the finish behaviour through PermissionListener, which must be
 * set before results arrive for refusals to close anything.
 */
package net.meldarix.app.shop.logintask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

public class PermissDialog extends DialogFragment {

    private Context mContext;
    private String[] permissions;

    /**
     * Distinct request codes let the two result callbacks tell the permission prompt from the
     * return from settings.
     */
    private final int REQUEST_PREMISSION = 2;
    private final int REQUEST_SETTING = 3;

    private PermissionListener permissionListener;

    /**
     * Kept so onActivityResult can close the settings prompt once permissions are granted.
     */
    AlertDialog dialog;

    public PermissDialog() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        // mContext is the host activity, captured once the fragment is created.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_permiss, container, false);

        // The arguments bundle must exist; a missing or empty "permissions" array dismisses the
        // dialog at once.
        permissions = (String[]) getArguments().getSerializable("permissions");

        if (permissions == null || permissions.length == 0) {
            dismiss();
            return view;
        }

        // Runtime permission requests exist only from Android 6.0 (M); below that nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_PREMISSION);
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PREMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isRefuse = false;
                //判断授权结果
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    isRefuse = true;
                    CommonUtil.showToast(mContext, getString(R.string.reduse_useless));
                    //判断是否勾选了不再询问
                    boolean shouldShowRequestPermissionRation = shouldShowRequestPermissionRationale(permissions[i]);
                    if (!shouldShowRequestPermissionRation) {//不再询问
                        //提示用户去设置界面开启
                        switch (Arrays.asList(this.permissions).indexOf(permissions[i])) {
                            case 0:
                                showDialogTipUserGoToAppSettting(getString(R.string.sd_power));
                                break;
                            case 1:
                                showDialogTipUserGoToAppSettting(getString(R.string.phone_power));
                                break;
                            case 2:
                                showDialogTipUserGoToAppSettting(getString(R.string.cmara_power));
                                break;
                            case 3:
                                showDialogTipUserGoToAppSettting(getString(R.string.coarse_power));
                                break;
                            case 4:
                                showDialogTipUserGoToAppSettting(getString(R.string.gps_power));
                                break;
                        }
                    } else {
                        // The prompt can still be shown later, so the host is simply finished.
                        if (permissionListener != null) {
                            permissionListener.finishActivity();
                        }
                    }
                    break;
                }
                if (!isRefuse) {
                    dismiss();
                }
            }
        }
    }

    /**
     * 提示用户去设置界面设置权限
     */
    private void showDialogTipUserGoToAppSettting(String permissStr) {
        // The prompt cannot be cancelled, so the user must either open settings or tap cancel,
        // which finishes the host.
        dialog = new AlertDialog.Builder(mContext)
                .setTitle(permissStr + getString(R.string.useless))
                .setMessage(getString(R.string.go_setting) + permissStr)
                .setPositiveButton(R.string.immediate_use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissionListener != null) {
                            permissionListener.finishActivity();
                        }
                    }
                }).setCancelable(false).show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI opens this app's own details page in system settings.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);

        // The result comes back to this fragment under REQUEST_SETTING for the recheck below.
        startActivityForResult(intent, REQUEST_SETTING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Stops at the first permission still denied, showing a toast and finishing the
                // host; a granted permission closes both the settings prompt and this dialog
                // during its own iteration.
                for (int i = 0; i < permissions.length; i++) {
                    if (ActivityCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        CommonUtil.showToast(mContext, getString(R.string.reduse_useless));
                        if (permissionListener != null) {
                            permissionListener.finishActivity();
                        }
                        break;
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    dismiss();
                }
            }
        }
    }

    /**
     * The listener is stored as given; a null value makes refusals leave the host open.
     */
    public void setPremissionListener(PermissionListener premissionListener) {
        this.permissionListener = premissionListener;
    }

    /**
     * 权限管理接口
     */
    public interface PermissionListener {
        /**
         * Called when a permission is refused or the settings prompt is cancelled.
         */
        void finishActivity();
    }
}
