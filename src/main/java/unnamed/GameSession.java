package unnamed;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameSession extends BaseScreen implements Runnable, InputHandler {
    private Image screenImage;
    private Sprite auxSprite;
    public boolean active;
    public KeyInput input;
    public int counter;
    public boolean changed;
    public int[] itemIds;
    public boolean bufferFilled;
    public boolean paused;
    public FontRenderer fontRenderer;
    public MenuPanel menuPanel;
    public ImageBank imageBank;
    public StringTable stringTable;
    public DialogBox dialogBox;
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public boolean comboReady;
    public Image skillIcon2;
    public int[] comboKeys = null;
    public boolean comboTriggered;
    public int flashFrame;
    public int shakeFrame;
    public int expStep;
    public short[] cellType;
    public char[][] cellNames;
    public short[] cellX;
    public short[] cellY;
    public int cellWidth;
    public int cellHeight;
    public short[] edgeFrom;
    public short[] edgeTo;
    public byte[] edgeStyle;
    public char[] infoChars;
    public char[] flavorChars;
    public Image currentMarker;
    public Image heroImageSmall;
    public int heroX;
    public int cursorX;
    public int cursorY;
    public int heroDirection;
    public int heroSpeed;
    public int menuIndex;
    public Sprite actionSprite;
    public int baseLevel;
    public int detailLevel;
    public int dialogChoice;
    public boolean flagY;
    public boolean confirmOpen;
    public Item currentSkillInfo;
    public Item nextSkillInfo;
    public final short[] menuIdsA;
    public final short[] menuIdsB;
    public final short[] detailLevels;
    public char[] prefixChars;
    public boolean confirmingUpgrade;
    public char[] targetLabel;
    public boolean canUpgrade;
    public char[] nameEntryChars;
    public char[] costText;
    public Sprite footerPanel;
    public boolean isFooterShown;
    public int detailTick;
    public char[] descText;
    public char[] footerChars2;
    public int actionCount;
    public int blinkPhase;
    public boolean hasEnhanceStone;
    public int learnPhase;
    public int boxStage;
    public int boxFrame;
    public Image backdropImage2;
    public Image arrowImage;
    public Image coinImage;
    public Image slotFrame;
    public Image clockImage;
    public Image bellImage;
    public Image flagImage;
    public Image swordImage;
    public Image shieldImage;
    public Image bowImage;
    public Image tipImage;
    public boolean redrawNeeded;
    public int screenState;
    public char[] captionBottom;
    public char[] extraChars6;
    public char[] extraChars7;
    public char[] extraChars8;
    public char[] armorPrefix;
    public Image skillIcon1;
    public int hintMax;

    private final void drawMenu(Graphics graphics) {
        int iconH = clockImage.getHeight();
        int slotW = clockImage.getWidth();
        int slotH = bellImage.getWidth();
        int innerH = bellImage.getHeight();
        int dy = iconH - innerH;
        Hero player = GameState.player;
        Item weapon = player.getItem((short) 9);
        Item equip0 = player.equipped[0];
        int cursorHintX = 0;
        int cursorHintY = 0;

        int equipY = 40;
        int equipX = 3;
        graphics.drawImage(clockImage, equipX, equipY, 0);
        if (redrawNeeded && !confirmingUpgrade && !confirmOpen && baseLevel == 0) {
            graphics.drawImage(swordImage, equipX, equipY, 0);
            cursorHintX = equipX + 15;
            cursorHintY = equipY + 15;
        } else if (dialogChoice == 0 && !flagY) {
            graphics.setColor(15971594);
            graphics.drawRect(equipX - 1, equipY - 1,
                             clockImage.getWidth() + 1,
                             clockImage.getHeight() + 1);
        }
        if (weapon != null) {
            weapon.template.draw(graphics, equipX + 5, equipY + 6);
            if (weapon == equip0) {
                graphics.drawImage(tipImage, equipX + 3, equipY + 3, 0);
            }
        } else {
            graphics.drawImage(shieldImage, equipX + 8, equipY - 2, 0);
        }
        equipX += slotW + 2;
        equipY += dy;
        for (int slot = 0; slot < 8; slot++) {
            graphics.drawImage(bellImage, equipX, equipY, 0);
            Item item = player.getItem(menuIdsA[slot]);
            if (redrawNeeded && !confirmingUpgrade && !confirmOpen
                && baseLevel == slot + 1) {
                graphics.drawImage(swordImage, equipX - 3, equipY - 4, 0);
                cursorHintX = equipX + 15;
                cursorHintY = equipY + 15;
            } else if (slot + 1 == dialogChoice && !flagY) {
                graphics.setColor(15971594);
                graphics.drawRect(equipX - 1, equipY - 1,
                                 bellImage.getWidth() + 1,
                                 bellImage.getHeight() + 1);
            }
            if (item != null) {
                item.template.draw(graphics, equipX + 3, equipY + 3);
                if (item == equip0) {
                    graphics.drawImage(tipImage, equipX, equipY, 0);
                }
            }
            equipX += slotH + 3;
        }
        equipX = 3;
        equipY += innerH + 4;
        graphics.drawImage(clockImage, equipX, equipY, 0);
        weapon = player.getItem((short) 16);
        Item armor = player.equipped[1];
        if (redrawNeeded && !confirmingUpgrade && confirmOpen && baseLevel == 0) {
            graphics.drawImage(swordImage, equipX, equipY, 0);
            cursorHintX = equipX + 15;
            cursorHintY = equipY + 15;
        } else if (dialogChoice == 0 && flagY) {
            graphics.setColor(15971594);
            graphics.drawRect(equipX - 1, equipY - 1,
                             clockImage.getWidth() + 1,
                             clockImage.getHeight() + 1);
        }
        if (weapon != null) {
            weapon.template.draw(graphics, equipX + 5, equipY + 6);
            if (weapon == armor) {
                graphics.drawImage(tipImage, equipX + 3, equipY + 3, 0);
            }
        } else {
            graphics.drawImage(bowImage, equipX + 2, equipY + 1, 0);
        }
        equipX += slotW + 2;
        equipY += dy;
        for (int slot = 0; slot < 6; slot++) {
            graphics.drawImage(flagImage, equipX, equipY, 0);
            Item item = player.getItem(menuIdsB[slot]);
            if (redrawNeeded && !confirmingUpgrade && confirmOpen
                && baseLevel == slot + 1) {
                graphics.drawImage(swordImage, equipX - 3, equipY - 4, 0);
                cursorHintX = equipX + 15;
                cursorHintY = equipY + 15;
            } else if (dialogChoice == slot + 1 && flagY) {
                graphics.setColor(15971594);
                graphics.drawRect(equipX - 1, equipY - 1,
                                 bellImage.getWidth() + 1,
                                 bellImage.getHeight() + 1);
            }
            if (item != null) {
                item.template.draw(graphics, equipX + 3, equipY + 3);
                if (item == armor) {
                    graphics.drawImage(tipImage, equipX, equipY, 0);
                }
            }
            equipX += slotH + 3;
        }
        graphics.setColor(3817031);
        graphics.drawLine(0, 104, 240, 104);
        int slotOffset = 3;
        int row = 107;
        int slotStride = 42;
        int slotCount = detailLevels.length;
        for (int i = 0; i < slotCount; i++) {
            graphics.drawImage(coinImage, slotOffset, row, 0);
            if (redrawNeeded && confirmingUpgrade && detailLevel == i) {
                graphics.drawImage(swordImage, slotOffset - 3, row - 3, 0);
                cursorHintX = slotOffset + 15;
                cursorHintY = row + 15;
            }
            Item stored = player.getItem(detailLevels[i]);
            ItemEntry info = GameState.getItem(detailLevels[i]);

            info.draw(graphics, slotOffset + 4, row + 3);
            if (stored != null) {
                drawNumberRight(graphics, stored.serial, skillIcon2, 5,
                                    slotOffset + slotFrame.getWidth() - 3,
                                    row + slotFrame.getHeight() - 2);
            } else {
                // No stored item: draw placeholder icon
                graphics.drawImage(skillIcon1, slotOffset + 4, row + 3, 0);
            }
            slotOffset += slotStride;
        }
        actionSprite.draw(graphics, 0, 0);

        if (nextSkillInfo != null) {
            graphics.setColor(16777215 & 16578529);

            fontRenderer.drawTextAt(graphics,
                                    nextSkillInfo.template.name,
                               7, 198);

            if (currentSkillInfo != null) {
                fontRenderer.drawTextAt(graphics, targetLabel, 166, 198);
            }
        }

        // Detail panel frame
        drawFrame(graphics, 7, 216, 225, 76);

        if (currentSkillInfo != null) {
            graphics.setColor(10378966);
            fontRenderer.drawTextAt(graphics, currentSkillInfo.template.name, 10, 220);

            graphics.setColor(16777215 & 3728129);
            fontRenderer.drawTextAt(graphics, nameEntryChars, 10,
                               20 + 214);

            graphics.setColor(16777215 & 16578529);
            fontRenderer.drawChar(graphics, 'L', 77, 220);
            fontRenderer.drawChar(graphics, 'v', 82, 220);
            fontRenderer.drawChar(graphics, '.', 87, 220);
            fontRenderer.drawNumber(graphics, currentSkillInfo.grade, 90, 220);
            // Stat labels and values
            int statY = 249;
            int pairX = 12;
            int valX = 47;

            fontRenderer.drawTextAt(graphics, extraChars8, pairX,
                               statY);
            fontRenderer.drawNumber(graphics, currentSkillInfo.deltaK, valX, statY);
            fontRenderer.drawTextAt(graphics, armorPrefix, pairX + 125,
                               statY);
            fontRenderer.drawNumber(graphics, currentSkillInfo.deltaL, valX + 125,
                               statY);
            statY = 264;
            fontRenderer.drawTextAt(graphics, extraChars6, pairX,
                               statY);
            fontRenderer.drawNumber(graphics, currentSkillInfo.deltaM, valX, statY);
            fontRenderer.drawTextAt(graphics, extraChars7, pairX + 125,
                               statY);
            fontRenderer.drawNumber(graphics, currentSkillInfo.deltaO, valX + 125,
                               statY);

            // Upgrade column header
            graphics.setColor(15037954);
            fontRenderer.drawTextAt(graphics,
                                    footerChars2,
                               pairX + 125, 220);

            // Animated upgrade marker and bonus text
            if (canUpgrade && nextSkillInfo != null) {
                int upgX = 105;
                int upgY = 226;
                footerPanel.baseX = upgX;
                footerPanel.baseY = upgY;
                footerPanel.draw(graphics, 0, 0);
                int textX = upgX + 6;
                int textY = upgY - 6;
                int br = 0;
                switch (detailTick) {
                    case 0:
                        actionCount = 16719946;
                        break;
                    case 2:
                        actionCount = 16580384;
                        break;
                    case 4:
                        actionCount = 65280;
                        break;
                    case 6:
                        actionCount = 16580384;
                        break;
                    default:
                        break;
                }
                graphics.setColor(actionCount);
                int len = descText.length;
                for (int i = 0; i < len; i++) {
                    char c = descText[i];
                    if (c == '.' || c == '+') {
                        fontRenderer.drawChar(graphics, c, textX, textY);
                        // 仅为点号保留较小的间距
                        if (c == '.') textX += 4; else textX += 6;
                    } else if (c == ' ') {
                        br++;
                        int numBr = 0;
                        if (br > 1 && i < len - 1) {
                            numBr = descText[i + 1] != ' ' ? 1 : 0;
                        }

                        switch (br) {
                            case 1:
                                textX = 202;
                                break;
                            case 2:
                                textX = 82;
                                textY = 249;
                                break;
                            case 3:
                                textX = 200;
                                textY = 249;
                                break;
                            case 4:
                                textX = 82;
                                textY = 264;
                                break;
                            case 5:
                                textX = 200;
                                textY = 264;
                                break;
                        }

                        if (numBr != 0) {
                            footerPanel.baseX = textX - 10;
                            footerPanel.baseY = textY + 6;
                            footerPanel.draw(graphics, 0, 0);
                            graphics.setColor(actionCount);
                        }
                    } else {
                        fontRenderer.drawChar(graphics, c, textX, textY);
                        textX += 6;
                    }
                }
                graphics.setColor(3728129);
                fontRenderer.drawTextAt(graphics,
                                        costText,
                                   pairX, 278);
            }

        }

        if (redrawNeeded) {
            graphics.drawImage(arrowImage, cursorHintX, cursorHintY, 0);
        }
        if (hasEnhanceStone) {
            drawCaptionText(graphics, prefixChars, null);
        } else {
            drawCaptionText(graphics, prefixChars, captionBottom);
        }
        if (hasEnhanceStone) {
            switch (learnPhase) {
                case 3:
                case 4:
                    graphics.setColor(16711680);
                    graphics.drawRect(blinkPhase,
                                     104 + blinkPhase,
                                     240 - (blinkPhase << 1) - 1,
                                     32 - (blinkPhase << 1));
                    graphics.drawRect(blinkPhase + 1,
                                     104 + blinkPhase + 1,
                                     240 - (blinkPhase << 1) - 3,
                                     32 - (blinkPhase << 1) - 2);
                    int topMost = 212;
                    graphics.drawRect(blinkPhase,
                                     (topMost + blinkPhase) + 0,
                                     240 - (blinkPhase << 1) - 1,
                                     87 - (blinkPhase << 1));
                    graphics.drawRect(blinkPhase + 1,
                                     (topMost + blinkPhase) + 1,
                                     240 - (blinkPhase << 1) - 3,
                                     87 - (blinkPhase << 1) - 2);
                    if (++blinkPhase > 3) {
                        blinkPhase = 0;
                    }
            }
        }
    }

    private final void updateMode() {
        if (GameState.dropTableB != null) {
            GameState.dropTableB.start();
            if (GameState.dropTableB.isComplete()) {
                loadItemList();
                refreshDescription();
                GameState.dropTableB = null;
            }
        }

        switch (screenState) {
            case 2:
                updateStrengthen();
                break;

            case 5:
                scrollMap();
                return;
        }
    }

    private final void updateStrengthen() {
        if (isFooterShown) {
            detailTick++;
            if (detailTick >= 8) {
                detailTick = 0;
            }
        }
        if (canUpgrade && nextSkillInfo != null) {
            if (footerPanel.isLastFrame()) {
                footerPanel.reset();
            } else {
                footerPanel.advanceFrame();
            }
        }
        Hero player = GameState.player;
        if (!actionSprite.isLastFrame()) {
            actionSprite.advanceFrame();
            return;
        }
        if (actionSprite.animId == 1) {
            actionSprite.animId = 0;
            actionSprite.reset();
            int[] nextStats = nextSkillInfo.computeStats(0);
            Item currentSkill = player.equipped[currentSkillInfo.getType() - 1];
            if (currentSkill == currentSkillInfo) {
                currentSkillInfo.revertStats();
            }
            currentSkillInfo.grade++;
            currentSkillInfo.deltaK += nextStats[0];
            currentSkillInfo.deltaL += nextStats[1];
            currentSkillInfo.deltaM += nextStats[5];
            currentSkillInfo.deltaO += nextStats[6];
            if (currentSkill == currentSkillInfo) {
                currentSkillInfo.applyStatDeltas();
                player.recalcStats();
            }
            nextSkillInfo.serial--;
            if (nextSkillInfo.serial == 0) {
                player.removeOne(nextSkillInfo.getId());
                nextSkillInfo = null;
            }
            loadLevelInfo(dialogChoice);
            refreshDetail();
            char[] msg = "\u606d\u559c\u5f3a\u5316\u6210\u529f".toCharArray();
            dialogBox.show(msg);
            learnPhase = 7;
            GameState.addVariable("\u5f3a\u5316\u88c5\u5907", 1);
            return;
        }

        if (actionSprite.animId == 2) {
            char[] msg = "\u592a\u9057\u61be\u4e86&\u5f3a\u5316\u5931\u8d25\u4e86".toCharArray();
            dialogBox.show(msg);
            player.removeOne(nextSkillInfo.getId());
            loadLevelInfo(dialogChoice);
            refreshDetail();
            actionSprite.animId = 0;
            actionSprite.reset();
            return;
        }
        actionSprite.reset();
    }

    private final void loadMinimap() {
        currentMarker = imageBank.getImage((short) 238);
        heroImageSmall = imageBank.getImage((short) 236);
        infoChars = stringTable.getChars((short) 74);
        flavorChars = stringTable.getChars((short) 158);
        try {
            DataInputStream dis = DrawUtil.openDataStream("/minimap");
            cellWidth = dis.readByte();
            cellHeight = dis.readByte();
            int cellCount = dis.readShort();
            cellType = new short[cellCount];
            cellX = new short[cellCount];
            cellY = new short[cellCount];
            cellNames = new char[cellCount][];
            for (int i = 0; i < cellCount; i++) {
                cellType[i] = dis.readShort();
                short x = dis.readShort();
                short y = dis.readShort();
                cellNames[i] = dis.readUTF().toCharArray();
                cellX[i] = x;
                cellY[i] = y;
                if (heroDirection < x) {
                    heroDirection = x;
                }
                if (heroSpeed < y) {
                    heroSpeed = y;
                }
            }
            heroDirection += 20;
            heroSpeed += 20;
            short edgeCount = dis.readShort();
            edgeFrom = new short[edgeCount];
            edgeTo = new short[edgeCount];
            edgeStyle = new byte[edgeCount];
            for (int e = 0; e < edgeCount; e++) {
                edgeFrom[e] = dis.readShort();
                edgeTo[e] = dis.readShort();
                edgeStyle[e] = dis.readByte();
            }
            try {
                dis.close();
            } catch (Exception e) {
            }
        } catch (Exception ex) {
            // Missing or malformed minimap data is ignored
        }
    }

    public final void setOverlay(boolean on, int intensity, int color) {
        bufferFilled = on;
        if (on) {
            int alpha = 255 - (intensity * 255 / 100);
            itemIds = new int[19200];
            int len = itemIds.length;
            for (int i = 0; i < len; i++) {
                itemIds[i] = (alpha << 24) | color;
            }
        } else {
            itemIds = null;
        }
    }

    private void drawOverlay(Graphics graphics) {
        if (!bufferFilled) {
            return;
        }
        graphics.setClip(0, 34 + backdropImage2.getHeight(), 240,
            320
            - (34 + backdropImage2.getHeight()) * 2);
        DrawUtil.drawRGBPixels(graphics, itemIds, 0, 120, 0, 0, 120, 160, true);
        DrawUtil.drawRGBPixels(graphics, itemIds, 0, 120, 0, 160, 120, 160,
            true);
        DrawUtil.drawRGBPixels(graphics, itemIds, 0, 120, 120, 0, 120, 160,
            true);
        DrawUtil.drawRGBPixels(graphics, itemIds, 0, 120, 120, 160, 120, 160,
            true);
        graphics.setClip(0, 0, 240, 320);
    }

    private final void drawMinimap(Graphics graphics) {
        graphics.setClip(0, 35, 240, 250);
        graphics.setColor(6900314);

        int edgeCount = edgeFrom.length;
        for (int e = 0; e < edgeCount; e++) {
            short from = edgeFrom[e];
            short to = edgeTo[e];
            int startX = cellX[from] - cursorX;
            int startY = cellY[from] - cursorY + 35;
            int endX = cellX[to] - cursorX;
            int endY = cellY[to] - cursorY + 35;
            switch (edgeStyle[e]) {
                case 0:
                    graphics.drawLine(startX, startY, endX, endY);
                    break;
                case 1:
                    if (startY >= endY) {
                        graphics.drawLine(startX, startY, startX, endY);
                        graphics.drawLine(startX, endY, endX, endY);
                    } else {
                        graphics.drawLine(startX, startY, endX, startY);
                        graphics.drawLine(endX, startY, endX, endY);
                    }
                    break;
                case 2:
                    if (startY < endY) {
                        graphics.drawLine(startX, startY, startX, endY);
                        graphics.drawLine(startX, endY, endX, endY);
                    } else {
                        graphics.drawLine(startX, startY, endX, startY);
                        graphics.drawLine(endX, startY, endX, endY);
                    }

            }
        }
        int side = cellWidth + 15;
        int len = cellHeight;
        int leftMargin = side >> 1;
        int topMargin = len >> 1;
        Image boxColor = null;
        int typeId = 0;
        int sx = 0;
        int sy = 0;
        int bx = 0;
        int by = 0;
        int bw = 0;
        int bh = 0;
        char[] label = null;
        int focusType = GameState.inventory.selectedId;
        int cellCount = cellType.length;
        for (int i = 0; i < cellCount; i++) {
            typeId = cellType[i];
            sx = cellX[i] - leftMargin;
            sy = cellY[i] - topMargin;
            bx = sx - cursorX;
            by = sy - cursorY;
            boxColor = null;
            if (bx + side < 0 || by + len < 0 || bx > 240 || by > 320) {
                continue;
            }
            if (typeId == focusType) {
                boxColor = currentMarker;
                graphics.setColor(16771441);
            } else {
                graphics.setColor(0xFFFFFF & 3090741);
            }
            bx = bx + 0;
            by = by + 35 + 0;
            bw = side + 0;
            bh = len + 0;
            graphics.fillRect(bx, by, bw, bh);
            graphics.setColor(0xFFFFFF & 6900314);
            graphics.drawRect(bx, by, bw, bh);
            graphics.setColor(0xFFFFFF & 14428435);
            label = cellNames[i];
            int labelLen = label.length;
            if (labelLen < 3) {
                int textW = fontRenderer.measureText(label);
                fontRenderer.drawTextAt(graphics, cellNames[i], bx +
                                   (side - textW >> 1), by + 14);
            } else {
                int textW = fontRenderer.measureTextRange(label, 0, 3);
                fontRenderer.drawText(graphics, label, 0, 3, bx +
                                    (side - textW >> 1), by + 2);
                textW = fontRenderer.measureTextRange(label, 3, labelLen - 3);
                fontRenderer.drawText(graphics, label, 3, labelLen - 3,
                                    bx + (side - textW >> 1), by +
                                    16);
            }
            if (boxColor != null && typeId == heroX) {
                graphics.drawImage(heroImageSmall, bx + 30, by + 8, 0);
                graphics.drawImage(boxColor, bx + 20, by + 14, 0);
            } else {
                if (boxColor == null && typeId == heroX) {
                    boxColor = heroImageSmall;
                }
                if (boxColor != null) {
                    graphics.drawImage(boxColor, bx + 30, by + 14, 0);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(15850876);
        graphics.drawLine(0, 287, 240, 287);
        graphics.setColor(16689227);
        graphics.drawImage(currentMarker, 5, 288, 0);
        fontRenderer.drawTextAt(graphics, infoChars, 25, 290);
        graphics.drawImage(heroImageSmall, 108, 288, 0);
        fontRenderer.drawTextAt(graphics, flavorChars,
                           125, 290);

        if (!redrawNeeded) {
            drawCaptions(graphics, true, true);
        } else {
            drawCaptions(graphics, false, true);
        }

    }

    private final void scrollMap() {
        if (input.isKeyHeld(10)) {
            cursorX -= 5;
            if (cursorX < 0) {
                cursorX = 0;
            }
        }
        if (input.isKeyHeld(12) && heroDirection > 240) {
            cursorX += 5;
            if (cursorX > heroDirection - 240) {
                cursorX = heroDirection - 240;
            }
        }
        if (input.isKeyHeld(11)) {
            cursorY -= 5;
            if (cursorY < 0) {
                cursorY = 0;
            }
        }
        if (input.isKeyHeld(13) && heroSpeed > 320) {
            cursorY += 5;
            if (cursorY > heroSpeed - 320
                + 70) {
                cursorY = heroSpeed - 320
                    + 70;
            }
        }
    }

    private final void drawTicker(Graphics graphics) {
        Hero player = GameState.player;
        TileMap map = player.mapManager;
        map.drawTile(graphics, 1, flashFrame, 52, 217, player);
        int groupSize = map.getGroupSize(1);
        // Ticks the current animation frame lasts
        int ticksPerFrame = map.getFrameType(1, flashFrame);
        shakeFrame++;
        if (shakeFrame >= ticksPerFrame) {
            shakeFrame = 0;
            ++flashFrame;
            if (flashFrame >= groupSize) {
                flashFrame = 0;
            }
        }
    }

    private void checkCombo() {
        if (GameState.screen.flag) {
            return;
        }
        if (comboKeys[1] != 0 && comboKeys[2] != 0) {
            comboReady = true;
            comboTriggered = true;
            return;
        }
    }

}
