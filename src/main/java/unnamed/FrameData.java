package unnamed;

import java.util.Vector;

/**
 * Holder for per-frame animation arrays; only looping and frames are set here.
 */
public final class FrameData {
	public boolean looping;
	public Vector frames = new Vector();
	public short[] frameX;
	public short[] frameY;
	public short[] frameWidth;
	public short[] frameHeight;
	public int[] tileIds;
	public int[] tileFlags;
	public int[] tileOffsets;
	public int[] tileColors;
	public short[] frameDelay;
	public short[] frameIndex;

	public FrameData(boolean isLooping) {
		this.looping = isLooping;
	}
}
