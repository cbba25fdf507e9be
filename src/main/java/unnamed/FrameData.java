package unnamed;

import java.util.Vector;

/**
 * Holder for per-frame animation arrays; only preFlipped and images are set here.
 */
public final class FrameData {
	public boolean preFlipped;
	public Vector images = new Vector();
	public short[] sequenceRanges;
	public short[] frameInfo;
	public short[] pieces;
	public short[] imageRegions;
	public int[] arcs;
	public int[] lines;
	public int[] rects;
	public int[] roundRects;
	public short[] firstPieces;
	public short[] partRanges;

	public FrameData(boolean preFlipped) {
		this.preFlipped = preFlipped;
	}
}
