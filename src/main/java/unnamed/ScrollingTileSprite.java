/*
 * Draws a clipped view of a tile map centred on a scroll position, with an optional band of images
 * scrolling behind the tiles. Position is held both in 1/1024-pixel units (offsetX/offsetY) and in
 * whole pixels (posX/posY). Both are clamped to the range setSize derives from the view and map
 * sizes, so setSize should come first. render turns its anchor into the view centre, and drawTiles
 * and drawObjects then draw from that centre.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTileSprite extends TileMap implements Sprite {
	private Image[] frames = new Image[12];
	/**
	 * Static, so every animated instance advances the same scroll phase on each draw.
	 */
	private static short scrollOffset;
	private boolean animated;
	private short scrollWidth = 48;
	private int offsetX;
	private int offsetY;
	private int posX;
	private int posY;
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private short width;
	private short height;
	private static short[][] tilesSmall = { { 0,0 } };
	private static short[][] tilesLarge = { { 0 } };

	public ScrollingTileSprite(int kind) {
		super(loadFrames(kind), selectTiles(kind), selectTiles(kind));
		// Kinds below 7 scroll the band and use tilesSmall with sprite image 0; others use
		// tilesLarge with image 1.
		if (kind < 7) {
			animated = true;
		} else {
			animated = false;
		}
		frames[0] = AssetLoader.getSpriteImage((byte)6);
		frames[1] = AssetLoader.getSpriteImage((byte)7);
		for (int i = 2; i < frames.length; ++i) {
			frames[i] = frames[1];
		}
	}

	public final void render(Graphics g, int x, int y, int anchor) {
		//按锚点换算为中心坐标
		switch (anchor & (Graphics.LEFT|Graphics.RIGHT|Graphics.HCENTER)) {
		case 0:
			x += width >> 1;
			break;
		case Graphics.HCENTER:
			break;
		case Graphics.LEFT:
			x += width >> 1;
			break;
		case Graphics.RIGHT:
			x -= width >> 1;
			break;
		default:
			System.out.println("Illegal Archor");
			throw new IllegalArgumentException();
		}
		switch (anchor & (Graphics.TOP|Graphics.BOTTOM|Graphics.BASELINE|Graphics.VCENTER)) {
		case 0:
			y += height >> 1;
			break;
		case Graphics.VCENTER:
			break;
		case Graphics.TOP:
			y += height >> 1;
			break;
		case Graphics.BOTTOM:
			y -= height >> 1;
			break;
		default:
			System.out.println("Illegal Archor");
			throw new IllegalArgumentException();
		}
		if (tileImages == null) {
			System.out.println("null!!");
		} else {
			drawTiles(g, x, y);
		}
		drawObjects(g, x - (width >> 1), y - (height >> 1));
	}

	private void drawTiles(Graphics g, int x, int y) {
		int left = x - (width >> 1);
		int top = y - (height >> 1);
		g.setClip(left, top, width, height);
		g.setColor(0);
		g.fillRect(left, top, width, height);
		int drawX = x - posX;
		int drawY = y - posY;
		if (animated) {
			// The phase moves 40 pixels per draw against a 48-pixel step: 0 becomes 40, then 80
			// wraps to 32 and the frames rotate left by one.
			scrollOffset += 40;
			int frameNum = frames.length;
			if (scrollOffset >= scrollWidth) {
				scrollOffset -= scrollWidth;
				Image scrollStart = frames[0];
				System.arraycopy(frames, 1, frames, 0, frameNum - 1);
				frames[frameNum - 1] = scrollStart;
			}
			int p = 0;
			// Band images are placed every 48 pixels from x = -scrollOffset up to the view width,
			// cycling through the frames.
			for (int i = -scrollOffset; i < width; i += scrollWidth) {
				if (i >= left-scrollWidth) {
					g.drawImage(frames[p%frameNum], i, drawY, Graphics.LEFT | Graphics.TOP);
				}
				p++;
				p %= frameNum;
			}
		}
		int i = tileIds.length;
		while (i > 0) {
			i--;
			int y2 = drawY + i * tileHeight;
			// Only rows overlapping the clip vertically are drawn; every column of such a row is
			// drawn and left to the clip.
			if (y2 >= top - tileHeight && y2 < top + height) {
				int j = tileIds[0].length;
				while (j > 0) {
					j--;
					g.drawImage(tileImages[tileIds[i][j]], drawX + tileWidth * j,
												drawY + tileHeight * i, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
	}

	private void drawObjects(Graphics g, int clipX, int clipY) {
		g.setClip(clipX, clipY, width, height);
		// clipX plus half the width is the centre x, so this origin equals drawX in drawTiles, and
		// likewise for y.
		drawSprites(g, clipX - posX + (width >> 1), clipY - posY + (height >> 1));
	}

	public final void setSize(int w, int h) {
		width = (short)w;
		minX = w >> 1;
		maxX = getPixelWidth() - minX;
		// A map narrower than the view pins the centre: width 240 on a 200-pixel map gives minX
		// 120 and maxX 80, so both become 100.
		if (minX > maxX) {
			minX = maxX = getPixelWidth() >> 1;
		}
		if (posX < minX) {
			posX = minX;
			offsetX = minX << 10;
		} else if (posX > maxX) {
			posX = maxX;
			offsetX = maxX << 10;
		}
		height = (short)h;
		minY = h >> 1;
		maxY = getPixelHeight() - minY;
		if (minY > maxY) {
			minY = maxY = getPixelHeight() >> 1;
		}
		if (posY < minY) {
			posY = minY;
			offsetY = minY << 10;
		} else if (posY > maxY) {
			posY = maxY;
			offsetY = maxY << 10;
		}
	}

	/**
	 * Takes coordinates in 1/1024 pixel; posX is the clamped value shifted right by 10, so 5120
	 * maps to pixel 5.
	 */
	public final void setFixedPosition(int x, int y) {
		offsetX = x;
		if (offsetX < minX << 10) {
			offsetX = minX << 10;
			posX = minX;
		} else if (offsetX > maxX << 10) {
			offsetX = maxX << 10;
			posX = maxX;
		} else {
			posX = offsetX >> 10;
		}
		offsetY = y;
		if (offsetY < minY << 10) {
			offsetY = minY << 10;
			posY = minY;
		} else if (offsetY > maxY << 10) {
			offsetY = maxY << 10;
			posY = maxY;
		} else {
			posY = offsetY >> 10;
		}
	}

	public final void setPosition(int x, int y) {
		setFixedPosition(x << 10, y << 10);
	}

	public final void translate(int dx, int dy) {
		setFixedPosition(offsetX + dx, offsetY + dy);
	}

	public static Image[] loadFrames(int kind) {
		Image[] images = new Image[1];
		if (kind < 7) {
			images[0] = AssetLoader.getSpriteImage((byte)0);
		} else {
			images[0] = AssetLoader.getSpriteImage((byte)1);
		}
		return images;
	}

	private static short[][] selectTiles(int kind) {
		if (kind < 7) {
			return tilesSmall;
		}
		return tilesLarge;
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}
}
