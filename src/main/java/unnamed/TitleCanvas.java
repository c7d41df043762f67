/*
 * Drives a title screen: a staged asset load behind a splash screen, then a menu bar over drifting
 * sprite particles, with panels for volume, help, about and a link prompt, plus an optional promo
 * carousel. update runs one init step per call until loading ends, then only ticks the dialog;
 * paint draws either the carousel or the menu scene. onKeyPress sends keys to the first that
 * applies: the active dialog, the carousel, an open panel, then menu navigation. menuIndex picks
 * both the strip frame and the panel shown while dialogOpen is set, and panelHeight animates each
 * panel open before its content draws. Starting play releases the title images and swaps this
 * screen for the GameView kept in GameState.screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleCanvas extends GameCanvasBase implements Callback {

    /**
     * Current panel height in pixels; reset to 10 on each selection and grown by 30 per paint up
     * to 200, so content appears on the eighth paint (10, 40, ... 190, 220 clamped to 200).
     */
    public int panelHeight = 10;
    public MusicPlayer musicPlayer;
    /**
     * Menu position 0 to 5, or 10 for the link prompt; in desktop-link mode 10 sits between 4 and
     * 5 in the cycle.
     */
    public int menuIndex;
    public int scrollOffset;
    public int textHeight;

    /**
     * While true, update performs init steps instead of dialog updates; showLoadingScreen sets it
     * and advanceInit clears it.
     */
    public boolean introPhase = true;
    public int initStep = 0;

    private int[] particleTypes;
    /**
     * Sideways wobble per particle type: the row is chosen by particleTypes and the column is
     * re-rolled every three frames, so heavier types sway further.
     */
    private final int[][] particleDriftTable = {
        {2, 1, 0, 0, -1, -2},
        {2, 1, 0, 0, -1, -2},
        {3, 2, 1, -1, -2, -3},
        {4, 3, 2, -2, -3, -4}
    };
    private int[] particleSpeedX;
    private int[] particleSpeedY;
    private int[] particleX;
    private int[] particleY;
    private int[] particleDriftIndex;
    private int[] particleFrame;

    public Image particleSheet;
    public Image menuStrip;
    public Image navIcon;
    public Image footerImage;
    public Image bottomBar;
    public Image buttonBg;
    public int buttonBgWidth;
    public BitmapFont textRenderer;
    public Dialog dialog;

    public boolean dialogOpen;
    public boolean leftNudge;
    public boolean rightNudge;
    public int carouselIndex;
    public boolean carouselMode;
    public boolean assetsLoaded;
    /**
     * Fill width of the carousel progress bar; grows 4 per paint and auto-advances the entry once
     * it reaches 178.
     */
    private int carouselProgress;
    public Image[] carouselImages;
    public String[] carouselTitles;
    public String[] carouselLinks;
    public Image cornerImage;
    public Image arrowImage;
    public Image dotStrip;
    public Image dotImage;
    public int menuFrameHeight;

    /**
     * Set from costManager in buildLoginPrompt; changes the menu cycle, the strip frame count (7
     * instead of 6), the prompt soft keys and how the link is opened.
     */
    private boolean desktopLinkMode = false;
    private char[] loginPrompt = null;
    private String siteName = null;
    public char[] leftLabel;
    public char[] rightLabel;
    /**
     * Pre-rendered outlined site name with a transparent background, drawn in place of strip frame
     * 5 when menuIndex is 10; stays null outside desktop-link mode.
     */
    private Image linkLabelImage = null;
    /**
     * Outward pixel shift of the left and right carousel arrows for one paint after a key press,
     * giving a short nudge.
     */
    private int leftSlide = 0;
    private int rightSlide = 0;

    /**
     * Registers this screen as the dialog's Callback so the dialog can call onStart and onFinish.
     */
    public TitleCanvas() {
        visible = true;
        dialog = new Dialog();
        dialog.callback = this;
    }

    /**
     * Pushes a repainting splash screen on top and re-enters the intro phase; advanceInit later
     * pops it once loading completes.
     */
    public final void showLoadingScreen() {
        SplashScreen2 loadingScreen = new SplashScreen2();
        loadingScreen.startRepaintThread();
        MainCanvas.pushScreen(loadingScreen);
        introPhase = true;
    }

    /**
     * Callback from the dialog; for questionId 120, the overwrite confirmation raised by
     * activateItem, it runs the same start sequence as choosing item 0 with no save: free title
     * images, reset missions, stop music, then replace this screen with the prepared GameView and
     * start its loading.
     */
    public final void onStart() {
        if (dialog.questionId == 120) {
            dialogOpen = false;
            releaseImages();
            MissionManager.getInstance().resetAll();
            MusicPlayer.getInstance().stopPlayback();
            MainCanvas.popScreen();
            GameView loadView = GameState.screen;
            loadView.resetFlags();
            MainCanvas.pushScreen(GameState.screen);
            loadView.startLoading();
            return;
        }
    }

    /**
     * The title screen supplies no script route, so callers get null.
     */
    public final ScriptRunner getRoute() {
        return null;
    }

    private void drawFooter(Graphics g) {
        // Anchor 36 is BOTTOM|LEFT in MIDP, so the footer sits against the bottom-left corner at y
        // 320.
        g.drawImage(footerImage, 0, 320, 36);
    }

    /**
     * Step-one asset load. Clears the player, resets any map and creates a fresh GameView in
     * GameState.screen before loading images, because drawPanel reads its crownImageSmall and the
     * start paths push it. menuFrameHeight assumes six stacked frames in menuStrip;
     * buildLoginPrompt, which runs later, switches to seven in desktop-link mode.
     */
    private void loadImages() {
        GameState.player = null;
        if (GameState.map != null) {
            GameState.map.reset();
        }
        ResourceLoader loader = ResourceLoader.getInstance();
        GameState.screen = new GameView();
        GameState.screen.crownImageSmall = loader.getImage((short) 199);
        navIcon = loader.getImage((short) 210);
        buttonBg = loader.getImage((short) 51);
        buttonBgWidth = buttonBg.getWidth();
        menuStrip = loader.getImage((short) 218);
        menuFrameHeight = menuStrip.getHeight() / 6;
        particleSheet = loader.getImage((short) 321);
        footerImage = loader.getImage((short) 213);
        bottomBar = loader.getImage((short) 322);
        StringTable.getInstance().getChars((short) 110);
        leftLabel = StringTable.getInstance().getChars((short) 27);
        rightLabel = StringTable.getInstance().getChars((short) 28);
    }

    /**
     * Releases the loader ids used by the title screen and drops the carousel and label images;
     * called only just before leaving for gameplay, since paint cannot run afterwards.
     */
    private void releaseImages() {
        ResourceLoader loader = ResourceLoader.getInstance();
        loader.releaseId((short) 199);
        loader.releaseId((short) 210);
        loader.releaseId((short) 51);
        loader.releaseId((short) 218);
        loader.releaseId((short) 212);
        loader.releaseId((short) 214);
        loader.releaseId((short) 216);
        loader.releaseId((short) 213);
        loader.releaseId((short) 211);
        loader.releaseId((short) 217);
        loader.releaseId((short) 59);
        loader.releaseId((short) 110);
        loader.releaseId((short) 321);
        loader.releaseId((short) 322);
        cornerImage = null;
        arrowImage = null;
        dotStrip = null;
        dotImage = null;
        carouselImages = null;
        linkLabelImage = null;
    }

    /**
     * Must follow loadImages, because particles are drawn from particleSheet and text from the
     * font instance gathered here.
     */
    private void initManagers() {
        textRenderer = BitmapFont.getInstance();
        musicPlayer = MusicPlayer.getInstance();
        initParticles();
    }

    private static void reloadSaveData() {
        GameState.loadSaveData();
    }

    /**
     * The carousel replaces the whole scene; otherwise the dialog is drawn last so it overlays the
     * open panel.
     */
    public final void paint(Graphics g) {
        if (carouselMode) {
            drawCarousel(g);
        } else {
            drawBackground(g);
            drawParticles(g);
            if (dialogOpen) {
                drawMenuState(g);
            }
            if (dialog.isActive()) {
                dialog.render(g);
            }
        }
    }

    /**
     * Only items 2, 3, 4 and 10 have panels; items 0, 1 and 5 act immediately in activateItem, so
     * nothing extra is drawn for them.
     */
    private final void drawMenuState(Graphics g) {
        switch (menuIndex) {
            case 2:
                drawVolumePanel(g);
                return;
            case 3:
                drawHelpText(g);
                return;
            case 4:
                drawAboutText(g);
                return;
            case 10:
                drawLoginPrompt(g);
                return;
            default:
                return;
        }
    }

    /**
     * Draws a three-line border and fill centred vertically: topY = (318 - panelHeight) / 2, so a
     * full 200-pixel panel starts at y 59. Corner crowns are skipped until the panel is at least
     * twice the crown height, which keeps them off the thin early animation frames.
     */
    private final void drawPanel(Graphics g) {
        int topY = (320 - 2 - panelHeight) >> 1;
        g.setColor(0);
        g.drawRect(0, topY, 240, panelHeight);
        g.setColor(9395514);
        g.drawRect(1, topY + 1, 238, panelHeight - 2);
        g.setColor(2103569);
        g.drawRect(2, topY + 2, 236, panelHeight - 4);
        g.setColor(11261628);
        g.fillRect(3, topY + 3, 235, panelHeight - 5);
        Image crownImg = GameState.screen.crownImageSmall;
        int imgWidth = crownImg.getWidth();
        int imgHeight = crownImg.getHeight();
        if (panelHeight < (imgHeight << 1)) {
            return;
        }
        g.drawImage(crownImg, 0, topY + panelHeight, 36);
        GameUtil.drawImageRegion(g, crownImg, 0, 0, imgWidth, imgHeight, 5, 0, topY, 20);
        GameUtil.drawImageRegion(g, crownImg, 0, 0, imgWidth, imgHeight, 3, 240, topY, 24);
        GameUtil.drawImageRegion(g, crownImg, 0, 0, imgWidth, imgHeight, 2, 240, topY + panelHeight, 40);
    }

    /**
     * Draws a button background with an outlined label for each non-null label: left at x 7, right
     * mirrored to 240 - width - 7, with text inset 14 pixels.
     */
    private final void drawSoftKeys(Graphics g, char[] left, char[] right) {
        if (left != null) {
            GameUtil.drawImageClipped(g, buttonBg, 7, 235, 0, 0, buttonBgWidth, buttonBg.getHeight());
            BitmapFont.getInstance().drawTextOutlined(g, left, 21, 240, 15919813, 0);
        }
        if (right != null) {
            GameUtil.drawImageClipped(g, buttonBg, 240 - buttonBgWidth - 7, 235, 0, 0, buttonBgWidth, buttonBg.getHeight());
            BitmapFont.getInstance().drawTextOutlined(g, right, 240 - buttonBgWidth - 7 + 14, 240, 15919813, 0);
        }
    }

    /**
     * A pending leftNudge shifts the icon 2 pixels for exactly one paint and is then cleared,
     * giving a brief tap response to navigation keys.
     */
    private void drawLeftIcon(Graphics g, int x, int y) {
        if (leftNudge) {
            x -= 2;
            leftNudge = false;
        }
        g.drawImage(navIcon, x, y, 0);
    }

    private void drawRightIcon(Graphics g, int x, int y) {
        if (rightNudge) {
            x += 2;
            rightNudge = false;
        }
        GameUtil.drawImageRegion(g, navIcon, 0, 0, navIcon.getWidth(), navIcon.getHeight(), 2, x, y, 0);
    }

    /**
     * Icons sit symmetrically: the left one starts at x 45 and the right one ends at x 195 (240 -
     * 45).
     */
    private final void drawBackground(Graphics g) {
        drawFooter(g);
        g.drawImage(bottomBar, 0, 258, 0);
        GameUtil.drawImageRegion(g, bottomBar, 0, 0, bottomBar.getWidth(), bottomBar.getHeight(), 2, 120, 258, 0);
        int x = 195 - navIcon.getWidth();
        drawLeftIcon(g, 45, 268);
        drawRightIcon(g, x, 268);
        if (assetsLoaded) {
            g.drawImage(cornerImage, 240, 320, 40);
        }
        // The rendered site label replaces strip frame 5 only for the link item; otherwise the
        // frame index is menuIndex, with 10 mapped to frame 5 and, in desktop-link mode, item 5
        // mapped to the seventh frame (index 6).
        if (linkLabelImage != null && menuIndex == 10) {
            g.drawImage(linkLabelImage, (240 - linkLabelImage.getWidth()) >> 1, 263, 0);
        } else {
            int frame = menuIndex;
            if (menuIndex == 10) {
                frame = 5;
            } else if (desktopLinkMode && menuIndex == 5) {
                frame = 6;
            }
            GameUtil.drawImageClipped(g, menuStrip, (240 - menuStrip.getWidth()) >> 1, 264, 0, menuFrameHeight * frame, menuStrip.getWidth(), menuFrameHeight);
        }
    }

    private void updateDialog() {
        if (dialog.isActive()) {
            dialog.update();
        }
    }

    /**
     * Called each tick; during the intro it does loading work, one step per call, rather than
     * dialog animation.
     */
    public final void update() {
        if (introPhase) {
            advanceInit();
        } else {
            updateDialog();
        }
    }

    /**
     * Each call does one step and returns, so the splash keeps repainting between heavy steps.
     * Step 2 must follow step 1 because buildLoginPrompt reads menuStrip. The fifth call, with
     * initStep at 4, does no loading; it selects item 1 when save bytes exist, ends the intro,
     * starts music and pops the splash.
     */
    private void advanceInit() {
        SplashScreen2.running = false;
        switch (initStep) {
            case 0:
                MusicPlayer.getInstance().stopPlayback();
                MainCanvas.initAll();
                // falls through: images are loaded in the same step
            case 1:
                loadImages();
                break;
            case 2:
                buildLoginPrompt();
                loadCarousel();
                initManagers();
                break;
            case 3:
                reloadSaveData();
                break;
            default:
                break;
        }
        if (initStep < 4) {
            initStep++;
            return;
        }
        if (GameState.saveData != null && GameState.saveData.length > 0) {
            menuIndex = 1;
        }
        introPhase = false;
        MusicPlayer.getInstance().play("main.mid");
        MainCanvas.popScreen();
    }

    /**
     * Grows the panel until full, then draws the volume control with only the right soft key,
     * which onVolumeKey treats as close.
     */
    private final void drawVolumePanel(Graphics g) {
        drawPanel(g);
        if (panelHeight >= 200) {
            dialog.renderVolume(g, 0);
            drawSoftKeys(g, null, rightLabel);
        } else {
            panelHeight += 30;
            if (panelHeight >= 200) {
                panelHeight = 200;
            }
        }
    }

    private final void drawHelpText(Graphics g) {
        drawTextBox(g, GameState.helpChars);
    }

    private final void drawAboutText(Graphics g) {
        drawTextBox(g, GameState.aboutChars);
    }

    /**
     * Text is clipped to a 196x160 box at (20, 70) and drawn upward by scrollOffset; the returned
     * height is kept so onScrollKey knows the scroll range. A null text shows only the close key.
     */
    private final void drawTextBox(Graphics g, char[] text) {
        drawPanel(g);
        if (panelHeight >= 200) {
            if (text == null) {
                drawSoftKeys(g, null, rightLabel);
            } else {
                g.setClip(20, 70, 196, 160);
                g.setColor(0);
                textHeight = textRenderer.drawWrappedText(g, text, 20, 70 - scrollOffset, 196);
                g.setClip(0, 0, 240, 320);
                BitmapFont.drawScrollBar(g, 226, 70, 160, scrollOffset, textHeight - 28);
                drawSoftKeys(g, null, rightLabel);
            }
        } else {
            panelHeight += 30;
            if (panelHeight >= 200) {
                panelHeight = 200;
            }
        }
    }

    /**
     * Menu navigation: left (-3 or KEY_NUM4) and right (-4 or KEY_NUM6) wrap around the items;
     * select (-5 or KEY_NUM5) resets panelHeight so the new panel animates open; -7 enters the
     * carousel only when its assets loaded.
     */
    public final void onKeyPress(int keyCode) {
        if (dialog.isActive()) {
            dialog.handleKey(keyCode);
            return;
        }
        if (carouselMode) {
            onCarouselKey(keyCode);
            return;
        }
        if (dialogOpen) {
            onMenuKey(keyCode);
            return;
        }
        switch (keyCode) {
            case -3:
            case 52:
                menuIndex--;
                // Left trace in desktop-link mode: 5 becomes 4 then 10, and 10 becomes 9 then 4,
                // so the order runs 5, 10, 4, 3, 2, 1, 0 and wraps from -1 to 5.
                if (desktopLinkMode && menuIndex == 4) {
                    menuIndex = 10;
                } else if (desktopLinkMode && menuIndex == 9) {
                    menuIndex = 4;
                } else if (menuIndex < 0) {
                    menuIndex = 5;
                }
                leftNudge = true;
                break;
            case -7:
                if (assetsLoaded) {
                    carouselMode = true;
                    carouselIndex = 0;
                    break;
                } else {
                    return;
                }
            case -5:
            case 53:
                panelHeight = 10;
                activateItem();
                break;
            case -4:
            case 54:
                menuIndex++;
                // Right trace in desktop-link mode: 4 becomes 5 then 10, 10 becomes 11 then 5, and
                // 5 becomes 6 which wraps to 0, giving 0, 1, 2, 3, 4, 10, 5.
                if (desktopLinkMode && menuIndex == 5) {
                    menuIndex = 10;
                } else if (desktopLinkMode && menuIndex == 11) {
                    menuIndex = 5;
                } else if (desktopLinkMode && menuIndex > 6) {
                    menuIndex = 0;
                } else if (menuIndex >= 6) {
                    menuIndex = 0;
                }
                rightNudge = true;
                break;
            default:
                break;
        }
    }

    /**
     * Routes keys for an open panel by item; items without a panel ignore keys.
     */
    private final void onMenuKey(int keyCode) {
        if (dialog.isActive()) {
            dialog.handleKey(keyCode);
            return;
        }
        switch (menuIndex) {
            case 2:
                onVolumeKey(keyCode);
                return;
            case 3:
            case 4:
                onScrollKey(keyCode);
                return;
            case 10:
                onLoginKey(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * -7 closes the panel; left and right keys step the music volume.
     */
    private final void onVolumeKey(int keyCode) {
        switch (keyCode) {
            case -7:
                dialogOpen = false;
                break;
            case -4:
            case 54:
                musicPlayer.increaseVolume();
                break;
            case -3:
            case 52:
                musicPlayer.decreaseVolume();
                break;
            default:
                return;
        }
    }

    /**
     * Scrolls 14 pixels per press only when the last painted text was taller than 170; the offset
     * stays within 0 and textHeight - 28, so 300 pixels of text allow offsets up to 272. Closing
     * also resets the offset for the next panel.
     */
    private final void onScrollKey(int keyCode) {
        switch (keyCode) {
            case -7:
                dialogOpen = false;
                scrollOffset = 0;
                break;
            case -2:
            case 56:
                if (textHeight > 170) {
                    scrollOffset += 14;
                    if (scrollOffset >= textHeight - 28) {
                        scrollOffset = textHeight - 28;
                    }
                }
                break;
            case -1:
            case 50:
                if (textHeight > 170) {
                    scrollOffset -= 14;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Item 0 with a save asks for confirmation under questionId 120 and leaves the start to
     * onStart; without a save it starts at once on the GameView made in loadImages. Item 1 needs a
     * save and otherwise shows a message.
     */
    private final void activateItem() {
        switch (menuIndex) {
            case 0:
                if (GameState.hasSaveData()) {
                    dialogOpen = true;
                    dialog.showConfirm("开始新游戏将会覆盖原有数据。是否重新开始?".toCharArray());
                    dialog.questionId = 120;
                } else {
                    releaseImages();
                    MissionManager.getInstance().resetAll();
                    MusicPlayer.getInstance().stopPlayback();
                    MainCanvas.popScreen();
                    GameView viewScreen = GameState.screen;
                    viewScreen.resetFlags();
                    MainCanvas.pushScreen(GameState.screen);
                    viewScreen.startLoading();
                }
                return;
            case 1:
                if (!GameState.hasSaveData()) {
                    dialog.show("您没有存档".toCharArray());
                } else {
                    // Here a brand-new GameView replaces GameState.screen, music is fully
                    // released, and startNewGame is called instead of startLoading.
                    releaseImages();
                    MainCanvas.popScreen();
                    GameView newGame = new GameView();
                    MusicPlayer.getInstance().stopPlayback();
                    MusicPlayer.getInstance().release();
                    MainCanvas.pushScreen(newGame);
                    GameState.screen = newGame;
                    newGame.startNewGame();
                }
                return;
            case 2:
                dialogOpen = true;
                return;
            case 3:
                dialogOpen = true;
                return;
            case 4:
                dialogOpen = true;
                return;
            case 5:
                // With no link configured (null or the literal text "null") this item stops the
                // engine; otherwise it opens the link prompt as item 10.
                if (GameState.linkUrl == null || GameState.linkUrl.equals("null")) {
                    GameState.engine.running = false;
                } else {
                    menuIndex = 10;
                    dialogOpen = true;
                }
                return;
            case 10:
                menuIndex = 10;
                dialogOpen = true;
                return;
            default:
                return;
        }
    }

    /**
     * Positions are re-rolled after resetParticle so the first frame shows particles spread over
     * the lower screen instead of bunched at the top-left spawn area.
     */
    private final void initParticles() {
        particleX = new int[20];
        particleY = new int[20];
        particleTypes = new int[20];
        particleSpeedX = new int[20];
        particleSpeedY = new int[20];
        particleDriftIndex = new int[20];
        particleFrame = new int[20];
        for (int i = 0; i < 20; i++) {
            resetParticle(i);
            particleX[i] = GameState.randomRange(0, 240);
            particleY[i] = GameState.randomRange(100, 320);
        }
    }

    /**
     * Each particle's type picks a source rectangle {x, y, w, h} in particleSheet; updating inside
     * paint ties particle speed to the paint rate.
     */
    private void drawParticles(Graphics g) {
        int[][] spriteRects = {{0, 12, 6, 7}, {11, 0, 8, 8}, {8, 11, 9, 9}, {0, 0, 11, 11}};
        for (int i = 0; i < 20; i++) {
            GameUtil.drawImageClipped(g, particleSheet, particleX[i], particleY[i], spriteRects[particleTypes[i]][0], spriteRects[particleTypes[i]][1], spriteRects[particleTypes[i]][2], spriteRects[particleTypes[i]][3]);
            updateParticle(i);
        }
    }

    /**
     * Particles leaving the right or bottom edge respawn; the check runs before moving, so a
     * particle may be drawn one frame past the edge.
     */
    private void updateParticle(int i) {
        if (particleY[i] > 320 || particleX[i] > 240) {
            resetParticle(i);
        }
        particleX[i] += particleSpeedX[i] + particleDriftTable[particleTypes[i]][particleDriftIndex[i]];
        particleY[i] += particleSpeedY[i];
        particleFrame[i]++;
        if (particleFrame[i] >= 3) {
            particleDriftIndex[i] = GameState.randomRange(0, particleDriftTable[particleTypes[i]].length - 1);
            particleFrame[i] = 0;
        }
    }

    /**
     * Spawns near the top-left corner. Speeds rise with type: type 0 gets speedX = r % 2, so 0 or
     * 1, and speedY 1 to 3; type 3 gets speedX = r % 5 + 3, so 3 to 7, and speedY 7 to 9.
     */
    private void resetParticle(int i) {
        particleX[i] = GameState.randomRange(0, 40);
        particleY[i] = GameState.randomRange(0, 60);
        particleTypes[i] = GameState.randomRange(0, 100) % 4;
        particleSpeedX[i] = GameState.randomRange(0, 100) % (2 + particleTypes[i]) + particleTypes[i];
        particleSpeedY[i] = GameState.randomRange(0, 100) % 3 + particleTypes[i] * 2 + 1;
        particleDriftIndex[i] = GameState.randomRange(0, particleDriftTable[particleTypes[i]].length - 1);
        particleFrame[i] = 0;
    }

    /**
     * Callback from the dialog; for the overwrite question it just closes the panel and stays on
     * the title.
     */
    public final void onFinish() {
        if (dialog.questionId == 120) {
            dialogOpen = false;
        }
    }

    /**
     * Builds the prompt text from the site name; in desktop-link mode the name and strip frame
     * count come from costManager. Needs menuStrip loaded first.
     */
    private final void buildLoginPrompt() {
        siteName = GameState.linkName;
        desktopLinkMode = GameState.costManager.isDesktopLink();
        if (desktopLinkMode) {
            menuFrameHeight = menuStrip.getHeight() / 7;
            siteName = GameState.costManager.desktopLinkName();
        }
        StringBuffer buf = new StringBuffer();
        buf.append("是否登录“");
        buf.append(siteName);
        buf.append("”？会自动打开网络链接，");
        buf.append("是否确定？");
        loginPrompt = buf.toString().toCharArray();
        // A label image is made only in desktop-link mode, for a non-empty name other than one
        // specific site name; otherwise drawBackground falls back to the strip frame.
        if (desktopLinkMode && siteName != null
                && !siteName.equals("QQ游戏中心") && !siteName.equals("")) {
            char[] nameChars = siteName.toCharArray();
            // Each character gets 5 extra pixels, and the image 4 extra rows, so the ±2 offsets of
            // the outline passes stay inside the image, starting 2 pixels in.
            int imgWidth = BitmapFont.font.charsWidth(nameChars, 0, nameChars.length) + nameChars.length * 5;
            int imgHeight = BitmapFont.font.getHeight() + 4;
            int[] blurDx = {-2, -2, 2, 2, 0, 0, 2, -2, 2, -2, 2, -2, 1, -1, 1, -1};
            int[] blurDy = {-2, 2, -2, 2, -2, 2, 0, 0, -1, -1, 1, 1, -2, -2, 2, 2};
            int[] sharpDx = {-1, -1, 1, 1, 0, 0, 1, -1};
            int[] sharpDy = {-1, 1, -1, 1, -1, 1, 0, 0};
            linkLabelImage = Image.createImage(imgWidth, imgHeight);
            Graphics g = linkLabelImage.getGraphics();
            g.setFont(BitmapFont.font);
            g.setColor(65535);
            g.fillRect(0, 0, imgWidth, imgHeight);
            int drawX = 2;
            // Three passes per character: a wide 16-offset halo, an 8-offset dark outline, then
            // the face colour on top.
            for (int i = 0; i < nameChars.length; i++) {
                g.setColor(5764603);
                for (int j = 0; j < blurDx.length; j++) {
                    g.drawChar(nameChars[i], drawX + blurDx[j], 2 + blurDy[j], 0);
                }
                g.setColor(0);
                for (int j = 0; j < sharpDx.length; j++) {
                    g.drawChar(nameChars[i], drawX + sharpDx[j], 2 + sharpDy[j], 0);
                }
                g.setColor(16767894);
                g.drawChar(nameChars[i], drawX, 2, 0);
                drawX += BitmapFont.font.charWidth(nameChars[i]) + 5;
            }
            // the cyan background color becomes fully transparent
            int[] rgbBuf = new int[imgWidth * imgHeight];
            // MIDP mutable images are opaque, so the pixels are copied out and rebuilt with
            // createRGBImage with alpha processing enabled.
            linkLabelImage.getRGB(rgbBuf, 0, imgWidth, 0, 0, imgWidth, imgHeight);
            for (int i = 0; i < rgbBuf.length; i++) {
                if ((rgbBuf[i] & 16777215) == 65535) {
                    rgbBuf[i] = 0;
                }
            }
            linkLabelImage = Image.createRGBImage(rgbBuf, imgWidth, imgHeight, true);
        }
    }

    /**
     * In desktop-link mode both stored labels are shown; otherwise the right key shows a literal
     * cancel label.
     */
    private final void drawLoginPrompt(Graphics g) {
        drawPanel(g);
        if (panelHeight >= 200) {
            g.setColor(0);
            BitmapFont.drawWrappedTextNative(g, loginPrompt, 20, 70, 196);
            if (desktopLinkMode) {
                drawSoftKeys(g, leftLabel, rightLabel);
            } else {
                drawSoftKeys(g, leftLabel, "取消".toCharArray());
            }
        } else {
            panelHeight += 30;
            if (panelHeight >= 200) {
                panelHeight = 200;
            }
        }
    }

    /**
     * -7 closes the prompt in desktop-link mode but stops the engine otherwise; -6 opens the link.
     */
    private final void onLoginKey(int keyCode) {
        switch (keyCode) {
            case -7:
                if (desktopLinkMode) {
                    dialogOpen = false;
                } else {
                    GameState.engine.running = false;
                }
                return;
            case -6:
                openLink();
                return;
            default:
                return;
        }
    }

    /**
     * The desktop link opens while the game keeps running; the ordinary link stops the engine
     * first. Any failure from platformRequest is ignored and the screen stays as it was.
     */
    private final void openLink() {
        try {
            if (desktopLinkMode) {
                GameState.midlet.platformRequest(GameState.costManager.desktopLink());
            } else {
                GameState.engine.running = false;
                GameState.midlet.platformRequest(GameState.linkUrl);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the resource as: an unsigned count byte, then per entry an unsigned-short length, that
     * many image bytes, a UTF title and a UTF link; then a skipped short, a sheet count byte and
     * named sheets (UTF key, short length, bytes). assetsLoaded ends true only when there is at
     * least one entry and every read succeeded, which gates the carousel key and the corner image.
     */
    private void loadCarousel() {
        try {
            byte[] raw = GameUtil.readResource("/1.link");
            raw = GameUtil.readPayloadBytes(raw);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(raw));
            int count = dis.readByte() & 0xFF;
            carouselImages = new Image[count];
            carouselTitles = new String[count];
            carouselLinks = new String[count];
            for (int i = 0; i < count; i++) {
                byte[] imgData = new byte[dis.readShort() & 0xFFFF];
                dis.read(imgData);
                carouselImages[i] = Image.createImage(imgData, 0, imgData.length);
                carouselTitles[i] = dis.readUTF();
                carouselLinks[i] = dis.readUTF();
            }
            if (count <= 0) {
                assetsLoaded = false;
                return;
            }
            Hashtable imgTable = new Hashtable();
            dis.readShort();
            int sheetCount = dis.readByte() & 0xFF;
            for (int i = 0; i < sheetCount; i++) {
                String key = dis.readUTF();
                byte[] sheetData = new byte[dis.readShort()];
                dis.read(sheetData);
                imgTable.put(key, Image.createImage(sheetData, 0, sheetData.length));
            }
            cornerImage = (Image) imgTable.get("0.png");
            arrowImage = (Image) imgTable.get("1.png");
            dotStrip = (Image) imgTable.get("3.png");
            dotImage = (Image) imgTable.get("2.png");
            assetsLoaded = true;
        } catch (Exception e) {
            assetsLoaded = false;
        }
    }

    /**
     * Needs assetsLoaded. Dots are spread across the current image's width: for a 200-pixel image,
     * 10-pixel dots and 3 entries, centerX = 20 and spacing = 95, so dots sit at 20, 115 and 210.
     * dotImage holds two stacked frames, the top for the selected entry and the bottom for the
     * others.
     */
    private void drawCarousel(Graphics g) {
        int dotW = dotImage.getWidth();
        int dotH = dotImage.getHeight() >> 1;
        int centerX = 120 - (carouselImages[carouselIndex].getWidth() >> 1);
        int spacing = carouselImages.length > 1 ? (carouselImages[carouselIndex].getWidth() - dotW) / (carouselImages.length - 1) : 0;
        // dotStrip is split into one equal column per entry.
        int stripFrameW = dotStrip.getWidth() / carouselImages.length;
        int stripFrameH = dotStrip.getHeight();

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(carouselImages[carouselIndex], 120, 20, 17);
        g.setColor(16777215);
        textRenderer.drawWrappedText(g, carouselTitles[carouselIndex].toCharArray(),
                centerX, 20 + carouselImages[carouselIndex].getHeight() + 10, 240 - (centerX << 1));

        g.drawImage(arrowImage, 10 - leftSlide, 214, 0);
        GameUtil.drawImageRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(),
                2, 230 + rightSlide, 214, 24);
        // Slides last one paint; the keys set them again.
        leftSlide = 0;
        rightSlide = 0;

        // progress bar; when full, advance to the next entry
        g.setColor(14423575);
        g.drawRect(29, 263, 182, 13);
        g.setColor(10921638);
        g.fillRect(31, 265, carouselProgress, 9);
        carouselProgress += 4;
        // Fill widths run 0, 4, ... 176; the next step reaches 180, so every 45 paints the
        // carousel shows the next entry, wrapping to the first.
        if (carouselProgress >= 178) {
            carouselProgress = 0;
            carouselIndex++;
            if (carouselIndex >= carouselImages.length) {
                carouselIndex = 0;
            }
        }

        int total = carouselImages.length;
        for (int i = 0; i < total; i++) {
            GameUtil.drawImageClipped(g, dotStrip, centerX + 6 + spacing * i, 216,
                    i * stripFrameW, 0, stripFrameW, stripFrameH);
            if (carouselIndex == i) {
                GameUtil.drawImageClipped(g, dotImage, centerX + spacing * i, 212, 0, 0, dotW, dotH);
            } else {
                GameUtil.drawImageClipped(g, dotImage, centerX + spacing * i, 212, 0, dotH, dotW, dotH);
            }
        }

        g.setColor(16777215);
        textRenderer.drawString(g, "退出", 240, 320, 40);
        textRenderer.drawString(g, "免费下载", 0, 320, 36);
    }

    /**
     * -7 leaves the carousel, -6 stops the engine and requests the current entry's link, and left
     * or right wrap through entries, restart the progress bar and nudge the matching arrow.
     */
    private void onCarouselKey(int keyCode) {
        switch (keyCode) {
            case -7:
                carouselMode = false;
                break;
            case -6:
                try {
                    GameState.engine.running = false;
                    GameState.midlet.platformRequest(carouselLinks[carouselIndex]);
                } catch (Exception e) {
                }
                break;
            case -4:
            case 54:
                if (carouselIndex < carouselImages.length - 1) {
                    carouselIndex++;
                } else {
                    carouselIndex = 0;
                }
                carouselProgress = 0;
                rightSlide = 2;
                break;
            case -3:
            case 52:
                if (carouselIndex > 0) {
                    carouselIndex--;
                } else {
                    carouselIndex = carouselImages.length - 1;
                }
                carouselProgress = 0;
                leftSlide = 2;
                break;
            default:
                break;
        }
    }

}
