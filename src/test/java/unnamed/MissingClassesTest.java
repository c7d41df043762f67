/*
 * Writes small resource files next to the test classes before any test runs, then checks the pack
 * reader, the tile map, the MD5 hasher and effect-sheet reference counting against them. writePack
 * writes an index holding each entry's name, offset and length, plus one file with all the
 * entries' bytes joined. writeMap writes a 3 by 2 map.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class MissingClassesTest {

	private static File dir;

	@BeforeClass
	public static void writeResources() throws Exception {
		// resources are written next to the test classes, on the classpath
		dir = new File(MissingClassesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		writePack("mct", new String[] { "first", "second.dat" },
				new byte[][] { { 1, 2, 3 }, { 9, 8, 7, 6 } });
		writeMap();
	}

	private static void write(String name, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(data);
		out.close();
	}

	private static void writePack(String base, String[] names, byte[][] entries) throws IOException {
		ByteArrayOutputStream idx = new ByteArrayOutputStream();
		ByteArrayOutputStream pkg = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(idx);
		// Each offset is the data file's size before that entry's bytes are added. Here first gets
		// offset 0 and length 3, and second.dat gets offset 3 and length 4.
		out.writeShort(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeUTF(names[i]);
			out.writeInt(pkg.size());
			out.writeInt(entries[i].length);
			pkg.write(entries[i]);
		}
		write(base + ".idx", idx.toByteArray());
		write(base + ".pkg", pkg.toByteArray());
	}

	// 3 x 2 tiles, the middle of the top row blocked.
	private static void writeMap() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The 12 becomes the map id, and 3 and 2 its size in tiles. mapWidth is checked as 48,
		// which is 3 tiles of 16 pixels.
		out.writeShort(12);
		out.writeShort(-1);
		out.writeShort(3);
		out.writeShort(2);
		// Six shorts and then six bytes, one of each per tile of the 3 by 2 grid. The byte 1 at
		// index 1 is tile (1, 0), which is checked as not walkable.
		for (int i = 0; i < 6; i++) {
			out.writeShort(0);
		}
		out.write(new byte[] { 0, 1, 0, 0, 0, 0 });
		out.writeShort(0);
		out.writeShort(0);
		write("mct.map", bytes.toByteArray());
	}

	@Test
	public void packEntryReadsBackItsBytes() throws IOException {
		PackFile pack = new PackFile("/mct.idx", "/mct.pkg");
		assertArrayEquals(new byte[] { 9, 8, 7, 6 }, pack.read("second.dat"));
		assertEquals(1, pack.openEntry("first").readByte());
		// An unknown name reads as null while openEntry throws IOException. A pack whose files do
		// not exist also reads as null.
		assertNull(pack.read("absent"));
		try {
			pack.openEntry("absent");
			fail();
		} catch (IOException expected) {
		}
		assertNull(new PackFile("/none.idx", "/none.pkg").read("first"));
	}

	@Test
	public void mapTellsWalkableFromBlockedTiles() {
		Inventory map = new Inventory("mct.map");
		assertEquals(12, map.id);
		assertEquals(48, map.mapWidth);
		assertTrue(map.isWalkable(0, 0));
		assertFalse(map.isWalkable(1, 0));
		// x 3 lies past the 3-tile width, and it must count as not walkable.
		assertFalse(map.isWalkable(3, 0));
		// the way from (0,0) to (2,0) goes round the block, down first
		assertEquals(1, map.findDirection(null, 0, 0, 2, 0, false));
	}

	@Test
	public void hasherGivesTheMd5HexDigest() {
		// The digest is the 32-character lower-case hex form, checked for a three-byte input and
		// for empty input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Hasher.getInstance().hash("abc".getBytes()));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Hasher.getInstance().hash(new byte[0]));
	}

	@Test
	public void lastReleaseDropsTheSheet() {
		Effects effects = Effects.getInstance();
		Sprite s = new Sprite();
		// add sets the sprite's owner and stores sheet 7 and its entry. The extra addRef means one
		// release still leaves the sheet stored, and remove(7) then drops both the sheet and the
		// entry.
		effects.add((short) 7, s);
		assertNotNull(s.owner);
		assertSame(s.owner, effects.sheets.get((short) 7));
		assertNotNull(effects.entries.get((short) 7));
		effects.addRef((short) 7);
		effects.release(s.owner);
		assertNotNull(effects.sheets.get((short) 7));
		effects.remove(7);
		assertNull(effects.sheets.get((short) 7));
		assertNull(effects.entries.get((short) 7));
	}
}
