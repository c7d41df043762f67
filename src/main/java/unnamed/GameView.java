package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GameCanvasBase implements Runnable, Callback {
  private Image backgroundImage;
  private byte[] savedBytes;
  private Sprite flameSprite;
  private Sprite bladeSprite;
  private Sprite barSprite;
  private Image backdropImage;
  private Sprite tintSprite;
  private boolean tintSpriteShown;
  private int transitionPos;
  private int transitionTarget;
  public ConfigStore input;
  // Key events packed as key << 16 | type (0 = pressed)
  public int[] eventQueue = new int[100];
  public int eventReadIndex;
  public int eventWriteIndex;
  public boolean autoPlaying;
  public boolean levelCapReached;
  public String[] pendingMessages;
  private int messageIndex;
  private int messageFrame;
  private Sprite listSprite;
  private int categoryIndex;
  private int listTopIndex;
  private int listSelectIndex;
  public int[] achievementIds = ProgressData.getInstance().getSortedIds(categoryIndex);
  public boolean categoryMode = true;
  public int cameraX;
  public int cameraY;
  public boolean screenLocked;
  public boolean contentFocused;
  private boolean layoutDirty;
  private Image bgImage;
  private boolean bgLoaded;
  private char[] endText;
  public int[] leftSlotIds;
  public int[] altSkillIds;
  public char[] titleChars;
  public char[] secondaryDescription;
  public char[] categoryDescText;
  public char[] noticeText;
  public boolean learnAnimating;
  public Sprite mainPanel;
  public Sprite sidePanel;
  public Sprite buttonSprite;
  public boolean canvasReady;
  public Image canvasImage;
  public int[] pixelBuffer;
  public int[] overlayPixels;
  public boolean overlayOn;
  public int slotSpacing = 34;
  public int slotHeight = 15;
  public Sprite ultimateSprite;
  public Sprite effectPanel;
  public boolean levelUpShown;
  public Sprite headerSprite;
  public int headerOffset = 0;
  public boolean skillTutorialActive;
  public int pageCount;
  public boolean pageChanged;
  public int pageIndex;
  public int pageStart;
  public int pageEnd;
  public boolean menuOpen;
  public boolean splashShown;
  public long elapsedTime;
  public int messageTimer;
  public boolean bottomBarShown;
  public Image leftBarImage;
  public Image coinIcon;
  public Image crownImage;
  public Image crownImageSmall;
  public char[] subtitleChars;
  public char[] hintChars;
  public char[] footerText;
  public short portraitEffectId;
  public short portraitAnimId;
  public boolean portraitOnLeft = true;
  public Sprite portraitSprite;
  public Sprite navSprite;
  public int visibleRows = 3;
  public int scrollRow = 0;
  public int scrollStep = 10;
  public boolean bottomBarOpening = true;
  public int offsetX;
  public int offsetY;
  public int nextPageStart;
  public int selectedCol;
  public ScriptRunner currentPanel;
  public BitmapFont fontRenderer;
  public boolean isPaused;
  public boolean confirmed;
  public boolean panning;
  public int panStepX;
  public int selectedSlot;
  public int viewX;
  public int viewY;
  public int screenWidth = 240;
  public int screenHeight = 278;
  public Image digitImage;
  public Image critDigitImage;
  public Image capImage;
  public byte[] bubbleDigits;
  public int bubbleCount;
  public byte[] bubbleDigitStart;
  public boolean[] bubbleCritical;
  public Mover[] actors;
  public short[] bubbleHeights;
  public byte[] bubbleAges;
  public byte[] bubbleDigitCounts;
  public byte[] nextBubble;
  public byte[] prevBubble;
  public int oldestBubble = -1;
  public int newestBubble = -1;
  public Sprite[] slotSprites = new Sprite[10];
  public boolean[] slotNotify = new boolean[10];
  public String[] slotNames = new String[10];
  public boolean[] slotAutoRemove = new boolean[10];
  private Sprite[] cutsceneSprites;
  public int cutsceneFrame;
  public long waitTime;
  public boolean hudVisible;
  public Monster trackedMonster;
  public int monsterCount;
  public short itemCode;
  public char[] statusChars;
  public boolean messagesShowing;
  public char[][] messageLines = new char[100][];
  public int messageReadIndex = 0;
  public int messageWriteIndex = 0;
  public int queuedMessages = 0;
  public int messageRise;
  public SceneManager sceneManager;
  public ResourceLoader resourceLoader;
  public StringTable stringTable;
  private int flashColor;
  private boolean awaitingInput;
  private boolean inputHandled;
  private int frameTimer;
  public Sprite confirmPanel;
  public boolean isBusy;
  public boolean isLoading;
  private int shakeStep;
  private boolean shaking;
  private int shakeOffset = 0;
  public Effect frontEffect;
  public Effect backEffect;
  public Sprite[] animators = new Sprite[3];
  public Sprite iconSprite;
  private boolean particlesActive;
  private int[] trailPoints;
  private int particleCount;
  private int particleTimer;
  public boolean closeRequested;
  private int closeTimer;
  public Sprite closePanel;
  public SmsShopScreen shopScreen;
  public Dialog dialogBox;
  public boolean introScrolling;
  public char[] introText;
  public int introScrollY;
  public Effects effects;
  public final int[] beamOffsets = {40, 2, 3, 5, 7};
  public boolean letterboxActive;
  public int letterboxPhase;
  public int levelProgress;
  public boolean inScriptMode;
  public char[] screenText;
  public int wrappedTextColor;
  public int textPageLength;
  public int progressTick;
  public int swordTutorialStep;
  public int comboTimer;
  public boolean screenTextFading;
  public int screenTextAlpha;
  public boolean transitionActive;
  public int extraCount;
  public int bonusCount;
  public boolean transitionFlicker;
  public char[] subtitle;
  public char[] subtitleAux;
  public boolean isLocked;
  public boolean hintDone;
  public boolean hintVisible;
  public String hintText;
  private int[] effectQueue = new int[20];
  private int queueHead;
  private int queueTail;
  public boolean confirmVisible;
  public int confirmKey;
  public Sprite backSprite;
  public Task activeTask;
  private int[] particlePositions;
  private int[] particleSpeeds;
  private int[] particleFrames;
  private int particleMode = -1;
  public boolean isHelpShown;
  public boolean isSettingsOpen;
  public boolean swordTutorialDone;
  public boolean tutorialDone;
  public int tutorialStep;
  public int tutorialTimer;
  public int visitCounter;
  public Hashtable areaVisitCounts;
  public final int[] bobOffsets = {0, 1, 2, 3, 2, 1, 0};
  public int[] arrowPositions;
  public boolean fadingOut = false;
  public boolean fadingIn;
  public char[] dialogText;
  public Sprite tabSprite;
  public Sprite dialogPanel;
  public Sprite flashSprite;
  public Sprite inventoryPanel;
  public Image progressBarImage;
  public int barCenterX;
  public int barCenterY;
  public Image[] frames;
  public Image[] glowFrames;
  public Image[] sparkFrames;
  public Image[] slotFrames;
  public Image ribbonImage;
  public Image frameBorderImage;
  public boolean ribbonVisible;
  public Image buttonNormalImage;
  public Image buttonImageHover;
  public Image buttonImagePressed;
  public Image fusionImage;
  public Image barFillImage;
  public Image barBackgroundImage;
  public int barWidth;
  public Image closeImage;
  public Image helpImage;
  public Image potionIcon;
  public Image rewardIcon;
  public int[] comboKeys = null;
  public boolean flashPending;
  public boolean confirmPending;
  public boolean isGlowing;
  public int glowFrame;
  public boolean comboTriggered;
  public int heroAnimFrame;
  public int heroAnimTick;
  public boolean lifeAnimating;
  public int lifeAnimValue;
  public int lifeAnimStep;
  public boolean qiAnimating;
  public int qiAnimValue;
  public int qiAnimStep;
  public short[] cellMapIds;
  public char[][] cellNames;
  public short[] cellX;
  public short[] cellY;
  public int cellWidth;
  public int cellHeight;
  public short[] edgeFrom;
  public short[] edgeTo;
  public byte[] edgeStyle;
  public char[] currentPlaceLabel;
  public char[] questPlaceLabel;
  public Image currentMarker;
  public Image questMarker;
  public int questMapId;
  public int heroY;
  public int mapScrollX;
  public int mapScrollY;
  public int minimapWidth;
  public boolean areaNameShown;
  public char[] areaName;
  public int fadeState;
  public int fadeTimer;
  public int fadeHeight;
  public Sprite upgradeSprite;
  public int equipCursor;
  public int stoneCursor;
  public int chosenEquipIndex;
  public boolean choiceMade;
  public boolean armorRowSelected;
  public final int[] bonusChances;
  public Item upgradeItem;
  public Item selectedStone;
  public final short[] swordIds;
  public final short[] armorIds;
  public final short[] artifactIds;
  public final short[] treasureIds;
  public final short[] stoneIds;
  public char[] prefixChars;
  public boolean choosingStone;
  public char[] chanceText;
  public boolean canUpgrade;
  public char[] costLabelChars;
  public char[] costText;
  public Sprite footerPanel;
  public boolean isFooterShown;
  public int footerTimer;
  public char[] upgradePreview;
  public char[] footerNote;
  public int previewColor;
  public static boolean refineBusy;
  public boolean isEquipStep;
  public int equipStep;
  public int listOffsetX;
  public int blinkPhase;
  public char[] enhanceTitle;
  public char[] enhanceHint;
  public char[] enhanceCost;
  public char[] enhanceResult;
  public char[] enhanceFail;
  public boolean lifeStoneHintShown;
  public static boolean enhanceBusy;
  public boolean hasEnhanceStone;
  public int learnPhase;
  public char[] learnPromptText;
  public char[] learnStartText;
  public char[] learnMidText;
  public char[] learnEndText;
  public char[] learnFinalText;
  public static boolean learnBusy;
  public boolean learnConfirmed;
  public static boolean equipBusy;
  public boolean artifactTutorialActive;
  public int artifactTutorialStep;
  public ScriptRunner secondaryPanel;
  public static boolean boxBusy;
  public boolean equipPending;
  public int qiStoneTutorialStep;
  public boolean treasureTutorialDone;
  public boolean isTipVisible;
  public int treasureTutorialStep;
  public boolean itemTutorialDone;
  public boolean opening;
  public int boxFrame;
  public boolean questTutorialActive;
  public int hudRow;
  public Image hudAttackIcon;
  public Image hudDefenseIcon;
  public Image hudBackdrop;
  public Image footerImage;
  public Image hudSpeedIcon;
  public int tabIconHeight;
  public Image hudLevelIcon;
  public int selectedTabIconHeight;
  public Image tabImage;
  public Image selectedTabImage;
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
  public Sprite coinSprite;
  public Image coinImage;
  public Image slotFrame;
  public Image barCapLeft;
  public Image barCapRight;
  public Image barFill;
  public Image lifeBarFill;
  public Image barIcon;
  public Image mapImage;
  public Image compassImage;
  public Image clockImage;
  public Image bellImage;
  public Image flagImage;
  public Image bannerImage;
  public Image selectionFrame;
  public Image shieldImage;
  public Image bowImage;
  public Image skillIcons;
  public Image prerequisiteArrows;
  public int skillIconWidth;
  public Image equippedMark;
  public boolean achievementPanelActive;
  public int screenState;
  public final int[] levelIndexes;
  public final int[] bonusLevelIndexes;
  public boolean captionVisible;
  public boolean captionBlink;
  public char[] captionTop;
  public char[] captionBottom;
  public char[] tabTitle;
  public char[] tabHint;
  public char[] tabFooter;
  public char[] tabNote;
  public char[] tabWarning;
  public int[] menuEntries;
  public int menuCursor;
  public int pendingStep;
  public boolean detailOpen;
  public char[] detailTitle;
  public int savingDots;
  public char[] detailBody;
  public int helpScrollY;
  public int detailScroll;
  public char[] rankText;
  public char[] rankHint;
  public char[] rewardText;
  public char[] rewardHint;
  public char[] bonusText;
  public char[] bonusHint;
  public char[] armorPrefix;
  public char[] weaponPrefix;
  public char[] ringPrefix;
  public char[] amuletPrefix;
  public boolean showPrefix;
  public char[] statAttackText;
  public char[] statDefenseText;
  public char[] statSpeedText;
  public char[] statLuckText;
  public char[] statHealthText;
  public int slotColumn;
  public int slotRow;
  public char[] descBuffer;
  public char[] nameBuffer;
  public char[] valueBuffer;
  public Item selectedItem;
  public boolean itemSelected;
  public int selectedOffset;
  public Item[] itemList;
  public int listPage;
  public Sprite statusPanel;
  public Sprite detailPanel;
  public boolean statusOpen;
  public boolean detailVisible;
  public int abilityTimer;
  public int abilityCooldown;
  public int sideQuestTop;
  public int selectedMainQuest;
  public int mainQuestTop;
  public Task[] skillTasks;
  public Task[] listTasks;
  public boolean questDetailOpen;
  public boolean rewardItemOpen;
  public Task currentEntry;
  public char[] skillName;
  public char[] skillDesc;
  public char[] skillCostText;
  public char[] skillLevelText;
  public char[] skillNextText;
  public char[] skillMaxText;
  public Sprite skillPanel;
  public Image skillFrameImage;
  public Image skillSlotImage;
  public Image skillLockImage;
  public Image skillReadyImage;
  public Image skillActiveImage;
  public int skillCategory;
  public int currentIndex;
  public boolean choosingCategory;
  public boolean skillSwitched;
  public int popupCursor;
  public int popupTimer;
  public char[] popupTitleChars;
  public char[] popupChars;
  public int[] popupActions;
  public int menuStep;
  public int menuTimer;
  public int menuSpeed;
  public boolean menuLocked;
  public boolean menuChanged;
  public short[] shopItemIds;
  public boolean quantityOpen;
  public char[] coinLabel;
  public char[] priceLabel;
  public char[] stockLabel;
  public char[] buyLabel;
  public char[] soldOutLabel;
  public int quantity;
  public int quantityWidth;
  public boolean hintActive;
  public boolean hintScrolling;
  public int hintFirst;
  public int hintLast;
  public Item hintItem;
  public short shopItemId;
  public char[] descriptionChars;
  public char[] flavorText;
  public int shopItemPrice;

  private synchronized void queueKeyEvent(int key, int type) {
      eventQueue[eventWriteIndex] = key << 16 | type;
      eventWriteIndex++;
      if (eventWriteIndex >= eventQueue.length) {
          eventWriteIndex = 0;
      }
  }

  private void handleIntroSkipKey(int key) {
      if (key == -7) {
          introScrolling = false;
          currentPanel.resume();
      }
  }

  private void handleAchievementKey(int key) {
      if (categoryMode) {
          switch (key) {
              case -7:
                  categoryIndex = 0;
                  achievementIds = ProgressData.getInstance().getSortedIds(categoryIndex);
                  listTopIndex = 0;
                  listSelectIndex = 0;
                  contentFocused = false;
                  return;
              case -6:
              case -5:
              case 53:
                  if (achievementIds != null) {
                      categoryMode = false;
                      break;
                  }
                  return;
              case -2:
              case 56:
                  if (categoryIndex < 4) {
                      categoryIndex++;
                  }
                  // The last tab shows the records table instead of a list
                  if (categoryIndex == 4) {
                      achievementIds = null;
                      break;
                  }
                  achievementIds = ProgressData.getInstance().getSortedIds(categoryIndex);
                  break;
              case -1:
              case 50:
                  if (categoryIndex > 0) {
                      categoryIndex--;
                  }
                  achievementIds = ProgressData.getInstance().getSortedIds(categoryIndex);
                  break;
              default:
                  return;
          }
          listTopIndex = 0;
          listSelectIndex = 0;
          return;
      }
      switch (key) {
          case -7:
              categoryMode = true;
              return;
          case -2:
          case 56:
              if (achievementIds == null) {
                  return;
              }
              if (listSelectIndex < achievementIds.length - 1) {
                  if (listSelectIndex - listTopIndex >= 4) {
                      listTopIndex++;
                  }
                  listSelectIndex++;
              }
              break;
          case -1:
          case 50:
              if (achievementIds == null) {
                  return;
              }
              if (listSelectIndex > 0) {
                  if (listTopIndex == listSelectIndex) {
                      listTopIndex--;
                  }
                  listSelectIndex--;
                  return;
              }
              break;
          default:
              break;
      }
  }

  private static void drawRecords(Graphics graphics) {
      String[] labels = {"\u6700\u9ad8\u4f24\u5bb3", "\u6700\u9ad8\u8d22\u5bcc", "\u6700\u9ad8\u7b49\u7ea7",
              "\u6740\u6b7b\u654c\u4eba\u6570\u91cf", "\u51fb\u6740\u51b0\u9f99\u65f6\u95f4",
              "\u51fb\u6740\u8352\u77f3\u5de8\u4eba\u65f6\u95f4", "\u51fb\u6740\u5927\u82b1\u5996\u65f6\u95f4",
              "\u51fb\u6740\u9752\u87fe\u65f6\u95f4", "\u51fb\u6740\u5996\u4ed9\u65f6\u95f4"};
      String[] values = ProgressData.getInstance().getStatusTexts();
      int length = labels.length;
      for (int row = 0; row < length; row++) {
          graphics.setColor(2039583);
          graphics.fillRect(66, 57 + row * 21, 157, 15);
          graphics.setColor(13355193);
          BitmapFont.getInstance().drawString(graphics, labels[row], 72, 57 + row * 21 + 2, 0);
          BitmapFont.getInstance().drawString(graphics, values[row], 223, 57 + row * 21 + 2, 24);
      }
  }

  private void drawAchievements(Graphics graphics) {
      drawFrame(graphics, 61, 45, 169, 252);
      int scrollBarColor = 3224118;
      int scrollThumbColor = 4079427;
      String[] categories = {"\u6210\u957f", "\u6536\u96c6", "\u4efb\u52a1", "\u884c\u52a8", "\u8bb0\u5f55"};
      int length = categories.length;
      for (int tab = 0; tab < length; tab++) {
          int tabY = 45 + tab * 21;
          boolean selected = categoryIndex == tab && contentFocused;
          graphics.setColor(selected ? 12686417 : 2498099);
          graphics.drawRect(15, tabY, 44, 20);
          graphics.setColor(selected ? 1052947 : 394760);
          graphics.drawRect(16, tabY + 1, 42, 18);
          graphics.setColor(selected ? 3151883 : 526603);
          graphics.fillRect(17, tabY + 2, 40, 16);
          graphics.setColor(selected ? 16709858 : 4607084);
          BitmapFont.getInstance().drawString(graphics, categories[tab], 29, tabY + 4, 0);
          if (selected) {
              graphics.drawImage(cursorImage, 8, 45 + categoryIndex * 21, 0);
          }
      }
      if (categoryMode && contentFocused) {
          graphics.drawImage(arrowImage, 37, 45 + categoryIndex * 21 + 20, 20);
      } else if (contentFocused) {
          scrollBarColor = 12883028;
          scrollThumbColor = 15850876;
      }
      drawCaptionText(graphics, captionTop, captionBottom);
      graphics.setColor(14852120);
      BitmapFont.getInstance().drawString(graphics, "\u6210\u5c31\u70b9", 15, 250, 0);
      graphics.setColor(16642469);
      BitmapFont font = BitmapFont.getInstance();
      String points = new StringBuffer().append("").append(ProgressData.getInstance().score).toString();
      BitmapFont.getInstance();
      font.drawString(graphics, points, 15, 250 + (BitmapFont.getLineHeight() << 1), 0);
      if (achievementIds != null && achievementIds.length != 0) {
          for (int row = listTopIndex; row < listTopIndex + 5; row++) {
              int visibleRow = row - listTopIndex;
              boolean done = ProgressData.getInstance().completed[achievementIds[row]];
              graphics.setColor(done ? 14721048 : 3093837);
              int rowY = 50 + visibleRow * 35;
              graphics.fillRect(66, rowY, 153, 30);
              graphics.setColor(done ? 3020811 : 658961);
              graphics.fillRect(66, rowY + 7, 153, 16);
              graphics.setColor(0);
              graphics.fillRect(66, rowY + 6, 153, 1);
              graphics.fillRect(66, rowY + 23, 153, 1);
              int nameColor = done ? 11304476 : 3093839;
              graphics.setColor(row == listSelectIndex ? 16777215 : nameColor);
              BitmapFont.getInstance().drawString(graphics, ProgressData.getInstance().achievementMessages[achievementIds[row]], 148, rowY + 10, 17);
              graphics.drawImage(done ? checkOnImage : checkOffImage, 71, rowY + 1, 0);
              graphics.drawImage(done ? starOnImage : starOffImage, 214, rowY + 6, 24);
              drawNumber(graphics, ProgressData.getInstance().pointValues[achievementIds[row]], done ? rewardIcon : lockImage, 5, 210, rowY + 11);
              if (row == listSelectIndex && !categoryMode) {
                  graphics.drawImage(arrowImage, 214, rowY + 30, 40);
              }
          }
          BitmapFont.getInstance();
          BitmapFont.drawScrollBarColored(graphics, 222, 47, 175, listSelectIndex, achievementIds.length, scrollBarColor, 0, scrollThumbColor);
          char[] description = ProgressData.getInstance().getRewardText(achievementIds[listSelectIndex]);
          graphics.setColor(12883028);
          graphics.fillRect(71, 230, 143, 1);
          graphics.setColor(16005390);
          BitmapFont.getInstance().drawWrappedText(graphics, description, 66, 238, 159);
          return;
      }
      drawRecords(graphics);
  }

  private void checkLevelCap() {
      if (!levelCapReached) {
          return;
      }
      if (!GameState.screen.autoPlaying && !GameState.screen.isBusy && (GameState.activeScript == null || GameState.activeScript.isFinished())) {
          if (dialogBox.isActive()) {
              return;
          }
          levelCapReached = false;
          if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked) {
              GameState.screen.dialogBox.show("\u5df2\u8fbe\u5230\u7b49\u7ea7\u4e0a\u9650".toCharArray());
              return;
          }
          GameState.screen.dialogBox.questionId = 13;
          GameState.screen.dialogBox.showConfirm("\u5df2\u5230\u7b49\u7ea7\u4e0a\u9650\uff0c\u662f\u5426\u8d2d\u4e70\u63d0\u5347\u7b49\u7ea7\u4e0a\u9650\uff1f"
                  .toCharArray());
      }
  }

  public final void setTransition(Sprite sprite, boolean visible, int startPos, int targetPos) {
      this.tintSprite = sprite;
      this.tintSpriteShown = visible;
      this.transitionPos = startPos;
      this.transitionTarget = targetPos;
  }

  private void drawTransition(Graphics graphics) {
      if (!tintSpriteShown) {
         return;
      }

      if (tintSprite == null) {
         return;
      }

      if (transitionPos != transitionTarget) {
         tintSprite.applyTint(transitionPos);
      }

      tintSprite.draw(graphics, cameraX, cameraY);

      if (tintSprite.isLastFrame()) {
         tintSprite.rewind();
      } else {
         tintSprite.advanceFrame();
      }

      if(this.transitionPos == this.transitionTarget) {
          return;
      }
      if(this.transitionPos < this.transitionTarget) {
          this.transitionPos += 6;
          if(this.transitionPos >= this.transitionTarget) {
              this.transitionPos = this.transitionTarget;
              if(this.currentPanel != null) {
                  this.currentPanel.handleResult(0, 0, null);
                  this.currentPanel = null;
              }
          }
          return;
      }
      this.transitionPos -= 6;
      if(this.transitionPos <= this.transitionTarget) {
          this.transitionPos = this.transitionTarget;
          if(this.currentPanel != null) {
              this.currentPanel.handleResult(0, 0, null);
              this.currentPanel = null;
          }
      }
  }

  private synchronized void flushEvents() {
      for(int index = this.eventReadIndex; index != eventWriteIndex; ++index) {
          if(index >= eventQueue.length) {
              index = 0;
          }

          int key = eventQueue[index] >> 16;
          if((eventQueue[index] & 0xffff) == 0) {
              this.dispatchKey(key);
          } else {
              this.handleKeyRelease(key);
          }
      }

      eventWriteIndex = 0;
      this.eventReadIndex = 0;
  }

  public GameView() {
      short[] initialCounts = {0, 0, 0, 0, 0};
      chosenEquipIndex = -1;
      bonusChances = new int[]{100, 75, 50, 25, 10, 5, 2, 1};
      swordIds = new short[]{0, 1, 3, 4, 5, 6, 7, 8};
      armorIds = new short[]{10, 11, 12, 13, 14, 15};
      artifactIds = new short[]{142, 153, 164};
      treasureIds = new short[]{118, 120, 119, 121};
      stoneIds = new short[]{81, 34, 36, 35, 38};
      achievementPanelActive = false;
      visible = true;
      screenState = 1;
      levelIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
      bonusLevelIndexes = new int[]{8, 9};
      menuEntries = new int[]{0, 1, 2, 3, 4};
      comboKeys = new int[3];
      menuCursor = 0;
      slotColumn = 0;
      slotRow = 0;
      menuSpeed = 1;
      short[] defaultMenuIds = {21, 30, 127, 30, 115, 125, 34, 35, 36, 38};
      contentFocused = true;
      input = new ConfigStore();
      fontRenderer = BitmapFont.getInstance();
      portraitSprite = new Sprite();
      allocateBubbles();
      sceneManager = SceneManager.getInstance();
      sceneManager.resetState();
      resourceLoader = ResourceLoader.getInstance();
      effects = Effects.getInstance();
      stringTable = StringTable.getInstance();
      dialogBox = new Dialog();
      dialogBox.callback = this;
      shopScreen = GameState.smsShop;
      subtitle = stringTable.getChars((short) 144);
      subtitleAux = stringTable.getChars((short) 145);
      noticeText = stringTable.getChars((short) 189);
      areaVisitCounts = new Hashtable<>();
  }

  public final void resetFlags() {
      swordTutorialDone = false;
      treasureTutorialDone = false;
      itemTutorialDone = false;
      refineBusy = false;
      equipBusy = false;
      enhanceBusy = false;
      boxBusy = false;
      learnBusy = false;
  }

  public final int getAreaVisitCount() {
      Integer count;
      if ((count = (Integer) areaVisitCounts.get(currentPanel.fileName)) == null) {
          return 0;
      }
      return count;
  }

  public final void countAreaVisit() {
      if (currentPanel == null) {
          return;
      }
      visitCounter++;
      if (visitCounter <= 5) {
          return;
      }
      Integer count = (Integer) areaVisitCounts.get(currentPanel.fileName);
      int value = 0;
      if (count != null) {
          value = count;
      }
      areaVisitCounts.put(currentPanel.fileName, new Integer(value + 1));
  }

  private void writeVisitCounts(DataOutputStream stream) throws IOException {
      Enumeration keys = areaVisitCounts.keys();
      stream.writeByte(areaVisitCounts.size());
      while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          Integer count = (Integer) areaVisitCounts.get(key);
          stream.writeUTF(key);
          stream.writeShort(count);
      }
      stream.writeShort(visitCounter);
  }

  private void readVisitCounts(DataInputStream stream) throws IOException {
      areaVisitCounts = new Hashtable<>();
      byte size = stream.readByte();
      for (int index = 0; index < size; index++) {
          String key = stream.readUTF();
          short count = stream.readShort();
          areaVisitCounts.put(key, new Integer(count));
      }
      visitCounter = stream.readShort();
  }
    private byte[] imageBytes;
    private boolean gameEnding;
    private boolean popupVisible;
    private boolean endTextShown;
    private boolean modeOverlayShown;
    public Sprite alphaPanel;
    public boolean delayed;
    public int fadeFrames = 34;
    public int fadeStep = 15;
    public boolean isPreloadDone;
    public Monster pendingStateMonster;
    public boolean finisherActive;
    public int transitionKind;
    public int transitionProgress;
    private int queueCount;
    public boolean swordTutorialActive;
    public int tutorialHighlightX;
    public boolean busy;

    public final void startSword(short material) {
        swordTutorialActive = true;
        swordTutorialStep = 0;
        screenState = 1;
        contentFocused = true;
        slotRow = 1;

        loadItemList();

        final short[] items = swordIds;
        if (material != 9) {
            tutorialHighlightX = 30;

            for (int i = 0, size = items.length; i < size; i++, tutorialHighlightX += 26) {
                if (items[i] == material) {
                    slotColumn = i + 1;
                    break;
                }
            }
        } else {
            slotColumn = 0;
            tutorialHighlightX = slotColumn;
        }

        refreshDescription();
        busy = true;
        dialogBox.close();
        dialogBox.show("飞剑已装备");
        swordTutorialStep = 0;
        dialogBox.callback = null;
    }


    private void handleSwordTutorialKey(int keyCode) {
        if (keyCode != -5 && keyCode != 53) {
            return;
        }

        switch (swordTutorialStep) {
            case 0: {
                dialogBox.close();
                int[] args = {34, 4};
                int[] colors = {0xffffff, 0xff0000};
                dialogBox.showSegments("飞剑共有八把，可以通过剧情或者购买获得，凑齐八把飞剑可获得上古神剑-炙殇浊湮剑".toCharArray(), args, colors);
                GameState.player.obtainItem((short) 9);
                loadSlotItem(1, 0);
                swordTutorialStep = 1;
                break;
            }
            case 1:
                GameState.player.removeOne((short) 9);
                refreshDescription();
                dialogBox.close();
                dialogBox.callback = this;
                swordTutorialActive = false;
                swordTutorialDone = true;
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
        this.pixelBuffer = new int[19200];
        int[] pixels = this.pixelBuffer;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 16777215;
        }
    }

    private static void handleGameOverKey(int keyCode) {
        if (keyCode != -7) {
            return;
        }
        GameState.setVariable("GAMEOVER", 1);
    }

    private void handleCanvasImageKey(int keyCode) {
        if (keyCode == -5 || keyCode == 53) {
            if (frameTimer > fadeFrames) {
                canvasReady = false;
                canvasImage = null;
                pixelBuffer = null;
                currentPanel.closeImage();
                currentPanel.run();
            }
        }
    }
    private void drawEndText(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        int h = this.fontRenderer.measureWrappedHeight(this.endText, 200) >> 1;
        this.fontRenderer.drawWrappedText(g, this.endText, 20, 160 - h, 200);
        this.fontRenderer.drawString(g, "回主菜单", 240, 320, 40);
    }

    private void drawModeOverlay(Graphics g) {
        if (this.modeOverlayShown && !this.finisherActive) {
            g.drawImage(this.bgImage, 0, 0, 0);
            return;
        }
    }

    public final void startTransition(int kindCode) {
        this.hudVisible = false;
        this.pendingStateMonster = null;
        this.transitionActive = true;
        this.transitionKind = kindCode;
        switch (kindCode) {
            case 1:
                this.transitionProgress = 10;
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                this.transitionProgress = 0;
                return;
            case 6:
                this.transitionProgress = 200;
                return;
            case 9:
            case 10:
                this.pixelBuffer = new int[19200];
                int[] pixels = this.pixelBuffer;
                int white = 0xffffff;
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = white;
                }
                this.transitionProgress = 0;
                return;
            case 11:
                this.pixelBuffer = new int[19200];
                this.transitionProgress = 0;
                return;
            case 107:
                this.transitionProgress = 45;
                return;
            default:
                break;
        }
    }

    public final void enqueueEffect(int x, int y) {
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
        this.effectQueue[idx] = x << 14 | y & 0x3FFF;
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
        this.modeOverlayShown = enable;
        if (this.particleMode == modeCode) {
            return;
        }
        this.backgroundImage = null;
        this.particleMode = modeCode;
        // positions are packed as x << 16 | y, kinds as kind << 16 | frame
        switch (this.particleMode) {
            case 1: {
                int N_STARS = 15;
                this.particlePositions = new int[N_STARS];
                this.particleFrames = new int[N_STARS];
                this.particleSpeeds = new int[N_STARS];
                for (int i = 0; i < N_STARS; i++) {
                    if (i < 3) {
                        this.particleFrames[i] = 196608 | GameState.randomRange(0, 1000);
                    }
                    int h1 = GameState.randomRange(0, 240);
                    int h2 = GameState.randomRange(0, 320);
                    int h3 = GameState.randomRange(4, 7);
                    this.particlePositions[i] = h1 << 16 | h2;
                    this.particleFrames[i] = 3 + (i & 3) << 16 | GameState.randomRange(0, 1000);
                    this.particleSpeeds[i] = h3;
                }
                break;
            }
            case 2: {
                int N_RAIN = 5;
                this.particlePositions = new int[N_RAIN];
                this.particleFrames = new int[N_RAIN];
                this.particleSpeeds = new int[N_RAIN];
                for (int i = 0; i < N_RAIN; i++) {
                    int h1 = GameState.randomRange(0, 240);
                    int h2 = GameState.randomRange(0, 1280);
                    int h3 = GameState.randomRange(2, 7);
                    this.particlePositions[i] = h1 << 16 | h2;
                    this.particleFrames[i] = 131072 | GameState.randomRange(0, 1000);
                    this.particleSpeeds[i] = h3;
                }
                break;
            }
            case 3: // full-screen translucent pixel buffer
                this.pixelBuffer = new int[19200];
                int[] pixels = this.pixelBuffer;
                int fill = -1939981902;
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = fill;
                }
                break;
            case 4: {
                int h1 = 1;
                this.particlePositions = new int[h1];
                this.particleFrames = new int[h1];
                this.particleSpeeds = new int[h1];
                for (int i = 0; i < h1; i++) {
                    int h2 = GameState.randomRange(0, 240);
                    int h3 = GameState.randomRange(0, 320);
                    int h4 = GameState.randomRange(2, 7);
                    this.particlePositions[0] = h2 << 16 | h3;
                    this.particleFrames[0] = 524288 | GameState.randomRange(0, 1000);
                    this.particleSpeeds[0] = h4 << 16;
                }
                this.backgroundImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.backgroundImage = GameUtil.recolorImage(this.backgroundImage, 16777215);
                break;
            }
            case 5: {
                int h1 = 10;
                this.particlePositions = new int[h1];
                this.particleFrames = new int[h1];
                this.particleSpeeds = new int[h1];
                int h2 = GameState.randomRange(9, 10);
                for (int i = 0; i < h1; i++) {
                    int h3 = GameState.randomRange(-240, 240);
                    int h4 = GameState.randomRange(0, 320);
                    int h5 = GameState.randomRange(1, 3);
                    this.particlePositions[i] = h3 << 16 | h4;
                    this.particleFrames[i] = h2 << 16 | GameState.randomRange(0, 10);
                    this.particleSpeeds[i] = h5;
                }
                break;
            }
            default:
                break;
        }
    }

    private void drawParticles(Graphics g) {
        if (this.isBusy || GameState.screen.finisherActive) {
            return;
        }
        if (this.particleMode <= 0 || this.particleMode == 6) {
            return;
        }
        if (this.particleMode == 3) {
            GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 0, 0, 120, 160, true);
            GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 0, 160, 120, 160, true);
            GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 120, 0, 120, 160, true);
            GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 120, 160, 120, 160, true);
            return;
        }
        int count = this.particlePositions.length;
        for (int i = 0; i < count; i++) {
            int x = this.particlePositions[i] >> 16;
            int y = this.particlePositions[i] & 0xFFFF;
            int kind = this.particleFrames[i] >> 16;
            short speedX = (short) (this.particleSpeeds[i] >> 16);
            short speedY = (short) (this.particleSpeeds[i] & 0xFFFF);
            this.particlePositions[i] = this.moveParticle(kind, i, speedX, speedY, x, y);
            this.drawParticle(g, kind, i, x, y);
        }
    }

    private void drawParticle(Graphics g, int kind, int i, int x, int y) {
        int frame = this.particleFrames[i] & 0xFFFF;
        switch (kind) {
            case 2:
                this.barSprite.owner.drawTile(g, 0, frame, x, y, this.barSprite);
                break;
            case 3: {
                int phase = frame >> 1 & 7;
                if (phase >= 6) {
                    break;
                }
                int[] sizes = {3, 7, 11, 11, 7, 3};
                int[] clipXs = {7, 0, 0, 0, 0, 7};
                int[] clipYs = {11, 11, 0, 0, 11, 11};
                GameUtil.drawImageClipped(g, this.backdropImage, x, y, clipXs[phase], clipYs[phase], sizes[phase], sizes[phase]);
                break;
            }
            case 4:
                if (frame >= this.bladeSprite.owner.getGroupSize(0)) {
                    break;
                }
                this.bladeSprite.owner.drawTile(g, 0, frame, x, y, this.bladeSprite);
                break;
            case 5:
                if (frame >= this.bladeSprite.owner.getGroupSize(1)) {
                    break;
                }
                this.bladeSprite.owner.drawTile(g, 1, frame, x, y, this.bladeSprite);
                break;
            case 6:
                if (frame >= this.bladeSprite.owner.getGroupSize(2)) {
                    break;
                }
                this.bladeSprite.owner.drawTile(g, 2, frame, x, y, this.bladeSprite);
                break;
            case 8:
                g.drawImage(this.backgroundImage, x, y, 0);
                break;
            case 9:
                this.flameSprite.owner.drawTile(g, 0, this.bobOffsets[(frame >> 3) % this.bobOffsets.length], x, y, this.flameSprite);
                break;
            case 10:
                this.flameSprite.owner.drawTile(g, 0, this.bobOffsets[(frame >> 2) % this.bobOffsets.length], x, y, this.flameSprite);
                break;
            default:
                break;
        }
    }

    private int moveParticle(int kind, int i, int speedX, int speedY, int x, int y) {
        int nextFrame = this.particleFrames[i] & 0xFFFF;
        nextFrame++;
        switch (kind) {
            case 2: {
                int frame = nextFrame >= 32 ? 0 : nextFrame;
                int ny = y + speedY;
                if (ny > 320) {
                    x = GameState.randomRange(0, 240);
                    ny = GameState.randomRange(-320, 0);
                }
                this.particleFrames[i] = 0;
                this.particleFrames[i] = kind << 16 | frame;
                return x << 16 | (short) ny;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                int fx = GameState.randomRange(0, 10);
                if (kind == 6) {
                    nextFrame = nextFrame >= 8 + fx ? 0 : nextFrame;
                }
                if (kind == 4) {
                    nextFrame = nextFrame >= 11 + fx ? 0 : nextFrame;
                }
                if (kind == 5) {
                    nextFrame = nextFrame >= 12 + fx ? 0 : nextFrame;
                }
                int ny = y - speedY;
                if (ny < 0) {
                    x = GameState.randomRange(0, 240);
                    ny = GameState.randomRange(320, 640);
                }
                this.particleFrames[i] = 0;
                this.particleFrames[i] = kind << 16 | nextFrame;
                return x << 16 | (short) ny;
            }
            case 8: {
                int nextX = x + speedX;
                if (nextX > 320 + this.backgroundImage.getWidth() && speedX > 0) {
                    nextX = GameState.randomRange(-480, -120);
                    y = GameState.randomRange(this.backgroundImage.getHeight(), 320 - (this.backgroundImage.getHeight() << 1));
                }
                if (nextX < -this.backgroundImage.getWidth() && speedX < 0) {
                    nextX = GameState.randomRange(120, 480);
                    y = GameState.randomRange(this.backgroundImage.getHeight(), 320 - (this.backgroundImage.getHeight() << 1));
                }
                return nextX << 16 | (short) y;
            }
            case 9:
            case 10: {
                int threshold = kind == 9 ? 80 : 40;
                if (nextFrame >= threshold) {
                    int nx = GameState.randomRange(0, 240);
                    int ny = GameState.randomRange(0, 320);
                    this.particleFrames[i] = 0;
                    this.particleFrames[i] = kind << 16 | GameState.randomRange(0, 10);
                    return nx << 16 | ny & 0xFFFF;
                }
                this.particleFrames[i] = 0;
                this.particleFrames[i] = kind << 16 | nextFrame;
                return x << 16 | (short) (y + speedY);
            }
            default:
                return 0;
        }
    }

    private void drawTarget(Graphics g, int wx, int wy, int idx) {
        int sx = wx - this.cameraX;
        int sy = wy - this.cameraY;
        g.setColor(0xff00);
        this.closePanel.owner.drawTile(g, 0, idx, sx, sy, this.closePanel);
    }

    private void drawScreenTransition(Graphics g) {
        if (!this.transitionActive) {
            return;
        }
        switch (this.transitionKind) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, this.transitionProgress, 320);
                int barW = 10;
                int capW = 5;
                if (this.transitionFlicker) {
                    barW += 2;
                    capW -= 2;
                } else {
                    barW -= 2;
                    capW += 2;
                }
                this.transitionFlicker = !this.transitionFlicker;
                g.fillRect(this.transitionProgress + 10, 0, barW, 320);
                g.fillRect(this.transitionProgress + 25, 0, capW, 320);
                this.transitionProgress += 10;
                if (this.transitionProgress >= 240) {
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
                    break;
                }
                break;
            }
            case 2: {
                g.setColor(0);
                int yy = 0;
                while (yy < 240) {
                    g.fillRect(yy, 0, this.transitionProgress, 320);
                    yy += 15;
                }
                this.transitionProgress += 2;
                if (this.transitionProgress > 15) {
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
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
                        g.fillRect(xx, yy, this.transitionProgress, this.transitionProgress);
                        xx += 20;
                    }
                    yy += 20;
                }
                this.transitionProgress += 2;
                if (this.transitionProgress > 20) {
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
                    break;
                }
                break;
            }
            case 4: {
                g.setColor(0);
                int off = 20 - this.transitionProgress >> 1;
                int yy = 0;
                while (yy < 320) {
                    int xx = 0;
                    while (xx < 240) {
                        g.fillRect(xx + off, yy + off, this.transitionProgress, this.transitionProgress);
                        xx += 20;
                    }
                    yy += 20;
                }
                this.transitionProgress += 2;
                if (this.transitionProgress > 20) {
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
                }
                break;
            }
            case 5: {
                g.setColor(0);
                g.fillArc(240 - this.transitionProgress >> 1, 320 - this.transitionProgress >> 1, this.transitionProgress, this.transitionProgress, 0, 360);
                this.transitionProgress += 30;
                if (this.transitionProgress > 320) {
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
                }
                break;
            }
            case 6: {
                g.setColor(0);
                int x = 0;
                for (int y = 0; y < 320; y += 36) {
                    int s = 0;
                    x = this.transitionProgress;
                    for (int k = 0; k < 9; k++) {
                        g.fillRect(x, y + (36 - s >> 1), s, s);
                        s += 4;
                        x += 30;
                    }
                }
                g.fillRect(x + 5, 0, 240 - (x + 5), 320);
                this.transitionProgress -= 30;
                if (this.transitionProgress < -240) {
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
                }
                break;
            }
            case 7: {
                int s = this.transitionProgress;
                g.setColor(0);
                for (int k = 0; k < 12; k++) {
                    g.fillArc(-40, -40, 240 + 80, 360 + 40, s, this.transitionProgress);
                    s += 30;
                }
                this.transitionProgress += 2;
                if (this.transitionProgress > 30) {
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
                    break;
                }
                break;
            }
            case 8: {
                int y = 0;
                g.setColor(0);
                while (y < 320) {
                    g.fillRect(0, y, this.transitionProgress, 4);
                    g.fillRect(240 - this.transitionProgress, y + 4, this.transitionProgress, 4);
                    y += 8;
                }
                this.transitionProgress += 20;
                if (this.transitionProgress > 240) {
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
                    break;
                }
                break;
            }
            case 9:
            case 11:
                // fade in: raise the alpha of every pixel step by step
                if (this.transitionProgress <= this.fadeFrames >> 1) {
                    int idx = 0;
                    while (idx < this.pixelBuffer.length) {
                        this.pixelBuffer[idx] = 16777215 & this.pixelBuffer[idx];
                        int v = this.transitionProgress * this.fadeStep << 24;
                        this.pixelBuffer[idx] = this.pixelBuffer[idx] | v;
                        idx++;
                    }
                    this.transitionProgress++;
                    GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 0, 0, 120, 160, true);
                    GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 0, 160, 120, 160, true);
                    GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 120, 0, 120, 160, true);
                    GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 120, 160, 120, 160, true);
                    return;
                }
                if (this.gameEnding) {
                    this.endTextShown = true;
                    this.pixelBuffer = null;
                    this.transitionActive = false;
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                } else {
                    g.setColor(16777215);
                    g.fillRect(0, 0, 240, 320);
                    this.pixelBuffer = null;
                    this.transitionActive = false;
                    this.currentPanel.handleResult(0, 0, null);
                }
                return;
            case 10:
                // fade out: lower the alpha of every pixel step by step
                if (this.transitionProgress <= this.fadeFrames >> 1) {
                    int idx2 = 0;
                    while (idx2 < this.pixelBuffer.length) {
                        this.pixelBuffer[idx2] = 16777215 & this.pixelBuffer[idx2];
                        int v2 = 255 - this.transitionProgress * this.fadeStep << 24;
                        this.pixelBuffer[idx2] = this.pixelBuffer[idx2] | v2;
                        idx2++;
                    }
                    this.transitionProgress++;
                    GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 0, 0, 120, 160, true);
                    GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 0, 160, 120, 160, true);
                    GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 120, 0, 120, 160, true);
                    GameUtil.drawRGBPixels(g, this.pixelBuffer, 0, 120, 120, 160, 120, 160, true);
                    return;
                }
                if (this.particleMode == 3) {
                    int fill = -1939981902;
                    for (int idx3 = 0; idx3 < this.pixelBuffer.length; idx3++) {
                        this.pixelBuffer[idx3] = fill;
                    }
                } else {
                    this.pixelBuffer = null;
                }
                this.transitionActive = false;
                this.currentPanel.handleResult(0, 0, null);
                return;
            case 107: {
                int s2 = this.transitionProgress;
                g.setColor(0);
                for (int k = 0; k < 8; k++) {
                    g.fillArc(-40, -40, 240 + 80, 360 + 40, s2, this.transitionProgress);
                    s2 += 45;
                }
                this.transitionProgress--;
                if (this.transitionProgress > 0) {
                    return;
                }
                this.transitionActive = false;
                if (this.currentPanel == null) {
                    return;
                }
                this.currentPanel.handleResult(0, 0, null);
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
        if (SceneManager.getInstance().selection[0].isState(7) == false) {
            return;
        }
        if (this.arrowPositions == null) {
            this.arrowPositions = new int[10];
            for (int i = 0; i < 10; i++) {
                this.arrowPositions[i] = i * 16 * 7;
            }
        }
        for (int i = 0, size = arrowPositions.length; i < size; ++i) {
            int distance = arrowPositions[i];
            distance += 40;
            arrowPositions[i] = distance;
            if (arrowPositions[i] > 1120) {
                arrowPositions[i] -= 1120;
            }
            int startCoord = GameView.perimeterPoint(arrowPositions[i]);
            int sx1 = startCoord >> 16 & 65535;
            int sy1 = startCoord & 65535;
            distance = arrowPositions[i] - 30;
            if (distance < 0) {
                distance += 1120;
            }
            int endCoord = GameView.perimeterPoint(distance);
            int sx2 = endCoord >> 16 & 65535;
            int sy2 = endCoord & 65535;
            int dx = SceneManager.getInstance().selection[0].x - this.cameraX;
            int dy = SceneManager.getInstance().selection[0].y - this.cameraY;
            g.setColor(16776960);
            g.fillTriangle(sx1, sy1, sx2, sy2, dx, dy);
        }
    }

    // maps a distance along the screen border (clockwise from the top-left corner) to x << 16 | y
    private static int perimeterPoint(int distance) {
        int mWidth = 240;
        int mHeight = 320;
        int perimeter = mWidth + mHeight << 1;
        if (distance < mWidth) {
            return distance << 16 | 0;
        }
        if (distance < mWidth + mHeight) {
            return (mWidth << 16) + (distance - mWidth);
        }
        if (distance < mWidth + mHeight + mWidth) {
            return (mWidth + mHeight + mWidth - distance << 16) + mHeight;
        }
        return perimeter - distance;
    }

    public final void openMenu() {
        this.isHelpShown = true;
        this.alphaPanel.rewind();
        this.alphaPanel.baseX = 198;
        this.alphaPanel.baseY = 20;
    }

    public final void openPanel() {
        this.isSettingsOpen = true;
        this.alphaPanel.rewind();
    }

    public final void startTutorial() {
        this.busy = true;
        this.menuStep = 1;
    }

    public final void onResume(boolean confirmed) {
        if (!confirmed) {
            return;
        }
        GameState.player.moveState = 2;
        GameState.player.restart();
        this.contentFocused = true;
        this.busy = true;
        this.screenState = 7;
        resetTabState();
        this.pendingStep = 1;
    }
    public boolean flashActive; // 闪光标志
    public int gameState = 0; // 游戏状态
    public int stateStep; // 游戏状态步骤
    public boolean exitCountdown;
    public boolean closePending;
    public boolean pendingRedraw;
    public int pendingMonsterState;
    private boolean verticalShake;
    private int verticalShakeFrame;
    public boolean overlayActive;
    private int overlayColor;
    private boolean shakeActive;
    public Effect artifactEffect;
    public Effect treasureEffect;
    private boolean trailActive;
    private int trailFrame;
    private int trailGroup;
    public boolean beamActive; // 攻击光波
    private int beamFrame; // 攻击光波
    public boolean titleVisible;
    public MenuItem pendingAction;
    public boolean tutorialPending;
    public boolean eventRunning;
    public boolean cutscene;
    public boolean linkLocked;
    public boolean skillsDisabled;
    public boolean warningShown;
    public boolean selectionLocked;
    public ScriptRunner pendingMenu;
    public int animTick;
    public int hintStep; // 游戏角色名字
    public int rewardIndex;
    public int rewardCount;
    public static boolean equipTutorialDone;
    public static boolean upgradeTutorialDone;
    public static boolean flagAi;
    public static boolean flagAj;
    public static boolean flagAk;
    public int boxTimer;
    public int boxCount;

    private void drawSkipIntro(Graphics g) {
        GameUtil.fillBackground(g, 0);

        int clipW = 200, clipH = 280;
        g.setClip(20, 20, clipW, clipH);

        int paintY = 20 - introScrollY;

        int yRet = fontRenderer.drawColoredText(g, introText, clipW - 30, 20, paintY, 0xFFFFFF, 0xFF0000, -1);

        introScrollY += 3;
        if (introScrollY >= yRet) { // content exhausted, return to parent panel
            introScrolling = false;
            introScrollY = 0;
            currentPanel.resume();
        }


        // reset clip and bottom-right "跳过" (Skip)
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        fontRenderer.drawString(g, "\u8df3\u8fc7", 240, 320, 40);
    }


    public final void startTrail(int[] pts, int count) {
        if (this.trailActive) {
            return;
        }
        this.trailActive = true;
        this.trailFrame = 0;
        this.trailPoints = new int[count];
        for (int i = 0; i < count; i++) {
            this.trailPoints[i] = pts[i];
        }
    }

    public final void setCutscene(Sprite[] panels, ScriptRunner target) {
        this.cutsceneSprites = panels;
        this.currentPanel = target;
        this.cutsceneFrame = 0;
    }

    public final void startWait(ScriptRunner script, int delay) {
        this.currentPanel = script;
        this.waitTime = delay;
    }

    public final void setVerticalShake(boolean on) {
        this.verticalShake = on;
        verticalShakeFrame = 0;
    }

    private void tickTimer() {
        if (this.waitTime == 0) {
            return;
        }
        this.waitTime -= 100;
        if (this.waitTime <= 0) {
            this.waitTime = 0;
            if (this.currentPanel != null && this.currentPanel.opcode == 42) {
                this.currentPanel.handleResult(this.stateStep, this.offsetY, null);
            }
        }
    }

    private void drawCutscene(Graphics g) {
        if (cutsceneSprites == null) {
            return;
        }
        cutsceneFrame++;
        if (cutsceneFrame >= 10) {
            if (currentPanel != null && currentPanel.opcode == 53) {
                currentPanel.handleResult(stateStep, offsetY, null);
            }
            cutsceneSprites = null;
            return;
        }
        for (int ix = 0; ix < cutsceneSprites.length; ix++) {
            cutsceneSprites[ix].draw(g, cameraX, cameraY);
            cutsceneSprites[ix].advanceFrame();
        }
    }

    private static int indexOfName(String[] names, String name) {
        int count = names.length;
        for (int i = 0; i < count; i++) {
            if (names[i] == null && name == null) {
                return i;
            }
            if (names[i] != null) {
                if (names[i].equals(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void setSpriteSlot(Sprite sprite, String name, boolean freeze, boolean notify, boolean autoRemove) {
        int slot;
        if (sprite == null) {
            if ((slot = indexOfName(this.slotNames, name)) >= 0) {
                this.slotSprites[slot].release();
                this.slotSprites[slot] = null;
                this.slotNames[slot] = null;
                this.slotNotify[slot] = false;
            }
            return;
        }
        if ((slot = indexOfName(this.slotNames, null)) < 0) {
            return;
        }
        this.slotSprites[slot] = sprite;
        this.slotNotify[slot] = notify;
        this.slotNames[slot] = name;
        this.slotAutoRemove[slot] = autoRemove;
        if (freeze) {
            int count = this.sceneManager.objectsByName.size();
            for (int i = 0; i < count; i++) {
                Monster m = this.sceneManager.objects[i];
                m.setFrozen(true);
            }
            int n = this.sceneManager.effectCount;
            for (int j = 0; j < n; j++) {
                this.sceneManager.effects[j].paused = true;
            }
            GameState.player.paused = true;
        } else {
            GameState.map.pickUpNear(GameState.player);
            int n = this.sceneManager.objectsByName.size();
            for (int i = 0; i < n; i++) {
                Monster m = this.sceneManager.objects[i];
                m.setFrozen(false);
            }
            n = this.sceneManager.effectCount;
            for (int j = 0; j < n; j++) {
                Attack attack = this.sceneManager.effects[j];
                GameState.itemSprites.reposition(attack, attack.baseX, attack.baseY);
            }
        }
    }

    public final void resetUnits() {
        Monster m;
        int count = this.sceneManager.objectsByName.size();
        for (int i = 0; i < count; i++) {
            if (!(m = this.sceneManager.objects[i]).hostile) {
                m.setAttacking(false);
                m.setActive(false);
                m.setMoving(false);
                if (m.triggerD != null) {
                    m.triggerD.pause();
                    m.triggerD.reset();
                }
            }
        }
    }

    private void drawSlotSprites(Graphics g) {
        for (int i = 0; i < 10; i++) {
            Sprite sprite = this.slotSprites[i];
            if (sprite != null) {
                sprite.draw(g, this.cameraX, this.cameraY);
                if (sprite.isLastFrame()) {
                    if (this.currentPanel != null && this.slotNotify[i]) {
                        this.currentPanel.onSpriteDone();
                        this.slotNotify[i] = false;
                    }
                    if (this.slotAutoRemove[i]) {
                        this.slotSprites[i].release();
                        this.slotSprites[i] = null;
                        this.slotNames[i] = null;
                        this.slotNotify[i] = false;
                    } else {
                        sprite.rewind();
                    }
                } else {
                    sprite.advanceFrame();
                }
            }
        }
    }

    private void drawTrail(Graphics g) {
        if (!trailActive) return;
        int sx = 0;
        int sy = 0;
        int count = this.trailPoints.length;
        for (int i = 0; i < count; i++) {
            // each point packs x in the high 16 bits and y in the low 16 bits
            sx = (this.trailPoints[i] >> 16 & 0xFFFF) - cameraX;
            sy = (this.trailPoints[i] & 0xFFFF) - cameraY;
            if (sx > 0 || sy > 0) {
                iconSprite.owner.drawTile(g, this.trailGroup, this.trailFrame, sx, sy, iconSprite);
            }
        }
        this.trailFrame++;
        if (this.trailFrame >= iconSprite.owner.getGroupSize(this.trailGroup)) {
            this.trailFrame = 0;
            trailActive = false;
        }
    }

    private void drawShake(Graphics g) {
        if (!shakeActive) return;
        int[] shakes = {3, -3, 1, -1};
        int x = 0, y = 0;
        if (shakeStep > 3) {
            shakeActive = false;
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
        GameState.player.addBoundsTo(rect1);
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

    public final void handleAction(int action) {

        Hero player = GameState.player;

        switch (action) {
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
                if (player.artifactSlot < 0) {
                    break;
                }
                autoPlaying = true;
                if (player.artifactSlot == 0) {
                    this.ultimateSprite = new Sprite();
                    this.ultimateSprite.animId = 0;
                    this.effects.add((short) 165, this.ultimateSprite);
                    this.ultimateSprite.rewind();
                }

                GameState.addVariable("\u53d1\u5fc5\u6740\u6280", 1);
                int bonus = GameState.player.ultimateAttackPct;
                Effect effect = this.artifactEffect;
                Attack ultimateAttack = new Attack();
                ultimateAttack.attach(effect);
                ultimateAttack.attack = effect.damagePercent * player.attack / 100;
                ultimateAttack.attack += ultimateAttack.attack * bonus / 100;
                ultimateAttack.image = effect.image;
                ultimateAttack.restart();
                this.sceneManager.addEffect(ultimateAttack);
                ultimateAttack.placeAt(ultimateAttack);
                ultimateAttack.startTime = MainCanvas.tickCounter;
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
                if (player.treasureSlot < 0) {
                    break;
                }
                int struckCount = 0;
                Effect f = this.treasureEffect;
                Item sword = player.equipped[2];
                int count = this.sceneManager.objectsByName.size();
                for (int i = 0; i < count; i++) {
                    Monster m = this.sceneManager.objects[i];
                    if (!m.hostile) continue;
                    if (!m.aggroed && this.active == false) continue;
                    if (sword == null || !Item.isValid()) {
                        restartPanelAnimation();
                        return;
                    }

                    GameState.addVariable("\u53d1\u7ec8\u7ed3\u6280", 1);
                    restartPanelAnimation();
                    int powerGain = 5 + GameState.player.powerBonus; // anger bonus
                    player.addPower(powerGain);

                    if (player.power == 100) {
                        onSlotSparkle();
                    }
                    Attack finisherAttack = new Attack();
                    finisherAttack.attach(f);
                    finisherAttack.attack = m.life < 0 ? m.maxLife + m.defense : (m.life + (m.defense >> 1) << 1);

                    finisherAttack.image = f.image;
                    finisherAttack.restart();

                    this.sceneManager.addEffect(finisherAttack);

                    finisherAttack.baseX = m.baseX;
                    finisherAttack.baseY = m.baseY - 70;
                    finisherAttack.startTime = MainCanvas.tickCounter;
                    struckCount++;
                }

                this.active = false;
                if (struckCount == 0) {
                    GameState.screen.finisherActive = false;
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
        if (GameState.player != null && GameState.player.savedOwner != null) {
            GameState.player.owner = GameState.player.savedOwner;
            GameState.player.animId = GameState.player.savedAnimId;
            GameState.player.rewind();
            GameState.player.savedOwner = null;
            GameState.player.restart();
            GameState.player.paused = false;
        }

        this.slotSprites = new Sprite[10];
        this.slotNotify = new boolean[10];
        this.slotNames = new String[10];
        this.isLocked = false;
        this.cameraX = this.cameraY = 0;
        this.handleAction(0);
        this.autoPlaying = this.finisherActive = false;
        hideDialog();
        if (GameState.player == null) {
            return;
        }
        if (this.gameState == 1) {
            return;
        }
        effectQueue = new int[20];
        queueCount = 0;
        SceneManager.linkingEnabled = false;

        GameState.player.listener = null;
        this.sceneManager.roleCache.clear();

        GameState.player.moveState = 2;
        GameState.player.restart();
        this.elapsedTime = 0;
        int[] ids = {71, 72, 74, 153};
        for (int i = 0; i < ids.length; i++) {
            this.effects.remove(ids[i]);
        }

        if (GameState.activeScript != null) {
            GameState.activeScript.reset();
        }

        GameState.itemSprites.releaseAll();
        GameState.map.reset();
        GameState.monsterSprites.releaseAll();
        GameState.itemSprites.clear();
        GameState.map.clear();
        GameState.monsterSprites.clear();
        EntityList.resetPool();
        GameState.player.activeSkill = null;
        this.pendingStateMonster = null;
        GameState.player.leader = null;

        this.sceneManager.releaseObjects();
        this.sceneManager.releaseTimedObjects();
        this.sceneManager.resetState();
        Effects.reset();

    }

    private void drawUltimateSprite(Graphics g) {
        if (ultimateSprite == null) return;
        ultimateSprite.draw(g, -60, -30);
        ultimateSprite.draw(g, -60, -190);
        ultimateSprite.draw(g, -180, -30);
        ultimateSprite.draw(g, -180, -190);
        ultimateSprite.advanceFrame();
        if (ultimateSprite.isLastFrame()) {
            ultimateSprite = null;
        }
    }

    private void processState() {

        try {
            switch (this.stateStep) {
                case 1:
                    titleVisible = false;
                    pendingAction = null;

                    GameState.activeScript = null;
                    loadImages();
                    break;
                case 2:
                    if (GameState.player == null) {
                        Hero player = new Hero();
                        player.name = "\u6587\u6e05\u69d0";
                        GameState.player = player;
                        player.loadData("role1.dat");
                        player.direction = 1;
                        player.restart();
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
                    MusicPlayer.getInstance().resetPauseCounter();
                    closeSplash();
                    threadRunning = false;
                    this.isLocked = false;
                    this.hintVisible = false;
                    this.panning = false;
                    updateCamera();


                    MissionManager.getInstance().updateAll();
                    GameState.setVariable("saveStatus", 1);
                    this.finisherActive = false;
                    this.autoPlaying = false;
                    this.handleAction(0);
                    this.paused = false;
                    GameState.map.track(GameState.player);
                    resetScroll();

                    lookupCurrentName();

                    break;
            }
        } catch (Exception ignored) {
        }
        this.stateStep++;
    }

    private void startBeam() {
        beamActive = true;
        beamFrame = 0;
        this.sceneManager.selection[0].aggroed = true;
    }

    private void writeState(DataOutputStream dos) throws Exception {

        this.sceneManager.save(dos);
        GameState.player.save(dos);
        MissionManager.getInstance().save(dos);
        GameState.writeVariables(dos);
        ProgressData.getInstance().save(dos);
        MusicPlayer.getInstance().writeState(dos);

        ScriptRunner runner;
        if ((runner = GameState.activeScript) != null && !runner.isFinished()) {
            dos.writeBoolean(true);
            dos.writeUTF(runner.fileName);
            dos.writeInt(runner.pc);
        } else {
            dos.writeBoolean(false);
        }

        dos.writeBoolean(equipTutorialDone);
        dos.writeBoolean(upgradeTutorialDone);
        dos.writeBoolean(flagAi);
        dos.writeBoolean(flagAj);
        dos.writeBoolean(flagAk);
        dos.writeInt(artifactTutorialStep);
        dos.writeShort(GameState.player.power);
        dos.writeBoolean(lifeStoneHintShown);
        dos.writeByte(comboKeys[0]);
        dos.writeByte(comboKeys[1]);
        dos.writeByte(comboKeys[2]);
        dos.writeBoolean(equipBusy);
        dos.writeBoolean(busy);
        dos.writeBoolean(isPaused);
        dos.writeBoolean(confirmed);
        dos.writeBoolean(swordTutorialDone);
        dos.writeBoolean(treasureTutorialDone);
        dos.writeBoolean(itemTutorialDone);
        dos.writeInt(this.particleMode);
        dos.writeBoolean(modeOverlayShown);
        dos.writeBoolean(Item.hasHalfPriceCard);
        writeVisitCounts(dos);


    }

    private void readState(DataInputStream dis) throws Exception {
        dis.readShort();
        dis.readInt();
        this.areaName = dis.readUTF().toCharArray();


        this.fadingOut = true;
        this.startTransition(107);

        this.sceneManager.load(dis);
        SmsShopScreen.resetProgress();
        GameState.player.load(dis);
        MissionManager.getInstance().load(dis);
        GameState.readVariables(dis);
        ProgressData.getInstance().load(dis);
        MusicPlayer.getInstance().readState(dis);

        if (dis.readBoolean()) {
            GameState.activeScript = new ScriptRunner(dis.readUTF());
            GameState.activeScript.pc = dis.readInt();
        }

        this.equipTutorialDone = dis.readBoolean();
        this.upgradeTutorialDone = dis.readBoolean();
        this.flagAi = dis.readBoolean();
        this.flagAj = dis.readBoolean();
        this.flagAk = dis.readBoolean();
        this.artifactTutorialStep = dis.readInt();
        GameState.player.power = dis.readShort();

        this.flashSprite.reset();
        this.lifeStoneHintShown = dis.readBoolean();

        this.comboKeys[0] = dis.readByte();
        this.comboKeys[1] = dis.readByte();
        this.comboKeys[2] = dis.readByte();
        equipBusy = dis.readBoolean();
        if (GameState.player.power == 100) {
            onSlotSparkle();
        }
        busy = dis.readBoolean();
        this.isPaused = dis.readBoolean();
        this.isPaused = false;
        this.confirmed = dis.readBoolean();
        this.swordTutorialDone = dis.readBoolean();
        this.treasureTutorialDone = dis.readBoolean();
        this.itemTutorialDone = dis.readBoolean();
        this.setMode(dis.readInt(), dis.readBoolean());

        Item.hasHalfPriceCard = dis.readBoolean();

        GameState.player.updateLink();
        restartPanelAnimation();
        readVisitCounts(dis);
        GameState.screen.resetUnits();

        MissionManager.getInstance().updateAll();
    }

    private void drawBeam(Graphics g) {
        if (!beamActive) return;

        if (this.sceneManager.selection[0] == null) {
            return;
        }
        int beamX = this.sceneManager.selection[0].x - cameraX;
        int beamY = this.sceneManager.selection[0].y - 40 - cameraY;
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
            GameState.player.onMonsterHit(this.sceneManager.selection[0]);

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

        if (this.shakeActive) {
            return;
        }
        shakeActive = true;
        this.shakeStep = 0;

    }

    public final void enqueueMessage(char[] text) {
        messageLines[this.messageWriteIndex] = text;
        if (++this.messageWriteIndex >= 100) {
            this.messageWriteIndex = 0;
        }
        this.queuedMessages++;
        messagesShowing = true;
    }

    private void drawMessage(Graphics g) {
        if (!messagesShowing) {
            return;
        }

        char[] text = messageLines[messageReadIndex];
        int textWidth = fontRenderer.measureText(text);
        int boxWidth = textWidth + 4 + 10;
        g.setColor(0xFFD76B);
        g.fillRect(3, 240 - messageRise, boxWidth, 21);
        g.setColor(0x081B10);
        g.fillRect(5, 240 - messageRise + 2, boxWidth - 4, 17);
        g.setColor(0xFFFFFF);
        fontRenderer.drawTextAt(g, text, 10, 245 - messageRise);
        if (messageRise < 21) {
            messageRise += 3;
            if (messageRise >= 21) {
                messageRise = 0;
                messageReadIndex++;
                if (messageReadIndex >= 100) {
                    messageReadIndex = 0;
                }
                queuedMessages--;
                if (queuedMessages == 0) {
                    messagesShowing = false;
                    messageReadIndex = 0;
                    messageWriteIndex = 0;
                }
            }
        }
    }


    private void updateAuxiliary() {
        if (!this.hudVisible) {
            return;
        }

        if (GameState.activeScript != null && !GameState.activeScript.isFinished()) {
            return;
        }
        this.hudVisible = false;
        if (this.pendingStateMonster != null) {
            this.pendingStateMonster.setState(this.pendingMonsterState);

            this.pendingStateMonster.restart();
            this.pendingStateMonster = null;
        }
    }

    public final void runAction(String name, int action) {

        MenuItem item = this.sceneManager.findFixture(name);
        if (item == null) {
            return;
        }

        switch (action) {

            case 0:
                item.moveState = 2;
                item.restart();
                break;
            case 1:
                item.moveState = 7;
                item.restart();
                break;
            case 2:
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(name).append(this.areaName);

                GameState.setVariable(buffer.toString(), 1);
                this.sceneManager.removeFixture(item);
                GameState.map.pickUpNear(item);
                break;

        }

    }
    private Sprite achievementBadge;
    public Sprite betaPanel;
    public Sprite levelUpSprite;

    public boolean canUpgrade2;

    public boolean active3;

    public RichText centerMessage;
    public Image namePlateImage;

    public int portraitX = 3;
    public int portraitHeight = 0;
    public int bottomBarOpenWidth = 10;

    public int panTargetX, panTargetY;
    public int panStepY;

    {
        screenWidth = 240;
        screenHeight = 278;
    } // 各泡泡的數字，每個泡泡佔5格 // 泡泡數目 // 各泡泡存放rawData的起點
    public Mover[] bubbleOwners; // 泡泡所屬的角色 // 泡泡的高度偏移 // 各泡泡存活時間 // 各泡泡的數字位數 // 下個泡泡的id // 上個泡泡的id // 最舊泡泡 // 最新泡泡
    private boolean flashOn;
    public boolean introActive;
    public int letterboxHeight;
    public boolean textBufferActive;
    public int screenTextBackground;
    public int textPageStart;
    public boolean dialogTextShown;
    public int stateTimer;
    public int menuOffset;
    public int tickCount;
    public int waitFrames;
    public boolean altScreenMode;
    public boolean itemGridMode;
    public int frameDelay;

    private void allocateBubbles() {
        this.bubbleDigits = new byte[100];
        this.bubbleDigitStart = new byte[20];
        this.bubbleHeights = new short[20];
        this.bubbleCritical = new boolean[20];
        this.bubbleOwners = new Mover[20];
        this.bubbleDigitCounts = new byte[20];
        this.nextBubble = new byte[20];
        this.prevBubble = new byte[20];
        this.bubbleAges = new byte[20];
        int offset = 0;
        for (int i = 0; i < 20; i++) {
            this.bubbleDigitStart[i] = (byte) offset;
            offset += 5;
        }
    }

    public final void addBubble(Mover mover, int amount, boolean critical) {
        if (amount > 99999)
            amount = 99999;
        if (this.bubbleCount >= 20)
            return;
        int slot = 0;
        if (this.newestBubble >= 0) {
            for (int i = 0; i < 20; i++) {
                if (this.bubbleOwners[i] == null) {
                    slot = i;
                    break;
                }
            }
        }
        this.bubbleCritical[slot] = critical;
        this.bubbleOwners[slot] = mover;
        mover.addAnchorTo(Sprite.scratchRect);
        this.bubbleHeights[slot] = (short) Sprite.scratchRect.height();
        if (mover.baseY - this.bubbleHeights[slot] - this.cameraY < 10)
            this.bubbleHeights[slot] >>= 1;
        byte base = this.bubbleDigitStart[slot];
        byte count = 0;
        if (amount > 0) {
            // 數字逆序存放，個位在前
            int remaining = amount;
            while (remaining != 0) {
                byte digit = (byte) (remaining % 10);
                this.bubbleDigits[base + count] = digit;
                remaining /= 10;
                count++;
            }
        }
        this.bubbleDigitCounts[slot] = count;
        this.nextBubble[slot] = -1;
        this.prevBubble[slot] = (byte) this.newestBubble;
        if (this.oldestBubble < 0)
            this.oldestBubble = slot;
        if (this.newestBubble >= 0)
            this.nextBubble[this.newestBubble] = (byte) slot;
        this.newestBubble = slot;
        this.bubbleCount++;
    }

    private void updateBubbles() {
        if (this.oldestBubble < 0)
            return;
        int slot = this.oldestBubble;
        while (slot >= 0) {
            this.bubbleAges[slot]++;
            int next = this.nextBubble[slot];
            if (this.bubbleAges[slot] >= 8) {
                this.bubbleOwners[slot] = null;
                byte base = this.bubbleDigitStart[slot];
                for (int i = 0; i < 5; i++) this.bubbleDigits[base + i] = 0;
                int prev = this.prevBubble[slot];
                this.nextBubble[slot] = -1;
                this.prevBubble[slot] = -1;
                this.bubbleAges[slot] = 0;
                this.bubbleCount--;
                if (this.bubbleCount == 0) this.newestBubble = -1;
                if (this.oldestBubble == slot) {
                    this.oldestBubble = next;
                    if (next >= 0)
                        this.prevBubble[next] = -1;
                } else {
                    this.nextBubble[prev] = (byte) next;
                    this.prevBubble[next] = (byte) prev;
                }
            }
            slot = next;
        }
    }

    private void drawBubbles(Graphics graphics) {
        if (this.bubbleCount == 0) return;
        Mover monster;
        for (int slot = this.oldestBubble; slot >= 0; slot = this.nextBubble[slot]) {
            byte frame = this.bubbleAges[slot];
            int x = (monster = this.bubbleOwners[slot]).baseX - this.cameraX;
            byte base = this.bubbleDigitStart[slot];
            byte digits = this.bubbleDigitCounts[slot];
            if (this.bubbleCritical[slot]) {
                int barY = monster.baseY - this.bubbleHeights[slot] - this.capImage.getHeight() - this.critDigitImage.getHeight() - this.cameraY + 42;
                graphics.drawImage(this.capImage, x - (this.capImage.getWidth() >> 1), barY, 0);
                int startX = x + (digits * 25 >> 1) - 25;
                int startY = barY + this.capImage.getHeight();
                for (int d = 0; d < digits; d++) {
                    GameUtil.drawImageClipped(graphics, this.critDigitImage, startX, startY, 25 * this.bubbleDigits[base + d], 0, 25, this.critDigitImage.getHeight());
                    startX -= 22;
                }
                return;
            }
            int textY = monster.baseY - this.bubbleHeights[slot] - this.cameraY - (frame << 2) + 42;
            int startX = x + (digits * 17 >> 1) - 17;
            for (int d = 0; d < digits; d++) {
                GameUtil.drawImageClipped(graphics, this.digitImage, startX, textY, 17 * this.bubbleDigits[base + d], 0, 17, 17);
                startX -= 15;
            }
        }
    }

    public final void openBottomBar() {
        Rect bounds = new Rect();
        this.bottomBarOpenWidth = 10;
        this.offsetX = 0;
        this.offsetY = 0;
        this.nextPageStart = 0;
        this.selectedCol = 0;
        if (this.portraitEffectId <= 0) {
            this.bottomBarOpening = true;
            this.bottomBarShown = true;
            return;
        }
        this.effects.add(this.portraitEffectId, this.portraitSprite);
        this.portraitSprite.animId = this.portraitAnimId;
        this.portraitSprite.reset();
        this.portraitX = 3;
        this.portraitSprite.addBoundsTo(bounds);
        this.portraitHeight = bounds.bottom;
        if (!this.portraitOnLeft)
            this.portraitX = 237;
        this.bottomBarOpening = true;
        this.bottomBarShown = true;
    }

    public final void centerCamera() {
        cameraX = panTargetX;
        cameraY = panTargetY;
    }

    /** 攝影機平移：移動到中心 */
    public final void clampCamera(int x, int y) {
        panTargetX = x - (screenWidth >> 1);
        panTargetY = y - (screenHeight >> 1);
        if (panTargetX < 0)
            panTargetX = 0;
        else if (GameState.map.mapWidth - screenWidth <= panTargetX)
            panTargetX = GameState.map.mapWidth - screenWidth;
        if (panTargetY < 0)
            panTargetY = 0;
        else if (GameState.map.mapHeight - screenHeight <= panTargetY)
            panTargetY = GameState.map.mapHeight - screenHeight;
    }

    /** 攝影機平移 */
    public final void panTo(ScriptRunner scene, int x, int y) {
        currentPanel = scene;
        clampCamera(x, y);
        panning = true;
        panStepX = this.panTargetX >= this.cameraX ? 15 : -15;
        panStepY = this.panTargetY >= this.cameraY ? 15 : -15;
    }

    /** 攝影機平移：每帧移动 */
    private void stepPan() {
        if (cameraX == panTargetX && cameraY == panTargetY) {
            panning = false;
            if (currentPanel != null) {
                currentPanel.handleResult(0, 0, null);
                currentPanel = null;
            }
            return;
        }
        if (cameraX != panTargetX)
            if (Math.abs(cameraX - panTargetX) < 15)
                cameraX = panTargetX;
            else cameraX += panStepX;
        if (cameraY != panTargetY)
            if (Math.abs(cameraY - panTargetY) < 15)
                cameraY = panTargetY;
            else cameraY += panStepY;
    }


    public final void showText(String text) {
        if (MainCanvas.screenCount > 1)
            MainCanvas.popScreen();
        if (popupVisible) popupVisible = false;
        gameEnding = true;
        endTextShown = false;
        startTransition(11);
        endText = text.toCharArray();
    }

    private void drawBottomBar(Graphics graphics) {
        if (!this.bottomBarShown) return;
        graphics.setColor(0);
        graphics.drawLine(0, 277, 240, 277);
        graphics.setColor(13210479);
        graphics.drawLine(0, 278, 240, 278);
        graphics.setColor(8474412);
        graphics.drawLine(0, 279, 240, 279);
        graphics.setColor(4403491);
        graphics.drawLine(0, 280, 240, 280);
        graphics.drawLine(0, 281, 240, 281);
        graphics.setColor(0);
        graphics.drawLine(0, 282, 240, 282);
        graphics.setColor(7631228);
        graphics.drawLine(0, 283, 240, 283);
        int drawX = 0;
        for (int i = 0; i < 3; i++) {
            graphics.drawImage(this.crownImage, drawX, 284, 0);
            drawX += this.crownImage.getWidth();
        }
        graphics.drawImage(this.leftBarImage, 0, 277, 0);
        GameUtil.drawImageRegion(graphics, this.leftBarImage, 0, 0,
                this.leftBarImage.getWidth(), this.leftBarImage.getHeight(),
                2, 240 - this.leftBarImage.getWidth(), 277, 0);
        graphics.drawImage(this.crownImageSmall, 0, 320 - this.crownImageSmall.getHeight(), 0);
        GameUtil.drawImageRegion(graphics, this.crownImageSmall, 0, 0,
                this.crownImageSmall.getWidth(), this.crownImageSmall.getHeight(),
                2, 240 - this.crownImageSmall.getWidth(), 320 - this.crownImageSmall.getHeight(), 0);

        if (this.portraitEffectId > 0) {
            this.portraitSprite.baseY = 277 - this.portraitHeight;
            this.portraitSprite.baseX = this.portraitX;
            this.portraitSprite.draw(graphics, 0, 0);
        }
        drawX = 3;
        int plateHalfWidth, plateWidth;
        if (this.portraitOnLeft && this.portraitEffectId > 0)
            drawX = 237 - (plateWidth = (plateHalfWidth = this.namePlateImage.getWidth()) << 1);
        else plateWidth = (plateHalfWidth = this.namePlateImage.getWidth()) << 1;

        int drawY = 277 - this.namePlateImage.getHeight() - 3;
        graphics.drawImage(this.namePlateImage, drawX, drawY, 0);
        GameUtil.drawImageRegion(graphics, this.namePlateImage, 0, 0,
                plateHalfWidth, this.namePlateImage.getHeight(),
                2, drawX + plateHalfWidth, drawY, 0);
        graphics.setColor(16777215);
        drawX += (plateWidth - this.fontRenderer.measureText(this.subtitleChars) >> 1);

        this.fontRenderer.drawText(graphics, this.subtitleChars, 0, this.subtitleChars.length, drawX, drawY + 6);
        if (this.bottomBarOpenWidth >= 240)
            this.bottomBarOpening = false;
        else {
            this.bottomBarOpenWidth += 60;
            if (this.bottomBarOpenWidth > 240) {
                this.bottomBarOpenWidth = 240;
            }
            if (this.portraitOnLeft) this.portraitX += 12;
            else this.portraitX -= 12;
        }
        this.nextPageStart = this.fontRenderer.drawRichText(graphics, this.hintChars, this.offsetX,
                this.hintChars.length, 200, 22, 20, 290, 4208452, 16267311, 16775912, 1);

        this.navSprite.draw(graphics, 0, 0);
        this.navSprite.update();
    }

    public final void paint(Graphics graphics) {
        switch (this.gameState) {
            case 2:
            case 4:
                drawScene(graphics);
                break;
        }
    }

    private void loadImages() {
        this.confirmPending = false;
        this.namePlateImage = this.resourceLoader.getImage((short) 189);
        this.leftBarImage = this.resourceLoader.getImage((short) 190);
        this.crownImage = this.resourceLoader.getImage((short) 191);
        this.crownImageSmall = this.resourceLoader.getImage((short) 199);
        this.navSprite = new Sprite();
        this.effects.add((short) 96, this.navSprite);
        this.navSprite.baseX = 225;
        this.navSprite.baseY = 313;
        this.navSprite.reset();
        MusicPlayer.getInstance().resetPauseCounter();
        loadMenuImages();
        loadStrings();
        loadHudResources();
        this.levelUpSprite = new Sprite();
        this.effects.add((short) 97, this.levelUpSprite);
        this.levelUpSprite.rewind();
        this.iconSprite = new Sprite();
        this.effects.add((short) 77, this.iconSprite);
        this.iconSprite.rewind();
        this.confirmPanel = new Sprite();
        this.effects.add((short) 87, this.confirmPanel);
        this.confirmPanel.rewind();
        this.backSprite = new Sprite();
        this.effects.add((short) 70, this.backSprite);
        this.backSprite.animId = 7;
        this.backSprite.rewind();
        this.closePanel = new Sprite();
        this.effects.add((short) 88, this.closePanel);
        this.closePanel.rewind();
        this.capImage = this.resourceLoader.getImage((short) 186);
        this.critDigitImage = this.resourceLoader.getImage((short) 188);
        this.digitImage = this.resourceLoader.getImage((short) 187);

        final short[] spriteIds = new short[]{
                89, 89, 87, 89
        };
        final short[] animIds = new short[]{
                0, 1, 9, 2
        };
        for (int i = 0, len = this.animators.length; i < len; i++) {
            this.animators[i] = new Sprite();
            this.effects.add(spriteIds[i], this.animators[i]);
            this.animators[i].animId = animIds[i];
            this.animators[i].rewind();
        }
        this.bgImage = this.resourceLoader.getImage((short) 223);
        this.resourceLoader.releaseId((short) 223);
        this.bgImage = GameUtil.recolorImage(this.bgImage, 0xffffff);
        this.headerSprite = new Sprite();
        this.effects.add((short) 93, this.headerSprite);
        this.headerSprite.rewind();
        this.bladeSprite = new Sprite();
        this.effects.add((short) 110, this.bladeSprite);
        this.barSprite = new Sprite();
        this.effects.add((short) 109, this.barSprite);
        this.flameSprite = new Sprite();
        this.effects.add((short) 173, this.flameSprite);
        this.flameSprite.image = GameUtil.recolorImage(this.flameSprite.image, 0xffffff);
        this.backdropImage = this.resourceLoader.getImage((short) 226);
        this.betaPanel = new Sprite();
        this.effects.add((short) 108, this.betaPanel);
        this.betaPanel.rewind();
        this.alphaPanel = this.betaPanel;
        this.buttonSprite = new Sprite();
        this.effects.add((short) 89, this.buttonSprite);
        this.buttonSprite.animId = 2;
        this.buttonSprite.rewind();
        this.achievementBadge = new Sprite();
        this.effects.add((short) 167, this.achievementBadge);
        this.achievementBadge.rewind();
        try {
            this.savedBytes = this.resourceLoader.getBytes(227);
        } catch (Exception ex) {
        }
    }

    public final void onLevelUp() {
        this.levelUpShown = true;
        if (this.levelUpSprite != null)
            this.levelUpSprite.reset();
    }

    private void drawLevelUp(Graphics graphics) {
        if (!this.levelUpShown) return;
        this.levelUpSprite.baseX = GameState.player.baseX;
        this.levelUpSprite.baseY = GameState.player.baseY + 40;
        this.levelUpSprite.draw(graphics, this.cameraX, this.cameraY);
        this.levelUpSprite.advanceFrame();
        if (this.levelUpSprite.isLastFrame())
            this.levelUpShown = false;
    }

    private void drawCenterMessage(Graphics graphics) {
        if (this.centerMessage == null)
            return;
        graphics.setColor(this.centerMessage.color);
        graphics.setFont(BitmapFont.font);
        int drawY = 0;
        for (int i = 0, len = this.centerMessage.segments.length; i < len; i += 2) {
            graphics.drawChars(this.centerMessage.text, this.centerMessage.segments[i],
                    this.centerMessage.segments[i + 1], 120, 160 + drawY, 33);
            drawY += BitmapFont.font.getHeight();
        }
        graphics.setFont(BitmapFont.font);
        this.messageTimer++;
        if (this.messageTimer > 30) {
            this.centerMessage = null;
            this.messageTimer = 0;
        }
    }

    private void drawWorld(Graphics graphics, int x, int y) {
        if (isBusy || finisherActive) {
            graphics.setColor(this.frameTimer);
            graphics.fillRect(-20, -20, 280, 360);
            return;
        }
        GameState.map.drawGround(graphics, x, y);
    }

    public final void setFlash(boolean isOn, int color) {
        this.flashOn = isOn;
        this.flashColor = color;
    }

    private void drawFlash(Graphics graphics) {
        if (!this.flashOn) return;
        graphics.setColor(this.flashColor);
        graphics.fillRect(0, 0, 240, 320);
    }

    /** 畫面震動 */
    private void shakeBegin(Graphics graphics) {
        if (!this.verticalShake) return;
        this.verticalShakeFrame++;
        if ((this.verticalShakeFrame & 1) == 0)
            graphics.translate(0, 3);
        else graphics.translate(0, -3);
    }

    private void drawFade(Graphics graphics) {
        if (this.frameTimer > this.fadeFrames) return;
        for (int i = 0, len = this.pixelBuffer.length; i < len; i++) {
            this.pixelBuffer[i] &= 0xffffff;
            if (this.frameTimer <= (this.fadeFrames >> 1))
                this.pixelBuffer[i] |= this.frameTimer * 15 << 24;
            else this.pixelBuffer[i] |= 510 - this.frameTimer * 15 << 24;
        }

        GameUtil.drawRGBPixels(graphics, this.pixelBuffer, 0, 120, 0, 0, 120, 160, true);
        GameUtil.drawRGBPixels(graphics, this.pixelBuffer, 0, 120, 0, 160, 120, 160, true);
        GameUtil.drawRGBPixels(graphics, this.pixelBuffer, 0, 120, 120, 0, 120, 160, true);
        GameUtil.drawRGBPixels(graphics, this.pixelBuffer, 0, 120, 120, 160, 120, 160, true);
    }

    private void drawScene(Graphics graphics) {
        if (this.gameEnding && this.endTextShown) {
            drawEndText(graphics);
            return;
        }
        if (this.textBufferActive) {
            drawTextBuffer(graphics);
            return;
        }
        if (this.canvasReady && this.frameTimer > (this.fadeFrames >> 1)) {
            this.frameTimer++;
            graphics.setColor(0);
            if (this.canvasImage != null) {
                graphics.drawImage(this.canvasImage, 0, 0, 0);
                this.navSprite.draw(graphics, this.navSprite.baseX - 120, 0);
                this.navSprite.update();
            }
            drawFade(graphics);
            return;
        }
        if (this.introActive) {
            drawSkipIntro(graphics);
            return;
        }
        if (this.busy) {
            paintMenuScreen(graphics);
            try {
                if (this.dialogBox.isActive() && !this.shopScreen.isBusy())
                    this.dialogBox.render(graphics);
                if (this.shopScreen.isBusy()) {
                    this.shopScreen.paint(graphics);
                    if (this.dialogBox.isActive())
                        this.dialogBox.render(graphics);
                    drawMessageSequence(graphics);
                    return;
                }
                drawMessageSequence(graphics);
                return;
            } catch (Exception ex) {
            }
        }
        if (this.itemGridMode) {
            drawItemGrid(graphics);
            if (this.dialogBox.isActive())
                this.dialogBox.render(graphics);
            if (this.shopScreen.isBusy()) {
                this.shopScreen.paint(graphics);
                drawMessageSequence(graphics);
                return;
            }
            drawMessageSequence(graphics);
            return;
        }
        shakeBegin(graphics);
        drawShake(graphics);
        graphics.translate(0, 42);
        drawWorld(graphics, this.cameraX, this.cameraY);
        GameState.playerSprites.drawAll(graphics, this.cameraX, this.cameraY);
        drawEffectQueue(graphics);
        GameState.monsterSprites.drawAll(graphics, this.cameraX, this.cameraY);
        drawScreenWipe(graphics);
        drawCutscene(graphics);
        GameState.map.draw(graphics, this.cameraX, this.cameraY);
        GameState.itemSprites.drawAll(graphics, this.cameraX, this.cameraY);
        drawSlotSprites(graphics);
        drawTransition(graphics);
        drawBeam(graphics);
        drawUltimateSprite(graphics);
        drawTrail(graphics);
        drawNameFade(graphics);

        if (!this.bottomBarShown) drawMessage(graphics);
        drawModeOverlay(graphics);

        drawParticles(graphics);
        graphics.translate(0, -42);
        graphics.setClip(0, 0, 240, 320);

        if (!this.letterboxActive || this.letterboxPhase != 1) drawUp(graphics);

        drawCenterMessage(graphics);
        drawLevelUp(graphics);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        drawDialog(graphics);
        graphics.setClip(0, 0, 240, 320);
        drawBubbles(graphics);

        drawLetterbox(graphics);
        drawScreenTransition(graphics);
        drawHomingArrows(graphics);

        if ((GameState.activeScript == null) || (!this.gameEnding && (GameState.activeScript != null) && GameState.activeScript.isFinished())) {
            drawCaptionText(graphics, this.subtitle, this.subtitleAux);
        }
        drawSubtitle(graphics);
        drawFlash(graphics);
        drawBottomBar(graphics);
        drawOverlay(graphics);
        if (this.shopScreen.isBusy()) {
            this.shopScreen.paint(graphics);
            if (this.dialogBox.isActive())
                this.dialogBox.render(graphics);
            drawMessageSequence(graphics);
            return;
        }
        if (this.dialogBox.isActive())
            this.dialogBox.render(graphics);
        if (this.canvasReady && this.frameTimer <= (this.fadeFrames >> 1)) {
            this.frameTimer++;
            drawFade(graphics);
            return;
        }

        drawLifeStoneHint(graphics);
        drawMessageSequence(graphics);
        MainCanvas.frameCounter++;
    }

    private void drawSubtitle(Graphics graphics) {
        if (this.gameEnding || ((GameState.activeScript != null) && !GameState.activeScript.isFinished()))
            return;

        Monster monster = this.sceneManager.selection[0];
        if (monster == null) return;
        if (!monster.isVisible()) return;
        if (!monster.hostile) return;
        graphics.setColor(0);
        graphics.fillRect(28, 287, 184, 11);
        graphics.setColor(5973119);
        graphics.fillRect(29, 289, 182, 7);
        graphics.setColor(15343360);
        graphics.fillRect(30, 290, 180 * monster.hpPercent / 100, 5);
        graphics.setColor(16777215);
        graphics.fillRect(28, 287, 184, 1);
        BitmapFont.getInstance().drawTextOutlined(graphics, this.titleChars, 30, 270, 15343360, 0);
    }


    public final void showDialog(char[] text) {
        dialogTextShown = true;
        this.dialogText = text;
        this.textPageStart = 0;
        this.textPageLength = 0;
    }

    private void drawDialog(Graphics graphics) {
        if (!this.dialogTextShown) return;
        this.wrappedTextColor = 0xffff00;
        drawWrappedText(graphics, this.dialogText, 5, 30);
    }

    private void hideDialog() {
        this.dialogTextShown = false;
        this.dialogText = null;
    }

    /**
     * 全螢幕台詞
     */
    public final void showTextBuffer(char[] text, int backgroundColor, int textColor) {
        this.textBufferActive = true;
        this.screenText = text;
        this.screenTextBackground = backgroundColor;
        this.wrappedTextColor = textColor;
        this.textPageStart = 0;
        this.textPageLength = 0;
        this.screenTextAlpha = 255;
        this.screenTextFading = false;
    }

    private void drawTextBuffer(Graphics graphics) {
        GameUtil.fillBackground(graphics, this.screenTextBackground);
        graphics.setColor(this.wrappedTextColor);
        this.fontRenderer.alpha = this.screenTextAlpha;
        drawWrappedText(graphics, this.screenText, 2, 0);
        this.fontRenderer.resetAlpha();
        if (this.screenTextFading) {
            this.screenTextAlpha -= 25;
            if (this.screenTextAlpha < 0) {
                this.screenTextFading = false;
                this.screenTextAlpha = 255;
                this.textBufferActive = false;
                this.currentPanel.handleResult(0, 0, null);
            }
        } else {
            this.navSprite.draw(graphics, this.navSprite.baseX - 120, 0);
            this.navSprite.update();
        }
    }

    private void drawWrappedText(Graphics graphics, char[] text, int delay, int y) {
        int textHeight = 14, width = 0;
        for (int i = this.textPageStart, length = text.length; i < length; i++) {
            char ch = text[i];
            if (ch == '&')
                textHeight += 14;
            else if (ch == '$')
                break;
            else {
                int advance = this.fontRenderer.getCharAdvance(ch);
                if (width + advance > 200) {
                    textHeight += 14;
                    width = advance;
                } else width += advance;
            }
        }
        this.fontRenderer.drawRichText(graphics, text, this.textPageStart, this.textPageLength, 200, 320, 20, (320 - textHeight >> 1) - y, this.wrappedTextColor, 0xff0000, 0, 0);

        this.progressTick++;
        if (this.progressTick < delay) return;
        this.progressTick = 0;
        int nextIndex;
        if ((nextIndex = this.textPageStart + this.textPageLength) >= text.length - 1)
            return;
        if (text[nextIndex] == '$') return;
        nextIndex++;
        for (char ch = text[nextIndex]; ch == '&'; ch = text[nextIndex]) {
            if (++nextIndex >= text.length) break;
        }
        this.textPageLength = nextIndex - this.textPageStart;
    }

    public final void resetCutscene() {
        this.letterboxActive = true;
        this.letterboxPhase = 0;
        this.letterboxHeight = 0;
    }

    public final void advanceCutscene() {
        this.letterboxPhase = 2;
    }
    private Sprite bannerSprite;
    private Sprite glowSprite;
    public boolean ready;
    public boolean drawEnabled = true;
    public int[] statValues;
    public char[] textChars;
    public int[] valueTable;
    public boolean enabled;
    public boolean threadRunning;
    public boolean isTouchHeld;
    public int listCursor;
    public int totalCount;
    public int flashingStat;
    public int flagIndex;
    public int charMenuLevel;
    public int equipSubLevel;
    public int detailRow;
    public int hitStreak;
    public boolean optionOpen;
    public int bonusValue;
    public static boolean treasureTutorialShown;
    public boolean treasureTutorialPending;
    public boolean treasureTutorialActive;
    public boolean itemTutorialActive;
    public boolean inputLocked;
    public boolean modalActive;
    public int scoreValue;

    // Letterbox bars slide in from the top and bottom edges, then slide out again.
    private void drawLetterbox(Graphics graphics) {
        if (!letterboxActive) {
            return;
        }
        if (letterboxHeight > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, letterboxHeight);
            graphics.fillRect(0, 320 - letterboxHeight, 240, letterboxHeight);
            graphics.drawImage(backdropImage, 0, letterboxHeight, 0);
            GameUtil.drawImageRegion(graphics, backdropImage, 0, 0, backdropImage.getWidth(), backdropImage.getHeight(), 3, 0, 320 - letterboxHeight, 36);
        }
        if (letterboxPhase == 0) {
            if (letterboxHeight < 34) {
                letterboxHeight += 2;
            }
            if (letterboxHeight >= 34) {
                letterboxHeight = 34;
                letterboxPhase = 1;
                currentPanel.handleResult(0, 0, null);
            }
            return;
        }
        if (letterboxPhase == 2) {
            letterboxHeight -= 2;
            if (letterboxHeight <= 0) {
                letterboxHeight = 0;
                letterboxActive = false;
                currentPanel.handleResult(0, 0, null);
            }
        }
    }

    public final void update() {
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
                SplashScreen2.running = false;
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
        if (artifactTutorialActive || treasureTutorialPending) {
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
            achievementBadge.owner.drawTile(graphics, 0, 0, 43, 145, achievementBadge);
        } else if (messageFrame >= 8) {
            achievementBadge.owner.drawTile(graphics, 0, 1, 43, 145, achievementBadge);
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
        ProgressData.getInstance().setMaxMoney(GameState.player.money);
        if (gameEnding) {
            handleGameOver();
            return;
        }
        if (!busy) {
            MainCanvas.tickCounter++;
        }
        collectMessages();
        updateAnimators();
        if (bottomBarShown) {
            GameState.monsterSprites.updateAll();
            GameState.itemSprites.updateAll();
            GameState.playerSprites.updateAll();
            sceneManager.updateEffects();
            handleBottomBarKey();
            return;
        }
        if (panning) {
            stepPan();
            GameState.monsterSprites.updateAll();
            GameState.itemSprites.updateAll();
            GameState.playerSprites.updateAll();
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
        if (artifactTutorialActive) {
            showWeaponTutorial();
        }
        if (dialogBox.isActive()) {
            GameState.monsterSprites.updateAll();
            GameState.itemSprites.updateAll();
            GameState.playerSprites.updateAll();
            dialogBox.update();
            return;
        }
        if (shopScreen.isBusy()) {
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
        sceneManager.updateCollisions();
        tickTimer();
        checkLevelCap();
    }

    private void showTreasureTutorial() {
        if (GameState.getVariable("\u6cd5\u5b9d\u6559\u5b66") == 1) {
            treasureTutorialShown = true;
            treasureTutorialPending = false;
            int[] indices = {9, 7, 10, 4, 15};
            int[] colors = {16777215, 16711680, 16777215, 16711680, 16777215};
            char[] text = stringTable.getChars((short) 184);
            dialogBox.showSegments(text, indices, colors);
        }
    }

    private void showWeaponTutorial() {
        if (artifactTutorialStep != 4 && artifactTutorialStep != 2) {
            return;
        }
        if (GameState.getVariable("\u795e\u5668\u6559\u5b66") != 1) {
            return;
        }
        if (artifactTutorialStep == 2) {
            artifactTutorialStep = 10;
            showHelp();
            return;
        }
        artifactTutorialStep = 5;
        showGodWeaponTutorial();
    }

    private final void showGodWeaponTutorial() {
        char[] text = stringTable.getChars((short) 175);
        int[] indices = {5, 7, 8, 3, 5, 2, 8, 5};
        int[] colors = {16777215, 16711680, 16777215, 16711680, 16777215, 16711680, 16777215, 16711680};
        dialogBox.showSegments(text, indices, colors);
    }

    private void handleGameOver() {
        if (GameState.getVariable("GAMEOVER") != 1) {
            return;
        }
        GameState.smsShop.costInProgress = false;
        GameState.smsShop.remindActive = false;
        GameState.smsShop.costOpen = false;
        GameState.smsShop.confirmOpen = false;
        MainCanvas.popScreen();
        GameState.screen.resetGame();
        GameState.activeScript = null;
        GameState.screen.isLocked = false;
        returnToTitle();
    }

    private void updateSaveTimer() {
        if (elapsedTime == 0L && GameState.activeScript == null || GameState.activeScript != null && GameState.activeScript.isFinished()) {
            elapsedTime = MainCanvas.frameCounter;
        }
    }

    private void updateScene() {
        ScriptRunner script;
        if ((script = GameState.activeScript) == null) {
            return;
        }
        if (script.isFinished()) {
            if (currentPanel == GameState.activeScript) {
                currentPanel = null;
            }
            GameState.activeScript = null;
            eventRunning = false;
            if (pendingAction != null) {
                pendingAction = null;
                isLocked = false;
            }
            if (artifactTutorialActive && artifactTutorialStep == 12) {
                GameState.player.power = 100;
                startShake();
                artifactTutorialStep = 2;
                char[] text = stringTable.getChars((short) 173);
                int[] indices = {1, 2, 5};
                int[] colors = {16777215, 16711680, 16777215};
                dialogBox.showSegments(text, indices, colors);
            }
            return;
        }
        if (!script.isRunning()) {
            return;
        }
        script.run();
    }

    private void updateModules() {
        if (GameState.player != null) {
            GameState.player.onIdle();
        }
        GameState.monsterSprites.updateAll();
        sceneManager.updateObjects();
        sceneManager.refreshFixtures();
        GameState.itemSprites.updateAll();
        sceneManager.updateEffects();
        GameState.playerSprites.updateAll();
        updateAuxiliary();
    }

    // Pages through the '$'-separated text on confirm keys.
    private void handleScriptKey(int key) {
        switch (key) {
            case -5:
            case 53: {
                if (screenTextFading) {
                    return;
                }
                int start;
                if ((start = textPageStart + textPageLength) == screenText.length - 1) {
                    screenTextFading = true;
                    screenTextAlpha = 255;
                    return;
                }
                if (screenText[start] != '$') {
                    int length = screenText.length;
                    for (int k = start; k < length; ++k) {
                        if (screenText[k] == '$' || k == length - 1) {
                            textPageLength = k - textPageStart;
                            return;
                        }
                    }
                    return;
                }
                textPageStart += textPageLength + 1;
                textPageLength = 0;
                if (textPageStart >= screenText.length) {
                    screenTextFading = true;
                    screenTextAlpha = 255;
                    return;
                }
            }
        }
    }

    public final void onKeyPress(int key) {
        if (!inputLocked && !splashShown && (!gameEnding || endTextShown)) {
            queueKeyEvent(key, 0);
            return;
        }
    }

    private void dispatchKey(int key) {
        if (areaNameShown && fadingOut) {
            return;
        }
        if (gameEnding && endTextShown) {
            handleGameOverKey(key);
            return;
        }
        if (introScrolling) {
            handleIntroSkipKey(key);
            return;
        }
        if (inScriptMode) {
            handleScriptKey(key);
            return;
        }
        if (canvasReady) {
            handleCanvasImageKey(key);
            return;
        }
        if (bottomBarShown) {
            input.clearAll();
            input.press(key);
            return;
        }
        if (questTutorialActive) {
            handleQuestKey(key);
            return;
        }
        if (itemTutorialActive) {
            closeDialog(key);
            return;
        }
        if (treasureTutorialActive) {
            handleTreasureKey(key);
            return;
        }
        if (swordTutorialActive) {
            handleSwordTutorialKey(key);
            return;
        }
        if (hasEnhanceStone) {
            handleUpgradeTutorialKey(key);
            return;
        }
        if (isEquipStep) {
            handleSlotKey(key);
            return;
        }
        if (artifactTutorialActive && handleArtifactTutorialKey(key)) {
            return;
        }
        if (equipPending) {
            handleStepKey(key);
            return;
        }
        if (modalActive) {
            handleShopKey(key);
            return;
        }
        if (dialogBox.isActive()) {
            input.clearAll();
            input.press(key);
            return;
        }
        if (shopScreen != null && shopScreen.isBusy()) {
            shopScreen.handleKey(key);
            return;
        }
        if (busy) {
            if (screenState == 5) {
                input.press(key);
            }
            handleMenuScreenKey(key);
            if (screenState != 5) {
                input.clearAll();
            }
            return;
        }
        if (isPaused) {
            return;
        }
        if (!finisherActive && key == -6) {
            busy = true;
            menuStep = 1;
            centerMinimap();
            loadItemList();
            contentFocused = false;
            screenState = 0;
            pendingStep = 0;
            initState();
            return;
        }
        if (key == -7) {
            if (shopScreen != null) {
                shopScreen.openMain();
            }
            return;
        }
        if (key == 55) {
            checkCombo();
            return;
        }
        if (GameState.player != null) {
            GameState.player.keyPressed(key);
        }
        input.press(key);
    }

    public final ScriptRunner getRoute() {
        return currentPanel;
    }

    private static void returnToTitle() {
        if (GameState.smsShop != null) {
            GameState.smsShop.costInProgress = false;
            GameState.smsShop.remindActive = false;
            GameState.smsShop.costOpen = false;
            GameState.smsShop.confirmOpen = false;
        }
        MainCanvas.popScreen();
        GameState.screen = null;
        GameState.activeScript = null;
        TitleCanvas title;
        MainCanvas.pushScreen(title = new TitleCanvas());
        title.showLoadingScreen();
    }

    private void showCompletionMessage() {
        if (!hasAllXianjia()) {
            return;
        }
        GameState.player.obtainItem((short) 16);
        int[] indices = {22, 5};
        int[] colors = {16777215, 16711680};
        dialogBox.showSegments("\u606d\u559c\u60a8\u6536\u96c6\u5230\u6240\u6709\u7684\u4ed9\u7532\uff0c\u5e76\u81ea\u52a8\u83b7\u5f97\u4e0a\u53e4\u795e\u7532\uff1a\u840e\u9761\u7384\u5929\u7532".toCharArray(), indices, colors);
    }

    public final void onStart() {
        Hero hero = GameState.player;
        switch (dialogBox.questionId) {
            case 4: {
                returnToTitle();
                return;
            }
            case 5: {
                sellSelectedItem();
                return;
            }
            case 6: {
                startNewGame();
                return;
            }
            case 7: {
                if (currentPanel != null) {
                    currentPanel.handleResult(200, 0, null);
                    return;
                }
                break;
            }
            case 8: {
                if (currentPanel != null) {
                    currentPanel.handleResult(200, 0, null);
                }
                if (shopScreen != null) {
                    shopScreen.enterMenu(1);
                    return;
                }
                break;
            }
            case 9: {
                GameState.addVariable("\u5b66\u6280\u80fd", 1);
                GameState.player.payForSkill(currentSkillId());
                learnAnimating = true;
                alphaPanel.rewind();
                return;
            }
            case 10: {
                startSave();
                return;
            }
            case 12: {
                shopScreen.enterMenu(2);
                return;
            }
            case 13: {
                shopScreen.enterMenu(8);
                return;
            }
            case 14: {
                if (hero.money > 20000) {
                    hero.money -= 20000;
                    dialogBox.show("\u53ef\u4ee5\u968f\u65f6\u5b58\u76d8\u4e86".toCharArray());
                    GameState.addVariable("\u5373\u65f6\u5b58\u6863", 1);
                    return;
                }
                showInsufficientGold();
                return;
            }
            case 20: {
                GameState.smsShop.selectItem(GameState.smsShop.currentSms);
                return;
            }
            case 109: {
                if (shopScreen != null) {
                    shopScreen.enterMenu(3);
                    return;
                }
                break;
            }
            case 110: {
                if (currentPanel != null) {
                    currentPanel.handleResult(200, 0, null);
                    return;
                }
                break;
            }
            case 111: {
                armorRowSelected = false;
                optionOpen = false;
                busy = true;
                screenState = 2;
                equipCursor = 0;
                chosenEquipIndex = -1;
                loadUpgradeItem(equipCursor);
                stoneCursor = 0;
                int length = stoneIds.length;
                for (int index = 0; index < length; ++index) {
                    if (hero.getItem(stoneIds[index]) != null) {
                        stoneCursor = index;
                        break;
                    }
                }
                upgradeSprite.reset();
                choosingStone = false;
                return;
            }
            case 115: {
                if (currentPanel != null) {
                    currentPanel.handleResult(0, 0, null);
                }
            }
            case 112: {
                ItemEntry entry;
                if ((entry = GameState.getItem(itemCode)).level > hero.level) {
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
                restartPanelAnimation();
                showCompletionMessage();
                return;
            }
            case 113: {
                buyAndUseItem();
                refreshSelection();
                return;
            }
            case 114: {
                SmsShopScreen.openItemShop();
                return;
            }
            case 116: {
                shopScreen.enterMenu(6);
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
        SplashScreen2 splash;
        (splash = new SplashScreen2()).startRepaintThread();
        MainCanvas.pushScreen(splash);
        gameState = 3;
        stateStep = 0;
        startThread();
    }

    private final void startSave() {
        saving = true;
        savingDots = 0;
        gameState = 4;
        stateStep = 0;
        startThread();
    }

    public final void onFinish() {
        switch (dialogBox.questionId) {
            case 20: {
                GameState.smsShop.waitingScript.handleResult(0, 0, null);
                return;
            }
            case 7: {
                if (currentPanel != null) {
                    currentPanel.handleResult(400, 0, null);
                    return;
                }
                return;
            }
            case 110: {
                if (currentPanel != null) {
                    currentPanel.handleResult(400, 0, null);
                    return;
                }
                return;
            }
            case 115: {
                if (currentPanel != null) {
                    currentPanel.handleResult(0, 0, null);
                }
            }
            case 12: {
                if (currentPanel != null) {
                    currentPanel.handleResult(400, 0, null);
                    return;
                }
                return;
            }
            case 8: {
                if (currentPanel != null) {
                    currentPanel.handleResult(400, 1, null);
                    return;
                }
                return;
            }
            case 109: {
                GameState.screen.showText("\u4e00\u4ee3\u82f1\u6770|\u9b42\u98de\u4e5d\u5929|\u82f1\u5bb9\u72b9\u5728|\u97ec\u97ec\u4e0d\u5f52\uff01|\u6768\u5c0f\u98ce\u6218\u6b7b\u4e8e\u4fee\u4ed9\u754c\u7684\u8fd9\u573a\u5f02\u53d8\u4e4b\u4e2d\uff01|\u6b63\u53ef\u8c13\uff1a\u5929\u5730\u82f1\u96c4\uff01|\u751f\u4e8e\u5927\u5730\uff0c\u6b7b\u540e\u878d\u4e8e\u65e0\u57a0\u82cd\u7a79\uff01");
            }
        }
    }

    public final void onKeyRelease(int key) {
        queueKeyEvent(key, 1);
    }

    private void handleKeyRelease(int key) {
        if (confirmVisible) {
            if (key == confirmKey) {
                confirmVisible = false;
                currentPanel.handleResult(0, 0, null);
            }
            return;
        }
        if (bottomBarShown) {
            return;
        }
        if (isPaused && !busy) {
            return;
        }
        if (GameState.player != null) {
            GameState.player.keyReleased(key);
        }
        input.release(key);
    }

    private void handleBottomBarKey() {
        if (bottomBarOpening) {
            return;
        }
        if (!input.isPressed(14) && !input.isPressed(5)) {
            input.clearAll();
            return;
        }
        input.clearAll();
        if (nextPageStart == 0) {
            return;
        }
        if (nextPageStart < hintChars.length - 1) {
            offsetX = nextPageStart;
            return;
        }
        closeDialog();
        offsetX = nextPageStart;
        offsetY = selectedCol;
    }

    private void closeDialog() {
        currentPanel.handleResult(0, 0, null);
        portraitSprite.owner = null;
        bottomBarShown = false;
        portraitEffectId = 0;
        portraitOnLeft = true;
    }

    public final void startLoading() {
        beginNewScene();
        GameState.activeScript = null;
        gameState = 1;
        stateStep = 0;
        splashShown = true;
        startThread();
    }

    private void startThread() {
        threadRunning = true;
        new Thread(this).start();
    }

    public final SplashScreen2 beginNewScene() {
        splashShown = true;
        SplashScreen2 splash;
        (splash = new SplashScreen2()).startRepaintThread();
        MainCanvas.pushScreen(splash);
        return splash;
    }

    private void runStep() {
        switch (stateStep) {
            case 0: {
                MainCanvas.initAll();
                SmsShopScreen.resetProgress();
                shopScreen.saveProgress();
                break;
            }
            case 1: {
                loadImages();
                break;
            }
            case 2: {
                GameState.activeScript = new ScriptRunner("scene1_1");
                break;
            }
            default: {
                updateScene();
                if (GameState.activeScript == null || gameState != 1) {
                    threadRunning = false;
                    break;
                }
                break;
            }
        }
        ++stateStep;
    }

    public final void closeSplash() {
        gameState = 2;
        splashShown = false;
        MainCanvas.popScreen();
    }

    public final int getTabHeight() {
        if (sceneManager.selection != null && sceneManager.selection[0] != null) {
            return 220;
        }
        return 170;
    }

    public int getBottomOffset() {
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
        if ((inventory = GameState.map) == null) {
            return;
        }
        Mover mover;
        if ((mover = SceneManager.getInstance().findObject(hintText)) == null) {
            hintVisible = false;
            return;
        }
        int targetX = mover.x;
        int targetY = mover.y;
        if (mover.isFollowing()) {
            targetX = mover.leader.x;
            targetY = mover.leader.y;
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
            int limit = inventory.mapWidth - 240;
            if (cameraX > limit) {
                cameraX = limit;
            }
        }
        if (bottomGap < getBottomOffset()) {
            cameraY += getBottomOffset() - bottomGap;
            int limit = inventory.mapHeight - 278;
            if (cameraY > limit) {
                cameraY = limit;
            }
        }
    }

    public int itemListOffset;

    public static boolean godWeaponTutorialDone = false;

    public Task[] mainQuests;
    public ScriptRunner menuB;

    public boolean active2 = true;

    public int lastCursor;

    public final void updateCamera() {
        if (hintDone) {
            return;
        }
        if (hintVisible) {
            return;
        }

        Inventory inventory;
        if ((inventory = GameState.map) == null) {
            return;
        }

        Hero hero;
        if ((hero = GameState.player) == null) {
            return;
        }

        int heroPosX = hero.baseX;
        int heroPosY = hero.baseY;

        if (hero.isFollowing()) {
            heroPosX = hero.leader.baseX;
            heroPosY = hero.leader.baseY;
        }

        int dx = heroPosX - cameraX;
        int dy = heroPosY - cameraY;

        // Scroll so the hero keeps a margin from the screen edges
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

            int limit = inventory.mapWidth - 240;
            if (cameraX > limit) {
                cameraX = limit;
            }
        }

        if (bottomGap < getBottomOffset()) {
            cameraY += getBottomOffset() - bottomGap;

            int limit = inventory.mapHeight - 278;
            if (cameraY > limit) {
                cameraY = limit;
            }
        }

        int maxX = inventory.mapWidth - 240;
        int maxY = inventory.mapHeight - 278;

        // Center maps that are smaller than the view
        if (maxX < 0 || maxY < 0) {
            if (maxX < 0) {
                cameraX = -(-maxX >> 1);
            }
            if (maxY < 0) {
                cameraY = -(-maxY >> 1);
            }
        }
    }

    public final void startQuestTutorial() {
        questTutorialActive = true;
        hudRow = 0;
        busy = true;
        screenState = 4;
        contentFocused = true;
        dialogBox.callback = null;
        resetTabState();
        initState();
        dialogBox
                .show("\u4efb\u52a1\u5217\u8868\u91cc\u9009\u62e9\u4efb\u52a1\uff0c\u6309\u4e0b\u786e\u5b9a\u952e\u5373\u53ef\u67e5\u770b\u4efb\u52a1\u63cf\u8ff0");
    }

    private final void handleQuestKey(int key) {
        // Only the fire key (-5) or '5' (53) advances
        if (key != -5 && key != 53) {
            return;
        }

        switch (hudRow) {
            case 0:
                dialogBox.close();
                currentEntry = mainQuests[listPage];
                questDetailOpen = true;
                dialogBox
                        .show("\u5728\u5c0f\u5730\u56fe\u4e2d\u53ef\u4ee5\u67e5\u770b\u5f53\u524d\u4e3b\u7ebf\u4efb\u52a1\u5b8c\u6210\u7684\u4f4d\u7f6e");
                hudRow = 1;
                break;
            case 1:
                dialogBox.close();
                screenState = 5;
                resetTabState();
                initState();
                dialogBox
                        .show("\u901a\u8fc7\u65b9\u5411\u952e\u53ef\u4ee5\u79fb\u52a8\u5c0f\u5730\u56fe\u663e\u793a\u7684\u533a\u57df\uff0c\u5934\u50cf\u56fe\u6807\u662f\u60a8\u6240\u5728\u7684\u4f4d\u7f6e\uff0c\u53f9\u53f7\u56fe\u6807\u662f\u5b8c\u6210\u4e3b\u7ebf\u4efb\u52a1\u6240\u5728\u7684\u5730\u56fe\u4f4d\u7f6e");
                hudRow = 2;
                break;
            case 2:
                dialogBox.close();
                questTutorialActive = false;
                dialogBox.callback = this;
                if (currentPanel != null) {
                    currentPanel.handleResult(0, 0, null);
                    currentPanel = null;
                }
                busy = false;
                break;
        }
    }

    public final void selectItemById(int itemId) {
        if (itemTutorialDone) {
            return;
        }

        itemTutorialActive = true;
        busy = true;
        screenState = 1;
        contentFocused = true;

        loadItemList();

        slotRow = 4;
        slotColumn = 0;
        int length = itemList.length;
        for (int i = 0; i < length; i++) {
            if (itemId == itemList[i].getId()) {
                slotColumn = i;
                break;
            }
        }
        refreshDescription();
        boxFrame = 0;
        dialogBox.callback = null;
        dialogBox.scrollY = 40;
        dialogBox.show("\u7269\u54c1\u5df2\u653e\u5165\u7269\u54c1\u680f");
    }

    private final void closeDialog(int key) {
        if (key != -5 && key != 53) {
            return;
        }

        dialogBox.close();
        busy = false;
        itemTutorialDone = true;
        itemTutorialActive = false;
        dialogBox.callback = this;
        dialogBox.scrollY = 0;
    }

    public final void selectTreasureById(int itemId) {
        if (treasureTutorialDone) {
            return;
        }

        treasureTutorialActive = true;

        busy = true;
        screenState = 1;
        contentFocused = true;
        slotRow = 3;
        tutorialHighlightX = 30;

        int length = treasureIds.length;
        for (int i = 0; i < length; i++) {
            if (treasureIds[i] == itemId) {
                this.slotColumn = i;
                break;
            }
            tutorialHighlightX += 38;
        }
        loadItemList();
        refreshDescription();
        this.treasureTutorialStep = 0;
        dialogBox.callback = null;
        dialogBox.show("\u6cd5\u5b9d\u5df2\u88c5\u5907");
    }

    private final void handleTreasureKey(int key) {
        if (key != -5 && key != 53) {
            return;
        }
        switch (this.treasureTutorialStep) {
            case 0:
                dialogBox.close();
                treasureTutorialActive = false;
                treasureTutorialDone = true;
                busy = false;
                busy = false;
                dialogBox.callback = this;
                dialogBox.scrollY = 0;
                break;
        }
    }

    private final void syncSelectionFromEquip() {

        Item item;

        if ((item = GameState.player.equipped[2]) == null) {
            return;
        }

        this.slotRow = 3;
        short id = item.getId();
        if (126 != id) {
            int length = treasureIds.length;
            for (int i = 0; i < length; i++) {
                if (treasureIds[i] == id) {
                    this.slotColumn = i;
                    if (this.slotRow > 0) {
                        this.slotColumn++;
                    }
                    break;
                }
            }
        } else {
            this.slotColumn = 0;
        }

        refreshDescription();
    }

    private final void handleStepKey(int key) {
        char[] text;
        int[] sizes;
        int[] colors;
        switch (this.qiStoneTutorialStep) {
            case 0:
                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                this.qiStoneTutorialStep = 1;
                text = "\u7075\u6c14\u4e0b\u964d\uff0c\u5c31\u4f1a\u5f71\u54cd\u6cd5\u5b9d\u7684\u72b6\u6001\uff0c\u4ece\u800c\u964d\u4f4e\u7ec8\u7ed3\u6280\u548c\u7279\u6548\u7684\u89e6\u53d1\u51e0\u7387\u3002"
                        .toCharArray();
                sizes = new int[] {
                        12, 2, 5, 6, 6
                };
                colors = new int[] {
                        0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000,
                        0x00FFFFFF
                };
                dialogBox.showSegments(text, sizes, colors);
                return;

            case 1:
                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                this.qiStoneTutorialStep = 2;
                text = "\u76ee\u524d\u6cd5\u5b9d\u5904\u4e8e\u4e00\u822c\u7684\u72b6\u6001\uff0c\u4f7f\u7528\u8865\u6c14\u77f3\u80fd\u591f\u8865\u5145\u6cd5\u5b9d\u7684\u7075\u6c14\uff0c\u4ece\u800c\u5c06\u6cd5\u5b9d\u56de\u5230\u5168\u76db\u72b6\u6001\u3002"
                        .toCharArray();
                sizes = new int[] {
                        6, 2, 26, 2, 3
                };
                colors = new int[] {
                        0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000,
                        0x00FFFFFF
                };
                dialogBox.showSegments(text, sizes, colors);
                return;

            case 2:
                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                this.qiStoneTutorialStep = 3;
                this.slotRow = 4;
                this.slotColumn = -1;
                int offset = 0;

                int idx = 0;
                int length = itemList.length;

                for (int i = 0; i < length; i++) {
                    if (itemList[i].getId() == 125) {
                        idx = i;
                        break;
                    }
                }

                // Scroll the list so the selected entry stays within the first 9 rows
                if (idx >= 9) {
                    this.itemListOffset = idx - 9 + 1;
                    idx -= this.itemListOffset;
                }
                this.slotColumn = idx;
                refreshDescription();
                text = "\u9009\u62e9\u8865\u6c14\u77f3\u540e\uff0c\u70b9\u51fb\u786e\u5b9a\u952e\uff0c\u9009\u62e9\u4f7f\u7528\u9009\u9879"
                        .toCharArray();
                sizes = new int[] {
                        9, 3, 3, 2, 2
                };
                colors = new int[] {
                        0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000,
                        0x00FFFFFF
                };
                dialogBox.showSegments(text, sizes, colors);
                return;
            case 3:
                if (key != -5 && key != 53) {
                    return;
                }

                dialogBox.close();
                buildItemMenu(selectedItem);
                text = "\u9009\u62e9\u4f7f\u7528\u9009\u9879\uff0c\u5e76\u6309\u786e\u5b9a\u952e"
                        .toCharArray();
                dialogBox.show(text);
                this.qiStoneTutorialStep = 4;
                return;

            case 4:

                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                confirmSelection();
                text = "\u8865\u6c14\u77f3\u4f7f\u7528\u5b8c\u6bd5\uff0c\u8fd4\u56de\u5230\u88c5\u5907\u6cd5\u5b9d\u5904\uff0c\u53ef\u67e5\u770b\u73b0\u6709\u6cd5\u5b9d\u72b6\u6001"
                        .toCharArray();
                dialogBox.show(text);
                this.qiStoneTutorialStep = 5;
                return;

            case 5:
                if (key != -5 && key != 53) {
                    return;
                }
                dialogBox.close();
                syncSelectionFromEquip();
                this.equipPending = false;
                equipBusy = true;
                dialogBox.callback = this;
                dialogBox.scrollY = 0;
                return;
        }
    }

    private void resetScroll() {
        this.areaNameShown = true;
        this.fadeState = 0;
        this.fadeHeight = 0;
        this.fadeTimer = 0;
    }

    public final void resetAndLoad() {
        areaNameShown = true;
        fadeState = 0;
        fadeHeight = 0;
        fadeTimer = 0;
        lookupCurrentName();
    }

    public final void lookupCurrentName() {
        int id = GameState.map.id;
        int length = cellNames.length;
        for (int i = 0; i < length; i++) {
            if (cellMapIds[i] == id) {
                areaName = cellNames[i];
                return;
            }
        }
        areaName = "\u672a\u77e5".toCharArray();
    }

    private final void drawNameFade(Graphics graphics) {
        if (!areaNameShown) {
            return;
        }
        graphics.setColor(0xFFFFFF);

        int width;
        int lineWidth = (width = fontRenderer.measureText(areaName)) + 4;
        int lineX = 240 - lineWidth >> 1;

        graphics.drawLine(lineX, 100, lineX + lineWidth, 100);
        graphics.drawLine(lineX, 101, lineX + lineWidth, 101);

        int textX = 240 - width >> 1;

        // Reveal the name above the line by growing the clip height
        graphics.setClip(textX, 100 - fadeHeight, width, fadeHeight);
        fontRenderer.drawTextOutlined(graphics, areaName, textX,
                100 - fadeHeight, 0xffffff, 0);

        graphics.setClip(0, 0, 240, 320);
        switch (fadeState) {
            case 0:
                fadeHeight += 1;
                if (fadeHeight >= 16) {
                    fadeHeight = 16;
                    fadeState = 1;
                    return;
                }
                break;
            case 1:
                fadeTimer += 1;
                if (fadeTimer >= 10) {
                    fadeState = 2;
                    return;
                }
                break;
            case 2:
                fadeHeight -= 1;
                if (fadeHeight <= 0) {
                    areaNameShown = false;
                    fadingOut = false;
                }
                break;
        }
    }

    public final void animateMaxLife(int start, int end) {
        lifeAnimating = true;
        lifeAnimValue = start;
        lifeAnimStep = (end - start) / 20;
        if (lifeAnimStep < 1) {
            lifeAnimStep = 1;
        }
    }

    public final void animateMaxQi(int start, int end) {
        qiAnimating = true;
        qiAnimValue = start;
        qiAnimStep = (end - start) / 20;
        if (qiAnimStep < 1) {
            qiAnimStep = 1;
        }
    }

    public final void startArtifactTutorial() {
        if (godWeaponTutorialDone) {
            return;
        }

        this.artifactTutorialActive = true;
        this.artifactTutorialStep = 11;
        this.slotColumn = 0;
        this.slotRow = 0;
        refreshDescription();
        this.busy = true;
        this.screenState = 1;
        loadItemList();
        this.contentFocused = true;
        this.previewColor = 0;

        char[] text = stringTable.getChars((short) 172);
        int[] sizes = new int[] {
                9, 3, 15, 3
        };
        int[] colors = new int[] {
                0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000
        };
        dialogBox.showSegments(text, sizes, colors);
        dialogBox.callback = null;
    }

    public final void showHelp() {
        char[] text = stringTable.getChars((short) 174);
        int[] sizes = new int[] {
                3, 3, 3, 5, 5, 11
        };
        int[] colors = new int[] {
                0x00FF0000, 0x00FFFFFF, 0x00FF0000, 0x00FFFFFF, 0x00FF0000,
                0x00FFFFFF
        };
        dialogBox.showSegments(text, sizes, colors);
    }

    private final boolean handleArtifactTutorialKey(int key) {
        Hero hero = GameState.player;
        switch (this.artifactTutorialStep) {
            case 1:
                if (key != -5 && key != 53) {
                    return true;
                }
                dialogBox.close();
                busy = false;
                this.artifactTutorialStep = 12;
                dialogBox.callback = this;
                return true;
            case 2:
                if (key != 57) {
                    return false;
                }
                GameState.player.power = 0;
                this.confirmPending = false;
                dialogBox.close();
                hero.startUltimate();
                dialogBox.callback = null;
                this.artifactTutorialStep = 20;
                return true;
            case 3:
                if (key != -5 && key != 53) {
                    return true;
                }
                dialogBox.close();
                this.artifactTutorialStep = 4;
                hero.power = 100;
                this.onSlotSparkle();
                return true;
            case 5:
                if (key != -5 && key != 53) {
                    return true;
                }
                this.artifactTutorialStep = 6;
                dialogBox.close();
                GameState.player.addItems((short) 127, 3);
                ItemEntry itemEntry = GameState.getItem((short) 127);
                dialogBox.showItemInfo(true, itemEntry, 1, 3);
                return true;
            case 6:
                if (key != -5 && key != 53) {
                    return true;
                }
                artifactTutorialStep = 7;
                dialogBox.close();
                godWeaponTutorialDone = true;
                artifactTutorialActive = false;
                dialogBox.callback = this;
                GameState.activeScript = menuB;
                return true;
            case 10:
                if (key != -5 && key != 53) {
                    return true;
                }
                dialogBox.close();
                showGodWeaponTutorial();
                this.artifactTutorialStep = 5;
                break;
            case 11:
                if (key != -5 && key != 53) {
                    return true;
                }
                dialogBox.close();
                this.artifactTutorialStep = 1;
                dialogBox.show("\u795e\u5668\u5df2\u88c5\u5907".toCharArray());
                return true;
        }
        return false;
    }

    private Sprite sprAni2;
    private Sprite sprAni6;
    private Sprite sprAni7;
    public boolean running;
    public int subState;
    public boolean repaintNeeded = true;
    private Image bgImageB;
    private char[] messageChars;
    public Sprite alphaAnimation;
    public long timestamp;
    public boolean isPageOpen;
    public Sprite barEndSprite;
    public Sprite panelSprite;
    public Sprite powerFullSprite;
    public Sprite sprAni5;
    public Image picBar;
    public int iPicBarW;
    public int iPicBarH;
    public Image[] slot_a;
    public Image[] slot_b;
    public Image[] slot_c;
    public Image[] slot_d;
    public Image slotCover;
    public Image picSlotFrame;
    public boolean isWave;
    public Image slot_juexin;
    public Image btnAttack;
    public Image btnAttackHi;
    public Image btnAttackDown;
    public Image picBarEx;
    public Image picBarAdd_0;
    public int digitWidth;
    public Image picGoldUp;
    public Image picLvAdd;
    public Image picFaceAdd;
    public Image levelDigitsImage;
    public int[] slotInfoArray = null;
    public boolean isAttack;
    public boolean powerFullShown;
    public boolean isBarBlink;
    public int picbarFrame;
    public boolean isBarFlash;
    public boolean lifeRefilling;
    public int lifeRefillValue;
    public int lifeRefillStep;
    public boolean qiRefilling;
    public int qiRefillValue;
    public int qiRefillStep;
    public char[] gamePlayerName;
    public int scrollOffset;
    public Sprite infoSprite;
    public int selectedIndex;
    public int comIndex;
    public int maxPage;
    public boolean isBonus;
    public boolean isCombat;
    public boolean trainLevel;
    public int pickupMode;
    public int descOffset;
    public Image picGold;
    public Image picBlood;
    public Image picMainBar;
    public Image picQiBar;
    public int viewMode;
    public boolean saving;
    public int pendingIndex;
    public int equipCode;
    public Item popupItem;
    public boolean popupOpen;
    public int popupLineCount;
    public int popupHeight;
    public int popupWidth;
    public int stepCounter;

    private static final int upArrow = -1;
    private static final int fireKey = -5;
    private static final int downArrow = -2;

    /**
     * Loads the status bar images and spawns its animation sprites.
     */
    private void loadHudResources() {
        // Initialize alpha transparency animation sprite
        // (Used for fading effects)
        alphaAnimation = new Sprite();
        effects.add((short) 63, alphaAnimation);
        alphaAnimation.rewind();

        // Load UI images from resource system
        slot_juexin = resourceLoader.getImage((short) 110);
        btnAttack = resourceLoader.getImage((short) 94);
        btnAttackHi = resourceLoader.getImage((short) 102);
        btnAttackDown = resourceLoader.getImage((short) 90);
        picSlotFrame = resourceLoader.getImage((short) 87);
        picBar = resourceLoader.getImage((short) 85);
        iPicBarW = picBar.getWidth() >> 1;
        iPicBarH = picBar.getHeight() >> 1;
        slot_a = new Image[3];
        slot_a[0] = resourceLoader.getImage((short) 91);
        slot_a[1] = resourceLoader.getImage((short) 92);
        slot_a[2] = resourceLoader.getImage((short) 93);
        slot_b = new Image[3];
        slot_b[0] = resourceLoader.getImage((short) 95);
        slot_b[1] = resourceLoader.getImage((short) 96);
        slot_b[2] = resourceLoader.getImage((short) 97);
        slot_c = new Image[3];
        slot_c[0] = resourceLoader.getImage((short) 103);
        slot_c[1] = resourceLoader.getImage((short) 104);
        slot_c[2] = resourceLoader.getImage((short) 105);
        slotInfoArray = new int[3];
        slot_d = new Image[3];
        slot_d[0] = resourceLoader.getImage((short) 99);
        slot_d[1] = resourceLoader.getImage((short) 100);
        slot_d[2] = resourceLoader.getImage((short) 101);
        slotCover = resourceLoader.getImage((short) 98);

        // Initialize and spawn UI sprites (animated effects)
        barEndSprite = new Sprite();
        effects.add((short) 38, barEndSprite);
        barEndSprite.reset();

        panelSprite = new Sprite();
        effects.add((short) 36, panelSprite);
        panelSprite.reset();
        panelSprite.baseX = 213;
        panelSprite.baseY = 285;

        powerFullSprite = new Sprite();
        effects.add((short) 39, powerFullSprite);
        powerFullSprite.rewind();
        powerFullSprite.baseX = 40;
        powerFullSprite.baseY = 20;

        sprAni5 = new Sprite();
        effects.add((short) 37, sprAni5);
        sprAni5.baseX = 40;
        sprAni5.baseY = 20;

        // Digit strip holds ten glyphs side by side
        picBarEx = resourceLoader.getImage((short) 112);
        digitWidth = picBarEx.getWidth() / 10;
        picBarAdd_0 = resourceLoader.getImage((short) 86);
        picGold = resourceLoader.getImage((short) 111);
        picBlood = resourceLoader.getImage((short) 106);
        picMainBar = resourceLoader.getImage((short) 107);
        picQiBar = resourceLoader.getImage((short) 108);
        picGoldUp = resourceLoader.getImage((short) 113);
        picLvAdd = resourceLoader.getImage((short) 114);
        picFaceAdd = resourceLoader.getImage((short) 115);
        levelDigitsImage = resourceLoader.getImage((short) 116);
    }

    /**
     * Gets the image set for a slot type.
     *
     * @param slotType 1, 2 or 3
     * @return the three images of that slot type, or null for any other type
     */
    private Image[] getSlotImages(int slotType) {
        switch (slotType) {
            case 1:
                return slot_c;
            case 2:
                return slot_b;
            case 3:
                return slot_a;
            default:
                return null;
        }
    }

    /**
     * Triggers slot sparkle effect.
     */
    public final void onSlotSparkle() {
        if (slotInfoArray[2] == 0)
            return;
        powerFullShown = true;
        powerFullSprite.reset();
        isBarBlink = true;
        picbarFrame = 0;
    }


    /**
     * Gets the image shown while the slots rotate, chosen by the types in slots 1 and 2.
     *
     * @return the matching image, or null if the combination has none
     */
    private Image getWaveImg() {
        int iA = slotInfoArray[1];
        int iB = slotInfoArray[2];
        if (iA == 3 && iB == 1) {
            return btnAttackDown;
        }
        if (iA == 2 && iB == 3) {
            return btnAttackHi;
        }
        if (iA == 2 && iB == 1) {
            return btnAttack;
        }
        if (iB == 2 && iA == 1) {
            return slot_juexin;
        }

        return null;
    }

    /**
     * Draws the top status bar: slots, progress bars, gold, level and the equipped item.
     */
    private void drawUp(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 42);
        g.drawImage(picGoldUp, 236, 7, 24);
        g.drawImage(picGold, 0, 35, 0);
        g.drawImage(picFaceAdd, 237, 2, 0);
        g.drawImage(picLvAdd, 220, 30, 0);
        g.drawImage(picSlotFrame, 0, 0, 0);
        Image slotImage = null;
        if (slotInfoArray[0] != 0) {
            Image[] images = getSlotImages(slotInfoArray[0]);
            slotImage = images[2];
        } else {
            slotImage = slot_d[2];
        }

        g.drawImage(slotImage, 17, 2, 0);
        if (slotInfoArray[1] != 0) {
            Image[] images = getSlotImages(slotInfoArray[1]);
            slotImage = images[1];
        } else {
            slotImage = slot_d[1];
        }
        g.drawImage(slotImage, 8, 16, 0);

        Hero player = GameState.player;
        if (isWave) {
            g.drawImage(getWaveImg(), 31, 10, 0);
        } else {

            if (slotInfoArray[2] != 0) {
                Image[] images = getSlotImages(slotInfoArray[2]);
                slotImage = images[0];
            } else {
                slotImage = slot_d[0];
            }
            g.drawImage(slotImage, 31, 10, 0);
            if (slotInfoArray[2] != 0) {
                int curPoint = GameState.player.power;  //  Hero's current point
                int maxPoint = 100;           //  Maximum point

                // Only draw point overlay when not full
                if (curPoint < maxPoint) {
                    int imgh = slotCover.getHeight();
                    int iCur = curPoint * imgh / maxPoint;
                    GameUtil.drawImageClipped(g, slotCover, 31, 10, 0, 0, slotCover.getWidth(), imgh - iCur);
                }
                Item artifact = player.equipped[3];
                if (artifact != null) {
                    artifact.template.draw(g, 34, 13);
                }
            }
        }
        // Handle slot sparkle animation
        if (isAttack) {
            if (sprAni5.isLastFrame()) {
                isAttack = false;
            } else {
                sprAni5.draw(g, 0, 0);
                sprAni5.advanceFrame();
            }
        }
        if (isWave) {
            sprAni5.reset();
            isAttack = true;
            isWave = false;
            // Rotate the slot types
            if (slotInfoArray[0] == 0) {
                int temp = slotInfoArray[1];
                slotInfoArray[1] = slotInfoArray[2];
                slotInfoArray[2] = temp;
            } else {
                int temp = slotInfoArray[0];
                slotInfoArray[0] = slotInfoArray[2];
                slotInfoArray[2] = slotInfoArray[1];
                slotInfoArray[1] = temp;
            }
            equipSlotArtifact();
        }
        if (powerFullShown) {
            powerFullSprite.draw(g, 0, 0);
            powerFullSprite.update();
            // Blink: lit for one frame, then dim for three
            if (isBarBlink) {
                GameUtil.drawImageClipped(g, picBar, 50, 2, iPicBarW, iPicBarH, iPicBarW, iPicBarH);
                isBarBlink = false;
                picbarFrame = 0;
            } else {
                GameUtil.drawImageClipped(g, picBar, 50, 2, 0, iPicBarH, iPicBarW, iPicBarH);
                picbarFrame++;
                if (picbarFrame >= 3) {
                    isBarBlink = true;
                    picbarFrame = 0;
                }
            }
        } else {
            GameUtil.drawImageClipped(g, picBar, 50, 2, 0, iPicBarH, iPicBarW, iPicBarH);
        }

        if (isBarFlash) {
            GameUtil.drawImageClipped(g, picBar, 22, 28, iPicBarW, 0, iPicBarW, iPicBarH);
            isBarFlash = false;
        } else {
            GameUtil.drawImageClipped(g, picBar, 22, 28, 0, 0, iPicBarW, iPicBarH);
        }
        picBlood.getWidth();
        if (lifeRefilling) {
            int barEndX = drawProgressBar(g, 58, 5, picMainBar, lifeRefillValue, lifeRefillValue, 1100, true);

            barEndSprite.baseX = barEndX + 2;
            barEndSprite.baseY = 20;
            barEndSprite.draw(g, 0, 0);
            barEndSprite.update();

            lifeRefillValue += lifeRefillStep;
            if (lifeRefillValue >= player.maxLife) {
                player.life = player.maxLife;
                lifeRefilling = false;
                lifeRefillValue = 0;
            }
        } else {
            if (player.showBar) {
                drawProgressBar(g, 58, 5, picMainBar, 0, player.maxLife, 1100, true);
                drawBarTrail(g, 58, 5, 0, player.maxLife, 1100, player.lastLife);
                player.lastLife = player.life;
                player.showBar = false;
            } else {
                if (player.lastLife != player.life) {
                    // Let the displayed amount fall towards the current one
                    drawProgressBar(g, 58, 5, picMainBar, player.life, player.maxLife, 1100, true);
                    drawBarTrail(g, 58, 5, player.life, player.maxLife, 1100, player.lastLife);
                    player.lastLife -= 50;
                    if (player.lastLife < player.life) {
                        player.lastLife = player.life;
                    }
                } else {

                    drawProgressBar(g, 58, 5, picMainBar, player.life, player.maxLife, 1100, true);
                }
            }
        }
        if (qiRefilling) {
            int barEndX = drawProgressBar(g, 58, 14, picQiBar, qiRefillValue, qiRefillValue, 1200, true);
            barEndSprite.baseX = barEndX + 2;
            barEndSprite.baseY = 29;
            barEndSprite.draw(g, 0, 0);
            qiRefillValue += qiRefillStep;
            if (qiRefillValue >= player.maxQi) {
                player.qi = player.maxQi;
                qiRefilling = false;
                qiRefillValue = 0;
            }
        } else {
            drawProgressBar(g, 58, 14, picQiBar, player.qi, player.maxQi, 1200, false);
        }
        if (lifeRefilling || qiRefilling) {
            barEndSprite.update();
        }
        g.drawImage(picBarAdd_0, 194, 3, 0);


        drawNumberRight(g, player.money, picBarEx, digitWidth, 202, 2);
        g.setColor(0xf7c059);
        g.drawRect(60, 25, 27, 9);
        GameUtil.drawImageClipped(g, levelDigitsImage, 61, 26, 50, 0, 11, levelDigitsImage.getHeight());

        drawNumberRight(g, player.level, levelDigitsImage, 5, 73, 26);

        g.setColor(0x4f5d5e);
        g.fillRect(90, 29, 140, 3);
        g.setColor(0x00c7ce);
        g.fillRect(90, 29, (player.exp * 140 / player.expToNext), 3);
        drawSlots(g, 188, 9);

        Item treasure = player.equipped[2];
        if (!isPageOpen && treasure != null) {
            panelSprite.draw(g, 0, 0);
            panelSprite.update();
            treasure.template.draw(g, 205, 266);
            if (isHelpShown) {
                if (alphaAnimation.isLastFrame()) {
                    isSettingsOpen = false;
                }

                alphaAnimation.baseX = 198;
                alphaAnimation.baseY = 20;
                alphaAnimation.draw(g, 205, 258);
                alphaAnimation.update();
            }
        }
        if (isSettingsOpen) {
            if (alphaAnimation.isLastFrame()) {
                isSettingsOpen = false;
            }
            alphaAnimation.baseX = 198;
            alphaAnimation.baseY = 20;
            alphaAnimation.draw(g, 0, 0);
            alphaAnimation.update();
        }

        if (artifactTutorialActive && pickupMode == 3) {
            drawBlinkRect(g, 25, 5, 33, 32);
            advanceBlink();
        }
    }

    /**
     * Restarts the panel animation if an item is equipped in slot 2.
     */
    public final void restartPanelAnimation() {
        if (GameState.player.equipped[2] == null)
            return;
        panelSprite.animId = 3;
        panelSprite.rewind();
    }

    /**
     * Equips the item that matches the type now in slot 2.
     */
    private final void equipSlotArtifact() {
        if (slotInfoArray[2] == 0)
            return;
        switch (slotInfoArray[2]) {
            case 1:
                equipArtifact((short) 142);
                break;
            case 2:
                equipArtifact((short) 153);
                break;
            case 3:
                equipArtifact((short) 164);
        }
    }

    private static void equipArtifact(short id) {
        Hero player = GameState.player;
        Item artifact = player.getItem(id);
        if (artifact == null)
            return;
        Item equippedArtifact = player.equipped[3];
        if (equippedArtifact == null) {
            artifact.applyStatDeltas();
            player.equipped[3] = artifact;
        } else if (equippedArtifact.getId() != id) {
            equippedArtifact.revertStats();
            artifact.applyStatDeltas();
            player.equipped[3] = artifact;
        }

    }

    /**
     * Draws the item action popup centered on screen.
     */
    public final void drawPopText(Graphics g) {
        int x = (240 - popupWidth) >> 1;
        int y = (320 - popupHeight) >> 1;
        drawTextBox(g, popupChars, x - 8, y);
    }

    /**
     * Draws a box with one line per space-separated word, highlighting the cursor line.
     */
    private final void drawTextBox(Graphics g, char[] text, int x, int y) {
        if (text == null)
            return;

        int border = 8;
        int w = popupWidth + (border << 1);
        int h = popupHeight + border;
        // Avoid off-screen
        if (x + w > 240) {
            x = x - (w + 5);
        }
        g.setColor(0xe9d7a5);
        g.fillRect(x, y, w, h);
        g.setColor(0x000000);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        y += border >> 1;
        if (popupTitleChars != null) {
            fontRenderer.drawTextAt(g, popupTitleChars, x + border + 1, y);
            y += 14;
        }
        int wordLength = 0;
        int curLineIndex = 0;
        for (int lastIndex = 0, textLength = text.length; lastIndex < textLength; lastIndex += wordLength + 1) {
            wordLength = 0;
            for (int j = lastIndex; j < text.length; j++) {
                if (text[j] != ' ') {
                    wordLength++;
                } else {
                    break;
                }
            }

            if (curLineIndex == popupCursor) {
                g.setColor(0x443e30);
                g.fillRect(x + (border >> 1), y - 1, w - border, 14);
                g.setColor(0x72edfd);
            } else {
                g.setColor(0x000000);
            }
            int wordWidth = fontRenderer.measureTextRange(text, lastIndex, wordLength);
            int dw = (popupWidth - wordWidth) >> 1;
            fontRenderer.drawText(g, text, lastIndex, wordLength, x + border + 1 + dw, y);
            y += 14;
            curLineIndex += 1;
        }
    }

    public final void handlePopupKey(int key) {
        switch (key) {
            case -7:
                popupOpen = false;
                popupChars = null;
                break;
            case -6:
            case fireKey://  Confirm
            case 53:
                confirmSelection();
                break;
            case downArrow:
            case 56:
                if (popupCursor < popupLineCount - 1) {
                    popupCursor += 1;
                }
                break;
            case upArrow:
            case 50:
                if (popupCursor > 0) {
                    popupCursor -= 1;
                }
                break;
            default:
                break;
        }

    }

    private final void confirmSelection() {

        if (popupItem == null)
            return;

        Hero player = GameState.player;
        Item[] equipped = player.equipped;
        Item oldItem = null;
        int type = popupItem.getType();
        short itemId = popupItem.getId();
        int action = popupActions[popupCursor];
        switch (action) {
            case 0:
                // Confirm info button click
                if (equipCode == 1) {
                    isCombat = false;
                    isBonus = false;
                } else {
                    if (equipCode == 2) {
                        isCombat = true;
                        isBonus = true;
                    }
                }
                viewMode = 2;
                selectedIndex = pendingIndex;
                maxPage = pendingIndex;
                loadUpgradeItem(selectedIndex);
                comIndex = 0;
                int count = stoneIds.length;
                for (int i = 0; i < count; i++) {

                    Item stone = player.getItem(stoneIds[i]);
                    if (stone != null) {
                        comIndex = i;
                        break;
                    }
                }
                infoSprite.reset();
                trainLevel = true;
                refreshUpgradePreview();
                break;
            case 2:
                oldItem = equipped[type - 1];
                if (oldItem == popupItem) {
                    break;
                }
                if (popupItem.template.level > GameState.player.level) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(popupItem.template.title).append("需要等级").append(popupItem.template.level).append("您当前等级").append(GameState.player.level);
                    if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked) {
                        sb.append("，等级不够无法装备。");
                        dialogBox.show(sb.toString().toCharArray());
                        break;
                    }
                    sb.append("，是否购买升级？");
                    dialogBox.questionId = 12;
                    dialogBox.showConfirm(sb.toString().toCharArray());
                    break;
                }
                if (oldItem != null) {
                    oldItem.revertStats();
                }
                popupItem.applyStatDeltas();
                equipped[type - 1] = popupItem;
                restartPanelAnimation();
                player.recalculate();
                if (type == 4) {
                    syncSlotTypes(popupItem);
                }
                player.recalculate();
                break;
            case 5:
                // Use
                if (type == 9) {
                    Item treasure = equipped[2];
                    popupItem.applyTo(treasure);
                } else {
                    GameState.setVariable("是否开宝箱", 0);
                    popupItem.applyEffects();
                }
                if (popupItem.getId() != 165 && popupItem.getId() != 152) {
                    player.removeOne(popupItem.getId());
                }
                loadItemList();
                if (itemList != null) {
                    if (itemList.length <= 9) {
                        listPage = 0;
                    }
                }
                restartPanelAnimation();
                refreshDescription();
                if (Item.isPotion(itemId)) {
                    player.refreshPotions();
                }
                GameState.screen.loadItemList();
                MissionManager.getInstance().updateAll();
                break;
            default:
                break;
        }
        popupOpen = false;
    }

    /**
     * Sets the slot types to match a newly equipped slot item.
     *
     * @param item the equipped item
     */
    private final void syncSlotTypes(Item item) {
        if (slotInfoArray[0] == 0 && slotInfoArray[1] == 0) {
            return;
        }

        short itemId = item.getId();
        switch (itemId) {
            case 142:
                if (slotInfoArray[2] == 1) {
                    return;
                }
                slotInfoArray[2] = 1;
                if (slotInfoArray[0] == 0) {
                    slotInfoArray[1] = 2;
                } else {
                    slotInfoArray[0] = 2;
                    slotInfoArray[1] = 3;
                }
                break;
            case 153:
                if (slotInfoArray[2] == 2) {
                    return;
                }
                slotInfoArray[2] = 2;
                if (slotInfoArray[0] == 0) {
                    slotInfoArray[1] = 1;
                } else {
                    slotInfoArray[0] = 3;
                    slotInfoArray[1] = 1;
                }
                break;
            case 164:
                if (slotInfoArray[2] == 3) {
                    return;
                }
                slotInfoArray[0] = 1;
                slotInfoArray[1] = 2;
                slotInfoArray[2] = 3;
                break;
        }
    }

    /**
     * Builds the action popup for an item.
     */
    private final void buildItemMenu(Item it) {
        if (it == null)
            return;
        popupItem = it;
        popupTitleChars = null;

        int type = it.getType();
        if (type == 8)
            return;
        popupOpen = true;
        popupCursor = 0;
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        switch (type) {
            case 0:
            case 9:
                //  Use
                stringTable.appendChars((short) 54, sb);
                sb.append(' ');
                popupActions[pos] = 5;
                pos += 1;
                break;
            case 1:
            case 2://  Equip
                stringTable.appendChars((short) 52, sb);
                sb.append(' ');
                popupActions[pos] = 2;
                pos += 1;
                if (it.canUpgrade()) {
                    stringTable.appendChars((short) 50, sb);
                    sb.append(' ');
                    popupActions[pos] = 0;
                    pos += 1;
                }
                break;
            case 3:
                // Equip
                stringTable.appendChars((short) 52, sb);
                sb.append(' ');
                popupActions[pos] = 2;
                pos += 1;
                break;
            case 4:
                // Equip
                stringTable.appendChars((short) 52, sb);
                sb.append(' ');
                popupActions[pos] = 2;
                pos += 1;
                break;
            default:
                break;
        }
        stringTable.appendChars((short) 53, sb);
        popupActions[pos] = 4;
        pos += 1;
        popupLineCount = pos;
        popupChars = sb.toString().toCharArray();
        popupHeight = popupLineCount * 14;
        popupWidth = fontRenderer.getWideCharAdvance() << 1;
    }

    private void saveState() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeShort(GameState.player.level);
            dos.writeInt(GameState.player.money);
            dos.writeUTF(new String(areaName));
            writeState(dos);
            GameState.writeSaveData(bos.toByteArray());
            dos.close();
            bos.close();
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
        shopScreen.saveProgress();
        gameState = 2;
        saving = false;
        active = false;
    }
   public int bonusR;
   public Image countDigits;
   public char[] lineChars1;
   public char[] chars1;
   public char[] chars2;
   public char[] chars3;
   public char[] chars4;
   public char[] chars5;
   public Image softKeyImage;

   public Image hudIconB;
   public Image menuBackdrop;
   public Image tabIcons;

   public Image selectedTabIcons;

   public Sprite statsPanelSprite;
   public Image qiBarFill;
   public char[] saveLabel;
   public char[] loadLabel;
   public char[] soundLabel;
   public char[] helpLabel;
   public char[] quitLabel;
   public char[] savingText;
   public char[] keyHelpText;
   public char[] lifeLabel;
   public char[] qiLabel;
   public char[] expLabel;
   public char[] hitLabel;
   public char[] defenseLabel;
   public char[] attackLabel;
   public char[] extraChars10;
   public char[] mainQuestLabel;
   public char[] sideQuestLabel;
   public char[] questRewardLabel;
   public char[] rewardMoneyLabel;
   public char[] rewardExpLabel;
   public char[] itemStatText;
   public char[] extraChars18;
   public boolean isDescReady;
   public char[] questDescLabel;
   public char[] completedText;
   public char[] inProgressText;
   public char[] notAcceptedText;
   public char[] unknownQuestTitle;
   public char[] deliveredText;
   public Image skillIcon1;
   public Image skillIcon2;
   public Image skillIcon3;
   public Image skillIcon4;
   public Image lockedSkillMark;

   private final void loadMenuImages() {
      this.softKeyImage = this.resourceLoader.getImage((short) 51);
      this.hudIconB = this.resourceLoader.getImage((short) 52);
      this.menuBackdrop = this.resourceLoader.getImage((short) 53);
      this.tabIcons = this.resourceLoader.getImage((short) 54);
      this.tabIconHeight = this.tabIcons.getHeight() / 10;
      this.tabImage = this.resourceLoader.getImage((short) 55);
      this.footerImage = this.resourceLoader.getImage((short) 56);
      this.selectedTabIcons = this.resourceLoader.getImage((short) 57);
      this.selectedTabIconHeight = this.selectedTabIcons.getHeight() / 10;
      this.selectedTabImage = this.resourceLoader.getImage((short) 58);
      this.arrowImage = this.resourceLoader.getImage((short) 59);
      this.buttonImage = this.resourceLoader.getImage((short) 60);
      this.borderImage = this.resourceLoader.getImage((short) 61);
      this.cornerImage = this.resourceLoader.getImage((short) 62);
      this.statsPanelSprite = new Sprite();
      this.effects.add((short) 59, this.statsPanelSprite);
      this.statsPanelSprite.animId = 0;
      this.statsPanelSprite.rewind();
      this.coinImage = this.resourceLoader.getImage((short) 64);
      this.slotFrame = this.resourceLoader.getImage((short) 65);
      this.barCapLeft = this.resourceLoader.getImage((short) 66);
      this.barCapRight = this.resourceLoader.getImage((short) 67);
      this.barFill = this.resourceLoader.getImage((short) 68);
      this.qiBarFill = this.resourceLoader.getImage((short) 69);
      this.lifeBarFill = this.resourceLoader.getImage((short) 70);
      this.mapImage = this.resourceLoader.getImage((short) 71);
      this.compassImage = this.resourceLoader.getImage((short) 72);
      this.clockImage = this.resourceLoader.getImage((short) 73);
      this.bannerImage = this.resourceLoader.getImage((short) 74);
      this.bellImage = this.resourceLoader.getImage((short) 75);
      this.flagImage = this.resourceLoader.getImage((short) 76);
      this.selectionFrame = this.resourceLoader.getImage((short) 77);
      this.bowImage = this.resourceLoader.getImage((short) 78);
      this.shieldImage = this.resourceLoader.getImage((short) 79);
      this.skillIcons = this.resourceLoader.getImage((short) 135);
      this.skillIconWidth = this.skillIcons.getWidth() / Hero.skillNames.length;
      this.prerequisiteArrows = this.resourceLoader.getImage((short) 155);
      this.countDigits = this.resourceLoader.getImage((short) 80);
      this.resourceLoader.getImage((short) 81);
      this.resourceLoader.getImage((short) 82);
      this.resourceLoader.getImage((short) 83);
      this.equippedMark = this.resourceLoader.getImage((short) 84);
      this.checkOnImage = this.resourceLoader.getImage((short) 284);
      this.checkOffImage = this.resourceLoader.getImage((short) 285);
      this.starOnImage = this.resourceLoader.getImage((short) 287);
      this.cursorImage = this.resourceLoader.getImage((short) 289);
      this.starOffImage = this.resourceLoader.getImage((short) 288);
      this.lockImage = this.resourceLoader.getImage((short) 283);
      this.skillPanel = new Sprite();
      this.effects.add((short) 62, this.skillPanel);
      this.skillPanel.animId = 1;
      this.skillPanel.rewind();
      this.statusPanel = new Sprite();
      this.effects.add((short) 62, this.statusPanel);
      this.statusPanel.animId = 2;
      this.statusPanel.rewind();
      this.detailPanel = new Sprite();
      this.effects.add((short) 62, this.detailPanel);
      this.detailPanel.animId = 3;
      this.detailPanel.rewind();
      this.skillIcon3 = this.resourceLoader.getImage((short) 130);
      this.skillIcon1 = this.resourceLoader.getImage((short) 131);
      this.lockedSkillMark = this.resourceLoader.getImage((short) 153);
      this.skillIcon4 = this.resourceLoader.getImage((short) 132);
      this.skillIcon2 = this.resourceLoader.getImage((short) 133);
      this.upgradeSprite = new Sprite();
      this.effects.add((short) 54, this.upgradeSprite);
      this.upgradeSprite.baseX = 113;
      this.upgradeSprite.baseY = 188;
      this.footerPanel = new Sprite();
      this.effects.add((short) 56, this.footerPanel);
      this.footerPanel.rewind();
      this.resourceLoader.getImage((short) 140);
      this.resourceLoader.getImage((short) 141);
   }

   private final void loadStrings() {
      this.stringTable = StringTable.getInstance();
      this.captionTop = this.stringTable.getChars((short) 27);
      this.captionBottom = this.stringTable.getChars((short) 28);
      this.saveLabel = this.stringTable.getChars((short) 61);
      this.loadLabel = this.stringTable.getChars((short) 62);
      this.soundLabel = this.stringTable.getChars((short) 63);
      this.helpLabel = this.stringTable.getChars((short) 64);
      this.quitLabel = this.stringTable.getChars((short) 65);
      this.savingText = this.stringTable.getChars((short) 68);
      this.keyHelpText = GameState.helpChars;
      this.lifeLabel = this.stringTable.getChars((short) 133);
      this.qiLabel = this.stringTable.getChars((short) 134);
      this.expLabel = this.stringTable
            .getChars((short) 135);
      this.hitLabel = this.stringTable.getChars((short) 136);
      this.armorPrefix = this.stringTable
            .getChars((short) 137);
      this.attackLabel = this.stringTable
            .getChars((short) 138);
      this.defenseLabel = this.stringTable
            .getChars((short) 139);
      this.dodgeLabel = this.stringTable.getChars((short) 140);
      this.stringTable.getChars((short) 141);
      this.extraChars10 = this.stringTable
            .getChars((short) 142);
      this.mainQuestLabel = this.stringTable.getChars((short) 56);
      this.stringTable.getChars((short) 96);
      this.sideQuestLabel = this.stringTable.getChars((short) 57);
      this.stringTable.getChars((short) 52);
      this.questRewardLabel = this.stringTable
            .getChars((short) 157);
      this.rewardMoneyLabel = this.stringTable.getChars((short) 83);
      this.rewardExpLabel = this.stringTable
            .getChars((short) 135);
      this.completedText = this.stringTable.getChars((short) 21);
      this.inProgressText = this.stringTable.getChars((short) 22);
      this.notAcceptedText = this.stringTable.getChars((short) 98);
      this.deliveredText = this.stringTable.getChars((short) 192);
      this.unknownQuestTitle = this.stringTable.getChars((short) 97);
      this.questDescLabel = this.stringTable.getChars((short) 146);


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


   private final void paintMenuScreen(Graphics graphics) {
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
            this.drawUpgradeScreen(graphics);
            return;

         case 3:
            this.drawSkillScreen(graphics);
            return;

         case 4:
            this.drawQuestLists(graphics);
            return;

         case 5:
            this.drawMinimap(graphics);
            return;

         case 6:
            this.drawAchievements(graphics);
            break;

         case 7:
            this.drawSystemTab(graphics);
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
      Item equippedArtifact = player.equipped[3];

      for (int i = 0; i < 3; i++) {
         graphics.drawImage(this.compassImage, slotX, 46, 0);

         Item slotItem = player.getItem(this.artifactIds[i]);
         if ((this.contentFocused) && (this.slotRow == 0) && (this.slotColumn == i)) {
            graphics.drawImage(this.selectionFrame, slotX - 3, 42, 0);
            markerX = slotX + 15;
            markerY = 61;
         }
         if (slotItem != null) {
            slotItem.template.draw(graphics, slotX + 4, 49);
            if (slotItem == equippedArtifact) {
               graphics.drawImage(this.equippedMark, slotX, 46, 0);
            }
         }
         slotX += this.compassImage.getWidth() + 15;
      }

      int bgHeight = this.clockImage.getHeight();
      int bgWidth = this.clockImage.getWidth();
      int cellWidth = this.bellImage.getWidth();
      int cellHeight = this.bellImage.getHeight();
      int rowGap = bgHeight - cellHeight;

      Item firstSword = player.getItem((short) 9);
      Item equippedSword = player.equipped[0];

      graphics.drawImage(this.clockImage, 3, 73, 0);
      if ((this.contentFocused) && (this.slotRow == 1) && (this.slotColumn == 0)) {
         graphics.drawImage(this.selectionFrame, 3, 73, 0);
         markerX = 18;
         markerY = 88;
      }
      if (firstSword != null) {
         firstSword.template.draw(graphics, 8, 79);
         if (firstSword == equippedSword) {
            graphics.drawImage(this.equippedMark, 6, 76, 0);
         }
      } else {
         graphics.drawImage(this.shieldImage, 11, 71, 0);
      }

      int cellX = 3 + (bgWidth + 2);
      int cellY = 73 + rowGap;
      for (int k = 0; k < 8; k++) {
         graphics.drawImage(this.bellImage, cellX, cellY, 0);
         Item cellItem = player.getItem(this.swordIds[k]);
         if ((this.contentFocused) && (this.slotRow == 1) && (this.slotColumn == k + 1)) {
            graphics.drawImage(this.selectionFrame, cellX - 3, cellY - 4, 0);
            markerX = cellX + 15;
            markerY = cellY + 15;
         }
         if (cellItem != null) {
            cellItem.template.draw(graphics, cellX + 3, cellY + 3);
            if (cellItem == equippedSword) {
               graphics.drawImage(this.equippedMark, cellX, cellY, 0);
            }
         }
         cellX += cellWidth + 3;
      }

      int rowY = cellY + (cellHeight + 4);
      graphics.drawImage(this.clockImage, 3, rowY, 0);
      Item firstArmor = player.getItem((short) 16);
      Item equippedArmor = player.equipped[1];
      if ((this.contentFocused) && (this.slotRow == 2) && (this.slotColumn == 0)) {
         graphics.drawImage(this.selectionFrame, 3, rowY, 0);
         markerX = 18;
         markerY = rowY + 15;
      }
      if (firstArmor != null) {
         firstArmor.template.draw(graphics, 8, rowY + 6);
         if (firstArmor == equippedArmor) {
            graphics.drawImage(this.equippedMark, 6, rowY + 3, 0);
         }
      } else {
         graphics.drawImage(this.bowImage, 5, rowY + 1, 0);
      }

      cellX = 3 + (bgWidth + 2);
      cellY = rowY + rowGap;
      for (int k = 0; k < 6; k++) {
         graphics.drawImage(this.flagImage, cellX, cellY, 0);
         Item cellItem = player.getItem(this.armorIds[k]);
         if ((this.contentFocused) && (this.slotRow == 2) && (this.slotColumn == k + 1)) {
            graphics.drawImage(this.selectionFrame, cellX - 3, cellY - 4, 0);
            markerX = cellX + 15;
            markerY = cellY + 15;
         }
         if (cellItem != null) {
            cellItem.template.draw(graphics, cellX + 3, cellY + 3);
            if (cellItem == equippedArmor) {
               graphics.drawImage(this.equippedMark, cellX, cellY, 0);
            }
         }
         cellX += cellWidth + 3;
      }

      int rowX = 33;
      cellY += cellHeight + 4;
      Item equippedTreasure = player.equipped[2];
      cellY += rowGap;
      for (int k = 0; k < 4; k++) {
         graphics.drawImage(this.bannerImage, rowX, cellY, 0);
         Item rowItem = player.getItem(this.treasureIds[k]);
         if ((this.contentFocused) && (this.slotRow == 3) && (this.slotColumn == k)) {
            graphics.drawImage(this.selectionFrame, rowX - 3, cellY - 4, 0);
            markerX = rowX + 15;
            markerY = cellY + 15;
         }
         if (rowItem != null) {
            rowItem.template.draw(graphics, rowX + 3, cellY + 4);
            if (rowItem == equippedTreasure) {
               graphics.drawImage(this.equippedMark, rowX, cellY, 0);
            }
         }
         rowX += this.compassImage.getWidth() + 15;
      }

      int listX = 19;
      for (int slot = 0; slot < 9; slot++) {
         Item slotEntry = null;
         if ((this.itemList != null) && (this.itemList.length > this.listPage + slot)) {
            slotEntry = this.itemList[(this.listPage + slot)];
         }
         if ((this.contentFocused) && (this.slotRow == 4) && (this.slotColumn == slot)) {
            graphics.setColor(16777215);
            graphics.fillRect(listX - 2, 174, this.slotFrame.getWidth() + 4,
                  this.slotFrame.getHeight() + 4);
            markerX = listX + 10;
            markerY = 186;
         }
         graphics.drawImage(this.slotFrame, listX, 176, 0);
         if (slotEntry != null) {
            slotEntry.template.draw(graphics, listX, 176);
            this.drawNumberRight(graphics, slotEntry.count, this.countDigits, 5,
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

      if ((this.contentFocused) && (this.isDescReady)) {
         if (this.selectedItem != null) {
            int kind = this.selectedItem.getType();
            graphics.setColor(10640858);
            this.fontRenderer.drawTextAt(graphics, this.selectedItem.template.title, 12, 206);
            if ((kind != 4) && (kind != 3)) {
               if ((kind == 1) || (kind == 2)) {
                  graphics.setColor(3728129);
                  this.fontRenderer.drawTextAt(graphics, this.lineChars1, 12, 220);
                  graphics.setColor(15037954);
                  this.fontRenderer.drawTextAt(graphics, this.itemStatText, 137, 206);
                  graphics.setColor(16578529);
                  this.fontRenderer.drawChar(graphics, 'L', 77, 206);
                  this.fontRenderer.drawChar(graphics, 'v', 82, 206);
                  this.fontRenderer.drawChar(graphics, '.', 87, 206);
                  this.fontRenderer.drawNumber(graphics, this.selectedItem.grade, 90, 206);
                  this.fontRenderer.drawTextAt(graphics, this.attackLabel, 12, 234);
                  this.fontRenderer.drawNumber(graphics, this.selectedItem.attackDelta, 47, 234);
                  this.fontRenderer.drawTextAt(graphics, this.armorPrefix, 137, 234);
                  this.fontRenderer.drawNumber(graphics, this.selectedItem.defenseDelta, 172, 234);
                  this.fontRenderer.drawTextAt(graphics, this.hitLabel, 12, 247);
                  this.fontRenderer.drawNumber(graphics, this.selectedItem.critDelta, 47, 247);
                  this.fontRenderer.drawTextAt(graphics, this.defenseLabel, 137, 247);
                  this.fontRenderer.drawNumber(graphics, this.selectedItem.dodgeDelta, 172, 247);
                  // Name scrolls horizontally inside a clipped strip
                  graphics.setClip(12, 262, 212, 15);
                  graphics.setColor(15038212);
                  this.fontRenderer.drawTextAt(graphics, this.selectedItem.template.description,
                        12 - this.selectedOffset, 263);
                  graphics.setClip(0, 0, 240, 320);
                  int textWidth = this.fontRenderer.measureText(this.selectedItem.template.description);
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
               this.fontRenderer.drawWrappedText(graphics, this.selectedItem.template.description, 12,
                     221, 212);
               if (kind == 3) {
                  this.fontRenderer.drawTextHCentered(graphics, this.itemStatText, 120, 271);
               }
            }
         } else if ((this.slotColumn == 0) && (this.slotRow > 0) && (this.slotRow < 4)) {
            graphics.setColor(16776960);
            this.fontRenderer.drawWrappedText(graphics, this.descBuffer, 12, 206, 212);
         }
      }

      this.paintFooter(graphics);
      if (this.contentFocused) {
         graphics.drawImage(this.arrowImage, markerX, markerY, 0);
         if (this.popupOpen) {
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
      if (this.artifactTutorialActive) {
         this.paintTutorial(graphics);
      }
      if (this.swordTutorialActive) {
         this.paintHelp(graphics);
      }
      if (this.treasureTutorialActive) {
         this.paintNotice(graphics);
      }
      if (this.itemTutorialActive) {
         this.paintHint(graphics);
      }
   }

   private final void paintTutorial(Graphics graphics) {
      if (this.artifactTutorialStep != 11) {
         return;
      }
      drawBlinkRect(graphics, 29, 42, 31, 32);
      advanceBlink();
   }


   public final void loadItemList() {
      this.itemList = GameState.player.getStackableItems();
      if (this.itemList == null) {
         this.listPage = 0;
         return;
      }
   }


   private final void paintHelp(Graphics graphics) {
      switch (this.swordTutorialStep) {
         case 0:
            drawBlinkRect(graphics, this.tutorialHighlightX - 2, 72, 32, 32);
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
      switch (this.treasureTutorialStep) {
         case 0:
            drawBlinkRect(graphics, this.tutorialHighlightX, 138, 32, 32);
            advanceBlink();
            break;
      }
   }

   private final void paintMenu(Graphics graphics) {
      switch (this.qiStoneTutorialStep) {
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
            if ((this.slotRow >= 1) && (this.slotColumn == 0)) {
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
      this.fontRenderer.drawTextAt(graphics, GameState.player.name.toCharArray(), 105, y);
      GameUtil.drawImageClipped(graphics, ItemEntry.icons, 85, y, 0, 64, 16, 16);
   }

   private void paintTextBox(Graphics graphics) {
      int textHeight = this.fontRenderer.measureWrappedHeight(this.itemStatText, 140);
      graphics.setColor(0);
      graphics.fillRect(45, 155, 150, textHeight + BitmapFont.getLineHeight() + 2 + 10);
      StringBuffer buffer = new StringBuffer();
      buffer.append(this.descBuffer);
      graphics.setColor(8750467);
      this.fontRenderer.drawString(graphics, buffer.toString(), 120, 160, 17);
      this.fontRenderer.drawWrappedText(graphics, this.itemStatText, 50,
            160 + BitmapFont.getLineHeight() + 2, 140);
      this.drawFrame(graphics, 45, 155, 150, textHeight + BitmapFont.getLineHeight() + 2 + 10);
   }
	public char[] camera;
	public char[] skillInfoText;
	public char[] subtitleText;
	public char[] captionRight;
	public char[] levelText;
	public char[] heroNameChars;
	public char[] attackPrefix;
	public boolean hasItemReward;
	public char[] usageText;
	public boolean inMainQuestList;
	public boolean inSideQuestList;
	public Task[] sideQuests;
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

	private final void drawQuestLists(Graphics graphics) {
		if (this.questDetailOpen) {
			this.drawQuestDetail(graphics);
			if (this.rewardItemOpen) {
				this.paintTextBox(graphics);
			}

		} else {
			this.drawFrame(graphics, 13, 59, 200, 88);
			graphics.setClip(13, 59, 200, 88);
			int rowY = 59;

			for (int index = this.mainQuestTop; index < this.mainQuests.length; ++index) {
				Task item = this.mainQuests[index];
				if (this.contentFocused && this.inMainQuestList && index == this.selectedMainQuest) {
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
					this.fontRenderer.drawTextAt(graphics, this.unknownQuestTitle, 13 + 10, rowY + 4 + 1);
				}

				char[] stateText = this.completedText;
				if (!item.pending && !item.isComplete()) {
					stateText = notAcceptedText;
				}

				if (item.pending && !item.isComplete()) {
					stateText = inProgressText;
				}

				if (item.finished) {
					stateText = deliveredText;
				}

				int stateWidth = this.fontRenderer.measureText(stateText);
				this.fontRenderer.drawTextAt(graphics, stateText, 204 - stateWidth - 22, rowY + 4 + 1);
				rowY += 22;
			}

			graphics.setClip(0, 0, 240, 320);
			drawScrollBar(graphics, 235 - 35, 65, 78, this.selectedMainQuest, this.mainQuests.length);
			this.drawFrame(graphics, 13, 190, 200, 88);
			if (this.sideQuests != null) {
				graphics.setClip(13, 190, 200, 88);
				rowY = 190;

				for (int index = this.sideQuestTop; index < this.sideQuests.length; ++index) {
					Task item = this.sideQuests[index];
					if (this.contentFocused && this.inSideQuestList && index == this.abilityCooldown) {
						graphics.setColor(255 + 255 * 256 + 255 * 65536);
						graphics.drawRect(13 + 9, rowY + 4 - 3, 200 - 40, 18);
						graphics.drawImage(this.arrowImage, 200 - 40, rowY + 22 - 4 - 2, 0);
					}

					graphics.setColor(15919300);
					if (!item.pending && !item.isComplete() && !item.finished) {
						graphics.setColor(10230815);
						this.fontRenderer.drawTextAt(graphics, this.unknownQuestTitle, 13 + 10, rowY + 4 + 1);
					} else {
						if (!item.pending && item.isComplete()) {
							graphics.setColor(13534790);
						}

						if (item.pending) {
							graphics.setColor(6345809);
						}

						this.fontRenderer.drawTextAt(graphics, item.title, 13 + 10, rowY + 4 + 1);
					}

					char[] stateText = this.completedText;
					if (!item.isComplete()) {
						stateText = inProgressText;
					}

					if (!item.pending && !item.isComplete()) {
						stateText = notAcceptedText;
					}

					if (item.finished) {
						stateText = deliveredText;
					}

					int stateWidth = this.fontRenderer.measureText(stateText);
					this.fontRenderer.drawTextAt(graphics, stateText, 204 - stateWidth - 22, rowY + 4 + 1);
					rowY += 22;
				}

				graphics.setClip(0, 0, 240, 320);
				drawScrollBar(graphics, 235 - 35, 193, 78, this.abilityCooldown, this.sideQuests.length);
			}

			graphics.setColor(15031595);
			this.fontRenderer.drawTextAt(graphics, this.mainQuestLabel, 13 + 4, 59 - 15);
			graphics.setColor(15505948);
			this.fontRenderer.drawTextAt(graphics, this.sideQuestLabel, 13 + 4, 190 - 20);
			if (!this.inMainQuestList && !this.inSideQuestList && this.contentFocused) {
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

	private final void drawQuestDetail(Graphics graphics) {
		graphics.setColor(10063436);
		graphics.drawRect(14, 59 - 14, 240 - 27, 233 - 69);
		int kindColor = 15505948;
		char[] kindText = this.sideQuestLabel;
		if (this.currentEntry.isMainTask) {
			kindColor = 15031595;
			kindText = this.mainQuestLabel;
		}

		graphics.setColor(kindColor);
		this.fontRenderer.drawTextAt(graphics, kindText, 14 + 14, 99 - 51);
		graphics.setColor(15919300);
		this.fontRenderer.drawTextAt(graphics, this.currentEntry.title, 14 + 46, 100 - 51);
		graphics.setColor(8897984);
		this.fontRenderer.drawTextAt(graphics, this.questDescLabel, 14 + 14, 118 - 51);
		graphics.setColor(15919300);
		int descHeight = this.fontRenderer.drawWrappedText(graphics, this.currentEntry.description, 14 + 14, 133 - 51, 240 - 50);
		this.currentEntry.render(graphics, 14 + 14, 133 - 51 + descHeight, 240 - 50);
		graphics.setColor(10063436);
		int rowY = 265 - 33;
		graphics.drawRect(14, 265 - 33, 240 - 27, 283 - 216);
		graphics.setColor(kindColor);
		this.fontRenderer.drawTextAt(graphics, this.questRewardLabel, 14 + 14, 271 - 51);
		graphics.setColor(15854020);
		int[] rewards = this.currentEntry.rewardEntries;
		this.hasItemReward = false;
		int rewardCount = rewards.length;

		for (int i = 0; i < rewardCount; ++i) {
			StringBuffer buffer = new StringBuffer();
			// the top byte holds the kind of reward
			switch (rewards[i] >> 24 & 255) {
				case 0:
					buffer.append(this.rewardMoneyLabel).append(':').append(rewards[i] & '\uffff');
					this.fontRenderer.drawTextAt(graphics, buffer.toString().toCharArray(), 14 + 14, rowY + 6);
					break;
				case 1:
					buffer.append(this.rewardExpLabel).append(rewards[i] & '\uffff');
					this.fontRenderer.drawTextAt(graphics, buffer.toString().toCharArray(), 14 + 14, rowY + 6);
					break;
				case 2:
					this.hasItemReward = true;
					short id = (short) (rewards[i] >> 16 & 255);
					int count = rewards[i] & 255;
					ItemEntry itemTemplate = GameState.getItem(id);
					this.usageText = itemTemplate.title;
					if (itemTemplate.type == 1 || itemTemplate.type == 2) {
						StringBuffer sb;
						(sb = new StringBuffer()).append(itemTemplate.type == 1 ? this.attackPrefix : this.armorPrefix)
								.append(new Item(itemTemplate).computeStats(1)[itemTemplate.type == 1 ? 0 : 1]);
						this.itemStatText = sb.toString().toCharArray();
					} else {
						this.itemStatText = itemTemplate.description;
					}

					graphics.drawImage(this.clockImage, 14 + 14, rowY + 6, 0);
					StringBuffer stackBuilder;
					(stackBuilder = new StringBuffer()).append(itemTemplate.title).append(" ").append('X').append(count);
					itemTemplate.draw(graphics, 14 + 22, rowY + 12);
					this.fontRenderer.drawTextAt(graphics, stackBuilder.toString().toCharArray(), 14 + 22 + this.clockImage.getWidth(), rowY + 14);
			}

			rowY += BitmapFont.getLineHeight();
		}

		if (this.hasItemReward && !this.rewardItemOpen) {
			this.drawCaptionText(graphics, this.captionBottom, this.captionRight);
		} else {
			this.drawCaptions(graphics, false, true);
		}

	}

	public final void loadQuestLists() {
		this.mainQuests = MissionManager.getInstance().getMainTasks();
		this.selectedMainQuest = 0;
		this.mainQuestTop = 0;
		int count = this.mainQuests.length;

		for (int i = 0; i < count; ++i) {
			if (this.mainQuests[i].pending) {
				this.mainQuestTop = i;
				this.selectedMainQuest = i;
				break;
			}
		}

		this.sideQuests = MissionManager.getInstance().getSideTasks();
		this.sideQuestTop = 0;
		this.abilityCooldown = 0;
		this.questDetailOpen = false;
		this.inMainQuestList = false;
	}

	// Plays the learn animation; when it ends the skill is raised and a skill point is spent.
	private void drawLearnProgress(Graphics graphics, int x, int y) {
		if (this.learnAnimating) {
			this.alphaPanel.baseX = x;
			this.alphaPanel.baseY = y;
			this.alphaPanel.draw(graphics, 0, 0);
			this.alphaPanel.advanceFrame();
			if (this.alphaPanel.isLastFrame()) {
				this.alphaPanel.reset();
				this.learnAnimating = false;
				++GameState.player.skillLevels[this.currentSkillId()];
				this.updateDetailText();
				StringBuffer buffer = (new StringBuffer("习得技能:")).append(Hero.skillNames[this.currentSkillId()]);
				this.dialogBox.show(buffer.toString().toCharArray());
				--GameState.player.skillPoints;
			}

		}
	}

	private final void drawSkillScreen(Graphics g) {
		this.drawFrame(g, 28, 50, 184, 149);
		GameUtil.drawImageRegion(g, this.buttonImage, 0, 0, this.buttonImage.getWidth(), this.buttonImage.getHeight(), 5, 27, 49, 0);
		GameUtil.drawImageRegion(g, this.buttonImage, 0, 0, this.buttonImage.getWidth(), this.buttonImage.getHeight(), 3, 212 - this.buttonImage.getWidth() + 2, 49, 0);
		g.drawImage(this.mapImage, 120 - this.mapImage.getWidth(), 40, 0);
		GameUtil.drawImageRegion(g, this.mapImage, 0, 0, this.mapImage.getWidth(), this.mapImage.getHeight(), 2, 120, 40, 0);
		this.drawFrame(g, 9, 208, 222, 86);
		g.setColor(16709345);
		g.drawImage(this.skillIcon1, 57, 86, 0);
		g.drawImage(this.skillIcon2, 83, 129, 0);
		g.drawImage(this.skillIcon3, 31, 129, 0);
		g.drawImage(this.skillIcon4, 57, 117, 0);
		if (this.contentFocused) {
			int imgX = 0;
			int imgY = 0;
			switch (this.skillCategory) {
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

			if (this.choosingCategory) {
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
		if (!this.contentFocused || this.choosingCategory) {
			this.drawCaptions(g, true, true);
		} else {
			this.drawCaptions(g, false, true);
		}

		int textColor = 16777215;
		int frameColor = 16775604;
		BitmapFont.getInstance().drawString(g, (new StringBuffer()).append("技能点：").append(GameState.player.skillPoints).toString(), 75, 198, 48 - 15);
		if (this.skillTutorialActive) {
			++this.transitionPos;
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
						++this.skillCategory;
						if (this.skillCategory >= 3) {
							this.skillCategory = 0;
						}

						this.setupSkillTab();
					}

					if (this.transitionPos > 50) {
						this.skillCategory = 0;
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
					if (!this.dialogBox.isActive() && !this.learnAnimating) {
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
			int slotHeight = this.skillIcons.getHeight();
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
					GameUtil.drawImageClipped(g, this.skillIcons, x + 3, y + h + 3, skillId * this.skillIconWidth, 0, this.skillIconWidth, slotHeight);
					if (!GameState.player.canLearn(skillId)) {
						g.drawImage(this.lockedSkillMark, x + 3, y + h + 3, 0);
					}

					if (offset > 0 && GameState.player.requiredSkill(skillId) == this.leftSlotIds[offset - 1]) {
						GameUtil.drawImageClipped(g, this.prerequisiteArrows, x + 7 + 3, y + h - 7, 0, 7, 7, 7);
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
					GameUtil.drawImageClipped(g, this.skillIcons, x + 3, y + h + 3, skillId * this.skillIconWidth, 0, this.skillIconWidth, slotHeight);
					if (!GameState.player.canLearn(skillId)) {
						g.drawImage(this.lockedSkillMark, x + 3, y + h + 3, 0);
					}

					if (i > 0 && GameState.player.requiredSkill(skillId) == this.altSkillIds[i - 1]) {
						GameUtil.drawImageClipped(g, this.prerequisiteArrows, x + 3, y + h + 3, 0, 7, 7, 7);
					}

					if (i < this.leftSlotIds.length && GameState.player.requiredSkill(skillId) == this.leftSlotIds[i]) {
						GameUtil.drawImageClipped(g, this.prerequisiteArrows, x - 7, y + h + 8, 0, 0, 7, 7);
					}

					h += 30;
				}
			}

			if (this.choosingCategory) {
				g.setColor(16744512);
				int textHeight = this.fontRenderer.drawWrappedText(g, this.categoryDescText, 19, 223, 240 - 36);
				this.fontRenderer.drawWrappedText(g, this.noticeText, 19, 223 + textHeight, 240 - 36);
			} else {
				if (this.currentIndex < this.leftSlotIds.length) {
					x = 137;
					y = 73 + 30 * this.currentIndex - 3;
				} else {
					x = 169;
					y = 73 + 30 * (this.currentIndex - this.leftSlotIds.length) - 3;
				}

				if (!this.learnAnimating) {
					g.drawImage(this.selectionFrame, x, y, 0);
				}

				this.drawLearnProgress(g, x + 15, y + 15);
				g.setColor(16744512);
				if (this.skillInfoText != null) {
					this.fontRenderer.drawWrappedText(g, this.skillInfoText, 19, 215, 240 - 34);
					g.setColor(255 + 255 * 256 + 255 * 65536);
					this.fontRenderer.drawWrappedText(g, this.skillDescText, 19, 215 + BitmapFont.getLineHeight(), 240 - 34);
				}
			}
		}
	}

	private final void loadHeaderText() {
		Hero player = GameState.player;
		this.heroNameChars = player.name.toCharArray();
		StringBuffer buffer = new StringBuffer();
		this.stringTable.appendChars((short) 35, buffer);
		buffer.append(':');
		buffer.append(player.level);
		this.levelText = buffer.toString().toCharArray();
	}
    private Sprite arrowSprite;
    public int mode;
    public int skillIndex;
    public char[] titleText;
    public boolean learning;
    public int[] slotValues;
    public short selectedId;
    public int viewState;
    public int targetIndex = -1;
    public int originX;
    public int originY;
    public int scrollX = 0;
    public int scrollY = 0;
    public int tick;
    public int frameCounter;
    public int blinkCounter;
    public int animCounter;
    public int listCount;
    public char[] txt_equipList;
    public char[] equipIntroText;
    public char[] fadeFixChar;
    public char[] fadeOverChar;
    public char[] fadeTitleChar;
    public boolean isSkillReady;
    public int upgradeTutorialStep;
    public char[] txt_equipList2;
    public char[] wakeLvText;
    public char[] fadeAnimChar;
    public char[] instructionText;
    public char[] helpText;
    public int panelX;
    public int panelHeight;
    public char[] descChars17;
    public char[] descChars18;
    public int questListCursor;
    public int selectedSideQuest;
    public int handleState;
    public boolean branchMenuOpen;
    public int hudOffset;
    public int hudLimit;

    /**
     * 技能学习界面的按键处理
     */
    private final void handleLearnKey(int key) {
        switch (key) {
            case -7:
                choosingCategory = true;
                return;
            case -5:
            case 53: {
                if (this.learnAnimating)
                    return;
                String hint;
                if ((hint = GameState.player.learnHint(currentSkillId())) == null) {
                    if (this.skillTutorialActive) {
                        this.learnAnimating = true;
                        this.alphaPanel.rewind();
                        return;
                    }
                    if (this.learnAnimating)
                        return;
                    if (GameState.player.skillPoints <= 0) {
                        this.dialogBox.show(StringTable.getInstance().getChars((short) 190));
                        return;
                    }
                    if (GameState.player.money < GameState.player.skillCost(currentSkillId())) {
                        showInsufficientGold();
                        return;
                    } else {
                        this.dialogBox.callback = this;
                        this.dialogBox.questionId = 9;
                        this.dialogBox.showConfirm("是否学习这个技能？".toCharArray());
                    }
                    return;
                }
                this.dialogBox.show(hint.toCharArray());
                return;
            }
            case -4:
            case 54:
                if (this.currentIndex < this.leftSlotIds.length && this.altSkillIds != null) {
                    this.currentIndex += this.leftSlotIds.length;
                    if (this.currentIndex >= this.leftSlotIds.length + this.altSkillIds.length)
                        this.currentIndex = this.leftSlotIds.length + this.altSkillIds.length - 1;
                    updateDetailText();
                }
                return;
            case -3:
            case 52:
                if (this.currentIndex >= this.leftSlotIds.length) {
                    this.currentIndex -= this.leftSlotIds.length;
                    updateDetailText();
                }
                return;
            case -2:
            case 56:
                if (this.currentIndex < this.leftSlotIds.length - 1) {
                    this.currentIndex++;
                } else if (this.currentIndex >= this.leftSlotIds.length && this.currentIndex < this.leftSlotIds.length + this.altSkillIds.length - 1) {
                    this.currentIndex++;
                }
                updateDetailText();
                return;
            case -1:
            case 50:
                if (this.currentIndex < this.leftSlotIds.length && this.currentIndex > 0) {
                    this.currentIndex--;
                } else if (this.currentIndex > this.leftSlotIds.length) {
                    this.currentIndex--;
                }
                updateDetailText();
                return;
            default:
                return;
        }
    }

    /**
     * 分支选择界面的按键处理（在三个分支间循环切换）
     */
    private final void handleCategoryKey(int key) {
        switch (key) {
            case -7:
                if (GameState.getVariable("技能教学") == 2) {
                    GameState.setVariable("技能教学", 3);
                    this.skillTutorialActive = false;
                    this.busy = false;
                } else {
                    this.contentFocused = false;
                }
                return;
            case -6://menu
            case -5://确认
            case 53:
                this.choosingCategory = false;
                this.currentIndex = 0;
                return;
            case -4:
            case -2:
            case 54:
            case 56:
                this.skillCategory--;
                if (this.skillCategory < 0) {
                    this.skillCategory += 3;
                }
                return;
            case -3:
            case -1:
            case 50:
            case 52:
                this.skillCategory++;
                if (this.skillCategory >= 3) {
                    this.skillCategory -= 3;
                }
                return;
            default:
                return;
        }
    }

    /**
     * 两级列表（分类、条目、确认框）的按键处理
     */
    private final void handleListNavKey(int key) {
        if (this.questDetailOpen && !this.rewardItemOpen) {
            if (key == -7) {
                this.questDetailOpen = false;
            }
            if (key == -6 && this.hasItemReward) {
                this.rewardItemOpen = true;
            }
            return;
        } else if (this.questDetailOpen && this.rewardItemOpen) {
            if (key == -7) {
                this.rewardItemOpen = false;
            }
            return;
        }
        switch (key) {
            case -7:
                if (!this.inSideQuestList && !this.inMainQuestList) {
                    contentFocused = false;
                } else if (this.inSideQuestList || this.inMainQuestList) {
                    this.inSideQuestList = false;
                    this.inMainQuestList = false;
                    this.selectedSideQuest = 0;
                    this.sideQuestTop = 0;
                }
                return;
            case -6:
            case -5:
            case 53:
                break;
            case -2://Down
            case 56:
                if (!this.inMainQuestList && !this.inSideQuestList) {
                    this.questListCursor++;
                    if (this.questListCursor > 1)
                        this.questListCursor = 1;
                    return;
                }
                if (this.inMainQuestList) {
                    if (this.selectedMainQuest < this.mainQuests.length - 1) {
                        this.selectedMainQuest++;
                        if (this.mainQuestTop + 4 - 1 < this.selectedMainQuest)
                            this.mainQuestTop++;
                    }
                    return;
                }
                if (this.inSideQuestList && this.sideQuests != null) {
                    if (this.selectedSideQuest < this.sideQuests.length - 1) {
                        this.selectedSideQuest++;
                        if (this.sideQuestTop + 4 - 1 < this.selectedSideQuest)
                            this.sideQuestTop++;
                    }
                    return;
                }
                break;
            case -1://Up
            case 50:
                if (!this.inMainQuestList && !this.inSideQuestList) {
                    this.questListCursor--;
                    if (this.questListCursor < 0) {
                        contentFocused = false;
                        this.questListCursor = 0;
                    }
                    return;
                }
                if (this.inMainQuestList && this.selectedMainQuest > 0) {
                    this.selectedMainQuest--;
                    if (this.selectedMainQuest < this.mainQuestTop)
                        this.mainQuestTop = this.selectedMainQuest;
                } else if (this.inSideQuestList && this.sideQuests != null && this.selectedSideQuest > 0) {
                    this.selectedSideQuest--;
                    if (this.selectedSideQuest < this.sideQuestTop)
                        this.sideQuestTop = this.selectedSideQuest;
                }
                return;
            default:
                return;
        }
        // 确认：进入列表或选中条目
        if (!this.inMainQuestList && !this.inSideQuestList) {
            if (this.questListCursor == 0)
                this.inMainQuestList = true;
            if (this.questListCursor == 1 && this.sideQuests != null)
                this.inSideQuestList = true;
            return;
        }
        if (this.inMainQuestList) {
            this.currentEntry = this.mainQuests[this.selectedMainQuest];
            if (!this.currentEntry.pending && !this.currentEntry.goalMet)
                return;
            this.questDetailOpen = true;
            return;
        }
        if (this.inSideQuestList) {
            this.currentEntry = this.sideQuests[this.selectedSideQuest];
            if (!this.currentEntry.pending && !this.currentEntry.goalMet)
                return;
            this.currentEntry = this.sideQuests[this.selectedSideQuest];
            this.questDetailOpen = true;
            return;
        }
        if (this.currentEntry == null)
            return;
    }

    /**
     * 判断 id 是否在 stoneIds 中
     */
    public final boolean isStoneId(short skillId) {
        short skillArray[] = this.stoneIds;
        for (int idx = 0, slen = skillArray.length; idx < slen; idx++)
            if (skillArray[idx] == skillId)
                return true;
        return false;
    }

    /**
     * 首次获得天机石时显示提示
     *
     * @return 是否开始显示提示
     */
    public final boolean startLifeStoneHint() {
        if (this.lifeStoneHintShown) {
            return false;
        }
        if (GameState.getVariable("获得天机石") != 0) {
            return false;
        }
        this.lifeStoneHintShown = true;
        char[] chars = StringTable.getInstance().getChars((short) 180);

        dialogBox.show(chars);
        return lifeStoneHintShown;
    }

    /**
     * 天机石提示期间绘制闪烁的进度框
     */
    private void drawLifeStoneHint(Graphics graphics) {
        int barLen;
        if (!this.lifeStoneHintShown) {
            return;
        }
        if (letterboxActive) {
            drawUp(graphics);
        }
        this.progressTick++;
        graphics.setColor(0xff0000);
        barLen = GameState.player.life * barFill.getWidth() / 1100 + 5;
        if ((progressTick & 1) == 1) {
            graphics.drawRect(67, 7, barLen, 8);
        } else {
            graphics.drawRect(66, 6, barLen + 2, 10);
            graphics.drawRect(65, 5, barLen + 4, 12);
            graphics.drawRect(64, 4, barLen + 6, 14);
        }
        if (!dialogBox.isActive()) {
            GameState.setVariable("获得天机石", 1);
            this.lifeStoneHintShown = false;
            GameState.activeScript.handleResult(0, 0, null);
            return;
        }
    }

    /**
     * 首次获得技能物品时开启技能教学
     *
     * @param skillId
     */
    public final void startUpgradeTutorial(short skillId) {
        if (upgradeTutorialDone)
            return;
        Hero hero = GameState.player;
        if (!isStoneId(skillId)) {
            return;
        }
        Item it = hero.getItem(skillId);
        if (it == null)
            return;
        this.dialogBox.callback = null;
        this.busy = true;
        this.screenState = 2;
        this.choosingStone = false;
        this.armorRowSelected = false;
        loadUpgradeItem(0);
        this.contentFocused = true;
        this.isSkillReady = true;
        this.upgradeTutorialStep = 0;
        this.blinkPhase = 0;
        int[] attrs = {14, 3, 9};
        int[] colors = {0xffffff, 0xff0000, 0xffffff};
        this.dialogBox.showSegments(this.txt_equipList2, attrs, colors);
    }

    /**
     * 首次获得装备时开启装备栏教学
     *
     * @param skillId
     */
    public final void openEquipSlots(short skillId) {
        if (equipTutorialDone) {
            return;
        }
        Hero hero = GameState.player;
        Item it = hero.getItem(skillId);
        if (it == null)
            return;
        this.dialogBox.callback = null;
        this.slotRow = 2;
        if (skillId == 16) {
            this.slotColumn = 0;
            this.listOffsetX = 0;
        } else {
            this.listOffsetX = 30;
            /* 计算 listOffsetX */
            int menuLen = this.armorIds.length;
            for (int i = 0; i < menuLen; i++) {
                if (this.armorIds[i] == skillId) {
                    this.slotColumn = i + 1;
                    break;
                }
                this.listOffsetX += 26;
            }
        }
        refreshDescription();
        this.busy = true;
        this.screenState = 1;
        loadItemList();
        this.contentFocused = true;
        this.isEquipStep = true;
        this.equipStep = 0;
        this.blinkPhase = 0;
        int attrs1[] = {10, 4, 15, 4, 5};
        int cols1[] = {0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff};
        this.dialogBox.showSegments(this.txt_equipList, attrs1, cols1);
    }

    /**
     * 技能教学各步骤的按键处理
     */
    private final void handleUpgradeTutorialKey(int key) {
        int atr[];
        int cols[];
        switch (this.upgradeTutorialStep) {
            case 0:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.close();
                this.dialogBox.show(this.wakeLvText);
                this.upgradeTutorialStep = 1;
                return;
            case 1:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.close();
                this.upgradeTutorialStep = 2;
                return;
            case 2:
                if (key == -7) {
                    return;
                }
                if (key != -5 && key != 53 && key != -6 || !this.dialogBox.isActive()) {
                    if (!this.armorRowSelected && !this.choosingStone) {
                        if (key == -1) {
                            break;
                        }
                        if (key == 50) {
                            return;
                        }
                    }
                    handleUpgradeKey(key);
                    if (key != -5 && key != 53) {
                        return;
                    }
                    if (this.upgradeItem == null) {
                        return;
                    }
                    atr = new int[]{11, 4, 5, 4, 3, 4, 27, 6, 7, 7, 9, 7};
                    cols = new int[]{0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000};
                    this.dialogBox.showSegments(this.fadeAnimChar, atr, cols);
                    this.upgradeTutorialStep = 3;
                    return;
                }
                this.dialogBox.close();
                return;
            case 3:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.show(this.instructionText);
                this.upgradeTutorialStep = 4;
                return;
            case 4:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.close();
                this.upgradeTutorialStep = 5;
                return;
            case 5:
                if (key == -7) {
                    return;
                }
                if (key != -5 && key != 53 || !this.dialogBox.isActive()) {
                    handleUpgradeKey(key);
                    if (key != -5 && key != 53) {
                        return;
                    }
                    if (this.selectedStone == null) {
                        return;
                    }
                    this.upgradeTutorialStep = 6;
                    return;
                } else {
                    this.dialogBox.close();
                    return;
                }
            case 7:
                dialogBox.close();
                atr = new int[]{17, 6, 8};
                cols = new int[]{0xffffff, 0xff0000, 0xffffff};
                dialogBox.showSegments(this.helpText, atr, cols);
                this.upgradeTutorialStep = 8;
                return;
            case 8:
                if (key != -5 && key != 53) {
                    return;
                }
                this.dialogBox.close();
                upgradeTutorialDone = true;
                this.isSkillReady = false;
                this.dialogBox.callback = this;
                this.busy = false;
                this.contentFocused = false;
                this.selectedStone = null;
                this.stoneCursor = 0;
                this.upgradePreview = null;
                this.upgradeItem = null;
                this.chosenEquipIndex = -1;
                this.equipCursor = 0;
                this.armorRowSelected = false;
                break;
            default:
                break;
        }
    }

    /**
     * 装备栏教学各步骤的按键处理
     */
    private final void handleSlotKey(int key) {
        if (key != -5 && key != 53)
            return;

        switch (this.equipStep) {
            case 0:
                showMessage("第一栏是存放神器的位置");
                equipStep = 11;
                break;
            case 1:
                dialogBox.close();
                dialogBox.show(this.fadeFixChar);
                equipStep = 2;
                break;
            case 2:
                dialogBox.close();
                buildItemMenu(this.selectedItem);
                dialogBox.show(this.fadeOverChar);
                equipStep = 3;
                break;
            case 3:
                dialogBox.close();
                confirmSelection();
                dialogBox.show(this.fadeTitleChar);
                equipStep = 4;
                break;
            case 4:
                dialogBox.close();
                this.isEquipStep = false;
                equipTutorialDone = true;
                this.equipStep = 5;
                dialogBox.callback = this;
                this.busy = false;
                break;
            case 11:
                showMessage("第二栏是存放飞剑的位置");
                equipStep = 12;
                break;
            case 12:
                showMessage("第三栏是存放仙甲的位置");
                equipStep = 13;
                break;
            case 13:
                showMessage("第四栏是存放法宝的位置");
                equipStep = 14;
                break;
            case 14:
                dialogBox.close();
                int attrs1[] = {7, 2, 3};
                int cols1[] = {0xffffff, 0xff0000, 0xffffff};
                dialogBox.showSegments("最后一栏是存放道具的位置".toCharArray(), attrs1, cols1);
                equipStep = 15;
                break;
            case 15:
                dialogBox.close();
                dialogBox.show("仙甲需装备才能使用");
                equipStep = 16;
                break;
            case 16:
                dialogBox.close();
                GameState.player.obtainItem((short) 16);
                this.loadSlotItem(2, 0);
                int attrs4[] = {35, 5};
                int iconInd2[] = {0xffffff, 0xff0000};
                dialogBox.scrollY = -20;
                String stepText = ("仙甲共有六件，可以通过任务和开启宝箱获得，凑齐六件仙甲可获得上古神甲-萎靡玄天甲");
                dialogBox.showSegments(stepText.toCharArray(), attrs4, iconInd2);
                equipStep = 17;
                break;
            case 17:
                dialogBox.close();
                dialogBox.scrollY = 0;
                GameState.player.removeOne((short) 16);
                this.refreshDescription();
                int atr[] = {9, 3, 3, 2, 28, 3, 10};
                int cols[] = {0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff, 0xff0000, 0xffffff};
                dialogBox.showSegments(this.equipIntroText, atr, cols);
                equipStep = 1;
                break;
            default:
                break;
        }
    }

    private final void showMessage(String text) {
        dialogBox.close();
        int attrs1[] = {6, 2, 3};
        int cols1[] = {0xffffff, 0xff0000, 0xffffff};
        dialogBox.showSegments(text.toCharArray(), attrs1, cols1);
    }

    /**
     * 装备栏界面的按键导航（切换栏位与翻页）
     */
    private final void handleEquipNavKey(int key) {
        if (this.isEquipStep) {
            handleSlotKey(key);
            return;
        }
        if (this.popupOpen) {
            handlePopupKey(key);
            return;
        }
        switch (key) {
            //Back
            case -7: {
                break;
            }
            case -6:
            case -5:
            case 53: {
                this.buildItemMenu(this.selectedItem);
                return;
            }
            //右：下一格，道具栏翻页
            case -4:
            case 54: {
                int maxCol = this.getSlotCount();
                if (this.slotColumn < maxCol - 1) {
                    ++this.slotColumn;
                    refreshDescription();
                    return;
                }
                if (this.slotRow != 4 || this.itemList == null || this.itemList.length <= this.listPage + 9) {
                    return;
                }
                ++this.listPage;
                refreshDescription();
                return;
            }
            //左：上一格，道具栏翻页
            case -3:
            case 52: {
                if (this.slotColumn > 0) {
                    --this.slotColumn;
                    refreshDescription();
                    return;
                }
                if (this.slotRow != 4 || this.listPage <= 0) {
                    return;
                }
                --this.listPage;
                refreshDescription();
                return;
            }
            //下一栏 Down
            case -2:
            case 56: {
                if (this.slotRow >= 4) {
                    return;
                }

                ++this.slotRow;
                clampListIndex();
                refreshDescription();
                return;
            }
            //上一栏 Up
            case -1:
            case 50: {
                if (this.slotRow == 0) {
                    break;
                }

                --this.slotRow;
                clampListIndex();
                refreshDescription();
                return;
            }
            default:
                return;
        }
        contentFocused = false;
    }

    public final boolean hasAllFeiJian() {
        Hero hero = GameState.player;
        int len = this.swordIds.length;
        for (int i = 0; i < len; i++) {
            if (hero.getItem(this.swordIds[i]) == null)
                return false;
        }
        return true;
    }

    public final boolean hasAllXianjia() {
        Hero hero = GameState.player;
        int len = this.armorIds.length;
        for (int i = 0; i < len; i++) {
            if (hero.getItem(this.armorIds[i]) == null)
                return false;
        }
        return true;
    }

    /**
     * 更新当前选中项的描述文本
     */
    private final void refreshDescription() {
        String desc;
        this.loadSlotItem(this.slotRow, this.slotColumn);
        if (this.selectedItem != null || this.slotRow == 0 || this.slotRow == 4 || this.slotRow == 3 || this.slotColumn > 0) {
            return;
        }
        switch (this.slotRow) {
            case 1:
                desc = ("奖励：收集完所有飞剑后自动获得&&炙殇浊湮剑  攻击力: ? ? ? ? ?&&需要等级: 68");
                this.descBuffer = desc.toCharArray();
                return;
            case 2:
                desc = ("奖励：收集完所有仙甲后自动获得&&萎靡玄天甲     防御: ? ? ? ? &&需要等级: 65");
                this.descBuffer = desc.toCharArray();
                break;
            default:
                break;
        }
    }

    /**
     * 根据栏位和序号查找并设置当前选中物品
     *
     * @param row 栏位
     * @param column 栏内序号
     */
    private final void loadSlotItem(int row, int column) {
        short itemId;
        Item item;
        isDescReady = false;
        Hero hero = GameState.player;
        itemId = -1;
        switch (row) {
            case 0:
                itemId = this.artifactIds[column];//神器
                break;
            case 1:
                if (column == 0) {
                    itemId = 9;
                    break;
                }
                itemId = this.swordIds[column - 1];//飞剑
                break;
            case 2:
                if (column == 0) {
                    itemId = 16;
                    break;
                }
                itemId = this.armorIds[column - 1];//仙甲
                break;
            case 3:
                itemId = this.treasureIds[column];//法宝
                break;
            case 4:
                column += this.listPage;
                item = null;
                if (this.itemList != null && column < this.itemList.length) {
                    item = this.itemList[column];//道具
                }
                if (item == null) {
                    selectedItem = null;
                    break;
                }
                itemId = item.getId();
                break;
            default:
                break;
        }
        if (itemId < 0) {
            isDescReady = true;
            return;
        }
        selectedItem = item = hero.getItem(itemId);
        if (item == null) {
            isDescReady = true;
            return;
        }
        int type = item.getType();
        if (type == 3 || type == 4) {
            this.descBuffer = new StringBuffer().toString().toCharArray();
            if (type == 3) {
                StringBuffer buffer2 = new StringBuffer();
                this.itemStatText = buffer2.toString().toCharArray();
                this.extraChars18 = buffer2.toString().toCharArray();
            }
            isDescReady = true;
            return;
        }
        if (type == 1 || type == 2) {
            int[] attrs = item.computeStats(item.grade);
            this.selectedOffset = -10;
            StringBuffer buffer1 = new StringBuffer();
            stringTable.appendChars((short) 154, buffer1);
            buffer1.append(':');
            buffer1.append(item.template.level);
            this.descBuffer = buffer1.toString().toCharArray();
            StringBuffer buffer0 = new StringBuffer();
            if (type == 1) {
                buffer0.append(this.attackLabel);
                buffer0.append(attrs[0]);
            } else {
                buffer0.append(this.armorPrefix);
                buffer0.append(attrs[1]);
            }

            this.itemStatText = buffer0.toString().toCharArray();
            isDescReady = true;
            return;
        }
        if (!item.isUsable()) {
            isDescReady = true;
            return;
        }
        if (item.getType() == 7) {
            this.descBuffer = "任务物品".toCharArray();
            isDescReady = true;
            return;
        }
        String description = item.describeEffects();
        this.descBuffer = description.toCharArray();
        if (this.descBuffer == null || this.descBuffer.length == 0) {
            this.descBuffer = item.template.description;
        }
        isDescReady = true;
    }

    /**
     * 返回当前栏位的格子数
     */
    private final int getSlotCount() {
        switch (this.slotRow) {
            case 0:
                return 3;
            case 1:
                return 9;
            case 2:
                return 7;
            case 3:
                return 4;
            case 4:
                return 9;
        }
        return 0;
    }

    private final void clampListIndex() {
        int maxCount = getSlotCount();
        if (this.slotColumn >= maxCount) {
            this.slotColumn = maxCount - 1;
        }
    }

    /**
     * 横向菜单的按键处理
     */
    private final void handleTabBarKey(int key) {
        int tabWidth = this.tabImage.getWidth();
        switch (key) {
            case -7:
                busy = false;
                return;
            case -6://menu
            case -5://Fire
            case -2://Down
            case 53:
            case 56:
                initState();
                return;
            case -4://Right
            case 54:
                this.screenState++;
                if (this.screenState > 7) {
                    this.screenState = 0;
                }
                if (hudRow + tabWidth * this.screenState > 240 - tabWidth) {
                    hudRow -= tabWidth;
                }
                if (hudRow + tabWidth * this.screenState < 0) {
                    hudRow += tabWidth;
                }
                resetTabState();
                return;
            case -3://Left
            case 52:
                this.screenState--;
                if (this.screenState < 0) {
                    this.screenState = 7;
                }
                if (hudRow + tabWidth * this.screenState > 240 - tabWidth) {
                    hudRow = -tabWidth;
                }
                if (hudRow + tabWidth * this.screenState < 0) {
                    hudRow += tabWidth;
                }
                resetTabState();
                return;
            default:
                return;
        }
    }
    private Image screenImage;
    private Sprite auxSprite;
    public boolean changed;
    public int viewWidth;
    public int viewHeight;
    public boolean comboReady;
    public int minimapHeight;
    public int menuIndex;
    public boolean chosenFromArmorRow;
    public char[] targetLabel;
    public char[] nameEntryChars;
    public int detailTick;
    public char[] currentStatText;

    private final void drawUpgradeScreen(Graphics graphics) {
        int iconH = clockImage.getHeight();
        int slotW = clockImage.getWidth();
        int cellW = bellImage.getWidth();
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
        if (contentFocused && !choosingStone && !armorRowSelected && equipCursor == 0) {
            graphics.drawImage(selectionFrame, equipX, equipY, 0);
            cursorHintX = equipX + 15;
            cursorHintY = equipY + 15;
        } else if (chosenEquipIndex == 0 && !chosenFromArmorRow) {
            graphics.setColor(15971594);
            graphics.drawRect(equipX - 1, equipY - 1,
                             clockImage.getWidth() + 1,
                             clockImage.getHeight() + 1);
        }
        if (weapon != null) {
            weapon.template.draw(graphics, equipX + 5, equipY + 6);
            if (weapon == equip0) {
                graphics.drawImage(equippedMark, equipX + 3, equipY + 3, 0);
            }
        } else {
            graphics.drawImage(shieldImage, equipX + 8, equipY - 2, 0);
        }
        equipX += slotW + 2;
        equipY += dy;
        for (int slot = 0; slot < 8; slot++) {
            graphics.drawImage(bellImage, equipX, equipY, 0);
            Item item = player.getItem(swordIds[slot]);
            if (contentFocused && !choosingStone && !armorRowSelected
                && equipCursor == slot + 1) {
                graphics.drawImage(selectionFrame, equipX - 3, equipY - 4, 0);
                cursorHintX = equipX + 15;
                cursorHintY = equipY + 15;
            } else if (slot + 1 == chosenEquipIndex && !chosenFromArmorRow) {
                graphics.setColor(15971594);
                graphics.drawRect(equipX - 1, equipY - 1,
                                 bellImage.getWidth() + 1,
                                 bellImage.getHeight() + 1);
            }
            if (item != null) {
                item.template.draw(graphics, equipX + 3, equipY + 3);
                if (item == equip0) {
                    graphics.drawImage(equippedMark, equipX, equipY, 0);
                }
            }
            equipX += cellW + 3;
        }
        equipX = 3;
        equipY += innerH + 4;
        graphics.drawImage(clockImage, equipX, equipY, 0);
        weapon = player.getItem((short) 16);
        Item armor = player.equipped[1];
        if (contentFocused && !choosingStone && armorRowSelected && equipCursor == 0) {
            graphics.drawImage(selectionFrame, equipX, equipY, 0);
            cursorHintX = equipX + 15;
            cursorHintY = equipY + 15;
        } else if (chosenEquipIndex == 0 && chosenFromArmorRow) {
            graphics.setColor(15971594);
            graphics.drawRect(equipX - 1, equipY - 1,
                             clockImage.getWidth() + 1,
                             clockImage.getHeight() + 1);
        }
        if (weapon != null) {
            weapon.template.draw(graphics, equipX + 5, equipY + 6);
            if (weapon == armor) {
                graphics.drawImage(equippedMark, equipX + 3, equipY + 3, 0);
            }
        } else {
            graphics.drawImage(bowImage, equipX + 2, equipY + 1, 0);
        }
        equipX += slotW + 2;
        equipY += dy;
        for (int slot = 0; slot < 6; slot++) {
            graphics.drawImage(flagImage, equipX, equipY, 0);
            Item item = player.getItem(armorIds[slot]);
            if (contentFocused && !choosingStone && armorRowSelected
                && equipCursor == slot + 1) {
                graphics.drawImage(selectionFrame, equipX - 3, equipY - 4, 0);
                cursorHintX = equipX + 15;
                cursorHintY = equipY + 15;
            } else if (chosenEquipIndex == slot + 1 && chosenFromArmorRow) {
                graphics.setColor(15971594);
                graphics.drawRect(equipX - 1, equipY - 1,
                                 bellImage.getWidth() + 1,
                                 bellImage.getHeight() + 1);
            }
            if (item != null) {
                item.template.draw(graphics, equipX + 3, equipY + 3);
                if (item == armor) {
                    graphics.drawImage(equippedMark, equipX, equipY, 0);
                }
            }
            equipX += cellW + 3;
        }
        graphics.setColor(3817031);
        graphics.drawLine(0, 104, 240, 104);
        int slotOffset = 3;
        int row = 107;
        int slotStride = 42;
        int slotCount = stoneIds.length;
        for (int i = 0; i < slotCount; i++) {
            graphics.drawImage(coinImage, slotOffset, row, 0);
            if (contentFocused && choosingStone && stoneCursor == i) {
                graphics.drawImage(selectionFrame, slotOffset - 3, row - 3, 0);
                cursorHintX = slotOffset + 15;
                cursorHintY = row + 15;
            }
            Item stored = player.getItem(stoneIds[i]);
            ItemEntry info = GameState.getItem(stoneIds[i]);

            info.draw(graphics, slotOffset + 4, row + 3);
            if (stored != null) {
                drawNumberRight(graphics, stored.count, skillIcon2, 5,
                                    slotOffset + slotFrame.getWidth() - 3,
                                    row + slotFrame.getHeight() - 2);
            } else {
                // No stored item: draw placeholder icon
                graphics.drawImage(skillIcon1, slotOffset + 4, row + 3, 0);
            }
            slotOffset += slotStride;
        }
        upgradeSprite.draw(graphics, 0, 0);

        if (selectedStone != null) {
            graphics.setColor(16777215 & 16578529);

            fontRenderer.drawTextAt(graphics,
                                    selectedStone.template.title,
                               7, 198);

            if (upgradeItem != null) {
                fontRenderer.drawTextAt(graphics, chanceText, 166, 198);
            }
        }

        // Detail panel frame
        drawFrame(graphics, 7, 216, 225, 76);

        if (upgradeItem != null) {
            graphics.setColor(10378966);
            fontRenderer.drawTextAt(graphics, upgradeItem.template.title, 10, 220);

            graphics.setColor(16777215 & 3728129);
            fontRenderer.drawTextAt(graphics, lineChars1, 10,
                               20 + 214);

            graphics.setColor(16777215 & 16578529);
            fontRenderer.drawChar(graphics, 'L', 77, 220);
            fontRenderer.drawChar(graphics, 'v', 82, 220);
            fontRenderer.drawChar(graphics, '.', 87, 220);
            fontRenderer.drawNumber(graphics, upgradeItem.grade, 90, 220);
            // Stat labels and values
            int statY = 249;
            int pairX = 12;
            int valX = 47;

            fontRenderer.drawTextAt(graphics, attackLabel, pairX,
                               statY);
            fontRenderer.drawNumber(graphics, upgradeItem.attackDelta, valX, statY);
            fontRenderer.drawTextAt(graphics, armorPrefix, pairX + 125,
                               statY);
            fontRenderer.drawNumber(graphics, upgradeItem.defenseDelta, valX + 125,
                               statY);
            statY = 264;
            fontRenderer.drawTextAt(graphics, hitLabel, pairX,
                               statY);
            fontRenderer.drawNumber(graphics, upgradeItem.critDelta, valX, statY);
            fontRenderer.drawTextAt(graphics, defenseLabel, pairX + 125,
                               statY);
            fontRenderer.drawNumber(graphics, upgradeItem.dodgeDelta, valX + 125,
                               statY);

            // Upgrade column header
            graphics.setColor(15037954);
            fontRenderer.drawTextAt(graphics,
                                    currentStatText,
                               pairX + 125, 220);

            // Animated upgrade marker and bonus text
            if (canUpgrade && selectedStone != null) {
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
                        previewColor = 16719946;
                        break;
                    case 2:
                        previewColor = 16580384;
                        break;
                    case 4:
                        previewColor = 65280;
                        break;
                    case 6:
                        previewColor = 16580384;
                        break;
                    default:
                        break;
                }
                graphics.setColor(previewColor);
                int len = upgradePreview.length;
                for (int i = 0; i < len; i++) {
                    char c = upgradePreview[i];
                    if (c == '.' || c == '+') {
                        fontRenderer.drawChar(graphics, c, textX, textY);
                        // 仅为点号保留较小的间距
                        if (c == '.') textX += 4; else textX += 6;
                    } else if (c == ' ') {
                        br++;
                        int numBr = 0;
                        if (br > 1 && i < len - 1) {
                            numBr = upgradePreview[i + 1] != ' ' ? 1 : 0;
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
                            graphics.setColor(previewColor);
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

        if (contentFocused) {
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
            GameState.dropTableB.reset();
            if (GameState.dropTableB.isFinished()) {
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
        if (canUpgrade && selectedStone != null) {
            if (footerPanel.isLastFrame()) {
                footerPanel.reset();
            } else {
                footerPanel.advanceFrame();
            }
        }
        Hero player = GameState.player;
        if (!upgradeSprite.isLastFrame()) {
            upgradeSprite.advanceFrame();
            return;
        }
        if (upgradeSprite.animId == 1) {
            upgradeSprite.animId = 0;
            upgradeSprite.reset();
            int[] nextStats = selectedStone.computeStats(0);
            Item equippedItem = player.equipped[upgradeItem.getType() - 1];
            if (equippedItem == upgradeItem) {
                upgradeItem.revertStats();
            }
            upgradeItem.grade++;
            upgradeItem.attackDelta += nextStats[0];
            upgradeItem.defenseDelta += nextStats[1];
            upgradeItem.critDelta += nextStats[5];
            upgradeItem.dodgeDelta += nextStats[6];
            if (equippedItem == upgradeItem) {
                upgradeItem.applyStatDeltas();
                player.recalculate();
            }
            selectedStone.count--;
            if (selectedStone.count == 0) {
                player.removeOne(selectedStone.getId());
                selectedStone = null;
            }
            loadUpgradeItem(chosenEquipIndex);
            refreshUpgradePreview();
            char[] msg = "\u606d\u559c\u5f3a\u5316\u6210\u529f".toCharArray();
            dialogBox.show(msg);
            learnPhase = 7;
            GameState.addVariable("\u5f3a\u5316\u88c5\u5907", 1);
            return;
        }

        if (upgradeSprite.animId == 2) {
            char[] msg = "\u592a\u9057\u61be\u4e86&\u5f3a\u5316\u5931\u8d25\u4e86".toCharArray();
            dialogBox.show(msg);
            player.removeOne(selectedStone.getId());
            loadUpgradeItem(chosenEquipIndex);
            refreshUpgradePreview();
            upgradeSprite.animId = 0;
            upgradeSprite.reset();
            return;
        }
        upgradeSprite.reset();
    }

    private final void loadMinimap() {
        currentMarker = resourceLoader.getImage((short) 238);
        questMarker = resourceLoader.getImage((short) 236);
        currentPlaceLabel = stringTable.getChars((short) 74);
        questPlaceLabel = stringTable.getChars((short) 158);
        try {
            DataInputStream dis = GameUtil.openDataStream("/minimap");
            cellWidth = dis.readByte();
            cellHeight = dis.readByte();
            int cellCount = dis.readShort();
            cellMapIds = new short[cellCount];
            cellX = new short[cellCount];
            cellY = new short[cellCount];
            cellNames = new char[cellCount][];
            for (int i = 0; i < cellCount; i++) {
                cellMapIds[i] = dis.readShort();
                short x = dis.readShort();
                short y = dis.readShort();
                cellNames[i] = dis.readUTF().toCharArray();
                cellX[i] = x;
                cellY[i] = y;
                if (minimapWidth < x) {
                    minimapWidth = x;
                }
                if (minimapHeight < y) {
                    minimapHeight = y;
                }
            }
            minimapWidth += 20;
            minimapHeight += 20;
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
        overlayOn = on;
        if (on) {
            int alpha = 255 - (intensity * 255 / 100);
            overlayPixels = new int[19200];
            int len = overlayPixels.length;
            for (int i = 0; i < len; i++) {
                overlayPixels[i] = (alpha << 24) | color;
            }
        } else {
            overlayPixels = null;
        }
    }

    private void drawOverlay(Graphics graphics) {
        if (!overlayOn) {
            return;
        }
        graphics.setClip(0, 34 + menuBackdrop.getHeight(), 240,
            320
            - (34 + menuBackdrop.getHeight()) * 2);
        GameUtil.drawRGBPixels(graphics, overlayPixels, 0, 120, 0, 0, 120, 160, true);
        GameUtil.drawRGBPixels(graphics, overlayPixels, 0, 120, 0, 160, 120, 160,
            true);
        GameUtil.drawRGBPixels(graphics, overlayPixels, 0, 120, 120, 0, 120, 160,
            true);
        GameUtil.drawRGBPixels(graphics, overlayPixels, 0, 120, 120, 160, 120, 160,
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
            int startX = cellX[from] - mapScrollX;
            int startY = cellY[from] - mapScrollY + 35;
            int endX = cellX[to] - mapScrollX;
            int endY = cellY[to] - mapScrollY + 35;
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
        int boxWidth = cellWidth + 15;
        int boxHeight = cellHeight;
        int leftMargin = boxWidth >> 1;
        int topMargin = boxHeight >> 1;
        Image marker = null;
        int mapId = 0;
        int sx = 0;
        int sy = 0;
        int bx = 0;
        int by = 0;
        int bw = 0;
        int bh = 0;
        char[] label = null;
        int currentMapId = GameState.map.selectedId;
        int cellCount = cellMapIds.length;
        for (int i = 0; i < cellCount; i++) {
            mapId = cellMapIds[i];
            sx = cellX[i] - leftMargin;
            sy = cellY[i] - topMargin;
            bx = sx - mapScrollX;
            by = sy - mapScrollY;
            marker = null;
            if (bx + boxWidth < 0 || by + boxHeight < 0 || bx > 240 || by > 320) {
                continue;
            }
            if (mapId == currentMapId) {
                marker = currentMarker;
                graphics.setColor(16771441);
            } else {
                graphics.setColor(0xFFFFFF & 3090741);
            }
            bx = bx + 0;
            by = by + 35 + 0;
            bw = boxWidth + 0;
            bh = boxHeight + 0;
            graphics.fillRect(bx, by, bw, bh);
            graphics.setColor(0xFFFFFF & 6900314);
            graphics.drawRect(bx, by, bw, bh);
            graphics.setColor(0xFFFFFF & 14428435);
            label = cellNames[i];
            int labelLen = label.length;
            if (labelLen < 3) {
                int textW = fontRenderer.measureText(label);
                fontRenderer.drawTextAt(graphics, cellNames[i], bx +
                                   (boxWidth - textW >> 1), by + 14);
            } else {
                int textW = fontRenderer.measureTextRange(label, 0, 3);
                fontRenderer.drawText(graphics, label, 0, 3, bx +
                                    (boxWidth - textW >> 1), by + 2);
                textW = fontRenderer.measureTextRange(label, 3, labelLen - 3);
                fontRenderer.drawText(graphics, label, 3, labelLen - 3,
                                    bx + (boxWidth - textW >> 1), by +
                                    16);
            }
            if (marker != null && mapId == questMapId) {
                graphics.drawImage(questMarker, bx + 30, by + 8, 0);
                graphics.drawImage(marker, bx + 20, by + 14, 0);
            } else {
                if (marker == null && mapId == questMapId) {
                    marker = questMarker;
                }
                if (marker != null) {
                    graphics.drawImage(marker, bx + 30, by + 14, 0);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(15850876);
        graphics.drawLine(0, 287, 240, 287);
        graphics.setColor(16689227);
        graphics.drawImage(currentMarker, 5, 288, 0);
        fontRenderer.drawTextAt(graphics, currentPlaceLabel, 25, 290);
        graphics.drawImage(questMarker, 108, 288, 0);
        fontRenderer.drawTextAt(graphics, questPlaceLabel,
                           125, 290);

        if (!contentFocused) {
            drawCaptions(graphics, true, true);
        } else {
            drawCaptions(graphics, false, true);
        }

    }

    private final void scrollMap() {
        if (input.isPressed(10)) {
            mapScrollX -= 5;
            if (mapScrollX < 0) {
                mapScrollX = 0;
            }
        }
        if (input.isPressed(12) && minimapWidth > 240) {
            mapScrollX += 5;
            if (mapScrollX > minimapWidth - 240) {
                mapScrollX = minimapWidth - 240;
            }
        }
        if (input.isPressed(11)) {
            mapScrollY -= 5;
            if (mapScrollY < 0) {
                mapScrollY = 0;
            }
        }
        if (input.isPressed(13) && minimapHeight > 320) {
            mapScrollY += 5;
            if (mapScrollY > minimapHeight - 320
                + 70) {
                mapScrollY = minimapHeight - 320
                    + 70;
            }
        }
    }

    private final void drawHeroAnimation(Graphics graphics) {
        Hero player = GameState.player;
        TileMap map = player.owner;
        map.drawTile(graphics, 1, heroAnimFrame, 52, 217, player);
        int groupSize = map.getGroupSize(1);
        // Ticks the current animation frame lasts
        int ticksPerFrame = map.getFrameType(1, heroAnimFrame);
        heroAnimTick++;
        if (heroAnimTick >= ticksPerFrame) {
            heroAnimTick = 0;
            ++heroAnimFrame;
            if (heroAnimFrame >= groupSize) {
                heroAnimFrame = 0;
            }
        }
    }

    private void checkCombo() {
        if (GameState.screen.comboTriggered) {
            return;
        }
        if (comboKeys[1] != 0 && comboKeys[2] != 0) {
            comboReady = true;
            comboTriggered = true;
            return;
        }
    }
    public char[] skillDescText;
    public int tutorialTick;
    public ScriptRunner controller;
    public int selection;
    public ScriptRunner scene;
    public int delayCounter = 0;
    public int layoutMode;
    public int updateCount;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    public int panelWidth;
    public int helpTextHeight;
    public char[] extraChars2;
    public char[] dodgeLabel;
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
		this.fontRenderer.drawTextAt(g, this.lifeLabel, 108, 46);
		this.fontRenderer.drawTextAt(g, this.qiLabel, 108, 71);
		this.fontRenderer.drawTextAt(g, this.expLabel, 108, 101);
		this.fontRenderer.drawTextAt(g, this.hitLabel, 108, 120);
		this.fontRenderer.drawTextAt(g, this.attackLabel, 168, 120);
		this.fontRenderer.drawTextAt(g, this.defenseLabel, 108, 135);
		this.fontRenderer.drawTextAt(g, this.dodgeLabel, 168, 135);
		Hero hero = GameState.player;
		g.setColor(0x38E404);
		this.fontRenderer.drawNumber(g, hero.hitRate, 143, 120);
		this.fontRenderer.drawNumber(g, hero.attack, 203, 120);
		this.fontRenderer.drawNumber(g, hero.defense, 143, 135);
		this.fontRenderer.drawNumber(g, hero.dodgeRate, 203, 135);
		this.drawFrame(g, 102, 97, 132, 55);
		g.setColor(0x3B364A);
		g.fillRect(108, 114, 119, 4);
		g.setColor(0x00C7CE);
		g.fillRect(108, 114, hero.exp * 119 / hero.expToNext, 4);
		this.statsPanelSprite.baseX = 52;
		this.statsPanelSprite.baseY = 140;
		this.statsPanelSprite.draw(g, 0, 0);
		this.statsPanelSprite.update();
		g.setColor(0xFFFEF9);
		this.fontRenderer.drawTextAt(g, this.heroNameChars, 6, 139);
		g.setColor(0xFBF7DE);
		this.fontRenderer.drawTextAt(g, this.levelText, 52, 139);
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
				this.fontRenderer.drawTextAt(g, item.template.title, boxX + 3, slotY + 6);
			}

			slotY += slotH + 2;
		}

		this.drawSlots(g, 3, 253);
		this.drawProgressBar(g, 100, 60, this.lifeBarFill, hero.life, hero.maxLife, 1100, true);
		this.drawProgressBar(g, 100, 82, this.qiBarFill, hero.qi, hero.maxQi, 1200, true);
		this.drawHeroAnimation(g);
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
			this.drawNumberRight(g, hero.lifePotion.count, countDigits, 5, x + this.slotFrame.getWidth() - 12, y + this.slotFrame.getHeight() - 8);
		}

		if (hero.qiPotion != null) {
			hero.qiPotion.template.draw(g, secondX + 2, y + 2);
			this.drawNumberRight(g, hero.qiPotion.count, countDigits, 5, secondX + this.slotFrame.getWidth() - 12, y + this.slotFrame.getHeight() - 8);
		}
	}

    private void drawBarTrail(Graphics g, int x, int y, int startValue, int maxValue, int scale, int endValue) {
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

    private final int drawProgressBar(Graphics g, int x, int y, Image fillImage, int value, int maxValue, int scale, boolean drawRight) {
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

		GameUtil.drawImageClipped(g, this.barFill, startX, y + 2, 0, 0, totalW, this.barFill.getHeight());
		g.setColor(0x5A4528);
		g.drawLine(startX, y + 1, startX + totalW, y + 1);
		g.setColor(0x000000);
		g.drawLine(startX, y + 2, startX + totalW, y + 2);
		g.drawLine(startX, y + 7, startX + totalW, y + 7);
		g.setColor(0xF5D26A);
		g.drawLine(startX, y + 8, startX + totalW, y + 8);
		GameUtil.drawImageClipped(g, fillImage, startX, y + 3, 0, 0, valW, fillImage.getHeight());
		if (drawRight) {
			g.drawImage(this.barCapRight, startX + totalW - 3, y, 0);
			g.drawImage(this.barCapLeft, x, y, 0);
		} else {
			GameUtil.drawImageRegion(g, this.barCapRight, 0, 0, this.barCapRight.getWidth(), this.barCapRight.getHeight(), 2, x, y, 0);
			GameUtil.drawImageRegion(g, this.barCapLeft, 0, 0, this.barCapLeft.getWidth(), this.barCapLeft.getHeight(), 2, startX + totalW - 3, y, 0);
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
		GameUtil.drawImageRegion(g, this.buttonImage, 0, 0, w, h, 2, rightX, y, 0);
	}

    private final void drawSystemTab(Graphics g) {
		switch (this.pendingStep) {
			case 0: {
				this.drawOptionList(g);
				break;
			}
			case 3: {
				this.dialogBox.renderVolume(g, 0xFFFFFF);
				this.drawCaptions(g, false, true);
				return;
			}
			case 4: {
				this.drawHelpText(g);
				return;
			}
		}

		this.drawSavingHint(g);
	}

    private void drawSavingHint(Graphics g) {
		if (!this.saving) {
			return;
		}

		Dialog.drawFrame(g, 70, 160, 100, 22);
		g.setColor(0x403744);
		this.fontRenderer.drawTextCentered(g, this.savingText, 0, this.savingText.length - 3 + this.savingDots, 120, 164);
		++this.savingDots;
		if (this.savingDots >= 4) {
			this.savingDots = 0;
		}

	}

    private final void drawHelpText(Graphics g) {
		g.setClip(20, 60, 196, 210);
		g.setColor(0xFFFFFF);
		this.helpTextHeight = this.fontRenderer.drawWrappedText(g, this.keyHelpText, 20, 60 - this.helpScrollY, 196);
		g.setClip(0, 0, 240, 320);
		this.drawScrollBar(g, 226, 60, 210, this.helpScrollY, this.helpTextHeight - 28);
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
			GameUtil.drawImageRegion(g, this.buttonImage, 0, 0, btnW, btnH, 2, rightX, by, 0);
			if (i == this.menuCursor && this.contentFocused) {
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
				return this.saveLabel;
			case 1:
				return this.loadLabel;
			case 2:
				return this.soundLabel;
			case 3:
				return this.helpLabel;
			case 4:
				return this.quitLabel;
			default:
				return null;
		}
	}

    private final void drawTabs(Graphics g) {
		this.drawTabRow(g, this.levelIndexes, this.screenState);
	}

    private final void drawTabRow(Graphics g, int[] tabs, int selected) {
		GameUtil.fillBackground(g, 0);
		g.drawImage(this.menuBackdrop, 0, 0, 0);
		g.drawImage(this.hudIconB, 11, 34, 0);
		g.drawImage(this.hudIconB, 11, 34 + this.hudIconB.getHeight(), 0);
		g.drawImage(this.footerImage, 0, 320 - this.footerImage.getHeight(), 0);
		int xPos = this.menuStep;
		int iconY = tabs[0] * this.tabIconHeight;
		int selectedIconY = tabs[0] * this.selectedTabIconHeight;
		int iconWidth = this.selectedTabIcons.getWidth();
		int tabW = this.tabImage.getWidth();
		int selX = 0;
		int selW = 0;

		for (int i : tabs) {
			if (i == selected) {
				g.drawImage(this.selectedTabImage, xPos, 12, 0);
				selX = xPos;
				GameUtil.drawImageClipped(g, this.selectedTabIcons, xPos + 9, 19, 0, selectedIconY, iconWidth, this.selectedTabIconHeight);
				selW = xPos;
				xPos += this.selectedTabImage.getWidth();
			} else {
				g.drawImage(this.tabImage, xPos, 15, 0);
				GameUtil.drawImageClipped(g, this.tabIcons, xPos + 2, 17, 0, iconY, iconWidth, this.tabIconHeight);
				xPos += tabW;
			}

			iconY += this.tabIconHeight;
			selectedIconY += this.selectedTabIconHeight;
		}

		if (!this.contentFocused) {
			g.drawImage(this.arrowImage, selW + 32, 27, 0);
		}

		g.setColor(0xF1DD7C);
		g.drawLine(0, 34, selX, 34);
		g.drawLine(selX + this.selectedTabImage.getWidth(), 34, 240, 34);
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
			g.drawImage(this.softKeyImage, 0, 320, 36);
			this.fontRenderer.drawTextOutlined(g, top, 13, 305, 15919813, 0);
		}

		if (bot != null) {
			GameUtil.drawImageRegion(g, this.softKeyImage, 0, 0, this.softKeyImage.getWidth(), this.softKeyImage.getHeight(), 2, 240, 320, 40);
			this.fontRenderer.drawTextOutlined(g, bot, 202, 305, 15919813, 0);
		}
	}

    private final void handleMenuScreenKey(int key) {
		if (!this.contentFocused) {
			this.handleTabBarKey(key);
		} else {
			if (GameState.dropTableB != null) {
				if (!GameState.dropTableB.isFinished()) {
					return;
				}
			}

			this.dispatchTabKey(key);
		}
	}

    private final void dispatchTabKey(int key) {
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
				this.handleSkillScreenKey(key);
				return;
			case 4:
				this.handleListNavKey(key);
				return;
			case 5:
				this.handleMinimapKey(key);
				return;
			case 6:
				this.handleAchievementKey(key);
				return;
			case 7:
				this.handleSystemTabKey(key);
				return;
			default:
				break;
		}

	}

    private final void handleUpgradeKey(int key) {
		if (this.upgradeSprite.animId != 0) {
			return;
		} else {
			switch (key) {
				case -7:
					if (this.choosingStone) {
						this.choosingStone = false;
						this.refreshUpgrade();
					} else {
						this.contentFocused = false;
						this.selectedStone = null;
						this.stoneCursor = 0;
						this.upgradePreview = null;
						this.upgradeItem = null;
						this.chosenEquipIndex = -1;
						this.equipCursor = 0;
						this.armorRowSelected = false;
					}

					return;
				case -6:
				case -5:
				case 53:
					if (!this.choosingStone) {
						this.chosenEquipIndex = this.equipCursor;
						this.chosenFromArmorRow = this.armorRowSelected;
						if (this.upgradeItem == null) {
							char[] message = this.stringTable.getChars((short) 148);
							this.dialogBox.show(message);
							return;
						}

						this.choosingStone = true;
						this.refreshUpgradePreview();
						return;
					} else if (!this.canUpgrade) {
						this.dialogBox.show("\u5df2\u7ecf\u5347\u5230\u6ee1\u7ea7\uff0c\u65e0\u6cd5\u518d\u5347\u7ea7\u4e86");
						return;
					} else if (this.selectedStone == null) {
						char[] message = this.stringTable.getChars((short) 150);
						this.dialogBox.show(message);
						return;
					} else {
						int cost = (this.upgradeItem.grade - 1) * 200;
						if (this.upgradeItem.grade >= 8) {
							cost = 1500;
						}

						Hero hero;
						if ((hero = GameState.player).money < cost) {
							this.showInsufficientGold();
							return;
						} else {
							boolean success = true;
							GameState.addVariable("\u4f7f\u7528\u5f3a\u5316\u77f3", 1);
							if (this.stoneCursor != 0) {
								int chance = this.bonusChances[this.upgradeItem.grade - 1];
								int roll = GameState.randomRange(1, 100);
								if (roll <= chance) {
									success = true;
								} else {
									success = false;
								}
							}

							if (success) {
								this.upgradeSprite.animId = 1;
								if (!this.hasEnhanceStone) {
									upgradeTutorialDone = true;
								}
							} else {
								this.upgradeSprite.animId = 2;
							}

							this.upgradeSprite.reset();
							hero.money -= cost;
							return;
						}
					}
				case -4:
				case 54:
					if (this.choosingStone) {
						if (this.stoneCursor < this.stoneIds.length - 1) {
							 ++this.stoneCursor;
							this.refreshUpgradePreview();
						}

						return;
					} else if (this.armorRowSelected) {
						if (this.equipCursor < this.armorIds.length) {
							 ++this.equipCursor;
							this.refreshUpgrade();
						}

						return;
					} else {
						if (this.equipCursor < this.swordIds.length) {
							 ++this.equipCursor;
							this.refreshUpgrade();
						}

						return;
					}
				case -3:
				case 52:
					if (this.choosingStone) {
						if (this.stoneCursor > 0) {
							 --this.stoneCursor;
							this.refreshUpgradePreview();
						}

						return;
					} else {
						if (this.equipCursor > 0) {
							 --this.equipCursor;
							this.refreshUpgrade();
						}

						return;
					}
				case -2:
				case 56:
					if (this.choosingStone) {
						return;
					} else if (this.armorRowSelected) {
						return;
					} else {
						this.armorRowSelected = true;
						if (this.equipCursor > this.armorIds.length) {
							this.equipCursor = this.armorIds.length;
						}

						this.refreshUpgrade();
						return;
					}
				case -1:
				case 50:
					if (!this.armorRowSelected && !this.choosingStone) {
						this.contentFocused = false;
					} else if (this.choosingStone) {
						return;
					} else if (this.armorRowSelected) {
						this.armorRowSelected = false;
						this.refreshUpgrade();
					}

					return;
				default:
					break;
			}

		}
	}

    private final void refreshUpgrade() {
		this.loadUpgradeItem(this.equipCursor);
		if (this.upgradeItem != null) {
			this.refreshUpgradePreview();
		}

	}

    private final void loadUpgradeItem(int index) {
		Hero hero = GameState.player;
		short itemId;
		if (this.armorRowSelected) {
			if (index == 0) {
				itemId = 16;
			} else {
				itemId = this.armorIds[index - 1];
			}
		} else if (index == 0) {
			itemId = 9;
		} else {
			itemId = this.swordIds[index - 1];
		}

		this.upgradeItem = hero.getItem(itemId);
		if (this.upgradeItem == null) {
			return;
		} else {
			this.canUpgrade = this.upgradeItem.canUpgrade();
			StringBuffer buffer = new StringBuffer();
			int[] stats = this.upgradeItem.computeStats(this.upgradeItem.grade);
			if (this.upgradeItem.getType() == 1) {
				buffer.append(this.attackLabel);
				buffer.append(stats[0]);
			} else {
				buffer.append(this.defenseLabel);
				buffer.append(stats[1]);
			}

			this.currentStatText = buffer.toString().toCharArray();
		}
	}

    private final void refreshUpgradePreview() {
		this.selectedStone = GameState.player.getItem(this.stoneIds[this.stoneCursor]);
		if (this.selectedStone == null) {
			return;
		} else if (!this.canUpgrade) {
			return;
		} else {
			StringBuffer buffer = new StringBuffer();
			this.stringTable.appendChars((short) 41, buffer);
			int chance = 100;
			if (this.stoneCursor != 0) {
				chance = this.bonusChances[this.upgradeItem.grade - 1];
			}

			buffer.append(chance);
			buffer.append('%');
			this.chanceText = buffer.toString().toCharArray();
			StringBuffer infoBuffer = new StringBuffer();
			infoBuffer.append("Lv.");
			infoBuffer.append(this.upgradeItem.grade + 1);
			infoBuffer.append(' ');
			infoBuffer.append('+');
			int[] current = this.upgradeItem.computeStats(this.upgradeItem.grade);
			int[] next = this.upgradeItem.computeStats(this.upgradeItem.grade + 1);
			if (this.upgradeItem.getType() == 1) {
				infoBuffer.append(next[0] - current[0]);
			} else {
				infoBuffer.append(next[1] - current[1]);
			}

			int[] diff = this.selectedStone.computeStats(0);
			infoBuffer.append(' ');
			if (diff[0] > 0) {
				infoBuffer.append(this.upgradeItem.attackDelta + diff[0]);
			}

			infoBuffer.append(' ');
			if (diff[1] > 0) {
				infoBuffer.append(this.upgradeItem.defenseDelta + diff[1]);
			}

			infoBuffer.append(' ');
			if (diff[5] > 0) {
				infoBuffer.append(this.upgradeItem.critDelta + diff[5]);
			}

			infoBuffer.append(' ');
			if (diff[6] > 0) {
				infoBuffer.append(this.upgradeItem.dodgeDelta + diff[6]);
			}

			this.upgradePreview = infoBuffer.toString().toCharArray();
			this.isFooterShown = true;
			this.detailTick = 0;
			StringBuffer costBuffer = new StringBuffer();
			costBuffer.append("\u5347\u7ea7\u82b1\u8d39\u91d1\u94b1:");
			costBuffer.append((this.upgradeItem.grade - 1) * 200);
			this.costText = costBuffer.toString().toCharArray();
		}
	}

    private final void handleMinimapKey(int key) {
		switch (key) {
			case -7:
				this.contentFocused = false;
				return;
			default:
				break;
		}

	}

    private final void handleSkillScreenKey(int key) {
		if (this.handleTutorialKey(key)) {
			return;
		} else {
			if (this.choosingCategory) {
				this.handleCategoryKey(key);
				this.setupSkillTab();
			} else {
				this.handleLearnKey(key);
				GameState.player.recalculate();
			}

		}
	}

    private boolean handleTutorialKey(int key) {
		if (!this.skillTutorialActive) {
			return false;
		} else {
			switch (this.tutorialStep) {
				case 1:
					if (key == -5 || key == 53) {
						 ++this.tutorialStep;
						this.tutorialTick = 0;
						this.choosingCategory = false;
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
					this.skillTutorialActive = false;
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
		if (this.skillCategory == 0) {
			this.leftSlotIds = firstPageLeft;
			this.altSkillIds = firstPageAlt;
		}

		if (this.skillCategory == 1) {
			this.leftSlotIds = secondPageLeft;
			this.altSkillIds = null;
		}

		if (this.skillCategory == 2) {
			this.leftSlotIds = thirdPageLeft;
			this.altSkillIds = thirdPageAlt;
		}

		short[] pageTextIds = new short[]{186, 188, 187};
		this.categoryDescText = StringTable.getInstance().getChars(pageTextIds[this.skillCategory]);
		if (!this.choosingCategory) {
			StringBuffer buffer = (new StringBuffer(Hero.skillNames[this.leftSlotIds[0]])).append(" ").append(GameState.player.skillLevels[this.leftSlotIds[0]]).append('/').append(GameState.player.skillMaxLevels[this.leftSlotIds[0]]);
			if (GameState.player.learnHint(this.leftSlotIds[0]) == null) {
				buffer.append(" \u9700\u82b1\u8d39:").append(GameState.player.skillCost(this.leftSlotIds[0]));
			}

			this.skillInfoText = buffer.toString().toCharArray();
			this.skillDescText = GameState.player.skillDescription(this.leftSlotIds[0]).toCharArray();
		}

	}

    private int currentSkillId() {
		return this.currentIndex < this.leftSlotIds.length && this.currentIndex >= 0 ? this.leftSlotIds[this.currentIndex] : this.altSkillIds[this.currentIndex - this.leftSlotIds.length];
	}

    private void updateDetailText() {
		int skillId = this.currentSkillId();
		StringBuffer buffer = (new StringBuffer(Hero.skillNames[skillId])).append(" ").append(GameState.player.skillLevels[skillId]).append('/').append(GameState.player.skillMaxLevels[skillId]);
		if (GameState.player.learnHint(this.currentSkillId()) == null) {
			buffer.append(" \u9700\u82b1\u8d39:").append(GameState.player.skillCost(this.currentSkillId()));
		}

		this.skillInfoText = buffer.toString().toCharArray();
		this.skillDescText = GameState.player.skillDescription(this.currentSkillId()).toCharArray();
	}

    private Sprite sprite;
    private Sprite boundSprite;
    private boolean boundFlag;
    private Sprite extraSprite;
    public int[] idList;
    public int spacing = 34;
    public int stepCount = 0;
    public int timer;
    public int phase;
    public int levelIndex;
    public int animDelay;
    public int blinkTimer;
    public boolean isPendingA;
    public boolean specialShopOpen;
    public char[] buyQuantityTitle;
    public char[] sellQuantityTitle;
    public char[] buyQuantityHint;
    public char[] sellQuantityHint;
    public boolean quantityChanged;
    public boolean decrementPressed;
    public int gridRow;
    public int gridColumn;
    public Item sellItem;
    public char[] shopItemName;

    public final void resetTabState() {
        switch (screenState) {
            case 0:
                loadHeaderText();
                break;
            case 1:
                selectedItem = null;
                descBuffer = null;
                itemStatText = null;
                extraChars18 = null;
                break;
            case 2:
                upgradeItem = null;
                selectedStone = null;
                upgradeSprite.animId = 0;
                upgradeSprite.reset();
                footerPanel.reset();
                break;
            case 3:
                leftSlotIds = new int[]{0, 1, 3, 2};
                altSkillIds = new int[]{5};
                categoryDescText = StringTable.getInstance().getChars(new short[]{186, 188, 187}[skillCategory]);
                break;
            case 4:
                loadQuestLists();
                break;
            case 5:
                input.clearAll();
                questMapId = MissionManager.getInstance().findMainStage();
                break;
            case 6:
                categoryIndex = 0;
                achievementIds = ProgressData.getInstance().getSortedIds(categoryIndex);
                break;
            case 7:
                pendingStep = 0;
                break;
        }
    }

    public final void initState() {
        switch (screenState) {
            case 0:
                loadHeaderText();
                break;
            case 1:
                contentFocused = true;
                slotRow = 0;
                slotColumn = 0;
                loadItemList();
                break;
            case 2:
                armorRowSelected = false;
                choosingStone = false;
                chosenEquipIndex = -1;
                loadUpgradeItem(equipCursor = 0);
                contentFocused = true;
                break;
            case 3:
                contentFocused = true;
                choosingCategory = true;
                skillCategory = 0;
                setupSkillTab();
                break;
            case 4:
                contentFocused = true;
                break;
            case 5:
                contentFocused = true;
                centerMinimap();
                break;
            case 6:
                categoryIndex = 0;
                listSelectIndex = 0;
                listTopIndex = 0;
                contentFocused = true;
                break;
            case 7:
                menuCursor = 0;
                contentFocused = true;
                break;
        }
    }

    public final void centerMinimap() {
        int mapId = GameState.map.id;
        int cellCount = cellMapIds.length;
        for (int i = 0; i < cellCount; ++i) {
            if (cellMapIds[i] == mapId) {
                mapScrollX = cellX[i] - 120;
                if (mapScrollX < 0) {
                    mapScrollX = 0;
                }
                mapScrollY = cellY[i] - 160;
                if (mapScrollY < 0) {
                    mapScrollY = 0;
                    return;
                }
                return;
            }
        }
    }

    private final void handleSystemTabKey(final int n) {
        switch (pendingStep) {
            case 0: {
                handleMenuKey(n);
                break;
            }
            case 1:
            case 2: {
                break;
            }
            case 3: {
                handleVolumeKey(n);
                break;
            }
            case 4: {
                scrollHelpText(n);
                break;
            }
        }
    }

    private final void scrollHelpText(final int n) {
        switch (n) {
            case -1:
            case 50: {
                if (helpTextHeight <= 170) {
                    break;
                }
                if ((helpScrollY -= 14) < 0) {
                    helpScrollY = 0;
                    break;
                }
                break;
            }
            case -2:
            case 56: {
                if (helpTextHeight <= 170) {
                    break;
                }
                if ((helpScrollY += 14) >= helpTextHeight - 28) {
                    helpScrollY = helpTextHeight - 28;
                    break;
                }
                break;
            }
            case -7: {
                pendingStep = 0;
                break;
            }
        }
    }

    private final void handleMenuKey(final int n) {
        switch (n) {
            case -1:
            case 50: {
                if (menuCursor == 0) {
                    contentFocused = false;
                    break;
                }
                --menuCursor;
                break;
            }
            case -2:
            case 56: {
                if (!contentFocused) {
                    contentFocused = true;
                    menuCursor = 0;
                    break;
                }
                if (menuCursor < menuEntries.length - 1) {
                    ++menuCursor;
                    break;
                }
                break;
            }
            case -5:
            case -6:
            case 53: {
                selectMenuEntry();
                break;
            }
            case -7: {
                contentFocused = false;
                break;
            }
        }
    }

    private final void selectMenuEntry() {
        if (saving) {
            return;
        }
        switch (menuEntries[menuCursor]) {
            case 0: {
                final char[] chars = stringTable.getChars((short) 185);
                if (sceneManager.selection[0] != null && sceneManager.selection[0].enabled && sceneManager.selection[0].isVisible()) {
                    dialogBox.show(chars);
                    return;
                }
                dialogBox.questionId = 10;
                dialogBox.showConfirm(stringTable.getChars((short) 182));
                break;
            }
            case 1: {
                if (!GameState.hasSaveData()) {
                    dialogBox.show("您没有存档".toCharArray());
                    break;
                }
                dialogBox.callback = this;
                dialogBox.questionId = 6;
                dialogBox.showConfirm(stringTable.getChars((short) 104));
                break;
            }
            case 2: {
                pendingStep = 3;
                break;
            }
            case 3: {
                pendingStep = 4;
                helpScrollY = 0;
                break;
            }
            case 4: {
                final char[] chars4 = stringTable.getChars((short) 70);
                dialogBox.questionId = 4;
                dialogBox.showConfirm(chars4);
                break;
            }
        }
    }

    private void handleVolumeKey(final int n) {
        switch (n) {
            case -3:
            case 52: {
                MusicPlayer.getInstance().decreaseVolume();
                break;
            }
            case -4:
            case 54: {
                MusicPlayer.getInstance().increaseVolume();
                break;
            }
            case -7: {
                pendingStep = 0;
                break;
            }
        }
    }

    // Draws the digits of n from right to left, ending at x = rightX - glyphWidth; each digit is glyphWidth wide in the strip image.
    private static void drawNumber(final Graphics graphics, final int n, final Image image, final int glyphWidth, final int rightX, final int y) {
        int digitX = rightX - glyphWidth;
        final int height = image.getHeight();
        if (n == 0) {
            GameUtil.drawImageClipped(graphics, image, digitX, y, 0, 0, glyphWidth, height);
            return;
        }
        for (int i = n; i != 0; i /= 10) {
            GameUtil.drawImageClipped(graphics, image, digitX, y, glyphWidth * (i % 10), 0, glyphWidth, height);
            digitX -= glyphWidth;
        }
    }

    private final void drawNumberRight(final Graphics graphics, final int n, final Image image, final int glyphWidth, final int x, final int y) {
        drawNumber(graphics, n, image, glyphWidth, x + GameUtil.decimalDigits(n) * glyphWidth, y);
    }

    private void drawItemGrid(final Graphics graphics) {
        drawTabRow(graphics, bonusLevelIndexes, screenState);
        graphics.setColor(10063438);
        graphics.drawRect(22, 51, 198, 132);
        graphics.drawRect(22, 207, 198, 61);
        int slotX = 33;
        int slotY = 59;
        int i = 0;
        int j = 0;
        if (screenState == 8) {
            for (int length = shopItemIds.length, k = 0; k < length; ++k) {
                ItemEntry item = GameState.getItem(shopItemIds[k]);
                graphics.drawImage(slotFrame, slotX, slotY, 0);
                item.draw(graphics, slotX + 1, slotY + 1);
                if (contentFocused && i == gridColumn && j == gridRow) {
                    graphics.setColor(16777215);
                    graphics.drawRect(slotX - 2, slotY - 2, slotFrame.getWidth() + 3, slotFrame.getHeight() + 3);
                    graphics.drawImage(arrowImage, slotX + 15, slotY + 15, 0);
                }
                slotX += 30;
                if (++i >= 6) {
                    i = 0;
                    slotY += 32;
                    slotX = 33;
                    ++j;
                }
            }
        } else {
            int itemCount = 0;
            if (itemList != null) {
                itemCount = itemList.length;
            }
            for (int l = 0; l < 18; ++l) {
                Item heldItem = null;
                if (l < itemCount) {
                    heldItem = itemList[l];
                }
                graphics.drawImage(slotFrame, slotX, slotY, 0);
                if (heldItem != null) {
                    heldItem.template.draw(graphics, slotX + 1, slotY + 1);
                    drawNumberRight(graphics, heldItem.count, countDigits, 5, slotX + slotFrame.getWidth() - 12, slotY + slotFrame.getHeight() - 8);
                }
                if (contentFocused && i == gridColumn && j == gridRow) {
                    graphics.setColor(16777215);
                    graphics.drawRect(slotX - 2, slotY - 2, slotFrame.getWidth() + 3, slotFrame.getHeight() + 3);
                    graphics.drawImage(arrowImage, slotX + 15, slotY + 15, 0);
                }
                slotX += 30;
                if (++i >= 6) {
                    i = 0;
                    slotY += 32;
                    slotX = 33;
                    ++j;
                }
            }
        }
        if (shopItemName != null) {
            graphics.setColor(10640858);
            fontRenderer.drawTextAt(graphics, shopItemName, 27, 209);
            fontRenderer.drawTextAt(graphics, coinLabel, 158, 209);
            fontRenderer.drawNumber(graphics, shopItemPrice, 190, 209);
        }
        if (descriptionChars != null) {
            graphics.setColor(15038212);
            fontRenderer.drawWrappedText(graphics, descriptionChars, 27, 227, 188);
        }
        if (quantityOpen) {
            drawQuantitySelector(graphics);
        }
        drawOverlay(graphics);
        drawCaptions(graphics, true, true);
    }

    private final void drawQuantitySelector(final Graphics graphics) {
        Dialog.drawFrame(graphics, 17, 144, 200, 33);
        graphics.setColor(4208452);
        char[] title = buyQuantityTitle;
        if (screenState == 9) {
            title = sellQuantityTitle;
        }
        fontRenderer.drawTextHCentered(graphics, title, 120, 148);
        char[] hint = buyQuantityHint;
        if (screenState == 9) {
            hint = sellQuantityHint;
        }
        fontRenderer.drawTextAt(graphics, hint, 42, 160);
        int leftArrowX = 112;
        if (quantityChanged && decrementPressed) {
            leftArrowX -= 3;
            quantityChanged = false;
        }
        fontRenderer.drawChar(graphics, '<', leftArrowX, 160);
        fontRenderer.drawNumber(graphics, quantity, 122, 160);
        int rightArrowX = 122 + quantityWidth + 2;
        if (quantityChanged && !decrementPressed) {
            rightArrowX += 3;
            quantityChanged = false;
        }
        fontRenderer.drawChar(graphics, '>', rightArrowX, 160);
    }

    private void handleShopKey(final int n) {
        if (!contentFocused) {
            switch (n) {
                case -7: {
                    isPendingA = itemGridMode = modalActive = false;
                    specialShopOpen = false;
                    if (currentPanel != null) {
                        currentPanel.handleResult(100, 0, null);
                        return;
                    }
                    break;
                }
                case -2:
                case 56:
                case -5:
                case -6: {
                    contentFocused = true;
                    break;
                }
                case -3:
                case 52:
                case -4:
                case 54: {
                    if (screenState == 8) {
                        screenState = 9;
                        itemList = GameState.player.getEquipmentItems();
                    } else {
                        screenState = 8;
                    }
                    gridColumn = (gridRow = 0);
                    shopItemName = (descriptionChars = null);
                    refreshSelection();
                    break;
                }
            }
        } else if (shopScreen.isBusy()) {
            shopScreen.handleKey(n);
        } else if (quantityOpen) {
            handleQuantityKey(n);
        } else if (dialogBox.isActive()) {
            dialogBox.handleKey(n);
        } else {
            handleShopGridKey(n);
        }
    }

    private void handleQuantityKey(final int n) {
        switch (n) {
            case -5:
            case -6:
            case 53: {
                quantityOpen = false;
                if (quantity == 0) {
                    break;
                }
                if (screenState == 8) {
                    buyItem();
                    break;
                }
                dialogBox.questionId = 5;
                dialogBox.showConfirm("确认卖出吗?".toCharArray());
                break;
            }
            case -4:
            case 54: {
                decrementPressed = false;
                if (screenState == 9) {
                    if (quantity < sellItem.count) {
                        ++quantity;
                        updateQuantityWidth();
                        quantityChanged = true;
                        break;
                    }
                    break;
                } else {
                    if (quantity < 1000) {
                        ++quantity;
                        updateQuantityWidth();
                        quantityChanged = true;
                        break;
                    }
                    break;
                }
            }
            case -3:
            case 52: {
                decrementPressed = true;
                if (quantity > 0) {
                    --quantity;
                    updateQuantityWidth();
                    quantityChanged = true;
                    break;
                }
                break;
            }
            case -7: {
                quantityOpen = false;
                break;
            }
        }
    }

    private void buyItem() {
        ItemEntry item = GameState.getItem(shopItemId);
        int totalCost = quantity * item.getValue();
        final Hero player = GameState.player;
        if (totalCost > player.money) {
            showInsufficientGold();
        } else {
            player.money -= totalCost;
            player.addItems(shopItemId, quantity);
            final StringBuffer sb;
            (sb = new StringBuffer()).append("物品购买成功, 共花费");
            sb.append(totalCost);
            sb.append("金");
            dialogBox.show(sb.toString().toCharArray());
            refreshSelection();
            GameState.screen.loadItemList();
            MissionManager.getInstance().updateAll();
        }
    }

    private void sellSelectedItem() {
        if (sellItem == null) {
            return;
        }
        final Hero player = GameState.player;
        int serial = 1;
        if (sellItem.count > 1) {
            serial = quantity;
        }
        // Items sell for half their price.
        final int n = (sellItem.template.getValue() >> 1) * serial;
        player.money += n;
        final StringBuffer sb;
        (sb = new StringBuffer()).append("物品卖出成功, 获得");
        sb.append(n);
        sb.append("金");
        dialogBox.show(sb.toString().toCharArray());
        player.removeItems(sellItem.getId(), serial);
        itemList = player.getEquipmentItems();
        player.refreshPotions();
        GameState.screen.initState();
        MissionManager.getInstance().updateAll();
        sellItem = null;
        if (refreshSelection()) {
            return;
        }
        if (gridRow == 0 && gridColumn == 0) {
            return;
        }
        if (--gridColumn < 0) {
            gridColumn = 5;
            --gridRow;
            refreshSelection();
        }
        refreshSelection();
    }

    private void updateQuantityWidth() {
        quantityWidth = GameUtil.decimalDigits(quantity) * (fontRenderer.narrowWidth + 2);
    }

    private void handleShopGridKey(final int n) {
        switch (n) {
            case -7: {
                contentFocused = false;
                descriptionChars = null;
                shopItemName = null;
                break;
            }
            case -6:
            case -5:
            case 53: {
                if (screenState == 9) {
                    if (sellItem == null) {
                        return;
                    }
                    if (sellItem.count > 1) {
                        quantityOpen = true;
                        quantity = sellItem.count;
                        updateQuantityWidth();
                        break;
                    }
                    dialogBox.questionId = 5;
                    dialogBox.showConfirm("确认卖出吗?".toCharArray());
                    break;
                } else {
                    if ((shopItemId == 21 && Item.lifeStonesBought >= 3) || (shopItemId == 30 && Item.qiStonesBought >= 3)) {
                        dialogBox.show("该物品只能购买3次，您已经购买了三次，不能再购买了.");
                        return;
                    }
                    if (isTradeRestricted()) {
                        final StringBuffer sb = new StringBuffer();
                        final ItemEntry item = GameState.getItem(shopItemId);
                        sb.append("购买");
                        sb.append(item.title);
                        sb.append("需花费");
                        sb.append(item.getValue());
                        sb.append(", 确认购买吗");
                        dialogBox.questionId = 113;
                        dialogBox.showConfirm(sb.toString().toCharArray());
                        break;
                    }
                    quantityOpen = true;
                    quantity = 1;
                    updateQuantityWidth();
                    break;
                }
            }
            case -4:
            case 54: {
                final int oldColumn = this.gridColumn;
                final int oldRow = this.gridRow;
                if (++this.gridColumn >= 6) {
                    this.gridColumn = 0;
                    ++this.gridRow;
                }
                if (!this.refreshSelection()) {
                    this.gridColumn = oldColumn;
                    this.gridRow = oldRow;
                    this.refreshSelection();
                }
                break;
            }
            case -3:
            case 52: {
                if (this.gridRow == 0 && this.gridColumn == 0) {
                    return;
                }
                if (--this.gridColumn < 0) {
                    --this.gridRow;
                    this.gridColumn = 5;
                }
                this.refreshSelection();
                break;
            }
            case -1:
            case 50: {
                if (this.gridRow == 0) {
                    contentFocused = false;
                    descriptionChars = null;
                    shopItemName = null;
                    break;
                }
                --this.gridRow;
                this.refreshSelection();
                break;
            }
            case -2:
            case 56: {
                ++this.gridRow;
                if (!this.refreshSelection()) {
                    --this.gridRow;
                    this.refreshSelection();
                    break;
                }
                break;
            }
        }
    }

    private boolean isTradeRestricted() {
        return this.shopItemId == 21 || this.shopItemId == 30 || this.shopItemId == 32 || this.shopItemId == 33 || this.shopItemId == 115 || this.shopItemId == 125;
    }

    private boolean buyAndUseItem() {
        final ItemEntry entry = GameState.getItem(this.shopItemId);
        final Item item = Item.EMPTY;
        item.template = entry;
        final int value = entry.getValue();
        final Hero player = GameState.player;
        if (player.money < value) {
            this.showInsufficientGold();
            return true;
        }
        switch (entry.id) {
            case 21: {
                player.money -= value;
                item.applyEffects();
                ++Item.lifeStonesBought;
                if (this.specialShopOpen) {
                    SmsShopScreen.openItemShop();
                }
                player.recalculate();
                player.life = player.maxLife;
                this.dialogBox.show("天机石购买并已使用, 生命上限增加100点".toCharArray());
                return true;
            }
            case 30: {
                player.money -= value;
                item.applyEffects();
                player.recalculate();
                player.qi = player.maxQi;
                ++Item.qiStonesBought;
                if (this.specialShopOpen) {
                    SmsShopScreen.openItemShop();
                }
                this.dialogBox.show("幻化石购买并已使用, 真气增加100点".toCharArray());
                return true;
            }
            case 32: {
                player.money -= value;
                item.applyEffects();
                ++Item.attackStonesBought;
                this.dialogBox.show("力量灵石购买并已使用,攻击力增加10点".toCharArray());
                return true;
            }
            case 33: {
                player.money -= value;
                item.applyEffects();
                ++Item.defenseStonesBought;
                this.dialogBox.show("守护灵石购买并已使用, 防御增加5点".toCharArray());
                return true;
            }
            case 115: {
                player.money -= value;
                Item.hasHalfPriceCard = true;
                this.dialogBox.show("获得半价卡".toCharArray());
                if (this.specialShopOpen) {
                    SmsShopScreen.openItemShop();
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    // Drops item 115 from the shop list once it is offered.
    private void removeSpecialItem() {
        boolean found = false;
        for (int length = this.shopItemIds.length, i = 0; i < length; ++i) {
            if (this.shopItemIds[i] == 115) {
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        final short[] filtered = new short[this.shopItemIds.length - 1];
        int n = 0;
        for (int length2 = this.shopItemIds.length, n2 = 0; n2 < length2; ++n2) {
            if (this.shopItemIds[n2] != 115) {
                filtered[n++] = this.shopItemIds[n2];
            }
        }
        this.shopItemIds = filtered;
        if (this.gridRow * 6 + this.gridColumn >= this.shopItemIds.length) {
            this.gridRow = (this.gridColumn = 0);
        }
        this.refreshSelection();
    }

    private void showInsufficientGold() {
        if (GameState.sceneId == 2 && !SmsShopScreen.fullStoryUnlocked) {
            this.dialogBox.show("金钱不足");
            return;
        }
        this.dialogBox.questionId = 8;
        this.dialogBox.showConfirm("金钱不足，是否购买金钱".toCharArray());
    }

    public final void openShop(final short[] itemIds) {
        this.screenState = 8;
        this.isPendingA = this.itemGridMode = this.modalActive = true;
        this.shopItemIds = itemIds;
        this.gridColumn = 0;
        this.gridRow = 0;
        this.removeSpecialItem();
        this.itemList = GameState.player.getEquipmentItems();
        if (this.buyQuantityTitle == null) {
            this.buyQuantityTitle = stringTable.getChars((short) 77);
            this.buyQuantityHint = stringTable.getChars((short) 78);
            this.sellQuantityTitle = stringTable.getChars((short) 79);
            this.sellQuantityHint = stringTable.getChars((short) 80);
            this.coinLabel = stringTable.getChars((short) 32);
        }
        this.descriptionChars = null;
        this.shopItemName = null;
        this.refreshSelection();
    }

    private final boolean refreshSelection() {
        if (this.screenState == 8) {
            return this.loadBuySelection();
        }
        return this.loadSellSelection();
    }

    private final boolean loadBuySelection() {
        int n;
        if ((n = this.gridRow * 6 + this.gridColumn) >= this.shopItemIds.length) {
            this.shopItemName = (this.descriptionChars = null);
            return false;
        }
        final ItemEntry item = GameState.getItem(this.shopItemIds[n]);
        final Item item2 = Item.EMPTY;
        item2.template = item;
        if (item.id == 127 || item.id == 165 || item.id == 152) {
            this.descriptionChars = item.description;
        } else {
            this.descriptionChars = item2.describeEffects().toCharArray();
        }
        this.shopItemName = item.title;
        this.shopItemId = item.id;
        this.shopItemPrice = item.getValue();
        return true;
    }

    private final boolean loadSellSelection() {
        final int n = this.gridRow * 6 + this.gridColumn;
        if (this.itemList != null && n < this.itemList.length) {
            this.sellItem = this.itemList[n];
            this.shopItemName = null;
            if (this.sellItem.template.id == 127 || this.sellItem.template.id == 165 || this.sellItem.template.id == 152) {
                this.descriptionChars = this.sellItem.template.description;
            } else {
                this.descriptionChars = this.sellItem.describeEffects().toCharArray();
            }
            this.shopItemName = this.sellItem.template.title;
            this.shopItemPrice = this.sellItem.template.getValue() >> 1;
            return true;
        }
        this.shopItemName = (this.descriptionChars = null);
        return false;
    }
}
