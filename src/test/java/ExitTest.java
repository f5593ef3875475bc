/*
 * Checks that the menu can end the MIDlet: from the menu the test moves down twice, presses '5'
 * and waits until the host's current MIDlet is no longer a First.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitOnTheMenuEndsTheMidlet() throws Exception {
        Emulator.start();
        // Before the exit, the host reports First's instance as its running MIDlet.
        assertSame(First.instance, MIDletBridge.getCurrentMIDlet());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(Emulator.MENU);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press('5');
        Emulator.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof First));
    }
}
