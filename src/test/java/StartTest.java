/*
 * Checks the first screen after start: the display is in full-screen mode, and the canvas has the
 * device's full width and height. After 200 ms with no key pressed, the game is still in state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.DeviceDisplay;

public class StartTest {

    @Test
    public void startShowsTheSoundPromptFullScreen() throws Exception {
        GameCanvas canvas = Emulator.start();
        DeviceDisplay device = DeviceFactory.getDevice().getDeviceDisplay();
        assertTrue(Emulator.display().isFullScreenMode());
        assertEquals(device.getFullWidth(), canvas.getWidth());
        assertEquals(device.getFullHeight(), canvas.getHeight());
        // The pause gives the game time to leave state 0 on its own; the assertion shows it does
        // not.
        Thread.sleep(200);
        assertEquals(0, Emulator.state());
    }
}
