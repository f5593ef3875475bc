/*
 * A MIDlet whose first start saves itself in instance, then creates a GameCanvas and shows it.
 * Later starts change nothing, and destroyApp ends the app through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class First extends MIDlet {
   private Display display;
   public static First instance;

   public final void startApp() {
      if (display == null) {
         instance = this;
         GameCanvas canvas = new GameCanvas();
         display = Display.getDisplay(this);
         display.setCurrent(canvas);
      }
   }

   public final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }
}
