package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameView extends GameCanvasBase
        implements Runnable, InputHandler {

    private Sprite barSprite;
    private Sprite bladeSprite;
    public boolean active;
    public RoleManager roleList;
    public int tabIndex;
    public boolean autoPlaying;
    public boolean hasDiscount;
    public boolean canvasReady = true;
    public int cameraX; // 相机坐标x
    public int cameraY; // 相机坐标y
    public boolean flashActive; // 闪光标志
    private boolean isFlagged;
    private char[] charBuffer;
    public boolean isBusy;
    public Sprite bossSprite;
    public int gameState = 0; // 游戏状态
    public boolean paused;
    public int stateStep; // 游戏状态步骤
    public boolean exitCountdown;
    public boolean closePending;
    public long elapsedTime;
    public boolean pendingRedraw;
    public int offsetY;
    public ScriptRunner currentPanel;
    public FontRenderer fontRenderer;
    public boolean isPaused;
    public boolean confirmed;
    public boolean exitRequested;
    public Sprite[] buttons = new Sprite[10];
    public boolean[] buttonEnabled = new boolean[10];
    public String[] buttonLabels = new String[10];
    public boolean[] buttonPressed = new boolean[10];
    private Sprite[] tabPanels;
    public int contentWidth;
    public long startTime;
    public boolean hudVisible;
    public Monster hud;
    public int coinCount;
    public boolean isStatusShown;
    public char[][] messageLines = new char[100][];
    public int lineCount = 0;
    public int animFrame = 0;
    public int elapsedFrames = 0;
    public int lastButton;
    public SceneManager hud2;
    private boolean shouldExit;
    private int menuItemCount;
    public boolean isConnecting;
    public boolean overlayActive;
    private int overlayColor;
    private boolean isNetworkAvailable;
    private int shakeStep = 0;
    public Effect effectA;
    public Effect effectB;
    public Sprite iconSprite;
    private boolean isShaking;
    private int[] particleX;
    private int particleY;
    private int shakeAmount;
    public boolean beamActive; // 攻击光波
    private int beamFrame; // 攻击光波
    public boolean isHelpMode;
    public char[] introText;
    public int gridOffsetX;
    public Effects effects;
    public final int[] beamOffsets = {40, 2, 3, 5, 7};
    public int heroX;
    public int cursorY;
    public int hintMax;
    public int progressTick;
    public boolean titleVisible;
    public boolean isLocked;
    public boolean hintVisible;
    private int[] effectQueue = new int[20];
    private int queueCount;
    private int lastHitId = -1;
    public boolean introDone;
    public MenuItem pendingAction;
    public boolean fadingOut = false;
    public Sprite flashSprite;
    public int[] comboKeys = null;
    public int defensePower;
    public int animTick;
    public int hintStep;
    public int currentLevel;
    public char[] playerName; // 游戏角色名字
    public int rewardIndex;
    public int rewardCount;
    public static boolean flagAd;
    public boolean isInverted;
    public static boolean flagAg;
    public static boolean flagAi;
    public boolean flagAj;
    public static boolean flagAk;
    public int boxStage;
    public static boolean equipBusy;
    public boolean isHelpVisible;
    public boolean closing;
    public boolean busy;
    public int boxTimer;
    public int boxCount;

    private void drawSkipIntro(Graphics g) {
        Screen.drawBackdrop(g, 0);

        int clipW = 200, clipH = 280;
        g.setClip(20, 20, clipW, clipH);

        int paintY = 20 - gridOffsetX;

        int yRet = fontRenderer.drawText(g, introText, clipW - 30, 20, paintY, 0xFFFFFF, 0xFF0000, -1);

        gridOffsetX += 3;
        if (gridOffsetX >= yRet) { // content exhausted, return to parent panel
            isHelpMode = false;
            gridOffsetX = 0;
            currentPanel.resume();
        }


        // reset clip and bottom-right "跳过" (Skip)
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        fontRenderer.drawText(g, "\u8df3\u8fc7", 240, 320, 40);
    }


    public final void startTrail(int[] pts, int count) {
        if (this.isShaking) {
            return;
        }
        this.isShaking = true;
        this.particleY = 0;
        this.particleX = new int[count];
        for (int i = 0; i < count; i++) {
            this.particleX[i] = pts[i];
        }
    }

    public final void setCutscene(Sprite[] panels, ScriptRunner target) {
        this.tabPanels = panels;
        this.currentPanel = target;
        this.contentWidth = 0;
    }

    public final void setScene(ScriptRunner tabPanels, int delay) {
        this.currentPanel = tabPanels;
        this.startTime = delay;
    }

    public final void setPaused(boolean paused) {
        this.shouldExit = paused;
        menuItemCount = 0;
    }

    private void tickTimer() {
        if (this.startTime == 0) {
            return;
        }
        this.startTime -= 100;
        if (this.startTime <= 0) {
            this.startTime = 0;
            if (this.currentPanel != null && this.currentPanel.opcode == 42) {
                this.currentPanel.continueAt(this.stateStep, this.offsetY, null);
            }
        }
    }

    private void drawCutscene(Graphics g) {
        if (tabPanels == null) {
            return;
        }
        contentWidth++;
        if (contentWidth >= 10) {
            if (currentPanel != null && currentPanel.opcode == 53) {
                currentPanel.continueAt(stateStep, offsetY, null);
            }
            tabPanels = null;
            return;
        }
        for (int ix = 0; ix < tabPanels.length; ix++) {
            tabPanels[ix].paint(g, cameraX, cameraY);
            tabPanels[ix].nextFrame();
        }
    }

    private static int indexOfName(String[] a, String obj) {
        int tab = a.length;
        for (int i = 0; i < tab; i++) {
            if (a[i] == null && obj == null) {
                return i;
            }
            if (a[i] != null) {
                if (a[i].equals(obj)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void setSpriteSlot(Sprite sprite, String name, boolean freeze, boolean notify, boolean autoRemove) {
        int slot;
        if (sprite == null) {
            if ((slot = indexOfName(this.buttonLabels, name)) >= 0) {
                this.buttons[slot].release();
                this.buttons[slot] = null;
                this.buttonLabels[slot] = null;
                this.buttonEnabled[slot] = false;
            }
            return;
        }
        if ((slot = indexOfName(this.buttonLabels, null)) < 0) {
            return;
        }
        this.buttons[slot] = sprite;
        this.buttonEnabled[slot] = notify;
        this.buttonLabels[slot] = name;
        this.buttonPressed[slot] = autoRemove;
        if (freeze) {
            int count = this.hud2.objectsByName.size();
            for (int i = 0; i < count; i++) {
                Monster m = this.hud2.objects[i];
                m.freeze();
            }
            int n = this.hud2.effectCount;
            for (int j = 0; j < n; j++) {
                Attack mi = this.hud2.effects[j];
                mi.freeze();
            }
            GameState.player.freeze();
        } else {
            GameState.inventory.sync(GameState.player);
            int n = this.hud2.objectsByName.size();
            for (int i = 0; i < n; i++) {
                Monster m = this.hud2.objects[i];
                m.unfreeze();
            }
            n = this.hud2.effectCount;
            for (int j = 0; j < n; j++) {
                Attack attack = this.hud2.effects[j];
                GameState.effectsList.sync(attack);
            }
        }
    }

    public final void resetUnits() {
        Monster m;
        int count = this.hud2.objectsByName.size();
        for (int i = 0; i < count; i++) {
            if (!(m = this.hud2.objects[i]).hostile) {
                m.setAttacking(false);
                m.setHurt(false);
                m.setDying(false);
                if (m.triggerD != null) {
                    m.triggerD.stop();
                    m.triggerD.clear();
                }
            }
        }
    }

    private void drawSprites2(Graphics g) {
        for (int i = 0; i < 10; i++) {
            Sprite sprite = this.buttons[i];
            if (sprite != null) {
                sprite.paint(g, this.cameraX, this.cameraY);
                if (sprite.isFinished()) {
                    if (this.currentPanel != null && this.buttonEnabled[i]) {
                        this.currentPanel.signal();
                        this.buttonEnabled[i] = false;
                    }
                    if (this.buttonPressed[i]) {
                        this.buttons[i].release();
                        this.buttons[i] = null;
                        this.buttonLabels[i] = null;
                        this.buttonEnabled[i] = false;
                    } else {
                        sprite.restart();
                    }
                } else {
                    sprite.nextFrame();
                }
            }
        }
    }

    private void drawTrail(Graphics g) {
        if (!isShaking) return;
        int i2 = 0;
        int i3 = 0;
        int count = this.particleX.length;
        for (int i = 0; i < count; i++) {
            // each point packs x in the high 16 bits and y in the low 16 bits
            i2 = (this.particleX[i] >> 16 & 0xFFFF) - cameraX;
            i3 = (this.particleX[i] & 0xFFFF) - cameraY;
            if (i2 > 0 || i3 > 0) {
                iconSprite.animation.drawFrame(g, this.shakeAmount, this.particleY, i2, i3, iconSprite);
            }
        }
        this.particleY++;
        if (this.particleY >= iconSprite.animation.frameCount(this.shakeAmount)) {
            this.particleY = 0;
            isShaking = false;
        }
    }

    private void drawShake(Graphics g) {
        if (!isNetworkAvailable) return;
        int[] shakes = {3, -3, 1, -1};
        int x = 0, y = 0;
        if (shakeStep > 3) {
            isNetworkAvailable = false;
            return;
        }
        // facing up or down shakes vertically, otherwise horizontally
        if (GameState.player.direction == 0 || GameState.player.direction == 1) {
            g.translate(y, shakes[shakeStep]);
            shakeStep++;
            return;
        }
        g.translate(shakes[shakeStep], x);
        shakeStep++;
    }

    private void markFlash() {
        flashActive = true;
    }

    private void drawScreenWipe(Graphics g) {
        if (!flashActive) return;
        
        Rect rect1 = new Rect();
        int x = GameState.player.x - cameraX;
        int y = GameState.player.y - cameraY;
        GameState.player.getBounds(rect1);
        int widths[] = {34, 32, 28, 24};
        
        switch (GameState.player.direction) {
            case 0:
                x -= 20; y -= 50;
                g.setColor(0xB5F1);
                g.fillRect(x, 0, widths[0], y);
                g.setColor(0xEECF7);
                g.fillRect(x + 1, 0, widths[1], y);
                g.setColor(0xD3FAFD);
                g.fillRect(x + 2, 0, widths[2], y);
                g.setColor(0xFFFFFF);
                g.fillRect(x + 5, 0, widths[3], y);
                break;
            case 1:
                x -= 15; y += 10;
                g.setColor(0xB5F1);
                g.fillRect(x, y, widths[0], 320);
                g.setColor(0xEECF7);
                g.fillRect(x + 1, y, widths[1], 320);
                g.setColor(0xD3FAFD);
                g.fillRect(x + 2, y, widths[2], 320);
                g.setColor(0xFFFFFF);
                g.fillRect(x + 5, y, widths[3], 320);
                break;
            case 2:
                x -= 30; y -= 40;
                g.setColor(0xB5F1);
                g.fillRect(0, y, x, widths[0]);
                g.setColor(0xEECF7);
                g.fillRect(0, y + 1, x, widths[1]);
                g.setColor(0xD3FAFD);
                g.fillRect(0, y + 2, x, widths[2]);
                g.setColor(0xFFFFFF);
                g.fillRect(0, y + 5, x, widths[3]);
                break;
            case 3:
                x += 30; y -= 40;
                int w = 240 - x;
                g.setColor(0xB5F1);
                g.fillRect(x, y, w, widths[0]);
                g.setColor(0xEECF7);
                g.fillRect(x, y + 1, w, widths[1]);
                g.setColor(0xD3FAFD);
                g.fillRect(x, y + 2, w, widths[2]);
                g.setColor(0xFFFFFF);
                g.fillRect(x, y + 5, w, widths[3]);
                break;
        }
        
        flashActive = false;
    }

    public final void handleAction(int fixtureIndex) {

        Hero player = GameState.player;

        switch (fixtureIndex) {
            case 0:
                overlayActive = false;
                break;
            case 1:
                overlayActive = true;
                overlayColor = 0xFFFFFF;
                break;
            case 2:
                overlayActive = true;
                overlayColor = 0;
                break;

            case 3: // 屏幕抖动
                startShake();
                break;
            case 4:
                sleepFrame();
                break;
            case 5:
                if (player.skillLevel < 0) {
                    break;
                }
                autoPlaying = true;
                if (player.skillLevel == 0) {
                    this.bossSprite = new Sprite();
                    this.bossSprite.animId = 0;
                    this.effects.loadAnimation((short) 165, this.bossSprite);
                    this.bossSprite.restart();
                }

                GameState.addVariable("\u53d1\u5fc5\u6740\u6280", 1);
                int bonus = GameState.player.swordBonus;
                Effect effect = this.effectA;
                Attack sprite = new Attack();
                sprite.setEffect(effect);
                sprite.damage = effect.scale * player.attackPower() / 100;
                sprite.damage += sprite.damage * bonus / 100;
                sprite.sprite = effect.image;
                sprite.start();
                this.hud2.addEffect(sprite);
                sprite.setOwner(sprite);
                sprite.startTick = GameClock.time;
                break;
            case 6:
                markFlash();
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                break;
            case 17: {
                if (player.comboIndex < 0) {
                    break;
                }
                int duoren = 0;
                Effect f = this.effectB;
                Item sword = player.equipped[2];
                int count = this.hud2.objectsByName.size();
                for (int i = 0; i < count; i++) {
                    Monster m = this.hud2.objects[i];
                    if (!m.hostile) continue;
                    if (!m.aggroed && this.active == false) continue;
                    if (sword == null || !Item.isCharged()) {
                        showNotice();
                        return;
                    }

                    GameState.addVariable("\u53d1\u7ec8\u7ed3\u6280", 1);
                    showNotice();
                    int sp = 5 + GameState.player.rageBonus; // anger bonus
                    player.addRage(sp);

                    if (player.energy == 100) {
                        startShake2();
                    }
                    Attack mi2 = new Attack();
                    mi2.setEffect(f);
                    int xx = (m.health + (m.armor >> 1) << 1);
                    mi2.damage = m.health < 0 ? m.maxHealth + m.armor : xx;

                    mi2.sprite = f.image;
                    mi2.start();

                    this.hud2.addEffect(mi2);

                    mi2.x = m.x;
                    mi2.y = m.y - 70;
                    mi2.startTick = GameClock.time;
                    duoren++;
                }

                this.active = false;
                if (duoren == 0) {
                    GameState.currentScene.isConnecting = false;
                    return;
                }
                break;
            }
            case 18: // 光波攻击
                startBeam();
                break;
        }


    }

    public final void resetGame() {

        // restore the player's own animation if a temporary one was set
        if (GameState.player != null && GameState.player.savedAnimation != null) {
            GameState.player.animation = GameState.player.savedAnimation;
            GameState.player.animId = GameState.player.savedAnimId;
            GameState.player.resetFrame();
            GameState.player.savedAnimation = null;
            GameState.player.refresh();
            GameState.player.disguised = false;
        }

        this.buttons = new Sprite[10];
        this.buttonEnabled = new boolean[10];
        this.buttonLabels = new String[10];
        this.isLocked = false;
        this.cameraX = this.cameraY = 0;
        this.handleAction(0);
        this.autoPlaying = this.isConnecting = false;
        clearHudState();
        if (GameState.player == null) {
            return;
        }
        if (this.gameState == 1) {
            return;
        }
        effectQueue = new int[20];
        queueCount = 0;
        SceneManager.frozen = false;

        GameState.player.pendingTarget = null;
        this.roleList.reset();

        GameState.player.moveState = 2;
        GameState.player.refresh();
        this.elapsedTime = 0;
        int[] ids = {71, 72, 74, 153};
        for (int i = 0; i < ids.length; i++) {
            this.effects.unload(ids[i]);
        }

        if (GameState.scriptRunner != null) {
            GameState.scriptRunner.reset();
        }

        GameState.effectsList.reset();
        GameState.inventory.reset();
        GameState.effectsList2.reset();
        GameState.effectsList.clear();
        GameState.inventory.clear();
        GameState.effectsList2.clear();
        EntityList.clear();
        GameState.player.cachedAnim = null;
        this.hud = null;
        GameState.player.lastTarget = null;

        this.hud2.clearUnits();
        this.hud2.clearAttacks();
        this.hud2.clearFixtures();
        this.hud2.clearTriggers();
        this.hud2.resetState();
        Engine.reset();

    }

    private void drawDialog2(Graphics g) {
        if (bossSprite == null) return;
        bossSprite.paintRelative(g, -60, -30);
        bossSprite.paintRelative(g, -60, -190);
        bossSprite.paintRelative(g, -180, -30);
        bossSprite.paintRelative(g, -180, -190);
        bossSprite.nextFrame();
        if (bossSprite.isFinished()) {
            bossSprite = null;
        }
    }

    private void processState() {

        try {
            switch (this.stateStep) {
                case 1:
                    titleVisible = false;
                    pendingAction = null;

                    GameState.currentPanel = null;
                    resetStateA();
                    break;
                case 2:
                    if (GameState.player == null) {
                        Hero player = new Hero();
                        player.heroName = "\u6587\u6e05\u69d0";
                        GameState.player = player;
                        player.loadFromFile("role1.dat");
                        player.direction = 1;
                        player.refresh();
                    }
                    break;
                case 3: // 读取
                    this.resetGame();
                    ByteArrayInputStream bis = new ByteArrayInputStream(GameState.saveData);
                    this.readState(new DataInputStream(bis));
                    break;
                case 4: // 开始游戏
                    busy = false;
                    this.gameState = 2;
                    GameClock.pause();
                    this.isLocked = false;
                    this.hintVisible = false;
                    this.exitRequested = false;
                    updateCamera();


                    ProfileStore.getInstance().refresh();
                    GameState.setVariable("saveStatus", 1);
                    this.isConnecting = false;
                    this.autoPlaying = false;
                    this.handleAction(0);
                    this.paused = false;
                    GameState.inventory.track(GameState.player);
                    resetScroll();

                    BattleUi.showBossHp();

                    break;
            }
        } catch (Exception ignored) {
        }
        this.stateStep++;
    }

    private void startBeam() {
        beamActive = true;
        beamFrame = 0;
        this.hud2.selection[0].hasStateMachine = true;
    }

    private void writeState(DataOutputStream dos) throws Exception {

        this.hud2.save(dos);
        GameState.scriptRunner.save(dos);
        GameState.player.saveItems(dos);
        ProfileStore.getInstance().save(dos);
        GameState.writeVariables(dos);
        ProgressData.getInstance().save(dos);
        MusicPlayer.getInstance().writeState(dos);

        ScriptRunner runner;
        if ((runner = GameState.currentPanel) != null && !runner.isFinished()) {
            dos.writeBoolean(true);
            dos.writeUTF(runner.fileName);
            dos.writeInt(runner.pc);
        } else {
            dos.writeBoolean(false);
        }

        dos.writeBoolean(flagAd);
        dos.writeBoolean(flagAg);
        dos.writeBoolean(flagAi);
        dos.writeBoolean(flagAj);
        dos.writeBoolean(flagAk);
        dos.writeInt(boxStage);
        dos.writeShort(GameState.player.energy);
        dos.writeBoolean(isInverted);
        dos.writeByte(comboKeys[0]);
        dos.writeByte(comboKeys[1]);
        dos.writeByte(comboKeys[2]);
        dos.writeBoolean(equipBusy);
        dos.writeBoolean(GameState.player.busy);
        dos.writeBoolean(isPaused);
        dos.writeBoolean(confirmed);
        dos.writeBoolean(introDone);
        dos.writeBoolean(isHelpVisible);
        dos.writeBoolean(closing);
        dos.writeInt(this.lastHitId);
        dos.writeBoolean(isFlagged);
        dos.writeBoolean(Item.ready);
        saveSkillLevels(dos);


    }

    private void readState(DataInputStream dis) throws Exception {
        dis.readShort();
        dis.readInt();
        String inputString = dis.readUTF();
        char[] inputcharArray = inputString.toCharArray();
        this.playerName = inputcharArray;


        this.fadingOut = true;
        this.startTransition(107);

        this.hud2.load(dis);
        GameState.scriptRunner.load(dis);
        resetBonuses();
        GameState.player.loadItems(dis);
        ProfileStore.getInstance().load(dis);
        GameState.readVariables(dis);
        ProgressData.getInstance().load(dis);
        MusicPlayer.getInstance().readState(dis);

        boolean inputboolean;
        if (inputboolean = dis.readBoolean()) {
            String inputString2 = dis.readUTF();
            this.currentPanel = new ScriptRunner(inputString2);
            this.currentPanel.pc = dis.readInt();
        }

        this.flagAd = dis.readBoolean();
        this.flagAg = dis.readBoolean();
        this.flagAi = dis.readBoolean();
        this.flagAj = dis.readBoolean();
        this.flagAk = dis.readBoolean();
        this.boxStage = dis.readInt();
        GameState.player.energy = dis.readShort();

        this.flashSprite.reset();
        this.isInverted = dis.readBoolean();

        this.comboKeys[0] = dis.readByte();
        this.comboKeys[1] = dis.readByte();
        this.comboKeys[2] = dis.readByte();
        equipBusy = dis.readBoolean();
        if (GameState.player.energy == 100) {
            startShake2();
        }
        GameState.player.busy = dis.readBoolean();
        this.isPaused = dis.readBoolean();
        this.isPaused = false;
        this.confirmed = dis.readBoolean();
        this.introDone = dis.readBoolean();
        this.isHelpVisible = dis.readBoolean();
        this.closing = dis.readBoolean();
        this.setMode(dis.readInt(), dis.readBoolean());

        Item.ready = dis.readBoolean();

        GameState.player.updateMount();
        showNotice();
        loadSkillLevels(dis);
        GameState.currentScene.resetUnits();

        ProfileStore.getInstance().refresh();
    }

    private void drawBeam(Graphics g) {
        if (!beamActive) return;

        if (this.hud2.selection[0] == null) {
            return;
        }
        int beamX = this.hud2.selection[0].x - cameraX;
        int beamY = this.hud2.selection[0].y - 40 - cameraY;
        int beamWidth = beamOffsets[0];
        g.setColor(0x59A5);
        g.fillRect(beamX - (beamWidth >> 1), beamY, beamWidth, 320);
        g.setColor(0x18AC91);
        g.fillRect(beamX - (beamWidth >> 1) + beamOffsets[1], beamY, beamWidth - (beamOffsets[1] << 1), 320);
        g.setColor(0x30FF7E);
        g.fillRect(beamX - (beamWidth >> 1) + beamOffsets[2], beamY, beamWidth - (beamOffsets[2] << 1), 320);
        g.setColor(0x98FFBF);
        g.fillRect(beamX - (beamWidth >> 1) + beamOffsets[3], beamY, beamWidth - (beamOffsets[3] << 1), 320);
        g.setColor(0xFFFFFF);
        g.fillRect(beamX - (beamWidth >> 1) + beamOffsets[4], beamY, beamWidth - (beamOffsets[4] << 1), 320);
        // the player is hit when standing inside the beam's column
        if (beamX - (beamWidth >> 1) <= GameState.player.x - this.cameraX && beamX - (beamWidth >> 1) + beamOffsets[0] >= GameState.player.x - this.cameraX) {
            GameState.player.onHit(this.hud2.selection[0]);

        }
        this.beamFrame++;
        if (this.beamFrame >= 7) {
            beamActive = false;

        }

    }

    private static void sleepFrame() {
        try {
            Thread.sleep(0x32);
        } catch (Exception ignored) {
        }
    }

    private void startShake() {

        if (this.isNetworkAvailable) {
            return;
        }
        isNetworkAvailable = true;
        this.shakeStep = 0;

    }

    public final void enqueueMessage(char[] text) {
        messageLines[this.animFrame] = text;
        if (++this.animFrame >= 100) {
            this.animFrame = 0;
        }
        this.elapsedFrames++;
        isStatusShown = true;
    }

    private void drawMessage(Graphics g) {
        if (!isStatusShown) {
            return;
        }

        char[] text = messageLines[lineCount];
        int textWidth = fontRenderer.measureText(text);
        int boxWidth = textWidth + 4 + 10;
        g.setColor(0xFFD76B);
        g.fillRect(3, 240 - lastButton, boxWidth, 21);
        g.setColor(0x081B10);
        g.fillRect(5, 240 - lastButton + 2, boxWidth - 4, 17);
        g.setColor(0xFFFFFF);
        fontRenderer.drawText(g, text, 10, 245 - lastButton);
        if (lastButton < 21) {
            lastButton += 3;
            if (lastButton >= 21) {
                lastButton = 0;
                lineCount++;
                if (lineCount >= 100) {
                    lineCount = 0;
                }
                elapsedFrames--;
                if (elapsedFrames == 0) {
                    isStatusShown = false;
                    lineCount = 0;
                    animFrame = 0;
                }
            }
        }
    }


    private void updateAuxiliary() {
        if (!this.hudVisible) {
            return;
        }

        if (GameState.currentPanel != null && !GameState.currentPanel.isFinished()) {
            return;
        }
        this.hudVisible = false;
        if (this.hud != null) {
            this.hud.mode = this.coinCount;

            this.hud.refresh();
            this.hud = null;
        }
    }

    public final void runAction(String name, int action) {

        MenuItem item = this.hud2.findFixture(name);
        if (item == null) {
            return;
        }

        switch (action) {

            case 0:
                item.state = 2;
                item.applyState();
                break;
            case 1:
                item.state = 7;
                item.applyState();
                break;
            case 2:
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(name).append(this.playerName);

                GameState.setVariable(buffer.toString(), 1);
                this.hud2.removeFixture(item);
                GameState.inventory.sync(item);
                break;

        }

    }
}
