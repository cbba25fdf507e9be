/*
 * Paints a full-screen canvas with UiHelper.fillBackground(g, 0) while a thread started in the
 * constructor sleeps one second and then calls gameExit.
 */
package unnamed;

import game.GameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
	public MainCanvas() {
		setFullScreenMode(true); 
		(new Thread(this)).start();
	}
	
	public final void paint(Graphics g) {
		UiHelper.fillBackground(g, 0);
	}
	
	public final void run() {
		try { 
			Thread.sleep(1000L); 
		} catch (InterruptedException ex) { ex.printStackTrace(); }
		GameMain.app.gameExit();
	}
}
