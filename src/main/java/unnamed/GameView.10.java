package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GameCanvasBase implements Runnable, Callback {
    private Sprite cursorSprite;
    private Sprite arrowSprite;
    private boolean inputLocked;
    public int mode;
    public boolean active;
    private Sprite panelSprite;
    public int skillIndex;
    public int[] leftSlotIds;
    public int[] altSkillIds;
    public char[] titleText;
    public boolean learning;
    public Sprite alphaPanel;
    public int[] slotValues;
    public boolean hasDiscount;
    public short selectedId;
    public Overlay overlay;
    public int viewState;
    public int targetIndex = -1;
    public int originX;
    public int originY;
    public int scrollX = 0;
    public int scrollY = 0;
    public StringTable stringTable;
    public MessageDialog dialogBox;
    public boolean hasProgressBar;
    public int tick;
    public int progressTick;
    public int frameCounter;
    public int blinkCounter;
    public int animCounter;
    public int baseLevel;
    public int detailLevel;
    public int dialogChoice;
    public boolean confirmOpen;
    public Item currentSkillInfo;
    public Item nextSkillInfo;
    public final short[] menuIdsA;
    public final short[] menuIdsB;
    public final short[] menuIdsC;
    public final short[] itemIds2;
    public final short[] detailLevels;
    public boolean confirmingUpgrade;
    public char[] descText;
    public int listCount;
    public static boolean flagAd;
    public boolean isEquipStep;
    public int equipStep;
    public int listOffsetX;
    public int blinkPhase;
    public char[] txt_equipList;
    public char[] equipIntroText;
    public char[] fadeFixChar;
    public char[] fadeOverChar;
    public char[] fadeTitleChar;
    public boolean isInverted;
    public static boolean flagAg;
    public boolean isSkillReady;
    public int skillTutorialStep;
    public char[] txt_equipList2;
    public char[] wakeLvText;
    public char[] fadeAnimChar;
    public char[] instructionText;
    public char[] helpText;
    public int panelX;
    public int panelY;
    public int panelHeight;
    public Image frameTopImage;
    public Image barFill;
    public boolean redrawNeeded;
    public int screenState;
    public boolean busy;
    public char[] extraChars8;
    public char[] armorPrefix;
    public boolean canInteract;
    public int extraIndex;
    public int actionCode;
    public char[] descBuffer;
    public char[] descChars17;
    public char[] descChars18;
    public Item selectedItem;
    public boolean isDescReady;
    public int selectedOffset;
    public Item[] itemList;
    public int listPage;
    public boolean isAbilityReady;
    public boolean isAbilityActive;
    public int abilityReady;
    public int abilityActive;
    public int abilityLevel;
    public int abilityMax;
    public int abilityCount;
    public Task[] skillsA;
    public Task[] listItems;
    public boolean isConfirming;
    public boolean isConfirmYes;
    public Task currentEntry;
    public int handleState;
    public int currentIndex;
    public boolean branchMenuOpen;
    public boolean isSkillB;
    public int hudRow;
    public int hudOffset;
    public int hudLimit;

    /**
     * 技能学习界面的按键处理
     */
    private final void handleLearnKey(int key) {
        switch (key) {
            case -7:
                branchMenuOpen = true;
                return;
            case -5:
            case 53: {
                if (this.learning)
                    return;
                String hint;
                if ((hint = GameState.player.skillHint(currentSkillId())) == null) {
                    if (this.hasDiscount) {
                        this.learning = true;
                        this.alphaPanel.rewind();
                        return;
                    }
                    if (this.learning)
                        return;
                    if (GameState.player.stepCount <= 0) {
                        this.dialogBox.show(StringTable.getInstance().getChars((short) 190));
                        return;
                    }
                    if (GameState.player.skillPoints < GameState.player.skillCost(currentSkillId())) {
                        showInsufficientGold();
                        return;
                    } else {
                        this.dialogBox.callback = this;
                        this.dialogBox.padding = 9;
                        this.dialogBox.showConfirm("是否学习这个技能？".toCharArray());
                    }
                    return;
                }
                this.dialogBox.show(hint.toCharArray());
                return;
            }
            case -4:
            case 54:
                if (this.currentIndex < this.leftSlotIds.length && this.altSkillIds != null) {
                    this.currentIndex += this.leftSlotIds.length;
                    if (this.currentIndex >= this.leftSlotIds.length + this.altSkillIds.length)
                        this.currentIndex = this.leftSlotIds.length + this.altSkillIds.length - 1;
                    updateDetailText();
                }
                return;
            case -3:
            case 52:
                if (this.currentIndex >= this.leftSlotIds.length) {
                    this.currentIndex -= this.leftSlotIds.length;
                    updateDetailText();
                }
                return;
            case -2:
            case 56:
                if (this.currentIndex < this.leftSlotIds.length - 1) {
                    this.currentIndex++;
                } else if (this.currentIndex >= this.leftSlotIds.length && this.currentIndex < this.leftSlotIds.length + this.altSkillIds.length - 1) {
                    this.currentIndex++;
                }
                updateDetailText();
                return;
            case -1:
            case 50:
                if (this.currentIndex < this.leftSlotIds.length && this.currentIndex > 0) {
                    this.currentIndex--;
                } else if (this.currentIndex > this.leftSlotIds.length) {
                    this.currentIndex--;
                }
                updateDetailText();
                return;
            default:
                return;
        }
    }

    /**
     * 分支选择界面的按键处理（在三个分支间循环切换）
     */
    private final void handleClearKey(int key) {
        switch (key) {
            case -7:
                if (GameState.getVariable("技能教学") == 2) {
                    GameState.setVariable("技能教学", 3);
                    this.hasDiscount = false;
                    this.busy = false;
                } else {
                    this.redrawNeeded = false;
                }
                return;
            case -6://menu
            case -5://确认
            case 53:
                this.branchMenuOpen = false;
                this.currentIndex = 0;
                return;
            case -4:
            case -2:
            case 54:
            case 56:
                this.handleState--;
                if (this.handleState < 0) {
                    this.handleState += 3;
                }
                return;
            case -3:
            case -1:
            case 50:
            case 52:
                this.handleState++;
                if (this.handleState >= 3) {
                    this.handleState -= 3;
                }
                return;
            default:
                return;
        }
    }

    /**
     * 两级列表（分类、条目、确认框）的按键处理
     */
    private final void handleListNavKey(int key) {
        if (this.isConfirming && !this.isConfirmYes) {
            if (key == -7) {
                this.isConfirming = false;
            }
            if (key == -6 && this.canInteract) {
                this.isConfirmYes = true;
            }
            return;
        } else if (this.isConfirming && this.isConfirmYes) {
            if (key == -7) {
                this.isConfirmYes = false;
            }
            return;
        }
        switch (key) {
            case -7:
                if (!this.isAbilityActive && !this.isAbilityReady) {
                    redrawNeeded = false;
                } else if (this.isAbilityActive || this.isAbilityReady) {
                    this.isAbilityActive = false;
                    this.isAbilityReady = false;
                    this.abilityActive = 0;
                    this.abilityLevel = 0;
                }
                return;
            case -6:
            case -5:
            case 53:
                break;
            case -2://Down
            case 56:
                if (!this.isAbilityReady && !this.isAbilityActive) {
                    this.abilityReady++;
                    if (this.abilityReady > 1)
                        this.abilityReady = 1;
                    return;
                }
                if (this.isAbilityReady) {
                    if (this.abilityMax < this.listItems.length - 1) {
                        this.abilityMax++;
                        if (this.abilityCount + 4 - 1 < this.abilityMax)
                            this.abilityCount++;
                    }
                    return;
                }
                if (this.isAbilityActive && this.skillsA != null) {
                    if (this.abilityActive < this.skillsA.length - 1) {
                        this.abilityActive++;
                        if (this.abilityLevel + 4 - 1 < this.abilityActive)
                            this.abilityLevel++;
                    }
                    return;
                }
                break;
            case -1://Up
            case 50:
                if (!this.isAbilityReady && !this.isAbilityActive) {
                    this.abilityReady--;
                    if (this.abilityReady < 0) {
                        redrawNeeded = false;
                        this.abilityReady = 0;
                    }
                    return;
                }
                if (this.isAbilityReady && this.abilityMax > 0) {
                    this.abilityMax--;
                    if (this.abilityMax < this.abilityCount)
                        this.abilityCount = this.abilityMax;
                } else if (this.isAbilityActive && this.skillsA != null && this.abilityActive > 0) {
                    this.abilityActive--;
                    if (this.abilityActive < this.abilityLevel)
                        this.abilityLevel = this.abilityActive;
                }
                return;
            default:
                return;
        }
        // 确认：进入列表或选中条目
        if (!this.isAbilityReady && !this.isAbilityActive) {
            if (this.abilityReady == 0)
                this.isAbilityReady = true;
            if (this.abilityReady == 1 && this.skillsA != null)
                this.isAbilityActive = true;
            return;
        }
        if (this.isAbilityReady) {
            this.currentEntry = this.listItems[this.abilityMax];
            if (!this.currentEntry.pending && !this.currentEntry.active)
                return;
            this.isConfirming = true;
            return;
        }
        if (this.isAbilityActive) {
            this.currentEntry = this.skillsA[this.abilityActive];
            if (!this.currentEntry.pending && !this.currentEntry.active)
                return;
            this.currentEntry = this.skillsA[this.abilityActive];
            this.isConfirming = true;
            return;
        }
        if (this.currentEntry == null)
            return;
    }

    /**
     * 判断 id 是否在 detailLevels 中
     */
    public final boolean hasSkillId(short skillId) {
        short skillArray[] = this.detailLevels;
        for (int idx = 0, slen = skillArray.length; idx < slen; idx++)
            if (skillArray[idx] == skillId)
                return true;
        return false;
    }

    /**
     * 首次获得天机石时显示提示
     *
     * @return 是否开始显示提示
     */
    public final boolean startMining() {
        if (this.isInverted) {
            return false;
        }
        if (GameState.getVariable("获得天机石") != 0) {
            return false;
        }
        this.isInverted = true;
        char[] chars = StringTable.getInstance().getChars((short) 180);

        dialogBox.show(chars);
        return isInverted;
    }

    /**
     * 天机石提示期间绘制闪烁的进度框
     */
    private void drawMiningBar(Graphics graphics) {
        int barLen;
        if (!this.isInverted) {
            return;
        }
        if (hasProgressBar) {
            paintScreen(graphics);
        }
        this.progressTick++;
        graphics.setColor(0xff0000);
        barLen = ((Hero) GameState.player).miningProgress * barFill.getWidth() / 1100 + 5;
        if ((progressTick & 1) == 1) {
            graphics.drawRect(67, 7, barLen, 8);
        } else {
            graphics.drawRect(66, 6, barLen + 2, 10);
            graphics.drawRect(65, 5, barLen + 4, 12);
            graphics.drawRect(64, 4, barLen + 6, 14);
        }
        if (!dialogBox.isActive()) {
            GameState.setVariable("获得天机石", 1);
            this.isInverted = false;
            GameState.dropTableA.trigger(0, 0, null);
            return;
        }
    }

    /**
     * 首次获得技能物品时开启技能教学
     *
     * @param skillId
     */
    public final void showSkillInfo(short skillId) {
        if (flagAg)
            return;
        Hero hero = GameState.player;
        boolean has = hasSkillId(skillId);
        if (!has) {
            return;
        }
        Item it = hero.getItem(skillId);
        if (it == null)
            return;
        this.dialogBox.callback = null;
        this.busy = true;
        this.screenState = 2;
        this.confirmingUpgrade = false;
        this.confirmOpen = false;
        loadLevelInfo(0);
        this.redrawNeeded = true;
        this.isSkillReady = true;
        this.skillTutorialStep = 0;
        this.blinkPhase = 0;
        int[] attrs = {14, 3, 9};
        int[] colors = {0xffffff, 0xff0000, 0xffffff};
        this.dialogBox.showList(this.txt_equipList2, attrs, colors);
    }

    /**
     * 首次获得装备时开启装备栏教学
     *
     * @param skillId
     */
    public final void openEquipSlots(short skillId) {
        if (flagAd) {
            return;
        }
        Hero hero = GameState.player;
        Item it = hero.getItem(skillId);
        if (it == null)
            return;
        this.dialogBox.callback = null;
        this.actionCode = 2;
        if (skillId == 16) {
            this.extraIndex = 0;
            this.listOffsetX = 0;
        } else {
            this.listOffsetX = 30;
            /* 计算 listOffsetX */
            int menuLen = this.menuIdsB.length;
            for (int i = 0; i < menuLen; i++) {
                if (this.menuIdsB[i] == skillId) {
                    this.extraIndex = i + 1;
                    break;
                }
                this.listOffsetX += 26;
            }
        }
        refreshDescription();
        this.busy = true;
        this.screenState = 1;
        loadItemList();
        this.redrawNeeded = true;
        this.isEquipStep = true;
        this.equipStep = 0;
        this.blinkPhase = 0;
        int attrs1[] = {10, 4, 15, 4, 5};
        int cols1[] = {0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff};
        this.dialogBox.showList(this.txt_equipList, attrs1, cols1);
    }

    /**
     * 技能教学各步骤的按键处理
     */
    private final void handleEquipConfirmKey(int key) {
        int atr[];
        int cols[];
        switch (this.skillTutorialStep) {
            case 0:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.close();
                this.dialogBox.show(this.wakeLvText);
                this.skillTutorialStep = 1;
                return;
            case 1:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.close();
                this.skillTutorialStep = 2;
                return;
            case 2:
                if (key == -7) {
                    return;
                }
                if (key != -5 && key != 53 && key != -6 || !this.dialogBox.isActive()) {
                    if (!this.confirmOpen && !this.confirmingUpgrade) {
                        if (key == -1) {
                            break;
                        }
                        if (key == 50) {
                            return;
                        }
                    }
                    handleUpgradeKey(key);
                    if (key != -5 && key != 53) {
                        return;
                    }
                    if (this.currentSkillInfo == null) {
                        return;
                    }
                    atr = new int[]{11, 4, 5, 4, 3, 4, 27, 6, 7, 7, 9, 7};
                    cols = new int[]{0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000};
                    this.dialogBox.showList(this.fadeAnimChar, atr, cols);
                    this.skillTutorialStep = 3;
                    return;
                }
                this.dialogBox.close();
                return;
            case 3:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.show(this.instructionText);
                this.skillTutorialStep = 4;
                return;
            case 4:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.close();
                this.skillTutorialStep = 5;
                return;
            case 5:
                if (key == -7) {
                    return;
                }
                if (key != -5 && key != 53 || !this.dialogBox.isActive()) {
                    handleUpgradeKey(key);
                    if (key != -5 && key != 53) {
                        return;
                    }
                    if (this.nextSkillInfo == null) {
                        return;
                    }
                    this.skillTutorialStep = 6;
                    return;
                } else {
                    this.dialogBox.close();
                    return;
                }
            case 7:
                dialogBox.close();
                atr = new int[]{17, 6, 8};
                cols = new int[]{0xffffff, 0xff0000, 0xffffff};
                dialogBox.showList(this.helpText, atr, cols);
                this.skillTutorialStep = 8;
                return;
            case 8:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.close();
                flagAg = true;
                this.isSkillReady = false;
                this.dialogBox.callback = this;
                this.busy = false;
                this.redrawNeeded = false;
                this.nextSkillInfo = null;
                this.detailLevel = 0;
                this.descText = null;
                this.currentSkillInfo = null;
                this.dialogChoice = -1;
                this.baseLevel = 0;
                this.confirmOpen = false;
                break;
            default:
                break;
        }
    }

    /**
     * 装备栏教学各步骤的按键处理
     */
    private final void handleSlotKey(int key) {
        if (key != -5 && key != 53)
            return;

        switch (this.equipStep) {
            case 0:
                showMessage("第一栏是存放神器的位置");
                equipStep = 11;
                break;
            case 1:
                dialogBox.close();
                dialogBox.show(this.fadeFixChar);
                equipStep = 2;
                break;
            case 2:
                dialogBox.close();
                buildItemMenu(this.selectedItem);
                dialogBox.show(this.fadeOverChar);
                equipStep = 3;
                break;
            case 3:
                dialogBox.close();
                confirmSelection();
                dialogBox.show(this.fadeTitleChar);
                equipStep = 4;
                break;
            case 4:
                dialogBox.close();
                this.isEquipStep = false;
                flagAd = true;
                this.equipStep = 5;
                dialogBox.callback = this;
                this.busy = false;
                break;
            case 11:
                showMessage("第二栏是存放飞剑的位置");
                equipStep = 12;
                break;
            case 12:
                showMessage("第三栏是存放仙甲的位置");
                equipStep = 13;
                break;
            case 13:
                showMessage("第四栏是存放法宝的位置");
                equipStep = 14;
                break;
            case 14:
                dialogBox.close();
                String txt_slot5 = ("最后一栏是存放道具的位置");
                int attrs1[] = {7, 2, 3};
                int cols1[] = {0xffffff, 0xff0000, 0xffffff};
                dialogBox.showList(txt_slot5.toCharArray(), attrs1, cols1);
                equipStep = 15;
                break;
            case 15:
                dialogBox.close();
                dialogBox.show("仙甲需装备才能使用");
                equipStep = 16;
                break;
            case 16:
                dialogBox.close();
                GameState.player.learnSkill((short) 16);
                this.loadSlotItem(2, 0);
                int attrs4[] = {35, 5};
                int iconInd2[] = {0xffffff, 0xff0000};
                dialogBox.scrollY = -20;
                String stepText = ("仙甲共有六件，可以通过任务和开启宝箱获得，凑齐六件仙甲可获得上古神甲-萎靡玄天甲");
                dialogBox.showList(stepText.toCharArray(), attrs4, iconInd2);
                equipStep = 17;
                break;
            case 17:
                dialogBox.close();
                dialogBox.scrollY = 0;
                GameState.player.removeOne((short) 16);
                this.refreshDescription();
                int atr[] = {9, 3, 3, 2, 28, 3, 10};
                int cols[] = {0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff};
                dialogBox.showList(this.equipIntroText, atr, cols);
                equipStep = 1;
                break;
            default:
                break;
        }
        SaveData.progress[5] = this.equipStep;
    }

    private final void showMessage(String text) {
        dialogBox.close();
        int attrs1[] = {6, 2, 3};
        int cols1[] = {0xffffff, 0xff0000, 0xffffff};
        dialogBox.showList(text.toCharArray(), attrs1, cols1);
    }

    /**
     * 装备栏界面的按键导航（切换栏位与翻页）
     */
    private final void handleEquipNavKey(int key) {
        if (this.isEquipStep) {
            handleSlotKey(key);
            return;
        }
        if (this.isSkillB) {
            handleKey2(key);
            return;
        }
        int column = 0;
        switch (key) {
            //Back
            case -7: {
                break;
            }
            case -6:
            case -5:
            case 53: {
                this.buildItemMenu(this.selectedItem);
                return;
            }
            //右：下一格，道具栏翻页
            case -4:
            case 54: {
                int maxCol = this.getSlotCount();
                if (this.extraIndex < maxCol - 1) {
                    ++this.extraIndex;
                    refreshDescription();
                    return;
                }
                if (this.actionCode != 4 || this.itemList == null || this.itemList.length <= this.listPage + 9) {
                    return;
                }
                ++this.listPage;
                refreshDescription();
                return;
            }
            //左：上一格，道具栏翻页
            case -3:
            case 52: {
                if (this.extraIndex > 0) {
                    --this.extraIndex;
                    refreshDescription();
                    return;
                }
                if (this.actionCode != 4 || this.listPage <= 0) {
                    return;
                }
                --this.listPage;
                refreshDescription();
                return;
            }
            //下一栏 Down
            case -2:
            case 56: {
                if (this.actionCode >= 4) {
                    return;
                }

                ++this.actionCode;
                clampListIndex();
                refreshDescription();
                return;
            }
            //上一栏 Up
            case -1:
            case 50: {
                if (this.actionCode == 0) {
                    break;
                }

                --this.actionCode;
                clampListIndex();
                refreshDescription();
                return;
            }
            default:
                return;
        }
        redrawNeeded = false;
    }

    public final boolean hasAllFeiJian() {
        Hero hero = GameState.player;
        int len = this.menuIdsA.length;
        for (int i = 0; i < len; i++) {
            if (hero.getItem(this.menuIdsA[i]) == null)
                return false;
        }
        return true;
    }

    public final boolean hasAllXianjia() {
        Hero hero = GameState.player;
        int len = this.menuIdsB.length;
        for (int i = 0; i < len; i++) {
            if (hero.getItem(this.menuIdsB[i]) == null)
                return false;
        }
        return true;
    }

    /**
     * 更新当前选中项的描述文本
     */
    private final void refreshDescription() {
        String desc;
        this.loadSlotItem(this.actionCode, this.extraIndex);
        if (this.selectedItem != null || this.actionCode == 0 || this.actionCode == 4 || this.actionCode == 3 || this.extraIndex > 0) {
            return;
        }
        switch (this.actionCode) {
            case 1:
                desc = ("奖励：收集完所有飞剑后自动获得&&炙殇浊湮剑  攻击力: ? ? ? ? ?&&需要等级: 68");
                this.descBuffer = desc.toCharArray();
                return;
            case 2:
                desc = ("奖励：收集完所有仙甲后自动获得&&萎靡玄天甲     防御: ? ? ? ? &&需要等级: 65");
                this.descBuffer = desc.toCharArray();
                break;
            default:
                break;
        }
    }

    /**
     * 根据栏位和序号查找并设置当前选中物品
     *
     * @param slot1 栏位
     * @param slot2 栏内序号
     */
    private final void loadSlotItem(int slot1, int slot2) {
        short itemId;
        Item item;
        isDescReady = false;
        Hero hero = GameState.player;
        itemId = -1;
        switch (slot1) {
            case 0:
                itemId = this.menuIdsC[slot2];//神器
                break;
            case 1:
                if (slot2 == 0) {
                    itemId = 9;
                    break;
                }
                itemId = this.menuIdsA[slot2 - 1];//飞剑
                break;
            case 2:
                if (slot2 == 0) {
                    itemId = 16;
                    break;
                }
                itemId = this.menuIdsB[slot2 - 1];//仙甲
                break;
            case 3:
                itemId = this.itemIds2[slot2];//法宝
                break;
            case 4:
                slot2 += this.listPage;
                item = null;
                if (this.itemList != null && slot2 < this.itemList.length) {
                    item = this.itemList[slot2];//道具
                }
                if (item == null) {
                    selectedItem = null;
                    break;
                }
                itemId = item.getId();
                break;
            default:
                break;
        }
        if (itemId < 0) {
            isDescReady = true;
            return;
        }
        selectedItem = item = hero.getItem(itemId);
        if (item == null) {
            isDescReady = true;
            return;
        }
        int type = item.getType();
        if (type == 3 || type == 4) {
            this.descBuffer = new StringBuffer().toString().toCharArray();
            if (type == 3) {
                StringBuffer buffer2 = new StringBuffer();
                this.descChars17 = buffer2.toString().toCharArray();
                this.descChars18 = buffer2.toString().toCharArray();
            }
            isDescReady = true;
            return;
        }
        if (type == 1 || type == 2) {
            int[] attrs = item.computeStats((int) item.grade);
            this.selectedOffset = -10;
            StringBuffer buffer1 = new StringBuffer();
            stringTable.appendChars((short) 154, buffer1);
            buffer1.append(':');
            buffer1.append(item.template.level);
            this.descBuffer = buffer1.toString().toCharArray();
            StringBuffer buffer0 = new StringBuffer();
            if (type == 1) {
                buffer0.append(this.extraChars8);
                buffer0.append(attrs[0]);
            } else {
                buffer0.append(this.armorPrefix);
                buffer0.append(attrs[1]);
            }

            this.descChars17 = buffer0.toString().toCharArray();
            isDescReady = true;
            return;
        }
        if (!item.isUsable()) {
            isDescReady = true;
            return;
        }
        if (item.getType() == 7) {
            this.descBuffer = "任务物品".toCharArray();
            isDescReady = true;
            return;
        }
        String description = item.describeEffects();
        this.descBuffer = description.toCharArray();
        if (this.descBuffer == null || this.descBuffer.length == 0) {
            this.descBuffer = item.template.description;
        }
        isDescReady = true;
    }

    /**
     * 返回当前栏位的格子数
     */
    private final int getSlotCount() {
        switch (this.actionCode) {
            case 0:
                return 3;
            case 1:
                return 9;
            case 2:
                return 7;
            case 3:
                return 4;
            case 4:
                return 9;
        }
        return 0;
    }

    private final void clampListIndex() {
        int maxCount = getSlotCount();
        if (this.extraIndex >= maxCount) {
            this.extraIndex = maxCount - 1;
        }
    }

    /**
     * 横向菜单的按键处理
     */
    private final void handleScrollKey(int key) {
        int panelH = this.frameTopImage.getWidth();
        switch (key) {
            case -7:
                busy = false;
                return;
            case -6://menu
            case -5://Fire
            case -2://Down
            case 53:
            case 56:
                initState();
                return;
            case -4://Right
            case 54:
                this.screenState++;
                if (this.screenState > 7) {
                    this.screenState = 0;
                }
                if (hudRow + panelH * this.screenState > 240 - panelH) {
                    hudRow -= panelH;
                }
                if (hudRow + panelH * this.screenState < 0) {
                    hudRow += panelH;
                }
                releaseStateResources();
                return;
            case -3://Left
            case 52:
                this.screenState--;
                if (this.screenState < 0) {
                    this.screenState = 7;
                }
                if (hudRow + panelH * this.screenState > 240 - panelH) {
                    hudRow = -panelH;
                }
                if (hudRow + panelH * this.screenState < 0) {
                    hudRow += panelH;
                }
                releaseStateResources();
                return;
            default:
                return;
        }
    }

}
