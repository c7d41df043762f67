package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GameCanvasBase implements Runnable, Callback {
    private byte[] savedBytes;
    private Sprite flameSprite;

    private Sprite bladeSprite;

    private Sprite barSprite;
    private Image backdropImage;
    public boolean active;
    private Sprite bubbleSprite;
    public int eventReadIndex;
    public int tabIndex;
    public boolean paused;
    private Sprite confirmDialog;
    /** 攝影機座標 */
    public int cameraX, cameraY;
    private boolean gameWon;
    private boolean battleAuto;
    private Image bgImage;
    private char[] charBuffer;
    public boolean dirty;
    public Sprite betaPanel;
    public Sprite buttonSprite;
    public boolean canvasReady;
    public Image canvasImage;
    public int[] bottomSlotIds;
	public boolean bufferFilled;
	public int rowHeight = 34;
    public Sprite epsilonPanel;
    public boolean isHintShown;
    public Sprite headerSprite;
    public int gameState = 0;

    public boolean canUpgrade2;

    public boolean hasDiscount;

    public boolean active3;

    public RichText confirmDialog2;
    public int messageTimer;
    public boolean hasSelection;
    public Image leftBarImage;
    public Image coinImage2;
    public Image crownImage;
    public Image crownImageSmall;
    public char[] titleChars, subtitleChars, hintChars;
    public short leftMargin;
    public short mapSeed;

    public boolean clearFlag = true;
    public Sprite cursorSprite;
    public Sprite navSprite;

    public int maxLevel = 3;
    public int minIndex = 0;
    public int itemsPerPage = 10;
    public boolean isAutoRepeat = true;

    public int offsetX;
    public int offsetY;
    public int selectedRow;
    public int selectedCol;

    public ScriptRunner currentPanel;

    /**
     * Font
     */
    public BitmapFont fontRenderer;

    public boolean confirmed;

    public boolean exitRequested;

    public int cursorFrame, cursorMax;
    public int counter, selectedIndex;

    /** UI畫面可利用部分 */
    public int screenWidth, screenHeight;

    {
        screenWidth = 240;
        screenHeight = 278;
    }

    /** 泡泡 */
    public Image blockImage, barImage, capImage;

    public byte[] rawData; // 各泡泡的數字，每個泡泡佔5格
    public int dataLength; // 泡泡數目
    public byte[] compressedData; // 各泡泡存放rawData的起點
    public boolean[] unlockedFlags;
    public Mover[] monsters; // 泡泡所屬的角色
    public short[] monsterIds; // 泡泡的高度偏移
    public byte[] hpBytes; // 各泡泡存活時間
    public byte[] mpBytes; // 各泡泡的數字位數
    public byte[] attackBytes; // 下個泡泡的id
    public byte[] defenseBytes; // 上個泡泡的id
    public int firstSlot = -1; // 最舊泡泡
    public int hoverIndex = -1; // 最新泡泡
    public int contentWidth, coinCount, lineCount = 0;

    public int animFrame = 0, elapsedFrames = 0;
    public int lastButton;
    public SceneManager hud2;
    public ResourceLoader imageBank;
    private int selectedColumn;
    private boolean isRunning;
    private boolean shouldExit;
    private int menuItemCount;
    public Sprite confirmPanel;
    public boolean isConnecting;
    public boolean isBusy;
    private int frameTimer;
    public Sprite[] animators = new Sprite[3];
    public Sprite iconSprite;
    public Sprite closePanel;
    public AccountView account;
    public DialogBox dialogBox;
    public boolean introActive;
    public SpriteLoader effects;
    public boolean hasProgressBar;
    public int currentLevel;
    public int cellCols;
    public boolean textBufferActive;
    public char[] ruleChars;
    public int cellRows;
    public int frameCount;
    public int attackPower;
    public int defensePower;
    public int progressTick;
    public boolean isSpeedBoosted;
    public int luck;
    public char[] subtitle;
    public char[] subtitleAux;
    public Sprite backSprite;
    public boolean isDisabled;
    public char[] dialogText;
    public boolean confirmPending;
    public int stateTimer;
    public int stateStep;
    public int menuOffset;
    public int menuCursor;
    public int tickCount;
    public int waitFrames;
    public boolean altScreenMode;
    public boolean itemGridMode;
    public int frameDelay;

    private void allocateSlots() {
        this.rawData = new byte[100];
        this.compressedData = new byte[20];
        this.monsterIds = new short[20];
        this.unlockedFlags = new boolean[20];
        this.monsters = new Mover[20];
        this.mpBytes = new byte[20];
        this.attackBytes = new byte[20];
        this.defenseBytes = new byte[20];
        this.hpBytes = new byte[20];
        int offset = 0;
        for (int i = 0; i < 20; i++) {
            this.compressedData[i] = (byte) offset;
            offset += 5;
        }
    }

    public final void addBubble(Mover mover, int amount, boolean flag) {
        if (amount > 99999)
            amount = 99999;
        if (this.dataLength >= 20)
            return;
        int slot = 0;
        if (this.hoverIndex >= 0) {
            for (int i = 0; i < 20; i++) {
                if (this.monsters[i] == null) {
                    slot = i;
                    break;
                }
            }
        }
        this.unlockedFlags[slot] = flag;
        this.monsters[slot] = mover;
        mover.placeAt(Sprite.scratchPoint);
        this.monsterIds[slot] = (short) Sprite.scratchPoint.height();
        if (mover.positionY - this.monsterIds[slot] - this.cameraY < 10)
            this.monsterIds[slot] >>= 1;
        byte base = this.compressedData[slot];
        byte count = 0;
        if (amount > 0) {
            // 數字逆序存放，個位在前
            int remaining = amount;
            while (remaining != 0) {
                byte digit = (byte) (remaining % 10);
                this.rawData[base + count] = digit;
                remaining /= 10;
                count++;
            }
        }
        this.mpBytes[slot] = count;
        this.attackBytes[slot] = -1;
        this.defenseBytes[slot] = (byte) this.hoverIndex;
        if (this.firstSlot < 0)
            this.firstSlot = slot;
        if (this.hoverIndex >= 0)
            this.attackBytes[this.hoverIndex] = (byte) slot;
        this.hoverIndex = slot;
        this.dataLength++;
    }

    private void updateBubbles() {
        if (this.firstSlot < 0)
            return;
        int slot = this.firstSlot;
        while (slot >= 0) {
            this.hpBytes[slot]++;
            int next = this.attackBytes[slot];
            if (this.hpBytes[slot] >= 8) {
                this.monsters[slot] = null;
                byte base = this.compressedData[slot];
                for (int i = 0; i < 5; i++) this.rawData[base + i] = 0;
                int prev = this.defenseBytes[slot];
                this.attackBytes[slot] = -1;
                this.defenseBytes[slot] = -1;
                this.hpBytes[slot] = 0;
                this.dataLength--;
                if (this.dataLength == 0) this.hoverIndex = -1;
                if (this.firstSlot == slot) {
                    this.firstSlot = next;
                    if (next >= 0)
                        this.defenseBytes[next] = -1;
                } else {
                    this.attackBytes[prev] = (byte) next;
                    this.defenseBytes[next] = (byte) prev;
                }
            }
            slot = next;
        }
    }

    private void drawBubbles(Graphics graphics) {
        if (this.dataLength == 0) return;
        Mover monster;
        for (int slot = this.firstSlot; slot >= 0; slot = this.attackBytes[slot]) {
            byte frame = this.hpBytes[slot];
            int x = (monster = this.monsters[slot]).positionX - this.cameraX;
            byte base = this.compressedData[slot];
            byte digits = this.mpBytes[slot];
            if (this.unlockedFlags[slot]) {
                int barY = monster.positionY - this.monsterIds[slot] - this.capImage.getHeight() - this.barImage.getHeight() - this.cameraY + 42;
                graphics.drawImage(this.capImage, x - (this.capImage.getWidth() >> 1), barY, 0);
                int startX = x + (digits * 25 >> 1) - 25;
                int startY = barY + this.capImage.getHeight();
                for (int d = 0; d < digits; d++) {
                    GameUtil.drawImageClipped(graphics, this.barImage, startX, startY, 25 * this.rawData[base + d], 0, 25, this.barImage.getHeight());
                    startX -= 22;
                }
                return;
            }
            int textY = monster.positionY - this.monsterIds[slot] - this.cameraY - (frame << 2) + 42;
            int startX = x + (digits * 17 >> 1) - 17;
            for (int d = 0; d < digits; d++) {
                GameUtil.drawImageClipped(graphics, this.blockImage, startX, textY, 17 * this.rawData[base + d], 0, 17, 17);
                startX -= 15;
            }
        }
    }

    public final void openBottomBar() {
        Rect bounds = new Rect();
        this.itemsPerPage = 10;
        this.offsetX = 0;
        this.offsetY = 0;
        this.selectedRow = 0;
        this.selectedCol = 0;
        if (this.leftMargin <= 0) {
            this.isAutoRepeat = true;
            this.hasSelection = true;
            return;
        }
        this.effects.loadSprite(this.leftMargin, this.cursorSprite);
        this.cursorSprite.animId = this.mapSeed;
        this.cursorSprite.reset();
        this.maxLevel = 3;
        this.cursorSprite.getBounds(bounds);
        this.minIndex = bounds.bottom;
        if (!this.clearFlag)
            this.maxLevel = 237;
        this.isAutoRepeat = true;
        this.hasSelection = true;
    }

    public final void centerCamera() {
        cameraX = cursorFrame;
        cameraY = cursorMax;
    }

    /** 攝影機平移：移動到中心 */
    public final void clampCamera(int x, int y) {
        cursorFrame = x - (screenWidth >> 1);
        cursorMax = y - (screenHeight >> 1);
        if (cursorFrame < 0)
            cursorFrame = 0;
        else if (GameState.inventory.mapWidth - screenWidth <= cursorFrame)
            cursorFrame = GameState.inventory.mapWidth - screenWidth;
        if (cursorMax < 0)
            cursorMax = 0;
        else if (GameState.inventory.mapHeight - screenHeight <= cursorMax)
            cursorMax = GameState.inventory.mapHeight - screenHeight;
    }

    /** 攝影機平移 */
    public final void panTo(ScriptRunner scene, int x, int y) {
        currentPanel = scene;
        clampCamera(x, y);
        exitRequested = true;
        counter = this.cursorFrame >= this.cameraX ? 15 : -15;
        selectedIndex = this.cursorMax >= this.cameraY ? 15 : -15;
    }

    /** 攝影機平移：每帧移动 */
    private void stepPan() {
        int distance;
        if (cameraX == cursorFrame && cameraY == cursorMax) {
            exitRequested = false;
            if (currentPanel != null) {
                currentPanel.notifyDone(0, 0, null);
                currentPanel = null;
            }
            return;
        }
        if (cameraX != cursorFrame)
            if ((distance = Math.abs(cameraX - cursorFrame)) < 15)
                cameraX = cursorFrame;
            else cameraX += counter;
        if (cameraY != cursorMax)
            if ((distance = Math.abs(cameraY - cursorMax)) < 15)
                cameraY = cursorMax;
            else cameraY += selectedIndex;
    }


    public final void showText(String text) {
        if (MainCanvas.screenCount > 1)
            MainCanvas.popScreen();
        if (popupVisible) popupVisible = false;
        gameWon = true;
        battleAuto = false;
        startTransition(11);
        charBuffer = text.toCharArray();
    }

    private void drawBottomBar(Graphics graphics) {
        if (!this.hasSelection) return;
        graphics.setColor(0);
        graphics.drawLine(0, 277, 240, 277);
        graphics.setColor(13210479);
        graphics.drawLine(0, 278, 240, 278);
        graphics.setColor(8474412);
        graphics.drawLine(0, 279, 240, 279);
        graphics.setColor(4403491);
        graphics.drawLine(0, 280, 240, 280);
        graphics.drawLine(0, 281, 240, 281);
        graphics.setColor(0);
        graphics.drawLine(0, 282, 240, 282);
        graphics.setColor(7631228);
        graphics.drawLine(0, 283, 240, 283);
        int drawX = 0;
        for (int i = 0; i < 3; i++) {
            graphics.drawImage(this.crownImage, drawX, 284, 0);
            drawX += this.crownImage.getWidth();
        }
        graphics.drawImage(this.leftBarImage, 0, 277, 0);
        GameUtil.drawImageRegion(graphics, this.leftBarImage, 0, 0,
                this.leftBarImage.getWidth(), this.leftBarImage.getHeight(),
                2, 240 - this.leftBarImage.getWidth(), 277, 0);
        graphics.drawImage(this.crownImageSmall, 0, 320 - this.crownImageSmall.getHeight(), 0);
        GameUtil.drawImageRegion(graphics, this.crownImageSmall, 0, 0,
                this.crownImageSmall.getWidth(), this.crownImageSmall.getHeight(),
                2, 240 - this.crownImageSmall.getWidth(), 320 - this.crownImageSmall.getHeight(), 0);

        if (this.leftMargin > 0) {
            this.cursorSprite.baseY = 277 - this.minIndex;
            this.cursorSprite.baseX = this.maxLevel;
            this.cursorSprite.draw(graphics, 0, 0);
        }
        drawX = 3;
        int textWidth, spriteWidth;
        if (this.clearFlag && this.leftMargin > 0)
            drawX = 237 - (spriteWidth = (textWidth = this.coinImage2.getWidth()) << 1);
        else spriteWidth = (textWidth = this.coinImage2.getWidth()) << 1;

        int drawY = 277 - this.coinImage2.getHeight() - 3;
        graphics.drawImage(this.coinImage2, drawX, drawY, 0);
        GameUtil.drawImageRegion(graphics, this.coinImage2, 0, 0,
                textWidth, this.coinImage2.getHeight(),
                2, drawX + textWidth, drawY, 0);
        graphics.setColor(16777215);
        drawX += (spriteWidth - this.fontRenderer.measureText(this.subtitleChars) >> 1);

        this.fontRenderer.drawText(graphics, this.subtitleChars, 0, this.subtitleChars.length, drawX, drawY + 6);
        if (this.itemsPerPage >= 240)
            this.isAutoRepeat = false;
        else {
            this.itemsPerPage += 60;
            if (this.itemsPerPage > 240) {
                this.itemsPerPage = 240;
            }
            if (this.clearFlag) this.maxLevel += 12;
            else this.maxLevel -= 12;
        }
        this.selectedRow = this.fontRenderer.drawRichText(graphics, this.hintChars, this.offsetX,
                this.hintChars.length, 200, 22, 20, 290, 4208452, 16267311, 16775912, 1);

        this.navSprite.draw(graphics, 0, 0);
        this.navSprite.update();
    }

    public final void drawState(Graphics graphics) {
        switch (this.gameState) {
            case 2:
            case 4:
                drawScene(graphics);
                break;
        }
    }

    private void loadImages() {
        this.confirmPending = false;
        this.coinImage2 = this.imageBank.loadImage((short) 189);
        this.leftBarImage = this.imageBank.loadImage((short) 190);
        this.crownImage = this.imageBank.loadImage((short) 191);
        this.crownImageSmall = this.imageBank.loadImage((short) 199);
        this.navSprite = new Sprite();
        this.effects.loadSprite((short) 96, this.navSprite);
        this.navSprite.baseX = 225;
        this.navSprite.baseY = 313;
        this.navSprite.reset();
        MusicPlayer.getInstance().resetPauseCounter();
        loadImages2();
        loadStrings();
        initImages();
        this.epsilonPanel = new Sprite();
        this.effects.loadSprite((short) 97, this.epsilonPanel);
        this.epsilonPanel.rewind();
        this.iconSprite = new Sprite();
        this.effects.loadSprite((short) 77, this.iconSprite);
        this.iconSprite.rewind();
        this.confirmPanel = new Sprite();
        this.effects.loadSprite((short) 87, this.confirmPanel);
        this.confirmPanel.rewind();
        this.backSprite = new Sprite();
        this.effects.loadSprite((short) 70, this.backSprite);
        this.backSprite.animId = 7;
        this.backSprite.rewind();
        this.closePanel = new Sprite();
        this.effects.loadSprite((short) 88, this.closePanel);
        this.closePanel.rewind();
        this.capImage = this.imageBank.loadImage((short) 186);
        this.barImage = this.imageBank.loadImage((short) 188);
        this.blockImage = this.imageBank.loadImage((short) 187);

        final short[] spriteIds = new short[]{
                89, 89, 87, 89
        };
        final short[] animIds = new short[]{
                0, 1, 9, 2
        };
        for (int i = 0, len = this.animators.length; i < len; i++) {
            this.animators[i] = new Sprite();
            this.effects.loadSprite(spriteIds[i], this.animators[i]);
            this.animators[i].animId = animIds[i];
            this.animators[i].rewind();
        }
        this.bgImage = this.imageBank.loadImage((short) 223);
        this.imageBank.releaseImage((short) 223);
        this.bgImage = GameUtil.recolorImage(this.bgImage, 0xffffff);
        this.headerSprite = new Sprite();
        this.effects.loadSprite((short) 93, this.headerSprite);
        this.headerSprite.rewind();
        this.bladeSprite = new Sprite();
        this.effects.loadSprite((short) 110, this.bladeSprite);
        this.barSprite = new Sprite();
        this.effects.loadSprite((short) 109, this.barSprite);
        this.flameSprite = new Sprite();
        this.effects.loadSprite((short) 173, this.flameSprite);
        this.flameSprite.image = GameUtil.recolorImage(this.flameSprite.image, 0xffffff);
        this.backdropImage = this.imageBank.loadImage((short) 226);
        this.betaPanel = new Sprite();
        this.effects.loadSprite((short) 108, this.betaPanel);
        this.betaPanel.rewind();
        this.buttonSprite = new Sprite();
        this.effects.loadSprite((short) 89, this.buttonSprite);
        this.buttonSprite.animId = 2;
        this.buttonSprite.rewind();
        this.confirmDialog = new Sprite();
        this.effects.loadSprite((short) 167, this.confirmDialog);
        this.confirmDialog.rewind();
        try {
            this.savedBytes = this.imageBank.loadBytes(227);
        } catch (Exception ex) {
        }
    }

    public final void startLoading() {
        this.isHintShown = true;
        if (this.epsilonPanel != null)
            this.epsilonPanel.reset();
    }

    private void drawLoading(Graphics graphics) {
        if (!this.isHintShown) return;
        this.epsilonPanel.baseX = GameState.player.positionX;
        this.epsilonPanel.baseY = GameState.player.positionY + 40;
        this.epsilonPanel.draw(graphics, this.cameraX, this.cameraY);
        this.epsilonPanel.advanceFrame();
        if (this.epsilonPanel.isLastFrame())
            this.isHintShown = false;
    }

    private void drawMessage2(Graphics graphics) {
        if (this.confirmDialog2 == null)
            return;
        graphics.setColor(this.confirmDialog2.checksum);
        graphics.setFont(BitmapFont.font);
        int drawY = 0,
                length;
        for (int i = 0, len = length = this.confirmDialog2.segments.length; i < len; i += 2) {
            graphics.drawChars(this.confirmDialog2.text, this.confirmDialog2.segments[i],
                    this.confirmDialog2.segments[i + 1], 120, 160 + drawY, 33);
            drawY += BitmapFont.font.getHeight();
        }
        graphics.setFont(BitmapFont.font);
        this.messageTimer++;
        if (this.messageTimer > 30) {
            this.confirmDialog2 = null;
            this.messageTimer = 0;
        }
    }

    private void drawWorld(Graphics graphics, int x, int y) {
        if (isBusy || isConnecting) {
            graphics.setColor(this.frameTimer);
            graphics.fillRect(-20, -20, 280, 360);
            return;
        }
        GameState.inventory.drawInventory(graphics, x, y);
    }

    public final void setFlash(boolean isOn, int color) {
        this.isRunning = isOn;
        this.selectedColumn = color;
    }

    private void drawFlash(Graphics graphics) {
        if (!this.isRunning) return;
        graphics.setColor(this.selectedColumn);
        graphics.fillRect(0, 0, 240, 320);
    }

    /** 畫面震動 */
    private void shakeBegin(Graphics graphics) {
        if (!this.shouldExit) return;
        this.menuItemCount++;
        if ((this.menuItemCount & 1) == 0)
            graphics.translate(0, 3);
        else graphics.translate(0, -3);
    }

    private void drawFade(Graphics graphics) {
        if (this.frameTimer > this.rowHeight) return;
        for (int i = 0, len = this.bottomSlotIds.length; i < len; i++) {
            this.bottomSlotIds[i] &= 0xffffff;
            if (this.frameTimer <= (this.rowHeight >> 1))
                this.bottomSlotIds[i] |= this.frameTimer * 15 << 24;
            else this.bottomSlotIds[i] |= 510 - this.frameTimer * 15 << 24;
        }

        GameUtil.drawRGBPixels(graphics, this.bottomSlotIds, 0, 120, 0, 0, 120, 160, true);
        GameUtil.drawRGBPixels(graphics, this.bottomSlotIds, 0, 120, 0, 160, 120, 160, true);
        GameUtil.drawRGBPixels(graphics, this.bottomSlotIds, 0, 120, 120, 0, 120, 160, true);
        GameUtil.drawRGBPixels(graphics, this.bottomSlotIds, 0, 120, 120, 160, 120, 160, true);
    }

    private void drawScene(Graphics graphics) {
        if (this.gameWon && this.battleAuto) {
            drawMainMenu(graphics);
            return;
        }
        if (this.textBufferActive) {
            drawTextBuffer(graphics);
            return;
        }
        if (this.canvasReady && this.frameTimer > (this.rowHeight >> 1)) {
            this.frameTimer++;
            graphics.setColor(0);
            if (this.canvasImage != null) {
                graphics.drawImage(this.canvasImage, 0, 0, 0);
                this.navSprite.draw(graphics, this.navSprite.baseX - 120, 0);
                this.navSprite.update();
            }
            drawFade(graphics);
            return;
        }
        if (this.introActive) {
            drawSkipIntro(graphics);
            return;
        }
        if (this.altScreenMode) {
            paintScreen2(graphics);
            try {
                if (this.dialogBox.isActive() && !this.account.isBusy())
                    this.dialogBox.render(graphics);
                if (this.account.isBusy()) {
                    this.account.paint(graphics);
                    if (this.dialogBox.isActive())
                        this.dialogBox.render(graphics);
                    drawMessageSequence(graphics);
                    return;
                }
                drawMessageSequence(graphics);
                return;
            } catch (Exception ex) {
            }
        }
        if (this.itemGridMode) {
            drawItemGrid(graphics);
            if (this.dialogBox.isActive())
                this.dialogBox.render(graphics);
            if (this.account.isBusy()) {
                this.account.paint(graphics);
                drawMessageSequence(graphics);
                return;
            }
            drawMessageSequence(graphics);
            return;
        }
        shakeBegin(graphics);
        drawShake(graphics);
        graphics.translate(0, 42);
        drawWorld(graphics, this.cameraX, this.cameraY);
        System.currentTimeMillis();
        long elapsed = 0L;
        GameState.playerSprites.draw(graphics, this.cameraX, this.cameraY);
        drawEffectQueue(graphics);
        GameState.monsterSprites.draw(graphics, this.cameraX, this.cameraY);
        drawScreenWipe(graphics);
        drawCutscene(graphics);
        GameState.inventory.draw(graphics, this.cameraX, this.cameraY);
        GameState.itemSprites.draw(graphics, this.cameraX, this.cameraY);
        drawSprites2(graphics);
        drawTransition(graphics);
        drawBeam(graphics);
        drawDialog2(graphics);
        drawTrail(graphics);
        drawNameFade(graphics);

        if (!this.hasSelection) drawMessage(graphics);
        drawOverlay2(graphics);

        drawSprites(graphics);
        graphics.translate(0, -42);
        graphics.setClip(0, 0, 240, 320);

        if (!this.hasProgressBar || this.currentLevel != 1) paintScreen(graphics);

        drawMessage2(graphics);
        drawLoading(graphics);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        drawDialog(graphics);
        graphics.setClip(0, 0, 240, 320);
        drawBubbles(graphics);

        drawLetterbox(graphics);
        drawTransition2(graphics);
        drawHomingArrows(graphics);

        if ((GameState.dropTableA == null) || (!this.gameWon && (GameState.dropTableA != null) && GameState.dropTableA.isFinished())) {
            drawCaptionText(graphics, this.subtitle, this.subtitleAux);
        }
        drawSubtitle(graphics);
        drawFlash(graphics);
        drawBottomBar(graphics);
        drawOverlay(graphics);
        if (this.account.isBusy()) {
            this.account.paint(graphics);
            if (this.dialogBox.isActive())
                this.dialogBox.render(graphics);
            drawMessageSequence(graphics);
            return;
        }
        if (this.dialogBox.isActive())
            this.dialogBox.render(graphics);
        if (this.canvasReady && this.frameTimer <= (this.rowHeight >> 1)) {
            this.frameTimer++;
            drawFade(graphics);
            return;
        }

        drawMiningBar(graphics);
        drawMessageSequence(graphics);
        MainCanvas.frameCounter++;
    }

    private void drawSubtitle(Graphics graphics) {
        if (this.gameWon || ((GameState.dropTableA != null) && !GameState.dropTableA.isFinished()))
            return;

        Monster monster = this.hud2.selection[0];
        if (monster == null) return;
        if (!monster.active) return;
        if (!monster.inactive) return;
        graphics.setColor(0);
        graphics.fillRect(28, 287, 184, 11);
        graphics.setColor(5973119);
        graphics.fillRect(29, 289, 182, 7);
        graphics.setColor(15343360);
        graphics.fillRect(30, 290, 180 * monster.hpPercent / 100, 5);
        graphics.setColor(16777215);
        graphics.fillRect(28, 287, 184, 1);
        BitmapFont.getInstance().drawTextOutlined(graphics, this.titleChars, 30, 270, 15343360, 0);
    }


    public final void showDialog(char[] text) {
        isDisabled = true;
        this.dialogText = text;
        this.attackPower = 0;
        this.defensePower = 0;
    }

    private void drawDialog(Graphics graphics) {
        if (!this.isDisabled) return;
        this.frameCount = 0xffff00;
        drawWrappedText(graphics, this.dialogText, 5, 30);
    }

    private void hideDialog() {
        this.isDisabled = false;
        this.dialogText = null;
    }

    /**
     * 全螢幕台詞
     */
    public final void showTextBuffer(char[] text, int backgroundColor, int textColor) {
        this.textBufferActive = true;
        this.ruleChars = text;
        this.cellRows = backgroundColor;
        this.frameCount = textColor;
        this.attackPower = 0;
        this.defensePower = 0;
        this.luck = 255;
        this.isSpeedBoosted = false;
    }

    private void drawTextBuffer(Graphics graphics) {
        GameUtil.fillBackground(graphics, this.cellRows);
        graphics.setColor(this.frameCount);
        this.fontRenderer.alpha = this.luck;
        drawWrappedText(graphics, this.ruleChars, 2, 0);
        this.fontRenderer.resetAlpha();
        if (this.isSpeedBoosted) {
            this.luck -= 25;
            if (this.luck < 0) {
                this.isSpeedBoosted = false;
                this.luck = 255;
                this.textBufferActive = false;
                this.currentPanel.notifyDone(0, 0, null);
            }
        } else {
            this.navSprite.draw(graphics, this.navSprite.baseX - 120, 0);
            this.navSprite.update();
        }
    }

    private void drawWrappedText(Graphics graphics, char[] text, int delay, int y) {
        int lineCount = 14, width = 0;
        for (int i = this.attackPower, length = text.length; i < length; i++) {
            char ch = text[i];
            if (ch == '&')
                lineCount += 14;
            else if (ch == '$')
                break;
            else {
                int advance = this.fontRenderer.getCharAdvance(ch);
                if (width + advance > 200) {
                    lineCount += 14;
                    width = advance;
                } else width += advance;
            }
        }
        this.fontRenderer.drawRichText(graphics, text, this.attackPower, this.defensePower, 200, 320, 20, (320 - lineCount >> 1) - y, this.frameCount, 0xff0000, 0, 0);

        this.progressTick++;
        if (this.progressTick < delay) return;
        this.progressTick = 0;
        int nextIndex;
        if ((nextIndex = this.attackPower + this.defensePower) >= text.length - 1)
            return;
        if (text[nextIndex] == '$') return;
        nextIndex++;
        for (char ch = text[nextIndex]; ch == '&'; ch = text[nextIndex]) {
            if (++nextIndex >= text.length) break;
        }
        this.defensePower = nextIndex - this.attackPower;
    }

    public final void resetCutscene() {
        this.hasProgressBar = true;
        this.currentLevel = 0;
        this.cellCols = 0;
    }

    public final void advanceCutscene() {
        this.currentLevel = 2;
    }
}
