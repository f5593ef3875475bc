import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Player made of two 24x24 sprites, legs and head, that moves one cell at a time in 4 px
 * sub-steps. In Level.tileIds, 1000 marks the player, 1001 and above an enemy, and 51 and above a
 * blocked cell.
 */
public final class Player2 {
    static final int FRAME_WIDTH = 24;    // Player sprite cell width
    static final int FRAME_HEIGHT = 24;   // Player sprite cell height
    static final int FRAMES_PER_DIR = 4;  // Animation frames per direction

    // First frame of each direction: 0=down,1=left,2=right,3=up
    private static byte[] firstFrames = {0, 4, 8, 12};

    // Per-direction pixel deltas (1 tile = 24 px; 6 sub-steps)
    private static byte[] dxTable = {0, -4, 4, 0};
    private static byte[] dyTable = {4, 0, 0, -4};

    // Sprites and sheets
    static Image headImage;  // Upper body frames
    static Image legsImage;  // Lower body frames
    static Sprite headSprite;
    static Sprite legsSprite;

    // Position state
    static int pixelX;
    static int pixelY;
    private static int targetCellX;
    private static int targetCellY;

    // Grid position
    static int cellX;
    static int cellY;

    // Animation state
    private static int animFrame;     // current absolute frame index in the sheet
    private static int animTick;      // animation ticker (advances frame every second tick)
    private static int facingFrame;   // base frame for current facing direction
    static int direction;             // 0=down,1=left,2=right,3=up
    private static int moveStep;      // 0..5 sub-step counter while moving
    static boolean moving;            // true while traveling between cells

    /**
     * Must be called after headImage and legsImage are loaded. The new sprites keep the last
     * facing frame.
     */
    static void createSprites() {
        // Drop existing refs
        headSprite = null;
        legsSprite = null;
        animFrame = facingFrame;
        moving = false;

        // Bind sprites to sheets with fixed cell size
        headSprite = new Sprite(headImage, FRAME_WIDTH, FRAME_HEIGHT);
        legsSprite = new Sprite(legsImage, FRAME_WIDTH, FRAME_HEIGHT);

        // Show initial facing frame
        headSprite.setFrame(animFrame);
        legsSprite.setFrame(animFrame);

        // Drop image references now held by the sprites
        headImage = null;
        legsImage = null;
        System.gc();
    }

    static void placeAt(int cx, int cy) {
        // Set logical cell and snap pixel position to the cell's corner
        cellX = cx;
        cellY = cy;
        pixelX = cellX * FRAME_WIDTH;
        pixelY = cellY * FRAME_HEIGHT;
        // Mark the player's cell
        Level.tileIds[cellY * Level.mapWidth + cellX] = 1000;
    }

    static void updateLayerPositions(int screenX, int screenY) {
        // Draw legs at feet; head is above legs by one tile height
        headSprite.setPosition(screenX, screenY - FRAME_HEIGHT);
        legsSprite.setPosition(screenX, screenY);
    }

    static void move(int dir) {
        // Start a new step if idle
        if (!moving) {
            boolean canMove = true;

            // Predict the next cell (6 sub-steps = one tile ahead)
            int step = FRAME_WIDTH / 4;
            // 4 px times 6 equals 24, exactly one cell ahead. For example, pixelX 48 moving right
            // gives (48 + 24) / 24 = cell 3.
            int nextX = (pixelX + dxTable[dir] * step) / FRAME_WIDTH;
            int nextY = (pixelY + dyTable[dir] * step) / FRAME_HEIGHT;
            int index = nextY * Level.mapWidth + nextX;

            // Bounds check
            boolean inside = (nextY > 0 && nextY < Level.mapHeight && nextX >= 0 && nextX < Level.mapWidth);
            // assumes top row is reserved
            if (!inside) {
                canMove = false;
            }

            if (inside) {
                // Read tile ID list value and map cell content
                short tileId = Level.tileIds[index];
                int mapTile = Level.groundLayer.getCell(nextX, nextY);

                // Enemy overlap marker (>= 1001). If player steps into enemy's cell, catch
                if (tileId >= 1001) {
                    canMove = false;
                    GameCanvas.inputLocked = true;
                    GameCanvas.caughtShown = true;
                }

                // Non-walkables based on tileId (>= 51 treated as blocked)
                if (tileId >= 51) {
                    canMove = false;
                }

                // Pickups from tileset ranges, only on a step that is open and not locked
                if (canMove && !GameCanvas.inputLocked) {
                    if (mapTile > 1 && mapTile <= 4) {
                        Level.groundLayer.setCell(nextX, nextY, 1);
                        ItemCounter.increment();
                    } else if (mapTile > 5 && mapTile <= 8) {
                        Level.groundLayer.setCell(nextX, nextY, 5);
                        ItemCounter.increment();
                    } else if (mapTile == 10) {
                        Level.groundLayer.setCell(nextX, nextY, 9);
                        ItemCounter.increment();
                    }
                }

                // If input-locked (modal open, or the last item just taken), disallow movement
                if (GameCanvas.inputLocked) {
                    canMove = false;
                }
            }

            // Finalize move intent
            if (canMove) {
                targetCellX = nextX;
                targetCellY = nextY;
                // Reserve destination cell
                Level.tileIds[nextY * Level.mapWidth + nextX] = 1000;
                moving = true;
            }

            // Update facing and base frame regardless (for turning in place)
            direction = dir;
            facingFrame = firstFrames[direction];
            headSprite.setFrame(facingFrame);
            legsSprite.setFrame(facingFrame);
        }

        // Execute movement step if in motion
        if (moving) {
            moveStep++;
            pixelX += dxTable[direction];
            pixelY += dyTable[direction];

            // Complete the cell transition after 6 sub-steps
            if (moveStep >= FRAME_WIDTH / 4) {
                moveStep = 0;
                moving = false;
                // Clear old cell reservation and set new cell
                Level.tileIds[cellY * Level.mapWidth + cellX] = 0;
                cellX = targetCellX;
                cellY = targetCellY;
            }

            // Cycle through the direction's frames, one frame every second tick
            byte baseFrame = firstFrames[direction];
            byte frameCap = (byte)(baseFrame + FRAMES_PER_DIR);

            animTick++;
            if (animTick > 1) {
                animFrame++;
                animTick = 0;
            }
            // This also pulls animFrame into range after a change of direction.
            if (animFrame >= frameCap || animFrame < baseFrame) {
                animFrame = baseFrame;
            }
            facingFrame = baseFrame;
            headSprite.setFrame(animFrame);
            legsSprite.setFrame(animFrame);

            // Update camera for the moving player
            Level.updateCamera();

            // Move sprites to their current pixel position
            updateLayerPositions(pixelX + Level.cameraX, pixelY + Level.cameraY);
        }
    }

    /**
     * Only one direction is taken per call, in the order left, right, up, down.
     */
    static void handleInput() {
        // Map directional keys to moves
        if (GameCanvas.keyLeft) {
            move(1);
            return;
        }
        if (GameCanvas.keyRight) {
            move(2);
            return;
        }
        if (GameCanvas.keyUp) {
            move(3);
            return;
        }
        if (GameCanvas.keyDown) {
            move(0);
            return;
        }

        // Idle: hold current facing frame
        animTick = 0;
        animFrame = facingFrame;
        headSprite.setFrame(animFrame);
        legsSprite.setFrame(animFrame);
    }

    static void releaseSprites() {
        headSprite = null;
        legsSprite = null;
    }
}
