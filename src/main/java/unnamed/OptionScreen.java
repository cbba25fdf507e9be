/*
 * The main menu screen. paint draws every entry as outlined text in a column and then redraws the
 * chosen one in red. keyDown turns keys into MIDP game actions: UP (1) and DOWN (6) move
 * menuIndex, and FIRE (8) plays the select sound and calls choose, which puts the matching screen
 * on the canvas. enter loads the background each time the menu is shown, so it is in place before
 * paint needs it.
 */
package unnamed;

import game.GameMain;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zlib.w.GameMIDlet;

/**
 * The main menu, drawn like the pause list: start, load, survival, volume, help and exit.
 */
public final class OptionScreen implements Screen {
    /**
     * Null until enter runs, and paint skips it while it is null.
     */
    private Image background;
    private byte menuIndex;

    public final void update() {
    }

    public final void paint(Graphics g) {
        UiHelper.fillBackground(g, 0);
        if (this.background != null) {
            // Anchor 3 is HCENTER|VCENTER, so the image is centred on the 240x320 screen.
            g.drawImage(this.background, 120, 160, 3);
        }
        g.setFont(Resources.smallFont);
        for (int i = 0; i < Resources.mainMenuCount; ++i) {
            // Anchor 17 is HCENTER|TOP, and the rows are 24 px apart starting at y=150, so entry 2
            // has its top at y=198.
            UiHelper.drawOutlinedText(g, MenuText.mainMenu[i], 120, 150 + i * 24, 17);
        }
        g.setColor(0xff0000);
        // The chosen entry is drawn again in red over its outlined copy.
        g.drawString(MenuText.mainMenu[this.menuIndex], 120, 150 + this.menuIndex * 24, 17);
    }

    public final void enter() {
        this.background = AssetLoader.getBackgroundImage((byte) 1);
    }

    public final void resume() {
    }

    public final void pause() {
    }

    public final void keyDown(int keyCode) {
        // The left soft key chooses like FIRE.
        if (keyCode == -6) {
            // Maps the FIRE game action back to a key code, so that getGameAction below returns 8
            // for this key.
            keyCode = GameMain.canvas.getKeyCode(8);
        }
        switch (GameMain.canvas.getGameAction(keyCode)) {
            case 1:
                // menuIndex stays between 0 and mainMenuCount - 1, and no sound plays at either
                // end.
                if (this.menuIndex > 0) {
                    this.playSelect();
                    --this.menuIndex;
                }
                break;
            case 6:
                if (this.menuIndex < Resources.mainMenuCount - 1) {
                    this.playSelect();
                    ++this.menuIndex;
                }
                break;
            case 8:
                this.playSelect();
                this.choose();
                break;
        }
    }

    private void playSelect() {
        // The sound plays only when nothing else is playing, so a running tune is not replaced.
        if (AssetLoader.soundPlayer.getPlayingPath() == null) {
            AssetLoader.soundPlayer.play("/sound/sel.mid");
        }
    }

    private void choose() {
        // The cases follow the order of MenuText.mainMenu. Cases 1 and 2 differ only in
        // SaveLoadScreen's second argument, and cases 3 and 4 only in MenuScreen's mode.
        switch (this.menuIndex) {
            case 0:
                GameMain.canvas.setScreen(new StoryScene((byte) 0));
                break;
            case 1:
                GameMain.canvas.setScreen(new SaveLoadScreen(this));
                break;
            case 2:
                GameMain.canvas.setScreen(new SaveLoadScreen(this, (byte) 0));
                break;
            case 3:
                GameMain.canvas.setScreen(new MenuScreen((byte) 1, this));
                break;
            case 4:
                GameMain.canvas.setScreen(new MenuScreen((byte) 0, this));
                break;
            case 5:
                // MainCanvas ends the MIDlet after a second of black.
                GameMIDlet.display.setCurrent(new MainCanvas());
                break;
        }
    }

    public final void keyUp(int keyCode) {
    }
}
