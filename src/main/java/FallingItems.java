/*
 * Simulates up to 40 falling items kept in parallel static arrays, where slots 0 to number-1 are
 * live. spawnItem appends a slot and removeItem closes the gap by shifting later slots down. Each
 * frame, drawItems recomputes every item's position from the time elapsed since its spawn, so no
 * per-frame motion is stored. An item that reaches near the bottom of the screen records a crash
 * in CrashState, costs the hero health and clears the whole list.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//掉落物品
public class FallingItems{
	public static int number=0;
	/**
	 * Spawn timestamps in milliseconds; MainGameScreen.resumeGame shifts them by the pause length
	 * so that elapsed times resume where they stopped.
	 */
	public static long[] spawnTimes=new long[40];
	public static int[] positionsX=new int[40];
	public static int[] offsetsY=new int[40];
	public static int[] xs=new int[40];
	public static int[] ys=new int[40];
	/**
	 * 0 means the item drifts right and 1 means it drifts left; spawnItem picks this from the side
	 * of the screen.
	 */
	public static int[] sides=new int[40];
	public static Image[] itemImages;
	public static void drawItems(Graphics g){
		int x,y,index=0;
		for(int i=0;i<number;i++){
			if((FallingItems.positionsX[i]<=0) || (FallingItems.positionsX[i]>=MainGameScreen.screenWidth)){
				removeItem(i);
				return;
			}
			if(FallingItems.sides[i]==0){
				// Horizontal drift grows linearly with time. For example, a speed of 4 and 2000 ms
				// elapsed give 4*2000/2000 = 4, then 4/2 = 2 pixels.
				x=(int)(GameConfig.fallSpeeds[MainGameScreen.stage]*(System.currentTimeMillis()-FallingItems.spawnTimes[i])/2000)/2;
			}else{
				x=-(int)(GameConfig.fallSpeeds[MainGameScreen.stage]*(System.currentTimeMillis()-FallingItems.spawnTimes[i])/2000)/2;
			}
			// y follows a parabola in speed*elapsed. At 0 the offset is -40000, squared and
			// divided by 64000000 it gives 25, and minus 25 that leaves 0, so y starts at
			// offsetsY. It rises 25 pixels at 40000 and comes back to offsetsY at 80000.
			long fallOffset=GameConfig.fallSpeeds[MainGameScreen.stage]*(System.currentTimeMillis()-FallingItems.spawnTimes[i])-40000;
			y=(int)((fallOffset*fallOffset)/64000000)-25+FallingItems.offsetsY[i];
			x+=FallingItems.positionsX[i];
			// The animation frame advances every 100 ms and cycles through the 6 images.
			index=(int)((System.currentTimeMillis()-FallingItems.spawnTimes[i])/100%6);
			
			FallingItems.xs[i]=x;
			FallingItems.ys[i]=y;
			// Landing within 15 pixels of the bottom counts as a hit. It records the crash
			// position and time, applies the stage's damage and drops every remaining item.
			if(FallingItems.ys[i]>=MainGameScreen.screenHeight-15){
				CrashState.crashX=FallingItems.xs[i];
				CrashState.crashY=FallingItems.ys[i];
				CrashState.crashTime=System.currentTimeMillis();
				Hero.health-=GameConfig.damages[MainGameScreen.stage];
				SoundManager.onHitSound();
				number=0;
			}else{
				FallingItems.drawItem(g, x, y, index);
			}
		}
	}
	public static void load(){
		itemImages=new Image[6];
	}
	/**
	 * Appends at slot number-1, and the new slot's timestamp is taken now. An x greater than half
	 * the screen width makes the item drift back toward the centre.
	 */
	public static void spawnItem(int x, int offset){
		FallingItems.number++;
		FallingItems.positionsX[FallingItems.number-1]=x;
		FallingItems.offsetsY[FallingItems.number-1]=offset;
		if(FallingItems.positionsX[FallingItems.number-1]>MainGameScreen.screenWidth/2){
			FallingItems.sides[FallingItems.number-1]=1;
		}else{
			FallingItems.sides[FallingItems.number-1]=0;
		}
		FallingItems.spawnTimes[FallingItems.number-1]=System.currentTimeMillis();
	}
	/**
	 * Shifts each later slot down one place so that the live slots stay contiguous and in spawn
	 * order.
	 */
	public static void removeItem(int index){
		for(int i=index;i<number-1;i++){
			FallingItems.positionsX[i]=FallingItems.positionsX[i+1];
			FallingItems.offsetsY[i]=FallingItems.offsetsY[i+1];
			FallingItems.spawnTimes[i]=FallingItems.spawnTimes[i+1];
			FallingItems.sides[i]=FallingItems.sides[i+1];
		}
		FallingItems.number--;
	}
	public static void drawItem(Graphics g, int x, int y, int index){
		// Resets the clip to the full screen so that earlier clipped drawing cannot hide the item.
		// The image is anchored at its bottom centre.
		g.setClip(0, 0, MainGameScreen.screenWidth, MainGameScreen.screenHeight);
		g.drawImage(itemImages[index], x, y, Graphics.HCENTER|Graphics.BOTTOM);
	}
}
