package unnamed;

/**
 * A list view over the used slots of one RateLimiter. Each row is a slot: {item, amount, max}.
 */
public abstract class FilteredView {
    private final RateLimiter source;
    /**
     * Slot numbers of the rows, exactly visibleCount long.
     */
    public int[] visible;
    public int visibleCount;

    public FilteredView(RateLimiter source) {
        this.source = source;
    }

    public void refresh() {
        this.visibleCount = this.source.slotCount;
        this.visible = new int[this.visibleCount];
        for (int i = 0; i < this.visibleCount; ++i) {
            this.visible[i] = i;
        }
    }

    public final int[] getRow(int slot) {
        return this.source.getSlot(slot);
    }

    /**
     * Takes amount (0 for all) from the slot and returns what was taken.
     */
    public final int takeAt(int slot, int amount) {
        return this.source.releaseAt(slot, amount);
    }
}
