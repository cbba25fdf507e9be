package unnamed;

import game.GameMain;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The stage screen and its world. Positions are fixed point (>> 10 gives pixels).
 */
public final class Game implements Screen {
    /**
     * The stage that is running: set when a Game loads, before its enemies are built.
     */
    public static Game world;
    /**
     * Ticks of the death animation before the revive is offered.
     */
    private static final int DEATH_TICKS = 30;
    public final int stage;
    public boolean showIntro = true;
    /**
     * Screen shake after a blast; counts down each tick.
     */
    public int mode;
    public int enemyCount;
    public boolean enemiesEnabled;
    public Player2 player;
    public int time;
    public int hitEffect;
    public int hitFrame;
    public int healthBand;
    public HealthBar healthBar;
    private TileMap map;
    private Sprite view;
    private MessageBox messageBox;
    private final Vector objects = new Vector();
    private int deathTicks;
    /**
     * Set when this stage hands the screen on, so the tick stops there.
     */
    private boolean closed;

    public Game(int stage) {
        this.stage = stage;
    }

    private void load() {
        world = this;
        LevelData data = LevelData.getInstance();
        if (this.stage < 8) {
            ScrollingTileSprite scrolling = new ScrollingTileSprite(this.stage);
            scrolling.setSize(240, 320);
            this.map = scrolling;
            this.view = scrolling;
        } else {
            int[] info = data.tileInfo[this.stage];
            String file = "/data/" + info[0] + ".anu";
            this.map = new TileMap(AssetLoader.getTiles(info[0]), LevelData.loadMap(file, info[1]), LevelData.loadBoundMap(file, info[1]));
            this.view = new ViewportRenderer(this.map);
        }
        EventQueue queue = EventQueue.getInstance();
        while (queue.dequeue() != null) {
        }
        data.addEntries(this.map, this.stage);
        this.player = GameMain.app.player;
        this.map.addSprite(this.player);
        this.map.addSprite(this.player.aimer);
        this.player.targets = new SortedChainList((byte) 0) {
            public final int compare(Object first, Object second) {
                return 0;
            }
        };
        this.enemiesEnabled = GameMain.app.rmsData[this.stage] == 0;
        this.healthBar = new HealthBar();
        data.addMarkers(this);
        this.player.updateHealthBar();
        // Fills the weapon and starts its automatic reloading.
        this.player.reloadWeapon();
        if (this.showIntro) {
            this.messageBox = new MessageBox(new String[]{MenuText.tips[0], MenuText.tips[1]}, 60);
        }
        this.view.setFixedPosition(this.player.x, this.player.y);
    }

    public final void update() {
        if (this.map == null) {
            this.load();
            return;
        }
        ++this.time;
        if (this.messageBox != null) {
            this.messageBox.update();
            if (this.messageBox.done != 0) {
                this.messageBox = null;
            }
        }
        this.player.update();
        MapObject[] list = this.objectsNow();
        for (int i = 0; i < list.length && !this.closed; ++i) {
            if (this.objects.contains(list[i])) {
                list[i].update();
            }
        }
        TaggedValues event;
        while (!this.closed && (event = EventQueue.getInstance().dequeue()) != null) {
            switch (event.code) {
                case 4:
                    // A trigger touched by the player becomes what FIRE uses.
                    MapObject other = event.values[0] == this.player ? (MapObject) event.values[1] : event.values[1] == this.player ? (MapObject) event.values[0] : null;
                    if (other instanceof ImageSprite && (other.kind & 4) != 0) {
                        this.player.pickup = other;
                    }
                    break;
                case 128:
                    // A used object with hp >= 0 is the stage's exit.
                    if (((MapObject) event.values[0]).hp >= 0 && this.enemyCount <= 0) {
                        this.endStage();
                    }
                    break;
                case 130:
                    this.endStage();
                    break;
            }
        }
        if (this.closed) {
            return;
        }
        this.view.setFixedPosition(this.player.x, this.player.y);
        if (this.mode > 0) {
            --this.mode;
        }
        if (this.hitEffect > 0) {
            --this.hitEffect;
        }
    }

    public final void paint(Graphics g) {
        if (this.map == null) {
            UiHelper.drawLoading(g);
            return;
        }
        UiHelper.fillBackground(g, 0);
        int dx = 0;
        int dy = 0;
        if (this.hitEffect > 0) {
            dx = this.hitFrame;
            dy = this.hitFrame;
        }
        if (this.mode > 0) {
            // A blast shakes the view a few pixels each way.
            dx += (this.mode & 1) == 0 ? 3 : -3;
            dy += (this.mode & 2) == 0 ? 2 : -2;
        }
        this.view.render(g, dx, dy, 20);
        g.setClip(0, 0, 240, 320);
        if (this.hitEffect > 0) {
            g.setColor(0xff0000);
            g.drawRect(0, 0, 239, 319);
            g.drawRect(1, 1, 237, 317);
        }
        this.healthBar.paint(g);
        g.setFont(Resources.smallFont);
        ItemShopScreen.drawIcon(g, 20, 300);
        UiHelper.drawOutlinedText(g, String.valueOf(this.player.weapon.rounds), 38, 316, 36);
        this.player.drawAmmo(g, 200, 300);
        if (this.messageBox != null) {
            this.messageBox.paint(g);
        }
    }

    public final void enter() {
        // Shown again after the bag, the shop or the pause list: the bar follows what was done there.
        if (this.player != null) {
            this.player.updateHealthBar();
        }
    }

    public final void resume() {
    }

    public final void pause() {
    }

    public final void keyDown(int keyCode) {
        if (this.map == null) {
            return;
        }
        switch (keyCode) {
            case '7':
                this.player.beginHandGrenade();
                break;
            case '9':
                this.player.beginLauncher();
                break;
            case '0':
                GameMain.canvas.setScreen(new ItemShopScreen(this));
                break;
            case -6:
                GameMain.canvas.setScreen(new ItemShopScreen(this, true));
                break;
            case -7:
                GameMain.canvas.setScreen(new MenuScreen((byte) 2, this));
                break;
            default:
                this.player.action = (byte) GameMain.canvas.getGameAction(keyCode);
        }
    }

    public final void keyUp(int keyCode) {
        if (this.player != null) {
            this.player.action = 0;
        }
    }

    public final void add(MapObject o) {
        this.map.addSprite(o);
        this.objects.addElement(o);
    }

    public final void remove(MapObject o) {
        if (o.map != null) {
            o.map.removeSprite(o);
        }
        if (this.objects.removeElement(o) && o instanceof Enemy && counts((Enemy) o) && --this.enemyCount == 0) {
            if (this.stage == 37) {
                // Survival: the next wave follows.
                LevelData.getInstance().addMarkers(this);
            } else {
                GameMain.app.rmsData[this.stage] = 1;
            }
        }
    }

    public final void addEnemy(Enemy e) {
        this.add(e);
        this.player.targets.add(e);
        if (counts(e)) {
            ++this.enemyCount;
        }
    }

    /**
     * Types 3, 4 and 10 are not counted among the enemies to clear.
     */
    private static boolean counts(Enemy e) {
        return e.typeId != 3 && e.typeId != 4 && e.typeId != 10;
    }

    /**
     * False when a tile on the straight line between the two pixel points has a bound flag in
     * mask. The line is sampled every half tile.
     */
    public final boolean lineOfSight(int x1, int y1, int x2, int y2, byte mask) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps = Math.max(Math.abs(dx), Math.abs(dy)) * 2 / Math.min(this.map.tileWidth, this.map.tileHeight) + 1;
        for (int i = 0; i <= steps; ++i) {
            int col = (x1 + dx * i / steps) / this.map.tileWidth;
            int row = (y1 + dy * i / steps) / this.map.tileHeight;
            if (row >= 0 && row < this.map.tileFlags.length && col >= 0 && col < this.map.tileFlags[row].length && (this.map.tileFlags[row][col] & mask) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hits every standing enemy and the player whose centre lies in rect (pixels: x, y, w, h).
     */
    public final void damageArea(int damage, int[] rect) {
        MapObject[] list = this.objectsNow();
        for (int i = 0; i < list.length; ++i) {
            if (list[i] instanceof Enemy && list[i].hitPoints >= 0 && inside(list[i], rect)) {
                ((Enemy) list[i]).takeHit(damage, 0, 0, 0);
            }
        }
        if (inside(this.player, rect)) {
            this.player.takeDamage(damage, 0, 0);
        }
    }

    /**
     * A copy of the objects, as they add and remove themselves while they are walked.
     */
    private MapObject[] objectsNow() {
        MapObject[] list = new MapObject[this.objects.size()];
        this.objects.copyInto(list);
        return list;
    }

    private static boolean inside(MapObject o, int[] rect) {
        int x = o.x >> 10;
        int y = o.y >> 10;
        return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
    }

    /**
     * Called each tick while the player's health is gone. After the death animation the revive
     * is offered: paid, the player stands up at full health; refused, back to the main menu.
     */
    public final void refresh() {
        if (++this.deathTicks < DEATH_TICKS) {
            return;
        }
        this.deathTicks = 0;
        if (PurchaseManager.unlockItem((byte) 2)) {
            this.player.health = this.player.maxHealth;
            this.player.state = 0;
            this.player.resetState();
            this.player.renderer.loopFrame = 0;
            this.player.updateHealthBar();
        } else {
            this.closed = true;
            GameMain.canvas.setScreen(new GameConfig());
        }
    }

    /**
     * The last stage of a chapter opens the chapter's closing story; survival returns to the main
     * menu; any other stage leads to the next.
     */
    public final void endStage() {
        this.closed = true;
        if (this.stage == 7 || this.stage == 18 || this.stage == 36) {
            GameMain.canvas.setScreen(new StoryScene((byte) (this.stage == 7 ? 10 : this.stage == 18 ? 11 : 12)));
        } else if (this.stage == 37) {
            GameMain.canvas.setScreen(new GameConfig());
        } else {
            Game next = new Game(this.stage + 1);
            next.showIntro = false;
            GameMain.canvas.setScreen(next);
        }
    }
}
