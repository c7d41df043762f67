package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GameCanvasBase implements Runnable, Callback {

   public boolean active;
   public int[] eventQueue = new int[100];
   public int tabIndex;
   public boolean paused;
   public boolean active2 = true;
   private char[] charBuffer;
   public TextRenderer fontRenderer;
   public Monster hud;
   public ResourceLoader imageBank;
   public TextLoader stringTable;
   public int gridOffsetX;

   public Effects effects;

   public int cellCols;

   public int attackPower;
   public int defensePower;
   public int progressTick;

   public int luck;
   public int bonusR;

   public int maxExperience;
   public int confirmKey;
   public int comboCount;
   public int comboMax;


   public int listCursor;
   public boolean isDebug;

   public int barCenterY;
   public Image iconImage;
   public int glowFrame;
   public int flashFrame;
   public int expStep;
   public int fadeHeight;

   public Sprite actionSprite;
   public int dialogChoice;
   public final short[] menuIdsA;
   public final short[] menuIdsB;
   public final short[] menuIdsC;
   public final short[] itemIds2;
   public char[] prefixChars;
   public char[] lineChars1;
   public Sprite footerPanel;

   public int actionCount;
   public boolean isEquipStep;
   public int equipStep;
   public int listOffsetX;
   public int blinkPhase;
   public char[] chars1;
   public char[] chars2;
   public char[] chars3;
   public char[] chars4;
   public char[] chars5;
   public char[] learnPromptText;
   public char[] learnStartText;
   public char[] learnMidText;
   public char[] learnEndText;

   public char[] learnFinalText;
   public boolean awaitingAck;
   public int boxStage;

   public boolean equipPending;

   public int countdown;
   public boolean isDebugVisible;
   public int panelY;
   public boolean closingFlag;
   public int boxFrame;
   public Image hudIconA;

   public Image hudIconB;
   public Image backdropImage2;
   public Image footerImage;
   public Image hudIconE;
   public int hudCol;

   public Image hudIconF;
   public int hudCount;
   public Image frameTopImage;
   public Image frameBottomImage;

   public Image arrowImage;
   public Image buttonImage;

   public Image borderImage;
   public Image cornerImage;
   public Image checkOnImage;

   public Image checkOffImage;
   public Image starOnImage;
   public Image starOffImage;
   public Image lockImage;
   public Image cursorImage;

   public Sprite dialogBox2;
   public Image coinImage;
   public Image slotFrame;
   public Image barCapLeft;
   public Image barCapRight;
   public Image barFill;
   public Image barIconB;

   public Image bagImage;
   public Image mapImage;
   public Image compassImage;

   public Image clockImage;
   public Image bellImage;
   public Image flagImage;
   public Image bannerImage;
   public Image swordImage;
   public Image shieldImage;

   public Image bowImage;
   public Image staffImage;
   public Image ringImage;
   public int cellHighlight;
   public Image tipImage;
   public boolean redrawNeeded;
   public int screenState;
   public char[] captionTop;
   public char[] captionBottom;
   public char[] labelFirst;
   public char[] labelSecond;
   public char[] labelThird;
   public char[] labelFourth;
   public char[] labelFifth;
   public char[] detailChars1;
   public char[] detailChars2;
   public char[] extraChars3;
   public char[] extraChars4;
   public char[] extraChars5;
   public char[] extraChars6;
   public char[] extraChars7;
   public char[] extraChars8;
   public char[] armorPrefix;
   public char[] extraChars10;
   public char[] extraChars11;
   public char[] extraChars12;
   public char[] extraChars13;
   public char[] extraChars14;
   public char[] extraChars15;
   public int extraIndex;
   public int actionCode;
   public char[] descBuffer;
   public char[] extraChars17;
   public char[] extraChars18;
   public Item selectedItem;
   public boolean isDescReady;
   public int selectedOffset;
   public Item[] itemList;
   public int listPage;
   public Sprite statusPanel;
   public Sprite detailPanel;
   public char[] skillChars1;
   public char[] skillChars2;
   public char[] skillChars3;
   public char[] skillChars4;
   public char[] skillChars5;
   public char[] skillChars6;
   public Sprite skillPanel;
   public Image skillIcon1;
   public Image skillIcon2;
   public Image skillIcon3;
   public Image skillIcon4;
   public Image skillIcon5;
   public boolean isSkillB;
   public char[] popupChars;
   public int[] popupActions;
   public int hintMax;

   private final void loadImages2() {
      this.hudIconA = this.imageBank.getImage((short) 51);
      this.hudIconB = this.imageBank.getImage((short) 52);
      this.backdropImage2 = this.imageBank.getImage((short) 53);
      this.hudIconE = this.imageBank.getImage((short) 54);
      this.hudCol = this.hudIconE.getHeight() / 10;
      this.frameTopImage = this.imageBank.getImage((short) 55);
      this.footerImage = this.imageBank.getImage((short) 56);
      this.hudIconF = this.imageBank.getImage((short) 57);
      this.hudCount = this.hudIconF.getHeight() / 10;
      this.frameBottomImage = this.imageBank.getImage((short) 58);
      this.arrowImage = this.imageBank.getImage((short) 59);
      this.buttonImage = this.imageBank.getImage((short) 60);
      this.borderImage = this.imageBank.getImage((short) 61);
      this.cornerImage = this.imageBank.getImage((short) 62);
      this.dialogBox2 = new Sprite();
      this.effects.attachSprite((short) 59, this.dialogBox2);
      this.dialogBox2.animId = 0;
      this.dialogBox2.rewind();
      this.coinImage = this.imageBank.getImage((short) 64);
      this.slotFrame = this.imageBank.getImage((short) 65);
      this.barCapLeft = this.imageBank.getImage((short) 66);
      this.barCapRight = this.imageBank.getImage((short) 67);
      this.barFill = this.imageBank.getImage((short) 68);
      this.barIconB = this.imageBank.getImage((short) 69);
      this.bagImage = this.imageBank.getImage((short) 70);
      this.mapImage = this.imageBank.getImage((short) 71);
      this.compassImage = this.imageBank.getImage((short) 72);
      this.clockImage = this.imageBank.getImage((short) 73);
      this.bannerImage = this.imageBank.getImage((short) 74);
      this.bellImage = this.imageBank.getImage((short) 75);
      this.flagImage = this.imageBank.getImage((short) 76);
      this.swordImage = this.imageBank.getImage((short) 77);
      this.bowImage = this.imageBank.getImage((short) 78);
      this.shieldImage = this.imageBank.getImage((short) 79);
      this.staffImage = this.imageBank.getImage((short) 135);
      this.cellHighlight = this.staffImage.getWidth() / Hero.skillNames.length;
      this.ringImage = this.imageBank.getImage((short) 155);
      this.imageBank.getImage((short) 80);
      this.imageBank.getImage((short) 81);
      this.imageBank.getImage((short) 82);
      this.imageBank.getImage((short) 83);
      this.tipImage = this.imageBank.getImage((short) 84);
      this.checkOnImage = this.imageBank.getImage((short) 284);
      this.checkOffImage = this.imageBank.getImage((short) 285);
      this.starOnImage = this.imageBank.getImage((short) 287);
      this.cursorImage = this.imageBank.getImage((short) 289);
      this.starOffImage = this.imageBank.getImage((short) 288);
      this.lockImage = this.imageBank.getImage((short) 283);
      this.skillPanel = new Sprite();
      this.effects.attachSprite((short) 62, this.skillPanel);
      this.skillPanel.animId = 1;
      this.skillPanel.rewind();
      this.statusPanel = new Sprite();
      this.effects.attachSprite((short) 62, this.statusPanel);
      this.statusPanel.animId = 2;
      this.statusPanel.rewind();
      this.detailPanel = new Sprite();
      this.effects.attachSprite((short) 62, this.detailPanel);
      this.detailPanel.animId = 3;
      this.detailPanel.rewind();
      this.skillIcon3 = this.imageBank.getImage((short) 130);
      this.skillIcon1 = this.imageBank.getImage((short) 131);
      this.skillIcon5 = this.imageBank.getImage((short) 153);
      this.skillIcon4 = this.imageBank.getImage((short) 132);
      this.skillIcon2 = this.imageBank.getImage((short) 133);
      this.actionSprite = new Sprite();
      this.effects.attachSprite((short) 54, this.actionSprite);
      this.actionSprite.baseX = 113;
      this.actionSprite.baseY = 188;
      this.footerPanel = new Sprite();
      this.effects.attachSprite((short) 56, this.footerPanel);
      this.footerPanel.rewind();
      this.imageBank.getImage((short) 140);
      this.imageBank.getImage((short) 141);
   }

   private final void loadStrings() {
      this.stringTable = TextLoader.getInstance();
      this.captionTop = this.stringTable.getChars((short) 27);
      this.captionBottom = this.stringTable.getChars((short) 28);
      this.labelFirst = this.stringTable.getChars((short) 61);
      this.labelSecond = this.stringTable.getChars((short) 62);
      this.labelThird = this.stringTable.getChars((short) 63);
      this.labelFourth = this.stringTable.getChars((short) 64);
      this.labelFifth = this.stringTable.getChars((short) 65);
      this.detailChars1 = this.stringTable.getChars((short) 68);
      this.detailChars2 = GameState.dataKey;
      this.extraChars3 = this.stringTable.getChars((short) 133);
      this.extraChars4 = this.stringTable.getChars((short) 134);
      this.extraChars5 = this.stringTable
            .getChars((short) 135);
      this.extraChars6 = this.stringTable.getChars((short) 136);
      this.armorPrefix = this.stringTable
            .getChars((short) 137);
      this.extraChars8 = this.stringTable
            .getChars((short) 138);
      this.extraChars7 = this.stringTable
            .getChars((short) 139);
      this.stringTable.getChars((short) 140);
      this.stringTable.getChars((short) 141);
      this.extraChars10 = this.stringTable
            .getChars((short) 142);
      this.extraChars11 = this.stringTable.getChars((short) 56);
      this.stringTable.getChars((short) 96);
      this.extraChars12 = this.stringTable.getChars((short) 57);
      this.stringTable.getChars((short) 52);
      this.extraChars13 = this.stringTable
            .getChars((short) 157);
      this.extraChars14 = this.stringTable.getChars((short) 83);
      this.extraChars15 = this.stringTable
            .getChars((short) 135);
      this.skillChars2 = this.stringTable.getChars((short) 21);
      this.skillChars3 = this.stringTable.getChars((short) 22);
      this.skillChars4 = this.stringTable.getChars((short) 98);
      this.skillChars6 = this.stringTable.getChars((short) 192);
      this.skillChars5 = this.stringTable.getChars((short) 97);
      this.skillChars1 = this.stringTable.getChars((short) 146);


      this.prefixChars = this.stringTable.getChars((short) 50);
      this.lineChars1 = this.stringTable.getChars((short) 147);

      this.popupActions = new int[6];
      this.loadMinimap();
      this.chars1 = this.stringTable.getChars((short) 160);
      this.chars2 = this.stringTable.getChars((short) 161);
      this.chars3 = this.stringTable.getChars((short) 162);
      this.chars4 = this.stringTable.getChars((short) 165);
      this.chars5 = this.stringTable.getChars((short) 163);
      this.learnPromptText = this.stringTable.getChars((short) 166);
      this.learnStartText = this.stringTable.getChars((short) 167);
      this.learnMidText = this.stringTable.getChars((short) 168);
      this.learnEndText = this.stringTable.getChars((short) 169);
      this.learnFinalText = this.stringTable.getChars((short) 170);
   }


   private final void paintScreen2(Graphics graphics) {
      drawTabs(graphics);
      switch (this.screenState) {
         case 0:
            this.drawStatsPanel(graphics);
            return;

         case 1:
            try {
               this.paintInventory(graphics);
            } catch (Exception e) {
            }

            return;

         case 2:
            this.drawMenu(graphics);
            return;

         case 3:
            this.drawSkillScreen(graphics);
            return;

         case 4:
            this.drawSkillLists(graphics);
            return;

         case 5:
            this.drawMinimap(graphics);
            return;

         case 6:
            this.drawTabs2(graphics);
            break;

         case 7:
            this.drawByState(graphics);
            return;

         default:
            break;
      }
   }

   private final void paintInventory(Graphics graphics) {
      int markerX = 0;
      int markerY = 0;

      int slotX = 33;
      Hero player = GameState.player;
      Item weaponSlot = player.equipped[3];

      for (int i = 0; i < 3; i++) {
         graphics.drawImage(this.compassImage, slotX, 46, 0);

         Item slotItem = player.getItem(this.menuIdsC[i]);
         if ((this.redrawNeeded) && (this.actionCode == 0) && (this.extraIndex == i)) {
            graphics.drawImage(this.swordImage, slotX - 3, 42, 0);
            markerX = slotX + 15;
            markerY = 61;
         }
         if (slotItem != null) {
            slotItem.template.draw(graphics, slotX + 4, 49);
            if (slotItem == weaponSlot) {
               graphics.drawImage(this.tipImage, slotX, 46, 0);
            }
         }
         slotX += this.compassImage.getWidth() + 15;
      }

      int index = 0;
      int bgHeight = this.clockImage.getHeight();
      int bgWidth = this.clockImage.getWidth();
      int cellWidth = this.bellImage.getWidth();
      int cellHeight = this.bellImage.getHeight();
      int rowGap = bgHeight - cellHeight;

      Item potionItem = player.getItem((short) 9);
      Item firstEquip = player.equipped[0];

      int spare1 = 0;
      int spare2 = 0;
      graphics.drawImage(this.clockImage, 3, 73, 0);
      if ((this.redrawNeeded) && (this.actionCode == 1) && (this.extraIndex == 0)) {
         graphics.drawImage(this.swordImage, 3, 73, 0);
         markerX = 18;
         markerY = 88;
      }
      if (potionItem != null) {
         potionItem.template.draw(graphics, 8, 79);
         if (potionItem == firstEquip) {
            graphics.drawImage(this.tipImage, 6, 76, 0);
         }
      } else {
         graphics.drawImage(this.shieldImage, 11, 71, 0);
      }

      int cellX = 3 + (bgWidth + 2);
      int cellY = 73 + rowGap;
      for (int k = 0; k < 8; k++) {
         graphics.drawImage(this.bellImage, cellX, cellY, 0);
         Item cellItem = player.getItem(this.menuIdsA[k]);
         if ((this.redrawNeeded) && (this.actionCode == 1) && (this.extraIndex == k + 1)) {
            graphics.drawImage(this.swordImage, cellX - 3, cellY - 4, 0);
            markerX = cellX + 15;
            markerY = cellY + 15;
         }
         if (cellItem != null) {
            cellItem.template.draw(graphics, cellX + 3, cellY + 3);
            if (cellItem == firstEquip) {
               graphics.drawImage(this.tipImage, cellX, cellY, 0);
            }
         }
         cellX += cellWidth + 3;
      }

      int rowY = cellY + (cellHeight + 4);
      graphics.drawImage(this.clockImage, 3, rowY, 0);
      Item bottomItem = player.getItem((short) 16);
      Item bottomEquip = player.equipped[1];
      if ((this.redrawNeeded) && (this.actionCode == 2) && (this.extraIndex == 0)) {
         graphics.drawImage(this.swordImage, 3, rowY, 0);
         markerX = 18;
         markerY = rowY + 15;
      }
      if (bottomItem != null) {
         bottomItem.template.draw(graphics, 8, rowY + 6);
         if (bottomItem == bottomEquip) {
            graphics.drawImage(this.tipImage, 6, rowY + 3, 0);
         }
      } else {
         graphics.drawImage(this.bowImage, 5, rowY + 1, 0);
      }

      cellX = 3 + (bgWidth + 2);
      cellY = rowY + rowGap;
      for (int k = 0; k < 6; k++) {
         graphics.drawImage(this.flagImage, cellX, cellY, 0);
         Item cellItem = player.getItem(this.menuIdsB[k]);
         if ((this.redrawNeeded) && (this.actionCode == 2) && (this.extraIndex == k + 1)) {
            graphics.drawImage(this.swordImage, cellX - 3, cellY - 4, 0);
            markerX = cellX + 15;
            markerY = cellY + 15;
         }
         if (cellItem != null) {
            cellItem.template.draw(graphics, cellX + 3, cellY + 3);
            if (cellItem == bottomEquip) {
               graphics.drawImage(this.tipImage, cellX, cellY, 0);
            }
         }
         cellX += cellWidth + 3;
      }

      int rowX = 33;
      cellY += cellHeight + 4;
      Item thirdEquip = player.equipped[2];
      cellY += rowGap;
      for (int k = 0; k < 4; k++) {
         graphics.drawImage(this.bannerImage, rowX, cellY, 0);
         Item rowItem = player.getItem(this.itemIds2[k]);
         if ((this.redrawNeeded) && (this.actionCode == 3) && (this.extraIndex == k)) {
            graphics.drawImage(this.swordImage, rowX - 3, cellY - 4, 0);
            markerX = rowX + 15;
            markerY = cellY + 15;
         }
         if (rowItem != null) {
            rowItem.template.draw(graphics, rowX + 3, cellY + 4);
            if (rowItem == thirdEquip) {
               graphics.drawImage(this.tipImage, rowX, cellY, 0);
            }
         }
         rowX += this.compassImage.getWidth() + 15;
      }

      int listIndex = 0;
      int listX = 19;
      Object placeholder = null;
      for (int slot = 0; slot < 9; slot++) {
         Item slotEntry = null;
         if ((this.itemList != null) && (this.itemList.length > this.listPage + slot)) {
            slotEntry = this.itemList[(this.listPage + slot)];
         }
         if ((this.redrawNeeded) && (this.actionCode == 4) && (this.extraIndex == slot)) {
            graphics.setColor(16777215);
            graphics.fillRect(listX - 2, 174, this.slotFrame.getWidth() + 4,
                  this.slotFrame.getHeight() + 4);
            markerX = listX + 10;
            markerY = 186;
         }
         graphics.drawImage(this.slotFrame, listX, 176, 0);
         if (slotEntry != null) {
            slotEntry.template.draw(graphics, listX, 176);
            this.drawNumberRight(graphics, slotEntry.serial, this.iconImage, 5,
                  listX + this.slotFrame.getWidth() - 12, 176 + this.slotFrame.getHeight() - 8);
         }
         listX += this.slotFrame.getWidth() + 5;
      }

      if (this.listPage > 0) {
         this.statusPanel.baseX = 12;
         this.statusPanel.baseY = 189;
         this.statusPanel.draw(graphics, 0, 0);
         this.statusPanel.update();
      }
      if ((this.itemList != null) && (this.listPage + 9 < this.itemList.length)) {
         this.detailPanel.baseX = 229;
         this.detailPanel.baseY = 189;
         this.detailPanel.draw(graphics, 0, 0);
         this.detailPanel.update();
      }
      this.drawFrame(graphics, 4, 203, 229, 89);

      if ((this.redrawNeeded) && (this.isDescReady)) {
         if (this.selectedItem != null) {
            int kind = this.selectedItem.getType();
            graphics.setColor(10640858);
            this.fontRenderer.drawTextAt(graphics, this.selectedItem.template.descChars, 12, 206);
            if ((kind != 4) && (kind != 3)) {
               if ((kind == 1) || (kind == 2)) {
                  graphics.setColor(3728129);
                  this.fontRenderer.drawTextAt(graphics, this.lineChars1, 12, 220);
                  graphics.setColor(15037954);
                  this.fontRenderer.drawTextAt(graphics, this.extraChars17, 137, 206);
                  graphics.setColor(16578529);
                  this.fontRenderer.drawChar(graphics, 'L', 77, 206);
                  this.fontRenderer.drawChar(graphics, 'v', 82, 206);
                  this.fontRenderer.drawChar(graphics, '.', 87, 206);
                  this.fontRenderer.drawChar(graphics, this.selectedItem.grade, 90, 206);
                  this.fontRenderer.drawTextAt(graphics, this.extraChars8, 12, 234);
                  this.fontRenderer.drawTextAt(graphics, this.selectedItem.deltaK, 47, 234);
                  this.fontRenderer.drawTextAt(graphics, this.armorPrefix, 137, 234);
                  this.fontRenderer.drawTextAt(graphics, this.selectedItem.deltaL, 172, 234);
                  this.fontRenderer.drawTextAt(graphics, this.extraChars6, 12, 247);
                  this.fontRenderer.drawTextAt(graphics, this.selectedItem.deltaM, 47, 247);
                  this.fontRenderer.drawTextAt(graphics, this.extraChars7, 137, 247);
                  this.fontRenderer.drawTextAt(graphics, this.selectedItem.deltaO, 172, 247);
                  // Name scrolls horizontally inside a clipped strip
                  graphics.setClip(12, 262, 212, 15);
                  graphics.setColor(15038212);
                  this.fontRenderer.drawTextAt(graphics, this.selectedItem.template.nameChars,
                        12 - this.selectedOffset, 263);
                  graphics.setClip(0, 0, 240, 320);
                  int textWidth = this.fontRenderer.measureText(this.selectedItem.template.nameChars);
                  this.selectedOffset += 3;
                  if (this.selectedOffset >= textWidth) {
                     this.selectedOffset = -10;
                  }
                  this.fontRenderer.drawTextHCentered(graphics, this.descBuffer, 120, 276);
               } else {
                  graphics.setColor(15038212);
                  this.fontRenderer.drawWrappedText(graphics, this.descBuffer, 12, 221, 212);
               }
            } else {
               graphics.setColor(2183399);
               this.fontRenderer.drawTextAt(graphics, this.descBuffer, 149, 206);
               if (kind == 3) {
                  this.fontRenderer.drawTextAt(graphics, this.extraChars18, 72, 206);
               }
               graphics.setColor(15038212);
               this.fontRenderer.drawWrappedText(graphics, this.selectedItem.template.nameChars, 12,
                     221, 212);
               if (kind == 3) {
                  this.fontRenderer.drawTextHCentered(graphics, this.extraChars17, 120, 271);
               }
            }
         } else if ((this.extraIndex == 0) && (this.actionCode > 0) && (this.actionCode < 4)) {
            graphics.setColor(16776960);
            this.fontRenderer.drawWrappedText(graphics, this.descBuffer, 12, 206, 212);
         }
      }

      this.paintFooter(graphics);
      if (this.redrawNeeded) {
         graphics.drawImage(this.arrowImage, markerX, markerY, 0);
         if (this.isSkillB) {
            this.drawTextBox(graphics, this.popupChars, markerX - 6, markerY - 6);
         }
      }
      this.drawCaptionText(graphics, this.captionTop, this.captionBottom);
      if (this.isEquipStep) {
         this.paintSelector(graphics, markerX, markerY);
      }
      if (this.equipPending) {
         this.paintMenu(graphics);
      }
      if (this.awaitingAck) {
         this.paintTutorial(graphics);
      }
      if (this.isDebug) {
         this.paintHelp(graphics);
      }
      if (this.isDebugVisible) {
         this.paintNotice(graphics);
      }
      if (this.closingFlag) {
         this.paintHint(graphics);
      }
   }

   private final void paintTutorial(Graphics graphics) {
      if (this.boxStage != 11) {
         return;
      }
      drawBlinkRect(graphics, 29, 42, 31, 32);
      advanceBlink();
   }


   private final void loadItemList() {
      this.itemList = GameState.player.getUsableItems();
      if (this.itemList == null) {
         this.listPage = 0;
         return;
      }
   }


   private final void paintHelp(Graphics graphics) {
      int spare = 0;
      switch (this.comboCount) {
         case 0:
            drawBlinkRect(graphics, this.comboMax - 2, 72, 32, 32);
            advanceBlink();
            return;
         case 1:
            drawBlinkRect(graphics, 0, 70, 240, 38);
            drawBlinkRect(graphics, 3, 73, 32, 32);
            advanceBlink();
            break;
      }
   }

   private final void paintNotice(Graphics graphics) {
      int spare = 0;
      switch (this.panelY) {
         case 0:
            drawBlinkRect(graphics, this.comboMax, 138, 32, 32);
            advanceBlink();
            break;
      }
   }

   private final void paintMenu(Graphics graphics) {
      switch (this.countdown) {
         case 0:
            drawBlinkRect(graphics, 145, 200, 85, 20);
            advanceBlink();
            return;
         case 1:
         case 2:
            drawBlinkRect(graphics, 70, 200, 70, 20);
            drawBlinkRect(graphics, 70, 266, 100, 20);
            advanceBlink();
            break;
      }
   }

   private final void paintSelector(Graphics graphics, int x, int y) {
      int spare1 = 0;
      int spare2 = 0;
      switch (this.equipStep) {
         case 0:
         case 1:
         case 2:
            graphics.setColor(16711680);
            drawBlinkRect(graphics, 0, 41, 239, 130);
            int boxX = x - 16;
            int boxY = y - 17;
            int boxW = 25;
            int boxH = 25;
            if ((this.actionCode >= 1) && (this.extraIndex == 0)) {
               boxW = 29;
               boxH = 29;
               boxX++;
               boxY += 2;
            }
            drawBlinkRect(graphics, boxX, boxY, boxW, boxH);
            graphics.drawImage(this.arrowImage, x, y, 0);
            advanceBlink();
            return;
         case 11:
            drawBlinkRect(graphics, 26, 39, 115, 37);
            advanceBlink();
            return;
         case 12:
            drawBlinkRect(graphics, 0, 70, 240, 37);
            advanceBlink();
            return;
         case 13:
            drawBlinkRect(graphics, 0, 103, 240, 37);
            advanceBlink();
            return;
         case 14:
            drawBlinkRect(graphics, 0, 136, 240, 37);
            advanceBlink();
            return;
         case 15:
            drawBlinkRect(graphics, 15, 170, 213, 30);
            advanceBlink();
            return;
         case 16:
            drawBlinkRect(graphics, this.listOffsetX - 1, 105, 32, 32);
            advanceBlink();
            return;
         case 17:
            drawBlinkRect(graphics, 0, 104, 240, 38);
            drawBlinkRect(graphics, 2, 107, 32, 32);
            advanceBlink();
            break;
      }
   }

   private final void paintHint(Graphics graphics) {
      if (this.boxFrame != 0) {
         return;
      }
      drawBlinkRect(graphics, 16, 173, 25, 25);
      advanceBlink();
   }


   // Cycles the blink phase through 0..3
   private final void advanceBlink() {
      this.blinkPhase += 1;
      if (this.blinkPhase > 3) {
         this.blinkPhase = 0;
      }
   }

   // Double red outline, inset by the current blink phase
   private final void drawBlinkRect(Graphics graphics, int x, int y, int w, int h) {
      int drawX = x + this.blinkPhase;
      int drawY = y + this.blinkPhase;
      int drawW = w - (this.blinkPhase << 1);
      int drawH = h - (this.blinkPhase << 1);
      graphics.setColor(16711680);
      graphics.drawRect(drawX, drawY, drawW, drawH);
      graphics.drawRect(drawX + 1, drawY + 1, drawW - 2, drawH - 2);
   }


   private final void paintFooter(Graphics graphics) {
      this.paintBanner(graphics, 307);
   }

   private final void paintBanner(Graphics graphics, int y) {
      graphics.setColor(16445858);
      this.fontRenderer.drawTextAt(graphics, GameState.player.playerName, 105, y);
      GameUtil.drawImageClipped(graphics, ItemEntry.icon, 85, y, 0, 64, 16, 16);
   }

   private void paintTextBox(Graphics graphics) {
      int textHeight = this.fontRenderer.measureWrappedHeight(this.extraChars17, 140);
      graphics.setColor(0);
      graphics.fillRect(45, 155, 150, textHeight + TextRenderer.getLineHeight() + 2 + 10);
      StringBuffer buffer = new StringBuffer();
      buffer.append(this.descBuffer);
      graphics.setColor(8750467);
      this.fontRenderer.drawString(graphics, buffer.toString(), 120, 160, 17);
      this.fontRenderer.drawWrappedText(graphics, this.extraChars17, 50,
            160 + TextRenderer.getLineHeight() + 2, 140);
      this.drawFrame(graphics, 45, 155, 150, textHeight + TextRenderer.getLineHeight() + 2 + 10);
   }
}
