/**
 * Resets per-level counters and positions in start(); items() counts pickups and raises the
 * completion flags once maxItems is reached.
 */
public class Others {
	
	static int items,maxItems;
	
	static void start(){
		items=0;
		maxItems=0;
		Character.px=0;Character.py=0;Character.x=0;Character.y=0;
		Map.x=0;Map.y=0;
		L.iBlock=false;L.iGameOver=false;L.iLevelComplete=false;
	}
	
	static void items(){
		items++;
		if(items>=maxItems){
			items=maxItems;
			L.iBlock=true;
			L.iLevelComplete=true;}
	}

}
