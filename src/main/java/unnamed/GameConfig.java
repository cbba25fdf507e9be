package unnamed;

import game.GameMain;

import javax.microedition.lcdui.Graphics;

/**
 * The boot screen. It is built before GameMain.app is set, so its work runs in its first update:
 * items, shop stock, save labels, the stored volume and the SMS settings, then the main menu.
 */
public final class GameConfig implements Screen {
    public final void update() {
        MenuText.initItems();
        ItemShopScreen.initItemTable();
        GameMain.app.getRMSInfo();
        SoundPlayer.getInstance().setVolume(GameMain.app.volume * 10);
        PurchaseManager.loadSettings();
        GameMain.canvas.setScreen(new OptionScreen());
    }

    public final void paint(Graphics g) {
        UiHelper.drawLoading(g);
    }

    public final void enter() {
    }

    public final void resume() {
    }

    public final void pause() {
    }

    public final void keyDown(int keyCode) {
    }

    public final void keyUp(int keyCode) {
    }
}
