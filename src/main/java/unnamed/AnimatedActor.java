/*
 * Wraps an AnimationPlayer with a movable pixel offset: the constructor sets it, moveBy shifts it,
 * and public posY lets callers reposition it directly.
 */
package unnamed;

public final class AnimatedActor extends AnimationPlayer {
	private int posX;
	public int posY;
	private byte kind;
	
	public AnimatedActor(FrameData animation, int x, int y) {
		super(animation);
		this.posX = x;
		this.posY = y;
	}
	
	public final void onSequenceEnd() {}
	
	public final byte getFlip() {
		return kind;
	}
	
	public final int getOffsetX() {
		return posX;
	}
	
	public final int getOffsetY() {
		return posY;
	}
	
	public final void moveBy(int dx, int dy) {
		posX += dx;
		posY += dy;
	}
}
