/*
 * Holds a grid of tile images and collision flags, plus the map objects placed on it, and moves
 * those objects with collision against blocking tiles and against one another. Positions x and y
 * are fixed-point values scaled by 1024 (<<10), while halfWidth and halfHeight are whole pixels.
 * Four lists sorted by left, right, top and bottom edge let moveSprite walk nearby objects in edge
 * order, and a fifth list keeps the order used by drawSprites. moveSprite posts tagged events to
 * the current listener queue: 3 for blocking contacts, 4 for overlaps and 5 for tile changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 瓦片地图
 */
public class TileMap {
    /**
     * map tile id数组，索引tileIds[y][x]
     */
    public final short[][] tileIds;

    /**
     * map tile标识位数组，索引tileFlags[y][x]
     */
    public final short[][] tileFlags;

    /**
     * tile image 数组
     */
    public Image[] tileImages;

    /**
     * 当前地图，tile 宽/高
     */
    public final short tileWidth,
            tileHeight;

    /**
     * 左边界mapobject列表
     */
    private SortedChainList leftEdges;
    /**
     * 右边界mapobject列表
     */
    private SortedChainList rightEdges;
    /**
     * 上边界mapobject列表
     */
    private SortedChainList topEdges;
    /**
     * 下边界mapobject列表
     */
    private SortedChainList bottomEdges;
    /**
     * 绘制顺序
     */
    private SortedChainList drawOrder;
    /**
     * 事件队列
     */
    private EventQueue listener;

    /**
     * 地图基础信息
     *
     * @param tileImages 整合所有的图片资源
     * @param tileIds   二元数组，引用tileImages元素值，再转成相应的图片资源，便于地图编辑，和游戏配置，快速的的实现图片资源的共用
     */
    public TileMap(Image[] tileImages, short[][] tileIds, short[][] tileFlags) {
        // Events go to the queue returned by EventQueue.getInstance() until setListener replaces
        // it; a null listener stops events from being posted.
        this.listener = EventQueue.getInstance();
        // Tile size is read from the first image, so the array must be non-empty and every tile is
        // treated as this size.
        this.tileWidth = (short) tileImages[0].getWidth();
        this.tileHeight = (short) tileImages[0].getHeight();

        this.tileImages = tileImages;
        this.tileIds = tileIds;
        this.tileFlags = tileFlags;
        //对象的左、右、顶、下、绘制顺序
        //create chains
        leftEdges = new SortedChainList((byte) 1){
            ///mapobject与map object进行比较属性值差的函数
            public final int compare(Object mapObject1, Object mapObject2){
                MapObject mapObject = (MapObject)mapObject1;
                MapObject mapObject3 = (MapObject)mapObject2;
                // Compares left edges in fixed point: x 10240 (10 px) with halfWidth 4 gives 10240
                // - 4096 = 6144, which is 6 px.
                return mapObject.x - (mapObject.halfWidth << 10) - (mapObject3.x - (mapObject3.halfWidth << 10));
            }
        };
        rightEdges = new SortedChainList((byte) 1){
            public final int compare(Object mapObject1, Object mapObject2){
                MapObject mapObject = (MapObject)mapObject1;
                MapObject mapObject3 = (MapObject)mapObject2;
                return mapObject.x + (mapObject.halfWidth << 10) - (mapObject3.x + (mapObject3.halfWidth << 10));
            }
        };
        topEdges = new SortedChainList((byte) 1){
            public final int compare(Object mapObject1, Object mapObject2){
                MapObject mapObject = (MapObject)mapObject1;
                MapObject mapObject3 = (MapObject)mapObject2;
                // The top and bottom lists work the same way on y and halfHeight.
                return mapObject.y - (mapObject.halfHeight << 10) - (mapObject3.y - (mapObject3.halfHeight << 10));
            }
        };
        bottomEdges = new SortedChainList((byte) 1){
            public final int compare(Object mapObject1, Object mapObject2){
                MapObject mapObject = (MapObject)mapObject1;
                MapObject mapObject3 = (MapObject)mapObject2;
                return mapObject.y + (mapObject.halfHeight << 10) - (mapObject3.y + (mapObject3.halfHeight << 10));
            }
        };
        // Orders by depth first, then by bottom edge within the same depth.
        drawOrder = new SortedChainList((byte) 1){
            public final int compare(Object leftEdge1, Object leftEdge2){
                MapObject mapObject1 = (MapObject) leftEdge1;
                MapObject mapObject2 = (MapObject)leftEdge2;
                if (mapObject1.depth == mapObject2.depth)
                    return mapObject1.y + (mapObject1.halfHeight << 10) - (mapObject2.y + (mapObject2.halfHeight << 10));
                // When depths differ, the depth difference alone decides the order, and the lower
                // depth compares lower.
                return mapObject1.depth - mapObject2.depth;
            }
        };
    }

    /**
     * 处理mapobject绘制顺序
     */
    public final void addToDrawOrder(MapObject mapObject) {
        // Only the draw list gets the object, so it is drawn, but moveSprite's neighbour scans
        // never see it and it blocks nothing.
        drawOrder.add(mapObject);
        mapObject.map = this;
    }

    /**
     * 扔向地图中的mapobject
     */
    public final void addSprite(MapObject sprite) {
        // The object goes into all five sorted lists, so its position and size fields must be set
        // before this call.
        leftEdges.add(sprite);
        rightEdges.add(sprite);
        topEdges.add(sprite);
        bottomEdges.add(sprite);
        drawOrder.add(sprite);
        sprite.map = this;
    }

    /**
     * 可将mapobject逐个从地图中移除
     */
    public final void removeSprite(MapObject mapObject) {
        leftEdges.remove(mapObject);
        rightEdges.remove(mapObject);
        topEdges.remove(mapObject);
        bottomEdges.remove(mapObject);
        drawOrder.remove(mapObject);
        // Cleared so that the object no longer points back at this map.
        mapObject.map = null;
    }

    /**
     * 监听队列
     *
     * @param listener
     * @return 事件队列
     */
    public final EventQueue setListener(EventQueue listener) {
        // Returns the queue it replaces.
        EventQueue eventQueue = this.listener;
        this.listener = listener;
        return eventQueue;
    }

    /**
     * 按增量移动mapobject（坐标为<<10定点数），检测与瓦片及其他mapobject的碰撞，并投递相应事件
     */
    public final void moveSprite(MapObject mapObject, int deltaX, int deltaY) {
        //记录移动前所在的tile，用于判断是否跨越tile
        int tileX = (mapObject.x >> 10) / tileWidth;
        int tileY = (mapObject.y >> 10) / tileHeight;
        // Horizontal movement is settled first, and the vertical pass then works from the updated
        // x.
        if (deltaX < 0) {
            // Rows covered by the object's height; the -1 keeps a bottom edge that lies exactly on
            // a tile boundary out of the row below. With y at 24 px, halfHeight 8 and 16-px tiles
            // this gives rows 16/16 = 1 to 31/16 = 1.
            int minRow = ((mapObject.y >> 10) - mapObject.halfHeight) / tileHeight;
            int maxRow = ((mapObject.y >> 10) + mapObject.halfHeight - 1) / tileHeight;
            // Columns from the current left edge to the left edge after the full move; (x +
            // deltaX) is shifted as a whole because + binds tighter than >>.
            int startCol = ((mapObject.x >> 10) - mapObject.halfWidth) / tileWidth;
            int endCol = ((mapObject.x + deltaX >> 10) - mapObject.halfWidth) / tileWidth;
            // allowed is the distance still permitted, kept positive whatever the direction.
            int allowed = -deltaX;
            // Only objects with flag 1 collide with tiles.
            if (mapObject.hasFlag(1))
                for (int col = startCol; col >= endCol && allowed >= -deltaX; col--)
                    for (int row = minRow; row <= maxRow; row++) {
                        int gap;
                        // gap is the distance from the left edge to the stopping edge. Gaps down
                        // to -2, a slight overlap, still count, and the column loop stops after
                        // the first column that shortens allowed.
                        if ((gap = mapObject.x - (mapObject.halfWidth << 10) - leftStopEdge(col, row)) >= -2 && gap < allowed)
                            allowed = gap;
                    }

            // Walks objects in right-edge order from this one while the gap between this left edge
            // and their right edge is smaller than allowed, so only objects within reach are
            // checked.
            rightEdges.locate(mapObject);
            for (MapObject nextMapObject = (MapObject) rightEdges.nextElement(false);
                 nextMapObject != null && mapObject.x - nextMapObject.x - (mapObject.halfWidth + nextMapObject.halfWidth << 10) < allowed;
                 nextMapObject = (MapObject) rightEdges.nextElement(false)) {
                // Only objects whose vertical extents overlap can be hit; the sum of the
                // halfHeights is shifted to fixed point before the comparison.
                if (nextMapObject != mapObject && Math.abs(nextMapObject.y - mapObject.y) < nextMapObject.halfHeight + mapObject.halfHeight << 10)
                    if ((nextMapObject.kind & mapObject.kind & 2) != 0) {
                        // When both share kind bit 2 they block each other: allowed shrinks to the
                        // gap, event 3 carries [mover, other], and the scan stops at this first
                        // blocker.
                        allowed = mapObject.x - nextMapObject.x - (mapObject.halfWidth + nextMapObject.halfWidth << 10);
                        MapObject pair[];
                        (pair = new MapObject[2])[0] = mapObject;
                        pair[1] = nextMapObject;
                        if (listener != null)
                            listener.enqueue(new TaggedValues(3, pair));
                        break;
                    } else if (((nextMapObject.kind | mapObject.kind) & 4) != 0) {
                        // If either object has kind bit 4, the pair only overlaps: event 4 is
                        // posted and the scan goes on.
                        MapObject pair[];
                        (pair = new MapObject[2])[0] = mapObject;
                        pair[1] = nextMapObject;
                        if (listener != null)
                            listener.enqueue(new TaggedValues(4, pair));
                    }
            }

            // A negative gap (up to 2 units of overlap) is clamped to 0 so the object never moves
            // backward.
            if (allowed < 0)
                allowed = 0;
            // Moves by allowed if that is shorter than the request: with deltaX -5120 (5 px) and a
            // wall 2048 away, x drops by 2048 (2 px).
            if (allowed + deltaX < 0)
                mapObject.x -= allowed;
            else
                mapObject.x += deltaX;
            // Only x changed, so only the left and right edge lists need re-sorting.
            leftEdges.reposition(mapObject);
            rightEdges.reposition(mapObject);
        } else if (deltaX > 0) {
            int minRow = ((mapObject.y >> 10) - mapObject.halfHeight) / tileHeight;
            int maxRow = ((mapObject.y >> 10) + mapObject.halfHeight - 1) / tileHeight;
            // Mirror of the leftward case, based on the right edge; halfWidth - 1 marks the last
            // pixel column the object covers.
            int startCol = ((mapObject.x >> 10) + mapObject.halfWidth - 1) / tileWidth;
            int endCol = ((mapObject.x + deltaX >> 10) + mapObject.halfWidth - 1) / tileWidth;
            int allowed = deltaX;
            if (mapObject.hasFlag(1))
                for (int col = startCol; col <= endCol && allowed >= deltaX; col++)
                    for (int row = minRow; row <= maxRow; row++) {
                        int gap;
                        // rightStopEdge gives the edge that stops rightward motion, or the
                        // map's right edge when the tile does not block.
                        if ((gap = rightStopEdge(col, row) - (mapObject.x + (mapObject.halfWidth << 10))) >= -2 && gap < allowed)
                            allowed = gap;
                    }

            // Scans the left-edge list with prevElement where the leftward case uses nextElement
            // on the right-edge list.
            leftEdges.locate(mapObject);
            for (MapObject nextMapObject = (MapObject) leftEdges.prevElement(false);
                 nextMapObject != null && nextMapObject.x - mapObject.x - (nextMapObject.halfWidth + mapObject.halfWidth << 10) < allowed;
                 nextMapObject = (MapObject) leftEdges.prevElement(false)) {
                if (nextMapObject != mapObject && Math.abs(nextMapObject.y - mapObject.y) < nextMapObject.halfHeight + mapObject.halfHeight << 10)
                    if ((nextMapObject.kind & mapObject.kind & 2) != 0) {
                        // Same blocking rule as the leftward case: the gap to the other object's
                        // left edge becomes allowed.
                        allowed = nextMapObject.x - mapObject.x - (nextMapObject.halfWidth + mapObject.halfWidth << 10);
                        MapObject pair[];
                        (pair = new MapObject[2])[0] = mapObject;
                        pair[1] = nextMapObject;
                        if (listener != null)
                            listener.enqueue(new TaggedValues(3, pair));
                        break;
                    } else if (((nextMapObject.kind | mapObject.kind) & 4) != 0) {
                        MapObject pair[];
                        (pair = new MapObject[2])[0] = mapObject;
                        pair[1] = nextMapObject;
                        if (listener != null)
                            listener.enqueue(new TaggedValues(4, pair));
                    }
            }

            if (allowed < 0)
                allowed = 0;
            // allowed - deltaX < 0 means allowed is shorter than the requested move.
            if (allowed - deltaX < 0)
                mapObject.x += allowed;
            else
                mapObject.x += deltaX;
            leftEdges.reposition(mapObject);
            rightEdges.reposition(mapObject);
        }
        // Vertical pass, with columns now taken from the updated x.
        if (deltaY < 0) {
            // Columns covered by the object's width, with the same -1 rule as the rows in the
            // horizontal pass.
            int minCol = ((mapObject.x >> 10) - mapObject.halfWidth) / tileWidth;
            int maxCol = ((mapObject.x >> 10) + mapObject.halfWidth - 1) / tileWidth;
            int startRow = ((mapObject.y >> 10) - mapObject.halfHeight) / tileHeight;
            int endRow = ((mapObject.y + deltaY >> 10) - mapObject.halfHeight) / tileHeight;
            int allowed = -deltaY;
            if (mapObject.hasFlag(1))
                for (int row = startRow; row >= endRow && allowed >= -deltaY; row--)
                    for (int col = minCol; col <= maxCol; col++) {
                        int gap;
                        // upStopEdge gives the edge stopping upward motion, or 0, the map top, when
                        // the tile does not block.
                        if ((gap = mapObject.y - (mapObject.halfHeight << 10) - upStopEdge(col, row)) >= -2 && gap < allowed)
                            allowed = gap;
                    }

            // Neighbour scan in bottom-edge order, checking horizontal overlap instead of
            // vertical.
            bottomEdges.locate(mapObject);
            for (MapObject nextMapObject = (MapObject) bottomEdges.nextElement(false);
                 nextMapObject != null && mapObject.y - nextMapObject.y - (mapObject.halfHeight + nextMapObject.halfHeight << 10) < allowed;
                 nextMapObject = (MapObject) bottomEdges.nextElement(false)) {
                if (nextMapObject != mapObject && Math.abs(nextMapObject.x - mapObject.x) < nextMapObject.halfWidth + mapObject.halfWidth << 10)
                    if ((nextMapObject.kind & mapObject.kind & 2) != 0) {
                        allowed = mapObject.y - nextMapObject.y - (mapObject.halfHeight + nextMapObject.halfHeight << 10);
                        MapObject pair[];
                        (pair = new MapObject[2])[0] = mapObject;
                        pair[1] = nextMapObject;
                        if (listener != null)
                            listener.enqueue(new TaggedValues(3, pair));
                        break;
                    } else if (((nextMapObject.kind | mapObject.kind) & 4) != 0) {
                        MapObject pair[];
                        (pair = new MapObject[2])[0] = mapObject;
                        pair[1] = nextMapObject;
                        if (listener != null)
                            listener.enqueue(new TaggedValues(4, pair));
                    }
            }

            if (allowed < 0)
                allowed = 0;
            if (allowed + deltaY < 0)
                mapObject.y -= allowed;
            else
                mapObject.y += deltaY;
            topEdges.reposition(mapObject);
            bottomEdges.reposition(mapObject);
            // y feeds the draw order's bottom-edge key, so the vertical passes also re-sort
            // drawOrder, which the horizontal passes skip.
            drawOrder.reposition(mapObject);
        } else if (deltaY > 0) {
            int minCol = ((mapObject.x >> 10) - mapObject.halfWidth) / tileWidth;
            int maxCol = ((mapObject.x >> 10) + mapObject.halfWidth - 1) / tileWidth;
            int startRow = ((mapObject.y >> 10) + mapObject.halfHeight - 1) / tileHeight;
            int endRow = ((mapObject.y + deltaY >> 10) + mapObject.halfHeight) / tileHeight;
            int allowed = deltaY;
            if (mapObject.hasFlag(1))
                for (int row = startRow; row <= endRow && allowed >= deltaY; row++)
                    for (int col = minCol; col <= maxCol; col++) {
                        int gap;
                        // downStopEdge gives the edge stopping downward motion, or the map bottom
                        // when the tile does not block.
                        if ((gap = downStopEdge(col, row) - (mapObject.y + (mapObject.halfHeight << 10))) >= -2 && gap < allowed)
                            allowed = gap;
                    }

            // Neighbour scan in top-edge order, using prevElement as the rightward case does.
            topEdges.locate(mapObject);
            for (MapObject nextMapObject = (MapObject) topEdges.prevElement(false);
                 nextMapObject != null && nextMapObject.y - mapObject.y - (nextMapObject.halfHeight + mapObject.halfHeight << 10) < allowed;
                 nextMapObject = (MapObject) topEdges.prevElement(false)) {
                if (nextMapObject != mapObject && Math.abs(nextMapObject.x - mapObject.x) < nextMapObject.halfWidth + mapObject.halfWidth << 10)
                    if ((nextMapObject.kind & mapObject.kind & 2) != 0) {
                        allowed = nextMapObject.y - mapObject.y - (mapObject.halfHeight + nextMapObject.halfHeight << 10);
                        MapObject pair[];
                        (pair = new MapObject[2])[0] = mapObject;
                        pair[1] = nextMapObject;
                        if (listener != null)
                            listener.enqueue(new TaggedValues(3, pair));
                        break;
                    } else if (((nextMapObject.kind | mapObject.kind) & 4) != 0) {
                        MapObject pair[];
                        (pair = new MapObject[2])[0] = mapObject;
                        pair[1] = nextMapObject;
                        if (listener != null)
                            listener.enqueue(new TaggedValues(4, pair));
                    }
            }

            if (allowed < 0)
                allowed = 0;
            // Same choice as the other directions: the full deltaY unless allowed is shorter.
            if (allowed - deltaY < 0)
                mapObject.y += allowed;
            else
                mapObject.y += deltaY;
            topEdges.reposition(mapObject);
            bottomEdges.reposition(mapObject);
            drawOrder.reposition(mapObject);
        }
        int newTile[];
        (newTile = new int[2])[0] = (mapObject.x >> 10) / tileWidth;
        newTile[1] = (mapObject.y >> 10) / tileHeight;
        // Event 5 is posted only when the centre's tile changed, with [object, {oldX, oldY},
        // {newX, newY}].
        if (tileX != newTile[0] || tileY != newTile[1]) {
            Object eventData[];
            (eventData = new Object[3])[0] = mapObject;
            int oldTile[];
            (oldTile = new int[2])[0] = tileX;
            oldTile[1] = tileY;
            eventData[1] = oldTile;
            eventData[2] = newTile;
            if (listener != null)
                listener.enqueue(new TaggedValues(5, eventData));
        }
    }

    /**
     * Edge that stops leftward motion, in fixed point. Flag 8 gives the tile's right side, flag 2
     * alone gives its left side, and no flag or a cell outside the grid gives 0, the map's left
     * edge. Column 3 of 16-px tiles with flag 8 gives (48 + 16) << 10 = 65536.
     */
    private int leftStopEdge(int tileX, int tileY) {
        int pos = tileX * tileWidth;
        try {
            if ((tileFlags[tileY][tileX] & 8) != 0)
                pos += tileWidth;
            else if ((tileFlags[tileY][tileX] & 2) == 0)
                pos = 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            pos = 0;
        }
        return pos << 10;
    }

    /**
     * Flag 2 gives the tile's left side, otherwise flag 8 gives its right side, otherwise the map
     * width, which is also used outside the grid.
     */
    private int rightStopEdge(int tileX, int tileY) {
        int pos = tileX * tileWidth;
        try {
            if ((tileFlags[tileY][tileX] & 2) == 0)
                if ((tileFlags[tileY][tileX] & 8) != 0)
                    pos += tileWidth;
                else
                    pos = tileFlags[0].length * tileWidth;
        } catch (ArrayIndexOutOfBoundsException e) {
            pos = tileFlags[0].length * tileWidth;
        }
        return pos << 10;
    }

    /**
     * Flag 1 gives the tile's top, otherwise flag 4 gives its bottom, otherwise the map height
     * from the tileFlags row count, which is also used outside the grid.
     */
    private int downStopEdge(int tileX, int tileY) {
        int pos = tileY * tileHeight;
        try {
            if ((tileFlags[tileY][tileX] & 1) == 0)
                if ((tileFlags[tileY][tileX] & 4) != 0)
                    pos += tileHeight;
                else
                    pos = tileFlags.length * tileHeight;
        } catch (ArrayIndexOutOfBoundsException e) {
            pos = tileFlags.length * tileHeight;
        }
        return pos << 10;
    }

    /**
     * Flag 4 gives the tile's bottom, otherwise flag 1 gives its top, otherwise 0, the map top;
     * cells outside the grid also give 0.
     */
    private int upStopEdge(int tileX, int tileY) {
        int pos = tileY * tileHeight;
        try {
            if ((tileFlags[tileY][tileX] & 4) != 0)
                pos += tileHeight;
            else if ((tileFlags[tileY][tileX] & 1) == 0)
                pos = 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            pos = 0;
        }
        return pos << 10;
    }

    /**
     * 获取贴片屏幕的像素宽度
     */
    public final int getPixelWidth() {
        // Width comes from the first row of tileIds, so all rows are taken to have that length.
        return tileWidth * tileIds[0].length;
    }

    public final int getPixelHeight() {
        return tileHeight * tileIds.length;
    }

    public final void drawTile(Graphics g, int x, int y, int xPos, int yPos, int anchor) {
        // x and y index the tile grid, and xPos, yPos and anchor are passed to drawImage
        // unchanged.
        g.drawImage(tileImages[tileIds[y][x]], xPos, yPos, anchor);
    }

    public final void drawSprites(Graphics g, int viewportX, int viewportY) {
        // rewind, then count calls to prevElement(true), rendering one object per call; getBounds
        // runs on each object in the same expression that fetches it, before render.
        drawOrder.rewind();
        for (int i = drawOrder.count; i > 0; i--) {
            MapObject mapObject;
            (mapObject = (MapObject) drawOrder.prevElement(true)).getBounds();
            mapObject.render(g, viewportX, viewportY);
        }
    }
}
