package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView
        extends BaseScreen implements Runnable, Callback {

    private Sprite sprAni2;
    private Sprite sprAni6;
    private Sprite sprAni7;
    public boolean running;
    public int subState;
    public boolean repaintNeeded = true;
    private Image bgImageB;
    private char[] messageChars;
    public Sprite alphaAnimation;
    public Image bgImage;
    public int gameState = 0;
    public boolean active;
    public long timestamp;
    public FontRenderer fontRenderer;
    public EffectLayer effectLayer;
    public ImageBank imageBank;
    public StringTable stringTable;
    public SmsShopScreen account;
    public MessageDialog dialog;
    public MotionManager motion;
    public boolean isPageOpen;
    public int frameCount;
    public boolean isSettingsOpen;
    public boolean isHelpShown;
    public Sprite sprAni1;
    public Sprite panelSprite;
    public Sprite messageBox;
    public Sprite sprAni5;
    public Image picBar;
    public int iPicBarW;
    public int iPicBarH;
    public Image[] slot_a;
    public Image[] slot_b;
    public Image[] slot_c;
    public Image[] slot_d;
    public Image slotCover;
    public Image picSlotFrame;
    public boolean isWave;
    public Image slot_juexin;
    public Image btnAttack;
    public Image btnAttackHi;
    public Image btnAttackDown;
    public Image picBarEx;
    public Image picBarAdd_0;
    public int digitWidth;
    public Image picGoldUp;
    public Image picLvAdd;
    public Image picFaceAdd;
    public Image picLvAdd_1;
    public int[] slotInfoArray = null;
    public boolean isAttack;
    public boolean isMsgBg;
    public boolean isBarBlink;
    public int picbarFrame;
    public boolean isBarFlash;
    public boolean isMsgExp;
    public int picBarExFrame;
    public int curNum;
    public boolean isMsgCoin;
    public int picBarExFrame_1;
    public int curExpAdkect;
    public char[] gamePlayerName;
    public int scrollOffset;
    public Sprite infoSprite;
    public int selectedIndex;
    public int comIndex;
    public int maxPage;
    public boolean isBonus;
    public boolean isCombat;
    public final short[] equipSlotSprites;
    public boolean trainLevel;
    public int tickCount;
    public boolean awaitingAck;
    public int pickupMode;
    public int descOffset;
    public Image picGold;
    public Image picBlood;
    public Image picMainBar;
    public Image picQiBar;
    public int viewMode;
    public boolean busy2;
    public int pendingIndex;
    public int equipCode;
    public Item another;
    public Item[] itemList;
    public int listPage;
    public boolean isSkillB;
    public int popupLineCount;
    public int popupCursor;
    public char[] popupTitleChars;
    public char[] popupChars;
    public int[] popupActions;
    public int pendingA;
    public int pendingB;
    public int stepCounter;

    private static final int upArrow = -1;
    private static final int chosePassItem = -5;
    private static final int downAttrow = -2;

    /**
     * Loads the status bar images and spawns its animation sprites.
     */
    private void loadHudResources() {
        // Initialize alpha transparency animation sprite
        // (Used for fading effects)
        alphaAnimation = new Sprite();
        motion.spawn((short) 63, alphaAnimation);
        alphaAnimation.rewind();

        // Load UI images from resource system
        slot_juexin = imageBank.loadImage((short) 110);
        btnAttack = imageBank.loadImage((short) 94);
        btnAttackHi = imageBank.loadImage((short) 102);
        btnAttackDown = imageBank.loadImage((short) 90);
        picSlotFrame = imageBank.loadImage((short) 87);
        picBar = imageBank.loadImage((short) 85);
        iPicBarW = picBar.getWidth() >> 1;
        iPicBarH = picBar.getHeight() >> 1;
        slot_a = new Image[3];
        slot_a[0] = imageBank.loadImage((short) 91);
        slot_a[1] = imageBank.loadImage((short) 92);
        slot_a[2] = imageBank.loadImage((short) 93);
        slot_b = new Image[3];
        slot_b[0] = imageBank.loadImage((short) 95);
        slot_b[1] = imageBank.loadImage((short) 96);
        slot_b[2] = imageBank.loadImage((short) 97);
        slot_c = new Image[3];
        slot_c[0] = imageBank.loadImage((short) 103);
        slot_c[1] = imageBank.loadImage((short) 104);
        slot_c[2] = imageBank.loadImage((short) 105);
        slotInfoArray = new int[3];
        slot_d = new Image[3];
        slot_d[0] = imageBank.loadImage((short) 99);
        slot_d[1] = imageBank.loadImage((short) 100);
        slot_d[2] = imageBank.loadImage((short) 101);
        slotCover = imageBank.loadImage((short) 98);

        // Initialize and spawn UI sprites (animated effects)
        sprAni1 = new Sprite();
        motion.spawn((short) 38, sprAni1);
        sprAni1.reset();

        panelSprite = new Sprite();
        motion.spawn((short) 36, panelSprite);
        panelSprite.reset();
        panelSprite.baseX = 213;
        panelSprite.baseY = 285;

        messageBox = new Sprite();
        motion.spawn((short) 39, messageBox);
        messageBox.rewind();
        messageBox.baseX = 40;
        messageBox.baseY = 20;

        sprAni5 = new Sprite();
        motion.spawn((short) 37, sprAni5);
        sprAni5.baseX = 40;
        sprAni5.baseY = 20;

        // Digit strip holds ten glyphs side by side
        picBarEx = imageBank.loadImage((short) 112);
        digitWidth = picBarEx.getWidth() / 10;
        picBarAdd_0 = imageBank.loadImage((short) 86);
        picGoldUp = imageBank.loadImage((short) 113);
        picLvAdd = imageBank.loadImage((short) 114);
        picFaceAdd = imageBank.loadImage((short) 115);
        picLvAdd_1 = imageBank.loadImage((short) 116);
    }

    /**
     * Gets the image set for a slot type.
     *
     * @param slotType 1, 2 or 3
     * @return the three images of that slot type, or null for any other type
     */
    private Image[] getImageA(int slotType) {
        switch (slotType) {
            case 1:
                return slot_c;
            case 2:
                return slot_b;
            case 3:
                return slot_a;
            default:
                return null;
        }
    }

    /**
     * Triggers slot sparkle effect.
     */
    public final void onSlotSparkle() {
        if (slotInfoArray[2] == 0)
            return;
        isMsgBg = true;
        messageBox.reset();
        isBarBlink = true;
        picbarFrame = 0;
    }


    /**
     * Gets the image shown while the slots rotate, chosen by the types in slots 1 and 2.
     *
     * @return the matching image, or null if the combination has none
     */
    private Image getWaveImg() {
        int iA = slotInfoArray[1];
        int iB = slotInfoArray[2];
        if (iA == 3 && iB == 1) {
            return btnAttackDown;
        }
        if (iA == 2 && iB == 3) {
            return btnAttackHi;
        }
        if (iA == 2 && iB == 1) {
            return btnAttack;
        }
        if (iB == 2 && iA == 1) {
            return slot_juexin;
        }

        return null;
    }

    /**
     * Draws the top status bar: slots, progress bars, gold, level and the equipped item.
     */
    private void drawUp(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 42);
        g.drawImage(picGoldUp, 236, 7, 24);
        g.drawImage(picGold, 0, 35, 0);
        g.drawImage(picFaceAdd, 237, 2, 0);
        g.drawImage(picLvAdd, 220, 30, 0);
        g.drawImage(picSlotFrame, 0, 0, 0);
        Image slotImage = null;
        if (slotInfoArray[0] != 0) {
            Image[] images = getImageA(slotInfoArray[0]);
            slotImage = images[2];
        } else {
            slotImage = slot_d[2];
        }

        g.drawImage(slotImage, 17, 2, 0);
        if (slotInfoArray[1] != 0) {
            Image[] images = getImageA(slotInfoArray[1]);
            slotImage = images[1];
        } else {
            slotImage = slot_d[1];
        }
        g.drawImage(slotImage, 8, 16, 0);

        Hero havaItem = GameState.player;
        if (isWave) {
            g.drawImage(getWaveImg(), 31, 10, 0);
        } else {

            if (slotInfoArray[2] != 0) {
                Image[] images = getImageA(slotInfoArray[2]);
                slotImage = images[0];
            } else {
                slotImage = slot_d[0];
            }
            g.drawImage(slotImage, 31, 10, 0);
            if (slotInfoArray[2] != 0) {
                int curPoint = GameState.player.fillPercent;  //  Player's current point
                int maxPoint = 100;           //  Maximum point

                // Only draw point overlay when not full
                if (curPoint < maxPoint) {
                    int imgh = slotCover.getHeight();
                    int iCur = curPoint * imgh / maxPoint;
                    GameUtil.drawImageClipped(g, slotCover, 31, 10, 0, 0, slotCover.getWidth(), imgh - iCur);
                }
                Item i = havaItem.equipped[3];
                if (i != null) {
                    i.template.draw(g, 34, 13);
                }
            }
        }
        // Handle slot sparkle animation
        if (isAttack) {
            if (sprAni5.isLastFrame()) {
                isAttack = false;
            } else {
                sprAni5.draw(g, 0, 0);
                sprAni5.advanceFrame();
            }
        }
        if (isWave) {
            sprAni5.reset();
            isAttack = true;
            isWave = false;
            // Rotate the slot types
            if (slotInfoArray[0] == 0) {
                int temp = slotInfoArray[1];
                slotInfoArray[1] = slotInfoArray[2];
                slotInfoArray[2] = temp;
            } else {
                int temp = slotInfoArray[0];
                slotInfoArray[0] = slotInfoArray[2];
                slotInfoArray[2] = slotInfoArray[1];
                slotInfoArray[1] = temp;
            }
            slotAnimation();
        }
        if (isMsgBg) {
            messageBox.draw(g, 0, 0);
            messageBox.update();
            // Blink: lit for one frame, then dim for three
            if (isBarBlink) {
                GameUtil.drawImageClipped(g, picBar, 50, 2, iPicBarW, iPicBarH, iPicBarW, iPicBarH);
                isBarBlink = false;
                picbarFrame = 0;
            } else {
                GameUtil.drawImageClipped(g, picBar, 50, 2, 0, iPicBarH, iPicBarW, iPicBarH);
                picbarFrame++;
                if (picbarFrame >= 3) {
                    isBarBlink = true;
                    picbarFrame = 0;
                }
            }
        } else {
            GameUtil.drawImageClipped(g, picBar, 50, 2, 0, iPicBarH, iPicBarW, iPicBarH);
        }

        if (isBarFlash) {
            GameUtil.drawImageClipped(g, picBar, 22, 28, iPicBarW, 0, iPicBarW, iPicBarH);
            isBarFlash = false;
        } else {
            GameUtil.drawImageClipped(g, picBar, 22, 28, 0, 0, iPicBarW, iPicBarH);
        }
        picBlood.getWidth();
        if (isMsgExp) {
            int tempx = drawProgressBar(g, 58, 5, picMainBar, picBarExFrame, picBarExFrame, 1100, true);

            sprAni1.baseX = tempx + 2;
            sprAni1.baseY = 20;
            sprAni1.draw(g, 0, 0);
            sprAni1.update();

            picBarExFrame += curNum;
            if (picBarExFrame >= havaItem.maxAmount) {
                havaItem.currentAmount = havaItem.maxAmount;
                isMsgExp = false;
                picBarExFrame = 0;
            }
        } else {
            if (havaItem.amountChanged) {
                drawProgressBar(g, 58, 5, picMainBar, 0, havaItem.maxAmount, 1100, true);
                drawBarFill(g, 58, 5, 0, havaItem.maxAmount, 1100, havaItem.displayedAmount);
                havaItem.displayedAmount = havaItem.currentAmount;
                havaItem.amountChanged = false;
            } else {
                if (havaItem.displayedAmount != havaItem.currentAmount) {
                    // Let the displayed amount fall towards the current one
                    drawProgressBar(g, 58, 5, picMainBar, havaItem.currentAmount, havaItem.maxAmount, 1100, true);
                    drawBarFill(g, 58, 5, havaItem.currentAmount, havaItem.maxAmount, 1100, havaItem.displayedAmount);
                    havaItem.displayedAmount -= 50;
                    if (havaItem.displayedAmount < havaItem.currentAmount) {
                        havaItem.displayedAmount = havaItem.currentAmount;
                    }
                } else {

                    drawProgressBar(g, 58, 5, picMainBar, havaItem.currentAmount, havaItem.maxAmount, 1100, true);
                }
            }
        }
        if (isMsgCoin) {
            int tempx = drawProgressBar(g, 58, 14, picQiBar, picBarExFrame_1, picBarExFrame_1, 1200, true);
            sprAni1.baseX = tempx + 2;
            sprAni1.baseY = 29;
            sprAni1.draw(g, 0, 0);
            picBarExFrame_1 += curExpAdkect;
            if (picBarExFrame_1 >= havaItem.qiMax) {
                havaItem.qi = havaItem.qiMax;
                isMsgCoin = false;
                picBarExFrame_1 = 0;
            }
        } else {
            drawProgressBar(g, 58, 14, picQiBar, havaItem.qi, havaItem.qiMax, 1200, false);
        }
        if (isMsgExp || isMsgCoin) {
            sprAni1.update();
        }
        g.drawImage(picBarAdd_0, 194, 3, 0);


        drawNumberRight(g, havaItem.gold, picBarEx, digitWidth, 202, 2);
        g.setColor(0xf7c059);
        g.drawRect(60, 25, 27, 9);
        GameUtil.drawImageClipped(g, picLvAdd_1, 61, 26, 50, 0, 11, picLvAdd_1.getHeight());

        drawNumberRight(g, havaItem.level, picLvAdd_1, 5, 73, 26);

        g.setColor(0x4f5d5e);
        g.fillRect(90, 29, 140, 3);
        g.setColor(0x00c7ce);
        g.fillRect(90, 29, (havaItem.exp * 140 / havaItem.expToNext), 3);
        drawSlots(g, 188, 9);

        Item nextUpgrade = havaItem.equipped[2];
        if (!isPageOpen && nextUpgrade != null) {
            panelSprite.draw(g, 0, 0);
            panelSprite.update();
            nextUpgrade.template.draw(g, 205, 266);
            if (isHelpShown) {
                if (alphaAnimation.isLastFrame()) {
                    isSettingsOpen = false;
                }

                alphaAnimation.baseX = 198;
                alphaAnimation.baseY = 20;
                alphaAnimation.draw(g, 205, 258);
                alphaAnimation.update();
            }
        }
        if (isSettingsOpen) {
            if (alphaAnimation.isLastFrame()) {
                isSettingsOpen = false;
            }
            alphaAnimation.baseX = 198;
            alphaAnimation.baseY = 20;
            alphaAnimation.draw(g, 0, 0);
            alphaAnimation.update();
        }

        if (awaitingAck && pickupMode == 3) {
            drawBlinkRect(g, 25, 5, 33, 32);
            advanceBlink();
        }
    }

    /**
     * Restarts the panel animation if an item is equipped in slot 2.
     */
    public final void restartPanelAnimation() {
        Item nextUpgrade = GameState.player.equipped[2];
        if (nextUpgrade == null)
            return;
        panelSprite.animId = 3;
        panelSprite.rewind();
    }

    /**
     * Equips the item that matches the type now in slot 2.
     */
    private final void slotAnimation() {
        if (slotInfoArray[2] == 0)
            return;
        switch (slotInfoArray[2]) {
            case 1:
                things((short) 142);
                break;
            case 2:
                things((short) 153);
                break;
            case 3:
                things((short) 164);
        }
    }

    private static void things(short id) {
        Hero player = GameState.player;
        Item it = player.getItem(id);
        if (it == null)
            return;
        Item it1 = player.equipped[3];
        if (it1 == null) {
            it.applyStatDeltas();
            player.equipped[3] = it;
        } else if (it1.getId() != id) {
            it1.revertStats();
            it.applyStatDeltas();
            player.equipped[3] = it;
        }

    }

    /**
     * Draws the item action popup centered on screen.
     */
    public final void drawPopText(Graphics g) {
        int tempW = 240;
        int tempH = 320;
        int w = (tempW - pendingB) >> 1;
        int h = (tempH - pendingA) >> 1;
        drawTextBox(g, popupChars, w - 8, h);
    }

    /**
     * Draws a box with one line per space-separated word, highlighting the cursor line.
     */
    private final void drawTextBox(Graphics g, char[] text, int x, int y) {
        if (text == null)
            return;

        int border = 8;
        int w = pendingB + (border << 1);
        int h = pendingA + border;
        // Avoid off-screen
        if (x + w > 240) {
            x = x - (w + 5);
        }
        g.setColor(0xe9d7a5);
        g.fillRect(x, y, w, h);
        g.setColor(0x000000);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        y += border >> 1;
        if (popupTitleChars != null) {
            fontRenderer.drawTextAt(g, popupTitleChars, x + border + 1, y);
            y += 14;
        }
        int pos = 0;
        int curLineIndex = 0;
        for (int lastIndex = 0, lineLen = text.length; lastIndex < lineLen; lastIndex += pos + 1) {
            pos = 0;
            for (int j = lastIndex; j < text.length; j++) {
                if (text[j] != ' ') {
                    pos++;
                } else {
                    break;
                }
            }

            if (curLineIndex == popupCursor) {
                g.setColor(0x443e30);
                g.fillRect(x + (border >> 1), y - 1, w - border, 14);
                g.setColor(0x72edfd);
            } else {
                g.setColor(0x000000);
            }
            int tempW = fontRenderer.measureTextRange(text, lastIndex, pos);
            int dw = (pendingB - tempW) >> 1;
            fontRenderer.drawText(g, text, lastIndex, pos, x + border + 1 + dw, y);
            y += 14;
            curLineIndex += 1;
        }
    }

    public final void handleKey2(int key) {
        switch (key) {
            case -7:
                isSkillB = false;
                popupChars = null;
                break;
            case -6:
            case chosePassItem://  Confirm
            case 53:
                confirmSelection();
                break;
            case downAttrow:
            case 56:
                if (popupCursor < popupLineCount - 1) {
                    popupCursor += 1;
                }
                break;
            case upArrow:
            case 50:
                if (popupCursor > 0) {
                    popupCursor -= 1;
                }
                break;
            default:
                break;
        }

    }

    private final void confirmSelection() {

        if (another == null)
            return;

        Hero player = GameState.player;
        Item[] il = player.equipped;
        Item ii = null;
        int cla = another.getType();
        short anid = another.getId();
        int olPos = popupActions[popupCursor];
        switch (olPos) {
            case 0:
                // Confirm info button click
                if (equipCode == 1) {
                    isCombat = false;
                    isBonus = false;
                } else {
                    if (equipCode == 2) {
                        isCombat = true;
                        isBonus = true;
                    }
                }
                viewMode = 2;
                selectedIndex = pendingIndex;
                maxPage = pendingIndex;
                loadLevelInfo(selectedIndex);
                comIndex = 0;
                int count = equipSlotSprites.length;
                for (int i = 0; i < count; i++) {

                    Item tt = player.getItem(equipSlotSprites[i]);
                    if (tt != null) {
                        comIndex = i;
                        break;
                    }
                }
                infoSprite.reset();
                trainLevel = true;
                itemName();
                break;
            case 2:
                ii = il[cla - 1];
                if (ii == another) {
                    break;
                }
                if (another.template.requiredLevel > GameState.player.level) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(another.template.name).append("需要等级").append(another.template.requiredLevel).append("您当前等级").append(GameState.player.level);
                    if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked) {
                        sb.append("，等级不够无法装备。");
                        dialog.show(sb.toString().toCharArray());
                        break;
                    }
                    sb.append("，是否购买升级？");
                    dialog.padding = 12;
                    dialog.showConfirm(sb.toString().toCharArray());
                    break;
                }
                if (ii != null) {
                    ii.revertStats();
                }
                another.applyStatDeltas();
                il[cla - 1] = another;
                restartPanelAnimation();
                player.recalcStats();
                if (cla == 4) {
                    slotInformation(another);
                }
                player.recalcStats();
                break;
            case 5:
                // Use
                if (cla == 9) {
                    Item ziti = il[2];
                    another.applyTo(ziti);
                } else {
                    GameState.setVariable("是否开宝箱", 0);
                    another.applyEffects();
                }
                if (another.getId() != 165 && another.getId() != 152) {
                    player.removeOne(another.getId());
                }
                loadItemList();
                if (itemList != null) {
                    int v = itemList.length;
                    if (v <= 9) {
                        listPage = 0;
                    }
                }
                restartPanelAnimation();
                refreshDescription();
                if (Item.isEquipType(anid)) {
                    player.refreshQuickSlots();
                }
                GameState.screen.refresh();
                MissionManager.getInstance().updateAll();
                break;
            default:
                break;
        }
        isSkillB = false;
    }

    /**
     * Sets the slot types to match a newly equipped slot item.
     *
     * @param id the equipped item
     */
    private final void slotInformation(Item id) {
        if (slotInfoArray[0] == 0 && slotInfoArray[1] == 0) {
            return;
        }

        short id1 = id.getId();
        switch (id1) {
            case 142:
                if (slotInfoArray[2] == 1) {
                    return;
                }
                slotInfoArray[2] = 1;
                if (slotInfoArray[0] == 0) {
                    slotInfoArray[1] = 2;
                } else {
                    slotInfoArray[0] = 2;
                    slotInfoArray[1] = 3;
                }
                break;
            case 153:
                if (slotInfoArray[2] == 2) {
                    return;
                }
                slotInfoArray[2] = 2;
                if (slotInfoArray[0] == 0) {
                    slotInfoArray[1] = 1;
                } else {
                    slotInfoArray[0] = 3;
                    slotInfoArray[1] = 1;
                }
                break;
            case 164:
                if (slotInfoArray[2] == 3) {
                    return;
                }
                slotInfoArray[0] = 1;
                slotInfoArray[1] = 2;
                slotInfoArray[2] = 3;
                break;
        }
    }

    /**
     * Builds the action popup for an item.
     */
    private final void buildItemMenu(Item it) {
        if (it == null)
            return;
        popupTitleChars = null;

        int type = it.getType();
        if (type == 8)
            return;
        isSkillB = true;
        popupCursor = 0;
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        switch (type) {
            case 0:
            case 9:
                //  Use
                stringTable.appendString((short) 54, sb);
                sb.append(' ');
                popupActions[pos] = 5;
                pos += 1;
                break;
            case 1:
            case 2://  Equip
                stringTable.appendString((short) 52, sb);
                sb.append(' ');
                popupActions[pos] = 2;
                pos += 1;
                if (it.canUse()) {
                    stringTable.appendString((short) 50, sb);
                    sb.append(' ');
                    popupActions[pos] = 0;
                    pos += 1;
                }
                break;
            case 3:
                // Equip
                stringTable.appendString((short) 52, sb);
                sb.append(' ');
                popupActions[pos] = 2;
                pos += 1;
                break;
            case 4:
                // Equip
                stringTable.appendString((short) 52, sb);
                sb.append(' ');
                popupActions[pos] = 2;
                pos += 1;
                break;
            default:
                break;
        }
        stringTable.appendString((short) 53, sb);
        popupActions[pos] = 4;
        pos += 1;
        popupLineCount = pos;
        popupChars = sb.toString().toCharArray();
        pendingA = popupLineCount * 14;
        pendingB = fontRenderer.getWideCharAdvance() << 1;
    }

    private void saveState() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeShort(GameState.player.level);
            dos.writeInt(GameState.player.gold);
            dos.writeUTF(new String(gamePlayerName));
            writeState(dos);
            GameState.writeSaveData(bos.toByteArray());
            dos.close();
            bos.close();
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
        account.saveProgress();
        gameState = 2;
        busy2 = false;
        active = false;
    }

}
