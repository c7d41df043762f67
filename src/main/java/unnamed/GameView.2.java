package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GameCanvasBase implements Runnable, Callback {

    private Image backgroundImage;
    private byte[] imageBytes;
    private Sprite flameSprite;
    private Sprite bladeSprite;
    private Sprite barSprite;
    private Image backdropImage;
    public boolean paused;
    public int eventReadIndex;
    public boolean active;
    public int cameraX;
    public int cameraY;
    private boolean gameWon;
    private boolean battleAuto;
    private Image bgImage;
    private boolean isFlagged;
    private char[] charBuffer;
    public boolean dirty;
    public Sprite alphaPanel;
    public boolean canvasReady;
    public Image canvasImage;
    public int[] bottomSlotIds;
    public boolean delayed;
    public int rowHeight = 34;
    public int fadeStep = 15;
    public boolean isPreloadDone;
    public ScriptRunner currentPanel;
    public BitmapFont fontRenderer;
    public boolean hudVisible;
    public Monster hud;
    public boolean isConnecting;
    public boolean isBusy;
    private int frameTimer;
    public Sprite closePanel;
    public MessageDialog dialogBox;
    public boolean isLuckyMode;
    public int transitionKind;
    public int maxExperience;
    public boolean isAutoPlay;
    private int[] effectQueue = new int[20];
    private int queueHead;
    private int queueCount;
    private int[] skillLevels;
    private int[] skillCooldowns;
    private int[] skillCosts;
    private int lastHitId = -1;
    public boolean isHelpShown;
    public boolean isSettingsOpen;
    public boolean introDone;
    public boolean isDebug;
    public int comboCount;
    public int comboMax;
    public final int[] bobOffsets = {0, 1, 2, 3, 2, 1, 0};
    public int[] arrowAngles;
    public int expStep;
    public int fadeHeight;
    public final short[] menuIdsA;
    public int actionCount;
    public int boxFrame;
    public boolean redrawNeeded;
    public int screenState;
    public boolean busy;
    public int pendingStep;
    public int extraIndex;
    public int actionCode;
    public int hintMax;

    public final void startSword(short material) {
        isDebug = true;
        comboCount = 0;
        screenState = 1;
        redrawNeeded = true;
        actionCode = 1;

        loadItemList();

        final short[] items = menuIdsA;
        if (material != 9) {
            comboMax = 30;

            for (int i = 0, size = items.length; i < size; i++, comboMax += 26) {
                if (items[i] == material) {
                    extraIndex = i + 1;
                    break;
                }
            }
        } else {
            extraIndex = 0;
            comboMax = extraIndex;
        }

        refreshDescription();
        busy = true;
        dialogBox.close();
        dialogBox.show("飞剑已装备");
        comboCount = 0;
        dialogBox.callback = null;
    }


    private void handleIntroKey(int keyCode) {
        if (keyCode != -5 && keyCode != 53) {
            return;
        }

        switch (comboCount) {
            case 0: {
                dialogBox.close();
                int[] args = {34, 4};
                int[] colors = {0xffffff, 0xff0000};
                dialogBox.showColored("飞剑共有八把，可以通过剧情或者购买获得，凑齐八把飞剑可获得上古神剑-炙殇浊湮剑".toCharArray(), args, colors);
                GameState.player.markItem((short) 9);
                loadSlotItem(1, 0);
                comboCount = 1;
                break;
            }
            case 1:
                GameState.player.unmarkItem((short) 9);
                refreshDescription();
                dialogBox.close();
                dialogBox.callback = this;
                isDebug = false;
                introDone = true;
                busy = false;
                break;
            default:
                break;
        }
    }

    public final void showCanvasImage(Image image) {
        this.frameTimer = 0;
        this.canvasReady = true;
        this.canvasImage = image;
        this.bottomSlotIds = new int[19200];
        int[] iArr = this.bottomSlotIds;
        for (int i = 0; i < iArr.length; i++) {
            iArr[i] = 16777215;
        }
    }

    private static void handleGameOverKey(int keyCode) {
        if (keyCode != -7) {
            return;
        }
        GameState.setVariable("GAMEOVER", 1);
    }

    private void handleBackKey2(int keyCode) {
        if (keyCode == -5 || keyCode == 53) {
            if (frameTimer > rowHeight) {
                canvasReady = false;
                canvasImage = null;
                bottomSlotIds = null;
                currentPanel.clearTimer();
                currentPanel.run();
            }
        }
    }
    private void drawMainMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        int h = this.fontRenderer.measureWrappedHeight(this.charBuffer, 200) >> 1;
        this.fontRenderer.drawWrappedText(g, this.charBuffer, 20, 160 - h, 200);
        this.fontRenderer.drawString(g, "回主菜单", 240, 320, 40);
    }

    private void drawOverlay2(Graphics g) {
        if (this.isFlagged && !this.isConnecting) {
            g.drawImage(this.bgImage, 0, 0, 0);
            return;
        }
    }

    public final void startTransition(int kindCode) {
        this.hudVisible = false;
        this.hud = null;
        this.isLuckyMode = true;
        this.transitionKind = kindCode;
        switch (kindCode) {
            case 1:
                this.maxExperience = 10;
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                this.maxExperience = 0;
                return;
            case 6:
                this.maxExperience = 200;
                return;
            case 9:
            case 10:
                this.bottomSlotIds = new int[19200];
                int[] iArr = this.bottomSlotIds;
                int white = 0xffffff;
                for (int i = 0; i < iArr.length; i++) {
                    iArr[i] = white;
                }
                this.maxExperience = 0;
                return;
            case 11:
                this.bottomSlotIds = new int[19200];
                this.maxExperience = 0;
                return;
            case 107:
                this.maxExperience = 45;
                return;
            default:
                break;
        }
    }

    public final void enqueueEffect(int effectCode, int spriteId) {
        if (this.queueCount < 20) {
            this.queueCount++;
        } else {
            this.queueHead++;
            if (this.queueHead >= 20) {
                this.queueHead = 0;
            }
        }
        int idx = (this.queueHead + this.queueCount - 1) % 20;
        // first value from bit 14 up, second in the low 14 bits; the top 4 bits later hold the age
        this.effectQueue[idx] = effectCode << 14 | spriteId & 0x3FFF;
    }

    private void drawEffectQueue(Graphics g) {
        if (this.queueCount == 0) {
            return;
        }
        int remaining = this.queueCount;
        int start = this.queueHead;
        while (start < 20 && remaining > 0) {
            int info = this.effectQueue[start];
            this.drawTarget(g, info >> 14 & 0x3FFF, info & 0x3FFF, info >> 28 & 0xF);
            int age = info >> 28 & 0xF;
            age++;
            info &= 268435455;
            info |= age << 28;
            this.effectQueue[start] = info;
            remaining--;
            start++;
        }
        if (remaining > 0) {
            int i = 0;
            while (i < this.queueHead && remaining > 0) {
                int info = this.effectQueue[i];
                this.drawTarget(g, info >> 14 & 0x3FFF, info & 0x3FFF, info >> 28 & 0xF);
                remaining--;
                int age = info >> 28 & 0xF;
                age++;
                info &= 268435455;
                info |= age << 28;
                this.effectQueue[i] = info;
                i++;
            }
        }
        // drop entries that have been shown for five frames
        while ((this.effectQueue[this.queueHead] >> 28 & 0xF) >= 5) {
            this.effectQueue[this.queueHead] = 0;
            this.queueCount--;
            this.queueHead++;
            if (this.queueHead >= 20) {
                this.queueHead = 0;
            }
        }
    }

    public final void setMode(int modeCode, boolean enable) {
        this.isFlagged = enable;
        if (this.lastHitId == modeCode) {
            return;
        }
        this.backgroundImage = null;
        this.lastHitId = modeCode;
        // positions are packed as x << 16 | y, kinds as kind << 16 | frame
        switch (this.lastHitId) {
            case 1: {
                int N_STARS = 15;
                this.skillLevels = new int[N_STARS];
                this.skillCosts = new int[N_STARS];
                this.skillCooldowns = new int[N_STARS];
                for (int i = 0; i < N_STARS; i++) {
                    if (i < 3) {
                        this.skillCosts[i] = 196608 | GameState.randomRange(0, 1000);
                    }
                    int h1 = GameState.randomRange(0, 240);
                    int h2 = GameState.randomRange(0, 320);
                    int h3 = GameState.randomRange(4, 7);
                    this.skillLevels[i] = h1 << 16 | h2;
                    this.skillCosts[i] = 3 + (i & 3) << 16 | GameState.randomRange(0, 1000);
                    this.skillCooldowns[i] = h3;
                }
                break;
            }
            case 2: {
                int N_RAIN = 5;
                this.skillLevels = new int[N_RAIN];
                this.skillCosts = new int[N_RAIN];
                this.skillCooldowns = new int[N_RAIN];
                for (int i = 0; i < N_RAIN; i++) {
                    int h1 = GameState.randomRange(0, 240);
                    int h2 = GameState.randomRange(0, 1280);
                    int h3 = GameState.randomRange(2, 7);
                    this.skillLevels[i] = h1 << 16 | h2;
                    this.skillCosts[i] = 131072 | GameState.randomRange(0, 1000);
                    this.skillCooldowns[i] = h3;
                }
                break;
            }
            case 3: // full-screen translucent pixel buffer
                this.bottomSlotIds = new int[19200];
                int[] iArr = this.bottomSlotIds;
                int fill = -1939981902;
                for (int i = 0; i < iArr.length; i++) {
                    iArr[i] = fill;
                }
                break;
            case 4: {
                int h1 = 1;
                this.skillLevels = new int[h1];
                this.skillCosts = new int[h1];
                this.skillCooldowns = new int[h1];
                for (int i = 0; i < h1; i++) {
                    int h2 = GameState.randomRange(0, 240);
                    int h3 = GameState.randomRange(0, 320);
                    int h4 = GameState.randomRange(2, 7);
                    this.skillLevels[0] = h2 << 16 | h3;
                    this.skillCosts[0] = 524288 | GameState.randomRange(0, 1000);
                    this.skillCooldowns[0] = h4 << 16;
                }
                this.backgroundImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.backgroundImage = GameUtil.recolorImage(this.backgroundImage, 16777215);
                break;
            }
            case 5: {
                int h1 = 10;
                this.skillLevels = new int[h1];
                this.skillCosts = new int[h1];
                this.skillCooldowns = new int[h1];
                int h2 = GameState.randomRange(9, 10);
                for (int i = 0; i < h1; i++) {
                    int h3 = GameState.randomRange(-240, 240);
                    int h4 = GameState.randomRange(0, 320);
                    int h5 = GameState.randomRange(1, 3);
                    this.skillLevels[i] = h3 << 16 | h4;
                    this.skillCosts[i] = h2 << 16 | GameState.randomRange(0, 10);
                    this.skillCooldowns[i] = h5;
                }
                break;
            }
            default:
                break;
        }
    }

    private void drawSprites(Graphics g) {
        if (this.isBusy || GameState.screen.isConnecting) {
            return;
        }
        if (this.lastHitId <= 0 || this.lastHitId == 6) {
            return;
        }
        if (this.lastHitId == 3) {
            GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 0, 0, 120, 160, true);
            GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 0, 160, 120, 160, true);
            GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 120, 0, 120, 160, true);
            GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 120, 160, 120, 160, true);
            return;
        }
        int count = this.skillLevels.length;
        for (int i = 0; i < count; i++) {
            int h2 = this.skillLevels[i] >> 16;
            int h3 = this.skillLevels[i] & 0xFFFF;
            int h4 = this.skillCosts[i] >> 16;
            short h5 = (short) (this.skillCooldowns[i] >> 16);
            short h6 = (short) (this.skillCooldowns[i] & 0xFFFF);
            this.skillLevels[i] = this.updateSprite(h4, i, h5, h6, h2, h3);
            this.drawSprite(g, h4, i, h2, h3);
        }
    }

    private void drawSprite(Graphics g, int h4, int i, int h2, int h3) {
        int h6 = this.skillCosts[i] & 0xFFFF;
        switch (h4) {
            case 2:
                this.barSprite.animation.drawFrame(g, 0, h6, h2, h3, this.barSprite);
                break;
            case 3: {
                int h7 = h6 >> 1 & 7;
                if (h7 >= 6) {
                    break;
                }
                int[] iArr = {3, 7, 11, 11, 7, 3};
                int[] iArr2 = {7, 0, 0, 0, 0, 7};
                int[] iArr3 = {11, 11, 0, 0, 11, 11};
                GameUtil.drawImageClipped(g, this.backdropImage, h2, h3, iArr2[h7], iArr3[h7], iArr[h7], iArr[h7]);
                break;
            }
            case 4:
                if (h6 >= this.bladeSprite.animation.frameCount(0)) {
                    break;
                }
                this.bladeSprite.animation.drawFrame(g, 0, h6, h2, h3, this.bladeSprite);
                break;
            case 5:
                if (h6 >= this.bladeSprite.animation.frameCount(1)) {
                    break;
                }
                this.bladeSprite.animation.drawFrame(g, 1, h6, h2, h3, this.bladeSprite);
                break;
            case 6:
                if (h6 >= this.bladeSprite.animation.frameCount(2)) {
                    break;
                }
                this.bladeSprite.animation.drawFrame(g, 2, h6, h2, h3, this.bladeSprite);
                break;
            case 8:
                g.drawImage(this.backgroundImage, h2, h3, 0);
                break;
            case 9:
                this.flameSprite.animation.drawFrame(g, 0, this.bobOffsets[(h6 >> 3) % this.bobOffsets.length], h2, h3, this.flameSprite);
                break;
            case 10:
                this.flameSprite.animation.drawFrame(g, 0, this.bobOffsets[(h6 >> 2) % this.bobOffsets.length], h2, h3, this.flameSprite);
                break;
            default:
                break;
        }
    }

    private int updateSprite(int h4, int i, int h5, int h6, int h2, int h3) {
        int h7 = this.skillCosts[i] & 0xFFFF;
        h7++;
        switch (h4) {
            case 2: {
                int frame = h7 >= 32 ? 0 : h7;
                int ny = h3 + h6;
                if (ny > 320) {
                    h2 = GameState.randomRange(0, 240);
                    ny = GameState.randomRange(-320, 0);
                }
                this.skillCosts[i] = 0;
                this.skillCosts[i] = h4 << 16 | frame;
                return h2 << 16 | (short) ny;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                int fx = GameState.randomRange(0, 10);
                if (h4 == 6) {
                    h7 = h7 >= 8 + fx ? 0 : h7;
                }
                if (h4 == 4) {
                    h7 = h7 >= 11 + fx ? 0 : h7;
                }
                if (h4 == 5) {
                    h7 = h7 >= 12 + fx ? 0 : h7;
                }
                int ny = h3 - h6;
                if (ny < 0) {
                    h2 = GameState.randomRange(0, 240);
                    ny = GameState.randomRange(320, 640);
                }
                this.skillCosts[i] = 0;
                this.skillCosts[i] = h4 << 16 | h7;
                return h2 << 16 | (short) ny;
            }
            case 8: {
                int jj = h2 + h5;
                if (jj > 320 + this.backgroundImage.getWidth() && h5 > 0) {
                    jj = GameState.randomRange(-480, -120);
                    h3 = GameState.randomRange(this.backgroundImage.getHeight(), 320 - (this.backgroundImage.getHeight() << 1));
                }
                if (jj < -this.backgroundImage.getWidth() && h5 < 0) {
                    jj = GameState.randomRange(120, 480);
                    h3 = GameState.randomRange(this.backgroundImage.getHeight(), 320 - (this.backgroundImage.getHeight() << 1));
                }
                return jj << 16 | (short) h3;
            }
            case 9:
            case 10: {
                int threshold = h4 == 9 ? 80 : 40;
                if (h7 >= threshold) {
                    int nx = GameState.randomRange(0, 240);
                    int ny = GameState.randomRange(0, 320);
                    this.skillCosts[i] = 0;
                    this.skillCosts[i] = h4 << 16 | GameState.randomRange(0, 10);
                    return nx << 16 | ny & 0xFFFF;
                }
                this.skillCosts[i] = 0;
                this.skillCosts[i] = h4 << 16 | h7;
                return h2 << 16 | (short) (h3 + h6);
            }
            default:
                return 0;
        }
    }

    private void drawTarget(Graphics g, int wx, int wy, int idx) {
        int sx = wx - this.cameraX;
        int sy = wy - this.cameraY;
        g.setColor(0xff00);
        this.closePanel.animation.drawFrame(g, 0, idx, sx, sy, this.closePanel);
    }

    private void drawTransition2(Graphics g) {
        if (!this.isLuckyMode) {
            return;
        }
        switch (this.transitionKind) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, this.maxExperience, 320);
                int barW = 10;
                int capW = 5;
                if (this.isAutoPlay) {
                    barW += 2;
                    capW -= 2;
                } else {
                    barW -= 2;
                    capW += 2;
                }
                this.isAutoPlay = !this.isAutoPlay;
                g.fillRect(this.maxExperience + 10, 0, barW, 320);
                g.fillRect(this.maxExperience + 25, 0, capW, 320);
                this.maxExperience += 10;
                if (this.maxExperience >= 240) {
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                    break;
                }
                break;
            }
            case 2: {
                g.setColor(0);
                int yy = 0;
                while (yy < 240) {
                    g.fillRect(yy, 0, this.maxExperience, 320);
                    yy += 15;
                }
                this.maxExperience += 2;
                if (this.maxExperience > 15) {
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                    break;
                }
                break;
            }
            case 3: {
                g.setColor(0);
                int yy = 0;
                while (yy < 320) {
                    int xx = 0;
                    while (xx < 240) {
                        g.fillRect(xx, yy, this.maxExperience, this.maxExperience);
                        xx += 20;
                    }
                    yy += 20;
                }
                this.maxExperience += 2;
                if (this.maxExperience > 20) {
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                    break;
                }
                break;
            }
            case 4: {
                g.setColor(0);
                int off = 20 - this.maxExperience >> 1;
                int yy = 0;
                while (yy < 320) {
                    int xx = 0;
                    while (xx < 240) {
                        g.fillRect(xx + off, yy + off, this.maxExperience, this.maxExperience);
                        xx += 20;
                    }
                    yy += 20;
                }
                this.maxExperience += 2;
                if (this.maxExperience > 20) {
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                }
                break;
            }
            case 5: {
                g.setColor(0);
                g.fillArc(240 - this.maxExperience >> 1, 320 - this.maxExperience >> 1, this.maxExperience, this.maxExperience, 0, 360);
                this.maxExperience += 30;
                if (this.maxExperience > 320) {
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                }
                break;
            }
            case 6: {
                g.setColor(0);
                int x = 0;
                for (int y = 0; y < 320; y += 36) {
                    int s = 0;
                    x = this.maxExperience;
                    for (int k = 0; k < 9; k++) {
                        g.fillRect(x, y + (36 - s >> 1), s, s);
                        s += 4;
                        x += 30;
                    }
                }
                g.fillRect(x + 5, 0, 240 - (x + 5), 320);
                this.maxExperience -= 30;
                if (this.maxExperience < -240) {
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                }
                break;
            }
            case 7: {
                int s = this.maxExperience;
                g.setColor(0);
                for (int k = 0; k < 12; k++) {
                    g.fillArc(-40, -40, 240 + 80, 360 + 40, s, this.maxExperience);
                    s += 30;
                }
                this.maxExperience += 2;
                if (this.maxExperience > 30) {
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                    break;
                }
                break;
            }
            case 8: {
                int y = 0;
                g.setColor(0);
                while (y < 320) {
                    g.fillRect(0, y, this.maxExperience, 4);
                    g.fillRect(240 - this.maxExperience, y + 4, this.maxExperience, 4);
                    y += 8;
                }
                this.maxExperience += 20;
                if (this.maxExperience > 240) {
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                    break;
                }
                break;
            }
            case 9:
            case 11:
                // fade in: raise the alpha of every pixel step by step
                if (this.maxExperience <= this.rowHeight >> 1) {
                    int idx = 0;
                    while (idx < this.bottomSlotIds.length) {
                        int[] iArr = this.bottomSlotIds;
                        int c = this.bottomSlotIds[idx];
                        int r = 16777215 & c;
                        iArr[idx] = r;
                        int[] iArr2 = this.bottomSlotIds;
                        int c2 = this.bottomSlotIds[idx];
                        int v = this.maxExperience * this.fadeStep << 24;
                        int r2 = c2 | v;
                        iArr2[idx] = r2;
                        idx++;
                    }
                    this.maxExperience++;
                    GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 0, 0, 120, 160, true);
                    GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 0, 160, 120, 160, true);
                    GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 120, 0, 120, 160, true);
                    GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 120, 160, 120, 160, true);
                    return;
                }
                if (this.gameWon) {
                    this.battleAuto = true;
                    this.bottomSlotIds = null;
                    this.isLuckyMode = false;
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                } else {
                    g.setColor(16777215);
                    g.fillRect(0, 0, 240, 320);
                    this.bottomSlotIds = null;
                    this.isLuckyMode = false;
                    this.currentPanel.advance(0, 0, null);
                }
                return;
            case 10:
                // fade out: lower the alpha of every pixel step by step
                if (this.maxExperience <= this.rowHeight >> 1) {
                    int idx2 = 0;
                    while (idx2 < this.bottomSlotIds.length) {
                        int[] iArr = this.bottomSlotIds;
                        int c3 = this.bottomSlotIds[idx2];
                        int r3 = 16777215 & c3;
                        iArr[idx2] = r3;
                        int[] iArr2 = this.bottomSlotIds;
                        int c4 = this.bottomSlotIds[idx2];
                        int v2 = 255 - this.maxExperience * this.fadeStep << 24;
                        int r4 = c4 | v2;
                        iArr2[idx2] = r4;
                        idx2++;
                    }
                    this.maxExperience++;
                    GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 0, 0, 120, 160, true);
                    GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 0, 160, 120, 160, true);
                    GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 120, 0, 120, 160, true);
                    GameUtil.drawRGB(g, this.bottomSlotIds, 0, 120, 120, 160, 120, 160, true);
                    return;
                }
                if (this.lastHitId == 3) {
                    int fill = -1939981902;
                    for (int idx3 = 0; idx3 < this.bottomSlotIds.length; idx3++) {
                        this.bottomSlotIds[idx3] = fill;
                    }
                } else {
                    this.bottomSlotIds = null;
                }
                this.isLuckyMode = false;
                this.currentPanel.advance(0, 0, null);
                return;
            case 107: {
                int s2 = this.maxExperience;
                g.setColor(0);
                for (int k = 0; k < 8; k++) {
                    g.fillArc(-40, -40, 240 + 80, 360 + 40, s2, this.maxExperience);
                    s2 += 45;
                }
                this.maxExperience--;
                if (this.maxExperience > 0) {
                    return;
                }
                this.isLuckyMode = false;
                if (this.currentPanel == null) {
                    return;
                }
                this.currentPanel.advance(0, 0, null);
                return;
            }
            default:
                return;
        }
    }

    private void drawHomingArrows(Graphics g) {
        if (SceneManager.getInstance().selection[0] == null) {
            return;
        }
        if (SceneManager.getInstance().selection[0].setDead != 7) {
            return;
        }
        if (this.arrowAngles == null) {
            this.arrowAngles = new int[10];
            for (int i = 0; i < 10; i++) {
                this.arrowAngles[i] = i * 16 * 7;
            }
        }
        for (int i = 0, size = arrowAngles.length; i < size; ++i) {
            int radAngle = arrowAngles[i];
            radAngle += 40;
            arrowAngles[i] = radAngle;
            if (arrowAngles[i] > 1120) {
                arrowAngles[i] -= 1120;
            }
            int startCoord = GameView.perimeterPoint(arrowAngles[i]);
            int sx1 = startCoord >> 16 & 65535;
            int sy1 = startCoord & 65535;
            radAngle = arrowAngles[i] - 30;
            if (radAngle < 0) {
                radAngle += 1120;
            }
            int endCoord = GameView.perimeterPoint(radAngle);
            int sx2 = endCoord >> 16 & 65535;
            int sy2 = endCoord & 65535;
            int dx = SceneManager.getInstance().selection[0].x - this.cameraX;
            int dy = SceneManager.getInstance().selection[0].y - this.cameraY;
            g.setColor(16776960);
            g.fillTriangle(sx1, sy1, sx2, sy2, dx, dy);
        }
    }

    // maps a distance along the screen border (clockwise from the top-left corner) to x << 16 | y
    private static int perimeterPoint(int radAngle) {
        int mWidth = 240;
        int mHeight = 320;
        int perimeter2 = mWidth + mHeight << 1;
        if (radAngle < mWidth) {
            return radAngle << 16 | 0;
        }
        if (radAngle < mWidth + mHeight) {
            return (mWidth << 16) + (radAngle - mWidth);
        }
        if (radAngle < mWidth + mHeight + mWidth) {
            return (mWidth + mHeight + mWidth - radAngle << 16) + mHeight;
        }
        return perimeter2 - radAngle;
    }

    public final void openMenu() {
        this.isHelpShown = true;
        this.alphaPanel.rewind();
        this.alphaPanel.x = 198;
        this.alphaPanel.y = 20;
    }

    public final void openPanel() {
        this.isSettingsOpen = true;
        this.alphaPanel.rewind();
    }

    public final void onResume(boolean confirmed) {
        if (!confirmed) {
            return;
        }
        GameState.player.mode = 2;
        GameState.player.applyMode();
        this.redrawNeeded = true;
        this.busy = true;
        this.screenState = 7;
        releaseStateResources();
        this.pendingStep = 1;
    }
}
