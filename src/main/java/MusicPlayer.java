/*
 * Plays one looping MIDI track on its own thread. run loads /Sounds/m<track>.mid, sets the volume
 * to 80, starts endless looping, then polls the volatile finished flag every 20 ms. Setting
 * finished to true from another thread stops, deallocates and closes the player. Any exception is
 * printed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable {
   private Player player;
   private VolumeControl volume;
   private int track;
   private int volumeLevel;
   public volatile boolean finished;
   private boolean looping;
   private boolean muted;

   public final void run() {
      try {
         this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/Sounds/m" + this.track + ".mid"), "audio/midi");
         this.player.realize();
         this.player.prefetch();
         if (this.player != null) {
            this.volume = (VolumeControl) this.player.getControl("VolumeControl");
            this.volume.setLevel(this.volumeLevel);
         }

         // A loop count of -1 repeats without end, so playback stops only through finished.
         this.player.setLoopCount(-1);
         this.player.start();

         while(!this.finished) {
            Thread.sleep(20L);
         }

         this.player.stop();
         this.player.deallocate();
         this.player.close();
         this.player = null;
         this.volume = null;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // A player left by a failed start is closed here.
         if (this.player != null) {
            this.player.close();
         }
      }

   }

   public MusicPlayer(int track, int unusedVolume) {
      this.track = track;
      // The second argument is not used; the level is always 80.
      this.volumeLevel = 80;
      this.finished = false;
      this.looping = false;
      this.muted = false;
   }
}
