package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GameCanvasBase implements Runnable, Callback {
	// region Fields
	public boolean active;
	public boolean paused;
	public int[] categoryItems = ProgressData.getInstance().getSortedIds(this.categoryIndex);
	public int listCursor;
	public int[] leftSlotIds;
	public int[] altSkillIds;
	public char[] camera;
	public char[] descriptionChars2;
	public char[] costChars;
	public char[] subtitleText;
	public boolean dirty;
	public Sprite alphaPanel;
	public boolean hasDiscount;
	public int tutorialStep;
	public int transitionPos;
	public int pageIndex;
	public BitmapFont fontRenderer;
	public TextLoader stringTable;
	public Dialog dialogBox;
	public int barCenterX;
	public int barCenterY;
	public int barWidth;
	public int comboMax;
	public int hintMax;
	public int cameraY;
	public int fadeHeight;
	public int flavorIndex;
	public int blinkPhase;
	public int listOffsetX;
	public int expStep;
	public Image arrowImage;
	public Image buttonImage;
	public Image coinImage;
	public Image mapImage;
	public Image clockImage;
	public Image swordImage;
	public Image staffImage;
	public Image ringImage;
	public int cellHighlight;
	public boolean redrawNeeded;
	public char[] captionRight;
	public char[] extraChars1;
	public char[] heroNameChars;
	public char[] attackPrefix;
	public char[] armorPrefix;
	public char[] captionBottom;
	public boolean canInteract;
	public char[] extraChars11;
	public char[] extraChars12;
	public char[] extraChars13;
	public char[] extraChars14;
	public char[] extraChars15;
	public char[] usageText;
	public char[] extraChars17;
	public boolean isAbilityReady;
	public boolean isAbilityActive;
	public int abilityTimer;
	public int abilityCooldown;
	public int abilityLevel;
	public int abilityMax;
	public int abilityCount;
	public Task[] skillsA;
	public Task[] listItems;
	public boolean isConfirming;
	public boolean isConfirmYes;
	public Task currentEntry;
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
	public int pendingPage;
	public int currentIndex;
	public boolean confirmNeeded;
	public int countdown;
	public int panelY;
	// endregion

	// Vertical scroll bar with an arrow head at each end and a thumb for the current position.
	private static void drawScrollBar(Graphics graphics, int x, int y, int h, int value, int total) {
		int barTop = y + 7 + 2;
		int barHeight = h - 14 - 4;
		int thumbSize = 5;
		int thumbRangeStart = barTop + 1;
		int thumbRangeEnd = barTop + barHeight - 1 - thumbSize;
		int innerX = x + 2 - 1;
		int innerSize = 7 - 2;
		int thumbY = thumbRangeStart + (thumbRangeEnd - thumbRangeStart) * value / (total - 1);
		int upTipX = x + 3;
		int upTipY = y;
		int upLeftX = x + 0;
		int upLeftY = y + 7;
		int upRightX = x + 7;
		int upRightY = y + 7;
		int downTipX = x + 3;
		int downTipY = y + h - 1 - 1;
		int downLeftX = x + 0;
		int downLeftY = y - 7 + h;
		int downRightX = x + 7;
		int downRightY = y - 7 + h;
		graphics.setColor(2969902 + 56576);
		graphics.fillRect(x, barTop, 7, barHeight);
		graphics.drawLine(upTipX, upTipY, upLeftX, upLeftY);
		graphics.drawLine(upTipX, upTipY, upRightX, upRightY);
		graphics.drawLine(upLeftX, upLeftY, upRightX, upRightY);
		graphics.drawLine(downTipX, downTipY, downLeftX, downLeftY);
		graphics.drawLine(downTipX, downTipY, downRightX, downRightY);
		graphics.drawLine(downLeftX, downLeftY, downRightX, downRightY);
		graphics.setColor(0);
		graphics.fillRect(innerX, barTop + 1, innerSize, barHeight - 2);
		graphics.setColor(10792144);
		graphics.fillRect(innerX, thumbY, innerSize, thumbSize);
	}

	private final void drawSkillLists(Graphics graphics) {
		if (this.isConfirming) {
			this.drawSkillDetail(graphics);
			if (this.isConfirmYes) {
				this.paintTextBox(graphics);
			}

		} else {
			this.drawFrame(graphics, 13, 59, 200, 88);
			graphics.setClip(13, 59, 200, 88);
			int rowY = 59;

			for (int index = this.abilityCount; index < this.listItems.length; ++index) {
				Task item = this.listItems[index];
				if (this.redrawNeeded && this.isAbilityReady && index == this.abilityMax) {
					graphics.setColor(255 + 255 * 256 + 255 * 65536);
					graphics.drawRect(13 + 9, rowY + 4 - 3, 200 - 40, 18);
					graphics.drawImage(this.arrowImage, 200 - 40, rowY + 22 - 4 - 2, 0);
				}

				graphics.setColor(15919300);
				if (item.pending || item.isComplete() || item.finished) {
					if (!item.pending && item.isComplete()) {
						graphics.setColor(13534790);
					}

					if (item.pending) {
						graphics.setColor(6345809);
					}

					this.fontRenderer.drawTextAt(graphics, item.title, 13 + 10, rowY + 4 + 1);
				} else {
					graphics.setColor(10230815);
					this.fontRenderer.drawTextAt(graphics, this.skillChars5, 13 + 10, rowY + 4 + 1);
				}

				char[] stateText = this.skillChars2;
				if (!item.pending && !item.isComplete()) {
					stateText = skillChars4;
				}

				if (item.pending && !item.isComplete()) {
					stateText = skillChars3;
				}

				if (item.finished) {
					stateText = skillChars6;
				}

				int pendingWidth = this.fontRenderer.measureText(stateText);
				this.fontRenderer.drawTextAt(graphics, stateText, 204 - pendingWidth - 22, rowY + 4 + 1);
				rowY += 22;
			}

			graphics.setClip(0, 0, 240, 320);
			byte scrollIndex = 0;
			drawScrollBar(graphics, 235 - 35, 65, 78, this.abilityMax, this.listItems.length);
			byte frameIndex = 0;
			this.drawFrame(graphics, 13, 190, 200, 88);
			if (this.skillsA != null) {
				graphics.setClip(13, 190, 200, 88);
				rowY = 190;

				for (int index = this.abilityLevel; index < this.skillsA.length; ++index) {
					Task item = this.skillsA[index];
					if (this.redrawNeeded && this.isAbilityActive && index == this.abilityCooldown) {
						graphics.setColor(255 + 255 * 256 + 255 * 65536);
						graphics.drawRect(13 + 9, rowY + 4 - 3, 200 - 40, 18);
						graphics.drawImage(this.arrowImage, 200 - 40, rowY + 22 - 4 - 2, 0);
					}

					graphics.setColor(15919300);
					if (!item.pending && !item.isComplete() && !item.finished) {
						graphics.setColor(10230815);
						this.fontRenderer.drawTextAt(graphics, this.skillChars5, 13 + 10, rowY + 4 + 1);
					} else {
						if (!item.pending && item.isComplete()) {
							graphics.setColor(13534790);
						}

						if (item.pending) {
							graphics.setColor(6345809);
						}

						this.fontRenderer.drawTextAt(graphics, item.title, 13 + 10, rowY + 4 + 1);
					}

					char[] stateText = this.skillChars2;
					if (!item.isComplete()) {
						stateText = skillChars3;
					}

					if (!item.pending && !item.isComplete()) {
						stateText = skillChars4;
					}

					if (item.finished) {
						stateText = skillChars6;
					}

					int stateWidth = this.fontRenderer.measureText(stateText);
					this.fontRenderer.drawTextAt(graphics, stateText, 204 - stateWidth - 22, rowY + 4 + 1);
					rowY += 22;
				}

				graphics.setClip(0, 0, 240, 320);
				drawScrollBar(graphics, 235 - 35, 193, 78, this.abilityCooldown, this.skillsA.length);
			}

			byte labelIndex = 0;
			graphics.setColor(15031595);
			this.fontRenderer.drawTextAt(graphics, this.extraChars11, 13 + 4, 59 - 15);
			graphics.setColor(15505948);
			this.fontRenderer.drawTextAt(graphics, this.extraChars12, 13 + 4, 190 - 20);
			if (!this.isAbilityReady && !this.isAbilityActive && this.redrawNeeded) {
				if (this.abilityTimer == 0) {
					graphics.drawImage(this.arrowImage, 13 + 34, 59 - 15, 0);
				}

				if (this.abilityTimer == 1) {
					graphics.drawImage(this.arrowImage, 13 + 34, 190 - 20, 0);
				}
			}

			this.drawCaptionText(graphics, this.captionBottom, this.captionRight);
		}
	}

	private final void drawSkillDetail(Graphics graphics) {
		graphics.setColor(10063436);
		graphics.drawRect(14, 59 - 14, 240 - 27, 233 - 69);
		int nameColor = 15505948;
		char[] nameText = this.extraChars12;
		if (this.currentEntry.silent) {
			nameColor = 15031595;
			nameText = this.extraChars11;
		}

		graphics.setColor(nameColor);
		this.fontRenderer.drawTextAt(graphics, nameText, 14 + 14, 99 - 51);
		graphics.setColor(15919300);
		this.fontRenderer.drawTextAt(graphics, this.currentEntry.title, 14 + 46, 100 - 51);
		graphics.setColor(8897984);
		this.fontRenderer.drawTextAt(graphics, this.skillChars1, 14 + 14, 118 - 51);
		graphics.setColor(15919300);
		int descHeight = this.fontRenderer.drawWrappedText(graphics, this.currentEntry.description, 14 + 14, 133 - 51, 240 - 50);
		this.currentEntry.render(graphics, 14 + 14, 133 - 51 + descHeight, 240 - 50);
		graphics.setColor(10063436);
		int rowY = 265 - 33;
		graphics.drawRect(14, 265 - 33, 240 - 27, 283 - 216);
		graphics.setColor(nameColor);
		this.fontRenderer.drawTextAt(graphics, this.extraChars13, 14 + 14, 271 - 51);
		graphics.setColor(15854020);
		int[] rewards = this.currentEntry.rewardEntries;
		this.canInteract = false;
		int rewardCount = rewards.length;

		for (int i = 0; i < rewardCount; ++i) {
			StringBuffer buffer = new StringBuffer();
			// the top byte holds the kind of reward
			switch (rewards[i] >> 24 & 255) {
				case 0:
					buffer.append(this.extraChars14).append(':').append(rewards[i] & '\uffff');
					this.fontRenderer.drawTextAt(graphics, buffer.toString().toCharArray(), 14 + 14, rowY + 6);
					break;
				case 1:
					buffer.append(this.extraChars15).append(rewards[i] & '\uffff');
					this.fontRenderer.drawTextAt(graphics, buffer.toString().toCharArray(), 14 + 14, rowY + 6);
					break;
				case 2:
					this.canInteract = true;
					short id = (short) (rewards[i] >> 16 & 255);
					int count = rewards[i] & 255;
					ItemEntry itemTemplate = GameState.getItem(id);
					this.usageText = itemTemplate.descChars;
					if (itemTemplate.type == 1 || itemTemplate.type == 2) {
						StringBuffer sb;
						(sb = new StringBuffer()).append(itemTemplate.type == 1 ? this.attackPrefix : this.armorPrefix)
								.append(new Item(itemTemplate).computeStats(1)[itemTemplate.type == 1 ? 0 : 1]);
						this.extraChars17 = sb.toString().toCharArray();
					} else {
						this.extraChars17 = itemTemplate.nameChars;
					}

					graphics.drawImage(this.clockImage, 14 + 14, rowY + 6, 0);
					StringBuffer stackBuilder;
					(stackBuilder = new StringBuffer()).append(itemTemplate.descChars).append(" ").append('X').append(count);
					itemTemplate.draw(graphics, 14 + 22, rowY + 12);
					this.fontRenderer.drawTextAt(graphics, stackBuilder.toString().toCharArray(), 14 + 22 + this.clockImage.getWidth(), rowY + 14);
			}

			rowY += BitmapFont.getLineHeight();
		}

		if (this.canInteract && !this.isConfirmYes) {
			this.drawCaptionText(graphics, this.captionBottom, this.captionRight);
		} else {
			this.drawCaptions(graphics, false, true);
		}

	}

	private final void loadSkillLists() {
		this.listItems = MissionManager.getInstance().getActiveTasks();
		this.abilityMax = 0;
		this.abilityCount = 0;
		int count = this.listItems.length;

		for (int i = 0; i < count; ++i) {
			if (this.listItems[i].pending) {
				this.abilityCount = i;
				this.abilityMax = i;
				break;
			}
		}

		this.skillsA = MissionManager.getInstance().getInactiveTasks();
		this.abilityLevel = 0;
		this.abilityCooldown = 0;
		this.isConfirming = false;
		this.isAbilityReady = false;
	}

	// Plays the learn animation; when it ends the skill is raised and a skill point is spent.
	private void drawLearnProgress(Graphics graphics, int x, int y) {
		if (this.dirty) {
			this.alphaPanel.baseX = x;
			this.alphaPanel.baseY = y;
			this.alphaPanel.draw(graphics, 0, 0);
			this.alphaPanel.advanceFrame();
			if (this.alphaPanel.isLastFrame()) {
				this.alphaPanel.reset();
				this.dirty = false;
				++GameState.player.skillLevels[this.currentSkillId()];
				this.updateDetailText();
				StringBuffer buffer = (new StringBuffer("习得技能:")).append(Hero.skillNames[this.currentSkillId()]);
				this.dialogBox.show(buffer.toString().toCharArray());
				--GameState.player.stepCount;
			}

		}
	}

	private final void drawSkillScreen(Graphics g) {
		this.drawFrame(g, 28, 50, 184, 149);
		DrawUtil.drawImageRegion(g, this.buttonImage, 0, 0, this.buttonImage.getWidth(), this.buttonImage.getHeight(), 5, 27, 49, 0);
		DrawUtil.drawImageRegion(g, this.buttonImage, 0, 0, this.buttonImage.getWidth(), this.buttonImage.getHeight(), 3, 212 - this.buttonImage.getWidth() + 2, 49, 0);
		g.drawImage(this.mapImage, 120 - this.mapImage.getWidth(), 40, 0);
		DrawUtil.drawImageRegion(g, this.mapImage, 0, 0, this.mapImage.getWidth(), this.mapImage.getHeight(), 2, 120, 40, 0);
		this.drawFrame(g, 9, 208, 222, 86);
		g.setColor(16709345);
		g.drawImage(this.skillIcon1, 57, 86, 0);
		g.drawImage(this.skillIcon2, 83, 129, 0);
		g.drawImage(this.skillIcon3, 31, 129, 0);
		g.drawImage(this.skillIcon4, 57, 117, 0);
		if (this.redrawNeeded) {
			int imgX = 0;
			int imgY = 0;
			switch (this.pendingPage) {
				case 0:
					imgX = 57;
					imgY = 86;
					break;
				case 1:
					imgX = 31;
					imgY = 129;
					break;
				case 2:
					imgX = 83;
					imgY = 129;
			}

			if (this.confirmNeeded) {
				this.skillPanel.draw(g, -imgX - 17, -imgY - 14);
				this.skillPanel.advanceFrame();
				if (this.skillPanel.isLastFrame()) {
					this.skillPanel.reset();
				}
			}
		}

		g.setColor(3751492);
		g.drawLine(119, 57, 119, 198);
		this.drawSlots(g);
		if (!this.redrawNeeded || this.confirmNeeded) {
			this.drawCaptions(g, true, true);
		} else {
			this.drawCaptions(g, false, true);
		}

		int textColor = 16777215;
		int frameColor = 16775604;
		BitmapFont.getInstance().drawString(g, (new StringBuffer()).append("技能点：").append(GameState.player.stepCount).toString(), 75, 198, 48 - 15);
		if (this.hasDiscount) {
			++this.transitionPos;
			Object o = null;
			int hintLine = 0;
			// tutorial overlay, one step per case
			switch (this.tutorialStep) {
				case 0: {
					++this.pageIndex;
					StringBuffer buffer = new StringBuffer();
					buffer.append("技能分为3个类别：分别是体技、法宝和神器，每个类别里对应相应的技能");
					String info = buffer.toString();
					int wrapHeightInfo = this.fontRenderer.measureWrappedHeight(info.toCharArray(), 150);
					if (this.pageIndex < 3) {
						g.setColor(0 + 0 * 256 + 0 * 65536);
						g.fillRect(30, 200 + (wrapHeightInfo >> this.pageIndex), 150, wrapHeightInfo - (wrapHeightInfo >> this.pageIndex << 1));
						g.setColor(frameColor);
						g.drawRect(30, 200 + (wrapHeightInfo >> this.pageIndex), 150, wrapHeightInfo - (wrapHeightInfo >> this.pageIndex << 1));
						break;
					}

					g.setColor(16711680);
					g.drawRect(19, 72, 107, 100);
					if ((this.transitionPos & 1) == 0) {
						g.drawRect(18, 71, 109, 102);
					}

					g.setColor(0 + 0 * 256 + 0 * 65536);
					g.fillRect(27 - 1, 200 - 4, 160 - 6, wrapHeightInfo + 4);
					g.setColor(textColor);
					this.fontRenderer.drawWrappedText(g, info.toCharArray(), 30, 200, 150);
					g.drawRect(27 - 1, 200 - 4, 160 - 6, wrapHeightInfo + 4);
					if (this.transitionPos > 0 && (this.transitionPos & 15) == 0) {
						++this.pendingPage;
						if (this.pendingPage >= 3) {
							this.pendingPage = 0;
						}

						this.setupSkillTab();
					}

					if (this.transitionPos > 50) {
						this.pendingPage = 0;
						++this.tutorialStep;
						this.pageIndex = 0;
					}
					break;
				}
				case 1: {
					StringBuffer buffer = new StringBuffer();
					buffer.append("选中一个类别的技能，按下确定键，可以进入右边技能栏中学习技能。");
					String info = buffer.toString();
					int wrapHeightInfo = this.fontRenderer.measureWrappedHeight(info.toCharArray(), 150);
					++this.pageIndex;
					g.setColor(16711680);
					if (this.pageIndex < 3) {
						g.setColor(0 + 0 * 256 + 0 * 65536);
						g.fillRect(30, 200 + (wrapHeightInfo >> this.pageIndex), 150, wrapHeightInfo - (wrapHeightInfo >> this.pageIndex << 1));
						g.setColor(frameColor);
						g.drawRect(30, 200 + (wrapHeightInfo >> this.pageIndex), 150, wrapHeightInfo - (wrapHeightInfo >> this.pageIndex << 1));
					} else {
						g.drawRect(50, 74, 46, 50);
						if ((this.transitionPos & 1) == 0) {
							g.drawRect(49, 73, 48, 52);
						}

						g.setColor(0 + 0 * 256 + 0 * 65536);
						g.fillRect(27 - 1, 200 - 4, 160 - 6, wrapHeightInfo + 4);
						g.setColor(textColor);
						this.fontRenderer.drawWrappedText(g, info.toCharArray(), 30, 200, 150);
						g.drawRect(27 - 1, 200 - 4, 160 - 6, wrapHeightInfo + 4);
					}
					break;
				}
				case 2: {
					++this.pageIndex;
					g.setColor(16711680);
					String tutoInfo = "选中一个技能按下确定键，即可习得";
					int infoHeight = this.fontRenderer.measureWrappedHeight(tutoInfo.toCharArray(), 150);
					if (this.pageIndex < 3) {
						g.setColor(0 + 0 * 256 + 0 * 65536);
						g.fillRect(30, 130 + (infoHeight >> this.pageIndex), 150, infoHeight - (infoHeight >> this.pageIndex << 1));
						g.setColor(frameColor);
						g.drawRect(30, 130 + (infoHeight >> this.pageIndex), 150, infoHeight - (infoHeight >> this.pageIndex << 1));
					} else {
						g.drawRect(136, 71, 30, 30);
						if ((this.transitionPos & 1) == 0) {
							g.drawRect(135, 70, 32, 32);
						}

						g.setColor(0 + 0 * 256 + 0 * 65536);
						g.fillRect(27 - 1, 126, 160 - 6, infoHeight + 4);
						g.setColor(textColor);
						this.fontRenderer.drawWrappedText(g, tutoInfo.toCharArray(), 30, 130, 150);
						g.drawRect(27 - 1, 126, 160 - 6, infoHeight + 4);
					}
					break;
				}
				case 3:
					if (!this.dialogBox.isActive() && !this.dirty) {
						++this.tutorialStep;
						this.pageIndex = 0;
					}
					break;
				case 4: {
					String info = "部分技能需要通过剧情开启，学习技能后对战斗可以起到事半功倍的效果";
					int wrapHeightInfo = this.fontRenderer.measureWrappedHeight(info.toCharArray(), 150);
					++this.pageIndex;
					if (this.pageIndex < 3) {
						g.setColor(0 + 0 * 256 + 0 * 65536);
						g.fillRect(30, 130 + (wrapHeightInfo >> this.pageIndex), 150, wrapHeightInfo - (wrapHeightInfo >> this.pageIndex << 1));
						g.setColor(frameColor);
						g.drawRect(30, 130 + (wrapHeightInfo >> this.pageIndex), 150, wrapHeightInfo - (wrapHeightInfo >> this.pageIndex << 1));
					} else {
						g.setColor(0 + 0 * 256 + 0 * 65536);
						g.fillRect(27 - 1, 126, 160 - 6, wrapHeightInfo + 4);
						g.setColor(textColor);
						this.fontRenderer.drawWrappedText(g, info.toCharArray(), 30, 130, 150);
						g.drawRect(27 - 1, 126, 160 - 6, wrapHeightInfo + 4);
					}
				}
			}
		}

	}

	private final void drawSlots(Graphics g) {
		if (this.leftSlotIds != null || this.altSkillIds != null) {
			int slotHeight = this.staffImage.getHeight();
			int h = 0;
			g.setColor(255 + 255 * 256 + 255 * 65536);
			int x;
			int y;
			int offset;
			if (this.leftSlotIds != null) {
				x = 140;
				y = 73;
				offset = 0;

				for (int i = 0; i < this.leftSlotIds.length; ++i) {
					int skillId = this.leftSlotIds[i];
					g.drawImage(this.coinImage, x, y + h, 0);
					DrawUtil.drawImageClipped(g, this.staffImage, x + 3, y + h + 3, skillId * this.cellHighlight, 0, this.cellHighlight, slotHeight);
					if (!GameState.player.canLearn(skillId)) {
						g.drawImage(this.skillIcon5, x + 3, y + h + 3, 0);
					}

					if (offset > 0 && GameState.player.skillTarget(skillId) == this.leftSlotIds[offset - 1]) {
						DrawUtil.drawImageClipped(g, this.ringImage, x + 7 + 3, y + h - 7, 0, 7, 7, 7);
					}

					h += 30;
					++offset;
				}
			}

			if (this.altSkillIds != null) {
				x = 172;
				y = 73;
				h = 0;

				for (int i = 0; i < this.altSkillIds.length; ++i) {
					int skillId = this.altSkillIds[i];
					g.drawImage(this.coinImage, x, y + h, 0);
					DrawUtil.drawImageClipped(g, this.staffImage, x + 3, y + h + 3, skillId * this.cellHighlight, 0, this.cellHighlight, slotHeight);
					if (!GameState.player.canLearn(skillId)) {
						g.drawImage(this.skillIcon5, x + 3, y + h + 3, 0);
					}

					if (i > 0 && GameState.player.skillTarget(skillId) == this.altSkillIds[i - 1]) {
						DrawUtil.drawImageClipped(g, this.ringImage, x + 3, y + h + 3, 0, 7, 7, 7);
					}

					if (i < this.leftSlotIds.length && GameState.player.skillTarget(skillId) == this.leftSlotIds[i]) {
						DrawUtil.drawImageClipped(g, this.ringImage, x - 7, y + h + 8, 0, 0, 7, 7);
					}

					h += 30;
				}
			}

			if (this.confirmNeeded) {
				g.setColor(16744512);
				int textHeight = this.fontRenderer.drawWrappedText(g, this.costChars, 19, 223, 240 - 36);
				this.fontRenderer.drawWrappedText(g, this.subtitleText, 19, 223 + textHeight, 240 - 36);
			} else {
				if (this.currentIndex < this.leftSlotIds.length) {
					x = 137;
					y = 73 + 30 * this.currentIndex - 3;
				} else {
					x = 169;
					y = 73 + 30 * (this.currentIndex - this.leftSlotIds.length) - 3;
				}

				if (!this.dirty) {
					g.drawImage(this.swordImage, x, y, 0);
				}

				this.drawLearnProgress(g, x + 15, y + 15);
				g.setColor(16744512);
				if (this.descriptionChars2 != null) {
					this.fontRenderer.drawWrappedText(g, this.descriptionChars2, 19, 215, 240 - 34);
					g.setColor(255 + 255 * 256 + 255 * 65536);
					this.fontRenderer.drawWrappedText(g, this.camera, 19, 215 + BitmapFont.getLineHeight(), 240 - 34);
				}
			}
		}
	}

	private final void loadHeaderText() {
		Hero player = GameState.player;
		this.heroNameChars = player.name.toCharArray();
		StringBuffer buffer = new StringBuffer();
		this.stringTable.appendText((short) 35, buffer);
		buffer.append(':');
		buffer.append(player.level);
		this.extraChars1 = buffer.toString().toCharArray();
	}
}
