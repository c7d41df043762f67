/*
 * Holds the game's global state in static fields and loads the shared data tables from bundled
 * resources and the record store. The loaders fill itemTable, the monster stat table and
 * sceneData, and they swallow read errors, which leaves whatever was filled before a failure.
 * Script variables live in one Hashtable keyed by name; a missing name reads as 0, and variables
 * are written to and read from save streams. loadSaveData must run before writeSaveData, because
 * it creates the record that writeSaveData overwrites.
 */
package unnamed;

import com.fs.arpg.GameMidlet;

import cost.Cost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

public final class GameState {

	public static GameMidlet midlet;
	public static MainCanvas engine;
	public static Display display;

	public static int sceneId;
	public static String linkName, linkUrl;
	public static Hero player;
	public static EntityList playerSprites, monsterSprites, itemSprites;
	public static Cost costManager = new Cost();
	private static Random random = null;
	public static ScriptRunner activeScript, dropTableB;
	public static Inventory map = new Inventory();
	public static GameView screen;
	/** who the hero is talking to, and its facing before the talk */
	public static Mover talkTarget;
	public static int savedDirection;
	/**
	 * Empty until loadSaveData fills it, so hasSaveData reports false before then.
	 */
	public static byte saveData[] = new byte[0];
	public static Hashtable variables = new Hashtable();
	public static SortedShortMap itemTable;
	public static SmsShopScreen smsShop = null;
	public static char helpChars[] = null;
	public static char aboutChars[] = null;
	public static Hashtable sceneData;
	public static int sceneCount;
	public static Hashtable dropTables = new Hashtable();

	/**
	 * The range includes both ends: randomRange(3, 5) takes a non-negative value modulo 3 and adds
	 * 3, giving 3, 4 or 5. The generator is created on first use and seeded from the clock.
	 */
	public static int randomRange(int min, int max) {
		if (random == null) random = new Random(System.currentTimeMillis());
		return min + Math.abs(random.nextInt()) % (max - min + 1);
	}

	public static boolean hasSaveData() {
		if (saveData != null && saveData.length > 0)
			return true;
		else
			return false;
	}

	public static void setVariable(String aName, int aValue) {
		variables.put(aName, new Integer(aValue));
	}

	public static int getVariable(String aName) {
		Integer aValue;
		if ((aValue = (Integer) variables.get(aName)) == null)
			return 0;
		else
			return aValue.intValue();
	}

	/**
	 * A missing name starts from 0, so adding 2 to an unset variable stores 2.
	 */
	public static void addVariable(String aName, int aDelta) {
		setVariable(aName, getVariable(aName) + aDelta);
	}

	public static void writeVariables(DataOutputStream out) throws IOException {
		// Positive values are counted first because the count is written ahead of the entries; the
		// second pass must skip exactly the same values.
		Enumeration en = variables.elements();
		int count = 0;
		int val;
		while (en.hasMoreElements()) {
			val = ((Integer) en.nextElement()).intValue();
			if (val > 0)
				++count;
		}

		out.writeShort(count);
		en = variables.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			val = ((Integer) variables.get(key)).intValue();
			// Zero values are dropped; they still read back as 0 through getVariable.
			if (val > 0) {
				out.writeUTF(key);
				out.writeShort(val);
			}
		}
	}

	public static void readVariables(DataInputStream in) throws IOException {
		// Replaces all variables, so names absent from the stream read as 0 afterwards.
		variables.clear();
		short len = in.readShort();
		for (int i = 0; i < len; ++i) {
			String key = in.readUTF();
			short v = in.readShort();
			variables.put(key, new Integer(v));
		}
	}

	public static void loadItems() {
		try {
			DataInputStream in;
			int count;
			short type;
			ItemEntry item;
			in = new DataInputStream(new ByteArrayInputStream(GameUtil.readResourceBytes("/items.dat")));
			count = in.readShort();
			itemTable = new SortedShortMap(count);
			// Each entry is a type short followed by the item's own data; items are keyed by the
			// id that load reads, not by their position.
			for (short i = 0; i < count; i++) {
				type = in.readShort();
				item = createItem(type);
				item.load(in);
				itemTable.put(item.id, item);
			}
		} catch (Exception e) {
		}
	}

	public static ItemEntry getItem(short itemId) {
		return (ItemEntry) itemTable.get(itemId);
	}

	private static ItemEntry createItem(int type) {
		ItemEntry item = new ItemEntry();
		// Narrowed to a byte, so only the low eight bits of the type are kept.
		item.type = (byte) type;
		return item;
	}

	public static void loadSaveData() {
		costManager.init(midlet, display, smsShop, engine, 0, 0, 0, 0, null, null, null, null);
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore("arpg4.fs", true);
			// A new store gets an empty first record so that record 1 exists for the setRecord
			// call in writeSaveData.
			if (rs.getNumRecords() == 0) {
				saveData = new byte[0];
				rs.addRecord(saveData, 0, 0);
				rs.closeRecordStore();
			} else {
				saveData = rs.getRecord(1);
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static void writeSaveData(byte[] data) {
		// Kept in memory even when writing the record fails, since errors are swallowed.
		saveData = data;
		try {
			RecordStore rs = RecordStore.openRecordStore("arpg4.fs", true);
			rs.setRecord(1, saveData, 0, saveData.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static void loadInfo() {
		helpChars = StringTable.getInstance().getChars((short) 72);
		// The text before the first '&' becomes the help text, placed ahead of the string table
		// characters; the text after it becomes the about text. If the file is missing, help holds
		// only the table characters and about keeps its value.
		String info = GameUtil.loadString("/info.fs");
		if (info != null) {
			int i = info.indexOf('&');
			String helpText = info.substring(0, i);
			String aboutText = info.substring(i + 1);
			StringBuffer sb = new StringBuffer();
			sb.append(helpText);
			sb.append(helpChars);
			helpChars = sb.toString().toCharArray();
			aboutChars = aboutText.toCharArray();
		}
	}

	public static void loadNpcAndScenes() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					GameUtil.readResourceBytes("/npcdata.dat")));
			Monster.tableRows = in.readShort();
			Monster.tableStride = in.readShort();
			// Stored row by row: tableRows rows of tableStride ints each.
			Monster.statTable = new int[Monster.tableRows
					* Monster.tableStride];
			for (int i = 0; i < Monster.tableRows * Monster.tableStride; i++)
				Monster.statTable[i] = in.readInt();

			in = new DataInputStream(new ByteArrayInputStream(
					GameUtil.readResourceBytes("/scenelv.dat")));
			int count = in.readShort();
			// A separate value from the entry count just read; the loop uses only the entry count.
			sceneCount = in.readShort();
			sceneData = new Hashtable(count);
			for (int i = 0; i < count; i++) {
				short id = in.readShort();
				short len = in.readShort();
				byte[] data = new byte[len];
				in.readFully(data, 0, data.length);
				// Keyed by the id's decimal string, so lookups must use the same form, for example
				// "12".
				sceneData.put(id + "", data);
			}
			in.close();
		} catch (Exception e) {
		}
	}

	public static void initDropTables() {
		String[] tableIds = new String[] { "dropbox", "dropkey" };
		for (int i = 0, len = tableIds.length; i < len; i++) {
			// One runner per table name, stored under that same name.
			ScriptRunner script = new ScriptRunner(tableIds[i]);
			dropTables.put(tableIds[i], script);
		}
	}

	static {
		final short[][] array = { { 119, 33, 147, 170, 28, 34, 236, 0 },
				{ 120, 117, 77, 26, 26, 24, 131, 1 }, null };
		final short[][] array2 = { { 121, 56, 118, 21, 21, 48, 180, 1 },
				{ 122, 64, 142, 38, 12, 55, 230, 1 },
				{ 123, 38, 108, 21, 21, 32, 180, 1 },
				{ 124, 45, 80, 27, 27, 32, 120, 1 },
				{ 125, 81, 153, 75, 13, 90, 217, 1 }, null,
				{ 126, 123, 99, 79, 74, 90, 183, 1 } };
		final short[][] array3 = { { 127, 56, 119, 21, 21, 48, 180, 1 },
				{ 128, 64, 127, 38, 12, 55, 180, 1 },
				{ 129, 46, 201, 150, 47, 32, 120, 0 },
				{ 130, 50, 217, 138, 15, 32, 120, 1 }, null };
	}
}
