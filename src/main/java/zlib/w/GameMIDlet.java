package zlib.w;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.Screen;

/**
 * JME MIDlet wrapper for GameCanvas
 * JME MIDlet обертка для GameCanvas
 */

public class GameMIDlet extends MIDlet {

    /**
     * Canvas and Display instances
     * Экземпляры Canvas и Display
     */
    public static Display display;
    /**
     * Static, so each construction replaces the shared display and canvas.
     */
    public static GameCanvas canvas;
    
    private Thread gameThread;
    
    /**
     * Device ID constants / Константы типа устройства
     */
    /* Nokia */
    public static final int NOKIA_7260 = 0; public static final int NOKIA_6101 = 1; public static final int NOKIA_6230i = 2;
    /**
     * Device IDs are grouped by manufacturer, with blocks starting at 0, 128 and 256. The
     * manufacturer codes below are a separate 0 to 2 sequence.
     */
    public static final int NOKIA_7370 = 3; public static final int NOKIA_3230 = 4; public static final int NOKIA_N73 = 5;
    public static final int NOKIA_7610 = 6; public static final int NOKIA_QD = 7;
    /* Motorola */
    public static final int MOTO_C650 = 128; public static final int MOTO_V600  = 129; public static final int MOTO_E398 = 130;
    public static final int MOTO_E2 = 131; public static final int MOTO_L6    = 132; public static final int MOTO_V8 = 133;
    public static final int MOTO_K1 = 134; public static final int MOTO_L7    = 135;
    /* SonyEricsson */
    public static final int SE_K300c = 256; public static final int SE_K506c = 257; public static final int SE_K700c = 258;
    public static final int SE_S700  = 259; public static final int SE_W958c = 260;
    /* Manufacturer */
    public static final int NOKIA = 0; public static final int MOTO = 1;
    public static final int SONY_ERICSSON = 2;
    
    /**
     * Creates the canvas and shows it, but leaves starting its thread to startApp.
     */
    public GameMIDlet(Screen screen) {
      display = Display.getDisplay(this);
      canvas = new GameCanvas();
      canvas.setScreen(screen);
      display.setCurrent(canvas);
    }

    /**
     * Application management methods / Методы управления приложением
     */
    public void startApp() throws MIDletStateChangeException {
      // The canvas loop begins only here, once the platform starts the MIDlet, and again when it
      // resumes after a pause ended the loop; a loop that has not ended yet just goes on.
      canvas.running = true;
      if (gameThread == null || !gameThread.isAlive()) {
        gameThread = new Thread(canvas);
        gameThread.start();
      }
    }

    public void pauseApp() {
      // Stops the canvas loop by clearing its running flag. The null check covers a pause before
      // the static canvas is set.
      if(canvas!=null) canvas.running = false;
    }

    public void gameExit() {
      // Under MIDP, the platform does not call destroyApp after this, so any cleanup has to happen
      // before it.
      notifyDestroyed();
    }

    public void destroyApp(boolean force) throws MIDletStateChangeException {

    }
}
