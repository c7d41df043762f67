package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Exit ends the MIDlet: this class runs in its own JVM. */
public class TitleExitTest {

	/**
	 * volatile: the listener may run off the test thread while waitFor polls the text.
	 */
	static volatile String requested = "";

	/** Exit asks about the portal named in /logo.fs; the prompt's left soft key requests its link and ends. */
	@Test
	public void exitAsksAboutThePortalAndLeftSoftKeyRequestsItsLink() {
		// The emulator reports the link request as a message whose text ends with the link.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable cause) {
				requested += text;
			}
		});
		TitleExitBackKeyTest.askAboutThePortal();
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.waitFor("the link requested", new GameHarness.Condition() {
			public boolean holds() {
				return requested.endsWith(GameState.linkUrl);
			}
		});
		assertFalse(GameState.engine.running);
	}
}
