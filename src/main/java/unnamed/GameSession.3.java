package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameSession extends BaseScreen implements Runnable, InputHandler {

    private Sprite sprite;
    public boolean enabled;
    private Sprite boundSprite;
    private boolean boundFlag;
    public InputState input;
    public int counter;
    private Sprite extraSprite;
    private int categoryIndex;
    private int listTopIndex;
    private int listSelectIndex;
    public int[] categoryItems = ProgressData.getInstance().getSortedIds(categoryIndex);
    public int[] leftSlotIds;
    public int[] altSkillIds;
    public char[] costChars;
    public int[] idList;
    public int spacing = 34;
    public int mode;
    public char[] titleChars;
    public Panel currentPanel;
    public FontRenderer fontRenderer;
    public int selectedIndex = -1;
    public int stepCount = 0;
    public int tick;
    public Hud hud2;
    public TextLoader stringTable;
    public SmsShopScreen account;
    public Dialog dialogBox;
    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    public int frameCount;
    public int timer;
    public Image iconImage;
    public int phase;
    public short[] cellType;
    public short[] cellX;
    public short[] cellY;
    public int heroX;
    public int cursorX;
    public int cursorY;
    public int levelIndex;
    public Sprite actionSprite;
    public int baseLevel;
    public int dialogChoice;
    public boolean confirmOpen;
    public Item currentSkillInfo;
    public Item nextSkillInfo;
    public boolean confirmingUpgrade;
    public Sprite footerPanel;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public int animFrame;
    public int animDelay;
    public Image arrowImage;
    public Image slotFrame;
    public int blinkTimer;
    public boolean redrawNeeded;
    public int screenState;
    public final int[] backgroundColors;
    public int[] menuEntries;
    public int menuCursor;
    public int pendingStep;
    public boolean busy2;
    public int detailLines;
    public int scrollHeight;
    public int extraIndex;
    public int actionCode;
    public char[] descBuffer;
    public char[] extraChars17;
    public char[] extraChars18;
    public Item selectedItem;
    public Item[] itemList;
    public int pendingPage;
    public boolean confirmNeeded;
    public boolean isPendingA;
    public boolean isPendingB;
    public short[] shopItemIds;
    public boolean isTimerRunning;
    public char[] hintChars1;
    public char[] hintChars2;
    public char[] hintChars3;
    public char[] hintChars4;
    public char[] coinLabel;
    public int hintLine;
    public int hintMax;
    public boolean isHintA;
    public boolean decrementPressed;
    public int hintIndexA;
    public int hintIndexB;
    public Item sellItem;
    public short itemType;
    public char[] descriptionChars;
    public char[] flavorChars3;
    public int flavorIndex;

    public final void releaseStateResources() {
        switch (screenState) {
            case 0:
                resetMainScreen();
                break;
            case 1:
                selectedItem = null;
                descBuffer = null;
                extraChars17 = null;
                extraChars18 = null;
                break;
            case 2:
                currentSkillInfo = null;
                nextSkillInfo = null;
                actionSprite.animId = 0;
                actionSprite.reset();
                footerPanel.reset();
                break;
            case 3:
                leftSlotIds = new int[]{0, 1, 3, 2};
                altSkillIds = new int[]{5};
                costChars = TextLoader.getInstance().getChars(new short[]{186, 188, 187}[pendingPage]);
                break;
            case 4:
                releaseStatusScreen();
                break;
            case 5:
                input.save();
                heroX = ProfileStore.getInstance().findActiveIndex();
                break;
            case 6:
                categoryIndex = 0;
                categoryItems = ProgressData.getInstance().getSortedIds(categoryIndex);
                break;
            case 7:
                pendingStep = 0;
                break;
        }
    }

    public final void initState() {
        switch (screenState) {
            case 0:
                resetMainScreen();
                break;
            case 1:
                redrawNeeded = true;
                actionCode = 0;
                extraIndex = 0;
                initItemScreen();
                break;
            case 2:
                confirmOpen = false;
                confirmingUpgrade = false;
                dialogChoice = -1;
                selectLevel(baseLevel = 0);
                redrawNeeded = true;
                break;
            case 3:
                redrawNeeded = true;
                confirmNeeded = true;
                pendingPage = 0;
                loadPage();
                break;
            case 4:
                redrawNeeded = true;
                break;
            case 5:
                redrawNeeded = true;
                locateItem();
                break;
            case 6:
                categoryIndex = 0;
                listSelectIndex = 0;
                listTopIndex = 0;
                redrawNeeded = true;
                break;
            case 7:
                menuCursor = 0;
                redrawNeeded = true;
                break;
        }
    }

    public final void locateItem() {
        int n = GameState.inventory.id;
        int n2 = cellType.length;
        for (int i = 0; i < n2; ++i) {
            if (cellType[i] == n) {
                cursorX = cellX[i] - 120;
                if (cursorX < 0) {
                    cursorX = 0;
                }
                cursorY = cellY[i] - 160;
                if (cursorY < 0) {
                    cursorY = 0;
                    return;
                }
                return;
            }
        }
    }

    private final void handleKey(final int n) {
        switch (pendingStep) {
            case 0: {
                handleMenuKey(n);
                break;
            }
            case 1:
            case 2: {
                break;
            }
            case 3: {
                handleSubKey(n);
                break;
            }
            case 4: {
                scrollList(n);
                break;
            }
        }
    }

    private final void scrollList(final int n) {
        switch (n) {
            case -1:
            case 50: {
                if (scrollHeight <= 170) {
                    break;
                }
                if ((detailLines -= 14) < 0) {
                    detailLines = 0;
                    break;
                }
                break;
            }
            case -2:
            case 56: {
                if (scrollHeight <= 170) {
                    break;
                }
                if ((detailLines += 14) >= scrollHeight - 28) {
                    detailLines = scrollHeight - 28;
                    break;
                }
                break;
            }
            case -7: {
                pendingStep = 0;
                break;
            }
        }
    }

    private final void handleMenuKey(final int n) {
        switch (n) {
            case -1:
            case 50: {
                if (menuCursor == 0) {
                    redrawNeeded = false;
                    break;
                }
                --menuCursor;
                break;
            }
            case -2:
            case 56: {
                if (!redrawNeeded) {
                    redrawNeeded = true;
                    menuCursor = 0;
                    break;
                }
                if (menuCursor < menuEntries.length - 1) {
                    ++menuCursor;
                    break;
                }
                break;
            }
            case -5:
            case -6:
            case 53: {
                selectMenuEntry();
                break;
            }
            case -7: {
                redrawNeeded = false;
                break;
            }
        }
    }

    private final void selectMenuEntry() {
        if (busy2) {
            return;
        }
        switch (menuEntries[menuCursor]) {
            case 0: {
                final char[] chars = stringTable.getChars((short) 185);
                if (hud2.selection[0] != null && hud2.selection[0].enabled && hud2.selection[0].active) {
                    dialogBox.show(chars);
                    return;
                }
                dialogBox.padding = 10;
                final char[] chars2 = stringTable.getChars((short) 182);
                dialogBox.showConfirm(chars2);
                break;
            }
            case 1: {
                if (!GameState.hasSaveData()) {
                    dialogBox.show("您没有存档".toCharArray());
                    break;
                }
                dialogBox.callback = this;
                dialogBox.padding = 6;
                final char[] chars3 = stringTable.getChars((short) 104);
                dialogBox.showConfirm(chars3);
                break;
            }
            case 2: {
                pendingStep = 3;
                break;
            }
            case 3: {
                pendingStep = 4;
                detailLines = 0;
                break;
            }
            case 4: {
                final char[] chars4 = stringTable.getChars((short) 70);
                dialogBox.padding = 4;
                dialogBox.showConfirm(chars4);
                break;
            }
        }
    }

    private void handleSubKey(final int n) {
        switch (n) {
            case -3:
            case 52: {
                MusicPlayer.getInstance().decreaseVolume();
                break;
            }
            case -4:
            case 54: {
                MusicPlayer.getInstance().increaseVolume();
                break;
            }
            case -7: {
                pendingStep = 0;
                break;
            }
        }
    }

    // Draws the digits of n from right to left, ending at x = n3 - n2; each digit is n2 wide in the strip image.
    private static void drawNumber(final Graphics graphics, final int n, final Image image, final int n2, final int n3, final int n4) {
        int n5 = n3 - n2;
        final int height = image.getHeight();
        if (n == 0) {
            DrawUtil.drawImageClipped(graphics, image, n5, n4, 0, 0, n2, height);
            return;
        }
        for (int i = n; i != 0; i /= 10) {
            DrawUtil.drawImageClipped(graphics, image, n5, n4, n2 * (i % 10), 0, n2, height);
            n5 -= n2;
        }
    }

    private final void drawNumberRight(final Graphics graphics, final int n, final Image image, final int n2, final int n3, final int n4) {
        drawNumber(graphics, n, image, n2, n3 + DrawUtil.decimalDigits(n) * n2, n4);
    }

    private void drawItemGrid(final Graphics graphics) {
        drawTabRow(graphics, backgroundColors, screenState);
        graphics.setColor(10063438);
        graphics.drawRect(22, 51, 198, 132);
        graphics.drawRect(22, 207, 198, 61);
        int n = 33;
        int n2 = 59;
        int i = 0;
        int j = 0;
        if (screenState == 8) {
            for (int length = shopItemIds.length, k = 0; k < length; ++k) {
                ItemEntry item = GameState.getItem(shopItemIds[k]);
                graphics.drawImage(slotFrame, n, n2, 0);
                item.draw(graphics, n + 1, n2 + 1);
                if (redrawNeeded && i == hintIndexB && j == hintIndexA) {
                    graphics.setColor(16777215);
                    graphics.drawRect(n - 2, n2 - 2, slotFrame.getWidth() + 3, slotFrame.getHeight() + 3);
                    graphics.drawImage(arrowImage, n + 15, n2 + 15, 0);
                }
                n += 30;
                if (++i >= 6) {
                    i = 0;
                    n2 += 32;
                    n = 33;
                    ++j;
                }
            }
        } else {
            int n3 = 0;
            if (itemList != null) {
                n3 = itemList.length;
            }
            for (int l = 0; l < 18; ++l) {
                Item inventory = null;
                if (l < n3) {
                    inventory = itemList[l];
                }
                graphics.drawImage(slotFrame, n, n2, 0);
                if (inventory != null) {
                    inventory.template.draw(graphics, n + 1, n2 + 1);
                    drawNumberRight(graphics, inventory.serial, iconImage, 5, n + slotFrame.getWidth() - 12, n2 + slotFrame.getHeight() - 8);
                }
                if (redrawNeeded && i == hintIndexB && j == hintIndexA) {
                    graphics.setColor(16777215);
                    graphics.drawRect(n - 2, n2 - 2, slotFrame.getWidth() + 3, slotFrame.getHeight() + 3);
                    graphics.drawImage(arrowImage, n + 15, n2 + 15, 0);
                }
                n += 30;
                if (++i >= 6) {
                    i = 0;
                    n2 += 32;
                    n = 33;
                    ++j;
                }
            }
        }
        if (flavorChars3 != null) {
            graphics.setColor(10640858);
            fontRenderer.drawTextAt(graphics, flavorChars3, 27, 209);
            fontRenderer.drawTextAt(graphics, coinLabel, 158, 209);
            fontRenderer.drawNumber(graphics, flavorIndex, 190, 209);
        }
        if (descriptionChars != null) {
            graphics.setColor(15038212);
            fontRenderer.drawWrappedText(graphics, descriptionChars, 27, 227, 188);
        }
        if (isTimerRunning) {
            drawQuantitySelector(graphics);
        }
        drawDialogs(graphics);
        drawCaptions(graphics, true, true);
    }

    private final void drawQuantitySelector(final Graphics graphics) {
        Dialog.drawFrame(graphics, 17, 144, 200, 33);
        graphics.setColor(4208452);
        char[] array = hintChars1;
        if (screenState == 9) {
            array = hintChars2;
        }
        fontRenderer.drawTextHCentered(graphics, array, 120, 148);
        char[] array2 = hintChars3;
        if (screenState == 9) {
            array2 = hintChars4;
        }
        fontRenderer.drawTextAt(graphics, array2, 42, 160);
        int n = 112;
        if (isHintA && decrementPressed) {
            n -= 3;
            isHintA = false;
        }
        fontRenderer.drawChar(graphics, '<', n, 160);
        fontRenderer.drawNumber(graphics, hintLine, 122, 160);
        int n2 = 122 + hintMax + 2;
        if (isHintA && !decrementPressed) {
            n2 += 3;
            isHintA = false;
        }
        fontRenderer.drawChar(graphics, '>', n2, 160);
    }

    private void handleKeyPress(final int n) {
        if (!redrawNeeded) {
            switch (n) {
                case -7: {
                    isPendingA = false;
                    isPendingB = false;
                    if (currentPanel != null) {
                        currentPanel.close(100, 0, null);
                        return;
                    }
                    break;
                }
                case -2:
                case 56:
                case -5:
                case -6: {
                    redrawNeeded = true;
                    break;
                }
                case -3:
                case 52:
                case -4:
                case 54: {
                    if (screenState == 8) {
                        screenState = 9;
                        itemList = GameState.player.getCoolItems();
                    } else {
                        screenState = 8;
                    }
                    hintIndexB = (hintIndexA = 0);
                    flavorChars3 = (descriptionChars = null);
                    refreshSelection();
                    break;
                }
            }
        } else if (account.isBusy()) {
            account.handleKey(n);
        } else if (isTimerRunning) {
            handleQuantityKey(n);
        } else if (dialogBox.isActive()) {
            dialogBox.handleKey(n);
        } else {
            handleInventoryKey(n);
        }
    }

    private void handleQuantityKey(final int n) {
        switch (n) {
            case -5:
            case -6:
            case 53: {
                isTimerRunning = false;
                if (hintLine == 0) {
                    break;
                }
                if (screenState == 8) {
                    buyItem();
                    break;
                }
                dialogBox.padding = 5;
                dialogBox.showConfirm("确认卖出吗?".toCharArray());
                break;
            }
            case -4:
            case 54: {
                decrementPressed = false;
                if (screenState == 9) {
                    if (hintLine < sellItem.serial) {
                        ++hintLine;
                        updateQuantityWidth();
                        isHintA = true;
                        break;
                    }
                    break;
                } else {
                    if (hintLine < 1000) {
                        ++hintLine;
                        updateQuantityWidth();
                        isHintA = true;
                        break;
                    }
                    break;
                }
            }
            case -3:
            case 52: {
                decrementPressed = true;
                if (hintLine > 0) {
                    --hintLine;
                    updateQuantityWidth();
                    isHintA = true;
                    break;
                }
                break;
            }
            case -7: {
                isTimerRunning = false;
                break;
            }
        }
    }

    private void buyItem() {
        ItemEntry item = GameState.getItem(itemType);
        int i = hintLine * item.getValue();
        final Hero player = GameState.player;
        if (i > player.money) {
            showInsufficientGold();
        } else {
            player.money -= i;
            player.addItemCount(itemType, hintLine);
            final StringBuffer sb;
            (sb = new StringBuffer()).append("物品购买成功, 共花费");
            sb.append(i);
            sb.append("金");
            dialogBox.show(sb.toString().toCharArray());
            refreshSelection();
            GameState.screen.refresh();
            ProfileStore.getInstance().updateAll();
        }
    }

    private void sellSelectedItem() {
        if (sellItem == null) {
            return;
        }
        final Hero player = GameState.player;
        int serial = 1;
        if (sellItem.serial > 1) {
            serial = hintLine;
        }
        // Items sell for half their price.
        final int n = (sellItem.template.getValue() >> 1) * serial;
        final Hero hero = player;
        hero.money += n;
        final StringBuffer sb;
        (sb = new StringBuffer()).append("物品卖出成功, 获得");
        sb.append(n);
        sb.append("金");
        dialogBox.show(sb.toString().toCharArray());
        player.removeItem(sellItem.getId(), serial);
        itemList = player.getCoolItems();
        player.refreshQuickSlots();
        GameState.screen.refresh();
        ProfileStore.getInstance().updateAll();
        sellItem = null;
        if (refreshSelection()) {
            return;
        }
        if (hintIndexA == 0 && hintIndexB == 0) {
            return;
        }
        if (--hintIndexB < 0) {
            hintIndexB = 5;
            --hintIndexA;
            refreshSelection();
        }
        refreshSelection();
    }

    private void updateQuantityWidth() {
        hintMax = DrawUtil.decimalDigits(hintLine) * (fontRenderer.narrowWidth + 2);
    }

    private void handleInventoryKey(final int n) {
        switch (n) {
            case -7: {
                redrawNeeded = false;
                descriptionChars = null;
                flavorChars3 = null;
                break;
            }
            case -6:
            case -5:
            case 53: {
                if (screenState == 9) {
                    if (sellItem == null) {
                        return;
                    }
                    if (sellItem.serial > 1) {
                        isTimerRunning = true;
                        hintLine = sellItem.serial;
                        updateQuantityWidth();
                        break;
                    }
                    dialogBox.padding = 5;
                    dialogBox.showConfirm("确认卖出吗?".toCharArray());
                    break;
                } else {
                    if ((itemType == 21 && Item.counterC >= 3) || (itemType == 30 && Item.counterD >= 3)) {
                        dialogBox.show("该物品只能购买3次，您已经购买了三次，不能再购买了.");
                        return;
                    }
                    if (isTradeRestricted()) {
                        final StringBuffer sb = new StringBuffer();
                        final ItemEntry item = GameState.getItem(itemType);
                        sb.append("购买");
                        sb.append(item.descChars);
                        sb.append("需花费");
                        sb.append(item.getValue());
                        sb.append(", 确认购买吗");
                        dialogBox.padding = 113;
                        dialogBox.showConfirm(sb.toString().toCharArray());
                        break;
                    }
                    isTimerRunning = true;
                    hintLine = 1;
                    updateQuantityWidth();
                    break;
                }
            }
            case -4:
            case 54: {
                final int hintIndexB = this.hintIndexB;
                final int hintIndexA = this.hintIndexA;
                if (++this.hintIndexB >= 6) {
                    this.hintIndexB = 0;
                    ++this.hintIndexA;
                }
                if (!this.refreshSelection()) {
                    this.hintIndexB = hintIndexB;
                    this.hintIndexA = hintIndexA;
                    this.refreshSelection();
                }
                break;
            }
            case -3:
            case 52: {
                if (this.hintIndexA == 0 && this.hintIndexB == 0) {
                    return;
                }
                if (--this.hintIndexB < 0) {
                    --this.hintIndexA;
                    this.hintIndexB = 5;
                }
                this.refreshSelection();
                break;
            }
            case -1:
            case 50: {
                if (this.hintIndexA == 0) {
                    redrawNeeded = false;
                    descriptionChars = null;
                    flavorChars3 = null;
                    break;
                }
                --this.hintIndexA;
                this.refreshSelection();
                break;
            }
            case -2:
            case 56: {
                ++this.hintIndexA;
                if (!this.refreshSelection()) {
                    --this.hintIndexA;
                    this.refreshSelection();
                    break;
                }
                break;
            }
        }
    }

    private boolean isTradeRestricted() {
        return this.itemType == 21 || this.itemType == 30 || this.itemType == 32 || this.itemType == 33 || this.itemType == 115 || this.itemType == 125;
    }

    private boolean useItem() {
        final ItemEntry itemType = GameState.getItem(this.itemType);
        final Item item = Item.EMPTY;
        item.template = itemType;
        final int value = itemType.getValue();
        final Hero player = GameState.player;
        if (player.money < value) {
            this.showInsufficientGold();
            return true;
        }
        switch (itemType.id) {
            case 21: {
                player.money -= value;
                item.applyEffects();
                ++Item.counterC;
                if (this.isPendingB) {
                    SmsShopScreen.openSkillShop();
                }
                player.recalcStats();
                final Hero hero = player;
                final Hero p2 = hero;
                hero.life = p2.maxLife;
                this.dialogBox.show("天机石购买并已使用, 生命上限增加100点".toCharArray());
                return true;
            }
            case 30: {
                player.money -= value;
                item.applyEffects();
                player.recalcStats();
                final Hero hero2 = player;
                final Hero p3 = hero2;
                hero2.qi = p3.maxQi;
                ++Item.counterD;
                if (this.isPendingB) {
                    SmsShopScreen.openSkillShop();
                }
                this.dialogBox.show("幻化石购买并已使用, 真气增加100点".toCharArray());
                return true;
            }
            case 32: {
                player.money -= value;
                item.applyEffects();
                ++Item.counterE;
                this.dialogBox.show("力量灵石购买并已使用,攻击力增加10点".toCharArray());
                return true;
            }
            case 33: {
                player.money -= value;
                item.applyEffects();
                ++Item.counterF;
                this.dialogBox.show("守护灵石购买并已使用, 防御增加5点".toCharArray());
                return true;
            }
            case 115: {
                player.money -= value;
                Item.ready = true;
                this.dialogBox.show("获得半价卡".toCharArray());
                if (this.isPendingB) {
                    SmsShopScreen.openSkillShop();
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    // Drops item 115 from the shop list once it is offered.
    private void removeSpecialItem() {
        boolean b = false;
        for (int length = this.shopItemIds.length, i = 0; i < length; ++i) {
            if (this.shopItemIds[i] == 115) {
                b = true;
                break;
            }
        }
        if (!b) {
            return;
        }
        final short[] filtered = new short[this.shopItemIds.length - 1];
        int n = 0;
        for (int length2 = this.shopItemIds.length, n2 = 0; n2 < length2; ++n2) {
            if (this.shopItemIds[n2] != 115) {
                filtered[n++] = this.shopItemIds[n2];
            }
        }
        this.shopItemIds = filtered;
        final int n3;
        if ((n3 = this.hintIndexA * 6 + this.hintIndexB) >= this.shopItemIds.length) {
            this.hintIndexA = (this.hintIndexB = 0);
        }
        this.refreshSelection();
    }

    private void showInsufficientGold() {
        if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked) {
            this.dialogBox.show("金钱不足");
            return;
        }
        this.dialogBox.padding = 8;
        this.dialogBox.showConfirm("金钱不足，是否购买金钱".toCharArray());
    }

    public final void openShop(final short[] itemIds) {
        this.screenState = 8;
        this.isPendingA = true;
        this.shopItemIds = itemIds;
        final int n;
        this.hintIndexB = (n = 0);
        this.hintIndexA = n;
        this.removeSpecialItem();
        this.itemList = GameState.player.getCoolItems();
        if (this.hintChars1 == null) {
            this.hintChars1 = stringTable.getChars((short) 77);
            this.hintChars3 = stringTable.getChars((short) 78);
            this.hintChars2 = stringTable.getChars((short) 79);
            this.hintChars4 = stringTable.getChars((short) 80);
            this.coinLabel = stringTable.getChars((short) 32);
        }
        this.descriptionChars = null;
        this.flavorChars3 = null;
        this.refreshSelection();
    }

    private final boolean refreshSelection() {
        if (this.screenState == 8) {
            return this.loadListSelection();
        }
        return this.loadSellSelection();
    }

    private final boolean loadListSelection() {
        int n;
        if ((n = this.hintIndexA * 6 + this.hintIndexB) >= this.shopItemIds.length) {
            this.flavorChars3 = (this.descriptionChars = null);
            return false;
        }
        final ItemEntry item = GameState.getItem(this.shopItemIds[n]);
        final Item item2 = Item.EMPTY;
        item2.template = item;
        if (item.id == 127 || item.id == 165 || item.id == 152) {
            this.descriptionChars = item.nameChars;
        } else {
            this.descriptionChars = item2.describeEffects().toCharArray();
        }
        this.flavorChars3 = item.descChars;
        this.itemType = item.id;
        this.flavorIndex = item.getValue();
        return true;
    }

    private final boolean loadSellSelection() {
        final int n = this.hintIndexA * 6 + this.hintIndexB;
        if (this.itemList != null && n < this.itemList.length) {
            this.sellItem = this.itemList[n];
            this.flavorChars3 = null;
            if (this.sellItem.template.id == 127 || this.sellItem.template.id == 165 || this.sellItem.template.id == 152) {
                this.descriptionChars = this.sellItem.template.nameChars;
            } else {
                this.descriptionChars = this.sellItem.describeEffects().toCharArray();
            }
            this.flavorChars3 = this.sellItem.template.descChars;
            this.flavorIndex = this.sellItem.template.getValue() >> 1;
            return true;
        }
        this.flavorChars3 = (this.descriptionChars = null);
        return false;
    }

}
