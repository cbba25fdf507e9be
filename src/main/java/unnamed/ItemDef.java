package unnamed;

import game.GameMain;

/**
 * The constructor sets maxCount, stock and usage to 0, and count keeps Java's default of 0.
 */
public final class ItemDef {
    public byte kind;
    public byte tier;
    public String name;
    public String description;
    public int count;
    public int maxCount;
    public int stock;
    public int usage;

    public ItemDef(final byte kind, final byte tier, final String name, final String description) {
        this.kind = kind;
        this.tier = tier;
        this.name = name;
        this.description = description;
        this.maxCount = 0;
        this.stock = 0;
        this.usage = 0;
    }

    /**
     * The bag's capacity, shown as "used/total" in the bag list.
     */
    public static int getTotal() {
        return GameMain.app.items.getCapacity();
    }
}
