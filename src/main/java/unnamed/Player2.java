/*
 * Drives the player character each tick: it turns and walks on direction actions, picks the
 * nearest visible enemy in front as the target, fires the current weapon at it, and handles
 * reloads, damage and the health band. controlState picks the tick handler: 0 runs normal actions,
 * 2 and 3 steer the aimer for a hand grenade or launcher shot, and 4 only plays the death
 * animation. beginHandGrenade and beginLauncher enter aiming, and resetState returns to 0. After
 * that handler, update runs targeting, reloading, frame and motion steps in that order, so a shot
 * in updateMotion uses the target chosen earlier in the same tick. The anonymous aimer draws the
 * crosshair and ammo HUD from this player's fields, and positions use 1/1024-pixel units, as the
 * shifts by 10 show.
 */
package unnamed;

import game.GameMain;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends AnimatedSprite {

    /**
     * moving walks in the facing direction each tick; shooting makes updateMotion fire when rounds
     * and cooldown allow.
     */
    public boolean moving, shooting;
    /**
     * pickup and heldItem are served by action 8 before any shot; aimer is the crosshair object
     * steered while aiming.
     */
    public MapObject pickup, heldItem, aimer;
    /**
     * Shared by all players; in map units 4500 is about 4.4 pixels per tick on each moving axis.
     */
    public static short moveSpeed = 4500;
    public int maxHealth, health;
    /**
     * hitCooldown is decremented every update, and damage is taken only once it is zero or below.
     */
    private int pauseTicks, hitCooldown;
    /**
     * Input code read by the handlers: 1, 2, 5 and 6 are directions, 8 is fire or use.
     */
    public byte action;
    /**
     * Candidates that findTarget scans for the current target.
     */
    public SortedChainList targets;
    private Enemy target;
    /**
     * Smallest measure found so far in the current search.
     */
    private int bestDist;
    /**
     * Forces findTarget to search on the next tick instead of waiting for its ten-tick interval.
     */
    private boolean retarget;
    /**
     * Push passed to takeHit, scaled by computeAim.
     */
    private int aimX, aimY;
    /**
     * Pixels the crosshair brackets sit outside the target's bounds; negative values pull them
     * inside.
     */
    private int crosshairSize;
    /**
     * Forward reach for targeting in map units; 90000 is about 88 pixels.
     */
    private int range;
    /**
     * Projectile start offsets in pixels, indexed by facing 0 to 3.
     */
    private final short[] spawnOffsetX, spawnOffsetY;
    /**
     * Selects the per-tick handler: 0 normal, 1 idle, 2 hand grenade aim, 3 launcher aim, 4 dead.
     */
    private byte controlState;
    /**
     * Value the idle reload countdown restarts from after each shot or finished reload.
     */
    private byte reloadTime;
    private boolean reloading;
    private int reloadTimer;
    /**
     * updateReload runs only while this is set; only reloadWeapon changes it.
     */
    private boolean autoReload;
    public int weaponIndex;
    public SaveRecord weapon;
    /**
     * Ticks until the next shot; decremented at the start of updateMotion.
     */
    private int fireCooldown;
    public String ammoText;
    /**
     * Launcher stock read when aiming starts and counted down locally per shot, shown by the HUD
     * in state 3.
     */
    private byte itemCount;
    /**
     * Set by survival mode when a slot is loaded into stage 37.
     */
    public int cash, cashLimit;

    public Player2(byte subtype) {
        super(subtype);
        SoundPlayer.getInstance();
        spawnOffsetX = new short[]{0, -5, -10, 10};
        spawnOffsetY = new short[]{-20, -5, -10, -10};
        reloadTime = 30;
        ammoText = "";
        this.speed = Resources.stateFalling;
        this.depth = Resources.actorDepth;
        // Maximum health is the app's base HP plus its additional HP, and the player starts full.
        this.maxHealth = GameMain.app.baseHP + GameMain.app.additionalHP;
        this.health = this.maxHealth;
        this.aimer = new MapObject() {
            {
                this.speed = Resources.stateHurt;
                this.depth = 127;
                this.kind = 1;
            }

            public final void update() {
            }

            public final void render(Graphics graphics, int originX, int originY) {
                int size;
                int left;
                // State 0 keeps the aimer on the target and draws brackets; states 2 and 3 draw a
                // small circle at the aimer.
                switch(Player2.this.controlState) {
                    case 0:
                        if (Player2.this.target == null) {
                            break;
                        }

                        this.x = Player2.this.target.x;
                        this.y = Player2.this.target.y;
                        // A new target sets the size to 3, and each render shrinks it by one until
                        // -1, so the brackets close in and then rest one pixel inside the bounds.
                        if (Player2.this.crosshairSize > -1) {
                            --Player2.this.crosshairSize;
                        }

                        // draw four corner brackets around the target's bounds
                        int[] bounds = Player2.this.target.getBounds();
                        size = Player2.this.crosshairSize;
                        graphics.setColor(65280);
                        // Bounds are x, y, width and height: with bounds 10, 20, 16, 24, size 3
                        // and origin 0, the top-left corner is (7, 17) and the right edge x is 29.
                        left = bounds[0] - size + originX;
                        int top = bounds[1] - size + originY;
                        graphics.drawLine(left, top, left + 4, top);
                        graphics.drawLine(left, top, left, top + 4);
                        left = bounds[0] + originX + bounds[2] + size;
                        graphics.drawLine(left, top, left - 4, top);
                        graphics.drawLine(left, top, left, top + 4);
                        left = bounds[0] - size + originX;
                        top = bounds[1] + size + originY + bounds[3];
                        graphics.drawLine(left, top, left + 4, top);
                        graphics.drawLine(left, top, left, top - 4);
                        left = bounds[0] + originX + bounds[2] + size;
                        graphics.drawLine(left, top, left - 4, top);
                        graphics.drawLine(left, top, left, top - 4);
                        break;
                    case 1:
                    default:
                        break;
                    case 2:
                    case 3:
                        // size and left are reused as the aimer's pixel x and y; the 6 by 6 circle
                        // is centered by subtracting 3.
                        size = this.x >> 10;
                        left = this.y >> 10;
                        graphics.setColor(65280);
                        graphics.drawRoundRect(originX + size - 3, originY + left - 3, 6, 6, 6, 6);
                }

            }

            public final void drawHud(Graphics graphics) {
                graphics.setColor(0);
                graphics.setFont(Resources.smallFont);
                if (Player2.this.controlState == 3) {
                    // Anchor 40 is BOTTOM | RIGHT. While aiming a throw it shows the local item
                    // count; otherwise it shows the weapon's rounds.
                    graphics.drawString(String.valueOf(Player2.this.itemCount), 172, 320, 40);
                } else {
                    graphics.drawString(String.valueOf(Player2.this.weapon.rounds), 172, 320, 40);
                }

            }

            public final int[] getBounds() {
                return null;
            }
        };
        this.setWeapon(1);
    }

    public final void update() {
        // The counter keeps going below zero; takeDamage only checks that it is not positive.
        --this.hitCooldown;
        // Repeats on every tick while health is zero or below; loopFrame -1 makes the renderer
        // stop at the last death frame and call its end hook.
        if (this.health <= 0) {
            this.controlState = 4;
            this.state = 3;
            this.renderer.loopFrame = -1;
            Game.world.refresh();
        }

        switch(this.controlState) {
            case 0:
                this.handleAction();
                break;
            case 1:
            default:
                break;
            case 2:
                this.throwHandGrenade();
                break;
            case 3:
                this.fireLauncher();
                break;
            case 4:
                this.renderer.advance();
        }

        // Any NullPointerException in these steps skips the rest of them for this tick.
        try {
            this.findTarget();
            if (this.autoReload) {
                this.updateReload();
            }

            this.updateFrame();
            this.updateMotion();
        } catch (NullPointerException ignored) {
        }
    }

    private void handleAction() {
        // While paused, the action is not read at all.
        if (this.pauseTicks > 0) {
            --this.pauseTicks;
        } else {
            switch (this.action) {
                // The first tick of a direction only turns the player, since setFacing stops
                // movement; walking starts on a later tick once the facing already matches.
                case 1:
                    this.shooting = false;
                    if (this.layer != 0) {
                        this.setFacing((byte) 0);
                        return;
                    }

                    this.state = 4;
                    this.moving = true;
                    return;
                case 2:
                    this.shooting = false;
                    if (this.layer != 2) {
                        this.setFacing((byte) 2);
                        return;
                    }

                    this.state = 4;
                    this.moving = true;
                    return;
                case 3:
                case 4:
                case 7:
                default:
                    this.state = 0;
                    this.shooting = false;
                    this.moving = false;
                    return;
                case 5:
                    this.shooting = false;
                    if (this.layer != 3) {
                        this.setFacing((byte) 3);
                        return;
                    }

                    this.state = 4;
                    this.moving = true;
                    return;
                case 6:
                    this.shooting = false;
                    if (this.layer != 1) {
                        this.setFacing((byte) 1);
                        return;
                    }

                    this.state = 4;
                    this.moving = true;
                    return;
                case 8:
                    // A pickup is checked once: touching it with flag 1 set sends event 128 and
                    // clears the action, and the reference is dropped either way.
                    if (this.pickup != null) {
                        if (this.pickup.collidesWith(this) && this.pickup.hasFlag(1)) {
                            EventQueue.getInstance().enqueue(128, this.pickup);
                            this.action = 0;
                        }

                        this.pickup = null;
                        return;
                    }

                    // A held item stays until it has flag 1, which sends event 128 and clears the
                    // action.
                    if (this.heldItem != null) {
                        if (this.heldItem.hasFlag(1)) {
                            EventQueue.getInstance().enqueue(128, this.heldItem);
                            this.heldItem = null;
                            this.action = 0;
                        }

                        return;
                    }

                    this.moving = false;
                    // The aim is computed only when shooting starts, not on every tick of holding
                    // fire.
                    if (!this.shooting && GameMain.app.playerAni != 3) {
                        this.computeAim();
                        this.shooting = true;
                    }

                    if (this.weapon.rounds > 0) {
                        // Weapon 0 shows the firing state only when its cooldown is one tick or
                        // less; other weapons show it whenever they have rounds.
                        if (this.weaponIndex != 0 || this.fireCooldown <= 1) {
                            this.state = 2;
                            return;
                        }

                        this.state = 0;
                        return;
                    }

                    this.state = 0;
            }
        }
    }

    private void throwHandGrenade() {
        switch (this.action) {
            case 1:
                this.aimer.moveOnMap(0, -3500);
                break;
            case 2:
                this.aimer.moveOnMap(-3500, 0);
                break;
            case 5:
                this.aimer.moveOnMap(3500, 0);
                break;
            case 6:
                this.aimer.moveOnMap(0, 3500);
                break;
            case 8:
                this.pickDirection(this.aimer);
                // layer % 4 keeps diagonal facings inside the four-entry tables, and the pixel
                // offsets are shifted into map units: facing 0 starts 20 pixels above the player.
                Projectile projectile = new Projectile(this.x + (this.spawnOffsetX[this.layer % 4] << 10), this.y + (this.spawnOffsetY[this.layer % 4] << 10), this.aimer.x, this.aimer.y);
                Game.world.add(projectile);
                // One item 16 is used per throw, and ammoText then shows what remains.
                GameMain.app.items.take(16, 1);
                this.ammoText = String.valueOf(GameMain.app.items.count(16));
                this.resetState();
        }

    }

    private void fireLauncher() {
        switch (this.action) {
            case 1:
                this.aimer.moveOnMap(0, -3500);
                break;
            case 2:
                this.aimer.moveOnMap(-3500, 0);
                break;
            case 5:
                this.aimer.moveOnMap(3500, 0);
                break;
            case 6:
                this.aimer.moveOnMap(0, 3500);
                break;
            case 8:
                Enemy grenade = new Enemy((byte) 10);
                grenade.x = this.aimer.x;
                grenade.y = this.aimer.y;
                Game.world.add(grenade);
                // The placed subtype 10 enemy is hit at once with power 100 and no stun or push.
                grenade.takeHit(100, 0, 0, 0);
                GameMain.app.items.take(8, 1);
                --this.itemCount;
                this.resetState();
        }

    }

    private void findTarget() {
        if (GameMain.app.playerAni != 3) {
            // Searches only on every tenth world tick, or sooner after retarget is set.
            if (Game.world.time % 10 == 0 || this.retarget) {
                this.retarget = false;
                Enemy oldTarget = this.target;
                this.target = null;
                // Large start value so that any candidate in the cone can win.
                this.bestDist = 6828714;

                int dist;
                // Calls prevElement(true) once per counted element, each call yielding the next
                // candidate.
                for (int i = this.targets.count; i > 0; --i) {
                    try {
                        Enemy candidate = (Enemy) this.targets.prevElement(true);
                        if (candidate == null) continue;
                        // Type 3 and 4 enemies never become targets.
                        if (candidate.typeId != 4 && candidate.typeId != 3) {
                            if (candidate != null) {
                                // only consider enemies in front of the player within range
                                switch (this.layer) {
                                    // Facing 0 is up: the candidate must be above, less than range
                                    // away vertically and less than 25000 units away horizontally;
                                    // the other cases mirror this, and other layers skip the
                                    // check.
                                    case 0:
                                        if (candidate.y >= this.y || candidate.y <= this.y - this.range || Math.abs(candidate.x - this.x) >= 25000) {
                                            continue;
                                        }
                                        break;
                                    case 1:
                                        if (candidate.y <= this.y || candidate.y >= this.y + this.range || Math.abs(candidate.x - this.x) >= 25000) {
                                            continue;
                                        }
                                        break;
                                    case 2:
                                        if (candidate.x >= this.x || candidate.x <= this.x - this.range || Math.abs(candidate.y - this.y) >= 25000) {
                                            continue;
                                        }
                                        break;
                                    case 3:
                                        if (candidate.x <= this.x || candidate.x >= this.x + this.range || Math.abs(candidate.y - this.y) >= 25000) {
                                            continue;
                                        }
                                    default:
                                        break;
                                }
                            }

                            if (candidate != null) {
                                // The length of the offset serves as the measure here; the
                                // smallest one wins.
                                dist = Angles.distance(this.x - candidate.x, this.y - candidate.y);
                                if (candidate.typeId == 3) {
                                    dist -= 20480;
                                }

                                // A measure equal to the best still passes, so among equal
                                // candidates the one checked last wins.
                                if (dist > this.bestDist) {
                                    continue;
                                }

                                // Negative hitPoints exclude the candidate; updateMotion drops
                                // the target on the same condition.
                                if (candidate.hitPoints < 0) {
                                    continue;
                                }
                            }

                            // Line of sight is tested in pixel coordinates between the player and
                            // the candidate.
                            if (candidate == null || Game.world.lineOfSight(this.x >> 10, this.y >> 10, candidate.x >> 10, candidate.y >> 10, (byte) 1)) {
                                if (candidate != null) {
                                    this.target = candidate;
                                    if (this.target != null) {
                                        this.bestDist = Angles.distance(this.x - candidate.x, this.y - candidate.y);
                                        if (candidate.typeId == 3) {
                                            this.bestDist -= 20480;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ClassCastException ignored) {
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                if (oldTarget != this.target) {
                    // Restarts the bracket shrink in the aimer's render whenever the target
                    // changes.
                    this.crosshairSize = 3;
                }

            }
        }
    }

    /**
     * Reload timing. When the weapon is empty, a reload starts and takes weapon.reloadDelay ticks.
     * While it still has rounds, reloadTimer counts down from reloadTime, which every shot resets.
     * After 30 ticks without firing the weapon is topped up once.
     */
    private void updateReload() {
        if (this.weapon.rounds <= 0 && !this.reloading) {
            this.reloadTimer = this.weapon.reloadDelay;
            this.reloading = true;
        }

        if (!this.reloading) {
            if (this.weapon.rounds <= 0) {
                this.reloadTimer = this.weapon.reloadDelay;
                this.reloading = true;
            } else {
                --this.reloadTimer;
                // The check is for exactly zero, so a timer already below zero does not refill
                // until a shot or finished reload sets it again.
                if (this.reloadTimer == 0) {
                    if (AssetLoader.soundPlayer.getPlayingPath() == null) {
                        AssetLoader.soundPlayer.play("/sound/reload.wav");
                    }

                    this.reloadWeapon();
                }
            }
        } else {
            --this.reloadTimer;
            // Counts past zero, so a reloadDelay of 20 refills on the 21st tick.
            if (this.reloadTimer < 0) {
                this.reloadTimer = this.reloadTime;
                this.reloading = false;
                if (AssetLoader.soundPlayer.getPlayingPath() == null) {
                    AssetLoader.soundPlayer.play("/sound/reload.wav");
                }

                this.reloadWeapon();
            }
        }

    }

    private void updateMotion() {
        if (this.fireCooldown > 0) {
            --this.fireCooldown;
        }

        if (this.moving) {
            // Layers 4 to 7 are diagonals at full speed on both axes, so they cover more ground
            // per tick than straight moves.
            switch (this.layer) {
                case 0:
                    this.moveOnMap(0, -moveSpeed);
                    break;
                case 1:
                    this.moveOnMap(0, moveSpeed);
                    break;
                case 2:
                    this.moveOnMap(-moveSpeed, 0);
                    break;
                case 3:
                    this.moveOnMap(moveSpeed, 0);
                    break;
                case 4:
                    this.moveOnMap(-moveSpeed, -moveSpeed);
                    break;
                case 5:
                    this.moveOnMap(moveSpeed, moveSpeed);
                    break;
                case 6:
                    this.moveOnMap(-moveSpeed, moveSpeed);
                    break;
                case 7:
                    this.moveOnMap(moveSpeed, -moveSpeed);
            }
        } else if (this.shooting && this.weapon.rounds > 0 && this.fireCooldown <= 0) {
            // Firing restarts the idle reload countdown, and fireDelay sets the number of ticks
            // until the next shot.
            this.reloadTimer = this.reloadTime;
            this.fireCooldown = this.weapon.fireDelay;
            if (this.target != null) {
                this.crosshairSize = 2;
                this.target.takeHit(this.weapon.power, this.weapon.stun, this.aimX, this.aimY);
                // A target whose hitPoints went negative is dropped, and a new search runs on the
                // next tick.
                if (this.target.hitPoints < 0) {
                    this.target = null;
                    this.retarget = true;
                }
            }

            // A round is spent on every shot, whether or not there is a target.
            --this.weapon.rounds;
            switch (this.weaponIndex) {
                case 0:
                    // A sound plays only when nothing else is playing, so rapid shots can be
                    // silent.
                    if (AssetLoader.soundPlayer.getPlayingPath() == null) {
                        AssetLoader.soundPlayer.play("/sound/g17.mid");
                    }
                    break;
                default:
                    if (AssetLoader.soundPlayer.getPlayingPath() == null) {
                        AssetLoader.soundPlayer.play("/sound/m4.mid");
                    }
            }

        }
    }

    public final void takeDamage(int damage, int pushX, int pushY) {
        // Ignored during the cooldown and once dead.
        if (this.hitCooldown <= 0 && this.controlState != 4) {
            this.health -= damage;
            Game.world.hitEffect = 5;
            Game.world.hitFrame = 3;
            // With update decrementing each tick, this gives 15 ticks without further damage.
            this.hitCooldown = 15;
            this.moveOnMap(pushX, pushY);
            this.state = 0;
            this.updateHealthBar();
            this.updateFrame();
        }
    }

    public final void setWeapon(int weaponIndex) {
        this.weaponIndex = weaponIndex;
        // The record is used in place, so rounds spent persist in the app's weapon table.
        this.weapon = GameMain.app.weaponData[weaponIndex];
        ItemShopScreen.loadIcon(this.weapon.kind);
        // Switching weapons cancels any aiming and resets the forward reach.
        this.controlState = 0;
        this.range = 90000;
    }

    public final void drawAmmo(Graphics graphics, int x, int y) {
        UiHelper.drawOutlinedText(graphics, this.ammoText, x, y, 20);
    }

    /**
     * Only available with the weapon of kind 6 and fireMode 410, with item 8 in stock. Calling it
     * again while aiming cancels back to state 0. The aimer starts on the target, or on the player
     * when there is none.
     */
    public final void beginLauncher() {
        if (this.weapon.kind == 6 && this.weapon.fireMode == 410 && GameMain.app.items.has(8) && GameMain.app.playerAni != 3) {
            if (this.controlState <= 1) {
                this.controlState = 3;
                if (this.target != null) {
                    this.aimer.x = this.target.x;
                    this.aimer.y = this.target.y;
                } else {
                    this.aimer.x = this.x;
                    this.aimer.y = this.y;
                }

                // Narrowed to a byte, so stock above 127 does not show as is.
                this.itemCount = (byte) GameMain.app.items.count(8);
            } else {
                this.resetState();
            }
        }

    }

    public final void beginHandGrenade() {
        // Unlike beginLauncher, any failed condition here also calls resetState.
        if (this.controlState <= 1 && GameMain.app.items.has(16) && GameMain.app.playerAni != 3) {
            this.controlState = 2;
            if (this.target != null) {
                this.aimer.x = this.target.x;
                this.aimer.y = this.target.y;
            } else {
                this.aimer.x = this.x;
                this.aimer.y = this.y;
            }
        } else {
            this.resetState();
        }
    }

    /**
     * Keeps an enemy that struck the player among the targets.
     */
    public final void addAttacker(Enemy e) {
        // The contains check keeps the same enemy from being added twice.
        if (!this.targets.contains(e)) {
            this.targets.add(e);
        }
    }

    public final void resetState() {
        this.controlState = 0;
    }

    public final void updateHealthBar() {
        // Integer division rounds down: with maxHealth 100, health 71 gives band 0, 70 gives band
        // 1 and 30 gives band 2.
        if (this.health > this.maxHealth * 7 / 10) {
            Game.world.healthBand = 0;
        } else if (this.health > this.maxHealth * 3 / 10) {
            Game.world.healthBand = 1;
        } else {
            Game.world.healthBand = 2;
        }

        if (Game.world.healthBar != null) {
            // The bar shows the bands inverted: 3 for band 0 down to 1 for band 2.
            Game.world.healthBar.setValue(3 - Game.world.healthBand);
        }

    }

    /**
     * Scales the offset to the target to length weapon.fireMode. For example, fireMode 410 with dx
     * 3000 and a measure of 5000 gives aimX 246. A measure of zero or less yields no push, which
     * avoids dividing by zero.
     */
    private void computeAim() {
        if (this.target != null) {
            int dx = this.target.x - this.x;
            int dy = this.target.y - this.y;
            int dist;
            if ((dist = Angles.distance(dx, dy)) <= 0) {
                this.aimY = 0;
                this.aimX = 0;
                return;
            }

            // Multiplying before dividing keeps precision in integer math.
            this.aimX = this.weapon.fireMode * dx / dist;
            this.aimY = this.weapon.fireMode * dy / dist;
        } else {
            this.aimY = 0;
            this.aimX = 0;
        }

    }

    public final void reloadWeapon() {
        // An ammoItem 1 weapon refills fully without using stock. Other weapons take up to the
        // missing rounds from item stock weapon.ammoItem and may come out short.
        if (this.weapon.ammoItem == 1) {
            this.weapon.rounds = this.weapon.magazineSize;
            this.autoReload = true;
        } else {
            if (this.weapon.rounds < this.weapon.magazineSize) {
                // Asks for the missing rounds and adds whatever take returns: magazine 30 with 12
                // rounds asks for 18, and a stock of 10 leaves 22 rounds.
                int taken = GameMain.app.items.take(this.weapon.ammoItem, this.weapon.magazineSize - this.weapon.rounds);
                this.weapon.rounds += taken;
            }

            if (GameMain.app.items.has(this.weapon.ammoItem)) {
                // Once the ammo stock is empty, automatic reloading stops until a later reload
                // finds stock.
                this.autoReload = true;
            } else {
                this.autoReload = false;
            }
        }

        this.computeAim();
        // The text shows the stock of item 16, the item throwHandGrenade uses, not the weapon's
        // rounds.
        this.ammoText = String.valueOf(GameMain.app.items.count(16));
    }

    private void setFacing(byte facing) {
        // layer is the facing; a new facing clears the held item and target and forces a search,
        // because the target cone changes.
        this.layer = facing;
        this.moving = false;
        this.heldItem = null;
        this.target = null;
        this.retarget = true;
        this.state = 0;
    }
}
