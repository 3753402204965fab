/*
 * Checks that Clock.SYSTEM_CLOCK gives the same readings as the platform clocks and that its
 * handlers run messages on the given looper. Under Robolectric, SystemClock moves only when
 * advanced, so those readings are compared exactly. Wall and nano times keep running, so they are
 * compared within a tolerance.
 */
package media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    @Test
    public void systemClockTimesAndHandler() {
        Clock clock = Clock.SYSTEM_CLOCK;
        long wall = System.currentTimeMillis();
        long nanos = System.nanoTime();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(SystemClock.elapsedRealtime(), clock.elapsedRealtime());
        assertEquals(SystemClock.uptimeMillis(), clock.uptimeMillis());
        // 60e3 ms and 60e9 ns each allow one minute between the sample taken above and the clock's
        // reading.
        assertEquals(wall, clock.currentTimeMillis(), 60e3);
        assertEquals(nanos, clock.nanoTime(), 60e9);

        Looper main = Looper.getMainLooper();
        Object[] seen = new Object[2];
        HandlerWrapper handler = clock.createHandler(main, message -> {
            seen[0] = Looper.myLooper();
            seen[1] = message.what;
            return true;
        });
        assertSame(main, handler.getLooper());
        handler.sendEmptyMessage(7);
        // The main looper is paused under Robolectric, so the message runs only when it is idled
        // here; until then seen stays empty.
        shadowOf(main).idle();
        assertSame(main, seen[0]);
        assertEquals(7, seen[1]);
    }
}
