/*
 * An AnimationPlayer that takes its flip and draw offsets from an Actionable delegate and passes
 * sequence-end events on to it; moveBy is empty, so it never moves itself.
 */
package unnamed;

public final class BulletWrapper extends AnimationPlayer {
    private Actionable delegate;

    public BulletWrapper(final FrameData data, final Actionable delegate) {
        super(data);
        this.delegate = delegate;
    }

    @Override
    public final void onSequenceEnd() {
        this.delegate.onSequenceEnd();
    }

    @Override
    public final byte getFlip() {
        return this.delegate.getFlip();
    }

    @Override
    public final int getOffsetX() {
        return this.delegate.getOffsetX();
    }

    @Override
    public final int getOffsetY() {
        return this.delegate.getOffsetY();
    }

    @Override
    public final void moveBy(final int dx, final int dy) {
    }
}
