/*
 * Plays /Sounds/m<ID>.mid looping on its own thread. Other threads only set the volatile play,
 * stop and kill flags, which run() polls every 20 ms; kill ends the loop and releases the player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicRun implements Runnable{
	
	 public Player p;
	 public VolumeControl  v;
	 public int ID,volume;
	 public volatile boolean kill,play,stop;
	
	public void run(){
			try {
				p=Manager.createPlayer(getClass().getResourceAsStream("/Sounds/m"+ID+".mid"),"audio/midi");
				p.realize();
				p.prefetch();
				volume(volume);
				// -1 repeats the MIDI without end.
				p.setLoopCount(-1);
				p.start();
				while (!kill) {
					// If play and stop are both set, play is handled first and stop waits for the
					// next poll.
					if(play){
						p.start();
						play=false;
						}
					else if(stop){
						p.stop();
						stop=false;
						}
					Thread.sleep(20);
				}
				p.stop();
				p.deallocate();
				p.close();
				p=null;
				v=null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(p!=null)p.close();//a player left by a failed start
			}
	}	
	public void volume(int volume) {
		// p is null before run() creates it and after release, so the call then does nothing.
		if(p!=null){
		  v=(VolumeControl)p.getControl("VolumeControl");
          v.setLevel(volume);
		}
	}
	public void kill() {
		kill=true;
	}
	public void play() {
		play=true;
	}
	public void stop() {
		stop=true;
	}
	public MusicRun(int ID,int volume){
		this.ID=ID;this.volume=volume;
		kill=false;play=false;stop=false;
	}
 
}
