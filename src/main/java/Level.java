/*
 * Builds a level's two tile layers from a map byte array, records each cell's tile id in tileIds,
 * places the player and monsters from marker cells, and counts collectible items. The tileIds grid
 * is shared with Monsters, which reads and writes it, treating 1000 as the player and ids of 51
 * and up as blocked. updateCamera scrolls both layers to follow the player, so build must run
 * first.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class Level {
   static Image groundImage;
   static Image upperImage;
   static TiledLayer groundLayer;
   static TiledLayer upperLayer;
   static byte[] mapData;
   static short[] tileIds;
   static int cameraX;
   static int cameraY;
   static int mapWidth;
   static int mapHeight;
   static int layerCount;
   static int mapPixelWidth;
   static int mapPixelHeight;
   static int maxCameraX;
   static int minCameraX;
   static int maxCameraY;
   static int minCameraY;

   /**
    * Preconditions: mapData holds mapWidth*mapHeight ground bytes followed by as many marker
    * bytes, both images are loaded, and Monsters.init has sized tileX and tileY for at least as
    * many spawn markers as the map holds. mapData and both images are freed at the end, so they
    * must be reloaded before another call.
    */
   static void build() {
      int monsterIndex = 0;
      groundLayer = null;
      upperLayer = null;
      groundLayer = new TiledLayer(mapWidth, mapHeight, groundImage, 24, 24);
      upperLayer = new TiledLayer(mapWidth, mapHeight, upperImage, 24, 24);
      tileIds = new short[mapWidth * mapHeight];

      for(int row = 0; row < mapHeight; ++row) {
         for(int col = 0; col < mapWidth; ++col) {
            // Map bytes are shifted by one: a stored 2 becomes tile 3, which falls in 2–4 and
            // counts as an item. Results below 0 are clamped to the empty tile 0.
            int groundTile = mapData[row * mapWidth + col] + 1;
            int markerTile = mapData[row * mapWidth + col + mapWidth * mapHeight] + 1;
            if (groundTile < 0) {
               groundTile = 0;
            } else if (groundTile > 1 && groundTile <= 4) {
               // Tiles 2–4, 6–8 and 10 are items; total is only added to here, never reset.
               ++ItemCounter.total;
            } else if (groundTile > 5 && groundTile <= 8) {
               ++ItemCounter.total;
            } else if (groundTile == 10) {
               ++ItemCounter.total;
            }

            if (markerTile < 0) {
               markerTile = 0;
            }

            if (tileIds[row * mapWidth + col] < 999) {
               tileIds[row * mapWidth + col] = (short)groundTile;
            }

            // marker layer: 1 is the player start, 2 a monster spawn
            if (markerTile == 1) {
               markerTile = 0;
               // Spawn positions use row + 1, one row below the marker.
               Player2.placeAt(col, row + 1);
            } else if (markerTile == 2) {
               markerTile = 0;
               Monsters.tileX[monsterIndex] = col;
               Monsters.tileY[monsterIndex] = row + 1;
               ++monsterIndex;
            }

            groundLayer.setCell(col, row, groundTile);
            // Player and monster markers were set to 0 above, so the upper layer never draws them.
            upperLayer.setCell(col, row, markerTile);
         }
      }

      mapData = null;
      groundImage = null;
      upperImage = null;
      System.gc();
   }

   static void updateCamera() {
      // Centres the player's 24-pixel tile, with 12 as half a tile: with pixelX 300 and
      // screenWidth 240 the offset is -(312 - 120) = -192.
      cameraX = -(Player2.pixelX + 12 - GameCanvas.screenWidth / 2);
      cameraY = -(Player2.pixelY + 12 - GameCanvas.screenHeight / 2);
      // A positive offset is replaced by maxCameraX, and anything below minCameraX is clamped to
      // it.
      cameraX = cameraX > 0 ? maxCameraX : (cameraX < minCameraX ? minCameraX : cameraX);
      cameraY = cameraY > 0 ? maxCameraY : (cameraY < minCameraY ? minCameraY : cameraY);
      groundLayer.setPosition(cameraX, cameraY);
      upperLayer.setPosition(cameraX, cameraY);
   }
}
