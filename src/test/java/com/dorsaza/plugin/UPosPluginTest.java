/*
 * Calls UpdateHelper's counterpart for the page, UPosPlugin, through the plugin manager of a real
 * UmsWebActivity, and checks the CallbackContext each call leaves: whether it went to the success
 * or error side, and the JSON or text it carried. Each call gets a fresh callback id, and the main
 * looper is idled so that answers posted there are in place before reading. The tests cover the
 * system-info query with and without the master-control package installed, a cash-box call whose
 * pay service cannot be bound, and the refusals for empty arguments and unknown actions.
 */
package com.dorsaza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * J62, SDK example: a web page in UmsWebActivity calls UPosPlugin (named in res/xml/config.xml)
 * through Cordova's exec, as cordova.exec(success, fail, "UPosPlugin", action, [args]) does, and
 * reads the answer its success or error function would get.
 */
@RunWith(RobolectricTestRunner.class)
public class UPosPluginTest {

    static final String MASTER_CONTROL = "com.dorsaza.tss.mastercontrol";
    static final String PAY_SERVICE = "com.dorsaza.anypay.service.aidl.PayHelperReCall";

    private final UmsWebActivity web = Robolectric.buildActivity(UmsWebActivity.class).setup().get();

    /** The page's call; the answer is read once the main looper has run what the call posted. */
    private CallbackContext call(String action, String args) {
        // Numbering by the count of calls so far keeps ids unique within one activity, so a later
        // call never reads an earlier answer.
        String callbackId = "UPosPlugin" + web.pluginManager.calls.size();
        web.pluginManager.exec("UPosPlugin", action, callbackId, args);
        shadowOf(Looper.getMainLooper()).idle();
        return web.pluginManager.calls.get(callbackId);
    }

    @Test
    public void baseSysInfoTellsWhetherTheMasterControlAppIsThere() throws Exception {
        ShadowBuild.setManufacturer("UMS");
        ShadowBuild.setModel("A8");
        // Without the master-control package the answer is still a success, but with resultCode
        // -2; model and manufacturer echo the shadowed Build values set just above.
        CallbackContext answer = call("GetBaseSysInfo", "[{}]");
        assertTrue(answer.isOk());
        JSONObject info = new JSONObject(answer.getMessage());
        assertEquals(-2, info.getInt("resultCode"));
        assertEquals("A8", info.getString("model"));
        assertEquals("UMS", info.getString("manufacturer"));

        PackageInfo masterControl = new PackageInfo();
        masterControl.packageName = MASTER_CONTROL;
        // Installing a package that has only its name set is enough for the next query to report
        // 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(masterControl);
        assertEquals(0, new JSONObject(call("GetBaseSysInfo", "[{}]").getMessage()).getInt("resultCode"));
    }

    @Test
    public void cashBoxWithoutTheMasterControlsPayServiceIsAnsweredAtOnce() throws Exception {
        // With the bind to the pay service failing, the plugin answers at once with an ok result
        // that carries -2 and the failed-connection message.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PAY_SERVICE);
        CallbackContext answer = call("CallCashBox", "[{}]");
        assertTrue(answer.isOk());
        JSONObject refused = new JSONObject(answer.getMessage());
        assertEquals("system", refused.getString("appName"));
        assertEquals("cashbox", refused.getString("transId"));
        assertEquals(-2, refused.getInt("resultCode"));
        assertEquals("服务连接失败!", refused.getString("resultMsg"));
    }

    @Test
    public void callsWithoutArgumentsOrOfUnknownActionsAreRefused() {
        // An empty JSON array counts as missing arguments and goes to the error side, as does an
        // action the plugin does not know.
        CallbackContext noArgs = call("CallTrans", "[]");
        assertFalse(noArgs.isOk());
        assertEquals("需要传入至少1个参数!", noArgs.getMessage());
        CallbackContext unknown = call("Refund", "[{}]");
        assertFalse(unknown.isOk());
        assertEquals("不支持的调用功能", unknown.getMessage());
    }
}
