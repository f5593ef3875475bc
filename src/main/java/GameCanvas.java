import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game loop and canvas. State runs 0 splash, then 1 menu, then 2 gameplay. All state is static and
 * shared with the helper classes, and the loop thread and the paint and key callbacks all read and
 * write it.
 */
public final class GameCanvas extends Canvas implements Runnable {

    // Rendering/display state
    static int screenWidth;        // Cached canvas width in pixels
    static int screenHeight;       // Cached canvas height in pixels
    private static int gameState;  // 0: splash, 1: main menu, 2: gameplay
    /**
     * Read only when leaving gameplay: 1 returns to the menu and 2 reloads a level. Leaving the
     * menu always goes to gameplay.
     */
    private static int nextGameState;
    static int levelIndex;         // Current level (1-based)
    private static int musicTrack; // 0: menu, 1: level (passed to the music player)

    // Input flags
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyUp;
    static boolean keyDown;

    // Flow control flags
    static boolean transitioning;       // Loading/transition in progress (freeze updates during draw)
    static boolean switchPending;       // Request to transition to another game state
    static boolean loadSavePending;     // Request to reload save data
    static boolean inputLocked;         // Block movement when caught or dialog shown
    static boolean caughtShown;         // "You Caught!" dialog visible
    static boolean levelCompleteShown;  // "Level Complete!" dialog visible
    private static boolean paused;      // In-level pause menu

    // Thread/music gating flags
    static boolean musicEnabled;        // Sound chosen on the prompt: music tasks can begin
    static boolean musicPending;        // A MusicPlayer task should be started

    // Music worker
    private MusicPlayer musicTask;      // Background music task

    // Main loop
    private volatile Thread gameThread; // Game loop thread
    private LevelReader levelReader;    // Level loader
    private int keyCode;                // Last key code captured in keyPressed()
    private boolean running;            // Loop flag

    /**
     * Each frame updates, repaints, sleeps, then handles requests raised during the frame. This
     * order means a switch asked for by a key press is applied after the current frame is drawn.
     */
    public final void run() {
        final int TARGET_FPS = 30;
        // Integer division gives 33 ms per frame, so the real rate is about 30.3 fps. A frame
        // longer than 33 ms skips the sleep entirely.
        final long OPTIMAL_TIME = 1000 / TARGET_FPS;
        long start, elapsed;
        int i;

        while (running) {
            start = System.currentTimeMillis();

            // Update logic unless transitioning/blocked
            if (!transitioning) {
                // Nothing in gameplay updates while inputLocked is set, so enemies also freeze
                // while paused or while a dialog is shown.
                if (gameState == 2 && !inputLocked) {
                    // Input and movement updates
                    if (!Player2.moving)
                        Player2.handleInput();
                    if (Player2.moving)
                        Player2.move(Player2.direction);

                    // Update all active enemies
                    for (i = 0; i < Monsters.count; i++) {
                        // Only enemies with a positive active value move, but paint still draws
                        // every enemy below Monsters.count.
                        if (Monsters.active[i] > 0) {
                            Monsters.move(i);
                        }
                    }
                } else if (gameState == 1) {
                    // Menu background animation
                    MenuScreen.scroll();
                }
            }

            // Repaint every iteration (paint gated by flags)
            this.repaint();

            // Simple frame pacing
            elapsed = System.currentTimeMillis() - start;
            if (elapsed < OPTIMAL_TIME) {
                try {
                    Thread.sleep(OPTIMAL_TIME - elapsed);
                } catch (InterruptedException e) {
                    System.out.println(e.toString());
                }
            }

            // Handle pending data load request
            if (loadSavePending) {
                // This runs after the sleep, so at least one repaint shows the loader first.
                SaveData.load();
                loadSavePending = false;
            }

            // Handle state transition request (unload current state assets)
            if (switchPending) {
                // Paint draws only the loader from here on, and a paint already under way ends
                // before the layer, tile and HUD references are dropped. They are dropped before
                // System.gc() so the level's memory can be reclaimed before the next load.
                transitioning = true; // will trigger loading path below
                this.serviceRepaints();
                if (gameState == 2) {
                    // Leaving gameplay — free level/assets
                    Player2.releaseSprites();
                    Monsters.release();
                    Level.groundLayer = null;
                    Level.upperLayer = null;
                    Level.tileIds = null;
                    MenuScreen.homeImage = null;
                    MenuScreen.iconImage = null;
                    MenuScreen.playImage = null;
                    System.gc();
                    gameState = nextGameState;
                } else if (gameState == 1) {
                    // Leaving menu — free menu assets
                    MenuScreen.releaseImages();
                    System.gc();
                    gameState = 2;
                }
                // The loading block below runs in this same iteration. switchPending is cleared so
                // the switch happens only once.
                switchPending = false;
            }

            // Coming from splash, the first transition always lands on the menu.
            if (transitioning) {
                // First transition from splash (0) to menu (1)
                if (gameState == 0)
                    gameState = 1;

                if (gameState == 1) {
                    // Loading main menu assets
                    musicTrack = 0;
                    // A music task for the new track starts once musicEnabled allows it.
                    musicPending = true;

                    try {
                        MenuScreen.tileSheet = Image.createImage("/Graphics/m0.png");
                        MenuScreen.logoImage = Image.createImage("/Graphics/logo.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    MenuScreen.buildBackground(screenWidth, screenHeight);
                } else if (gameState == 2) {
                    // Loading gameplay assets and level
                    musicTrack = 1;
                    musicPending = true;

                    // A level index of 0 or less falls back to 1, because it names the map
                    // resource.
                    if (levelIndex <= 0)
                        levelIndex = 1;

                    // Counters, player position, camera and dialog flags are reset on every load,
                    // so a restart or a new level starts clean.
                    ItemCounter.count = 0;
                    ItemCounter.total = 0;

                    Player2.cellX = 0;
                    Player2.cellY = 0;
                    Player2.pixelX = 0;
                    Player2.pixelY = 0;
                    Level.cameraX = 0;
                    Level.cameraY = 0;

                    inputLocked = false;
                    caughtShown = false;
                    levelCompleteShown = false;

                    try {
                        // HUD/icons
                        MenuScreen.iconImage = Image.createImage("/Graphics/icon.png");
                        MenuScreen.homeImage = Image.createImage("/Graphics/home.png");
                        MenuScreen.playImage = Image.createImage("/Graphics/play.png");

                        // Tiles
                        Level.groundImage = Image.createImage("/Graphics/a_0.png");
                        Level.upperImage = Image.createImage("/Graphics/c_0.png");

                        // Player sprite sheets
                        Player2.legsImage = Image.createImage("/Graphics/legs.png");
                        Player2.headImage = Image.createImage("/Graphics/head.png");

                        // Enemy frames
                        Monsters.headImage = Image.createImage("/Graphics/uh_0.png");
                        Monsters.legsImage = Image.createImage("/Graphics/ul_0.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A failed image load is only printed, and loading goes on with whatever
                    // images did load.
                    MenuScreen.initHud();

                    // Load level map data: width, height, layer count, then the cell bytes
                    String mapPath = "/Levels/Map " + levelIndex;
                    try {
                        if (Level.mapData != null) {
                            Level.mapData = null;
                        }
                        DataInputStream stream = new DataInputStream(levelReader.getClass().getResourceAsStream(mapPath));
                        Level.mapWidth = stream.readInt();
                        Level.mapHeight = stream.readInt();
                        Level.layerCount = stream.readInt();
                        int size = Level.mapWidth * Level.mapHeight * Level.layerCount;
                        Level.mapData = new byte[size];
                        for (int n = 0; n < size; n++) {
                            Level.mapData[n] = stream.readByte();
                        }
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Build layers
                    Player2.createSprites();
                    Monsters.init();
                    Level.build();

                    // Camera constraints
                    Level.mapPixelWidth = Level.mapWidth * 24;
                    Level.mapPixelHeight = Level.mapHeight * 24;

                    // A map narrower than the screen is centred, with min equal to max. For a 240
                    // px screen and a 192 px map, both are 24. A wider map scrolls between
                    // screenWidth - mapPx and 0. For a 480 px map on a 240 px screen, that range
                    // is -240..0.
                    Level.maxCameraX = screenWidth > Level.mapPixelWidth
                            ? (screenWidth / 2 - Level.mapPixelWidth / 2)
                            : 0;
                    Level.minCameraX = screenWidth > Level.mapPixelWidth
                            ? Level.maxCameraX
                            : (screenWidth - Level.mapPixelWidth);
                    Level.maxCameraY = screenHeight > Level.mapPixelHeight
                            ? (screenHeight / 2 - Level.mapPixelHeight / 2)
                            : 0;
                    Level.minCameraY = screenHeight > Level.mapPixelHeight
                            ? Level.maxCameraY
                            : (screenHeight - Level.mapPixelHeight);

                    // Initial positions and camera
                    Level.updateCamera();
                    // Sprite positions are screen coordinates, meaning the map position plus the
                    // camera offset.
                    Player2.updateLayerPositions(Player2.pixelX + Level.cameraX, Player2.pixelY + Level.cameraY);
                    Monsters.spawnAll();
                }

                transitioning = false;
            }

            // Kick background music task if allowed and pending
            if (musicEnabled && musicPending) {
                // The old task is flagged finished and dropped before a new one starts, so the
                // canvas keeps only one task reference.
                if (musicTask != null) {
                    musicTask.finished = true;
                    musicTask = null;
                }
                final int VOLUME = 80;
                musicTask = new MusicPlayer(musicTrack, VOLUME);
                musicPending = false;
                new Thread(musicTask).start();
            }
        }
    }

    /**
     * Draw order sets the depth: map, legs, enemy lower halves, enemy upper halves, head, upper
     * map layer, then the HUD and dialogs.
     */
    protected final void paint(Graphics g) {
        // Clear background using solid black
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // If loading or clearing, show generic loader
        if (loadSavePending || transitioning) {
            // The loader is drawn first. The prompt, and a menu or level that is not being
            // loaded, are painted over it.
            MenuScreen.drawLoading(g, screenWidth, screenHeight);
        }
        if (gameState == 2 && !transitioning) {
            // --- Gameplay rendering ---
            Level.groundLayer.paint(g); // Lower map layer

            // Draw player lower-body (legs) on top of map
            Player2.legsSprite.paint(g);

            // Two-pass enemy drawing:
            // 1st pass: legs at the enemy position
            for (int i = 0; i < Monsters.count; i++) {
                Monsters.legsSprite.setPosition(
                        Monsters.pixelX[i] + Level.cameraX,
                        Monsters.pixelY[i] + Level.cameraY);
                Monsters.legsSprite.setFrame(Monsters.frame[i] + Monsters.frameOffset[i]);
                Monsters.legsSprite.paint(g);
            }

            // 2nd pass: heads, one tile higher
            for (int i = 0; i < Monsters.count; i++) {
                Monsters.headSprite.setPosition(
                        Monsters.pixelX[i] + Level.cameraX,
                        Monsters.pixelY[i] + Level.cameraY - 24);
                Monsters.headSprite.setFrame(Monsters.frame[i] + Monsters.frameOffset[i]);
                Monsters.headSprite.paint(g);
            }

            // Player upper-body (head) above enemies
            Player2.headSprite.paint(g);

            // Upper map layer drawn last
            Level.upperLayer.paint(g);

            // UI/overlays
            MenuScreen.drawHud(g);

            if (caughtShown) {
                MenuScreen.drawDialog(g, "You Caught!", screenWidth, screenHeight);
            }
            if (levelCompleteShown) {
                MenuScreen.drawDialog(g, "Level Complete!", screenWidth, screenHeight);
            }

            // Show the play (continue) button when a modal is visible (unless paused)
            if (!paused && (caughtShown || levelCompleteShown)) {
                // The continue image is anchored 2 px from the bottom-right corner.
                g.drawImage(MenuScreen.playImage,
                        screenWidth - MenuScreen.playImage.getWidth() - 2,
                        screenHeight - MenuScreen.playImage.getHeight() - 2,
                        Graphics.TOP | Graphics.LEFT);
            }

            if (paused) {
                MenuScreen.drawExitPrompt(g, screenWidth, screenHeight);
            } else {
                // Show home/back button in level as well
                g.drawImage(MenuScreen.homeImage,
                        2,
                        screenHeight - MenuScreen.homeImage.getHeight() - 2,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else if (gameState == 1 && !transitioning) {
            // --- Main menu view ---
            MenuScreen.drawMenu(g, screenWidth, screenHeight);
        } else if (gameState == 0) {
            // --- Splash/modal view ---
            MenuScreen.drawSoundPrompt(g, screenWidth, screenHeight);
        }
    }

    /**
     * The key code is stored before any state handling. Movement flags are updated for every key
     * in every state.
     */
    protected final void keyPressed(int key) {
        this.keyCode = key;

        // Gameplay input and flow control
        if (gameState == 2) {

            // Modal dismissal/confirmation when caught/level complete
            if (!paused) {
                // KEY_NUM5, -5 or -7 dismisses either dialog, but only when not paused.
                if (caughtShown &&
                        (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -7)) {
                    caughtShown = false;
                    // Restart current level
                    switchPending = true;
                    nextGameState = 2;
                }
                if (levelCompleteShown &&
                        (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -7)) {
                    levelCompleteShown = false;
                    // Go to next level
                    switchPending = true;
                    nextGameState = 2;
                    // The level is capped at 8, so completing level 8 loads level 8 again. The
                    // save is written after the increment.
                    levelIndex++;
                    if (levelIndex >= 8) {
                        levelIndex = 8;
                    }
                    SaveData.save();
                }
            }

            // Open/close in-level pause
            if (!paused) {
                // -6 opens the pause menu and locks input.
                if (keyCode == -6) {
                    paused = true;
                    inputLocked = true;
                }
            } else {
                // Each check requires paused, so after -6 clears it a single press cannot also
                // trigger the -7 branch.
                if (paused && keyCode == -6) {
                    // Exit to menu
                    paused = false;
                    switchPending = true;
                    nextGameState = 1;
                }
                if (paused && keyCode == -7) {
                    // Resume unless modal still active
                    paused = false;
                    // Input stays locked after resuming if a dialog is still shown.
                    if (!caughtShown && !levelCompleteShown) {
                        inputLocked = false;
                    }
                }
            }
        } else if (gameState == 1) {
            MenuScreen.handleMenuKey(keyCode);
        } else if (gameState == 0) {
            MenuScreen.handleCommandKey(keyCode);
        }

        // Movement key handling always runs after high-level state keys
        handleKey(key, true);
    }

    protected final void keyReleased(int key) {
        keyCode = 0;
        handleKey(key, false);
    }

    private void handleKey(int key, boolean pressed) {
        // Game actions are mapped by the platform, so any key it assigns to a direction sets the
        // same flag.
        int action = this.getGameAction(key);
        if (action == UP) {
            keyUp = pressed;
        } else if (action == DOWN) {
            keyDown = pressed;
        } else if (action == LEFT) {
            keyLeft = pressed;
        } else if (action == RIGHT) {
            keyRight = pressed;
        }
    }

    public GameCanvas() {
        // Full-screen mode is set before reading the size, so the cached width and height cover
        // the whole screen.
        this.setFullScreenMode(true);

        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        // Load previous save (levels, etc.)
        SaveData.load();

        // Prepare menu metrics (used by layout helpers)
        MenuScreen.initMetrics();

        // Initialize resources/loader and start loop
        levelReader = new LevelReader();
        // The loop thread starts last, after save data, metrics and state are ready.
        gameState = 0; // splash/modal
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }
}
