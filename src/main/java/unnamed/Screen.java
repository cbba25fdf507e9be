package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game; the canvas runs the current one every tick.
 */
public interface Screen {
    /**
     * game logic update method
     */
    public abstract void update();

    /**
     * game view update method
     */
    public abstract void paint(Graphics graphics);

    /**
     * enter into this screen
     */
    public abstract void enter();

    /**
     * resume this screen
     */
    public abstract void resume();

    /**
     * suspend this screen
     */
    public abstract void pause();

    /**
     * process keydown events
     */
    public abstract void keyDown(int key_code);

    /**
     * process keyup events
     */
    public abstract void keyUp(int key_code);
}
