/*
 * Draws every menu screen of the game with MIDP Graphics: a scrolling tiled background, the main
 * menu, the sound prompt, the item counter bar and the confirm dialogs. start() must run before
 * any drawing because it caches the font metrics that all layout uses, itemPosition() needs icon
 * loaded, and create() needs Cell loaded. State is shared through static fields: paint() sets sl,
 * which cursor() uses to wrap cu. keys() and softKeys() turn key codes into cursor moves or flags
 * on L.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class Menu {
	
	/**
	 * f1 is used for the loading text and the item counter, f2 for menu rows and dialogs.
	 */
	static final Font f1=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL),
			  f2=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	static final int otstup=8,
					 green=0xB600,red=0xDA0000,
					 yelow=0xffff00,white=0xffffff;
	static Image Cell,Logo,icon,home,play;
	static TiledLayer t1;
	/**
	 * Sh and Lh are font heights, mw the menu box width, mh the box height and oh the row pitch
	 * (box plus otstup gap); ix to ph are filled by itemPosition().
	 */
	static int x,y,cu,sl,Lh,Sh,
			   mw,mh,sX,sY,oh,
			   ew,Nw,Yw,Tw,
			   ix,iy,sx,sy,ph;
	static void start(){
		Sh=f1.getHeight();
		Lh=f2.getHeight();
		ew=f2.stringWidth(" Enable Sound? ");
		Nw=f2.stringWidth("No ");
		Yw=f2.stringWidth("Yes ");
		// The "0" on each side pads the widest label by one digit width.
		mw=f2.stringWidth("0Reset Game0");
		mh=Lh+2;
		// For example, a medium font 16 px high gives mh=18 and oh=26.
		oh=mh+otstup;
	}
	/**
	 * Centres the shorter of icon and text in a bar ph high; an icon 20 px high with Sh=12 gives
	 * ph=21, iy=0, sy=4.
	 */
	static void itemPosition(){
		ix=0;
		sx=icon.getWidth()+1;
		if(Sh<icon.getHeight()){
			ph=icon.getHeight()+1;
			iy=0;
			sy=icon.getHeight()/2-Sh/2;
		}else{
			ph=Sh+1;
			iy=Sh/2-icon.getHeight()/2;
			sy=0;
		}
	}
	static void create(int w,int h){		
		int c,r,n;
		// One extra tile per axis keeps the grid covering the screen while move() shifts it up to
		// 16 px; 240x320 gives 8x11 = 88 cells, all set to tile 1.
		c=w/32+1;
		r=h/32+1;
		n=c*r;
		t1=null;
		t1=new TiledLayer(c,r,Cell,32,32);
		for(int i=0;i<n;i++)t1.setCell(i%c,i/c,1);
		// Cell is dropped after use, so calling create() again needs Cell reloaded first.
		Cell=null;
		System.gc();
	}
	// scrolls the background diagonally, wrapping after half a tile
	static void move(){
		// x and y change together, so resetting both at -16 keeps the diagonal seamless.
		x--;y--;
		if(x<= -16){
			x=0;
			y=0;
		}
		t1.setPosition(x,y);
	}
	static void paint(Graphics g,int w,int h) {
		String s[]=new String[]{
				"Play",
				"Reset Game",
				"Exit"};
		// cursor() wraps against this count, so it reflects the last painted menu.
		sl=s.length;
		sX=w/2;
		// Centres the block of rows; with h=320, oh=26 and three rows, sY = 160 - 39 = 121.
		sY=h/2-oh*sl/2;
		t1.paint(g);
		g.drawImage(Logo,w/2-Logo.getWidth()/2,0,Graphics.TOP|Graphics.LEFT);
		g.setFont(Menu.f2);
		for(int i=0;i<sl;i++){
			// The selected row is white on green, the rest yellow on red.
			int txtColor=cu==i?white:yelow,
				colorBg = cu==i?green:red;
			drawRect(g,sX-mw/2,sY+i*oh,mw,mh,white,0,colorBg);
			g.setColor(txtColor);
			g.drawString(s[i],sX,sY+i*oh,Graphics.TOP|Graphics.HCENTER);
		}
	}
	static void loading(Graphics g,int w,int h){
		g.setFont(f1);
		g.setColor(white);
		g.drawString("Loading...",w/2,h - Sh,Graphics.TOP|Graphics.HCENTER);	
	}
	static void enableSound(Graphics g,int w,int h){
		drawRect(g,w/2-ew/2,h/2-mh/2,ew,mh,white,0,green);
		// Yes sits bottom-left and No bottom-right, over the keys softKeys() handles as -6 and -7.
		drawRect(g,2,h-Lh-4,Yw,mh,white,0,red);
		drawRect(g,w-Nw-2,h-Lh-4,Nw,mh,white,0,red);
		g.setFont(f2);		
		g.setColor(yelow);
		g.drawString("Yes",4,h-Lh-4,Graphics.TOP|Graphics.LEFT);
		g.drawString("No",w-4,h-Lh-4,Graphics.TOP|Graphics.RIGHT);
		g.setColor(white);
		g.drawString("Enable sound?",w/2,h/2-mh/2,Graphics.TOP|Graphics.HCENTER);		
	}
	static void drawItem(Graphics g){
		g.setFont(f1);		
		drawRect(g,0,0,L.w,ph,white,0,red);
		g.drawImage(icon,ix,iy,Graphics.TOP|Graphics.LEFT);
		g.setColor(yelow);
		g.drawString(Others.items+"/"+Others.maxItems,sx,sy,Graphics.TOP|Graphics.LEFT);
	}
	static void drawWords(Graphics g,String s,int w,int h){
		// Padded like mw, one "0" width per side.
		Tw=f2.stringWidth("0"+s+"0");
		drawRect(g,w/2-Tw/2,h/2-mh/2,Tw,mh,white,0,green);
		g.setFont(f2);
		g.setColor(white);
		g.drawString(s,w/2,h/2-mh/2,Graphics.TOP|Graphics.HCENTER);	
	}
	static void drawGameMenu(Graphics g,int w,int h){
		drawWords(g,"Exit on Main Menu?",w,h);
		drawRect(g,2,h-Lh-4,Yw,mh,white,0,red);
		drawRect(g,w-Nw-2,h-Lh-4,Nw,mh,white,0,red);
		g.setColor(yelow);
		g.drawString("Yes",4,h-Lh-4,Graphics.TOP|Graphics.LEFT);
		g.drawString("No",w-4,h-Lh-4,Graphics.TOP|Graphics.RIGHT);
	}
	/**
	 * Three nested fills give a 1 px border in the first colour, a 1 px border in the second, then
	 * the bg fill; white and black are only parameter names.
	 */
	static void drawRect(Graphics g,int x,int y,int w,int h,int white,int black,int bg){		
		g.setColor(white);
		g.fillRect(x-2,y-2,w+4,h+4);
		g.setColor(black);
		g.fillRect(x-1,y-1,w+2,h+2);
		g.setColor(bg);
		g.fillRect(x,y,w,h);
	}
	/**
	 * Drops the image and layer references; create() then needs Cell reloaded.
	 */
	static void clear(){
		t1=null;
		Cell=null;
		Logo=null;
	}
	static void cursor(int d){
		cu+=d;
		// Moving down from the last row goes to 0, and up from row 0 goes to sl-1.
		cu=cu>=sl?0:cu<0?sl-1:cu;
	}
	static void enter(){
		if(Menu.cu==0){
			L.iClear=true;
			L.iRMSLoad=true;
		}else if(Menu.cu==1){
			// Reset writes LEVEL 1 to the record store before the same reload flags as Play.
			L.LEVEL=1;
			RMS.save();
			L.iClear=true;
			L.iRMSLoad=true;
		}else if(Menu.cu==2){
			First.instance.destroyApp(true);
		}
	}
	static void keys(int key) {
		// Both the digit characters and the negative codes map to the same action.
		switch(key){
		case '8':
		case -2: cursor(1); break;
		case '2':
		case -1: cursor(-1); break;
		case '5':
		case -5: enter(); break;
		}
	}
	static void softKeys(int key){
		switch(key){
		// -6 answers Yes and also asks for music creation; -7 answers No.
		case -6:L.iLoad=true;L.iMusic=true;L.iCreateMusic=true;;break;
		case -7:L.iLoad=true;L.iMusic=false;break;
		}
	}
		
}
