package unnamed;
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
  public boolean active;
  private Sprite bubbleSprite;
  private boolean pendingRefresh;
  private int transitionPos;
  private int transitionTarget;
  public ConfigStore input;
  // Key events packed as key << 16 | type (0 = pressed)
  public int[] eventQueue = new int[100];
  public int eventReadIndex;
  public int tabIndex;
  public boolean autoPlaying;
  public boolean levelCapReached;
  public String[] pendingMessages;
  private int messageIndex;
  private int messageFrame;
  private Sprite listSprite;
  private int categoryIndex;
  private int listTopIndex;
  private int listSelectIndex;
  public int[] menuIds = ProgressData.getInstance().getSortedIds(categoryIndex);
  public boolean categoryMode = true;
  public int cameraX;
  public int cameraY;
  public boolean screenLocked;
  private boolean redrawNeeded;
  private boolean layoutDirty;
  private Image bgImage;
  private boolean bgLoaded;
  private char[] charBuffer;
  public int[] leftSlotIds;
  public int[] altSkillIds;
  public char[] titleChars;
  public char[] secondaryDescription;
  public char[] costChars;
  public char[] noticeText;
  public boolean dirty;
  public Sprite mainPanel;
  public Sprite sidePanel;
  public Sprite buttonSprite;
  public boolean canvasReady;
  public Image canvasImage;
  public int[] bottomSlotIds;
  public int[] itemIds;
  public boolean bufferFilled;
  public int slotSpacing = 34;
  public int slotHeight = 15;
  public Sprite bossSprite;
  public Sprite effectPanel;
  public boolean isHintShown;
  public Sprite headerSprite;
  public int headerOffset = 0;
  public boolean hasDiscount;
  public int pageCount;
  public boolean pageChanged;
  public int pageIndex;
  public int pageStart;
  public int pageEnd;
  public boolean menuOpen;
  public boolean isSoundOn;
  public long elapsedTime;
  public Popup activePopup;
  public int messageTimer;
  public boolean hasSelection;
  public Image leftBarImage;
  public Image coinIcon;
  public Image crownImage;
  public Image crownImageSmall;
  public char[] subtitleChars;
  public char[] hintChars;
  public char[] footerText;
  public short leftMargin;
  public short mapSeed;
  public boolean clearFlag = true;
  public Sprite cursorSprite;
  public Sprite navSprite;
  public int visibleRows = 3;
  public int scrollRow = 0;
  public int scrollStep = 10;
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
  public int counter;
  public int selectedSlot;
  public int viewX;
  public int viewY;
  public int screenWidth = 240;
  public int screenHeight = 278;
  public Image blockImage;
  public Image barImage;
  public Image capImage;
  public byte[] rawData;
  public int dataLength;
  public byte[] compressedData;
  public boolean[] unlockedFlags;
  public Actor[] actors;
  public short[] monsterIds;
  public byte[] hpBytes;
  public byte[] mpBytes;
  public byte[] attackBytes;
  public byte[] defenseBytes;
  public int firstSlot = -1;
  public int hoverIndex = -1;
  public Sprite[] buttons = new Sprite[10];
  public boolean[] buttonEnabled = new boolean[10];
  public String[] buttonLabels = new String[10];
  public boolean[] buttonPressed = new boolean[10];
  private Sprite[] tabPanels;
  public int contentWidth;
  public long startTime;
  public boolean hudVisible;
  public Monster trackedMonster;
  public int monsterCount;
  public short itemCode;
  public char[] statusChars;
  public boolean isStatusShown;
  public char[][] messageLines = new char[100][];
  public int lineCount = 0;
  public int animFrame = 0;
  public int elapsedFrames = 0;
  public int lastButton;
  public SceneManager sceneManager;
  public ResourceLoader resourceLoader;
  public StringTable stringTable;
  private int selectedColumn;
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
  private int[] particleX;
  private int particleCount;
  private int particleTimer;
  public boolean closeRequested;
  private int closeTimer;
  public Sprite closePanel;
  public SmsShopScreen shopScreen;
  public MessageBox messageBox;
  public boolean isHelpMode;
  public char[] introText;
  public int gridOffsetX;
  public Effects effects;
  public final int[] beamOffsets = {40, 2, 3, 5, 7};
  public boolean hasProgressBar;
  public int currentLevel;
  public int levelProgress;
  public boolean inScriptMode;
  public char[] ruleChars;
  public int frameCount;
  public int defensePower;
  public int progressTick;
  public int comboCount;
  public int comboTimer;
  public boolean isSpeedBoosted;
  public int luck;
  public boolean isLuckyMode;
  public int extraCount;
  public int bonusCount;
  public boolean isAutoPlay;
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
  private int[] skillLevels;
  private int[] skillCooldowns;
  private int[] skillCosts;
  private int lastHitId = -1;
  public boolean isHelpShown;
  public boolean isSettingsOpen;
  public boolean introDone;
  public boolean tutorialDone;
  public int tutorialStep;
  public int tutorialTimer;
  public int visitCounter;
  public Hashtable records;
  public MapArea currentArea;
  public final int[] bobOffsets = {0, 1, 2, 3, 2, 1, 0};
  public int[] arrowAngles;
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
  public int flashFrame;
  public int shakeFrame;
  public boolean expAnimating;
  public int expAnimFrame;
  public int expStep;
  public boolean goldAnimating;
  public int goldAnimFrame;
  public int columnOffset;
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
  public int heroY;
  public int cursorX;
  public int cursorY;
  public int heroDirection;
  public boolean isHeroMoving;
  public char[] playerName;
  public int fadeState;
  public int fadeTimer;
  public int fadeHeight;
  public Sprite actionSprite;
  public int baseLevel;
  public int detailLevel;
  public int dialogChoice;
  public boolean choiceMade;
  public boolean confirmOpen;
  public final int[] bonusChances;
  public Item currentItemInfo;
  public Item nextItemInfo;
  public final short[] slotOrder;
  public final short[] extraSlotOrder;
  public final short[] tierItemIds;
  public final short[] gemIds;
  public final short[] stoneIds;
  public char[] prefixChars;
  public boolean confirmingUpgrade;
  public char[] chanceText;
  public boolean canUpgrade;
  public char[] costLabelChars;
  public char[] costText;
  public Sprite footerPanel;
  public boolean isFooterShown;
  public int footerTimer;
  public char[] descText;
  public char[] footerNote;
  public int actionCount;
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
  public boolean isInverted;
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
  public boolean awaitingAck;
  public int boxStage;
  public ScriptRunner secondaryPanel;
  public static boolean boxBusy;
  public boolean equipPending;
  public int countdown;
  public boolean isHelpVisible;
  public boolean isTipVisible;
  public int panelY;
  public boolean closing;
  public boolean opening;
  public int boxFrame;
  public boolean isInfoShown;
  public int hudRow;
  public Image hudAttackIcon;
  public Image hudDefenseIcon;
  public Image hudBackdrop;
  public Image footerImage;
  public Image hudSpeedIcon;
  public int hudCol;
  public Image hudLevelIcon;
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
  public Sprite coinSprite;
  public Image coinImage;
  public Image slotFrame;
  public Image barCapLeft;
  public Image barCapRight;
  public Image barFill;
  public Image bagImage;
  public Image barIcon;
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
  public int detailLine;
  public char[] detailBody;
  public int detailLines;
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
  public int extraIndex;
  public int actionCode;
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
  public int abilityLevel;
  public int abilityMax;
  public int abilityCount;
  public Task[] skillTasks;
  public Task[] listTasks;
  public boolean isConfirming;
  public boolean isConfirmYes;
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
  public int pendingPage;
  public int currentIndex;
  public boolean confirmNeeded;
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
  public boolean isTimerRunning;
  public char[] coinLabel;
  public char[] priceLabel;
  public char[] stockLabel;
  public char[] buyLabel;
  public char[] soldOutLabel;
  public int hintLine;
  public int hintMax;
  public boolean hintActive;
  public boolean hintScrolling;
  public int hintFirst;
  public int hintLast;
  public Item hintItem;
  public short itemType;
  public char[] descriptionChars;
  public char[] flavorText;
  public int flavorIndex;

  private synchronized void queueKeyEvent(int key, int type) {
      eventQueue[tabIndex] = key << 16 | type;
      tabIndex++;
      if (tabIndex >= eventQueue.length) {
          tabIndex = 0;
      }
  }

  private void handleHelpKey(int key) {
      if (key == -7) {
          isHelpMode = false;
          currentPanel.resume();
      }
  }

  private void handleAchievementKey(int key) {
      if (categoryMode) {
          switch (key) {
              case -7:
                  categoryIndex = 0;
                  menuIds = ProgressData.getInstance().getSortedIds(categoryIndex);
                  listTopIndex = 0;
                  listSelectIndex = 0;
                  achievementPanelActive = false;
                  return;
              case -6:
              case -5:
              case 53:
                  if (menuIds != null) {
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
                      menuIds = null;
                      break;
                  }
                  menuIds = ProgressData.getInstance().getSortedIds(categoryIndex);
                  break;
              case -1:
              case 50:
                  if (categoryIndex > 0) {
                      categoryIndex--;
                  }
                  menuIds = ProgressData.getInstance().getSortedIds(categoryIndex);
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
              if (menuIds == null) {
                  return;
              }
              if (listSelectIndex < menuIds.length - 1) {
                  if (listSelectIndex - listTopIndex >= 4) {
                      listTopIndex++;
                  }
                  listSelectIndex++;
              }
              break;
          case -1:
          case 50:
              if (menuIds == null) {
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
      String[] values = ProgressData.getInstance().getRecordValues();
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
          boolean selected = categoryIndex == tab && achievementPanelActive;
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
      if (categoryMode && achievementPanelActive) {
          graphics.drawImage(arrowImage, 37, 45 + categoryIndex * 21 + 20, 20);
      } else if (achievementPanelActive) {
          scrollBarColor = 12883028;
          scrollThumbColor = 15850876;
      }
      drawCaptionText(graphics, captionTop, captionBottom);
      graphics.setColor(14852120);
      BitmapFont.getInstance().drawString(graphics, "\u6210\u5c31\u70b9", 15, 250, 0);
      graphics.setColor(16642469);
      BitmapFont font = BitmapFont.getInstance();
      String points = new StringBuffer().append("").append(ProgressData.getInstance().achievementPoints).toString();
      BitmapFont.getInstance();
      font.drawString(graphics, points, 15, 250 + (BitmapFont.getLineHeight() << 1), 0);
      if (menuIds != null && menuIds.length != 0) {
          for (int row = listTopIndex; row < listTopIndex + 5; row++) {
              int visibleRow = row - listTopIndex;
              boolean done = ProgressData.getInstance().achieved[menuIds[row]];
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
              BitmapFont.getInstance().drawString(graphics, ProgressData.getInstance().achievementNames[menuIds[row]], 148, rowY + 10, 17);
              graphics.drawImage(done ? checkOnImage : checkOffImage, 71, rowY + 1, 0);
              graphics.drawImage(done ? starOnImage : starOffImage, 214, rowY + 6, 24);
              drawNumber(graphics, ProgressData.getInstance().achievementRewards[menuIds[row]], done ? rewardIcon : lockImage, 5, 210, rowY + 11);
              if (row == listSelectIndex && !categoryMode) {
                  graphics.drawImage(arrowImage, 214, rowY + 30, 40);
              }
          }
          BitmapFont.getInstance();
          BitmapFont.drawScrollBar(graphics, 222, 47, 175, listSelectIndex, menuIds.length, scrollBarColor, 0, scrollThumbColor);
          char[] description = ProgressData.getInstance().getDescription(menuIds[listSelectIndex]);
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
      if (!GameMidlet.gameView.autoPlaying && !GameMidlet.gameView.isBusy && (GameMidlet.popup == null || GameMidlet.popup.isClosed())) {
          if (messageBox.isShowing()) {
              return;
          }
          levelCapReached = false;
          if (GameMidlet.payMode == 2 && !SmsShopScreen.smsEnabled) {
              GameMidlet.gameView.messageBox.showMessage("\u5df2\u8fbe\u5230\u7b49\u7ea7\u4e0a\u9650".toCharArray());
              return;
          }
          GameMidlet.gameView.messageBox.pendingAction = 13;
          GameMidlet.gameView.messageBox.showConfirm("\u5df2\u5230\u7b49\u7ea7\u4e0a\u9650\uff0c\u662f\u5426\u8d2d\u4e70\u63d0\u5347\u7b49\u7ea7\u4e0a\u9650\uff1f"
                  .toCharArray());
      }
  }

  public final void setTransition(Sprite sprite, boolean visible, int startPos, int targetPos) {
      this.bubbleSprite = sprite;
      this.pendingRefresh = visible;
      this.transitionPos = startPos;
      this.transitionTarget = targetPos;
  }

  private void drawTransition(Graphics graphics) {
      if (!pendingRefresh) {
         return;
      }

      if (bubbleSprite == null) {
         return;
      }

      if (transitionPos != transitionTarget) {
         bubbleSprite.applyTint(transitionPos);
      }

      bubbleSprite.draw(graphics, cameraX, cameraY);

      if (bubbleSprite.isLastFrame()) {
         bubbleSprite.rewind();
      } else {
         bubbleSprite.advanceFrame();
      }

      if(this.transitionPos == this.transitionTarget) {
          return;
      }
      if(this.transitionPos < this.transitionTarget) {
          this.transitionPos += 6;
          if(this.transitionPos >= this.transitionTarget) {
              this.transitionPos = this.transitionTarget;
              if(this.currentPanel != null) {
                  this.currentPanel.finish(0, 0, null);
                  this.currentPanel = null;
              }
          }
          return;
      }
      this.transitionPos -= 6;
      if(this.transitionPos <= this.transitionTarget) {
          this.transitionPos = this.transitionTarget;
          if(this.currentPanel != null) {
              this.currentPanel.finish(0, 0, null);
              this.currentPanel = null;
          }
      }
  }

  private synchronized void flushEvents() {
      for(int index = this.eventReadIndex; index != tabIndex; ++index) {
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

      tabIndex = 0;
      this.eventReadIndex = 0;
  }

  public GameView() {
      short[] initialCounts = {0, 0, 0, 0, 0};
      dialogChoice = -1;
      bonusChances = new int[]{100, 75, 50, 25, 10, 5, 2, 1};
      slotOrder = new short[]{0, 1, 3, 4, 5, 6, 7, 8};
      extraSlotOrder = new short[]{10, 11, 12, 13, 14, 15};
      tierItemIds = new short[]{142, 153, 164};
      gemIds = new short[]{118, 120, 119, 121};
      stoneIds = new short[]{81, 34, 36, 35, 38};
      achievementPanelActive = false;
      screenState = 1;
      levelIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
      bonusLevelIndexes = new int[]{8, 9};
      menuEntries = new int[]{0, 1, 2, 3, 4};
      menuCursor = 0;
      extraIndex = 0;
      actionCode = 0;
      menuSpeed = 1;
      short[] defaultMenuIds = {21, 30, 127, 30, 115, 125, 34, 35, 36, 38};
      needsRedraw = true;
      input = new ConfigStore();
      fontRenderer = BitmapFont.getInstance();
      cursorSprite = new Sprite();
      loadResources();
      sceneManager = SceneManager.getInstance();
      sceneManager.init();
      resourceLoader = ResourceLoader.getInstance();
      effects = Effects.getInstance();
      stringTable = StringTable.getInstance();
      messageBox = new MessageBox();
      messageBox.owner = this;
      shopScreen = GameMidlet.shopScreen;
      subtitle = stringTable.getString((short) 144);
      subtitleAux = stringTable.getString((short) 145);
      noticeText = stringTable.getString((short) 189);
      records = new Hashtable<>();
  }

  public final void resetFlags() {
      introDone = false;
      isHelpVisible = false;
      closing = false;
      refineBusy = false;
      equipBusy = false;
      enhanceBusy = false;
      boxBusy = false;
      learnBusy = false;
  }

  public final int getAreaVisitCount() {
      Integer count;
      if ((count = (Integer) records.get(currentArea.areaKey)) == null) {
          return 0;
      }
      return count;
  }

  public final void countAreaVisit() {
      if (currentArea == null) {
          return;
      }
      visitCounter++;
      if (visitCounter <= 5) {
          return;
      }
      Integer count = (Integer) records.get(currentArea.areaKey);
      int value = 0;
      if (count != null) {
          value = count;
      }
      Integer updated = new Integer(value + 1);
      records.put(currentArea.areaKey, updated);
  }

  private void writeVisitCounts(DataOutputStream stream) throws IOException {
      Enumeration keys = records.keys();
      stream.writeByte(records.size());
      while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          Integer count = (Integer) records.get(key);
          stream.writeUTF(key);
          stream.writeShort(count);
      }
      stream.writeShort(visitCounter);
  }

  private void readVisitCounts(DataInputStream stream) throws IOException {
      records = new Hashtable<>();
      byte size = stream.readByte();
      for (int index = 0; index < size; index++) {
          String key = stream.readUTF();
          short count = stream.readShort();
          records.put(key, new Integer(count));
      }
      visitCounter = stream.readShort();
  }
}
