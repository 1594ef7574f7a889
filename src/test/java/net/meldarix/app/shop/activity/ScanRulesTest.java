/*
 * Checks ScanActivity's result rules by handing bitmaps to its scan views through Ordering.camera
 * and Ordering.picture instead of a real camera. Each test starts the screen with the extras a
 * caller sends, decodes a code, waits for the screen to finish and reads its result intent. That
 * intent carries the code under "result" together with the extras the caller passed in.
 */
package net.meldarix.app.shop.activity;

import static net.meldarix.app.shop.ordertask.Ordering.camera;
import static net.meldarix.app.shop.ordertask.Ordering.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.entity.Good;
import net.zxing.view.QRCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** J12's rules: nothing goes back without a code or with the camera off; the callers' extras come back. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    @Test
    public void noCodeOrCameraOffGivesNothingBackThenPayTypeReturns() throws Exception {
        // the checkout's pay-code scan
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra("title", "扫描付款码").putExtra("payType", 7);
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        ScanActivity scan = controller.get();
        assertEquals("扫描付款码", ((TextView) scan.findViewById(R.id.title).findViewById(R.id.tv_title_name)).getText().toString());

        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A blank white picture decodes to nothing, and the screen stays open.
        assertNull(camera(scan).decodePicture(blank));
        // While the activity is paused, the view decodes nothing even from a valid code, and no
        // result is set.
        controller.pause();
        assertNull(camera(scan).decodePicture(picture("134567890123456789")));
        assertFalse(scan.isFinishing());

        controller.resume();
        // After resume() the same picture decodes. The result is posted back, so the test waits
        // for the screen to finish.
        camera(scan).decodePicture(picture("134567890123456789"));
        Waits.until("the scan screen to close", scan::isFinishing);
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("134567890123456789", result.getStringExtra("result"));
        // A default of -1 would show here if payType were not copied back.
        assertEquals(7, result.getIntExtra("payType", -1));
    }

    @Test
    public void cartGoesBackWithTheCodeAndSunmiP1ScansWithItsOwnView() throws Exception {
        // The model is set before the screen is built, so the screen picks viewfinder_view_sunmi
        // and leaves the camera view off.
        ShadowBuild.setModel("SUNMIP1");
        List<Good> cart = new ArrayList<>();
        Good good = new Good();
        good.setId(3);
        cart.add(good);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra("goods", (Serializable) cart);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();

        assertNull("the zxing view's camera stays off", camera(scan).decodePicture(picture("6901234567892")));
        QRCodeView sunmi = scan.findViewById(R.id.viewfinder_view_sunmi);
        sunmi.decodePicture(picture("6901234567892"));
        Waits.until("the scan screen to close", scan::isFinishing);
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("6901234567892", result.getStringExtra("result"));
        // The list travels as a Serializable extra. The item's id 3 shows that the caller's cart
        // came back.
        List<Good> back = (List<Good>) result.getSerializableExtra("goods");
        assertEquals(3, back.get(0).getId());
    }
}
