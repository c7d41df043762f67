/*
 * Checks the title menu from a fresh start in each test: the six items wrapping, the sound item's
 * volume, help and about texts and their scrolling, continue with no save, and the right soft
 * key's carousel, including painting one with a single image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TitleTest {

	/**
	 * At most 6 RIGHT presses reach any of the six items.
	 */
	private static TitleCanvas moveTo(int item) {
		TitleCanvas title = GameHarness.startAtTitle();
		for (int i = 0; i < 6 && title.menuIndex != item; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		assertEquals(item, title.menuIndex);
		return title;
	}

	@Test
	public void leftAndRightMoveThroughTheSixItems() {
		TitleCanvas title = moveTo(0);
		// LEFT from 0 wraps to 5, and six RIGHT presses from 5 give 0 through 5.
		GameHarness.press(GameHarness.LEFT);
		assertEquals(5, title.menuIndex);
		for (int i = 0; i < 6; i++) {
			GameHarness.press(GameHarness.RIGHT);
			assertEquals(i, title.menuIndex);
		}
	}

	@Test
	public void soundItemChangesTheVolume() {
		TitleCanvas title = moveTo(2);
		GameHarness.press(GameHarness.FIRE);
		int before = MusicPlayer.getInstance().volume;
		// Raises the volume unless it is already 5, then lowers it; the test takes 5 as the top.
		GameHarness.press(before < 5 ? GameHarness.RIGHT : GameHarness.LEFT);
		assertEquals(before < 5 ? before + 1 : before - 1, MusicPlayer.getInstance().volume);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse(title.dialogOpen);
	}

	private static void showsAndScrolls(int item) {
		final TitleCanvas title = moveTo(item);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the text box drawn", new GameHarness.Condition() {
			public boolean holds() {
				// Waits until the panel is at least 200 and the text over 170 high, so there is
				// text to scroll.
				return title.panelHeight >= 200 && title.textHeight > 170;
			}
		});
		// Down, down, up leaves one step of 14 px; closing sets the offset back to 0.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.UP);
		assertEquals(14, title.scrollOffset);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse(title.dialogOpen);
		assertEquals(0, title.scrollOffset);
	}

	@Test
	public void helpShowsTheInfoTextAndTheKeysAndScrolls() {
		GameHarness.startAtTitle();
		String info = GameUtil.loadString("/info.fs");
		String keys = new String(StringTable.getInstance().getChars((short) 72));
		// Help is the info text before '&' followed by string 72; about is the text after '&'.
		assertEquals(info.substring(0, info.indexOf('&')) + keys, new String(GameState.helpChars));
		showsAndScrolls(3);
	}

	@Test
	public void aboutShowsTheInfoTextAndScrolls() {
		GameHarness.startAtTitle();
		String info = GameUtil.loadString("/info.fs");
		assertEquals(info.substring(info.indexOf('&') + 1), new String(GameState.aboutChars));
		showsAndScrolls(4);
	}

	@Test
	public void continueWithoutSaveSaysSo() {
		final TitleCanvas title = moveTo(1);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(title.dialog.isActive());
		assertEquals("您没有存档", new String(title.dialog.textChars));
		GameHarness.waitFor("the text shown", new GameHarness.Condition() {
			public boolean holds() {
				// Waits until the text is fully shown and more than 5 frames have passed, so FIRE
				// closes the box.
				return !title.dialog.revealing && title.dialog.frameCount > 5;
			}
		});
		GameHarness.press(GameHarness.FIRE);
		assertFalse(title.dialog.isActive());
		assertTrue(GameHarness.top() == title);
	}

	@Test
	public void rightSoftKeyOpensTheCarouselAndItsKeysMoveThroughIt() {
		TitleCanvas title = GameHarness.startAtTitle();
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertTrue(title.carouselMode);
		// Two images: RIGHT from 1 wraps to 0 and LEFT from 0 wraps to 1.
		assertEquals(2, title.carouselImages.length);
		assertEquals(0, title.carouselIndex);
		GameHarness.press(GameHarness.RIGHT);
		assertEquals(1, title.carouselIndex);
		GameHarness.press(GameHarness.RIGHT);
		assertEquals(0, title.carouselIndex);
		GameHarness.press(GameHarness.LEFT);
		assertEquals(1, title.carouselIndex);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse(title.carouselMode);

		// Swaps in one-item arrays to check that a single-image carousel paints without throwing;
		// finally closes the carousel and puts the title's own arrays back.
		Image[] images = title.carouselImages;
		String[] titles = title.carouselTitles, links = title.carouselLinks;
		title.carouselImages = new Image[] { images[0] };
		title.carouselTitles = new String[] { titles[0] };
		title.carouselLinks = new String[] { links[0] };
		GameHarness.press(GameHarness.RIGHT_SOFT);
		try {
			title.paint(Image.createImage(240, 320).getGraphics());
		} finally {
			GameHarness.press(GameHarness.RIGHT_SOFT);
			title.carouselImages = images;
			title.carouselTitles = titles;
			title.carouselLinks = links;
		}
	}
}
