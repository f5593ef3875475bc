/*
 * A full-screen canvas whose own thread runs the game at about 30 ticks a second. Each tick
 * updates the player, the units or the menu, repaints, and sleeps the rest of 33 ms, then handles
 * requests posted as boolean flags. Key events mostly set flags such as iClear, iGameMenu, iBlock
 * and the direction keys. The loop thread acts on them, so freeing and loading resources happen
 * between updates. ID holds the current screen, and IP the screen to go to after a game is
 * cleared.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class L extends Canvas implements Runnable
{
final String[] path = {"/Sounds/m0.mid", "/Sounds/m1.mid"};
static final int
MAXLEVEL   = 8,

ENABLESOUND= 0,//|
MAINMENU   = 1,//|menu
GAME       = 2;//|
static int 
w,
h,
ID,
IP,
LEVEL;
static int musicIndex;
static boolean 
KL,
KR,
KU,
KD,
iLoad,
iClear,
iRMSLoad,
iRMSSave,
iBlock,
iGameOver,
iLevelComplete,
iGameMenu,
iMusic,
iCreateMusic,
iKillMusic;
MusicRun Music;//music
volatile Thread T; 
final long OFT = 33;//delay --- 30 frame/sec = 1000/30 = 33.(3)
LevelReader FC;
int keyCode;
boolean running;

public void run()
{
while (running) 
 {
  long time = System.currentTimeMillis();
  //game logic-----------------------------------------------------------------------
  if (!iLoad)
   {
    if (ID == GAME && !iBlock)
     {
      // A new step starts only between steps; once started, move is called each tick until the
      // tile is reached, even after the keys are released.
      if (!Character.move) Character.keys();//first - control key
      if (Character.move) Character.move (Character.dir);
      // Units whose life is 0 are skipped.
      for (int i = 0; i < CPU.units; i++)
       if (CPU.life [i] > 0) CPU.move (i);
     }
    else
    if (ID == MAINMENU) 
    Menu.move();
   }
  //---------------------------------------------------------------------------------------
  repaint(); //rendering
  //calculate sleep time------------------------------------------------------------------
  time = System.currentTimeMillis() - time;
  // A slow tick is not made up; it only skips the sleep.
  if (time < OFT) 
   {
    try 
     { 
      Thread.sleep(OFT - time);//calculate delay
     } //--------------------------
    catch (InterruptedException e)
     {
      System.out.println(e.toString());
     };
   }   
 
  if (iRMSLoad)//loading settings
   {
    RMS.load();//(or other parameters)
    iRMSLoad = false;
   }
  if (iClear)//clear mem
   { 
    iLoad = true; //loading resources and map; paint shows only the loader
    serviceRepaints(); //a paint under way ends before the clear
    // Leaving a game frees its sprites, arrays and icons and then goes to IP: GAME for a restart,
    // or MAINMENU. Leaving the menu always goes to GAME.
    if (ID == GAME)
     {
      Character.clear();
      CPU.clear();
      Map.clear();
      Menu.home = null;
      Menu.icon = null;
      Menu.play = null;
      System.gc();
      ID = IP;
     }
    else if (ID == MAINMENU)
     {
      Menu.clear();
      System.gc();
      ID = GAME;   
     }
    iClear = false;
   }
  if (iLoad)//loading game resources
  {
  if (ID == ENABLESOUND) ID = MAINMENU;//first run - set id-0 - !enable sound
  if (ID == MAINMENU)
   {
   Menu.cu = 0;
   musicIndex = 0;
   iCreateMusic = true;
   Load.menu ();
   Menu.create (w, h);
   }
  else if (ID == GAME)
   {
   musicIndex = 1;
   iCreateMusic = true;
   if (LEVEL < 1) LEVEL = 1;
   // Order matters here. Load.game fills the images that Character.create and CPU.load wrap in
   // sprites. CPU.load sizes px and py before Map.createMap writes the spawn points, and
   // CPU.setUnit reads them last.
   Others.start();
   Load.game();
   Menu.itemPosition ();
   FC.load ("/Levels/Map " + String.valueOf(LEVEL));
   Character.create();
   CPU.load();
   Map.createMap(); 
   Map.position();
   Character.setPosition (Character.x + Map.x, Character.y + Map.y); 
   CPU.setUnit ();
   }
  iLoad = false;
  }
  if (iMusic && iCreateMusic)
  {
  // Only one music thread is kept; the old one is killed before the next starts.
  if (Music != null) {Music.kill (); Music = null; iKillMusic = false;}
  Music = new MusicRun (musicIndex, 80);
  iCreateMusic = false;
  new Thread(Music).start();//background thread -----------------------------------------
  }
  if (iRMSSave)
   {
   RMS.save();
   iRMSSave = false;
   }
 }
}
   
protected void paint (Graphics g)
{
g.setColor (0x000000);
g.fillRect (0, 0, w, h);
// The loader is drawn over the black fill while a settings load, a save or a resource load is
// pending.
if (iRMSLoad || iRMSSave || iLoad)
{
Menu.loading (g, w, h);
}
if (ID == GAME && !iLoad)
{        
Map.paint (g);
Menu.drawItem (g);
if (iGameOver) Menu.drawWords (g, "You Caught!", w, h);
if (iLevelComplete) Menu.drawWords (g, "Level Complete!", w, h);
// Anchor 20 is Graphics.TOP | Graphics.LEFT.
if (!iGameMenu && (iGameOver || iLevelComplete)) 
g.drawImage (Menu.play,w - Menu.play.getWidth() - 2, h - Menu.play.getHeight() - 2,20);
if (iGameMenu) Menu.drawGameMenu (g, w, h);
else g.drawImage (Menu.home,2,h - Menu.home.getHeight() - 2,20);
}
else if (ID == MAINMENU && !iLoad)
{
Menu.paint (g, w, h);
}
else if (ID == ENABLESOUND)
{
Menu.enableSound (g, w, h);  
}
}
   
protected void keyPressed (int k)
{
keyCode = k;
if (ID == GAME)	
{
if (!iGameMenu)
{
if (!iBlock) Character.keys (keyCode); //game logic  
// Either end state waits for one of these codes, then rebuilds. Game over replays the same LEVEL.
// Level complete moves to the next level, capped at MAXLEVEL, and saves.
if (iGameOver && (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -7))
{
iGameOver = false;
iClear = true;
IP = GAME;
}
if (iLevelComplete && (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -7))
{
iLevelComplete = false;
iClear = true;
IP = GAME;
LEVEL ++;
if (LEVEL >= MAXLEVEL) LEVEL = MAXLEVEL;
RMS.save(); 
}
}
// The else keeps the press that opens the menu from also being handled as a menu key.
if (!iGameMenu)
{
if (keyCode == -6) 
{
iGameMenu = true;
iBlock = true;
}
}
else
if (iGameMenu)
  {
   if(keyCode == -6) 
    {
     iGameMenu = false;
     iClear = true;
     IP = MAINMENU;
    }
   // Closing the menu resumes play only if the round is not over.
   if (keyCode == -7) 
    {
     iGameMenu = false;
     if (!iGameOver && !iLevelComplete) iBlock = false;
    }
  }
}
else if (ID == MAINMENU)
{
Menu.keys (keyCode);
}
else if (ID == ENABLESOUND)
{
Menu.softKeys (keyCode);
}  
// The direction flags follow every key press, on every screen, by the key's game action.
keys (k,true);
}
   
protected void keyReleased (int k)
{
keyCode = 0;
keys (k,false);
}
   
protected void keys (int keyCode, boolean val) 
{
int action = super.getGameAction (keyCode); 
if (action == UP) KU = val;
else if (action == DOWN) KD = val;
else if (action == LEFT) KL = val; 
else if (action == RIGHT) KR = val; 
}

public L()
{
// The size is read after switching to full screen so w and h cover the whole display; the loop
// starts on the sound prompt screen.
super.setFullScreenMode (true);	
w = super.getWidth(); 
h = super.getHeight();
RMS.load();
Menu.start();
FC = new LevelReader(); //first init
ID    = ENABLESOUND;
running = true;
T = new Thread(this);//loop thread ----------------------------------------------------
T.start();
}
}
