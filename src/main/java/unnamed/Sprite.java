/*
 * Drawable element contract: anchored rendering, a view size, and absolute or relative positioning
 * read back by getX/getY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//图像精灵
public interface Sprite {
	void render(Graphics g, int x, int y, int anchor);
	void setSize(int w, int h);
	void setFixedPosition(int x, int y);
	void setPosition(int x, int y);
	void translate(int dx, int dy);
	int getX();
	int getY();
}
