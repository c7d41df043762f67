/*
 * Interprets compiled script files as a sequence of commands and drives the shared game state from
 * them (GameState, its screen, player and map, SceneManager, Effects, MissionManager). Each
 * command starts with a two-byte size, then a one-byte opcode, and execute hands it to a handler
 * that reads the operands from the shared reader. run executes commands until the command counter
 * reaches the count read from the file header, or until a handler pauses. A blocking handler
 * pauses and registers this runner as the screen's current panel, a wait or pan target, or an
 * actor listener; later the caller invokes handleResult, which uses the last opcode to choose a
 * completion method, and most of these resume. A child runner created by opcode 27 takes over run,
 * resume and isRunning until it finishes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ScriptRunner {

    /**
     * Pack archive shared by all runners and created once by initPack; load reads every script
     * except "ts1.dat" through it, so initPack must run before those runners are built.
     */
    public static PackFile pack = null;
    public String fileName;
    /**
     * Raw script bytes. The first short is the command count, and commands follow back to back.
     */
    public byte[] data;
    /**
     * Index of the current command, counted in commands, not bytes. run increments it after each
     * execute, so handlers that move it (seekTo, opcode 29) leave it one before the next command
     * to run.
     */
    public int pc;
    /**
     * Number of commands, taken from the script header; the script is finished once pc reaches it.
     */
    public int end;
    public ByteReader reader;
    /**
     * Opcode of the last executed command. handleResult switches on it, so while paused it must
     * still hold the opcode of the command that is waiting.
     */
    public int opcode = 0;

    /**
     * Set by opcode 20. When true, onCallback resumes the script once limit actor callbacks have
     * arrived.
     */
    private boolean waitForActors;
    /**
     * Scratch value reused by different opcodes: callbacks seen (20), path count (7), image id
     * (24), item id and count packed in one int (30), stat attribute (43).
     */
    public int counter;
    /**
     * Second scratch value: actor count (20), finished routes (7), item grade (30).
     */
    public int limit;
    /**
     * Name of the variable that receives the chosen option index for opcode 28.
     */
    public String choiceVariable;
    /**
     * Nested runner from opcode 27. While it exists, isRunning, run and resume defer to it.
     */
    public ScriptRunner subRunner;
    /**
     * Set by showSprite (pause until the sprite is done) and changeItem, where true means the item
     * is being given rather than removed; dispatchItem resumes at once when it is false.
     */
    public boolean flag;
    public boolean paused;
    /**
     * Step of the opcode 86 confirm flow: 0 at start, 1 while the cost confirm is shown, 6 after
     * success and 7 after a refusal message; handleShopKey advances it.
     */
    public int state;
    /**
     * Cost in the opcode 86 flow. In the item equip flows it instead holds the step number (0 to
     * 4), and changeItem resets it to 0.
     */
    public int price;
    /**
     * Incremented by every createChest call and used to build a default name when a chest has
     * none.
     */
    private static int nameSeq;

    /**
     * Creates the pack only if it is absent, so calling it more than once keeps the first archive.
     */
    public static void initPack()
    {
        if(pack == null)
            pack = new PackFile("/out.idx","/out.pkg");
    }

    /**
     * Builds a runner with no script. pc and end stay 0, so isFinished reports true and isRunning
     * false.
     */
    public ScriptRunner() {
        super();
        this.opcode = 0;
    }

    public ScriptRunner(String script) {
        super();
        opcode = 0;
        // load fills data, and the reader then wraps it. Reading the header short leaves the
        // reader at the start of command 0, which matches pc 0.
        this.load(script);
        this.reader = new ByteReader();
        this.reader.setData(this.data);
        this.end = this.reader.readShort();
    }

    /**
     * A child runner, when present, decides the answer alone. Otherwise the runner counts as
     * running while commands remain and it is not paused.
     */
    public final boolean isRunning() {
        if (subRunner != null)
            return subRunner.isRunning();
        if (isFinished() || paused)
            return false;
        return true;
    }

    /**
     * Rewinds to byte 0 and skips the two-byte header so the reader and pc both point at command 0
     * again.
     */
    public final void reset() {
        reader.rewind();
        paused = false;
        pc = 0;
        reader.skip(2);
    }

    private void load(String name)
    {
        this.fileName = name;
        try {
            // "ts1.dat" is read as a standalone resource by its path; any other name is looked up
            // inside the pack. An exception from either read is caught here.
            if (this.fileName.equals("ts1.dat")) {
                data = GameUtil.readResource("/" + fileName);
            } else {
                data = pack.read(this.fileName);
            }
        }catch(Exception e){}
    }

    public final void pause() {
        paused = true;
    }

    /**
     * When a running child exists, only the child is resumed and this runner stays paused, because
     * endSubScript resumes it when the child ends.
     */
    public final void resume() {
        if ((subRunner != null) && subRunner.isRunning()) {
            subRunner.resume();
            return;
        }
        paused = false;
    }

    /**
     * Drives either the child or this script. A child that finishes during this call triggers
     * handleResult while opcode still holds 27, so endSubScript drops the child and resumes this
     * runner.
     */
    public final void run() {
        if (!isRunning())
            return;
        if ((subRunner != null) && subRunner.isRunning()) {
            subRunner.run();
            if (subRunner.isFinished())
                handleResult(0, 0, null);
            return;
        }
        while (pc < end) {
            // An exception thrown by one command is caught, and pc still advances. The reader
            // position then depends on how far the handler read.
            try{execute();}catch(Exception e){}
            // pc advances before the pause check, so a paused command is not repeated: the next
            // run starts at the following command, whose bytes the reader has already reached.
            pc++;
            if (paused)
                return;
        }
    }

    /**
     * Finished means every command has been run and no command is waiting on a pause.
     */
    public final boolean isFinished() {
        if ((pc >= end) && !paused)
            return true;
        return false;
    }

    /**
     * Reads the target command index and skips forward to it. seekTo only walks forward, so a
     * target at or before the current index runs on to the end of the script.
     */
    private void jump() {
        short dest = reader.readShort();
        seekTo(dest);
        System.out.println(new StringBuffer().append("Jump ").append(dest)
                .toString());
    }

    /**
     * Opcode 103: pauses, reads sprite sheet, animation, position and two transition positions,
     * then hands the sprite to the screen's transition. handleResult with opcode 103 resumes
     * through resumeLater.
     */
    private void unlockIsland() {
        pause();
        short sheetId = reader.readShort();
        short animId = reader.readShort();
        short x = reader.readShort();
        short y = reader.readShort();
        short startPos = reader.readShort();
        short targetPos = reader.readShort();
        Sprite sprite;
        sprite = new Sprite();
        Effects.getInstance().add(sheetId, sprite);
        sprite.animId = animId;
        sprite.baseX = x;
        sprite.baseY = y;
        sprite.rewind();
        GameState.screen.currentPanel = this;
        ResourceLoader.getInstance().releaseImage(sprite.image);
        GameState.screen.setTransition(sprite, true, startPos, targetPos);
    }

    private void resumeLater() {
        resume();
    }

    /**
     * Opcode 100: reads a position and a byte count of item ids, then stores them on the player as
     * the reward list; a count of 0 stores an empty array.
     */
    private void setTable() {
        short x = reader.readShort();
        short y = reader.readShort();
        byte itemCount = reader.readByte();
        short[] ids;
        ids = new short[itemCount];
        for (int i = 0; i < itemCount; i++)
            ids[i] = reader.readShort();
        GameState.player.rewardIds = ids;
        GameState.player.rewardX = x;
        GameState.player.rewardY = y;
    }

    /**
     * Opcode 104: clears any screen transition without pausing.
     */
    private static void clearTransition() {
        GameState.screen.setTransition(null, false, 0, 0);
    }

    private void showOverlay() {
        boolean on = reader.readBoolean();
        byte intensity = reader.readByte();
        int color = reader.readInt();
        GameState.screen.setOverlay(on, intensity, color);
    }

    private void showText() {
        String labelId = reader.readUtf();
        GameState.screen.showText(labelId);
    }

    /**
     * Opcode 102: stores GameState.randomRange(min, max) in the named variable; min and max are
     * read as signed shorts.
     */
    private void setRandomVariable() {
        String name = reader.readUtf();
        int min = reader.readShort();
        int max = reader.readShort();
        GameState.setVariable(name, GameState.randomRange(min, max));
    }

    /**
     * Opcode 101: a false operand clears the player's reward list and the script continues. A true
     * operand pauses and waits for handleResult with opcode 101 to resume.
     */
    private void askChoice() {
        boolean hasSkills = reader.readBoolean();
        if (!hasSkills) {
            GameState.player.rewardIds = null;
            return;
        }
        GameState.screen.currentPanel = this;
        pause();
        GameState.player.update();
    }

    private void finishAskChoice() {
        resume();
    }

    private void showPrompt() {
        boolean visible = reader.readBoolean();
        String text = reader.readUtf();
        GameState.screen.setHint(visible, text);
    }

    /**
     * Runs one command from the current reader position. The handler must read exactly that
     * command's operands, because the size field is read and dropped and the next command is read
     * from wherever the reader stops.
     */
    private void execute() {
        // command size; only needed when seeking over commands
        reader.readShort();
        // Opcodes with no case, and 14, 15, 63, 66 and 90, read nothing beyond this three-byte
        // header.
        opcode = reader.readByte();
        switch (opcode) {
        case 2:
            createHero();
            break;
        case 3:
            createMonster();
            break;
        case 4:
            setActorDirection();
            break;
        case 5:
            setActorPosScript();
            break;
        case 6:
            setActorVisible();
            break;
        case 7:
            followPaths();
            break;
        case 8:
            setDialogText();
            break;
        case 9:
            setScreenPaused();
            break;
        case 10:
            setStatusOpen();
            break;
        case 11:
            setMapInfo();
            break;
        case 12:
            jumpIfFalse();
            break;
        case 13:
            handleBranch();
            break;
        case 14:
        case 15:
            break;
        case 16:
            setVar();
            break;
        case 17:
            addVar();
            break;
        case 18:
            callMoveTo();
            break;
        case 19:
            setActorAlive();
            break;
        case 20:
            setupNpcs();
            break;
        case 21:
            openLinkedScript();
            break;
        case 22:
            setScriptOnActor();
            break;
        case 23:
            reportTasks();
            break;
        case 24:
            showImageScript();
            break;
        case 25:
            unlockNote();
            break;
        case 27:
            loadSubScript();
            break;
        case 28:
            showOptions();
            break;
        case 29:
            // Opcode 29 ends the script. After run's increment, pc is end + 1, so the loop stops
            // and isFinished becomes true.
            pc = end;
            break;
        case 30:
            changeItem();
            break;
        case 32:
            createChest();
            break;
        case 33:
            toggleStart();
            break;
        case 34:
            learnSkillScript();
            break;
        case 36:
            setScreenShake();
            break;
        case 37:
            playMusic();
            break;
        case 38:
            setScreenFlash();
            break;
        case 39:
            refreshStates();
            break;
        case 42:
            startDelay();
            break;
        case 43:
            showStatChange();
            break;
        case 45:
            showTextBuffer();
            break;
        case 46:
            setMapState();
            break;
        case 48:
            moveCamera();
            break;
        case 49:
            setMoveFlag();
            break;
        case 50:
            openGoldShop();
            break;
        case 51:
            showSprite();
            break;
        case 52:
            removeSprite();
            break;
        case 53:
            createSprites();
            break;
        case 55:
            prepareTitle();
            break;
        case 57:
            toggleManager();
            break;
        case 60:
            applyCompanionScript();
            break;
        case 61:
            checkPurchase();
            break;
        case 63:
            break;
        case 64:
            createEffects();
            break;
        case 66:
            break;
        case 67:
            setLinkMode();
            break;
        case 75:
            jump();
            break;
        case 76:
            giveItemScript();
            break;
        case 78:
            openMenuOrInput();
            break;
        case 79:
            showColoredTextScript();
            break;
        case 80:
            removeActor();
            break;
        case 81:
            rollAndShow();
            break;
        case 82:
            runFixtureAction();
            break;
        case 83:
            setHintDone();
            break;
        case 84:
            handleChoice();
            break;
        case 85:
            setCurrentPlace();
            break;
        case 86:
            unlockDungeonScript();
            break;
        case 87:
            setNpcAlive();
            break;
        case 88:
            setActorState();
            break;
        case 89:
            setNpcLevels();
            break;
        case 90:
            break;
        case 91:
            showPanel();
            break;
        case 92:
            showText();
            break;
        case 93:
            setLoadingFlags();
            break;
        case 94:
            showOverlay();
            break;
        case 95:
            showDialogText();
            break;
        case 96:
            showPrompt();
            break;
        case 97:
            showTextBufferScript();
            break;
        case 98:
            completeTask();
            break;
        case 99:
            openTaskList();
            break;
        case 100:
            setTable();
            break;
        case 101:
            askChoice();
            break;
        case 102:
            setRandomVariable();
            break;
        case 103:
            unlockIsland();
            break;
        case 104:
            clearTransition();
            break;
        default:
            break;
        }
    }

    /**
     * Opcode 99: mode 0 starts the quest tutorial and pauses until handleResult with opcode 99;
     * other modes do nothing and the script continues.
     */
    private void openTaskList() {
        byte mode = reader.readByte();
        switch (mode) {
        case 0:
            GameState.screen.currentPanel = this;
            GameState.screen.startQuestTutorial();
            pause();
            break;
        default:
            break;
        }
    }

    private void finishTaskList() {
        resume();
    }

    /**
     * Opcode 98: value 0 marks the task finished, shows its title with the screen's delivered
     * text, and refreshes units and every mission. Other values change nothing.
     */
    private void completeTask() {
        short taskId = reader.readShort();
        short v = reader.readShort();
        Task task = MissionManager.getInstance().getTask(taskId);
        switch (v) {
        case 0:
            task.pending = false;
            task.finished = true;
            GameState.screen.dialogBox.show(new StringBuffer()
                    .append(task.title).append(" ")
                    .append(GameState.screen.deliveredText).toString()
                    .toCharArray());
            GameState.screen.resetUnits();
            MissionManager.getInstance().updateAll();
            break;
        default:
            break;
        }
    }

    /**
     * Opcode 97: passes the mode and background flag to the screen without pausing.
     */
    private void showTextBufferScript() {
        boolean bg = reader.readBoolean();
        short mode = reader.readShort();
        GameState.screen.setMode(mode, bg);
    }

    private final void showDialogText() {
        String text = reader.readUtf();
        GameState.screen.showDialog(text.toCharArray());
    }

    /**
     * Opcode 86: pauses and waits on handleShopKey. Under 5 visits it moves straight to the done
     * state. From 5 visits on, it asks the player to pay 2000 plus 500 per area visit; for example
     * 3 area visits give 3500, which is kept in price, and the step becomes 1.
     */
    private void unlockDungeonScript() {
        pause();
        counter = reader.readByte();
        limit = reader.readByte();
        GameView view = GameState.screen;
        view.currentPanel = this;
        state = 0;
        if (view.visitCounter < 5) {
            setDoneState();
            GameState.screen.run();
        } else {
            view.dialogBox.questionId = 110;
            int cost = 2000 + view.getAreaVisitCount() * 500;
            price = cost;
            StringBuffer sb = new StringBuffer();
            sb.append("\u514d\u8d39\u6b21\u6570\u5df2\u8fc7\uff0c\u9700\u8981\u82b1\u8d39");
            sb.append(cost);
            sb.append("\u5f00\u542f\uff0c\u662f\u5426\u5f00\u542f");
            view.dialogBox.showConfirm(sb.toString().toCharArray());
            state = 1;
        }
    }

    private void setDoneState() {
        state = 6;
    }

    /**
     * Completion of opcode 86, called with the pressed key. Keys are ignored while the SMS shop is
     * busy. In state 6 or 7, any key releases the panel, resumes and resets the step to 0.
     */
    private void handleShopKey(int n) {
        if (GameState.smsShop.isBusy())
            return;
        if ((state == 6) || (state == 7)) {
            GameState.screen.currentPanel = null;
            resume();
            state = 0;
            return;
        }
        GameView view = GameState.screen;
        Hero player = GameState.player;
        switch (state) {
        // Key 200 pays if money is at least the price (3500 against a price of 3500 succeeds). Key
        // 400 shows the refusal message. Other keys keep the confirm open.
        case 1:
            switch (n) {
            case 200:
                if (player.money < price) {
                    view.dialogBox.show("\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8d2d\u4e70");
                    state = 7;
                    return;
                }
                player.money -= price;
                setDoneState();
                GameState.screen.run();
                return;
            case 400:
                view.dialogBox.show("\u592a\u9057\u61be\u4e86\uff0c\u60a8\u4e0e\u5b9d\u7269\u64e6\u80a9\u800c\u8fc7"
                        .toCharArray());
                state = 7;
                return;
            }
            break;
        case 2:
            switch (n) {
            case 200:
                state = 3;
                return;
            case 400:
                view.dialogBox.show("\u592a\u9057\u61be\u4e86\uff0c\u60a8\u4e0e\u5b9d\u7269\u64e6\u80a9\u800c\u8fc7"
                        .toCharArray());
                state = 7;
                return;
            }
            break;
        case 3:
            // This step requires money strictly above the price, so money equal to the price is
            // refused here although state 1 would accept it.
            if (player.money > price) {
                player.money -= price;
                setDoneState();
                GameState.screen.run();
            } else {
                view.dialogBox.show("\u592a\u9057\u61be\u4e86\uff0c\u60a8\u4e0e\u5b9d\u7269\u64e6\u80a9\u800c\u8fc7"
                        .toCharArray());
                state = 7;
            }
            return;
        }
    }

    /**
     * Opcode 91: pauses and tells the screen to resume its panel. hidePanel, reached through
     * handleResult with opcode 91, reverses this and resumes the script.
     */
    private void showPanel() {
        pause();
        GameState.screen.currentPanel = this;
        GameState.screen.onResume(true);
    }

    private void hidePanel() {
        GameState.screen.onResume(false);
        resume();
    }

    /**
     * Opcode 60: passes the read index to the player's starter treasure toggle.
     */
    private void applyCompanionScript() {
        short actorIndex = reader.readShort();
        GameState.player.toggleStarterTreasure(actorIndex);
    }

    /**
     * Opcode 85: selects a place on the map and refreshes the screen's current name.
     */
    private void setCurrentPlace() {
        short placeId = reader.readShort();
        GameState.map.selectedId = placeId;
        GameState.screen.lookupCurrentName();
    }

    /**
     * Opcode 24: counter keeps the image id so closeImage can release the same id when
     * handleResult with opcode 24 arrives.
     */
    private void showImageScript() {
        pause();
        GameState.screen.currentPanel = this;
        counter = reader.readShort();
        Image image = ResourceLoader.getInstance().getImage((short) counter);
        GameState.screen.showCanvasImage(image);
    }

    /**
     * Releases the image loaded by showImageScript and resumes the script; it relies on counter
     * being unchanged since opcode 24.
     */
    public final void closeImage() {
        ResourceLoader.getInstance().releaseId((short) counter);
        resume();
    }

    /**
     * Opcode 93: sets two screen flags without pausing.
     */
    private static void setLoadingFlags() {
        GameState.screen.finisherActive = true;
        GameState.screen.active = true;
    }

    /**
     * Opcode 84: scene types 0 to 9 do nothing. Any other value shows the confirm with key 0 and
     * makes this runner the panel without pausing; handleResult with opcode 84 resumes.
     */
    private void handleChoice() {
        byte sceneType = reader.readByte();
        switch (sceneType) {
        case 0:
            break;
        case 2:
            break;
        case 1:
            break;
        case 3:
            break;
        case 4:
            break;
        case 5:
            break;
        case 6:
            break;
        case 7:
            break;
        case 8:
            break;
        case 9:
            break;
        default:
            GameState.screen.confirmVisible = true;
            GameState.screen.confirmKey = 0;
            GameState.screen.currentPanel = this;
            break;
        }
    }

    private void finishIdle() {
        resume();
    }

    /**
     * Opcode 83: stores the read flag on the screen.
     */
    private void setHintDone() {
        GameState.screen.hintDone = reader.readBoolean();
    }

    /**
     * Opcode 82: the label "curbox" is replaced by the name of the screen's pending action before
     * the action runs.
     */
    private void runFixtureAction() {
        String label = reader.readUtf();
        byte action = reader.readByte();
        if (label.equals("curbox"))
            label = GameState.screen.pendingAction.name;
        GameState.screen.runAction(label, action);
    }

    /**
     * Opcode 76: the third operand byte is read and ignored. A sprite from sheet 0x23 carries the
     * item id and count in its base coordinates and joins the monster sprite layer, then the map
     * receives the items.
     */
    private void giveItemScript() {
        Effects effects = Effects.getInstance();
        short itemId = reader.readShort();
        short count = reader.readShort();
        reader.readByte();
        Sprite sprite = new Sprite();
        effects.add((short) 0x0023, sprite);
        sprite.animId = 0;
        sprite.baseX = itemId;
        sprite.baseY = count;
        sprite.reset();
        GameState.monsterSprites.insert(sprite);
        GameState.map.giveItem(itemId, count);
    }

    /**
     * Opcode 81: a byte of 0 is replaced by GameState.randomRange(1, 8); any other value is passed
     * to the transition as it stands. The script resumes on handleResult with opcode 81.
     */
    private void rollAndShow() {
        pause();
        int n = reader.readByte();
        GameState.screen.currentPanel = this;
        if (n == 0) {
            n = GameState.randomRange(1, 8);
        }
        GameState.screen.startTransition(n);
    }

    private void finishRoll() {
        resume();
    }

    /**
     * Opcode 79: reads the background colour, the text colour and the text, and pauses until
     * handleResult with opcode 79.
     */
    private void showColoredTextScript() {
        pause();
        int backgroundColor = reader.readInt();
        int textColor = reader.readInt();
        char[] text = reader.readUtf().toCharArray();
        GameView view = GameState.screen;
        view.currentPanel = this;
        view.showTextBuffer(text, backgroundColor, textColor);
    }

    private void finishColoredText() {
        resume();
    }

    /**
     * Opcode 78: true opens the menu and false opens the panel; both wait for handleResult with
     * opcode 78.
     */
    private void openMenuOrInput() {
        pause();
        boolean b = reader.readBoolean();
        GameState.screen.currentPanel = this;
        if (b) {
            GameState.screen.openMenu();
        } else {
            GameState.screen.openPanel();
        }
    }

    private void finishMenuOrInput() {
        resume();
    }

    /**
     * Opcode 42: the screen receives this runner as the wait target, and handleResult with opcode
     * 42 resumes.
     */
    private void startDelay() {
        pause();
        short delay = reader.readShort();
        GameState.screen.startWait(this, delay);
    }

    private void finishDelay() {
        resume();
    }

    /**
     * Opcode 57: true resumes the scene manager's timers and false suspends them.
     */
    private void toggleManager() {
        boolean running = reader.readBoolean();
        SceneManager sm = SceneManager.getInstance();
        if (running) {
            sm.resumeTimers();
        } else {
            sm.suspendTimers();
        }
    }

    /**
     * Opcode 52: clears the named sprite slot by passing a null sprite.
     */
    private void removeSprite() {
        String label = reader.readUtf();
        GameState.screen.setSpriteSlot(null, label, true, false, false);
    }

    /**
     * Opcode 51: operands are read in file order. The pause flag is read before autoNext; when it
     * is set, the script waits for handleResult with opcode 51.
     */
    private void showSprite() {
        String label = reader.readUtf();
        int type = reader.readShort();
        int actId = reader.readShort();
        int x = reader.readShort();
        int y = reader.readShort();
        boolean dialog = reader.readBoolean();
        flag = reader.readBoolean();
        if (flag) {
            pause();
        }
        boolean autoNext = reader.readBoolean();
        Sprite sprite = new Sprite();
        Effects.getInstance().add((short) type, sprite);
        sprite.animId = (short) actId;
        sprite.baseX = x;
        sprite.baseY = y;
        sprite.rewind();
        GameState.screen.currentPanel = this;
        GameState.screen.setSpriteSlot(sprite, label, dialog, flag, autoNext);
    }

    public final void onSpriteDone() {
        resume();
    }

    /**
     * Opcode 39: for each name, an unknown name falls back to the player. An actor with a saved
     * owner gets back the owner and animation saved by setupNpcs, and clearing savedOwner makes a
     * second restore a no-op.
     */
    private void refreshStates() {
        short count = reader.readShort();
        SceneManager sm = SceneManager.getInstance();
        for (int i = 0; i < count; i++) {
            Mover actor = sm.findObject(reader.readUtf());
            if (actor == null) {
                actor = GameState.player;
            }
            if (actor.savedOwner != null) {
                actor.owner = actor.savedOwner;
                actor.animId = actor.savedAnimId;
                actor.rewind();
                actor.savedOwner = null;
                actor.restart();
                actor.paused = false;
            }
        }
    }

    /**
     * Opcode 36: turns vertical shaking on or off.
     */
    private void setScreenShake() {
        GameState.screen.setVerticalShake(reader.readBoolean());
    }

    // skips whole commands until the target command index is reached
    private void seekTo(int target) {
        // Example: at pc 3, with the reader at command 4 and target 6, the loop skips commands 4
        // and 5, stops when pc reaches 6 with the reader at command 6's start, and then pc steps
        // back to 5.
        while (true) {
            pc++;
            if (pc == target || pc >= end) {
                break;
            }
            short size = reader.readShort();
            reader.skip(size);
        }
        // pc steps back because run increments it after execute; the next command to run is then
        // the target.
        pc--;
    }

    /**
     * Called when a blocking command completes; the meaning of key and target depends on the
     * opcode. value is not used here. Opcodes 64, 66 and 102, and any opcode not listed, return
     * without resuming.
     */
    public final void handleResult(int key, int value, Object target) {
        switch (opcode) {
        case 7:
            onRouteDone();
            return;
        case 8:
            finishDialogText();
            return;
        case 18:
            finishMoveTo();
            return;
        case 20:
            onCallback(target);
            return;
        case 23:
            advanceReport();
            return;
        case 24:
            closeImage();
            return;
        case 25:
            stopAndRefresh();
            return;
        case 27:
            endSubScript();
            return;
        case 28:
            setResultVar(key);
            return;
        case 30:
            dispatchItem(key);
            return;
        case 33:
            finishStart();
            return;
        case 34:
            finishLearnSkill();
            return;
        case 42:
            finishDelay();
            return;
        case 43:
            finishStatChange();
            return;
        case 45:
            finishTextBuffer();
            return;
        case 48:
            finishCameraMove();
            return;
        case 50:
            resumeIfKey(key);
            return;
        case 51:
            onSpriteDone();
            return;
        case 53:
            finishSprites();
            return;
        case 55:
            finishTitle();
            return;
        case 61:
            finishPurchase();
            return;
        case 64:
            return;
        case 66:
            return;
        case 78:
            finishMenuOrInput();
            return;
        case 79:
            finishColoredText();
            return;
        case 81:
            finishRoll();
            return;
        case 84:
            finishIdle();
            return;
        case 86:
            handleShopKey(key);
            return;
        case 91:
            hidePanel();
            return;
        case 99:
            finishTaskList();
            break;
        case 101:
            finishAskChoice();
            return;
        case 102:
            return;
        case 103:
            resumeLater();
            return;
        default:
            break;
        }
    }

    /**
     * Opcode 13 behaves exactly like opcode 12.
     */
    private void handleBranch() {
        jumpIfFalse();
    }

    /**
     * Opcode 12: the condition operands come first and the target command index after them. A
     * nonzero result continues with the next command; zero skips forward to the target.
     */
    private void jumpIfFalse() {
        Condition condition = new Condition();
        condition.load(reader);
        short target = reader.readShort();
        if (condition.evaluate() != 0) {
            return;
        }
        seekTo(target);
    }

    /**
     * Opcode 55: pauses, stops the player, clears input and starts the intro text scroll from y
     * -200. handleResult with opcode 55 resumes.
     */
    private void prepareTitle() {
        pause();
        GameState.player.moveState = 2;
        GameState.player.restart();
        GameState.screen.input.clearAll();
        GameView view = GameState.screen;
        view.introScrolling = true;
        view.introScrollY = -200;
        view.introText = reader.readUtf().toCharArray();
        view.currentPanel = this;
        pause();
    }

    private void finishTitle() {
        resume();
    }

    /**
     * Opcode 53: for each named actor (unknown names use the player), a sprite from sheet 44 is
     * placed at the actor's x, raised above it by the anchor height. The cutscene calls back
     * through opcode 53.
     */
    private void createSprites() {
        pause();
        byte len = reader.readByte();
        Sprite[] sprites = new Sprite[len];
        Effects effects = Effects.getInstance();
        SceneManager sm = SceneManager.getInstance();
        Rect anchor = new Rect();
        for (int i = 0; i < len; i++) {
            String name = reader.readUtf();
            short animId = reader.readByte();
            Mover actor = sm.findObject(name);
            if (actor == null) {
                actor = GameState.player;
            }
            Sprite sprite = new Sprite();
            sprites[i] = sprite;
            effects.add((short) 44, sprite);
            sprite.animId = animId;
            sprite.rewind();
            sprite.baseX = actor.baseX;
            actor.addAnchorTo(anchor);
            sprites[i].baseY = actor.baseY - anchor.height();
        }
        GameState.screen.setCutscene(sprites, this);
    }

    private void finishSprites() {
        resume();
    }

    /**
     * Opcode 50: ids 81 and 127 are dropped before the shop opens, so [5, 81, 7] becomes [5, 7].
     * The script resumes only when handleResult with opcode 50 brings key 100.
     */
    private void openGoldShop() {
        pause();
        short len = reader.readShort();
        short[] ids = new short[len];
        for (int i = 0; i < len; i++) {
            ids[i] = reader.readShort();
        }

        short[] kept = new short[len];
        int count = 0;
        int length = kept.length;
        for (int i = 0; i < length; i++) {
            if ((ids[i] != 81) && (ids[i] != 127)) {
                kept[count] = ids[i];
                count++;
            }
        }

        short[] itemIds = new short[count];
        System.arraycopy(kept, 0, itemIds, 0, count);
        GameState.screen.currentPanel = this;
        GameState.screen.openShop(itemIds);
    }

    /**
     * Keys other than 100 keep the script paused, so the shop can close and reopen without ending
     * the wait.
     */
    private void resumeIfKey(int k) {
        if (k != 100) {
            return;
        }
        resume();
    }

    /**
     * Opcode 49: an unknown label is ignored.
     */
    private void setMoveFlag() {
        String label = reader.readUtf();
        boolean moving = reader.readBoolean();
        Monster monster = SceneManager.getInstance().findObject(label);
        if (monster == null) {
            return;
        } else {
            monster.setMoving(moving);
        }
    }

    /**
     * Opcode 48: targets the player position. When something is selected and the player's y is at
     * or below the bottom offset, y moves up by bottomOffset minus half the screen height; for
     * example offset 400 and height 320 subtract 240.
     */
    private void moveCamera() {
        pause();
        boolean bg = reader.readBoolean();
        int x = GameState.player.baseX;
        int y = GameState.player.baseY;
        if ((SceneManager.getInstance().selection[0] != null)
                && (y >= GameState.screen.getBottomOffset())) {
            y -= GameState.screen.getBottomOffset()
                    - (GameState.screen.screenHeight >> 1);
        }

        moveOrPath(x, y, bg);
    }

    private void finishCameraMove() {
        resume();
    }

    /**
     * Opcode 46: sets the player's move state and stops auto movement. Input is cleared in every
     * case and cleared once more for state 2.
     */
    private void setMapState() {
        byte mapState = reader.readByte();
        if (mapState == 2) {
            GameState.screen.input.clearAll();
        }
        GameState.player.autoMoving = false;
        GameState.player.moveState = mapState;
        GameState.player.restart();
        GameState.screen.input.clearAll();
    }

    /**
     * Opcode 45: the selection byte is read unsigned (0 to 255) and exists only when the flag is
     * set. The script waits for handleResult with opcode 45.
     */
    private void showTextBuffer() {
        pause();
        String text = reader.readUtf();
        boolean hasSelection = reader.readBoolean();
        GameState.screen.currentPanel = this;
        if (hasSelection) {
            int selection = reader.readByte() & 0xFF;
            GameState.screen.dialogBox.showWithSelection(text.toCharArray(),
                    selection);
        } else {
            GameState.screen.dialogBox.show(text.toCharArray());
        }
    }

    private void finishTextBuffer() {
        resume();
    }

    /**
     * Opcode 43: attribute 11 is skipped and the script resumes at once. Otherwise the signed
     * value (up false and 30 give -30) is added to the player, and the message shows the unsigned
     * value after the up or down prefix.
     */
    private void showStatChange() {
        pause();
        boolean up = reader.readBoolean();
        short attribute = reader.readShort();
        short value = reader.readShort();
        StringBuffer text = new StringBuffer();
        int addToPlayer;
        if (attribute == 11) {
            resume();
            return;
        }
        if (up) {
            text.append(StringTable.getInstance().getChars((short) 24));
        } else {
            text.append(StringTable.getInstance().getChars((short) 25));
        }
        addToPlayer = ((up) ? value : (-value));
        GameState.player.addReward(attribute, addToPlayer);
        GameState.screen.currentPanel = this;
        text.append(Hero.rewardName(attribute)).append(value);
        GameState.screen.dialogBox.show(text.toString().toCharArray());
        // finishStatChange checks this to treat attribute 10 specially.
        counter = attribute;
    }

    /**
     * Completion of opcode 43; ignored while the screen is busy. For attribute 10, while the
     * variable named by string 116 is 0, the first completion only sets that variable to 1 and
     * stays paused, and the next completion resumes.
     */
    private void finishStatChange() {
        if (GameState.screen.busy) {
            return;
        }
        String key = new String(StringTable.getInstance().getChars((short) 116));
        int value = GameState.getVariable(key);
        if ((value == 0) && (!GameState.screen.busy) && (counter == 10)) {
            GameState.setVariable(key, 1);
            return;
        }
        resume();
    }

    /**
     * Opcode 38: turns the flash on or off with the given colour.
     */
    private void setScreenFlash() {
        boolean on = reader.readBoolean();
        int color = reader.readInt();
        GameState.screen.setFlash(on, color);
    }

    /**
     * Opcode 37: the leading boolean is read and ignored before the music name.
     */
    private void playMusic() {
        reader.readBoolean();
        String mName = reader.readUtf();
        MusicPlayer.getInstance().play(mName);
        System.out.println(new StringBuffer().append("LoadMusic ").append(mName)
                .toString());
    }

    /**
     * Opcode 34: group 0 selects a finisher script and group 2 an ultimate, and group 2 also
     * records the index as reserved. A false learn flag unlocks the skill and resumes; otherwise
     * the skill name is shown and the script waits for handleResult with opcode 34.
     */
    private void learnSkillScript() {
        pause();
        boolean learn = reader.readBoolean();
        short group = reader.readShort();
        short index = reader.readShort();
        ActionScript skill = null;
        switch (group) {
        case 0:
            skill = GameState.player.finisherScripts[index];
            break;
        case 2:
            skill = GameState.player.ultimateScripts[index];
            GameState.player.reservedIndex = index;
            break;
        default:
            break;
        }
        if (!learn) {
            skill.locked = false;
            resume();
            return;
        }
        // An unlocked skill becomes locked, except finisher 0, whose kind is set to 0 instead.
        if (!skill.locked) {
            if ((group == 0) && (index == 0)) {
                skill.kind = 0;
            } else {
                skill.locked = true;
            }
        }
        StringBuffer text = new StringBuffer();
        text.append("\u83b7\u5f97\u6280\u80fd\uff1a");
        text.append(skill.name);
        GameState.screen.currentPanel = this;
        GameState.player.updateEquipEffects();
        GameState.screen.dialogBox.show(text.toString().toCharArray());
    }

    /**
     * Same gate as finishStatChange, but keyed by string 118 and with no attribute check: while
     * that variable is 0, the first completion sets it and keeps waiting.
     */
    private void finishLearnSkill() {
        if (GameState.screen.busy) {
            return;
        }
        String key = new String(StringTable.getInstance().getChars((short) 118));
        int value = GameState.getVariable(key);
        if (value == 0) {
            GameState.setVariable(key, 1);
            return;
        }
        resume();
    }

    /**
     * Reads per-scene level data stored under the current map id. The variable "progess" divided
     * by 100 gives a 1-based scene number (305 gives 3), and values outside 1 to sceneCount do
     * nothing.
     */
    private static void restoreProgress() {
        byte[] bytes = (byte[]) GameState.sceneData.get(new StringBuffer()
                .append("").append(GameState.map.selectedId).toString());
        if (bytes == null) {
            return;
        }
        int progress = GameState.getVariable("progess");
        int sceneNumber = progress / 100;
        if (sceneNumber < 1 || sceneNumber > GameState.sceneCount) {
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                    bytes));
            // Records are size-prefixed, so the first sceneNumber - 1 records are skipped by their
            // sizes; a size of 0 has no body.
            for (int i = 0; i < sceneNumber - 1; i++) {
                short size = dis.readShort();
                if (size != 0) {
                    dis.skip(size);
                }
            }
            short size = dis.readShort();
            if (size == 0) {
                return;
            }
            // The record holds a default level, then entryCount pairs of object name and level.
            // The default applies to every hostile or keep-alive monster first, and the named
            // entries then override it.
            short defaultLevel = dis.readShort();
            short entryCount = dis.readShort();
            SceneManager sm = SceneManager.getInstance();

            for (int i = 0; i < sm.objectsByName.size(); i++) {
                Monster monster = sm.objects[i];
                if (monster != null && (monster.hostile || monster.species.keepAlive)) {
                    monster.levelIndex = defaultLevel;
                    monster.resetStats();
                }
            }
            if (entryCount == 0) {
                dis.close();
                return;
            }
            for (int i = 0; i < entryCount; i++) {
                String key = dis.readUTF();
                short level = dis.readShort();
                Monster monster = (Monster) sm.objectsByName.get(key);
                if (monster != null) {
                    monster.levelIndex = level;
                    monster.resetStats();
                }
            }
            dis.close();
        } catch (Exception e) {

        }

    }

    /**
     * Opcode 33. true ends the splash, reloads the scene, refreshes missions and restores saved
     * levels, and if status text exists it shows the text and pauses until handleResult with
     * opcode 33. false releases the music and, unless the splash is showing, resets the game and
     * begins a new scene.
     */
    private void toggleStart() {
        boolean start = reader.readBoolean();
        GameView view = GameState.screen;
        if (start) {
            SplashScreen2.running = false;
            if (view.splashShown) {
                view.closeSplash();
            }
            view.resetAndLoad();
            GameState.screen.resetUnits();
            MissionManager.getInstance().updateAll();
            restoreProgress();
            if ((view.statusChars != null) && (view.statusChars.length != 0)) {
                view.currentPanel = this;
                view.dialogBox.show(view.statusChars);
                pause();
            }
        } else {
            MusicPlayer.getInstance().release();
            if (view.splashShown) {
                return;
            }
            view.resetGame();
            view.beginNewScene();
        }
    }

    private void finishStart() {
        resume();
    }

    /**
     * Opcode 30: flag true gives the item and false removes it at once. Items of type 7 being
     * given are added immediately and the script resumes; every other type shows an info dialog
     * that dispatchItem completes.
     */
    private void changeItem() {
        pause();
        flag = reader.readBoolean();
        short item = reader.readShort();
        byte num = reader.readByte();
        byte grade = reader.readByte();
        if (!flag)
            GameState.player.removeItems(item, num);
        GameState.screen.currentPanel = this;
        if (GameState.getItem(item).type != 7)
            GameState.screen.dialogBox.showItemInfo(flag, GameState
                    .getItem(item), grade, num);
        else if (GameState.getItem(item).type == 7 && flag) {
            GameState.player.addItems(item, num);
            resume();
        }
        // For example, item 30 and count 2 pack into 0x1E0002; dispatchItem splits them again.
        counter = (item << 16) | (num & 0xffff);// 将数量和道具组合
        limit = grade;
        // price restarts the equip step machine at 0 for this item.
        price = 0;
    }

    /**
     * Adds the items and resumes first; the special cases below may then remove or consume them.
     * Item 21, when the life stone hint starts, consumes one and animates max life if it changed.
     */
    private void applyItem(short item, int num) {
        Hero player = GameState.player;
        GameView gv = GameState.screen;
        player.addItems(item, num);
        resume();
        flag = false;
        if (item == 21 && GameState.screen.startLifeStoneHint()) {
            player.removeItems(item, 1);
            int max = player.maxLife;
            Item.EMPTY.template = GameState.getItem(item);
            Item.EMPTY.applyEffects();
            player.recalculate();
            if (player.maxLife != max) {
                gv.animateMaxLife(max, player.maxLife);
            }
            flag = false;
        } else if (!GameView.upgradeTutorialDone && gv.isStoneId(item)) {
            gv.startUpgradeTutorial(item);
            flag = false;
        } else if (Item.isUsedAtOnce(item)) {
            player.removeItems(item, num);
            for (int i = 0; i < num; i++) {
                Item.EMPTY.template = GameState.getItem(item);
                Item.EMPTY.applyEffects();
            }
        } else {
            if (!gv.itemTutorialDone) {
                gv.selectItemById(item);
                flag = false;
            } else {
                if (gv.isStoneId(item)) {
                    gv.dialogBox.questionId = 111;
                    gv.dialogBox.showConfirm(("\u83b7\u5f97\u5f3a\u5316\u77f3\uff0c\u662f\u5426\u7acb\u5373\u5f3a\u5316\u6b66\u5668\u548c\u88c5\u5907\uff1f")
                            .toCharArray());
                    flag = false;
                }
                return;
            }
        }
    }

    /**
     * Step machine in price, re-entered from dispatchItem with each key. Step 0 equips at once
     * before the sword tutorial (step 1), or else asks for confirmation (step 2). In step 2, key
     * 200 equips into slot 0 unless the weapon's level exceeds the player's (step 3).
     */
    private void equipWeapon(short item, short tier, int key) {
        Hero player = GameState.player;
        GameView gv = GameState.screen;
        Item[] equip = player.equipped;
        if (player.getItem(item) == null) {
            player.obtainItem(item);
        }
        Item weapon = player.getItem(item);
        weapon.grade = tier;
        switch (price) {
        case 0:
            if (!gv.swordTutorialDone) {
                equip[0] = weapon;
                weapon.applyStatDeltas();
                player.recalculate();
                flag = false;
                gv.startSword(item);
                resume();
                price = 1;
                return;
            }
            StringTable st = StringTable.getInstance();
            StringBuffer text = new StringBuffer();
            st.appendChars((short) 24, text);
            text.append(weapon.template.title);
            st.appendChars((short) 114, text);
            gv.dialogBox.questionId = 7;
            gv.currentPanel = this;
            gv.dialogBox.showConfirm(text.toString().toCharArray());
            price = 2;
            return;
        case 2:
            switch (key) {
            case 200:
                gv.currentPanel = this;
                GameState.smsShop.waitingScript = this;
                if (weapon.template.level > GameState.player.level) {
                    gv.dialogBox.show(StringTable.getInstance().getChars(
                            (short) 34));
                    price = 3;
                    return;
                } else {
                    Item previous = equip[0];
                    if (previous != null) {
                        previous.revertStats();
                    }
                    player.equipped[0] = weapon;
                    weapon.applyStatDeltas();
                    player.recalculate();
                }
            }
            // Any other key in step 2 skips equipping and reaches this check. Step 4 waits for the
            // full-set dialog to close before resuming.
            if (hasAllSwords()) {
                price = 4;
                return;
            }
            flag = false;
            resume();
            return;
        case 3:
            if (hasAllSwords()) {
                price = 4;
                return;
            }
            flag = false;
            resume();
            return;
        case 4:
            flag = false;
            resume();
            return;
        default:
            return;
        }
    }

    /**
     * Same step machine as equipWeapon for slot 1. Before the equip tutorial, slot 1 is cleared
     * and the equipment slots are opened on this item instead.
     */
    private void equipArmor(short item, short tier, int key) {
        Hero player = GameState.player;
        GameView gv = GameState.screen;
        Item[] equip = player.equipped;

        if (player.getItem(item) == null) {
            player.obtainItem(item);
        }
        Item weapon = player.getItem(item);
        weapon.grade = tier;
        switch (price) {
        case 0:
            if (!GameView.equipTutorialDone) {
                player.equipped[1] = null;
                gv.openEquipSlots(item);
                flag = false;
                resume();
                return;
            }
            StringTable st = StringTable.getInstance();
            StringBuffer text = new StringBuffer();
            st.appendChars((short) 24, text);
            text.append(weapon.template.title);
            st.appendChars((short) 114, text);
            gv.dialogBox.questionId = 7;
            gv.currentPanel = this;
            gv.dialogBox.showConfirm(text.toString().toCharArray());
            price = 2;
            return;
        case 2:
            switch (key) {
            case 200:
                gv.currentPanel = this;
                if (weapon.template.level > GameState.player.level) {
                    gv.dialogBox.show(StringTable.getInstance().getChars(
                            (short) 34));
                    price = 3;
                    return;
                } else {
                    Item previous = equip[1];
                    if (previous != null) {
                        previous.revertStats();
                    }
                    player.equipped[1] = weapon;
                    weapon.applyStatDeltas();
                    player.recalculate();
                }
            }
            if (hasAllArmors()) {
                price = 4;
                return;
            }
            flag = false;
            resume();
            return;
        case 3:
            if (hasAllArmors()) {
                price = 4;
                return;
            }
            flag = false;
            resume();
            return;
        case 4:
            flag = false;
            resume();
            return;
        default:
            return;
        }
    }

    /**
     * Slot 2 flow. Items 118, 119 and 121 set skill levels 7, 6 and 8 to 1. Before the treasure
     * tutorial the item is equipped at once; after it, item 121 still equips without a prompt, and
     * others ask for confirmation at step 1.
     */
    private void equipTreasure(short item, int key) {
        Hero player = GameState.player;
        GameView gv = GameState.screen;
        Item[] equip = player.equipped;
        if (player.getItem(item) == null) {
            player.obtainItem(item);
        }
        Item weapon = player.getItem(item);
        switch (price) {
        case 0:
            if (item == 118) {
                GameState.player.skillLevels[7] = 1;
            }
            if (item == 119) {
                GameState.player.skillLevels[6] = 1;
            }
            if (item == 121) {
                GameState.player.skillLevels[8] = 1;
            }
            if (!gv.treasureTutorialDone) {
                equip[2] = weapon;
                weapon.applyStatDeltas();
                gv.selectTreasureById(item);
                flag = false;
                resume();
            } else {
                if (item != 121) {
                    StringTable st = StringTable.getInstance();
                    StringBuffer text = new StringBuffer();
                    st.appendChars((short) 24, text);
                    text.append(weapon.template.title);
                    st.appendChars((short) 114, text);
                    gv.dialogBox.questionId = 7;
                    gv.currentPanel = this;
                    gv.dialogBox.showConfirm(text.toString().toCharArray());
                    price = 1;
                } else {
                    if (player.equipped[2] != null) {
                        player.equipped[2].revertStats();
                    }
                    player.equipped[2] = weapon;
                    weapon.applyStatDeltas();
                    player.recalculate();

                    flag = false;
                    resume();
                }
            }
            return;

        // At step 1, key 200 swaps the item into slot 2. Every key then ends the flow and resumes.
        case 1:
            if (key == 200) {
                if (player.equipped[2] != null) {
                    player.equipped[2].revertStats();
                }
                player.equipped[2] = weapon;
                weapon.applyStatDeltas();
                player.recalculate();
            }

            flag = false;
            resume();
            return;
        default:
            return;
        }
    }

    /**
     * Slot 3 flow. Items 164, 153 and 142 set the screen's combo keys; for example 153 sets
     * entries 1 and 2 to 1 and 2. Item 142 equips at once and starts the artifact tutorial; others
     * ask for confirmation at step 1.
     */
    private void equipArtifact(short item, int key) {
        Hero player = GameState.player;
        GameView gv = GameState.screen;
        Item[] equip = player.equipped;
        if (player.getItem(item) == null) {
            player.obtainItem(item);
        }
        Item weapon = player.getItem(item);
        switch (price) {
        case 0:
            switch (item) {
            case 164:
                gv.comboKeys[0] = 1;
                gv.comboKeys[1] = 2;
                gv.comboKeys[2] = 3;
                break;
            case 153:
                gv.comboKeys[1] = 1;
                gv.comboKeys[2] = 2;
                break;
            case 142:
                gv.comboKeys[2] = 1;
                break;
            }
            if (item == 142) {
                equip[3] = weapon;
                weapon.applyStatDeltas();
                gv.startArtifactTutorial();
                flag = false;
                resume();
            } else {
                StringTable st = StringTable.getInstance();
                StringBuffer text = new StringBuffer();
                st.appendChars((short) 24, text);
                text.append(weapon.template.title);
                st.appendChars((short) 114, text);
                gv.dialogBox.questionId = 7;
                gv.currentPanel = this;
                gv.dialogBox.showConfirm(text.toString().toCharArray());
                price = 1;
            }
            return;

        case 1:
            if (key == 200) {
                if (player.equipped[3] != null) {
                    player.equipped[3].revertStats();
                }
                player.equipped[3] = weapon;
                weapon.applyStatDeltas();
                player.recalculate();
            }
            flag = false;
            resume();
            return;
        default:
            return;
        }
    }

    /**
     * When the screen reports the full set, grants item 9 and shows a message whose first 22
     * characters use 0xFFFFFF and the next 5 use 0xFF0000; it also moves the caller to step 4.
     */
    private boolean hasAllSwords() {
        Hero player = GameState.player;
        GameView gv = GameState.screen;
        if (gv.hasAllFeiJian()) {
            player.obtainItem((short) 9);
            int[] segmentLengths = { 22, 5 };
            int[] segmentColors = { 16777215, 16711680 };
            gv.dialogBox.showSegments(("\u606d\u559c\u60a8\u6536\u96c6\u5230\u6240\u6709\u7684\u98de\u5251\uff0c\u5e76\u81ea\u52a8\u83b7\u5f97\u4e0a\u53e4\u795e\u5251\uff1a\u7099\u6b87\u6d4a\u6e6e\u5251")
                    .toCharArray(), segmentLengths, segmentColors);
            price = 4;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Same as hasAllSwords for item 16, except that the caller sets step 4.
     */
    private static boolean hasAllArmors() {
        Hero player = GameState.player;
        GameView gv = GameState.screen;
        if (gv.hasAllXianjia()) {
            player.obtainItem((short) 16);
            int[] segmentLengths = { 22, 5 };
            int[] segmentColors = { 16777215, 16711680 };
            gv.dialogBox.showSegments(("\u606d\u559c\u60a8\u6536\u96c6\u5230\u6240\u6709\u7684\u4ed9\u7532\uff0c\u5e76\u81ea\u52a8\u83b7\u5f97\u4e0a\u53e4\u795e\u7532\uff1a\u840e\u9761\u7384\u51a5\u7532")
                    .toCharArray(), segmentLengths, segmentColors);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Completion of opcode 30. A false flag, set for removals or by a finished equip flow, just
     * resumes. Otherwise it unpacks item and count from counter and raises a grade below 1 to 1 (0
     * becomes 1).
     */
    private void dispatchItem(int key) {
        if (!flag) {
            resume();
            return;
        }
        short item = (short) ((counter >> 16) & 0xffff);
        int num = counter & 0xffff;
        int grade = limit;
        if (grade < 1) {
            grade = 1;
        }
        ItemEntry template = GameState.getItem(item);
        byte type = template.type;
        if (Item.isUsableType(type)) {
            applyItem(item, num);
            return;
        }
        // Types 1 to 4 run their own equip step machines; other types do nothing and the script
        // stays paused.
        switch (type) {
        case 1:
            equipWeapon(item, (short) grade, key);
            return;
        case 2:
            equipArmor(item, (short) grade, key);
            return;
        case 3:
            equipTreasure(item, key);
            GameState.screen.restartPanelAnimation();
            return;
        case 4:
            equipArtifact(item, key);
            break;
        default:
            break;
        }
    }

    /**
     * Opcode 28: the result variable is reset to 0 first. The option texts are joined with their
     * lengths kept for splitting, so "Yes" and "No" become "YesNo" with [3, 2].
     */
    private void showOptions() {
        pause();
        String title = reader.readUtf();
        choiceVariable = reader.readUtf();
        GameState.setVariable(choiceVariable, 0);
        byte len = reader.readByte();
        StringBuffer text = new StringBuffer();
        int[] optionLengths = new int[len];
        for (int i = 0; i < len; i++) {
            String option = reader.readUtf();
            text.append(option);
            optionLengths[i] = option.length();
        }
        GameState.screen.currentPanel = this;
        GameState.screen.dialogBox.showList(text.toString().toCharArray(), title
                .toCharArray(), optionLengths);
    }

    /**
     * Stores the chosen index from handleResult with opcode 28 in the variable named by
     * showOptions.
     */
    private void setResultVar(int v) {
        GameState.setVariable(choiceVariable, v);
        resume();
    }

    /**
     * Opcode 27: pauses this runner and creates the child that run will drive. A non-empty status
     * string is stored on the screen for toggleStart, and an empty one clears it.
     */
    private void loadSubScript() {
        pause();
        SplashScreen2.needsRepaint = true;
        GameState.screen.transitionFlicker = false;
        String scriptName = reader.readUtf();
        String status = reader.readUtf();
        if ((status != null) && (status.length() > 0)) {
            GameState.screen.statusChars = status.toCharArray();
        } else {
            GameState.screen.statusChars = null;
        }

        subRunner = new ScriptRunner(scriptName);
    }

    /**
     * Runs when the child finishes (see run). Clears the repaint flag and the child, then
     * continues this script.
     */
    private void endSubScript() {
        SplashScreen2.needsRepaint = false;
        subRunner = null;
        resume();
    }

    /**
     * Opcode 25: a task that is already pending resumes at once. Otherwise it is marked pending
     * and announced with string 23, ":" and its title, and handleResult with opcode 25 resumes.
     */
    private void unlockNote() {
        pause();
        short taskId = reader.readShort();
        MissionManager mm = MissionManager.getInstance();
        Task note = mm.getTask(taskId);
        if (note.pending) {
            resume();
            return;
        }
        note.pending = true;
        note.update();
        StringBuffer text = new StringBuffer();
        StringTable st = StringTable.getInstance();
        st.appendChars((short) 23, text);
        text.append(":");
        text.append(note.title);
        GameState.screen.currentPanel = this;
        GameState.screen.dialogBox.show(text.toString().toCharArray());
    }

    /**
     * Resumes first, then refreshes units and missions and clears the loading flag.
     */
    private void stopAndRefresh() {
        resume();
        GameState.screen.resetUnits();
        MissionManager.getInstance().updateAll();
        GameState.screen.isLoading = false;
    }

    /**
     * Opcode 20: the script pauses only when it waits for actors and the splash is not showing.
     * Each name resolves to an object, then to a fixture, then to the player.
     */
    private void setupNpcs() {
        waitForActors = reader.readBoolean();
        limit = reader.readShort();
        if (waitForActors && (!GameState.screen.splashShown)) {
            counter = 0;
            pause();
        }
        Mover actor = null;
        String actorName = null;
        int sheetId = 0;
        int animId = 0;
        SceneManager sm = SceneManager.getInstance();
        Effects effects = Effects.getInstance();
        for (int i = 0; i < limit; i++) {
            actorName = reader.readUtf();
            sheetId = reader.readShort();
            animId = reader.readShort();
            boolean hasFlag1 = reader.readBoolean();
            boolean hasFlag2 = reader.readBoolean();
            actor = sm.findObject(actorName);
            if (actor == null) {
                actor = sm.findFixture(actorName);
            }
            if (actor == null) {
                actor = GameState.player;
            }
            // The original owner and animation are saved only once, so a repeated setup does not
            // overwrite them with a temporary sheet; refreshStates restores them.
            if (actor.savedOwner == null) {
                actor.savedOwner = actor.owner;
                actor.savedAnimId = actor.animId;
            }
            actor.paused = false;
            actor.restorePending = false;
            actor.locked = false;
            actor.marked = false;
            effects.add((short) sheetId, actor);
            actor.animId = (short) animId;
            actor.enabled = waitForActors;
            actor.rewind();
            actor.listener = this;
            // Flags false/false pause the actor, false/true run it with restorePending, true/false
            // run it plainly, and true/true mark it for removal in onCallback.
            if ((!hasFlag1) && (!hasFlag2)) {
                actor.paused = true;
                actor.restorePending = false;
            } else if ((!hasFlag1) && hasFlag2) {
                actor.paused = false;
                actor.restorePending = true;
            } else if ((hasFlag1) && (!hasFlag2)) {
                actor.paused = false;
                actor.restorePending = false;
            } else if ((hasFlag1) && (hasFlag2)) {
                actor.marked = true;
            }
        }
    }

    /**
     * Completion of opcode 20, called per actor. counter also counts a null target. Marked actors
     * are unregistered and released. When waiting and counter reaches limit (the third callback
     * for limit 3), the script resumes and the count resets.
     */
    public final void onCallback(Object target) {
        counter++;
        Mover actor = (Mover) target;
        if (target == null) {
            return;
        }
        actor.listener = null;
        if (actor.marked) {
            Monster monster = SceneManager.getInstance().findObject(actor.name);
            SceneManager.getInstance().unregisterObject(monster);
            monster.remove();
            monster.release();
        }
        if (counter >= limit && waitForActors) {
            resume();
            counter = 0;
        }
    }

    /**
     * Opcode 23: refreshes missions without pausing. advanceReport, from handleResult with opcode
     * 23, resumes only when the active task's advance returns true.
     */
    private void reportTasks() {
        GameState.screen.currentPanel = this;
        GameState.screen.resetUnits();
        MissionManager.getInstance().updateAll();
    }

    private void advanceReport() {
        Task task = GameState.screen.activeTask;
        if (task.advance()) {
            resume();
            GameState.screen.currentPanel = null;
        }
    }

    /**
     * Opcode 21: one runner for the named script is placed at every listed position. Coordinates
     * are shifted right by 4, so 80 becomes 5.
     */
    private void openLinkedScript() {
        String name = reader.readUtf();
        ScriptRunner linked = new ScriptRunner(name);
        byte count = reader.readByte();

        for (int i = 0; i < count; i++) {
            short sx = reader.readShort();
            short sy = reader.readShort();
            GameState.map.place(linked, sx >> 4, sy >> 4);
        }
    }

    /**
     * Opcode 22: attaches a new runner for the named script to the labelled monster in the given
     * slot.
     */
    private void setScriptOnActor() {
        String label = reader.readUtf();
        byte slot = reader.readByte();
        String name = reader.readUtf();
        SceneManager sm = SceneManager.getInstance();
        Monster monster = sm.findObject(label);
        monster.setTrigger(new ScriptRunner(name), slot);
    }

    /**
     * Opcode 89: a found name gets its level. An unfound name equal to the literal below applies
     * the level to the first objectsByName.size() entries of the objects array.
     */
    private final void setNpcLevels() {
        short cnt = reader.readShort();
        for (int i = 0; i < cnt; i++) {
            String label = reader.readUtf();
            short level = reader.readShort();
            SceneManager sm = SceneManager.getInstance();
            Monster monster = sm.findObject(label);
            if (monster == null) {
                if (label.equals("\u6240\u6709NPC")) {
                    int n = sm.objectsByName.size();
                    for (int j = 0; j < n; j++) {
                        Monster other = sm.objects[j];
                        other.levelIndex = level;
                        other.resetStats();
                    }
                }
            } else {
                monster.levelIndex = level;
                monster.resetStats();
            }
        }
    }

    /**
     * Opcode 88: the trailing string is read and ignored; an unknown label changes nothing.
     */
    private final void setActorState() {
        String label = reader.readUtf();
        short groupId = reader.readShort();
        reader.readUtf();
        SceneManager sm = SceneManager.getInstance();
        Monster monster = sm.findObject(label);
        if (monster == null) {
            return;
        } else {
            monster.groupId = groupId;
        }
    }

    /**
     * Opcode 87: an empty script name leaves the fallback trigger null.
     */
    private final void setNpcAlive() {
        String label = reader.readUtf();
        boolean alive = reader.readBoolean();
        short questId = reader.readShort();
        String scriptName = reader.readUtf();
        SceneManager sm = SceneManager.getInstance();
        Monster monster = sm.findObject(label);
        if (monster == null) {
            return;
        }
        ScriptRunner trigger = null;
        if ((scriptName != null) && (scriptName.length() != 0)) {
            trigger = new ScriptRunner(scriptName);
        }
        monster.vulnerable = alive;
        monster.questId = questId;
        monster.fallbackTrigger = trigger;
    }

    /**
     * Opcode 19: sets the hostile flag of the labelled monster.
     */
    private final void setActorAlive() {
        String label = reader.readUtf();
        boolean alive = reader.readBoolean();
        SceneManager sm = SceneManager.getInstance();
        Monster monster = sm.findObject(label);
        monster.hostile = alive;
    }

    /**
     * With sync true, the camera jumps, centres and the script resumes at once. Otherwise the
     * screen pans with this runner as target, and handleResult with opcode 18 or 48 resumes.
     */
    private void moveOrPath(int x, int y, boolean sync) {
        if (sync) {
            GameState.screen.clampCamera(x, y);
            GameState.screen.centerCamera();
            resume();
            return;
        }
        GameState.screen.panTo(this, x, y);
    }

    /**
     * Opcode 18: reads x, y and the sync flag, in that order.
     */
    private void callMoveTo() {
        pause();
        int x = reader.readShort();
        int y = reader.readShort();
        moveOrPath(x, y, reader.readBoolean());
    }

    private void finishMoveTo() {
        resume();
    }

    /**
     * Opcode 17: adds the signed int to the named variable.
     */
    private void addVar() {
        String label = reader.readUtf();
        int val = reader.readInt();
        GameState.addVariable(label, val);
    }

    private void setVar() {
        String label = reader.readUtf();
        int val = reader.readInt();
        GameState.setVariable(label, val);
    }

    /**
     * Opcode 11: replaces the whole map object with one built from the name, and records the name
     * on Hero.
     */
    private void setMapInfo() {
        String mapName = reader.readUtf();
        GameState.map = new Inventory(mapName);
        Hero.mapName = mapName;
        GameState.screen.lookupCurrentName();
    }

    private void setStatusOpen() {
        boolean open = reader.readBoolean();
        GameState.screen.statusOpen = open;
    }

    /**
     * Opcode 9: unpausing also clears the screen lock; pausing leaves the lock as it is.
     */
    private void setScreenPaused() {
        boolean b = reader.readBoolean();
        if (!b) {
            GameState.screen.isLocked = false;
        }
        GameState.screen.isPaused = b;
    }

    /**
     * Opcode 8: fills the bottom bar's subtitle, hint and portrait, clears input and waits for
     * handleResult with opcode 8.
     */
    private void setDialogText() {
        pause();
        GameView view = GameState.screen;
        view.subtitleChars = reader.readUtf().toCharArray();
        view.hintChars = reader.readUtf().toCharArray();
        view.portraitEffectId = reader.readShort();
        view.portraitAnimId = reader.readByte();
        view.portraitOnLeft = reader.readBoolean();
        view.openBottomBar();
        view.currentPanel = this;
        view.input.clearAll();
    }

    private void finishDialogText() {
        resume();
    }

    /**
     * Opcode 7: point counts are read unsigned and coordinates as 0 to 65535; names without a
     * monster make the player follow the path. counter holds the number of paths and limit counts
     * finished routes.
     */
    private void followPaths() {
        pause();
        short pathCount = reader.readShort();
        SceneManager sm = SceneManager.getInstance();

        for (int i = 0; i < pathCount; i++) {
            String name = reader.readUtf();
            int pointCount = reader.readByte() & 0xFF;
            int[] xPath = new int[pointCount];
            int[] yPath = new int[pointCount];
            for (int j = 0; j < pointCount; j++) {
                xPath[j] = reader.readShort() & 0xFFFF;
                yPath[j] = reader.readShort() & 0xFFFF;
            }
            Monster monster = sm.findObject(name);
            if (monster != null) {
                monster.followPath(this, xPath, yPath);
            } else {
                GameState.player.followPath(this, xPath, yPath);
            }
        }
        counter = pathCount;
        limit = 0;
    }

    /**
     * Completion of opcode 7, once per finished route. With 2 paths, the second call resumes.
     */
    public final void onRouteDone() {
        limit++;
        if (limit >= counter) {
            resume();
        }
    }

    /**
     * Opcode 6: the label is looked up as a monster, then a fixture, then the player's name. A
     * newly shown monster joins the item, player or monster sprite layer chosen by its species
     * flags.
     */
    private void setActorVisible() {
        String label = reader.readUtf();
        boolean visible = reader.readBoolean();
        SceneManager sm = SceneManager.getInstance();
        Monster monster = sm.findObject(label);
        if (monster != null) {
            if (!visible) {
                monster.remove();
                monster.shown = false;
                return;
            }
            if (!monster.shown) {
                monster.shown = true;
                monster.restart();
                SceneManager.getInstance().selectObject(monster);
                if (monster.species.usesItemLayer) {
                    GameState.itemSprites.insert(monster);
                    return;
                }
                if (monster.species.usesPlayerLayer) {
                    GameState.playerSprites.insert(monster);
                    return;
                }
                GameState.monsterSprites.insert(monster);
            }
            return;
        }
        MenuItem fixture = sm.findFixture(label);
        if (fixture != null) {
            if (!visible) {
                fixture.shown = false;
                GameState.monsterSprites.remove(fixture);
                return;
            }
            fixture.shown = true;
            GameState.monsterSprites.insert(fixture);
            return;
        }
        if (label.equals(GameState.player.name)) {
            if (!visible) {
                GameState.monsterSprites.remove(GameState.player);
                GameState.player.shown = false;
                return;
            }
            if (!GameState.player.shown) {
                GameState.player.shown = true;
                GameState.monsterSprites.insert(GameState.player);
            }
            return;
        }
    }

    /**
     * Opcode 80: a primary monster that is the current selection is deselected before it is
     * removed, unregistered and released. Fixtures are removed the same way; the player is only
     * hidden.
     */
    private void removeActor() {
        String label = reader.readUtf();
        SceneManager sm = SceneManager.getInstance();
        Monster monster = sm.findObject(label);
        if (monster != null) {
            if (monster.species.isPrimary && sm.selection[0] == monster) {
                sm.selection[0] = null;
            }
            monster.remove();
            monster.shown = false;
            sm.unregisterObject(monster);
            monster.release();
            return;
        }
        MenuItem fixture = sm.findFixture(label);
        if (fixture != null) {
            fixture.shown = false;
            sm.removeFixture(fixture);
            GameState.monsterSprites.remove(fixture);
            fixture.release();
            return;
        }
        if (label.equals(GameState.player.name)) {
            GameState.monsterSprites.remove(GameState.player);
            GameState.player.shown = false;
            return;
        }
    }

    /**
     * Opcode 2: does nothing if a player already exists. Otherwise it loads role1.dat, equips item
     * 0 in slot 0 with its stat changes, and starts at full life and qi.
     */
    private void createHero() {
        String heroName = reader.readUtf();
        if (GameState.player != null) {
            System.out.println("CreateActor ERROR:Actor has existed!");
            return;
        }
        Hero hero = new Hero();
        hero.name = heroName;
        GameState.player = hero;
        hero.loadData("role1.dat");
        hero.resetStats();
        SmsShopScreen.resetProgress();
        hero.direction = 1;
        hero.restart();
        Item item = new Item((short) 0);
        if (hero.equipped[0] != null) {
            hero.equipped[0].revertStats();
        }
        hero.equipped[0] = item;
        item.applyStatDeltas();
        hero.addItem(item);
        hero.reservedIndex = -1;
        hero.recalculate();
        hero.updateEquipEffects();
        hero.life = hero.maxLife;
        hero.qi = hero.maxQi;
    }

    /**
     * Opcode 3: the monster's hostile flag starts from the role's keepAlive value, and the monster
     * is registered with the scene manager.
     */
    private void createMonster() {
        String roleName = reader.readUtf();
        String label = reader.readUtf();
        byte levelIndex = reader.readByte();
        SceneManager sm = SceneManager.getInstance();
        Role role = sm.loadRole(roleName);
        Monster monster = new Monster();
        monster.species = role;
        monster.name = label;
        monster.levelIndex = levelIndex;
        monster.setHealth(role.health);
        monster.hostile = role.keepAlive;
        monster.moveState = 2;
        monster.restart();
        monster.resetStats();
        sm.registerObject(monster);
    }

    /**
     * Opcode 4: the direction byte is read unsigned. The lookup order is monster, then player,
     * then fixture, unlike setActorVisible.
     */
    private void setActorDirection() {
        String label = reader.readUtf();
        int direction = reader.readByte() & 0xff;
        SceneManager sm = SceneManager.getInstance();
        Monster monster = sm.findObject(label);
        if (monster != null) {
            monster.direction = direction;
            monster.restart();
            return;
        }
        if (label.equals(GameState.player.name)) {
            GameState.player.direction = direction;
            GameState.player.restart();
            return;
        }
        MenuItem fixture = sm.findFixture(label);
        if (fixture != null) {
            fixture.direction = direction;
            fixture.onReset();
            return;
        }
    }

    /**
     * Opcode 5: a following monster also updates its leader's stopped flag from snap; the player's
     * move also updates the camera.
     */
    private void setActorPosScript() {
        String label = reader.readUtf();
        short x = reader.readShort();
        short y = reader.readShort();
        boolean snap = reader.readBoolean();
        SceneManager sm = SceneManager.getInstance();
        Monster monster = sm.findObject(label);
        if (monster != null) {
            monster.setPackedPosition(x, y);
            monster.moveTo(x, y);
            if (monster.isFollowing()) {
                monster.leader.stopped = snap;
            }
            return;
        }
        if (label.equals(GameState.player.name)) {
            GameState.player.setPosition(x, y);
            GameState.screen.updateCamera();
            return;
        }
        MenuItem fixture = sm.findFixture(label);
        if (fixture != null) {
            fixture.setPosition(x, y);
            return;
        }
    }

    /**
     * Opcode 61: ids 0 and 9 to 13 are checked against the SMS shop flags. Owned items set the
     * variable named by string 113 to 1 and resume. Otherwise the variable is set to 0 and confirm
     * 20 is shown, waiting for handleResult with opcode 61.
     */
    private void checkPurchase() {
        pause();
        byte itemId = reader.readByte();
        String key = new String(StringTable.getInstance().getChars((short) 113));
        GameState.smsShop.waitingScript = this;
        if (itemId == 0 && SmsShopScreen.fullStoryUnlocked) {
            GameState.setVariable(key, 1);
            resume();
            return;
        }
        if (itemId == 9 && SmsShopScreen.itemTwoBought || itemId == 10 && SmsShopScreen.itemThreeBought
                || itemId == 11 && SmsShopScreen.itemFourBought || itemId == 12 && SmsShopScreen.itemFiveBought
                || itemId == 13 && SmsShopScreen.itemSixBought) {
            GameState.setVariable(key, 1);
            resume();
            return;
        }
        GameState.setVariable(key, 0);
        StringBuffer text = new StringBuffer();
        text.append("\u662f\u5426\u8d2d\u4e70");
        if (itemId == 0) {
            text.append("\u5168\u90e8\u5267\u60c5");
        } else if (itemId == 9) {
            text.append("8\u7ea7\u55dc\u6708\u4e4b\u5cf0");
        } else if (itemId == 10) {
            text.append("8\u7ea7\u4e0a\u53e4\u8d64\u9704\u5251");
        } else if (itemId == 11) {
            text.append("8\u7ea7\u70bd\u708e\u9b54\u5251");
        } else if (itemId == 12) {
            text.append("8\u7ea7\u5929\u5730\u9f99\u94c9\u5251");
        } else if (itemId == 13) {
            text.append("8\u7ea7\u7791\u6e6e\u5b9d\u5251");
        }
        text.append("?");
        GameState.screen.dialogBox.questionId = 20;
        GameState.screen.dialogBox.showConfirm(text.toString().toCharArray());
        GameState.smsShop.menuKind = itemId;
    }

    private void finishPurchase() {
        GameState.smsShop.waitingScript = null;
        resume();
    }

    /**
     * Opcode 64: the effect id is the integer between index 4 and the first "." of the name, so
     * "abcd12.x" gives 12. Each of the count offsets adds one effect to the scene.
     */
    private void createEffects() {
        String name = reader.readUtf();
        int effectId = Integer.parseInt(name.substring(4, name.indexOf(".")));
        int count = reader.readByte() & 0xff;
        short[] offsetsX = new short[count];
        short[] offsetsY = new short[count];
        for (int i = 0; i < count; i++) {
            offsetsX[i] = reader.readShort();
            offsetsY[i] = reader.readShort();
        }
        for (int i = 0; i < count; i++) {
            Attack effect = new Attack();
            effect.startTime = MainCanvas.tickCounter;
            effect.attach(SceneManager.getInstance().loadEffect((short) effectId));
            effect.setDirection(1);
            GameState.itemSprites.reposition(effect, effect.baseX + offsetsX[i], effect.baseY + offsetsY[i]);
            effect.restart();
            SceneManager.getInstance().addEffect(effect);
        }
        price = count;
        state = 0;
    }

    /**
     * Opcode 32: a chest whose name plus area name is a nonzero variable is skipped. A coordinate
     * that starts with a digit is parsed ("120" gives 120); any other text is a variable name
     * whose value is used.
     */
    private void createChest() {
        nameSeq++;
        String sheetName = reader.readUtf();
        String xText = reader.readUtf();
        String yText = reader.readUtf();
        String firstScript = reader.readUtf();
        String secondScript = reader.readUtf();
        String chestName = reader.readUtf();
        if (chestName.length() == 0) {
            chestName = new StringBuffer("\u5b9d\u7bb1\u540d\u79f0").append(nameSeq).toString();
        }
        StringBuffer text = new StringBuffer();
        text.append(chestName).append(GameState.screen.areaName);
        if (GameState.getVariable(text.toString()) != 0) {
            return;
        }
        SceneManager sm = SceneManager.getInstance();
        Frames menu = sm.loadSpriteSheet(sheetName);
        int x;
        if (Character.isDigit(xText.charAt(0))) {
            x = Integer.parseInt(xText);
        } else {
            x = GameState.getVariable(xText);
        }
        int y;
        if (Character.isDigit(yText.charAt(0))) {
            y = Integer.parseInt(yText);
        } else {
            y = GameState.getVariable(yText);
        }
        MenuItem chest = new MenuItem(chestName, x, y);
        chest.sheet = menu;
        Effects effects = Effects.getInstance();
        effects.add(menu.animationId, chest);
        ScriptRunner firstRunner = null;
        ScriptRunner secondRunner = null;
        // An empty script name or the text "null" gives no runner for that slot.
        if ((firstScript.length() > 0) && (!firstScript.equals("null"))) {
            firstRunner = new ScriptRunner(firstScript);
        }
        if ((secondScript.length() > 0) && (!secondScript.equals("null"))) {
            secondRunner = new ScriptRunner(secondScript);
        }
        chest.setScripts(firstRunner, secondRunner);
        chest.onReset();
        chest.restart();
        GameState.monsterSprites.insert(chest);
        sm.addFixture(chest);
    }

    /**
     * Opcode 67: releases the scene objects, then sets the linking flag; only enabling it updates
     * the player's link.
     */
    private void setLinkMode() {
        boolean modified = reader.readBoolean();
        SceneManager.getInstance().releaseObjects();
        SceneManager.linkingEnabled = modified;
        if (modified) {
            GameState.player.updateLink();
        }
    }
}
