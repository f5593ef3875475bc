/*
 * Keeps parallel per-monster arrays and walks each monster tile by tile over Level.tileIds, which
 * also serves as an occupancy grid. init sizes the arrays for the current level and builds the
 * shared sprites; Level.build then fills tileX and tileY from spawn markers, and spawnAll stamps
 * each monster into the grid. Each move call advances one monster, which is either choosing a
 * direction (state 0) or walking 2 pixels per call toward a reserved target cell (state 1).
 * release drops the arrays and sprites.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Monsters {
   /**
    * Monsters per level, indexed by levelIndex - 1, so levelIndex must be 1 to 8.
    */
   private static byte[] monsterCounts = new byte[]{1, 3, 4, 6, 10, 14, 11, 18};
   /**
    * First sprite frame for each direction; each direction has four frames.
    */
   private static byte[] animOffsets = new byte[]{0, 4, 8, 12};
   /**
    * Per-call pixel steps by direction: 0 down, 1 left, 2 right, 3 up. Twelve steps of 2 pixels
    * cross one 24-pixel tile.
    */
   private static byte[] dx = new byte[]{0, -2, 2, 0};
   private static byte[] dy = new byte[]{2, 0, 0, -2};
   private static Random random;
   static Image headImage;
   static Image legsImage;
   static Sprite headSprite;
   static Sprite legsSprite;
   static int count;
   static int[] tileX;
   static int[] tileY;
   private static int[] targetX;
   private static int[] targetY;
   static int[] pixelX;
   static int[] pixelY;
   private static byte[] dir;
   private static byte[] step;
   static byte[] frameOffset;
   static byte[] frame;
   private static byte[] tick;
   static byte[] active;
   private static byte[] state;

   static void init() {
      count = monsterCounts[GameCanvas.levelIndex - 1];
      random = new Random();
      frameOffset = new byte[count];
      dir = new byte[count];
      tileX = new int[count];
      tileY = new int[count];
      targetX = new int[count];
      targetY = new int[count];
      pixelX = new int[count];
      pixelY = new int[count];
      step = new byte[count];
      frame = new byte[count];
      tick = new byte[count];
      active = new byte[count];
      state = new byte[count];
      headSprite = new Sprite(headImage, 24, 24);
      legsSprite = new Sprite(legsImage, 24, 24);
      // The images are freed once the sprites exist, so both must be reloaded before init runs
      // again.
      headImage = null;
      legsImage = null;
      System.gc();
   }

   static void spawnAll() {
      for(int index = 0; index < count; ++index) {
         active[index] = 1;
         // A monster's grid id is its index plus 1001, which keeps monster ids apart from the
         // player's 1000 and from ground tiles.
         setTile(tileX[index], tileY[index], index + 1001);
         pixelX[index] = tileX[index] * 24;
         pixelY[index] = tileY[index] * 24;
      }

   }

   static void move(int index) {
      byte direction = dir[index];
      if (state[index] == 0) {
         boolean canMove = true;
         // Looks one tile ahead, since 12 steps of 2 pixels make 24. From pixelX 48 facing right,
         // (48 + 24) / 24 = 3; facing left, (48 - 24) / 24 = 1.
         int nextX = (pixelX[index] + dx[direction] * 12) / 24;
         int nextY = (pixelY[index] + dy[direction] * 12) / 24;
         int cell = nextY * Level.mapWidth + nextX;
         // Row 0 and cells outside the map are never entered.
         if (nextY <= 0 || nextY >= Level.mapHeight || nextX < 0 || nextX >= Level.mapWidth) {
            canMove = false;
         }

         if (canMove) {
            short tile = Level.tileIds[cell];
            // tile 1000 marks the player: the monster caught him
            if (tile == 1000) {
               GameCanvas.inputLocked = true;
               GameCanvas.caughtShown = true;
            }

            // Ids of 51 and up block. This covers ground ids from 51 as well as the player's 1000
            // and every monster id, so a monster that catches the player also stops.
            if (tile >= 51) {
               canMove = false;
            }
         }

         // blocked: turn left or right at random
         if (!canMove) {
            // A blocked monster only turns on this call and tries the new direction on its next
            // call.
            int turn = random.nextInt(2);
            if (turn != 0) {
               ++direction;
            } else {
               --direction;
            }

            direction = direction > 3 ? 0 : (direction < 0 ? 3 : direction);
         }

         if (canMove) {
            targetX[index] = nextX;
            targetY[index] = nextY;
            // The target cell is reserved at once, so no other monster steps into it during the
            // walk. The old cell stays marked until the walk ends.
            setTile(nextX, nextY, index + 1001);
            state[index] = 1;
         }

         dir[index] = (byte)direction;
      }

      // Runs in the same call that started the walk, so the first 2-pixel step happens
      // immediately.
      if (state[index] == 1) {
         ++step[index];
         pixelX[index] += dx[direction];
         pixelY[index] += dy[direction];
         if (step[index] >= 12) {
            step[index] = 0;
            state[index] = 0;
            // The old cell is cleared to 0 only after the twelfth step.
            setTile(tileX[index], tileY[index], 0);
            tileX[index] = targetX[index];
            tileY[index] = targetY[index];
         }

         byte firstFrame = animOffsets[direction];
         ++tick[index];
         // The frame advances every second call: tick goes to 1, then to 2, which exceeds 1 and
         // resets it.
         if (tick[index] > 1) {
            ++frame[index];
            tick[index] = 0;
         }

         // Keeps the frame within the direction's four-frame block. Facing right (offset 8) cycles
         // 8 to 11, and a turn snaps the frame to the new block's first frame.
         if (frame[index] >= firstFrame + 4 || frame[index] < firstFrame) {
            frame[index] = (byte)firstFrame;
         }
      }

   }

   private static void setTile(int x, int y, int value) {
      Level.tileIds[y * Level.mapWidth + x] = (short)value;
   }

   static void release() {
      headSprite = null;
      legsSprite = null;
      tileX = null;
      tileY = null;
      targetX = null;
      targetY = null;
      pixelX = null;
      pixelY = null;
      dir = null;
      step = null;
      frameOffset = null;
      frame = null;
      tick = null;
      active = null;
      state = null;
   }
}
