/*
 * Drives MasterInterfaceHelper against a DoUpdateService that the shadow application binds for the
 * do_update intent, and turns every state and message the helper passes to its UpdateListener into
 * one string in heard. One test runs three rounds in order on the same app: an update whose states
 * come from the service, a service switched to its unsupported answer, and an action declared
 * unbindable so the bind fails. heard is cleared between rounds, so each assertion sees only its
 * own round.
 */
package com.dorsaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorsaza.tss.mastercontrol.DoUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J64, SDK example: the app has the terminal's master-control app (bound by the system) update it
 * through MasterInterfaceHelper and hears each state with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterInterfaceHelperTest {

    /**
     * The shadow routes the bind by this action plus the package, and the last round declares this
     * same action unbindable.
     */
    private static final String ACTION = "com.dorsaza.tss.mastercontrol.do_update";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();
    private final UpdateListener listener = new UpdateListener() {
        @Override
        public void onState(int state, String description) {
            // Joining state and message with one space gives whole entries such as "3 开始更新" that
            // the assertions compare exactly.
            heard.add(state + " " + description);
        }
    };

    private void update() {
        new MasterInterfaceHelper().update(app, listener);
        // The shadow delivers the connection through the main looper, so idling it lets
        // onServiceConnected and the helper's request run before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateReportsItsStatesAndEndsTheBindingWhenDone() throws Exception {
        DoUpdateService masterControl = new DoUpdateService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage("com.dorsaza.tss.mastercontrol"),
                new ComponentName("com.dorsaza.tss.mastercontrol", "DoUpdateService"), masterControl);
        update();
        // asked counts the requests that reached the service, so one update must arrive exactly
        // once.
        assertEquals(1, masterControl.asked);
        masterControl.state(3);
        masterControl.state(4);
        // the unbind after "done" is no lost connection
        shadowOf(Looper.getMainLooper()).idle();
        // A count of one shows the helper unbinds once, after the final state; no unbind or a
        // second one would fail here.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(Arrays.asList("3 开始更新", "4 更新完成"), heard);

        heard.clear();
        // The same service instance now answers unsupported, and the next round reports only -3
        // with its message.
        masterControl.unsupported();
        update();
        assertEquals(Arrays.asList("-3 暂不支持此接口"), heard);

        heard.clear();
        // From here the bind to this action fails, so the helper itself reports -1 without
        // reaching the service.
        shadowOf(app).declareActionUnbindable(ACTION);
        update();
        assertEquals(Arrays.asList("-1 服务连接失败!"), heard);
    }
}
