/*
 * Tests the tap counting of InspectorTrigger: the fifth tap in a quick run returns true and starts
 * the count again, and a pause of 600 ms between taps also starts it again.
 */
package app.inspector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InspectorTriggerTest {

    /**
     * Returns only the result of the last tap, so a true from an earlier tap goes unseen; a count
     * of 0 gives false.
     */
    private static boolean taps(InspectorTrigger trigger, int count) {
        boolean opened = false;
        for (int i = 0; i < count; i++) {
            opened = trigger.registerTap();
        }
        return opened;
    }

    @Test
    public void onlyTheFifthQuickTapOpensAndTheCountStartsAgain() {
        InspectorTrigger trigger = new InspectorTrigger();
        assertFalse(taps(trigger, 4));
        assertTrue(trigger.registerTap());
        assertFalse(taps(trigger, 4));
        assertTrue(trigger.registerTap());
        trigger.cancelResetTimer();
    }

    @Test
    public void aPauseBetweenTapsStartsTheCountAgain() throws InterruptedException {
        InspectorTrigger trigger = new InspectorTrigger();
        taps(trigger, 4);
        Thread.sleep(600);
        assertFalse(taps(trigger, 4));
        assertTrue(trigger.registerTap());
    }
}
