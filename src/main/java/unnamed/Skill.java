/*
 * Models a timed status effect loaded from a stream by type code, each type reading its own field
 * layout. copy rolls the trigger chance and returns a fresh instance stamped with the current
 * frame. apply then runs against a Mover, ending the effect once duration frames pass and
 * otherwise acting by type: periodic burn damage, forcing moveState 3, setting hideBattle, a drain
 * on a Hero, or pushing the player. end undoes those states, render draws a shared animator over
 * the actor, and applyLoss handles type 5.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Skill {

    public boolean active = true;

    public int startTick;

    public int type;

    public int duration;

    public int percent;

    public int value;

    public int pushDirection;

    public int chance;

    private int hitCount;

    /**
     * Fixed text around percent, plus a phrase only for types 1 to 3; other types get just the
     * percent part.
     */
    public final String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append("\u767e\u5206\u4e4b").append(percent).append("\u51e0\u7387");
        if (type == 1) {
            sb.append("\u707c\u70e7\u654c\u4eba");
        }
        if (type == 2) {
            sb.append("\u964d\u4f4e\u654c\u4eba\u901f\u5ea6");
        }
        if (type == 3) {
            sb.append("\u8ba9\u654c\u4eba\u5b9a\u8eab");
        }
        return sb.toString();
    }

    // Rolls the trigger chance; type 5 always applies
    public final Skill copy() {
        // Example: percent 30 and chance 10 give a threshold of 40, so a roll above 40 yields
        // null. chance and hitCount are not copied, and the copy starts active.
        if (percent + chance < GameState.randomRange(0, 100) && type != 5) return null;
        Skill s = new Skill();
        s.type = type;
        s.duration = duration;
        s.percent = percent;
        s.value = value;
        s.pushDirection = pushDirection;
        s.startTick = MainCanvas.frameCounter;
        return s;
    }

    /**
     * Runs on timeout for every type, so it resets what any type may have set: moveState 3 back to
     * 2, hideBattle off, the player unlocked; type 4 also places the player 70 below selection[0]
     * and shows it.
     */
    public final void end(Mover actor) {
        active = false;
        if (type == 4) {
            SceneManager.getInstance().selection[0].setState(3);
            GameState.player.setPosition(SceneManager.getInstance().selection[0].baseX, SceneManager.getInstance().selection[0].baseY + 70);
            GameState.player.moveState = 5;
            GameState.player.restart();
            GameState.player.shown = true;
        }
        if (actor.moveState == 3) {
            actor.moveState = 2;
            actor.restart();
        }
        actor.hideBattle = false;
        GameState.player.locked = false;
    }

    public final void render(Graphics g, Mover actor) {
        if (!active) return;
        if (type == 0) return;
        Sprite effect = null;
        switch (type) {
            case 1:
                effect = GameState.screen.animators[0];
                effect.baseX = actor.baseX;
                effect.baseY = actor.baseY;
                break;
            case 3:
                effect = GameState.screen.animators[1];
                effect.baseX = actor.baseX;
                effect.baseY = actor.baseY;
                // Type 3 subtracts the actor's bounds height from the effect's y, unless the
                // bounds are empty.
                Rect bounds = new Rect();
                actor.addBoundsTo(bounds);
                if (!bounds.isEmpty()) {
                    effect.baseY -= bounds.height();
                }
                break;
            case 4:
                effect = GameState.screen.animators[2];
                effect.baseX = actor.baseX;
                effect.baseY = actor.baseY - 100;
                break;
        }
        if (effect == null) return;
        effect.draw(g, GameState.screen.cameraX, GameState.screen.cameraY);
    }

    public final void apply(Mover actor) {
        if (!active) return;
        // A duration of 0 never expires. Example: startTick 100 and duration 5 end on the first
        // call at frame 105 or later.
        if (duration != 0 && MainCanvas.frameCounter - startTick >= duration) {
            end(actor);
            active = false;
            return;
        }
        switch (type) {
            case 1:
                applyBurn(actor);
                return;
            case 2:
                if (actor.moveState != 3) {
                    actor.moveState = 3;
                    actor.restart();
                }
                return;
            case 3:
                actor.hideBattle = true;
                return;
            case 4:
                applyDrain(actor);
                return;
            // Type 5 acts only through applyLoss; type 0 and unknown types do nothing here.
            case 5:
            default:
                return;
            case 6:
                applyPush();
                return;
        }
    }

    /**
     * Moves the player, not the actor, by value along y for directions 0 and 1 and along x for 2
     * and 3, through monsterSprites.reposition so the row order stays sorted.
     */
    private void applyPush() {
        int tx = GameState.player.baseX;
        int ty = GameState.player.baseY;
        switch (pushDirection) {
            case 0:
                ty -= value;
                break;
            case 1:
                ty += value;
                break;
            case 2:
                tx -= value;
                break;
            case 3:
                tx += value;
                break;
        }
        GameState.monsterSprites.reposition(GameState.player, tx, ty);
    }

    // Deals damage once every 16 ticks
    private void applyBurn(Mover actor) {
        // Subtraction binds tighter than &, so this fires when the elapsed frame count is a
        // multiple of 16. Example: value 50 and a rolled attack of 80 deal 40.
        if ((MainCanvas.frameCounter - startTick & 0xF) != 0) return;
        int dmg = value * GameState.player.rollAttack() / 100;
        actor.life -= dmg;
        if (actor.life <= 0) {
            actor.moveState = 7;
            actor.restart();
        }
        GameState.screen.addBubble(actor, dmg, false);
    }

    private void applyDrain(Mover actor) {
        // The actor has to be a Hero, or the cast throws ClassCastException.
        Hero hero = (Hero) actor;
        hero.shown = false;
        if (hero.moveState != 2) {
            hero.moveState = 2;
            hero.restart();
        }
        // Five presses of input 5 or 14 end the effect early; otherwise life drops every 8 frames
        // by value percent of maxLife, e.g. 10 percent of 200 is 20.
        if (GameState.screen.input.isPressed(5) || GameState.screen.input.isPressed(14)) {
            hitCount++;
        }
        if (hitCount >= 5) {
            end(actor);
            return;
        }
        if ((MainCanvas.frameCounter - startTick & 7) != 0) return;
        int drain = hero.maxLife * value / 100;
        actor.life -= drain;
    }

    public final void applyLoss(Mover actor) {
        if (!active) return;
        switch (type) {
            case 5:
                // Example: attack 60 and value 25 remove 15 life.
                int loss = actor.attack * value / 100;
                actor.life -= loss;
                break;
        }
    }

    /**
     * Type 0 falls through to clear active; codes outside 0 to 6 return with active still true.
     * Durations are the unsigned raw value divided by 100, so 1500 reads as 15, and type 6 has a
     * fixed duration of 3.
     */
    private void load(DataInputStream in) throws IOException {
        type = in.readByte();
        switch (type) {
            default:
                return;
            case 1:
                value = in.readShort() & 0xFFFF;
                duration = (in.readShort() & 0xFFFF) / 100;
                percent = in.readByte();
                return;
            case 6:
                duration = 3;
                value = in.readShort();
                pushDirection = in.readShort();
                percent = in.readByte();
                return;
            case 2:
                value = in.readShort();
                duration = (in.readShort() & 0xFFFF) / 100;
                percent = in.readByte();
                return;
            case 3:
                duration = (in.readShort() & 0xFFFF) / 100;
                percent = in.readByte();
                return;
            case 4:
                duration = (in.readShort() & 0xFFFF) / 100;
                value = in.readShort();
                percent = in.readByte();
                return;
            case 5:
                value = in.readByte();
                percent = in.readByte();
                return;
            case 0:
        }
        active = false;
    }

    /**
     * Reads the same per-type layout as load, from a ByteReader instead of a DataInputStream.
     */
    public final void read(ByteReader in) {
        type = in.readByte();
        switch (type) {
            default:
                return;
            case 1:
                value = in.readShort() & 0xFFFF;
                duration = (in.readShort() & 0xFFFF) / 100;
                percent = in.readByte();
                return;
            case 6:
                duration = 3;
                value = in.readShort();
                pushDirection = in.readShort();
                percent = in.readByte();
                return;
            case 2:
                value = in.readShort();
                duration = (in.readShort() & 0xFFFF) / 100;
                percent = in.readByte();
                return;
            case 3:
                duration = (in.readShort() & 0xFFFF) / 100;
                percent = in.readByte();
                return;
            case 4:
                duration = (in.readShort() & 0xFFFF) / 100;
                value = in.readShort();
                percent = in.readByte();
                return;
            case 5:
                value = in.readByte();
                percent = in.readByte();
                return;
            case 0:
        }
        active = false;
    }

    public static Skill create(DataInputStream in) throws IOException {
        Skill s = new Skill();
        s.load(in);
        return s;
    }
}
