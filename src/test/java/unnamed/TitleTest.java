package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleTest {

	@Test
	public void soundItemChangesTheVolume() {
		TitleCanvas title = GameHarness.startAtTitle();
		while (title.menuIndex != 2) {
			GameHarness.press(GameHarness.RIGHT);
		}
		GameHarness.press(GameHarness.FIRE);
		int before = MusicPlayer.getInstance().volume;
		GameHarness.press(before < 5 ? GameHarness.RIGHT : GameHarness.LEFT);
		assertEquals(before < 5 ? before + 1 : before - 1, MusicPlayer.getInstance().volume);
	}
}
