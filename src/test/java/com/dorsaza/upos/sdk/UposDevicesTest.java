/*
 * Runs the app-side device actions on shadowed devices: a camera scanner that opens a window
 * holding a preview surface, and a PIN pad and a modem that answer through binder-stub listeners.
 * Each callback becomes a string in heard, so the tests check both what arrived and in what order.
 * The scanner test depends on call order: startScan throws until deviceServiceLogin has run, and
 * initScanner comes before the scan that succeeds. The devices are driven through static hooks
 * such as presentCode, press, confirm and answer.
 */
package com.dorsaza.upos.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.sdk.scanner.OnScanListener;
import com.dorsaza.upos.sdk.scanner.ScannerManager;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding.CaptureHandler;
import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.dorsaza.upos.sdk.system.OnServiceStatusListener;
import com.dorsaza.upos.uapi.device.modem.DialParam;
import com.dorsaza.upos.uapi.device.modem.Modem;
import com.dorsaza.upos.uapi.device.modem.OnDialListener$Stub;
import com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener$Stub;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J66, SDK example: the app's side of the UPOS device actions (camera scanner, PIN pad, modem) on the
 * terminal's devices; card reading is in action/cardslot/ReadCardActionTest.
 */
@RunWith(RobolectricTestRunner.class)
public class UposDevicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();

    /**
     * Scan results and window changes are posted to the main looper and reach the test only after
     * this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks one level into each root view the shadow window manager holds and returns the first
     * SurfaceView child; views that are not ViewGroups are skipped by the loop condition. Null
     * means no such window is left, which is how the test tells the scanner window was closed.
     */
    private SurfaceView preview() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i) instanceof SurfaceView) {
                    return (SurfaceView) ((ViewGroup) view).getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void cameraScannerGivesTheCodeItSeesOrTimesOutOnceLoggedIn() throws Exception {
        OnScanListener listener = new OnScanListener() {
            @Override
            public void onScanResult(int retcode, byte[] data) {
                heard.add(retcode + " " + (data == null ? null : new String(data)));
            }
        };
        ScannerManager scanner = new ScannerManager();
        scanner.initContext(app);
        // With no main action set, startScan throws SdkException, which the catch below expects;
        // the later login is what lets the same call succeed.
        ServiceLocator.setMainAction(null);
        try {
            scanner.startScan(10, listener);
            fail("scanning before the device-service login");
        } catch (SdkException expected) {
        }
        BaseSystemManager.getInstance().deviceServiceLogin(app, null, "shop", new OnServiceStatusListener() {
            @Override
            public void onStatus(int status) {
            }
        });
        scanner.initScanner(new Bundle());
        scanner.startScan(10, listener);
        idle();
        SurfaceView preview = preview();
        // the camera's preview surface comes up
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            // Iterating a copy keeps the loop valid if a callback adds or removes holder callbacks
            // while it runs.
            callback.surfaceCreated(preview.getHolder());
        }
        // presentCode returns true while a scan is waiting; its result, retcode 0 with the code's
        // bytes, is delivered after the next idle, and the window closes with it.
        assertTrue(CaptureHandler.presentCode("6901234567892"));
        idle();
        assertEquals(Arrays.asList("0 6901234567892"), heard);
        assertNull("the scanner window is closed", preview());

        // A two-second scan: idling past two seconds with no code shown gives retcode -3 with null
        // data, and presentCode afterwards finds no waiting scan and returns false.
        scanner.startScan(2, listener);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("0 6901234567892", "-3 null"), heard);
        assertFalse(CaptureHandler.presentCode("late"));
    }

    @Test
    public void pinPadAndModemAnswerThroughTheirBinderCallbacks() throws Exception {
        // Each pressed digit reaches onSendKey as '*', never as itself; the digits only come back
        // in onInputResult after confirm.
        PinPad.get().startPinInput(new OnPinPadInputListener$Stub() {
            @Override
            public void onInputResult(int result, byte[] data) {
                heard.add("pin " + result + " " + (data == null ? null : new String(data)));
            }

            @Override
            public void onSendKey(byte key) {
                heard.add("key " + (char) key);
            }
        });
        for (char digit : "1234".toCharArray()) {
            PinPad.press(digit);
        }
        PinPad.confirm();
        // Once confirm has ended the input, a further press is refused and adds nothing to heard.
        assertFalse(PinPad.press('5'));
        assertEquals(Arrays.asList("key *", "key *", "key *", "key *", "pin 0 1234"), heard);

        // Every field except extensionNumber is set, so the later check shows each set value
        // reached the modem and the unset one stayed null.
        DialParam dial = new DialParam();
        dial.phoneNumber = "95516";
        dial.outsideLineNumber = "9";
        dial.detectDialTone = true;
        dial.dialMode = "DTMF";
        dial.timeout = 60;
        dial.redialTimes = 3;
        Modem.get().connect(dial, new OnDialListener$Stub() {
            @Override
            public void onConnectResult(int status) {
                heard.add("dial " + status);
            }
        });
        // dialed keeps the parameters each connect received, in call order; the first entry is the
        // one sent here.
        DialParam read = Modem.get().dialed.get(0);
        assertEquals(Arrays.asList("95516", "9", null, true, "DTMF", 60, 3), Arrays.<Object>asList(read.phoneNumber,
                read.outsideLineNumber, read.extensionNumber, read.detectDialTone, read.dialMode, read.timeout, read.redialTimes));
        // answer(0) returns true here and passes status 0 to onConnectResult, seen as the last
        // entry in heard.
        assertTrue(Modem.answer(0));
        assertEquals("dial 0", heard.get(heard.size() - 1));
    }
}
