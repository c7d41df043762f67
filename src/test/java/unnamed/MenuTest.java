/*
 * Tests each tab of the in-game menu by pressing keys in the live game, then reading view fields
 * and hero values. play brings the game to plain play, starting a new game only from the title or
 * before any screen exists, and closes dialogs or menus. settle waits until play is idle. openTab
 * opens the menu, moves right to a tab and enters it. Tests set items, money or skill points
 * directly before navigating, and most start with play, which clears whatever menu or dialog is
 * up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu (left soft key in play): one test per tab's job. */
public class MenuTest {

	/**
	 * Tab indexes: openTab presses RIGHT this many times, and screenState must equal the index
	 * once the tab is entered.
	 */
	private static final int STATS = 0, ITEMS = 1, UPGRADE = 2, SKILLS = 3, MINIMAP = 5, ACHIEVEMENTS = 6, SYSTEM = 7;

	/** A hero in play (a new game when at the title), the menu closed. */
	static Hero play() {
		// A null top means no screen exists yet, so the game is started here too.
		if (GameHarness.top() instanceof TitleCanvas || GameHarness.top() == null) {
			GameHarness.startAtTitle();
			GameHarness.press(GameHarness.FIRE);
		}
		// At most 8 rounds. Each waits for play and stops when neither a menu nor a dialog is up;
		// otherwise it presses FIRE for a dialog or RIGHT_SOFT to back out of a menu.
		for (int i = 0; i < 8; i++) {
			settle();
			GameView view = GameState.screen;
			if (!view.busy && !view.dialogBox.isActive()) {
				break;
			}
			GameHarness.press(view.dialogBox.isActive() ? GameHarness.FIRE : GameHarness.RIGHT_SOFT);
		}
		return GameState.player;
	}

	/** Waits for play with no message running (keys wait in a queue meanwhile) and no dialog opening. */
	static void settle() {
		// Play means the game view is on top with gameState 2, no messages queued and no box still
		// revealing text.
		GameHarness.waitFor("play", new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.top() == GameState.screen && GameState.screen.gameState == 2
						&& GameState.screen.pendingMessages == null && !GameState.screen.dialogBox.revealing;
			}
		});
		// The extra 300 ms gives a dialog that is about to open time to appear before callers
		// check.
		GameHarness.pause(300);
	}

	/** Opens the menu, moves along the tabs and enters the given one. */
	private static GameView openTab(int tab) {
		GameHarness.press(GameHarness.LEFT_SOFT);
		for (int i = 0; i < tab; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		// DOWN enters the chosen tab's content.
		GameHarness.press(GameHarness.DOWN);
		assertEquals(tab, GameState.screen.screenState);
		return GameState.screen;
	}

	private static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			GameHarness.press(key);
		}
	}

	static String dialogText() {
		settle();
		Dialog box = GameState.screen.dialogBox;
		// Returns an empty string when no box is active, so the equality checks then fail showing
		// the text that was expected.
		return box.isActive() ? new String(box.textChars) : "";
	}

	@Test
	public void statsTabShowsTheHerosNameAndLevel() {
		Hero hero = play();
		GameView view = openTab(STATS);
		assertEquals(hero.name, new String(view.heroNameChars));
		assertEquals("等级:" + hero.level, new String(view.levelText));
	}

	@Test
	public void aPotionFromTheItemListRestoresLifeAndIsUsedUp() {
		Hero hero = play();
		// Giving one potion of item 17 makes sure at least one is held. Life goes from 50 to 150,
		// so the potion must restore 100.
		GameState.map.giveItem((short) 17, 1);
		int potions = hero.getItemCount((short) 17);
		hero.life = 50;
		GameView view = openTab(ITEMS);
		// Four DOWN presses reach the item list, where the potion must be the selected item.
		press(GameHarness.DOWN, 4);
		assertEquals("回复药", new String(view.selectedItem.template.title));
		press(GameHarness.FIRE, 2);
		assertEquals(potions - 1, hero.getItemCount((short) 17));
		assertEquals(150, hero.life);
	}

	@Test
	public void equippingAnArmourAndAnotherWeaponChangesTheStats() {
		Hero hero = play();
		GameState.map.giveItem((short) 10, 1);
		GameState.map.giveItem((short) 1, 1);
		int defense = hero.defense;
		// The base attack leaves out the weapon's own stat at its grade, index 0 of computeStats.
		// After swapping to item 1, attack must be that base plus 12.
		int attack = hero.attack - hero.equipped[0].computeStats(hero.equipped[0].grade)[0];
		openTab(ITEMS);
		press(GameHarness.DOWN, 2);
		GameHarness.press(GameHarness.RIGHT);
		press(GameHarness.FIRE, 2);
		assertEquals(10, hero.equipped[1].getId());
		assertEquals(defense + 3, hero.defense);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.RIGHT);
		press(GameHarness.FIRE, 2);
		assertEquals(1, hero.equipped[0].getId());
		assertEquals(attack + 12, hero.attack);
	}

	@Test
	public void theProtectionSkillAddsAShareOfTheEquipmentsDefence() {
		Hero hero = play();
		// Fixed bonuses of 200 and 100 make the defence with and without the skill comparable. The
		// 5 expected is 5% of the defence bonus of 100. The skill level and saved bonuses are
		// restored before the assertion, so a failure still leaves the hero as it was.
		int attackBonus = hero.attackBonus, defenseBonus = hero.defenseBonus;
		hero.attackBonus = 200;
		hero.defenseBonus = 100;
		hero.recalculate();
		int defense = hero.defense;
		hero.skillLevels[3] = 5;                   // 防护 at its top level: 5% of the equipment's defence
		hero.recalculate();
		int learned = hero.defense;
		hero.skillLevels[3] = 0;
		hero.attackBonus = attackBonus;
		hero.defenseBonus = defenseBonus;
		hero.recalculate();
		assertEquals(defense + 5, learned);
	}

	@Test
	public void anItemThatClearsBadStatesIsUsedWithNoneOn() {
		Hero hero = play();
		ItemEntry entry = new ItemEntry();
		entry.effectData = new byte[] { 0, 1, 0, 2, 0, 11 };  // one effect: 11, clear the bad states
		// aura is null beforehand, so the clearing effect must run with nothing to clear and leave
		// it null.
		hero.aura = null;
		new Item(entry).applyEffects();
		assertNull(hero.aura);
	}

	/** Uses the given item from the items tab's list (its popup's first row). */
	static void useItem(short id) {
		GameView view = openTab(ITEMS);
		press(GameHarness.DOWN, 4);
		// Up to 9 RIGHT presses search the row for the id; the assertion below fails if it was not
		// reached.
		for (int i = 0; i < 9 && view.selectedItem.getId() != id; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		assertEquals(id, view.selectedItem.getId());
		press(GameHarness.FIRE, 2);
	}

	@Test
	public void upgradeTakesAStoneThenGoldAndSaysWhatIsMissing() {
		final Hero hero = play();
		openTab(UPGRADE);
		GameHarness.press(GameHarness.RIGHT);
		// With no upgrade stone held, the upgrade must report that the stone is missing.
		press(GameHarness.FIRE, 2);
		assertEquals("没有需要的强化石。", dialogText());
		play();
		// Two stones of item 81 are given and the upgrade spends one, leaving 1. Money is then set
		// to 0, so the next attempt fails on gold and the grade stays at grade + 1.
		GameState.map.giveItem((short) 81, 2);
		final Item sword = hero.getItem((short) 0);
		final int grade = sword.grade;
		openTab(UPGRADE);
		GameHarness.press(GameHarness.RIGHT);
		press(GameHarness.FIRE, 2);
		GameHarness.waitFor("the upgrade", new GameHarness.Condition() {
			public boolean holds() {
				return sword.grade == grade + 1;
			}
		});
		assertEquals(1, hero.getItemCount((short) 81));
		assertEquals("恭喜强化成功", dialogText());
		hero.money = 0;
		press(GameHarness.FIRE, 2);
		String text = dialogText();
		assertTrue(text, text.startsWith("金钱不足"));
		assertEquals(grade + 1, sword.grade);
	}

	@Test
	public void aSkillIsLearnedWithASkillPointAndItsPrice() {
		final Hero hero = play();
		hero.skillPoints = 1;
		hero.money = 1000;
		// The level and price are read before learning. Afterwards points go from 1 to 0, money
		// from 1000 to 1000 minus the price, and the level rises by one.
		final int level = hero.skillLevels[0];
		int price = hero.skillCost(0);
		openTab(SKILLS);
		press(GameHarness.FIRE, 2);
		assertEquals("是否学习这个技能？", dialogText());
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the skill", new GameHarness.Condition() {
			public boolean holds() {
				return hero.skillLevels[0] == level + 1;
			}
		});
		assertEquals(0, hero.skillPoints);
		assertEquals(1000 - price, hero.money);
	}

	@Test
	public void aSkillThatNeedsAnArtifactIsLearnedOnceItIsHeld() {
		final Hero hero = play();
		hero.skillPoints = 1;
		hero.money = 1000;
		openTab(SKILLS);
		GameHarness.press(GameHarness.UP);          // the page of the 神器 skills: 九龙冰封 asks for item 142
		press(GameHarness.FIRE, 2);
		// The first try, without item 142, is refused. FIRE closes that box, the item is given,
		// and FIRE tries the same row again, which now brings up the learn question.
		assertEquals("需要通过剧情才可习得", dialogText());
		GameHarness.press(GameHarness.FIRE);
		GameState.map.giveItem((short) 142, 1);
		GameHarness.press(GameHarness.FIRE);
		assertEquals("是否学习这个技能？", dialogText());
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the skill", new GameHarness.Condition() {
			public boolean holds() {
				return hero.skillLevels[14] == 1;
			}
		});
	}

	@Test
	public void minimapHoldsTheCurrentMapByName() {
		play();
		GameView view = openTab(MINIMAP);
		int here = -1;
		// The last cell whose id matches the current map wins. If none matches, here stays -1 and
		// the lookup below throws.
		for (int i = 0; i < view.cellMapIds.length; i++) {
			if (view.cellMapIds[i] == GameState.map.id) {
				here = i;
			}
		}
		assertEquals("村庄", new String(view.cellNames[here]));
		assertEquals(view.cellMapIds[here], GameState.map.selectedId);   // the "current place" marker
	}

	@Test
	public void achievementsListShowsTheOneReached() {
		play();
		// Setting the variable completes achievement 36, which is waited for rather than checked
		// at once. play then closes its messages before the menu opens.
		GameState.addVariable("强化装备", 1);
		GameHarness.waitFor("the upgrade achievement", new GameHarness.Condition() {
			public boolean holds() {
				return ProgressData.getInstance().completed[36];
			}
		});
		play();
		GameView view = openTab(ACHIEVEMENTS);
		// Three DOWN presses move focus into the list. RIGHT_SOFT must take focus back out, so
		// contentFocused ends false.
		press(GameHarness.DOWN, 3);
		assertEquals(36, view.achievementIds[0]);
		press(GameHarness.RIGHT_SOFT, 1);
		assertEquals(false, view.contentFocused);
	}

	@Test
	public void systemTabSetsTheVolumeAndGoesBackToTitle() {
		play();
		GameView view = openTab(SYSTEM);
		// FIRE on the first row asks whether to save. DOWN then FIRE picks the second option, so
		// nothing is saved.
		GameHarness.press(GameHarness.FIRE);
		assertEquals("是否保存游戏？", dialogText());
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		press(GameHarness.DOWN, 2);
		GameHarness.press(GameHarness.FIRE);
		// Volume goes up one when below 5 and down one otherwise, so the check holds at either
		// end.
		int volume = MusicPlayer.getInstance().volume;
		GameHarness.press(volume < 5 ? GameHarness.RIGHT : GameHarness.LEFT);
		assertEquals(volume < 5 ? volume + 1 : volume - 1, MusicPlayer.getInstance().volume);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		press(GameHarness.DOWN, 2);
		GameHarness.press(GameHarness.FIRE);
		assertEquals("是否返回主菜单？未保存的进度将会丢失。", dialogText());   // drawn: it takes keys now
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the title", new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.top() instanceof TitleCanvas;
			}
		});
		// The view kept from before returning must show its cursor on menu entry 4.
		assertEquals(4, view.menuEntries[view.menuCursor]);
	}
}
