package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map object from /data/35.anu. The image may be null; it is drawn with its top left at the
 * centre plus (drawOffsetX, drawOffsetY).
 */
public final class ImageSprite extends MapObject {
    public Image image;

    public ImageSprite(Image image) {
        this.image = image;
    }

    public final void update() {
    }

    public final void render(Graphics g, int offsetX, int offsetY) {
        if (this.image != null) {
            g.drawImage(this.image, (this.x >> 10) + this.drawOffsetX + offsetX, (this.y >> 10) + this.drawOffsetY + offsetY, 20);
        }
    }

    /**
     * The half-size box in pixels: left, top, width and height.
     */
    public final int[] getBounds() {
        return new int[]{(this.x >> 10) - this.halfWidth, (this.y >> 10) - this.halfHeight, this.halfWidth << 1, this.halfHeight << 1};
    }
}
