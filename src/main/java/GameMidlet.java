/*
 * Entry point: creates the game canvas, forwards start and pause to the canvas in
 * GameCanvas.instance, and on destroy only signals completion.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    public static GameMidlet midlet;

    public GameMidlet() {
        midlet = this;
        Display.getDisplay(midlet).setCurrent(new GameScreen());
    }

    protected void startApp() {
        GameCanvas.instance.showNotify();
    }

    protected void pauseApp() {
        GameCanvas.instance.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
