/*
 * Base for map objects drawn from an animation whose sequence is looked up in a per-index frame
 * table by facing direction (layer) and state. pickDirection sets layer from the offset to another
 * object, and updateFrame maps layer and state to a renderer sequence, otherwise only stepping
 * frames. render paints through the renderer and stores the offsets that getOffsetX and getOffsetY
 * add, so those two reflect the last render call. Positions are fixed point with ten fractional
 * bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AnimatedSprite
    extends MapObject
    implements Actionable {
  public BulletWrapper renderer;
  private final int[] hitBox;
  /**
   * Layer and state when the sequence was last chosen; updateFrame compares them to skip the
   * lookup.
   */
  public byte lastDir;
  /**
   * Direction used by the last fallback lookup; it also orders the two neighbours tried on the
   * next one.
   */
  public byte turnDir;
  public byte lastAnim;
  /**
   * One-based sequence numbers in blocks of eight directions per state; 127 means none and a
   * negative value means mirrored.
   */
  public byte[] frameTable;
  private int offsetX;
  private int offsetY;
  public byte flipped;

  public AnimatedSprite(byte index) {
    speed = Resources.stateIdle;
    renderer = new BulletWrapper(AssetLoader.getAnimation(index), this);
    frameTable = AssetLoader.frameTables[index];
    // Eight shorts per index: draw offsets, half width and height, then the four hit box values.
    short[] values = AssetLoader.spriteBoxes[index];
    drawOffsetX = values[0];
    drawOffsetY = values[1];
    halfWidth = values[2];
    halfHeight = values[3];
    hitBox = new int[4];
    hitBox[0] = values[4];
    hitBox[1] = values[5];
    hitBox[2] = values[6];
    hitBox[3] = values[7];
    kind = 3;
  }

  public final void updateFrame() {
    // With no change, only states above 1 step frames, so states 0 and 1 hold their frame.
    if (lastDir == layer && lastAnim == state) {
      if (state > 1) {
        renderer.advance();
      }
      return;
    }
    // States 0 and 4, and any state without a case such as 1, use block 0; state 2 uses block 8
    // and state 3 block 16.
    int offset = 0;
    switch (state) {
      case 0:
        offset = 0;
        break;
      case 2:
        offset = 8;
        break;
      case 3:
        offset = 16;
        break;
      case 4:
        offset = 0;
        break;
    }
    byte next;
    if ( (next = frameTable[offset + layer]) == 127) {
      // no sequence for this direction: try the neighbouring directions instead
      byte[] dirs = new byte[3];
      dirs[0] = layer;
      switch (layer) {
        case 0:
          if ( (turnDir == 2) || (turnDir == 4) || (turnDir == 6)) {
            dirs[1] = 4;
            dirs[2] = 7;
          }
          else {
            dirs[1] = 7;
            dirs[2] = 4;
          }
          break;
        case 1:
          if ( (turnDir == 2) || (turnDir == 4) || (turnDir == 6)) {
            dirs[1] = 6;
            dirs[2] = 5;
          }
          else {
            dirs[1] = 5;
            dirs[2] = 6;
          }
          break;
        case 2:
          if ( (turnDir == 0) || (turnDir == 4) || (turnDir == 7)) {
            dirs[1] = 4;
            dirs[2] = 6;
          }
          else {
            dirs[1] = 6;
            dirs[2] = 4;
          }
          break;
        case 3:
          if ( (turnDir == 0) || (turnDir == 4) || (turnDir == 7)) {
            dirs[1] = 7;
            dirs[2] = 5;
          }
          else {
            dirs[1] = 5;
            dirs[2] = 7;
          }
          break;
        case 4:
          if ( (turnDir == 0) || (turnDir == 7) || (turnDir == 3)) {
            dirs[1] = 0;
            dirs[2] = 2;
          }
          else {
            dirs[1] = 2;
            dirs[2] = 0;
          }
          break;
        case 5:
          if ( (turnDir == 3) || (turnDir == 7) || (turnDir == 0)) {
            dirs[1] = 3;
            dirs[2] = 1;
          }
          else {
            dirs[1] = 1;
            dirs[2] = 3;
          }
          break;
        case 6:
          if ( (turnDir == 2) || (turnDir == 4) || (turnDir == 0)) {
            dirs[1] = 2;
            dirs[2] = 1;
          }
          else {
            dirs[1] = 1;
            dirs[2] = 2;
          }
          break;
        case 7:
          if ( (turnDir == 0) || (turnDir == 4) || (turnDir == 2)) {
            dirs[1] = 0;
            dirs[2] = 3;
          }
          else {
            dirs[1] = 3;
            dirs[2] = 0;
          }
          break;
      }
      int cnt = 0;
      for (; cnt < 3; cnt++) {
        if (next != 127) {
          break;
        }
        next = frameTable[offset + dirs[cnt]];
        turnDir = dirs[cnt];
      }
      // If the state's block had none, the same directions are tried in block 0; turnDir ends on
      // the direction whose entry was read last.
      cnt = 0;
      for (; cnt < 3; cnt++) {
        if (next != 127) {
          break;
        }
        next = frameTable[dirs[cnt]];
        turnDir = dirs[cnt];
      }
      if (next == 127) {
        next = 1;
        turnDir = layer;
      }
    }
    lastDir = layer;
    lastAnim = state;
    // A negative entry is the same sequence drawn mirrored: -3 plays sequence 3 with flipped set
    // to 1, read later through getFlip.
    if (next < 0) {
      flipped = 1;
      next = (byte) - next;
    }
    else {
      flipped = 0;
    }
    // Entries are one-based, so entry 3 selects renderer sequence 2.
    renderer.setSequence(next - 1);
    // State 0 jumps to the last frame and, never being advanced, stays there.
    if (state == 0) {
      renderer.setFrame(renderer.frameCount - 1);
    }
  }

  /**
   * Sets layer to 0 when the target lies mostly at negative dy, 1 at non-negative dy, 3 and 2 at
   * positive and non-positive dx, and for the diagonals 7 and 5 at positive dx with negative and
   * non-negative dy, 4 and 6 at non-positive dx likewise.
   */
  public final void pickDirection(MapObject player) {
    int dx = player.x - x;
    int dy = player.y - y;
    int dyPixels;
    // dx stays fixed point while dy is in pixels, so slope is 1024 times the pixel ratio. For
    // example, dx 10 px (10240) and dy -5 px give -2048, which lies between -2400 and -420 and
    // selects 7. When 0 <= dy < 1024, 10000 (-10000 if dx < 0) stands in for the slope: layer 3 if
    // dx > 0, layer 2 if dx < 0, otherwise layer 1.
    int slope = (dyPixels = dy >> 10) == 0 ? (dx < 0 ? -10000 : 10000) : dx / dyPixels;
    // The shift rounds down, so dy from -1023 to -1 gives dyPixels -1 and a real division.
    if (dx > 0) {
      if (dy < 0) {
        if (slope < -2400) {
          layer = 3;
        }
        else if (slope < -420) {
          layer = 7;
        }
        else {
          layer = 0;
        }
      }
      else if (slope > 2500) {
        layer = 3;
      }
      else if (slope > 440) {
        layer = 5;
      }
      else {
        layer = 1;
      }
    }
    else { // dx <= 0
      // Here dy < 0 makes slope non-negative: dx -10 px and dy -5 px give 2048, selecting 4; dx 0
      // gives slope 0 and layer 0.
      if (dy < 0) {
        if (slope > 2500) {
          layer = 2;
        }
        else if (slope > 440) {
          layer = 4;
        }
        else {
          layer = 0;
        }
      }
      else if (slope < -2400) {
        layer = 2;
      }
      else if (slope < -420) {
        layer = 6;
      }
      else {
        layer = 1;
      }
    }
  }

  /**
   * The offsets are kept for getOffsetX and getOffsetY. Outlines are drawn only when those
   * Resources flags are set: green for getBounds, red for the half-size box around the position.
   */
  public void render(Graphics graphics, int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    renderer.paint(graphics);
    if (Resources.debugOn) {
      if (Resources.showBounds) {
        graphics.setColor(0x00FF00);
        int[] bounds = getBounds();
        graphics.drawRect(offsetX + bounds[0], offsetY + bounds[1], bounds[2], bounds[3]);
      }
      if (Resources.showHalfSize) {
        graphics.setColor(0xff0000);
        // Pixel position plus render offsets is the box centre, with sides twice the half sizes.
        int hitBoxX = (this.x >> 10) + this.offsetX;
        int hitBoxY = (this.y >> 10) + this.offsetY;
        graphics.drawRect(hitBoxX - this.halfWidth, hitBoxY - this.halfHeight,
                          (this.halfWidth << 1), (this.halfHeight << 1));
      }
    }
  }

  /**
   * Returns a copy, so callers cannot alter hitBox; only the first two values get the pixel
   * position, while the last two act as width and height in render.
   */
  public final int[] getBounds() {
    int[] result = new int[4];
    System.arraycopy(hitBox, 0, result, 0, 4);
    result[0] += (x >> 10);
    result[1] += (y >> 10);
    return result;
  }

  /**
   * Does nothing here; subclasses may override it.
   */
  public void onSequenceEnd() {}

  /**
   * Screen x in pixels plus drawOffsetX, using the offsets from the last render call.
   */
  public final int getOffsetX() {
    return (x >> 10) + drawOffsetX + offsetX;
  }

  /**
   * Like getOffsetX, it depends on the offsets from the last render call.
   */
  public final int getOffsetY() {
    return (y >> 10) + drawOffsetY + offsetY;
  }

  public final byte getFlip() {
    return flipped;
  }
}
