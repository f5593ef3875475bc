/*
 * Checks level play on one shared emulator with sound declined at the start prompt. Each test
 * reaches the menu through leaveLevel if needed, then picks item 1, so it begins at the start of
 * level 1. The tests watch the game's statics: Level.tileIds marks each cell's occupant, 1000 for
 * the player and 1001 + i for monster i. Some tests write into these statics or into the "items"
 * record store to set up a case, then check what the game loads, saves or shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test starts on a fresh level 1, reached by Reset Game. Map 1 is 16 x 14 cells: the player
 * starts at (1, 1) beside its two items at (2, 1) and (3, 1), and its monster starts at (14, 12).
 */
public class GameplayTest {
    /**
     * Cells are 24 pixels square, and flat arrays are indexed y * WIDTH + x, so the player's start
     * (1, 1) is index WIDTH + 1 = 17.
     */
    private static final int WIDTH = 16, HEIGHT = 14;
    private static GameCanvas canvas;

    @BeforeClass
    public static void startWithoutSound() throws Exception {
        // The canvas is taken once and reused by every test, including the painter thread in the
        // last one.
        canvas = Emulator.start();
        // RIGHT_SOFT at the prompt declines sound; the null musicTask checks later depend on this
        // choice.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForState(Emulator.MENU);
    }

    @Before
    public void resetGame() throws Exception {
        // A test may end inside a level or on the menu; leaving first means choose always starts
        // from the menu.
        if (Emulator.state() == Emulator.GAMEPLAY) {
            Emulator.leaveLevel();
        }
        Emulator.choose(1);
    }

    private static int savedLevel() throws Exception {
        // Record 1 of "items" begins with the saved level as a big-endian int.
        byte[] record = RecordStore.openRecordStore("items", false).getRecord(1);
        return new DataInputStream(new ByteArrayInputStream(record)).readInt();
    }

    /** Writes the level into the store as an earlier run would have. */
    private static void saveLevel(int level) throws Exception {
        // The bytes {0, 0, 0, level} read back through readInt as level itself.
        RecordStore.openRecordStore("items", false).setRecord(1, new byte[] {0, 0, 0, (byte) level}, 0, 4);
    }

    private static void assertAtStart(int level) {
        assertEquals(level, GameCanvas.levelIndex);
        assertEquals(0, ItemCounter.count);
        assertEquals(1, Player2.cellX);
        assertEquals(1, Player2.cellY);
        // The player's start cell carries the player's mark 1000.
        assertEquals(1000, Level.tileIds[WIDTH + 1]);
        assertFalse(GameCanvas.inputLocked);
    }

    private static void completeLevelOne() throws Exception {
        // Two steps right walk onto the two items at (2, 1) and (3, 1), which completes map 1.
        Emulator.step(Emulator.RIGHT);
        Emulator.step(Emulator.RIGHT);
        assertTrue(GameCanvas.levelCompleteShown);
    }

    @Test
    public void resetGameSavesAndStartsLevelOne() throws Exception {
        // A saved level of 5 must be overwritten with 1 by Reset Game.
        saveLevel(5);
        Emulator.leaveLevel();
        Emulator.choose(1);
        assertEquals(1, savedLevel());
        assertAtStart(1);
        assertEquals(2, ItemCounter.total);
        assertEquals(1, Monsters.count);
    }

    @Test
    public void playLoadsTheSavedLevelWithItsMonstersOnTheirSpawns() throws Exception {
        // Play, item 0, must load whatever level is saved, here 3.
        saveLevel(3);
        Emulator.leaveLevel();
        Emulator.choose(0);
        assertAtStart(3);
        assertEquals(4, ItemCounter.total);
        assertEquals(4, Monsters.count);
        // Three ints of header take 12 bytes, then two layers of 16 x 14 = 224 bytes each: 460
        // bytes in all.
        byte[] map = new byte[12 + 2 * WIDTH * HEIGHT];
        try (InputStream in = getClass().getResourceAsStream("/Levels/Map 3")) {
            new DataInputStream(in).readFully(map);
        }
        for (int i = 0; i < Monsters.count; i++) {
            // a monster stands one row below its marker (1) in the second layer
            assertEquals(1, map[12 + WIDTH * HEIGHT + (Monsters.tileY[i] - 1) * WIDTH + Monsters.tileX[i]]);
            assertEquals(1001 + i, Level.tileIds[Monsters.tileY[i] * WIDTH + Monsters.tileX[i]]);
        }
        // Loading a level leaves musicTask null because sound was declined.
        assertNull(Emulator.get(GameCanvas.class, canvas, "musicTask"));
    }

    @Test
    public void movesOneCellWallsBlockAndTheCameraFollowsWithinTheMap() throws Exception {
        // From (1, 1), steps left and up are refused, so position and camera stay unchanged.
        Emulator.step(Emulator.LEFT);
        Emulator.step(Emulator.UP);
        assertEquals(1, Player2.cellX);
        assertEquals(1, Player2.cellY);
        assertEquals(0, Level.cameraY);

        Emulator.step(Emulator.DOWN);
        assertEquals(2, Player2.cellY);
        // Row 2 is at pixel 2 * 24 = 48.
        assertEquals(48, Player2.pixelY);
        // The cell the player left loses its mark.
        assertEquals(0, Level.tileIds[WIDTH + 1]);
        while (Player2.cellY < 6) {
            Emulator.step(Emulator.DOWN);
        }
        // At row 6 the camera centres the player's cell, whose middle is 6 * 24 + 12 = 156 pixels
        // down the map.
        assertEquals(-(6 * 24 + 12 - GameCanvas.screenHeight / 2), Level.cameraY);
        assertEquals(Player2.pixelY + Level.cameraY, Player2.legsSprite.getY());
        while (Player2.cellY < HEIGHT - 2) {
            Emulator.step(Emulator.DOWN);
        }
        // Row HEIGHT - 2 = 12 is the lowest reachable row, so this step is refused.
        Emulator.step(Emulator.DOWN);
        assertEquals(HEIGHT - 2, Player2.cellY);
        // The camera stops so the map's bottom edge, 14 * 24 = 336 pixels down, meets the screen's
        // bottom.
        assertEquals(GameCanvas.screenHeight - HEIGHT * 24, Level.cameraY);
    }

    @Test
    public void collectingTheLastItemCompletesTheLevelAndStopsMovement() throws Exception {
        Emulator.step(Emulator.RIGHT);
        assertEquals(1, ItemCounter.count);
        // A taken item's ground cell becomes 1.
        assertEquals(1, Level.groundLayer.getCell(2, 1));
        assertEquals(2, Player2.cellX);
        assertFalse(GameCanvas.levelCompleteShown);

        Emulator.step(Emulator.RIGHT);
        assertEquals(2, ItemCounter.count);
        assertEquals(1, Level.groundLayer.getCell(3, 1));
        assertTrue(GameCanvas.levelCompleteShown);
        assertTrue(GameCanvas.inputLocked);
        // The item at (3, 1) has been taken while the player stays at (2, 1), and with input
        // locked this DOWN leaves him there.
        Emulator.step(Emulator.DOWN);
        assertEquals(2, Player2.cellX);
        assertEquals(1, Player2.cellY);
    }

    @Test
    public void nextLevelIsSavedAndLoadedUpToLevelEight() throws Exception {
        completeLevelOne();
        // '5' on the completion dialog loads and saves the next level.
        Emulator.pressAndLoad('5');
        assertEquals(2, savedLevel());
        assertAtStart(2);
        assertEquals(3, Monsters.count);
        assertFalse(GameCanvas.levelCompleteShown);

        Emulator.leaveLevel();
        Emulator.choose(1);
        // Map 1 is still loaded, so completeLevelOne still works, but the game now counts it as
        // level 8.
        GameCanvas.levelIndex = 8;
        completeLevelOne();
        // From level 8, RIGHT_SOFT reloads and saves 8 rather than moving to 9.
        Emulator.pressAndLoad(Emulator.RIGHT_SOFT);
        assertEquals(8, savedLevel());
        assertAtStart(8);
        assertEquals(18, Monsters.count);
    }

    @Test
    public void walkingIntoAMonsterIsCaughtAndRetryRestartsTheLevel() throws Exception {
        // a monster stands on the item at (2, 1): the refused step takes no item
        int item = Level.groundLayer.getCell(2, 1);
        // Index WIDTH + 2 = 18 is (2, 1); marking it 1001 puts monster 0 there.
        Level.tileIds[WIDTH + 2] = 1001;
        Emulator.step(Emulator.RIGHT);
        assertTrue(GameCanvas.caughtShown);
        assertTrue(GameCanvas.inputLocked);
        assertEquals(1, Player2.cellX);
        assertEquals(item, Level.groundLayer.getCell(2, 1));
        assertEquals(0, ItemCounter.count);

        // pausing and resuming leaves the dialog and the lock in place
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil(Emulator::paused);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil(() -> !Emulator.paused());
        assertTrue(GameCanvas.caughtShown);
        assertTrue(GameCanvas.inputLocked);

        // SELECT on the caught dialog reloads level 1 from its start.
        Emulator.pressAndLoad(Emulator.SELECT);
        assertFalse(GameCanvas.caughtShown);
        assertAtStart(1);
    }

    @Test
    public void monstersTurnWhenBlockedAndCatchThePlayer() throws Exception {
        // monster 0 starts facing down at a wall, so it must turn left or up
        Emulator.waitUntil(() -> Monsters.pixelX[0] != 14 * 24 || Monsters.pixelY[0] != 12 * 24);
        // Neither coordinate grows, so it went left or up.
        assertTrue(Monsters.pixelX[0] <= 14 * 24 && Monsters.pixelY[0] <= 12 * 24);

        // every free cell is marked as the player's: the monster's next step reaches him
        for (int i = 0; i < Level.tileIds.length; i++) {
            // Monster marks are 1001 and up, so they are never overwritten here.
            if (Level.tileIds[i] < 51) {
                Level.tileIds[i] = 1000;
            }
        }
        Emulator.waitUntil(() -> GameCanvas.caughtShown);
        assertTrue(GameCanvas.inputLocked);
        // RIGHT_SOFT on the caught dialog also restarts level 1.
        Emulator.pressAndLoad(Emulator.RIGHT_SOFT);
        assertAtStart(1);
    }

    @Test
    public void pauseFreezesThePlayAndYesReturnsToTheMenu() throws Exception {
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil(Emulator::paused);
        assertTrue(GameCanvas.inputLocked);
        // Monster positions are copied so any movement during the pause would show.
        int[] monsterX = Monsters.pixelX.clone();
        // A step attempt while paused must not move the player.
        Emulator.step(Emulator.DOWN);
        Thread.sleep(300);
        assertArrayEquals(monsterX, Monsters.pixelX);
        assertEquals(1, Player2.cellY);

        // RIGHT_SOFT resumes play and unlocks input.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil(() -> !GameCanvas.inputLocked);
        Emulator.step(Emulator.DOWN);
        assertEquals(2, Player2.cellY);

        Emulator.press(Emulator.LEFT_SOFT);
        // The first LEFT_SOFT pauses; the second answers yes to the exit question.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForState(Emulator.MENU);
        // Reset Game in resetGame saved level 1, so Play loads level 1.
        Emulator.choose(0);
        assertAtStart(1);
    }

    /** The host prints what paint throws; it paints without pause while levels are left and loaded. */
    @Test
    public void paintDuringLevelChangesThrowsNothing() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Autoflush makes each printed line land in the buffer at once.
        System.setErr(new PrintStream(printed, true));
        AtomicBoolean changing = new AtomicBoolean(true);
        // The thread repaints in a tight loop so painting overlaps the level being left and the
        // next being loaded.
        Thread painter = new Thread(() -> {
            while (changing.get()) {
                canvas.repaint();
                canvas.serviceRepaints();
            }
        });
        painter.start();
        try {
            Emulator.leaveLevel();
            Emulator.choose(0);
        } finally {
            changing.set(false);
            painter.join();
            System.setErr(err);
        }
        // Anything printed to System.err during the change fails the test.
        assertEquals("", printed.toString());
    }
}
