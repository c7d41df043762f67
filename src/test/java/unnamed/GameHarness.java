package unnamed;

import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless host (in-memory RMS,
 * the project's JAD) and drives it the way a player does: key presses on the game canvas.
 */
public final class GameHarness {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * Read and set under the class lock, so the MIDlet thread starts at most once per JVM. Later
	 * calls only wait for the title.
	 */
	private static boolean started;

	public interface Condition {
		boolean holds();
	}

	/** Starts the game (once) and waits until the title menu is up. */
	public static synchronized TitleCanvas startAtTitle() {
		if (!started) {
			started = true;
			// On its own thread, so this call can go on to wait for the title.
			new Thread() {
				public void run() {
					Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad",
							System.getProperty("jad", "target/arpg-1.0.0.jad"), "com.fs.arpg.GameMidlet" });
				}
			}.start();
		}
		waitFor("the title menu", new Condition() {
			public boolean holds() {
				// The title canvas must be on top and past its intro before keys are sent.
				return top() instanceof TitleCanvas && !((TitleCanvas) top()).introPhase;
			}
		});
		return (TitleCanvas) top();
	}

	public static GameCanvasBase top() {
		int n = MainCanvas.screenCount;
		return n == 0 ? null : MainCanvas.screens[n - 1];
	}

	public static void press(int keyCode) {
		GameState.engine.keyPressed(keyCode);
		// Each press takes about 370 ms of wall time: 120 ms held, 250 ms after release.
		pause(120);
		GameState.engine.keyReleased(keyCode);
		pause(250);
	}

	public static void waitFor(String what, Condition condition) {
		// Every wait gets 20 s, then fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (RuntimeException stillStarting) {
			}
			pause(50);
		}
		fail("timed out waiting for " + what);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set; the caller goes on without the full pause.
			Thread.currentThread().interrupt();
		}
	}
}
