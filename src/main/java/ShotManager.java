/*
 * Moves, collides and draws the player's shots each frame, using parallel static arrays indexed by
 * shot. A shot's height is not stored but recomputed from its spawn time, the stage fall speed and
 * the screen height, while its x stays fixed. updateAndDraw tests each shot against zombies, then
 * the boss, then falling items, removing it on a zombie or boss hit or once it reaches the top.
 * addShot appends and removeShot compacts, so live shots always occupy indices 0 to number-1.
 * drawGauge separately paints a striped meter sized by stripeCount.
 */
import javax.microedition.lcdui.Graphics;

public class ShotManager {
    /**
     * Count of live shots; array entries at index number and above hold no live shot.
     */
    public static int number = 0;
    public static long[] spawnTimes = new long[40];
    public static int[] xPositions = new int[40];
    public static int stripeCount;

    public static void updateAndDraw(Graphics g) {
        shots:
        for (int shot = 0; shot < number; shot++) {
            // Shots start at the hero's top edge and rise at fallSpeeds pixels per second: with
            // speed 200 and 250 ms elapsed, the shot is 50 pixels above H minus the hero frame
            // height.
            int shotY = -(int) (GameConfig.fallSpeeds[MainGameScreen.stage] * (System.currentTimeMillis() - spawnTimes[shot]) / 1000) +
                    MainGameScreen.H - Hero.walkFrames[0].getHeight();

            for (int enemy = 0; enemy < ZombieWave.enemyCount; enemy++) {
                // Zombies in states 55, 56 or 57 are skipped, two of which this loop sets on a
                // hit. A hit needs the zombie above floorLine, the shot within half a frame width
                // of its x, and the shot above the zombie's vertical midpoint.
                if (ZombieWave.enemyStates[enemy] != 55 && ZombieWave.enemyStates[enemy] != 56 && ZombieWave.enemyStates[enemy] != 57)
                if (ZombieWave.enemyY[enemy] < ZombieWave.floorLine
                        && xPositions[shot] > (ZombieWave.enemyX[enemy] - (ZombieWave.zombieWalkLeft[0].getWidth() >> 1))
                        && xPositions[shot] < (ZombieWave.enemyX[enemy] + (ZombieWave.zombieWalkLeft[0].getWidth() >> 1))
                        && shotY < (ZombieWave.enemyY[enemy] - ZombieWave.zombieWalkLeft[0].getHeight() / 2)) {
                    // Kind 1 zombies trigger the crash effect at their position and
                    // ZombieWave.onHit instead of changing state or paying out.
                    if (ZombieWave.enemyKinds[enemy] == 1) {
                        CrashState.crashX = ZombieWave.enemyX[enemy];
                        CrashState.crashY = ZombieWave.enemyY[enemy];
                        CrashState.crashTime = System.currentTimeMillis();
                        SoundManager.onHitSound();
                        ZombieWave.onHit();
                    } else {
                        // Only states 49 and 50 move to 55 and 56, with stateTimes recording when
                        // the change happened.
                        if (ZombieWave.enemyStates[enemy] == 49) {
                            ZombieWave.stateTimes[enemy] = System.currentTimeMillis();
                            ZombieWave.enemyStates[enemy] = 55;
                        } else if (ZombieWave.enemyStates[enemy] == 50) {
                            ZombieWave.stateTimes[enemy] = System.currentTimeMillis();
                            ZombieWave.enemyStates[enemy] = 56;
                        }

                        if (ZombieWave.enemyKinds[enemy] == 0) {
                            // The reward scales with how far down the zombie is, multiplying
                            // before dividing: rate 10, enemyY 150 and floorLine 300 give 5.
                            MoneyCounter.money += GameConfig.coinRate[MainGameScreen.stage] * ZombieWave.enemyY[enemy] / ZombieWave.floorLine;
                        } else if (ZombieWave.enemyKinds[enemy] == 2) {
                            MoneyCounter.money += GameConfig.gemRate[MainGameScreen.stage] * ZombieWave.enemyY[enemy] / ZombieWave.floorLine;
                        }
                    }
                    removeShot(shot);
                    // Removal shifts the next shot into this index, so the counter steps back, and
                    // the labeled continue skips the boss and item checks for the removed shot.
                    shot--;
                    continue shots;
                }
            }

            // The boss can be hit only once killCount equals the stage's killsNeeded, with a hit
            // box reaching 3/10 of its frame width on each side of bossX.
            if (xPositions[shot] > ZombieWave.bossX - ZombieWave.bossWalk[0].getWidth() * 3 / 10 &&
                    xPositions[shot] < ZombieWave.bossX + ZombieWave.bossWalk[0].getWidth() * 3 / 10 &&
                    shotY < ZombieWave.bossY - ZombieWave.bossWalk[0].getHeight() / 2 &&
                    ZombieWave.killCount == GameConfig.killsNeeded[MainGameScreen.stage]) {
                ZombieWave.bossHealth -= GameConfig.bossDamage[MainGameScreen.stage];
                if (ZombieWave.bossHealth <= 0) {
                    // The state guard stops further hits after health reaches zero from resetting
                    // bossTimer.
                    if (ZombieWave.bossState != 55 && ZombieWave.bossState != 56) {
                        ZombieWave.bossTimer = System.currentTimeMillis();
                        ZombieWave.bossState = 55;
                    }
                }
                removeShot(shot);
                shot--;
                continue;
            }

            for (int item = 0; item < FallingItems.number; item++) {
                // An item hit does not use up the shot; it clears every falling item at once and
                // the shot carries on.
                if (xPositions[shot] >= (FallingItems.xs[item] - (FallingItems.itemImages[0].getWidth() >> 1)) &&
                        xPositions[shot] <= (FallingItems.xs[item] + (FallingItems.itemImages[0].getWidth() >> 1)) &&
                        shotY >= (FallingItems.ys[item] - FallingItems.itemImages[0].getHeight()) &&
                        shotY <= FallingItems.ys[item]) {
                    CrashState.crashX = FallingItems.xs[item];
                    CrashState.crashY = FallingItems.ys[item];
                    CrashState.crashTime = System.currentTimeMillis();
                    SoundManager.onHitSound();
                    ZombieWave.onHit();
                    FallingItems.number = 0;
                    break;
                }
            }

            // Shots at or above the top edge are dropped; the rest are drawn at the recomputed
            // height.
            if (shotY <= 0) {
                removeShot(shot);
                shot--;
            } else {
                drawShot(g, xPositions[shot], shotY);
            }
        }
    }

    /**
     * Appends at the end, stamping the current time as the start of the shot's rise.
     */
    public static void addShot(int x, int y) {
        number++;
        xPositions[number - 1] = x;
        spawnTimes[number - 1] = System.currentTimeMillis();
    }

    /**
     * Shifts later shots down one place, keeping their order, so every index after the removed one
     * refers to a different shot afterwards.
     */
    public static void removeShot(int index) {
        for (int i = index; i < number - 1; i++) {
            xPositions[i] = xPositions[i + 1];
            spawnTimes[i] = spawnTimes[i + 1];
        }
        number--;
    }

    public static void drawShot(Graphics g, int x, int y) {
        int index = 0;
        // The clip is narrowed to the image's bounding box around the centre point.
        g.setClip(x - (MathUtils.shotImages[index].getWidth() >> 1), y - (MathUtils.shotImages[index].getHeight() >> 1),
                MathUtils.shotImages[index].getWidth(), MathUtils.shotImages[index].getHeight());
        g.drawImage(MathUtils.shotImages[index], x, y, Graphics.VCENTER | Graphics.HCENTER);
    }

    public static void drawGauge(Graphics g) {
        // Paints a 7 by 48 black panel, then one stripe per stripeCount every 4 pixels down, so 12
        // stripes fill the height.
        g.setClip(0, 0, 7, 48);
        g.setColor(0);
        g.fillRect(0, 0, 7, 48);
        g.setColor(8947848);

        for (int i = 0; i < stripeCount; i++) {
            g.fillRect(0, 4 * i, 4, 3);
            g.fillRect(4, 4 * i + 1, 2, 1);
        }
    }
}
