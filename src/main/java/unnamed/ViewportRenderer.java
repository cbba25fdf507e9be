/*
 * Draws a scrolling tile-map view. The caller positions the view with setPosition,
 * setFixedPosition or translate, and render then brings the tile buffer up to date, blits the part
 * under the view and asks the map to draw its sprites over it. refreshTiles keeps the buffer
 * centred on a cell-aligned origin near the view centre. It reuses pixels already drawn by
 * shifting them between two images of the same size and draws only the cells outside the kept
 * area. setSize marks the buffer to be rebuilt on the next refresh.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps an off-screen tile buffer a little larger than the view and redraws only the cells that
 * scrolled into it. Positions are fixed point with 10 fractional bits, and centerX and centerY
 * hold the view centre in whole pixels.
 */
public final class ViewportRenderer implements Sprite {
   /**
    * View centre in fixed point, pulled back into the clamped range so translate continues from
    * the clamped value.
    */
   private int posX;
   private int posY;
   private int centerX;
   private int centerY;
   /**
    * Allowed range of the centre in pixels, set by setSize so the view does not run past the map
    * edges.
    */
   private int minCenterX;
   private int minCenterY;
   private int maxCenterX;
   private int maxCenterY;
   private short viewWidth;
   private short viewHeight;
   /**
    * buffer holds the drawn tiles; spareBuffer has the same size and is swapped in when scrolling,
    * so a move allocates no image.
    */
   private Image buffer;
   private Image spareBuffer;
   private boolean dirty = true;
   /**
    * World pixel shown at the buffer's centre, always a multiple of the cell size.
    */
   private int originX;
   private int originY;
   private final TileMap map;
   private final byte cellWidth;
   private final byte cellHeight;

   public ViewportRenderer(TileMap map) {
      this.map = map;
      this.cellWidth = (byte)map.tileWidth;
      this.cellHeight = (byte)map.tileHeight;
      // Default view of 240 by 320; setPosition(0, 0) then clamps the centre to its minimum, half
      // the view or the map's middle.
      this.setSize(240, 320);
      this.setPosition(0, 0);
   }

   public final void render(Graphics graphics, int x, int y, int anchor) {
      this.refreshTiles();
      // The horizontal anchor bits turn x into the view's centre: LEFT or no bit adds half the
      // width, HCENTER keeps x, RIGHT subtracts half, and combined bits throw. Example: TOP|LEFT
      // (20) at (0, 0) on a 240 by 320 view gives the centre (120, 160).
      switch(anchor & 13) {
      case 0:
         x += this.viewWidth >> 1;
         break;
      case 1:
         break;
      case 4:
         x += this.viewWidth >> 1;
         break;
      case 8:
         x -= this.viewWidth >> 1;
         break;
      default:
         System.out.println("Illegal Archor");
         throw new IllegalArgumentException();
      }

      // The vertical bits work the same way; BASELINE, bit 64, is not handled and reaches the
      // exception.
      switch(anchor & 114) {
      case 0:
         y += this.viewHeight >> 1;
      case 2:
         break;
      case 16:
         y += this.viewHeight >> 1;
         break;
      case 32:
         y -= this.viewHeight >> 1;
         break;
      default:
         System.out.println("Illegal Archor");
         throw new IllegalArgumentException();
      }

      this.drawBuffer(graphics, x, y);
      this.drawObjects(graphics, x - (this.viewWidth >> 1), y - (this.viewHeight >> 1));
   }

   private void drawBuffer(Graphics graphics, int x, int y) {
      graphics.setClip(x - (this.viewWidth >> 1), y - (this.viewHeight >> 1), this.viewWidth, this.viewHeight);
      // Anchor 3 centres the buffer on the screen point where world coordinate (originX, originY)
      // falls.
      graphics.drawImage(this.buffer, x - this.centerX + this.originX, y - this.centerY + this.originY, 3);
   }

   private void drawObjects(Graphics graphics, int left, int top) {
      graphics.setClip(left, top, this.viewWidth, this.viewHeight);
      // The offset passed is the screen position of world pixel (0, 0).
      this.map.drawSprites(graphics, left - this.centerX + (this.viewWidth >> 1), top - this.centerY + (this.viewHeight >> 1));
   }

   public final void setSize(int width, int height) {
      if (width != this.viewWidth) {
         this.viewWidth = (short)width;
         this.dirty = true;
         this.minCenterX = width >> 1;
         this.maxCenterX = this.map.getPixelWidth() - this.minCenterX;
         // If the map is narrower than the view, both limits pin the centre to the map's middle; a
         // 200-pixel map and a 240-pixel view give 100 rather than 120 and 80.
         if (this.minCenterX > this.maxCenterX) {
            this.minCenterX = this.maxCenterX = this.map.getPixelWidth() >> 1;
         }
      }

      if (height != this.viewHeight) {
         this.viewHeight = (short)height;
         this.dirty = true;
         this.minCenterY = height >> 1;
         this.maxCenterY = this.map.getPixelHeight() - this.minCenterY;
         if (this.minCenterY > this.maxCenterY) {
            this.minCenterY = this.maxCenterY = this.map.getPixelHeight() >> 1;
         }
      }

   }

   public final void setFixedPosition(int fixedX, int fixedY) {
      this.posX = fixedX;
      // The position is clamped in fixed point; for example, posX 123904 gives centerX 121.
      if (this.posX < this.minCenterX << 10) {
         this.posX = this.minCenterX << 10;
         this.centerX = this.minCenterX;
      } else if (this.posX > this.maxCenterX << 10) {
         this.posX = this.maxCenterX << 10;
         this.centerX = this.maxCenterX;
      } else {
         this.centerX = this.posX >> 10;
      }

      this.posY = fixedY;
      if (this.posY < this.minCenterY << 10) {
         this.posY = this.minCenterY << 10;
         this.centerY = this.minCenterY;
      } else if (this.posY > this.maxCenterY << 10) {
         this.posY = this.maxCenterY << 10;
         this.centerY = this.maxCenterY;
      } else {
         this.centerY = this.posY >> 10;
      }

   }

   public final void setPosition(int x, int y) {
      this.setFixedPosition(x << 10, y << 10);
   }

   public final void translate(int dx, int dy) {
      this.setFixedPosition(this.posX + dx, this.posY + dy);
   }

   public final void refreshTiles() {
      // region of the buffer that still holds valid tiles and need not be redrawn
      int keepLeft = 0;
      int keepTop = 0;
      int keepRight = 0;
      int keepBottom = 0;
      int redraw = 0;
      // Centre rounded to the nearest cell boundary; the buffer is redrawn only when this moves or
      // dirty is set.
      Origin origin = this.alignedOrigin(this.centerX, this.centerY);
      if (this.dirty) {
         this.dirty = false;
         // The buffer is two cells wider than the view, rounded up to an even cell count so that
         // half the buffer is whole cells; a 240-pixel view with 16-pixel cells gives 17, then 18
         // cells, or 288 pixels.
         int cols = this.viewWidth / this.cellWidth + 2;
         int bufferWidth;
         if (cols % 2 == 0) {
            bufferWidth = cols * this.cellWidth;
         } else {
            bufferWidth = (cols + 1) * this.cellWidth;
         }

         int rows = this.viewHeight / this.cellHeight + 2;
         int bufferHeight;
         if (rows % 2 == 0) {
            bufferHeight = rows * this.cellHeight;
         } else {
            bufferHeight = (rows + 1) * this.cellHeight;
         }

         if (this.buffer == null) {
            this.buffer = Image.createImage(bufferWidth, bufferHeight);
            Graphics bufferGraphics = this.buffer.getGraphics();
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
            // With all keep bounds 0, the test below is true for every cell, so the whole buffer
            // is drawn.
            redraw = 1;
            this.spareBuffer = Image.createImage(bufferWidth, bufferHeight);
         } else {
            Image resized = Image.createImage(bufferWidth, bufferHeight);
            // The old image is copied, centred, into the new size and shifted by any change of
            // origin; the keep rectangle drops its last column and row, so those edge cells are
            // redrawn.
            keepLeft = (resized.getWidth() >> 1) - (origin.x - this.originX) - (this.buffer.getWidth() >> 1);
            keepTop = (resized.getHeight() >> 1) - (origin.y - this.originY) - (this.buffer.getHeight() >> 1);
            keepRight = keepLeft + this.buffer.getWidth() - this.cellWidth;
            keepBottom = keepTop + this.buffer.getHeight() - this.cellHeight;
            Graphics resizedGraphics = resized.getGraphics();
            resizedGraphics.setColor(0);
            resizedGraphics.fillRect(0, 0, resized.getWidth(), resized.getHeight());
            redraw = 1;
            this.spareBuffer = Image.createImage(bufferWidth, bufferHeight);
            resizedGraphics.drawImage(this.buffer, keepLeft, keepTop, 20);
            this.buffer = resized;
         }
      } else if (this.originX != origin.x || this.originY != origin.y) {
         // Scroll: the old pixels are copied into the spare image, offset by the change of origin,
         // and then the two images swap. Example with 16-pixel cells and a 288-pixel buffer:
         // origin x moving from 160 to 176 gives keepLeft -16 and keepRight 272, so only the last
         // column is drawn fresh.
         keepLeft = this.originX - origin.x;
         keepTop = this.originY - origin.y;
         keepRight = keepLeft + this.buffer.getWidth();
         keepBottom = keepTop + this.buffer.getHeight();
         Graphics spareGraphics = this.spareBuffer.getGraphics();
         spareGraphics.setColor(0);
         spareGraphics.fillRect(0, 0, this.spareBuffer.getWidth(), this.spareBuffer.getHeight());
         spareGraphics.drawImage(this.buffer, keepLeft, keepTop, 20);
         Image previous = this.buffer;
         this.buffer = this.spareBuffer;
         this.spareBuffer = previous;
         redraw = 1;
      }

      this.originX = origin.x;
      this.originY = origin.y;
      if (redraw != 0) {
         // Range of cells covered by the buffer around the origin; the end indices are exclusive.
         int firstCol = (this.originX - (this.buffer.getWidth() >> 1)) / this.cellWidth;
         int lastCol = (this.originX + (this.buffer.getWidth() >> 1)) / this.cellWidth;
         int firstRow = (this.originY - (this.buffer.getHeight() >> 1)) / this.cellHeight;
         int lastRow = (this.originY + (this.buffer.getHeight() >> 1)) / this.cellHeight;
         Graphics bufferGraphics = this.buffer.getGraphics();

         for(int row = firstRow; row < lastRow; ++row) {
            for(int col = firstCol; col < lastCol; ++col) {
               int drawX = (col - firstCol) * this.cellWidth;
               int drawY = (row - firstRow) * this.cellHeight;
               if (drawX < keepLeft || drawX >= keepRight || drawY < keepTop || drawY >= keepBottom) {
                  // A cell that makes drawTile throw ArrayIndexOutOfBoundsException is skipped and
                  // keeps its black fill.
                  try {
                     this.map.drawTile(bufferGraphics, col, row, drawX, drawY, 20);
                  } catch (ArrayIndexOutOfBoundsException ignored) {
                  }
               }
            }
         }
      }

   }

   private Origin alignedOrigin(int x, int y) {
      Origin origin = new Origin();
      // Rounds half up to a multiple of the cell size: with 16-pixel cells, 120 gives 128 and 119
      // gives 112.
      origin.x = x % this.cellWidth >= this.cellWidth >> 1 ? x / this.cellWidth + 1 : x / this.cellWidth;
      origin.x *= this.cellWidth;
      origin.y = y % this.cellHeight >= this.cellHeight >> 1 ? y / this.cellHeight + 1 : y / this.cellHeight;
      origin.y *= this.cellHeight;
      return origin;
   }

   /**
    * Whole-pixel centre after clamping.
    */
   public final int getX() {
      return this.centerX;
   }

   public final int getY() {
      return this.centerY;
   }

   private static final class Origin {
      public int x;
      public int y;

      private Origin() {
         this.x = 0;
         this.y = 0;
      }
   }
}
