package unnamed;

import game.GameMain;

/**
 * The constructor sets effect, maxStack and price to 0, and imageId keeps Java's default of 0.
 */
public final class ItemDef {
    public byte kind;
    public byte category;
    public String name;
    public String description;
    public int imageId;
    public int effect;
    public int maxStack;
    public int price;

    public ItemDef(final byte kind, final byte category, final String name, final String description) {
        this.kind = kind;
        this.category = category;
        this.name = name;
        this.description = description;
        this.effect = 0;
        this.maxStack = 0;
        this.price = 0;
    }

    /**
     * The bag's capacity, shown as "used/total" in the bag list.
     */
    public static int getTotal() {
        return GameMain.app.items.getCapacity();
    }
}
