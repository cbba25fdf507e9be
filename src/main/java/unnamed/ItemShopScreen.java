/*
 * Shows an item list in two modes: the player's inventory (GameMain.app.items), where entries can
 * be used, equipped or discarded, and a shop over the static itemTable, where entries are bought
 * with GameMain.app.money. update drives a state machine: 0 loads icons and the background, 1 and
 * 3 are the inventory and shop lists, 2 is a message bar, and 4 and 5 are yes/no bars for buying
 * and discarding. keyDown mostly sets fields and state, and the effects (equipping, buying,
 * discarding, the purchase unlock) run in a later update call. paint draws whatever state is
 * current. Each list row indexes into ITEMS, which registerItem fills.
 */
package unnamed;

import game.GameMain;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemShopScreen extends FilteredView
        implements Screen
{

    /**
     * Game action of the held key, 0 when none; update repeats moveCursor while it is nonzero, and
     * keyUp clears it.
     */
    private int keyAction;
    /**
     * Frames since the last key press, used for the auto-repeat delay.
     */
    private int frameCounter;
    /**
     * True in shop mode; it decides whether closing bars return to state 3 or 1 and whether paint
     * uses drawBuy or drawInfo.
     */
    private boolean buyMode;
    private final Screen parent;
    private Image background;
    private byte state;
    private byte cursorCol;
    private byte cursorRow;
    /**
     * First list row shown; drawItemGrid shows 7 rows from here, so moveCursor keeps cursorRow
     * within scrollTop to scrollTop + 6.
     */
    private byte scrollTop;
    private short markerStep;
    /**
     * Cursor rectangle color, replaced each list frame by Angles.nextColor().
     */
    private int selectColor;
    /**
     * Definition under the cursor, or null for an empty list; its description is drawn in the box
     * below the list.
     */
    private ItemDef selectedItem;
    private boolean usePending;
    /**
     * animTarget, animStep, animPos and animPhase run the sliding bar: phase 0 grows animPos by
     * animStep until it reaches animTarget, phase 1 holds, and phase 2 shrinks it and acts once it
     * drops below 0.
     */
    private short animTarget;
    private short animStep;
    private String message;
    private byte animPhase;
    private short animPos;
    /**
     * Set by key -6 in shop mode and consumed by the next update.
     */
    private boolean buyPending;
    /**
     * Highlighted answer in a yes/no bar: 0 is the upper row, which carries out the action, and 1
     * is the lower row.
     */
    private byte confirmIndex;
    /**
     * Icons by image number; built in state 0, filled lazily by drawItemGrid and dropped by
     * exitShop.
     */
    private static Image iconCache[];
    private static Image currentIcon;
    /**
     * Image number last fetched by loadIcon, -1 before any, so state 0 can seed its new cache with
     * currentIcon.
     */
    private static int cachedIndex = -1;
    /**
     * Item definitions by item number 0 to 20, written by registerItem.
     */
    public static final ItemDef ITEMS[] = new ItemDef[21];
    private static RateLimiter itemTable;

    /**
     * Inventory mode over GameMain.app.items, the same list that buyItem adds to.
     */
    public ItemShopScreen(Screen screen)
    {
        super(GameMain.app.items);
        parent = screen;
        state = 0;
        buyMode = false;
    }

    /**
     * Shop mode over itemTable, which initItemTable must have built first; the flag's value is not
     * read.
     */
    public ItemShopScreen(Screen screen, boolean flag)
    {
        super(itemTable);
        parent = screen;
        state = 0;
        buyMode = true;
    }

    /**
     * super.refresh recomputes visibleCount and visible, and this then derives the marker step and
     * clamps the cursor.
     */
    public final void refresh()
    {
        super.refresh();
        // markerStep spreads 230 pixels over the entries after the first, for the scroll marker.
        // For example, 11 entries give 230 / 10 = 23. With 0 or 1 entries it is 0.
        if(visibleCount - 1 < 1)
            markerStep = 0;
        else
            markerStep = (short)(230 / ((visibleCount - 1) / 1));
        // If entries vanished under the cursor, it moves to the last entry; with one column the
        // entry index is cursorRow plus cursorCol. For example, 5 entries give cursorRow 4 and
        // scrollTop 4 - 7 + 1 = -2, raised to 0, while cursorRow 10 gives scrollTop 4.
        if(cursorRow * 1 + cursorCol >= visibleCount)
        {
            int i = visibleCount - 1;
            cursorRow = (byte)(i / 1);
            cursorCol = (byte)(i % 1);
            if(cursorRow + 7 >= scrollTop)
                scrollTop = (byte)(cursorRow - 7 + 1);
            if(scrollTop < 0)
                scrollTop = 0;
        }
    }

    /**
     * Advances one frame: list states handle held keys and deferred actions, while bar states
     * animate and, once a bar has closed, carry out the chosen answer.
     */
    public final void update()
    {
        switch(state)
        {
        case 0: // '\0'
            refresh();
            if(visibleCount > 0)
                selectedItem = ITEMS[getRow(cursorRow * 1 + cursorCol)[0]];
            else
                selectedItem = null;
            // The cache is keyed by image number (ItemDef.imageId), not by item index, and sized
            // for 21 images. The icon already fetched by loadIcon is reused rather than loaded
            // again.
            iconCache = new Image[21];
            if(cachedIndex >= 0)
                iconCache[cachedIndex] = currentIcon;
            // Preloads the icon of each visible entry, so drawing seldom has to load one.
            for(int j = 0; j < visible.length; j++)
            {
                int k = ITEMS[getRow(j)[0]].imageId;
                if(iconCache[k] == null)
                    iconCache[k] = UiHelper.loadImage((new StringBuffer()).append("/img/").append(400 + k).append(".png").toString());
            }

            // Sprite image 8 becomes the background that drawFrame draws at the top left.
            background = AssetLoader.getSpriteImage((byte)8);
            frameCounter = 0;
            keyAction = 0;
            usePending = false;
            // After loading, this requests garbage collection and pauses 500 ms before leaving
            // state 0; paint shows the loading screen while the state is 0.
            System.gc();
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            if(buyMode)
            {
                state = 3;
                return;
            }
            state = 1;
            return;

        case 1: // '\001'
        case 3: // '\003'
            refresh();
            // Deferred from key -6: when PurchaseManager.unlockItem((byte)0) returns true, 20000
            // is added to money.
            if(buyPending)
            {
                buyPending = false;
                if(PurchaseManager.unlockItem((byte)0))
                    GameMain.app.money += 20000;
            }
            selectColor = Angles.nextColor();
            // Auto-repeat: frameCounter restarts at 0 on each key press, and repeated moves begin
            // once it passes 10, then happen every second frame, at 12, 14, 16 and so on.
            if(keyAction > 0)
            {
                frameCounter++;
                if(frameCounter > 10 && frameCounter % 2 == 0)
                    moveCursor();
            }
            // usePending comes from the fire action in list mode. Nothing happens when the list
            // is empty.
            if(usePending)
            {
                usePending = false;
                if(visibleCount > 0)
                {
                    // equipItem usually switches to state 2 through showMessage, so this frame
                    // ends here.
                    equipItem();
                    return;
                }
            }
            break;

        case 2: // '\002'
        case 4: // '\004'
        case 5: // '\005'
            switch(animPhase)
            {
            case 0: // '\0'
                // For a yes/no bar (target 40, step 10), animPos goes 10, 20, 30, 40 and the
                // fourth frame switches to phase 1; the message bar (15, 5) needs three frames.
                animPos += animStep;
                if(animPos < animTarget)
                    break;
                animPhase = 1;
                break;

            case 1: // '\001'
                break;

            case 2: // '\002'
                // Closing from 40 goes 30, 20, 10, 0, -10, and the state resolves only at -10, on
                // the fifth frame.
                animPos -= animStep;
                if(animPos < 0)
                    switch(state)
                    {
                    case 2: // '\002'
                        // A closed message bar returns to the list of the current mode.
                        if(buyMode)
                        {
                            state = 3;
                            break;
                        }
                        state = 1;
                        break;

                    case 4: // '\004'
                        // For the upper answer, buyItem always ends in showMessage, which switches
                        // to state 2 and opens a new bar; the lower answer returns to the shop
                        // list.
                        if(confirmIndex == 0)
                        {
                            buyItem();
                            confirmIndex = 1;
                            break;
                        }
                        state = 3;
                        break;

                    case 5: // '\005'
                        if(confirmIndex != 0)
                        {
                            state = 1;
                            break;
                        }
                        // An equipped armour or weapon gets a message instead of takeSelected(0).
                        // Otherwise the state stays 5 and the next frame, seeing confirmIndex 1,
                        // falls to state 1. An empty list has no entry and throws nothing away.
                        int ai[] = selectedEntry();
                        if(ai != null && (GameMain.app.eqArmor == ai[0] || GameMain.app.eqWeapon == ai[0]))
                            showMessage("\u8BE5\u9053\u5177\u6B63\u5728\u88C5\u5907");
                        else
                            takeSelected(0);
                        confirmIndex = 1;
                        break;
                    }
                break;
            }
            break;
        }
    }

    /**
     * Bar states draw the list of the current mode first and the bar over it. Anchors are MIDP
     * Graphics values: 17 top-centre, 20 top-left, 3 centred, 33 bottom-centre, 36 bottom-left, 40
     * bottom-right.
     */
    public final void paint(Graphics g)
    {
        try
        {
            switch(state)
            {
            case 0: // '\0'
                UiHelper.drawLoading(g);
                break;

            case 1: // '\001'
                drawInfo(g);
                break;

            case 2: // '\002'
                if(buyMode)
                    drawBuy(g);
                else
                    drawInfo(g);
                g.setColor(0x2b3849);
                // The bar is centred on y 160 with height 2 * animPos, so animPos 15 spans y 145
                // to 175.
                g.fillRect(0, 160 - animPos, 240, animPos << 1);
                // Text waits until the bar is taller than 16 pixels, which with step 5 is from the
                // second frame.
                if(animPos > 8)
                {
                    g.setColor(0xffffff);
                    g.setFont(Resources.smallFont);
                    g.drawString(message, 120, 152, 17);
                }
                g.setColor(0x9999ff);
                // The outline runs from x -1 with width 242, so its side edges lie outside the
                // 240-pixel fill.
                g.drawRect(-1, 160 - animPos, 242, animPos << 1);
                break;

            case 3: // '\003'
                drawBuy(g);
                break;

            case 4: // '\004'
            case 5: // '\005'
                if(buyMode)
                    drawBuy(g);
                else
                    drawInfo(g);
                g.setColor(0x2b3849);
                g.fillRect(0, 160 - animPos, 240, animPos << 1);
                // Choices appear only while the bar is fully open; the highlight at y 152 + 20 *
                // confirmIndex covers the upper choice at 152 or the lower at 172, with the
                // question above at 132.
                if(animPhase == 1)
                {
                    g.setColor(0x7777ff);
                    g.fillRect(0, 152 + 20 * confirmIndex, 240, 20);
                    g.setColor(0xffffff);
                    g.setFont(Resources.smallFont);
                    g.drawString(message, 120, 132, 17);
                    g.drawString("\u662F", 120, 152, 17);
                    g.drawString("\u5426", 120, 172, 17);
                }
                g.setColor(0x9999ff);
                g.drawRect(-1, 160 - animPos, 242, animPos << 1);
                break;
            }
        }
        catch(NullPointerException e)
        {
            Resources.shopPaintFailed = true;
        }
    }

    /**
     * Inventory panel: the frame, the selected description, the visible count over
     * ItemDef.getTotal(), soft-key labels, and an action label chosen by category, one for 1 and 3
     * and another for 4 and 5, matching how equipItem handles them.
     */
    private void drawInfo(Graphics g)
    {
        drawFrame(g);
        if(selectedItem != null)
            g.drawString(selectedItem.description, 120, 270, 17);
        UiHelper.drawOutlinedText(g, (new StringBuffer()).append(visibleCount).append("/").append(ItemDef.getTotal()).toString(), 23, 26, 36);
        UiHelper.drawBackText(g, "\u8FD4\u56DE");
        UiHelper.drawBottomText(g, "\u4E22\u5F03");
        if(selectedItem != null)
            switch(selectedItem.category)
            {
            case 1: // '\001'
            case 3: // '\003'
                UiHelper.drawOutlinedText(g, "\u88C5\u5907", 120, 320, 33);
                break;

            case 4: // '\004'
            case 5: // '\005'
                UiHelper.drawOutlinedText(g, "\u4F7F\u7528", 120, 320, 33);
                break;
            }
    }

    /**
     * Shop panel: the same frame and description, with money in place of the count and fixed
     * labels.
     */
    private void drawBuy(Graphics g)
    {
        drawFrame(g);
        if(selectedItem != null)
            g.drawString(selectedItem.description, 120, 270, 17);
        UiHelper.drawOutlinedText(g, (new StringBuffer()).append("\u79EF\u5206\uFF1A ").append(GameMain.app.money).toString(), 23, 26, 36);
        UiHelper.drawBackText(g, "\u8FD4\u56DE");
        UiHelper.drawBottomText(g, "\u7533\u8BF7\u79EF\u5206");
        UiHelper.drawOutlinedText(g, "\u8D2D\u4E70", 120, 320, 33);
    }

    /**
     * Draws the background, the list at (23, 26) and a 220 x 40 box at y 260, and leaves the color
     * white for the caller's description text.
     */
    private void drawFrame(Graphics g)
    {
        g.setFont(Resources.smallFont);
        g.drawImage(background, 0, 0, 20);
        drawItemGrid(g, 23, 26);
        g.setColor(0x2b3849);
        g.fillRect(10, 260, 220, 40);
        g.setColor(0x9999ff);
        g.drawRect(10, 260, 220, 40);
        g.setColor(0xffffff);
    }

    /**
     * Draws up to 7 rows of 32-pixel cells from scrollTop, each with its icon centred in the cell,
     * the name 42 pixels right of the icon centre, a number when the row's third value exceeds 1,
     * and a check mark on the equipped armour or weapon.
     */
    private void drawItemGrid(Graphics g, int i, int j)
    {
        for(int k = 0; k < 7; k++)
        {
            for(int i1 = 0; i1 < 1; i1++)
            {
                short word0;
                // Rows past visibleCount are skipped, so a short list leaves blank rows.
                if((word0 = (short)((k + scrollTop) * 1 + i1)) >= visibleCount)
                    continue;
                int ai[] = getRow(word0);
                int l = ITEMS[ai[0]].imageId;
                // Icons missing from the cache are loaded here and kept for later frames.
                if(iconCache[l] == null)
                    iconCache[l] = UiHelper.loadImage((new StringBuffer()).append("/img/").append(400 + l).append(".png").toString());
                g.drawImage(iconCache[l], i + 16 + i1 * 32, j + 16 + k * 32, 3);
                g.setColor(0xffffff);
                g.drawString(ITEMS[ai[0]].name, 42 + i + 16 + i1 * 32, j + 16 + k * 32 - 6, 20);
                if(ai[2] > 1)
                {
                    g.setColor(0xffffff);
                    g.drawString(String.valueOf(ai[1]), i + 32 + i1 * 32, j + 32 + k * 32, 40);
                }
                if(GameMain.app.eqArmor == ai[0] || GameMain.app.eqWeapon == ai[0])
                {
                    // check mark with a dark shadow on equipped items
                    int j1 = i + 16 + i1 * 32 - 1;
                    int k1 = j + 16 + k * 32 - 1;
                    g.setColor(0);
                    g.drawLine(j1, k1 + 9, j1 + 6, k1 + 16);
                    g.drawLine(j1 + 6, k1 + 16, j1 + 16, k1 + 3);
                    // The white copy sits one pixel above the black one.
                    k1--;
                    g.setColor(0xffffff);
                    g.drawLine(j1, k1 + 9, j1 + 6, k1 + 16);
                    g.drawLine(j1 + 6, k1 + 16, j1 + 16, k1 + 3);
                }
            }

        }

        // The scroll marker's y comes from the absolute row; for example, row 4 with markerStep 23
        // gives 24 + 92 - 3 = 113. The cursor box instead uses the row relative to scrollTop.
        int l1 = 24 + cursorRow * markerStep - 3;
        g.setColor(0);
        g.fillRect(223, l1 + 1, 6, 6);
        g.setColor(0xffffff);
        g.fillRect(222, l1, 6, 6);
        g.setColor(selectColor);
        // For example, row 9 with scrollTop 3 puts the box at j + 192.
        g.drawRect(i + cursorCol * 32, j + (cursorRow - scrollTop) * 32, 32, 32);
    }

    /**
     * Row under the cursor, mapped through visible, or null when the list is empty; state 5 uses
     * it to test for equipped items.
     */
    private int[] selectedEntry()
    {
        if(visibleCount > 0)
            return getRow(visible[cursorRow * 1 + cursorCol]);
        return null;
    }

    /**
     * Returns 0 without calling takeAt when the list is empty; otherwise it passes the cursor
     * entry, mapped through visible, and amount to takeAt and returns its result.
     */
    private int takeSelected(int amount)
    {
        if(visibleCount <= 0)
            return 0;
        return takeAt(visible[cursorRow * 1 + cursorCol], amount);
    }

    /**
     * The MIDP game actions used are 1 up, 6 down, 2 left, 5 right and 8 fire.
     */
    public final void keyDown(int i)
    {
        switch(state)
        {
        default:
            break;

        case 1: // '\001'
            // Key -7 or 48 leaves the screen; the click sound plays only when getPlayingPath()
            // returns null.
            if(i == -7 || i == 48)
            {
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                exitShop();
                return;
            }
            // Key -6 opens the discard question in state 5 with the upper answer preselected.
            if(i == -6)
            {
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                animPos = 0;
                animPhase = 0;
                animTarget = 40;
                animStep = 10;
                confirmIndex = 0;
                message = "\u662F\u5426\u4E22\u5F03\uFF1F";
                state = 5;
                return;
            }
            // Other keys move the cursor once now and repeat in update while held; fire marks the
            // entry for equipItem.
            keyAction = GameMain.canvas.getGameAction(i);
            frameCounter = 0;
            moveCursor();
            if(keyAction == 8)
            {
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                usePending = true;
            }
            break;

        case 3: // '\003'
            // In shop mode key -6 only sets buyPending for update.
            if(i == -6)
            {
                buyPending = true;
                return;
            }
            if(i == -7)
            {
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                exitShop();
                return;
            }
            keyAction = GameMain.canvas.getGameAction(i);
            frameCounter = 0;
            moveCursor();
            // Fire opens the buy question in state 4 with the upper answer preselected.
            if(keyAction == 8)
            {
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                animPos = 0;
                animPhase = 0;
                animTarget = 40;
                animStep = 10;
                confirmIndex = 0;
                // The question text is built from the highlighted item's name and its price,
                // which buyItem also compares with money.
                message = (new StringBuffer()).append(ITEMS[getRow(cursorRow * 1 + cursorCol)[0]].name).append(" \u9700\u8981").append(ITEMS[getRow(cursorRow * 1 + cursorCol)[0]].price).append("\uFF0C\u8D2D\u4E70\u5417\uFF1F").toString();
                state = 4;
                return;
            }
            break;

        case 4: // '\004'
            // Up picks the upper answer and down the lower; fire starts closing the bar, and
            // update acts once it has shrunk.
            switch(GameMain.canvas.getGameAction(i))
            {
            case 1: // '\001'
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                confirmIndex = 0;
                return;

            case 6: // '\006'
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                confirmIndex = 1;
                return;

            case 8: // '\b'
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                animPhase = 2;
                return;
            }
            break;

        case 2: // '\002'
            // The message bar closes on -6, -7 or fire.
            if(i == -6 || i == -7 || GameMain.canvas.getGameAction(i) == 8)
                animPhase = 2;
            break;

        case 5: // '\005'
            // Same answer handling as state 4.
            switch(GameMain.canvas.getGameAction(i))
            {
            case 1: // '\001'
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                confirmIndex = 0;
                return;

            case 6: // '\006'
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                confirmIndex = 1;
                return;

            case 8: // '\b'
                if(AssetLoader.soundPlayer.getPlayingPath() == null)
                    AssetLoader.soundPlayer.play("/sound/sel.mid");
                animPhase = 2;
                return;
            }
            break;
        }
    }

    /**
     * Releasing any key stops auto-repeat.
     */
    public final void keyUp(int i)
    {
        keyAction = 0;
    }

    public final void enter()
    {
    }

    public final void resume()
    {
    }

    public final void pause()
    {
    }

    /**
     * Applies the highlighted item by category: 1 equips armour, 3 equips a weapon, 4 applies an
     * upgrade or a health boost, and 5 heals, with used items taken one at a time through
     * takeSelected(1). An already-equipped armour or weapon, or any other case, shows no message
     * and leaves the state unchanged.
     */
    private void equipItem()
    {
        GameMain localGameMain = GameMain.app;
        ItemDef itemdef = ITEMS[getRow(cursorRow * 1 + cursorCol)[0]];
        Player2 player2 = GameMain.app.player;
        switch(itemdef.category)
        {
        case 1: // '\001'
            if(localGameMain.eqArmor != itemdef.kind)
            {
                localGameMain.additionalHP = itemdef.effect;
                // rescale current health to the new maximum
                int newMax = itemdef.effect + localGameMain.baseHP;
                // For example, health 150 of 300 with a new maximum of 400 gives 150 * 400 / 300 =
                // 200, with the division rounding down.
                player2.health = (player2.health * newMax) / player2.maxHealth;
                player2.maxHealth = newMax;
                // Armour kinds 0, 13 and 14 also set the inventory capacity to 8, 16 and 12; other
                // kinds leave it as it is.
                switch(itemdef.kind)
                {
                case 0: // '\0'
                    localGameMain.items.setCapacity(8);
                    break;

                case 13: // '\r'
                    localGameMain.items.setCapacity(16);
                    break;

                case 14: // '\016'
                    localGameMain.items.setCapacity(12);
                    break;
                }
                localGameMain.eqArmor = itemdef.kind;
                showMessage((new StringBuffer()).append("\u88C5\u5907\u4E86").append(itemdef.name).toString());
            }
            break;

        case 3: // '\003'
            if(localGameMain.eqWeapon != itemdef.kind)
            {
                localGameMain.eqWeapon = itemdef.kind;
                player2.setWeapon(itemdef.effect);
                showMessage((new StringBuffer()).append("\u88C5\u5907\u4E86").append(itemdef.name).toString());
            }
            break;

        case 4: // '\004'
            switch(itemdef.kind)
            {
            case 2: // '\002'
                // Each upgrade applies only while the field still holds the value tested here, so
                // a second copy gets the refusal message and is not taken.
                if(localGameMain.weaponData[0].magazineSize == 11)
                {
                    localGameMain.weaponData[0].magazineSize = 30;
                    takeSelected(1);
                    showMessage("\u88C5\u5907\u4E86G17\u52A0\u957F\u578B\u5F39\u5323");
                } else
                {
                    showMessage("\u65E0\u6CD5\u88C5\u5907");
                }
                break;

            case 5: // '\005'
                if(localGameMain.weaponData[2].magazineSize == 30)
                {
                    localGameMain.weaponData[2].magazineSize = 200;
                    takeSelected(1);
                    showMessage("\u88C5\u5907\u4E86M4A1\u5F39\u9F13");
                } else
                {
                    showMessage("\u65E0\u6CD5\u88C5\u5907");
                }
                break;

            case 7: // '\007'
                if(localGameMain.weaponData[2].fireMode == 400)
                {
                    localGameMain.weaponData[2].fireMode = 410;
                    takeSelected(1);
                    showMessage("\u63099\u952E\u53D1\u5C04\u69B4\u5F39");
                } else
                {
                    showMessage("\u65E0\u6CD5\u88C5\u5907");
                }
                break;

            case 15: // '\017'
                // baseHP grows too, so later armour changes, which compute effect + baseHP, keep
                // this bonus.
                player2.health += 200;
                player2.maxHealth += 200;
                localGameMain.baseHP += 200;
                takeSelected(1);
                player2.resetState();
                showMessage("\u751F\u547D\u503C\u4E0A\u9650\u63D0\u5347\u4E86");
                break;
            }
            break;

        case 5: // '\005'
            // Healing is capped at maxHealth: health 90 of 100 with effect 50 ends at 100.
            player2.health += itemdef.effect;
            if(player2.health > player2.maxHealth)
                player2.health = player2.maxHealth;
            takeSelected(1);
            showMessage("\u751F\u547D\u529B\u6062\u590D\u4E86");
            break;
        }
        // Recounts the list so that refresh's clamp keeps the cursor on an existing entry after an
        // item is taken.
        refresh();
    }

    /**
     * Money is charged only after GameMain.app.items.acquire accepts the row's item; too little
     * money or a 0 result from acquire leaves money unchanged.
     */
    private void buyItem()
    {
        int ai[] = getRow(cursorRow * 1 + cursorCol);
        if(GameMain.app.money < ITEMS[ai[0]].price)
        {
            showMessage("\u6CA1\u6709\u8DB3\u591F\u7684\u79EF\u5206");
            return;
        }
        if(GameMain.app.items.acquire(ai[0], ai[1]) == 0)
        {
            showMessage("\u65E0\u6CD5\u643A\u5E26\u66F4\u591A");
            return;
        } else
        {
            showMessage("\u8D2D\u4E70\u6210\u529F");
            GameMain.app.money -= ITEMS[ai[0]].price;
            return;
        }
    }

    /**
     * Moving up above scrollTop pulls the window up, and moving down past scrollTop + 6 pushes it
     * down, so cursorRow 7 with scrollTop 0 gives scrollTop 1; selectedItem then follows the
     * cursor.
     */
    private void moveCursor()
    {
        switch(keyAction)
        {
        case 1: // '\001'
            if(cursorRow > 0)
            {
                cursorRow--;
                if(scrollTop > cursorRow)
                    scrollTop = cursorRow;
            }
            break;

        case 6: // '\006'
            if((cursorRow + 1) * 1 + cursorCol < visibleCount)
                cursorRow++;
            if(cursorRow > scrollTop + 7 - 1)
                scrollTop = (byte)(cursorRow - 7 + 1);
            break;

        case 2: // '\002'
            if(cursorCol > 0)
                cursorCol--;
            break;

        case 5: // '\005'
            if(cursorCol < 0 && cursorRow * 1 + cursorCol + 1 < visibleCount)
                cursorCol++;
            break;
        }
        if(visibleCount > 0)
            selectedItem = ITEMS[getRow(cursorRow * 1 + cursorCol)[0]];
        else
            selectedItem = null;
    }

    /**
     * Opens the short message bar (target 15, step 5) in state 2; closing it returns to state 1 or
     * 3.
     */
    private void showMessage(String s)
    {
        message = s;
        animPos = 0;
        animPhase = 0;
        animTarget = 15;
        animStep = 5;
        state = 2;
    }

    /**
     * Sets currentIcon for item i, for drawIcon, taking it from iconCache when present and loading
     * it otherwise; cachedIndex lets the next state-0 load reuse it.
     */
    public static void loadIcon(int i)
    {
        int j = ITEMS[i].imageId;
        if(iconCache == null || iconCache[j] == null)
            currentIcon = UiHelper.loadImage((new StringBuffer()).append("/img/").append(400 + j).append(".png").toString());
        else
            currentIcon = iconCache[j];
        cachedIndex = j;
    }

    public static void drawIcon(Graphics g, int i, int j)
    {
        g.drawImage(currentIcon, i, j, 3);
    }

    /**
     * Drops the icon cache before handing the canvas back to the parent screen; loadIcon copes
     * with a null cache.
     */
    private void exitShop()
    {
        iconCache = null;
        GameMain.canvas.setScreen(parent);
    }

    /**
     * index must be 0 to 20, the size of ITEMS, and is also stored as a byte in the ItemDef.
     */
    public static final void registerItem(int index, int category, int imageId, int effect, int price, int maxStack, String name, String description)
    {
        ITEMS[index] = new ItemDef((byte)index, (byte)category, name, description);
        ITEMS[index].imageId = imageId;
        ITEMS[index].effect = effect;
        ITEMS[index].price = price;
        ITEMS[index].maxStack = maxStack;
    }

    /**
     * Builds the shop list over ITEMS and adds its entries: items 4, 10 and 12 with argument 100,
     * the other thirteen with 1. It must run before the shop-mode constructor, which passes
     * itemTable to its superclass.
     */
    public static void initItemTable()
    {
        itemTable = new RateLimiter(20, ITEMS);
        itemTable.acquire(4, 100);
        itemTable.acquire(10, 100);
        itemTable.acquire(12, 100);
        itemTable.acquire(16, 1);
        itemTable.acquire(8, 1);
        itemTable.acquire(17, 1);
        itemTable.acquire(18, 1);
        itemTable.acquire(6, 1);
        itemTable.acquire(9, 1);
        itemTable.acquire(11, 1);
        itemTable.acquire(2, 1);
        itemTable.acquire(5, 1);
        itemTable.acquire(7, 1);
        itemTable.acquire(13, 1);
        itemTable.acquire(14, 1);
        itemTable.acquire(15, 1);
    }
}
