import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts First in MicroEmulator's headless host, once per JVM, and drives it with the key codes of
 * MicroEmulator's default device. The game keeps its state in statics, which the tests read.
 */
final class Emulator {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int MENU = 1, GAMEPLAY = 2;

    static GameCanvas start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "First"});
        waitUntil(() -> First.instance != null && display() != null && display().getCurrent() instanceof GameCanvas);
        return (GameCanvas) display().getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(First.instance).getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    /** Holds a direction key until the player starts a step, or for a few frames if he can't. */
    static void step(int key) throws Exception {
        display().keyPressed(key);
        long end = System.currentTimeMillis() + 150;
        while (!Player2.moving && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        display().keyReleased(key);
        waitUntil(() -> !Player2.moving);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    static Object get(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int state() throws Exception {
        return (Integer) get(GameCanvas.class, null, "gameState");
    }

    /** Waits for the screen asked for to be loaded. */
    static void waitForState(int state) throws Exception {
        waitUntil(() -> state() == state && !GameCanvas.transitioning && !GameCanvas.switchPending);
    }

    /** Presses a key that (re)loads a level and waits until the new level stands. */
    static void pressAndLoad(int key) throws Exception {
        short[] before = Level.tileIds;
        press(key);
        waitUntil(() -> Level.tileIds != null && Level.tileIds != before && !GameCanvas.transitioning);
    }

    static boolean paused() throws Exception {
        return (Boolean) get(GameCanvas.class, null, "paused");
    }

    /** From a level: pause, then Yes on "Exit on Main Menu?". */
    static void leaveLevel() throws Exception {
        if (!paused()) {
            press(LEFT_SOFT);
            waitUntil(Emulator::paused);
        }
        press(LEFT_SOFT);
        waitForState(MENU);
    }

    static int selected() throws Exception {
        return (Integer) get(MenuScreen.class, null, "selected");
    }

    /** Moves the menu selection down to the item and selects it. */
    static void choose(int item) throws Exception {
        for (int selected = selected(); selected != item; selected = selected()) {
            int before = selected;
            press(DOWN);
            waitUntil(() -> selected() != before);
        }
        pressAndLoad(SELECT);
    }
}
