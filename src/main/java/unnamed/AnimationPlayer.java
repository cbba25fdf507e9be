/*
 * Steps through one animation sequence at a time from shared FrameData tables and draws it.
 * Position, screen offset, flip and end-of-sequence handling are left to subclasses through the
 * abstract hooks. setSequence must run before advance or paint, because it fixes frameCount and,
 * through setFrame, the part list that paint walks. Each advance holds the current frame for its
 * hold count, then steps to the next frame, applies that frame's moveX and moveY through moveBy,
 * and either wraps to loopFrame or calls onSequenceEnd. paint decodes each piece's type byte in
 * drawPiece and passes it to an image or shape routine, which mirrors it about the owner's origin
 * when getFlip is 1 or 2 before adding the offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays frame sequences from FrameData tables. sequenceRanges holds the first and last frame of
 * each sequence, two entries per sequence. frameInfo holds four shorts per frame: part index,
 * hold, moveX and moveY. partRanges holds start and end positions into pieces, which stores
 * pieces as index, x, y and type.
 */
public abstract class AnimationPlayer {

    private FrameData data;
    /**
     * Current sequence number; its first and last frame sit at sequenceRanges[sequence * 2] and
     * [sequence * 2 + 1].
     */
    private int sequence;
    /**
     * Frame index relative to the sequence's first frame, from 0 to frameCount - 1.
     */
    private int frame;
    public int frameCount;
    /**
     * Relative frame that advance wraps to after the last frame; a negative value stops there and
     * calls onSequenceEnd instead.
     */
    public int loopFrame;
    /**
     * Ticks counted on the current frame, compared with the frame's hold value in advance.
     */
    private int subFrame;
    /**
     * Part index taken from the current frame's frameInfo entry; it picks the start and end pair
     * in partRanges that paint walks.
     */
    private int partStart;

    public AnimationPlayer(FrameData data) {
        this.data = data;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
        int index = this.sequence << 1;
        // Both ends of the range are inclusive, so first 10 and last 14 give frameCount 5.
        this.frameCount = this.data.sequenceRanges[index + 1] - this.data.sequenceRanges[index] + 1;
        this.setFrame(0);
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        this.subFrame = 0;
        // Converts the relative frame to an absolute row in frameInfo, which has four shorts per
        // frame.
        frame = this.data.sequenceRanges[this.sequence << 1] + frame;
        this.partStart = this.data.frameInfo[frame << 2];
    }

    public final void advance() {
        int index;
        index = this.data.sequenceRanges[this.sequence << 1] + this.frame;
        // After setFrame the counter starts at 0, so with hold 3 the calls at 0, 1 and 2 only
        // count, and the fourth call moves on.
        if (this.subFrame < this.data.frameInfo[(index << 2) + 1]) {
            ++this.subFrame;
        } else {
            if (this.frame >= this.frameCount - 1) {
                if (this.loopFrame >= 0) {
                    // One less than loopFrame because the setFrame below adds one.
                    this.frame = this.loopFrame - 1;
                } else {
                    // The frame is not changed, so while nothing else changes the sequence this is
                    // called again on each later advance.
                    this.onSequenceEnd();
                    return;
                }
            }

            this.setFrame(this.frame + 1);
            index = this.data.sequenceRanges[this.sequence << 1] + this.frame;
            short moveX = this.data.frameInfo[(index << 2) + 2];
            short moveY = this.data.frameInfo[(index << 2) + 3];
            // Movement is mirrored with the owner: horizontal flip negates moveX and vertical flip
            // negates moveY.
            this.moveBy(this.getFlip() == 1 ? -moveX : moveX, this.getFlip() == 2 ? -moveY : moveY);
            // A frame entered here already counts one tick, so with hold 3 it moves on after three
            // calls, not four.
            ++this.subFrame;
        }
    }

    public final void drawPiece(Graphics graphics, int x, int y, int index, byte type) {
        // Even type bytes are image pieces: bits 3 to 7 choose the image and bits 1 and 2 give the
        // piece's flip, so 26 gives image 3 with flip 1.
        if ((type & 1) == 0) {
            this.drawFrame(graphics, x, y, (byte) ((type & 248) >> 3), index, (byte) ((type & 7) >> 1));
        } else if (type != 1 && type != 3) {
            if (type == 5) {
                // Each line uses three entries (end x, end y, color); the piece's x and y are the
                // start point.
                index *= 3;
                this.drawLine(graphics, x, y, this.data.lines[index], this.data.lines[index + 1], this.data.lines[index + 2]);
            } else if (type != 7 && type != 9) {
                if (type == 11 || type == 13) {
                    // Each rounded rectangle uses five entries: width, height, arc width, arc
                    // height and color.
                    index *= 5;
                    this.drawRoundRect(graphics, x, y, this.data.roundRects[index], this.data.roundRects[index + 1], this.data.roundRects[index + 2], this.data.roundRects[index + 3], this.data.roundRects[index + 4], type == 13);
                }
            } else {
                // Each rectangle uses three entries: width, height and color.
                index *= 3;
                this.drawRect(graphics, x, y, this.data.rects[index], this.data.rects[index + 1], this.data.rects[index + 2], type == 9);
            }
        } else {
            // Each arc uses five entries: width, height, start angle, arc angle and color.
            index *= 5;
            this.drawArc(graphics, x, y, this.data.arcs[index], this.data.arcs[index + 1], this.data.arcs[index + 2], this.data.arcs[index + 3], this.data.arcs[index + 4], type == 3);
        }

    }

    public final void paint(Graphics graphics) {
        // The end position is exclusive and each piece takes four shorts, so a range from 8 to 16
        // draws two pieces.
        int pos = this.data.partRanges[this.partStart << 1];

        for (short end = this.data.partRanges[(this.partStart << 1) + 1]; pos < end; ) {
            short index = this.data.pieces[pos++];
            short x = this.data.pieces[pos++];
            short y = this.data.pieces[pos++];
            // The fourth short is narrowed to a byte, so only its low eight bits reach drawPiece.
            byte type = (byte) this.data.pieces[pos++];
            this.drawPiece(graphics, x, y, index, type);
        }

    }

    public final void drawFrame(Graphics graphics, int x, int y, byte image, int index, byte flip) {
        // Four shorts per piece index: source x, source y, width and height in the image.
        int pos = index * 4;
        short srcX = this.data.imageRegions[pos++];
        short srcY = this.data.imageRegions[pos++];
        short width = this.data.imageRegions[pos++];
        short height = this.data.imageRegions[pos];
        byte ownFlip;
        // A piece flipped the same way as its owner cancels out. Different nonzero flips cannot
        // combine, so the piece is skipped.
        if (flip == (ownFlip = this.getFlip())) {
            flip = 0;
        } else {
            if (flip != 0 && ownFlip != 0) {
                System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
                return;
            }

            // Here at most one of the two is nonzero, so the sum is simply the flip that applies.
            flip += ownFlip;
        }

        if (ownFlip == 1) {
            // Mirrors the whole region, not just its corner: x 5 with width 10 becomes -15, so the
            // span 5..15 becomes -15..-5.
            x = -x - width;
        } else if (ownFlip == 2) {
            y = -y - height;
        }

        if (this.data.preFlipped) {
            // In this mode the images are pre-flipped, indexed by piece number minus
            // firstPieces[image] and by flip. Anchor 20 is TOP | LEFT.
            graphics.drawImage(((Image[][]) this.data.images.elementAt(image))[index - this.data.firstPieces[image]][flip], x + this.getOffsetX(), y + this.getOffsetY(), 20);
        } else {
            Image[] images = (Image[]) this.data.images.elementAt(image);
            x += this.getOffsetX();
            y += this.getOffsetY();
            byte transform = 0;
            // Maps flip to the MIDP Sprite transforms: 1 to TRANS_MIRROR, 2 to TRANS_MIRROR_ROT180
            // (a vertical flip), 3 to TRANS_ROT180.
            switch (flip) {
                case 0:
                    transform = 0;
                    break;
                case 1:
                    transform = 2;
                    break;
                case 2:
                    transform = 1;
                    break;
                case 3:
                    transform = 3;
            }

            // In this mode each image entry holds one sheet in slot 0, and the region is cut from
            // it; anchor 20 is TOP | LEFT.
            graphics.drawRegion(images[0], srcX, srcY, width, height, transform, x, y, 20);
        }
    }

    public final void drawArc(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle, int color, boolean filled) {
        int flip;
        // The bounding box is mirrored like an image region, using its width or height.
        if ((flip = this.getFlip()) == 1) {
            x = -x - width;
        } else if (flip == 2) {
            y = -y - height;
        }

        x += this.getOffsetX();
        y += this.getOffsetY();
        graphics.setColor(color);
        if (filled) {
            graphics.fillArc(x, y, width, height, startAngle, arcAngle);
        } else {
            graphics.drawArc(x, y, width, height, startAngle, arcAngle);
        }
    }

    public final void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, int color) {
        byte flip;
        // Only the end points are negated, since a line has no width to correct for.
        if ((flip = this.getFlip()) == 1) {
            x1 = -x1;
            x2 = -x2;
        } else if (flip == 2) {
            y1 = -y1;
            y2 = -y2;
        }

        x1 += this.getOffsetX();
        int endX = x2 + this.getOffsetX();
        // x2 is reused to hold the final start y, so the call below takes start (x1, x2) and end
        // (endX, y2).
        x2 = y1 + this.getOffsetY();
        y2 += this.getOffsetY();
        graphics.setColor(color);
        graphics.drawLine(x1, x2, endX, y2);
    }

    public final void drawRect(Graphics graphics, int x, int y, int width, int height, int color, boolean filled) {
        // Color is set before the flip check; the order does not affect the result.
        graphics.setColor(color);
        byte flip;
        if ((flip = this.getFlip()) == 1) {
            x = -x - width;
        } else if (flip == 2) {
            y = -y - height;
        }

        x += this.getOffsetX();
        y += this.getOffsetY();
        if (filled) {
            graphics.fillRect(x, y, width, height);
        } else {
            graphics.drawRect(x, y, width, height);
        }

    }

    public final void drawRoundRect(Graphics graphics, int x, int y, int width, int height, int arcWidth, int arcHeight, int color, boolean filled) {
        int flip;
        // The box is mirrored as in drawArc, then offset to the screen.
        if ((flip = this.getFlip()) == 1) {
            x = -x - width;
        } else if (flip == 2) {
            y = -y - height;
        }

        x += this.getOffsetX();
        y += this.getOffsetY();
        graphics.setColor(color);
        if (filled) {
            graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        } else {
            graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }

    /**
     * Added after mirroring, so flips happen about the owner's origin before the piece is placed
     * on screen.
     */
    public abstract int getOffsetX();

    public abstract int getOffsetY();

    public abstract void moveBy(int dx, int dy);

    /**
     * The drawing routines treat 1 as horizontal and 2 as vertical mirroring, and 0 as none.
     */
    public abstract byte getFlip();

    public abstract void onSequenceEnd();
}
