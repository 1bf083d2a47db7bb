package com.jalleza.tcpplotter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The start, not a test: Robolectric plays the host. It builds DataScreen, runs the main looper in
 * step with real time for run.seconds seconds, prints every toast shown since its last look, each tenth of a second, and leaves through menu Exit.
 * Run it with: mvn -q test -Dtest=RunApp -Drun.seconds=120
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        long seconds = Long.parseLong(System.getProperty("run.seconds", "60"));
        DataScreen screen = Robolectric.buildActivity(DataScreen.class).setup().get();
        System.out.println("TCP Plotter running for " + seconds + " s; send data to port "
                + DataModelMgr.getInstance().getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT));
        int shown = 0;
        long end = System.currentTimeMillis() + seconds * 1000, last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            while (shown < toasts.size())
                System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(shown++)), "text"));
        }
        shadowOf(screen).clickMenuItem(R.id.exit);
        System.out.println("Exit: " + (screen.isFinishing() ? "screen closed" : "screen still open"));
    }
}
