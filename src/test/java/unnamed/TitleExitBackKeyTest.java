/*
 * Opens the title's exit prompt about the portal and checks that its right soft key stops the
 * engine; askAboutThePortal is shared with TitleExitTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit ends the MIDlet: this class runs in its own JVM. */
public class TitleExitBackKeyTest {

	static TitleCanvas askAboutThePortal() {
		TitleCanvas title = GameHarness.startAtTitle();
		// /logo.fs must end with ";name;url" matching GameState's link name and URL.
		assertTrue(GameUtil.loadString("/logo.fs").trim().endsWith(";" + GameState.linkName + ";" + GameState.linkUrl));
		// At most 6 LEFT presses reach item 5; FIRE there sets menuIndex 10 with the prompt open
		// and the engine still running.
		for (int i = 0; i < 6 && title.menuIndex != 5; i++) {
			GameHarness.press(GameHarness.LEFT);
		}
		GameHarness.press(GameHarness.FIRE);
		assertEquals(10, title.menuIndex);
		assertTrue(title.dialogOpen);
		assertTrue(GameState.engine.running);
		return title;
	}

	@Test
	public void rightSoftKeyOfThePortalPromptEnds() {
		askAboutThePortal();
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse(GameState.engine.running);
	}
}
