/*
 * Runs an in-game shop whose purchases are paid for by sending SMS messages through
 * GameState.costManager, and grants the bought rewards once a send succeeds. loadResources must
 * run first: it reads labels and images, the SMS table from /sms.fs, the saved purchase flags and
 * the per-entry send counters from record stores. A menu row or a direct enterMenu call picks a
 * menu kind, which maps to an SMS table entry (currentSms) that selectItem opens as the cost
 * screen. From there the key handlers lead through the ask-send prompt to sendSms. The
 * CostListener callbacks remindProcess and remindResult then update and save the counters, apply
 * the reward and save the flags. A set of boolean flags decides which layers paint and which
 * handler receives keys.
 */
package unnamed;

import cost.CostListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Implements CostListener so the cost manager can call back into remindProcess, remindResult and
 * changeSmsData while a send is running.
 */
public final class SmsShopScreen implements CostListener {

    /**
     * Screen flags: handleKey checks costInProgress, remindActive, textOpen, costOpen, confirmOpen
     * and menuOpen in that order, so the first set flag takes the key, while paint draws every
     * open layer on top of the earlier ones.
     */
    public boolean menuOpen;
    public boolean costOpen;
    public boolean textOpen;
    public int blockedLevelUps;
    /**
     * Height in pixels of the details box drawn under the two choice rows in choice mode.
     */
    public int listHeight = 110;
    /**
     * Lines per page for left and right paging in handleScrollKey: with a font height of 20, (110
     * - 10) / 20 gives 5. It reads BitmapFont.font during construction, so that font must already
     * exist.
     */
    public int linesPerPage = (listHeight - 10) / BitmapFont.font.getHeight();
    /**
     * Line offset of whatever text is on screen, shared by every text layer; each path that opens
     * a new text resets it to 0.
     */
    public int scrollIndex;
    /**
     * Script held while the shop is up; handleResult(0, 0, null) on it lets it continue when the
     * text or cost screen closes.
     */
    public ScriptRunner waitingScript;
    public char[][] menuLabels;
    public int selectedIndex;
    /**
     * Maps a menu row to the kind passed to enterMenu. Kind 3 has no row and is only reached by
     * calling enterMenu(3) directly. Row 0 is handled by activateItem before this table is read.
     */
    public int[] menuActions = {0, 1, 2, 4, 5, 6, 7, 8};
    /**
     * Must equal menuActions.length; loadResources sets both to 7 in scene 2.
     */
    public int menuCount = 8;
    public char[] okLabel;
    public char[] cancelLabel;
    public char[] sendLeftLabel;
    public char[] sendRightLabel;
    public char[] confirmLeftLabel;
    public char[] confirmRightLabel;
    public char[] bodyText;
    public char[] messageText;
    public BitmapFont textRenderer;
    /**
     * Number of entries read from /sms.fs; smsTexts, smsIndexMap and smsSentCounts have one slot
     * per entry.
     */
    public int smsCount;
    public char[][] smsTexts;
    /**
     * Per entry, the slot in the channel tables below, with bit 16 set when the entry has a second
     * channel.
     */
    public int[] smsIndexMap;
    public int smsChannel;
    /**
     * Channel tables (address, code, limit, unit cost), indexed by slot rather than by entry.
     */
    public char[][] smsAddresses;
    public char[][] smsCodes;
    public int[] smsLimits;
    public int[] smsUnitCosts;
    /**
     * Per entry, cost units sent so far toward that entry's limit times unit cost;
     * accumulateSmsCount wraps it back to 0.
     */
    public int[] smsSentCounts;
    /**
     * Running total of cost units over all entries; it is never wrapped and is saved with the
     * counters.
     */
    public int totalSent;
    /**
     * Entry index of the purchase being offered; choice mode can move it off the value enterMenu
     * set.
     */
    public int currentSms;
    /**
     * Purchase flags are static, so they hold across instances; saveProgress and parseProgress
     * keep them in one fixed order.
     */
    public static boolean doubleExpBought;
    public static boolean itemTwoBought;
    public static boolean itemThreeBought;
    public static boolean itemFourBought;
    public static boolean itemFiveBought;
    public static boolean itemSixBought;
    public static boolean sealUnlocked;
    public static boolean levelCapRemoved;
    public static boolean fullStoryUnlocked;
    /**
     * Id of the record in "fishflyarpg4" that holds the flags; -1 until loadProgress finds one or
     * saveProgress adds one.
     */
    public int recordId = -1;
    /**
     * True while a send is pending: handleKey ignores every key and paint shows the sending box.
     */
    public boolean costInProgress;
    public char[] sendingLabel;
    /**
     * Runs 0, 1, 2 and back to 0, one step per paint, setting how many trailing characters of
     * sendingLabel are shown.
     */
    public int blinkFrame = 0;
    public boolean remindActive;
    public char[] sentText;
    public char[] replyText;
    public char[] askSendLabel;
    public char[] yesLabel;
    public char[] noLabel;
    public boolean confirmOpen;
    /**
     * Count of level packages bought; enterMenu and applyReward both use it to pick the package
     * size, and it is saved as a short.
     */
    public static int upgradeLevel;
    /**
     * When true, the cost screen shows two selectable options (kinds 1 and 3) with a details box
     * for the highlighted one.
     */
    public boolean choiceMode;
    public char[][] choiceTexts;
    public char[][] choiceDetails;
    /**
     * Colour step 0 to 5 for the highlighted menu row, advanced once per paintMenu call.
     */
    public int highlightPhase;
    public int choiceIndex;
    /**
     * Pool that kind 2 draws its random bonus items from.
     */
    public final short[] shopItemIds = {
            34, 35, 36, 38
    };
    public boolean askSendOpen;
    /**
     * Kind passed to enterMenu; applyReward, refreshChoice and the close and failure paths branch
     * on it.
     */
    public int menuKind;
    public Image cornerImage;
    public Image titleImage;
    public Image backgroundTile;
    public Image cursorImage;
    /**
     * remindIndex, remindMessage and stepOverride are set only through changeSmsData. remindIndex
     * adds to the message count in sendSms. remindMessage is the text shown after flashSmsData. A
     * nonzero stepOverride replaces the unit cost per message.
     */
    private int remindIndex;
    private String remindMessage;
    private int stepOverride;

    /**
     * Zeroes Item's stone purchase counters; openItemShop reads the first two, so after a reset it
     * lists three each of items 21 and 30 again.
     */
    public static void resetProgress() {
        Item.lifeStonesBought = 0;
        Item.qiStonesBought = 0;
        Item.attackStonesBought = 0;
        Item.defenseStonesBought = 0;
    }

    /**
     * Each kind stores itself in menuKind, sets currentSms to its table entry and opens the cost
     * screen through selectItem. Kinds 1 and 3 first build two choice rows, and kinds 0 and 2 may
     * return without opening anything.
     */
    public final void enterMenu(int kind) {
        menuKind = kind;
        choiceMode = false;
        // Refreshes the cost manager's SMS data before any entry is shown.
        GameState.costManager.initSmsData();
        // String 113 names the game variable that marks the story as unlocked; kinds 0 and 9 to 13
        // increment it.
        String fullStoryLabel = new String(StringTable.getInstance().getChars((short) 113));
        switch (kind) {
            case 0:
                // Already unlocked, so nothing is sold. The variable is bumped and a paused
                // waiting script resumes; otherwise the switch breaks out and no screen opens.
                if (fullStoryUnlocked) {
                    GameState.addVariable(fullStoryLabel, 1);
                    if (waitingScript != null && waitingScript.paused) {
                        waitingScript.handleResult(0, 0, null);
                        return;
                    }
                    break;
                }
                currentSms = 0;
                selectItem(currentSms);
                return;
            // Two money offers backed by entries 2 and 3. currentSms is set to 1 here, but
            // selectItem in choice mode calls refreshChoice, which moves it to 2 for choice 0. The
            // body text therefore comes from entry 1 while the send uses entry 2.
            case 1:
                choiceIndex = 0;
                currentSms = 1;
                choiceTexts = new char[2][];
                choiceTexts[0] = "2元获得 3万金钱".toCharArray();
                choiceTexts[1] = "4元获得10万金钱".toCharArray();
                choiceDetails = new char[2][];
                choiceDetails[0] = new String(smsTexts[2]).toCharArray();
                choiceDetails[1] = new String(smsTexts[3]).toCharArray();
                choiceMode = true;
                selectItem(currentSms);
                return;
            case 2:
                // Package size follows upgradeLevel (0 gives 2, 1 gives 4, later 6), the same
                // sizes applyReward grants after it increments upgradeLevel.
                int levelGain = 6;
                if (upgradeLevel == 0) {
                    levelGain = 2;
                } else if (upgradeLevel == 1) {
                    levelGain = 4;
                }
                if (!levelCapRemoved) {
                    int currentLevel = GameState.player.level;
                    // With the level cap still on, a purchase that would pass level 40 asks
                    // question 13 instead. For example, level 39 with upgradeLevel 0 gives 39 + 2
                    // = 41, so the dialog opens and no cost screen is shown.
                    if (currentLevel + levelGain > 40) {
                        GameState.screen.dialogBox.questionId = 13;
                        GameState.screen.dialogBox.showConfirm(
                                "当前等级加上购买的等级将会超过等级上限，是否购买提升等级上限？"
                                        .toCharArray());
                        return;
                    }
                }
                currentSms = 4;
                selectItem(currentSms);
                return;
            case 3:
                choiceIndex = 0;
                currentSms = 5;
                choiceTexts = new char[2][];
                // Labels must match applyReward case 3, which grants the three levels under the
                // same test: cap removed, or level + 3 at most 40.
                if (levelCapRemoved) {
                    choiceTexts[0] = "连升 3级，并赠送1个神水".toCharArray();
                    choiceTexts[1] = "连升 3级，并赠送10000金".toCharArray();
                } else {
                    int currentLevel = GameState.player.level;
                    if (currentLevel + 3 > 40) {
                        choiceTexts[0] = "原地复活，并赠送1个神水".toCharArray();
                        choiceTexts[1] = "原地复活，并赠送10000金".toCharArray();
                    } else {
                        choiceTexts[0] = "连升 3级，并赠送1个神水".toCharArray();
                        choiceTexts[1] = "连升 3级，并赠送10000金".toCharArray();
                    }
                }
                choiceMode = true;
                choiceDetails = new char[2][];
                // Both options share entry 6's text, and refreshChoice sets currentSms to 6 for
                // either choice, so the two differ only in the reward.
                choiceDetails[0] = new String(smsTexts[6]).toCharArray();
                choiceDetails[1] = choiceDetails[0];
                selectItem(currentSms);
                return;
            // Kinds 4 to 13 each map to entry kind + 3 with no extra setup.
            case 4:
                currentSms = 7;
                selectItem(currentSms);
                return;
            case 5:
                currentSms = 8;
                selectItem(currentSms);
                return;
            case 6:
                currentSms = 9;
                selectItem(currentSms);
                return;
            case 7:
                currentSms = 10;
                selectItem(currentSms);
                return;
            case 8:
                currentSms = 11;
                selectItem(currentSms);
                return;
            case 9:
                currentSms = 12;
                selectItem(currentSms);
                return;
            case 10:
                currentSms = 13;
                selectItem(currentSms);
                return;
            case 11:
                currentSms = 14;
                selectItem(currentSms);
                return;
            case 12:
                currentSms = 15;
                selectItem(currentSms);
                return;
            case 13:
                currentSms = 16;
                // Kind 13 falls into the empty default; any kind above 13 opens nothing.
                selectItem(currentSms);
            default:
        }

    }

    /**
     * Grants what menuKind bought; reached only from remindResult code 0, after the send has
     * succeeded.
     */
    private void applyReward() {
        Hero player = GameState.player;
        GameView view = GameState.screen;
        String fullStoryLabel = new String(StringTable.getInstance().getChars((short) 113));
        switch (menuKind) {
            case 0:
                GameState.addVariable(fullStoryLabel, 1);
                fullStoryUnlocked = true;
                player.money += 20000;
                int i = 0;
                int count = 2;
                while (i < count) {
                    // Items 32 and 33 are built and applied on the spot twice each rather than
                    // added to the inventory, which matches the dialog text saying they were used
                    // automatically.
                    new Item(
                            GameState.getItem((short) 32)).applyEffects();
                    new Item(
                            GameState.getItem((short) 33)).applyEffects();
                    ++i;
                }

                player.addItems((short) 19, 3);
                player.addItems((short) 81, 3);
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("开启全部剧情，获得20000金，2个力量灵石，2个守护灵石，3个真元仙丹，3个强化神石，力量灵石和守护灵石已经自动使用了");
                view.dialogBox.show(buffer.toString().toCharArray());
                return;
            case 1:
                if (choiceIndex == 0) {
                    player.money += 30000;
                    view.dialogBox.show("获得30000金".toCharArray());
                } else {
                    player.money += 100000;
                    view.dialogBox.show("获得100000金".toCharArray());
                }
                // Passes result 200 to the open panel, if there is one, after the money changes.
                if (GameState.screen.currentPanel != null) {
                    GameState.screen.currentPanel.handleResult(200, 0, null);
                }
                GameState.addVariable("买钱", 1);
                return;
            case 2:
                // Incremented before the switch, so the first purchase lands in case 1 (2 levels,
                // 3 stones, 2000), the second in case 2 (4, 4, 3000) and every later one in the
                // default (6, 5, 5000).
                ++upgradeLevel;
                int upgradeCount = 0;
                int coinAmount = 0;
                int levelGain = 0;
                switch (upgradeLevel) {
                    case 1:
                        upgradeCount = 3;
                        coinAmount = 2000;
                        levelGain = 2;
                        break;
                    case 2:
                        upgradeCount = 4;
                        coinAmount = 3000;
                        levelGain = 4;
                        break;
                    default:
                        levelGain = 6;
                        upgradeCount = 5;
                        coinAmount = 5000;
                }
                player.gainLevels(levelGain);
                player.recalculate();
                player.money += coinAmount;
                for (int k = 0; k < upgradeCount; ++k) {
                    // Each bonus item is picked independently from shopItemIds, so the same id can
                    // come up more than once.
                    int j = GameState.randomRange(0, shopItemIds.length - 1);
                    player.addItems(shopItemIds[j], 1);
                }

                StringBuffer bonusBuffer;
                (bonusBuffer = new StringBuffer()).append("连升");
                bonusBuffer.append(levelGain);
                bonusBuffer.append("级,");
                bonusBuffer.append("获得");
                bonusBuffer.append(upgradeCount);
                bonusBuffer.append("个强化石,");
                bonusBuffer.append(coinAmount);
                bonusBuffer.append("金");
                view.dialogBox.show(bonusBuffer.toString().toCharArray());
                return;
            case 3:
                StringBuffer levelBuffer = new StringBuffer();
                // Same test enterMenu case 3 used for the labels. When it fails, only the item or
                // money is given, along with the full life and invincibility below.
                if (levelCapRemoved || GameState.player.level + 3 <= 40) {
                    player.gainLevels(3);
                    player.recalculate();
                    levelBuffer.append("连升3级,");
                }
                if (choiceIndex == 0) {
                    levelBuffer.append("获得1个神水");
                    player.addItems((short) 127, 1);
                } else {
                    levelBuffer.append("获得10000金");
                    player.money += 10000;
                }
                player.life = player.maxLife;
                // Life is set to maximum and invincibility is set with 80 for every kind 3
                // purchase, whichever option was chosen.
                GameState.player.setInvincible(80);
                GameState.addVariable("复活一次", 1);
                view.dialogBox.show(levelBuffer.toString().toCharArray());
                return;
            case 4:
                // Sets only the flag and shows no dialog; activateItem row 3 refuses a second
                // purchase once this is true.
                doubleExpBought = true;
                return;
            case 5:
                sealUnlocked = true;
                showSealNotice();
                return;
            case 6:
                player.addItems((short) 127, 10);
                view.dialogBox.show("获得10个神水".toCharArray());
                return;
            case 7:
                player.addItems((short) 81, 5);
                view.dialogBox.show("获得5个强化神石".toCharArray());
                return;
            case 8:
                levelCapRemoved = true;
                player.money += 10000;
                view.dialogBox.show(
                        "现在已经没有等级限制了,并获得10000金钱".toCharArray());
                return;
            case 9:
                itemTwoBought = true;
                GameState.addVariable(fullStoryLabel, 1);
                return;
            case 10:
                itemThreeBought = true;
                GameState.addVariable(fullStoryLabel, 1);
                return;
            case 11:
                itemFourBought = true;
                GameState.addVariable(fullStoryLabel, 1);
                return;
            case 12:
                itemFiveBought = true;
                GameState.addVariable(fullStoryLabel, 1);
                return;
            case 13:
                itemSixBought = true;
                GameState.addVariable(fullStoryLabel, 1);
            default:
        }

    }

    /**
     * Sets the seal variable only when the seal is unlocked, so calling it again after loading
     * saved flags is harmless when the flag is false.
     */
    public static void showSealNotice() {
        if (sealUnlocked) {
            GameState.addVariable("开启仙锁决", 1);
        }

    }

    /**
     * Opens or creates "fishflyarpg4". An empty store leaves the static flags and recordId
     * untouched. Otherwise the first non-null record is parsed and its id kept so saveProgress
     * overwrites that record. Any exception is swallowed, leaving the flags as they were.
     */
    private void loadProgress() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("fishflyarpg4", true))
                            .getNumRecords()
                    == 0) {
                return;
            }
            RecordEnumeration
                    enumeration =
                    store.enumerateRecords(null, null, false);

            while (enumeration.hasNextElement()) {
                int nextRecordId = enumeration.nextRecordId();
                recordId = nextRecordId;
                byte[] record;
                if ((record = store.getRecord(nextRecordId)) != null) {
                    parseProgress(record);
                    break;
                }
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
        }

    }

    /**
     * Used while the confirm reply is shown: -7 continues the cost with true and shows the sending
     * box, -6 gives the cost up, and other keys do nothing.
     */
    private void handleConfirmKey(int key) {
        switch (key) {
            case -7:
                GameState.costManager.continueCost(true);
                costInProgress = true;
                return;
            case -6:
                GameState.costManager.giveUpCost();
            default:
        }
    }

    /**
     * Reads eight booleans, a short and one more boolean, 11 bytes in all, in exactly the order
     * saveProgress writes them; a shorter record throws an IOException to the caller.
     */
    private static void parseProgress(byte[] bytes) throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        DataInputStream dataStream = new DataInputStream(byteStream);
        doubleExpBought = dataStream.readBoolean();
        itemTwoBought = dataStream.readBoolean();
        itemThreeBought = dataStream.readBoolean();
        itemFourBought = dataStream.readBoolean();
        itemFiveBought = dataStream.readBoolean();
        itemSixBought = dataStream.readBoolean();
        fullStoryUnlocked = dataStream.readBoolean();
        levelCapRemoved = dataStream.readBoolean();
        upgradeLevel = dataStream.readShort();
        sealUnlocked = dataStream.readBoolean();
        dataStream.close();
        byteStream.close();
    }

    /**
     * Writes the flags in parseProgress order. On the first save the new record's id is kept in
     * recordId; later saves overwrite that record. Failures are swallowed.
     */
    public final void saveProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore("fishflyarpg4", true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            dataOut.writeBoolean(doubleExpBought);
            dataOut.writeBoolean(itemTwoBought);
            dataOut.writeBoolean(itemThreeBought);
            dataOut.writeBoolean(itemFourBought);
            dataOut.writeBoolean(itemFiveBought);
            dataOut.writeBoolean(itemSixBought);
            dataOut.writeBoolean(fullStoryUnlocked);
            dataOut.writeBoolean(levelCapRemoved);
            dataOut.writeShort(upgradeLevel);
            dataOut.writeBoolean(sealUnlocked);
            byte[] bytes = byteOut.toByteArray();
            if (recordId < 0) {
                recordId = store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(recordId, bytes, 0, bytes.length);
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
        }

    }

    /**
     * Adds one step (the unit cost, or stepOverride when nonzero) to the entry's counter, and
     * resets it to 0 once it reaches limit × unit cost. With unit cost 2 and limit 3, the counter
     * goes 2, 4, then 6, which resets to 0. totalSent keeps growing either way.
     */
    private void accumulateSmsCount(int i) {
        smsSentCounts[i] +=
                stepOverride == 0 ? getUnitCost(i) : stepOverride;
        if (smsSentCounts[i] >= getLimit(i) * getUnitCost(i)) {
            smsSentCounts[i] = 0;
        }

        totalSent += stepOverride == 0 ? getUnitCost(i) : stepOverride;
    }

    /**
     * Always writes record 1. In a new store the 2-byte placeholder is added first, and that first
     * added record gets id 1, so setRecord has a target. The layout is a short count, one short
     * per counter, then a short total; each value above 32767 reads back negative through
     * readShort.
     */
    private void saveSmsCounts() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("smsCount", true))
                    .getNumRecords() == 0) {
                byte[] initial = new byte[2];
                store.addRecord(initial, 0, initial.length);
            }

            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            dataOut.writeShort(smsSentCounts.length);
            int length = smsSentCounts.length;

            for (int index = 0; index < length; ++index) {
                dataOut.writeShort(smsSentCounts[index]);
            }

            dataOut.writeShort(totalSent);
            byte[] bytes = byteOut.toByteArray();
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception ignored) {
        }

    }

    /**
     * Reads the layout saveProgress' sibling saveSmsCounts writes and replaces smsSentCounts with
     * an array sized by the saved count. That count may differ from smsCount. An empty store keeps
     * the zeroed array from loadSmsTable, and any exception leaves whatever was assigned so far.
     */
    private void loadSmsCounts() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("smsCount", true))
                    .getNumRecords() == 0) {
                return;
            }

            byte[] record = store.getRecord(1);
            DataInputStream dataIn =
                    new DataInputStream(new ByteArrayInputStream(record));
            smsSentCounts = new int[dataIn.readShort()];
            int length = smsSentCounts.length;

            for (int index = 0; index < length; ++index) {
                smsSentCounts[index] = dataIn.readShort();
            }

            totalSent = dataIn.readShort();
            store.closeRecordStore();
        } catch (Exception ignored) {
        }

    }

    /**
     * Order matters: loadSmsTable allocates a zeroed smsSentCounts that loadSmsCounts then
     * replaces with saved values, and loadProgress must run before the scene 2 override so that
     * override wins.
     */
    public final void loadResources() {
        StringTable texts = StringTable.getInstance();
        menuLabels = new char[menuCount][];

        // Rows 1 to menuCount - 1 take strings 85 upward (row 1 gets 85, row 7 gets 91); row 0
        // takes string 94.
        for (int i = 1; i < menuCount; ++i) {
            menuLabels[i] =
                    texts.getChars((short) (84 + i));
        }

        menuLabels[0] = texts.getChars((short) 94);
        okLabel = texts.getChars((short) 27);
        cancelLabel = texts.getChars((short) 28);
        textRenderer = BitmapFont.getInstance();
        texts.getChars((short) 100);
        sendingLabel = texts.getChars((short) 107);
        texts.getChars((short) 1);
        texts.getChars((short) 2);
        askSendLabel = "是否发送".toCharArray();
        yesLabel = texts.getChars((short) 108);
        noLabel = texts.getChars((short) 109);

        // Soft-key labels are decoded as UTF-8 from CostListener byte arrays. On an exception the
        // labels not yet set stay null, and paintSoftKey skips null labels.
        try {
            sendLeftLabel = new String(CostListener.sendLeftSoftKey, "UTF-8").toCharArray();
            sendRightLabel =
                    new String(CostListener.sendRightSoftKey, "UTF-8")
                            .toCharArray();
            confirmLeftLabel =
                    new String(CostListener.confirmLeftSoftKey, "UTF-8")
                            .toCharArray();
            confirmRightLabel =
                    new String(CostListener.confirmRightSoftKey, "UTF-8")
                            .toCharArray();
        } catch (Exception ignored) {
        }

        loadImages();
        loadSmsTable();
        loadProgress();
        loadSmsCounts();
        // Scene 2 treats the level cap as removed and drops the last menu row, which was kind 8,
        // the cap removal.
        if (GameState.sceneId == 2) {
            levelCapRemoved = true;
            menuCount = 7;
            menuActions = new int[]{0, 1, 2, 4, 5, 6, 7};
        }

    }

    private final void loadImages() {
        ResourceLoader loader = ResourceLoader.getInstance();
        cornerImage = loader.getImage((short) 234);
        titleImage = loader.getImage((short) 113);
        backgroundTile = loader.getImage((short) 52);
        cursorImage = loader.getImage((short) 59);
    }

    /**
     * Layout: short entry count, short channel, then per entry a UTF text, UTF address, UTF code,
     * short limit, short unit cost and a boolean for a second channel with the same four fields.
     * Arrays are sized for two slots per entry and trimmed to the slots used. With 3 entries where
     * only the second has a second channel, the slots are 0, 1, 2 and 3, and the map is [0,
     * 1|65536, 3].
     */
    private final void loadSmsTable() {
        try {
            byte[] payload =
                    GameUtil.readPayloadBytes(GameUtil.readResource("/sms.fs"));
            ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
            DataInputStream dataStream = new DataInputStream(byteStream);
            smsCount = dataStream.readShort();
            smsChannel = dataStream.readShort();
            int capacity = smsCount << 1;
            smsTexts = new char[smsCount][];
            smsIndexMap = new int[smsCount];
            char[][] addresses = new char[capacity][];
            char[][] codes = new char[capacity][];
            int[] limits = new int[capacity];
            int[] unitCosts = new int[capacity];
            int slot = 0;

            for (int idx = 0; idx < smsCount; ++idx) {
                smsTexts[idx] = dataStream.readUTF().toCharArray();
                addresses[slot] = dataStream.readUTF().toCharArray();
                codes[slot] = dataStream.readUTF().toCharArray();
                limits[slot] = dataStream.readShort();
                unitCosts[slot] = dataStream.readShort();
                smsIndexMap[idx] = slot++;
                // An entry may carry a second channel; bit 16 of the index map flags it.
                if (dataStream.readBoolean()) {
                    addresses[slot] = dataStream.readUTF().toCharArray();
                    codes[slot] = dataStream.readUTF().toCharArray();
                    limits[slot] = dataStream.readShort();
                    unitCosts[slot] = dataStream.readShort();
                    smsIndexMap[idx] |= 65536;
                    ++slot;
                }
            }

            // Fresh zero counters, one per entry; loadSmsCounts may replace them.
            smsSentCounts = new int[smsCount];
            smsAddresses = new char[slot][];
            System.arraycopy(addresses, 0, smsAddresses, 0, slot);
            smsCodes = new char[slot][];
            System.arraycopy(codes, 0, smsCodes, 0, slot);
            smsLimits = new int[slot];
            System.arraycopy(limits, 0, smsLimits, 0, slot);
            smsUnitCosts = new int[slot];
            System.arraycopy(unitCosts, 0, smsUnitCosts, 0, slot);
        } catch (Exception ignored) {
        }

    }

    /**
     * Opens the menu with the first row selected; the other flags are left as they are.
     */
    public final void openMain() {
        menuOpen = true;
        selectedIndex = 0;
    }

    /**
     * Layers paint in the order menu, confirm, cost or text, remind and sending, so later layers
     * cover earlier ones.
     */
    public final void paint(Graphics graphics) {
        if (menuOpen) {
            paintMenu(graphics);
            if (GameState.screen.popupOpen) {
                GameState.screen.drawPopText(graphics);
            }
        }

        if (confirmOpen) {
            paintConfirm(graphics);
        }

        if (costOpen || textOpen) {
            paintText(graphics);
        }

        if (remindActive) {
            paintRemind(graphics);
        }

        if (costInProgress) {
            paintSending(graphics);
        }

    }

    /**
     * Fixed coordinates for a 240×320 screen. The background tile is drawn 2×2 inside a 158×209
     * clip, and the clip is reset to the full screen before anything else is drawn.
     */
    private final void paintMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.drawRect(33, 22, 176, 278);
        graphics.drawRect(34, 23, 174, 276);
        graphics.setColor(16375634);
        graphics.drawRect(35, 24, 172, 274);
        graphics.setColor(8394752);
        graphics.fillRect(36, 25, 171, 273);
        graphics.setColor(0);
        graphics.fillRect(42, 29, 158, titleImage.getHeight());
        graphics.drawImage(titleImage, 45, 29, 0);
        graphics.setClip(42, 55, 158, 209);
        graphics.drawImage(backgroundTile, 42, 55, 0);
        graphics.drawImage(backgroundTile, 42, 55 + backgroundTile.getHeight(), 0);
        graphics.drawImage(backgroundTile, 42 + backgroundTile.getWidth(), 55, 0);
        graphics
                .drawImage(backgroundTile, 42 + backgroundTile.getWidth(), 55 + backgroundTile.getHeight(), 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(42, 266, 158, titleImage.getHeight());
        // Draws the title image again at the bottom edge using transform code 1.
        GameUtil.drawImageRegion(graphics, titleImage, 0, 0, titleImage.getWidth(), titleImage.getHeight(), 1, 42, 266, 0);
        paintFrame(graphics, 33, 22, 176, 278);
        paintButtons(graphics, 33, 22, 176, 278, okLabel, cancelLabel);
        int y = 72;

        // Rows start at y 72 and are 25 px apart, so eight rows end at y 247. The selected row
        // gets a filled bar in the current highlight colour, white text and the cursor image.
        for (int idx = 0; idx < menuCount; ++idx) {
            if (idx == selectedIndex) {
                int highlight = 0;
                switch (highlightPhase) {
                    case 0:
                        highlight = 3114459;
                        break;
                    case 1:
                        highlight = 14149625;
                        break;
                    case 2:
                        highlight = 3114459;
                        break;
                    case 3:
                        highlight = 1511950;
                        break;
                    case 4:
                        highlight = 4231;
                        break;
                    case 5:
                        highlight = 17061;
                }

                graphics.setColor(highlight);
                graphics.fillRect(37, y - 1, 169, 14);
                graphics.setColor(16777215);
            } else {
                graphics.setColor(16374580);
            }

            textRenderer.drawTextHCentered(graphics, menuLabels[idx], 120, y);
            if (idx == selectedIndex) {
                graphics.drawImage(cursorImage, 159, y + 8, 0);
            }

            y += 25;
        }

        // Advances the highlight one step per paint, cycling through six colours.
        ++highlightPhase;
        if (highlightPhase >= 6) {
            highlightPhase = 0;
        }

    }

    /**
     * Draws the corner image in each of the four corners, inset 2 px, using transform codes 0, 2,
     * 7 and 1 for the other corners.
     */
    private final void paintFrame(Graphics graphics, int x, int y, int w,
                                  int h) {
        graphics.drawImage(cornerImage, x + 2, y + 2, 0);
        GameUtil.drawImageRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, x + w - cornerImage.getWidth() - 2, y + 2, 0);
        GameUtil
                .drawImageRegion(graphics, cornerImage, 0, 0, cornerImage
                        .getWidth(), cornerImage.getHeight(), 7, x + w - cornerImage
                        .getWidth() - 2, y + h - cornerImage.getHeight() - 2, 0);
        GameUtil.drawImageRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 1, x + 2, y + h - cornerImage.getHeight() - 2, 0);
    }

    /**
     * Places two 37 px wide soft keys 30 px above the bottom edge and 6 px in from each side;
     * either may be null and is then skipped.
     */
    private final void paintButtons(Graphics graphics, int x, int y, int w,
                                    int h, char[] leftText,
                                    char[] rightText) {
        graphics.setColor(16777215);
        int buttonY = y + h - 30;
        paintSoftKey(graphics, leftText, x + 6, buttonY);
        paintSoftKey(graphics, rightText, x + w - 6 - 37, buttonY);
    }

    private final void paintSoftKey(Graphics graphics, char[] text, int x,
                                    int y) {
        if (text == null) {
            return;
        }

        graphics.setColor(16641679);
        graphics.drawRect(x, y, 37, 19);
        graphics.setColor(0);
        graphics.drawRect(x + 1, y + 1, 35, 17);
        graphics.setColor(15113249);
        graphics.fillRect(x + 2, y + 2, 34, 16);
        int textWidth = textRenderer.measureText(text);
        // Centres the text in the 37 px button: `37 - textWidth >> 1` is (37 - textWidth) / 2, so
        // text 25 px wide starts 6 px in.
        textRenderer.drawTextOutlined(graphics, text, x + (37 - textWidth >> 1), y + 5, 16379310, 0);
    }

    /**
     * Fills a full-width band from y to about y + h with layered stripes along the top and bottom
     * edges and the body colour between them, then adds the corner frame just outside the screen
     * edges.
     */
    private final void paintDivider(Graphics graphics, int y, int h) {
        int cursor = y;
        graphics.setColor(0);
        graphics.fillRect(0, y, 240, 2);
        ++cursor;
        ++cursor;
        graphics.setColor(16310097);
        graphics.drawLine(0, cursor, 240, cursor);
        graphics.setColor(8394752);
        ++cursor;
        graphics.fillRect(0, cursor, 240, 5);
        graphics.setColor(0);
        cursor += 5;
        graphics.drawLine(0, cursor, 240, cursor);
        graphics.setColor(9064193);
        ++cursor;
        graphics.drawLine(0, cursor, 240, cursor);
        ++cursor;
        graphics.setColor(14600081);
        graphics.fillRect(0, cursor, 240, h - 10);
        int bottom = y + h - 9;
        graphics.setColor(9064193);
        graphics.drawLine(0, bottom, 240, bottom);
        ++bottom;
        graphics.setColor(0);
        graphics.drawLine(0, bottom, 240, bottom);
        ++bottom;
        graphics.setColor(8394752);
        graphics.fillRect(0, bottom, 240, 5);
        bottom += 5;
        graphics.setColor(16310097);
        graphics.drawLine(0, bottom, 240, bottom);
        graphics.setColor(0);
        ++bottom;
        graphics.fillRect(0, bottom, 240, 2);
        paintFrame(graphics, -2, y, 244, h + 1);
    }

    /**
     * Plain text mode shows messageText with only an OK key. Otherwise it draws the cost screen:
     * in choice mode the body stays unscrolled and scrollIndex moves the details box instead.
     */
    private final void paintText(Graphics graphics) {
        paintDivider(graphics, 37, 247);
        if (textOpen) {
            graphics.setColor(6970711);
            textRenderer.drawScrollableText(graphics, messageText, 10, 57, 192, 57 - scrollIndex * BitmapFont.font.getHeight(), 220, 6970711, 16777215, true);
            paintSoftKey(graphics, okLabel, 102, 254);
            return;
        }

        if (choiceMode) {
            textRenderer.drawScrollableText(graphics, bodyText, 15, 57, 192, 57, 220, 6970711, 16777215, true);
        } else {
            textRenderer.drawScrollableText(graphics, bodyText, 15, 57, 192, 57 - scrollIndex * BitmapFont.font.getHeight(), 220, 6970711, 16777215, true);
        }

        if (choiceMode) {
            int y = 110;
            int length = choiceTexts.length;

            int width;
            for (int idx = 0; idx < length; ++idx) {
                width = textRenderer.measureText(choiceTexts[idx]);
                if (idx == choiceIndex) {
                    graphics.setColor(11762916);
                    graphics.fillRect(40, y - 1, 160, 14);
                    graphics.setColor(7594741);
                } else {
                    graphics.setColor(4208709);
                }

                // The option rows are centred on the 240 px screen the same way the soft-key text
                // is centred.
                textRenderer.drawTextOutlined(graphics, choiceTexts[idx], 240 - width >> 1, y, 6970711, 16777215);
                y += 16;
            }

            graphics.setColor(15384409);
            graphics.fillRect(2, 142, 236, listHeight);
            // Shows the details of the highlighted choice only; refreshChoice rewrites this entry
            // whenever the choice changes.
            textRenderer.drawScrollableText(graphics, choiceDetails[choiceIndex], 10, 147, listHeight - 10, 147 - scrollIndex * BitmapFont.font.getHeight(), 220, 6970711, 16777215, false);
        }

        // In scene 2, only the cancel key is shown until the last page is reached. The condition
        // reduces to pageCount != 0 and scrollIndex < pageCount - 1, the same test that blocks -6
        // in handleChoiceKey and handleRemindKey. While pageCount is 0, both labels show.
        if (GameState.sceneId == 2 && textRenderer.pageCount != 0 && (textRenderer.pageCount == 0 || scrollIndex < textRenderer.pageCount - 1)) {
            paintButtons(graphics, 0, 37, 240, 247, null, cancelLabel);
        } else {
            paintButtons(graphics, 0, 37, 240, 247, sendLeftLabel, sendRightLabel);
        }

        if (askSendOpen) {
            paintAskSend(graphics);
        }

    }

    /**
     * Shows the reply text from remindResult code 3 with the confirm labels; keys for it go to
     * handleConfirmKey.
     */
    private final void paintConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.drawRect(0, 37, 240, 240);
        graphics.setColor(4100866);
        graphics.drawRect(1, 38, 238, 238);
        graphics.drawRect(2, 39, 236, 236);
        graphics.setColor(2370090);
        graphics.fillRect(3, 40, 234, 234);
        graphics.setColor(9554832);
        BitmapFont.drawWrappedTextNative(graphics, replyText, 5, 42, 230);
        paintButtons(graphics, 0, 37, 240, 240, confirmLeftLabel, confirmRightLabel);
    }

    /**
     * Shows the text remindProcess built after a message went out, with the same scene 2 soft-key
     * rule as paintText.
     */
    private final void paintRemind(Graphics graphics) {
        paintDivider(graphics, 50, 200);
        textRenderer.drawScrollableText(graphics, sentText, 10, 70, 145, 70 - scrollIndex * BitmapFont.font.getHeight(), 220, 6970711, 16777215, true);
        if (GameState.sceneId == 2 && textRenderer.pageCount != 0 && (textRenderer.pageCount == 0 || scrollIndex < textRenderer.pageCount - 1)) {
            paintButtons(graphics, 0, 50, 240, 200, null, cancelLabel);
        } else {
            paintButtons(graphics, 0, 50, 240, 200, sendLeftLabel, sendRightLabel);
        }

    }

    private final void paintSending(Graphics graphics) {
        if (!costInProgress) {
            return;
        }

        graphics.setColor(16777215);
        graphics.fillRect(68, 158, 104, 15);
        graphics.setColor(3943975);
        graphics.fillRect(70, 160, 100, 11);
        graphics.setColor(16777215);
        // Shows all but the last three characters, plus blinkFrame of them: a label of 6
        // characters shows 3, 4, 5, then 3 again.
        textRenderer.drawTextCentered(graphics, sendingLabel, 0, sendingLabel.length - 3 + blinkFrame, 120, 160);
        ++blinkFrame;
        if (blinkFrame >= 3) {
            blinkFrame = 0;
        }

    }

    /**
     * Only the topmost open layer receives the key, and nothing does while a send is pending; when
     * no flag is set the key is ignored.
     */
    public final void handleKey(int key) {
        if (costInProgress) {
            return;
        }

        if (remindActive) {
            handleRemindKey(key);
            return;
        }

        if (textOpen) {
            handleTextKey(key);
            return;
        }

        if (costOpen) {
            handleChoiceKey(key);
            return;
        }

        if (confirmOpen) {
            handleConfirmKey(key);
            return;
        }

        if (menuOpen) {
            handleMenuKey(key);
            return;
        }

    }

    /**
     * -7 continues the cost with false and leaves the sending box off; -6 continues with true and
     * shows it, unless scene 2 still has pages to read. Up (-1, 50) and down (-2, 56) move one
     * step, kept within 0 to pageCount - 1.
     */
    private final void handleRemindKey(int key) {
        switch (key) {
            case -7:
                GameState.costManager.continueCost(false);
                return;
            case -6:
                if (GameState.sceneId == 2 && textRenderer.pageCount != 0 && scrollIndex < textRenderer.pageCount - 1) {
                    return;
                }

                GameState.costManager.continueCost(true);
                costInProgress = true;
                return;
            case -1:
            case 50:
                if (textRenderer.pageCount != 0 && scrollIndex > 0) {
                    --scrollIndex;
                }

                return;
            case -2:
            case 56:
                if (textRenderer.pageCount != 0 && scrollIndex < textRenderer.pageCount - 1) {
                    ++scrollIndex;
                }

                return;
            default:
        }
    }

    /**
     * An active dialog, then an open popup, take keys before the menu itself. Up and down wrap
     * around: with 8 rows, up at row 0 goes to row 7.
     */
    private final void handleMenuKey(int key) {
        if (GameState.screen.dialogBox.isActive()) {
            GameState.screen.dialogBox.handleKey(key);
            return;
        }

        if (GameState.screen.popupOpen) {
            GameState.screen.handlePopupKey(key);
            return;
        }

        switch (key) {
            case -7:
                menuOpen = false;
                return;
            case -6:
            case -5:
            case 53:
                activateItem();
                return;
            case -1:
            case 50:
                if (selectedIndex > 0) {
                    --selectedIndex;
                } else {
                    selectedIndex = menuCount - 1;
                }
                break;
            case -2:
            case 56:
                if (selectedIndex < menuCount - 1) {
                    ++selectedIndex;
                } else {
                    selectedIndex = 0;
                }
        }

    }

    /**
     * Row 0 opens the item shop directly. Rows 3, 4 and 7 (kinds 4, 5 and 8) refuse once bought,
     * and row 6 needs GameView.flagAk. Any other row goes straight to enterMenu.
     */
    private final void activateItem() {
        switch (selectedIndex) {
            case 0:
                openItemShop();
                menuOpen = false;
                return;
            case 3:
                if (doubleExpBought) {
                    GameState.screen.dialogBox.show("已经购买了");
                    return;
                }
                break;
            case 4:
                if (sealUnlocked) {
                    GameState.screen.dialogBox.show("已经购买了");
                    return;
                }
                break;
            case 6:
                if (!GameView.flagAk) {
                    GameState.screen.dialogBox.show("强化功能未开启");
                    return;
                }
                break;
            case 7:
                if (levelCapRemoved) {
                    GameState.screen.dialogBox.show("已经购买了");
                    return;
                }
        }

        enterMenu(menuActions[selectedIndex]);
    }

    /**
     * Lists up to three each of items 21 and 30, minus those already bought, then fixed ids, with
     * item 115 only while no half-price card is held. That is at most 3 + 3 + 2 + 1 + 9 = 18 ids,
     * within the 20-slot buffer.
     */
    public static void openItemShop() {
        GameView view;
        (view = GameState.screen).specialShopOpen = true;
        short[] ids = new short[20];
        int i = 0;

        int firstCount = Item.lifeStonesBought;
        while (firstCount < 3) {
            ids[i] = 21;
            ++i;
            ++firstCount;
        }

        int secondCount = Item.qiStonesBought;
        while (secondCount < 3) {
            ids[i] = 30;
            ++i;
            ++secondCount;
        }

        ids[i] = 32;
        ++i;
        ids[i] = 33;
        ++i;
        if (!Item.hasHalfPriceCard) {
            ids[i] = 115;
            ++i;
        }

        ids[i] = 34;
        ++i;
        ids[i] = 35;
        ++i;
        ids[i] = 36;
        ++i;
        ids[i] = 38;
        ++i;
        ids[i] = 17;
        ++i;
        ids[i] = 19;
        ++i;
        ids[i] = 160;
        ++i;
        ids[i] = 161;
        ++i;
        ids[i] = 152;

        // Item 152 was written without advancing i, so the ++i here counts it before the list is
        // trimmed.
        short[] trimmed = new short[++i];
        System.arraycopy(ids, 0, trimmed, 0, i);
        view.openShop(trimmed);
    }

    /**
     * Only the select keys (-5, 53) close the text, then resume and release any waiting script.
     */
    private final void handleTextKey(int key) {
        switch (key) {
            case -5:
            case 53:
                textOpen = false;
                if (waitingScript != null) {
                    waitingScript.handleResult(0, 0, null);
                    waitingScript = null;
                }

                return;
            default:
        }
    }

    /**
     * Opens the plain text layer and resets paging so the new text starts at its top.
     */
    private final void showText(char[] text) {
        messageText = text;
        textOpen = true;
        textRenderer.pageCount = 0;
        scrollIndex = 0;
    }

    /**
     * While the ask-send prompt is up, -7 dismisses it and -6 sends. Otherwise, choice mode gives
     * handleScrollKey the first look at each key, then -7 closes, -6 opens the prompt and up or
     * down scroll the body.
     */
    private final void handleChoiceKey(int key) {
        if (costInProgress) {
            return;
        }

        if (askSendOpen) {
            switch (key) {
                case -7:
                    askSendOpen = false;
                    return;
                case -6:
                    confirmAction();
                    askSendOpen = false;
                default:
            }
        } else {
            if (choiceMode && handleScrollKey(key)) {
                return;
            }


            switch (key) {
                case -7:
                    costOpen = false;
                    choiceMode = false;
                    choiceTexts = null;
                    choiceIndex = 0;
                    if (waitingScript != null) {
                        waitingScript.handleResult(0, 0, null);
                        waitingScript = null;
                    }

                    // Closing the kind 3 offer without buying shows the death text.
                    if (menuKind == 3) {
                        GameState.screen
                                .showText("一代英杰|魂飞九天|英容犹在|韬韬不归！|杨小风战死于修仙界的这场异变之中！|正可谓：天地英雄！|生于大地，死后融于无垠苍穹！");
                    }
                // Listed between two cases, so -7 falls into it and returns; case order does not
                // matter in a switch.
                default:
                    return;
                case -6:
                    // In scene 2, send is ignored until the text has been scrolled to its last
                    // page.
                    if (GameState.sceneId == 2 && textRenderer.pageCount != 0 && scrollIndex < textRenderer.pageCount - 1) {
                        return;
                    }

                    askSendOpen = true;
                    textRenderer.pageCount = 0;
                    scrollIndex = 0;
                    break;
                case -2:
                case 56:
                    if (textRenderer.pageCount != 0 && scrollIndex < textRenderer.pageCount - 1) {
                        ++scrollIndex;
                    }

                    return;
                case -1:
                case 50:
                    if (textRenderer.pageCount != 0 && scrollIndex > 0) {
                        --scrollIndex;
                    }
            }
        }

    }

    /**
     * Draws the prompt in a 50 px band with the question centred and yes and no at the left and
     * right edges.
     */
    private final void paintAskSend(Graphics graphics) {
        int textWidth = textRenderer.measureText(askSendLabel);
        paintDivider(graphics, 135, 50);
        graphics.setColor(0);
        textRenderer.drawTextAt(graphics, askSendLabel, 240 - textWidth >> 1, 148);
        textRenderer.drawTextAt(graphics, yesLabel, 3, 160);
        textRenderer.drawTextAt(graphics, noLabel, 213, 160);
    }

    /**
     * Every kind from 0 to 13 sends; any other menuKind makes the yes key do nothing.
     */
    private final void confirmAction() {
        switch (menuKind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                sendSms();
                return;
            default:
        }
    }

    /**
     * Keys -4/54 page forward and -3/52 page back by linesPerPage, clamping at 0 going back. Up
     * and down switch the choice and rebuild its details. True is returned for these keys even
     * when nothing moves, so handleChoiceKey never scrolls with them in choice mode.
     */
    private final boolean handleScrollKey(int key) {
        switch (key) {
            case -4:
            case 54:
                if (textRenderer.pageCount != 0 && scrollIndex < textRenderer.pageCount - 1) {
                    scrollIndex += linesPerPage;
                }

                return true;
            case -3:
            case 52:
                if (textRenderer.pageCount != 0 && scrollIndex - linesPerPage >= 0) {
                    scrollIndex -= linesPerPage;
                } else if (textRenderer.pageCount != 0) {
                    scrollIndex = 0;
                }

                return true;
            case -1:
            case 50:
                if (choiceIndex > 0) {
                    --choiceIndex;
                    textRenderer.pageCount = 0;
                    scrollIndex = 0;
                    refreshChoice();
                }

                return true;
            case -2:
            case 56:
                if (choiceIndex < choiceTexts.length - 1) {
                    ++choiceIndex;
                    textRenderer.pageCount = 0;
                    scrollIndex = 0;
                    refreshChoice();
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Maps the choice to its entry: kind 1 sends choice 0 through entry 2 and choice 1 through
     * entry 3, kind 3 uses entry 6 for both, and any other kind returns unchanged. The details
     * text is then rebuilt through flashSmsData.
     */
    private final void refreshChoice() {
        if (menuKind == 1 && choiceIndex == 0) {
            GameState.costManager.initSmsData();
            currentSms = 2;
        } else if (menuKind == 1 && choiceIndex == 1) {
            GameState.costManager.initSmsData();
            currentSms = 3;
        } else {
            if (menuKind != 3) {
                return;
            }

            GameState.costManager.initSmsData();
            currentSms = 6;
        }

        choiceDetails[choiceIndex] = new String(smsTexts[currentSms]).toCharArray();
        StringBuffer buffer = (new StringBuffer()).append(choiceDetails[choiceIndex]);
        GameState.costManager.flashSmsData(buffer, currentSms, getUnitCost(currentSms) * getLimit(currentSms), smsSentCounts[currentSms], smsUnitCosts[currentSms]);
        // Reads remindMessage right after flashSmsData, so that call or an earlier changeSmsData
        // must have set it; while it is null, toCharArray throws.
        choiceDetails[choiceIndex] = remindMessage.toCharArray();
    }

    /**
     * Sends the messages still needed to reach the entry's total. With unit cost 2, limit 3, 2
     * already counted, no override and remindIndex 0, the count is (6 - 2) / 2 = 2.
     */
    private final void sendSms() {
        costInProgress = true;
        blinkFrame = 0;
        int unitCost = getUnitCost(currentSms);
        if (stepOverride != 0) {
            unitCost = stepOverride;
        }

        int count =
                (getUnitCost(currentSms) * getLimit(currentSms) -
                                smsSentCounts[currentSms]) / unitCost + remindIndex;
        GameState.costManager.cost(unitCost, count, currentSms, totalSent, smsChannel, getSmsCode(currentSms), new String(getSmsAddress(currentSms)));
    }

    /**
     * Closes the cost screen and shows string 102 in the plain text layer.
     */
    private final void showPurchaseFailed() {
        costInProgress = false;
        costOpen = false;
        showText(StringTable.getInstance().getChars((short) 102));
    }

    /**
     * True while any shop layer other than the sending box is open.
     */
    public final boolean isBusy() {
        return menuOpen || costOpen || textOpen || remindActive || confirmOpen;
    }

    /**
     * Counts one step for currentSms, saves the counters and opens the remind layer with a freshly
     * built message text. The cost, text and confirm layers close and paging resets.
     */
    public final void remindProcess(int smsIndex, int sent, int total) {
        accumulateSmsCount(currentSms);
        saveSmsCounts();
        StringBuffer buffer = (new StringBuffer()).append(smsTexts[currentSms]);
        GameState.costManager.flashSmsData(buffer, currentSms, getUnitCost(currentSms) * getLimit(currentSms), smsSentCounts[currentSms], smsUnitCosts[currentSms]);
        sentText = remindMessage.toCharArray();
        costInProgress = false;
        costOpen = false;
        confirmOpen = false;
        remindActive = true;
        textRenderer.pageCount = 0;
        scrollIndex = 0;
    }

    /**
     * Code 0 closes every layer, grants and saves the reward, saves the counters and shows string
     * 101. Codes 1, 2 and 4 mean failure. Code 3 opens the confirm layer with the given reply
     * text.
     */
    public final void remindResult(int code, String text) {
        switch (code) {
            case 0:
                costInProgress = false;
                remindActive = false;
                costOpen = false;
                confirmOpen = false;
                applyCurrentItem();
                saveProgress();
                saveSmsCounts();
                showText(StringTable.getInstance().getChars((short) 101));
                return;
            case 1:
            case 2:
            case 4:
                // A failed kind 3 send shows the send-failed notice followed by the death text.
                if (menuKind == 3) {
                    GameState.screen.showText("短信发送失败，请检查您的手机是否禁止了Java程序发送短信功能；您的手机卡是否有足够的余额。||一代英杰|魂飞九天|英容犹在|韬韬不归！|杨小风战死于修仙界的这场异变之中！|正可谓：天地英雄！|生于大地，死后融于无垠苍穹！");
                } else {
                    // A failed kind 0 send shows no failure text and only resumes the waiting
                    // script, if any.
                    if (menuKind == 0) {
                        costInProgress = false;
                        remindActive = false;
                        costOpen = false;
                        confirmOpen = false;
                        if (waitingScript != null) {
                            waitingScript.handleResult(0, 0, null);
                        }
                        break;
                    }

                    costInProgress = false;
                    remindActive = false;
                    costOpen = false;
                    confirmOpen = false;
                    showPurchaseFailed();
                }
                break;
            case 3:
                costInProgress = false;
                remindActive = false;
                costOpen = false;
                confirmOpen = true;
                replyText = text.toCharArray();
                textRenderer.pageCount = 0;
                scrollIndex = 0;
        }

    }

    /**
     * Stores the values that selectItem, refreshChoice, remindProcess, sendSms and
     * accumulateSmsCount read next.
     */
    public final void changeSmsData(int remindIndex, String remindMessage,
                                    int stepOverride) {
        this.remindIndex = remindIndex;
        this.remindMessage = remindMessage;
        this.stepOverride = stepOverride;
    }

    private final void applyCurrentItem() {
        applyReward();
    }

    /**
     * Outside choice mode, the body is the entry's text run through flashSmsData and replaced by
     * remindMessage. In choice mode, the raw entry text is used and refreshChoice builds the
     * details. Both paths open the cost layer at the top.
     */
    public void selectItem(int sms) {
        currentSms = sms;
        if (!choiceMode) {
            StringBuffer buffer = (new StringBuffer()).append(smsTexts[sms]);
            GameState.costManager.flashSmsData(buffer, sms, getUnitCost(sms) * getLimit(sms), smsSentCounts[sms], smsUnitCosts[sms]);
            bodyText = remindMessage.toCharArray();
        } else {
            bodyText = smsTexts[sms];
            refreshChoice();
        }

        costOpen = true;
        textRenderer.pageCount = 0;
        scrollIndex = 0;
    }

    // The low 16 bits of an index map entry point into the channel tables.
    private int getUnitCost(int i) {
        int index = smsIndexMap[i] & '\uffff';
        return smsUnitCosts[index];
    }

    private int getLimit(int i) {
        int index = smsIndexMap[i] & '\uffff';
        return smsLimits[index];
    }

    private String getSmsAddress(int i) {
        int index = smsIndexMap[i] & '\uffff';
        return (new StringBuffer("sms://")).append(smsAddresses[index]).toString();
    }

    private String getSmsCode(int i) {
        int index = smsIndexMap[i] & '\uffff';
        // Returns the primary slot's message code as a new String.
        return new String(smsCodes[index]);
    }
}
