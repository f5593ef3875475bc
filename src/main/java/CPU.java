/*
 * Drives the enemy units of the current level. load sizes the per-unit arrays from the level
 * table, setUnit marks each unit on the shared logic grid Map.c, and move advances one unit per
 * call: it picks a free neighbour tile, reserves it, then slides there in pixel steps. Units mark
 * cells with MAN plus their index so the player's move can detect them. load must run before
 * Map.createMap writes px and py, and setUnit after it.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CPU 
{
static final byte
tileW = 24,
tileH = 24;
static final int
MAN = 1001;
static final byte
frames = 4,
time_frames = 1,
max_t = 12;
/**
 * Indexed by direction 0 down, 1 left, 2 right, 3 up: an holds each direction's first animation
 * frame, and dx, dy its pixel step; 2 px times max_t 12 ticks crosses one 24 px tile.
 */
static final byte []
levels = {1,3,4,6,10,14,11,18},
an     = {0, 4, 8,12}, 
dx     = {0,-2, 2, 0}, 
dy     = {2, 0, 0,-2};

static Random random;

static Image unitHeadImage;
static Image unitLegsImage;
static Sprite unitHeadSprite;
static Sprite unitLegsSprite;

static int
units,
let;
static int []
px, 
py,
gx,
gy,
x,
y;
static byte []
dir,
stepTime,
frameOffset,
animFrame,
animTick,
life,
move;

static void load()
{
// LEVEL must lie in 1..8; level 1 gets 1 unit, level 8 gets 18.
units = levels [L.LEVEL - 1];
random = new Random (); 
frameOffset = new byte [units];
dir        = new byte [units];
px         = new int [units];
py         = new int [units];
gx         = new int [units];
gy         = new int [units];
x          = new int [units];
y          = new int [units];
stepTime   = new byte [units];
animFrame  = new byte [units];
animTick   = new byte [units];
life       = new byte [units];
move       = new byte [units];
unitHeadSprite = new Sprite (unitHeadImage,tileW,tileH);
unitLegsSprite = new Sprite (unitLegsImage,tileW,tileH);
// The images are dropped once the sprites hold them, so they must be loaded again before the next
// load.
unitHeadImage = null;
unitLegsImage = null;
System.gc();
}

static void setUnit ()
{
for (int i = 0; i < units; i++)
 {
  life [i] = 1;
  point (px [i], py [i], MAN + i);
  x [i] = px [i] * tileW;
  y [i] = py [i] * tileH;
 }
}

static void move (int i)
{
 int n = dir [i];
 if (move [i] == 0)
  {
   // Looks one whole tile ahead: from x = 48 heading right, nx = (48 + 2 * 12) / 24 = 3.
   int 
   nx = (x [i] + dx[n] * max_t) / tileW,
   ny = (y [i] + dy[n] * max_t) / tileH,
   pos = ny * Map.w + nx;
   boolean t = true;
   // Row 0 is never entered.
   t = ny >= 1   && ny < Map.h && nx >= 0 && nx < Map.w ? t : false;
   int index = t ? Map.c [pos] : 0;
   if (t && index == Character.player)
    {
     L.iBlock = true;
     L.iGameOver = true;
    }
   // Walls and any occupant block the step: the player is 1000 and units start at 1001.
   t = t && index >= Character.wall ? false : t;
   if (!t)
    {
     // A blocked unit only turns to a neighbouring direction index, wrapping 3 and 0, and tries
     // again on the next tick.
     n = random.nextInt (2) != 0 ? n + 1 : n - 1;//0..3...
     n = n > 3 ? 0 : n < 0 ? 3 : n;
    }
   if (t)
    {
     gx [i] = nx;
     gy [i] = ny;
     // The target cell is reserved before moving so no other mover steps into it.
     point (nx, ny, MAN + i);
     move [i] = 1; 
    }
   dir [i] = (byte) n;
  }
 if (move [i] == 1)
  {
   stepTime [i] ++;
   x [i] += dx[n]; 
   y [i] += dy[n];
   if (stepTime [i] >= max_t)
    {
     stepTime [i] = 0;
     move [i] = 0;
     // The old cell is freed only on arrival, so the unit holds both cells while walking.
     point (px [i], py [i], 0);
     px [i] = gx [i];
     py [i] = gy [i];
    }
   animation (an[n], time_frames, i);
  }
}

static void point (int x, int y, int c)
{
Map.c [y * Map.w + x] = (short) c;
}

static void animation(int start, int time, int i)
{
 animTick [i] ++;
 // The frame advances every time + 1 ticks and wraps within start..start + 3.
 if (animTick [i] > time)
  {
   animFrame [i] ++;
   animTick [i] = 0;
  }
 if (animFrame [i] >= start + frames || animFrame [i] < start)
  {
   animFrame [i] = (byte) start;
  }
}

static void clear()
{
unitHeadSprite = null;
unitLegsSprite = null;
px         = null;
py         = null;
gx         = null;
gy         = null;
x          = null;
y          = null;
dir        = null;
stepTime   = null;
frameOffset = null;
animFrame  = null;
animTick   = null;
life       = null;
move       = null;
}
}
