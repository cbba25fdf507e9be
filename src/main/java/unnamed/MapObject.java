/*
 * Base for objects placed on a TileMap, holding public position, size, stat and layer fields and a
 * bit-flag set, with update, render and bounds left to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MapObject
{

    public int x;
    public int y;
    public int halfWidth;
    public int halfHeight;
    public int drawOffsetX;
    public int drawOffsetY;
    public byte depth;
    public byte speed;
    public short hp;
    public short maxHp;
    public byte layer;
    public byte state;
    public int pendingX;
    public int pendingY;
    public int hitPoints;
    public TileMap map;
    public byte kind;
    /**
     * Starts with bit 1 set; addFlag only ORs bits in and nothing clears them.
     */
    private int attributeMask = 1;


	public final void addFlag(int flag)
    {
        attributeMask |= flag;
    }

    public final boolean hasFlag(int flag)
    {
        if((attributeMask & flag) != 0)
            return true;
        return false;
    }

    /**
     * With no map, or when moveSprite throws IllegalArgumentException, the object stays put and a
     * line is printed.
     */
    public final void moveOnMap(int dx, int dy)
    {
        if(map == null)
        {
            System.out.println("[MapObject.moveOnMap()]: Object is not on any map");
            return;
        }
        try
        {
            map.moveSprite(this, dx, dy);
        }
        catch(IllegalArgumentException e)
        {
            System.out.println("[MapObject.moveOnMap()]: Object is not on any map");
        }
    }

    /**
     * Only this object's half sizes count, scaled by 1024; halfWidth 8 allows an x gap up to 8191,
     * so a.collidesWith(b) can differ from b.collidesWith(a).
     */
    public final boolean collidesWith(MapObject other)
    {
        if(Math.abs(x - other.x) < halfWidth << 10 && Math.abs(y - other.y) < halfHeight << 10)
            return true;
        return false;
    }

    public abstract void update();

    public abstract void render(Graphics g, int offsetX, int offsetY);

    public abstract int[] getBounds();
}
