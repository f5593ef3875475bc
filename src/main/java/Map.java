/*
 * Builds and draws the level. createMap turns the raw map bytes m into two tile layers and the
 * logic grid c, which holds tile numbers and the occupant marks used by Character and CPU, and it
 * collects the spawn points. position and move compute a camera offset that keeps the player
 * centred but clamped to the level. paint draws the ground, the figures and the overlay in depth
 * order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class Map 
{
static final int
tw = 24, //tile
th = 24;
static Image 
Layer1, 
Layer2; 
static TiledLayer
t1,
t2;
/**
 * Holds two w by h layers back to back: ground first, then overlay.
 */
static byte []m;
static short []c; //logic
static int 
x,
y,
w,
h,
layers,
level_w,
level_h,
x0, 
x9,
y0,
y9;
static void createMap()
{
int i1 = 0, unit = 0;
t1 = null;
t2 = null;
t1 = new TiledLayer (w, h, Layer1, tw, th);	
t2 = new TiledLayer (w, h, Layer2, tw, th);
c = new short [w * h]; //logic array
// Spawn markers on the overlay place the player or a unit one row below the marker. The player's
// mark of 1000, written to that row before the scan reaches it, is kept by the below-999 check.
for (int i = 0; i < h; i++) 
  for (int j = 0; j < w; j++)
   {
    // Stored values are one less than the tile numbers, so -1 becomes the empty tile 0.
    int 
    iL1 =  m [i * w + j] + 1,
    iL2 = (m [i * w + j +  w * h] + 1);
    //Layer 1---------------------------------------------------
    if (iL1 < 0) iL1 = 0;
    else if (iL1 > 1 && iL1 <= 4) Others.maxItems ++;
    else if (iL1 > 5 && iL1 <= 8) Others.maxItems ++;
    else if (iL1 == 10) Others.maxItems ++;
    //Layer 2---------------------------------------------------
    if (iL2 < 0) iL2 = 0;
    //Add map coord to logic
    if (c [i * w + j] < 999) c [i * w + j] = (short) iL1;
    //---------------------------------------------------------
    if (iL2 == 1) {iL2 = 0; Character.setPoint (j,i + 1);}//player spawn marker
    else if (iL2 == 2) {iL2 = 0; CPU.px [unit] = j; CPU.py [unit] = i + 1;unit ++;}
    t1.setCell (j, i, iL1);
    t2.setCell (j, i, iL2);
   }	
m = null; 
Layer1 = null;
Layer2 = null;
System.gc();
}
   
static void position ()
{
level_w = w * tw;
level_h = h * th;
// For a narrower level, x0 equals x9 and centres it. For a wider one, x0 = 0 and x9 = L.w -
// level_w, for example 240 - 480 = -240, and move clamps to these two ends.
x0 = L.w > level_w ? (L.w / 2) - (level_w / 2) : 0;
x9 = L.w > level_w ? x0 : L.w - level_w;
y0 = L.h > level_h ? (L.h / 2) - (level_h / 2) : 0;
y9 = L.h > level_h ? y0 : L.h - level_h;
Map.move ();
}

static void move()
{
x = -(Character.x + Character.tileW/2 - L.w/2);
y = -(Character.y + Character.tileH/2 - L.h/2);
// Clamping to x0 or x9 stops the scrolling at the level edges.
x = x > 0 ? x0 : x < x9 ? x9 : x;
y = y > 0 ? y0 : y < y9 ? y9 : y;
t1.setPosition (x,y);
t2.setPosition (x,y);
}

static void paint (Graphics g)
{
t1.paint (g);
Character.LEGS.paint (g);
// All legs are drawn before all heads, so a head, drawn one tile above its legs, covers the legs
// behind it.
for (int i = 0; i < CPU.units; i++)//CPU not in on TiledLayer
 {
  CPU.unitLegsSprite.setPosition (CPU.x [i] + x, CPU.y [i] + y);
  CPU.unitLegsSprite.setFrame (CPU.animFrame [i] + CPU.frameOffset [i]);
  CPU.unitLegsSprite.paint (g);
 }
for (int i = 0; i < CPU.units; i++)//CPU not in on TiledLayer
 {
  CPU.unitHeadSprite.setPosition (CPU.x [i] + x, CPU.y [i] + y - CPU.tileH);
  CPU.unitHeadSprite.setFrame (CPU.animFrame [i] + CPU.frameOffset [i]);
  CPU.unitHeadSprite.paint (g);
 }
Character.HEAD.paint (g);
t2.paint (g);
}
   
static void clear()
{
t1 = null; 
t2 = null;
c = null; //clear array
}
}
