/*
 * Supplies x and y offsets and a flip byte, and takes a callback when a sequence ends.
 */
package unnamed;

public interface Actionable {
   int getOffsetX();

   int getOffsetY();

   byte getFlip();

   void onSequenceEnd();
}
