/*
 * Checks the music as the screens change, accepting sound with LEFT_SOFT at the prompt. The menu's
 * task plays track 0, a level's task plays track 1, and leaving the level plays track 0 again.
 * Each time, the previous task ends up finished with its player released. The task and its player
 * are read by reflection from private fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
    private static GameCanvas canvas;

    private static MusicPlayer task() throws Exception {
        return (MusicPlayer) Emulator.get(GameCanvas.class, canvas, "musicTask");
    }

    private static Player player(MusicPlayer task) throws Exception {
        return (Player) Emulator.get(MusicPlayer.class, task, "player");
    }

    /** Waits for the screen's task to play its track, looping. */
    private static MusicPlayer playing(int track) throws Exception {
        // The task is fetched anew on every poll because each screen change may install a
        // different one; STARTED means playback is running.
        Emulator.waitUntil(() -> task() != null && player(task()) != null && player(task()).getState() == Player.STARTED);
        MusicPlayer task = task();
        assertEquals(track, Emulator.get(MusicPlayer.class, task, "track"));
        return task;
    }

    private static void assertStopped(MusicPlayer task) throws Exception {
        // finished is already set when the next track plays, while the player is released later,
        // so the check waits for null.
        assertTrue(task.finished);
        Emulator.waitUntil(() -> player(task) == null);
    }

    @Test
    public void yesPlaysTheMenuTrackThenTheLevelTrackAndBack() throws Exception {
        canvas = Emulator.start();
        // At the prompt, before sound is chosen, there is no music task.
        assertNull(task());
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForState(Emulator.MENU);
        MusicPlayer menu = playing(0);

        Emulator.choose(0);
        MusicPlayer level = playing(1);
        assertStopped(menu);

        Emulator.leaveLevel();
        playing(0);
        assertStopped(level);
    }
}
