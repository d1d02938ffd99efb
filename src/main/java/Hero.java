/*
 * Holds the player's state in static fields and draws the hero each frame. drawHero sets posX from
 * the time since moveStart, then does one of two things. Either it shows the attack pose until a
 * 2-second charge ends and fires a single shot, or it cycles four walk frames while firing regular
 * shots through ShotManager. During a power-up it fires fireballs through FireBalls instead and
 * draws a timer bar. drawHealthBar paints the health strip along the screen bottom, and load must
 * fill walkFrames before either runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Класс игрока
public class Hero
{
    public static Image[] walkFrames;
    public static long animStart = 0, lastShotTime = 0, attackStart = 0,moveStart=0;
    public static int moveStartX = MainGameScreen.W >> 1,posX;
    public static boolean movingRight = false, movingLeft = false,attacking,bonusActive=false;
    public static int health;
    public static long lastDamageTime=0;
    public static int attackDuration;
    public static int walkPeriod;
    public static boolean hasShield=false;
    public static boolean paused =false;
    public static boolean flamerMode=false;
    public static long lastPowerUpTime=0;
    public static int powerUpDuration=5000;

    public static void load() {
        walkFrames = new Image[4];
        for (int i = 0; i < 4; i++) {
            try {
                // A frame that fails to load stays null; the error is only printed.
                walkFrames[i] = Image.createImage("/--/hero_walk_" + (i + 1) + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void drawHero(Graphics g)
    {
        // Both timings are reassigned on every call, so values set elsewhere last only until the
        // next frame.
        attackDuration=2000;
        walkPeriod=1000;
        int frame = 0;int frameDir = 1;
        if (movingLeft&&!movingRight)
        {
            frameDir = 0;
            // While only left is held, posX is recomputed from moveStartX and the time since
            // moveStart, so both must be set when movement begins; with heroSpeed 60 and 1500 ms
            // the hero is 90 pixels left of moveStartX, stopping at leftLimit.
            if (moveStartX-(int) ((System.currentTimeMillis()-moveStart)*GameConfig.heroSpeed[MainGameScreen.stage]/1000)>= ZombieWave.leftLimit) posX=moveStartX-(int) ((System.currentTimeMillis()-moveStart)*GameConfig.heroSpeed[MainGameScreen.stage]/1000);
            else posX= ZombieWave.leftLimit;
        }
        else if (movingRight&&!movingLeft)
        {
            frameDir = 2;
            // The mirror of the left case, capped at rightLimit; holding both directions leaves
            // posX unchanged.
            if (moveStartX+(int) ((System.currentTimeMillis()-moveStart)*GameConfig.heroSpeed[MainGameScreen.stage]/1000)<= ZombieWave.rightLimit) posX=moveStartX+(int) ((System.currentTimeMillis()-moveStart)*GameConfig.heroSpeed[MainGameScreen.stage]/1000);
            else posX= ZombieWave.rightLimit;
        }

        if (attacking) {
            // Once the attack has lasted longer than attackDuration it ends, the walk cycle
            // restarts, and one shot leaves from 8 pixels right of the hero at the sprite top.
            if (System.currentTimeMillis()-attackStart>attackDuration)
            {
                attacking = false;
                animStart = System.currentTimeMillis();
                ShotManager.addShot(posX+8,MainGameScreen.H - walkFrames[frame].getHeight());
                lastShotTime=System.currentTimeMillis();
            }
            else for (byte i=12;i>=1;i--)
            {
                // Counting down leaves stripeCount at the smallest step whose threshold the
                // elapsed time has not passed: at 500 ms of 2000 the last match is step 3, with
                // threshold 500.
                if (System.currentTimeMillis()-attackStart<=i*attackDuration/12) ShotManager.stripeCount=i;
            }
            // The attack pose always uses frame 1, clipped to its own box above the 3-pixel health
            // strip.
            g.setClip(posX - (walkFrames[1].getWidth() >> 1), BaseScreen.H - 3 - walkFrames[1].getHeight(), walkFrames[1].getWidth(), walkFrames[1].getHeight());
            g.drawImage(walkFrames[1], posX, BaseScreen.H - 3, (Graphics.HCENTER | Graphics.BOTTOM));
        } else
        {
            // Each quarter of walkPeriod shows the next frame: up to 250 ms frame 0, 500 frame 1,
            // 750 frame 2, 1000 frame 3; past that animStart restarts and frame 0 is shown this
            // call.
            if (System.currentTimeMillis() - animStart <= (walkPeriod>>2)) frame = 0;
            else if (System.currentTimeMillis() - animStart <= (walkPeriod>>1)) frame = 1;
            else if (System.currentTimeMillis() - animStart <= (3 * (walkPeriod>>2))) frame = 2;
            else if (System.currentTimeMillis() - animStart <= (walkPeriod)) frame = 3;
            else animStart = System.currentTimeMillis();
            g.setClip(0,0, MainGameScreen.W, MainGameScreen.H);
            if (movingLeft && !movingRight)
            {
                frameDir = 0;
                // On top of the time-based position, posX also shifts one pixel per frame, staying
                // at least half a sprite from the screen edge.
                if (posX> walkFrames[frame].getWidth() >> 1) posX--;
                g.drawImage(walkFrames[frame], posX, BaseScreen.H - 3, (Graphics.HCENTER | Graphics.BOTTOM));
            } else if (movingRight && !movingLeft)
            {
                frameDir = 2;
                if (posX <  BaseScreen.W - (walkFrames[frame].getWidth() >> 1)) posX++;
                g.drawImage(walkFrames[frame], posX, BaseScreen.H - 3, (Graphics.HCENTER | Graphics.BOTTOM));
            } else
            {
                frameDir = 1;
                g.drawImage(walkFrames[0], posX, BaseScreen.H - 3, (Graphics.HCENTER | Graphics.BOTTOM));
            }
            // пока идёт бонус, стреляем огненными шарами и рисуем полосу оставшегося времени
            if ((System.currentTimeMillis()-lastPowerUpTime<powerUpDuration)||flamerMode)
            {
                // walkPeriod>>4 gives 62 ms between fireballs, each flying straight up from posX
                // to y = 0.
                if (System.currentTimeMillis() - lastShotTime > (walkPeriod >> 4))
                {
                    FireBalls.spawn(posX, MainGameScreen.H - Hero.walkFrames[frame].getHeight(), posX, 0);
                    lastShotTime=System.currentTimeMillis();
                }
                g.setColor(0x00000000);
                g.fillRect(1, MainGameScreen.H*3/4 -5, 4, MainGameScreen.H/4);
                g.setColor(255, 191, 00);
                // The orange fill shrinks from the top as the power-up runs out: with H = 320 the
                // bar is 78 pixels, and after 2500 of 5000 ms it starts 39 lower and is 39 tall;
                // flamerMode keeps it full.
                if (flamerMode) g.fillRect(2, MainGameScreen.H*3/4 -4, 2, MainGameScreen.H/4-2);
                else g.fillRect(2, MainGameScreen.H*3/4 -4 +(int)(System.currentTimeMillis()-lastPowerUpTime)*(MainGameScreen.H/4-2)/powerUpDuration, 2, MainGameScreen.H/4-2-(int)(System.currentTimeMillis()-lastPowerUpTime)*(MainGameScreen.H/4-2)/powerUpDuration);
            } else if (System.currentTimeMillis() - lastShotTime > (walkPeriod >> 2))
            {
                // Without a power-up the regular shot repeats every walkPeriod>>2, which is 250
                // ms.
                ShotManager.addShot(posX+5,MainGameScreen.H - Hero.walkFrames[frame].getHeight()-5);
                lastShotTime=System.currentTimeMillis();}
        }
    }
    public static void drawHealthBar(Graphics g)
    {
        // bonusActive pins health at 100 on every frame, so damage taken meanwhile is undone.
        if (bonusActive) health = 100;
        g.setClip(0,MainGameScreen.H-3, MainGameScreen.W,3);
        g.setColor(0x00000000);
        g.fillRect(0, MainGameScreen.H - 3, MainGameScreen.W, 3);
        // Green above 60, yellow from 31 to 60, red at 30 or less, orange while the bonus runs;
        // the width is W*health/100, so health 45 on a 240-pixel screen fills 108 pixels.
        if (health > 60) g.setColor(0x0000FF00);
        else if (health <=60&&health>30) g.setColor(0x00FFFF00);
        else g.setColor(0x00FF0000);
        if (bonusActive) g.setColor(255, 191, 00);
        g.fillRect(0, MainGameScreen.H - 2, MainGameScreen.W* health /100, 2);
    }

}
