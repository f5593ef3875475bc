/*
 * Checks menu navigation: declining sound at the prompt opens the menu with no music task, and the
 * selection wraps in both directions, '8' moving it down and '2' moving it up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MenuTest {

    private static void move(int key, int expected) throws Exception {
        // Each move waits for the expected index, failing if waitUntil's ten seconds run out.
        Emulator.press(key);
        Emulator.waitUntil(() -> Emulator.selected() == expected);
    }

    @Test
    public void noOpensTheMenuWhoseSelectionWrapsBothWays() throws Exception {
        GameCanvas canvas = Emulator.start();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(Emulator.MENU);
        assertNull(Emulator.get(GameCanvas.class, canvas, "musicTask"));

        // UP goes to index 2 and DOWN from 2 goes to 0, so the selection wraps at both ends.
        move(Emulator.UP, 2);
        move(Emulator.DOWN, 0);
        move('8', 1);
        move('8', 2);
        move(Emulator.DOWN, 0);
        move('2', 2);
        assertEquals(Emulator.MENU, Emulator.state());
    }
}
