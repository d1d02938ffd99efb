/*
 * A game screen whose state field picks the render method that runs on each paint: 59 shows the
 * stage intro text, 60 runs play, 63 shows the stage result, 64 shows the loss and 65 shows the
 * final summary. The OK key moves between states, and each state change is followed by buildHud
 * and loadImages, which read state and stage. During play the screen draws every subsystem in a
 * fixed order, and each call is isolated so that one failure does not stop the frame. All motion
 * is computed from stored millisecond timestamps, so pausing records a time and resuming shifts
 * every stored timestamp by the pause length.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainGameScreen extends BaseScreen{
	public static Image topImage;
	public static Image[] objImages=new Image[4];
		
	/**
	 * Stage index used to look up GameConfig arrays. renderResult treats 11 as the last stage, and
	 * stage%3 selects one of three art sets.
	 */
	public static byte stage;
	//maingameScreen state
	public static short state;
	/*
	 * 59-StartTalk
	 * 60-MainGaming
	 * 63-Win
	 * 64-Lose
	 * 65-FinalResult
	 */
	
	public static long stateStartTime;
	public static boolean soundEnabled=false;
	public static boolean vibrationEnabled=false;
	public static long pauseStartTime;
	/**
	 * Hero position saved by pauseGame and restored by resumeGame.
	 */
	public static int savedHeroX;
	
	/**
	 * Screen-shake offsets applied when the ground is drawn. updateSteer keeps them within
	 * ±screenWidth>>5.
	 */
	public static int offsetX,offsetY;
	//关卡游戏时间
	public static long elapsedMillis=0;
	/**
	 * Shown in the final summary text and reset to 0 by resetGame.
	 */
	public static long distance=0;
	//暂停
	public static boolean paused=false;
	//物品种类
	
	public static int[] objectKinds=new int[4];
	/**
	 * renderGame sets entries 1 to 16 when the matching draw step throws an exception.
	 */
	public static boolean[] errorFlags={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false};
	
	public static int[][] roadColors={{49,126,187},{52,134,208},{75,145,211}};
	
	public static Random random=new Random(System.currentTimeMillis());
	
	public MainGameScreen(){
		initBase(5);
		new SoundManager();
		SoundManager.preload();
	}
	
	/**
	 * Starts a whole new run. It resets the stage and the cumulative totals, then initStage
	 * returns to the intro state.
	 */
	public void resetGame(){
		active=true;
		stage=0;
		MoneyCounter.total=0;
		ZombieWave.unusedCount=0;
		distance=0;
		initStage();
	}
	
	/**
	 * Records the hero position and the pause start time that resumeGame needs.
	 */
	public void pauseGame(){
		savedHeroX=Hero.posX;
		paused=true;
		pauseStartTime=System.currentTimeMillis();
	}


	
	/**
	 * Text and images are rebuilt while paused is still true, so loadImages keeps the current
	 * objectKinds instead of choosing new ones. Held keys are cleared so that a key that was down
	 * at pause time does not keep moving the hero.
	 */
	public void resumeGame() {
		buildHud();
		loadImages();
		Hero.movingLeft=false;
		Hero.movingRight=false;
		for(int i=0;i<pressedKeys.length;i++){
			pressedKeys[i]=false;
		}
		Hero.posX=savedHeroX;
		paused=false;
		// Each stored timestamp is pushed forward by the pause length. For example, a pause from
		// 10000 to 13000 adds 3000 to every start time, so elapsed-time formulas such as
		// FallingItems' continue as if no time had passed.
		long pauseduration=System.currentTimeMillis()-pauseStartTime;
		for(int i=0;i<MathUtils.number;i++){
			MathUtils.startTimes[i]+=pauseduration;
		}
		for(int i=0;i<ShotManager.number;i++){
			ShotManager.spawnTimes[i]+=pauseduration;
		}
		for(int i=0;i<MoneyCounter.number;i++){
			MoneyCounter.startTimes[i]+=pauseduration;
		}
		for(int i=0;i<FallingItems.number;i++){
			FallingItems.spawnTimes[i]+=pauseduration;
		}
		for(int i=0;i<ZombieWave.enemyCount;i++){
			ZombieWave.stateTimes[i]+=pauseduration;
		}
		ZombieWave.bossTimer+=pauseduration;
		for(int i=0;i<FireBalls.number;i++){
			FireBalls.startTimes[i]+=pauseduration;
		}
		for(int i=0;i<Hazards.number;i++){
			Hazards.startTimes[i]+=pauseduration;
		}
		MedKit.time+=pauseduration;
		CrashState.time+=pauseduration;
		Hero.lastPowerUpTime+=pauseduration;
		stateStartTime+=pauseduration;
	}

	public void startGame() {
		super.startGame();
		initStage();
		active=true;
	}
	
	public void stopGame(){
		super.stopGame();
	}

	/**
	 * Returns to the intro state for the current stage. Text is built after state is set to 59
	 * because buildHud switches on state. The hero is centred.
	 */
	public void initStage() {
		stopGame();
		state=59;
		buildHud();
		loadImages();
    	Hero.posX=(screenWidth>>1);
	}
	
	/**
	 * Assembles textBytes for the current state from table strings and numbers, then measures its
	 * height at 90% of the screen width. For stage 0 the intro shows the number 1 because stage+1
	 * is used. State 60 leaves the text unchanged.
	 */
	public static void buildHud(){
		switch(state){
	    case 59:
			textBytes=TextUtil.loadText(1, TextUtil.table);
			textBytes=TextUtil.concat(textBytes, TextUtil.toBytes(""+(stage+1)), (byte)-1);
			textBytes=TextUtil.concat(textBytes, TextUtil.loadText(38, TextUtil.table), (byte)-2);
			textBytes=TextUtil.concat(textBytes, TextUtil.toBytes(""+GameConfig.targets[stage]), (byte)-1);
			textBytes=TextUtil.concat(textBytes, TextUtil.loadText(39, TextUtil.table), (byte)-1);
			textHeight=TextUtil.measure(textBytes, 0, textBytes.length, screenWidth*9/10);
	    	break;
	    case 63:textBytes=TextUtil.loadText(34, TextUtil.table);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.toBytes(""+ZombieWave.killCount), (byte)-2);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(42, TextUtil.table), (byte)-1);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.toBytes(""+MoneyCounter.earned), (byte)-2);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(37, TextUtil.table), (byte)-1);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(44, TextUtil.table), (byte)-2);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.toBytes(""+(elapsedMillis/1000)), (byte)-1);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(46, TextUtil.table), (byte)-1);
	    	textHeight=TextUtil.measure(textBytes, 0, textBytes.length, screenWidth*9/10);
	    	break;
	    case 64:textBytes=TextUtil.loadText(35, TextUtil.table);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(48, TextUtil.table), (byte)-2);
	    	textHeight=TextUtil.measure(textBytes, 0, textBytes.length, screenWidth*9/10);
	    	break;
	    case 65:textBytes=TextUtil.loadText(45, TextUtil.table);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(47, TextUtil.table), (byte)-2);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.toBytes(""+ZombieWave.unusedCount), (byte)-2);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(42, TextUtil.table), (byte)-1);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.toBytes(""+MoneyCounter.total), (byte)-2);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(37, TextUtil.table), (byte)-1);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(44, TextUtil.table), (byte)-2);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.toBytes(""+distance), (byte)-1);
	    	textBytes=TextUtil.concat(textBytes, TextUtil.loadText(46, TextUtil.table), (byte)-1);
	    	textHeight=TextUtil.measure(textBytes, 0, textBytes.length, screenWidth*9/10);
	    	break;
		}
		}
	    
	
	public void paintScreen(Graphics g){
		render(g);
	}
	/**
	 * Loads the game in stages selected by step. Steps 0 to 2 load the subsystems, step 3 resets
	 * the starting values and any other step does nothing.
	 */
	public void loadStage(int step){
		switch(step){
		case 0:ZombieWave.load();break;
		case 1:
			Hero.load();
			MedKit.load();
			CrashState.load();
			FallingItems.load();
			MoneyCounter.load();
			break;
		case 2:
			MathUtils.load();
			FireBalls.load();
			Hazards.load();
			SpriteList.load();
			break;
		case 3:
			ShotManager.stripeCount=12;
			stage=0;
			Hero.health=100;
			Hero.bonusActive=false;
			MoneyCounter.earned=0;
			InputHandler.reset();
			break;
		default:break;
		}
	}
	//底盘左右摇晃
	public static void updateSteer(){
		// For 1000 ms after a crash, each call moves both offsets by -1, 0 or +1 at random,
		// clamped to ±screenWidth/32. For example, a width of 240 gives a limit of ±7. After that
		// the offsets snap back to 0.
		if((System.currentTimeMillis()-CrashState.crashTime)<1000){
			int directX=ZombieWave.randomInt(3);
			int directY=ZombieWave.randomInt(3);
			if(directX==0 && offsetX>-(screenWidth>>5)){
				offsetX--;
			}else if(directX==2 && offsetX<screenWidth>>5){
				offsetX++;
			}
			if(directY==0 && offsetY>-(screenWidth>>5)){
				offsetY--;
			}else if(directY==2 && offsetY<screenWidth>>5){
				offsetY++;
			}
		}else{
			offsetX=0;
			offsetY=0;
		}
	}
	public void renderIntro(Graphics g){
		// BACK pauses the game, requests track 0 and switches to screen 0; the other render
		// methods do the same.
		if(pressedKeys[KEY_BACK]){
			pressedKeys[KEY_BACK]=false;
			pauseGame();
			SoundManager.requestTrack(0);
			setScreen(0);
			return;
		}
    	if(pressedKeys[KEY_OK]){
    		pressedKeys[KEY_OK]=false;
    		// State must be 60 before loadImages runs because loadImages loads the play images
    		// only in that state. The per-stage counters and entity lists are then emptied.
    		state=60;
	    	stateStartTime=System.currentTimeMillis();
	    	loadImages();
	    	Hero.health=100;
	    	ZombieWave.killCount=0;
	    	MoneyCounter.earned=0;
	    	MedKit.active=false;
	    	CrashState.active=false;
	    	MathUtils.number=0;
	    	ShotManager.number=0;
	    	FireBalls.number=0;
	    	Hazards.number=0;
	    	MoneyCounter.number=0;
		    ZombieWave.bossState=57;
		    ZombieWave.bossHealth=GameConfig.bossHealths[stage];
		    ZombieWave.bossActive=false;
		    ZombieWave.enemyCount=0;
		    FallingItems.number=0;
		    SpriteList.number=0;
		    Hero.lastPowerUpTime=0;
    		return;
		}
    	g.drawImage(groundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    	TextUtil.drawText(g, textBytes, textHeight, 0, 
			new int[] {0,0,screenWidth,screenHeight-15}, 1);
		drawButtons(g);
	}
	public void renderGame(Graphics g){
		if(pressedKeys[KEY_BACK]){
			pressedKeys[KEY_BACK]=false;
			pauseGame();
			SoundManager.requestTrack(0);
			setScreen(0);
			return;
		}
    	if(pressedKeys[KEY_OK]){
    		pressedKeys[KEY_OK]=false;
		}
    	// Health is checked before anything is drawn. At 0 or below the state becomes 64, and
    	// loadImages then loads the metal background.
    	if(Hero.health<=0){
    		state=64;
    		loadImages();
    		buildHud();
    		return;
    	}
    	// The draw order sets the layering, from the ground, sprites, zombies and objects through
    	// the hero and shots up to the HUD. Each step is wrapped in its own try so that a failure
    	// sets only its flag.
    	try{
    		drawGround(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[1]=true;
    	}
    	try{
    		SpriteList.drawAll(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[2]=true;
    	}
    	try{
    		ZombieWave.drawZombies(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[3]=true;
    	}
    	try{
    		drawObjects(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[4]=true;
    	}
    	try{
    		CrashState.draw(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[5]=true;
    	}
    	try{
    		MedKit.draw(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[6]=true;
    	}
    	try{
    		FireBalls.update(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[7]=true;
    	}
    	try{
    		Hazards.update(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[8]=true;
    	}
    	try{
    		Hero.drawHero(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[9]=true;
    	}
    	try{
    		ShotManager.updateAndDraw(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[10]=true;
    	}
    	try{
    		MoneyCounter.draw(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[11]=true;
    	}
    	try{
    		InputHandler.update();
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[12]=true;
    	}
    	try{
    		Hero.drawHealthBar(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[13]=true;
    	}
    	try{
    		drawButtons(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[14]=true;
    	}
    	try{
    		drawMoney(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[15]=true;
    	}
    	try{
    		drawTitle(g);
    	}catch(Exception e){
    		e.printStackTrace();
    		errorFlags[16]=true;
    	}
	}
	public void renderResult(Graphics g){
		if(pressedKeys[KEY_BACK]){
			pressedKeys[KEY_BACK]=false;
			pauseGame();
			SoundManager.requestTrack(0);
			setScreen(0);
			return;
		}
    	if(pressedKeys[KEY_OK]){
    		pressedKeys[KEY_OK]=false;
    		// OK adds this stage's kills and money to the run totals. After stage 11 it shows the
    		// final summary, and otherwise it moves to the next stage's intro.
    		if(stage==11){
    			ZombieWave.unusedCount+=ZombieWave.killCount;
    			MoneyCounter.total+=MoneyCounter.earned;
    			state=65;
        		buildHud();
    		}else{
    			ZombieWave.unusedCount+=ZombieWave.killCount;
    			MoneyCounter.total+=MoneyCounter.earned;
        		stage++;
        		initStage();
        		loadImages();
    		}
    		return;
		}
    	g.drawImage(groundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    	TextUtil.drawText(g, textBytes, textHeight, 0, 
			new int[] {0,0,screenWidth,screenHeight-15}, 1);
		drawButtons(g);
	}
	public void renderGameOver(Graphics g){
		if(pressedKeys[KEY_BACK]){
			pressedKeys[KEY_BACK]=false;
			pauseGame();
			SoundManager.requestTrack(0);
			setScreen(0);
			return;
		}
    	if(pressedKeys[KEY_OK]){
    		pressedKeys[KEY_OK]=false;
    		// Retries the same stage from its intro, because stage is left unchanged.
    		state=59;
    		buildHud();
    		initStage();
    		return;
		}
    	g.drawImage(groundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    	TextUtil.drawText(g, textBytes, textHeight, 0, 
			new int[] {0,0,screenWidth,screenHeight-15}, 1);
		drawButtons(g);
	}
	/**
	 * Draws the final summary for state 65. This state has no OK handling, so only BACK leaves it.
	 */
	public void renderPause(Graphics g){
		if(pressedKeys[KEY_BACK]){
			pressedKeys[KEY_BACK]=false;
			pauseGame();
			SoundManager.requestTrack(0);
			setScreen(0);
			return;
		}
    	g.drawImage(groundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    	TextUtil.drawText(g, textBytes, textHeight, 0, 
			new int[] {0,0,screenWidth,screenHeight-15}, 1);
		drawButtons(g);
	}
	
	public static void loadImages(){
    	// Old images are dropped and garbage collection is requested before loading, to limit
    	// memory use. Any exception is printed and swallowed, so an image can stay null.
    	groundImage=null;
    	topImage=null;
        System.gc();
        try{
	    	if(state==60){
	    		// stage%3+1 gives art sets 1 to 3, so stages 0, 3, 6 and 9 share set 1.
	    		groundImage=Image.createImage("/--/"+(stage%3+1)+"_ground.png");
	    		topImage=Image.createImage("/--/"+(stage%3+1)+"_top.png");
	    		if(!paused){
			    	// Picks 4 distinct kinds out of 0 to 4 by rejection. For example, the draws 2,
			    	// 2, 0, 4, 1 give {2, 0, 4, 1}, because the second 2 is rejected.
			    	objectKinds=new int[4];
			    	boolean[] objectAvailable=new boolean[5];
			    	for(int i=0;i<5;i++){
			    		objectAvailable[i]=true;
			    	}
			    	for(int i=0;i<4;i++){
			    		boolean complete=false;
			    		while(!complete){
			    			objectKinds[i]=ZombieWave.randomInt(5);
			    			if(objectAvailable[objectKinds[i]]){
			    				objectAvailable[objectKinds[i]]=false;
			    				complete=true;
			    			}
			    		}
			    	}
	    		}
		    	for(int i=0;i<4;i++){
			    	objImages[i]=null;
			        System.gc();
		    		objImages[i]=Image.createImage("/--/"+(stage%3+1)+"_obj"+(objectKinds[i]+1)+".png");
		        }
		    }else{
		    	groundImage=Image.createImage("/--/metal.png");
		    }
        }catch(Exception e){
        	e.printStackTrace();
        }
		
	}
	public void drawGround(Graphics g){
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(topImage, 0+offsetX, 0+offsetY, Graphics.LEFT|Graphics.TOP);
		// The tile count (screenHeight-topHeight)/groundHeight+1 covers the rest of the screen.
		// For example, a 320 screen with an 80 top and 64 tiles gives 240/64+1 = 4 tiles, or 256
		// pixels, which covers the remaining 240.
		for(int j=0;j<((screenHeight-topImage.getHeight())/groundImage.getHeight()+1);j++){
	    	g.drawImage(groundImage, 0+offsetX, 0+topImage.getHeight()+j*groundImage.getHeight()+offsetY, Graphics.LEFT|Graphics.TOP);
		}
	}
	public static void drawObjects(Graphics g){
		// The two left objects are right-anchored at leftLimit and the two right objects are
		// left-anchored at rightLimit. Their y values come from row stage%3 of bossLanes, using
		// columns 0, 1, 3 and 4.
		g.drawImage(objImages[1], ZombieWave.leftLimit, ZombieWave.bossLanes[stage%3][1], Graphics.RIGHT|Graphics.BOTTOM);
		g.drawImage(objImages[0], ZombieWave.leftLimit, ZombieWave.bossLanes[stage%3][0], Graphics.RIGHT|Graphics.BOTTOM);
		g.drawImage(objImages[2], ZombieWave.rightLimit, ZombieWave.bossLanes[stage%3][3], Graphics.LEFT|Graphics.BOTTOM);
		g.drawImage(objImages[3], ZombieWave.rightLimit, ZombieWave.bossLanes[stage%3][4], Graphics.LEFT|Graphics.BOTTOM);
	}
	public void drawMoney(Graphics g){
		// Draws the money in the right half of the top 30-pixel band.
		byte[] moneyBytes=TextUtil.toBytes("$"+MoneyCounter.earned);
		TextUtil.drawText(g, moneyBytes, 
			TextUtil.measure(moneyBytes, 0, moneyBytes.length, screenWidth>>1),0,
			new int[] {screenWidth>>1,0,screenWidth,30},2);
	}
	public void drawTitle(Graphics g){
		// Draws kills against the stage target in the left half of the top band.
		byte[] killBytes=TextUtil.toBytes("`"+ZombieWave.killCount+"/--/"+GameConfig.targets[stage]);
		TextUtil.drawText(g, killBytes, 
			TextUtil.measure(killBytes, 0, killBytes.length, screenWidth>>1),0,
			new int[] {0,0,screenWidth>>1,30},0);
	}
	public void drawButtons(Graphics g){
		switch(state){
		case 59:
			buttonX=8;
			buttonY=9;
			drawButton(g, buttonX, buttonY);break;
		case 60:
			// During play it draws a 14x14 black box in the bottom-right corner with glyph 213
			// inside it, clipped to that box.
			g.setColor(0x000000);
			g.setClip(screenWidth-15, screenHeight-18, 14, 14);
			g.fillRect(screenWidth-15, screenHeight-18, 14, 14);
			
			TextUtil.drawGlyph(g, 213, screenWidth-8, screenHeight-12, 5);
			break;
		case 63:buttonX=8;
			buttonY=9;
			drawButton(g, buttonX, buttonY);
			break;
		case 64:buttonX=49;
			buttonY=9;
			drawButton(g, buttonX, buttonY);break;
		case 65:buttonY=9;
			drawButton(g, -1, buttonY);break;
		default:break;
		}
	}
	/**
	 * Draws count one digit at a time, using division and remainder, and returns the total width
	 * drawn. For example, 205 gives 2, then 205%100/10 = 0, then 5. A negative count draws nothing
	 * and returns 0.
	 */
	public int drawNumber(Graphics g,int count,int x,int y){ 
		int rest=count;
		byte origin=0;
		int length=0;
		int char_width=0;
		if(rest>=1000){
			char_width=TextUtil.drawGlyph(g, origin+(rest/1000), x+length, y, origin); 
	    	length+=char_width;
			rest%=1000; 
			char_width=TextUtil.drawGlyph(g, origin+(rest/100), x+length, y, origin); 
	    	length+=char_width;
			rest%=100; 
			char_width=TextUtil.drawGlyph(g, origin+(rest/10), x+length, y, origin);      
	    	length+=char_width;
			rest%=10; 
			char_width=TextUtil.drawGlyph(g, origin+(rest), x+length, y, origin);      
	    	length+=char_width;
		}else if(rest>=100 && rest<1000){
			char_width=TextUtil.drawGlyph(g, origin+(rest/100), x+length, y, origin); 
	    	length+=char_width;
			rest%=100; 
			char_width=TextUtil.drawGlyph(g, origin+(rest/10), x+length, y, origin);      
	    	length+=char_width;
			rest%=10; 
			char_width=TextUtil.drawGlyph(g, origin+(rest), x+length, y, origin); 
	    	length+=char_width;
		}else if(rest<100 && rest>=10){ 
			char_width=TextUtil.drawGlyph(g, origin+(rest/10), x+length, y, origin); 
	    	length+=char_width;
			rest%=10; 
			char_width=TextUtil.drawGlyph(g, origin+(rest), x+length, y, origin);      
	    	length+=char_width; 
		}else if(rest<10 && rest>=0){
			char_width=TextUtil.drawGlyph(g, origin+(rest), x, y, origin);      
	    	length+=char_width; 
		}
		return length;
	}

	public int randomInt(int range){ 
		// Masking to 15 bits keeps the value in 0 to 32767 before the modulo, so the result is in
		// 0 to range-1. range must be positive.
		return (random.nextInt()&0x7FFF)%range;
	}
	public void render(Graphics g){
				// A state that is not listed draws nothing.
				switch(state){
		        case 59:renderIntro(g);break;
				case 60:renderGame(g);break;
				case 63:renderResult(g);break;
				case 64:renderGameOver(g);break;
				case 65:renderPause(g);break;
				}
	}
	
	//4代表左，6代表右
	public void handleKeyPressed(int key){
		// Keys are accepted only when inputMode is 8 or 9. During play, keys 4 and 6 start a
		// movement timed from now and from the current hero position.
		if(inputMode==8 || inputMode==9){
			InputHandler.press(key);
			if(state==60){
				if(key==4){
					Hero.movingLeft=true;
					Hero.moveStart=System.currentTimeMillis();
					Hero.moveStartX=Hero.posX;
				}
				if(key==6){
					Hero.movingRight=true;
					Hero.moveStart=System.currentTimeMillis();
					Hero.moveStartX=Hero.posX;
				}
			}
		}
	}

	public void handleKeyReleased(int key){
		if(key==4){
			Hero.movingLeft=false;
		}
		if(key==6){
			Hero.movingRight=false;
		}
		// Any key release, not only 4 or 6, restarts the movement reference time and position.
		Hero.moveStart=System.currentTimeMillis();
		Hero.moveStartX=Hero.posX;
	}
	protected void pointerPressed(int x,int y){
		// Offsets y by 56 and prints the point. It has no other effect on the game.
		y+=56;
		System.out.println(""+x+":"+y);
	}
	protected void pointerReleased(int x, int y) {
	}
}
