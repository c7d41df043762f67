package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file is one section of a larger screen class. It covers drawing the stats, skill and
// upgrade panels and the key handling for those menus.
public final class GameSession extends BaseScreen implements Runnable, InputHandler {
    private Sprite flameSprite;
    private Sprite bladeSprite;
    private Sprite barSprite;
    public boolean active;
    private Sprite bubbleSprite;
    private boolean pendingRefresh;
    public int tabIndex;
    public boolean paused;
    private Sprite confirmDialog;
    public int[] categoryItems = ProgressData.getInstance().getSortedIds(categoryIndex);
    public boolean enabled = true;
    public int tickCount;
    public int[] leftSlotIds;
    public int[] altSkillIds;
    public char[] camera2;
    public char[] descriptionChars2;
    public char[] costChars;
    public boolean busy;
    public boolean hasDiscount;
    public int tutorialStep;
    public int tutorialTick;
    public Controller controller;
    public TextRenderer fontRenderer;
    public boolean ready;
    public int selection;
    public int selectedId = -1;
    public Scene scene;
    public int frameCounter = 0;
    public int delayCounter = 0;
    public int stepCounter = 0;
    public TextLoader stringTable;
    public Dialog dialogBox;
    public int layoutMode;
    public Sprite backSprite;
    public int updateCount;
    public Image iconImage;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    public int selectedSlot;
    public Sprite actionSprite;
    public int baseLevel;
    public int detailLevel;
    public int dialogChoice;
    public boolean flagY;
    public boolean confirmOpen;
    public final int[] bonusChances;
    public Item currentSkillInfo;
    public Item nextSkillInfo;
    public final short[] menuIdsA;
    public final short[] menuIdsB;
    public final short[] detailLevels;
    public boolean confirmingUpgrade;
    public char[] chanceText;
    public boolean canUpgrade;
    public char[] costText;
    public boolean isFooterShown;
    public int detailTick;
    public char[] descText;
    public char[] footerChars2;
    public static boolean flagAg;
    public boolean hasEnhanceStone;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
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
    public Sprite dialogBox2;
    public Image coinImage;
    public Image slotFrame;
    public Image barCapLeft;
    public Image barCapRight;
    public Image barFill;
    public Image bagImage;
    public Image barIconB;
    public boolean redrawNeeded;
    public int screenState;
    public final int[] levelIndexes;
    public char[] captionTop;
    public char[] captionBottom;
    public char[] labelFirst;
    public char[] labelSecond;
    public char[] labelThird;
    public char[] labelFourth;
    public char[] labelFifth;
    public int[] menuEntries;
    public int menuCursor;
    public int pendingStep;
    public boolean busy2;
    public char[] detailChars1;
    public int detailLine;
    public char[] detailChars2;
    public int detailLines;
    public int scrollHeight;
    public char[] extraChars1;
    public char[] extraChars2;
    public char[] extraChars3;
    public char[] extraChars4;
    public char[] extraChars5;
    public char[] extraChars6;
    public char[] extraChars9;
    public char[] extraChars7;
    public char[] extraChars8;
    public int pageIndex;
    public int currentIndex;
    public boolean confirmNeeded;
    public int menuStep;
    public int baseOffset;

    private final void drawStatsPanel(Graphics g) {
		g.setColor(0x373B44);
		g.drawRect(8, 48, 86, 85);
		g.setColor(0x000000);
		g.fillRect(9, 49, 84, 83);
		this.backSprite.draw(g, -50, -132);
		g.drawImage(this.borderImage, 8, 47, 0);
		g.drawImage(this.cornerImage, 6, 133 - this.cornerImage.getHeight() + 5, 0);
		g.setColor(0xFDF7DF);
		this.fontRenderer.drawTextAt(g, this.extraChars3, 108, 46);
		this.fontRenderer.drawTextAt(g, this.extraChars4, 108, 71);
		this.fontRenderer.drawTextAt(g, this.extraChars5, 108, 101);
		this.fontRenderer.drawTextAt(g, this.extraChars6, 108, 120);
		this.fontRenderer.drawTextAt(g, this.extraChars8, 168, 120);
		this.fontRenderer.drawTextAt(g, this.extraChars7, 108, 135);
		this.fontRenderer.drawTextAt(g, this.extraChars9, 168, 135);
		Hero hero = GameState.player;
		g.setColor(0x38E404);
		this.fontRenderer.drawTextAt(g, hero.hitRate, 143, 120);
		this.fontRenderer.drawTextAt(g, hero.attack, 203, 120);
		this.fontRenderer.drawTextAt(g, hero.defense, 143, 135);
		this.fontRenderer.drawTextAt(g, hero.dodgeRate, 203, 135);
		this.drawFrame(g, 102, 97, 132, 55);
		g.setColor(0x3B364A);
		g.fillRect(108, 114, 119, 4);
		g.setColor(0x00C7CE);
		g.fillRect(108, 114, hero.exp * 119 / hero.expToNext, 4);
		this.dialogBox2.baseX = 52;
		this.dialogBox2.baseY = 140;
		this.dialogBox2.draw(g, 0, 0);
		this.dialogBox2.update();
		g.setColor(0xFFFEF9);
		this.fontRenderer.drawTextAt(g, this.extraChars2, 6, 139);
		g.setColor(0xFBF7DE);
		this.fontRenderer.drawTextAt(g, this.extraChars1, 52, 139);
		int slotH = this.coinImage.getHeight();
		int slotY = 163;
		Item[] equipped = hero.equipped;

		for (int i = 0; i < 4; ++i) {
			g.drawImage(this.coinImage, 104, slotY, 0);
			g.setColor(0x393E44);
			int boxX = 104 + this.coinImage.getWidth() + 2;
			g.drawRect(boxX, slotY, 103, slotH);
			Item item = equipped[i];
			if (item != null) {
				item.template.draw(g, 107, slotY + 4);
				g.setColor(0xFDF7DF);
				this.fontRenderer.drawTextAt(g, item.template.name, boxX + 3, slotY + 6);
			}

			slotY += slotH + 2;
		}

		this.drawSlots(g, 3, 253);
		this.drawProgressBar(g, 100, 60, this.bagImage, hero.life, hero.maxLife, 1100, true);
		this.drawProgressBar(g, 100, 82, this.barIconB, hero.qi, hero.maxQi, 1200, true);
		this.drawTicker(g);
		this.paintFooter(g);
		this.drawCaptions(g, false, true);
	}

    private final void drawSlots(Graphics g, int x, int y) {
		g.drawImage(this.slotFrame, x, y, 0);
		int secondX = x + 17;
		g.drawImage(this.slotFrame, x + this.slotFrame.getWidth() + 1, y, 0);
		g.setColor(0xD2FFEA);
		Hero hero = GameState.player;

		if (hero.lifePotion != null) {
			hero.lifePotion.template.draw(g, x + 2, y + 2);
			this.drawNumberRight(g, hero.lifePotion.serial, iconImage, 5, x + this.slotFrame.getWidth() - 12, y + this.slotFrame.getHeight() - 8);
		}

		if (hero.qiPotion != null) {
			hero.qiPotion.template.draw(g, secondX + 2, y + 2);
			this.drawNumberRight(g, hero.qiPotion.serial, iconImage, 5, secondX + this.slotFrame.getWidth() - 12, y + this.slotFrame.getHeight() - 8);
		}
	}

    private void drawScrollBarProgress(Graphics g, int x, int y, int startValue, int maxValue, int scale, int endValue) {
		int fillW = this.barFill.getWidth();
		int totalW = fillW * maxValue / scale;
		if (totalW < 30) {
			totalW = 30;
		}

		int startW = startValue * totalW / maxValue;
		int endW = endValue * totalW / maxValue;
		int clipW = endW - startW;
		if (clipW >= totalW) {
			clipW = totalW;
		}

		int startX = x + this.barCapLeft.getWidth() - 4;
		g.setColor(0xFFFFFF);
		if (startW < 0) {
			startW = 0;
		}

		g.fillRect(startX + startW, y + 3, clipW, 4);
	}

    private final int drawProgressBar(Graphics g, int x, int y, Image iconImage, int value, int maxValue, int scale, boolean drawRight) {
		int fillW = this.barFill.getWidth();
		int totalW = fillW * maxValue / scale;
		if (totalW < 30) {
			totalW = 30;
		}

		int valW = value * totalW / maxValue;
		int startX = x + this.barCapLeft.getWidth() - 4;
		if (!drawRight) {
			startX = x + this.barCapRight.getWidth() - 2;
		}

		DrawUtil.drawImageClipped(g, this.barFill, startX, y + 2, 0, 0, totalW, this.barFill.getHeight());
		g.setColor(0x5A4528);
		g.drawLine(startX, y + 1, startX + totalW, y + 1);
		g.setColor(0x000000);
		g.drawLine(startX, y + 2, startX + totalW, y + 2);
		g.drawLine(startX, y + 7, startX + totalW, y + 7);
		g.setColor(0xF5D26A);
		g.drawLine(startX, y + 8, startX + totalW, y + 8);
		DrawUtil.drawImageClipped(g, iconImage, startX, y + 3, 0, 0, valW, iconImage.getHeight());
		if (drawRight) {
			g.drawImage(this.barCapRight, startX + totalW - 3, y, 0);
			g.drawImage(this.barCapLeft, x, y, 0);
		} else {
			DrawUtil.drawImageRegion(g, this.barCapRight, 0, 0, this.barCapRight.getWidth(), this.barCapRight.getHeight(), 2, x, y, 0);
			DrawUtil.drawImageRegion(g, this.barCapLeft, 0, 0, this.barCapLeft.getWidth(), this.barCapLeft.getHeight(), 2, startX + totalW - 3, y, 0);
		}

		return startX + totalW;
	}

    private final void drawFrame(Graphics g, int x, int y, int drawW, int drawH) {
		int h = this.buttonImage.getHeight();
		int w = this.buttonImage.getWidth();
		int rightX = x + drawW + 3 - w;
		g.setColor(0x3A3E41);
		g.drawRect(x, y, drawW, drawH);
		y = y + drawH - h + 2;
		g.drawImage(this.buttonImage, x - 2, y, 0);
		DrawUtil.drawImageRegion(g, this.buttonImage, 0, 0, w, h, 2, rightX, y, 0);
	}

    private final void drawByState(Graphics g) {
		switch (this.pendingStep) {
			case 0: {
				this.drawOptionList(g);
				break;
			}
			case 3: {
				this.dialogBox.renderStats(g, 0xFFFFFF);
				this.drawCaptions(g, false, true);
				return;
			}
			case 4: {
				this.drawScrollText(g);
				return;
			}
		}

		this.drawHint(g);
	}

    private void drawHint(Graphics g) {
		if (!this.busy2) {
			return;
		}

		Dialog.drawFrame(g, 70, 160, 100, 22);
		g.setColor(0x403744);
		this.fontRenderer.drawTextCentered(g, this.detailChars1, 0, this.detailChars1.length - 3 + this.detailLine, 120, 164);
		++this.detailLine;
		if (this.detailLine >= 4) {
			this.detailLine = 0;
		}

	}

    private final void drawScrollText(Graphics g) {
		g.setClip(20, 60, 196, 210);
		g.setColor(0xFFFFFF);
		this.scrollHeight = this.fontRenderer.drawWrappedText(g, this.detailChars2, 20, 60 - this.detailLines, 196);
		g.setClip(0, 0, 240, 320);
		this.drawScrollBar(g, 226, 60, 210, this.detailLines, this.scrollHeight - 28);
		this.drawCaptions(g, false, true);
	}

    private final void drawOptionList(Graphics g) {
		int y = 78;
		int btnH = this.buttonImage.getHeight();
		int btnW = this.buttonImage.getWidth();
		int rightX = 183 - btnW;
		int count = this.menuEntries.length;

		for (int i = 0; i < count; ++i) {
			g.setColor(0x3A3E41);
			g.drawRect(60, y, 120, 28);
			int by = y + 28 - btnH + 2;
			g.drawImage(this.buttonImage, 58, by, 0);
			DrawUtil.drawImageRegion(g, this.buttonImage, 0, 0, btnW, btnH, 2, rightX, by, 0);
			if (i == this.menuCursor && this.redrawNeeded) {
				g.setColor(0xFFFFFF);
				g.drawRect(65, y + 5, 110, 18);
				g.drawImage(this.arrowImage, 168, y + 16, 0);
			}

			g.setColor(0xF2EAC5);
			char[] label = this.optionLabel(this.menuEntries[i]);
			int textW = this.fontRenderer.measureText(label);
			this.fontRenderer.drawTextAt(g, label, 240 - textW >> 1, y + 9);
			y += 37;
		}

		this.drawCaptions(g, true, true);
	}

    private final char[] optionLabel(int id) {
		switch (id) {
			case 0:
				return this.labelFirst;
			case 1:
				return this.labelSecond;
			case 2:
				return this.labelThird;
			case 3:
				return this.labelFourth;
			case 4:
				return this.labelFifth;
			default:
				return null;
		}
	}

    private final void drawTabs(Graphics g) {
		this.drawTabRow(g, this.levelIndexes, this.screenState);
	}

    private final void drawTabRow(Graphics g, int[] items, int selected) {
		DrawUtil.fillBackground(g, 0);
		g.drawImage(this.backdropImage2, 0, 0, 0);
		g.drawImage(this.hudIconB, 11, 34, 0);
		g.drawImage(this.hudIconB, 11, 34 + this.hudIconB.getHeight(), 0);
		g.drawImage(this.footerImage, 0, 320 - this.footerImage.getHeight(), 0);
		int xPos = this.menuStep;
		int hudOffset = items[0] * this.hudCol;
		int mapOffset = items[0] * this.hudCount;
		int mapW = this.hudIconF.getWidth();
		int tabW = this.frameTopImage.getWidth();
		int selX = 0;
		int selW = 0;

		for (int i : items) {
			if (i == selected) {
				g.drawImage(this.frameBottomImage, xPos, 12, 0);
				selX = xPos;
				DrawUtil.drawImageClipped(g, this.hudIconF, xPos + 9, 19, 0, mapOffset, mapW, this.hudCount);
				selW = xPos;
				xPos += this.frameBottomImage.getWidth();
			} else {
				g.drawImage(this.frameTopImage, xPos, 15, 0);
				DrawUtil.drawImageClipped(g, this.hudIconE, xPos + 2, 17, 0, hudOffset, mapW, this.hudCol);
				xPos += tabW;
			}

			hudOffset += this.hudCol;
			mapOffset += this.hudCount;
		}

		if (!this.redrawNeeded) {
			g.drawImage(this.arrowImage, selW + 32, 27, 0);
		}

		g.setColor(0xF1DD7C);
		g.drawLine(0, 34, selX, 34);
		g.drawLine(selX + this.frameBottomImage.getWidth(), 34, 240, 34);
	}

    private final void drawCaptions(Graphics g, boolean top, boolean bottom) {
		char[] topText = null;
		if (top) {
			topText = this.captionTop;
		}

		char[] botText = null;
		if (bottom) {
			botText = this.captionBottom;
		}

		this.drawCaptionText(g, topText, botText);
	}

    private final void drawCaptionText(Graphics g, char[] top, char[] bot) {
		if (top != null) {
			g.drawImage(this.hudIconA, 0, 320, 36);
			this.fontRenderer.drawTextOutlined(g, top, 13, 305, 15919813, 0);
		}

		if (bot != null) {
			DrawUtil.drawImageRegion(g, this.hudIconA, 0, 0, this.hudIconA.getWidth(), this.hudIconA.getHeight(), 2, 240, 320, 40);
			this.fontRenderer.drawTextOutlined(g, bot, 202, 305, 15919813, 0);
		}
	}

    private final void handleKey3(int key) {
		if (!this.redrawNeeded) {
			this.handleScrollKey(key);
		} else {
			if (GameState.dropTableB != null) {
				if (!GameState.dropTableB.onTick()) {
					return;
				}
			}

			this.dispatchUpgradeKey(key);
		}
	}

    private final void dispatchUpgradeKey(int key) {
		switch (this.screenState) {
			case 0:
				return;
			case 1:
				this.handleEquipNavKey(key);
				return;
			case 2:
				this.handleUpgradeKey(key);
				return;
			case 3:
				this.handleStepKey2(key);
				return;
			case 4:
				this.handleListNavKey(key);
				return;
			case 5:
				this.handleBackKey3(key);
				return;
			case 6:
				this.handleKeyAction(key);
				return;
			case 7:
				this.handleKey(key);
				return;
			default:
				break;
		}

	}

    private final void handleUpgradeKey(int key) {
		if (this.actionSprite.animId != 0) {
			return;
		} else {
			switch (key) {
				case -7:
					if (this.confirmingUpgrade) {
						this.confirmingUpgrade = false;
						this.refreshUpgrade();
					} else {
						this.redrawNeeded = false;
						this.nextSkillInfo = null;
						this.detailLevel = 0;
						this.descText = null;
						this.currentSkillInfo = null;
						this.dialogChoice = -1;
						this.baseLevel = 0;
						this.confirmOpen = false;
					}

					return;
				case -6:
				case -5:
				case 53:
					if (!this.confirmingUpgrade) {
						this.dialogChoice = this.baseLevel;
						this.flagY = this.confirmOpen;
						if (this.currentSkillInfo == null) {
							char[] message = this.stringTable.getChars((short) 148);
							this.dialogBox.show(message);
							return;
						}

						this.confirmingUpgrade = true;
						this.refreshDetail();
						return;
					} else if (!this.canUpgrade) {
						this.dialogBox.show("\u5df2\u7ecf\u5347\u5230\u6ee1\u7ea7\uff0c\u65e0\u6cd5\u518d\u5347\u7ea7\u4e86");
						return;
					} else if (this.nextSkillInfo == null) {
						char[] message = this.stringTable.getChars((short) 150);
						this.dialogBox.show(message);
						return;
					} else {
						int cost = (this.currentSkillInfo.grade - 1) * 200;
						if (this.currentSkillInfo.grade >= 8) {
							cost = 1500;
						}

						Hero hero;
						if ((hero = GameState.player).gold < cost) {
							this.showInsufficientGold();
							return;
						} else {
							boolean success = true;
							GameState.addVariable("\u4f7f\u7528\u5f3a\u5316\u77f3", 1);
							if (this.detailLevel != 0) {
								int chance = this.bonusChances[this.currentSkillInfo.grade - 1];
								int roll = GameState.randomRange(1, 100);
								if (roll <= chance) {
									success = true;
								} else {
									success = false;
								}
							}

							if (success) {
								this.actionSprite.animId = 1;
								if (!this.hasEnhanceStone) {
									flagAg = true;
								}
							} else {
								this.actionSprite.animId = 2;
							}

							this.actionSprite.reset();
							hero.gold -= cost;
							return;
						}
					}
				case -4:
				case 54:
					if (this.confirmingUpgrade) {
						if (this.detailLevel < this.detailLevels.length - 1) {
							 ++this.detailLevel;
							this.refreshDetail();
						}

						return;
					} else if (this.confirmOpen) {
						if (this.baseLevel < this.menuIdsB.length) {
							 ++this.baseLevel;
							this.refreshUpgrade();
						}

						return;
					} else {
						if (this.baseLevel < this.menuIdsA.length) {
							 ++this.baseLevel;
							this.refreshUpgrade();
						}

						return;
					}
				case -3:
				case 52:
					if (this.confirmingUpgrade) {
						if (this.detailLevel > 0) {
							 --this.detailLevel;
							this.refreshDetail();
						}

						return;
					} else {
						if (this.baseLevel > 0) {
							 --this.baseLevel;
							this.refreshUpgrade();
						}

						return;
					}
				case -2:
				case 56:
					if (this.confirmingUpgrade) {
						return;
					} else if (this.confirmOpen) {
						return;
					} else {
						this.confirmOpen = true;
						if (this.baseLevel > this.menuIdsB.length) {
							this.baseLevel = this.menuIdsB.length;
						}

						this.refreshUpgrade();
						return;
					}
				case -1:
				case 50:
					if (!this.confirmOpen && !this.confirmingUpgrade) {
						this.redrawNeeded = false;
					} else if (this.confirmingUpgrade) {
						return;
					} else if (this.confirmOpen) {
						this.confirmOpen = false;
						this.refreshUpgrade();
					}

					return;
				default:
					break;
			}

		}
	}

    private final void refreshUpgrade() {
		this.loadLevelInfo(this.baseLevel);
		if (this.currentSkillInfo != null) {
			this.refreshDetail();
		}

	}

    private final void loadLevelInfo(int index) {
		Hero hero = GameState.player;
		short itemId;
		if (this.confirmOpen) {
			if (index == 0) {
				itemId = 16;
			} else {
				itemId = this.menuIdsB[index - 1];
			}
		} else if (index == 0) {
			itemId = 9;
		} else {
			itemId = this.menuIdsA[index - 1];
		}

		this.currentSkillInfo = hero.getItem(itemId);
		if (this.currentSkillInfo == null) {
			return;
		} else {
			this.canUpgrade = this.currentSkillInfo.canUse();
			StringBuffer buffer = new StringBuffer();
			int[] stats = this.currentSkillInfo.computeStats(this.currentSkillInfo.grade);
			if (this.currentSkillInfo.getType() == 1) {
				buffer.append(this.extraChars7);
				buffer.append(stats[0]);
			} else {
				buffer.append(this.extraChars8);
				buffer.append(stats[1]);
			}

			this.footerChars2 = buffer.toString().toCharArray();
		}
	}

    private final void refreshDetail() {
		this.nextSkillInfo = GameState.player.getItem(this.detailLevels[this.detailLevel]);
		if (this.nextSkillInfo == null) {
			return;
		} else if (!this.canUpgrade) {
			return;
		} else {
			StringBuffer buffer = new StringBuffer();
			this.stringTable.appendChars((short) 41, buffer);
			int chance = 100;
			if (this.detailLevel != 0) {
				chance = this.bonusChances[this.currentSkillInfo.grade - 1];
			}

			buffer.append(chance);
			buffer.append('%');
			this.chanceText = buffer.toString().toCharArray();
			StringBuffer infoBuffer = new StringBuffer();
			infoBuffer.append("Lv.");
			infoBuffer.append(this.currentSkillInfo.grade + 1);
			infoBuffer.append(' ');
			infoBuffer.append('+');
			int[] current = this.currentSkillInfo.computeStats(this.currentSkillInfo.grade);
			int[] next = this.currentSkillInfo.computeStats(this.currentSkillInfo.grade + 1);
			if (this.currentSkillInfo.getType() == 1) {
				infoBuffer.append(next[0] - current[0]);
			} else {
				infoBuffer.append(next[1] - current[1]);
			}

			int[] diff = this.nextSkillInfo.computeStats(0);
			infoBuffer.append(' ');
			if (diff[0] > 0) {
				infoBuffer.append(this.currentSkillInfo.deltaK + diff[0]);
			}

			infoBuffer.append(' ');
			if (diff[1] > 0) {
				infoBuffer.append(this.currentSkillInfo.deltaL + diff[1]);
			}

			infoBuffer.append(' ');
			if (diff[5] > 0) {
				infoBuffer.append(this.currentSkillInfo.deltaM + diff[5]);
			}

			infoBuffer.append(' ');
			if (diff[6] > 0) {
				infoBuffer.append(this.currentSkillInfo.deltaO + diff[6]);
			}

			this.descText = infoBuffer.toString().toCharArray();
			this.isFooterShown = true;
			this.detailTick = 0;
			StringBuffer costBuffer = new StringBuffer();
			costBuffer.append("\u5347\u7ea7\u82b1\u8d39\u91d1\u94b1:");
			costBuffer.append((this.currentSkillInfo.grade - 1) * 200);
			this.costText = costBuffer.toString().toCharArray();
		}
	}

    private final void handleBackKey3(int key) {
		switch (key) {
			case -7:
				this.redrawNeeded = false;
				return;
			default:
				break;
		}

	}

    private final void handleStepKey2(int key) {
		if (this.handleTutorialKey(key)) {
			return;
		} else {
			if (this.confirmNeeded) {
				this.handleClearKey(key);
				this.setupSkillTab();
			} else {
				this.handleLearnKey(key);
				GameState.player.recalcStats();
			}

		}
	}

    private boolean handleTutorialKey(int key) {
		if (!this.hasDiscount) {
			return false;
		} else {
			switch (this.tutorialStep) {
				case 1:
					if (key == -5 || key == 53) {
						 ++this.tutorialStep;
						this.tutorialTick = 0;
						this.confirmNeeded = false;
						this.currentIndex = 0;
						this.setupSkillTab();
					}

					return true;
				case 2:
					if (key == -5 || key == 53) {
						 ++this.tutorialStep;
						this.tutorialTick = 0;
						return false;
					}

					return true;
				case 3:
				default:
					return true;
				case 4:
					this.hasDiscount = false;
					GameState.setVariable("\u6280\u80fd\u6559\u5b66", 2);
					GameState.addVariable("\u5b66\u6280\u80fd", 1);
					return true;
			}
		}
	}

    private void setupSkillTab() {
		int[] firstPageLeft = new int[]{0, 1, 3, 2};
		int[] firstPageAlt = new int[]{5};
		int[] secondPageLeft = new int[]{14, 15, 16};
		int[] thirdPageLeft = new int[]{13, 7, 6, 8};
		int[] thirdPageAlt = new int[]{9, 11, 12, 10};
		if (this.pageIndex == 0) {
			this.leftSlotIds = firstPageLeft;
			this.altSkillIds = firstPageAlt;
		}

		if (this.pageIndex == 1) {
			this.leftSlotIds = secondPageLeft;
			this.altSkillIds = null;
		}

		if (this.pageIndex == 2) {
			this.leftSlotIds = thirdPageLeft;
			this.altSkillIds = thirdPageAlt;
		}

		short[] pageTextIds = new short[]{186, 188, 187};
		this.costChars = TextLoader.getInstance().getChars(pageTextIds[this.pageIndex]);
		if (!this.confirmNeeded) {
			StringBuffer buffer = (new StringBuffer(Hero.skillNames[this.leftSlotIds[0]])).append(" ").append(GameState.player.skillLevels[this.leftSlotIds[0]]).append('/').append(GameState.player.skillMaxLevels[this.leftSlotIds[0]]);
			if (GameState.player.skillHint(this.leftSlotIds[0]) == null) {
				buffer.append(" \u9700\u82b1\u8d39:").append(GameState.player.skillCost(this.leftSlotIds[0]));
			}

			this.descriptionChars2 = buffer.toString().toCharArray();
			this.camera2 = GameState.player.skillName(this.leftSlotIds[0]).toCharArray();
		}

	}

    private int currentSkillId() {
		return this.currentIndex < this.leftSlotIds.length && this.currentIndex >= 0 ? this.leftSlotIds[this.currentIndex] : this.altSkillIds[this.currentIndex - this.leftSlotIds.length];
	}

    private void updateDetailText() {
		int skillId = this.currentSkillId();
		StringBuffer buffer = (new StringBuffer(Hero.skillNames[skillId])).append(" ").append(GameState.player.skillLevels[skillId]).append('/').append(GameState.player.skillMaxLevels[skillId]);
		if (GameState.player.skillHint(this.currentSkillId()) == null) {
			buffer.append(" \u9700\u82b1\u8d39:").append(GameState.player.skillCost(this.currentSkillId()));
		}

		this.descriptionChars2 = buffer.toString().toCharArray();
		this.camera2 = GameState.player.skillName(this.currentSkillId()).toCharArray();
	}

}
