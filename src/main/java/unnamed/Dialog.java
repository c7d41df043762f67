/*
 * Runs a modal message box drawn centred on a 240x320 area. Callers open it in one of four modes:
 * wrapped text, text that closes itself after a delay, a two-option confirmation, or a selectable
 * list. The game loop then calls update and render each frame. update polls the shared ConfigStore
 * and turns the first pressed control into a key code for handleKey, which ignores input until the
 * opening animation ends. Text is measured once when shown, into contentWidth and contentHeight,
 * and each renderer lays out its box from those. Closing clears the text arrays and reports the
 * result through the callback's ScriptRunner, or, for confirmations, through onStart or onFinish.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
    /**
     * 0 means no dialog is showing; otherwise it holds one of the STATE_ constants and selects
     * both the renderer and the key handler.
     */
    public int mode;
    /**
     * Digit that must be pressed to dismiss the current text, or -1 when a confirm key closes it.
     * While it is 0 or more, close() does nothing and render draws backdrop behind the box, so
     * backdrop must be set before showWithSelection.
     */
    public int awaitedDigit;
    /**
     * Counts renderText calls since show(). handleTextKey ignores confirm keys until it passes 5,
     * so an early press cannot dismiss the text.
     */
    public int frameCount;
    public Sprite backdrop;
    public int questionId;
    /**
     * True while the opening animation runs; handleKey drops all input and the renderers draw only
     * the growing frame until drawFrameReveal clears it.
     */
    public boolean revealing;
    public Callback callback;
    /**
     * Pixel size of the laid-out text, set by measureText or layoutList; every renderer centres
     * its box from this and contentWidth.
     */
    public int contentHeight;
    public int contentWidth;
    /**
     * Top-left of the list box, computed once in showList; only renderList reads originX and
     * originY.
     */
    public int originX;
    public int originY;
    /**
     * Stamped when text is shown; update() compares MainCanvas.lastUpdateTime against it to end
     * STATE_TIMED dialogs.
     */
    public long lastActionTime;
    /**
     * Text to display; '&' marks a forced line break and is never drawn.
     */
    public char[] textChars;
    /**
     * Number of chars in each colour run, counting any '&' inside it. In list mode each entry
     * instead describes one row, packed by layoutList.
     */
    public int[] segmentLengths;
    /**
     * Colour of each run in segmentLengths. drawTextLines only tests whether a run's value is
     * 16777215 and picks one of two text colours from that.
     */
    public int[] segmentColors;
    /**
     * Selected row in list mode, kept between 0 and the last row by handleListKey.
     */
    public int cursorIndex;
    public char[] titleText;
    public BitmapFont font;
    public MusicPlayer musicPlayer;
    public char[] volumeLabel;
    /**
     * How many pixels the dialog box is scrolled upward.
     */
    public int scrollY;

    /**
     * Height in pixels of the frame strip drawn during the opening animation; it starts at 5 and
     * grows by 20 per rendered frame.
     */
    public int revealStep;
    /**
     * Which confirmation option is highlighted; showConfirm resets it to true, and any of the
     * up/down codes toggles it.
     */
    public boolean yesSelected;
    private static final int STATE_TEXT = 1;
    private static final int STATE_CONFIRM = 3;
    private static final int STATE_LIST = 4;
    /**
     * Drawn like STATE_TEXT, but handleKey has no branch for it, so only the timeout in update()
     * closes it.
     */
    private static final int STATE_TIMED = 2;
    /**
     * Line width in pixels at which measureText wraps text.
     */
    private static final int TEXT_WIDTH = 214;
    /**
     * Static, so it affects every Dialog. When true, drawTextLines starts each line at the box's
     * left edge; otherwise it centres each line on the 240-pixel width.
     */
    public static boolean alignLeft = true;

    /**
     * Starts inactive with no awaited digit and yesSelected true; the font, the music player and
     * the volume label are looked up once here.
     */
    public Dialog() {
        this.mode = 0;
        this.awaitedDigit = -1;
        this.questionId = 0;
        this.revealing = false;
        this.revealStep = 0;
        this.yesSelected = true;
        this.scrollY = 0;
        this.font = BitmapFont.getInstance();
        this.musicPlayer = MusicPlayer.getInstance();
        StringTable tl = StringTable.getInstance();
        this.volumeLabel = tl.getChars((short)71);
        tl.getChars((short)66);
        tl.getChars((short)143);
    }

    /**
     * Called once per game frame. Input is handled first, and a STATE_TIMED dialog then closes
     * itself once MainCanvas.lastUpdateTime is at least 2000 past lastActionTime.
     */
    public final void update() {
        this.pollKeys();
        switch (this.mode) {
            case STATE_TIMED: {
                long elapsed = MainCanvas.lastUpdateTime - this.lastActionTime;
                if (elapsed >= 2000L) {
                    this.close();
                }
                break;
            }
        }
    }

    /**
     * Checks ConfigStore indices in a fixed order and forwards only the first one pressed,
     * translated into a key code. clearAll then drops every other pending press, so one update
     * never handles two keys. Codes 50, 53 and 56 equal Canvas.KEY_NUM2, KEY_NUM5 and KEY_NUM8,
     * which the handlers treat as aliases of -1, -5 and -2.
     */
    private void pollKeys() {
        ConfigStore config = GameState.screen.input;
        if (config.isPressed(14)) {
            this.handleKey(-5);
            config.clearAll();
            return;
        }
        if (config.isPressed(17)) {
            this.handleKey(-6);
            config.clearAll();
            return;
        }
        if (config.isPressed(18)) {
            this.handleKey(-7);
            config.clearAll();
            return;
        }
        if (config.isPressed(11)) {
            this.handleKey(-1);
            config.clearAll();
            return;
        }
        if (config.isPressed(2)) {
            this.handleKey(50);
            config.clearAll();
            return;
        }
        if (config.isPressed(5)) {
            this.handleKey(53);
            config.clearAll();
            return;
        }
        if (config.isPressed(13)) {
            this.handleKey(-2);
            config.clearAll();
            return;
        }
        if (config.isPressed(8)) {
            this.handleKey(56);
            config.clearAll();
            return;
        }
    }

    public final boolean isActive() {
        return this.mode != 0;
    }

    /**
     * Public entry for key codes. Input is ignored during the reveal animation, and also when
     * inactive or in STATE_TIMED, because no branch matches those modes.
     */
    public final void handleKey(final int key) {
        if (this.revealing) {
            return;
        }
        switch (this.mode) {
            case STATE_LIST: {
                this.handleListKey(key);
                break;
            }
            case STATE_TEXT: {
                this.handleTextKey(key);
                break;
            }
            case STATE_CONFIRM: {
                this.handleConfirmKey(key);
                break;
            }
        }
    }

    /**
     * Nothing is drawn when inactive. The backdrop sprite is drawn and advanced before the box
     * only while a digit is awaited.
     */
    public final void render(final Graphics g) {
        if (this.mode == 0) {
            return;
        }
        if (this.awaitedDigit >= 0) {
            this.backdrop.draw(g, 0, 0);
            this.backdrop.tick();
        }
        switch (this.mode) {
            case STATE_LIST: {
                this.renderList(g);
                break;
            }
            case STATE_TIMED:
            case STATE_TEXT: {
                this.renderText(g);
                break;
            }
            case STATE_CONFIRM: {
                this.renderConfirm(g);
                break;
            }
        }
    }

    /**
     * Opens plain wrapped text as a single white run. awaitedDigit is reset to -1 after initText,
     * which is why showWithSelection must set its digit after calling this.
     */
    public final void show(final char[] text) {
        this.frameCount = 0;
        this.mode = STATE_TEXT;
        this.initText(text, 16777215);
        this.awaitedDigit = -1;
    }

    public final void show(final String text) {
        this.show(text.toCharArray());
    }

    /**
     * Opens text that only the given digit key dismisses. For example, digit 5 is matched by key
     * 53 in handleTextKey, since 53 - 48 = 5.
     */
    public final void showWithSelection(final char[] text, final int digit) {
        this.show(text);
        this.awaitedDigit = digit;
    }

    /**
     * Wraps the whole text as one colour run, restarts the reveal animation at 5 px, measures the
     * text and stamps the time used by the timeout.
     */
    private void initText(final char[] chars, final int color) {
        this.revealStep = 5;
        this.revealing = true;
        this.textChars = chars;
        (this.segmentLengths = new int[1])[0] = chars.length;
        (this.segmentColors = new int[1])[0] = color;
        this.measureText();
        this.lastActionTime = MainCanvas.lastUpdateTime;
    }

    /**
     * Like show, but the caller supplies the colour runs. lengths must add up to at least
     * chars.length, counting each '&', because drawTextLines steps to the next run whenever the
     * current one is used up.
     */
    public final void showSegments(final char[] chars, final int[] lengths, final int[] colors) {
        this.mode = STATE_TEXT;
        this.revealStep = 5;
        this.revealing = true;
        this.textChars = chars;
        this.segmentLengths = lengths;
        this.segmentColors = colors;
        this.measureText();
        this.lastActionTime = MainCanvas.lastUpdateTime;
    }

    /**
     * Simulates line wrapping to size the box: each '&' or each overflow of TEXT_WIDTH adds a
     * 14-pixel row, and a final non-empty line adds one more. Three glyphs 100 px wide run 100,
     * 200, then 300 > 214, so a second row starts at 100; the result is contentWidth 214 and
     * contentHeight 28. An empty array yields 0 by 0, and a line closed by '&' is counted only
     * once.
     */
    private void measureText() {
        this.contentHeight = 0;
        this.contentWidth = 0;
        int width = 0;
        for (int len = this.textChars.length, i = 0; i < len; ++i) {
            final char ch;
            if ((ch = this.textChars[i]) == '&') {
                this.contentHeight += 14;
                if (this.contentWidth < width) {
                    this.contentWidth = width;
                }
                width = 0;
            }
            else {
                final int w;
                // Any wrap sets the width to the full TEXT_WIDTH even if the wrapped line was
                // narrower, and the overflowing glyph starts the next line.
                if (width + (w = this.font.getCharAdvance(ch)) > TEXT_WIDTH) {
                    this.contentWidth = TEXT_WIDTH;
                    this.contentHeight += 14;
                    width = w;
                }
                else {
                    width += w;
                }
            }
        }
        if (width > 0) {
            this.contentHeight += 14;
        }
        if (this.contentWidth < width) {
            this.contentWidth = width;
        }
    }

    /**
     * Opens text that ignores keys and closes itself after the timeout in update().
     */
    public final void showTimed(final char[] chars) {
        this.mode = STATE_TIMED;
        this.initText(chars, 16777215);
        this.lastActionTime = MainCanvas.lastUpdateTime;
    }

    /**
     * Builds the notice for an item, chosen by gained. Types 3 and 4 get dedicated texts. Other
     * types get four colour runs: StringTable entry 24 or 25, the quantity, the title in the
     * colour Item.colorFor gives for the grade, and a white tail of detail lines. The method sets
     * mode and time itself instead of using initText, then measures the text and starts the
     * reveal.
     */
    public final void showItemInfo(final boolean gained, final ItemEntry item, final int grade, final int quantity) {
        this.lastActionTime = MainCanvas.lastUpdateTime;
        this.mode = STATE_TEXT;
        switch (item.type) {
            case 3: {
                this.buildSkillText(item);
                break;
            }
            case 4: {
                this.buildWeaponText(item);
                break;
            }
            default: {
                this.segmentLengths = new int[4];
                this.segmentColors = new int[4];
                final StringBuffer sb = new StringBuffer();
                final int startKey = gained ? 24 : 25;
                sb.append(StringTable.getInstance().getChars((short) startKey));
                this.segmentLengths[0] = sb.length();
                this.segmentColors[0] = 7594741;
                sb.append(' ');
                // For quantity 3 the run is " 3 ", so segmentLengths[1] is 3.
                sb.append(quantity);
                sb.append(' ');
                this.segmentLengths[1] = sb.length() - this.segmentLengths[0];
                this.segmentColors[1] = 16711680;
                sb.append("{");
                sb.append(item.title);
                sb.append("}");
                this.segmentLengths[2] = item.title.length;
                this.segmentColors[2] = Item.colorFor(grade);
                // Each tail line is preceded by '&', which drawTextLines counts toward the run;
                // this is why +1 is added with each description or effect length.
                if (!gained && item.id != 165) {
                    sb.append('&');
                    this.segmentLengths[3] = 0;
                    sb.append(item.description);
                    this.segmentLengths[3] += item.description.length + 1;
                }
                if (item.type == 2 || item.type == 1) {
                    sb.append('&');
                    // Item.EMPTY serves as a scratch Item so describeEffects can describe this
                    // template at the given grade; its grade and template stay set afterwards.
                    final Item scratchItem = Item.EMPTY;
                    scratchItem.grade = (short)grade;
                    scratchItem.template = item;
                    final String fx;
                    sb.append(fx = scratchItem.describeEffects());
                    this.segmentLengths[3] += fx.length() + 1;
                }
                // For these four ids a fixed suffix is appended, and 9 is added to the tail run.
                if (item.id == 21 || item.id == 30 || item.id == 32 || item.id == 33) {
                    sb.append("\uff0c&");
                    sb.append(item.description);
                    sb.append("\uff0c&\u7269\u54c1\u5df2\u81ea\u52a8\u4f7f\u7528");
                    this.segmentLengths[3] += 9;
                }
                this.segmentColors[3] = 16777215;
                this.textChars = sb.toString().toCharArray();
                break;
            }
        }
        this.measureText();
        this.revealing = true;
        this.revealStep = 5;
    }

    /**
     * Maps three item ids to indices into Hero.skillNames; any other id keeps index 0 and gets
     * only the title and description runs. The hard-coded run lengths are char counts of the fixed
     * literals appended here, so editing a literal means recounting them. The run colours
     * alternate between 16777215 and 16711680.
     */
    private void buildSkillText(final ItemEntry item) {
        int skillIdx = 0;
        switch (item.id) {
            case 118: {
                skillIdx = 7;
                break;
            }
            case 119: {
                skillIdx = 6;
                break;
            }
            case 121: {
                skillIdx = 8;
                break;
            }
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("\u83b7\u5f97\u65b0\u6cd5\u5b9d\u2014\u2014{");
        sb.append(item.title);
        sb.append("}&");
        sb.append(item.description);
        if (skillIdx == 0) {
            this.segmentLengths = new int[] { 2, 3, 2, item.title.length, item.description.length + 1 };
            this.segmentColors = new int[] { 16777215, 16711680, 16777215, 16711680, 16777215 };
            this.textChars = sb.toString().toCharArray();
        }
        else {
            this.segmentLengths = new int[] { 2, 3, 2, item.title.length, item.description.length + 4, 3, 1, Hero.skillNames[skillIdx].length(), 28, 2, 6, 2, 8 };
            this.segmentColors = new int[] { 16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215 };
            sb.append("&\u4e60\u5f97\u7ec8\u7ed3\u6280\uff1a{");
            sb.append(Hero.skillNames[skillIdx]);
            sb.append("}");
            sb.append("\uff08\u9700\u88c5\u5907\u6b64\u6cd5\u5b9d\u624d\u80fd\u4f7f\u7528\uff09\uff0c\u540c\u65f6\u5f00\u542f\u65b0\u6280\u80fd\u3002&\u654c\u4eba\u5934\u4e0a\u51fa\u73b0{3\u952e}\u63d0\u793a\u65f6\uff0c\u6309\u4e0b{3\u952e}\u53ef\u4ee5\u53d1\u51fa\u7ec8\u7ed3\u6280\u3002");
            this.textChars = sb.toString().toCharArray();
        }
    }

    /**
     * Same layout as buildSkillText, but the extra skill lines are always added; ids other than
     * 142, 153 and 164 use Hero.skillNames[0].
     */
    private void buildWeaponText(final ItemEntry item) {
        int skillIdx = 0;
        switch (item.id) {
            case 142: {
                skillIdx = 14;
                break;
            }
            case 153: {
                skillIdx = 15;
                break;
            }
            case 164: {
                skillIdx = 16;
                break;
            }
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("\u83b7\u5f97\u65b0\u795e\u5668\u2014\u2014{");
        sb.append(item.title);
        sb.append("}");
        this.segmentLengths = new int[] { 2, 3, 2, item.title.length, 3, 3, 1, Hero.skillNames[skillIdx].length(), 22, 5, 8, 5, 4 };
        this.segmentColors = new int[] { 16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215 };
        sb.append("&\u4e60\u5f97\u5fc5\u6740\u6280\uff1a{");
        sb.append(Hero.skillNames[skillIdx]);
        sb.append("}");
        sb.append("\uff08\u9700\u88c5\u5907\u6b64\u795e\u5668\u624d\u80fd\u4f7f\u7528\uff09\uff0c\u540c\u65f6\u5f00\u542f\u65b0\u6280\u80fd\u3002&\u6309{7\u952e}\u5207\u6362\u795e\u5668\uff0c\u795e\u529b\u503c\u6ee1\u540e\u6309{9\u952e}\u4f7f\u7528\u5fc5\u6740\u6280\u3002");
        this.textChars = sb.toString().toCharArray();
    }

    /**
     * Opens a two-option confirmation with the first option highlighted; the choice reaches the
     * callback through handleConfirmKey.
     */
    public final void showConfirm(final char[] chars) {
        this.mode = STATE_CONFIRM;
        this.yesSelected = true;
        this.initText(chars, 16777215);
    }

    /**
     * Opens a selectable list. lengths holds one char count per row and is modified in place by
     * layoutList, so each entry must be a plain count below 65536 when passed. The box is centred
     * once here: contentWidth 100 and contentHeight 42 give originX (240-100-22)>>1 = 59 and
     * originY (320-42-14)>>1 = 132.
     */
    public final void showList(final char[] chars, final char[] title, final int[] lengths) {
        this.cursorIndex = 0;
        this.titleText = title;
        this.layoutList(chars, lengths);
        this.revealing = true;
        this.revealStep = 5;
        this.originX = 240 - this.contentWidth - 22 >> 1;
        this.originY = 320 - this.contentHeight - 14 >> 1;
    }

    /**
     * Sizes the list as the widest of the title and its rows, with one 14-pixel row for the title
     * plus one per item. titleText must already be set, which showList does before calling this. A
     * 5-char row measuring 60 px becomes 5 | 60 << 16 = 3932165, which renderList splits back with
     * >> 16 and & 0xFFFF.
     */
    private void layoutList(final char[] chars, final int[] lengths) {
        this.mode = STATE_LIST;
        this.textChars = chars;
        this.segmentLengths = lengths;
        this.contentWidth = this.font.measureTextRange(this.titleText, 0, this.titleText.length);
        this.contentHeight = 14;
        int offset = 0;
        for (int i = 0, len = lengths.length; i < len; ++i) {
            final int count = lengths[i];
            final int w;
            if ((w = this.font.measureTextRange(chars, offset, count)) > this.contentWidth) {
                this.contentWidth = w;
            }
            this.contentHeight += 14;
            offset += count;
            // low 16 bits keep the char count, high bits the pixel width
            lengths[i] |= w << 16;
        }
    }

    /**
     * Draws only a strip of height revealStep, centred vertically in the full box, then grows it
     * by 20 px. Once it reaches h the animation ends and revealStep resets to 5. For h 56 the
     * strips are 5, 25 and 45 px, so the full box and text appear on the fourth render.
     */
    private final void drawFrameReveal(final Graphics g, final int x, final int y, final int w, final int h) {
        if (this.revealing) {
            drawFrame(g, x, y + (h - this.revealStep >> 1), w, this.revealStep);
            this.revealStep += 20;
            if (this.revealStep >= h) {
                this.revealStep = 5;
                this.revealing = false;
            }
        }
    }

    /**
     * Centres the text on the 240x320 screen with 13-pixel side margins and 7-pixel top and bottom
     * margins; contentWidth 214 gives cx 13 and a box spanning x 0 to 240. The whole box is
     * shifted up by scrollY. The text is drawn by the font's coloured-text routine, not by
     * drawTextLines.
     */
    private void renderText(final Graphics g) {
        ++this.frameCount;
        final int cx = 240 - this.contentWidth >> 1;
        final int cy = 320 - this.contentHeight >> 1;
        final int bx = cx - 13;
        final int by = cy - 7;
        final int bw = this.contentWidth + 26;
        final int bh = this.contentHeight + 14;
        if (this.revealing) {
            this.drawFrameReveal(g, bx, by - this.scrollY, bw, bh);
            return;
        }
        drawFrame(g, bx, by - this.scrollY, bw, bh);
        this.font.drawColoredText(g, this.textChars, this.contentWidth, cx, cy + 2 - this.scrollY, 4208452, 16267311, 16775912);
    }

    /**
     * Reserves two extra 14-pixel rows, plus 2 px, below the text for the options, and centres
     * everything vertically with that height included. The selected option's row gets a 13285457
     * background, and each option glyph is centred horizontally on the screen.
     */
    private void renderConfirm(final Graphics g) {
        final int cx = 240 - this.contentWidth >> 1;
        final int cy = 320 - this.contentHeight - 28 >> 1;
        final int bx = cx - 11;
        final int by = cy - 7;
        final int bw = this.contentWidth + 22;
        final int bh = this.contentHeight + 14 + 28 + 2;
        if (this.revealing) {
            this.drawFrameReveal(g, bx, by, bw, bh);
            return;
        }
        drawFrame(g, bx, by, bw, bh);
        this.drawTextLines(g, cx, cy);
        g.setColor(4208452);
        final int y = cy + this.contentHeight;
        final int highlightW = this.contentWidth + 16;
        if (this.yesSelected) {
            g.setColor(13285457);
            g.fillRect(bx + 3, y, highlightW, 14);
            g.setColor(4208452);
        }
        final int w = this.font.getCharAdvance('\u662f');
        this.font.drawChar(g, '\u662f', 240 - w >> 1, y + 1);
        final int noY = y + 14;
        if (!this.yesSelected) {
            g.setColor(13285457);
            g.fillRect(bx + 3, noY, highlightW, 14);
            g.setColor(4208452);
        }
        final int noWidth = this.font.getCharAdvance('\u5426');
        this.font.drawChar(g, '\u5426', 240 - noWidth >> 1, noY + 1);
    }

    /**
     * Draws the title centred on x 120, then each row centred within the content width, using the
     * widths packed by layoutList. The selected row's bar extends a quarter of the spare width
     * past its text on each side: contentWidth 100 and width 60 give an offset of 20 from tx,
     * padding 10 and an 80-pixel bar.
     */
    private void renderList(final Graphics g) {
        final int tx = this.originX + 11;
        int y = this.originY + 7;
        final int bw = this.contentWidth + 22;
        final int bh = this.contentHeight + 14;
        if (this.revealing) {
            this.drawFrameReveal(g, this.originX, this.originY, bw, bh);
            return;
        }
        drawFrame(g, this.originX, this.originY, bw, bh);
        int textOffset = 0;
        g.setColor(4208709);
        this.font.drawTextAt(g, this.titleText, 120 - (this.contentWidth >> 1), y);
        y += 14;
        for (int len = this.segmentLengths.length, i = 0; i < len; ++i, y += 14) {
            final int packed = this.segmentLengths[i];
            final int width = packed >> 16;
            final int segCount = packed & 0xFFFF;
            final int offset = tx + (this.contentWidth - width >> 1);
            if (i == this.cursorIndex) {
                final int padding;
                g.setColor(6576290);
                g.fillRect(offset - (padding = this.contentWidth - width >> 2), y - 1, width + (padding << 1), 14);
                g.setColor(7594741);
            }
            else {
                g.setColor(4208709);
            }
            this.font.drawText(g, this.textChars, textOffset, segCount, offset, y);
            textOffset += segCount;
        }
    }

    /**
     * Word-wraps and draws the text glyph by glyph with an outline. At the start of each line it
     * looks ahead to count how many chars fit in contentWidth, stopping at a '&' once the line has
     * content and skipping a leading one; that count decides when y moves down 14 px. Colour runs
     * advance by counting every char, '&' included.
     */
    private void drawTextLines(final Graphics g, final int left, final int top) {
        int y = top;
        // Nothing is drawn once close() has cleared the arrays.
        if (this.segmentLengths == null || this.textChars == null || this.segmentColors == null) {
            return;
        }
        int color = 16267311;
        if (this.segmentColors[0] == 16777215) {
            color = 4208452;
        }
        final int shadow = 16775912;
        int segmentIndex = 0;
        int segmentLength = this.segmentLengths[0];
        int segmentUsed = 0;
        int charsPerLine = 0;
        int charsOnLine = 0;
        int x = 0;
        for (int textLen = this.textChars.length, i = 0; i < textLen; ++i) {
            if (charsOnLine >= charsPerLine) {
                int lineWidth = 0;
                charsPerLine = 0;
                for (int j = i; j < textLen; ++j) {
                    final char ch;
                    if ((ch = this.textChars[j]) == '&') {
                        if (charsPerLine != 0) {
                            break;
                        }
                    }
                    else {
                        final int w;
                        if (lineWidth + (w = this.font.getCharAdvance(ch)) > this.contentWidth) {
                            break;
                        }
                        lineWidth += w;
                        ++charsPerLine;
                    }
                }
                if (alignLeft) {
                    x = left;
                }
                else {
                    x = 240 - lineWidth >> 1;
                }
                charsOnLine = 0;
            }
            if (segmentUsed >= segmentLength) {
                segmentLength = this.segmentLengths[++segmentIndex];
                segmentUsed = 0;
                if (this.segmentColors[segmentIndex] == 16777215) {
                    color = 4208452;
                }
                else {
                    color = 16267311;
                }
            }
            final char ch = this.textChars[i];
            ++segmentUsed;
            // A '&' still uses up a place in its run, but it is neither drawn nor counted on the
            // line.
            if (ch == '&') {
                continue;
            }
            this.font.drawCharOutlined(g, ch, x, y, color, shadow);
            x += this.font.getCharAdvance(ch);
            ++charsOnLine;
            // The line ends once it holds the looked-ahead number of glyphs, so the row advances
            // right after its last glyph.
            if (charsOnLine >= charsPerLine) {
                y += 14;
            }
        }
    }

    /**
     * Draws three nested outlines and an inner fill, then decorates the corners with
     * GameState.screen.crownImageSmall. It is static, so other code can draw the same frame.
     */
    public static void drawFrame(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(0);
        g.drawRect(x, y, w, h);
        g.setColor(9395514);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(2103569);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(13289396);
        g.fillRect(x + 3, y + 3, w - 5, h - 5);
        final Image img = GameState.screen.crownImageSmall;
        final int imgW = img.getWidth();
        final int imgH = img.getHeight();
        // Boxes shorter than twice the ornament height, such as the early reveal strips, get no
        // corner images; with a 16-pixel image the box must be at least 32 px high.
        if (h < imgH << 1) {
            return;
        }
        // Anchor 36 is Graphics.BOTTOM | LEFT, which places this copy at the bottom-left corner;
        // the three calls below target (x, y), (x + w, y) and (x + w, y + h).
        g.drawImage(img, x, y + h, 36);
        GameUtil.drawImageRegion(g, img, 0, 0, imgW, imgH, 5, x, y, 20);
        GameUtil.drawImageRegion(g, img, 0, 0, imgW, imgH, 3, x + w, y, 24);
        GameUtil.drawImageRegion(g, img, 0, 0, imgW, imgH, 2, x + w, y + h, 40);
    }

    /**
     * Confirm keys close the list and report cursorIndex to the callback's route. Unlike close(),
     * this path does not check awaitedDigit or tutorialPending. -1/50 and -2/56 move the cursor by
     * one and stop at either end rather than wrapping.
     */
    private final void handleListKey(final int key) {
        switch (key) {
            case -5:
            case 53: {
                this.mode = 0;
                this.textChars = null;
                this.segmentLengths = null;
                this.segmentColors = null;
                if (this.callback == null) {
                    return;
                }
                final ScriptRunner route;
                if ((route = this.callback.getRoute()) != null) {
                    route.handleResult(this.cursorIndex, 0, null);
                    return;
                }
                break;
            }
            case -1:
            case 50: {
                if (this.cursorIndex > 0) {
                    --this.cursorIndex;
                    break;
                }
                break;
            }
            case -2:
            case 56: {
                if (this.cursorIndex < this.segmentLengths.length - 1) {
                    ++this.cursorIndex;
                    break;
                }
                break;
            }
        }
    }

    /**
     * A confirm key closes the text only after the reveal and more than five rendered frames. When
     * a digit is awaited, close() returns without effect, and only the matching digit key, such as
     * 53 for digit 5, clears the dialog and reports result 0 to the callback's route.
     */
    private final void handleTextKey(final int key) {
        if (!this.revealing && this.frameCount > 5 && (key == -5 || key == 53)) {
            this.close();
        }
        if (this.awaitedDigit >= 0 && key - 48 == this.awaitedDigit) {
            this.awaitedDigit = -1;
            this.mode = 0;
            this.textChars = null;
            this.segmentLengths = null;
            this.segmentColors = null;
            if (this.callback == null) {
                return;
            }
            final ScriptRunner route;
            if ((route = this.callback.getRoute()) != null) {
                route.handleResult(0, 0, null);
                return;
            }
        }
    }

    /**
     * A pending tutorial takes priority: the tutorial is started, the screen state is reset and
     * the mode cleared, while the text and callback are left alone. Otherwise nothing happens
     * while a digit is awaited. In all other cases the text is released, the mode cleared and the
     * callback's route given result 0, except for confirmations, whose result handleConfirmKey
     * reports.
     */
    public final void close() {
        if (GameState.screen.tutorialPending) {
            GameState.screen.tutorialPending = false;
            GameState.screen.skillTutorialActive = true;
            GameState.screen.startTutorial();
            GameState.screen.paused = false;
            GameState.screen.screenState = 3;
            GameState.screen.stateTimer = 0;
            GameState.screen.input.clearAll();
            GameState.screen.contentFocused = true;
            GameState.screen.offsetX = 0;
            GameState.screen.offsetY = 0;
            GameState.setVariable("\u6280\u80fd\u6559\u5b66", 1);
            GameState.screen.initState();
            this.mode = 0;
            return;
        }
        if (this.awaitedDigit >= 0) {
            return;
        }
        this.textChars = null;
        this.segmentLengths = null;
        this.segmentColors = null;
        // The mode is saved before it is cleared so the confirmation case can still be recognised.
        final int prevMode = this.mode;
        this.mode = 0;
        if (prevMode == STATE_CONFIRM) {
            return;
        }
        if (this.callback == null) {
            return;
        }
        final ScriptRunner route;
        if ((route = this.callback.getRoute()) != null) {
            route.handleResult(0, 0, null);
        }
    }

    /**
     * Any of the four up/down codes toggles between the two options. A confirm key closes the
     * dialog first, so mode is already 0 when the callback runs; it then calls onStart for the
     * first option or onFinish for the second.
     */
    private final void handleConfirmKey(final int key) {
        switch (key) {
            case -2:
            case -1:
            case 50:
            case 56: {
                this.yesSelected = !this.yesSelected;
                break;
            }
            case -5:
            case 53: {
                this.close();
                if (this.callback != null) {
                    if (this.yesSelected) {
                        this.callback.onStart();
                        return;
                    }
                    this.callback.onFinish();
                }
            }
        }
    }

    /**
     * Draws the volume label, then five bars 13 px apart starting at x 70, each 3 px taller than
     * the last, with bottoms on y 160. Bars numbered up to musicPlayer.volume are filled: volume 3
     * fills the 10, 13 and 16-pixel bars, 0 fills none, and values above 5 fill all five.
     */
    public final void renderVolume(final Graphics g, final int color) {
        g.setColor(color);
        this.font.drawTextAt(g, this.volumeLabel, 40, 149);
        int barX = 70;
        final int level = this.musicPlayer.volume;
        for (int barH = 10, i = 1; i <= 5; ++i) {
            g.setColor(16777215);
            g.drawRect(barX, 160 - barH, 10, barH);
            if (i <= level) {
                g.setColor(4208452);
                g.fillRect(barX + 1, 160 - barH + 1, 8, barH - 2);
            }
            barH += 3;
            barX += 13;
        }
    }
}
