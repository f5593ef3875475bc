/*
 * Controls the single player figure through static state. create builds the head and legs sprites,
 * setPoint places the player on the logic grid Map.c, and keys turns held direction flags into
 * calls of move. move checks the tile ahead, collects items, reserves the cell and walks there 4
 * px per call while scrolling the map. Stepping onto a unit's cell ends the game through L's
 * flags.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Character 
{
static final byte 
tileW     = 24,
tileH     = 24;
static final int
city      = 41,
wall      = 51,
player    = 1000;
static final byte
time_frames  = 1,
WALK     = 4,
max_t     = 6;
/**
 * Direction 0 down, 1 left, 2 right, 3 up; 4 px times max_t 6 covers one 24 px tile.
 */
static final byte []
//first animation frame for each direction
an = {0, 4, 8, 12},
dx = {0,-WALK, WALK, 0},
dy = {WALK, 0, 0,-WALK};
static final int    
citys [] = {2,14},
onMap [] = {8,14};
static Image
head, 
legs;
static Sprite
HEAD, 
LEGS;
static int 
x,
y,
gx,
gy,
px,
py,
frame,
animTick,
rot,
dir,
index_t;
static boolean 
move;
static void create() 
{          
HEAD=null;
LEGS=null;
frame=rot;
move=false;
index_t=0;//timer to move
HEAD = new Sprite (head,tileW,tileH);
LEGS = new Sprite (legs,tileW,tileH);
HEAD.setFrame(frame);
LEGS.setFrame(frame);
head=null; 
legs=null;
System.gc();  
}
   
static void setPoint (int x, int y) 
{
px = x; 
py = y;
Character.x = px * tileW;
Character.y = py * tileH;
Map.c [y * Map.w + x] = player;
}
	
static void setPosition (int x,int y)
{
HEAD.setPosition (x,y - tileH); //head is drawn above the legs
LEGS.setPosition (x,y);  
}
	 
static void animation(int start, int n, int time)
{
animTick++;
if (animTick > time) {frame++;animTick=0;}
if (frame >= start + n || frame < start) 
frame = start;//end
// rot keeps the direction's first frame so stop can show a standing pose.
rot = start;
HEAD.setFrame (frame);
LEGS.setFrame (frame);
}
   
static void stop()
{
animTick=0;
frame=rot;
HEAD.setFrame (frame);
LEGS.setFrame (frame);
}
  
static void move (int n)
{	
if (!move)
 {
  dir = n; 	
  // Looks a full tile ahead: from y = 48 heading up, ny = (48 - 24) / 24 = 1.
  int 
  nx = (x + dx[dir] * max_t) / tileW,
  ny = (y + dy[dir] * max_t) / tileH,
  pos = ny * Map.w + nx;
  boolean t = true;
  t = ny >= 1   && ny < Map.h && nx >= 0 && nx < Map.w ? t : false;
  if (t)
   {
    int
    index = Map.c [pos],
    cell = Map.t1.getCell (nx, ny);
    // Any value from CPU.MAN up is a unit.
    if (index >= CPU.MAN)
     {
      t = false;
      L.iBlock = true;
      L.iGameOver = true;
     }
    t = index >= wall ? false : t;
    if (t && !L.iBlock) //items only on a step that is open
     {
      // Item tiles become their base tile: 2..4 turn into 1, 6..8 into 5, and 10 into 9. These are
      // the same ranges Map.createMap counts into Others.maxItems.
      if (cell > 1 && cell <= 4)
       {
        Map.t1.setCell (nx, ny, 1);
        Others.items ();   
       }
      else if (cell > 5 && cell <= 8)
       {
        Map.t1.setCell (nx, ny, 5);
        Others.items ();   
       }
      else if (cell == 10)
       {
        Map.t1.setCell (nx, ny, 9);
        Others.items ();   
       }
     }
    // A set iBlock, whether set here or already set before this step, cancels the step.
    t = L.iBlock ? false : t;
   }
  if (t)
   {
    gx = nx;
    gy = ny;
    Map.c [pos] =  player;
    move = true; 
   }
  rot = an[dir];
  HEAD.setFrame(rot);
  LEGS.setFrame (rot);
 }
if (move)
 {
  index_t ++;
  x += dx[dir]; 
  y += dy[dir];
  if (index_t >= max_t)
   {
    index_t = 0;
    move = false;
    // The start cell is cleared only on arrival, so the player occupies both cells mid-step.
    Map.c [py * Map.w + px] = 0;	
    px = gx;
    py = gy;
   }
  animation (an[dir], WALK, time_frames);
  // The camera is recentred on every step.
  Map.move ();	
  setPosition (x + Map.x, y + Map.y);
 }
}
   
static void keys() 
{ 
// Only one direction is taken, in the order left, right, up, then down; with none held, the figure
// stops on its standing frame.
if (L.KL) move(1);	
else if (L.KR) move(2);
else if (L.KU) move(3);
else if (L.KD) move(0);
else stop();
}
   
static void keys (int keyCode) //raw key codes are not used
{
}

static void clear()
{
HEAD = null;
LEGS = null;
}
}
