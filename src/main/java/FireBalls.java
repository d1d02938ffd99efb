/*
 * Moves, collides and draws the player's fireballs, kept in parallel static arrays where slots 0
 * to number-1 each hold one ball. spawn appends a ball with its start and end points, launch time
 * and path length. update runs once per frame: it recomputes each ball's position from the elapsed
 * time and tests it against the zombies, or against the boss once enough kills are reached. A ball
 * is removed on a hit or once it reaches the top edge; otherwise draw clips one frame of
 * fireImage, which load must fill first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FireBalls
{
    public static Image fireImage;
    public static int number;
    public static int kinds[]=new int[100];
    public static long[] startTimes=new long[100];
    public static int[] startX=new int[100];
    public static int[] startY=new int[100];
    public static int[] endX=new int[100];
    public static int[] endY=new int[100];
    public static int[] durations=new int[100];

    public static void update(Graphics g)//после удаления снаряда индекс откатывается, чтобы следующий (сдвинутый на его место) не пропускался
    {
        //запускаем отрисовку всех пулек по порядку
        balls:
        for (int i=0;i<number;i++)
        {
            // Position is straight-line interpolation scaled by the path length, so speed works
            // out as pixels per second: a ball from (50,200) to (50,0) with length 200 and speed
            // 100 is at y = -200*100*500/200/1000 + 200 = 150 after 500 ms.
            int x=(int)((endX[i]-startX[i])*GameConfig.projectileSpeed[MainGameScreen.stage]*(System.currentTimeMillis()-startTimes[i])/durations[i]/1000)+startX[i];
            int y=(int)((endY[i]-startY[i])*GameConfig.projectileSpeed[MainGameScreen.stage]*(System.currentTimeMillis()-startTimes[i])/durations[i]/1000)+startY[i];
            if (ZombieWave.killCount<GameConfig.killsForBoss[MainGameScreen.stage])//если киллкаунт меньше чем надо , то проверяем попадания по зомби, иначе босфайт
            {
                    //на каждом из зомби проверяем коорды выстрела, если совпали , убираем выстрел
                    for (int j=0;j<ZombieWave.enemyCount;j++)
                    {
                        // The horizontal window is the enemy x plus or minus half the boss sprite
                        // width, widened by a quarter of the fireball image on each side, and it
                        // is the same for every zombie kind.
                        if (x>ZombieWave.enemyX[j]-ZombieWave.bossWalk[0].getWidth()/2-fireImage.getWidth()/4&&x<ZombieWave.enemyX[j]+ZombieWave.bossWalk[0].getWidth()/2+fireImage.getWidth()/4)
                        {
                            // A zombie counts only while above floorLine and not in state 55, 56
                            // or 57, which excludes the states this hit branch assigns.
                            if (y<ZombieWave.enemyY[j]+fireImage.getHeight()/4&&ZombieWave.enemyY[j] < ZombieWave.floorLine && ZombieWave.enemyStates[j] != 55 && ZombieWave.enemyStates[j] != 56&& ZombieWave.enemyStates[j] !=57)// сканит контакты зомбиков и выстрелов
                            {
                                // Kind 1 records the crash point and time in CrashState, plays the
                                // hit sound and calls ZombieWave.explode instead of changing the
                                // zombie's state.
                                if (ZombieWave.enemyKinds[j] == 1)
                                {
                                    CrashState.crashX = ZombieWave.enemyX[j];
                                    CrashState.crashY = ZombieWave.enemyY[j];

                                    CrashState.crashTime = System.currentTimeMillis();

                                    SoundPlayer.onHitSound();
                                    ZombieWave.explode();
                                } else
                                    {
                                        ZombieWave.stateTimes[j] = System.currentTimeMillis();
                                        // States 49 and 51 become 55, and 50 and 58 become 56; any
                                        // other state is kept, though the hit time is still
                                        // stamped.
                                        if (ZombieWave.enemyStates[j] ==49||ZombieWave.enemyStates[j]== 51) ZombieWave.enemyStates[j]= 55;
                                        else if (ZombieWave.enemyStates[j]== 50||ZombieWave.enemyStates[j]== 58) ZombieWave.enemyStates[j]= 56;
                                        if (ZombieWave.enemyKinds[j] == 0)//лутаем с поправкой на расстояние
                                        {
                                            // The reward scales with how far down the zombie is: a
                                            // reward of 10 with enemyY 120 and floorLine 240 adds
                                            // 10*120/240 = 5, and integer division drops any
                                            // fraction.
                                            MoneyCounter.money += GameConfig.zombieReward[MainGameScreen.stage] * ZombieWave.enemyY[j] / ZombieWave.floorLine;
                                        }
                                        else if (ZombieWave.enemyKinds[j] == 2)
                                        {
                                            MoneyCounter.money += GameConfig.strongZombieReward[MainGameScreen.stage] * ZombieWave.enemyY[j] / ZombieWave.floorLine;
                                        }
                                    }
                                // The labelled continue leaves the zombie loop as well, so the
                                // removed slot, now holding the next ball, is not tested against
                                // the remaining zombies under the old position.
                                remove(i);
                                i--;
                                continue balls;
                            }
                        }
                    }
            }
            else if (x > ZombieWave.bossX - ZombieWave.bossWalk[0].getWidth() / 2-fireImage.getWidth()/4 && x < ZombieWave.bossX + ZombieWave.bossWalk[0].getWidth() / 2 + fireImage.getWidth()/4 && y > ZombieWave.bossY - ZombieWave.bossWalk[0].getHeight() + fireImage.getHeight()/4 && y < ZombieWave.bossY - ZombieWave.bossWalk[0].getHeight()/2+ fireImage.getHeight()/4)
            {
                // A ball inside the boss box, which spans the boss sprite's width and the band
                // from its full height to half its height above bossY, takes away half of the
                // stage's bossHitDamage.
                ZombieWave.bossHealth -= GameConfig.bossHitDamage[MainGameScreen.stage]/2;
                // The dying state 55 and its timer are set only once; later hits while in state 55
                // or 56 just lower health further.
                if (ZombieWave.bossHealth<=0 && ZombieWave.bossState != 55&&ZombieWave.bossState != 56)
                {
                    ZombieWave.bossTimer=System.currentTimeMillis();
                    ZombieWave.bossState=55;
                }
                remove(i);
                i--;
                continue;
            }

            // Balls fly upward, so one at or above y = 0 is dropped without drawing.
            if (y<=0) {remove(i); i--; continue;}

            draw(g, x, y, i);
        }

    }

    /**
     * Integer square root by Newton's iteration from 1, returning once two estimates differ by
     * less than 2, so the result may be one off the exact root; 40000 settles at 200, and 0
     * returns 0.
     */
    public static final int isqrt(int x)
    {
        int y = 1;

        while (y > 0) {
            int z = (y + x/y)/2;
            if (Math.abs(z - y) < 2)
                return z;
            y = z;
        }
        return y;
    }

    public static void spawn(int x0,int y0,int x1,int y1)
    {
        // The new ball takes index number-1 after the increment, so existing balls keep their
        // order.
        number++;
        endX[number-1]=x1;
        endY[number-1]=y1;
        startX[number-1]=x0;
        startY[number-1]=y0;
        startTimes[number-1]=System.currentTimeMillis();
        // durations holds the path length in pixels, not a time; update divides by it to turn the
        // speed into a fraction of the path.
        durations[number-1]=isqrt((endX[number-1]-startX[number-1])*(endX[number-1]-startX[number-1])+(endY[number-1]-startY[number-1])*(endY[number-1]-startY[number-1]));// длина пути; время полёта = длина * 1000 / скорость
        // kinds selects which frame of fireImage this ball is drawn with.
        kinds[number-1]= ZombieWave.randomInt(4);

    }
    public static void remove(int k)
    {
        {
            // Shifting every later slot down one keeps the remaining balls in order; a caller
            // looping upward must step its index back, as update does.
            for (int l=k;l<number-1;l++)
            {
                endX[l]=endX[l+1];
                startX[l]=startX[l+1];
                endY[l]=endY[l+1];
                startY[l]=startY[l+1];
                durations[l]=durations[l+1];
                startTimes[l]= startTimes[l+1];
                kinds[l]=kinds[l+1];
            }
            number--;

        }
    }
    public static void draw(Graphics g,int x,int y,int i)
    {
            // The clip is a square half the image height on a side around (x, y), so only one
            // frame of the sheet shows.
            g.setClip(x - (fireImage.getWidth() >> 2), y - (fireImage.getHeight() >> 2), fireImage.getHeight() >> 1, fireImage.getHeight() >> 1);
            // kinds[i]/2 picks the column and kinds[i]%2 the row of a two-by-two sheet: kind 3
            // moves the image left and up by half its width, exposing the lower right frame inside
            // the clip.
            g.drawImage(fireImage, x + (fireImage.getWidth() >> 2) - kinds[i] / 2 * (fireImage.getWidth() >> 1),
                    y + (fireImage.getWidth() >> 2) - kinds[i] % 2 * (fireImage.getWidth() >> 1), (Graphics.VCENTER | Graphics.HCENTER));
    }

    public static void load() {
        try {
            // On failure the stack trace is printed and fireImage stays null.
            fireImage = Image.createImage("/--/fire.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
