/*
 * An enemy whose update call runs a state machine over aiState, using the player's pixel distance
 * to choose between waiting, short approach bursts, chasing and a windup strike. Movement from the
 * step-move state and knockback from takeHit both build up in pendingX and pendingY, which update
 * applies through moveOnMap. Each typeId takes its numbers from one statTable row, with hit points
 * raised by 200 per round. Dying plays the death animation; onSequenceEnd then starts a short
 * countdown, after which update removes the body from the scene and, outside stage 37, adds it to
 * the map's draw order. Type 10 explodes on its first real hit and damages the area around it, and
 * a killed type 1 is replaced by a type 10 that explodes at once.
 */
package unnamed;

import game.GameMain;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Driven by aiState: 0 decide, 1 wait, 2 attack windup, 3 step move, 4 removal countdown, 5 death
 * animation, 6 animation only. Positions are fixed point (>> 10 gives pixels).
 */
public final class Enemy extends AnimatedSprite {
    public final byte typeId;
    public Image image;
    /**
     * Game.world at construction; the enemy adds itself to it and removes itself from it through
     * this reference.
     */
    private Game scene;
    private Player2 player;
    /**
     * Never cleared once set, so later chases no longer need a line-of-sight check.
     */
    private boolean aggro;
    /**
     * Pixel distance within which the enemy chases (statTable column 0).
     */
    private final short chaseRange;
    /**
     * Subtracted from cooldown on each waiting tick; a value of 100 or more also stops takeHit
     * from stunning the enemy.
     */
    private final byte cooldownStep;
    public short moveSpeed;
    /**
     * Pixel distance for starting and landing a strike (column 1); an approach band reaches 40 px
     * beyond it.
     */
    private final short attackRange;
    public final short damage;
    /**
     * Stun timer: waiting ends only when both this and countdown are at or below 0.
     */
    private int cooldown;
    private static final int[][] statTable;
    /**
     * Tick counter shared by the wait, decide, windup, step-move and removal states, each giving
     * it its own meaning.
     */
    private int countdown;
    private byte aiState;
    /**
     * Fixed-point offset added to pendingX and pendingY on each step-move tick.
     */
    private int stepX;
    private int stepY;

    /**
     * Reads statTable[id], so id must be 0 to 10. For example, type 2 in round 1 gets 2000 + 200 =
     * 2200 hit points.
     */
    public Enemy(final byte id) {
        super(id);
        this.speed = Resources.stateJumping;
        this.typeId = id;
        this.scene = Game.world;
        this.player = this.scene.player;
        this.depth = Resources.actorDepth;
        this.aggro = false;
        final int[] attributes = Enemy.statTable[id];
        this.chaseRange = (short)attributes[0];
        this.attackRange = (short)attributes[1];
        this.cooldownStep = (byte)attributes[2];
        // takeHit subtracts from hitPoints.
        this.hitPoints = attributes[3];
        this.moveSpeed = (short)attributes[4];
        this.damage = (short)attributes[5];
        this.hitPoints += GameMain.app.round * 200;
        if (this.typeId == 10) {
            this.aiState = 4;
            // Replaces the round bonus, so any hit above 1 pushes hitPoints below 0 and sets off
            // the explosion.
            this.hitPoints = 1;
            this.image = AssetLoader.getAltImage((byte)0);
            return;
        }
        if (this.typeId == 4) {
            this.aiState = 6;
            this.renderer.setSequence(0);
            return;
        }
        // Type 3 keeps aiState 0 and countdown 0, so it starts deciding on its first update.
        if (this.typeId == 3) {
            this.kind = 5;
            return;
        }
        // Other types wait 10 ticks before their first decision.
        this.countdown = 10;
        this.aiState = 1;
    }

    /**
     * One AI tick, then any pending offset is applied and the frame is refreshed. State 5, and
     * state 4 for type 10 or before the countdown runs out, return early and skip both steps.
     */
    public final void update() {
        switch (this.aiState) {
            case 0: {
                // Fixed-point offsets; the range checks use their >> 10 pixel values.
                final int relX = this.player.x - this.x;
                final int relY = this.player.y - this.y;
                final int dist;
                if ((dist = Angles.distance(relX >> 10, relY >> 10)) < this.attackRange) {
                    this.aggro = true;
                    // Type 3 never strikes, even when in range.
                    if (this.typeId == 3) {
                        this.countdown = 10;
                        this.aiState = 1;
                        break;
                    }
                    // Here countdown delays the windup; it is 0 when the enemy arrives from the
                    // wait state.
                    if (this.countdown <= 0) {
                        this.state = 0;
                        this.aiState = 2;
                        this.countdown = Angles.random(10);
                        break;
                    }
                    --this.countdown;
                    break;
                }
                else {
                    // Approach band: types other than 6 and 3 move toward the player at half speed
                    // for up to 5 ticks, and types 6 and 3 wait instead.
                    if (dist < this.attackRange + 40) {
                        this.aggro = true;
                        if (this.typeId != 6 && this.typeId != 3) {
                            final int dist2;
                            // Example: with moveSpeed 900, relX 30720, relY 0 and dist2 15360,
                            // countdown is 15360 / 900 = 17, capped to 5, and stepX is (900 *
                            // 30720 / 15360) >> 1 = 900.
                            this.countdown = (dist2 = Angles.distance(relX >> 1, relY >> 1)) / this.moveSpeed;
                            if (dist2 > 0) {
                                if (this.countdown > 5) {
                                    this.countdown = 5;
                                }
                                this.stepX = this.moveSpeed * relX / dist2 >> 1;
                                this.stepY = this.moveSpeed * relY / dist2 >> 1;
                                this.aiState = 3;
                                this.state = 4;
                                break;
                            }
                            this.countdown = 10;
                            this.aiState = 1;
                            break;
                        }
                        else {
                            this.countdown = 10;
                            this.aiState = 1;
                            break;
                        }
                    }
                    else {
                        // Farther out, the enemy chases only inside chaseRange, and only if it is
                        // already aggro or the scene reports line of sight with flag 1.
                        if (dist < this.chaseRange && (this.aggro || this.scene.lineOfSight(this.x >> 10, this.y >> 10, this.player.x >> 10, this.player.y >> 10, (byte)1))) {
                            this.aggro = true;
                            final int unitX = Angles.unitStep(this.player.x - this.x);
                            final int unitY = Angles.unitStep(this.player.y - this.y);
                            final int dist3;
                            this.countdown = (dist3 = Angles.distance(unitX, unitY)) / this.moveSpeed;
                            if (dist3 > 0) {
                                if (this.countdown > 5) {
                                    this.countdown = 5;
                                }
                                // Full-speed step, unlike the halved approach step.
                                this.stepX = this.moveSpeed * unitX / dist3;
                                this.stepY = this.moveSpeed * unitY / dist3;
                                this.aiState = 3;
                                this.state = 4;
                                break;
                            }
                            this.countdown = 10;
                            this.aiState = 1;
                            break;
                        }
                        // Out of range, or not seen: idle for 10 ticks.
                        this.aiState = 1;
                        this.state = 0;
                        this.countdown = 10;
                        break;
                    }
                }
            }
            case 1: {
                // Example: a stun of 300 with cooldownStep 3 keeps the enemy waiting for 100
                // ticks, even though takeHit set countdown to 0.
                if (this.countdown <= 0 && this.cooldown <= 0) {
                    this.cooldown = (this.countdown = 0);
                    this.aiState = 0;
                    break;
                }
                --this.countdown;
                this.cooldown -= this.cooldownStep;
                break;
            }
            case 2: {
                --this.countdown;
                // The strike lands only on the tick countdown reaches 0, and only if the player is
                // still within attackRange; knockback is the offset >> 4.
                if (this.countdown == 0) {
                    this.pickDirection(this.player);
                    final int relX2 = this.player.x - this.x;
                    final int relY2 = this.player.y - this.y;
                    if (Angles.distance(relX2 >> 10, relY2 >> 10) < this.attackRange) {
                        this.state = 2;
                        this.player.takeDamage(this.damage, relX2 >> 4, relY2 >> 4);
                        this.player.addAttacker(this);
                        break;
                    }
                    this.state = 0;
                    this.aiState = 1;
                    this.countdown = 4;
                    break;
                }
                else {
                    // After a strike, aiState stays 2 while countdown runs from -1 to -6, then the
                    // enemy waits 4 ticks plus a random amount.
                    if (this.countdown < -5) {
                        this.state = 0;
                        this.aiState = 1;
                        this.countdown = Angles.random(3) + 4;
                        break;
                    }
                    break;
                }
            }
            case 3: {
                if (this.countdown > 0) {
                    // Steps build up in pendingX/pendingY; moveOnMap applies them after the switch.
                    this.pendingX += this.stepX;
                    this.pendingY += this.stepY;
                    --this.countdown;
                    break;
                }
                // Face the direction just moved in before deciding again.
                this.updateFacing(this.stepX, this.stepY);
                this.aiState = 0;
                break;
            }
            case 4: {
                if (this.typeId == 10) {
                    return;
                }
                // onSequenceEnd sets countdown 3, so removal happens on the fourth tick (2, 1, 0,
                // then -1).
                if (--this.countdown < 0) {
                    final TileMap mp;
                    mp = this.map;
                    this.scene.remove(this);
                    // Outside stage 37, the removed body is added to the map's draw order at depth
                    // 30.
                    if (Game.world.stage != 37) {
                        this.depth = 30;
                        mp.addToDrawOrder(this);
                    }
                    this.renderer.advance();
                    break;
                }
                return;
            }
            case 5: {
                // update returns right after this, so any pending knockback is not applied while
                // dying.
                this.renderer.loopFrame = -1;
                this.renderer.advance();
                return;
            }
            case 6: {
                this.renderer.advance();
                break;
            }
        }
        if (this.pendingX != 0 || this.pendingY != 0) {
            this.moveOnMap(this.pendingX, this.pendingY);
        }
        this.pendingX = (this.pendingY = 0);
        this.updateFrame();
    }

    public final void render(final Graphics g, final int offX, final int offY) {
        if (this.image != null) {
            // Anchor 33 is Graphics.HCENTER | BOTTOM, so the image is centred on x with its bottom
            // edge at y plus drawOffsetY.
            g.drawImage(this.image, (this.x >> 10) + this.drawOffsetX + offX, (this.y >> 10) + this.drawOffsetY + offY, 33);
            // Outlines are drawn only with Resources.debugOn: the getBounds box in 0x00FF00 and
            // the half-size box in 0xFF0000.
            if (!Resources.debugOn) {
                return;
            }
            else {
                if (Resources.showBounds) {
                    final int[] bounds = this.getBounds();
                    g.setColor(65280);
                    g.drawRect(bounds[0] + offX, bounds[1] + offY, bounds[2], bounds[3]);
                }
                if (Resources.showHalfSize) {
                    g.setColor(16711680);
                    final int cx = (this.x >> 10) + offX;
                    final int cy = (this.y >> 10) + offY;
                    g.drawRect(cx - this.halfWidth, cy - this.halfHeight, this.halfWidth << 1, this.halfHeight << 1);
                    return;
                }
            }
        }
        else {
            // Enemies without an image, including type 10 once it has exploded, use the animated
            // sprite drawing.
            super.render(g, offX, offY);
        }
    }

    public final void onSequenceEnd() {
        // For type 10 the sequence that ends here is its blast, after which it leaves the scene.
        if (this.typeId == 10) {
            this.scene.remove(this);
        }
        else {
            this.aiState = 4;
            this.countdown = 3;
            // Switch to the dead pose if the enemy is not already in it.
            if (this.state != 3) {
                this.state = 3;
                this.updateFrame();
            }
            this.kind = 0;
        }
    }

    private void updateFacing(final int dx, final int dy) {
        // slope is dx / dy scaled by 1024. When dy is 0, slope is 10000, which gives layer 3 for
        // positive dx and layer 1 otherwise. Example: dx 1024 and dy -512 give slope -2048, which
        // lies between -2400 and -420, so the layer is 7.
        final int slope = (dy == 0) ? 10000 : ((dx << 10) / dy);
        if (dx << 10 > 0) {
            if (dy << 10 < 0) {
                if (slope < -2400) {
                    this.layer = 3;
                }
                else if (slope < -420) {
                    this.layer = 7;
                }
                else {
                    this.layer = 0;
                }
            }
            else if (slope > 2500) {
                this.layer = 3;
            }
            else if (slope > 440) {
                this.layer = 5;
            }
            else {
                this.layer = 1;
            }
        }
        else if (dy << 10 < 0) {
            if (slope > 2500) {
                this.layer = 2;
            }
            else if (slope > 440) {
                this.layer = 4;
            }
            else {
                this.layer = 0;
            }
        }
        else if (slope < -2400) {
            this.layer = 2;
        }
        else if (slope < -420) {
            this.layer = 6;
        }
        else {
            this.layer = 1;
        }
    }

    /**
     * Death needs hitPoints below 0 and a state other than 3 or 1. Type 10 damages a 40x40 px area
     * centred on itself and is re-added to show the blast. Type 1 spawns a type 10 and hits it
     * with 100, so it explodes at once.
     */
    public final void takeHit(final int amount, final int stun, final int dx, final int dy) {
        this.hitPoints -= amount;
        // While state is 3 or 1, a hit that drops hitPoints below 0 goes on to the later branches
        // instead of killing.
        if (this.hitPoints < 0 && this.state != 3 && this.state != 1) {
            this.aiState = 5;
            this.state = 3;
            if (this.typeId == 10) {
                this.image = null;
                this.scene.remove(this);
                this.drawOffsetY = 0;
                this.depth = 100;
                Game.world.mode = 9;
                final int[] rect = new int[4];
                // Type 10's table row gives it damage 2500, which damageArea applies to this
                // rectangle.
                rect[0] = (this.x >> 10) - 20;
                rect[1] = (this.y >> 10) - 20;
                rect[2] = 40;
                rect[3] = 40;
                this.scene.damageArea(this.damage, rect);
                this.scene.add(this);
                // The bomb sound starts only when nothing else is playing.
                if (AssetLoader.soundPlayer.getPlayingPath() == null) {
                    AssetLoader.soundPlayer.play("/sound/bomb.mid");
                }
            }
            else if (this.typeId == 3) {
                Game.world.endStage();
            }
            else {
                GameMain.app.money += 0;
                if (this.typeId == 1) {
                    Game.world.remove(this);
                    final Enemy blast = new Enemy((byte)10);
                    blast.x = this.x;
                    blast.y = this.y;
                    Game.world.add(blast);
                    blast.takeHit(100, 0, 0, 0);
                }
            }
        }
        else if (Game.world.stage == 35 && this.typeId == 8 && this.hitPoints <= 3000) {
            EventQueue.getInstance().enqueue(130, null);
        }
        else {
            this.pendingX += dx;
            this.pendingY += dy;
            // Types 0, 1 and 8 have cooldownStep 100, so they take knockback but are never
            // stunned.
            if (this.cooldownStep < 100) {
                this.cooldown = stun;
                this.state = 0;
                this.aiState = 1;
                // With countdown at 0, cooldown alone decides how long the stun wait lasts.
                this.countdown = 0;
            }
        }
        this.updateFrame();
    }

    /**
     * The wait still lasts until cooldown has also run out.
     */
    public final void startWait(final int delay) {
        this.countdown = delay;
        this.aiState = 1;
    }

    static {
        // Row i is for typeId i; columns 0 to 5 are read by the constructor as chaseRange,
        // attackRange, cooldownStep, base hitPoints, moveSpeed and damage.
        statTable = new int[][] { { 300, 30, 100, 20000, 3000, 100, 10000, 20000 }, { 500, 40, 100, 25000, 3000, 100, 20000, 30000 }, { 150, 10, 2, 2000, 900, 50, 200, 400 }, { 600, 0, 2, 1000, 4000, 50, 200, 400 }, { 1, 1, 1, 1, 1, 999999, 1, 1 }, { 130, 10, 2, 1500, 1000, 50, 50, 100 }, { 1, 1, 1, 4000, 1, 1000, 1, 1 }, { 150, 10, 3, 2500, 1200, 70, 300, 600 }, { 300, 35, 100, 40000, 3500, 100, 20000, 30000 }, { 500, 10, 3, 5000, 1400, 70, 300, 600 }, { 1, 1, 1, 1, 1, 2500, 1, 1 } };
    }
}
