/*
 * Drops a medical kit that restores the hero's health. draw first calls trySpawn, then lets an
 * active kit fall with time, and either heals on contact with the hero or retires the kit once it
 * passes the bottom edge.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MedKit {
    public static Image image;
    public static boolean active = false;
    public static int dropX;
    public static long time;

    public static void draw(Graphics g) {
        trySpawn();
        if (!active) return;
        // y is the kit's bottom edge, falling from 0 at medKitSpeed pixels per second since time.
        int y=(int)((System.currentTimeMillis()-time)* GameConfig.medKitSpeed[MainGameScreen.stage]/1000);
        // Pickup needs dropX within half a sprite of the hero and y between the sprite top and
        // half a kit below the screen bottom.
        if (dropX >= Hero.posX - (Hero.walkFrames[0].getWidth()>>1)&&dropX<=Hero.posX + (Hero.walkFrames[0].getWidth()>>1)&&y<=MainGameScreen.H+(image.getHeight()>>1)&&y>= MainGameScreen.H-Hero.walkFrames[0].getHeight())
        {
            Hero.health=100;
            active=false;
            return;
        }
        if (y>=MainGameScreen.H+image.getHeight()) {
            active = false;
            return;
        }
        g.setClip(dropX-(image.getWidth()>>1), y-image.getHeight(), image.getWidth(), image.getHeight());
        g.drawImage(image, dropX, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public static void trySpawn() {
        //уровень жизни - 0-30 спавн,30-70 спавним не каждый раз,выше 70 не спавним
        //время ожидания достаточно, чтобы упасть до пола
        if (!active&&System.currentTimeMillis()-time>=1000* MainGameScreen.H/ GameConfig.medKitSpeed[MainGameScreen.stage]) {
            int rand= ZombieWave.randomInt(100);
            // Health at 30 or less always spawns, 31 to 70 only when rand is below 50, above 70
            // never; a refused roll leaves time unchanged, so it is retried next frame.
            if ((Hero.health>30&&Hero.health<=70&&rand>=50)||Hero.health>70) return;
            dropX= ZombieWave.randomInt(ZombieWave.rightLimit -ZombieWave.leftLimit -10)+ ZombieWave.leftLimit +5;
            time=System.currentTimeMillis();
            active=true;
        }
    }

    public static void load() {
        try {
            image = Image.createImage("/--/aptechka.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
