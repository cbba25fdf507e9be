/*
 * Drawing helpers for a 240x320 screen plus an image loader. loadImage tries a packed image format
 * first and, after its first failure, sends every later call to plain Image.createImage. The text
 * helpers all leave the colour set to white.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiHelper {
	private static final byte[] PASSWORD = "0925".getBytes();
	/**
	 * Cleared by the first failed packed load and never set again, so one bad file makes all later
	 * loads use plain resources.
	 */
	private static boolean useEncodedImages = true;
	private static boolean printed = true;

	public static Image loadImage(String path) {
		Image image = null;
		if (useEncodedImages) {
			InputStream resourceAsStream = null;
			try {
				resourceAsStream = new Object().getClass().getResourceAsStream(path);
				DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
				// rebuild the PNG signature, IHDR/IEND tags and the XOR-masked size bytes around the stored body
				byte[] imageBytes = new byte[dataInputStream.readShort() + 36];
				// Stored layout: a 2-byte body length N, four size bytes masked with PASSWORD,
				// then N body bytes; the array adds 36 bytes around the body.
				imageBytes[18] = (byte) (dataInputStream.readByte() ^ PASSWORD[0]);
				imageBytes[19] = (byte) (dataInputStream.readByte() ^ PASSWORD[1]);
				imageBytes[22] = (byte) (dataInputStream.readByte() ^ PASSWORD[2]);
				imageBytes[23] = (byte) (dataInputStream.readByte() ^ PASSWORD[3]);
				imageBytes[0] = -119;
				imageBytes[1] = 80;
				imageBytes[2] = 78;
				imageBytes[3] = 71;
				imageBytes[11] = 13;
				imageBytes[4] = 13;
				imageBytes[7] = 10;
				imageBytes[5] = 10;
				imageBytes[6] = 26;
				imageBytes[13] = 72;
				imageBytes[15] = 82;
				imageBytes[imageBytes.length - 8] = 73;
				imageBytes[12] = 73;
				imageBytes[imageBytes.length - 7] = 69;
				imageBytes[imageBytes.length - 6] = 78;
				imageBytes[imageBytes.length - 5] = 68;
				imageBytes[14] = 68;
				imageBytes[imageBytes.length - 4] = -82;
				imageBytes[imageBytes.length - 3] = 66;
				imageBytes[imageBytes.length - 2] = 96;
				imageBytes[imageBytes.length - 1] = -126;
				// Body bytes fill index 24 up to length - 13, leaving four zero bytes before the
				// final eight fixed ones.
				dataInputStream.readFully(imageBytes, 24, imageBytes.length - 36);
				image = Image.createImage(imageBytes, 0, imageBytes.length);

			} catch (Exception e) {
				// The first failure, even one caused by a wrong path, turns packed loading off;
				// the check below then retries this same path as a plain resource.
				if (printed) {
					System.out.println("File :" + path + " Password or Path is false.(FirstLoad)");
					printed = false;
					useEncodedImages = false;
				} else {
					System.out.println("File :" + path + " Password or Path is false.");
				}
			} finally {
				try {
					// A null stream throws here and the empty catch absorbs it.
					resourceAsStream.close();
				} catch (Exception e) {
				}
			}
		}

		if (!useEncodedImages) {
			try {
				image = Image.createImage(path);
			} catch (IOException ioe) {
				System.out.println("Excepiton on creating image: [" + path + "]");
				ioe.printStackTrace();
			}
		}

		return image;
	}

	public static void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
		// Eight black copies, one pixel off in each direction, form an outline; the white text is
		// drawn on top.
		g.setColor(0);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(0xffffff);
		g.drawString(text, x, y, anchor);
	}

	public static void drawBottomBar(Graphics g) {
		g.setColor(2832457);
		g.fillRect(0, 260, 240, 60);
		g.setColor(10066431);
		// The border starts at x -1 and is 242 wide, so its side edges fall off-screen.
		g.drawRect(-1, 260, 242, 59);
	}

	public static void drawBottomText(Graphics g, String text) {
		// Anchor 36 is BOTTOM|LEFT and drawBackText's 40 is BOTTOM|RIGHT, pinning labels to the
		// lower screen corners.
		drawOutlinedText(g, text, 1, 320, 36);
	}

	public static void drawBackText(Graphics g, String text) {
		drawOutlinedText(g, text, 239, 320, 40);
	}

	public static void drawFilledTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
		g.setColor(color);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public static void drawLoading(Graphics g) {
		fillBackground(g, 0);
		g.setColor(0xffffff);
		// Anchor 33 is BOTTOM|HCENTER, so the text sits centred just above y 106.
		g.drawString("载入中", 120, 106, 33);
	}
}
