package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ShopTest {

	/** The game in play on map1, nothing open. */
	private static GameView play() {
		// Starts a game only when none is running, so these tests share one game where they can.
		if (GameState.screen == null || GameState.player == null) {
			GameHarness.startAtTitle();
			GameHarness.press(GameHarness.FIRE);
		}
		GameHarness.waitFor("play", new GameHarness.Condition() {
			public boolean holds() {
				return GameState.screen.gameState == 2 && !GameState.screen.itemGridMode
						&& !GameState.smsShop.isBusy() && !GameState.screen.dialogBox.isActive();
			}
		});
		return GameState.screen;
	}

	/** The hero walks down to the shopkeeper: the action key talks to him, his script opens the shop. */
	private static GameView openShop() {
		final GameView view = play();
		// Down to y 88, before the shopkeeper; at most 40 presses.
		for (int i = 0; i < 40 && GameState.player.baseY < 88; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor("the shop", new GameHarness.Condition() {
			public boolean holds() {
				// Screen state 8 is the buy side, 9 the sell side.
				return view.itemGridMode && view.screenState == 8;
			}
		});
		return view;
	}

	private static void closeShop(GameView view) {
		while (view.itemGridMode) {
			// The right soft key backs out; a box on the way takes the action key instead.
			GameHarness.press(view.dialogBox.isActive() ? GameHarness.FIRE : GameHarness.RIGHT_SOFT);
		}
	}

	/** Presses the action key until the grid's quantity box is up. */
	private static void chooseFirstSlot(GameView view) {
		// Also stops on a box, so a message ends the loop instead of the quantity box.
		while (!view.quantityOpen && !view.dialogBox.isActive()) {
			GameHarness.press(GameHarness.FIRE);
		}
	}

	private static void waitForQuestion() {
		GameHarness.waitFor("a question", new GameHarness.Condition() {
			public boolean holds() {
				return GameState.screen.dialogBox.isActive() && !GameState.screen.dialogBox.revealing;
			}
		});
	}

	private static int count(short id) {
		Item item = GameState.player.getItem(id);
		return item == null ? 0 : item.count;
	}

	@Test
	public void withoutEnoughGoldNothingIsBought() {
		GameView view = openShop();
		// 10 gold is below the first slot's price, so nothing may change.
		GameState.player.money = 10;
		int potions = count((short) 17);
		chooseFirstSlot(view);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(new String(view.dialogBox.textChars).startsWith("金钱不足"));
		assertEquals(10, GameState.player.money);
		assertEquals(potions, count((short) 17));
		// No, so the action key in closeShop only dismisses the box.
		view.dialogBox.yesSelected = false;
		closeShop(view);
	}

	/** The shop's sell side (right), the grid entered. */
	private static GameView openSellList() {
		GameView view = openShop();
		// Up leaves the grid, so right switches to the sell side.
		if (view.contentFocused) {
			GameHarness.press(GameHarness.UP);
		}
		GameHarness.press(GameHarness.RIGHT);
		assertEquals(9, view.screenState);
		GameHarness.press(GameHarness.FIRE);
		return view;
	}

	/** Sells the selected piece (yes to the question); returns it. */
	private static Item sellSelected(GameView view) {
		Item sold = view.sellItem;
		GameHarness.press(GameHarness.FIRE);
		waitForQuestion();
		view.dialogBox.yesSelected = true;
		GameHarness.press(GameHarness.FIRE);
		return sold;
	}

	@Test
	public void twoSalesInARowSellEquipmentForHalfItsPrice() {
		play();
		GameState.player.addItems((short) 1, 1);
		GameState.player.addItems((short) 10, 1);
		int potions = count((short) 17);
		GameView view = openSellList();
		for (int i = 0; i < 2; i++) {
			int money = GameState.player.money;
			Item sold = sellSelected(view);
			assertTrue(sold.isEquipment());
			assertEquals(0, count(sold.getId()));
			// Half the value, rounded down: a value of 25 pays 12.
			assertEquals(money + (sold.template.getValue() >> 1), GameState.player.money);
			while (view.dialogBox.isActive()) {
				GameHarness.press(GameHarness.FIRE);   // the sale's message
			}
		}
		// Potions must not be sold by the two sales.
		assertEquals(potions, count((short) 17));
		closeShop(view);
	}

	/** Goes to the open list's last slot and buys two: the charge and the count are the price shown, twice. */
	private static void buyTwoOfTheLast(GameView view) {
		int last = view.shopItemIds.length - 1;
		short id = view.shopItemIds[last];
		for (int i = 0; i <= last; i++) {
			// All stackable, so two bought add two to one stack.
			assertTrue(new Item(view.shopItemIds[i]).isStackable());
		}
		int money = GameState.player.money;
		int before = count(id);
		if (view.contentFocused) {
			GameHarness.press(GameHarness.UP);
		}
		// Six slots a row: one down enters the grid, last / 6 more reach the row, last % 6 rights
		// the column; index 8 takes two downs and two rights.
		for (int i = 0; i <= last / 6; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		for (int i = 0; i < last % 6; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		assertEquals(id, view.shopItemId);
		// Select, raise the quantity to two, confirm.
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		// Twice the value: a value of 30 charges 60.
		int price = 2 * GameState.getItem(id).getValue();
		assertEquals("物品购买成功, 共花费" + price + "金", new String(view.dialogBox.textChars));
		assertEquals(money - price, GameState.player.money);
		assertEquals(before + 2, count(id));
	}

	@Test
	public void eachGoldListChargesForAndGivesTheCountBought() {
		GameView view = openShop();
		GameState.player.money = 10000;
		buyTwoOfTheLast(view);
		closeShop(view);
		openMenuRow(0);                        // the SMS menu's first row: the gold shop
		assertTrue(view.itemGridMode);
		// The gold list ends with the return charm, 152.
		assertEquals(152, view.shopItemIds[view.shopItemIds.length - 1]);
		buyTwoOfTheLast(view);
		closeShop(view);
	}

	/** Opens the SMS shop's menu (right soft key) and chooses the given row. */
	private static SmsShopScreen openMenuRow(int row) {
		play();
		SmsShopScreen shop = GameState.smsShop;
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertTrue(shop.menuOpen);
		while (shop.selectedIndex != row) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.FIRE);
		return shop;
	}

	/** Opens the SMS shop and sends the offer of the given menu row. */
	private static SmsShopScreen sendOffer(int row) {
		openMenuRow(row);
		return sendTheCost();
	}

	/** On the open SMS cost screen: send (left soft key twice) and wait for the answer. */
	static SmsShopScreen sendTheCost() {
		final SmsShopScreen shop = GameState.smsShop;
		assertTrue(shop.costOpen);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.waitFor("the answer", new GameHarness.Condition() {
			public boolean holds() {
				return !shop.costInProgress;
			}
		});
		return shop;
	}

	private static void leaveSmsShop(SmsShopScreen shop) {
		while (shop.isBusy()) {
			// Text boxes close with the action key; other pages back out with the right soft key.
			GameHarness.press(shop.textOpen ? GameHarness.FIRE : GameHarness.RIGHT_SOFT);
		}
	}

	@Test
	public void anUnpaidOfferGrantsNothingAndTheGameGoesOn() {
		play();
		int money = GameState.player.money;
		int sent = GameState.smsShop.totalSent;
		// Row 1 with the default unpaid answer: a failure message, no gold, no count sent.
		SmsShopScreen shop = sendOffer(1);
		assertTrue(shop.textOpen);
		assertEquals("购买失败，请稍后再试。", new String(shop.messageText));
		assertEquals(money, GameState.player.money);
		assertEquals(sent, shop.totalSent);
		leaveSmsShop(shop);
		int x = GameState.player.baseX;
		// A step left shows keys reach the hero again.
		GameHarness.press(GameHarness.LEFT);
		assertTrue(GameState.player.baseX != x);
	}

	@Test
	public void aFailedReviveGrantsNothingAndKeysStillWork() throws Exception {
		play();
		Hero hero = GameState.player;
		hero.life = 1;
		// die is private; reflection reaches the revival question without a fight.
		java.lang.reflect.Method die = Hero.class.getDeclaredMethod("die");
		die.setAccessible(true);
		die.invoke(hero);
		waitForQuestion();
		GameState.screen.dialogBox.yesSelected = true;
		GameHarness.press(GameHarness.FIRE);
		SmsShopScreen shop = GameState.smsShop;
		assertTrue(shop.costOpen);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.press(GameHarness.LEFT_SOFT);
		// Unpaid: life stays 1, no item 127, the revival flag stays 0.
		assertEquals(1, hero.life);
		assertEquals(0, count((short) 127));
		assertEquals(0, GameState.getVariable("复活一次"));
		for (int i = 0; i < 40 && !(GameHarness.top() instanceof TitleCanvas); i++) {
			GameHarness.press(GameHarness.RIGHT_SOFT);
		}
		assertFalse(shop.isBusy());
		// Leaves a fresh title after the game over.
		GameHarness.startAtTitle();
	}

	@Test
	public void aPaidOfferIsGrantedAndSaved() throws Exception {
		play();
		int money = GameState.player.money;
		int sent = GameState.smsShop.totalSent;
		// Paid only for this send; reset in finally so later sends are unpaid again.
		cost.Cost.answerPaid(true);
		SmsShopScreen shop;
		try {
			shop = sendOffer(7);
		} finally {
			cost.Cost.answerPaid(false);
		}
		assertTrue(SmsShopScreen.levelCapRemoved);
		assertEquals(money + 10000, GameState.player.money);
		RecordStore flags = RecordStore.openRecordStore("fishflyarpg4", false);
		// Byte 7 of the shop's record is 1 once paid.
		assertEquals(1, flags.getRecord(shop.recordId)[7]);
		flags.closeRecordStore();
		RecordStore counts = RecordStore.openRecordStore("smsCount", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(counts.getRecord(1)));
		// Record 1 starts with a count n and n shorts; the total sent follows them and rises by 2.
		in.skip(2 * in.readShort());
		assertEquals(sent + 2, in.readShort());
		counts.closeRecordStore();
		leaveSmsShop(shop);
	}

	@Test
	public void theStoryGateTakesItsUnpaidBranch() {
		play();
		final ScriptRunner story = new ScriptRunner();
		// A hand-built script made active; its purchase check asks the question.
		story.reader = new ByteReader();
		story.reader.setData(STORY);
		story.end = story.reader.readShort();
		GameState.activeScript = story;
		waitForQuestion();
		GameState.screen.dialogBox.yesSelected = true;
		GameHarness.press(GameHarness.FIRE);
		SmsShopScreen shop = GameState.smsShop;
		assertTrue(shop.costOpen);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.waitFor("the story going on", new GameHarness.Condition() {
			public boolean holds() {
				return story.isFinished();
			}
		});
		// Unpaid: the flag stays unset, so only the jump target's branch ran.
		assertFalse(SmsShopScreen.fullStoryUnlocked);
		assertEquals(0, GameState.getVariable("paid"));
		assertEquals(1, GameState.getVariable("unpaid"));
	}

	/** checkPurchase(0); if 完整剧情 == 1 set paid = 1; (jump target) set unpaid = 1. */
	private static final byte[] STORY = { 0, 4,
			0, 2, 61, 0,
			0, 27, 12, 0, 1, 0, 12, (byte) 0xe5, (byte) 0xae, (byte) 0x8c, (byte) 0xe6, (byte) 0x95, (byte) 0xb4,
			(byte) 0xe5, (byte) 0x89, (byte) 0xa7, (byte) 0xe6, (byte) 0x83, (byte) 0x85, 0, 0, 0, 0, 0, 0, 0, 1, 0, 3,
			0, 11, 16, 0, 4, 'p', 'a', 'i', 'd', 0, 0, 0, 1,
			0, 13, 16, 0, 6, 'u', 'n', 'p', 'a', 'i', 'd', 0, 0, 0, 1 };
}
