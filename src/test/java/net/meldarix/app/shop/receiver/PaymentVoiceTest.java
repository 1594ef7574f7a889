package net.meldarix.app.shop.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.util.SparseIntArray;

import com.renmenex.thor.soundpoolutils.SoundPoolUtils;

import net.meldarix.app.shop.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * J18: a payment notification that JPush delivers to the app started by MyApplication reaches
 * JPushShanDianReceiver, and the pay type's and the amount's tones play in order.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentVoiceTest {

    @Test
    public void wechatPaymentIsAnnouncedPrefixThenAmount() {
        // 12.5 reads 十二点五 with no leading "one"; a zero memberPrice leaves the WeChat prefix.
        assertEquals(Arrays.asList("wx_arrival_account", "unit_shi", "two", "point", "five", "yuan"),
                announced("{\"price\":12.5,\"memberPrice\":0,\"payTypeId\":3}", 6));
    }

    /** Delivers a notification with the given extras and waits until count tones have played (by raw name). */
    static List<String> announced(String extras, int count) {
        // The app's SoundPoolUtils singleton holds the pool, so its shadow records the tones the
        // receiver plays.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundPoolUtils.getInstance(), "mSoundPool"));
        // Clears earlier deliveries' tones, so only this payload's are returned.
        pool.clearPlayed();
        assertTrue("JPush started", JPushInterface.deliverNotification("收款", "到账", extras));
        // A live list: it grows while the tones are still being played.
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
        SparseIntArray idToRes = ReflectionHelpers.getField(pool, "idToRes");
        // The wait ends at count tones; any played later are not in the result.
        Waits.until("the tones", () -> played.size() >= count);
        List<String> names = new ArrayList<>();
        // The list is copied before iterating, since plays may still be added.
        for (ShadowSoundPool.Playback playback : new ArrayList<>(played)) {
            // Sound ids are mapped back to their raw resource names.
            names.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(idToRes.get(playback.soundId)));
        }
        return names;
    }
}
