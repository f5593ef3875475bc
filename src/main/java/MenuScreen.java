/*
 * Draws the title menu, its scrolling tiled background, the sound and exit prompts, the in-game
 * item HUD and centred dialogs, and turns key presses into GameCanvas flags. initMetrics must run
 * before any drawing, and initHud after it once iconImage is loaded, since both compute sizes that
 * the draw methods reuse. drawMenu also sets itemCount, which moveSelection wraps against. Every
 * box goes through drawBox, which paints two pixels beyond the rectangle it is given.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class MenuScreen {
   private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   private static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   static Image tileSheet;
   static Image logoImage;
   static Image iconImage;
   static Image homeImage;
   static Image playImage;
   private static TiledLayer background;
   private static int scrollX;
   private static int scrollY;
   /**
    * Index of the highlighted menu item: 0 Play, 1 Reset Game, 2 Exit.
    */
   private static int selected;
   private static int itemCount;
   private static int mediumFontHeight;
   private static int smallFontHeight;
   private static int buttonWidth;
   private static int buttonHeight;
   private static int menuCenterX;
   private static int menuTop;
   private static int itemSpacing;
   private static int soundPromptWidth;
   private static int noWidth;
   private static int yesWidth;
   private static int labelWidth;
   private static int hudX;
   private static int hudY;
   private static int hudTextX;
   private static int hudTextY;
   private static int hudHeight;

   /**
    * Button width comes from the widest label with a "0" of padding on each side, so every item
    * fits the same box. Spacing adds 8 pixels because drawBox's 2-pixel border on each
    * neighbouring box leaves a 4-pixel gap between them.
    */
   static void initMetrics() {
      smallFontHeight = smallFont.getHeight();
      mediumFontHeight = mediumFont.getHeight();
      soundPromptWidth = mediumFont.stringWidth(" Enable Sound? ");
      noWidth = mediumFont.stringWidth("No ");
      yesWidth = mediumFont.stringWidth("Yes ");
      buttonWidth = mediumFont.stringWidth("0Reset Game0");
      buttonHeight = mediumFontHeight + 2;
      itemSpacing = buttonHeight + 4 + 4;
   }

   /**
    * The taller of the icon and the small text sets the HUD height, and the shorter one is centred
    * against it. With a 16-pixel icon and a 12-pixel font, hudHeight is 17 and the text sits at 8
    * - 6 = 2.
    */
   static void initHud() {
      hudX = 0;
      hudTextX = iconImage.getWidth() + 1;
      if (smallFontHeight < iconImage.getHeight()) {
         hudHeight = iconImage.getHeight() + 1;
         hudY = 0;
         hudTextY = iconImage.getHeight() / 2 - smallFontHeight / 2;
      } else {
         hudHeight = smallFontHeight + 1;
         hudY = smallFontHeight / 2 - iconImage.getHeight() / 2;
         hudTextY = 0;
      }

   }

   static void buildBackground(int width, int height) {
      // One extra column and row beyond the screen size leave tiles to show as the layer shifts
      // left and up. A width of 240 gives 8 columns, or 256 pixels.
      int columns = width / 32 + 1;
      int rows = height / 32 + 1;
      int cells = columns * rows;
      background = null;
      background = new TiledLayer(columns, rows, tileSheet, 32, 32);

      for(int cell = 0; cell < cells; ++cell) {
         background.setCell(cell % columns, cell / columns, 1);
      }

      // The sheet is freed after use, so tileSheet must be loaded again before rebuilding.
      tileSheet = null;
      System.gc();
   }

   /**
    * Moves the background one pixel up and left per call and snaps it back to the origin after 16
    * calls. This keeps the shift within the extra tile row and column.
    */
   static void scroll() {
      --scrollX;
      --scrollY;
      if (scrollX <= -16) {
         scrollX = 0;
         scrollY = 0;
      }

      background.setPosition(scrollX, scrollY);
   }

   static void drawMenu(Graphics g, int width, int height) {
      String[] items = {"Play", "Reset Game", "Exit"};
      itemCount = items.length;
      menuCenterX = width / 2;
      // Centres the item stack vertically. With height 320 and itemSpacing 26, menuTop is 160 - 39
      // = 121, and the items start at 121, 147 and 173.
      menuTop = height / 2 - itemSpacing * itemCount / 2;
      background.paint(g);
      g.drawImage(logoImage, width / 2 - logoImage.getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT);
      g.setFont(mediumFont);

      for(int item = 0; item < itemCount; ++item) {
         // The selected item is drawn in white on a green box, the others in yellow on red.
         int textColor = selected == item ? 16777215 : 16776960;
         int boxColor = selected == item ? 46592 : 14286848;
         drawBox(g, menuCenterX - buttonWidth / 2, menuTop + item * itemSpacing, buttonWidth, buttonHeight, 16777215, 0, boxColor);
         g.setColor(textColor);
         g.drawString(items[item], menuCenterX, menuTop + item * itemSpacing, Graphics.TOP | Graphics.HCENTER);
      }

   }

   static void drawLoading(Graphics g, int width, int height) {
      g.setFont(smallFont);
      g.setColor(16777215);
      g.drawString("Loading...", width / 2, height - smallFontHeight, Graphics.TOP | Graphics.HCENTER);
   }

   static void drawSoundPrompt(Graphics g, int width, int height) {
      // The question box is centred. The Yes box sits bottom-left and the No box bottom-right,
      // each 2 pixels in from the edge, with its label 2 pixels further in.
      drawBox(g, width / 2 - soundPromptWidth / 2, height / 2 - buttonHeight / 2, soundPromptWidth, buttonHeight, 16777215, 0, 46592);
      drawBox(g, 2, height - mediumFontHeight - 4, yesWidth, buttonHeight, 16777215, 0, 14286848);
      drawBox(g, width - noWidth - 2, height - mediumFontHeight - 4, noWidth, buttonHeight, 16777215, 0, 14286848);
      g.setFont(mediumFont);
      g.setColor(16776960);
      g.drawString("Yes", 4, height - mediumFontHeight - 4, Graphics.TOP | Graphics.LEFT);
      // "No" ends 4 pixels from the right edge.
      g.drawString("No", width - 4, height - mediumFontHeight - 4, Graphics.TOP | Graphics.RIGHT);
      g.setColor(16777215);
      g.drawString("Enable sound?", width / 2, height / 2 - buttonHeight / 2, Graphics.TOP | Graphics.HCENTER);
   }

   static void drawHud(Graphics g) {
      g.setFont(smallFont);
      drawBox(g, 0, 0, GameCanvas.screenWidth, hudHeight, 16777215, 0, 14286848);
      g.drawImage(iconImage, 0, hudY, Graphics.TOP | Graphics.LEFT);
      g.setColor(16776960);
      g.drawString(ItemCounter.count + "/" + ItemCounter.total, hudTextX, hudTextY, Graphics.TOP | Graphics.LEFT);
   }

   static void drawDialog(Graphics g, String text, int width, int height) {
      // Width is measured on each call, with a "0" of padding on each side, so the box fits any
      // text.
      labelWidth = mediumFont.stringWidth("0" + text + "0");
      drawBox(g, width / 2 - labelWidth / 2, height / 2 - buttonHeight / 2, labelWidth, buttonHeight, 16777215, 0, 46592);
      g.setFont(mediumFont);
      g.setColor(16777215);
      g.drawString(text, width / 2, height / 2 - buttonHeight / 2, Graphics.TOP | Graphics.HCENTER);
   }

   /**
    * Reuses drawDialog for the question, then adds the same Yes and No boxes as drawSoundPrompt.
    */
   static void drawExitPrompt(Graphics g, int width, int height) {
      drawDialog(g, "Exit on Main Menu?", width, height);
      drawBox(g, 2, height - mediumFontHeight - 4, yesWidth, buttonHeight, 16777215, 0, 14286848);
      drawBox(g, width - noWidth - 2, height - mediumFontHeight - 4, noWidth, buttonHeight, 16777215, 0, 14286848);
      g.setColor(16776960);
      g.drawString("Yes", 4, height - mediumFontHeight - 4, Graphics.TOP | Graphics.LEFT);
      g.drawString("No", width - 4, height - mediumFontHeight - 4, Graphics.TOP | Graphics.RIGHT);
   }

   /**
    * Paints three nested rectangles, largest first, so each covers the middle of the one before.
    * They are a border 2 pixels outside the given rectangle, a 1-pixel shadow ring, and a fill
    * exactly on the rectangle.
    */
   private static void drawBox(Graphics g, int x, int y, int width, int height, int borderColor, int shadowColor, int fillColor) {
      g.setColor(borderColor);
      g.fillRect(x - 2, y - 2, width + 4, height + 4);
      g.setColor(shadowColor);
      g.fillRect(x - 1, y - 1, width + 2, height + 2);
      g.setColor(fillColor);
      g.fillRect(x, y, width, height);
   }

   /**
    * After this, drawMenu cannot paint until the background is rebuilt and the logo reloaded.
    */
   static void releaseImages() {
      background = null;
      // iconImage is kept because drawHud still draws it during play.
      tileSheet = null;
      logoImage = null;
   }

   private static void moveSelection(int delta) {
      selected += delta;
      // Wraps at both ends: moving down from 2 gives 3, which becomes 0, and moving up from 0
      // gives -1, which becomes itemCount - 1.
      selected = selected >= itemCount ? 0 : (selected < 0 ? itemCount - 1 : selected);
   }

   /**
    * Keys other than up, down and select do nothing; select acts on the highlighted item.
    */
   static void handleMenuKey(int keyCode) {
      // 2 or -1 moves up.
      if (keyCode != Canvas.KEY_NUM2 && keyCode != -1) {
         if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
            moveSelection(1);
            return;
         }

         if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
            if (selected == 0) {
               GameCanvas.switchPending = true;
               GameCanvas.loadSavePending = true;
               return;
            }

            // Reset stores level 1 before asking for the save to be loaded, so play resumes from
            // the first level.
            if (selected == 1) {
               GameCanvas.levelIndex = 1;
               SaveData.save();
               GameCanvas.switchPending = true;
               GameCanvas.loadSavePending = true;
               return;
            }

            if (selected == 2) {
               // Exits through destroyApp, which calls notifyDestroyed.
               First.instance.destroyApp(true);
               return;
            }
         }

         return;
      }

      // Reached only for the up keys; every other key returned above.
      moveSelection(-1);
   }

   /**
    * Other key codes change nothing.
    */
   static void handleCommandKey(int keyCode) {
      // Both keys start a transition, but only -6 also turns the music on.
      if (keyCode == -6) {
         GameCanvas.transitioning = true;
         GameCanvas.musicEnabled = true;
         GameCanvas.musicPending = true;
      } else if (keyCode == -7) {
         GameCanvas.transitioning = true;
         GameCanvas.musicEnabled = false;
      }
   }
}
