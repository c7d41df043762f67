/*
 * Tracks achievement progress and personal records in a lazily created singleton. checkUnlocks
 * compares the player level and named GameState counters against per-tier goal tables. For each
 * newly met achievement it stamps MainCanvas.lastUpdateTime, grants the reward through
 * applyReward, adds its points to score and sets its bit in unlockBits. The kill-time and
 * high-water setters keep best records, and getStatusTexts formats them for display. save and load
 * use one fixed binary layout, so their field order must stay in step, and achievement ids index
 * the parallel message, description, reward and point arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ProgressData {

    /**
     * Built by the first getInstance call and then shared for the rest of the program.
     */
    private static ProgressData instance;

    /**
     * Buffer of nine display strings that every getStatusTexts call refills, so all callers hold
     * the same array.
     */
    private String[] statusTexts;

    public int maxDamage;

    public int maxMoney;

    public int maxLevel;

    /**
     * Fastest kill time per boss in seconds, as formatTime reads it; 0 means no record yet, and
     * recordKillTime keeps the smallest nonzero value.
     */
    public int iceDragonTime;

    public int stoneGiantTime;

    public int flowerDemonTime;

    public int greenToadTime;

    public int demonImmortalTime;

    /**
     * Maps counter name strings to Integer values; save refreshes it from GameState before
     * writing, and load refills it from the stream.
     */
    public Hashtable counterValues;

    /**
     * Names of GameState counters; the tier name-index tables point into this array to choose the
     * counter an achievement watches, and save snapshots every entry.
     */
    private String[] counterNames = new String[]{
        "升级",
        "开宝箱",
        "获得飞剑",
        "获得甲",
        "买钱",
        "当前金钱",
        "开锁",
        "支线任务",
        "杀死冰龙",
        "杀死荒石巨人",
        "杀死大花妖",
        "杀死青蟾",
        "杀死妖仙",
        "杀死蝎子",
        "杀死雪女",
        "杀死幽灵哨兵",
        "杀死敌人",
        "复活一次",
        "即时存档",
        "强化装备",
        "使用强化石",
        "使用补气石",
        "究极补气石",
        "回复药",
        "学技能",
        "发必杀技",
        "发终结技"
    };

    /**
     * Unlock timestamp per achievement id, 0 until unlocked; getSortedIds orders by it.
     */
    private long[] achieveTimes;

    public int score;

    /**
     * Bit n is set when achievement n is completed during the latest checkUnlocks call; the ids
     * used stay below 64, so 1L << id fits in the long.
     */
    public long unlockBits;

    public String[] achievementMessages = new String[]{
        "升级了！",
        "升级了！(10级)",
        "升级了！(20级)",
        "升级了！(30级)",
        "升级了！(40级)",
        "升级了！(50级)",
        "升级了！(60级)",
        "升级了！(70级)",
        "升级了！(80级)",
        "升级了！(90级)",
        "练级真人",
        "发现宝物",
        "一大堆宝物",
        "宝箱猎人",
        "谁也不许跟我抢",
        "一个也不能少",
        "少一个也不行",
        "这就对了",
        "金山银山",
        "富可敌国",
        "入门了",
        "接着锁啊",
        "支线完成",
        "无尽的任务",
        "冰龙必须死",
        "荒石巨人必须死",
        "大花妖必须死",
        "青蟾必须死",
        "妖仙必须死",
        "一堆蝎子壳",
        "这不是我本意",
        "魂归极乐",
        "悍匪一个",
        "别这么凶巴巴的",
        "原地满血复活",
        "四海皆我家",
        "更高、更强",
        "永不满足",
        "灵气充足",
        "最佳状态",
        "药不能停",
        "完美了",
        "一劳永逸",
        "终结者"
    };

    public String[] achievementDescriptions = new String[]{
        "等级达到2级。",
        "等级达到10级。",
        "等级达到20级。",
        "等级达到30级。",
        "等级达到40级。",
        "等级达到50级。",
        "等级达到60级。",
        "等级达到70级。",
        "等级达到80级。",
        "等级达到90级。",
        "等级达到100级。",
        "第一次打开宝箱。",
        "打开15个宝箱。",
        "打开50个宝箱。",
        "打开100个宝箱。",
        "获得所有的飞剑",
        "获得所有的仙甲",
        "第一次购买金钱",
        "财富达到10万",
        "财富达到50万",
        "第一次开锁",
        "打开15个上锁宝箱",
        "第一个支线",
        "完成10个支线任务",
        "杀死冰龙。",
        "杀死荒石巨人。",
        "杀死大花妖。",
        "杀死青蟾。",
        "杀死妖仙。",
        "杀死50个蝎子",
        "杀死50个雪女",
        "杀死50个幽灵哨兵",
        "杀死500个敌人",
        "杀死1000个敌人",
        "在游戏中复活一次。",
        "开启即时存档",
        "第一次强化装备",
        "使用100个强化石",
        "第一次使用补气石",
        "为所有法宝购买究极补气石",
        "使用50个回血药",
        "所有技能全部学完。",
        "发100个必杀技",
        "发200个终结技"
    };

    public String[] rewardTexts = new String[]{
        "",
        "",
        "",
        "",
        "10000金",
        "",
        "",
        "",
        "",
        "",
        "20000金",
        "",
        "",
        "",
        "10000金",
        "炙殇浊湮剑",
        "萎靡玄天甲",
        "",
        "",
        "",
        "",
        "",
        "",
        "10000金",
        "1个技能点",
        "1个技能点",
        "1个技能点",
        "1个技能点",
        "1个技能点",
        "",
        "",
        "",
        "力量灵石*10、守护灵石*10",
        "攻击力+100、防御+50",
        "",
        "",
        "",
        "强化神石*10",
        "",
        "20000金",
        "",
        "暴击+5%、闪避+5%",
        "神水*10",
        "20000金"
    };

    /**
     * Points added to score when the achievement with the same index unlocks; for example, id 10
     * adds 150.
     */
    public short[] pointValues = new short[]{
        10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 150, 10, 15, 50,
        100, 100, 100, 50, 100, 150, 20, 100, 15, 100, 25, 50,
        75, 100, 150, 25, 25, 25, 80, 150, 50, 50, 10, 100, 10,
        100, 50, 100, 150, 150
    };

    /**
     * Completion flags by achievement id, sized 64 like achieveTimes so that save and load can
     * walk both arrays in lockstep.
     */
    public boolean[] completed = new boolean[64];

    /**
     * Level achievements: tier1Ids[i] completes once the player's level reaches
     * tier1Thresholds[i], so id 0 needs level 2 and id 10 needs level 100.
     */
    public int[] tier1Ids = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    private short[] tier1Thresholds = new short[]{
        2, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100
    };

    /**
     * Counter achievements with three parallel tables: tier2Ids[i] completes when counter
     * counterNames[tier2NameIdx[i]] reaches tier2Goals[i]. For example, id 12 needs
     * counterNames[1] at 15.
     */
    public int[] tier2Ids = new int[]{
        11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21
    };

    private int[] tier2Goals = new int[]{
        1, 15, 50, 100, 8, 6, 1, 100000, 500000, 1, 15
    };

    private int[] tier2NameIdx = new int[]{
        1, 1, 1, 1, 2, 3, 4, 5, 5, 6, 6
    };

    /**
     * Parallel to tier3Goals and tier3NameIdx in the same way; ids 32 and 33 both watch
     * counterNames[16], at goals 500 and 1000.
     */
    public int[] tier3Ids = new int[]{
        22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33
    };

    private int[] tier3Goals = new int[]{
        1, 10, 1, 1, 1, 1, 2, 50, 50, 50, 500, 1000
    };

    private int[] tier3NameIdx = new int[]{
        7, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 16
    };

    /**
     * Parallel to tier4Goals and tier4NameIdx, but the ids skip values, so position and id differ;
     * position 2 is id 37, with goal 100 on counterNames[20].
     */
    public int[] tier4Ids = new int[]{34, 36, 37, 40, 41, 42, 43};

    private int[] tier4Goals = new int[]{
        1, 1, 100, 50, 52, 100, 200
    };

    private int[] tier4NameIdx = new int[]{
        17, 19, 20, 23, 24, 25, 26
    };

    private ProgressData() {
        statusTexts = new String[9];
        counterValues = new Hashtable();
        achieveTimes = new long[64];
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static ProgressData getInstance() {
        if (instance == null) {
            instance = new ProgressData();
        }
        return instance;
    }

    /**
     * Refills the shared buffer with the record values as decimal strings and the kill count read
     * live from GameState. Each boss slot then gets a fixed placeholder when its time is 0, and
     * formatTime output otherwise.
     */
    public final String[] getStatusTexts() {
        statusTexts[0] = maxDamage + "";
        statusTexts[1] = maxMoney + "";
        statusTexts[2] = maxLevel + "";
        statusTexts[3] = GameState.getVariable("杀死敌人") + "";
        statusTexts[4] = iceDragonTime == 0
            ? "无"
            : formatTime(iceDragonTime);
        statusTexts[5] = stoneGiantTime == 0
            ? "无"
            : formatTime(stoneGiantTime);
        statusTexts[6] = flowerDemonTime == 0
            ? "无"
            : formatTime(flowerDemonTime);
        statusTexts[7] = greenToadTime == 0
            ? "无"
            : formatTime(greenToadTime);
        statusTexts[8] = demonImmortalTime == 0
            ? "无"
            : formatTime(demonImmortalTime);
        return statusTexts;
    }

    /**
     * Shows seconds alone below a minute, otherwise minutes plus leftover seconds with no zero
     * padding: 45 gives 45s, 125 gives 2m5s and 60 gives 1m0s.
     */
    private static String formatTime(int time) {
        if (time < 60) {
            return time + "s";
        }
        return time / 60 + "m" + (time % 60) + "s";
    }

    /**
     * Stores the time for the matching boss kind when there is no record yet (0) or the time is
     * not larger than the stored one. With 90 stored, 75 replaces it and 120 leaves 90; kinds not
     * listed are ignored.
     */
    public final void recordKillTime(Monster monster, int time) {
        switch (monster.species.kind) {
            case 63:
                if (demonImmortalTime != 0 && demonImmortalTime < time) {
                    break;
                }
                demonImmortalTime = time;
                break;
            case 96:
                if (iceDragonTime != 0 && iceDragonTime < time) {
                    break;
                }
                iceDragonTime = time;
                break;
            case 99:
                if (stoneGiantTime != 0 && stoneGiantTime < time) {
                    break;
                }
                stoneGiantTime = time;
                break;
            case 107:
                if (flowerDemonTime != 0 && flowerDemonTime < time) {
                    break;
                }
                flowerDemonTime = time;
                break;
            case 108:
                if (greenToadTime != 0 && greenToadTime < time) {
                    break;
                }
                greenToadTime = time;
                break;
        }
    }

    /**
     * High-water mark: the record only rises, and an equal value simply rewrites the same number.
     */
    public final void setMaxDamage(int value) {
        if (maxDamage > value) {
            return;
        }
        maxDamage = value;
    }

    /**
     * Same high-water rule as setMaxDamage, applied to the level record.
     */
    public final void setMaxLevel(int value) {
        if (maxLevel > value) {
            return;
        }
        maxLevel = value;
    }

    /**
     * Keeps counter counterNames[5] equal to maxMoney by resetting it first if it has drifted,
     * then raising both to value when value is not lower. With record 5000, counter 3000 and value
     * 4000, both end at 5000; value 8000 sets both to 8000. Tier-2 ids 18 and 19 test this counter
     * against 100000 and 500000.
     */
    public final void setMaxMoney(int value) {
        if (GameState.getVariable("当前金钱") != maxMoney) {
            GameState.setVariable("当前金钱", maxMoney);
        }
        if (maxMoney > value) {
            return;
        }
        maxMoney = value;
        GameState.setVariable("当前金钱", value);
    }

    /**
     * Writes, in order: an (unlock time, completed) pair per slot, score, the three records, the
     * five boss times, a short entry count, then a UTF name and int for each positive counter.
     * load reads this same order, so any change here must be mirrored there. Any exception is
     * swallowed and leaves a partly written stream.
     */
    public final void save(DataOutputStream out) {
        try {
            int length = achieveTimes.length;
            for (int i = 0; i < length; i++) {
                out.writeLong(achieveTimes[i]);
                out.writeBoolean(completed[i]);
            }

            out.writeInt(score);
            out.writeInt(maxDamage);
            out.writeInt(maxMoney);
            out.writeInt(maxLevel);
            out.writeInt(iceDragonTime);
            out.writeInt(stoneGiantTime);
            out.writeInt(flowerDemonTime);
            out.writeInt(greenToadTime);
            out.writeInt(demonImmortalTime);

            // Refreshes the map from GameState first, so the saved counters match current play.
            int usedCount = 0;
            length = counterNames.length;
            for (int i = 0; i < length; i++) {
                String name = counterNames[i];
                int value = GameState.getVariable(name);
                counterValues.put(name, new Integer(value));
            }

            // A first pass counts the positive values so the count written ahead of the entries
            // matches the second pass, which applies the same v > 0 filter over the unchanged
            // table.
            Enumeration vals = counterValues.elements();
            while (vals.hasMoreElements()) {
                int v = ((Integer) vals.nextElement()).intValue();
                if (v > 0) {
                    usedCount++;
                }
            }

            out.writeShort(usedCount);

            Enumeration keys = counterValues.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                int v = ((Integer) counterValues.get(key)).intValue();
                if (v > 0) {
                    out.writeUTF(key);
                    out.writeInt(v);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the fields in exactly save's order; restored counters go into counterValues only. An
     * exception, such as a stream that ends early, is swallowed, leaving the fields already read
     * updated and the rest as they were.
     */
    public final void load(DataInputStream in) {
        try {
            int length = achieveTimes.length;
            for (int i = 0; i < length; i++) {
                achieveTimes[i] = in.readLong();
                completed[i] = in.readBoolean();
            }

            score = in.readInt();
            maxDamage = in.readInt();
            maxMoney = in.readInt();
            maxLevel = in.readInt();
            iceDragonTime = in.readInt();
            stoneGiantTime = in.readInt();
            flowerDemonTime = in.readInt();
            greenToadTime = in.readInt();
            demonImmortalTime = in.readInt();

            short entryCount = in.readShort();
            for (int i = 0; i < entryCount; i++) {
                String key = in.readUTF();
                int val = in.readInt();
                counterValues.put(key, new Integer(val));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins the description, any progress from appendGoal and, when rewardTexts has a non-empty
     * entry, a reward part, with '&' between parts. For id 13 not yet done, this gives the
     * description, then &(n/50) with n read from counterNames[1], and no reward part, since that
     * entry is empty.
     */
    public final char[] getRewardText(int achievementId) {
        StringBuffer buf = new StringBuffer();
        buf.append(achievementDescriptions[achievementId]);
        appendGoal(buf, achievementId);
        if (rewardTexts[achievementId].length() > 0) {
            buf.append("&奖励：").append(rewardTexts[achievementId]);
        }
        return buf.toString().toCharArray();
    }

    /**
     * Chooses the tier by id range, since tiers 1 to 3 hold consecutive ids: below 11 is
     * level-based and shows nothing, below 22 is tier 2, below 34 is tier 3, and anything higher
     * is tier 4. Progress as (current/goal) appears only for goals above 2 that are not yet
     * completed. An id absent from tier4Ids resolves to position 0, whose goal of 1 adds nothing.
     */
    private void appendGoal(StringBuffer buf, int achievementId) {
        int aid = achievementId;
        if (aid < tier1Ids.length) {
            return;
        } else if (aid < tier1Ids.length + tier2Ids.length) {
            int idx = indexOf(aid, tier2Ids);
            if (tier2Goals[idx] > 2 && !completed[aid]) {
                buf.append("&").append("(")
                    .append(GameState.getVariable(counterNames[tier2NameIdx[idx]]))
                    .append("/").append(tier2Goals[idx]).append(")");
            }
            return;
        } else if (achievementId < tier1Ids.length + tier2Ids.length
            + tier3Ids.length) {
            int idx = indexOf(aid, tier3Ids);
            if (tier3Goals[idx] > 2 && !completed[aid]) {
                buf.append("&").append("(")
                    .append(
                        GameState.getVariable(
                            counterNames[tier3NameIdx[idx]])).append(
                    "/").append(tier3Goals[idx]).append(")");
            }
            return;
        } else {
            int idx = indexOf(aid, tier4Ids);
            if (tier4Goals[idx] > 2 && !completed[aid]) {
                buf.append("&").append("(")
                    .append(
                        GameState.getVariable(
                            counterNames[tier4NameIdx[idx]])).append(
                    "/").append(tier4Goals[idx]).append(")");
            }
        }
    }

    /**
     * Linear search for the position of achievementId in ids; returns 0 when it is absent.
     */
    private static int indexOf(int achievementId, int[] ids) {
        int length = ids.length;
        for (int i = 0; i < length; i++) {
            if (achievementId == ids[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clears records, completion, times and counterValues for a new game; unlockBits is not
     * touched here, because checkUnlocks zeroes it at the start of every call.
     */
    public final void reset() {
        completed = new boolean[64];
        achieveTimes = new long[64];
        score = 0;
        maxDamage = 0;
        maxLevel = 0;
        maxMoney = 0;
        iceDragonTime = 0;
        stoneGiantTime = 0;
        flowerDemonTime = 0;
        greenToadTime = 0;
        demonImmortalTime = 0;
        counterValues.clear();
    }

    /**
     * Copies the id list for category 0 to 3 and orders it by unlock time, latest first, so
     * never-unlocked ids (time 0) sink to the end. category must be 0 to 3, or arr stays null.
     */
    public final int[] getSortedIds(int category) {
        int[] arr = null;
        int i;

        if (category == 0) {
            arr = new int[tier1Ids.length];
            System.arraycopy(tier1Ids, 0, arr, 0, arr.length);
        }

        if (category == 1) {
            arr = new int[tier2Ids.length];
            System.arraycopy(tier2Ids, 0, arr, 0, arr.length);
        }

        if (category == 2) {
            arr = new int[tier3Ids.length];
            System.arraycopy(tier3Ids, 0, arr, 0, arr.length);
        }

        if (category == 3) {
            arr = new int[tier4Ids.length];
            System.arraycopy(tier4Ids, 0, arr, 0, arr.length);
        }

        // Sort by unlock time, most recent first
        int length = arr.length;
        // Exchange sort: each position j receives the largest remaining time. The XOR swap works
        // because i is always greater than j, so the two slots never coincide.
        for (int j = 0; j < length; j++) {
            for (i = j + 1; i < length; i++) {
                if (achieveTimes[arr[j]] < achieveTimes[arr[i]]) {
                    arr[j] ^= arr[i];
                    arr[i] ^= arr[j];
                    arr[j] ^= arr[i];
                }
            }
        }

        return arr;
    }

    /**
     * Completes every uncompleted level achievement whose threshold the current level meets, with
     * the same bookkeeping as unlockTier; the completed flag stops a second grant on later calls.
     */
    private void unlockTier1() {
        int len = tier1Ids.length;
        for (int i = 0; i < len; i++) {
            if (!completed[tier1Ids[i]]) {
                if (GameState.player.level >= tier1Thresholds[i]) {
                    achieveTimes[tier1Ids[i]] = MainCanvas.lastUpdateTime;
                    completed[tier1Ids[i]] = true;
                    applyReward(tier1Ids[i]);
                    unlockBits |= 1L << tier1Ids[i];
                    score += pointValues[tier1Ids[i]];
                }
            }
        }
    }

    /**
     * Shared counter check for tiers 2 to 4. For each newly met goal it stamps the time, marks the
     * achievement completed, grants the reward, sets its bit and adds its points. The completed
     * test keeps rewards and points from being granted twice.
     */
    private void unlockTier(int[] ids, int[] nameIdx, int[] goals) {
        int length = ids.length;
        for (int i = 0; i < length; i++) {
            if (!completed[ids[i]]
                && GameState.getVariable(counterNames[nameIdx[i]])
                    >= goals[i]) {
                achieveTimes[ids[i]] = MainCanvas.lastUpdateTime;
                completed[ids[i]] = true;
                applyReward(ids[i]);
                unlockBits |= 1L << ids[i];
                score += pointValues[ids[i]];
            }
        }
    }

    /**
     * Zeroes unlockBits first, so afterwards it holds only the achievements completed during this
     * call.
     */
    public final void checkUnlocks() {
        unlockBits = 0L;
        unlockTier1();
        unlockTier(tier2Ids, tier2NameIdx, tier2Goals);
        unlockTier(tier3Ids, tier3NameIdx, tier3Goals);
        unlockTier(tier4Ids, tier4NameIdx, tier4Goals);
    }

    /**
     * Grants the in-game reward for an achievement id; ids without a case, as well as 19 and 21,
     * grant nothing. Money is added straight to the player, ids 24 to 28 add one skill point each,
     * and id 32 applies the effects of two item types ten times each rather than adding items.
     */
    private static void applyReward(int achievementId) {
        switch (achievementId) {
            case 4:
            case 14:
            case 23:
                GameState.player.money += 10000;
                break;
            case 10:
            case 39:
            case 43:
                GameState.player.money += 20000;
                break;
            case 15:
                GameState.player.obtainItem((short) 9);
                break;
            case 16:
                GameState.player.obtainItem((short) 16);
                break;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                GameState.player.skillPoints++;
                break;
            case 32:
                Item attackStone = new Item((short) 32);
                Item defenseStone = new Item((short) 33);
                for (int i = 0; i < 10; i++) {
                    attackStone.applyEffects();
                    defenseStone.applyEffects();
                }
                break;
            case 33:
                GameState.player.attack += 100;
                GameState.player.defense += 50;
                break;
            case 37:
                GameState.player.addItems((short) 81, 10);
                break;
            case 41:
                GameState.player.critRate += 5;
                GameState.player.dodgeRate += 5;
                break;
            case 42:
                GameState.player.addItems((short) 127, 10);
                break;
            case 19:
            case 21:
                // no reward
                break;
        }
    }
}
