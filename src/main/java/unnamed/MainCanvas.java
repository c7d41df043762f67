package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main canvas class for the game
 * Handles the main game loop, input, and rendering
 */
public final class MainCanvas extends Canvas implements Runnable {
	
	// Screen state: 0=running, 1=paused, 2=waiting for resume
	public int state;
	
	// Main game running flag
	public boolean running = true;
	
	// Text message for display
	public String message;
	
	// Last frame update timestamp
	public static long lastUpdateTime = 0L;
	
	public static long[] frameTimes = new long[10];
	public static int frameCounter;
	
	public static int tickCounter;
	
	// Screen stack for navigation
	public static GameCanvasBase[] screens = new GameCanvasBase[5];
	public static int screenCount = 0;
	
	// Current music player engine for playing sounds/music
	public static MusicPlayer musicPlayer = null;
	
	// Screen dimensions for rendering
	public static Rect screenBounds = new Rect(0, 0, 240, 320);

	/**
	 * Constructor - initializes canvas settings
	 */
	public MainCanvas() {
		setFullScreenMode(true);
		
		// Parse the major version number from the app properties
		String midletVersion = GameState.midlet.getAppProperty("MIDlet-Version");
		// The version must contain a dot; "2.5" gives sceneId 2.
		int dotIndex = midletVersion.indexOf(".");
		String versionStr = midletVersion.substring(0, dotIndex);
		GameState.sceneId = Integer.parseInt(versionStr);
		
		// Start the game loop in a separate thread
		new Thread(this).start();
	}

	/**
	 * Initialize all game subsystems
	 * Called once at game startup to set up all managers and data structures
	 */
	public static void initAll() {
		// Initialize global managers and systems
		ResourceLoader.getInstance();
		Effects.init();
		
		// Get music player instance
		if (musicPlayer == null) {
			musicPlayer = MusicPlayer.getInstance();
		}
		MissionManager.getInstance();
		
		// Load item definitions and game data
		GameState.loadItems();
		GameState.loadNpcAndScenes();
		
		// Set up sprite arrays for different entity types
		if (GameState.itemSprites == null) {
			// Repeated calls reuse the existing lists, clearing them instead of reallocating.
			GameState.itemSprites = new EntityList();
		} else {
			GameState.itemSprites.clear();
		}
		
		if (GameState.monsterSprites == null) {
			GameState.monsterSprites = new EntityList();
		} else {
			GameState.monsterSprites.clear();
		}
		
		if (GameState.playerSprites == null) {
			GameState.playerSprites = new EntityList();
		} else {
			GameState.playerSprites.clear();
		}
		
		// Initialize game systems
		EntityList.resetPool();
		ResourceLoader.getInstance().clearCache();
		ScriptRunner.initPack();
		GameState.initDropTables();
		
		// Load resources and initialize systems
		BitmapFont.getInstance();
		
		// Create the map loader if not already set
		if (GameState.smsShop == null) {
			// Created only on the first call; later calls keep this instance.
			GameState.smsShop = new SmsShopScreen();
			GameState.smsShop.loadResources();
		}
		
		// Load saved game data from storage
		GameState.loadSaveData();
		GameState.loadInfo();
	}

	/**
	 * Show the main menu screen
	 */
	public static void showSplashScreen() {
		pushSplashScreen();
	}

	/**
	 * Create and push the main menu screen
	 */
	private static void pushSplashScreen() {
		pushScreen(new SplashScreen());
	}

	/**
	 * Push a new screen onto the screen stack
	 * @param screen The screen to push
	 */
	public static void pushScreen(GameCanvasBase screen) {
		// The stack holds at most five screens; a sixth push throws
		// ArrayIndexOutOfBoundsException.
		screens[screenCount] = screen;
		screenCount++;
	}

	/**
	 * Pop the top screen from the screen stack
	 * Returns to the previous screen or game
	 */
	public static void popScreen() {
		if (screenCount <= 0) {
			return;
		}
		screenCount--;
		// Clearing the slot drops the stack's reference to the popped screen.
		screens[screenCount] = null;
	}

	/**
	 * Main rendering method - called to draw the current game screen
	 * @param g Graphics object for drawing
	 */
	public final void paint(Graphics g) {
		g.setFont(BitmapFont.font);
		
		if (state == 1) {
			// Paused state - show pause message
			g.setColor(0);  // Black background
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);  // White text
			
			if (message == null) {
				message = new String(StringTable.getInstance().getChars((short)110));
			}
			
			// Anchor 17 is HCENTER|TOP, so the message is centred horizontally with its top at the
			// screen midpoint (120, 160 on 240x320).
			g.drawString(message, 120, 160, 17);
			// The pause message is drawn once; state then moves to 2, where later paints draw
			// nothing until a key release resumes.
			state++;
			return;
		}
		
		if (state != 0) {
			// Other non-running states don't render
			return;
		}
		
		// Normal game rendering - draw top-most screen
		
		// Find which screen should be drawn (top-most opaque one)
		int screenToPaint = -1;
		// Only the topmost visible screen and those above it are painted. Screens above it are not
		// visible but still get paint called.
		for (int i = screenCount - 1; i >= 0; i--) {
			if (screens[i].visible) {
				screenToPaint = i;
				break;
			}
		}
		
		// Draw all screens from that index to top
		if (screenToPaint >= 0) {
			for (int j = screenToPaint; j < screenCount; j++) {
				screens[j].paint(g);
			}
		}
		
	}

	/**
	 * Force immediate repaint and retrieve any queued repaints
	 */
	private void repaintNow() {
		repaint();
		// Blocks until the pending paint has finished.
		serviceRepaints();
	}

	private void runFrame() throws Exception {
		long frameStartTime = System.currentTimeMillis();
		// The frame is painted before updating, so each frame shows the state from the previous
		// update.
		repaintNow();
		updateScreens();
		long frameEndTime = System.currentTimeMillis();
		long elapsed = frameEndTime - frameStartTime;
		int targetFrameTime = 100;
		// Paces frames to 100 ms. A 60 ms frame sleeps 40 ms, a 95 ms frame sleeps the 10 ms
		// minimum, and a frame of 100 ms or more does not sleep.
		if (elapsed < targetFrameTime) {
			long sleepTime = targetFrameTime - elapsed;
			if (sleepTime < 10L) {
				sleepTime = 10L;
			}
			Thread.sleep(sleepTime);
		}
	}

	private static void sleepMs(int millis) throws Exception {
		Thread.sleep(millis);
	}

	/**
	 * Main game thread - runs in separate thread
	 * Controls both game logic and rendering
	 */
	public final synchronized void run() {
		while (running) {
			try {
				// Run game loop while in active state
				while (running) {
					// Leaves the fast loop when paused; the outer loop then polls every 100 ms.
					if (state != 0) {
						break;  // Exit loop if not actively playing
					}
					runFrame();
				}
				
				// Handle non-running states with lower frame rate
				if (state == 1) {
					// Paused state - still repaint but slower
					repaintNow();
					sleepMs(100);
				} else {
					// Not in paused state - just sleep
					sleepMs(100);
				}
				
			} catch (Exception e) {
				// Silently catch exceptions in game loop
			}
		}
		
		// Game is ending - cleanup
		MusicPlayer.getInstance().release();
		// Reached only once running is false.
		GameState.midlet.destroyApp(false);
		GameState.midlet.notifyDestroyed();
	}

	/**
	 * Called when canvas is hidden (paused by system)
	 */
	public final void hideNotify() {
		pause();
	}

	/**
	 * Pause the game and stop all audio
	 */
	public final void pause() {
		// A pause from state 2 returns to 1, so the message is shown again.
		if (state == 0 || state == 2) {
			state = 1;  // Enter paused state
		}
		GameView screen = GameState.screen;
		if (screen != null && screen.input != null) {
			screen.input.clearAll();
		}
		MusicPlayer.getInstance().stopPlayback();
		MusicPlayer.getInstance().pause();
	}

	/**
	 * Resume the game from paused state
	 */
	private void resume() {
		state = 0;
		MusicPlayer.getInstance().resume();
	}

	/**
	 * Handle keyboard input
	 * Routes input to the currently active screen
	 * @param keyCode Key code pressed
	 */
	public final void keyPressed(int keyCode) {
		// Presses are ignored only in state 2; in state 1 they still reach the top screen.
		if (state > 1) {
			return;
		}
		
		// Validate screen stack
		if (screenCount == 0) {
			return;
		}
		
		// Route input to the current active screen
		screens[screenCount - 1].onKeyPress(keyCode);
	}

	/**
	 * Handle key release events
	 * @param keyCode Key code released
	 */
	public final void keyReleased(int keyCode) {
		if (state > 1) {
			// The resuming release is not forwarded to any screen.
			resume();  // Resume game on key release from paused state
			return;
		}
		
		// Validate screen stack
		if (screenCount == 0) {
			return;
		}
		
		// Route release event to the current active screen
		screens[screenCount - 1].onKeyRelease(keyCode);
	}

	/**
	 * Update all active screens each frame
	 * Part of the main game loop
	 */
	private void updateScreens() {
		if (screenCount == 0) {
			return;  // Nothing to update
		}
		
		// Record current time for frame delta calculation
		long currentTime = System.currentTimeMillis();
		lastUpdateTime = currentTime;
		
		// Update all screens that are not paused
		for (int i = 0; i < screenCount; i++) {
			// Every screen is updated bottom to top, including covered ones, unless it is paused.
			if (!screens[i].paused) {
				screens[i].update();
			}
		}
		
		// Update music player unless the current game view has the flag set
		if (musicPlayer != null && (GameState.screen == null || !GameState.screen.splashShown)) {
			musicPlayer.tick();
		}
		
	}
}
