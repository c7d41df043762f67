/*
 * Holds the player character's stats, inventory, skills and equipment, and drives it once per
 * frame. onIdle regenerates life and qi every 16 frames, fires automatic potion use, turns input
 * into a move state, advances the animation or jump motion, commits the step to the map and starts
 * any map script under the hero or its leader. Hits arrive through onMonsterHit and onAttackHit,
 * which roll a dodge, subtract defense and damage reduction, then either call die or switch to a
 * hurt state. Derived stats come from recalculate, which first runs applySkills over skillLevels,
 * skillMasks and skillValues, so any change to bonuses, percentages or skill levels needs a
 * recalculate afterwards. save and load share one fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Mover {

    /**
     * Set by die so that further fatal hits do not reopen the confirm dialog. onIdle clears it on
     * any frame where life is not negative, and resetStats and load clear it too.
     */
    public boolean gameOver;
    /**
     * True during a jump or a fly move. commitMoveState then moves by computeOffset and skips the
     * map's checkMove test, and onAnimationEnd clears it when the move finishes.
     */
    public boolean autoMoving;
    /**
     * Recomputed from the map by commitMoveState after each committed step, and always false while
     * following a leader. handleInput starts a jump when it is set.
     */
    public boolean jumpReady;
    /**
     * Recomputed from the map after each step, but commitMoveState forces it back to false while
     * the script variable it checks is 0. handleInput starts the fly move when it is set.
     */
    public boolean flyReady;
    public int flyTarget; // packed fly target: tile x in the high 16 bits, tile y in the low 16 bits
    /**
     * Set by doAutoUseLife each time it drinks a potion; nothing in this class clears it.
     */
    public boolean lifePotionUsed;
    /**
     * Qi taken off the finisher cost in handleInput. applySkills writes it from skill bit 12.
     */
    public int qiCostCut;
    /**
     * Item ids that showRewards draws at rewardX/rewardY. A negative id with no item entry becomes
     * one icon 1400 per started 50 below zero.
     */
    public short[] rewardIds;
    public int rewardX;
    public int rewardY;
    public static String mapName; // file name of the current map (set by the script that opens it), kept in the save
    /**
     * Written by applySkills from skills 14 to 16, and only when equipped[3] holds the artifact id
     * that matches that skill; zeroed by clearSkillBonuses.
     */
    public int ultimateAttackPct;
    /**
     * One point is gained per levelUp below the level cap; the value is saved and loaded as a
     * short.
     */
    public int skillPoints;
    /**
     * Counts onIdle frames spent in state 1. setStateAndDirection zeroes it when state 1 is
     * entered from any other state.
     */
    public int walkTicks;
    /**
     * Per-frame step speeds for a jump. startJump builds the array, and onIdle reads it by
     * frameIndex while moveState is 6.
     */
    public int[] jumpSpeeds;
    /**
     * Decremented once per updateJump call. jumpSteps keeps the starting count, so their
     * difference is the number of steps already taken.
     */
    public byte jumpStepsLeft;
    public byte jumpSteps;
    /**
     * Vertical offset passed to computeOffset during auto moves. updateJump leaves it non-zero
     * only for directions 2 and 3.
     */
    public int jumpOffset;
    public int defense;
    public int qi;
    public int maxQi;
    public int hitRate;
    public int critRate;
    public int dodgeRate;
    public int level = 1;
    public int exp;
    /**
     * recalculate overwrites this with 10·level²+80·level+60, which at level 1 gives 10+80+60 =
     * 150, the same as this initializer.
     */
    public int expToNext = 150;
    /**
     * Percent cut off incoming damage after defense. autoUseQi sets GameState.player's value to 30
     * or 0, depending on qi and the equipped treasure.
     */
    public int damageReduction;
    /**
     * Indexed by moveState in onReset. The value 0 of entry 1 is written by save and restored by
     * load through setSpeed.
     */
    public Animation[] animations;
    /**
     * Only index 0 is ever started, by the finisher branch of handleInput. The locked flag of
     * every entry goes into the save.
     */
    public ActionScript[] finisherScripts;
    /**
     * Only index 0 is started, by startUltimate. The locked flag of every entry is saved after
     * those of finisherScripts.
     */
    public ActionScript[] ultimateScripts;
    /**
     * Flat amounts that recalculate adds to the matching base value before any percentages. All of
     * them are saved and loaded as shorts.
     */
    public int lifeBonus;
    public int qiBonus;
    public int attackBonus;
    public int defenseBonus;
    public int critBonus;
    public int hitBonus;
    public int dodgeBonus;
    public int itemSpeedBonus;
    /**
     * Base values before bonuses. levelUp raises baseAttack by 5 and baseDefense by 2 per level,
     * and resetStats replaces these initializers with its own starting values.
     */
    public int baseLife = 400;
    public int baseQi = 200;
    public int baseAttack = 300;
    public int baseDefense = 5;
    public int baseCrit = 10;
    public int baseHit = 20;
    public int baseDodge = 10;
    /**
     * When the array is set, resetStats looks up the task for each entry through MissionManager
     * and resets it.
     */
    public short[] missionIds;
    /**
     * Added once every 16 frames in onIdle, through heal and addQi; both are saved and loaded.
     */
    public int lifeRegenRate;
    public int qiRegenRate;
    /**
     * Set when the action key goes down and turned into actionTriggered when it comes back up. It
     * is cleared whenever an event is running or the screen is locked.
     */
    public boolean actionPressed;
    /**
     * Consumed by handleInput to enter attack state 0, and by onAnimationEnd to chain the next
     * attack step.
     */
    public boolean actionTriggered;
    /**
     * Starts true with no duration set, so the first onIdle frames end it at once. load clears it,
     * and setInvincible turns it on for a number of frames.
     */
    public boolean invincible = true;
    /**
     * Frame counter value when invincibility began. updateInvincibility ends it once
     * MainCanvas.frameCounter has moved on by at least invincibleDuration frames.
     */
    public int invincibleStart;
    public int invincibleDuration;
    /**
     * Items keyed by id, created with capacity 60. Each id holds one Item, and stackable items
     * carry their own count.
     */
    public SortedShortMap inventory;
    /**
     * Four slots. Slot 2 is treated as the treasure and slot 3 as the artifact throughout; load
     * restores every slot by id from the inventory.
     */
    public Item[] equipped = new Item[4];
    /**
     * -1 with no treasure, otherwise 0, 1 or 2 for ids 118, 119 and 121, as set by
     * updateEquipEffects. Slot 0 lowers the base finisher cost from 80 to 45.
     */
    public int treasureSlot = -1;
    /**
     * -1 with no artifact, otherwise 0, 1 or 2 for ids 142, 153 and 164. The ultimate branch of
     * handleInput requires it to be at least 0.
     */
    public int artifactSlot = -1;
    /**
     * Drawn at the hero's base point and looped by drawOverlay whenever it is non-null.
     */
    public Sprite overlaySprite;
    /**
     * Script applied when a finisher or ultimate starts. It is reverted and cleared by endSkill
     * and by any hit that gets through dodge.
     */
    public ActionScript activeSkill;
    /**
     * Applied to attack before attackPct in recalculate; nothing in this class sets it.
     */
    public int attackPctBonus;
    /**
     * Added into critRate and dodgeRate by recalculate. resetEquipBonus zeroes them together with
     * extraValue.
     */
    public int extraCrit;
    public int extraDodge;
    public int extraValue;
    /**
     * While set, handleInput, keyPressed and keyReleased all do nothing.
     */
    public boolean inputLocked;
    /**
     * Applied every onIdle and rendered in draw, even while the hero is hidden. onMonsterHit
     * replaces it with a copy of the monster's secondBuff, and setInvincible ends and clears it.
     */
    public Skill aura;
    /**
     * applyLoss is called on each monster that lands a hit. applySkills sets its chance from skill
     * bits 9 to 11 when it is non-null.
     */
    public Skill hitAura;
    /**
     * Percentages applied by recalculate. attackPct is saved and loaded, while maxLifePct and
     * defensePct are only ever zeroed, by resetStats.
     */
    private int maxLifePct;
    private int defensePct;
    private int attackPct;
    /**
     * Extra percent of each addExp amount, added before the amount itself.
     */
    public int expBonus;
    public int reservedStat;
    /**
     * Saved and loaded as a short; resetStats puts it back to -1.
     */
    public int reservedIndex = -1;
    /**
     * Raised by addReward kind 9 and lowered by payForSkill, which sets no floor.
     */
    public int money = 0;
    public int iron = 0;
    /**
     * Chosen by refreshPotions and null when none of the candidate ids is held. The auto-use
     * routines drop the reference and the inventory entry when the count reaches 0.
     */
    public Item lifePotion;
    public Item qiPotion;
    public Item spiritPotion;
    public SceneManager mapManager = null;
    public Effects effects;
    public ResourceLoader resourceLoader;
    public Image shadowImage;
    /**
     * True while autoUseQi grants 30 damage reduction for treasure id 120 with qi above 0. While
     * it is set, draw shows effectSprite and equipEffect.
     */
    public boolean mirrorActive;
    public Sprite effectSprite;
    public Sprite equipEffect;
    /**
     * Kept between 0 and 100 by addPower. The ultimate needs at least 100 and resets it to 0.
     */
    public int power = 0;
    /**
     * Set by the automatic life and qi potions. draw plays betaPanel once over the hero and then
     * clears it.
     */
    public boolean showBar;
    /**
     * Life before the most recent hit. recalculate resets it to life, and doAutoUseLife raises it
     * when healing goes above it.
     */
    public int lastLife;
    /**
     * Recomputed by checkPoison every 16 frames. While it is set, draw plays headerSprite above
     * the hero.
     */
    private boolean poisoned;
    /**
     * comboAttackPct through plunderPct are filled by applySkills and zeroed by clearSkillBonuses
     * at the start of every recalculate.
     */
    public int comboAttackPct;
    public int critPct;
    public int dodgePct;
    public int powerBonus;
    public int equipDefensePct;
    public int plunderPct;
    /**
     * Set from skill bit 8 only while equipped[2] is id 120, otherwise 0; saved and loaded.
     */
    public int moveSpeedBonus;
    // high byte: requirement kind (1 = other skill, 2 = item, 3 = story), low byte: skill index or item id
    private short[] skillRequirements = {0, 256, 259, 257, 0, 0, 631, 630, 633, 0, 264, 263, 262, 0, 654, 665, 676};
    /**
     * One name per skill index. Its length sizes skillLevels, so every per-skill array must have
     * the same length.
     */
    public static final String[] skillNames;
    /**
     * One entry per skill level, laid out in the same per-skill blocks as skillValues and read by
     * skillDescription.
     */
    public static final String[] skillDescriptions;
    /**
     * Each set bit is one effect handled by the switch in applySkills. Skill 1's mask is 6, which
     * sets bits 1 and 2, so a single value feeds both critPct and dodgePct.
     */
    private int[] skillMasks = {1, 6, 8, 16, 32, 64, 128, 128, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768};
    /**
     * 0 means unlearned. Level L reads entry L-1 of the skill's block in skillValues and
     * skillDescriptions. Saved as 17 shorts.
     */
    public int[] skillLevels = new int[Hero.skillNames.length];
    /**
     * Highest level of each skill, and also the size of that skill's block in skillValues and
     * skillDescriptions.
     */
    public int[] skillMaxLevels = {5, 5, 5, 5, 1, 3, 1, 1, 1, 2, 5, 5, 5, 3, 3, 3, 3};
    /**
     * Per-skill blocks laid end to end, 56 values in all. The block for skill i starts at the sum
     * of skillMaxLevels before i: skill 5 starts at 5+5+5+5+1 = 21, so its level 1 value is 30.
     */
    private int[] skillValues = {2, 4, 6, 8, 10, 1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 1, 30, 60, 100, 1, 1, 1, 1, 2, 1,
            2, 3, 4, 5, 1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 3, 6, 10, 10, 15, 20, 10, 15, 20, 10, 15, 20};

    static {
        skillNames = new String[]{"\u5251\u6280", "\u6c14\u529b", "\u795e\u529b", "\u9632\u62a4",
                "\u5fa1\u5251\u98de\u5929", "\u63a0\u593a", "\u51b0\u5c01\u5492", "\u706b\u4e91\u7bad",
                "\u5929\u7075\u8bc0", "\u6b65\u6cd5", "\u5185\u52b2", "\u5929\u706b", "\u5bd2\u51b0",
                "\u6cd5\u5b9d\u589e\u6548", "\u4e5d\u9f99\u51b0\u5c01", "\u8352\u77f3\u88ad", "\u7834\u9b54\u624b"};
        skillDescriptions = new String[]{"\u63d0\u9ad8\u8fde\u7eed\u62802%\u7684\u653b\u51fb\u529b",
                "\u63d0\u9ad8\u8fde\u7eed\u62804%\u7684\u653b\u51fb\u529b",
                "\u63d0\u9ad8\u8fde\u7eed\u62806%\u7684\u653b\u51fb\u529b",
                "\u63d0\u9ad8\u8fde\u7eed\u62808%\u7684\u653b\u51fb\u529b",
                "\u63d0\u9ad8\u8fde\u7eed\u628010%\u7684\u653b\u51fb\u529b",
                "\u63d0\u9ad81%\u66b4\u51fb\u51e0\u7387\uff0c1%\u95ea\u907f\u51e0\u7387\u3002",
                "\u63d0\u9ad82%\u66b4\u51fb\u51e0\u7387\uff0c2%\u95ea\u907f\u51e0\u7387\u3002",
                "\u63d0\u9ad83%\u66b4\u51fb\u51e0\u7387\uff0c3%\u95ea\u907f\u51e0\u7387\u3002",
                "\u63d0\u9ad84%\u66b4\u51fb\u51e0\u7387\uff0c4%\u95ea\u907f\u51e0\u7387\u3002",
                "\u63d0\u9ad85%\u66b4\u51fb\u51e0\u7387\uff0c5%\u95ea\u907f\u51e0\u7387\u3002",
                "\u63d0\u9ad8\u83b7\u5f97\u7684\u795e\u529b\u7684\u6570\u503c1\u70b9\u3002",
                "\u63d0\u9ad8\u83b7\u5f97\u7684\u795e\u529b\u7684\u6570\u503c2\u70b9\u3002",
                "\u63d0\u9ad8\u83b7\u5f97\u7684\u795e\u529b\u7684\u6570\u503c3\u70b9\u3002",
                "\u63d0\u9ad8\u83b7\u5f97\u7684\u795e\u529b\u7684\u6570\u503c4\u70b9\u3002",
                "\u63d0\u9ad8\u83b7\u5f97\u7684\u795e\u529b\u7684\u6570\u503c5\u70b9\u3002",
                "\u63d0\u9ad8\u4ece\u88c5\u5907\u83b7\u5f97\u7684\u9632\u5fa1\u503c1%\u3002",
                "\u63d0\u9ad8\u4ece\u88c5\u5907\u83b7\u5f97\u7684\u9632\u5fa1\u503c2%\u3002",
                "\u63d0\u9ad8\u4ece\u88c5\u5907\u83b7\u5f97\u7684\u9632\u5fa1\u503c3%\u3002",
                "\u63d0\u9ad8\u4ece\u88c5\u5907\u83b7\u5f97\u7684\u9632\u5fa1\u503c4%\u3002",
                "\u63d0\u9ad8\u4ece\u88c5\u5907\u83b7\u5f97\u7684\u9632\u5fa1\u503c5%\u3002",
                "\u5fa1\u5251\u4e4b\u672f\uff0c\u53ef\u811a\u8e0f\u98de\u5251\u5728\u7a7a\u4e2d\u98de\u884c\u3002",
                "\u6740\u6b7b\u602a\u7269\u540e\u83b7\u5f97\u91d1\u94b1\u589e\u52a030%\u3002",
                "\u6740\u6b7b\u602a\u7269\u540e\u83b7\u5f97\u91d1\u94b1\u589e\u52a060%\u3002",
                "\u6740\u6b7b\u602a\u7269\u540e\u83b7\u5f97\u91d1\u94b1\u589e\u52a0100%\u3002",
                "\u51b0\u67f1\u4ece\u5929\u800c\u964d\uff0c\u653b\u51fb\u654c\u4eba\u3002",
                "\u706b\u7bad\u5728\u654c\u4eba\u8eab\u4e0a\u653b\u51fb\u3002",
                "\u98de\u5251\u4ece\u5929\u800c\u964d\uff0c\u653b\u51fb\u654c\u4eba\u3002",
                "\u589e\u52a01\u70b9\u79fb\u52a8\u901f\u5ea6\uff0c\u9700\u914d\u5408\u7384\u6b66\u955c\u4f7f\u7528\u3002",
                "\u589e\u52a02\u70b9\u79fb\u52a8\u901f\u5ea6\uff0c\u9700\u914d\u5408\u7384\u6b66\u955c\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba1%\u7684\u7729\u6655\u51e0\u7387\uff0c\u9700\u914d\u5408\u5929\u7075\u76d8\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba2%\u7684\u7729\u6655\u51e0\u7387\uff0c\u9700\u914d\u5408\u5929\u7075\u76d8\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba3%\u7684\u7729\u6655\u51e0\u7387\uff0c\u9700\u914d\u5408\u5929\u7075\u76d8\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba4%\u7684\u7729\u6655\u51e0\u7387\uff0c\u9700\u914d\u5408\u5929\u7075\u76d8\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba5%\u7684\u7729\u6655\u51e0\u7387\uff0c\u9700\u914d\u5408\u5929\u7075\u76d8\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba1%\u7684\u71c3\u70e7\u51e0\u7387\uff0c\u9700\u914d\u5408\u7099\u708e\u9b54\u73e0\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba2%\u7684\u71c3\u70e7\u51e0\u7387\uff0c\u9700\u914d\u5408\u7099\u708e\u9b54\u73e0\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba3%\u7684\u71c3\u70e7\u51e0\u7387\uff0c\u9700\u914d\u5408\u7099\u708e\u9b54\u73e0\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba4%\u7684\u71c3\u70e7\u51e0\u7387\uff0c\u9700\u914d\u5408\u7099\u708e\u9b54\u73e0\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba5%\u7684\u71c3\u70e7\u51e0\u7387\uff0c\u9700\u914d\u5408\u7099\u708e\u9b54\u73e0\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba1%\u7684\u51b0\u51bb\u51e0\u7387\uff0c\u9700\u914d\u5408\u5bd2\u51b0\u53e4\u7389\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba2%\u7684\u51b0\u51bb\u51e0\u7387\uff0c\u9700\u914d\u5408\u5bd2\u51b0\u53e4\u7389\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba3%\u7684\u51b0\u51bb\u51e0\u7387\uff0c\u9700\u914d\u5408\u5bd2\u51b0\u53e4\u7389\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba4%\u7684\u51b0\u51bb\u51e0\u7387\uff0c\u9700\u914d\u5408\u5bd2\u51b0\u53e4\u7389\u4f7f\u7528\u3002",
                "\u589e\u52a0\u654c\u4eba5%\u7684\u51b0\u51bb\u51e0\u7387\uff0c\u9700\u914d\u5408\u5bd2\u51b0\u53e4\u7389\u4f7f\u7528\u3002",
                "\u964d\u4f4e\u7ec8\u7ed3\u6280\u6d88\u8017\u7684\u771f\u6c143\u70b9\u3002",
                "\u964d\u4f4e\u7ec8\u7ed3\u6280\u6d88\u8017\u7684\u771f\u6c146\u70b9\u3002",
                "\u964d\u4f4e\u7ec8\u7ed3\u6280\u6d88\u8017\u7684\u771f\u6c1410\u70b9\u3002",
                "\u63d0\u9ad8\u4e5d\u9f99\u51b0\u5c01\u653b\u51fb\u529b10%\u3002",
                "\u63d0\u9ad8\u4e5d\u9f99\u51b0\u5c01\u653b\u51fb\u529b20%\u3002",
                "\u63d0\u9ad8\u4e5d\u9f99\u51b0\u5c01\u653b\u51fb\u529b30%\u3002",
                "\u63d0\u9ad8\u8352\u77f3\u88ad\u653b\u51fb\u529b10%\u3002",
                "\u63d0\u9ad8\u8352\u77f3\u88ad\u653b\u51fb\u529b20%\u3002",
                "\u63d0\u9ad8\u8352\u77f3\u88ad\u653b\u51fb\u529b30%\u3002",
                "\u63d0\u9ad8\u7834\u9b54\u624b\u653b\u51fb\u529b10%\u3002",
                "\u63d0\u9ad8\u7834\u9b54\u624b\u653b\u51fb\u529b20%\u3002",
                "\u63d0\u9ad8\u7834\u9b54\u624b\u653b\u51fb\u529b30%\u3002"};
    }

    /**
     * Registers two sprites with Effects under id 65 (effectSprite on animation 1, equipEffect on
     * animation 0) so that draw can place and step them. Image 252 is loaded, its id is released
     * right away, and only the copy from GameUtil.recolorImage is kept as the shadow.
     */
    public Hero() {
        this.resourceLoader = ResourceLoader.getInstance();
        this.mapManager = SceneManager.getInstance();
        this.effects = Effects.getInstance();
        this.inventory = new SortedShortMap(60);
        this.effectSprite = new Sprite();
        this.effects.add((short) 65, this.effectSprite);
        this.effectSprite.animId = 1;
        this.effectSprite.reset();
        this.equipEffect = new Sprite();
        this.effects.add((short) 65, this.equipEffect);
        this.equipEffect.animId = 0;
        this.equipEffect.reset();
        this.shadowImage = this.resourceLoader.getImage((short) 252);
        this.resourceLoader.releaseId((short) 252);
        this.shadowImage = GameUtil.recolorImage(this.shadowImage, 0);
    }

    /**
     * Number of distinct item ids held, not the sum of stack counts.
     */
    private int inventorySize() {
        return this.inventory.size;
    }

    /**
     * blockedLevelUps is cleared first, so after the call it counts only the levels from this call
     * that the level cap refused.
     */
    public final void gainLevels(final int n) {
        GameState.smsShop.blockedLevelUps = 0;
        for (int i = 0; i < n; ++i) {
            this.levelUp();
        }
    }

    /**
     * rewardIds must be non-null, and it is set to null at the end. An unknown id of -120 adds
     * three 1400 icons as it steps -120, -70, -20 and then stops at 30; an unknown id of 0 or more
     * adds nothing.
     */
    public final void showRewards() {
        final Inventory map = GameState.map;
        for (int length = this.rewardIds.length, i = 0; i < length; ++i) {
            final ItemEntry item;
            if ((item = GameState.getItem(this.rewardIds[i])) == null) {
                while (this.rewardIds[i] < 0) {
                    map.addIcon((short) 1400, this.rewardX, this.rewardY, 96, 80);
                    this.rewardIds[i] += 50;
                }
            } else {
                map.addIcon(item.id, this.rewardX, this.rewardY, item.srcX, item.srcY);
            }
        }
        this.rewardIds = null;
    }

    /**
     * The sum has no lower bound. onSlotSparkle runs every time the sum reaches 100, including
     * when power was already 100.
     */
    public final void addPower(final int n) {
        this.power += n;
        if (this.power >= 100) {
            this.power = 100;
            GameState.screen.onSlotSparkle();
        }
    }

    public final void fillRage() {
        this.power = 100;
        GameState.screen.onSlotSparkle();
    }

    /**
     * artifactSlot is left as it is; load sets it to -1 separately.
     */
    private void resetEquipBonus() {
        this.treasureSlot = -1;
        this.extraCrit = 0;
        this.extraDodge = 0;
        this.extraValue = 0;
    }

    /**
     * load reads these fields back in exactly this order, so any field added here must be added at
     * the same place there. defense, qi, maxQi, exp and money are ints, most other fields are
     * shorts, and writeShort keeps only the low 16 bits of its value.
     */
    public final void save(final DataOutputStream dataOutputStream) throws Exception {
        for (int length = this.finisherScripts.length, i = 0; i < length; ++i) {
            dataOutputStream.writeBoolean(this.finisherScripts[i].locked);
        }
        for (int length2 = this.ultimateScripts.length, j = 0; j < length2; ++j) {
            dataOutputStream.writeBoolean(this.ultimateScripts[j].locked);
        }
        dataOutputStream.writeUTF(this.mapName);
        dataOutputStream.writeShort(this.baseX);
        dataOutputStream.writeShort(this.baseY);
        dataOutputStream.writeByte(this.direction);
        dataOutputStream.writeShort(this.skillPoints);
        dataOutputStream.writeShort(this.artifactSlot);
        // load reads this short back and passes it to setSpeed on the same animation.
        dataOutputStream.writeShort(this.animations[1].getValue(0));
        dataOutputStream.writeShort(this.moveSpeedBonus);
        dataOutputStream.writeShort(this.attackPct);
        dataOutputStream.writeShort(this.reservedStat);
        dataOutputStream.writeShort(this.expBonus);
        dataOutputStream.writeShort(this.reservedIndex);
        dataOutputStream.writeShort(this.life);
        dataOutputStream.writeInt(this.defense);
        dataOutputStream.writeShort(this.damageReduction);
        dataOutputStream.writeInt(this.qi);
        dataOutputStream.writeInt(this.maxQi);
        dataOutputStream.writeShort(this.hitRate);
        dataOutputStream.writeShort(this.critRate);
        dataOutputStream.writeShort(this.dodgeRate);
        dataOutputStream.writeShort(this.level);
        dataOutputStream.writeInt(this.exp);
        dataOutputStream.writeShort(this.lifeBonus);
        dataOutputStream.writeShort(this.qiBonus);
        dataOutputStream.writeShort(this.attackBonus);
        dataOutputStream.writeShort(this.defenseBonus);
        dataOutputStream.writeShort(this.critBonus);
        dataOutputStream.writeShort(this.hitBonus);
        dataOutputStream.writeShort(this.dodgeBonus);
        dataOutputStream.writeShort(this.itemSpeedBonus);
        dataOutputStream.writeShort(this.baseLife);
        dataOutputStream.writeShort(this.baseQi);
        dataOutputStream.writeShort(this.baseAttack);
        dataOutputStream.writeShort(this.baseDefense);
        dataOutputStream.writeShort(this.baseCrit);
        dataOutputStream.writeShort(this.baseHit);
        dataOutputStream.writeShort(this.baseDodge);
        dataOutputStream.writeShort(this.lifeRegenRate);
        dataOutputStream.writeShort(this.qiRegenRate);
        dataOutputStream.writeInt(this.money);
        // Weapons, inventory, equipped ids and skill levels come next, followed by the four static
        // stone counters shared by every Item.
        this.saveWeapons(dataOutputStream);
        this.saveInventory(dataOutputStream);
        this.saveSkills(dataOutputStream);
        dataOutputStream.writeShort(Item.lifeStonesBought);
        dataOutputStream.writeShort(Item.qiStonesBought);
        dataOutputStream.writeShort(Item.attackStonesBought);
        dataOutputStream.writeShort(Item.defenseStonesBought);
    }

    /**
     * Code 99 creates a fresh item 118, puts it in slot 2, applies its stats, adds it to the
     * inventory and refreshes the equip effects. Code 1 removes one item 118 and, when slot 2 is
     * filled, reverts its stats and empties it; other codes do nothing.
     */
    public final void toggleStarterTreasure(final int n) {
        if (n == 99) {
            this.equipped[2] = new Item(GameState.getItem((short) 118));
            this.equipped[2].applyStatDeltas();
            this.addItem(this.equipped[2]);
            this.updateEquipEffects();
        }
        if (n == 1) {
            // The removal happens even when slot 2 is already empty.
            this.removeOne((short) 118);
            if (this.equipped[2] == null) {
                return;
            }
            this.equipped[2].revertStats();
            this.equipped[2] = null;
        }
    }

    /**
     * Refills power to 100 from one spirit potion, but only while power is below 100 and an
     * artifact is equipped. One use per call, with no recursion, unlike the life and qi versions.
     */
    private void doAutoUseSpirit() {
        if (this.power == 100) {
            return;
        }
        if (this.spiritPotion == null) {
            return;
        }
        if (this.equipped[3] == null) {
            return;
        }
        this.fillRage();
        this.spiritPotion.count--;
        final StringBuffer buffer = new StringBuffer();
        buffer.append("\u81ea\u52a8\u4f7f\u7528");
        buffer.append(this.spiritPotion.template.title);
        buffer.append("\u6062\u590d\u795e\u529b");
        GameState.screen.enqueueMessage(buffer.toString().toCharArray());
        // An emptied stack is removed from the inventory and the reference dropped, so the next
        // call returns early until refreshPotions finds another one.
        if (this.spiritPotion.count == 0) {
            this.inventory.remove(this.spiritPotion.getId());
            this.spiritPotion = null;
        }
    }

    /**
     * The check is skipped while a script is running, and poisoned stays false for those frames.
     * Each poisoned check costs 5% of maxLife with integer division, so maxLife 400 loses 20, and
     * the loss is shown as a bubble.
     */
    private void checkPoison() {
        this.poisoned = false;
        if (GameState.activeScript != null && !GameState.activeScript.isFinished()) {
            return;
        }
        this.poisoned = GameState.getVariable("\u4e2d\u6bd2") == 1;
        if (!this.poisoned) {
            return;
        }
        final int damage = this.maxLife * 5 / 100;
        this.life -= damage;
        GameState.screen.addBubble(this, damage, false);
    }

    /**
     * Writes every image id of the WEAPONS entry. loadWeapons reads back as many shorts as that
     * array holds, so its length must match between save and load.
     */
    private void saveWeapons(final DataOutputStream dataOutputStream) throws Exception {
        final short[] weaponIds = ((SpriteFrameInfo) Effects.getInstance().entries.get(ResourceIds.WEAPONS)).imageIds;
        for (final short weaponId : weaponIds) {
            dataOutputStream.writeShort(weaponId);
        }
    }

    /**
     * The bonus share is added before the base amount: n 100 with expBonus 20 adds 20 and then
     * 100. The while loop handles several level-ups from a single award.
     */
    public final void addExp(final int n) {
        this.exp += n * this.expBonus / 100;
        this.exp += n;
        GameState.smsShop.blockedLevelUps = 0;
        // At the level cap, levelUp leaves expToNext unchanged and only bumps blockedLevelUps, so
        // the loop still drains exp by expToNext on each pass.
        while (this.exp >= this.expToNext) {
            this.exp -= this.expToNext;
            this.levelUp();
        }
    }

    /**
     * Above level 40, unless SmsShopScreen.levelCapRemoved is set, the level is held at 40 and the
     * call returns before any points, stats or healing are granted.
     */
    private void levelUp() {
        ++this.level;
        if (!SmsShopScreen.levelCapRemoved && this.level > 40) {
            GameState.smsShop.blockedLevelUps++;
            GameState.screen.levelCapReached = true;
            this.level = 40;
            ProgressData.getInstance().setMaxLevel(this.level);
            return;
        }
        ProgressData.getInstance().setMaxLevel(this.level);
        ++this.skillPoints;
        // The tutorial dialog appears on every level-up for as long as that script variable stays
        // 0.
        if (GameState.getVariable("\u6280\u80fd\u6559\u5b66") == 0) {
            GameState.screen.tutorialPending = true;
            GameState.screen.dialogBox.show(StringTable.getInstance().getChars((short) 191));
        }
        this.baseAttack += 5;
        this.baseDefense += 2;
        // From level 10 on, crit and dodge grow only while both are below 40, and only on levels
        // where level % n == n-1 with n = level/10+1. In the teens n is 2, so odd levels 11, 13 …
        // qualify; in the twenties n is 3, so 20, 23, 26 and 29 qualify.
        if (this.level < 10) {
            ++this.baseCrit;
            ++this.baseDodge;
        } else if (this.baseCrit < 40 && this.baseDodge < 40) {
            final int n = this.level / 10 + 1;
            if (this.level % n == n - 1) {
                ++this.baseCrit;
                ++this.baseDodge;
            }
        }
        // recalculate, called next, writes expToNext again with its own formula, so that formula
        // is the one in force after a level-up.
        this.expToNext = 100 * this.level * this.level;
        GameState.screen.onLevelUp();
        this.recalculate();
        // The full refill comes after recalculate so that it uses the new maxima.
        this.life = this.maxLife;
        this.qi = this.maxQi;
        this.lastLife = this.life;
    }

    /**
     * Starts a new game: level 1, fixed base stats, empty bonuses, reset missions, a fresh script
     * variable table and reset ProgressData. life is not set here; recalculate only clamps it to
     * the new maxLife of 300.
     */
    public final void resetStats() {
        this.level = 1;
        this.artifactSlot = -1;
        this.maxLifePct = 0;
        this.defensePct = 0;
        this.attackPct = 0;
        this.reservedStat = 0;
        this.expBonus = 0;
        this.reservedIndex = -1;
        this.defense = 0;
        this.qi = 8;
        this.maxQi = 300;
        this.hitRate = 0;
        this.critRate = 0;
        this.dodgeRate = 0;
        this.exp = 0;
        this.expToNext = 150;
        this.lifeBonus = 0;
        this.qiBonus = 0;
        this.attackBonus = 0;
        this.defenseBonus = 0;
        this.critBonus = 0;
        this.hitBonus = 0;
        this.dodgeBonus = 0;
        this.baseCrit = 0;
        this.baseHit = 0;
        this.baseDodge = 0;
        this.baseLife = 300;
        this.baseQi = 300;
        this.baseAttack = 25;
        this.baseDefense = 10;
        this.baseCrit = 12;
        this.baseHit = 20;
        this.baseDodge = 12;
        this.treasureSlot = -1;
        this.hitAura = null;
        this.activeSkill = null;
        this.gameOver = false;
        if (this.missionIds != null) {
            for (int length = this.missionIds.length, i = 0; i < length; ++i) {
                MissionManager.getInstance().getTask(this.missionIds[i]).reset();
            }
        }
        // All script variables are dropped, including the ones that the fly and tutorial checks
        // read.
        GameState.variables = new Hashtable();
        ProgressData.getInstance().reset();
        this.recalculate();
    }

    /**
     * Reads the layout written by save, field for field. It then rebuilds the derived stats and
     * the equipment effects, so callers need not call recalculate afterwards.
     */
    public final void load(final DataInputStream dataInputStream) throws Exception {
        this.gameOver = false;
        this.invincible = false;
        this.hitAura = null;
        for (int length = this.finisherScripts.length, i = 0; i < length; ++i) {
            this.finisherScripts[i].locked = dataInputStream.readBoolean();
        }
        for (int length2 = this.ultimateScripts.length, j = 0; j < length2; ++j) {
            this.ultimateScripts[j].locked = dataInputStream.readBoolean();
        }
        // The map is rebuilt from the saved name before the hero's position is set.
        this.mapName = dataInputStream.readUTF();
        GameState.map = new Inventory(this.mapName);
        // Java evaluates arguments left to right, so x is read before y, matching the order in
        // save.
        this.setPosition(dataInputStream.readShort(), dataInputStream.readShort());
        this.direction = dataInputStream.readByte();
        this.skillPoints = dataInputStream.readShort();
        this.artifactSlot = dataInputStream.readShort();
        ((FrameInfo) this.animations[1]).setSpeed(dataInputStream.readShort());
        this.moveSpeedBonus = dataInputStream.readShort();
        this.attackPct = dataInputStream.readShort();
        this.reservedStat = dataInputStream.readShort();
        this.expBonus = dataInputStream.readShort();
        this.reservedIndex = dataInputStream.readShort();
        this.life = dataInputStream.readShort();
        this.defense = dataInputStream.readInt();
        this.damageReduction = dataInputStream.readShort();
        this.qi = dataInputStream.readInt();
        this.maxQi = dataInputStream.readInt();
        this.hitRate = dataInputStream.readShort();
        this.critRate = dataInputStream.readShort();
        this.dodgeRate = dataInputStream.readShort();
        this.level = dataInputStream.readShort();
        this.exp = dataInputStream.readInt();
        this.lifeBonus = dataInputStream.readShort();
        this.qiBonus = dataInputStream.readShort();
        this.attackBonus = dataInputStream.readShort();
        this.defenseBonus = dataInputStream.readShort();
        this.critBonus = dataInputStream.readShort();
        this.hitBonus = dataInputStream.readShort();
        this.dodgeBonus = dataInputStream.readShort();
        this.itemSpeedBonus = dataInputStream.readShort();
        this.baseLife = dataInputStream.readShort();
        this.baseQi = dataInputStream.readShort();
        this.baseAttack = dataInputStream.readShort();
        this.baseDefense = dataInputStream.readShort();
        this.baseCrit = dataInputStream.readShort();
        this.baseHit = dataInputStream.readShort();
        this.baseDodge = dataInputStream.readShort();
        this.lifeRegenRate = dataInputStream.readShort();
        this.qiRegenRate = dataInputStream.readShort();
        this.money = dataInputStream.readInt();
        this.loadWeapons(dataInputStream);
        this.loadInventory(dataInputStream);
        this.loadSkills(dataInputStream);
        Item.lifeStonesBought = dataInputStream.readShort();
        Item.qiStonesBought = dataInputStream.readShort();
        Item.attackStonesBought = dataInputStream.readShort();
        Item.defenseStonesBought = dataInputStream.readShort();
        // After reading: equip extras cleared, facing applied, stats rebuilt. Then each filled
        // accessory slot has its stat change reverted and applied again on top of the rebuilt
        // stats.
        this.resetEquipBonus();
        this.applyDirection();
        this.recalculate();
        final Item treasure;
        if ((treasure = this.equipped[2]) != null) {
            treasure.revertStats();
            treasure.applyStatDeltas();
        }
        final Item artifact;
        if ((artifact = this.equipped[3]) != null) {
            artifact.revertStats();
            artifact.applyStatDeltas();
        }
        this.animation.apply(GameState.player);
        // Forcing both slots to -1 makes updateEquipEffects treat every equipped accessory as
        // changed, so it loads that accessory's effect again.
        this.treasureSlot = -1;
        this.artifactSlot = -1;
        this.updateEquipEffects();
    }

    /**
     * For each slot whose saved id differs from the current one, the old image id is released, the
     * new image is loaded into frames[i], and the shared imageIds array is updated in place.
     */
    private void loadWeapons(final DataInputStream dataInputStream) throws Exception {
        final short[] weaponIds = ((SpriteFrameInfo) Effects.getInstance().entries.get(ResourceIds.WEAPONS)).imageIds;
        for (int length = weaponIds.length, i = 0; i < length; ++i) {
            final short weaponId;
            if ((weaponId = dataInputStream.readShort()) != weaponIds[i]) {
                ResourceLoader.getInstance().releaseId(weaponIds[i]);
                this.frames[i] = ResourceLoader.getInstance().getImage(weaponId);
                weaponIds[i] = weaponId;
            }
        }
    }

    /**
     * Writes the entry count, then each Item's own record, then one presence flag per equipped
     * slot followed by its id. Equipped items are stored only by id, so load finds them in the
     * inventory.
     */
    private void saveInventory(final DataOutputStream dataOutputStream) throws Exception {
        final int weaponCount = this.inventorySize();
        dataOutputStream.writeShort(weaponCount);
        for (int i = 0; i < weaponCount; ++i) {
            ((Item) this.inventory.valueAt(i)).write(dataOutputStream);
        }
        for (int length = this.equipped.length, j = 0; j < length; ++j) {
            if (this.equipped[j] == null) {
                dataOutputStream.writeBoolean(false);
            } else {
                dataOutputStream.writeBoolean(true);
                dataOutputStream.writeShort(this.equipped[j].getId());
            }
        }
    }

    /**
     * The inventory is cleared before reading. An equipped id that is not in the inventory leaves
     * that slot null, because getItem returns null for it.
     */
    private void loadInventory(final DataInputStream dataInputStream) throws Exception {
        this.inventory.clear();
        final short count = dataInputStream.readShort();
        for (int n = 0; n < count; ++n) {
            final Item item = new Item();
            item.read(dataInputStream);
            this.inventory.put(item.getId(), item);
        }
        for (int length = this.equipped.length, i = 0; i < length; ++i) {
            this.equipped[i] = null;
            if (dataInputStream.readBoolean()) {
                final short id = dataInputStream.readShort();
                this.equipped[i] = this.getItem(id);
            }
        }
    }

    /**
     * Kinds use rewardName's codes. Only 9 (money) and 10 (iron) change anything here, and amounts
     * are added with no cap.
     */
    public final void addReward(final int n, final int amount) {
        switch (n) {
            case 9:
                this.money += amount;
                return;
            case 10:
                this.iron += amount;
                break;
            default:
                break;
        }
    }

    /**
     * Code 4 and any code above 11 fall through to the default name.
     */
    public static String rewardName(final int n) {
        switch (n) {
            case 0:
                return "\u751f\u547d";
            case 1:
                return "\u9632\u5fa1\u529b";
            case 2:
                return "\u653b\u51fb\u529b";
            case 3:
                return "\u6012\u6c14";
            case 5:
                return "\u66b4\u51fb";
            case 6:
                return "\u547d\u4e2d";
            case 7:
                return "\u95ea\u907f";
            case 8:
                return "\u7ecf\u9a8c";
            case 9:
                return "\u91d1\u94b1";
            case 10:
                return "\u7cbe\u94c1";
            case 11:
                return "\u65b0\u6280\u80fd";
            default:
                return "\u4e0d\u77e5\u9053";
        }
    }

    /**
     * applySkills runs first so that every percentage read below is current. With attackBonus 50,
     * baseAttack 300, attackPctBonus 0 and attackPct 10, attack becomes 350 + 35 = 385. With
     * defenseBonus 40, baseDefense 10 and equipDefensePct 3, defense becomes 50 + 1 = 51 before
     * defensePct.
     */
    public final void recalculate() {
        this.applySkills();
        this.expToNext = 10 * this.level * this.level + 80 * this.level + 60;
        this.maxLife = this.lifeBonus + this.baseLife;
        this.maxQi = this.qiBonus + this.baseQi;
        this.maxLife += this.maxLife * this.maxLifePct / 100;
        // life and qi are clamped to the new maxima, and lastLife is set to the clamped life.
        this.lastLife = this.life = this.life > this.maxLife ? this.maxLife : this.life;
        this.qi = this.qi > this.maxQi ? this.maxQi : this.qi;
        this.attack = this.attackBonus + this.baseAttack;
        this.attack += this.attack * this.attackPctBonus / 100;
        this.defense = this.defenseBonus + this.baseDefense;
        // equipDefensePct scales only defenseBonus, not baseDefense.
        this.defense += this.defenseBonus * this.equipDefensePct / 100;
        this.defense += this.defense * this.defensePct / 100;
        this.attack += this.attack * this.attackPct / 100;
        this.critRate = this.critBonus + this.baseCrit + this.extraCrit;
        this.dodgeRate = this.dodgeBonus + this.baseDodge + this.extraDodge;
        // dodgePct and critPct scale the full rates, equipment extras included.
        this.dodgeRate += this.dodgeRate * this.dodgePct / 100;
        this.critRate += this.critRate * this.critPct / 100;
    }

    /**
     * Reads a hero definition: one skipped short, stat pairs, animations, finisher and ultimate
     * scripts, then a string table that is discarded. Any exception is swallowed, so a short or
     * missing file leaves whatever fields were set before the failure and skips the final
     * recalculate.
     */
    public final void loadData(final String fileName) {
        try {
            final DataInputStream in = this.mapManager.openResource(fileName);
            in.readShort();
            this.readStats(in);
            this.readAnimations(in);
            // The facing is set before restart, which runs before the scripts are read.
            this.direction = 1;
            this.restart();
            this.readSkills(in);
            readStrings(in);
            in.close();
            this.recalculate();
        } catch (Exception ex) {
        }
    }

    /**
     * One byte is skipped, then an unsigned count byte sizes the array. An optional trailing
     * block, announced by a boolean, is read and not kept.
     */
    private void readAnimations(final DataInputStream dataInputStream) throws IOException {
        dataInputStream.read();
        final int n = dataInputStream.read() & 0xFF;
        this.animations = new Animation[n];
        for (int i = 0; i < n; ++i) {
            this.animations[i] = Animation.readBlock(dataInputStream);
        }
        if (dataInputStream.readBoolean()) {
            Animation.readBlock(dataInputStream);
        }
    }

    /**
     * A short count followed by that many pairs of stat code and value, each a short.
     */
    private void readStats(final DataInputStream dataInputStream) throws IOException {
        final short count = dataInputStream.readShort();
        for (int n = 0; n < count; ++n) {
            this.readStat(dataInputStream, dataInputStream.readShort());
        }
    }

    /**
     * Code 0 sets life and maxLife, and code 3 sets qi and maxQi. Code 4 and unknown codes read no
     * value bytes, so an unknown code is followed directly by the next code.
     */
    private void readStat(final DataInputStream dataInputStream, final int n) throws IOException {
        switch (n) {
            case 0:
                this.life = dataInputStream.readShort();
                this.maxLife = this.life;
                return;
            case 1:
                this.defense = dataInputStream.readShort();
                return;
            case 2:
                this.attack = dataInputStream.readShort();
                return;
            case 3:
                this.qi = dataInputStream.readShort();
                this.maxQi = this.qi;
                return;
            case 5:
                this.critRate = dataInputStream.readShort();
                return;
            case 6:
                this.hitRate = dataInputStream.readShort();
                return;
            case 7:
                this.dodgeRate = dataInputStream.readShort();
                break;
            default:
                break;
        }
    }

    // stat codes as in readStat
    public final int getStat(final short n) {
        // Any other code, including 4, returns 0.
        switch (n) {
            case 0:
                return this.life;
            case 1:
                return this.defense;
            case 2:
                return this.attack;
            case 3:
                return this.qi;
            case 5:
                return this.critRate;
            case 6:
                return this.hitRate;
            case 7:
                return this.dodgeRate;
            default:
                return 0;
        }
    }

    /**
     * The byte between the two lists is read and ignored.
     */
    private void readSkills(final DataInputStream dataInputStream) throws IOException {
        this.finisherScripts = readScripts(dataInputStream);
        dataInputStream.readByte();
        this.ultimateScripts = readScripts(dataInputStream);
    }

    private static ActionScript[] readScripts(final DataInputStream dataInputStream) throws IOException {
        // The count is read as an unsigned byte, so at most 255 scripts.
        final int count = dataInputStream.readByte() & 0xFF;
        final ActionScript[] array = new ActionScript[count];
        for (int i = 0; i < count; ++i) {
            final ActionScript actionScript = new ActionScript();
            actionScript.load(dataInputStream);
            array[i] = actionScript;
        }
        return array;
    }

    // reads a string table that is not kept
    private static void readStrings(final DataInputStream dataInputStream) throws IOException {
        // The count is read as an unsigned byte and each entry with readUTF.
        final int count = dataInputStream.readByte() & 0xFF;
        final String[] array = new String[count];
        for (int i = 0; i < count; ++i) {
            array[i] = dataInputStream.readUTF();
        }
    }

    /**
     * Negative amounts are not floored, and unlike addQi there is no check for invincibility.
     */
    public final void heal(final int n) {
        this.life += n;
        if (this.life >= this.maxLife) {
            this.life = this.maxLife;
        }
    }

    /**
     * Nothing happens while a script is running. Below half maxQi it drinks one qi potion and
     * calls itself, so it keeps drinking until qi reaches half or the potions run out. Otherwise
     * it turns the treasure's damage reduction on or off according to qi.
     */
    private void autoUseQi() {
        if (GameState.activeScript != null && !GameState.activeScript.isFinished()) {
            return;
        }
        if (this.qi < this.maxQi >> 1 && this.qiPotion != null && this.qiPotion.count > 0) {
            this.qiPotion.applyEffects();
            this.qiPotion.count--;
            final StringBuffer buffer = new StringBuffer();
            buffer.append("\u81ea\u52a8\u4f7f\u7528");
            buffer.append(this.qiPotion.template.title);
            buffer.append("\u6062\u590d\u771f\u6c14");
            GameState.screen.enqueueMessage(buffer.toString().toCharArray());
            if (this.qiPotion.count == 0) {
                this.inventory.remove(this.qiPotion.getId());
                this.qiPotion = null;
                // Picking the next candidate lets the recursive call go on with the other potion
                // id.
                this.refreshPotions();
            }
            this.showBar = true;
            this.autoUseQi();
            GameState.screen.loadItemList();
            MissionManager.getInstance().updateAll();
            return;
        }
        final Item treasure;
        // When qi is 0 or less with a treasure equipped and the reduction not negative, a
        // reduction that was on triggers a message or a purchase prompt, and then the reduction
        // and mirrorActive are switched off.
        if ((treasure = this.equipped[2]) != null && GameState.player.damageReduction >= 0 && this.qi <= 0) {
            if (GameState.player.damageReduction != 0) {
                if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked) {
                    GameState.screen.dialogBox.show("\u771f\u6c14\u4e0d\u8db3\u3002");
                } else {
                    GameState.screen.dialogBox.questionId = 114;
                    GameState.screen.dialogBox.showConfirm("\u771f\u6c14\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u5929\u4ed9\u7389\u9732\u8865\u5145\u771f\u6c14\uff1f"
                            .toCharArray());
                }
            }
            GameState.player.damageReduction = 0;
            this.mirrorActive = false;
        }
        // Treasure 120 with qi above 0 keeps GameState.player's damage reduction at 30 and shows
        // the mirror effect.
        if (this.qi > 0 && treasure != null && treasure.getId() == 120) {
            GameState.player.damageReduction = 30;
            this.mirrorActive = true;
        }
    }

    /**
     * Qi loss is ignored while invincible, while gains are capped at maxQi; the result is not
     * floored at 0.
     */
    public final void addQi(final int n) {
        if (n < 0 && this.invincible) {
            return;
        }
        this.qi += n;
        if (this.qi >= this.maxQi) {
            this.qi = this.maxQi;
        }
    }

    public final void hpReset() {
        this.life = this.maxLife;
    }

    public final void qiReset() {
        this.qi = this.maxQi;
    }

    /**
     * With linking on, a missing leader is looked up at the hero's position once per call; with
     * linking off, the leader is dropped.
     */
    public final void updateLink() {
        if (SceneManager.linkingEnabled && this.leader == null) {
            this.leader = this.mapManager.findObjectAt(this);
            return;
        }
        if (!SceneManager.linkingEnabled) {
            this.leader = null;
        }
    }

    public final void onReset() {
        // moveState must be a valid index into animations.
        this.animation = this.animations[this.moveState];
    }

    /**
     * Per-frame driver. Death is checked first; then come regeneration, automatic potions and the
     * aura, which run even while the screen is paused; then input, animation or jump, movement,
     * leader handling, invincibility and finally map scripts.
     */
    public final void onIdle() {
        // life exactly 0 still counts as alive; only a negative value calls die.
        if (this.life < 0) {
            this.die();
            return;
        }
        this.gameOver = false;
        if (this.moveState == 1) {
            this.walkTicks++;
        }
        // The & 0xF test is true once every 16 frames.
        if ((MainCanvas.frameCounter & 0xF) == 0) {
            this.heal(this.lifeRegenRate);
            this.addQi(this.qiRegenRate);
            this.checkPoison();
        }
        this.doAutoUseLife();
        this.autoUseQi();
        this.doAutoUseSpirit();
        this.updateAura();
        if (GameState.screen.paused) {
            return;
        }
        this.updateEquipEffects();
        if (!GameState.screen.cutscene && !this.inputLocked) {
            this.handleInput();
        }
        // Jump state 6 bypasses the animation and takes its speed from jumpSpeeds through
        // updateJump. A frameIndex past the array leaves speed at 0.
        if (this.animation != null && this.moveState != 6) {
            try {
                this.animation.apply(this);
            } catch (Exception ex) {
            }
        } else {
            this.speed = 0;
            this.updateJump();
            if (this.frameIndex < this.jumpSpeeds.length) {
                this.speed = this.jumpSpeeds[this.frameIndex];
            }
        }
        this.updateLink();
        // A running advance keeps going and moves the camera; otherwise commitMoveState tries a
        // fresh step from the current speed and direction.
        if (this.moving) {
            this.advance(false, false);
            GameState.screen.updateCamera();
        } else {
            this.commitMoveState();
        }
        // The leader is held while the hero follows it. It is released again below only when no
        // script is running, so it stays held during scripts.
        if (this.isFollowing() && !GameState.screen.linkLocked) {
            this.leader.stopped = true;
        }
        this.updateInvincibility();
        if (GameState.activeScript == null || GameState.activeScript.isFinished()) {
            if (this.isFollowing()) {
                this.leader.stopped = false;
            }
            // When following, scripts are looked up at the leader's position instead of the
            // hero's.
            int checkX = this.baseX;
            int checkY = this.baseY;
            if (this.isFollowing()) {
                checkX = this.leader.baseX;
                checkY = this.leader.baseY;
            }
            final ScriptRunner script;
            // A found script is reset and run at once. If it finishes in the same call,
            // activeScript is cleared again so later checks see no running script.
            if ((script = GameState.map.scriptAt(checkX, checkY)) != null) {
                script.reset();
                GameState.activeScript = script;
                script.run();
                if (GameState.activeScript.isFinished()) {
                    GameState.activeScript = null;
                }
            }
        }
    }

    /**
     * Does nothing while hidden. After tick, a change of frameIndex looks up an event for the
     * current step and frame and passes any non-negative one to handleAction.
     */
    public final void update() {
        if (!this.shown) {
            return;
        }
        final byte previousFrame = this.frameIndex;
        this.tick();
        final int event;
        if (previousFrame != this.frameIndex && (event = this.animation.lookup(this.stepIndex, this.frameIndex)) >= 0) {
            GameState.screen.handleAction(event);
        }
    }

    private void updateAura() {
        if (this.aura != null) {
            this.aura.apply(this);
        }
    }

    /**
     * Does nothing when speed is 0, unless following. An auto move steps by computeOffset and
     * skips collision; otherwise the step is computed and then tested with checkMove.
     */
    private void commitMoveState() {
        if (this.speed == 0 && !this.isFollowing()) {
            return;
        }
        if (this.autoMoving) {
            this.computeOffset(this.direction, this.speed, this.jumpOffset);
        } else {
            this.computeStep(this, this.direction, this.speed);
        }
        if (!this.autoMoving) {
            // When checkMove returns false, the computed point is applied directly unless it
            // equals the current one. When it returns true, the map's planMove takes the step.
            if (!this.mapManager.checkMove(this, this.x, this.y)) {
                if (this.baseX == this.x && this.baseY == this.y) {
                    return;
                }
                GameState.monsterSprites.reposition(this, this.x, this.y);
                return;
            }
            GameState.map.planMove(this, this.direction, this.baseX, this.baseY, this.x, this.y, false, false);
        } else {
            GameState.monsterSprites.reposition(this, this.x, this.y);
        }
        // The jump and fly flags come from the tile just reached, so they are tested again after
        // every step.
        this.jumpReady = GameState.map.canJump() && !this.isFollowing();
        this.flyReady = GameState.map.canFly();
        final int tutorial = GameState.getVariable("\u6280\u80fd\u6559\u5b66");
        // A fly tile is refused while that script variable is 0: input is cleared, the hero goes
        // to state 2 and string 183 is shown.
        if (this.flyReady && GameState.getVariable("\u5fa1\u5251\u98de\u5929") == 0) {
            this.flyReady = false;
            GameState.screen.input.clearAll();
            this.moveState = 2;
            this.restart();
            GameState.screen.dialogBox.show(StringTable.getInstance().getChars((short) 183));
            if (tutorial < 1) {
                GameState.screen.tutorialPending = true;
            }
        }
        GameState.screen.updateCamera();
    }

    /**
     * States 4, 5 and 6 return to state 2. State 9 either lands at flyTarget or replays its
     * animation. Attack state 0 chains to the next step while actionTriggered is set, or ends the
     * skill. Any other state replays its animation.
     */
    public final void onAnimationEnd() {
        if (this.moveState != 4 && this.moveState != 5 && this.moveState != 6) {
            if (this.moveState == 9) {
                // The position is converted to 16-pixel tiles: baseX 100 gives tile 6, which is
                // compared with the high half of flyTarget.
                if (this.baseX >> 4 == (this.flyTarget >> 16 & 0xFFFF) && this.baseY >> 4 == (this.flyTarget & 0xFFFF)) {
                    this.moveState = 2;
                    this.restart();
                    this.autoMoving = false;
                    this.flyReady = false;
                    return;
                }
                this.reset();
                return;
            }
            if (this.moveState != 0) {
                this.reset();
                return;
            }
            if (!this.actionTriggered) {
                this.endSkill();
                return;
            }
            this.actionTriggered = false;
            // The next attack step begins only if the action key was released during the previous
            // one. Steps run up to animation.stride, and the facing and step index pick the packed
            // animation id.
            this.stepIndex++;
            if (this.stepIndex >= this.animation.stride) {
                this.endSkill();
                return;
            }
            this.animId = this.animation.getPacked(this.direction, this.stepIndex);
            this.reset();
            this.animation.apply(this);
            return;
        }
        this.moveState = 2;
        this.restart();
        this.autoMoving = false;
        this.jumpReady = false;
    }

    /**
     * Reverts any applied skill script, resets the step index, sends action 0 to the screen and
     * returns to state 2.
     */
    private void endSkill() {
        if (this.activeSkill != null) {
            this.activeSkill.revert();
            this.activeSkill = null;
        }
        this.stepIndex = 0;
        GameState.screen.handleAction(0);
        this.moveState = 2;
        this.restart();
    }

    // turns toward the side with the most monsters in close range
    private void faceNearestMonster() {
        // Counts hostile, shown monsters that are not removed into four buckets: within 48 pixels
        // toward smaller x (2) or larger x (3) while within 16 pixels in y, else toward smaller y
        // (0) or larger y (1) while within 16 pixels in x.
        final byte[] counts = new byte[4];
        boolean found = false;
        final int size = this.mapManager.objectsByName.size();
        for (int i = 0; i < size; i++) {
            final Monster monster;
            if ((monster = this.mapManager.objects[i]).hostile && monster.shown && !monster.removed) {
                final int dx = monster.baseX - this.baseX;
                final int dy = monster.baseY - this.baseY;
                final boolean alignedX = Math.abs(dx) <= 16;
                final boolean alignedY = Math.abs(dy) <= 16;
                if (dx <= 0 && dx >= -48 && alignedY) {
                    counts[2]++;
                    found = true;
                } else if (dx >= 0 && dx <= 48 && alignedY) {
                    counts[3]++;
                    found = true;
                } else if (dy <= 0 && dy >= -48 && alignedX) {
                    counts[0]++;
                    found = true;
                } else if (dy >= 0 && dy <= 48 && alignedX) {
                    counts[1]++;
                    found = true;
                }
            }
        }
        // The hero turns only when its current bucket is empty and some monster was found. A tie
        // goes to the lowest index, because only a strictly greater count replaces the best.
        if (counts[this.direction] == 0 && found) {
            int best = -1;
            byte max = 0;
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] > max) {
                    max = counts[i];
                    best = i;
                }
            }
            if (best != this.direction) {
                this.direction = best;
                this.applyDirection();
            }
        }
    }

    // vertical offset and frame selection while jumping
    private void updateJump() {
        // Offsets rise by -5, -10, -20 over the first steps and fall by 20, 10, 5 over the last
        // ones, and only for player directions 2 and 3.
        final int[] rising = {-5, -10, -20};
        final int[] falling = {5, 10, 20};
        int half = this.jumpSteps >> 1;
        if ((this.jumpSteps & 1) == 1) {
            half--;
        }
        // limit is half of jumpSteps, one less when jumpSteps is odd, and at most 3. Five steps
        // give 2-1 = 1 step up and 1 down; eight steps give 3 each way.
        final int limit = half >= 3 ? 3 : half;
        final int elapsed = this.jumpSteps - this.jumpStepsLeft;
        this.jumpOffset = 0;
        final int playerDirection;
        if ((playerDirection = GameState.player.direction) == 2 || playerDirection == 3) {
            if (elapsed < limit) {
                this.jumpOffset = rising[elapsed];
            } else if (this.jumpStepsLeft < limit && this.jumpStepsLeft >= 0) {
                this.jumpOffset = falling[this.jumpStepsLeft];
            }
        }
        // While frame 3 is showing, the frame is picked from the steps left: 3 or more shows 1, 2
        // shows 2 and 1 shows 3.
        if (this.frameIndex == 3) {
            if (this.jumpStepsLeft >= 3) {
                this.frameIndex = 1;
            } else if (this.jumpStepsLeft == 2) {
                this.frameIndex = 2;
            } else if (this.jumpStepsLeft == 1) {
                this.frameIndex = 3;
            }
        }
        this.jumpStepsLeft--;
    }

    /**
     * Starts state 6 from the map's jump distance: one step per 10 units, speed 10 for frames 0 to
     * 3 and the remainder for frame 4. Distance 47 gives 4 steps and a last speed of 7. The
     * animation needs at least 5 frames for these writes.
     */
    private void startJump() {
        final int distance = GameState.map.jumpDistance();
        this.moveState = 6;
        this.onReset();
        this.begin(true);
        this.rewind();
        this.animation.apply(this);
        this.jumpStepsLeft = (byte) (distance / 10);
        this.jumpSteps = this.jumpStepsLeft;
        this.jumpSpeeds = new int[this.lastFrame];
        this.jumpSpeeds[0] = 10;
        this.jumpSpeeds[1] = 10;
        this.jumpSpeeds[2] = 10;
        this.jumpSpeeds[3] = 10;
        this.jumpSpeeds[4] = distance % 10;
        this.speed = this.jumpSpeeds[0];
        this.autoMoving = true;
    }

    /**
     * Does nothing while a menu is pending, in states 5, 6 and 9, during a finisher or auto-play,
     * or while hidden. The checks are then tried in priority order: finisher, ultimate, attack,
     * jump, fly, directional movement, idle.
     */
    private void handleInput() {
        if (GameState.screen.pendingMenu != null) {
            return;
        }
        if (this.moveState == 6 || this.moveState == 9 || this.moveState == 5) {
            return;
        }
        if (GameState.screen.finisherActive || GameState.screen.autoPlaying) {
            return;
        }
        if (!this.shown) {
            return;
        }
        final ConfigStore configStore = GameState.screen.input;
        // The finisher needs a lingering target from checkFinisherTrigger, input 3, skills
        // enabled, and one of states 0, 1, 2 or 4.
        if (!GameState.screen.skillsDisabled && this.mapManager.hasLingering && configStore.isPressed(3)
                && (this.moveState == 0 || this.moveState == 4 || this.moveState == 1 || this.moveState == 2)) {
            // Cost is 80 minus qiCostCut, or 45 minus qiCostCut with treasure slot 0; qiCostCut 6
            // gives 74 or 39.
            int cost = 80 - this.qiCostCut;
            if (this.treasureSlot == 0) {
                cost = 45 - this.qiCostCut;
            }
            if (this.qi < cost) {
                // In scene 2 without SmsShopScreen.fullStoryUnlocked a plain message is shown;
                // otherwise a purchase confirm is shown with question id 114.
                if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked) {
                    GameState.screen.dialogBox.show("\u771f\u6c14\u4e0d\u8db3\u65e0\u6cd5\u53d1\u52a8\u7ec8\u7ed3\u6280\u3002");
                    return;
                }
                GameState.screen.dialogBox.questionId = 114;
                GameState.screen.dialogBox.showConfirm("\u771f\u6c14\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u5929\u4ed9\u7389\u9732\u8865\u5145\u771f\u6c14\uff1f"
                        .toCharArray());
                return;
            }
            this.qi -= cost;
            if (this.qi < 0) {
                this.qi = 0;
            }
            // hasLingering is consumed so the finisher fires once per trigger. The hero then gets
            // 30 frames of invincibility.
            this.mapManager.hasLingering = false;
            GameState.screen.finisherActive = true;
            this.activeSkill = this.finisherScripts[0];
            this.moveState = 0;
            this.activeSkill.apply();
            this.animation = this.activeSkill.conditionAnim;
            this.begin(true);
            this.animation.apply(this);
            configStore.clearAll();
            this.setInvincible(30);
            return;
        }
        // The ultimate needs input 9, an equipped artifact slot and full power; with less power it
        // shows the same kind of message or confirm, with question id 116.
        if (!GameState.screen.skillsDisabled && !GameState.screen.finisherActive && configStore.isPressed(9) && this.artifactSlot >= 0
                && (this.moveState == 0 || this.moveState == 4 || this.moveState == 1 || this.moveState == 2)) {
            if (this.power < 100) {
                if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked) {
                    GameState.screen.dialogBox.show("\u795e\u6c14\u4e0d\u8db3\u65e0\u6cd5\u53d1\u52a8\u5fc5\u6740\u6280\u3002");
                    return;
                }
                GameState.screen.dialogBox.questionId = 116;
                GameState.screen.dialogBox.showConfirm("\u795e\u529b\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u795e\u6c34\u8865\u5145\u795e\u529b\uff1f"
                        .toCharArray());
                return;
            }
            if (GameState.screen.autoPlaying) {
                return;
            }
            this.power = 0;
            GameState.screen.powerFullShown = false;
            this.startUltimate();
            configStore.clearAll();
            return;
        }
        // A released action key moves any non-attack state into attack state 0 and turns toward
        // nearby monsters first.
        if (this.actionTriggered && this.moveState != 0 && !GameState.screen.skillsDisabled) {
            this.moveState = 0;
            this.restart();
            this.faceNearestMonster();
            this.actionTriggered = false;
            return;
        }
        // Jump and fly take precedence over keys, and none of this runs in states 0 or 4.
        if (this.moveState != 0 && this.moveState != 4) {
            if (this.moveState != 6 && this.jumpReady) {
                this.startJump();
                return;
            }
            if (this.moveState != 9 && this.flyReady) {
                this.flyTarget = GameState.map.flyTarget();
                this.moveState = 9;
                this.onReset();
                this.begin(true);
                this.rewind();
                this.animation.apply(this);
                this.autoMoving = true;
                return;
            }
            // Each direction accepts either of two input codes: 11 or 2 for direction 0, 13 or 8
            // for 1, 10 or 4 for 2, and 12 or 6 for 3.
            if (configStore.isPressed(11) || configStore.isPressed(2)) {
                this.setStateAndDirection(1, 0);
                return;
            }
            if (configStore.isPressed(13) || configStore.isPressed(8)) {
                this.setStateAndDirection(1, 1);
                return;
            }
            if (configStore.isPressed(10) || configStore.isPressed(4)) {
                this.setStateAndDirection(1, 2);
                return;
            }
            if (configStore.isPressed(12) || configStore.isPressed(6)) {
                this.setStateAndDirection(1, 3);
                return;
            }
            if (this.moveState == 2) {
                configStore.clearAll();
                return;
            }
            // With no direction held, the hero falls back to state 2 and stale input is cleared.
            if (!configStore.isPressed(11) && !configStore.isPressed(2) && !configStore.isPressed(13) && !configStore.isPressed(8)
                    && !configStore.isPressed(10) && !configStore.isPressed(4) && !configStore.isPressed(12) && !configStore.isPressed(6)) {
                this.moveState = 2;
                this.restart();
                configStore.clearAll();
            }
        }
    }

    /**
     * Starts ultimate script 0 in state 0 with 15 frames of invincibility. It does not check or
     * reset power itself; handleInput does that before calling it.
     */
    public final void startUltimate() {
        this.activeSkill = this.ultimateScripts[0];
        this.moveState = 0;
        this.activeSkill.apply();
        this.animation = this.activeSkill.conditionAnim;
        this.begin(true);
        this.animation.apply(this);
        this.setInvincible(15);
    }

    /**
     * Keeps the treasure and artifact effect animations matching equipped[2] and equipped[3]. An
     * effect is reloaded only when its slot index changed, so repeated calls from onIdle cost
     * nothing while the equipment stays the same.
     */
    public final void updateEquipEffects() {
        final Item treasure = this.equipped[2];
        final Item artifact;
        // With both slots empty, both indexes go back to -1 and both screen effects are removed.
        if ((artifact = this.equipped[3]) == null && treasure == null) {
            this.treasureSlot = -1;
            this.artifactSlot = -1;
            if (GameState.screen.artifactEffect != null) {
                this.effects.remove(GameState.screen.artifactEffect.animation.animationId);
                GameState.screen.artifactEffect = null;
            }
            if (GameState.screen.treasureEffect != null) {
                this.effects.remove(GameState.screen.treasureEffect.animation.animationId);
                GameState.screen.treasureEffect = null;
            }
            return;
        }
        boolean treasureChanged = false;
        boolean artifactChanged = false;
        if (treasure != null) {
            // Ids other than 118, 119 and 121 leave treasureSlot as it was; the artifact ids below
            // work the same way.
            if (treasure.getId() == 118 && this.treasureSlot != 0) {
                this.treasureSlot = 0;
                treasureChanged = true;
            }
            if (treasure.getId() == 119 && this.treasureSlot != 1) {
                this.treasureSlot = 1;
                treasureChanged = true;
            }
            if (treasure.getId() == 121 && this.treasureSlot != 2) {
                this.treasureSlot = 2;
                treasureChanged = true;
            }
        }
        if (artifact != null) {
            if (artifact.getId() == 142 && this.artifactSlot != 0) {
                this.artifactSlot = 0;
                artifactChanged = true;
            }
            if (artifact.getId() == 153 && this.artifactSlot != 1) {
                this.artifactSlot = 1;
                artifactChanged = true;
            }
            if (artifact.getId() == 164 && this.artifactSlot != 2) {
                this.artifactSlot = 2;
                artifactChanged = true;
            }
        }
        if (!artifactChanged && !treasureChanged) {
            return;
        }
        // The old effect is removed before the new one is loaded, and only for the slot that
        // changed.
        if (GameState.screen.artifactEffect != null && artifactChanged) {
            this.effects.remove(GameState.screen.artifactEffect.animation.animationId);
        }
        if (GameState.screen.treasureEffect != null && treasureChanged) {
            this.effects.remove(GameState.screen.treasureEffect.animation.animationId);
        }
        // Each file is indexed by the slot number: artifact slot 1 uses the second name and slot 2
        // the third.
        final String[] artifactFiles = {"role15.dat", "role17.dat", "role16.dat"};
        final String[] treasureFiles = {"role41.dat", "role42.dat", "role43.dat"};
        if (this.artifactSlot >= 0 && artifactChanged) {
            GameState.screen.artifactEffect = new Effect();
            GameState.screen.artifactEffect.load(artifactFiles[this.artifactSlot]);
            this.effects.addRef(GameState.screen.artifactEffect.animation.animationId);
        }
        if (this.treasureSlot >= 0 && treasureChanged) {
            GameState.screen.treasureEffect = new Effect();
            GameState.screen.treasureEffect.load(treasureFiles[this.treasureSlot]);
            this.effects.addRef(GameState.screen.treasureEffect.animation.animationId);
        }
    }

    /**
     * Nothing happens when both values already match, so the animation is not restarted while a
     * key is held. Entering state 1 from another state starts walkTicks from 0.
     */
    private void setStateAndDirection(final int state, final int direction) {
        if (this.moveState == state && this.direction == direction) {
            return;
        }
        if (this.moveState != 1 && state == 1) {
            this.walkTicks = 0;
        }
        this.moveState = state;
        this.direction = direction;
        this.restart();
    }

    public final void setPosition(final int newX, final int newY) {
        GameState.monsterSprites.reposition(this, newX, newY);
    }

    /**
     * Stores the value in reservedStat, which save and load carry along.
     */
    public final void setCompanion(final short n) {
        this.reservedStat = n;
    }

    public final void placeAtCurrent() {
        GameState.monsterSprites.reposition(this, this.baseX, this.baseY);
    }

    /**
     * Drawn only in states 0, 1, 2 and 4, 3 pixels below the base point. Anchor 33 is
     * Graphics.HCENTER | Graphics.BOTTOM.
     */
    private void renderShadow(final Graphics graphics, final int offsetX, final int offsetY) {
        if (this.moveState == 2 || this.moveState == 4 || this.moveState == 0 || this.moveState == 1) {
            graphics.drawImage(this.shadowImage, this.baseX - offsetX, this.baseY - offsetY + 3, 33);
        }
    }

    /**
     * Draw order: aura, shadow, mirror effect, hero, overlay, then the equip effect while the
     * mirror or invincibility is active, the potion bar and the poison marker. The aura is drawn
     * even when the hero is hidden.
     */
    public final void draw(final Graphics graphics, final int offsetX, final int offsetY) {
        if (this.aura != null) {
            this.aura.render(graphics, this);
        }
        if (!this.shown) {
            return;
        }
        this.renderShadow(graphics, offsetX, offsetY);
        if (!GameState.screen.cutscene && this.mirrorActive) {
            this.effectSprite.baseX = this.baseX;
            this.effectSprite.baseY = this.baseY;
            this.effectSprite.draw(graphics, offsetX, offsetY);
            this.effectSprite.update();
        }
        this.drawIfVisible(graphics, offsetX, offsetY);
        this.drawOverlay(graphics, offsetX, offsetY);
        if (!GameState.screen.cutscene && (this.mirrorActive || this.invincible)) {
            this.equipEffect.baseX = this.baseX;
            this.equipEffect.baseY = this.baseY;
            this.equipEffect.draw(graphics, offsetX, offsetY);
            this.equipEffect.update();
        }
        if (this.showBar) {
            GameState.screen.betaPanel.baseX = this.baseX;
            GameState.screen.betaPanel.baseY = this.baseY;
            GameState.screen.betaPanel.drawIfVisible(graphics, offsetX, offsetY);
            // betaPanel plays once per showBar: on its last frame it resets, clears showBar and
            // ends the draw call for that frame.
            if (GameState.screen.betaPanel.isLastFrame()) {
                this.showBar = false;
                GameState.screen.betaPanel.reset();
                return;
            }
            GameState.screen.betaPanel.advanceFrame();
        }
        if (this.poisoned) {
            GameState.screen.headerSprite.baseX = this.baseX;
            GameState.screen.headerSprite.baseY = this.baseY - 40;
            GameState.screen.headerSprite.drawIfVisible(graphics, offsetX, offsetY);
            if (GameState.screen.headerSprite.isLastFrame()) {
                this.showBar = false;
                GameState.screen.headerSprite.reset();
                return;
            }
            GameState.screen.headerSprite.advanceFrame();
        }
    }

    private void drawOverlay(final Graphics graphics, final int offsetX, final int offsetY) {
        if (this.overlaySprite == null) {
            return;
        }
        this.overlaySprite.baseX = this.baseX;
        this.overlaySprite.baseY = this.baseY;
        this.overlaySprite.draw(graphics, offsetX, offsetY);
        this.overlaySprite.advanceFrame();
        if (this.overlaySprite.isLastFrame()) {
            this.overlaySprite.reset();
        }
    }

    /**
     * Key 53 is Canvas.KEY_NUM5; it and -5 both act as the action key. Pressing tries an
     * interaction at once, and the attack itself waits for keyReleased.
     */
    public final void keyPressed(final int n) {
        if (this.inputLocked) {
            return;
        }
        switch (n) {
            case -5:
            case 53:
                this.actionPressed = true;
                this.tryInteract();
                break;
            default:
                break;
        }
        if (GameState.screen.eventRunning || GameState.screen.isLocked) {
            this.actionPressed = false;
        }
    }

    /**
     * Nothing starts while an event or lock is active or a script is running. A talk event is
     * tried first; if there is none, the script of the fixture the hero faces is reset and
     * started, and the screen is locked.
     */
    private void tryInteract() {
        if (!GameState.screen.eventRunning && !GameState.screen.isLocked) {
            if (GameState.activeScript != null && !GameState.activeScript.isFinished()) {
                return;
            }
            final ScriptRunner event;
            if ((event = this.mapManager.startTalk()) != null) {
                GameState.screen.eventRunning = true;
                GameState.activeScript = event;
                return;
            }
            final MenuItem npc;
            final ScriptRunner script;
            if ((npc = this.mapManager.findFacingFixture()) != null && (script = npc.getScript()) != null) {
                GameState.screen.isLocked = true;
                script.reset();
                GameState.activeScript = script;
                GameState.screen.pendingAction = npc;
            }
        }
    }

    /**
     * While an event is running or the screen is locked, the release cancels the pending press
     * instead of triggering an attack.
     */
    public final void keyReleased(final int n) {
        if (this.inputLocked) {
            return;
        }
        if (!GameState.screen.eventRunning && !GameState.screen.isLocked) {
            switch (n) {
                case -5:
                case 53:
                    if (this.actionPressed) {
                        this.actionTriggered = true;
                        this.actionPressed = false;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        this.actionPressed = false;
    }

    /**
     * Ignored while invincible. Otherwise the hero picks up the monster's second buff, lets
     * hitAura act on the monster, turns around unless attacking, then rolls dodge and takes
     * damage.
     */
    public final void onMonsterHit(final Monster monster) {
        if (this.invincible) {
            return;
        }
        if (monster.secondBuff != null) {
            this.aura = monster.secondBuff.copy();
            monster.secondBuff = null;
        }
        if (this.hitAura != null) {
            this.hitAura.applyLoss(monster);
        }
        if (this.moveState != 0) {
            // The facing flips within pairs: monster direction 0 gives 1, 1 gives 0, 2 gives 3 and
            // 3 gives 2.
            if (monster.direction != 0 && monster.direction != 2) {
                this.direction = monster.direction - 1;
            } else {
                this.direction = monster.direction + 1;
            }
        }
        final int attackValue = monster.getAttack();
        final int roll = GameState.randomRange(0, 100);
        // The hero dodges when the roll is below dodgeRate/5+10; dodgeRate 40 gives a threshold of
        // 18.
        if (this.dodgeRate / 5 + 10 > roll) {
            return;
        }
        final int base = attackValue - this.defense;
        // The variance is at most ±10% of the base. Attack 200 against defense 50 gives base 150;
        // a roll of 50 makes it 165, and damageReduction 30 takes off 49, leaving 116. A negative
        // result becomes 1.
        final int varied = base + base * GameState.randomRange(-50, 50) / 500;
        int damage;
        if ((damage = varied - varied * this.damageReduction / 100) < 0) {
            damage = 1;
        }
        this.lastLife = this.life;
        // Only the low 24 bits of damage are subtracted.
        this.life -= damage & 0xFFFFFF;
        this.doAutoUseLife();
        // In scene 2 without SmsShopScreen.fullStoryUnlocked, a lethal hit leaves 1 life instead.
        if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked && this.life < 0) {
            this.life = 1;
        }
        if (this.life < 0) {
            this.die();
            return;
        }
        if (this.activeSkill != null) {
            this.activeSkill.revert();
            this.activeSkill = null;
        }
        GameState.screen.handleAction(0);
        // A boss hit puts the hero into state 5 and any other hit into state 4; handleInput
        // ignores input in state 5, while state 4 still allows skills.
        if (monster.species.isBoss) {
            this.moveState = 5;
            this.restart();
            return;
        }
        this.moveState = 4;
        this.restart();
    }

    /**
     * Below half maxLife it drinks one life potion and calls itself, so it keeps drinking until
     * life reaches half or the potions run out. Each potion posts a message and refreshes the item
     * list and missions.
     */
    private void doAutoUseLife() {
        if (this.lifePotion == null) {
            return;
        }
        if (this.life >= this.maxLife >> 1) {
            return;
        }
        this.lifePotionUsed = true;
        this.lifePotion.applyEffects();
        this.lifePotion.count--;
        if (this.lastLife < this.life) {
            this.lastLife = this.life;
        }
        final StringBuffer buffer = new StringBuffer();
        buffer.append("\u81ea\u52a8\u4f7f\u7528");
        buffer.append(this.lifePotion.template.title);
        buffer.append("\u6062\u590d\u751f\u547d");
        GameState.screen.enqueueMessage(buffer.toString().toCharArray());
        if (this.lifePotion.count == 0) {
            this.inventory.remove(this.lifePotion.getId());
            this.lifePotion = null;
            this.refreshPotions();
        }
        this.showBar = true;
        this.doAutoUseLife();
        GameState.screen.loadItemList();
        MissionManager.getInstance().updateAll();
    }

    /**
     * Takes the first held id from each candidate list: life 17 then 19, qi 160 then 161, spirit
     * 127 alone.
     */
    public final void refreshPotions() {
        this.lifePotion = null;
        this.qiPotion = null;
        this.spiritPotion = null;
        final short[] lifeIds = {17, 19};
        for (final short id : lifeIds) {
            final Item item;
            if ((item = this.getItem(id)) != null) {
                this.lifePotion = item;
                break;
            }
        }
        final short[] qiIds = {160, 161};
        for (int length = lifeIds.length, i = 0; i < length; i++) {
            final Item item;
            if ((item = this.getItem(qiIds[i])) != null) {
                this.qiPotion = item;
                break;
            }
        }
        this.spiritPotion = this.getItem((short) 127);
    }

    /**
     * An attack hits once unless its owner is repeatable. hideBattle is set before the
     * invincibility check, so an attack that meets an invincible hero is used up.
     */
    public final void onAttackHit(final Attack hit) {
        if (hit.hideBattle && !hit.owner.repeatable) {
            return;
        }
        hit.hideBattle = true;
        if (this.invincible) {
            return;
        }
        hit.onHitPlayer();
        if (this.moveState != 0) {
            if (hit.direction != 0 && hit.direction != 2) {
                this.direction = hit.direction - 1;
            } else {
                this.direction = hit.direction + 1;
            }
        }
        final int damageValue = hit.getAttack();
        final int roll = GameState.randomRange(0, 100);
        if (this.dodgeRate / 5 + 10 > roll) {
            return;
        }
        final int variance = GameState.randomRange(-50, 50);
        final int base = damageValue - this.defense;
        final int varied = base + base * variance / 500;
        int damage;
        if ((damage = varied - varied * this.damageReduction / 100) < 0) {
            damage = 1;
        }
        this.lastLife = this.life;
        this.life -= damage & 0xFFFFFF;
        this.doAutoUseLife();
        if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked && this.life < 0) {
            this.life = 1;
        }
        if (this.life < 0) {
            this.die();
            return;
        }
        if (this.activeSkill != null) {
            this.activeSkill.revert();
            this.activeSkill = null;
        }
        GameState.screen.handleAction(0);
        this.moveState = 4;
        this.restart();
    }

    /**
     * Runs once per death. It stops the active script, closes the current panel and shows confirm
     * string 132 with question id 109.
     */
    private void die() {
        if (this.gameOver) {
            return;
        }
        this.gameOver = true;
        GameState.activeScript = null;
        GameState.screen.currentPanel = null;
        GameState.screen.dialogBox.questionId = 109;
        GameState.screen.dialogBox.showConfirm(StringTable.getInstance().getChars((short) 132));
    }

    private void updateInvincibility() {
        if (!this.invincible) {
            return;
        }
        if (MainCanvas.frameCounter - this.invincibleStart >= this.invincibleDuration) {
            this.invincible = false;
            this.invincibleStart = 0;
            this.invincibleDuration = 0;
        }
    }

    /**
     * Durations are in frames of MainCanvas.frameCounter. It also shows GameState.player and ends
     * and clears its aura.
     */
    public final void setInvincible(final int duration) {
        this.invincible = true;
        this.invincibleStart = MainCanvas.frameCounter;
        this.invincibleDuration = duration;
        GameState.player.shown = true;
        if (GameState.player.aura != null) {
            GameState.player.aura.end(GameState.player);
            GameState.player.aura = null;
        }
    }

    /**
     * A non-stackable item replaces any entry with the same id. A stackable item with an existing
     * entry only raises that entry's count by 1, whatever its own count.
     */
    public final void addItem(final Item item) {
        if (!item.isStackable()) {
            this.inventory.put(item.getId(), item);
            return;
        }
        final Item existing;
        if ((existing = (Item) this.inventory.get(item.getId())) != null) {
            existing.count++;
            return;
        }
        this.inventory.put(item.getId(), item);
        // Only a new entry can change which potion is preferred, so the potion refs are refreshed
        // only here.
        this.refreshPotions();
    }

    /**
     * Items 118, 119 and 121 set skills 7, 6 and 8 to level 1 before the item is added.
     */
    public final void obtainItem(final short n) {
        if (n == 118) {
            this.skillLevels[7] = 1;
        }
        if (n == 119) {
            this.skillLevels[6] = 1;
        }
        if (n == 121) {
            this.skillLevels[8] = 1;
        }
        this.addItems(n, 1);
    }

    /**
     * GameState.getItem must know the id. Usable types stack by count; other types are added only
     * once, and types 1 and 2 also raise a script variable.
     */
    public final void addItems(final short n, final int count) {
        final ItemEntry entry = GameState.getItem(n);
        final Item item = (Item) this.inventory.get(n);
        if (Item.isUsableType(entry.type)) {
            if (item == null) {
                final Item created = new Item(n);
                created.count = count;
                this.inventory.put(n, created);
                this.refreshPotions();
                return;
            }
            item.count += count;
            return;
        }
        if (item != null) {
            return;
        }
        this.inventory.put(n, new Item(entry));
        if (entry.type == 1) {
            GameState.addVariable("\u83b7\u5f97\u98de\u5251", 1);
        }
        if (entry.type == 2) {
            GameState.addVariable("\u83b7\u5f97\u7532", 1);
        }
    }

    /**
     * Only the first equipped slot holding that template decides. A non-upgradable match counts as
     * enough; an upgradable one needs grade at least n.
     */
    public final boolean hasEquipped(final ItemEntry itemEntry, final int n) {
        if (itemEntry == null) {
            return false;
        }
        for (int length = this.equipped.length, i = 0; i < length; ++i) {
            final Item item;
            if ((item = this.equipped[i]) != null && item.template.id == itemEntry.id) {
                final boolean upgradable;
                if ((upgradable = item.canUpgrade()) && item.grade >= n) {
                    return true;
                }
                if (!upgradable) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Flags a finisher chance for a monster that is not passive, not already flagged, still above
     * 0% hp and within 240 by 320 pixels. The condition depends on the equipped treasure.
     */
    public final void checkFinisherTrigger(final Monster monster) {
        if (monster.species.passive) {
            return;
        }
        if (monster.aggroed) {
            return;
        }
        final int distX = Math.abs(monster.baseX - this.baseX);
        final int distY = Math.abs(monster.baseY - this.baseY);
        if (distX < 240 && distY < 320) {
            if (monster.hpPercent <= 0) {
                return;
            }
            final Item item;
            if ((item = this.equipped[2]) == null) {
                return;
            }
            final short id;
            // Together with the checks below: 118 needs hp at or below 40%, 119 at or below 30% or
            // an active buff, and 121 at or below 50% or an active buff.
            if ((id = item.template.id) == 119) {
                if (monster.buff != null && monster.buff.active) {
                    this.mapManager.hasLingering = true;
                    monster.aggroed = true;
                }
            }
            if (id == 121) {
                if (monster.buff != null && monster.buff.active) {
                    this.mapManager.hasLingering = true;
                    monster.aggroed = true;
                }
            }
            if (id == 118) {
                if (monster.hpPercent <= 40) {
                    this.mapManager.hasLingering = true;
                    monster.aggroed = true;
                }
                return;
            }
            if (id == 119) {
                if (monster.hpPercent <= 30 || monster.buff != null && monster.buff.active) {
                    this.mapManager.hasLingering = true;
                    monster.aggroed = true;
                }
                return;
            }
            if (id == 121) {
                if (monster.hpPercent <= 50 || monster.buff != null && monster.buff.active) {
                    this.mapManager.hasLingering = true;
                    monster.aggroed = true;
                }
            }
        }
    }

    public final Item getItem(final short n) {
        return (Item) this.inventory.get(n);
    }

    public final int getItemCount(final short n) {
        final Item item;
        if ((item = (Item) this.inventory.get(n)) == null) {
            return 0;
        }
        return item.count;
    }

    /**
     * Two passes: count first, then fill an exact-size array in inventory order. Returns null, not
     * an empty array, when there are none.
     */
    public final Item[] getStackableItems() {
        final int weaponCount = this.inventorySize();
        int n = 0;
        for (int i = 0; i < weaponCount; ++i) {
            if (((Item) this.inventory.valueAt(i)).isStackable()) {
                ++n;
            }
        }
        if (n == 0) {
            return null;
        }
        final Item[] array = new Item[n];
        int k = 0;
        for (int j = 0; j < weaponCount; ++j) {
            final Item item;
            if ((item = (Item) this.inventory.valueAt(j)).isStackable()) {
                array[k] = item;
                ++k;
            }
        }
        return array;
    }

    /**
     * Same two-pass build as getStackableItems, keeping equipment only; returns null when there is
     * none.
     */
    public final Item[] getEquipmentItems() {
        final int weaponCount = this.inventorySize();
        int n = 0;
        for (int i = 0; i < weaponCount; ++i) {
            if (((Item) this.inventory.valueAt(i)).isEquipment()) {
                ++n;
            }
        }
        if (n == 0) {
            return null;
        }
        final Item[] array = new Item[n];
        int k = 0;
        for (int j = 0; j < weaponCount; ++j) {
            final Item item;
            if ((item = (Item) this.inventory.valueAt(j)).isEquipment()) {
                array[k] = item;
                ++k;
            }
        }
        return array;
    }

    /**
     * A stackable entry loses count items and is removed at 0 or below; a non-stackable entry is
     * removed whatever count is.
     */
    public final void removeItems(final short n, final int count) {
        final Item item;
        if ((item = (Item) this.inventory.get(n)) == null) {
            return;
        }
        if (item.isStackable()) {
            item.count -= count;
            if (item.count <= 0) {
                this.inventory.remove(n);
            }
            return;
        }
        this.inventory.remove(n);
    }

    // doubled attack value; the top bit marks a critical hit
    public final int rollAttack() {
        // Attack 100 with comboAttackPct 4 gives 208. The crit threshold is critRate/5+10, and a
        // crit sets bit 31, which makes the int negative.
        int n = (this.attack + this.attack * this.comboAttackPct / 100) * 2;
        if (GameState.randomRange(0, 100) < this.critRate / 5 + 10) {
            n |= 0x80000000;
        }
        return n;
    }

    public final void removeOne(final short n) {
        this.removeItems(n, 1);
    }

    private void clearSkillBonuses() {
        this.ultimateAttackPct = 0;
        this.comboAttackPct = 0;
        this.critPct = 0;
        this.dodgePct = 0;
        this.powerBonus = 0;
        this.equipDefensePct = 0;
        this.plunderPct = 0;
    }

    /**
     * Learnable if the skill has no requirement or is already learned. Otherwise the requirement
     * is unpacked: 259 gives kind 1 and target 3, so skill 3 must have at least level 1. Kind 3 is
     * never met here, and unknown kinds pass.
     */
    public final boolean canLearn(final int n) {
        if (this.skillRequirements[n] == 0) {
            return true;
        }
        if (this.skillLevels[n] != 0) {
            return true;
        }
        final int kind = this.skillRequirements[n] >> 8 & 0xFF;
        final int target = this.skillRequirements[n] & 0xFF;
        if (kind == 1) {
            if (this.skillLevels[target] > 0) {
                return true;
            }
            return false;
        }
        if (kind == 2) {
            if (this.getItemCount((short) target) > 0) {
                return true;
            }
            return false;
        }
        if (kind == 3) {
            return false;
        }
        return true;
    }

    /**
     * Returns the prerequisite skill index for kind 1 requirements and -1 for any other kind.
     */
    public final int requiredSkill(final int n) {
        if ((this.skillRequirements[n] >> 8 & 0xFF) != 1) {
            return -1;
        }
        return this.skillRequirements[n] & 0xFF;
    }

    /**
     * Returns null when the next level may be learned, otherwise a message: already at max level,
     * the name of the missing prerequisite skill, or a story hint.
     */
    public final String learnHint(final int n) {
        final StringBuffer sb = new StringBuffer();
        if (this.skillLevels[n] >= this.skillMaxLevels[n]) {
            return sb.append("\u5df2\u7ecf\u8fbe\u5230\u6700\u9ad8\u7ea7\u4e86").toString();
        }
        if (this.skillRequirements[n] == 0) {
            return null;
        }
        final int kind = this.skillRequirements[n] >> 8 & 0xFF;
        final int target = this.skillRequirements[n] & 0xFF;
        if (kind == 1) {
            if (this.skillLevels[target] > 0) {
                return null;
            }
            return sb.append("\u9700\u8981\u4e60\u5f97").append(skillNames[target]).toString();
        }
        if (kind == 2) {
            if (this.getItemCount((short) target) > 0) {
                return null;
            }
            return sb.append("\u9700\u8981\u901a\u8fc7\u5267\u60c5\u624d\u53ef\u4e60\u5f97").toString();
        }
        if (kind == 3) {
            return sb.append("\u9700\u8981\u901a\u8fc7\u5267\u60c5\u624d\u53ef\u4e60\u5f97").toString();
        }
        return null;
    }

    /**
     * For each learned skill, its value for the current level is written into every effect whose
     * bit is set in the mask. A later skill sharing a bit overwrites an earlier one.
     */
    private void applySkills() {
        this.clearSkillBonuses();
        final Item artifact = this.equipped[3];
        for (int length = this.skillLevels.length, i = 0; i < length; ++i) {
            final int n;
            if ((n = this.skillLevels[i] - 1) >= 0) {
                final int mask = this.skillMasks[i];
                final int value = this.skillValue(i, n);
                for (int bit = 0; bit < 16; ++bit) {
                    if ((mask >> bit & 1) != 1) {
                        continue;
                    }
                    switch (bit) {
                        case 0:
                            this.comboAttackPct = value;
                            break;
                        case 1:
                            this.critPct = value;
                            break;
                        case 2:
                            this.dodgePct = value;
                            break;
                        case 3:
                            this.powerBonus = value;
                            break;
                        case 4:
                            this.equipDefensePct = value;
                            break;
                        case 5:
                            GameState.setVariable("\u5fa1\u5251\u98de\u5929", 1);
                            break;
                        case 6:
                            this.plunderPct = value;
                            break;
                        // The move speed bonus applies only with treasure 120 equipped, and its
                        // stats are reverted and applied again around the change.
                        case 8:
                            if (this.equipped[2] != null && this.equipped[2].getId() == 120) {
                                this.equipped[2].revertStats();
                                this.moveSpeedBonus = value;
                                this.equipped[2].applyStatDeltas();
                                GameState.screen.restartPanelAnimation();
                                break;
                            }
                            this.moveSpeedBonus = 0;
                            break;
                        case 9:
                        case 10:
                        case 11:
                            if (this.hitAura != null) {
                                this.hitAura.chance = value;
                            }
                            break;
                        case 12:
                            this.qiCostCut = value;
                            break;
                        case 13:
                            if (artifact != null && artifact.getId() == 142) {
                                this.ultimateAttackPct = value;
                            }
                            break;
                        case 14:
                            if (artifact != null && artifact.getId() == 153) {
                                this.ultimateAttackPct = value;
                            }
                            break;
                        case 15:
                            if (artifact != null && artifact.getId() == 164) {
                                this.ultimateAttackPct = value;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Price of the next level: 200 plus 500 per level held, so level 2 costs 1200.
     */
    public final int skillCost(final int n) {
        return this.skillLevels[n] * 500 + 200;
    }

    public final void payForSkill(final int n) {
        this.money -= this.skillCost(n);
    }

    private void saveSkills(final DataOutputStream dataOutputStream) throws Exception {
        for (int length = this.skillLevels.length, i = 0; i < length; ++i) {
            dataOutputStream.writeShort(this.skillLevels[i]);
        }
    }

    private void loadSkills(final DataInputStream dataInputStream) throws Exception {
        for (int length = this.skillLevels.length, i = 0; i < length; ++i) {
            this.skillLevels[i] = dataInputStream.readShort();
        }
    }

    /**
     * An unlearned skill shows its level 1 text. For skill 1 at level 3 the index is 5 + 2 = 7.
     */
    public final String skillDescription(final int n) {
        int offset = 0;
        int levelIndex;
        if ((levelIndex = this.skillLevels[n]) > 0) {
            levelIndex--;
        }
        for (int i = 0; i < n; i++) {
            offset += this.skillMaxLevels[i];
        }
        return Hero.skillDescriptions[offset + levelIndex];
    }

    /**
     * Worked example: skill 5 at levelIndex 2 reads skillValues[21+2], which is 100.
     */
    private int skillValue(final int skill, final int levelIndex) {
        int offset = 0;
        for (int i = 0; i < skill; ++i) {
            offset += this.skillMaxLevels[i];
        }
        return this.skillValues[offset + levelIndex];
    }
}
