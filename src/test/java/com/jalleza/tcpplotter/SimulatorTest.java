/*
 * Checks the position simulator by driving the main looper in virtual time. The simulator's
 * delegate is wrapped in a dynamic proxy that counts every call and forwards it to the app's
 * delegate, so fixes can be counted while still reaching DataScreenCache; the original delegate
 * and the shared settings are put back at the end.
 */
package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SimulatorTest {

    @Test
    public void switchStartsFixesEastAtSpeedUntilStoppedOrExit() {
        DataScreen screen = Robolectric.buildActivity(DataScreen.class).setup().get();
        DataModelMgr model = DataModelMgr.getInstance();
        DataScreenCache cache = DataScreenCache.getInstance();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        model.setBooleanValue(DataModelMgr.E_DT_SIM, false);
        model.setBooleanValue(DataModelMgr.E_DT_X_TIME, false);
        model.setBooleanValue(DataModelMgr.E_DT_X_GEOG, true);
        model.setStringValue(DataModelMgr.E_DT_SIM_SPEED, "10.0");
        // Emptying the cache lets the first simulated fix set the origin, so its X is 0.
        cache.clear();
        // Count the fixes on their way to the app's DataScreenCache.
        PositionSimulator sim = PositionSimulator.getInstance();
        PositionInputDelegate app = sim.delegate;
        int[] fixes = {0};
        sim.delegate = (PositionInputDelegate) Proxy.newProxyInstance(PositionInputDelegate.class.getClassLoader(),
                new Class<?>[]{PositionInputDelegate.class}, (p, m, a) -> { fixes[0]++; return m.invoke(app, a); });

        model.setBooleanValue(DataModelMgr.E_DT_SIM, true); // Settings > Input > Simulator
        sim.start(); // a second start runs no second simulator
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(screen.getString(R.string.simulator), cache.lastName);
        assertEquals(0.0, cache.getLastCoordinate().x, 1e-6);
        looper.idleFor(Duration.ofSeconds(5));
        // Six fixes after six seconds in all, and at speed 10 for the five seconds after the first
        // fix, X has reached 50 m.
        assertEquals(6, fixes[0]);
        assertEquals(50.0, cache.getLastCoordinate().x, 0.5);

        model.setStringValue(DataModelMgr.E_DT_SIM_SPEED, "0");
        looper.idleFor(Duration.ofSeconds(2));
        // At speed 0 fixes keep coming, one per second, but the position no longer moves.
        assertEquals(8, fixes[0]);
        assertEquals(50.0, cache.getLastCoordinate().x, 0.5);

        model.setBooleanValue(DataModelMgr.E_DT_SIM, false);
        looper.idleFor(Duration.ofSeconds(3));
        // Turning the switch off stops the fixes.
        assertEquals(8, fixes[0]);

        model.setBooleanValue(DataModelMgr.E_DT_SIM, true);
        shadowOf(screen).clickMenuItem(R.id.exit);
        looper.idleFor(Duration.ofSeconds(3));
        // Exit stops a running simulator even with the switch still on.
        assertEquals(8, fixes[0]);

        // Leave the shared settings as the other tests expect them.
        model.setBooleanValue(DataModelMgr.E_DT_SIM, false);
        model.setBooleanValue(DataModelMgr.E_DT_X_GEOG, false);
        model.setBooleanValue(DataModelMgr.E_DT_X_TIME, true);
        model.setStringValue(DataModelMgr.E_DT_SIM_SPEED, "1.0");
        sim.delegate = app;
    }
}
