/*
 * Runs falling hazards that damage the hero. They use the same parallel-array storage, time-based
 * straight-line motion, integer square root and quadrant drawing as the fireballs. update, called
 * each frame, moves every hazard toward its end point. A hazard entering one of three boxes around
 * the hero sprite takes hazardDamage from Hero.health and is removed; one reaching the bottom edge
 * is dropped; the rest are drawn from image, which load fills.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hazards
{
    public static Image image;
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
        for (int i=0;i<number;i++)
        {
            // Same interpolation as the fireballs, with speed in pixels per second along the path
            // whose length durations[i] holds.
            int x=(int)((endX[i]-startX[i])*GameConfig.projectileSpeed[MainGameScreen.stage]*(System.currentTimeMillis()-startTimes[i])/durations[i]/1000)+startX[i];
            int y=(int)((endY[i]-startY[i])*GameConfig.projectileSpeed[MainGameScreen.stage]*(System.currentTimeMillis()-startTimes[i])/durations[i]/1000)+startY[i];
            // три зоны попадания по фигуре героя
            if (x>Hero.posX - Hero.walkFrames[0].getWidth() / 6&&x<Hero.posX + Hero.walkFrames[0].getWidth() / 6
                    &&y> MainGameScreen.H - Hero.walkFrames[0].getHeight()-3&&y<MainGameScreen.H - Hero.walkFrames[0].getHeight()*2/3-3
                    ||x > Hero.posX - Hero.walkFrames[0].getWidth() / 4&&x<Hero.posX + Hero.walkFrames[0].getWidth() / 4
                    &&y>MainGameScreen.H - Hero.walkFrames[0].getHeight()*2/3-3&&y<MainGameScreen.H-3
                    ||y>MainGameScreen.H - Hero.walkFrames[0].getHeight()
                    &&x>Hero.posX - Hero.walkFrames[0].getWidth() / 2&&x<Hero.posX + Hero.walkFrames[0].getWidth() / 2)
            {
                // The boxes are a head band a third of the sprite wide over its top third, a
                // half-width body band down to 3 pixels above the screen bottom, and a full-width
                // box below the sprite top; any one of them counts as a hit.
                Hero.health-=GameConfig.hazardDamage[MainGameScreen.stage];
                remove(i);
                i--;
                continue;
            }

            // A hazard reaching y = H, the screen bottom, is removed without doing damage.
            if (y>= MainGameScreen.H) {remove(i); i--; continue;}

            draw(g, x, y, i);
        }

    }

    /**
     * Newton's iteration from 1, stopping when consecutive estimates differ by less than 2, so the
     * root may be one off.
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
        number++;
        endX[number-1]=x1;
        endY[number-1]=y1;
        startX[number-1]=x0;
        startY[number-1]=y0;
        startTimes[number-1]=System.currentTimeMillis();
        // The stored value is the path length in pixels, which update divides by to scale the
        // speed.
        durations[number-1]=isqrt((endX[number-1]-startX[number-1])*(endX[number-1]-startX[number-1])+(endY[number-1]-startY[number-1])*(endY[number-1]-startY[number-1]));// длина пути; время полёта = длина * 1000 / скорость
        kinds[number-1]= ZombieWave.randomInt(4);

    }
    public static void remove(int k)
    {
        {
            // Later slots move down one; update steps its index back so the moved hazard is still
            // processed.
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
        // The square clip half the image height wide shows one frame, chosen by column kinds[i]/2
        // and row kinds[i]%2 of a two-by-two sheet.
        g.setClip(x - (image.getWidth() >> 2), y - (image.getHeight() >> 2), image.getHeight() >> 1, image.getHeight() >> 1);
        g.drawImage(image, x + (image.getWidth() >> 2) - kinds[i] / 2 * (image.getWidth() >> 1),
                y + (image.getWidth() >> 2) - kinds[i] % 2 * (image.getWidth() >> 1), (Graphics.VCENTER | Graphics.HCENTER));
    }

    public static void load() {
        try {
            // A load failure is printed and leaves image null.
            image = Image.createImage("/--/bueee.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
