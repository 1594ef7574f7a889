/*
 * Runs UpdateHelper against an OpenApiUpdateService that the shadow application binds for the
 * store's update action, with the store package installed at a version code the test picks. Before
 * each test the store publishes, under shopKey, a build one above the app's installed version
 * code, named 2.0. store.asked records which store call and arguments arrived, and the count of
 * unbound connections shows when each helper binding ends, so the tests see both the call variant
 * chosen for the store's version and the point where each binding is released.
 */
package com.garvanex.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dorsaza.appstore.OpenApiUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J64, SDK example: the app asks the terminal's app store (bound by the system) for its own update
 * through UpdateHelper, downloads it and follows the store's states.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final OpenApiUpdateService store = new OpenApiUpdateService(app);
    private final List<String> heard = new ArrayList<String>();
    private final UpdateListener listener = new UpdateListener() {
        @Override
        public void onCheckUpdateResult(int result, AppJson data) {
            heard.add("check " + result + " " + data.getData().optString("versionName"));
        }

        @Override
        public void onStateChanged(int state) {
            heard.add("state " + state);
        }

        @Override
        public void onProgress(int progress) {
            heard.add("progress " + progress);
        }
    };

    @Before
    public void storeOnTheTerminal() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.dorsaza.appstore.action.OPEN_API_UPDATE").setPackage("com.dorsaza.appstore"),
                new ComponentName("com.dorsaza.appstore", "OpenApiUpdateService"), store);
        // Publishing installed + 1 makes the store see a newer build whatever version code the
        // test package has, so the check answers 1 with version name 2.0.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        store.publish("shopKey", app.getPackageName(), installed + 1, "2.0");
    }

    /**
     * The store package's version code decides which store calls the helper makes; the tests use
     * 120 and 108.
     */
    private void storeVersion(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.dorsaza.appstore";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private int unbound() {
        // Unbinds are posted to the main looper, so counting before idling would report too few.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getUnboundServiceConnections().size();
    }

    @Test
    public void checkFindsTheNewVersionAndAutoInstallKeepsTheBindingUntilInstalled() throws Exception {
        storeVersion(120);
        UpdateHelper.checkUpdate(app, "shopKey", listener);
        // The check ends its own binding as soon as it is answered.
        assertEquals(1, unbound());
        assertEquals(Arrays.asList("check 1 2.0"), heard);

        UpdateHelper.download(app, "shopKey", "storeKey", true, listener);
        // With auto-install on, the download keeps its binding through progress and state 5; only
        // state 11 releases it, raising the count to two.
        assertEquals(1, unbound());
        store.progress("storeKey", 40);
        store.state("storeKey", 5);
        assertEquals(1, unbound());
        store.state("storeKey", 11);
        assertEquals(2, unbound());
        // A store at 120 got the _v2 calls, which add the app's package name ahead of the keys and
        // flag.
        assertEquals(Arrays.asList("checkUpdate_v2 " + app.getPackageName() + ", shopKey",
                "download_v2 " + app.getPackageName() + ", shopKey, storeKey, true"), store.asked);
        assertEquals(Arrays.asList("check 1 2.0", "progress 40", "state 5", "state 11"), heard);
    }

    @Test
    public void storesUpTo108TakeTheOlderCalls() throws Exception {
        // At 108 the older calls are used; checking otherKey, which was never published, gives -3
        // with an empty version name.
        storeVersion(108);
        UpdateHelper.checkUpdate(app, "otherKey", listener);
        UpdateHelper.download(app, "shopKey", "storeKey", false, listener);
        assertEquals(1, unbound());
        // Without auto-install the download's binding already ends at state 5.
        store.state("storeKey", 5);
        assertEquals(2, unbound());
        assertEquals(Arrays.asList("checkUpdate otherKey", "download storeKey, false"), store.asked);
        assertEquals(Arrays.asList("check -3 ", "state 5"), heard);
    }
}
