package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GameCanvasBase implements Runnable, Callback {
    private Sprite bannerSprite;
    private Sprite flashSprite;
    private Sprite glowSprite;
    public boolean active;
    private boolean pendingRefresh;
    public ConfigStore input;
    public int comboCount;
    public boolean ready;
    public boolean visible;
    public String[] pendingMessages;
    private int messageIndex;
    private int messageFrame;
    private Sprite confirmDialog;
    public boolean drawEnabled = true;
    public int cameraX;
    public int cameraY;
    private boolean gameWon;
    private boolean battleAuto;
    public int[] statValues;
    public char[] textChars;
    public boolean dirty;
    public Sprite alphaPanel;
    public boolean canvasReady;
    public int[] valueTable;
    public boolean enabled;
    public int rowHeight = 34;
    public int gameState = 0;
    public boolean threadRunning;
    public int stateStep;
    public boolean isTouchHeld;
    public boolean bufferFilled;
    public boolean isSoundOn;
    public long elapsedTime;
    public boolean hasSelection;
    public char[] hintChars;
    public short leftMargin;
    public boolean clearFlag = true;
    public Sprite cursorSprite;
    public boolean isAutoRepeat = true;
    public int offsetX;
    public int offsetY;
    public int selectedRow;
    public int selectedCol;
    public ScriptRunner currentPanel;
    public BitmapFont fontRenderer;
    public boolean isPaused;
    public boolean confirmed;
    public boolean exitRequested;
    public int hoverIndex = -1;
    public int listCursor;
    public int cursorY;
    public short itemCode;
    public int lineCount = 0;
    public int elapsedFrames = 0;
    public int animFrame = 0;
    public SceneManager sceneManager;
    public StringTable stringTable;
    public Sprite confirmPanel;
    public boolean isConnecting;
    public Sprite[] animators = new Sprite[3];
    public SmsShopScreen account;
    public DialogBox dialogBox;
    public boolean isHelpMode;
    public boolean hasProgressBar;
    public int currentLevel;
    public int cellCols;
    public boolean inScriptMode;
    public char[] ruleChars;
    public int comboMax;
    public int attackPower;
    public int defensePower;
    public boolean isSpeedBoosted;
    public int luck;
    public int frameCount;
    public int totalCount;
    public boolean isLocked;
    public boolean hintDone;
    public boolean hintVisible;
    public String hintText;
    public boolean confirmVisible;
    public int confirmKey;
    public boolean isDebug;
    public int columnOffset;
    public int tabIndex;
    public int maxExperience;
    public PendingAction pendingAction;
    public boolean fadingOut = false;
    public int flashingStat;
    public int flashFrame;
    public int actionCount;
    public int flagIndex;
    public int fadeHeight;
    public int expStep;
    public int charMenuLevel;
    public int equipSubLevel;
    public int detailRow;
    public boolean isHeroMoving;
    public int hitStreak;
    public Sprite actionSprite;
    public int baseLevel;
    public int detailLevel;
    public int dialogChoice;
    public boolean optionOpen;
    public boolean confirmOpen;
    public final short[] detailLevels;
    public boolean confirmingUpgrade;
    public int bonusValue;
    public boolean isEquipStep;
    public boolean hasEnhanceStone;
    public static boolean treasureTutorialShown;
    public boolean treasureTutorialPending;
    public boolean awaitingAck;
    public int boxStage;
    public boolean equipPending;
    public boolean isDebugVisible;
    public boolean closingFlag;
    public boolean isInfoShown;
    public Image backdropImage;
    public int pageIndex;
    public boolean redrawNeeded;
    public int screenState;
    public boolean busy;
    public int pendingStep;
    public boolean inputLocked;
    public int detailLine;
    public int menuStep;
    public boolean modalActive;
    public int scoreValue;

    // Letterbox bars slide in from the top and bottom edges, then slide out again.
    private void drawLetterbox(Graphics graphics) {
        if (!hasProgressBar) {
            return;
        }
        if (cellCols > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, cellCols);
            graphics.fillRect(0, 320 - cellCols, 240, cellCols);
            graphics.drawImage(backdropImage, 0, cellCols, 0);
            GameUtil.drawImageRegion(graphics, backdropImage, 0, 0, backdropImage.getWidth(), backdropImage.getHeight(), 3, 0, 320 - cellCols, 36);
        }
        if (currentLevel == 0) {
            if (cellCols < 34) {
                cellCols += 2;
            }
            if (cellCols >= 34) {
                cellCols = 34;
                currentLevel = 1;
                currentPanel.sendEvent(0, 0, null);
            }
            return;
        }
        if (currentLevel == 2) {
            cellCols -= 2;
            if (cellCols <= 0) {
                cellCols = 0;
                hasProgressBar = false;
                currentPanel.sendEvent(0, 0, null);
            }
        }
    }

    public final void tick() {
        switch (gameState) {
            case 2: {
                updateFrame();
                break;
            }

        }
    }

    public final void run() {
        try {
            while (threadRunning) {
                SplashScreen.running = false;
                switch (gameState) {
                    case 1: {
                        runStep();
                        continue;
                    }
                    case 3: {
                        processState();
                        continue;
                    }
                    case 4: {
                        saveState();
                        return;
                    }
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    private void updateAnimators() {
        int length = animators.length;
        for (int index = 0; index < length; index++) {
            animators[index].advanceFrame();
            if (animators[index].isLastFrame()) {
                animators[index].reset();
            }
        }
    }

    private void collectMessages() {
        if (awaitingAck || treasureTutorialPending) {
            return;
        }
        ProgressData.getInstance().checkUnlocks();
        long bits;
        if ((bits = ProgressData.getInstance().unlockBits) == 0L) {
            return;
        }
        int count = 0;
        String[] names = new String[64];
        for (int bit = 0; bit < 64; ++bit) {
            if ((bits >> bit & 1L) != 0L) {
                names[count] = ProgressData.getInstance().achievementMessages[bit];
                ++count;
            }
        }
        messageIndex = 0;
        messageFrame = 0;
        this.pendingMessages = new String[count];
        System.arraycopy(names, 0, this.pendingMessages, 0, count);
    }

    private void drawMessageSequence(Graphics graphics) {
        if (this.pendingMessages == null) {
            return;
        }
        boolean done = drawMessageFrame(graphics);
        ++messageFrame;
        if (!done) {
            return;
        }
        if (messageIndex < this.pendingMessages.length - 1) {
            messageFrame = 0;
            ++messageIndex;
            return;
        }
        this.pendingMessages = null;
    }

    private boolean drawMessageFrame(Graphics graphics) {
        int shift = 0;
        if (messageFrame == 8) {
            shift = 3;
        }
        if (messageFrame == 10) {
            shift = 1;
        }
        if (messageFrame == 0) {
            return false;
        }
        // The box opens by widening its clip over the first frames.
        if (messageFrame <= 4) {
            int clipWidth = 10;
            if (messageFrame == 1) {
                clipWidth = 10;
            } else if (messageFrame == 2) {
                clipWidth = 65;
            } else if (messageFrame == 3) {
                clipWidth = 135;
            } else if (messageFrame == 4) {
                clipWidth = 135;
            }
            graphics.setClip(120 - (clipWidth >> 1), 145, clipWidth, 30);
        }
        if (messageFrame == 5) {
            graphics.setColor(16777215);
            graphics.fillRect(43, 145, 154, 30);
            return false;
        }
        graphics.setColor(16706439);
        graphics.fillRect(43, 145 + shift, 154, 30);
        graphics.setColor(0);
        graphics.fillRect(44, 146 + shift, 152, 28);
        graphics.setColor(14917912);
        graphics.fillRect(45, 147 + shift, 150, 26);
        graphics.setColor(2758413);
        graphics.fillRect(45, 151 + shift, 150, 18);
        graphics.setClip(0, 0, 240, 320);
        if (messageFrame >= 6) {
            graphics.setColor(16777215);
            fontRenderer.drawString(graphics, pendingMessages[messageIndex], 120, 145 + shift + 9, 17);
        }
        if (messageFrame == 7) {
            confirmDialog.owner.drawFrame(graphics, 0, 0, 43, 145, confirmDialog);
        } else if (messageFrame >= 8) {
            confirmDialog.owner.drawFrame(graphics, 0, 1, 43, 145, confirmDialog);
        }
        if (messageFrame >= 20) {
            return true;
        }
        return false;
    }

    private void updateFrame() {
        if (pendingMessages != null) {
            return;
        }
        flushEvents();
        ProgressData.getInstance().setMoney(game.player.gold);
        if (gameWon) {
            handleGameOver();
            return;
        }
        if (!busy) {
            canvas.sleepInterval++;
        }
        collectMessages();
        updateAnimators();
        if (hasSelection) {
            game.monsterSprites.update();
            game.itemSprites.update();
            game.playerSprites.update();
            sceneManager.updateEffects();
            handleCancelKey();
            return;
        }
        if (exitRequested) {
            stepPan();
            game.monsterSprites.update();
            game.itemSprites.update();
            game.playerSprites.update();
            sceneManager.updateEffects();
            return;
        }
        confirmPanel.update();
        if (busy) {
            if (dialogBox.isActive()) {
                dialogBox.update();
                return;
            }
            updateMode();
            return;
        }
        if (treasureTutorialPending) {
            showTreasureTutorial();
        }
        if (awaitingAck) {
            showWeaponTutorial();
        }
        if (dialogBox.isActive()) {
            game.monsterSprites.update();
            game.itemSprites.update();
            game.playerSprites.update();
            dialogBox.update();
            return;
        }
        if (account.isBusy()) {
            return;
        }
        if (modalActive) {
            return;
        }
        if (!threadRunning) {
            updateScene();
        }
        updateModules();
        updateSaveTimer();
        updateBubbles();
        clampCamera();
        sceneManager.updateMove();
        tickTimer();
        checkLevelUpPrompt();
    }

    private void showTreasureTutorial() {
        if (game.getVariable("\u6cd5\u5b9d\u6559\u5b66") == 1) {
            treasureTutorialShown = true;
            treasureTutorialPending = false;
            int[] indices = {9, 7, 10, 4, 15};
            int[] colors = {16777215, 16711680, 16777215, 16711680, 16777215};
            char[] text = stringTable.getChars((short) 184);
            dialogBox.showList(text, indices, colors);
        }
    }

    private void showWeaponTutorial() {
        if (boxStage != 4 && boxStage != 2) {
            return;
        }
        if (game.getVariable("\u795e\u5668\u6559\u5b66") != 1) {
            return;
        }
        if (boxStage == 2) {
            boxStage = 10;
            showHelp();
            return;
        }
        boxStage = 5;
        showGodWeaponTutorial();
    }

    private final void showGodWeaponTutorial() {
        char[] text = stringTable.getChars((short) 175);
        int[] indices = {5, 7, 8, 3, 5, 2, 8, 5};
        int[] colors = {16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215, 16711680};
        dialogBox.showList(text, indices, colors);
    }

    private void handleGameOver() {
        if (game.getVariable("GAMEOVER") != 1) {
            return;
        }
        game.mapLoader.running = false;
        game.mapLoader.visible = false;
        game.mapLoader.enabled = false;
        game.mapLoader.loaded = false;
        canvas.popScreen();
        game.screen.clear();
        game.activeScript = null;
        game.screen.locked = false;
        returnToTitle();
    }

    private void updateSaveTimer() {
        if (elapsedTime == 0L && game.activeScript == null || game.activeScript != null && game.activeScript.isFinished()) {
            elapsedTime = canvas.frameCounter;
        }
    }

    private void updateScene() {
        ScriptRunner script;
        if ((script = game.activeScript) == null) {
            return;
        }
        if (script.isFinished()) {
            if (currentPanel == game.activeScript) {
                currentPanel = null;
            }
            game.activeScript = null;
            if (pendingAction != null) {
                pendingAction = null;
                isLocked = false;
            }
            if (awaitingAck && boxStage == 12) {
                game.player.power = 100;
                startShake();
                boxStage = 2;
                char[] text = stringTable.getChars((short) 173);
                int[] indices = {1, 2, 5};
                int[] colors = {16777215, 16711680, 16777215};
                dialogBox.showList(text, indices, colors);
            }
            return;
        }
        refreshView(0);
        if (!script.isRunning()) {
            return;
        }
        script.run();
    }

    private void updateModules() {
        if (game.player != null) {
            game.player.onIdle();
        }
        game.monsterSprites.update();
        sceneManager.updateObjects();
        sceneManager.refreshFixtures();
        game.itemSprites.update();
        sceneManager.updateEffects();
        game.playerSprites.update();
        updateAuxiliary();
    }

    // Pages through the '$'-separated text on confirm keys.
    private void handleScriptKey(int key) {
        switch (key) {
            case -5:
            case 53: {
                if (isSpeedBoosted) {
                    return;
                }
                int start;
                if ((start = attackPower + defensePower) == ruleChars.length - 1) {
                    isSpeedBoosted = true;
                    luck = 255;
                    return;
                }
                char ch;
                if ((ch = ruleChars[start]) != '$') {
                    int length = ruleChars.length;
                    for (int k = start; k < length; ++k) {
                        if (ruleChars[k] == '$' || k == length - 1) {
                            defensePower = k - attackPower;
                            return;
                        }
                    }
                    return;
                }
                attackPower += defensePower + 1;
                defensePower = 0;
                if (attackPower >= ruleChars.length) {
                    isSpeedBoosted = true;
                    luck = 255;
                    return;
                }
            }
        }
    }

    public final void keyPressed(int key) {
        if (!inputLocked && !isSoundOn && (!gameWon || battleAuto)) {
            enqueueEvent(key, 0);
            return;
        }
    }

    private void dispatchKey(int key) {
        if (isHeroMoving && fadingOut) {
            return;
        }
        if (gameWon && battleAuto) {
            handleGameOverKey(key);
            return;
        }
        if (isHelpMode) {
            handleBackKey(key);
            return;
        }
        if (inScriptMode) {
            handleScriptKey(key);
            return;
        }
        if (canvasReady) {
            handleOverlayKey(key);
            return;
        }
        if (hasSelection) {
            input.clearKeys();
            input.keyDown(key);
            return;
        }
        if (isInfoShown) {
            handleQuestKey(key);
            return;
        }
        if (closingFlag) {
            closeDialog(key);
            return;
        }
        if (isDebugVisible) {
            handleTreasureKey(key);
            return;
        }
        if (isDebug) {
            handleIntroKey(key);
            return;
        }
        if (hasEnhanceStone) {
            handleEquipConfirmKey(key);
            return;
        }
        if (isEquipStep) {
            handleSlotKey(key);
            return;
        }
        boolean handled;
        if (awaitingAck && (handled = handleDialogKey(key))) {
            return;
        }
        if (equipPending) {
            handleStepKey(key);
            return;
        }
        if (modalActive) {
            handleKeyPress(key);
            return;
        }
        if (dialogBox.isActive()) {
            input.clearKeys();
            input.keyDown(key);
            return;
        }
        if (account != null && account.isBusy()) {
            account.handleKey(key);
            return;
        }
        if (busy) {
            if (screenState == 5) {
                input.keyDown(key);
            }
            handleMenuKey(key);
            if (screenState != 5) {
                input.clearKeys();
            }
            return;
        }
        if (isPaused) {
            return;
        }
        if (!isConnecting && key == -6) {
            busy = true;
            menuStep = 1;
            locateItem();
            loadItemList();
            redrawNeeded = false;
            screenState = 0;
            pendingStep = 0;
            initState();
            return;
        }
        if (key == -7) {
            if (account != null) {
                account.openMain();
            }
            return;
        }
        if (key == 55) {
            checkCombo();
            return;
        }
        if (game.player != null) {
            game.player.onKey(key);
        }
        input.keyDown(key);
    }

    public final ScriptRunner getRoute() {
        return currentPanel;
    }

    private static void returnToTitle() {
        if (game.mapLoader != null) {
            game.mapLoader.running = false;
            game.mapLoader.visible = false;
            game.mapLoader.enabled = false;
            game.mapLoader.loaded = false;
        }
        canvas.popScreen();
        game.screen = null;
        game.activeScript = null;
        TitleCanvas title;
        canvas.pushScreen(title = new TitleCanvas());
        title.restartIntro();
    }

    private void showCompletionMessage() {
        if (!hasAllXianjia()) {
            return;
        }
        game.player.learnSkill((short) 16);
        int[] indices = {22, 5};
        int[] colors = {16777215, 16711680};
        dialogBox.showList("\u606d\u559c\u60a8\u6536\u96c6\u5230\u6240\u6709\u7684\u4ed9\u7532\uff0c\u5e76\u81ea\u52a8\u83b7\u5f97\u4e0a\u53e4\u795e\u7532\uff1a\u840e\u9761\u7384\u5929\u7532".toCharArray(), indices, colors);
    }

    public final void onStart() {
        Hero hero = game.player;
        switch (dialogBox.padding) {
            case 4: {
                returnToTitle();
                return;
            }
            case 5: {
                sellItem();
                return;
            }
            case 6: {
                startNewGame();
                return;
            }
            case 7: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(200, 0, null);
                    return;
                }
                break;
            }
            case 8: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(200, 0, null);
                }
                if (account != null) {
                    account.enterMenu(1);
                    return;
                }
                break;
            }
            case 9: {
                game.addVariable("\u5b66\u6280\u80fd", 1);
                game.player.consumeSkillExp(currentSkillId());
                dirty = true;
                alphaPanel.rewind();
                return;
            }
            case 10: {
                startIntro();
                return;
            }
            case 12: {
                account.enterMenu(2);
                return;
            }
            case 13: {
                account.enterMenu(8);
                return;
            }
            case 14: {
                if (hero.gold > 20000) {
                    hero.gold -= 20000;
                    dialogBox.show("\u53ef\u4ee5\u968f\u65f6\u5b58\u76d8\u4e86".toCharArray());
                    game.addVariable("\u5373\u65f6\u5b58\u6863", 1);
                    return;
                }
                showInsufficientGold();
                return;
            }
            case 20: {
                game.mapLoader.select(game.mapLoader.currentIndex);
                return;
            }
            case 109: {
                if (account != null) {
                    account.enterMenu(3);
                    return;
                }
                break;
            }
            case 110: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(200, 0, null);
                    return;
                }
                break;
            }
            case 111: {
                confirmOpen = false;
                optionOpen = false;
                busy = true;
                screenState = 2;
                baseLevel = 0;
                dialogChoice = -1;
                loadLevelInfo(baseLevel);
                detailLevel = 0;
                int length = detailLevels.length;
                for (int index = 0; index < length; ++index) {
                    Item item;
                    if ((item = hero.getItem(detailLevels[index])) != null) {
                        detailLevel = index;
                        break;
                    }
                }
                actionSprite.reset();
                confirmingUpgrade = false;
                return;
            }
            case 115: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(0, 0, null);
                }
            }
            case 112: {
                ItemEntry entry;
                if ((entry = game.getItem(itemCode)).level > hero.level) {
                    dialogBox.show(StringTable.getInstance().getChars((short) 34));
                    showCompletionMessage();
                    return;
                }
                Item oldItem;
                if ((oldItem = hero.equipped[entry.type - 1]) != null) {
                    oldItem.revertStats();
                }
                Item newItem;
                (newItem = hero.getItem(itemCode)).applyStatDeltas();
                hero.equipped[entry.type - 1] = newItem;
                showNotice();
                showCompletionMessage();
                return;
            }
            case 113: {
                useItem();
                refreshSelection();
                return;
            }
            case 114: {
                SmsShopScreen.purchase();
                return;
            }
            case 116: {
                account.enterMenu(6);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void startNewGame() {
        MissionManager.getInstance().resetAll();
        MusicPlayer.getInstance().release();
        SplashScreen splash;
        (splash = new SplashScreen()).begin();
        canvas.pushScreen(splash);
        gameState = 3;
        stateStep = 0;
        startThread();
    }

    private final void startIntro() {
        inputLocked = true;
        detailLine = 0;
        gameState = 4;
        stateStep = 0;
        startThread();
    }

    public final void onFinish() {
        switch (dialogBox.padding) {
            case 20: {
                game.mapLoader.script.sendEvent(0, 0, null);
                return;
            }
            case 7: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(400, 0, null);
                    return;
                }
                return;
            }
            case 110: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(400, 0, null);
                    return;
                }
                return;
            }
            case 115: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(0, 0, null);
                }
            }
            case 12: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(400, 0, null);
                    return;
                }
                return;
            }
            case 8: {
                if (currentPanel != null) {
                    currentPanel.sendEvent(400, 1, null);
                    return;
                }
                return;
            }
            case 109: {
                game.screen.showStory("\u4e00\u4ee3\u82f1\u6770|\u9b42\u98de\u4e5d\u5929|\u82f1\u5bb9\u72b9\u5728|\u97ec\u97ec\u4e0d\u5f52\uff01|\u6768\u5c0f\u98ce\u6218\u6b7b\u4e8e\u4fee\u4ed9\u754c\u7684\u8fd9\u573a\u5f02\u53d8\u4e4b\u4e2d\uff01|\u6b63\u53ef\u8c13\uff1a\u5929\u5730\u82f1\u96c4\uff01|\u751f\u4e8e\u5927\u5730\uff0c\u6b7b\u540e\u878d\u4e8e\u65e0\u57a0\u82cd\u7a79\uff01");
            }
        }
    }

    public final void keyReleased(int key) {
        enqueueEvent(key, 1);
    }

    private void handleKeyRelease(int key) {
        if (confirmVisible) {
            if (key == confirmKey) {
                confirmVisible = false;
                currentPanel.sendEvent(0, 0, null);
            }
            return;
        }
        if (hasSelection) {
            return;
        }
        if (isPaused && !busy) {
            return;
        }
        if (game.player != null) {
            game.player.onKeyRelease(key);
        }
        input.keyUp(key);
    }

    private void handleCancelKey() {
        if (isAutoRepeat) {
            return;
        }
        if (!input.isKeyDown(14) && !input.isKeyDown(5)) {
            input.clearKeys();
            return;
        }
        input.clearKeys();
        if (selectedRow == 0) {
            return;
        }
        if (selectedRow < hintChars.length - 1) {
            offsetX = selectedRow;
            return;
        }
        closeDialog();
        offsetX = selectedRow;
        offsetY = selectedCol;
    }

    private void closeDialog() {
        currentPanel.sendEvent(0, 0, null);
        cursorSprite.owner = null;
        hasSelection = false;
        leftMargin = 0;
        clearFlag = true;
    }

    public final void startLoading() {
        beginNewScene();
        game.activeScript = null;
        gameState = 1;
        stateStep = 0;
        isSoundOn = true;
        startThread();
    }

    private void startThread() {
        threadRunning = true;
        new Thread(this).start();
    }

    public final SplashScreen beginNewScene() {
        isSoundOn = true;
        SplashScreen splash;
        (splash = new SplashScreen()).begin();
        canvas.pushScreen(splash);
        return splash;
    }

    private void runStep() {
        switch (stateStep) {
            case 0: {
                canvas.initAll();
                SmsShopScreen.resetProgress();
                account.saveProgress();
                break;
            }
            case 1: {
                loadImages();
                break;
            }
            case 2: {
                game.activeScript = new ScriptRunner("scene1_1");
                break;
            }
            default: {
                updateScene();
                if (game.activeScript == null || gameState != 1) {
                    threadRunning = false;
                    break;
                }
                break;
            }
        }
        ++stateStep;
    }

    public final void pauseGame() {
        gameState = 2;
        isSoundOn = false;
        canvas.popScreen();
    }

    public final int getTabHeight() {
        if (sceneManager.selection != null && sceneManager.selection[0] != null) {
            return 220;
        }
        return 170;
    }

    private int getBottomOffset() {
        if (sceneManager.selection != null && sceneManager.selection[0] != null) {
            return 90;
        }
        return 130;
    }

    public final void setHint(boolean visible, String text) {
        hintVisible = visible;
        hintText = text;
    }

    // Scrolls the camera so the hinted object stays clear of the screen edges.
    private void clampCamera() {
        if (hintDone) {
            return;
        }
        if (!hintVisible) {
            return;
        }
        Inventory inventory;
        if ((inventory = game.inventory) == null) {
            return;
        }
        Mover mover;
        if ((mover = SceneManager.getInstance().findObject(hintText)) == null) {
            hintVisible = false;
            return;
        }
        int targetX = mover.x;
        int targetY = mover.y;
        if (mover.hasPartner()) {
            targetX = mover.partner.x;
            targetY = mover.partner.y;
        }
        int dx = targetX - cameraX;
        int dy = targetY - cameraY;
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
            int limit = inventory.width - 240;
            if (cameraX > limit) {
                cameraX = limit;
            }
        }
        if (bottomGap < getBottomOffset()) {
            cameraY += getBottomOffset() - bottomGap;
            int limit = inventory.height - 278;
            if (cameraY > limit) {
                cameraY = limit;
            }
        }
    }
}
