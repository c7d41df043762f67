package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameView extends GameCanvasBase implements Runnable,
        Callback {

    public int cameraX;
    public int cameraY;

    public int hintMax;

    public Item[] itemList;

    public boolean isHelpVisible;
    public boolean isDebugVisible;

    public int extraIndex;

    public int comboMax;

    public Task currentEntry;

    public int actionCode;
    public int countdown;

    public int listPage;

    public int itemListOffset;

    public boolean dirty;

    public int abilityMax;

    public ScriptRunner currentPanel;

    public FontRenderer fontRenderer;

    public static boolean godWeaponTutorialDone = false;

    public Monster hud;

    public short[] cellType;

    public boolean redrawNeeded;

    public int heroX;
    public int lastButton;

    public boolean closingFlag;

    public Sprite alphaPanel;

    public Task[] listItems;

    public int fadeState;
    public int fadeHeight;
    public boolean fadingOut = false;

    private Sprite confirmDialog;
    public boolean awaitingAck;
    public int panelY;
    public Item selectedItem;

    public boolean closing;
    public boolean isConfirming;

    public boolean isHeroMoving;

    public boolean equipPending;
    public boolean goldAnimating;
    public boolean expAnimating;
    public int fadeTimer;
    public boolean busy;

    public boolean isInfoShown;
    public boolean autoPlaying;

    public boolean paused;
    public int boxStage;

    public boolean hintVisible;

    public boolean hintDone;
    public ScriptRunner menuB;
    public char[][] cellNames;
    public static boolean equipBusy;
    public int expAnimFrame;
    public int expStep;
    public boolean confirmPending;

    public MessageDialog dialogBox;

    public int baseLevel;

    public int boxFrame;

    public int screenState;

    public boolean hasSelection;

    public StringTable stringTable;

    public boolean confirmed;
    public int actionCount;

    public int columnOffset;
    public char[] playerName;

    private Sprite bubbleSprite;

    public boolean active2 = true;

    public int hudRow;

    public int tabIndex;

    public int glowFrame;

    public int goldAnimFrame;

    public int lastCursor;

    public final short[] itemIds2;

    private Sprite flameSprite;
    private Sprite bladeSprite;

    public final void updateCamera() {
        if (hintDone) {
            return;
        }
        if (hintVisible) {
            return;
        }

        Inventory inventory;
        if ((inventory = GameWorld.inventory) == null) {
            return;
        }

        Hero hero;
        if ((hero = GameWorld.player) == null) {
            return;
        }

        int heroPosX = hero.posX;
        int heroPosY = hero.posY;

        if (hero.hasPartner()) {
            heroPosX = hero.partner.posX;
            heroPosY = hero.partner.posY;
        }

        int dx = heroPosX - cameraX;
        int dy = heroPosY - cameraY;

        // Scroll so the hero keeps a margin from the screen edges
        if (dx < 100) {
            cameraX -= 100 - dx;
            if (cameraX < 0) {
                cameraX = 0;
            }
        }

        if (dy < getTabHeight()) {
            cameraY -= getTabHeight() - dy;
            if (cameraY < 0) {
                cameraY = 0;
            }
        }

        int rightGap = 240 - dx;
        int bottomGap = 320 - dy;

        if (rightGap < 100) {
            cameraX += 100 - rightGap;

            int limit = inventory.mapWidth - 240;
            if (cameraX > limit) {
                cameraX = limit;
            }
        }

        if (bottomGap < getBottomOffset()) {
            cameraY += getBottomOffset() - bottomGap;

            int limit = inventory.mapHeight - 278;
            if (cameraY > limit) {
                cameraY = limit;
            }
        }

        int maxX = inventory.mapWidth - 240;
        int maxY = inventory.mapHeight - 278;

        // Center maps that are smaller than the view
        if (maxX < 0 || maxY < 0) {
            if (maxX < 0) {
                cameraX = -(-maxX >> 1);
            }
            if (maxY < 0) {
                cameraY = -(-maxY >> 1);
            }
        }
    }

    public final void openMenu2() {
        isInfoShown = true;
        hudRow = 0;
        busy = true;
        screenState = 4;
        redrawNeeded = true;
        dialogBox.callback = null;
        releaseStateResources();
        initState();
        dialogBox
                .show("\u4efb\u52a1\u5217\u8868\u91cc\u9009\u62e9\u4efb\u52a1\uff0c\u6309\u4e0b\u786e\u5b9a\u952e\u5373\u53ef\u67e5\u770b\u4efb\u52a1\u63cf\u8ff0");
    }

    private final void handleQuestKey(int key) {
        // Only the fire key (-5) or '5' (53) advances
        if (key != -5 && key != 53) {
            return;
        }

        switch (hudRow) {
            case 0:
                dialogBox.close();
                currentEntry = listItems[listPage];
                isConfirming = true;
                dialogBox
                        .show("\u5728\u5c0f\u5730\u56fe\u4e2d\u53ef\u4ee5\u67e5\u770b\u5f53\u524d\u4e3b\u7ebf\u4efb\u52a1\u5b8c\u6210\u7684\u4f4d\u7f6e");
                hudRow = 1;
                break;
            case 1:
                dialogBox.close();
                screenState = 5;
                releaseStateResources();
                initState();
                dialogBox
                        .show("\u901a\u8fc7\u65b9\u5411\u952e\u53ef\u4ee5\u79fb\u52a8\u5c0f\u5730\u56fe\u663e\u793a\u7684\u533a\u57df\uff0c\u5934\u50cf\u56fe\u6807\u662f\u60a8\u6240\u5728\u7684\u4f4d\u7f6e\uff0c\u53f9\u53f7\u56fe\u6807\u662f\u5b8c\u6210\u4e3b\u7ebf\u4efb\u52a1\u6240\u5728\u7684\u5730\u56fe\u4f4d\u7f6e");
                hudRow = 2;
                break;
            case 2:
                dialogBox.close();
                isInfoShown = false;
                dialogBox.callback = this;
                if (currentPanel != null) {
                    currentPanel.deliver(0, 0, null);
                    currentPanel = null;
                }
                busy = false;
                break;
        }
    }

    public final void selectItemById(int itemId) {
        if (closing) {
            return;
        }

        closingFlag = true;
        busy = true;
        screenState = 1;
        redrawNeeded = true;

        loadItemList();

        actionCode = 4;
        extraIndex = 0;
        int length = itemList.length;
        for (int i = 0; i < length; i++) {
            if (itemId == itemList[i].getId()) {
                extraIndex = i;
                break;
            }
        }
        refreshDescription();
        boxFrame = 0;
        dialogBox.callback = null;
        dialogBox.scrollY = 40;
        dialogBox.show("\u7269\u54c1\u5df2\u653e\u5165\u7269\u54c1\u680f");
    }

    private final void closeDialog(int key) {
        if (key != -5 && key != 53) {
            return;
        }

        dialogBox.close();
        busy = false;
        closing = true;
        closingFlag = false;
        dialogBox.callback = this;
        dialogBox.scrollY = 0;
    }

    public final void selectTreasureById(int itemId) {
        if (isHelpVisible) {
            return;
        }

        isDebugVisible = true;

        busy = true;
        screenState = 1;
        redrawNeeded = true;
        actionCode = 3;
        comboMax = 30;

        int length = itemIds2.length;
        for (int i = 0; i < length; i++) {
            if (itemIds2[i] == itemId) {
                this.extraIndex = i;
                break;
            }
            comboMax += 38;
        }
        loadItemList();
        refreshDescription();
        this.panelY = 0;
        dialogBox.callback = null;
        dialogBox.show("\u6cd5\u5b9d\u5df2\u88c5\u5907");
    }

    private final void handleTreasureKey(int key) {
        if (key != -5 && key != 53) {
            return;
        }
        switch (this.panelY) {
            case 0:
                dialogBox.close();
                isDebugVisible = false;
                isHelpVisible = true;
                busy = false;
                busy = false;
                dialogBox.callback = this;
                dialogBox.scrollY = 0;
                break;
        }
    }

    private final void syncSelectionFromEquip() {

        Hero hero;
        Item[] equipped;
        Item item;

        if ((item = (equipped = (hero = GameWorld.player).equipped)[2]) == null) {
            return;
        }

        this.actionCode = 3;
        short id = item.getId();
        if (126 != id) {
            int length = itemIds2.length;
            for (int i = 0; i < length; i++) {
                if (itemIds2[i] == id) {
                    this.extraIndex = i;
                    if (this.actionCode > 0) {
                        this.extraIndex++;
                    }
                    break;
                }
            }
        } else {
            this.extraIndex = 0;
        }

        refreshDescription();
    }

    private final void handleStepKey(int key) {
        char[] text;
        int[] sizes;
        int[] colors;
        switch (this.countdown) {
            case 0:
                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                this.countdown = 1;
                text = "\u7075\u6c14\u4e0b\u964d\uff0c\u5c31\u4f1a\u5f71\u54cd\u6cd5\u5b9d\u7684\u72b6\u6001\uff0c\u4ece\u800c\u964d\u4f4e\u7ec8\u7ed3\u6280\u548c\u7279\u6548\u7684\u89e6\u53d1\u51e0\u7387\u3002"
                        .toCharArray();
                sizes = new int[] {
                        12, 2, 5, 6, 6
                };
                colors = new int[] {
                        0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000,
                        0x00FFFFFF
                };
                dialogBox.show(text, sizes, colors);
                return;

            case 1:
                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                this.countdown = 2;
                text = "\u76ee\u524d\u6cd5\u5b9d\u5904\u4e8e\u4e00\u822c\u7684\u72b6\u6001\uff0c\u4f7f\u7528\u8865\u6c14\u77f3\u80fd\u591f\u8865\u5145\u6cd5\u5b9d\u7684\u7075\u6c14\uff0c\u4ece\u800c\u5c06\u6cd5\u5b9d\u56de\u5230\u5168\u76db\u72b6\u6001\u3002"
                        .toCharArray();
                sizes = new int[] {
                        6, 2, 26, 2, 3
                };
                colors = new int[] {
                        0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000,
                        0x00FFFFFF
                };
                dialogBox.show(text, sizes, colors);
                return;

            case 2:
                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                this.countdown = 3;
                this.actionCode = 4;
                this.extraIndex = -1;
                int offset = 0;

                int idx = 0;
                int length = itemList.length;

                for (int i = 0; i < length; i++) {
                    if (itemList[i].getId() == 125) {
                        idx = i;
                        break;
                    }
                }

                // Scroll the list so the selected entry stays within the first 9 rows
                if (idx >= 9) {
                    this.itemListOffset = idx - 9 + 1;
                    idx -= this.itemListOffset;
                }
                this.extraIndex = idx;
                refreshDescription();
                text = "\u9009\u62e9\u8865\u6c14\u77f3\u540e\uff0c\u70b9\u51fb\u786e\u5b9a\u952e\uff0c\u9009\u62e9\u4f7f\u7528\u9009\u9879"
                        .toCharArray();
                sizes = new int[] {
                        9, 3, 3, 2, 2
                };
                colors = new int[] {
                        0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000,
                        0x00FFFFFF
                };
                dialogBox.show(text, sizes, colors);
                return;
            case 3:
                if (key != -5 && key != 53) {
                    return;
                }

                dialogBox.close();
                buildItemMenu(selectedItem);
                text = "\u9009\u62e9\u4f7f\u7528\u9009\u9879\uff0c\u5e76\u6309\u786e\u5b9a\u952e"
                        .toCharArray();
                dialogBox.show(text);
                this.countdown = 4;
                return;

            case 4:

                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                confirmSelection();
                text = "\u8865\u6c14\u77f3\u4f7f\u7528\u5b8c\u6bd5\uff0c\u8fd4\u56de\u5230\u88c5\u5907\u6cd5\u5b9d\u5904\uff0c\u53ef\u67e5\u770b\u73b0\u6709\u6cd5\u5b9d\u72b6\u6001"
                        .toCharArray();
                dialogBox.show(text);
                this.countdown = 5;
                return;

            case 5:
                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                syncSelectionFromEquip();
                this.equipPending = false;
                equipBusy = true;
                dialogBox.callback = this;
                dialogBox.scrollY = 0;
                return;
        }
    }

    private void resetScroll() {
        this.isHeroMoving = true;
        this.fadeState = 0;
        this.fadeHeight = 0;
        this.fadeTimer = 0;
    }

    public final void resetAndLoad() {
        isHeroMoving = true;
        fadeState = 0;
        fadeHeight = 0;
        fadeTimer = 0;
        lookupCurrentName();
    }

    public final void lookupCurrentName() {
        int id = GameWorld.inventory.id;
        int length = cellNames.length;
        for (int i = 0; i < length; i++) {
            if (cellType[i] == id) {
                playerName = cellNames[i];
                return;
            }
        }
        playerName = "\u672a\u77e5".toCharArray();
    }

    private final void drawNameFade(Graphics graphics) {
        if (!isHeroMoving) {
            return;
        }
        graphics.setColor(0xFFFFFF);

        int width;
        int lineWidth = (width = fontRenderer.measureText(playerName)) + 4;
        int lineX = 240 - lineWidth >> 1;

        graphics.drawLine(lineX, 100, lineX + lineWidth, 100);
        graphics.drawLine(lineX, 101, lineX + lineWidth, 101);

        int textX = 240 - width >> 1;

        // Reveal the name above the line by growing the clip height
        graphics.setClip(textX, 100 - fadeHeight, width, fadeHeight);
        fontRenderer.drawTextOutlined(graphics, playerName, textX,
                100 - fadeHeight, 0xffffff, 0);

        graphics.setClip(0, 0, 240, 320);
        switch (fadeState) {
            case 0:
                fadeHeight += 1;
                if (fadeHeight >= 16) {
                    fadeHeight = 16;
                    fadeState = 1;
                    return;
                }
                break;
            case 1:
                fadeTimer += 1;
                if (fadeTimer >= 10) {
                    fadeState = 2;
                    return;
                }
                break;
            case 2:
                fadeHeight -= 1;
                if (fadeHeight <= 0) {
                    isHeroMoving = false;
                    fadingOut = false;
                }
                break;
        }
    }

    public final void setScrollRangeX(int start, int end) {
        expAnimating = true;
        expAnimFrame = start;
        expStep = (end - start) / 20;
        if (expStep < 1) {
            expStep = 1;
        }
    }

    public final void setScrollRangeY(int start, int end) {
        goldAnimating = true;
        goldAnimFrame = start;
        columnOffset = (end - start) / 20;
        if (columnOffset < 1) {
            columnOffset = 1;
        }
    }

    public final void startBossAppear() {
        if (godWeaponTutorialDone) {
            return;
        }

        this.awaitingAck = true;
        this.boxStage = 11;
        this.extraIndex = 0;
        this.actionCode = 0;
        refreshDescription();
        this.busy = true;
        this.screenState = 1;
        loadItemList();
        this.redrawNeeded = true;
        this.actionCount = 0;

        char[] text = stringTable.getChars((short) 172);
        int[] sizes = new int[] {
                9, 3, 15, 3
        };
        int[] colors = new int[] {
                0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000
        };
        dialogBox.show(text, sizes, colors);
        dialogBox.callback = null;
    }

    public final void showHelp() {
        char[] text = stringTable.getChars((short) 174);
        int[] sizes = new int[] {
                3, 3, 3, 5, 5, 11
        };
        int[] colors = new int[] {
                0x00FF0000, 0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000,
                0x00FFFFFF
        };
        dialogBox.show(text, sizes, colors);
    }

    private final boolean handleDialogKey(int key) {
        Hero hero = GameWorld.player;
        switch (this.boxStage) {
            case 1:
                if (key != -5 && key != 53) {
                    return true;
                }
                dialogBox.close();
                busy = false;
                this.boxStage = 12;
                dialogBox.callback = this;
                return true;
            case 2:
                if (key != 57) {
                    return false;
                }
                GameWorld.player.money = 0;
                this.confirmPending = false;
                dialogBox.close();
                hero.startSkill();
                dialogBox.callback = null;
                this.boxStage = 20;
                return true;
            case 3:
                if (key != -5 && key != 53) {
                    return true;
                }
                dialogBox.close();
                this.boxStage = 4;
                hero.money = 100;
                this.startShake2();
                return true;
            case 5:
                if (key != -5 && key != 53) {
                    return true;
                }
                this.boxStage = 6;
                dialogBox.close();
                GameWorld.player.addItemCount((short) 127, 3);
                ItemEntry itemEntry = GameWorld.getItem((short) 127);
                dialogBox.showItemInfo(true, itemEntry, 1, 3);
                return true;
            case 6:
                if (key != -5 && key != 53) {
                    return true;
                }
                boxStage = 7;
                dialogBox.close();
                godWeaponTutorialDone = true;
                awaitingAck = false;
                dialogBox.callback = this;
                GameWorld.dropTableA = menuB;
                return true;
            case 10:
                if (key != -5 && key != 53) {
                    return true;
                }
                dialogBox.close();
                showGodWeaponTutorial();
                this.boxStage = 5;
                break;
            case 11:
                if (key != -5 && key != 53) {
                    return true;
                }
                dialogBox.close();
                this.boxStage = 1;
                dialogBox.show("\u795e\u5668\u5df2\u88c5\u5907".toCharArray());
                return true;
        }
        return false;
    }
}
