package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The thrown hand grenade. It flies straight to its target over FLIGHT_TICKS ticks, stopped by
 * walls, then explodes there as a type 10 Enemy and removes itself.
 */
public final class Projectile extends MapObject {
    private static final int FLIGHT_TICKS = 6;
    private final int stepX;
    private final int stepY;
    private int ticks;

    public Projectile(int x, int y, int targetX, int targetY) {
        this.x = x;
        this.y = y;
        this.stepX = (targetX - x) / FLIGHT_TICKS;
        this.stepY = (targetY - y) / FLIGHT_TICKS;
        this.depth = 100;
    }

    public final void update() {
        if (this.ticks++ < FLIGHT_TICKS) {
            this.moveOnMap(this.stepX, this.stepY);
            return;
        }
        Enemy blast = new Enemy((byte) 10);
        blast.x = this.x;
        blast.y = this.y;
        Game.world.add(blast);
        blast.takeHit(100, 0, 0, 0);
        Game.world.remove(this);
    }

    public final void render(Graphics g, int offsetX, int offsetY) {
        g.setColor(0x333333);
        g.fillArc((this.x >> 10) + offsetX - 2, (this.y >> 10) + offsetY - 2, 5, 5, 0, 360);
    }

    public final int[] getBounds() {
        return new int[]{(this.x >> 10) - 2, (this.y >> 10) - 2, 5, 5};
    }
}
