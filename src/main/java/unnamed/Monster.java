/*
 * Represents a map creature: it draws itself with spawn, status and confirm overlays, runs its
 * species' think logic each frame, takes damage from attacks and from the player, and pays out
 * experience, gold and item drops once its death animation has finished. Inherited moveState
 * values choose the animation through restart, and onAnimationEnd moves between states. Movement
 * proposes a new x/y, which moveStep checks before handing it to the map or a sprite layer, while
 * baseX/baseY hold the committed position. Stats come from the shared static statTable through
 * resetStats, and save and load must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Position, life, direction, speed and animation fields come from Mover or its ancestors. Nearly
 * every method dereferences species without a null check, so species must be assigned before use.
 */
public final class Monster extends Mover {
    /**
     * Set the first time think runs in onIdle; a boss kill reports the seconds elapsed since this
     * value.
     */
    public long startTime;
    /**
     * Read and written only through isState, setState and setStateAndStop.
     */
    private int mode = 1;
    public int experience;
    public String label2;
    /**
     * Attached to effect clip 94 in the constructor and played over the monster while spawning is
     * true.
     */
    public Sprite spawnEffect = new Sprite();
    public boolean spawning;
    /**
     * A flat table of rows, each tableStride ints wide; resetStats reads columns 0 to 9 of one
     * row, so the stride must be at least 10.
     */
    public static int[] statTable;
    /**
     * The last row, tableRows - 1, is the fallback when a species' statRow is out of range.
     */
    public static int tableRows;
    public static int tableStride;
    /**
     * Supplies the sprite layer choice, actions, stat row, roaming area, gold and drops; release
     * sets it back to null.
     */
    public Role species;
    /**
     * Multiplies the per-level columns in resetStats. It is saved as a single unsigned byte, so
     * only 0 to 255 survive a round trip.
     */
    public int levelIndex;
    public ScriptRunner talkTrigger;
    public ScriptRunner deathTrigger;
    public ScriptRunner triggerC;
    public ScriptRunner triggerD;
    public ScriptRunner triggerE;
    /**
     * Hostile monsters get no status icon, and while a finisher is active they are hidden unless
     * aggroed.
     */
    public boolean hostile;
    public boolean aggroed;
    public int defense;
    public int expReward;
    /**
     * Set to 100 on reset and recomputed from life and maxLife after each hit; onPlayerAttack
     * checks it against 30.
     */
    public int hpPercent = 100;
    public long lastTick;
    public int moveTimer;
    public boolean paused2;
    public int idleTimer;
    public int waitTimer;
    public int bonusKind;
    public int bonusPercent;
    public int spawnCount;
    /**
     * When set, draw skips the body and both hit handlers ignore damage.
     */
    public boolean removed;
    /**
     * Home position with x in the high 16 bits and y in the low 16 bits; respawn and save unpack
     * it with 0xFFFF masks.
     */
    public int packedPosition;
    /**
     * An immune monster still loses life but never switches to the hit-reaction state 4.
     */
    public boolean immune;
    /**
     * A one-shot effect drawn over the monster and cleared on its last frame, even after the
     * monster is removed or hidden.
     */
    public Sprite pendingEffect;
    public int waypointIndex;
    /**
     * A copy of the hero's hitAura, applied each frame by applyBuff; types 2 and 3 also set
     * aggroed and the lingering flag.
     */
    public Skill buff;
    public Skill secondBuff;
    /**
     * Bit 0x01 active, 0x02 attacking, 0x04 moving, 0x10 finished, 0x20 visible, 0x40 frozen, 0x80
     * dead. Each clearing mask keeps only the low byte, so clearing any bit also zeroes bits 8 and
     * up.
     */
    public int flags;
    /**
     * Image 201, split into four equal-width icons that drawStatusIcon selects by source x offset.
     */
    public Image statusIcons;
    /**
     * When false, damage lands only if the hero's slot 2 item id equals questId; otherwise
     * fallbackTrigger becomes the active script and the hit is dropped.
     */
    public boolean vulnerable = true;
    public short questId;
    public ScriptRunner fallbackTrigger;
    /**
     * -1 means no group. For a grouped monster, onHit accepts only attacks whose owner id matches
     * and only once aggroed.
     */
    public int groupId = -1;
    public boolean blocked;
    public boolean dying;
    /**
     * Scratch rectangle filled by addAnchorTo so draw can place the confirm panel above the
     * sprite's extent.
     */
    public Rect bounds = new Rect();

    // flags keeps one state per bit in its low byte
    private void setDead(boolean on) {
        if (on)
            flags |= 0x80;
        else
            flags &= 0x7f;
    }

    /**
     * Uses bit 0x40, read back by isFrozen.
     */
    public final void setFrozen(boolean on) {
        if (on)
            flags |= 0x40;
        else
            flags &= 0xbf;
    }

    public final boolean isFrozen() {
        return (flags >> 6 & 0x1) == 1;
    }

    public final void setVisible(boolean on) {
        if (on)
            flags |= 0x20;
        else
            flags &= 0xdf;
    }

    public final boolean isVisible() {
        return (flags >> 5 & 0x1) == 1;
    }

    private void setFinished(boolean on) {
        if (on)
            flags |= 0x10;
        else
            flags &= 0xef;
    }

    public final boolean isFinished() {
        return (flags >> 4 & 0x1) == 1;
    }

    /**
     * Uses bit 0x01; drawStatusIcon gives this bit the highest priority.
     */
    public final void setActive(boolean on) {
        if (on)
            flags |= 0x1;
        else
            flags &= 0xfe;
    }

    private boolean isActive() {
        return (flags & 0x1) == 1;
    }

    public final void setAttacking(boolean on) {
        if (on)
            flags |= 0x2;
        else
            flags &= 0xfd;
    }

    private boolean isAttacking() {
        return (flags >> 1 & 0x1) == 1;
    }

    public final void setMoving(boolean on) {
        if (on)
            flags |= 0x4;
        else
            flags &= 0xfb;
    }

    private boolean isMoving() {
        return (flags >> 2 & 0x1) == 1;
    }

    /**
     * Loads the icon sheet and binds the spawn clip, rewinding it so spawn playback starts from
     * its first frame. species stays null here, so callers must set it before placing or drawing.
     */
    public Monster() {
        statusIcons = ResourceLoader.getInstance().getImage((short) 201);
        Effects.getInstance().add((short) 94, this.spawnEffect);
        this.spawnEffect.rewind();
        this.setVisible(true);
    }

    /**
     * A positive hp sets both life and maxLife, so hpPercent becomes 100. Zero or less zeroes life
     * and hpPercent and leaves maxLife unchanged.
     */
    public final void setHealth(final int hp) {
        if (hp <= 0) {
            this.life = 0;
            this.hpPercent = 0;
            return;
        }
        this.life = hp;
        this.maxLife = hp;
        this.hpPercent = this.life * 100 / this.maxLife;
    }

    /**
     * Integer division truncates: life 33 of maxLife 200 gives 3300 / 200 = 16. A life of exactly
     * 0 goes through the division and gives 0.
     */
    private void updateHpPercent() {
        if (this.life < 0) {
            this.hpPercent = 0;
            return;
        }
        this.hpPercent = this.life * 100 / this.maxLife;
    }

    /**
     * Slots 0 to 3 map to the four trigger fields, and any other n is ignored, so triggerE can't
     * be set here. Setting slot 2 also records the current base position as the home that respawn
     * restores.
     */
    public final void setTrigger(final ScriptRunner trigger, final int n) {
        switch (n) {
            case 0:
                this.talkTrigger = trigger;
                break;
            case 1:
                this.deathTrigger = trigger;
                break;
            case 2:
                this.triggerC = trigger;
                // For example baseX 300 and baseY 120 pack to (300 << 16) | 120.
                this.packedPosition = (baseX << 16 | (baseY & 0xFFFF));
                break;
            case 3:
                this.triggerD = trigger;
                break;
        }
    }

    /**
     * Returns null for any slot outside 0 to 3.
     */
    public final ScriptRunner getTrigger(final int n) {
        switch (n) {
            case 0:
                return this.talkTrigger;
            case 1:
                return this.deathTrigger;
            case 2:
                return this.triggerC;
            case 3:
                return this.triggerD;
            default:
                return null;
        }
    }

    public final void setPackedPosition(final int x, final int y) {
        // Masking y keeps a negative y from spilling its sign bits into the x half.
        this.packedPosition = (x << 16 | (y & 0xFFFF));
    }

    /**
     * The layer is chosen in a fixed order: item layer first, then player layer, then monster
     * layer. respawn, remove, moveStep and the reposition helpers use the same order, so a monster
     * stays in one list.
     */
    public final void placeAt(final int x, final int y) {
        if (this.species.usesItemLayer) {
            GameState.itemSprites.reposition(this, x, y);
        } else if (this.species.usesPlayerLayer) {
            GameState.playerSprites.reposition(this, x, y);
        } else {
            GameState.monsterSprites.reposition(this, x, y);
        }
    }

    public final void onReset() {
        // Picks the species action matching the current moveState, so a state change followed by a
        // reset shows the new animation.
        super.animation = this.species.getAction(this.moveState);
    }

    public final void draw(final Graphics graphics, final int cameraX, final int cameraY) {
        // The check comes before the pending effect, so during a finisher a non-aggroed hostile
        // monster's effect is also hidden.
        if (GameState.screen.finisherActive && this.hostile && !this.aggroed) {
            return;
        }
        // Drawn before the removed and shown checks, so an effect finishes playing even after the
        // monster is gone.
        if (this.pendingEffect != null) {
            this.pendingEffect.draw(graphics, cameraX, cameraY);
            this.pendingEffect.advanceFrame();
            if (this.pendingEffect.isLastFrame()) {
                this.pendingEffect = null;
            }
        }
        if (this.removed) {
            return;
        }
        if (!this.shown) {
            return;
        }
        // While spawning, the effect follows the base position and the body stays hidden until the
        // effect's last frame. On that frame spawning clears and the body is drawn in the same
        // call.
        if (this.spawning) {
            this.spawnEffect.baseX = baseX;
            this.spawnEffect.baseY = baseY;
            this.spawnEffect.drawIfVisible(graphics, cameraX, cameraY);
            if (!this.spawnEffect.isLastFrame()) {
                this.spawnEffect.advanceFrame();
                return;
            }
            this.spawning = false;
            this.spawnEffect.reset();
        }
        this.drawIfVisible(graphics, cameraX, cameraY);
        this.drawStatusIcon(graphics, cameraX, cameraY);
        if (this.buff != null) {
            this.buff.render(graphics, this);
        }
        // The confirm panel appears only for an aggroed monster that isn't in state 7, with no
        // unfinished script and no finisher running. The lingering flag mirrors whether the hero
        // has an item in slot 2.
        if (this.moveState != 7 && (GameState.activeScript == null || GameState.activeScript.isFinished()) && !GameState.screen.finisherActive && this.aggroed) {
            if (GameState.player.equipped[2] == null) {
                SceneManager.getInstance().hasLingering = false;
            } else {
                SceneManager.getInstance().hasLingering = true;
            }
            this.addAnchorTo(this.bounds);
            GameState.screen.confirmPanel.baseX = baseX;
            // Lifting the panel by the bounds height puts it at the top of the sprite's extent.
            GameState.screen.confirmPanel.baseY = baseY - this.bounds.height();
            GameState.screen.confirmPanel.drawIfVisible(graphics, cameraX, cameraY);
        }
    }

    /**
     * Only for non-hostile monsters. Priority is active, then moving, then attacking, then the
     * species alert icon. For a 64-pixel-wide sheet each icon is 16 wide, centred by subtracting 8
     * and drawn above the probe rectangle's height.
     */
    private void drawStatusIcon(final Graphics graphics, final int cameraX, final int cameraY) {
        if (this.hostile) {
            return;
        }
        // the image holds four icons side by side
        final int iconWidth = this.statusIcons.getWidth() >> 2;
        final int height = this.statusIcons.getHeight();
        final Rect probeRect = SceneManager.getInstance().probeRect;
        this.addAnchorTo(probeRect);
        final int screenX = baseX - cameraX;
        final int screenY = baseY - cameraY;
        if (this.isActive()) {
            // Active uses the second icon (source x = one width), moving the third, attacking the
            // first and the alert the fourth.
            GameUtil.drawImageClipped(graphics, this.statusIcons, screenX - (iconWidth >> 1), screenY - probeRect.height() - height, iconWidth, 0, iconWidth, height);
        } else if (this.isMoving()) {
            GameUtil.drawImageClipped(graphics, this.statusIcons, screenX - (iconWidth >> 1), screenY - probeRect.height() - height, iconWidth << 1, 0, iconWidth, height);
        } else if (this.isAttacking()) {
            GameUtil.drawImageClipped(graphics, this.statusIcons, screenX - (iconWidth >> 1), screenY - probeRect.height() - height, 0, 0, iconWidth, height);
        } else if (this.species.showsAlertIcon) {
            GameUtil.drawImageClipped(graphics, this.statusIcons, screenX - (iconWidth >> 1), screenY - probeRect.height() - height, iconWidth * 3, 0, iconWidth, height);
        }
    }

    /**
     * Restores full life, the home position from packedPosition, idle state 2 and clear
     * finished/dead bits, then reinserts the monster into its layer list.
     */
    public final void respawn() {
        this.buff = null;
        this.hideBattle = false;
        this.moveState = 2;
        this.life = this.maxLife;
        this.aggroed = false;
        baseX = (this.packedPosition >> 16 & 0xFFFF);
        baseY = (this.packedPosition & 0xFFFF);
        this.setFinished(false);
        this.setDead(false);
        this.restart();
        if (this.species.usesItemLayer) {
            GameState.itemSprites.insert(this);
        } else if (this.species.usesPlayerLayer) {
            GameState.playerSprites.insert(this);
        } else {
            GameState.monsterSprites.insert(this);
        }
    }

    /**
     * Experience is doubled when the purchase flag is set. Gold is the species base plus
     * plunderPct percent of it, in integer math: 150 gold with 20 percent plunder gives 150 + 30 =
     * 180.
     */
    private void spawnDrops() {
        final Hero player = GameState.player;
        int reward = this.expReward;
        if (SmsShopScreen.doubleExpBought) {
            reward *= 2;
        }
        player.addExp(reward);
        final int gold = this.species.gold + this.species.gold * player.plunderPct / 100;
        int remaining = gold;
        // gold drops in piles of at most 400
        while (remaining > 400) {
            remaining -= 400;
            GameState.map.addIcon((short) 1400, baseX, baseY, 0, 64);
        }
        if (remaining > 0) {
            GameState.map.addIcon((short) (1000 + remaining), baseX, baseY, 0, 64);
        }
        // Item drops depend on this flag, but experience and gold are always awarded.
        if (!GameView.flagAi) {
            return;
        }
        // drops hold triples: item id, unused, chance in percent
        for (int length = this.species.drops.length, j = 0; j < length; j += 3) {
            final int roll;
            if ((roll = GameState.randomRange(0, 100)) <= this.species.drops[j + 2]) {
                final short itemId = this.species.drops[j];
                final ItemEntry item = GameState.getItem(this.species.drops[j]);
                GameState.map.addIcon(itemId, baseX, baseY, item.srcX, item.srcY);
            }
        }
    }

    /**
     * While linking is enabled, an idle (state 2) monster without a leader adopts the object found
     * at its position, and an existing leader is kept. Disabling linking drops the leader.
     */
    public final void updateLink() {
        if (SceneManager.linkingEnabled && this.leader == null && this.moveState == 2) {
            this.leader = SceneManager.getInstance().findObjectAt(this);
            return;
        }
        if (!SceneManager.linkingEnabled) {
            this.leader = null;
        }
    }

    /**
     * Per-frame logic. It exits early while selection is locked, while hidden, while a saved clip
     * owns the sprite or while spawning.
     */
    public final void onIdle() {
        if (GameState.screen.bottomBarShown && GameState.screen.selectionLocked) {
            return;
        }
        if (!this.shown) {
            return;
        }
        if (this.savedOwner != null) {
            return;
        }
        if (this.spawning) {
            return;
        }
        // Finished is set by onAnimationEnd when the state 7 or 5 animation ends. This branch
        // counts the kill per species type and in the general counter, marks the dead bit and
        // hands out drops.
        if (this.isFinished()) {
            if (this.species.typeId == 106) {
                GameState.addVariable("\u6740\u6b7b\u5e7d\u7075\u54e8\u5175", 1);
            }
            if (this.species.typeId == 105) {
                GameState.addVariable("\u6740\u6b7b\u96ea\u5973", 1);
            }
            if (this.species.typeId == 103 || this.species.typeId == 8 || this.species.typeId == 10) {
                GameState.addVariable("\u6740\u6b7b\u874e\u5b50", 1);
            }
            if (this.species.typeId == 63) {
                GameState.addVariable("\u6740\u6b7b\u5996\u4ed9", 1);
            }
            if (this.species.typeId == 108) {
                GameState.addVariable("\u6740\u6b7b\u9752\u87fe", 1);
            }
            if (this.species.typeId == 107) {
                GameState.addVariable("\u6740\u6b7b\u5927\u82b1\u5996", 1);
            }
            if (this.species.typeId == 99) {
                GameState.addVariable("\u6740\u6b7b\u8352\u77f3\u5de8\u4eba", 1);
            }
            if (this.species.typeId == 96) {
                GameState.addVariable("\u6740\u6b7b\u51b0\u9f99", 1);
            }
            GameState.screen.beamActive = false;
            GameState.addVariable("\u6740\u6b7b\u654c\u4eba", 1);
            this.setDead(true);
            // A boss kill ends the finisher and auto play, stores the boss position in script
            // variables, cleans up the scene and records the kill time in whole seconds.
            if (this.species.isBoss) {
                GameState.screen.finisherActive = false;
                GameState.screen.autoPlaying = false;
                GameState.setVariable("BOSSX", baseX);
                GameState.setVariable("BOSSY", baseY);
                SceneManager.getInstance().cleanupScene();
                ProgressData.getInstance().recordKillTime(this, (int) (System.currentTimeMillis() - this.startTime) / 1000);
            }
            // The death script is reset and run once. If it doesn't finish in that call it becomes
            // the active script to continue later. Drops spawn either way.
            if (this.deathTrigger != null) {
                this.deathTrigger.reset();
                this.deathTrigger.run();
                if (!this.deathTrigger.isFinished()) {
                    GameState.activeScript = this.deathTrigger;
                }
                this.spawnDrops();
                return;
            }
            this.spawnDrops();
            return;
        } else {
            // An expired type 2 or 3 buff is dropped, undoing the aggro and lingering flag that
            // onPlayerAttack set when copying it.
            if (this.buff != null && !this.buff.active && (this.buff.type == 2 || this.buff.type == 3)) {
                this.buff = null;
                SceneManager.getInstance().hasLingering = false;
                this.aggroed = false;
            }
            if (GameState.screen.menuOpen || GameState.screen.finisherActive) {
                return;
            }
            this.updateLink();
            this.applyBuff();
            if (this.hideBattle) {
                return;
            }
            // Because && binds tighter than ||, the timer, pause and state checks apply only to
            // hostile monsters. A non-hostile monster on the player layer, or one whose species
            // isn't passive, thinks every frame.
            if (GameState.screen.elapsedTime != 0L && !GameState.screen.isPaused && this.moveState != 4 && this.moveState != 7 && this.moveState != 3 && this.moveState != 5 && this.hostile || (!this.hostile && this.species.usesPlayerLayer) || (!this.hostile && !this.species.passive)) {
                if (this.startTime == 0L) {
                    this.startTime = System.currentTimeMillis();
                }
                this.species.think(this);
            }
            // A monster already in motion advances its current move. Otherwise moveStep proposes
            // and checks a new position.
            if (this.moving) {
                super.animation.apply(this);
                this.advance(this.species.usesItemLayer, this.species.usesPlayerLayer);
            } else {
                this.moveStep();
            }
        }
    }

    /**
     * After tick, a changed frame index is looked up in the animation's action table. A
     * non-negative result is passed to the screen once per frame change.
     */
    public final void update() {
        final byte previousFrame = this.frameIndex;
        this.tick();
        if (this.frameIndex != previousFrame) {
            final int action;
            if ((action = super.animation.lookup(this.stepIndex, this.frameIndex)) >= 0) {
                GameState.screen.handleAction(action);
            }
        }
    }

    /**
     * Handles damage from a non-player Attack; removed, spawning and state 7 monsters ignore it.
     */
    public final void onHit(final Attack attack) {
        if (this.removed) {
            return;
        }
        if (this.spawning) {
            return;
        }
        if (this.moveState == 7) {
            return;
        }
        if (!this.vulnerable) {
            final Hero player = GameState.player;
            final Item item;
            if ((item = player.equipped[2]) == null || item.getId() != this.questId) {
                if (this.fallbackTrigger != null) {
                    GameState.activeScript = this.fallbackTrigger;
                }
                return;
            }
        } else if (this.groupId != -1) {
            if (attack.owner.id != this.groupId) {
                return;
            }
            if (!this.aggroed) {
                return;
            }
        }
        int attackValue;
        if ((attackValue = attack.getAttack()) == 0) {
            return;
        }
        // the top bit marks a critical hit, the low 24 bits hold the damage
        boolean critical = false;
        if ((attackValue >> 31 & 0x1) == 0x1) {
            critical = true;
        }
        int base = (attackValue &= 16777215) - (this.defense >> 1);
        int damage;
        if ((damage = base + base * GameState.randomRange(-50, 50) / 500) <= 0) {
            // Damage never drops below 1, however high the defense.
            damage = 1;
        }
        if (critical) {
            damage <<= 1;
            GameState.screen.addBubble(this, damage, true);
        } else {
            GameState.screen.addBubble(this, damage, false);
        }
        ProgressData.getInstance().setMaxDamage(damage);
        this.life -= damage;
        this.updateHpPercent();
        if (this.life <= 0) {
            this.paused2 = false;
            // A monster dying in state 3 moves to 5 and otherwise to 7. Both end in onAnimationEnd
            // setting the finished bit.
            if (this.moveState == 3) {
                this.moveState = 5;
                this.restart();
                return;
            } else {
                this.moveState = 7;
                this.restart();
                return;
            }
        } else {
            if (this.immune || this.species.usesItemLayer) {
                return;
            }
            // Survivors enter hit state 4 only if not already in 4 or 3 and the species has a
            // non-empty action 4.
            if (this.moveState != 4 && this.moveState != 3) {
                if (this.species.getAction(4) == null || this.species.getAction(4).isEmpty()) {
                    return;
                }
                this.moveState = 4;
                this.paused2 = false;
                this.idleTimer = 0;
                this.restart();
                return;
            } else {
                return;
            }
        }
    }

    public final boolean isState(final int n) {
        if (this.mode == n) {
            return true;
        }
        return false;
    }

    public final void setState(final int mode) {
        // Assigning an equal value would have the same effect, so the early return changes nothing
        // observable.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
    }

    /**
     * Unlike setState, this always writes and also clears paused2.
     */
    public final void setStateAndStop(final int mode) {
        this.paused2 = false;
        this.mode = mode;
    }

    /**
     * Dead monsters skip their buff, so a buff can't act after life reaches zero.
     */
    private void applyBuff() {
        if (this.life <= 0) {
            return;
        }
        if (this.buff != null) {
            this.buff.apply(this);
        }
    }

    /**
     * A species area of all zeros means no limit. Otherwise the proposed x and y must lie strictly
     * inside it: with areaX 100 and width 50, x 100 is rejected and x 149 is accepted. A rejected
     * move reverts to the base position and returns to idle state 2.
     */
    private void clampToArea() {
        if (baseX == this.x && baseY == this.y) {
            return;
        }
        if (this.species.areaX == 0 && this.species.areaY == 0 && this.species.areaWidth == 0 && this.species.areaHeight == 0) {
            return;
        }
        if (this.x <= this.species.areaX || this.x >= this.species.areaX + this.species.areaWidth || this.y <= this.species.areaY || this.y >= this.species.areaY + this.species.areaHeight) {
            this.x = baseX;
            this.y = baseY;
            this.moveState = 2;
            this.restart();
        }
    }

    /**
     * computeStep writes the proposed x/y from the direction and speed. The blocked flag, the area
     * clamp and the collision check can each undo or stop the move before it is committed.
     */
    private void moveStep() {
        super.animation.apply(this);
        if (this.speed == 0 && !this.isFollowing()) {
            return;
        }
        computeStep(this, direction, this.speed);
        if (blocked) {
            this.x = baseX;
            this.y = baseY;
        }
        this.clampToArea();
        if (!this.species.noClip && !SceneManager.getInstance().checkMove(this, this.x, this.y)) {
            return;
        }
        // noClip monsters move straight to the new spot. Others go through map.planMove with both
        // old and new positions, so the map decides how the step is made.
        if (this.species.noClip) {
            if (this.species.usesItemLayer) {
                GameState.itemSprites.reposition(this, this.x, this.y);
            } else if (this.species.usesPlayerLayer) {
                GameState.playerSprites.reposition(this, this.x, this.y);
            } else {
                GameState.monsterSprites.reposition(this, this.x, this.y);
            }
        } else {
            GameState.map.planMove(this, direction, baseX, baseY, this.x, this.y, this.species.usesItemLayer, this.species.usesPlayerLayer);
        }
    }

    public final void remove() {
        if (this.species.usesItemLayer) {
            GameState.itemSprites.remove(this);
        } else if (this.species.usesPlayerLayer) {
            GameState.playerSprites.remove(this);
        } else {
            GameState.monsterSprites.remove(this);
        }
    }

    /**
     * Tries the current direction first and then random untried ones, for up to four attempts,
     * starting a walk (state 1) on the first that passes. If none passes, direction and state are
     * left unchanged.
     */
    public final void pickDirection() {
        int direction = this.direction;
        int remaining = 4;
        int tried = 0;
        for (int i = 0; i < 4; ++i) {
            if (this.canMoveTo(direction)) {
                this.direction = direction;
                this.moveState = 1;
                this.restart();
                return;
            }
            // The tried mask holds one bit per direction. pick counts only directions whose bit is
            // clear to choose the next candidate.
            tried |= 1 << direction;
            int pick = GameState.randomRange(1, remaining);
            --remaining;
            int count = 0;
            for (int j = 0; j < 4; ++j) {
                if ((tried & 1 << j) == 0x0 && ++count == pick) {
                    direction = j;
                }
            }
        }
    }

    /**
     * The step size comes from the species animation for that direction, and zero means the
     * monster can't move that way. computeStep leaves x/y at the probed spot even when the check
     * fails.
     */
    private boolean canMoveTo(final int direction) {
        final Animation motion = this.species.animation;
        int step;
        if ((step = motion.getValue(direction)) == 0) {
            return false;
        }
        computeStep(this, direction, step);
        // Shifting by 4 turns pixels into 16-pixel tile coordinates for the walkability grid.
        if (!GameState.map.isWalkable(this.x >> 4, this.y >> 4)) {
            return false;
        }
        if (this.species.noClip) {
            return true;
        }
        return SceneManager.getInstance().checkMove(this, this.x, this.y);
    }

    /**
     * Multi-step animations advance stepIndex until stride - 1 and then end. At the end, state 4
     * returns to idle 2, states 7 and 5 set the finished bit that onIdle acts on, and any other
     * state loops through reset.
     */
    public final void onAnimationEnd() {
        if (this.stepIndex < super.animation.stride - 1) {
            ++this.stepIndex;
            this.animId = super.animation.getPacked(direction, this.stepIndex);
            reset();
            super.animation.apply(this);
        } else {
            super.animation.apply(this);
            if (this.moveState != 7 && this.moveState != 5) {
                if (this.moveState == 4) {
                    this.moveState = 2;
                    this.restart();
                } else {
                    this.reset();
                }
            } else {
                setFinished(true);
                this.paused2 = false;
            }
        }
    }

    /**
     * species.statRow is used only when it is at least 0 and below tableRows - 1; anything else
     * uses the last row.
     */
    public final void resetStats() {
        int statRow = Monster.tableRows - 1;
        if (this.species.statRow < Monster.tableRows - 1 && this.species.statRow >= 0) {
            statRow = this.species.statRow;
        }
        final int n = statRow * Monster.tableStride;
        // Columns pair a base with a per-level value: 0/1 life, 2/3 attack, 4/5 defense, 6/7
        // experience. Column 8 is a level threshold and column 9 extra life per level once it is
        // reached. Example: life 100 + 20 per level, threshold 5 and extra 10 give level 6 a life
        // of 100 + 120 + 60 = 280.
        this.maxLife = (this.life = Monster.statTable[n] + this.levelIndex * Monster.statTable[n + 1]);
        this.attack = Monster.statTable[n + 2] + this.levelIndex * Monster.statTable[n + 3];
        this.defense = Monster.statTable[n + 4] + this.levelIndex * Monster.statTable[n + 5];
        this.expReward = Monster.statTable[n + 6] + this.levelIndex * Monster.statTable[n + 7];
        if (this.levelIndex - Monster.statTable[n + 8] >= 0) {
            final int hp = this.life + Monster.statTable[n + 9] * this.levelIndex;
            this.life = hp;
            this.maxLife = hp;
        }
        this.hpPercent = 100;
    }

    /**
     * Pixel coordinates are converted to tiles. On success the monster turns and starts walking in
     * state 1.
     */
    public final void pathTo(final int destX, final int destY) {
        int direction;
        // 10 means no direction was found
        if ((direction = GameState.map.findDirection(this, baseX >> 4, baseY >> 4, destX >> 4, destY >> 4, this.species.noClip)) == 10) {
            return;
        }
        this.direction = direction;
        this.moveState = 1;
        this.restart();
    }

    /**
     * Re-sends the current base position to the monster's layer list; moveTo does the same for a
     * given position.
     */
    public final void refreshPosition() {
        if (this.species.usesItemLayer) {
            GameState.itemSprites.reposition(this, baseX, baseY);
        } else if (this.species.usesPlayerLayer) {
            GameState.playerSprites.reposition(this, baseX, baseY);
        } else {
            GameState.monsterSprites.reposition(this, baseX, baseY);
        }
    }

    public final void moveTo(final int x, final int y) {
        if (this.species.usesItemLayer) {
            GameState.itemSprites.reposition(this, x, y);
        } else if (this.species.usesPlayerLayer) {
            GameState.playerSprites.reposition(this, x, y);
        } else {
            GameState.monsterSprites.reposition(this, x, y);
        }
    }

    /**
     * Within less than one speed of the target on an axis, the monster snaps to it on that axis.
     * Otherwise it only turns: 3 when the target has larger x, 2 smaller x, 1 larger y, 0 smaller
     * y. The horizontal axis is resolved before the vertical one.
     */
    public final void approach(final int destX, final int destY) {
        int dx = destX - baseX;
        int dy = destY - baseY;
        if (dx == 0 && dy == 0) {
            if (this.moveState != 2) {
                this.moveState = 2;
                this.restart();
            }
            return;
        }
        if (Math.abs(dx) < this.speed && dx != 0) {
            this.x = destX;
            this.y = baseY;
            this.moveTo(this.x, this.y);
            dx = 0;
        }
        if (Math.abs(dy) < this.speed && dy != 0) {
            this.y = destY;
            this.x = baseX;
            this.moveTo(this.x, this.y);
            dy = 0;
        }
        if (dx == 0 && dy == 0) {
            if (this.moveState != 2) {
                this.moveState = 2;
                this.restart();
            }
            return;
        }
        int direction = 0;
        if (dx != 0) {
            if (baseX < destX) {
                direction = 3;
            } else {
                direction = 2;
            }
            if (direction != this.direction) {
                this.direction = direction;
                // applyDirection runs only on an actual change, so facing the same way doesn't
                // restart anything.
                this.applyDirection();
            }
            return;
        }
        if (dy != 0) {
            if (baseY < destY) {
                direction = 1;
            } else {
                direction = 0;
            }
            if (direction != this.direction) {
                this.direction = direction;
                this.applyDirection();
            }
        }
    }

    /**
     * Maps 0 to 1, 2 to 3, 1 to 0 and 3 to 2, flipping within each axis pair, so the monster faces
     * opposite to the other mover's heading.
     */
    private void faceToward(final Mover other) {
        if (other.direction == 0 || other.direction == 2) {
            this.direction = other.direction + 1;
            return;
        }
        this.direction = other.direction - 1;
    }

    /**
     * Handles the hero's attack. Compared with onHit it also ignores state 5, uses a different
     * critical multiplier and can copy the hero's aura.
     */
    public final void onPlayerAttack(final Hero hero, final boolean fixedDamage) {
        if (this.removed) {
            return;
        }
        if (this.spawning) {
            return;
        }
        if (this.moveState == 7 || this.moveState == 5) {
            return;
        }
        final GameView screen = GameState.screen;
        if (this.vulnerable) {
            // A grouped, vulnerable monster below 30 percent health, while flagAj is clear, shows
            // warning text 171 once, becomes aggroed and takes no further damage from this hit.
            if (this.groupId != -1) {
                boolean lowHealth;
                if (this.hpPercent < 30) {
                    lowHealth = true;
                } else {
                    lowHealth = false;
                }
                if (!GameView.flagAj && lowHealth) {
                    if (!screen.warningShown) {
                        screen.warningShown = true;
                        screen.dialogBox.showSegments(StringTable.getInstance().getChars((short) 171), new int[] { 51, 4, 4 }, new int[] { 16777215, 16711680, 16777215 });
                    }
                    SceneManager.getInstance().hasLingering = true;
                    this.aggroed = true;
                    return;
                }
            }
        } else {
            final Item item;
            if ((item = hero.equipped[2]) == null || item.getId() != this.questId) {
                if (this.fallbackTrigger != null) {
                    GameState.activeScript = this.fallbackTrigger;
                }
                return;
            }
        }
        // Fixed damage is a flat 20, with no defense reduction and never critical.
        if (fixedDamage) {
            final boolean critical = false;
            GameState.screen.addBubble(this, 20, critical);
            this.life -= 20;
        } else {
            int rawDamage;
            if ((rawDamage = hero.rollAttack()) == 0) {
                return;
            }
            // The first hit from a hero carrying hitAura copies it onto a non-boss, unbuffed
            // monster that has action 3.
            if (!this.species.isBoss && this.buff == null && hero.hitAura != null && this.species.getAction(3) != null) {
                this.buff = hero.hitAura.copy();
                if (this.buff != null && (this.buff.type == 2 || this.buff.type == 3)) {
                    SceneManager.getInstance().hasLingering = true;
                    this.aggroed = true;
                }
            }
            // the top bit marks a critical hit, the low 24 bits hold the damage
            boolean critical = false;
            if ((rawDamage >> 31 & 0x1) == 0x1) {
                critical = true;
            }
            int base = (rawDamage &= 16777215) - (this.defense >> 1);
            int damage;
            if ((damage = base + base * GameState.randomRange(-50, 50) / 500) <= 0) {
                damage = 1;
            }
            if (critical) {
                // Critical damage is multiplied by 1.5 when hero.extraValue is 0 and by 2
                // otherwise: 88 becomes 132 or 176.
                damage = ((hero.extraValue == 0) ? (damage * 3 >> 1) : (damage << 1));
                GameState.screen.addBubble(this, damage, critical);
            } else {
                GameState.screen.addBubble(this, damage, critical);
            }
            this.life -= damage;
            ProgressData.getInstance().setMaxDamage(damage);
        }
        // Once the warning has shown, or while a grouped monster waits on flagAj, life can't drop
        // below 1.
        if ((screen.warningShown || (this.vulnerable && this.groupId != -1 && !GameView.flagAj)) && this.life <= 0) {
            this.life = 1;
        }
        this.updateHpPercent();
        if (!this.aggroed && !GameState.screen.finisherActive && this.vulnerable) {
            GameState.player.checkFinisherTrigger(this);
        }
        if (this.life <= 0) {
            this.paused2 = false;
            // A species without action 7 has no death animation, so it stays at 1 life instead of
            // dying.
            if (this.species.getAction(7) == null) {
                this.life = 1;
                return;
            } else if (this.moveState == 3) {
                this.moveState = 5;
                this.restart();
                return;
            } else {
                this.moveState = 7;
                this.restart();
                return;
            }
        } else {
            if (this.immune || this.species.usesItemLayer) {
                return;
            }
            // The hit reaction also turns the monster toward the hero through faceToward.
            if (this.moveState != 4 && this.moveState != 5 && this.moveState != 3) {
                if (this.species.getAction(4) != null && this.species.getAction(4).isEmpty()) {
                    return;
                }
                if (this.species.getAction(4) == null) {
                    return;
                }
                this.moveState = 4;
                this.faceToward(hero);
                this.paused2 = false;
                this.idleTimer = 0;
                this.restart();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Bonus kind 6 adds bonusPercent of attack in integer math: attack 50 with 30 percent gives
     * 65.
     */
    public final int getAttack() {
        int n = this.attack;
        if (this.bonusKind == 6 && this.bonusPercent > 0) {
            n += n * this.bonusPercent / 100;
        }
        return n;
    }

    /**
     * Writes fields in the exact order load reads them.
     */
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort(this.species.typeId);
        dataOutputStream.writeByte(this.levelIndex & 0xFF);
        // A non-hostile, non-passive monster that follows a route saves its home position instead
        // of its current one, so it loads at the start of its route.
        if (this.hostile || this.species.passive || this.species.route == null || this.species.route.length == 0) {
            dataOutputStream.writeShort(baseX);
            dataOutputStream.writeShort(baseY);
            dataOutputStream.writeByte(this.direction);
        } else {
            dataOutputStream.writeShort(this.packedPosition >> 16 & 0xFFFF);
            dataOutputStream.writeShort(this.packedPosition & 0xFFFF);
            dataOutputStream.writeByte(this.direction);
        }
        dataOutputStream.writeUTF(this.name);
        dataOutputStream.writeBoolean(this.hostile);
        dataOutputStream.writeBoolean(this.shown);
        dataOutputStream.writeBoolean(this.isVisible());
        SceneManager.writeScript(dataOutputStream, this.talkTrigger);
        SceneManager.writeScript(dataOutputStream, this.deathTrigger);
        SceneManager.writeScript(dataOutputStream, this.triggerC);
        SceneManager.writeScript(dataOutputStream, this.triggerD);
        dataOutputStream.writeBoolean(this.vulnerable);
        if (!this.vulnerable) {
            dataOutputStream.writeShort(this.questId);
            SceneManager.writeScript(dataOutputStream, this.fallbackTrigger);
        }
        dataOutputStream.writeShort(this.groupId);
        dataOutputStream.writeBoolean(this.aggroed);
        // The clip block is written only while a saved owner exists, so load knows whether to
        // restore one.
        if (this.savedOwner != null) {
            dataOutputStream.writeBoolean(true);
            dataOutputStream.writeShort(super.animation.animationId);
            dataOutputStream.writeShort(this.animId);
            dataOutputStream.writeBoolean(this.paused);
            dataOutputStream.writeBoolean(this.restorePending);
            return;
        }
        dataOutputStream.writeBoolean(false);
    }

    /**
     * Stats aren't saved. resetStats recomputes them from the table after species and level are
     * read, so a loaded monster starts at full life.
     */
    public final void load(final DataInputStream dataInputStream) throws IOException {
        final short typeId = dataInputStream.readShort();
        this.species = SceneManager.getInstance().loadRole(typeId);
        this.levelIndex = (dataInputStream.readByte() & 0xFF);
        baseX = dataInputStream.readShort();
        baseY = dataInputStream.readShort();
        this.direction = dataInputStream.readByte();
        this.name = dataInputStream.readUTF();
        this.hostile = dataInputStream.readBoolean();
        this.shown = dataInputStream.readBoolean();
        this.setVisible(dataInputStream.readBoolean());
        this.moveState = 2;
        this.restart();
        this.resetStats();
        // The loaded position becomes the new home, matching the home position save wrote for
        // route followers.
        this.packedPosition = (baseX << 16 | (baseY & 0xFFFF));
        this.talkTrigger = SceneManager.readScript(dataInputStream);
        this.deathTrigger = SceneManager.readScript(dataInputStream);
        this.triggerC = SceneManager.readScript(dataInputStream);
        this.triggerD = SceneManager.readScript(dataInputStream);
        this.vulnerable = dataInputStream.readBoolean();
        if (!this.vulnerable) {
            this.questId = dataInputStream.readShort();
            this.fallbackTrigger = SceneManager.readScript(dataInputStream);
        }
        this.groupId = dataInputStream.readShort();
        this.aggroed = dataInputStream.readBoolean();
        // Keeps the current owner and frame as the saved pair, attaches the saved clip, then
        // restores its frame and rewinds it.
        if (dataInputStream.readBoolean()) {
            final short clipId = dataInputStream.readShort();
            final short savedFrame = dataInputStream.readShort();
            this.paused = dataInputStream.readBoolean();
            this.restorePending = dataInputStream.readBoolean();
            this.savedOwner = this.owner;
            this.savedAnimId = this.animId;
            Effects.getInstance().add(clipId, this);
            this.animId = savedFrame;
            this.rewind();
        }
    }

    /**
     * Species of kind 1 are left untouched. Otherwise the species animation is dropped unless
     * another object still shares its image.
     */
    public final void release() {
        if (this.species == null) {
            return;
        }
        if (this.species.kind == 1) {
            return;
        }
        final SceneManager instance = SceneManager.getInstance();
        // keep the shared image while another monster still uses it
        for (int size = instance.objectsByName.size(), i = 0; i < size; ++i) {
            final Monster monster;
            if ((monster = instance.objects[i]) != this && monster.species != null && ((SpriteFrameInfo) Effects.getInstance().entries.get(monster.species.frameInfo.animationId)).imageId == ((SpriteFrameInfo) Effects.getInstance().entries.get(this.species.frameInfo.animationId)).imageId) {
                this.species = null;
                return;
            }
        }
        Effects.getInstance().remove(this.species.frameInfo.animationId);
        this.species = null;
        // With a saved owner, both the saved and the current owner handles are released.
        if (this.savedOwner != null) {
            Effects.getInstance().release(this.savedOwner);
            Effects.getInstance().release(this.owner);
        }
    }
}
